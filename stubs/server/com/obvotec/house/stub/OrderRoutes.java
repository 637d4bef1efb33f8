// Test stand-in for the app's API server: rent orders and payments.
package com.obvotec.house.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.net.URLEncoder;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Orders are stored as the app posts them (the three encrypted fields decrypted), with the owner, the time, the
 * status (0 under review, 1 cancelled, 2 to pay, 3 refused, 4 and up paid, 6 lease to renew, 9 refunded) and
 * "track", what happened to the order and when.
 */
public class OrderRoutes implements StubServer.Area {

    private static final ZoneOffset CHINA = ZoneOffset.ofHours(8);
    /** The service's own key, which signs Alipay orders. */
    private PrivateKey signKey;

    @Override
    public void register(final StubServer s) {
        s.route("v2/order/submit.html", this::submit);
        s.route("order/recently.html", c -> {
            JsonObject latest = null;
            for (JsonObject o : mine(c)) {
                if (latest == null || o.get("createTime").getAsLong() >= latest.get("createTime").getAsLong()) {
                    latest = o;
                }
            }
            // the current order: the newest one, while it is under review, to pay or to renew
            int st = latest == null ? 1 : status(latest);
            return st == 0 || st == 2 || st == 6 ? fillBean(s, latest) : null;
        });
        s.route("order/list.html", this::list);
        s.route("order/detail.html", c -> detail(s, order(c, "order_number")));
        s.route("order/cancel.html", c -> {
            JsonObject o = order(c, "order_number");
            if (status(o) != 0 && status(o) != 2) {
                throw new Refused(400, "订单当前不可取消");
            }
            setStatus(o, 1, "订单已取消");
            return "";
        });
        s.route("order/statuslist.html", c -> order(c, "order_id").get("track"));
        s.route("order/pact/app/upload", this::upload);
        s.route("order/card/app/upload", this::upload);
        s.route("order/img/", c -> {
            String id = c.path.substring("order/img/".length()).replaceAll("(_\\d+_\\d+)?\\.jpg$", "");
            for (JsonObject img : s.rows("orderImages")) {
                if (id.equals(img.get("id").getAsString())) {
                    return new StubServer.Raw(Base64.getMimeDecoder().decode(img.get("data").getAsString()), "image/jpeg");
                }
            }
            throw new Refused(404, "文件不存在: " + c.path);
        });
        s.route("pay/alipaysign.html", c -> {
            JsonObject o = payable(c);
            if (Math.abs(Double.parseDouble(c.param("amount")) - o.get("priceCnt").getAsDouble()) > 0.001) {
                throw new Refused(400, "支付金额与订单不符");
            }
            // The signature uses a 1024-bit RSA key generated in this JVM on first use and held
            // only in memory, whereas a real payment backend signs with a merchant key whose
            // public half is registered with Alipay, so Alipay cannot verify this signature.
            Signature sign = Signature.getInstance("SHA1withRSA");
            sign.initSign(signKey());
            sign.update(Base64.getMimeDecoder().decode(c.param("signing")));
            return answer("sign", Base64.getEncoder().encodeToString(sign.sign()));
        });
        s.route("v2/pay/weixin.html", c -> {
            JsonObject o = payable(c);
            String nonce = UUID.randomUUID().toString().replace("-", "");
            // The prepay id is built locally from the current epoch second and the order id,
            // whereas WeChat Pay issues prepay ids from its own order-creation call.
            String prepay = "wx" + now() + o.get("id").getAsString();
            JsonObject answer = answer("prepayid", prepay);
            answer.addProperty("noncestr", nonce);
            answer.addProperty("timestamp", String.valueOf(now()));
            // This sign is the upper-case hex of String.hashCode over the prepay id and nonce, not
            // the MD5 or HMAC-SHA256 digest over the sorted parameters and API key that WeChat Pay
            // checks.
            answer.addProperty("sign", Integer.toHexString((prepay + nonce).hashCode()).toUpperCase());
            return answer;
        });
        // The tn is made locally from the epoch second and the order id, whereas UnionPay issues
        // transaction numbers from its own gateway.
        s.route("pay/unionpay.html", c -> answer("tn", now() + payable(c).get("id").getAsString()));
        s.route("pay/installment.html", c -> {
            JsonObject o = payable(c);
            return answer("web_url", "http://m.housing-portal.example/app/?device=android&temp=fq_pay&order_number="
                    + o.get("id").getAsString() + "&amount=" + o.get("priceCnt").getAsDouble());
        });
    }

    /** The landlord service's review: 2 approved, 3 refused (with the memo), 6 the lease is to be renewed. */
    static void review(StubServer s, String orderId, int status, String memo) {
        for (JsonObject o : s.rows("orders")) {
            if (orderId.equals(o.get("id").getAsString())) {
                if (memo != null) {
                    o.addProperty("verifyMemo", memo);
                }
                setStatus(o, status, status == 2 ? "审核通过" : status == 3 ? "审核未通过：" + memo : "租约到期，待续租");
            }
        }
    }

    private Object submit(Call c) {
        StubServer s = c.server;
        String uid = c.user().get("id").getAsString();
        String tenant = s.decrypt(c.param("tPhoneNumber"));
        boolean relet = "1".equals(c.param("isRelet"));
        if (!relet && !s.takeCode(tenant, c.param("verCode"))) {
            throw new Refused(400, "验证码错误");
        }
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> p : c.params.entrySet()) {
            String v = p.getValue();
            o.add(p.getKey(), v.startsWith("[") ? JsonParser.parseString(v) : new JsonPrimitive(v));
        }
        for (String key : new String[] { "session", "verCode", "orderId", "orderStatus" }) {
            o.remove(key);
        }
        String landlord = s.decrypt(c.param("ldNumber"));
        o.addProperty("ldNumber", landlord);
        o.addProperty("ldCard", s.decrypt(c.param("ldCard")));
        o.addProperty("tPhoneNumber", tenant);
        if (relet) {
            o.addProperty("relet_of", s.decrypt(c.param("orderId")));
        }
        String id = s.nextId("orders");
        o.addProperty("id", id);
        o.addProperty("customer_id", uid);
        o.addProperty("createTime", now());
        for (Map.Entry<String, JsonElement> fee : s.rows("feeRates").get(0).entrySet()) {
            o.add(fee.getKey(), fee.getValue());
        }
        // the chosen coupons are spent; the order's coupon money is the posted system coupons and their worth
        double worth = 0;
        JsonArray ids = o.has("couponIds") ? o.getAsJsonArray("couponIds") : new JsonArray();
        for (JsonObject coupon : s.rows("coupons")) {
            if (uid.equals(coupon.get("customer_id").getAsString()) && coupon.get("used").getAsInt() == 0
                    && ids.contains(coupon.get("id"))) {
                coupon.addProperty("used", 1);
                worth += coupon.get("coupon_money").getAsDouble();
            }
        }
        o.addProperty("couponMoney", (o.has("couponMoney") ? o.get("couponMoney").getAsDouble() : 0) + worth);
        o.add("track", new JsonArray());
        boolean auth = false;
        for (JsonObject ld : s.rows("verifiedLandlords")) {
            auth |= landlord.equals(ld.get("phoneNumber").getAsString());
        }
        setStatus(o, 0, relet ? "提交续租订单" : "提交订单");
        if (auth) {
            setStatus(o, 2, "房东已认证，审核通过");
        }
        s.rows("orders").add(o);
        JsonObject answer = answer("session", uid);
        answer.addProperty("is_auth", auth ? 1 : 0);
        answer.addProperty("order_number", s.encrypt(id));
        return answer;
    }

    /** The user's orders of a year (0: all), newest first by the time cursor, and the paid total of that year. */
    private Object list(Call c) {
        int year = c.intParam("year", 0);
        List<JsonObject> rows = new ArrayList<>();
        double paid = 0;
        for (JsonObject o : mine(c)) {
            if (year == 0 || Instant.ofEpochSecond(o.get("createTime").getAsLong()).atOffset(CHINA).getYear() == year) {
                rows.add(o);
                paid += status(o) >= 4 && status(o) != 9 ? o.get("priceCnt").getAsDouble() : 0;
            }
        }
        JsonArray orders = new JsonArray();
        for (JsonObject o : c.page(rows, "createTime")) {
            JsonObject row = new JsonObject();
            for (String key : new String[] { "id", "orderStatus", "createTime", "priceCnt" }) {
                row.add(key, o.get(key));
            }
            orders.add(row);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("all_money", paid);
        answer.add("orders", orders);
        return answer;
    }

    private Object upload(Call c) {
        JsonObject img = new JsonObject();
        String id = c.server.nextId("orderImages");
        img.addProperty("id", id);
        img.addProperty("kind", c.path.split("/")[1]);
        img.addProperty("customer_id", c.user().get("id").getAsString());
        img.addProperty("data", c.param("data"));
        c.server.rows("orderImages").add(img);
        JsonObject answer = answer("imgId", id);
        answer.addProperty("imgUrl", "https://" + c.host + "/order/img/" + id + ".jpg");
        return answer;
    }

    /** The stored order as the detail screens read it: phone numbers and account encrypted (the account URL-encoded first). */
    private static JsonObject detail(StubServer s, JsonObject o) throws Exception {
        JsonObject d = o.deepCopy();
        d.remove("track");
        d.addProperty("ldNumber", s.encrypt(o.get("ldNumber").getAsString()));
        d.addProperty("ldCard", s.encrypt(URLEncoder.encode(o.get("ldCard").getAsString(), "UTF-8")));
        d.addProperty("tPhoneNumber", s.encrypt(o.get("tPhoneNumber").getAsString()));
        return d;
    }

    /** The current order as FillOrderBean reads it, for paying it or renewing its lease. */
    private static JsonObject fillBean(StubServer s, JsonObject o) throws Exception {
        JsonObject d = detail(s, o);
        JsonObject bean = new JsonObject();
        bean.addProperty("orderId", s.encrypt(o.get("id").getAsString()));
        for (String key : new String[] { "orderStatus", "cityName", "districtName", "address", "receiverType", "ldName",
                "ldNumber", "ldCard", "tName", "tPhoneNumber", "monthMoney", "monthSum", "contractImgIds",
                "enterpriseImgIds" }) {
            if (d.has(key)) {
                bean.add(key, d.get(key));
            }
        }
        return bean;
    }

    private static List<JsonObject> mine(Call c) {
        String uid = c.user().get("id").getAsString();
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject o : c.server.rows("orders")) {
            if (uid.equals(o.get("customer_id").getAsString())) {
                mine.add(o);
            }
        }
        return mine;
    }

    /** The user's order named by the encrypted number in the param. */
    private static JsonObject order(Call c, String param) {
        String id = c.server.decrypt(c.param(param));
        for (JsonObject o : mine(c)) {
            if (id.equals(o.get("id").getAsString())) {
                return o;
            }
        }
        throw new Refused(404, "订单不存在");
    }

    private static JsonObject payable(Call c) {
        JsonObject o = order(c, "order_number");
        if (status(o) != 2) {
            throw new Refused(400, "订单当前不可支付");
        }
        return o;
    }

    private static int status(JsonObject o) {
        return o.get("orderStatus").getAsInt();
    }

    private static void setStatus(JsonObject o, int status, String memo) {
        o.addProperty("orderStatus", status);
        JsonObject step = answer("memo", memo);
        step.addProperty("isuse", 1);
        step.addProperty("create_time", now());
        o.getAsJsonArray("track").add(step);
    }

    private synchronized PrivateKey signKey() throws Exception {
        if (signKey == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            signKey = generator.generateKeyPair().getPrivate();
        }
        return signKey;
    }

    private static JsonObject answer(String key, String value) {
        JsonObject answer = new JsonObject();
        answer.addProperty(key, value);
        return answer;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
