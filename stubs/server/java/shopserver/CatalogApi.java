/*
 * Stand-in for the shop's server (the real one can't be had): settings, home page, banners,
 * categories, products (lists, search, flash sale, detail, basket prices), hot search keys,
 * merchants, and the likes/reviews read back for products and merchants.
 */
package shopserver;

import static shopserver.ShopServer.find;
import static shopserver.ShopServer.now;
import static shopserver.ShopServer.ok;
import static shopserver.ShopServer.pick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the catalogue calls by name from answer, using the products, categories, home layout,
 * branches and reviews held by the shared ShopServer. An unknown name gives null. prepare must run
 * before the other calls: it fills missing product fields, copies img into the image fields and
 * stamps pid on units and wholesale rows. It also maps each cid to its node and to itself plus all
 * its descendants, which inCategory uses to match subcategories. List rows merge a product with
 * one unit and its first wholesale row. Reviews with bid "0" belong to a product, and merchant
 * like counts are kept on the branch itself.
 */
final class CatalogApi {
    static final String[] PRODUCT = {"pid", "p_name", "p_amount", "p_payamount", "p_detailurl", "p_imageurl", "p_imageurl2",
        "p_imageurl3", "p_smallimage", "p_description", "preferType", "p_type", "p_selltype", "p_sendtime", "p_buycount",
        "p_usestarttime", "p_useendtime", "p_storeinfo", "p_storename", "p_storeaddress", "p_storephone",
        "p_startenabletime", "p_endenabletime"};
    static final String[] UNIT = {"puid", "pid", "pu_name", "pu_description", "pu_price", "pu_oldprice", "pu_amount"};
    static final String[] WHOLESALE = {"pwid", "pid", "pw_unitname", "pw_description", "pw_price", "pw_oldprice"};

    private final ShopServer s;
    /** Every category by cid, and the cids under each one (itself included). */
    private final Map<String, JSONObject> catById = new HashMap<String, JSONObject>();
    private final Map<String, Set<String>> subtree = new HashMap<String, Set<String>>();

    CatalogApi(ShopServer s) {
        this.s = s;
    }

    JSONObject answer(String m, Req r) throws Exception {
        switch (m) {
            case "GetSystemSettingList": return ok("data", s.settings);
            case "GetSystemSetting": return setting(r.str("key"));
            case "GetHomeSettings": return home(s.userOrNull(r.str("uid"), r.str("token")));
            case "GetBannerImages": return ok("data", banners(r.str("bannertype")));
            case "GetCategoryList": return categories(r.str("c_type"));
            case "GetProductList": return productList(r);
            case "GetProductDetailAll": return detail(product(r.str("pid")));
            case "GetBasketProduct": return basket(r.strs("puids"));
            case "GetHotSearchKeys": return hotKeys();
            case "GetBranchList": return branchList(r);
            case "IsRecommend": return isRecommend(r.user(), r.str("pid"), r.str("bid"));
            case "SetRecommend": return setRecommend(r.user(), r);
            case "GetRecommend": return likes(ok("comment", latestComment(r.str("pid"), r.str("bid"))), r.str("pid"), r.str("bid"));
            case "GetRecommendList": return reviewList(r.str("pid"));
            default: return null;
        }
    }

    /** Fills the defaults the client needs in the seed's products and indexes the categories. */
    void prepare() throws JSONException {
        for (JSONObject p : s.products) {
            for (String k : new String[] {"p_payamount", "p_buycount", "p_sendtime", "p_usestarttime", "p_useendtime",
                "p_startenabletime", "p_endenabletime"}) if (!p.has(k)) p.put(k, 0);
            for (String k : new String[] {"p_storeinfo", "p_storename", "p_storeaddress", "p_storephone", "img2", "img3"}) {
                if (!p.has(k)) p.put(k, "");
            }
            if (!p.has("p_type")) p.put("p_type", "0");
            if (!p.has("p_selltype")) p.put("p_selltype", "1");
            if (!p.has("preferType")) p.put("preferType", "0");
            p.put("p_imageurl", p.getString("img")).put("p_smallimage", p.getString("img"));
            p.put("p_imageurl2", p.getString("img2")).put("p_imageurl3", p.getString("img3"));
            p.put("p_detailurl", "/files/product.html?pid=" + p.getString("pid"));
            for (JSONObject u : units(p)) u.put("pid", p.getString("pid"));
            for (int i = 0; i < p.getJSONArray("wholesale").length(); i++) p.getJSONArray("wholesale").getJSONObject(i).put("pid", p.get("pid"));
        }
        for (JSONObject c : s.categories) index(c, "0", c.get("c_type"));
    }

    private Set<String> index(JSONObject c, String parent, Object type) throws JSONException {
        String cid = c.getString("cid");
        c.put("c_type", type).put("parent", parent);
        catById.put(cid, c);
        Set<String> all = new HashSet<String>(Collections.singleton(cid));
        JSONArray kids = c.optJSONArray("children");
        for (int i = 0; kids != null && i < kids.length(); i++) all.addAll(index(kids.getJSONObject(i), cid, type));
        subtree.put(cid, all);
        return all;
    }

    private JSONObject setting(String key) throws JSONException {
        if (!s.settings.has(key)) throw new ShopServer.Fail(-1);
        return ok("value", s.settings.getString(key));
    }

    private JSONObject home(JSONObject user) throws JSONException {
        JSONArray blocks = new JSONArray(), buttons = new JSONArray();
        for (JSONObject b : ShopServer.list(s.home.getJSONArray("blocks"))) blocks.put(block(b));
        for (JSONObject b : ShopServer.list(s.home.getJSONArray("buttons"))) {
            buttons.put(new JSONObject().put("hb_picture", b.getString("img")).put("func_name", b.getString("func_name"))
                .put("funcid", b.optString("funcid", "0")).put("func_url", "").put("hb_linktype", b.getString("hb_linktype"))
                .put("hb_url", b.optString("hb_url")).put("hb_pid", b.optString("hb_pid", "0")));
        }
        int active = 0;
        for (JSONObject o : s.orders) {
            if (user != null && o.getString("uid").equals(user.getString("uid")) && o.getInt("orderstatus") <= 4) active++;
        }
        return ok("blocks", blocks, "buttons", buttons, "banners", banners("0"), "news", s.home.getJSONArray("news"),
            "message_count", "0", "ordercount", String.valueOf(active));
    }

    /** A home block: header fields plus three slots, each filled from its product when it names one. */
    private JSONObject block(JSONObject b) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : new String[] {"hs_type", "hs_layout", "hs_headertype", "hs_header_name", "hs_header_funcid", "func_name0", "func_url0"}) {
            o.put(k, b.optString(k));
        }
        o.put("hs_header_showtime", b.optString("hs_header_showtime", "0")).put("hs_endtime", b.optString("hs_endtime", "0"));
        JSONArray slots = b.optJSONArray("slots");
        for (int i = 1; i <= 3; i++) {
            JSONObject slot = slots == null || slots.optJSONObject(i - 1) == null ? new JSONObject() : slots.getJSONObject(i - 1);
            JSONObject p = find(s.products, "pid", slot.optString("pid"));
            JSONObject u = p == null ? new JSONObject() : units(p).get(0);
            o.put("hs_linktype" + i, slot.optString("linktype")).put("hs_picture" + i, slot.optString("picture"))
                .put("func_url" + i, slot.optString("url")).put("hs_pid" + i, slot.optString("pid", "0"))
                .put("hs_func" + i, slot.optString("func", "0"));
            o.put("p_name" + i, p == null ? "" : p.getString("p_name")).put("p_description" + i, p == null ? "" : p.getString("p_description"))
                .put("pu_price" + i, u.optString("pu_price")).put("pu_name" + i, u.optString("pu_name"))
                .put("p_imageurl" + i, p == null ? "" : p.getString("p_imageurl")).put("p_smallimage" + i, p == null ? "" : p.getString("p_smallimage"));
        }
        return o;
    }

    private JSONArray banners(String type) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject b : ShopServer.list(s.home.getJSONArray("banners"))) {
            if (!b.getString("type").equals(type)) continue;
            out.put(new JSONObject().put("sb_imageurl", b.getString("img")).put("sb_linktype", b.getString("sb_linktype"))
                .put("sb_funcid", b.optString("sb_funcid", "0")).put("sb_productid", b.optString("sb_productid", "0"))
                .put("sb_url", b.optString("sb_url")));
        }
        return out;
    }

    private JSONObject categories(String type) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject c : s.categories) if (c.getString("c_type").equals(type)) out.put(category(c));
        return ok("categories", out);
    }

    private JSONObject category(JSONObject c) throws JSONException {
        boolean top = c.getString("parent").equals("0");
        JSONObject o = new JSONObject().put("cid", c.getString("cid")).put("c_type", c.getString("c_type"))
            .put("c_cat_lg", top ? c.getString("cid") : c.getString("parent")).put("c_cat_sm", top ? "0" : c.getString("cid"))
            .put("c_name", c.getString("c_name")).put("c_icon", "").put("c_sel_icon", "");
        JSONArray kids = c.optJSONArray("children");
        if (kids != null) {
            JSONArray children = new JSONArray();
            for (int i = 0; i < kids.length(); i++) children.put(category(kids.getJSONObject(i)));
            o.put("children", children);
        }
        return o;
    }

    /** Products in category cid and its children (cid <= 0: all), preferred only, name search, flash window. */
    private JSONObject productList(Req r) throws JSONException {
        long cid = r.num("cid", -1), start = r.num("starttime", 0), end = r.num("endtime", 0);
        boolean prefer = r.num("isprefer", 0) == 1, flash = r.num("ismiaosha", 0) == 1;
        String search = r.str("search").toLowerCase();
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject p : s.products) {
            if (cid > 0 && !inCategory(p, String.valueOf(cid))) continue;
            if (prefer && !p.getString("preferType").equals("1")) continue;
            if (!search.isEmpty() && !p.getString("p_name").toLowerCase().contains(search)) continue;
            long from = p.getLong("p_startenabletime"), to = p.getLong("p_endenabletime");
            if (flash && (to == 0 || from >= end || to <= start)) continue;
            rows.add(row(p, units(p).get(0)));
        }
        return ok("data", ShopServer.page(rows, r));
    }

    boolean inCategory(JSONObject p, String cid) throws JSONException {
        Set<String> wanted = subtree.containsKey(cid) ? subtree.get(cid) : Collections.singleton(cid);
        JSONArray cids = p.getJSONArray("cids");
        for (int i = 0; i < cids.length(); i++) if (wanted.contains(cids.getString(i))) return true;
        return false;
    }

    /** A list row: the product with one unit's fields, its first wholesale price and the server time. */
    JSONObject row(JSONObject p, JSONObject unit) throws JSONException {
        JSONObject o = pick(p, PRODUCT);
        for (String k : UNIT) o.put(k, unit.get(k));
        JSONObject w = p.getJSONArray("wholesale").getJSONObject(0);
        for (String k : WHOLESALE) if (!k.equals("pid")) o.put(k, w.get(k));
        return o.put("currenttime", now());
    }

    private JSONObject detail(JSONObject p) throws JSONException {
        if (p == null) throw new ShopServer.Fail(-1);
        JSONArray units = new JSONArray(), related = new JSONArray();
        for (JSONObject u : units(p)) units.put(pick(u, UNIT));
        for (JSONObject q : s.products) {
            JSONArray cids = p.getJSONArray("cids");
            if (q != p && related.length() < 4 && inCategory(q, cids.getString(0))) related.put(row(q, units(q).get(0)));
        }
        List<JSONObject> reviews = recsFor(p.getString("pid"), "0");
        double sum = 0;
        for (JSONObject rec : reviews) sum += rec.getDouble("mark");
        return ok("product", row(p, units(p).get(0)), "mark", reviews.isEmpty() ? 0.0 : sum / reviews.size() / 20,
            "mark_count", String.valueOf(reviews.size()), "product_unit", units, "product_wholesale", p.getJSONArray("wholesale"),
            "product_related", related);
    }

    /** One row per known puid, priced from the catalogue. */
    private JSONObject basket(List<String> puids) throws JSONException {
        JSONArray out = new JSONArray();
        for (String puid : puids) {
            for (JSONObject p : s.products) {
                JSONObject u = find(units(p), "puid", puid);
                if (u != null) out.put(row(p, u));
            }
        }
        return ok("data", out);
    }

    private JSONObject hotKeys() throws JSONException {
        JSONArray out = new JSONArray();
        for (String k : s.hotkeys) out.put(new JSONObject().put("searchword", k));
        return ok("hotkey", out);
    }

    private JSONObject branchList(Req r) throws JSONException {
        String cid = r.str("cid");
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject b : s.branches) {
            if (r.num("cid", -1) > 0 && !(subtree.containsKey(cid) ? subtree.get(cid) : Collections.singleton(cid)).contains(b.getString("cid"))) {
                continue;
            }
            String img = b.getString("img");
            rows.add(pick(b, "bid", "cid", "b_name", "b_address", "b_phone").put("b_smallimage", img).put("b_largeimage", img)
                .put("b_detail_url", "/files/branch.html?bid=" + b.getString("bid"))
                .put("b_like", b.getString("b_like")).put("b_dislike", b.getString("b_dislike")));
        }
        return ok("data", ShopServer.page(rows, r));
    }

    /** Likes/reviews of merchant bid, or of product pid when bid is "0" or absent. */
    List<JSONObject> recsFor(String pid, String bid) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        boolean merchant = !bid.isEmpty() && !bid.equals("0");
        for (JSONObject rec : s.reviews) {
            String recBid = rec.optString("bid", "0");
            if (merchant ? recBid.equals(bid) : recBid.equals("0") && rec.optString("pid").equals(pid)) out.add(rec);
        }
        return out;
    }

    private JSONObject isRecommend(JSONObject user, String pid, String bid) throws JSONException {
        JSONObject mine = find(recsFor(pid, bid), "uid", user.getString("uid"));
        if (mine == null) return ok("isrecommend", false);
        return ok("isrecommend", true, "mark", mine.getDouble("mark"), "comment", mine.optString("comment"));
    }

    /** One like (like=1) or dislike per user and merchant/product; 505 when already given. */
    private JSONObject setRecommend(JSONObject user, Req r) throws JSONException {
        String pid = r.str("pid"), bid = r.str("bid");
        JSONObject branch = find(s.branches, "bid", bid);
        if (branch == null && (!bid.isEmpty() && !bid.equals("0") || product(pid) == null)) throw new ShopServer.Fail(-1);
        if (find(recsFor(pid, bid), "uid", user.getString("uid")) != null) throw new ShopServer.Fail(505);
        String like = r.str("like").equals("1") ? "1" : "0";
        s.reviews.add(new JSONObject().put("uid", user.getString("uid")).put("pid", pid).put("bid", branch == null ? "0" : bid)
            .put("mark", r.num("mark", 0)).put("like", like).put("comment", r.str("comment")).put("time", now()));
        if (branch != null) {
            String k = like.equals("1") ? "b_like" : "b_dislike";
            branch.put(k, branch.getInt(k) + 1);
        }
        return likes(ok(), pid, bid);
    }

    /** Adds the average mark and the like/dislike counts of a merchant or product to o. */
    private JSONObject likes(JSONObject o, String pid, String bid) throws JSONException {
        JSONObject branch = find(s.branches, "bid", bid);
        List<JSONObject> recs = recsFor(pid, bid);
        int like = 0, dislike = 0;
        double sum = 0;
        for (JSONObject rec : recs) {
            sum += rec.getDouble("mark");
            if (rec.optString("like").equals("1")) like++;
            if (rec.optString("like").equals("0")) dislike++;
        }
        return o.put("mark", recs.isEmpty() ? 0.0 : sum / recs.size())
            .put("count_like", branch != null ? branch.getString("b_like") : String.valueOf(like))
            .put("count_dislike", branch != null ? branch.getString("b_dislike") : String.valueOf(dislike));
    }

    private String latestComment(String pid, String bid) {
        String out = "";
        for (JSONObject rec : recsFor(pid, bid)) if (!rec.optString("comment").isEmpty()) out = rec.optString("comment");
        return out;
    }

    private JSONObject reviewList(String pid) throws JSONException {
        JSONObject p = product(pid);
        JSONArray out = new JSONArray();
        List<JSONObject> recs = recsFor(pid, "0");
        for (int i = recs.size() - 1; i >= 0; i--) {
            JSONObject rec = recs.get(i), u = find(s.users, "uid", rec.getString("uid"));
            out.put(new JSONObject().put("br_mark", rec.getDouble("mark")).put("br_commendtext", rec.optString("comment"))
                .put("u_name", u == null ? "" : u.getString("u_name")).put("updatetime", rec.getLong("time"))
                .put("p_name", p == null ? "" : p.getString("p_name")));
        }
        return ok("data", out);
    }

    JSONObject product(String pid) {
        return find(s.products, "pid", pid);
    }

    static List<JSONObject> units(JSONObject p) throws JSONException {
        return ShopServer.list(p.getJSONArray("units"));
    }

    /** True unless the product is a flash-sale item outside its sale window. */
    static boolean onSale(JSONObject p) throws JSONException {
        long from = p.getLong("p_startenabletime"), to = p.getLong("p_endenabletime"), now = now();
        return to == 0 || from <= now && now < to;
    }
}
