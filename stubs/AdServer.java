/*
 * Stand-in for the ad server that AdLoader asks for a banner: this machine reaches no ad server.
 * A small HTTP server on 127.0.0.1 that answers every request with the banner file it is given,
 * typed by the file's ending (image/gif, image/png, image/jpeg), or with 404 while that file is
 * missing. The game reaches it through -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>, so the
 * URL in AdLoader stays as written.
 *
 * Usage: java AdServer <port> <banner file>
 */
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpServer;

public final class AdServer {
    public static HttpServer start(int port, File banner) throws IOException {
        String name = banner.getName();
        String type = name.endsWith(".gif") ? "image/gif"
            : name.endsWith(".png") ? "image/png" : "image/jpeg";
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            System.out.println("ad server: " + exchange.getRequestURI());
            if (banner.isFile()) {
                byte[] body = Files.readAllBytes(banner.toPath());
                exchange.getResponseHeaders().set("Content-Type", type);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("ad server on 127.0.0.1:" + args[0] + " serves " + args[1]);
    }
}
