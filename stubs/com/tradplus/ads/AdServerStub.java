/*
 * Stand-in for the ad platform's server (an ad service, not rebuilt here), for the tests and the
 * example. It serves on 127.0.0.1 what its caller put: GET /config?unit=ID answers the config JSON
 * put for that unit, 404 for a unit with none; POST /event keeps the body; any other GET (a
 * tracking URL) keeps the path. It counts the config requests of each unit.
 */
package com.tradplus.ads;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdServerStub {
    private final HttpServer server;
    private final Map<String, String> configs = new ConcurrentHashMap<>();
    private final Map<String, Integer> configRequests = new ConcurrentHashMap<>();
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<String> hits = new CopyOnWriteArrayList<>();

    public AdServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void put(String unit, String json) {
        configs.put(unit, json);
    }

    public int configRequests(String unit) {
        return configRequests.getOrDefault(unit, 0);
    }

    public List<String> events() {
        return events;
    }

    public List<String> hits() {
        return hits;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        byte[] body = new byte[0];
        if ("POST".equals(exchange.getRequestMethod()) && "/event".equals(path)) {
            events.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        } else if ("/config".equals(path)) {
            String query = exchange.getRequestURI().getRawQuery();
            String unit = URLDecoder.decode(query.substring(query.indexOf("unit=") + 5), StandardCharsets.UTF_8);
            configRequests.merge(unit, 1, Integer::sum);
            String config = configs.get(unit);
            if (config == null) {
                status = 404;
            } else {
                body = config.getBytes(StandardCharsets.UTF_8);
            }
        } else {
            hits.add(path);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
