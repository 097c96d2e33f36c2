// Stand-in for the obfuscated HTTP client's default client: sends the request over HttpURLConnection.
package d.a.a.q0.h;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import d.a.a.k0.j;
import d.a.a.k0.t.e_2;
import d.a.a.s;

public class k implements j {

    @Override
    public s a(e_2 request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        connection.setRequestMethod(request.method);
        if (request.entity != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", request.entity.contentType);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.entity.body);
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new s(new d.a.a.k(in.readAllBytes(), connection.getContentType()));
        }
    }
}
