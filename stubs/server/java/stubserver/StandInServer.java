// Stand-in for the MovieTube content web service (not available here): its 21 SOAP methods, the CCAvenue RSA key, blank media and one-colour images, from catalog.json and in-memory state.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandInServer {

    private static StandInServer instance;

    private static final Pattern BODY = Pattern.compile("<(?:[\\w.-]+:)?Body\\b[^>]*>\\s*<(?:[\\w.-]+:)?([\\w.-]+)");
    private static final Pattern JSON = Pattern.compile("<(?:[\\w.-]+:)?json\\b[^>]*?(?:/>|>(.*?)</(?:[\\w.-]+:)?json\\s*>)", Pattern.DOTALL);
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH);
    /** Size of every blank media file under /media/. */
    public static final int MEDIA_BYTES = 256 * 1024;
    /** Pause after each 8 KB of media sent (0 = none); a test may raise it to catch a download in progress. */
    public volatile int mediaChunkDelayMillis = 0;

    private final HttpServer http;
    private final String base;
    private final KeyPair keys;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, JSONObject> cats = new LinkedHashMap<>(), subs = new LinkedHashMap<>(), contents = new LinkedHashMap<>();
    private final JSONArray banners, pushes;

    // stored state
    private final Map<String, String> userKeys = new HashMap<>();          // "GoogleID:x" / "Email:y" ... -> user id
    private int lastUserId = 1000;
    private final Map<String, Sub> subscriptions = new HashMap<>();
    private final Map<String, Integer> coupons = new HashMap<>();          // code -> days
    private final Map<String, String> couponUsedBy = new HashMap<>();
    private final Map<String, LinkedHashSet<String>> favourites = new HashMap<>(), watching = new HashMap<>();
    private final Map<String, String> otps = new HashMap<>();
    private final List<Map<String, String>> calls = new ArrayList<>();     // every request, with its "method"

    private static class Sub { LocalDate start, expiry; String price, sku; }

    public static synchronized StandInServer start() {
        if (instance == null) {
            try {
                instance = new StandInServer();
            } catch (Exception e) {
                throw new RuntimeException("stand-in server did not start", e);
            }
        }
        return instance;
    }

    private StandInServer() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        keys = gen.generateKeyPair();
        JSONObject catalog;
        try (InputStream in = StandInServer.class.getResourceAsStream("catalog.json")) {
            catalog = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        index(catalog.getJSONArray("categories"), cats);
        index(catalog.getJSONArray("subCategories"), subs);
        index(catalog.getJSONArray("contents"), contents);
        Map<String, Integer> rank = new HashMap<>();
        for (JSONObject c : contents.values()) c.put("preference", String.valueOf(rank.merge(c.getString("sub"), 1, Integer::sum)));
        banners = catalog.getJSONArray("banners");
        pushes = catalog.getJSONArray("pushMessages");

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stand-in-server"); t.setDaemon(true); return t; }));
        http.createContext("/", this::handle);
        // started from a daemon thread, so the dispatcher thread it creates is a daemon too and never holds the JVM
        Thread starter = new Thread(http::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private static void index(JSONArray a, Map<String, JSONObject> to) throws Exception {
        for (int i = 0; i < a.length(); i++) to.put(a.getJSONObject(i).getString("id"), a.getJSONObject(i));
    }

    public String baseUrl() {
        return base;
    }

    // ---------------------------------------------------------------- test-facing set-up and state

    /** Adds a one-use coupon that activates (or extends) a subscription by the given number of days. */
    public synchronized void addCoupon(String code, int days) {
        coupons.put(code, days);
        couponUsedBy.remove(code);
    }

    /** Gives the user an active subscription for the given number of days from today. */
    public synchronized void subscribe(String userId, int days) {
        Sub s = new Sub();
        s.start = LocalDate.now();
        s.expiry = s.start.plusDays(days);
        s.price = "99";
        s.sku = "Quarterly";
        subscriptions.put(userId, s);
    }

    /** "Active" or "Inactive", as wsCheckUserHandsetSwitchV1 answers for this user id. */
    public synchronized String status(String userId) {
        return active(subscriptions.get(userId)) ? "Active" : "Inactive";
    }

    /** The user's expiry date as sent (dd-MMM-yyyy), "01-Jan-1900" when there is none. */
    public synchronized String expiryDate(String userId) {
        Sub s = subscriptions.get(userId);
        return s == null ? "01-Jan-1900" : DATE.format(s.expiry);
    }

    /** The last OTP issued for this mobile number, or null. */
    public synchronized String otp(String mobileNo) {
        return otps.get(mobileNo);
    }

    /** Content ids the user has as favourites, in the order added. */
    public synchronized List<String> favourites(String userId) {
        return new ArrayList<>(favourites.getOrDefault(anon(userId), new LinkedHashSet<>()));
    }

    /** The user id registration gave for an identity value (GoogleID, DeviceID, Email or MobileNo), or null. */
    public synchronized String userIdFor(String field, String value) {
        return userKeys.get(field + ":" + value);
    }

    /** Every request the given method received, in order (request fields as parsed). */
    public synchronized List<Map<String, String>> requests(String method) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> m : calls) if (m.get("method").equals(method)) out.add(new LinkedHashMap<>(m));
        return out;
    }

    public List<Map<String, String>> consumption() { return requests("wsAddUserConsumption"); }
    public List<Map<String, String>> referrers() { return requests("wsAdds2sReferrer"); }
    public List<Map<String, String>> cashbackClaims() { return requests("wsUserSaveCBDetails"); }

    /** CCAvenue transactions (wsAddPaytmSubscriptionTransaction) followed by Google Play logs (wsAddGoogleSubsLog). */
    public List<Map<String, String>> transactions() {
        List<Map<String, String>> out = requests("wsAddPaytmSubscriptionTransaction");
        out.addAll(requests("wsAddGoogleSubsLog"));
        return out;
    }

    /** Forgets every user, subscription, coupon, favourite, OTP and logged request. */
    public synchronized void reset() {
        userKeys.clear(); subscriptions.clear(); coupons.clear(); couponUsedBy.clear();
        favourites.clear(); watching.clear(); otps.clear(); calls.clear();
    }

    /** Decrypts what the app encrypted with the GetRSA public key (RSA/ECB/PKCS1Padding, Base64 with or without line breaks). */
    public String decrypt(String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().toLowerCase(Locale.ROOT);
            ex.getResponseHeaders().set("Connection", "close"); // no client keeps a connection that this server closes
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.equals("/phaseiiservice/tubenightservice.asmx")) soap(ex, new String(body, StandardCharsets.UTF_8));
            else if (path.equals("/ccavenu/getrsa.aspx"))
                send(ex, 200, "text/plain", Base64.getEncoder().encode(keys.getPublic().getEncoded()));
            else if (path.startsWith("/media/")) media(ex);
            else if (path.startsWith("/img/")) send(ex, 200, "image/png", image(path.substring(5)));
            else send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) ex.getResponseBody().write(body);
    }

    /**
     * A PNG of one light colour, told apart by the number in its name, at the size of the view that shows it:
     * banners 320x180, player pictures 320x220, push pictures 256x128, posters 110x150.
     */
    private static byte[] image(String name) throws IOException {
        int width = 110, height = 150;
        if (name.startsWith("banner")) { width = 320; height = 180; }
        else if (name.contains("_player")) { width = 320; height = 220; }
        else if (name.startsWith("push")) { width = 256; height = 128; }
        String digits = name.replaceAll("\\D", "");
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(Color.getHSBColor((digits.isEmpty() ? 0 : Long.parseLong(digits)) * 0.618034f % 1, 0.45f, 0.95f));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private void media(HttpExchange ex) throws Exception {
        long from = 0, to = MEDIA_BYTES - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
        if (m != null && m.matches()) {
            if (!m.group(1).isEmpty()) from = Long.parseLong(m.group(1));
            if (!m.group(2).isEmpty()) to = Math.min(to, Long.parseLong(m.group(2)));
        }
        ex.getResponseHeaders().set("Content-Type", "video/mp4");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + MEDIA_BYTES);
            ex.sendResponseHeaders(416, -1);
            return;
        }
        if (m != null) ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + MEDIA_BYTES);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(to - from + 1));
            ex.sendResponseHeaders(m != null ? 206 : 200, -1);
            return;
        }
        ex.sendResponseHeaders(m != null ? 206 : 200, to - from + 1);
        OutputStream out = ex.getResponseBody();
        byte[] zeros = new byte[8192];
        for (long left = to - from + 1; left > 0; left -= zeros.length) {
            out.write(zeros, 0, (int) Math.min(left, zeros.length));
            out.flush();
            if (mediaChunkDelayMillis > 0) Thread.sleep(mediaChunkDelayMillis);
        }
    }

    private void soap(HttpExchange ex, String xml) throws IOException {
        Matcher b = BODY.matcher(xml), j = JSON.matcher(xml);
        String method = b.find() ? b.group(1) : "";
        String json = j.find() && j.group(1) != null ? unescapeXml(j.group(1).trim()) : "";
        String answer;
        try {
            synchronized (this) {
                answer = call(method, parse(json));
            }
        } catch (Exception e) {
            answer = null;
            e.printStackTrace();
        }
        String head = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>";
        String tail = "</soap:Body></soap:Envelope>";
        if (answer == null)
            send(ex, 500, "text/xml; charset=utf-8", (head + "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>Unknown or failed method "
                    + escapeXml(method) + "</faultstring></soap:Fault>" + tail).getBytes(StandardCharsets.UTF_8));
        else
            send(ex, 200, "text/xml; charset=utf-8", (head + "<" + method + "Response xmlns=\"http://appdownload.example/\"><" + method + "Result>"
                    + escapeXml(answer) + "</" + method + "Result></" + method + "Response>" + tail).getBytes(StandardCharsets.UTF_8));
    }

    private static String escapeXml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String unescapeXml(String s) {
        if (s.startsWith("<![CDATA[") && s.endsWith("]]>")) return s.substring(9, s.length() - 3);
        Matcher m = Pattern.compile("&(#x?[0-9a-fA-F]+|lt|gt|amp|quot|apos);").matcher(s);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            String e = m.group(1);
            String r = e.equals("lt") ? "<" : e.equals("gt") ? ">" : e.equals("amp") ? "&" : e.equals("quot") ? "\"" : e.equals("apos") ? "'"
                    : new String(Character.toChars(e.startsWith("#x") ? Integer.parseInt(e.substring(2), 16) : Integer.parseInt(e.substring(1))));
            m.appendReplacement(out, Matcher.quoteReplacement(r));
        }
        return m.appendTail(out).toString();
    }

    /**
     * Reads a flat JSON object leniently: strict JSON gives the usual result; also accepts unquoted keys and values,
     * empty bare values (""), raw control characters and unescaped quotes inside strings.
     */
    static Map<String, String> parse(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        int i = s.indexOf('{') + 1, n = s.lastIndexOf('}');
        if (n < i) n = s.length();
        while (i < n) {
            char c = s.charAt(i);
            if (c <= ' ' || c == ',') { i++; continue; }
            StringBuilder key = new StringBuilder(), value = new StringBuilder();
            i = token(s, i, n, ':', key) + 1;
            i = token(s, i, n, ',', value) + 1;
            m.put(key.toString(), value.toString());
        }
        return m;
    }

    /** Reads one key or value into out; returns the index of the stop character (or n). */
    private static int token(String s, int i, int n, char stop, StringBuilder out) {
        while (i < n && s.charAt(i) <= ' ') i++;
        if (i < n && s.charAt(i) == '"') {
            for (i++; i < n; i++) {
                char c = s.charAt(i);
                if (c == '\\' && i + 1 < n) {
                    char e = s.charAt(++i);
                    if (e == 'u' && i + 4 < n) { out.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; }
                    else out.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e);
                } else if (c == '"' && closes(s, i + 1, n, stop)) {
                    for (i++; i < n && s.charAt(i) != stop; ) i++;
                    return i;
                } else out.append(c);
            }
            return n;
        }
        int j = i;
        while (j < n && s.charAt(j) != stop) j++;
        out.append(s.substring(i, j).trim());
        return j;
    }

    private static boolean closes(String s, int i, int n, char stop) {
        while (i < n && s.charAt(i) <= ' ') i++;
        return i >= n || s.charAt(i) == stop;
    }

    // ---------------------------------------------------------------- SOAP methods

    private String call(String method, Map<String, String> q) throws Exception {
        Map<String, String> logged = new LinkedHashMap<>(q);
        logged.put("method", method);
        calls.add(logged);
        String user = anon(first(q, "userId", "UserID"));
        JSONObject r = new JSONObject();
        JSONArray list = new JSONArray();
        switch (method) {
            case "wsAppLandingPageContentUnhook":
                for (String id : watching.getOrDefault(user, new LinkedHashSet<>()))
                    list.put(item(contents.get(id), user).put("categoryId", "0").put("subCategoryId", "0").put("subCategoryName", "Continue Watching"));
                for (JSONObject c : contents.values()) if (cats.get(cat(c)).optBoolean("landing", true)) list.put(item(c, user));
                return r.put("Banner", banners("landing")).put("Content", list).toString();
            case "wsAppPageBannerPack": {
                String cat = q.getOrDefault("categoryId", "");
                if (!cats.containsKey(cat) && subs.containsKey(q.getOrDefault("subCategoryId", ""))) cat = subs.get(q.get("subCategoryId")).getString("categoryId");
                return r.put("Banner", banners(cat)).toString();
            }
            case "wsAppSubCategoryData": {
                String cat = q.getOrDefault("categoryId", ""), sub = q.getOrDefault("subCategoryId", "");
                for (JSONObject c : contents.values())
                    if (subs.containsKey(sub) ? c.getString("sub").equals(sub) : cat(c).equals(cat)) list.put(item(c, user));
                return r.put("Result", list).toString();
            }
            case "wsContentPreview": {
                JSONObject c = contents.get(q.getOrDefault("contentId", ""));
                if (c != null) {
                    String id = c.getString("id"), stream = stream(c);
                    list.put(new JSONObject().put("contentId", id).put("isFavorite", String.valueOf(isFavourite(user, id)))
                            .put("contentImageURL", abs("img/" + id + ".png")).put("contentDescription", c.getString("story"))
                            .put("contentName", c.getString("name")).put("contentFreePaid", c.getString("type"))
                            .put("contentFreeMinutes", c.getString("type").equals("free") ? "0" : "5")
                            .put("lowBitURL", stream.isEmpty() ? JSONObject.NULL : abs(stream))
                            .put("mediumBitURL", stream.isEmpty() ? "" : abs(stream.replace(".mp4", "_hd.mp4")))
                            .put("highBitURL", stream.isEmpty() ? "" : abs(stream.replace(".mp4", "_hdplus.mp4")))
                            .put("playerImage", abs("img/" + id + "_player.png")));
                }
                return r.put("Result", list).toString();
            }
            case "wsContentRelatedData": {
                JSONObject c = contents.get(q.getOrDefault("contentId", ""));
                if (c != null)
                    for (JSONObject o : contents.values()) if (o != c && cat(o).equals(cat(c))) list.put(item(o, user));
                return r.put("Result", list).toString();
            }
            case "wsContentAddInFavourite": {
                String id = q.getOrDefault("contentId", "");
                if (!contents.containsKey(id)) return r.put("Result", "false").put("Message", "Unknown content").toString();
                LinkedHashSet<String> f = favourites.computeIfAbsent(user, k -> new LinkedHashSet<>());
                boolean add = q.getOrDefault("flag", "").equalsIgnoreCase("true");
                if (add) f.add(id); else f.remove(id);
                return r.put("Result", String.valueOf(add)).put("Message", add ? "Added to favourites" : "Removed from favourites").toString();
            }
            case "wsUserFavouriteList":
                for (String id : favourites.getOrDefault(user, new LinkedHashSet<>())) list.put(item(contents.get(id), user));
                return r.put("Result", list).toString();
            case "wsGetDataForShare":
                share(q, list);
                return r.put("Result", list).toString();
            case "wsAppPushMessage":
                for (int i = 0; i < pushes.length(); i++) {
                    JSONObject p = pushes.getJSONObject(i);
                    list.put(new JSONObject().put("pushMessageId", p.getString("id")).put("pushTitle", p.getString("title"))
                            .put("pushMessage", p.getString("message")).put("sentDate", p.getString("date"))
                            .put("categoryId", p.optString("categoryId")).put("subCategoryId", p.optString("subCategoryId"))
                            .put("contentId", p.optString("contentId")).put("imageURL", abs("img/push" + p.getString("id") + ".png"))
                            .put("messageFor", p.getString("for")));
                }
                return r.put("Result", list).toString();
            case "wsCheckUserHandsetSwitchV1": {
                Sub s = subscriptions.get(user);
                String byEmail = userKeys.get("Email:" + anon(q.getOrDefault("Email", "")));
                if (s == null && byEmail != null) s = subscriptions.get(byEmail);
                return r.put("Result", "true").put("Message", "").put("Status", active(s) ? "Active" : "Inactive")
                        .put("ExpiryDate", s == null ? "01-Jan-1900" : DATE.format(s.expiry)).put("subsStart", s == null ? "" : DATE.format(s.start))
                        .put("pricePoint", s == null ? "" : s.price).put("sku", s == null ? "" : s.sku).toString();
            }
            case "wsUserRegistrationUnhook": {
                List<String> ids = new ArrayList<>();
                for (String k : new String[]{"GoogleID", "DeviceID", "Email", "MobileNo"})
                    if (!anon(q.getOrDefault(k, "")).isEmpty()) ids.add(k + ":" + q.get(k).trim());
                String id = null;
                for (String k : ids) if ((id = userKeys.get(k)) != null) break;
                if (id == null) id = String.valueOf(++lastUserId);
                for (String k : ids) userKeys.putIfAbsent(k, id);
                return r.put("UserID", id).put("Result", "true").put("Message", "Registered").toString();
            }
            case "wsAddGoogleSubsLog":
                if (!user.isEmpty()) activate(user, q.getOrDefault("SKU", ""), q.getOrDefault("Price", ""));
                return r.put("Result", "true").put("Message", "Logged").toString();
            case "wsAddUserConsumption":
                if (!user.isEmpty() && contents.containsKey(q.getOrDefault("ContentId", ""))) {
                    LinkedHashSet<String> w = watching.computeIfAbsent(user, k -> new LinkedHashSet<>());
                    w.remove(q.get("ContentId"));
                    w.add(q.get("ContentId"));
                }
                return r.put("Result", "true").put("Message", "Consumption saved").toString();
            case "wsDeleteContentPreview":
                watching.getOrDefault(user, new LinkedHashSet<>()).remove(q.getOrDefault("contentId", ""));
                return r.put("Result", "true").put("Message", "Deleted").toString();
            case "wsAdds2sReferrer":
                return r.put("Result", "true").put("Message", "Referrer saved").toString();
            case "wsCheckCouponForMobile":
            case "wsCheckValidCoupon": {
                String code = q.getOrDefault("CouponCode", "").trim();
                Integer days = coupons.get(code);
                if (days == null) return r.put("Result", "false").put("Message", "Invalid Coupon").toString();
                if (couponUsedBy.containsKey(code)) return r.put("Result", "false").put("Message", "Coupon already used").toString();
                if (method.equals("wsCheckCouponForMobile"))
                    return r.put("Result", "true").put("Message", "Valid Coupon").put("ExpiryDate", DATE.format(from(subscriptions.get(user)).plusDays(days))).toString();
                if (user.isEmpty()) return r.put("Result", "false").put("Message", "Please register first").toString();
                couponUsedBy.put(code, user);
                Sub s = extend(user, days);
                s.price = "0";
                s.sku = "coupon";
                return r.put("Result", "true").put("Message", "Coupon Activated").put("ExpiryDate", DATE.format(s.expiry)).toString();
            }
            case "wsAddPaytmSubscriptionTransaction":
                if (user.isEmpty() || !q.getOrDefault("STATUS", "").equalsIgnoreCase("Success"))
                    return r.put("Result", "false").put("Message", "Not recorded").toString();
                Sub s = activate(user, q.getOrDefault("ProductSKU", ""), q.getOrDefault("TXNAMOUNT", ""));
                return r.put("Result", "true").put("Message", "Subscription activated").put("ExpiryDate", DATE.format(s.expiry)).toString();
            case "wsUserGetCBDetails": {
                boolean claimed = false;
                for (Map<String, String> c : requests("wsUserSaveCBDetails"))
                    claimed |= c.getOrDefault("MobileNo", "").equals(q.getOrDefault("MobileNo", "")) && c.getOrDefault("SKU", "").equals(q.getOrDefault("SKU", ""));
                return r.put("Result", String.valueOf(claimed)).put("Message", claimed ? "Cashback request under process" : "No cashback request").toString();
            }
            case "wsUserSaveCBDetails":
                return r.put("Result", "true").put("Message", "Cashback request saved").toString();
            case "wsOTPVerificationNew": {
                String mobile = anon(q.getOrDefault("MobileNo", ""));
                if (mobile.isEmpty()) return r.put("Result", "false").put("Message", "Invalid mobile number").toString();
                String otp = String.format("%06d", random.nextInt(1000000));
                otps.put(mobile, otp);
                return r.put("Result", "true").put("OTP", otp).toString();
            }
            default:
                return null;
        }
    }

    private void share(Map<String, String> q, JSONArray list) throws Exception {
        String what = q.getOrDefault("messageFor", "");
        JSONObject c = contents.get(q.getOrDefault("contentId", ""));
        JSONObject s = what.equals("content") && c != null ? subs.get(c.getString("sub")) : subs.get(q.getOrDefault("subCategoryId", ""));
        JSONObject k = s != null && !what.equals("category") ? cats.get(s.getString("categoryId")) : cats.get(q.getOrDefault("categoryId", ""));
        if (what.equals("category") && k != null) list.put(category(k));
        else if (what.equals("subcategory") && s != null) list.put(category(k).put("subCategoryId", s.getString("id"))
                .put("subCategoryName", s.getString("name")).put("subCategoryImage", abs("img/sub" + s.getString("id") + ".png")));
        else if (what.equals("content") && c != null) {
            JSONObject o = item(c, "");
            for (String f : new String[]{"categoryId", "displayType", "preference", "categoryName"}) o.put(f, category(k).get(f));
            list.put(o.put("subCategoryImage", abs("img/sub" + s.getString("id") + ".png")));
        }
    }

    private JSONObject category(JSONObject k) throws Exception {
        return new JSONObject().put("categoryId", k.getString("id")).put("categoryName", k.getString("name"))
                .put("displayType", k.getString("displayType")).put("preference", k.getString("preference"));
    }

    /** One content item as the content lists carry it (a superset of every list's keys). */
    private JSONObject item(JSONObject c, String user) throws Exception {
        String id = c.getString("id");
        JSONObject s = subs.get(c.getString("sub"));
        return new JSONObject().put("contentId", id).put("contentName", c.getString("name")).put("contentImageURL", abs("img/" + id + ".png"))
                .put("downloadURL", abs(stream(c))).put("contentDisplayType", "video").put("contentPrice", c.getString("price"))
                .put("contentFreePaid", c.getString("type")).put("Favorite", String.valueOf(isFavourite(user, id))).put("version", "1")
                .put("preference", c.getString("preference")).put("categoryId", s.getString("categoryId"))
                .put("subCategoryId", s.getString("id")).put("subCategoryName", s.getString("name"));
    }

    private JSONArray banners(String page) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < banners.length(); i++) {
            JSONObject b = banners.getJSONObject(i);
            if (!b.getString("page").equals(page)) continue;
            JSONObject c = contents.get(b.optString("contentId"));
            String cat = c != null ? cat(c) : b.optString("categoryId", "0"), sub = c != null ? c.getString("sub") : b.optString("subCategoryId", "0");
            out.put(new JSONObject().put("bannerId", b.getString("id")).put("categoryPosition", cats.containsKey(cat) ? cats.get(cat).getString("preference") : "0")
                    .put("contentId", c != null ? c.getString("id") : "0").put("packId", b.optString("packId", "0")).put("packImage", "")
                    .put("bannerImage", abs("img/banner" + b.getString("id") + ".png")).put("bannerType", b.getString("type"))
                    .put("downloadURL", c != null ? abs(stream(c)) : "").put("bannerFor", b.optString("for"))
                    .put("contentImageURL", c != null ? abs("img/" + c.getString("id") + ".png") : "")
                    .put("bannerPrice", c != null ? c.getString("price") : b.optString("price", "0")).put("bannerName", b.getString("name"))
                    .put("bannerInnerImage", c != null ? abs(stream(c)) : "").put("packValidity", b.optString("validity"))
                    .put("categoryId", cat).put("subCategoryId", sub).put("bannerDisplayType", "1").put("subDisplay", "")
                    .put("IsFree", c != null ? c.getString("type") : "free"));
        }
        return out;
    }

    private String cat(JSONObject c) throws Exception {
        return subs.get(c.getString("sub")).getString("categoryId");
    }

    private static String stream(JSONObject c) throws Exception {
        return c.has("stream") ? c.getString("stream") : "media/" + c.getString("id") + ".mp4";
    }

    private String abs(String relative) {
        return relative.isEmpty() || relative.startsWith("http") ? relative : base + "/" + relative;
    }

    private boolean isFavourite(String user, String id) {
        return favourites.getOrDefault(user, new LinkedHashSet<>()).contains(id);
    }

    /** "", "null", "0" all mean "no user / no value". */
    private static String anon(String v) {
        v = v == null ? "" : v.trim();
        return v.equals("null") || v.equals("0") ? "" : v;
    }

    private static String first(Map<String, String> q, String a, String b) {
        return q.containsKey(a) ? q.get(a) : q.get(b);
    }

    private static boolean active(Sub s) {
        return s != null && !s.expiry.isBefore(LocalDate.now());
    }

    private static LocalDate from(Sub s) {
        return active(s) ? s.expiry : LocalDate.now();
    }

    private Sub extend(String user, int days) {
        Sub old = subscriptions.get(user), s = new Sub();
        s.start = active(old) ? old.start : LocalDate.now();
        s.expiry = from(old).plusDays(days);
        subscriptions.put(user, s);
        return s;
    }

    /** Activates a paid plan: yearly 12 months, six-month 6, quarterly 3, weekly 7 days, anything else 1 month. */
    private Sub activate(String user, String sku, String price) {
        String k = sku.toLowerCase(Locale.ROOT);
        LocalDate from = from(subscriptions.get(user));
        LocalDate to = k.contains("year") ? from.plusMonths(12) : k.contains("six") ? from.plusMonths(6)
                : k.contains("quarter") ? from.plusMonths(3) : k.contains("week") ? from.plusDays(7) : from.plusMonths(1);
        Sub s = extend(user, (int) (to.toEpochDay() - from.toEpochDay()));
        s.price = price;
        s.sku = k.contains("year") ? "Yearly" : k.contains("six") ? "SixMonth" : k.contains("quarter") ? "Quarterly" : k.contains("week") ? "Weekly" : "Monthly";
        return s;
    }
}
