// Stand-in for the obfuscated HTTP client's interface: a sends a request and gives its response.
package d.a.a.k0;

import java.io.IOException;

import d.a.a.k0.t.e_2;
import d.a.a.s;

public interface j {

    s a(e_2 request) throws IOException;
}
