// Stand-in for the obfuscated HTTP client's form entity: the pairs as application/x-www-form-urlencoded.
package d.a.a.k0.s;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import d.a.a.k;
import d.a.a.s0.l;

public class a_2 extends k {

    public a_2(List<l> pairs) {
        super(encode(pairs), "application/x-www-form-urlencoded");
    }

    private static byte[] encode(List<l> pairs) {
        StringBuilder form = new StringBuilder();
        for (l pair : pairs) {
            form.append(form.length() == 0 ? "" : "&")
                    .append(URLEncoder.encode(pair.name, StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(pair.value, StandardCharsets.UTF_8));
        }
        return form.toString().getBytes(StandardCharsets.UTF_8);
    }
}
