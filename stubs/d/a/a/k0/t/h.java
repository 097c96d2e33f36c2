// Stand-in for the obfuscated HTTP client's POST request.
package d.a.a.k0.t;

public class h extends e_2 {

    public h(String url) {
        super("POST", url);
    }
}
