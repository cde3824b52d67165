/*
 * Local stand-in for the app's outside services, on http://localhost:8089:
 *   /data/2.5/weather, /data/2.5/forecast  - the weather service's current-weather and 5-day-forecast API
 *   /geocoding/v5/mapbox.places/<q>.json   - the geocoding service
 *   /radar?p=...                           - the radar page (a plain page naming the frame's parameters)
 * Answers are computed from stubs/server/places.csv, the query and the current time, moved by the
 * system property weatherserver.clockShift (seconds, default 0) to ask for another time of day.
 * Start from the project root:  java stubs/server/WeatherServer.java   (or call WeatherServer.start(8089)).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;

public class WeatherServer {
    record Place(String name, String cc, String country, double lat, double lng, double low, double high,
                 int humidity, int pressure, double wind, String desc, String icon, String rain) {}

    private static HttpServer server;
    private static List<Place> places;
    private static final String JSON = "application/json; charset=utf-8";
    private static final String NOT_FOUND = "{\"cod\":\"404\",\"message\":\"city not found\"}";
    private static final DateTimeFormatter DT_TXT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.ROOT).withZone(ZoneOffset.UTC);

    public static void main(String[] args) {
        start(8089);
        System.out.println("WeatherServer listening on http://localhost:8089/");
    }

    public static synchronized void start(int port) {
        if (server != null) return;
        try {
            places = loadPlaces(Path.of("stubs/server/places.csv"));
            HttpServer s = HttpServer.create(new InetSocketAddress("localhost", port), 0);
            s.createContext("/", WeatherServer::handle);
            s.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "weather-stub");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
        } catch (BindException e) {
            // another instance already serves this port
        } catch (IOException e) {
            throw new RuntimeException("WeatherServer failed to start: " + e, e);
        }
    }

    static List<Place> loadPlaces(Path file) throws IOException {
        List<Place> list = new ArrayList<>();
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        for (String line : lines.subList(1, lines.size())) { // header skipped; plain commas, no quoting
            if (line.isBlank()) continue;
            String[] f = line.split(",", -1);
            list.add(new Place(f[0].trim(), f[1].trim(), f[2].trim(), d(f[3]), d(f[4]), d(f[5]), d(f[6]),
                    Integer.parseInt(f[7].trim()), Integer.parseInt(f[8].trim()), d(f[9]), f[10].trim(),
                    f[11].trim(), f[12].trim()));
        }
        return list;
    }

    private static double d(String s) { return Double.parseDouble(s.trim()); }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            long now = Instant.now().getEpochSecond() + Long.getLong("weatherserver.clockShift", 0);
            if (path.equals("/data/2.5/weather")) {
                Place p = find(q.get("q"));
                // An unknown city gets HTTP status 200 with the 404 body here; the real weather
                // service answers with HTTP status 404.
                send(ex, 200, JSON, p == null ? NOT_FOUND : weather(p, now));
            } else if (path.equals("/data/2.5/forecast")) {
                Place p = find(q.get("q"));
                send(ex, 200, JSON, p == null ? NOT_FOUND : forecast(p, now));
            } else if (path.startsWith("/geocoding/v5/mapbox.places/") && path.endsWith(".json")) {
                String text = decode(path.substring(28, path.length() - 5)).trim();
                int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit").trim()) : 5;
                send(ex, 200, JSON, geocode(text, limit));
            } else if (path.equals("/radar")) {
                // p is everything after "p=": the app does not encode the overlay text, which may hold '&'
                String raw = Objects.toString(ex.getRequestURI().getRawQuery(), "");
                send(ex, 200, "text/html; charset=utf-8", radar(raw.startsWith("p=") ? lenient(raw.substring(2)) : ""));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "404 not found");
            }
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain; charset=utf-8", "bad request: " + e.getMessage());
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) m.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
        }
        return m;
    }

    private static String decode(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    private static String lenient(String s) {
        try { return decode(s); } catch (IllegalArgumentException e) { return s; }
    }

    /** "City" or "City,CC" (or a country's name): name matches case-insensitively, and the country code too when given. */
    private static Place find(String q) {
        if (q == null) return null;
        int comma = q.lastIndexOf(',');
        String city = (comma < 0 ? q : q.substring(0, comma)).trim();
        String cc = comma < 0 ? "" : q.substring(comma + 1).trim();
        for (Place p : places)
            if (p.name.equalsIgnoreCase(city) && (cc.isEmpty() || p.cc.equalsIgnoreCase(cc))) return p;
        for (Place p : places) // a country name answers for that country's first place
            if (p.country.equalsIgnoreCase(city) && (cc.isEmpty() || p.cc.equalsIgnoreCase(cc))) return p;
        return null;
    }

    /** Local solar hour of day (0..24) at epoch second t. */
    private static double localHour(Place p, long t) {
        double local = t + p.lng / 15 * 3600;
        return ((local % 86400) + 86400) % 86400 / 3600.0;
    }

    /** Celsius between low and high: minimum at 04:00 local, maximum at 15:00 local. */
    private static double tempC(Place p, long t) {
        double h = localHour(p, t), frac;
        if (h >= 4 && h <= 15) frac = (1 - Math.cos(Math.PI * (h - 4) / 11)) / 2;
        else frac = (1 + Math.cos(Math.PI * ((h < 4 ? h + 24 : h) - 15) / 13)) / 2;
        return p.low + (p.high - p.low) * frac;
    }

    private static String icon(Place p, long t) {
        double h = localHour(p, t);
        // Day and night suffixes switch at fixed 06:00 and 18:00 local solar hours, not at real
        // sunrise and sunset.
        return p.icon + (h >= 6 && h < 18 ? "d" : "n");
    }

    /** Celsius to Kelvin, 2 decimals. */
    private static String k(double c) { return String.format(Locale.ROOT, "%.2f", c + 273.15); }

    private static String weatherParts(Place p, long t) {
        return "\"weather\":[{\"description\":" + str(p.desc) + ",\"icon\":" + str(icon(p, t)) + "}],"
                + "\"wind\":{\"speed\":" + p.wind + "}"
                + (p.rain.isEmpty() ? "" : ",\"rain\":{\"3h\":" + d(p.rain) + "}");
    }

    static String weather(Place p, long now) {
        long day = now - Math.floorMod(now, 86400);
        long shift = Math.round(p.lng * 240); // lng/15 hours, in seconds
        // temp_min and temp_max are the place's fixed daily low and high, and sunrise and sunset
        // sit at 06:00 and 18:00 local solar time every day, unlike the measured values and true
        // sun times of the real service.
        return "{\"cod\":200,\"name\":" + str(p.name) + ",\"dt\":" + now
                + ",\"coord\":{\"lat\":" + p.lat + ",\"lon\":" + p.lng + "},"
                + weatherParts(p, now)
                + ",\"main\":{\"temp\":" + k(tempC(p, now)) + ",\"temp_min\":" + k(p.low) + ",\"temp_max\":" + k(p.high)
                + ",\"pressure\":" + p.pressure + ",\"humidity\":" + p.humidity + "}"
                + ",\"sys\":{\"sunrise\":" + (day + 6 * 3600 - shift) + ",\"sunset\":" + (day + 18 * 3600 - shift)
                + ",\"country\":" + str(p.cc) + "}}";
    }

    static String forecast(Place p, long now) {
        long first = (now / 10800 + 1) * 10800;
        long shift = Math.round(p.lng * 240);
        long firstDay = Math.floorDiv(first + shift, 86400);
        StringJoiner list = new StringJoiner(",");
        for (int i = 0; i < 40; i++) {
            long t = first + i * 10800L;
            long dayIndex = Math.floorDiv(t + shift, 86400) - firstDay;
            // Forecast temperatures follow the same daily curve, raised by the day index modulo 3
            // (day 4 gives 4 % 3 = 1 degree more), with temp_min and temp_max one degree either
            // side; nothing comes from a real forecast.
            double c = tempC(p, t) + dayIndex % 3;
            list.add("{\"dt\":" + t + ",\"dt_txt\":" + str(DT_TXT.format(Instant.ofEpochSecond(t)))
                    + ",\"main\":{\"temp\":" + k(c) + ",\"temp_min\":" + k(c - 1) + ",\"temp_max\":" + k(c + 1)
                    + ",\"pressure\":" + p.pressure + ",\"humidity\":" + p.humidity + "},"
                    + weatherParts(p, t) + "}");
        }
        return "{\"cod\":\"200\",\"cnt\":40,\"list\":[" + list + "]}";
    }

    static String geocode(String text, int limit) {
        StringJoiner features = new StringJoiner(",");
        int n = 0;
        for (Place p : places) {
            if (n >= limit || text.isEmpty()) break;
            // Only places whose names start with the text match, in file order and without
            // relevance ranking, unlike the real geocoder.
            if (!p.name.toLowerCase(Locale.ROOT).startsWith(text.toLowerCase(Locale.ROOT))) continue;
            n++;
            String lngLat = "[" + p.lng + "," + p.lat + "]";
            features.add("{\"text\":" + str(p.name) + ",\"place_name\":" + str(p.name + ", " + p.country)
                    + ",\"center\":" + lngLat + ",\"geometry\":{\"type\":\"Point\",\"coordinates\":" + lngLat + "}"
                    + ",\"context\":[{\"id\":\"region.1\",\"text\":" + str(p.name) + "},"
                    + "{\"id\":\"country.1\",\"short_code\":" + str(p.cc.toLowerCase(Locale.ROOT))
                    + ",\"text\":" + str(p.country) + "}]}");
        }
        return "{\"type\":\"FeatureCollection\",\"features\":[" + features + "]}";
    }

    static String radar(String param) {
        String[] labels = {"Latitude", "Longitude", "Zoom", "City", "Temperature", "Unit", "Frame", "Overlay"};
        String[] v = param.split(",", labels.length);
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Radar</title>"
                + "</head><body><h1>Radar frame</h1><ul>");
        for (int i = 0; i < labels.length; i++)
            sb.append("<li>").append(labels[i]).append(": ").append(html(i < v.length ? v[i] : "")).append("</li>");
        return sb.append("</ul><a href=\"http://www.radar-vendor.example/\">City details</a></body></html>").toString();
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    private static String str(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }
}
