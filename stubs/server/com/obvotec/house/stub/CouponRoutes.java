// Test stand-in for the app's API server: coupons and the order fee.
package com.obvotec.house.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A coupon taken is stored as {id, customer_id, code, coupon_money, coupon_from, coupon_time, effectivedate, used}
 * (seconds; effectivedate 0 = no end). A code ("couponCodes": code, coupon_money, coupon_from, days, owner) gives
 * each user one coupon; a user's own invite code is made on first ask.
 */
public class CouponRoutes implements StubServer.Area {

    @Override
    public void register(final StubServer s) {
        s.route("charge/procedures.html", c -> s.rows("feeRates").get(0));
        s.route("charge/coupon.html", c -> {
            JsonArray usable = new JsonArray();
            for (JsonObject coupon : coupons(c)) {
                if (usable(coupon)) {
                    usable.add(coupon);
                }
            }
            return usable;
        });
        // the system coupons go to a user's first order (one neither cancelled nor refused)
        s.route("charge/couponmoney.html", c -> {
            String uid = c.user().get("id").getAsString();
            double money = 0;
            for (JsonObject coupon : s.rows("systemCoupons")) {
                money += coupon.get("coupon_money").getAsDouble();
            }
            for (JsonObject o : s.rows("orders")) {
                int status = o.get("orderStatus").getAsInt();
                money = uid.equals(o.get("customer_id").getAsString()) && status != 1 && status != 3 ? 0 : money;
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("coupon_money", money);
            return answer;
        });
        s.route("charge/couponlist.html", c -> {
            List<JsonObject> mine = coupons(c);
            double balance = 0;
            for (JsonObject coupon : mine) {
                balance += usable(coupon) ? coupon.get("coupon_money").getAsDouble() : 0;
            }
            JsonArray page = new JsonArray();
            c.page(mine, "coupon_time").forEach(page::add);
            JsonObject answer = new JsonObject();
            answer.addProperty("coupon_money_cnt", balance);
            answer.add("coupons", page);
            return answer;
        });
        s.route("charge/couponexchange.html", this::exchange);
        s.route("charge/couponcode.html", c -> {
            String code = inviteCode(c);
            JsonObject answer = new JsonObject();
            answer.addProperty("coupon_code", code);
            answer.addProperty("share_title", "送你一张房租优惠券");
            answer.addProperty("share_content", "付房租时输入优惠码" + code + "，即得" + Math.round(s.rows("inviteCoupons").get(0).get("coupon_money").getAsDouble()) + "元房租优惠券");
            answer.addProperty("share_url", "http://m.house.example/app/?device=android&temp=invite&code=" + code);
            return answer;
        });
    }

    private Object exchange(Call c) {
        String uid = c.user().get("id").getAsString();
        String code = c.param("coupon_code").trim().toUpperCase();
        for (JsonObject row : c.server.rows("couponCodes")) {
            if (code.equals(row.get("code").getAsString())) {
                for (JsonObject coupon : coupons(c)) {
                    if (code.equals(coupon.get("code").getAsString())) {
                        throw new Refused(400, "该优惠码已使用");
                    }
                }
                if (row.has("owner") && uid.equals(row.get("owner").getAsString())) {
                    throw new Refused(400, "不能使用自己的优惠码");
                }
                long now = OrderRoutes.now();
                int days = row.get("days").getAsInt();
                JsonObject coupon = new JsonObject();
                coupon.addProperty("id", c.server.nextId("coupons"));
                coupon.addProperty("customer_id", uid);
                coupon.addProperty("code", code);
                coupon.add("coupon_money", row.get("coupon_money"));
                coupon.add("coupon_from", row.get("coupon_from"));
                coupon.addProperty("coupon_time", now);
                coupon.addProperty("effectivedate", days == 0 ? 0 : now + days * 86400L);
                coupon.addProperty("used", 0);
                c.server.rows("coupons").add(coupon);
                return coupon;
            }
        }
        throw new Refused(400, "优惠码不存在");
    }

    /** The user's invite code, made on first ask as the seeded "inviteCoupons" coupon. */
    private static String inviteCode(Call c) {
        String uid = c.user().get("id").getAsString();
        for (JsonObject row : c.server.rows("couponCodes")) {
            if (row.has("owner") && uid.equals(row.get("owner").getAsString())) {
                return row.get("code").getAsString();
            }
        }
        JsonObject mine = c.server.rows("inviteCoupons").get(0).deepCopy();
        mine.addProperty("code", "YQ" + uid);
        mine.addProperty("owner", uid);
        c.server.rows("couponCodes").add(mine);
        return "YQ" + uid;
    }

    private static List<JsonObject> coupons(Call c) {
        String uid = c.user().get("id").getAsString();
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject coupon : c.server.rows("coupons")) {
            if (uid.equals(coupon.get("customer_id").getAsString())) {
                mine.add(coupon);
            }
        }
        return mine;
    }

    private static boolean usable(JsonObject coupon) {
        long end = coupon.get("effectivedate").getAsLong();
        return coupon.get("used").getAsInt() == 0 && (end == 0 || end > OrderRoutes.now());
    }
}
