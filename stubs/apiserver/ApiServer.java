/*
 * Stand-in for the app's REST API server (the real one can't be had here): a small in-memory HTTP
 * server on 127.0.0.1 (JDK com.sun.net.httpserver) doing the work of every call in ApiService:
 * users, passwords, OTPs (random, "sent" by writing them to this server's log as an SMS gateway
 * would), tokens, profiles, hotels, rooms and prices per night, promos and vouchers, bookings,
 * points, nights and bills, areas, extras, restaurant orders, notifications, promotions, posts.
 * Seed data: seed.json beside this file (system property "darmo.seed"). It also serves small
 * solid-colour PNGs under /img/ and the payment pages /pay/<bookingId> and /pay/resto/<orderId>.
 */
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class ApiServer {

    /** Every line the server logs (also printed to stdout); OTPs appear only here. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());

    private final HttpServer http;
    private final JsonObject seed;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();

    // ---- in-memory state (guarded by "this": every request is handled under the server's lock) ----
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, String> otps = new HashMap<>();          // "purpose|key" -> otp
    private final Set<String> verifiedPhones = new HashSet<>();        // register: verified, not yet created
    private final List<Booking> bookings = new ArrayList<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<JsonObject> userNotifications = new ArrayList<>();
    private int nextUser = 1, nextBooking = 1, nextOrder = 1;

    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter DAY_TEXT = DateTimeFormatter.ofPattern("d MMM yyyy", Locale.ENGLISH);
    static final DateTimeFormatter NOTE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    static final DateTimeFormatter BILL_DAY = DateTimeFormatter.ofPattern("yyyy-MMM-dd", Locale.ENGLISH);

    static class User {
        String userId, name, email, statusEmail, phoneNumber, statusPhoneNumber, address, birthdayPlace, birthdayDate;
        String password = "";
    }

    static class Token {
        String userId;
        LocalDateTime expires;
    }

    static class Booking {
        int id;
        String number, userId, guestName, guestEmail, guestAddress, guestTelp, roomNumber, status = "UNPAID";
        JsonObject hotel, room;
        LocalDate checkin, checkout;
        int rooms, guests;
        long roomTotal, roomDiscount, extrasTotal, total, nightlyRate;
        JsonArray extras = new JsonArray();
        LocalDateTime created;
    }

    static class Order {
        String orderId, userId, serviceName;
        long total;
        List<String> lines = new ArrayList<>();
    }

    /** A reply: HTTP code, content type, body. */
    static class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    /** A refusal that ends a handler with a status object. */
    static class Refusal extends RuntimeException {
        final String code;

        Refusal(String code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    private ApiServer(HttpServer http, JsonObject seed) {
        this.http = http;
        this.seed = seed;
        for (JsonElement e : arr(seed, "users")) {
            JsonObject o = e.getAsJsonObject();
            User u = newUser();
            u.name = nullIfUnset(str(o, "name"));
            u.email = nullIfUnset(str(o, "email"));
            u.statusEmail = nullIfUnset(str(o, "statusEmail"));
            u.phoneNumber = nullIfUnset(str(o, "phoneNumber"));
            u.statusPhoneNumber = nullIfUnset(str(o, "statusPhoneNumber"));
            u.address = nullIfUnset(str(o, "address"));
            u.birthdayPlace = nullIfUnset(str(o, "birthdayPlace"));
            u.birthdayDate = nullIfUnset(str(o, "birthdayDate"));
            u.password = str(o, "password");
        }
    }

    // =====================================================================================
    // Life cycle
    // =====================================================================================

    /** Starts the server on 127.0.0.1:port (0 = a free port) with the seed file. */
    public static ApiServer start(int port) {
        try {
            Path seedPath = Paths.get(System.getProperty("darmo.seed", "stubs/apiserver/seed.json"));
            JsonObject seed = JsonParser.parseString(
                    new String(Files.readAllBytes(seedPath), StandardCharsets.UTF_8)).getAsJsonObject();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            ApiServer server = new ApiServer(http, seed);
            http.createContext("/", server::handle);
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "apiserver");
                t.setDaemon(true);
                return t;
            }));
            http.start();
            server.log("API server listening on " + server.baseUrl() + " (seed " + seedPath.toAbsolutePath() + ")");
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("API server could not start: " + e, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws InterruptedException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.baseUrl());
        Thread.currentThread().join();
    }

    /** Logs one line: stdout and {@link #log}. */
    public void log(String line) {
        log.add(line);
        System.out.println("[apiserver] " + line);
    }

    private static final Pattern OTP_LINE = Pattern.compile("^(?:SMS|E-mail) to (.+): your OTP is (\\d{6})$");

    /**
     * The last OTP the server "sent" to this phone number or e-mail address (read from the log, as a
     * person reads an SMS). Messages sent to the other address of the same account count too.
     * Null when none was sent.
     */
    public String lastOtpFor(String phoneOrEmail) {
        Set<String> wanted = new HashSet<>();
        wanted.add(ident(phoneOrEmail));
        synchronized (this) {
            User u = findUser(phoneOrEmail);
            if (u != null) {
                if (u.email != null) wanted.add(ident(u.email));
                if (u.phoneNumber != null) wanted.add(ident(u.phoneNumber));
            }
        }
        synchronized (log) {
            for (int i = log.size() - 1; i >= 0; i--) {
                Matcher m = OTP_LINE.matcher(log.get(i));
                if (m.matches() && wanted.contains(ident(m.group(1)))) return m.group(2);
            }
        }
        return null;
    }

    // =====================================================================================
    // HTTP
    // =====================================================================================

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        try {
            byte[] raw = readAll(ex.getRequestBody());
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            JsonObject body = new JsonObject();
            if (text.startsWith("{")) body = JsonParser.parseString(text).getAsJsonObject();
            String auth = header(ex, "Authorization");
            String apiKey = header(ex, "apiKey");
            synchronized (this) {
                reply = dispatch(method, path.startsWith("/") ? path.substring(1) : path, body, auth, apiKey);
            }
        } catch (Exception e) {
            log(method + " " + path + " failed: " + e);
            reply = json(500, status("999", "Server error: " + e.getMessage()));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply.body);
        }
    }

    private Reply dispatch(String method, String path, JsonObject body, String auth, String apiKey) {
        if (method.equals("GET") && path.startsWith("img/")) return image(path.substring(4));
        if (method.equals("GET") && path.startsWith("pay/resto/")) return payResto(path.substring(10));
        if (method.equals("GET") && path.startsWith("pay/")) return payBooking(path.substring(4));
        JsonObject out;
        String route = method + " " + path;
        try {
            if (route.startsWith("GET user/profile/")) {
                out = getProfile(URLDecoder.decode(path.substring("user/profile/".length()), "UTF-8"));
            } else {
                switch (route) {
                    case "GET mobile/config": out = mobileConfig(); break;
                    case "POST auth/username": out = authUsername(body); break;
                    case "POST auth/login": out = authLogin(body); break;
                    case "POST auth/login/verify-otp": out = loginVerifyOtp(body); break;
                    case "POST auth/password/send-code": out = passwordSendCode(body); break;
                    case "POST auth/password/verify-otp": out = passwordVerifyOtp(body); break;
                    case "POST auth/password/reset": out = passwordReset(body); break;
                    case "POST auth/facebook/signin":
                    case "POST auth/google/signin": out = socialSignIn(body); break;
                    case "POST auth/facebook":
                    case "POST auth/google": out = socialPost(body); break;
                    case "POST register/phone":
                    case "POST register/resend-otp": out = registerPhone(body); break;
                    case "POST register/verify-otp": out = registerVerifyOtp(body); break;
                    case "POST register/create-user": out = createUser(body); break;
                    case "POST user/profile": out = updateProfile(user(auth), payload(body)); break;
                    case "POST user/password/verify": out = verifyPassword(user(auth), payload(body)); break;
                    case "POST user/email": out = changeEmail(user(auth), payload(body)); break;
                    case "POST user/phone/send-otp": out = phoneSendOtp(user(auth), payload(body)); break;
                    case "POST user/phone/verify-otp": out = phoneVerifyOtp(user(auth), payload(body)); break;
                    case "POST member/point": out = memberPoint(user(auth)); break;
                    case "POST member/nights": out = memberNights(user(auth)); break;
                    case "POST member/bills": out = memberBills(user(auth)); break;
                    case "POST member/bills/detail": out = billDetail(user(auth), payload(body)); break;
                    case "POST hotel/list": out = hotelList(); break;
                    case "POST room/available": out = roomAvailable(hotel(apiKey), payload(body)); break;
                    case "POST room/detail": out = roomDetail(hotel(apiKey), payload(body)); break;
                    case "POST room/voucher": out = roomVoucher(hotel(apiKey), payload(body)); break;
                    case "GET hotel/extras": out = hotelExtras(hotel(apiKey)); break;
                    case "POST booking/room": out = bookRoom(user(auth), payload(body)); break;
                    case "POST area/list": out = areaList(payload(body)); break;
                    case "POST promotion/list": out = promotionList(); break;
                    case "POST notification/list": out = notificationList(optionalUser(auth), payload(body)); break;
                    case "POST resto/voucher": out = restoVoucherList(restoHotel(apiKey), payload(body)); break;
                    case "POST resto/voucher/check": out = restoVoucherCheck(restoHotel(apiKey), payload(body)); break;
                    case "POST resto/order/multiple":
                    case "POST resto/order": return restoOrder(path.endsWith("multiple"), apiKey, auth, body);
                    case "GET posts": return posts();
                    default:
                        log(route + " -> 404");
                        return json(404, status("404", "Unknown call " + route));
                }
            }
        } catch (Refusal r) {
            out = status(r.code, r.getMessage());
            if (route.startsWith("POST auth/") && route.endsWith("/signin")) {
                out.add("data", obj("message", r.getMessage()));
                out.add("user", new JsonObject());
                out.add("myProfile", new JsonObject());
            } else if (route.equals("POST resto/voucher/check")) {
                out.add("payload", JsonNull.INSTANCE);
            } else if (route.equals("POST auth/facebook") || route.equals("POST auth/google")
                    || route.startsWith("GET user/profile/")) {
                out.addProperty("message", r.getMessage());
                out.add("data", JsonNull.INSTANCE);
            } else {
                out.addProperty("message", r.getMessage());
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        JsonObject st = out.getAsJsonObject("status");
        log(route + " -> " + (st == null ? "" : str(st, "statusCode") + " " + str(st, "statusDesc")));
        return json(200, out);
    }

    // =====================================================================================
    // Start, sign-in, registration
    // =====================================================================================

    private JsonObject mobileConfig() {
        JsonObject p = seed.getAsJsonObject("mobileConfig").deepCopy();
        for (String k : new ArrayList<>(p.keySet())) {
            String v = str(p, k);
            if (v.startsWith("/")) p.addProperty(k, url(v));
        }
        p.addProperty("hotelId", str(hotels().get(0).getAsJsonObject(), "hotelId"));
        JsonObject out = status("000", "OK");
        out.add("payload", p);
        return out;
    }

    private JsonObject authUsername(JsonObject body) {
        String id = str(body, "emailOrTelp").trim();
        User u = findUser(id);
        if (u == null) throw new Refusal("001", "Account not found, please register first");
        JsonObject out = status("000", "User found");
        out.addProperty("userId", u.userId);
        out.addProperty("message", "User found");
        JsonObject p = new JsonObject();
        p.addProperty("requiredPassword", !u.password.isEmpty());
        out.add("payload", p);
        return out;
    }

    private JsonObject authLogin(JsonObject body) {
        String id = str(body, "emailOrTelp").trim();
        User u = findUser(id);
        if (u == null) throw new Refusal("001", "Account not found, please register first");
        if (bool(body, "requiredPassword")) {
            if (u.password.isEmpty() || !u.password.equals(str(body, "password"))) {
                throw new Refusal("001", "Wrong password");
            }
            return signedIn(u, "Login success");
        }
        String to = u.phoneNumber != null ? u.phoneNumber : u.email;
        if (to == null) throw new Refusal("001", "This account has no phone number or e-mail for an OTP");
        sendOtp("login|" + u.userId, to);
        return withMessage(status("000", "OTP has been sent to " + mask(to)));
    }

    private JsonObject loginVerifyOtp(JsonObject body) {
        User u = findUser(str(body, "phoneNumber").trim());
        if (u == null || !checkOtp("login|" + u.userId, str(body, "otp"), true)) {
            throw new Refusal("001", "Invalid OTP code");
        }
        return signedIn(u, "Login success");
    }

    private JsonObject passwordSendCode(JsonObject body) {
        String id = str(body, "emailOrTelp").trim();
        User u = findUser(id);
        if (u == null) throw new Refusal("001", "Email or phone number is not registered");
        sendOtp("reset|" + u.userId, id);
        JsonObject out = withMessage(status("000", "Verification code has been sent"));
        out.addProperty("userId", u.userId);
        return out;
    }

    private JsonObject passwordVerifyOtp(JsonObject body) {
        User u = findUser(str(body, "phoneNumber").trim());
        if (u == null || !checkOtp("reset|" + u.userId, str(body, "otp"), false)) {
            throw new Refusal("001", "Invalid OTP code");
        }
        JsonObject out = status("000", "OTP verified");
        out.addProperty("userId", u.userId);
        out.addProperty("message", "OTP verified");
        return out;
    }

    private JsonObject passwordReset(JsonObject body) {
        User u = users.get(str(body, "userId"));
        if (u == null) throw new Refusal("001", "Account not found");
        String pw = str(body, "newPassword");
        if (!checkOtp("reset|" + u.userId, str(body, "otp"), false)) throw new Refusal("001", "Invalid OTP code");
        if (pw.isEmpty()) throw new Refusal("001", "Password is empty");
        if (!pw.equals(str(body, "confirmPassword"))) {
            throw new Refusal("001", "Password and confirmation do not match");
        }
        u.password = pw;
        otps.remove("reset|" + u.userId);
        JsonObject out = withMessage(status("000", "Your password has been changed, please sign in"));
        out.addProperty("userId", u.userId);
        return out;
    }

    /** Finds or creates the user of a Google/Facebook account; null token = refusal. */
    private User socialUser(JsonObject body) {
        String email = str(body, "email").trim();
        if (!isEmail(email)) throw new Refusal("001", "The account has no valid e-mail address");
        User u = findUser(email);
        if (u == null) {
            u = newUser();
            u.email = email;
            u.name = nullIfUnset(str(body, "name").trim());
        }
        u.statusEmail = "verified";
        return u;
    }

    private JsonObject socialSignIn(JsonObject body) {
        User u = socialUser(body);
        JsonObject out = status("000", "Login success");
        out.add("data", obj("message", "Login success"));
        out.add("user", issueToken(u));
        out.add("myProfile", profile(u));
        return out;
    }

    private JsonObject socialPost(JsonObject body) {
        User u = socialUser(body);
        JsonObject out = withMessage(status("000", "Login success"));
        out.add("data", issueToken(u));
        return out;
    }

    private JsonObject getProfile(String userId) {
        User u = users.get(userId);
        if (u == null) throw new Refusal("001", "Account not found");
        JsonObject out = withMessage(status("000", "OK"));
        out.add("data", profile(u));
        return out;
    }

    private JsonObject registerPhone(JsonObject body) {
        String phone = str(body, "phoneNumber").trim();
        if (!isPhone(phone)) throw new Refusal("001", "Invalid phone number");
        if (findUserByPhone(phone) != null) {
            throw new Refusal("001", "Phone number is already registered, please sign in");
        }
        sendOtp("register|" + normPhone(phone), phone);
        return withMessage(status("000", "OTP has been sent to " + phone));
    }

    private JsonObject registerVerifyOtp(JsonObject body) {
        String phone = str(body, "phoneNumber").trim();
        if (!checkOtp("register|" + normPhone(phone), str(body, "otp"), true)) {
            throw new Refusal("001", "Invalid OTP code");
        }
        verifiedPhones.add(normPhone(phone));
        return withMessage(status("000", "Phone number verified"));
    }

    private JsonObject createUser(JsonObject body) {
        String phone = str(body, "phoneNumber").trim();
        String name = str(body, "fullname").trim();
        String email = str(body, "email").trim();
        String pw = str(body, "password");
        if (findUserByPhone(phone) != null) {
            throw new Refusal("001", "Phone number is already registered, please sign in");
        }
        if (!verifiedPhones.contains(normPhone(phone))) {
            throw new Refusal("001", "Please verify your phone number first");
        }
        if (name.isEmpty()) throw new Refusal("001", "Please fill in your full name");
        if (!pw.equals(str(body, "confirmPassword"))) {
            throw new Refusal("001", "Password and confirmation do not match");
        }
        if (!email.isEmpty()) {
            if (!isEmail(email)) throw new Refusal("001", "Invalid e-mail address");
            if (findUser(email) != null) throw new Refusal("001", "This e-mail is already used by another account");
        }
        User u = newUser();
        u.name = name;
        u.phoneNumber = phone;
        u.statusPhoneNumber = "verified";
        u.email = nullIfUnset(email);
        u.statusEmail = email.isEmpty() ? null : "unverified";
        u.address = nullIfUnset(str(body, "address").trim());
        u.password = pw;
        verifiedPhones.remove(normPhone(phone));
        return signedIn(u, "Registration success");
    }

    // =====================================================================================
    // Profile
    // =====================================================================================

    private JsonObject updateProfile(User u, JsonObject p) {
        String name = str(p, "name").trim();
        if (name.isEmpty()) throw new Refusal("001", "Name must not be empty");
        u.name = name;
        u.address = nullIfUnset(str(p, "address").trim());
        u.birthdayPlace = nullIfUnset(str(p, "birthdayPlace").trim());
        u.birthdayDate = nullIfUnset(str(p, "birthdayDate").trim());
        return profileReply(u, "Your profile has been updated");
    }

    private JsonObject verifyPassword(User u, JsonObject p) {
        if (u.password.isEmpty() || !u.password.equals(str(p, "password"))) throw new Refusal("001", "Wrong password");
        return withMessage(status("000", "Password verified"));
    }

    private JsonObject changeEmail(User u, JsonObject p) {
        String email = str(p, "email").trim();
        if (!isEmail(email)) throw new Refusal("001", "Invalid e-mail address");
        User other = findUser(email);
        if (other != null && other != u) throw new Refusal("001", "This e-mail is already used by another account");
        if (!email.equalsIgnoreCase(u.email == null ? "" : u.email)) u.statusEmail = "unverified";
        u.email = email;
        return profileReply(u, "Your e-mail has been changed");
    }

    private JsonObject phoneSendOtp(User u, JsonObject p) {
        String phone = str(p, "phoneNumber").trim();
        if (!isPhone(phone)) throw new Refusal("001", "Invalid phone number");
        User other = findUserByPhone(phone);
        if (other != null && other != u) throw new Refusal("001", "This phone number is already used by another account");
        sendOtp("phone|" + u.userId + "|" + normPhone(phone), phone);
        return withMessage(status("000", "OTP has been sent to " + phone));
    }

    private JsonObject phoneVerifyOtp(User u, JsonObject p) {
        String phone = str(p, "phoneNumber").trim();
        if (!checkOtp("phone|" + u.userId + "|" + normPhone(phone), str(p, "otp"), true)) {
            throw new Refusal("001", "Invalid OTP code");
        }
        User other = findUserByPhone(phone);
        if (other != null && other != u) throw new Refusal("001", "This phone number is already used by another account");
        u.phoneNumber = phone;
        u.statusPhoneNumber = "verified";
        return profileReply(u, "Your phone number has been changed");
    }

    private JsonObject profileReply(User u, String desc) {
        JsonObject out = withMessage(status("000", desc));
        JsonObject p = new JsonObject();
        p.add("myProfile", profile(u));
        out.add("payload", p);
        return out;
    }

    // =====================================================================================
    // Hotels, rooms, prices, vouchers, bookings
    // =====================================================================================

    private JsonObject hotelList() {
        JsonArray list = new JsonArray();
        for (JsonElement e : hotels()) {
            JsonObject h = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("hotelId", str(h, "hotelId"));
            o.addProperty("hotelName", str(h, "hotelName"));
            o.addProperty("apiKey", str(h, "apiKey"));
            o.addProperty("address", str(h, "address"));
            list.add(o);
        }
        JsonObject out = status("000", "OK");
        out.add("payload", list);
        return out;
    }

    /** Stay dates from a payload (startDate/endDate); refuses bad or past ones. */
    private LocalDate[] stay(String start, String end) {
        try {
            LocalDate s = LocalDate.parse(start.trim()), e = LocalDate.parse(end.trim());
            if (!e.isAfter(s) || s.isBefore(LocalDate.now())) throw new Refusal("001", "Please choose valid dates");
            return new LocalDate[]{s, e};
        } catch (java.time.format.DateTimeParseException ex) {
            throw new Refusal("001", "Please choose valid dates");
        }
    }

    private long nightPrice(JsonObject room, LocalDate night) {
        // Friday and Saturday nights are weekend nights.
        switch (night.getDayOfWeek()) {
            case FRIDAY:
            case SATURDAY: return num(room, "weekendPrice");
            default: return num(room, "weekdayPrice");
        }
    }

    private int bookedRooms(JsonObject room, LocalDate night) {
        int n = 0;
        for (Booking b : bookings) {
            if (b.room == room && !night.isBefore(b.checkin) && night.isBefore(b.checkout)) n += b.rooms;
        }
        return n;
    }

    private int roomsLeft(JsonObject room, LocalDate s, LocalDate e) {
        int left = (int) num(room, "inventory");
        for (LocalDate d = s; d.isBefore(e); d = d.plusDays(1)) {
            left = Math.min(left, (int) num(room, "inventory") - bookedRooms(room, d));
        }
        return Math.max(left, 0);
    }

    private JsonObject discountDef(JsonObject hotel, String code) {
        for (JsonElement e : arr(hotel, "promos")) if (str(e.getAsJsonObject(), "discCode").equals(code)) return e.getAsJsonObject();
        for (JsonElement e : arr(hotel, "vouchers")) if (str(e.getAsJsonObject(), "discCode").equals(code)) return e.getAsJsonObject();
        return null;
    }

    private JsonObject ownPromo(JsonObject hotel, JsonObject room) {
        String code = str(room, "promo");
        return code.isEmpty() ? null : discountDef(hotel, code);
    }

    private static boolean combines(JsonObject a, JsonObject b) {
        return str(a, "canBeCombineVoucher").equals(str(b, "discountType")) && !str(a, "canBeCombineVoucher").isEmpty()
                || str(b, "canBeCombineVoucher").equals(str(a, "discountType")) && !str(b, "canBeCombineVoucher").isEmpty();
    }

    private static boolean voucherValid(JsonObject v, LocalDate start) {
        String from = str(v, "validFrom"), to = str(v, "validTo");
        return (from.isEmpty() || !start.isBefore(LocalDate.parse(from))) && (to.isEmpty() || !start.isAfter(LocalDate.parse(to)));
    }

    /** Discount of one definition on the remaining amount; nightly = per-night amounts (all rooms). */
    private static long discountAmount(JsonObject def, long remaining, List<Long> nightly) {
        long v = num(def, "value"), d;
        switch (str(def, "kind")) {
            case "percent": d = remaining * v / 100; break;
            case "nominal": d = v; break;
            case "freeNight":
                // The cheapest v nights are free for stays of at least minNights (default v + 1).
                d = 0;
                List<Long> sorted = new ArrayList<>(nightly);
                Collections.sort(sorted);
                long min = Math.max(v + 1, num(def, "minNights"));
                if (sorted.size() >= min) for (int i = 0; i < v; i++) d += sorted.get(i);
                break;
            default: d = 0;
        }
        return Math.max(0, Math.min(d, remaining));
    }

    /** The price computation shared by room/detail and booking/room. */
    private class Quote {
        JsonObject hotel, room, promo;
        LocalDate start, end;
        int rooms, guests, nights;
        List<Long> nightly = new ArrayList<>();
        long total, discount;
        JsonArray discList = new JsonArray();
        List<String> codes = new ArrayList<>();

        Quote(JsonObject hotel, JsonObject room, LocalDate[] stay, int rooms, int guests, JsonArray voucher) {
            this.hotel = hotel;
            this.room = room;
            this.start = stay[0];
            this.end = stay[1];
            this.rooms = rooms;
            this.guests = guests;
            this.promo = ownPromo(hotel, room);
            if (rooms < 1) throw new Refusal("001", "Please choose at least one room");
            if (guests < 1) throw new Refusal("001", "Please choose at least one guest");
            if (num(room, "capacity") * rooms < guests) {
                throw new Refusal("001", "Too many guests: " + str(room, "name") + " takes " + num(room, "capacity")
                        + " guests per room");
            }
            if (roomsLeft(room, start, end) < rooms) throw new Refusal("001", "Not enough rooms available");
            for (LocalDate d = start; d.isBefore(end); d = d.plusDays(1)) nightly.add(nightPrice(room, d) * rooms);
            nights = nightly.size();
            for (long n : nightly) total += n;
            List<JsonObject> applied = new ArrayList<>();
            for (JsonElement e : voucher) {
                String code = e.isJsonObject() ? str(e.getAsJsonObject(), "discCode").trim() : "";
                if (code.isEmpty() || code.equals("-") || codes.contains(code) || applied.size() == 2) continue;
                JsonObject def = discountDef(hotel, code);
                if (def == null) continue;
                boolean isPromo = arr(hotel, "promos").contains(def);
                if (isPromo && !code.equals(str(room, "promo"))) continue;
                if (!isPromo && !voucherValid(def, start)) continue;
                if (!applied.isEmpty() && !combines(applied.get(0), def)) continue;
                long d = discountAmount(def, total - discount, nightly);
                discount += d;
                applied.add(def);
                codes.add(code);
                JsonObject o = new JsonObject();
                o.addProperty("discCode", code);
                o.addProperty("discName", str(def, "discName"));
                o.addProperty("discount", d);
                o.addProperty("discountType", str(def, "discountType"));
                o.addProperty("canBeCombineVoucher", str(def, "canBeCombineVoucher"));
                discList.add(o);
            }
        }

        long afterDisc() {
            return total - discount;
        }

        JsonArray summary() {
            JsonArray a = new JsonArray();
            long left = discount;
            for (int i = 0; i < nights; i++) {
                long share = i == nights - 1 ? left : (total == 0 ? 0 : discount * nightly.get(i) / total);
                left -= share;
                JsonObject o = new JsonObject();
                o.addProperty("date", start.plusDays(i).toString());
                o.addProperty("price", nightly.get(i));
                o.addProperty("priceAfterDisc", nightly.get(i) - share);
                a.add(o);
            }
            return a;
        }
    }

    private JsonObject findRoom(JsonObject hotel, String roomId) {
        for (JsonElement e : arr(hotel, "rooms")) if (str(e.getAsJsonObject(), "roomId").equals(roomId)) return e.getAsJsonObject();
        throw new Refusal("001", "Room not found");
    }

    private JsonObject roomAvailable(JsonObject hotel, JsonObject p) {
        LocalDate[] stay = stay(str(p, "startDate"), str(p, "endDate"));
        int guests = (int) num(p, "guest"), rooms = Math.max(1, (int) num(p, "totalRoom"));
        JsonArray list = new JsonArray();
        for (JsonElement e : arr(hotel, "rooms")) {
            JsonObject room = e.getAsJsonObject();
            int left = roomsLeft(room, stay[0], stay[1]);
            if (left < rooms || num(room, "capacity") * rooms < guests) continue;
            JsonObject promo = ownPromo(hotel, room);
            List<Long> nightly = new ArrayList<>();
            long sum = 0;
            for (LocalDate d = stay[0]; d.isBefore(stay[1]); d = d.plusDays(1)) {
                nightly.add(nightPrice(room, d));
                sum += nightPrice(room, d);
            }
            long disc = promo == null ? 0 : discountAmount(promo, sum, nightly);
            JsonObject o = new JsonObject();
            o.addProperty("roomId", str(room, "roomId"));
            o.addProperty("room", roomTitle(room));
            o.addProperty("image", url(firstImage(room)));
            o.addProperty("price", sum / nightly.size());
            o.addProperty("priceAfterDisc", (sum - disc) / nightly.size());
            o.addProperty("stock", left);
            o.addProperty("discCode", promo == null ? "-" : str(promo, "discCode"));
            o.addProperty("type", promo == null ? "-" : str(promo, "discountType"));
            o.addProperty("typeDisc", promo == null ? "" : discLabel(promo));
            o.addProperty("disc", promo == null ? "0" : String.valueOf(num(promo, "value")));
            o.addProperty("bigSale", promo != null && bool(promo, "bigSale"));
            list.add(o);
        }
        JsonObject out = status("000", list.size() == 0 ? "No rooms available for these dates" : "OK");
        out.add("payload", list);
        return out;
    }

    private JsonObject roomDetail(JsonObject hotel, JsonObject p) {
        JsonObject room = findRoom(hotel, str(p, "roomId"));
        Quote q = new Quote(hotel, room, stay(str(p, "startDate"), str(p, "endDate")),
                Math.max(1, (int) num(p, "totalRoom")), (int) num(p, "guest"), arr(p, "voucher"));
        JsonObject o = new JsonObject();
        o.addProperty("roomId", str(room, "roomId"));
        o.addProperty("room", roomTitle(room));
        o.addProperty("roomInformation", period(q.start, q.end) + " (" + q.nights + (q.nights == 1 ? " Night)" : " Nights)"));
        o.addProperty("totalMalam", q.nights);
        o.addProperty("guest", q.guests);
        o.addProperty("totalRoom", q.rooms);
        o.addProperty("capacity", num(room, "capacity"));
        o.addProperty("roomPrice", nightPrice(room, q.start));
        o.addProperty("totalSoc", q.total);
        o.addProperty("totalDisc", q.discount);
        o.addProperty("totalSocAfterDisc", q.afterDisc());
        o.addProperty("totalPrice", q.afterDisc());
        o.addProperty("image", url(firstImage(room)));
        o.addProperty("kebijakanCancel", str(hotel, "cancelPolicy"));
        o.addProperty("canBeCombine", q.promo == null ? "" : str(q.promo, "canBeCombineVoucher"));
        o.addProperty("discountType", q.promo == null ? "" : str(q.promo, "discountType"));
        JsonArray summary = q.summary();
        JsonObject detail = new JsonObject();
        detail.addProperty("roomId", str(room, "roomId"));
        detail.addProperty("price", q.afterDisc());
        detail.addProperty("room", q.rooms);
        detail.addProperty("dataSoc", gson.toJson(summary));
        o.add("bookingDetail", detail);
        JsonArray gambar = new JsonArray();
        for (JsonElement e : arr(room, "images")) gambar.add(obj("urlImg", url(e.getAsString())));
        o.add("gambar", gambar);
        o.add("summaryOfCharges", summary);
        JsonArray fac = new JsonArray();
        for (JsonElement e : arr(room, "facilities")) {
            JsonObject f = new JsonObject();
            f.addProperty("name", str(e.getAsJsonObject(), "name"));
            f.addProperty("icon", url(str(e.getAsJsonObject(), "icon")));
            fac.add(f);
        }
        o.add("facility", fac);
        o.add("discList", q.discList);
        JsonObject out = status("000", "OK");
        out.add("payload", o);
        return out;
    }

    private JsonObject roomVoucher(JsonObject hotel, JsonObject p) {
        LocalDate[] stay = stay(str(p, "startDate"), str(p, "endDate"));
        JsonArray list = new JsonArray();
        for (JsonElement e : arr(hotel, "vouchers")) {
            JsonObject v = e.getAsJsonObject();
            if (!voucherValid(v, stay[0])) continue;
            JsonObject o = new JsonObject();
            o.addProperty("discCode", str(v, "discCode"));
            o.addProperty("discName", str(v, "discName"));
            o.addProperty("discountType", str(v, "discountType"));
            o.addProperty("canBeCombineVoucher", str(v, "canBeCombineVoucher"));
            o.addProperty("description", str(v, "description"));
            list.add(o);
        }
        JsonObject out = status("000", "OK");
        out.add("payload", list);
        return out;
    }

    private JsonObject hotelExtras(JsonObject hotel) {
        JsonObject out = status("000", "OK");
        out.add("payload", arr(hotel, "extras").deepCopy());
        return out;
    }

    private JsonObject bookRoom(User u, JsonObject p) {
        JsonObject b = obj(p, "booking"), detail = obj(p, "bookingDetail");
        String roomId = str(detail, "roomId").trim();
        JsonObject hotel = null;
        for (JsonElement e : hotels()) if (str(e.getAsJsonObject(), "hotelId").equals(str(p, "hotelId"))) hotel = e.getAsJsonObject();
        if (hotel == null) {
            for (JsonElement e : hotels()) {
                for (JsonElement r : arr(e.getAsJsonObject(), "rooms")) {
                    if (str(r.getAsJsonObject(), "roomId").equals(roomId)) hotel = e.getAsJsonObject();
                }
            }
        }
        if (hotel == null) throw new Refusal("001", "Hotel not found");
        JsonObject room = findRoom(hotel, roomId);
        String guestName = str(b, "orderName").trim();
        if (guestName.isEmpty() || guestName.equals("null")) throw new Refusal("001", "Please fill in the guest name");
        int rooms = (int) (has(b, "qtyRoom") ? num(b, "qtyRoom") : num(detail, "room"));
        Quote q = new Quote(hotel, room, stay(str(b, "checkinDate"), str(b, "checkoutDate")),
                Math.max(1, rooms), (int) num(b, "qtyPerson"), arr(p, "voucher"));
        long extrasTotal = 0;
        JsonArray extras = new JsonArray();
        for (JsonElement e : arr(p, "ekstra")) {
            JsonObject x = e.getAsJsonObject();
            JsonObject def = null;
            for (JsonElement d : arr(hotel, "extras")) if (str(d.getAsJsonObject(), "idEkstra").equals(str(x, "idEkstra"))) def = d.getAsJsonObject();
            if (def == null) throw new Refusal("001", "Unknown extra " + str(x, "idEkstra"));
            long qty = num(x, "qtyEkstra");
            if (qty <= 0) continue;
            long amount = num(def, "harga") * qty;
            extrasTotal += amount;
            JsonObject line = new JsonObject();
            line.addProperty("idEkstra", str(def, "idEkstra"));
            line.addProperty("namaEkstra", str(def, "namaEkstra"));
            line.addProperty("qtyEkstra", qty);
            line.addProperty("amount", amount);
            extras.add(line);
        }
        Booking bk = new Booking();
        bk.id = nextBooking++;
        bk.number = String.format("DR-%06d", bk.id);
        bk.userId = u.userId;
        bk.hotel = hotel;
        bk.room = room;
        bk.checkin = q.start;
        bk.checkout = q.end;
        bk.rooms = q.rooms;
        bk.guests = q.guests;
        bk.guestName = guestName;
        bk.guestEmail = str(b, "orderEmail");
        bk.guestAddress = str(b, "orderAddress");
        bk.guestTelp = str(b, "orderTelp");
        bk.roomTotal = q.afterDisc();
        bk.roomDiscount = q.discount;
        bk.extrasTotal = extrasTotal;
        bk.extras = extras;
        bk.total = q.afterDisc() + extrasTotal;
        bk.nightlyRate = nightPrice(room, q.start);
        bk.roomNumber = freeRoomNumber(room, q.start, q.end);
        bk.created = LocalDateTime.now();
        bookings.add(bk);
        log("Booking " + bk.number + " for " + u.userId + ": " + roomTitle(room) + " x" + bk.rooms + ", "
                + period(bk.checkin, bk.checkout) + ", due " + rupiah(bk.total) + " (codes " + q.codes + ")");
        notify(u, "Booking " + bk.number, "Your booking of " + roomTitle(room) + " (" + period(bk.checkin, bk.checkout)
                + ") waits for payment of " + rupiah(bk.total) + ".", "NB" + bk.id);
        JsonObject o = new JsonObject();
        o.addProperty("webviewPayment", baseUrl() + "pay/" + bk.id);
        o.addProperty("reservationNumber", bk.number);
        JsonObject out = withMessage(status("000", "Booking created"));
        out.add("payload", o);
        return out;
    }

    /** Adds a "notification" item addressed to one user (shown by notification/list). */
    private void notify(User u, String title, String message, String id) {
        JsonObject n = new JsonObject();
        n.addProperty("id", id);
        n.addProperty("type", "notification");
        n.addProperty("title", title);
        n.addProperty("message", message);
        n.addProperty("date", LocalDateTime.now().format(NOTE_TIME));
        n.addProperty("userId", u.userId);
        userNotifications.add(n);
    }

    private String freeRoomNumber(JsonObject room, LocalDate s, LocalDate e) {
        Set<String> used = new HashSet<>();
        for (Booking b : bookings) {
            if (b.room == room && b.checkin.isBefore(e) && s.isBefore(b.checkout)) used.add(b.roomNumber);
        }
        for (JsonElement n : arr(room, "roomNumbers")) if (!used.contains(n.getAsString())) return n.getAsString();
        return arr(room, "roomNumbers").size() > 0 ? arr(room, "roomNumbers").get(0).getAsString() : "-";
    }

    // =====================================================================================
    // Member: points, nights, bills
    // =====================================================================================

    private List<Booking> bookingsOf(User u) {
        List<Booking> list = new ArrayList<>();
        for (Booking b : bookings) if (b.userId.equals(u.userId)) list.add(b);
        Collections.reverse(list);
        return list;
    }

    private static long points(Booking b) {
        return b.roomTotal / 10000;
    }

    private JsonObject memberPoint(User u) {
        long pts = 0;
        for (Booking b : bookingsOf(u)) pts += points(b);
        JsonObject out = status("000", "OK");
        out.add("payload", obj("poinMember", pts));
        return out;
    }

    private JsonObject memberNights(User u) {
        long nights = 0;
        for (Booking b : bookingsOf(u)) nights += ChronoUnit.DAYS.between(b.checkin, b.checkout) * b.rooms;
        JsonObject out = status("000", "OK");
        out.add("payload", obj("historyNight", nights));
        return out;
    }

    private JsonObject memberBills(User u) {
        JsonArray list = new JsonArray();
        for (Booking b : bookingsOf(u)) {
            JsonObject o = new JsonObject();
            o.addProperty("reservationNumber", b.number);
            o.addProperty("hotelId", str(b.hotel, "hotelId"));
            o.addProperty("hotelName", str(b.hotel, "hotelName"));
            o.addProperty("apiKey", str(b.hotel, "apiKey"));
            o.addProperty("room", roomTitle(b.room));
            o.addProperty("period", period(b.checkin, b.checkout));
            o.addProperty("img", url(firstImage(b.room)));
            list.add(o);
        }
        JsonObject out = status("000", "OK");
        out.add("payload", list);
        return out;
    }

    private JsonObject billDetail(User u, JsonObject p) {
        Booking b = null;
        for (Booking x : bookingsOf(u)) if (x.number.equals(str(p, "reservationNumber").trim())) b = x;
        if (b == null) throw new Refusal("001", "Reservation not found");
        long svcRate = num(b.hotel, "servicePercent"), taxRate = num(b.hotel, "taxPercent");
        long net = Math.round(b.total * 10000.0 / ((100 + svcRate) * (100 + taxRate)));
        long service = Math.round(net * svcRate / 100.0);
        long tax = b.total - net - service;
        JsonObject o = new JsonObject();
        o.addProperty("reservationNumber", b.number);
        o.addProperty("guestName", b.guestName);
        o.addProperty("room", roomTitle(b.room));
        o.addProperty("roomType", str(b.room, "name"));
        o.addProperty("bedType", str(b.room, "bed"));
        o.addProperty("buildingName", str(b.hotel, "buildingName"));
        o.addProperty("roomNumber", b.roomNumber);
        o.addProperty("address", str(b.hotel, "address"));
        o.addProperty("alamatKantor", str(obj(seed, "company"), "officeAddress"));
        o.addProperty("checkinDate", b.checkin.format(BILL_DAY));
        o.addProperty("checkoutDate", b.checkout.format(BILL_DAY));
        o.addProperty("paymentType", b.status.equals("UNPAID") ? "Unpaid" : b.status);
        o.addProperty("price", b.total);
        o.addProperty("roomRate", b.nightlyRate);
        o.addProperty("poin", points(b));
        o.addProperty("billHotel", b.total);
        o.addProperty("totalDeposite", 0);
        JsonObject taxes = new JsonObject();
        taxes.addProperty("tax", tax);
        taxes.addProperty("service", service);
        taxes.addProperty("gross", b.total);
        o.add("dataTax", taxes);
        // Newest first, so that the first transaction carries the bill's current balance.
        List<JsonObject> tr = new ArrayList<>();
        long balance = 0;
        int line = 1;
        balance += b.roomTotal;
        tr.add(transaction(b, line++, "Room charge " + roomTitle(b.room) + " x" + b.rooms, balance));
        for (JsonElement e : b.extras) {
            JsonObject x = e.getAsJsonObject();
            balance += num(x, "amount");
            tr.add(transaction(b, line++, str(x, "namaEkstra") + " x" + num(x, "qtyEkstra"), balance));
        }
        Collections.reverse(tr);
        o.add("transaction", gson.toJsonTree(tr));
        JsonObject out = status("000", "OK");
        out.add("payload", o);
        return out;
    }

    private static JsonObject transaction(Booking b, int line, String desc, long balance) {
        JsonObject t = new JsonObject();
        t.addProperty("billNo", String.format("B-%06d-%d", b.id, line));
        t.addProperty("cashier", "System");
        t.addProperty("balance", balance);
        t.addProperty("description", desc);
        return t;
    }

    // =====================================================================================
    // Trips services: areas, restaurant, notifications, promotions, posts
    // =====================================================================================

    private JsonObject areaList(JsonObject p) {
        String type = str(p, "jenisLokasi").trim();
        JsonArray list = new JsonArray();
        for (JsonElement e : arr(seed, "areas")) {
            JsonObject a = e.getAsJsonObject();
            if (!type.isEmpty() && !type.equalsIgnoreCase(str(a, "jenisLokasi"))) continue;
            JsonObject o = new JsonObject();
            o.addProperty("namaLokasi", str(a, "namaLokasi"));
            o.addProperty("jenisLokasi", str(a, "jenisLokasi"));
            o.add("jarakLokasi", a.get("jarakLokasi"));
            JsonArray imgs = new JsonArray();
            for (JsonElement i : arr(a, "gambarLokasi")) imgs.add(obj("urlImg", url(i.getAsString())));
            o.add("gambarLokasi", imgs);
            list.add(o);
        }
        JsonObject out = status("000", "OK");
        out.add("payload", list);
        return out;
    }

    /** The seed's promotions, current ones (today within their dates) first. */
    private JsonObject promotionList() {
        List<JsonObject> current = new ArrayList<>(), other = new ArrayList<>();
        String today = LocalDate.now().toString();
        for (JsonElement e : arr(seed, "promotions")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("gambarPromotion", url(str(o, "gambarPromotion")));
            boolean now = str(o, "tglMulaiPromo").compareTo(today) <= 0 && str(o, "tglAkhirPromo").compareTo(today) >= 0;
            (now ? current : other).add(o);
        }
        JsonArray list = new JsonArray();
        current.addAll(other);
        for (JsonObject o : current) list.add(o);
        JsonObject out = status("000", "OK");
        out.add("payload", list);
        return out;
    }

    private JsonObject notificationList(User u, JsonObject p) {
        String type = str(p, "type").trim();
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : arr(seed, "notifications")) all.add(e.getAsJsonObject());
        for (int i = userNotifications.size() - 1; i >= 0; i--) {
            JsonObject n = userNotifications.get(i);
            if (u != null && str(n, "userId").equals(u.userId)) all.add(n);
        }
        all.sort((a, b) -> str(b, "date").compareTo(str(a, "date")));
        JsonArray list = new JsonArray();
        for (JsonObject n : all) {
            if (!type.isEmpty() && !type.equalsIgnoreCase(str(n, "type"))) continue;
            JsonObject o = n.deepCopy();
            o.remove("userId");
            list.add(o);
        }
        JsonObject out = status("000", "OK");
        out.add("payload", list);
        return out;
    }

    private JsonObject findRestoVoucher(JsonObject hotel, String code) {
        for (JsonElement e : arr(hotel, "restoVouchers")) if (str(e.getAsJsonObject(), "voucherCode").equalsIgnoreCase(code)) return e.getAsJsonObject();
        return null;
    }

    private static long restoDiscount(JsonObject v, long total) {
        if (total < num(v, "minTransaction")) return 0;
        long d = str(v, "tipeDiskon").equals("%") ? total * num(v, "nominalDiskon") / 100 : num(v, "nominalDiskon");
        return Math.min(d, total);
    }

    /** The order total a voucher call is about (payload.total); -1 if none. */
    private static long restoTotal(JsonObject p) {
        return has(p, "total") ? num(p, "total") : -1;
    }

    private JsonObject restoVoucherJson(JsonObject v, long total) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"voucherCode", "voucherName", "description", "tipeDiskon"}) o.addProperty(k, str(v, k));
        o.addProperty("nominalDiskon", num(v, "nominalDiskon"));
        o.addProperty("minTransaction", num(v, "minTransaction"));
        if (total >= 0) o.addProperty("totalDiskon", restoDiscount(v, total));
        return o;
    }

    private JsonObject restoVoucherList(JsonObject hotel, JsonObject p) {
        long total = restoTotal(p);
        JsonArray list = new JsonArray();
        for (JsonElement e : arr(hotel, "restoVouchers")) {
            list.add(restoVoucherJson(e.getAsJsonObject(), total));
        }
        JsonObject out = status("000", "OK");
        out.add("payload", list);
        return out;
    }

    private JsonObject restoVoucherCheck(JsonObject hotel, JsonObject p) {
        String code = str(p, "voucherCode").trim();
        JsonObject v = findRestoVoucher(hotel, code);
        if (v == null) throw new Refusal("001", "Voucher not found");
        long total = restoTotal(p);
        if (total <= 0) throw new Refusal("001", "Please add items first");
        if (total < num(v, "minTransaction")) {
            throw new Refusal("001", "Minimum transaction for this voucher is " + rupiahDot(num(v, "minTransaction")));
        }
        JsonObject out = withMessage(status("000", "Voucher applied"));
        out.add("payload", restoVoucherJson(v, total));
        return out;
    }

    /** resto/order and resto/order/multiple: answers {"sesi":..} (refusals: HTTP 400, sesi.status "Invalid"). */
    private Reply restoOrder(boolean multiple, String apiKey, String auth, JsonObject body) {
        String route = "POST resto/order" + (multiple ? "/multiple" : "");
        try {
            User u = user(auth);
            JsonObject hotel = restoHotel(apiKey);
            List<JsonObject> entries = new ArrayList<>();
            JsonElement pe = body.get("payload");
            if (pe != null && pe.isJsonArray()) for (JsonElement e : pe.getAsJsonArray()) entries.add(e.getAsJsonObject());
            else if (pe != null && pe.isJsonObject()) entries.add(pe.getAsJsonObject());
            if (entries.isEmpty()) throw new Refusal("001", "Your cart is empty");
            List<JsonObject> restos = new ArrayList<>();
            List<Long> subtotals = new ArrayList<>();
            List<String> itemLines = new ArrayList<>();
            long sum = 0;
            String voucherCode = "";
            for (JsonObject entry : entries) {
                JsonObject data = obj(entry, "data");
                String kode = str(data, "kodeResto").trim();
                JsonObject resto = null;
                for (JsonElement r : arr(hotel, "restaurants")) if (str(r.getAsJsonObject(), "kodeResto").equals(kode)) resto = r.getAsJsonObject();
                if (resto == null) throw new Refusal("001", "Restaurant " + kode + " not found");
                long sub = 0;
                for (JsonElement ie : arr(data, "items")) {
                    JsonObject it = ie.getAsJsonObject();
                    JsonObject def = null;
                    for (JsonElement m : arr(resto, "items")) if (str(m.getAsJsonObject(), "id").equals(str(it, "id"))) def = m.getAsJsonObject();
                    if (def == null) throw new Refusal("001", "Item " + str(it, "name") + " is not on the menu of " + str(resto, "name"));
                    long qty = num(it, "quantity");
                    if (qty <= 0) continue;
                    sub += num(def, "price") * qty;
                    itemLines.add(str(def, "name") + " x" + qty + " = " + rupiah(num(def, "price") * qty));
                }
                if (sub == 0) throw new Refusal("001", "No items ordered from " + str(resto, "name"));
                JsonObject price = obj(data, "price");
                if (!str(price, "voucherCode").trim().isEmpty()) voucherCode = str(price, "voucherCode").trim();
                restos.add(resto);
                subtotals.add(sub);
                sum += sub;
            }
            long voucherTotal = 0;
            if (!voucherCode.isEmpty()) {
                JsonObject v = findRestoVoucher(hotel, voucherCode);
                if (v == null) throw new Refusal("001", "Voucher not found");
                if (sum < num(v, "minTransaction")) {
                    throw new Refusal("001", "Minimum transaction for this voucher is " + rupiahDot(num(v, "minTransaction")));
                }
                voucherTotal = restoDiscount(v, sum);
            }
            Order order = new Order();
            order.orderId = "O" + nextOrder++;
            order.userId = u.userId;
            order.lines.addAll(itemLines);
            // As the app shows it: the voucher spread over the subtotals, service and tax kept exact, and the
            // sum cut to whole Rupiah after rounding to cents.
            double exact = sum - voucherTotal;
            for (int i = 0; i < restos.size(); i++) {
                double after = subtotals.get(i) - (double) voucherTotal * subtotals.get(i) / sum;
                double service = after * num(restos.get(i), "servicePercent") / 100.0;
                double tax = (after + service) * num(restos.get(i), "taxPercent") / 100.0;
                exact += service + tax;
                order.lines.add(str(restos.get(i), "name") + ": subtotal " + rupiah(subtotals.get(i)) + ", voucher -"
                        + rupiah(Math.round(subtotals.get(i) - after)) + ", service " + rupiah(Math.round(service))
                        + ", tax " + rupiah(Math.round(tax)));
            }
            long total = new BigDecimal(exact).setScale(2, RoundingMode.HALF_EVEN).longValue();
            order.total = total;
            order.serviceName = restos.size() == 1 ? str(restos.get(0), "name") : "Restaurant";
            orders.put(order.orderId, order);
            notify(u, "Order " + order.orderId, "Order " + order.orderId + " created, total " + rupiahDot(total)
                    + ", waiting for payment.", "NO" + order.orderId.substring(1));
            JsonObject d = new JsonObject();
            d.addProperty("serviceName", order.serviceName);
            d.addProperty("checkoutPaymentUrl", baseUrl() + "pay/resto/" + order.orderId);
            JsonObject out = new JsonObject();
            out.add("sesi", sesi("Success"));
            out.addProperty("message", "Order created");
            out.add("payload", obj("data", d));
            log(route + " -> Success " + order.orderId + " due " + rupiah(total));
            return json(200, out);
        } catch (Refusal r) {
            JsonObject out = new JsonObject();
            out.add("sesi", sesi("Invalid"));
            out.addProperty("message", r.getMessage());
            log(route + " -> Invalid " + r.getMessage());
            return json(400, out);
        }
    }

    private static JsonObject sesi(String status) {
        JsonObject s = new JsonObject();
        s.addProperty("status", status);
        return s;
    }

    private Reply posts() {
        log("GET posts -> " + arr(seed, "posts").size() + " posts");
        return new Reply(200, "application/json; charset=utf-8", gson.toJson(arr(seed, "posts")).getBytes(StandardCharsets.UTF_8));
    }

    // =====================================================================================
    // Pages and images
    // =====================================================================================

    private Reply payBooking(String id) {
        Booking b = null;
        for (Booking x : bookings) if (String.valueOf(x.id).equals(id)) b = x;
        if (b == null) return page(404, "Payment", "<p>Booking not found.</p>");
        StringBuilder s = new StringBuilder();
        s.append("<p>Reservation <b>").append(b.number).append("</b></p>");
        s.append("<p>").append(esc(str(b.hotel, "hotelName"))).append(" – ").append(esc(roomTitle(b.room)))
                .append(" x").append(b.rooms).append(", ").append(period(b.checkin, b.checkout)).append("</p>");
        s.append("<p>Room: ").append(rupiah(b.roomTotal)).append(b.roomDiscount > 0 ? " (discount " + rupiah(b.roomDiscount) + ")" : "")
                .append("<br>Extras: ").append(rupiah(b.extrasTotal)).append("</p>");
        s.append("<p>Amount due: <b id=\"amount\">").append(rupiah(b.total)).append("</b></p>");
        s.append("<p>Status: <b id=\"status\">UNPAID</b> – this booking has not been paid yet.</p>");
        log("GET pay/" + id + " -> " + b.number + " unpaid " + rupiah(b.total));
        return page(200, "Payment " + b.number, s.toString());
    }

    private Reply payResto(String id) {
        Order o = orders.get(id);
        if (o == null) return page(404, "Payment", "<p>Order not found.</p>");
        StringBuilder s = new StringBuilder("<p>Order <b>").append(o.orderId).append("</b> – ").append(esc(o.serviceName)).append("</p><ul>");
        for (String l : o.lines) s.append("<li>").append(esc(l)).append("</li>");
        s.append("</ul><p>Amount due: <b id=\"amount\">").append(rupiah(o.total)).append("</b></p>");
        s.append("<p>Status: <b id=\"status\">UNPAID</b> – this order has not been paid yet.</p>");
        log("GET pay/resto/" + id + " -> unpaid " + rupiah(o.total));
        return page(200, "Payment " + o.orderId, s.toString());
    }

    private static Reply page(int code, String title, String html) {
        String doc = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + html + "</body></html>";
        return new Reply(code, "text/html; charset=utf-8", doc.getBytes(StandardCharsets.UTF_8));
    }

    /** A 96×64 solid-colour PNG: colour from the seed's imageColors, else derived from the name. */
    private Reply image(String file) {
        String name = file.endsWith(".png") ? file.substring(0, file.length() - 4) : file;
        String hex = str(obj(seed, "imageColors"), name);
        int rgb = hex.isEmpty() ? (name.hashCode() & 0x7F7F7F) + 0x404040 : Integer.parseInt(hex, 16);
        return new Reply(200, "image/png", png(96, 64, rgb));
    }

    static byte[] png(int w, int h, int rgb) {
        try {
            byte[] rawRows = new byte[h * (1 + w * 3)];
            for (int y = 0, i = 0; y < h; y++) {
                rawRows[i++] = 0;
                for (int x = 0; x < w; x++) {
                    rawRows[i++] = (byte) (rgb >> 16);
                    rawRows[i++] = (byte) (rgb >> 8);
                    rawRows[i++] = (byte) rgb;
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(rawRows);
            deflater.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            byte[] ihdr = {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0};
            chunk(out, "IHDR", ihdr);
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(new byte[]{(byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length});
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }

    // =====================================================================================
    // Users, tokens, OTPs
    // =====================================================================================

    private User newUser() {
        User u = new User();
        u.userId = "U" + nextUser++;
        users.put(u.userId, u);
        return u;
    }

    /** By e-mail (case-insensitive) or phone number (0 / 62 / +62 forms alike). */
    private User findUser(String id) {
        if (id == null || id.trim().isEmpty()) return null;
        id = id.trim();
        if (id.contains("@")) {
            for (User u : users.values()) if (u.email != null && u.email.equalsIgnoreCase(id)) return u;
            return null;
        }
        return findUserByPhone(id);
    }

    private User findUserByPhone(String phone) {
        String n = normPhone(phone);
        if (n.isEmpty()) return null;
        for (User u : users.values()) if (u.phoneNumber != null && normPhone(u.phoneNumber).equals(n)) return u;
        return null;
    }

    private User user(String auth) {
        User u = optionalUser(auth);
        if (u == null) throw new Refusal("401", "Your session has expired, please sign in again");
        return u;
    }

    private User optionalUser(String auth) {
        Token t = auth == null ? null : tokens.get(auth.trim());
        if (t == null || t.expires.isBefore(LocalDateTime.now())) return null;
        return users.get(t.userId);
    }

    private JsonObject issueToken(User u) {
        byte[] b = new byte[24];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        Token t = new Token();
        t.userId = u.userId;
        t.expires = LocalDateTime.now().plusDays(30).withNano(0);
        tokens.put(s.toString(), t);
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.userId);
        o.addProperty("accessToken", s.toString());
        o.addProperty("expired", t.expires.format(TS));
        return o;
    }

    /** {status, message, payload: {userLogin, myProfile}} with a new token. */
    private JsonObject signedIn(User u, String desc) {
        JsonObject login = issueToken(u);
        JsonObject out = withMessage(status("000", desc));
        JsonObject p = new JsonObject();
        p.add("userLogin", login);
        p.add("myProfile", profile(u));
        out.add("payload", p);
        return out;
    }

    /** An unset field is sent as the text "null", which is how the app reads an empty one. */
    private static JsonObject profile(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.userId);
        o.addProperty("name", String.valueOf(u.name));
        o.addProperty("email", String.valueOf(u.email));
        o.addProperty("statusEmail", String.valueOf(u.statusEmail));
        o.addProperty("phoneNumber", String.valueOf(u.phoneNumber));
        o.addProperty("statusPhoneNumber", String.valueOf(u.statusPhoneNumber));
        o.addProperty("address", String.valueOf(u.address));
        o.addProperty("birthdayPlace", String.valueOf(u.birthdayPlace));
        o.addProperty("birthdayDate", String.valueOf(u.birthdayDate));
        return o;
    }

    /** Issues a new 6-digit OTP under key (replacing the old one) and "sends" it to the address. */
    private void sendOtp(String key, String to) {
        String otp = String.format("%06d", random.nextInt(1_000_000));
        otps.put(key, otp);
        log((to.contains("@") ? "E-mail" : "SMS") + " to " + to + ": your OTP is " + otp);
    }

    private boolean checkOtp(String key, String otp, boolean consume) {
        String want = otps.get(key);
        boolean ok = want != null && want.equals(otp.trim());
        if (ok && consume) otps.remove(key);
        return ok;
    }

    // =====================================================================================
    // Small helpers
    // =====================================================================================

    private JsonArray hotels() {
        return arr(seed, "hotels");
    }

    /** The hotel of a restaurant call; "-" or no key (a guest without a chosen hotel) means the first hotel. */
    private JsonObject restoHotel(String apiKey) {
        String k = apiKey == null ? "" : apiKey.trim();
        return k.isEmpty() || k.equals("-") ? hotels().get(0).getAsJsonObject() : hotel(k);
    }

    private JsonObject hotel(String apiKey) {
        for (JsonElement e : hotels()) if (str(e.getAsJsonObject(), "apiKey").equals(apiKey == null ? "" : apiKey.trim())) return e.getAsJsonObject();
        throw new Refusal("001", "Hotel not found");
    }

    private String url(String path) {
        if (path == null || path.isEmpty()) return path;
        return path.startsWith("/") ? baseUrl() + path.substring(1) : path;
    }

    private static String firstImage(JsonObject room) {
        JsonArray a = arr(room, "images");
        return a.size() > 0 ? a.get(0).getAsString() : "/img/room.png";
    }

    private static String roomTitle(JsonObject room) {
        return str(room, "name") + " - " + str(room, "bed");
    }

    private static String period(LocalDate s, LocalDate e) {
        return s.format(DAY_TEXT) + " - " + e.format(DAY_TEXT);
    }

    private static String discLabel(JsonObject promo) {
        long v = num(promo, "value");
        switch (str(promo, "kind")) {
            case "percent": return v + "%";
            case "nominal": return rupiah(v);
            case "freeNight": return v + (v == 1 ? " Night" : " Nights");
            default: return "";
        }
    }

    static String rupiah(long v) {
        return "Rp " + String.format(Locale.US, "%,d", v).replace(',', '.');
    }

    /** "Rp. 25.000", the restaurant screens' spelling. */
    static String rupiahDot(long v) {
        return "Rp. " + String.format(Locale.US, "%,d", v).replace(',', '.');
    }

    private static String mask(String to) {
        if (to.contains("@")) {
            int at = to.indexOf('@');
            return to.charAt(0) + "***" + to.substring(at);
        }
        return to.length() <= 8 ? to : to.substring(0, 4) + "****" + to.substring(to.length() - 4);
    }

    static boolean isEmail(String s) {
        return s != null && s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    static boolean isPhone(String s) {
        return s != null && s.matches("\\+?\\d{10,15}");
    }

    /** Phone digits with a leading 62 written as 0: "+6281..." and "081..." are the same number. */
    static String normPhone(String s) {
        String d = s == null ? "" : s.replaceAll("\\D", "");
        if (d.startsWith("62")) d = "0" + d.substring(2);
        return d;
    }

    /** An address as compared in the OTP log: e-mail lower-cased, phone normalised. */
    static String ident(String s) {
        if (s == null) return "";
        s = s.trim();
        return s.contains("@") ? s.toLowerCase(Locale.ROOT) : normPhone(s);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String nullIfUnset(String s) {
        return s == null || s.isEmpty() || s.equals("null") ? null : s;
    }

    static JsonObject status(String code, String desc) {
        JsonObject st = new JsonObject();
        st.addProperty("statusCode", code);
        st.addProperty("statusDesc", desc);
        JsonObject out = new JsonObject();
        out.add("status", st);
        return out;
    }

    /** Repeats statusDesc as the top-level message. */
    private static JsonObject withMessage(JsonObject out) {
        out.addProperty("message", str(out.getAsJsonObject("status"), "statusDesc"));
        return out;
    }

    private static JsonObject obj(String key, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof JsonElement) o.add(key, (JsonElement) value);
        else if (value instanceof Number) o.addProperty(key, (Number) value);
        else o.addProperty(key, String.valueOf(value));
        return o;
    }

    private static JsonObject payload(JsonObject body) {
        return obj(body, "payload");
    }

    static boolean has(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull();
    }

    static JsonObject obj(JsonObject o, String k) {
        return has(o, k) && o.get(k).isJsonObject() ? o.getAsJsonObject(k) : new JsonObject();
    }

    static JsonArray arr(JsonObject o, String k) {
        return has(o, k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray();
    }

    static String str(JsonObject o, String k) {
        if (!has(o, k)) return "";
        JsonElement e = o.get(k);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A number sent as a JSON number or as text ("2", "2 Guest", "900000.0"); 0 when none. */
    static long num(JsonObject o, String k) {
        if (!has(o, k)) return 0;
        JsonElement e = o.get(k);
        if (e.isJsonPrimitive() && ((JsonPrimitive) e).isNumber()) return Math.round(e.getAsDouble());
        Matcher m = Pattern.compile("-?\\d+(\\.\\d+)?").matcher(str(o, k));
        return m.find() ? Math.round(Double.parseDouble(m.group())) : 0;
    }

    static boolean bool(JsonObject o, String k) {
        return has(o, k) && (str(o, k).equalsIgnoreCase("true"));
    }

    private Reply json(int code, JsonObject o) {
        return new Reply(code, "application/json; charset=utf-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static String header(HttpExchange ex, String name) {
        String v = ex.getRequestHeaders().getFirst(name);
        return v == null ? "" : v;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
