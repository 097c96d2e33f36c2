// Stand-in for the obfuscated HTTP client's request with a body: f sets its entity.
package d.a.a.k0.t;

import d.a.a.k;

public class e_2 {

    public final String method;
    public final String url;
    public k entity;

    protected e_2(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public void f(k entity) {
        this.entity = entity;
    }
}
