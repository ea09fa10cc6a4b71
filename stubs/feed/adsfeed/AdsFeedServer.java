package adsfeed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the ads feed, an ad service that is not rebuilt: serves the feed files beside this
 * class (stubs/feed) over HTTP on this machine, and 404 for any other path.
 */
public class AdsFeedServer {

    private final HttpServer server;
    private final AtomicInteger answered = new AtomicInteger();

    public AdsFeedServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    private void answer(HttpExchange exchange) throws IOException {
        try (InputStream file = AdsFeedServer.class.getResourceAsStream(exchange.getRequestURI().getPath())) {
            byte[] body = file == null ? new byte[0] : file.readAllBytes();
            exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            answered.incrementAndGet();
        }
    }

    /** The address to put before the feed's file name. */
    public String baseUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    /** How many requests it has answered so far. */
    public int answered() {
        return answered.get();
    }

    public void stop() {
        server.stop(0);
    }
}
