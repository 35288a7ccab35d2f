/*
 * Stand-in for the shop's server (the real one can't be had): the parameters of one API call.
 * Reads a form-urlencoded or multipart/form-data body (UTF-8) and nests PHP-style bracket names,
 * so "products[0][pid]=3" becomes {"products":{"0":{"pid":"3"}}}; file parts are kept as bytes.
 */
package shopserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Req {
    final JSONObject p;
    final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final ShopServer s;

    Req(ShopServer s, JSONObject p) {
        this.s = s;
        this.p = p;
    }

    static Req parse(ShopServer s, String contentType, String query, byte[] body) throws Exception {
        Req r = new Req(s, new JSONObject());
        r.form(query);
        String ct = contentType == null ? "" : contentType;
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
        if (ct.startsWith("multipart/") && b.find()) {
            r.multipart(body, "--" + b.group(1));
        } else {
            r.form(new String(body, StandardCharsets.UTF_8));
        }
        return r;
    }

    private void form(String text) throws Exception {
        if (text == null) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Parts are split on the boundary; bytes map one to one onto ISO-8859-1 chars for searching. */
    private void multipart(byte[] body, String boundary) throws JSONException {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        int at = all.indexOf(boundary);
        while (at >= 0) {
            int start = at + boundary.length();
            if (all.startsWith("--", start)) break;
            int head = all.indexOf("\r\n\r\n", start);
            int next = all.indexOf("\r\n" + boundary, head);
            if (head < 0 || next < 0) break;
            String headers = all.substring(start, head);
            Matcher name = Pattern.compile("(?<![a-z])name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                byte[] data = all.substring(head + 4, next).getBytes(StandardCharsets.ISO_8859_1);
                if (headers.contains("filename=")) files.put(name.group(1), data);
                else put(name.group(1), new String(data, StandardCharsets.UTF_8));
            }
            at = next + 2;
        }
    }

    /** "a[0][b]" is stored as a → "0" → b; an empty index "a[]" appends. */
    private void put(String name, String value) throws JSONException {
        int br = name.indexOf('[');
        List<String> keys = new ArrayList<String>();
        keys.add(br < 0 ? name : name.substring(0, br));
        Matcher m = Pattern.compile("\\[([^\\]]*)\\]").matcher(br < 0 ? "" : name.substring(br));
        while (m.find()) keys.add(m.group(1));
        JSONObject cur = p;
        for (int i = 0; i < keys.size(); i++) {
            String k = keys.get(i).isEmpty() ? String.valueOf(cur.length()) : keys.get(i);
            if (i == keys.size() - 1) {
                cur.put(k, value);
            } else {
                JSONObject child = cur.optJSONObject(k);
                if (child == null) cur.put(k, child = new JSONObject());
                cur = child;
            }
        }
    }

    /** The text value of k, "" when absent or not a plain value. */
    String str(String k) {
        Object v = p.opt(k);
        return v == null || v == JSONObject.NULL || v instanceof JSONObject || v instanceof JSONArray ? "" : v.toString().trim();
    }

    long num(String k, long def) {
        try {
            return (long) Double.parseDouble(str(k));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The items of a list sent as k[0], k[1]... (or given as a JSON array), in index order. */
    List<Object> items(String k) {
        List<Object> out = new ArrayList<Object>();
        Object v = p.opt(k);
        if (v instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) v).length(); i++) out.add(((JSONArray) v).opt(i));
        } else if (v instanceof JSONObject) {
            TreeMap<Integer, Object> sorted = new TreeMap<Integer, Object>();
            JSONObject o = (JSONObject) v;
            for (String key : ShopServer.keys(o)) {
                try {
                    sorted.put(Integer.valueOf(key), o.opt(key));
                } catch (NumberFormatException e) {
                    // not a list index
                }
            }
            out.addAll(sorted.values());
        }
        return out;
    }

    List<String> strs(String k) {
        List<String> out = new ArrayList<String>();
        for (Object o : items(k)) out.add(o.toString());
        return out;
    }

    List<Req> objs(String k) {
        List<Req> out = new ArrayList<Req>();
        for (Object o : items(k)) if (o instanceof JSONObject) out.add(new Req(s, (JSONObject) o));
        return out;
    }

    /** The signed-in user named by uid and token; anything else fails with 400. */
    JSONObject user() {
        JSONObject u = s.userOrNull(str("uid"), str("token"));
        if (u == null) throw new ShopServer.Fail(400);
        return u;
    }
}
