// Stand-in for the forecast service that Homeact asks by default (URL_BASE), which no machine
// here reaches. Start it with: java stubs/forecast/ForecastServer.java 8080
package forecast;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;

/**
 * Answers GET /data/2.5/forecast?lat=..&lon=..&units=.. for the nearest place it holds: 40
 * entries at 3-hour steps from the current UTC 3-hour slot, in °F for units=imperial and in
 * kelvin otherwise.
 */
public class ForecastServer {

    /** A place, its typical temperature in °C and the run of conditions that its entries take. */
    record Place(String name, String country, double lat, double lon, double celsius, String... conditions) {
    }

    static final Place[] PLACES = {
            new Place("London", "GB", 51.51, -0.13, 9, "Rain", "Clouds", "Clouds", "Clear"),
            new Place("Oslo", "NO", 59.91, 10.75, 1, "Clouds", "Clouds", "Rain"),
            new Place("Cairo", "EG", 30.04, 31.24, 22, "Clear"),
            new Place("Mumbai", "IN", 19.08, 72.88, 28, "Clear", "Clouds", "Rain"),
    };

    private static final DateTimeFormatter DT_TXT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/data/2.5/forecast", ForecastServer::answer);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Serving on " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).getAddress());
    }

    private static void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(nameValue[0], nameValue.length > 1 ? nameValue[1] : "");
        }
        int status = 200;
        String body;
        try {
            // Only lat, lon and units are read, and no API key is checked. The real service
            // rejects a request without appid with 401.
            double lat = Double.parseDouble(query.get("lat")), lon = Double.parseDouble(query.get("lon"));
            if (!Double.isFinite(lat + lon)) {
                throw new NumberFormatException();
            }
            // Every coordinate maps to one of four places, whereas the real service looks up any
            // coordinate in its full city list.
            Place place = Arrays.stream(PLACES).min(Comparator.comparingDouble(p -> distance(p, lat, lon))).get();
            body = forecast(place, "imperial".equals(query.get("units")));
        } catch (NullPointerException | NumberFormatException e) {
            status = 400;
            body = "{\"cod\":\"400\",\"message\":\"lat and lon must be numbers\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static double distance(Place place, double lat, double lon) {
        double east = Math.IEEEremainder(place.lon - lon, 360) * Math.cos(Math.toRadians(lat));
        return Math.hypot(place.lat - lat, east);
    }

    private static String forecast(Place place, boolean imperial) {
        LocalDateTime slot = LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.HOURS);
        slot = slot.minusHours(slot.getHour() % 3);
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < 40; i++) {
            LocalDateTime time = slot.plusHours(3 * i);
            // Warmest at about 15:00 local solar time, coldest twelve hours later.
            double celsius = place.celsius + 4 * Math.cos((time.getHour() + place.lon / 15 - 15) * Math.PI / 12);
            // Each entry holds only dt_txt, three main temperatures and weather main. Real entries
            // also carry dt, humidity, pressure, wind, and a weather id, description and icon.
            list.append(i == 0 ? "" : ",").append(String.format(Locale.ROOT,
                    "{\"dt_txt\":\"%s\",\"main\":{\"temp\":%.2f,\"temp_min\":%.2f,\"temp_max\":%.2f},"
                            + "\"weather\":[{\"main\":\"%s\"}]}",
                    time.format(DT_TXT), convert(celsius, imperial), convert(celsius - 1.5, imperial),
                    convert(celsius + 1.5, imperial), place.conditions[i % place.conditions.length]));
        }
        return String.format("{\"city\":{\"name\":\"%s\",\"country\":\"%s\"},\"list\":[%s]}",
                place.name, place.country, list);
    }

    private static double convert(double celsius, boolean imperial) {
        return imperial ? celsius * 9 / 5 + 32 : celsius + 273.15;
    }
}
