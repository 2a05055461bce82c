// Server stand-in for the app's backend: the in-memory data, read from the seed file (seed.json).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The whole state. Gson fills the seeded lists from seed.json (same field names); the rest
 * (tokens, codes, uploads) starts empty. Callers hold the instance's lock while they touch it.
 */
final class Store {
    /** A text in English and Arabic; the seed gives either a plain string or {"en":…,"ar":…}. */
    static final class Text {
        String en, ar;

        Text(String en, String ar) {
            this.en = en;
            this.ar = ar;
        }

        String get(String lang) {
            return "ar".equals(lang) && ar != null ? ar : en;
        }
    }

    static final class City { int id; Text name; }

    static final class Country { int id; Text name; List<City> cities = new ArrayList<>(); }

    static final class Category { int id; Text name; String image; List<Category> sub_categories = new ArrayList<>(); }

    static final class User {
        int id, type = 1, city_id, country_id = 1, rate_count;
        String name, email, mobile, password, app_locale = "en", device_token, device_type, lat, lng, avatar, bio;
        String mobile_verified_at, email_verified_at, created_at;
        double rate;
        boolean is_notifiable = true;
        List<Integer> category_ids = new ArrayList<>(), sub_category_ids = new ArrayList<>();
    }

    static final class Media { int id; String file; }

    static final class Product {
        int id, user_id, type, category_id, home_service;
        Text name, description;
        double price;
        List<Media> media = new ArrayList<>();
    }

    static final class Portfolio { int id, user_id, type; String media; Text description; }

    static final class Faq { int id; Text question, answer; }

    static final class Settings { Text about, privacy, terms; String mobile, email, instagram, twitter; }

    static final class Ad { int id; String image; }

    static final class Discount { int id, value, limit, use_times; String code, expire_date; }

    static final class Step {
        int status;
        String created_at;

        Step(int status, String created_at) {
            this.status = status;
            this.created_at = created_at;
        }
    }

    static final class Order {
        int id, user_id, freelancer_id, product_id, status = 1, quantity = 1, home_service;
        double price, amount, discount_amount, total, rate;
        String delivered_date, delivered_time, note, cancel_reason, reject_reason, review, discount_code, created_at;
        List<Step> statuses = new ArrayList<>();
    }

    /** type 1 deposit, 2 withdraw, 3 holding (an order paid from the wallet); status 1 pending, 2 paid, 3 void. */
    static final class Transaction {
        int id, user_id, type, status = 1;
        Integer order_id;
        double value;
        String payment_token, payment_type, created_at;
        JsonObject bank;
    }

    static final class Room { int id, user1, user2; String created_at; }

    static final class Message { int id, room_id, user_id, type; String message, read_at, created_at; }

    static final class Notification { int id, user_id, type, ref_id; String title, message, read_at, created_at; }

    static final class Reply { int id, user_id; String user_name, response, created_at; }

    static final class Ticket {
        int id, user_id, status = 1;
        String title, message, created_at;
        List<Reply> responses = new ArrayList<>();
    }

    /** A file kept from an upload, served back under /files/uploads/…. */
    static final class Stored {
        final String contentType;
        final byte[] data;

        Stored(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    // Seeded.
    List<Country> countries = new ArrayList<>();
    List<Category> categories = new ArrayList<>();
    List<User> users = new ArrayList<>();
    List<Product> products = new ArrayList<>();
    List<Portfolio> portfolios = new ArrayList<>();
    List<Faq> faqs = new ArrayList<>();
    Settings settings = new Settings();
    List<Ad> advertisements = new ArrayList<>();
    List<Discount> discounts = new ArrayList<>();
    List<Order> orders = new ArrayList<>();
    List<Transaction> transactions = new ArrayList<>();
    List<Room> rooms = new ArrayList<>();
    List<Message> messages = new ArrayList<>();
    List<Notification> notifications = new ArrayList<>();
    List<Ticket> tickets = new ArrayList<>();

    // Runtime only.
    transient Map<String, Integer> tokens = new HashMap<>();
    /** Codes by "<purpose>:<mobile>", purpose verify1, verify2 or reset; lastCodes by mobile. */
    transient Map<String, String> codes = new HashMap<>();
    transient Map<String, String> lastCodes = new HashMap<>();
    transient Map<String, Stored> uploads = new HashMap<>();
    /** Deposits the payment gateway has taken (set by test code alone); check_payment completes them. */
    transient Set<Integer> gatewayPaid = new HashSet<>();
    transient int nextId;

    static Store load(InputStream in) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Text.class, (JsonDeserializer<Text>) (json, t, c) -> json.isJsonObject()
                        ? new Text(str(json.getAsJsonObject(), "en"), str(json.getAsJsonObject(), "ar"))
                        : new Text(json.getAsString(), null))
                .create();
        Store s = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Store.class);
        s.tokens = new HashMap<>();
        s.codes = new HashMap<>();
        s.lastCodes = new HashMap<>();
        s.uploads = new HashMap<>();
        s.gatewayPaid = new HashSet<>();
        // One id sequence for every new row keeps ids unique and above the seed's.
        int max = 0;
        for (List<?> list : List.of(s.users, s.products, s.portfolios, s.orders, s.transactions, s.rooms,
                s.messages, s.notifications, s.tickets, s.discounts)) {
            for (Object o : list) max = Math.max(max, idOf(o));
        }
        for (Product p : s.products) for (Media m : p.media) max = Math.max(max, m.id);
        for (Ticket t : s.tickets) for (Reply r : t.responses) max = Math.max(max, r.id);
        s.nextId = max + 1;
        return s;
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    private static int idOf(Object o) {
        try {
            return o.getClass().getDeclaredField("id").getInt(o);
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }

    int newId() {
        return nextId++;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
    }

    // Look-ups (null when absent).

    User user(int id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    User userByMobile(String mobile) {
        for (User u : users) if (mobile != null && mobile.equals(u.mobile)) return u;
        return null;
    }

    User userByToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : user(id);
    }

    Product product(int id) {
        for (Product p : products) if (p.id == id) return p;
        return null;
    }

    Order order(int id) {
        for (Order o : orders) if (o.id == id) return o;
        return null;
    }

    Transaction transaction(int id) {
        for (Transaction t : transactions) if (t.id == id) return t;
        return null;
    }

    Room room(int id) {
        for (Room r : rooms) if (r.id == id) return r;
        return null;
    }

    Ticket ticket(int id) {
        for (Ticket t : tickets) if (t.id == id) return t;
        return null;
    }

    Category category(int id) {
        for (Category c : categories) {
            if (c.id == id) return c;
            for (Category s : c.sub_categories) if (s.id == id) return s;
        }
        return null;
    }

    City city(int id) {
        for (Country c : countries) for (City x : c.cities) if (x.id == id) return x;
        return null;
    }

    Discount discount(String code) {
        for (Discount d : discounts) if (d.code.equalsIgnoreCase(code)) return d;
        return null;
    }

    Room roomBetween(int a, int b) {
        for (Room r : rooms) if ((r.user1 == a && r.user2 == b) || (r.user1 == b && r.user2 == a)) return r;
        return null;
    }

    /** The wallet: {available, held, total}. Deposits count once paid; withdrawals and holdings unless void. */
    double[] balance(int userId) {
        double available = 0, held = 0;
        for (Transaction t : transactions) {
            if (t.user_id != userId || t.status == 3) continue;
            if (t.type == 1 && t.status == 2) available += t.value;
            if (t.type == 2) available -= t.value;
            if (t.type == 3) {
                available -= t.value;
                if (t.status == 1) held += t.value;
            }
        }
        return new double[]{available, held, available + held};
    }

    int unreadNotifications(int userId) {
        int n = 0;
        for (Notification x : notifications) if (x.user_id == userId && x.read_at == null) n++;
        return n;
    }

    Notification notify(int userId, int type, int refId, String title, String message) {
        Notification n = new Notification();
        n.id = newId();
        n.user_id = userId;
        n.type = type;
        n.ref_id = refId;
        n.title = title;
        n.message = message;
        n.created_at = now();
        notifications.add(n);
        return n;
    }

    String issueToken(User u) {
        String token = java.util.UUID.randomUUID().toString().replace("-", "") + Integer.toHexString(u.id);
        tokens.put(token, u.id);
        return token;
    }

    /** Makes a 4-digit code for the purpose and writes the SMS the real backend would send. */
    String newCode(String purpose, String mobile) {
        String code = String.format(Locale.ENGLISH, "%04d", new java.util.Random().nextInt(10000));
        codes.put(purpose + ":" + mobile, code);
        lastCodes.put(mobile, code);
        System.out.println("[stub-server] SMS to " + mobile + ": code " + code);
        return code;
    }
}
