// Stand-in for the obfuscated HTTP client's entity (k in the app's calls): a body and its content type.
package d.a.a;

public class k {

    public final byte[] body;
    public final String contentType;

    public k(byte[] body, String contentType) {
        this.body = body;
        this.contentType = contentType;
    }
}
