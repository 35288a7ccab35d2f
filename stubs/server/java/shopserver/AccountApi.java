/*
 * Stand-in for the shop's server (the real one can't be had): SMS check codes (kept, not sent;
 * ShopServer.lastCheckCode reads them), sign-up, sign-in and tokens, passwords, user info and
 * avatar upload, the points ledger, and QR images for the referral link and voucher codes.
 */
package shopserver;

import static shopserver.ShopServer.find;
import static shopserver.ShopServer.now;
import static shopserver.ShopServer.ok;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the account calls by name from answer, reading and changing the users, check codes, SMS,
 * orders, addresses and ledger held by the shared ShopServer. An unknown name gives null. Check
 * codes are kept per phone and checktype and put in lastSms instead of being texted. So
 * GetCheckCode with type 1 must come before Signup, and with type 2 before FindPassword, and
 * useCode removes a code once it matches. OrderApi also calls points and digits: points moves
 * u_point and appends a ledger row priced at unit_jifen_value per point, which GetTransactionList
 * shows newest first.
 */
final class AccountApi {
    static final int CODE_SECONDS = 600;

    private final ShopServer s;

    AccountApi(ShopServer s) {
        this.s = s;
    }

    JSONObject answer(String m, Req r) throws Exception {
        switch (m) {
            case "GetCheckCode": return checkCode(r.str("phonenum"), r.str("checktype"));
            case "Signup": return signup(r);
            case "Signin": return signin(r);
            case "FindPassword": return findPassword(r.str("phonenum"), r.str("checkcode"));
            case "ModifyPassword": return modifyPassword(r.user(), r.str("password"), r.str("oldpassword"));
            case "GetUserInfo": return userInfo(r.user());
            case "SetUserInfo": return setName(r.user(), r.str("name"));
            case "UploadUserImage": return upload(r.user(), r.files.get("user_avatar"));
            case "GetTransactionList": return transactions(r.user(), r);
            case "GetQRCodeImage": return qrCode(r.user(), r.str("type"), r.str("id"));
            default: return null;
        }
    }

    private JSONObject byPhone(String phone) {
        return find(s.users, "u_phone", phone);
    }

    /** checktype 1 (sign-up) wants a new phone (503), 0 and 2 a known one (501); 501 too for a bad number. */
    private JSONObject checkCode(String phone, String type) throws JSONException {
        if (!phone.matches("1\\d{10}")) throw new ShopServer.Fail(501);
        if (!type.matches("[012]")) throw new ShopServer.Fail(-1);
        if (type.equals("1") && byPhone(phone) != null) throw new ShopServer.Fail(503);
        if (!type.equals("1") && byPhone(phone) == null) throw new ShopServer.Fail(501);
        String code = digits(6);
        s.codes.put(phone + "#" + type, new JSONObject().put("code", code).put("time", now()));
        s.lastSms.put(phone, code);
        return ok();
    }

    /** 511 when the code has expired, 512 when none was sent or it differs; a good code is used up. */
    private void useCode(String phone, String type, String code) throws JSONException {
        JSONObject sent = s.codes.get(phone + "#" + type);
        if (sent == null) throw new ShopServer.Fail(512);
        if (now() - sent.getLong("time") > CODE_SECONDS) throw new ShopServer.Fail(511);
        if (!sent.getString("code").equals(code)) throw new ShopServer.Fail(512);
        s.codes.remove(phone + "#" + type);
    }

    private JSONObject signup(Req r) throws JSONException {
        String phone = r.str("phonenum"), invite = r.str("tuiguangma");
        if (!phone.matches("1\\d{10}")) throw new ShopServer.Fail(501);
        if (byPhone(phone) != null) throw new ShopServer.Fail(503);
        if (find(s.users, "u_name", phone) != null) throw new ShopServer.Fail(502);
        if (r.str("password").length() < 6) throw new ShopServer.Fail(-1);
        if (!invite.isEmpty() && find(s.users, "u_owncode", invite) == null) throw new ShopServer.Fail(-1);
        useCode(phone, "1", r.str("checkcode"));
        String own;
        do {
            own = Long.toString(Math.abs(s.random.nextLong()) % 2176782336L, 36).toUpperCase();
        } while (find(s.users, "u_owncode", own) != null);
        JSONObject u = new JSONObject().put("uid", s.nextId()).put("u_name", phone).put("u_phone", phone)
            .put("password", r.str("password")).put("u_owncode", own).put("u_friendcode", invite).put("u_point", 0)
            .put("u_avatar", "/files/avatar.png").put("token", token()).put("devicecid", r.str("devicecid"));
        s.users.add(u);
        return ok("uid", u.getString("uid"), "token", u.getString("token"));
    }

    /** username is the phone or the user name; 500 when either field is empty. */
    private JSONObject signin(Req r) throws JSONException {
        String name = r.str("username"), password = r.str("password");
        if (name.isEmpty() || password.isEmpty()) throw new ShopServer.Fail(500);
        JSONObject u = byPhone(name) != null ? byPhone(name) : find(s.users, "u_name", name);
        if (u == null) throw new ShopServer.Fail(515);
        if (!u.getString("password").equals(password)) throw new ShopServer.Fail(513);
        if (u.optString("token").isEmpty()) u.put("token", token());
        u.put("devicecid", r.str("devicecid"));
        return ok("uid", u.getString("uid"), "token", u.getString("token"));
    }

    /** After a good type-2 code the password is reset and the new one is "texted" to the phone. */
    private JSONObject findPassword(String phone, String code) throws JSONException {
        JSONObject u = byPhone(phone);
        if (u == null) throw new ShopServer.Fail(501);
        useCode(phone, "2", code);
        String password = digits(6);
        u.put("password", password);
        s.lastSms.put(phone, password);
        return ok();
    }

    private JSONObject modifyPassword(JSONObject u, String password, String old) throws JSONException {
        if (!u.getString("password").equals(old)) throw new ShopServer.Fail(513);
        if (password.length() < 6) throw new ShopServer.Fail(504);
        u.put("password", password);
        return ok();
    }

    private JSONObject userInfo(JSONObject u) throws JSONException {
        String uid = u.getString("uid"), uaid = "0";
        int ready = 0, process = 0, complete = 0;
        for (JSONObject o : s.orders) {
            if (!o.getString("uid").equals(uid)) continue;
            int st = o.getInt("orderstatus");
            if (st == 0) ready++;
            else if (st <= 4) process++;
            else if (st == 5) complete++;
        }
        for (JSONObject a : s.addresses) if (a.getString("uid").equals(uid) && a.getInt("isdefault") == 1) uaid = a.getString("uaid");
        JSONObject friend = find(s.users, "u_owncode", u.getString("u_friendcode"));
        JSONObject user = ShopServer.pick(u, "uid", "token", "u_name", "u_phone", "u_avatar", "u_owncode", "u_friendcode")
            .put("u_point", u.getString("u_point")).put("uaid", uaid);
        return ok("user", user, "friend", friend == null || u.getString("u_friendcode").isEmpty() ? new JSONObject()
                : ShopServer.pick(friend, "uid", "u_name", "u_owncode"),
            "readycnt", String.valueOf(ready), "processcnt", String.valueOf(process), "completecnt", String.valueOf(complete));
    }

    /** 520 for an empty or over-long name or one another user has as name or phone. */
    private JSONObject setName(JSONObject u, String name) throws JSONException {
        JSONObject other = find(s.users, "u_name", name) != null ? find(s.users, "u_name", name) : byPhone(name);
        if (name.isEmpty() || name.length() > 20 || other != null && other != u) throw new ShopServer.Fail(520);
        u.put("u_name", name);
        return ok();
    }

    /** Keeps the picture under a new path (so no cached copy is shown) and makes it u_avatar. */
    private JSONObject upload(JSONObject u, byte[] picture) throws JSONException {
        if (picture == null || picture.length == 0) throw new ShopServer.Fail(-1);
        s.made.remove(u.getString("u_avatar"));
        String path = "/files/avatar/" + u.getString("uid") + "-" + s.nextId() + ".jpg";
        s.made.put(path, picture);
        u.put("u_avatar", path);
        return ok();
    }

    /** Adds (ttype 6) or spends (ttype 5) points and writes the ledger row. */
    void points(JSONObject u, int ttype, long points, String label, String ordertag) throws JSONException {
        double rate = Double.parseDouble(s.settings.getString("unit_jifen_value"));
        u.put("u_point", u.getLong("u_point") + (ttype == 6 ? points : -points));
        s.transactions.add(new JSONObject().put("tid", s.nextId()).put("uid", u.getString("uid")).put("ttype", ttype)
            .put("t_mark", points).put("label", label).put("ordertag", ordertag).put("t_price", ShopServer.money(points * rate))
            .put("t_time", now()));
    }

    private JSONObject transactions(JSONObject u, Req r) throws JSONException {
        List<String> types = r.strs("types");
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject t : s.transactions) {
            if (!t.getString("uid").equals(u.getString("uid")) || !types.isEmpty() && !types.contains(t.getString("ttype"))) continue;
            rows.add(ShopServer.pick(t, "tid", "uid", "ttype", "t_mark", "t_price", "t_tag", "t_time", "ordertag", "label")
                .put("t_markrate", s.settings.getString("unit_jifen_value")).put("t_readyprice", "0").put("u_name", u.getString("u_name")));
        }
        Collections.reverse(rows);
        return ok("data", ShopServer.page(rows, r));
    }

    /** type 1: the user's referral link; type 4: the code of one of the user's vouchers (id = po_id). */
    private JSONObject qrCode(JSONObject u, String type, String id) throws Exception {
        if (type.equals("1") && id.equals(u.getString("uid"))) {
            String link = "/files/invite.html?code=" + u.getString("u_owncode");
            String img = s.qrImage("/files/qr/u" + id + ".png", s.baseUrl() + link);
            return ok("title", "邀请好友注册", "qrimageurl", img, "dataurl", link,
                "description", "扫码注册，填写推荐码 " + u.getString("u_owncode") + " 即可成为好友");
        }
        if (type.equals("4")) {
            for (JSONObject o : s.orders) {
                if (!o.getString("uid").equals(u.getString("uid"))) continue;
                JSONArray lines = o.getJSONArray("orderdetail");
                for (int i = 0; i < lines.length(); i++) {
                    JSONObject po = find(ShopServer.list(lines.getJSONObject(i).getJSONArray("pocodes")), "po_id", id);
                    if (po == null) continue;
                    String img = s.qrImage("/files/qr/po" + id + ".png", po.getString("po_code"));
                    return ok("title", lines.getJSONObject(i).getString("p_name"), "qrimageurl", img, "dataurl", po.getString("po_code"),
                        "description", "券码 " + po.getString("po_code"));
                }
            }
        }
        throw new ShopServer.Fail(-1);
    }

    private String token() {
        return Long.toHexString(s.random.nextLong()) + Long.toHexString(s.random.nextLong());
    }

    String digits(int n) {
        StringBuilder b = new StringBuilder();
        while (b.length() < n) b.append(s.random.nextInt(10));
        return b.toString();
    }
}
