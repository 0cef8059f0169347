// Stand-in for the servers the program fetches from (the RFC Editor's citation library, the
// program's download site and the published drafts): an HTTP server on 127.0.0.1 that answers a
// GET with the file at the request's path under FOLDER. The program reaches it through the JVM's
// proxy settings, as README.md shows. Start: java stubs/StandInServer.java PORT FOLDER
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpServer;

public class StandInServer {

    public static void main(String[] args) throws Exception {
        final File folder = new File(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            // A proxied request names an absolute address: only its path is looked at.
            File file = new File(folder, exchange.getRequestURI().getPath());
            if (!exchange.getRequestMethod().equals("GET") || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        System.out.println("Serving " + folder + " on 127.0.0.1:" + args[0]);
    }
}
