// Stand-in for the obfuscated HTTP client's entity helper: c gives the body as a String.
package d.a.a.w0;

import java.nio.charset.StandardCharsets;

import d.a.a.k;

public class f {

    public static String c(k entity) {
        return new String(entity.body, StandardCharsets.UTF_8);
    }
}
