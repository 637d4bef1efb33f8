// Test stand-in for the app's API server: houses, filters, cities, districts, landlords and their comments.
package com.obvotec.house.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class HouseRoutes implements StubServer.Area {

    @Override
    public void register(final StubServer s) {
        copies(s.rows("houses"), "room_id", "update_time");
        copies(s.rows("comments"), null, "create_time");
        s.route("house/list.html", c -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject h : s.rows("houses")) {
                if (matches(c, h)) {
                    found.add(h);
                }
            }
            JsonArray page = new JsonArray();
            for (JsonObject h : c.page(found, "update_time")) {
                page.add(shown(s, h));
            }
            return page;
        });
        s.route("house/detail.html", c -> shown(s, find(s.rows("houses"), "room_id", c.param("room_id"))));
        s.route("house/select.html", c -> {
            JsonObject filter = s.rows("houseFilters").get(0).deepCopy();
            JsonArray ages = new JsonArray();
            for (JsonObject config : s.rows("configs")) {
                if (config.get("type_no").getAsString().startsWith("09")) {
                    ages.add(config);
                }
            }
            filter.add("age_objs", ages);
            return filter;
        });
        s.route("location/regionscopes.html", c -> s.rows("regionscopes"));
        s.route("common/onlinecity.html", c -> s.rows("onlinecities"));
        s.route("common/citys.html", c -> s.rows("cities"));
        s.route("common/districts.html", c -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject d : s.rows("districts")) {
                if (d.get("cityId").getAsString().equals(c.param("cityId"))) {
                    found.add(d);
                }
            }
            return found;
        });
        s.route("owner/info.html", c -> {
            JsonObject owner = find(s.rows("landlords"), "owner_id", c.param("ld_id")).deepCopy();
            for (String field : new String[] { "telephone", "owner_number" }) {
                String number = owner.get(field).getAsString();
                owner.addProperty(field, number.isEmpty() ? "" : s.encrypt(URLEncoder.encode(number, "UTF-8")));
            }
            return owner;
        });
        s.route("owner/commentlist.html", this::comments);
        s.route("owner/submitcomment.html", c -> {
            c.user();
            JsonObject comment = new JsonObject();
            comment.addProperty("owner_id", c.param("owner_id"));
            comment.addProperty("evaluate_type", c.intParam("evaluate_type", 1));
            comment.addProperty("content", c.param("content"));
            comment.addProperty("customer_name", c.param("name"));
            comment.addProperty("address", c.param("address"));
            comment.addProperty("is_anonymous", c.intParam("anonymity", 1));
            comment.addProperty("is_anonymous_address", c.intParam("visAddress", 1));
            comment.addProperty("create_time", System.currentTimeMillis() / 1000);
            s.rows("comments").add(comment);
            return comment;
        });
        s.route("v2/callback/rentercall.html", c -> {
            JsonObject call = new JsonObject();
            call.addProperty("mine_number", s.decrypt(c.param("mine_number")));
            call.addProperty("ld_number", s.decrypt(c.param("ld_number")));
            for (String field : new String[] { "room_id", "owner_id", "owner_name", "time" }) {
                call.addProperty(field, c.param(field));
            }
            s.rows("rentercalls").add(call);
            return "";
        });
    }

    /** The counts per type and a page of the landlord's comments of the asked type (0 = all). */
    private Object comments(Call c) {
        int type = c.intParam("evaluate_type", 0);
        int[] counts = new int[4];
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject comment : c.server.rows("comments")) {
            int t = comment.get("evaluate_type").getAsInt();
            if (comment.get("owner_id").getAsString().equals(c.param("owner_id"))) {
                counts[t]++;
                if (type == 0 || type == t) {
                    found.add(comment);
                }
            }
        }
        JsonObject answer = new JsonObject();
        for (int t = 1; t <= 3; t++) {
            answer.addProperty("evaluate_" + t, counts[t]);
        }
        JsonArray page = new JsonArray();
        c.page(found, "create_time").forEach(page::add);
        answer.add("evaluates", page);
        return answer;
    }

    /** Region or plate ("" or "0" = any), rent and area from min to max (0 = no bound), gender and age (-1 = any). */
    private static boolean matches(Call c, JsonObject h) {
        int gender = c.intParam("gender", -1);
        String age = c.param("age_range");
        int houseGender = h.get("gender").getAsInt();
        return any(c.param("region_id"), h.get("region_id").getAsString())
                && any(c.param("plate_id"), h.get("plate_id").getAsString())
                && within(c, "money", h.get("room_money").getAsDouble())
                && within(c, "square", h.get("room_area").getAsDouble())
                && (gender == -1 || houseGender == -1 || houseGender == gender)
                && (age == null || age.isEmpty() || "-1".equals(age) || age.equals(h.get("age_range").getAsString()));
    }

    private static boolean within(Call c, String name, double value) {
        int max = c.intParam(name + "_max", 0);
        return value >= c.intParam(name + "_min", 0) && (max == 0 || value <= max);
    }

    private static boolean any(String wanted, String value) {
        return wanted == null || wanted.isEmpty() || "0".equals(wanted) || wanted.equals(value);
    }

    /** A house as the app reads it: with the names of its region and plate and its landlord's is_auth. */
    private static JsonObject shown(StubServer s, JsonObject house) {
        JsonObject h = house.deepCopy();
        for (String[] field : new String[][] { { "region_name", "region_id" }, { "scope_name", "plate_id" } }) {
            String id = house.get(field[1]).getAsString();
            h.add(field[0], find(s.rows("regionscopes"), "id", id).get("cname"));
        }
        h.add("is_auth", find(s.rows("landlords"), "owner_id", house.get("owner_id").getAsString()).get("is_auth"));
        return h;
    }

    private static JsonObject find(List<JsonObject> rows, String field, String value) {
        for (JsonObject row : rows) {
            if (row.get(field).getAsString().equals(value)) {
                return row;
            }
        }
        throw new Refused(404, "数据不存在: " + value);
    }

    /** Seed rows with "copies": n become n + 1 rows, each copy a minute older (and with its number after the id). */
    private static void copies(List<JsonObject> rows, String idField, String timeField) {
        for (JsonObject row : new ArrayList<>(rows)) {
            int n = row.has("copies") ? row.remove("copies").getAsInt() : 0;
            for (int i = 1; i <= n; i++) {
                JsonObject copy = row.deepCopy();
                copy.addProperty(timeField, row.get(timeField).getAsLong() - 60 * i);
                if (idField != null) {
                    copy.addProperty(idField, row.get(idField).getAsString() + "-" + i);
                }
                rows.add(copy);
            }
        }
    }
}
