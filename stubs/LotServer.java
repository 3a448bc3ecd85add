// Stand-in for the lot-count web service, which can't be had here: a small HTTP server on this
// machine, JDK only. Run from the project root: java stubs/LotServer.java [port] (default 8080).
// Employees and lots come from stubs/employees.csv and stubs/lots.csv; reports are kept while it runs.

package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LotServer {

    // lotNum|date -> {status, count percent}, the latest report deciding
    static final Map<String, String[]> reports = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Map<String, Map<String, String>> employees = read("stubs/employees.csv");
        Map<String, Map<String, String>> lots = read("stubs/lots.csv");

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/services/GetEmployeeInfo", ex -> {
            Map<String, String> employee = new LinkedHashMap<>(
                    employees.getOrDefault(query(ex).get("badge"), Map.of()));
            employee.remove("badge");
            answer(ex, object(employee));
        });
        server.createContext("/services/getLotList", ex -> {
            List<String> list = new ArrayList<>();
            for (Map<String, String> lot : lots.values()) {
                list.add(object(lot));
            }
            answer(ex, "[" + String.join(",", list) + "]");
        });
        server.createContext("/services/addLotOccupancyStatus", ex -> {
            Map<String, String> q = query(ex);
            Map<String, String> lot = lots.get(q.get("lotNum"));
            String key = q.get("lotNum") + "|" + q.get("date");
            String[] report = reports.getOrDefault(key, new String[] {"", "0"});
            String error = "";
            if (lot == null) {
                error = "unknown lot";
            } else if (q.containsKey("status") && q.get("status").matches("[GYR]")) {
                reports.put(key, new String[] {q.get("status"), report[1]});
            } else if (q.containsKey("count") && q.get("count").matches("\\d+")) {
                long percent = Long.parseLong(q.get("count")) * 100 / Long.parseLong(lot.get("capacity"));
                reports.put(key, new String[] {"", String.valueOf(percent)});
            } else {
                error = "status G, Y or R, or a count, is needed";
            }
            answer(ex, object(Map.of("error", error)));
        });
        server.createContext("/services/getLotOccupancyStatus", ex -> {
            Map<String, String> q = query(ex);
            String[] report = reports.get(q.get("lotNum") + "|" + q.get("date"));
            if (report == null) {
                answer(ex, object(Map.of("error", "no report for that lot and day")));
            } else {
                answer(ex, "{\"error\":\"\",\"occupancy_status\":"
                        + object(Map.of("status", report[0], "count", report[1])) + "}");
            }
        });
        server.start();
        System.out.println("LotServer listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    // rows of a CSV file with a header line, keyed by their first column
    static Map<String, Map<String, String>> read(String file) throws IOException {
        List<String> lines = Files.readAllLines(Paths.get(file));
        String[] names = lines.get(0).split(",");
        Map<String, Map<String, String>> rows = new LinkedHashMap<>();
        for (String line : lines.subList(1, lines.size())) {
            String[] values = line.split(",", -1);
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < names.length; i++) {
                row.put(names[i], values[i]);
            }
            rows.put(values[0], row);
        }
        return rows;
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    static String object(Map<String, String> map) {
        List<String> fields = new ArrayList<>();
        map.forEach((k, v) -> fields.add(quote(k) + ":" + quote(v)));
        return "{" + String.join(",", fields) + "}";
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void answer(HttpExchange ex, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
