// Stand-in for the home-appliance cloud (the real one commands the appliances and is not rebuilt):
// a small HTTP server on loopback that answers each ApiServer call, POST /<name>, with the JSON file
// <name>.json of the folder it was started on (404 when there is none). When the folder holds a file
// "token", every call but login must carry that token in its "token" header, or it gets 401. Each
// request is printed and kept in `requests` as "<method> <path?query> <body>".
package cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CloudServer {
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final File folder;
    private final HttpServer server;

    public CloudServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    /** The base URL to store as the app's appDomain. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String request = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body;
        System.out.println("cloud: " + request);
        requests.add(request);

        File token = new File(folder, "token");
        File answer = new File(folder, name + ".json");
        int status = 200;
        byte[] reply = new byte[0];
        if (token.exists() && !"login".equals(name)
                && !read(token).equals(exchange.getRequestHeaders().getFirst("token"))) {
            status = 401;
        } else if (!answer.exists()) {
            status = 404;
        } else {
            reply = Files.readAllBytes(answer.toPath());
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
    }
}
