/*
 * Stand-in for the shop's server (the real one can't be had). A JDK HttpServer on loopback that
 * answers POST /index.php/service/api/<Method> with {"retCode":...} JSON computed from in-memory
 * state (users, check codes, catalogue, addresses, orders, points, reviews), seeded from
 * data/shop.json on every start, and serves GET /files/... (data/files plus uploaded avatars, QR
 * images and generated product/merchant pages). Paths "/files/..." in the data are answered as
 * absolute URLs of the running instance.
 */
package shopserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Each request is handled under the instance lock, as are the public test hooks such as failNext,
 * lastCheckCode, setSetting and reset, so API calls never overlap. An API call is parsed into a
 * Req, then answer first consumes any failNext entry for that method and otherwise asks accounts,
 * catalog and orderApi in that order; the first non-null reply is used. A method none of them
 * answers gives retCode -2, a thrown Fail gives its body, and any other exception gives -1, so the
 * HTTP status stays 200 unless parsing or sending fails. Replies pass through absolute, which
 * deep-copies them and prefixes paths with baseUrl. reset clears the run-time maps and lists and
 * calls load again, which rebuilds the seed data with times counted from the instance's start.
 */
public final class ShopServer {
    static final String API = "/index.php/service/api/";

    /** An API answer other than 200: the retCode plus any extra keys. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final JSONObject body = new JSONObject();

        Fail(int code) {
            super("retCode " + code);
            try {
                body.put("retCode", code);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        Fail with(String k, Object v) throws JSONException {
            body.put(k, v);
            return this;
        }
    }

    final long started = now();
    final Random random = new Random();
    private final File dataDir = new File(System.getProperty("shopserver.data", "stubs/server/data"));
    private final HttpServer http;
    private int seq = 1000;

    JSONObject settings, home;
    JSONArray stores;
    List<String> districts = new ArrayList<String>(), hotkeys = new ArrayList<String>();
    List<JSONObject> users, addresses, transactions, categories, products, reviews, branches;
    final List<JSONObject> orders = new ArrayList<JSONObject>();
    /** SMS check codes by phone + "#" + checktype: {code, time}. */
    final Map<String, JSONObject> codes = new HashMap<String, JSONObject>();
    /** The last code texted to each phone (check code, or the new password after FindPassword). */
    final Map<String, String> lastSms = new HashMap<String, String>();
    /** Files made at run time (avatars, QR images) by path. */
    final Map<String, byte[]> made = new HashMap<String, byte[]>();
    private final Map<String, Integer> failNext = new HashMap<String, Integer>();

    final AccountApi accounts = new AccountApi(this);
    final CatalogApi catalog = new CatalogApi(this);
    private final OrderApi orderApi = new OrderApi(this);

    private ShopServer(int port) throws Exception {
        load();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a fresh instance on loopback; port 0 picks a free port. */
    public static ShopServer start(int port) throws IOException {
        try {
            return new ShopServer(port);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("shop server failed to start", e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The code the server last "sent" by SMS to phone, or null. */
    public synchronized String lastCheckCode(String phone) {
        return lastSms.get(phone);
    }

    public synchronized void setSetting(String key, String value) {
        try {
            settings.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The next call of method answers retCode, as when the shop's server has a fault. */
    public synchronized void failNext(String method, int retCode) {
        failNext.put(method, retCode);
    }

    /** Back to the seed data, as if just started. */
    public synchronized void reset() {
        failNext.clear();
        orders.clear();
        codes.clear();
        lastSms.clear();
        made.clear();
        districts.clear();
        hotkeys.clear();
        try {
            load();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        ShopServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("Shop stand-in server at " + s.baseUrl());
    }

    private void load() throws Exception {
        byte[] raw = Files.readAllBytes(new File(dataDir, "shop.json").toPath());
        JSONObject seed = new JSONObject(new String(raw, StandardCharsets.UTF_8));
        relativeTimes(seed);
        settings = seed.getJSONObject("settings");
        home = seed.getJSONObject("home");
        stores = seed.getJSONArray("stores");
        users = list(seed.getJSONArray("users"));
        addresses = list(seed.getJSONArray("addresses"));
        transactions = list(seed.getJSONArray("transactions"));
        categories = list(seed.getJSONArray("categories"));
        products = list(seed.getJSONArray("products"));
        reviews = list(seed.getJSONArray("reviews"));
        branches = list(seed.getJSONArray("branches"));
        for (int i = 0; i < seed.getJSONArray("districts").length(); i++) districts.add(seed.getJSONArray("districts").getString(i));
        for (int i = 0; i < seed.getJSONArray("hotkeys").length(); i++) hotkeys.add(seed.getJSONArray("hotkeys").getString(i));
        catalog.prepare();
        for (JSONObject spec : list(seed.getJSONArray("orders"))) orderApi.seed(spec);
    }

    /** Seed objects give times as {"rel":{"key":seconds from start}}; they become epoch seconds. */
    private void relativeTimes(Object v) throws JSONException {
        if (v instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) v).length(); i++) relativeTimes(((JSONArray) v).get(i));
        } else if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            JSONObject rel = (JSONObject) o.remove("rel");
            if (rel != null) for (String k : keys(rel)) o.put(k, started + rel.getLong(k));
            for (String k : keys(o)) relativeTimes(o.get(k));
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            if (path.startsWith(API)) {
                Req r = Req.parse(this, ex.getRequestHeaders().getFirst("Content-Type"), query, readAll(ex.getRequestBody()));
                JSONObject answer = (JSONObject) absolute(answer(path.substring(API.length()), r));
                send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                serveFile(ex, path, query);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", new byte[0]);
        } finally {
            ex.close();
        }
    }

    private JSONObject answer(String method, Req r) {
        try {
            Integer down = failNext.remove(method);
            if (down != null) throw new Fail(down);
            JSONObject out = accounts.answer(method, r);
            if (out == null) out = catalog.answer(method, r);
            if (out == null) out = orderApi.answer(method, r);
            if (out == null) throw new Fail(-2);
            return out;
        } catch (Fail f) {
            return f.body;
        } catch (Exception e) {
            e.printStackTrace();
            return new Fail(-1).body;
        }
    }

    private void serveFile(HttpExchange ex, String path, String query) throws Exception {
        Map<String, String> q = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        String page = null;
        if (path.equals("/files/product.html") || path.equals("/index.php/home/index/productdetail.html")) {
            JSONObject p = find(products, "pid", q.get("pid"));
            if (p != null) page = page(p.getString("p_name"), p.getString("p_imageurl"), p.getString("p_description"));
        } else if (path.equals("/files/branch.html") || path.equals("/index.php/home/index/bianmindetail.html")) {
            JSONObject b = find(branches, "bid", q.get("bid"));
            if (b != null) page = page(b.getString("b_name"), b.getString("img"), b.getString("b_address") + " 电话 " + b.getString("b_phone"));
        }
        File root = new File(dataDir, "files").getCanonicalFile();
        File f = path.startsWith("/files/") ? new File(root, path.substring(7)).getCanonicalFile() : null;
        if (page != null) {
            send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        } else if (made.containsKey(path)) {
            send(ex, 200, type(path), made.get(path));
        } else if (f != null && f.isFile() && f.getPath().startsWith(root.getPath() + File.separator)) {
            send(ex, 200, type(path), Files.readAllBytes(f.toPath()));
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private String page(String title, String image, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1><img src=\"" + esc(image) + "\" width=\"200\"><p>" + esc(text) + "</p></body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String type(String path) {
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".jpg")) return "image/jpeg";
        if (path.endsWith(".html")) return "text/html; charset=utf-8";
        if (path.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** A deep copy of v in which every "/files/..." or "/index.php/..." path is an absolute URL. */
    private Object absolute(Object v) throws JSONException {
        if (v instanceof JSONObject) {
            JSONObject src = (JSONObject) v, out = new JSONObject();
            for (String k : keys(src)) out.put(k, absolute(src.get(k)));
            return out;
        }
        if (v instanceof JSONArray) {
            JSONArray out = new JSONArray();
            for (int i = 0; i < ((JSONArray) v).length(); i++) out.put(absolute(((JSONArray) v).get(i)));
            return out;
        }
        if (v instanceof String && (((String) v).startsWith("/files/") || ((String) v).startsWith("/index.php/"))) {
            return baseUrl() + v;
        }
        return v;
    }

    /** Stores a QR code of text as a PNG under path and returns the path. */
    String qrImage(String path, String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) img.setRGB(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        made.put(path, out.toByteArray());
        return path;
    }

    JSONObject userOrNull(String uid, String token) {
        JSONObject u = find(users, "uid", uid);
        return u != null && !token.isEmpty() && token.equals(u.optString("token")) ? u : null;
    }

    String nextId() {
        return String.valueOf(++seq);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** {"retCode":200} followed by the given key/value pairs. */
    static JSONObject ok(Object... kv) throws JSONException {
        JSONObject o = new JSONObject().put("retCode", 200);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    /** A new object holding src's values for keys; a missing key gets "". */
    static JSONObject pick(JSONObject src, String... keys) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : keys) o.put(k, src.has(k) ? src.get(k) : "");
        return o;
    }

    static List<String> keys(JSONObject o) {
        List<String> out = new ArrayList<String>();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) out.add(it.next());
        return out;
    }

    static List<JSONObject> list(JSONArray a) throws JSONException {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (int i = 0; i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    static JSONObject find(List<JSONObject> items, String key, String value) {
        for (JSONObject o : items) if (o.optString(key).equals(value)) return o;
        return null;
    }

    /** Rows first .. first+count-1 (defaults 0 and 100) as a JSON array. */
    static JSONArray page(List<JSONObject> rows, Req r) {
        JSONArray out = new JSONArray();
        long first = Math.max(0, r.num("first", 0)), count = r.num("count", 100);
        for (long i = first; i < rows.size() && i < first + count; i++) out.put(rows.get((int) i));
        return out;
    }

    static String money(double v) {
        return String.format(java.util.Locale.US, "%.2f", v);
    }
}
