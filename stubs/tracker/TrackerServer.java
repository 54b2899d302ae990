/* Stand-in for the P2P tracker and the video CDN, which are not had here: one HTTP server on 127.0.0.1 that
 * serves the files of a folder, and answers an engine's /announce with the other peers of its channel. */
package tracker;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public final class TrackerServer {
    public static HttpServer start(File folder, int port) throws IOException {
        Map<String, Set<String>> channels = new HashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/announce", exchange -> {
            Map<String, String> query = new HashMap<>();
            for (String pair : exchange.getRequestURI().getQuery().split("&")) query.put(pair.split("=")[0], pair.split("=", 2)[1]);
            List<String> others;
            synchronized (channels) {
                Set<String> peers = channels.computeIfAbsent(query.get("channel"), channel -> new LinkedHashSet<>());
                others = new ArrayList<>(peers);
                others.remove(query.get("peer"));
                peers.add(query.get("peer"));
            }
            reply(exchange, 200, JSON.toJSONString(others).getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath());
            if (file.isFile()) reply(exchange, 200, Files.readAllBytes(file.toPath()));
            else reply(exchange, 404, new byte[0]);
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    public static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
