// Stand-in for the recovery-limit server at api.example: counts each uuid's "F" posts and answers
// recoverLimitReached once a uuid not ending in "premium" has reached recoverLimit (default 3).
// It listens on 127.0.0.1:443 with the key pair in javax.net.ssl.keyStore.
package limitserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class LimitServer {

    private static final Map<String, Integer> recoveries = new HashMap<>();

    public static void start() throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/PhotoRecovery/SVhwTeFkHmGetPost.php", LimitServer::answer);
        server.start();
    }

    private static void answer(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            String[] nameValue = pair.split("=", 2);
            form.putIfAbsent(URLDecoder.decode(nameValue[0], UTF_8),
                    nameValue.length > 1 ? URLDecoder.decode(nameValue[1], UTF_8) : "");
        }
        String uuid = form.getOrDefault("uuid", "");
        int count;
        synchronized (recoveries) {
            count = recoveries.merge(uuid, "F".equals(form.get("initializing")) ? 1 : 0, Integer::sum);
        }
        boolean reached = !uuid.endsWith("premium") && count >= Integer.getInteger("recoverLimit", 3);
        byte[] body = (reached ? "recoverLimitReached" : "ok").getBytes(UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
