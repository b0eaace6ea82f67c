/*
 * Stand-in for the jisuapi web API (https://api.jisuapi.com) that the app calls through RInterface and
 * that can't be reached here: a small HTTP server on the JDK's own com.sun.net.httpserver serving the
 * three POST form endpoints from the tables beside this file (oil.tsv, illegal.tsv, stations.tsv).
 * Start it with `java stubs/jisuapi/JisuApi.java 8089` from the project's root; the app reaches it
 * when the JVM's system property jisuapi.url is http://127.0.0.1:8089.
 */
package jisuapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class JisuApi {

    /** Serves on 127.0.0.1 at the port (0 takes a free one), with the tables read from dir. */
    public static HttpServer start(int port, Path dir) throws IOException {
        List<Map<String, String>> oil = table(dir.resolve("oil.tsv"));
        List<Map<String, String>> illegal = table(dir.resolve("illegal.tsv"));
        List<Map<String, String>> stations = table(dir.resolve("stations.tsv"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/oil/query", exchange -> answer(exchange, form -> oilQuery(oil, form)));
        server.createContext("/illegal/query", exchange -> answer(exchange, form -> illegalQuery(illegal, form)));
        server.createContext("/oilstation/nearby", exchange -> answer(exchange, form -> nearby(stations, form)));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089, Path.of("stubs/jisuapi"));
        System.out.println("jisuapi stand-in at http://127.0.0.1:" + server.getAddress().getPort());
    }

    static Map<String, Object> oilQuery(List<Map<String, String>> oil, Map<String, String> form) {
        String province = form.getOrDefault("province", "");
        for (Map<String, String> row : oil) {
            if (row.get("province").equals(province)) {
                return ok(row);
            }
        }
        return error(202, province.isEmpty() ? "省份为空" : "没有该省份的油价");
    }

    static Map<String, Object> illegalQuery(List<Map<String, String>> records, Map<String, String> form) {
        String prefix = form.getOrDefault("lsprefix", "");
        String number = form.getOrDefault("lsnum", "");
        if (number.isEmpty()) {
            return error(201, "车牌号为空");
        }
        List<Object> list = new ArrayList<>();
        int totalPrice = 0;
        int totalScore = 0;
        for (Map<String, String> row : records) {
            if (row.get("plate").equalsIgnoreCase(prefix + number)) {
                int price = Integer.parseInt(row.get("price"));
                int score = Integer.parseInt(row.get("score"));
                Map<String, Object> item = new LinkedHashMap<>(row);
                item.remove("plate");
                item.put("price", price);
                item.put("score", score);
                list.add(item);
                totalPrice += price;
                totalScore += score;
            }
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("lsprefix", prefix);
        result.put("lsnum", number);
        result.put("totalprice", totalPrice);
        result.put("totalscore", totalScore);
        result.put("list", list);
        return ok(result);
    }

    static Map<String, Object> nearby(List<Map<String, String>> stations, Map<String, String> form) {
        double lat, lng, reach;
        try {
            lat = Double.parseDouble(form.getOrDefault("lat", ""));
            lng = Double.parseDouble(form.getOrDefault("lng", ""));
            reach = Double.parseDouble(form.getOrDefault("distance", ""));
        } catch (NumberFormatException e) {
            return error(201, "经纬度或距离有误");
        }
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, String> row : stations) {
            long metres = Math.round(metres(lat, lng, Double.parseDouble(row.get("lat")), Double.parseDouble(row.get("lng"))));
            if (metres <= reach) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("name", row.get("name"));
                item.put("address", row.get("address"));
                item.put("telephone", row.get("telephone"));
                item.put("distance", metres);
                found.add(item);
            }
        }
        if (found.isEmpty()) {
            return error(210, "附近没有加油站");
        }
        found.sort(Comparator.comparingLong(item -> (Long) item.get("distance")));
        return ok(found);
    }

    /** Great-circle distance in metres (haversine, mean Earth radius). */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    static Map<String, Object> ok(Object result) {
        Map<String, Object> reply = error(0, "ok");
        reply.put("result", result);
        return reply;
    }

    static Map<String, Object> error(int status, String msg) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", status);
        reply.put("msg", msg);
        return reply;
    }

    static void answer(HttpExchange exchange, Function<Map<String, String>, Map<String, Object>> endpoint) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        Map<String, Object> reply = form.getOrDefault("appkey", "").isEmpty() ? error(101, "appkey为空") : endpoint.apply(form);
        byte[] bytes = json(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String json(Object value) {
        if (value instanceof Map) {
            StringBuilder out = new StringBuilder("{");
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(out.length() > 1 ? "," : "").append(json(entry.getKey())).append(':').append(json(entry.getValue()));
            }
            return out.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder out = new StringBuilder("[");
            for (Object item : (List<?>) value) {
                out.append(out.length() > 1 ? "," : "").append(json(item));
            }
            return out.append(']').toString();
        }
        if (value instanceof Number) {
            return value.toString();
        }
        StringBuilder out = new StringBuilder("\"");
        for (char c : String.valueOf(value).toCharArray()) {
            if (c == '"' || c == '\\') out.append('\\').append(c);
            else if (c < ' ') out.append(String.format("\\u%04x", (int) c));
            else out.append(c);
        }
        return out.append('"').toString();
    }

    /** A tab-separated table whose first line names the columns. */
    static List<Map<String, String>> table(Path file) throws IOException {
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        String[] names = lines.get(0).split("\t");
        List<Map<String, String>> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            String[] cells = line.split("\t", -1);
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < names.length; i++) {
                row.put(names[i], cells[i]);
            }
            rows.add(row);
        }
        return rows;
    }
}
