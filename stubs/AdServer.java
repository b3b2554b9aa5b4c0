// Stand-in for the ad server that the SDK reports to, for the example host only (the real server is an
// ad service, not rebuilt here). Run: java stubs/AdServer.java PORT MEDIA_DIR
// POST /v1/ad-determine-exposure and /v1/ad-click with the form fields access_token, tagId and token:
// prints the report and answers 200, or 400 when a field is missing. GET /media/<name> serves MEDIA_DIR's file.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdServer {
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path media = Path.of(args[1]).toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v1/ad-determine-exposure", exchange -> report("exposure", exchange));
        server.createContext("/v1/ad-click", exchange -> report("click", exchange));
        server.createContext("/media/", exchange -> {
            Path file = media.resolve(exchange.getRequestURI().getPath().substring("/media/".length())).normalize();
            boolean found = file.startsWith(media) && Files.isRegularFile(file);
            answer(exchange, found ? 200 : 404, found ? Files.readAllBytes(file) : new byte[0]);
        });
        server.start();
        System.out.println("ad server stand-in on http://127.0.0.1:" + port + ", media from " + media);
    }

    private static void report(String name, HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        boolean complete = "POST".equals(exchange.getRequestMethod())
                && fields.keySet().containsAll(List.of("access_token", "tagId", "token"));
        if (complete) {
            System.out.println(name + " report: access_token=" + fields.get("access_token") + " tagId="
                    + fields.get("tagId") + " token=" + fields.get("token"));
        }
        answer(exchange, complete ? 200 : 400, new byte[0]);
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
