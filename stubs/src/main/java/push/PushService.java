// Stand-in of the outside push service: takes the plug-in's notifications over HTTP and prints each one.
// Run: java -cp standin-server.jar push.PushService PORT (0 takes a free port, which it prints).
package push;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class PushService {
    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            System.out.println("push: " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        System.out.println("Push service listening on port " + server.getAddress().getPort());
    }
}
