/*
 * Small working replacement for the bus-stop web service that the app reads (ServiceProvider),
 * which can't be had here. JDK only. Start: java stubs/service/BusStopService.java PORT [DATA]
 * It answers from the stops and routes in stops.txt beside it, computed for each request.
 */
package stubs.service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BusStopService {
    /** Minutes a bus takes from one stop of its route to the next. */
    static final int MINUTES_BETWEEN_STOPS = 2;

    static class Stop {
        String id, description;
        double latitude, longitude;
    }

    static class Route {
        String number, destination;
        int every;
        List<String> stops = new ArrayList<>();
    }

    final Map<String, Stop> stops = new LinkedHashMap<>();
    final List<Route> routes = new ArrayList<>();

    /** Data lines: "stop ID|Description|lat|lng" and "route NUMBER|Destination|every N minutes|ID ID ...". */
    BusStopService(String dataFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\|");
            if (line.startsWith("stop ")) {
                Stop s = new Stop();
                s.id = f[0].substring(5);
                s.description = f[1];
                s.latitude = Double.parseDouble(f[2]);
                s.longitude = Double.parseDouble(f[3]);
                stops.put(s.id, s);
            } else if (line.startsWith("route ")) {
                Route r = new Route();
                r.number = f[0].substring(6);
                r.destination = f[1];
                r.every = Integer.parseInt(f[2]);
                for (String id : f[3].split(" ")) r.stops.add(id);
                routes.add(r);
            }
        }
    }

    public static HttpServer start(int port, String dataFile) throws IOException {
        BusStopService service = new BusStopService(dataFile);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/service.svc/", service::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/service/stops.txt");
        System.out.println("bus-stop service on http://127.0.0.1:" + args[0] + "/service.svc/");
    }

    void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
            if (q.get("psw") == null) throw new IllegalArgumentException("psw");
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith("/GetNearestStops")) {
                body = nearestStops(Double.parseDouble(q.get("latitude")),
                        Double.parseDouble(q.get("longitude")), Integer.parseInt(q.get("quantity")));
            } else if (path.endsWith("/GetAddressesBySubtring")) {
                body = stopsMatching(q.get("address").toLowerCase());
            } else if (path.endsWith("/GetStopInfoByID")) {
                body = busesDue(q.get("stopid"), LocalTime.now());
            } else {
                status = 404;
                body = "{}";
            }
        } catch (RuntimeException e) { // a missing or malformed parameter
            status = 400;
            body = "{}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    String nearestStops(double latitude, double longitude, int quantity) {
        List<Stop> sorted = new ArrayList<>(stops.values());
        sorted.sort(Comparator.comparingDouble(s -> km(latitude, longitude, s)));
        List<String> items = new ArrayList<>();
        for (Stop s : sorted.subList(0, Math.min(Math.max(quantity, 0), sorted.size()))) {
            items.add(stopJson(s, km(latitude, longitude, s)));
        }
        return answer(items);
    }

    String stopsMatching(String text) {
        List<String> items = new ArrayList<>();
        for (Stop s : stops.values()) {
            if (s.description.toLowerCase().contains(text)) items.add(stopJson(s, 0));
        }
        return answer(items);
    }

    /** The next bus of each route through the stop, that doesn't end there; none for an unknown stop. */
    String busesDue(String stopId, LocalTime now) {
        int minuteOfDay = now.getHour() * 60 + now.getMinute();
        List<String> items = new ArrayList<>();
        for (Route r : routes) {
            int index = r.stops.indexOf(stopId);
            if (index < 0 || index == r.stops.size() - 1) continue;
            // buses leave the first stop every r.every minutes from midnight
            int sinceLast = Math.floorMod(minuteOfDay - index * MINUTES_BETWEEN_STOPS, r.every);
            int minutes = (r.every - sinceLast) % r.every;
            items.add("{\"BusNumber\":\"" + r.number + "\",\"Destination\":" + string(r.destination)
                    + ",\"Minutes\":" + minutes + "}");
        }
        return answer(items);
    }

    static double km(double latitude, double longitude, Stop s) {
        double dLat = Math.toRadians(s.latitude - latitude), dLng = Math.toRadians(s.longitude - longitude);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(latitude))
                * Math.cos(Math.toRadians(s.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }

    static String stopJson(Stop s, double distance) {
        return "{\"Description\":" + string(s.description) + ",\"Distance\":" + distance + ",\"Latitude\":"
                + s.latitude + ",\"Longitude\":" + s.longitude + ",\"LocationID\":" + string(s.id) + "}";
    }

    static String string(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String answer(List<String> items) {
        return items.isEmpty() ? "{\"d\":null}" : "{\"d\":[" + String.join(",", items) + "]}";
    }
}
