// Test stand-in for the app's API server: circles, their members and notices, profiles of others, circle images.
package com.obvotec.house.stub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class CircleRoutes implements StubServer.Area {

    private static final String[] CIRCLE_FIELDS = { "title", "describe", "city_id", "city_name", "region_id",
            "region_name", "scope_id", "scope_name", "main_url" };

    @Override
    public void register(final StubServer s) {
        s.route("circle/hot.html", c -> circles(c, s.rows("circles")));
        s.route("circle/joinhot.html", c -> circles(c, s.rows("circles")));
        s.route("circle/alllistjoin.html", c -> circles(c, s.rows("circles")));
        s.route("circle/listjoin.html", c -> {
            String me = id(c.user());
            List<JsonObject> joined = new ArrayList<>();
            for (JsonObject circle : s.rows("circles")) {
                if (member(s, str(circle, "id"), me) != null) {
                    joined.add(circle);
                }
            }
            return circles(c, joined);
        });
        s.route("circle/detail.html", c -> circle(c, need(find(s, "circles", "id", c.param("circle_id")), "圈子")));
        s.route("circle/member/status.html", c -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("in_state", member(s, c.param("circle_id"), id(c.user())) != null ? 1 : 0);
            return answer;
        });
        s.route("circle/member/update.html", this::update);
        s.route("circle/create.html", this::create);
        s.route("circle/member/list.html", c -> {
            List<JsonObject> members = new ArrayList<>();
            for (JsonObject m : c.page(where(s, "circle_members", "circle_id", c.param("circle_id")), "create_time")) {
                members.add(author(s, m.deepCopy(), str(m, "customer_id")));
            }
            return members;
        });
        s.route("circle/member/delete.html", c -> {
            JsonObject m = member(s, str(owned(c), "id"), c.param("user_id"));
            if (m == null || m.get("user_level").getAsInt() == 1) {
                throw new Refused(400, "不能移出该成员");
            }
            s.rows("circle_members").remove(m);
            return "";
        });
        s.route("circle/membernotice.html", c -> {
            JsonObject circle = owned(c);
            String content = c.param("content");
            if (content == null || content.trim().length() < 2) {
                throw new Refused(400, "至少2个字哦");
            }
            s.rows("circle_notices").add(row("circle_id", str(circle, "id"), "content", content));
            return "";
        });
        s.route("circle/memberinvite.html", c -> {
            String circleId = c.param("circle_id");
            if (member(s, circleId, id(c.user())) == null) {
                throw new Refused(403, "你不在该圈子里");
            }
            need(find(s, "users", "id", c.param("user_id")), "用户");
            s.rows("circle_invites").add(row("circle_id", circleId, "user_id", c.param("user_id"), "from_id", id(c.user())));
            return "";
        });
        s.route("customer/viewinfo.html", c -> {
            JsonObject user = need(find(s, "users", "id", c.param("customer_id")), "用户").deepCopy();
            user.remove("phoneNumber");
            user.remove("channel");
            return user;
        });
        s.route("circle/circle/app/upload", this::upload);
        s.route("circle/topic/app/upload", this::upload);
        s.route("circle/img/", c -> {
            String name = c.path.substring(c.path.lastIndexOf('/') + 1).replaceFirst("(_\\d+_\\d+)?\\.\\w+$", "");
            JsonObject image = need(find(s, "circle_images", "id", name), "图片");
            return new StubServer.Raw(Base64.getMimeDecoder().decode(str(image, "data")), "image/png");
        });
    }

    private Object update(Call c) {
        StubServer s = c.server;
        String me = id(c.user());
        String circleId = str(need(find(s, "circles", "id", c.param("circle_id")), "圈子"), "id");
        JsonObject m = member(s, circleId, me);
        if ("1".equals(c.param("operate"))) {
            if (m != null) {
                throw new Refused(305, "你已加入该圈子");
            }
            s.rows("circle_members").add(row("circle_id", circleId, "customer_id", me, "user_level", 0));
        } else if (m != null) {
            if (m.get("user_level").getAsInt() == 1) {
                throw new Refused(400, "圈主不能退出自己的圈子");
            }
            s.rows("circle_members").remove(m);
        }
        return "";
    }

    private Object create(Call c) {
        StubServer s = c.server;
        String me = id(c.user());
        for (String field : CIRCLE_FIELDS) {
            if (c.param(field) == null || c.param(field).trim().isEmpty()) {
                throw new Refused(400, "圈子信息不完整");
            }
        }
        if (c.param("title").trim().length() < 2 || c.param("describe").trim().length() < 5) {
            throw new Refused(400, "标题至少2个字，内容至少5个字");
        }
        JsonObject circle = row("id", s.nextId("circles"), "customer_id", me);
        for (String field : CIRCLE_FIELDS) {
            circle.addProperty(field, c.param(field));
        }
        s.rows("circles").add(circle);
        s.rows("circle_members").add(row("circle_id", str(circle, "id"), "customer_id", me, "user_level", 1));
        JsonObject answer = new JsonObject();
        answer.addProperty("circle_id", str(circle, "id"));
        return answer;
    }

    /** Stores an uploaded image (base64 "data") and answers its id and the URL it is served at. */
    private Object upload(Call c) {
        c.user();
        if (c.param("data") == null || c.param("data").isEmpty()) {
            throw new Refused(400, "图片为空");
        }
        String id = c.server.nextId("circle_images");
        String url = (c.secure ? "https://" : "http://") + c.host + "/circle/img/" + id + ".png";
        c.server.rows("circle_images").add(row("id", id, "url", url, "data", c.param("data")));
        JsonObject answer = new JsonObject();
        answer.addProperty("imgId", id);
        answer.addProperty("imgUrl", url);
        return answer;
    }

    /** A page of circles (by create_time) as CircleRel. */
    private static List<JsonObject> circles(Call c, List<JsonObject> rows) {
        List<JsonObject> page = new ArrayList<>();
        for (JsonObject circle : c.page(rows, "create_time")) {
            page.add(circle(c, circle));
        }
        return page;
    }

    /** CircleRel: the stored circle with its owner, counts and the caller's in_state. */
    static JsonObject circle(Call c, JsonObject row) {
        StubServer s = c.server;
        String id = str(row, "id");
        JsonObject rel = author(s, row.deepCopy(), str(row, "customer_id"));
        rel.addProperty("member_cnt", where(s, "circle_members", "circle_id", id).size());
        rel.addProperty("post_cnt", where(s, "topics", "circle_id", id).size());
        rel.addProperty("in_state", me(c) != null && member(s, id, me(c)) != null ? 1 : 0);
        return rel;
    }

    /** The circle of the call's circle_id, which the caller must own. */
    private static JsonObject owned(Call c) {
        JsonObject circle = need(find(c.server, "circles", "id", c.param("circle_id")), "圈子");
        if (!str(circle, "customer_id").equals(id(c.user()))) {
            throw new Refused(403, "只有圈主可以管理圈子");
        }
        return circle;
    }

    /** Adds user_name, user_gender and user_avatar of the user to the row. */
    static JsonObject author(StubServer s, JsonObject row, String userId) {
        JsonObject user = find(s, "users", "id", userId);
        row.addProperty("user_name", user == null ? "" : str(user, "name"));
        row.addProperty("user_gender", user == null ? "" : str(user, "sex"));
        row.addProperty("user_avatar", user == null ? "" : str(user, "avatar"));
        return row;
    }

    /** The caller's id when the call has a live session, else null (screens that guests see). */
    static String me(Call c) {
        String session = c.param("session");
        return session != null && c.server.hasSession(session) ? session : null;
    }

    static JsonObject member(StubServer s, String circleId, String userId) {
        for (JsonObject m : where(s, "circle_members", "circle_id", circleId)) {
            if (str(m, "customer_id").equals(userId)) {
                return m;
            }
        }
        return null;
    }

    static List<JsonObject> where(StubServer s, String list, String field, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject row : s.rows(list)) {
            if (row.has(field) && str(row, field).equals(value)) {
                found.add(row);
            }
        }
        return found;
    }

    static JsonObject find(StubServer s, String list, String field, String value) {
        List<JsonObject> found = where(s, list, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    static JsonObject need(JsonObject row, String what) {
        if (row == null) {
            throw new Refused(404, what + "不存在");
        }
        return row;
    }

    /** A new row of name/value pairs, stamped with create_time now (seconds). */
    static JsonObject row(Object... pairs) {
        JsonObject row = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] instanceof Number) {
                row.addProperty((String) pairs[i], (Number) pairs[i + 1]);
            } else {
                row.addProperty((String) pairs[i], (String) pairs[i + 1]);
            }
        }
        row.addProperty("create_time", System.currentTimeMillis() / 1000);
        return row;
    }

    static String str(JsonObject row, String field) {
        return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsString() : "";
    }

    static String id(JsonObject user) {
        return str(user, "id");
    }
}
