// Stand-in for the obfuscated HTTP client's name/value pair (l in the app's calls).
package d.a.a.s0;

public class l {

    public final String name;
    public final String value;

    public l(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
