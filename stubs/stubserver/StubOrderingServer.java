// This is a stand-in for the real ordering server, which cannot be had here;
// it computes its answers from a JSON data file (business, postcodes, basket) and the clock.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class StubOrderingServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final DateTimeFormatter NEXT_OPEN = DateTimeFormat.forPattern("EEE HH:mm").withLocale(Locale.UK);
    private static final double EARTH_RADIUS_MILES = 3958.8;

    private final JsonObject business;
    private final JsonObject postcodes;
    private final JsonObject basketTemplate;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    private static class Session {
        JsonObject basket;
        JsonObject store;
    }

    public StubOrderingServer(String dataJson) {
        JsonObject data = JsonParser.parseString(dataJson).getAsJsonObject();
        business = obj(data, "business");
        postcodes = obj(data, "postcodes");
        JsonObject b = obj(data, "basket");
        JsonObject basket = new JsonObject();
        basket.add("menuGroupId", has(b, "menuGroupId") ? b.get("menuGroupId") : new JsonPrimitive(0));
        basket.addProperty("forDelivery", bool(b, "forDelivery"));
        basket.add("basketItems", arr(b, "basketItems"));
        basketTemplate = basket;
    }

    public static StubOrderingServer fromFile(Path p) throws IOException {
        return new StubOrderingServer(Files.readString(p, StandardCharsets.UTF_8));
    }

    public StubOrderingServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public static void main(String[] args) throws IOException {
        Path file = Paths.get(args.length > 0 ? args[0] : "stubs/data.json");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        System.out.println(fromFile(file).start(port).getBaseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonElement answer;
        try {
            String route = ex.getRequestMethod().toUpperCase(Locale.ROOT) + " " + ex.getRequestURI().getPath();
            String sid = ex.getRequestHeaders().getFirst("X-Session-Id");
            Session session = session(sid == null || sid.isEmpty() ? "anonymous" : sid);
            JsonObject body = readBody(ex);
            synchronized (session) {
                switch (route) {
                    case "GET /api/business": answer = business; break;
                    case "POST /api/user/location": answer = location(body); break;
                    case "POST /api/user/store": answer = selectStore(session, body); break;
                    case "GET /api/basket": answer = session.basket.deepCopy(); break;
                    case "DELETE /api/basket": answer = clearBasket(session); break;
                    case "POST /api/comingsoon": answer = comingSoon(body); break;
                    default:
                        status = 404;
                        answer = error("Not found.");
                }
            }
        } catch (RuntimeException e) {
            status = 500;
            answer = error(String.valueOf(e));
        }
        byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject readBody(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private Session session(String id) {
        return sessions.computeIfAbsent(id, k -> {
            Session s = new Session();
            s.basket = basketTemplate.deepCopy();
            return s;
        });
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("error", message);
        return o;
    }

    private JsonObject location(JsonObject body) {
        String key = null;
        JsonObject point = body;
        String postcode = str(body, "postcode");
        if ((postcode != null && !postcode.isBlank()) || !has(body, "latitude") || !has(body, "longitude")) {
            String wanted = normalise(postcode);
            for (String k : postcodes.keySet()) {
                key = normalise(k).equals(wanted) ? k : key;
            }
            if (key == null) {
                return error("We could not find that postcode.");
            }
            point = obj(postcodes, key);
        }
        double lat = num(point, "latitude");
        double lng = num(point, "longitude");
        DateTime now = DateTime.now();
        JsonArray stores = new JsonArray();
        for (JsonElement e : arr(business, "storeProfiles")) {
            stores.add(storeInfo(e.getAsJsonObject(), lat, lng, now));
        }
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("postcode", key);
        o.addProperty("latitude", lat);
        o.addProperty("longitude", lng);
        o.add("stores", stores);
        return o;
    }

    private JsonObject storeInfo(JsonObject store, double lat, double lng, DateTime now) {
        double distance = Math.round(haversine(lat, lng, num(store, "latitude"), num(store, "longitude")) * 100) / 100.0;
        boolean canDeliver = bool(store, "hasDeliveries") && distance <= num(store, "deliveryRadiusMiles");
        JsonObject timetable = obj(store, "timetable");
        JsonArray delivery = arr(timetable, "delivery");
        JsonArray collection = arr(timetable, "collection");
        DateTime next = canDeliver && !inPeriod(store, delivery, now, 0) ? nextOpening(store, delivery, now) : null;
        boolean slots = bool(store, "useTimeTableSlots");
        String slotDelivery = slots && canDeliver
                ? earliestSlot(store, delivery, now, (int) num(store, "leadTimeDeliveryMinutes")) : null;
        String slotCollection = slots && bool(store, "hasCollections")
                ? earliestSlot(store, collection, now, (int) num(store, "leadTimeCollectionMinutes")) : null;
        JsonObject o = new JsonObject();
        o.add("storeId", store.has("storeId") ? store.get("storeId") : new JsonPrimitive(0));
        o.addProperty("distance", distance);
        o.addProperty("canDeliver", canDeliver);
        o.addProperty("deliveryCost", num(store, "deliveryCost"));
        o.addProperty("nextOpenDelivery", next == null ? null : NEXT_OPEN.print(next));
        o.addProperty("earliestSlotDeliveryTime", slotDelivery);
        o.addProperty("earliestSlotCollectionTime", slotCollection);
        return o;
    }

    private JsonObject selectStore(Session session, JsonObject body) {
        JsonObject store = findStore(num(body, "storeId"));
        if (store == null) {
            return error("Unknown store.");
        }
        session.store = store;
        session.basket.addProperty("forDelivery", bool(body, "forDelivery"));
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        return o;
    }

    private JsonObject clearBasket(Session session) {
        session.basket.add("basketItems", new JsonArray());
        session.basket.addProperty("menuGroupId", session.store == null ? 0 : (long) num(session.store, "menuGroupId"));
        return session.basket.deepCopy();
    }

    private JsonObject comingSoon(JsonObject body) {
        String email = str(body, "email");
        JsonObject result = new JsonObject();
        if (email != null && email.matches("[^@\\s]+@[^@\\s.]+(\\.[^@\\s.]+)+")) {
            result.addProperty("status", true);
        } else {
            JsonObject errors = new JsonObject();
            errors.addProperty("email", "Please enter a valid e-mail address.");
            result.addProperty("status", false);
            result.add("errors", errors);
        }
        JsonObject o = new JsonObject();
        o.add("result", result);
        return o;
    }

    private static boolean closedOn(JsonObject store, LocalDate date) {
        if (bool(store, "orderPause")) {
            return true;
        }
        for (JsonElement e : arr(store, "holidays")) {
            JsonObject h = e.getAsJsonObject();
            String from = str(h, "from");
            String to = str(h, "to") == null ? from : str(h, "to");
            if (from != null && !date.isBefore(LocalDate.parse(from)) && !date.isAfter(LocalDate.parse(to))) {
                return true;
            }
        }
        return false;
    }

    /** Minutes of the day of "HH:mm" ("24:00" gives 1440). */
    private static int minutes(String hhmm) {
        if (hhmm == null) {
            return 0;
        }
        String[] parts = hhmm.trim().split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    private static boolean onDay(JsonObject period, int isoDay) {
        return arr(period, "days").contains(new JsonPrimitive(isoDay));
    }

    /** True when [t, t + lengthMinutes] lies inside one open period on a day the store is not closed. */
    private static boolean inPeriod(JsonObject store, JsonArray periods, DateTime t, int lengthMinutes) {
        if (closedOn(store, t.toLocalDate())) {
            return false;
        }
        int start = t.getMinuteOfDay();
        for (JsonElement e : periods) {
            JsonObject p = e.getAsJsonObject();
            int close = minutes(str(p, "close"));
            if (onDay(p, t.getDayOfWeek()) && minutes(str(p, "open")) <= start
                    && start < close && start + lengthMinutes <= close) {
                return true;
            }
        }
        return false;
    }

    /** Next moment (not before now, at most 7 days ahead) at which one of the periods opens. */
    private static DateTime nextOpening(JsonObject store, JsonArray periods, DateTime now) {
        DateTime limit = now.plusDays(7);
        DateTime best = null;
        for (int i = 0; i <= 7; i++) {
            LocalDate date = now.toLocalDate().plusDays(i);
            if (closedOn(store, date)) {
                continue;
            }
            for (JsonElement e : periods) {
                JsonObject p = e.getAsJsonObject();
                if (!onDay(p, date.getDayOfWeek())) {
                    continue;
                }
                int open = minutes(str(p, "open"));
                LocalDateTime local = date.toLocalDateTime(new LocalTime(open / 60, open % 60));
                if (DateTimeZone.getDefault().isLocalDateTimeGap(local)) {
                    continue;
                }
                DateTime t = local.toDateTime();
                if (!t.isBefore(now) && !t.isAfter(limit) && (best == null || t.isBefore(best))) {
                    best = t;
                }
            }
        }
        return best;
    }

    /** Earliest whole slot at or after now + lead, starting at a multiple of slotMinutes past the hour. */
    private static String earliestSlot(JsonObject store, JsonArray periods, DateTime now, int leadMinutes) {
        int slot = num(store, "slotMinutes") > 0 ? (int) num(store, "slotMinutes") : 15;
        DateTime earliest = now.plusMinutes(leadMinutes);
        DateTime limit = now.plusDays(7);
        for (DateTime hour = earliest.hourOfDay().roundFloorCopy(); !hour.isAfter(limit); hour = hour.plusHours(1)) {
            for (int m = 0; m < 60; m += slot) {
                DateTime start = hour.plusMinutes(m);
                if (!start.isBefore(earliest) && !start.isAfter(limit) && inPeriod(store, periods, start, slot)) {
                    return start + " - " + start.plusMinutes(slot);
                }
            }
        }
        return null;
    }

    private JsonObject findStore(double storeId) {
        for (JsonElement e : arr(business, "storeProfiles")) {
            if (e.isJsonObject() && num(e.getAsJsonObject(), "storeId") == storeId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static double haversine(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_MILES * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private static String normalise(String postcode) {
        return postcode == null ? "" : postcode.replaceAll("\\s", "").toUpperCase(Locale.ROOT);
    }

    private static boolean has(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull();
    }

    private static JsonObject obj(JsonObject o, String key) {
        return has(o, key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : new JsonObject();
    }

    private static JsonArray arr(JsonObject o, String key) {
        return has(o, key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static double num(JsonObject o, String key) {
        return has(o, key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsDouble() : 0;
    }

    private static boolean bool(JsonObject o, String key) {
        return has(o, key) && o.get(key).isJsonPrimitive() && o.get(key).getAsBoolean();
    }

    private static String str(JsonObject o, String key) {
        return has(o, key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : null;
    }
}
