/*
 * Stand-in for the shop's server (the real one can't be had): districts and shipping addresses,
 * pickup stores, orders (create from the catalogue with stock and buy limits, points or cash on
 * delivery, online payment notices, list, detail, confirm receipt, cancel and return requests) and
 * order reviews.
 */
package shopserver;

import static shopserver.ShopServer.find;
import static shopserver.ShopServer.now;
import static shopserver.ShopServer.ok;
import static shopserver.ShopServer.pick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the order and address calls by name from answer, working on the orders, addresses,
 * stores and reviews held by the shared ShopServer, and on CatalogApi and AccountApi for products,
 * stock and points. create checks all lines before changing anything, then adds the units sold to
 * p_payamount, gives virtual products one 12-digit voucher code per item, and may spend points. An
 * order's status is 0 when made, 1 after points or online payment, 2 for cash on delivery, 5 on
 * confirmed receipt from 4, and 10 on a return request from 1 or 2. Cancelling at 0 removes the
 * order and gives back stock and points.
 */
final class OrderApi {
    static final int MAX_ADDRESSES = 5;
    static final String[] ADDRESS = {"uaid", "realname", "phone", "handphone", "district", "address", "isdefault"};
    static final String[] STORE = {"stoid", "stoname", "stoaddress", "stophone", "sto_feyin_host", "sto_feyin_port",
        "sto_feyin_key", "sto_feyin_deviceno", "sto_feyin_membercode"};
    static final String[] LINE = {"pid", "preferType", "p_name", "p_description", "p_detailurl", "p_imageurl", "p_smallimage",
        "p_sendtime", "p_selltype", "p_usestarttime", "p_useendtime", "p_storeinfo", "p_storename", "p_storeaddress", "p_storephone"};

    private final ShopServer s;

    OrderApi(ShopServer s) {
        this.s = s;
    }

    JSONObject answer(String m, Req r) throws Exception {
        switch (m) {
            case "GetDistrictList": return districts();
            case "GetShippingAddressList": return ok("data", new JSONArray(addresses(r.user())));
            case "CreateShippingAddress": return createAddress(r.user(), r);
            case "ModifyShippingAddress": return saveAddress(address(r.user(), r.str("uaid")), r);
            case "DeleteShippingAddress": return deleteAddress(r.user(), r.str("uaid"));
            case "SetDefaultShippingAddress": return setDefault(r.user(), r.str("uaid"));
            case "GetDefaultShippingAddress": return defaultAddress(r.user());
            case "GetStoreList": return storeList(r.user());
            case "CreateOrder": return ok("ordertag", create(r.user(), r).getString("ordertag"));
            case "JifenDaohuoPay": return pay(r.user(), r);
            case "PayNotify": return paidOnline(r);
            case "GetOrderDetail": return ok("order", order(r.user(), r.str("oid"), r.str("ordertag")));
            case "GetOrderList": return orderList(r.user(), r);
            case "UpdateOrderStatus": return confirmReceipt(r.user(), r);
            case "ReturnOrder": return returnOrder(r.user(), r);
            case "SetRecommendList": return review(r.user(), r.objs("comments"));
            default: return null;
        }
    }

    private JSONObject districts() throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < s.districts.size(); i++) out.put(new JSONObject().put("id", String.valueOf(i + 1)).put("name", s.districts.get(i)));
        return ok("data", out);
    }

    private List<JSONObject> addresses(JSONObject u) throws JSONException {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject a : s.addresses) if (a.getString("uid").equals(u.getString("uid"))) out.add(a);
        return out;
    }

    private JSONObject address(JSONObject u, String uaid) throws JSONException {
        JSONObject a = find(addresses(u), "uaid", uaid);
        if (a == null) throw new ShopServer.Fail(-1);
        return a;
    }

    /** Up to MAX_ADDRESSES per user (506); the first one becomes the default. */
    private JSONObject createAddress(JSONObject u, Req r) throws JSONException {
        List<JSONObject> mine = addresses(u);
        if (mine.size() >= MAX_ADDRESSES) throw new ShopServer.Fail(506);
        JSONObject a = new JSONObject().put("uaid", s.nextId()).put("uid", u.getString("uid")).put("isdefault", mine.isEmpty() ? 1 : 0);
        saveAddress(a, r);
        s.addresses.add(a);
        return ok("uaid", a.getString("uaid"));
    }

    /** 521 for a district not in GetDistrictList; name, mobile and street are required. */
    private JSONObject saveAddress(JSONObject a, Req r) throws JSONException {
        if (!s.districts.contains(r.str("district"))) throw new ShopServer.Fail(521);
        if (r.str("realname").isEmpty() || r.str("handphone").isEmpty() || r.str("address").isEmpty()) throw new ShopServer.Fail(-1);
        for (String k : new String[] {"realname", "phone", "handphone", "district", "address"}) a.put(k, r.str(k));
        return ok();
    }

    private JSONObject deleteAddress(JSONObject u, String uaid) throws JSONException {
        JSONObject a = address(u, uaid);
        s.addresses.remove(a);
        List<JSONObject> rest = addresses(u);
        if (a.getInt("isdefault") == 1 && !rest.isEmpty()) rest.get(0).put("isdefault", 1);
        return ok();
    }

    private JSONObject setDefault(JSONObject u, String uaid) throws JSONException {
        JSONObject a = address(u, uaid);
        for (JSONObject other : addresses(u)) other.put("isdefault", 0);
        a.put("isdefault", 1);
        return ok();
    }

    private JSONObject defaultAddress(JSONObject u) throws JSONException {
        JSONObject a = find(addresses(u), "isdefault", "1");
        if (a == null) throw new ShopServer.Fail(-1);
        return ok("address", pick(a, ADDRESS));
    }

    private List<JSONObject> stores() throws JSONException {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject c : ShopServer.list(s.stores)) for (JSONObject st : ShopServer.list(c.getJSONArray("stores"))) out.add(pick(st, STORE));
        return out;
    }

    private JSONObject storeList(JSONObject u) throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject c : ShopServer.list(s.stores)) {
            JSONArray list = new JSONArray();
            for (JSONObject st : ShopServer.list(c.getJSONArray("stores"))) list.put(pick(st, STORE));
            data.put(new JSONObject().put("category", c.getString("category")).put("stores", list));
        }
        List<JSONObject> all = stores();
        return ok("data", data, "store1", all.get(0), "store2", all.get(Math.min(1, all.size() - 1)));
    }

    /**
     * Lines are priced from the catalogue unit named by pid + pu_name. 508 (with "pids") for an
     * unknown product/unit or a flash-sale item outside its window, 507 when stock or the per-order
     * limit p_buycount is short. jifen_type "1" spends points (unit_jifen_value money each) on the price.
     */
    JSONObject create(JSONObject u, Req r) throws JSONException {
        List<Req> items = r.objs("products");
        if (items.isEmpty()) throw new ShopServer.Fail(-1);
        JSONArray disabled = new JSONArray(), lacking = new JSONArray();
        Map<JSONObject, long[]> perProduct = new LinkedHashMap<JSONObject, long[]>();
        List<Object[]> lines = new ArrayList<Object[]>();
        for (Req it : items) {
            JSONObject p = s.catalog.product(it.str("pid"));
            JSONObject unit = p == null ? null : find(CatalogApi.units(p), "pu_name", it.str("pu_name"));
            long count = it.num("pu_count", 0);
            if (unit == null || !CatalogApi.onSale(p)) {
                disabled.put(it.str("pid"));
                continue;
            }
            if (count < 1) throw new ShopServer.Fail(-1);
            lines.add(new Object[] {p, unit, count});
            if (!perProduct.containsKey(p)) perProduct.put(p, new long[2]);
            perProduct.get(p)[0] += count * unit.getLong("pu_amount");
            perProduct.get(p)[1] += count;
        }
        if (disabled.length() > 0) throw new ShopServer.Fail(508).with("pids", disabled);
        for (Map.Entry<JSONObject, long[]> e : perProduct.entrySet()) {
            JSONObject p = e.getKey();
            long left = p.getLong("p_amount") - p.getLong("p_payamount"), limit = p.getLong("p_buycount");
            if (e.getValue()[0] > left || limit > 0 && e.getValue()[1] > limit) lacking.put(p.getString("pid"));
        }
        if (lacking.length() > 0) throw new ShopServer.Fail(507).with("pids", lacking);

        boolean pickup = r.str("sendtype").equals("1"), virtual = false;
        long paymode = r.num("ttype", 0);
        JSONObject store = find(stores(), "stoid", r.str("stoid"));
        for (Object[] line : lines) virtual |= ((JSONObject) line[0]).getString("p_type").equals("1");
        if (paymode < 1 || paymode > 5 || pickup && store == null) throw new ShopServer.Fail(-1);
        if (!virtual && !pickup && (r.str("realname").isEmpty() || r.str("address").isEmpty())) throw new ShopServer.Fail(-1);

        String oid = s.nextId(), tag = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + oid;
        JSONArray detail = new JSONArray();
        double total = 0;
        for (Object[] line : lines) {
            JSONObject p = (JSONObject) line[0], unit = (JSONObject) line[1];
            long count = (Long) line[2];
            double price = Double.parseDouble(unit.getString("pu_price"));
            total += price * count;
            JSONObject row = pick(p, LINE).put("odid", s.nextId()).put("oid", oid).put("od_price", ShopServer.money(price * count))
                .put("pu_count", String.valueOf(count));
            for (String k : new String[] {"pu_name", "pu_description", "pu_price", "pu_amount", "pu_oldprice"}) row.put(k, unit.get(k));
            JSONArray codes = new JSONArray();
            for (int i = 0; p.getString("p_type").equals("1") && i < count; i++) {
                codes.put(new JSONObject().put("po_id", s.nextId()).put("pid", p.getString("pid")).put("po_code", s.accounts.digits(12))
                    .put("uid", u.getString("uid")).put("usetime", "0").put("isdeleted", "0").put("isused", "0").put("oid", oid)
                    .put("createtime", String.valueOf(now())));
            }
            detail.put(row.put("pocodes", codes));
            p.put("p_payamount", p.getLong("p_payamount") + count * unit.getLong("pu_amount"));
        }
        String rate = s.settings.getString("unit_jifen_value");
        long used = 0;
        if (r.str("jifen_type").equals("1")) {
            used = Math.min(u.getLong("u_point"), (long) Math.floor(total / Double.parseDouble(rate)));
            if (used > 0) s.accounts.points(u, 5, used, "积分抵扣", tag);
        }
        long reserve = r.num("reservetime", 0);
        JSONObject o = new JSONObject().put("oid", oid).put("uid", u.getString("uid")).put("adminid", "0").put("workerid", "0")
            .put("ordertag", tag).put("tid", "0").put("resttype", paymode).put("price", ShopServer.money(total))
            .put("shipprice", "0.00").put("orderstatus", 0).put("reason", "").put("ordertime", now())
            .put("reservetime", reserve > 0 ? reserve : now() + 3600).put("reservetype", r.str("reservetype").equals("1") ? "1" : "0")
            .put("w_name", "").put("w_phone", "").put("sendtype", pickup ? "1" : "0").put("isrecommended", "0")
            .put("p_type", virtual ? "1" : "0").put("mark_price", used).put("mark_rate", rate).put("orderdetail", detail);
        for (String k : new String[] {"phone", "handphone", "district", "address", "realname", "comment"}) o.put(k, r.str(k));
        for (String k : new String[] {"committime", "processtime", "shiptime", "completetime", "returnreqtime", "returntime"}) o.put(k, 0);
        o.put("receivername", r.str("receivername").isEmpty() ? r.str("realname") : r.str("receivername"))
            .put("receiverphone", r.str("receiverphone").isEmpty() ? r.str("handphone") : r.str("receiverphone"))
            .put("receiveraddress", pickup ? store.getString("stoaddress") : r.str("district") + r.str("address"))
            .put("stoname", pickup ? store.getString("stoname") : "").put("stoaddress", pickup ? store.getString("stoaddress") : "");
        s.orders.add(o);
        return o;
    }

    /** Seeds one order: created like CreateOrder, then placed at the given status and age. */
    void seed(JSONObject spec) throws JSONException {
        JSONObject o = create(find(s.users, "uid", spec.getString("uid")), new Req(s, spec.getJSONObject("params")));
        int status = spec.getInt("status");
        long at = now() - spec.getLong("age");
        o.put("orderstatus", status).put("ordertime", at).put("reservetime", at + 3600)
            .put("w_name", spec.optString("w_name")).put("w_phone", spec.optString("w_phone"));
        String[] steps = {"committime", "committime", "processtime", "shiptime", "completetime"};
        for (int i = 1; i <= Math.min(status, 5); i++) o.put(steps[i - 1], at + 60 * i);
    }

    /** The user's order by oid, or by ordertag when oid is "0"/absent; 516 when not found. */
    private JSONObject order(JSONObject u, String oid, String tag) throws JSONException {
        for (JSONObject o : s.orders) {
            boolean hit = oid.isEmpty() || oid.equals("0") ? o.getString("ordertag").equals(tag) : o.getString("oid").equals(oid);
            if (hit && o.getString("uid").equals(u.getString("uid"))) return o;
        }
        throw new ShopServer.Fail(516);
    }

    /** paytype 4: cash on delivery (status 2); 5: the rest of the price in points (password checked, 513/514; status 1). */
    private JSONObject pay(JSONObject u, Req r) throws JSONException {
        JSONObject o = order(u, "0", r.str("ordertag"));
        if (o.getInt("orderstatus") != 0) throw new ShopServer.Fail(517);
        String paytype = r.str("paytype");
        if (paytype.equals("5")) {
            if (!u.getString("password").equals(r.str("password"))) throw new ShopServer.Fail(513);
            double rate = o.getDouble("mark_rate"), due = o.getDouble("price") - o.getLong("mark_price") * rate;
            long need = (long) Math.ceil(due / rate - 1e-9);
            if (u.getLong("u_point") < need) throw new ShopServer.Fail(514);
            if (need > 0) s.accounts.points(u, 5, need, "积分支付", o.getString("ordertag"));
            o.put("mark_price", o.getLong("mark_price") + need).put("orderstatus", 1);
        } else if (paytype.equals("4")) {
            o.put("orderstatus", 2);
        } else {
            throw new ShopServer.Fail(-1);
        }
        o.put("resttype", Integer.parseInt(paytype)).put("committime", now());
        return ok();
    }

    /** app_pay_notify_url: a payment service tells that the order was paid online with paytype 1-3 (status 1). */
    private JSONObject paidOnline(Req r) throws JSONException {
        JSONObject o = find(s.orders, "ordertag", r.str("ordertag"));
        if (o == null) throw new ShopServer.Fail(516);
        if (o.getInt("orderstatus") != 0) throw new ShopServer.Fail(517);
        o.put("orderstatus", 1).put("resttype", Integer.parseInt(r.str("paytype"))).put("committime", now());
        return ok();
    }

    private JSONObject orderList(JSONObject u, Req r) throws JSONException {
        List<String> statuses = r.strs("statuses");
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject o : s.orders) {
            if (o.getString("uid").equals(u.getString("uid")) && (statuses.isEmpty() || statuses.contains(o.getString("orderstatus")))) rows.add(o);
        }
        Collections.sort(rows, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.optLong("ordertime"), a.optLong("ordertime"));
            }
        });
        return ok("data", ShopServer.page(rows, r));
    }

    /** Confirm receipt: 4 → 5, crediting buy_jifen_percent of the price as points. */
    private JSONObject confirmReceipt(JSONObject u, Req r) throws JSONException {
        JSONObject o = order(u, r.str("oid"), "");
        if (!r.str("orderstatus").equals("5")) throw new ShopServer.Fail(-1);
        failUnlessStatus(o, 4, 4);
        long points = (long) Math.floor(o.getDouble("price") * Double.parseDouble(s.settings.getString("buy_jifen_percent")));
        o.put("orderstatus", 5).put("completetime", now());
        if (points > 0) s.accounts.points(u, 6, points, "购买赠送积分", o.getString("ordertag"));
        return ok();
    }

    /** 517 before/while processing, 518 completed, 519 already returned, when status is outside [lo, hi]. */
    private static void failUnlessStatus(JSONObject o, int lo, int hi) throws JSONException {
        int st = o.getInt("orderstatus");
        if (st >= lo && st <= hi) return;
        throw new ShopServer.Fail(st == 5 ? 518 : st >= 9 ? 519 : 517);
    }

    /** Status 0: the order is cancelled and removed (stock and points back); 1-2: return requested (10). A reason is required. */
    private JSONObject returnOrder(JSONObject u, Req r) throws JSONException {
        JSONObject o = order(u, r.str("orderid"), "");
        failUnlessStatus(o, 0, 2);
        if (r.str("reason").isEmpty()) throw new ShopServer.Fail(-1);
        if (o.getInt("orderstatus") > 0) {
            o.put("orderstatus", 10).put("reason", r.str("reason")).put("returnreqtime", now());
            return ok();
        }
        JSONArray lines = o.getJSONArray("orderdetail");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i), p = s.catalog.product(line.getString("pid"));
            p.put("p_payamount", p.getLong("p_payamount") - line.getLong("pu_count") * line.getLong("pu_amount"));
        }
        if (o.getLong("mark_price") > 0) s.accounts.points(u, 6, o.getLong("mark_price"), "取消订单退还积分", o.getString("ordertag"));
        s.orders.remove(o);
        return ok();
    }

    /** Reviews of a completed order's products (br_mark 0-100); the reviewer gets rate_jifen_value points. */
    private JSONObject review(JSONObject u, List<Req> comments) throws JSONException {
        if (comments.isEmpty()) throw new ShopServer.Fail(-1);
        JSONObject o = order(u, comments.get(0).str("oid"), "");
        failUnlessStatus(o, 5, 5);
        if (o.getString("isrecommended").equals("1")) throw new ShopServer.Fail(505);
        for (Req c : comments) {
            if (c.str("pid").isEmpty()) continue;
            if (find(ShopServer.list(o.getJSONArray("orderdetail")), "pid", c.str("pid")) == null) throw new ShopServer.Fail(-1);
            s.reviews.add(new JSONObject().put("uid", u.getString("uid")).put("pid", c.str("pid")).put("bid", "0")
                .put("oid", o.getString("oid")).put("mark", c.num("br_mark", 0)).put("like", "")
                .put("comment", c.str("br_commendtext")).put("time", now()));
        }
        long points = Math.round(Double.parseDouble(s.settings.getString("rate_jifen_value")));
        if (points > 0) s.accounts.points(u, 6, points, "评价赠送积分", o.getString("ordertag"));
        o.put("isrecommended", "1");
        return ok("mark", (double) points);
    }
}
