// Test stand-in for the app's API server: topics and replies.
package com.obvotec.house.stub;

import static com.obvotec.house.stub.CircleRoutes.author;
import static com.obvotec.house.stub.CircleRoutes.find;
import static com.obvotec.house.stub.CircleRoutes.id;
import static com.obvotec.house.stub.CircleRoutes.me;
import static com.obvotec.house.stub.CircleRoutes.member;
import static com.obvotec.house.stub.CircleRoutes.need;
import static com.obvotec.house.stub.CircleRoutes.row;
import static com.obvotec.house.stub.CircleRoutes.str;
import static com.obvotec.house.stub.CircleRoutes.where;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class TopicRoutes implements StubServer.Area {

    @Override
    public void register(final StubServer s) {
        s.route("circle/post/list.html", c -> topics(c, where(s, "topics", "circle_id", c.param("circle_id"))));
        s.route("circle/member/postlist.html", c -> topics(c, where(s, "topics", "customer_id", c.param("user_id"))));
        s.route("circle/post/myjoinlist.html", c -> {
            String me = id(c.user());
            List<JsonObject> joined = new ArrayList<>();
            for (JsonObject topic : s.rows("topics")) {
                boolean replied = false;
                for (JsonObject reply : where(s, "replies", "post_id", str(topic, "id"))) {
                    replied |= str(reply, "customer_id").equals(me);
                }
                if (replied || str(topic, "customer_id").equals(me)) {
                    joined.add(topic);
                }
            }
            return topics(c, joined);
        });
        s.route("circle/post/hotnew.html", c -> {
            List<JsonObject> hot = new ArrayList<>(s.rows("topics"));
            hot.sort((a, b) -> replies(s, b) - replies(s, a));
            JsonObject answer = new JsonObject();
            answer.add("hot_list", list(c, hot.subList(0, Math.min(5, hot.size()))));
            answer.add("new_list", topics(c, s.rows("topics")));
            return answer;
        });
        s.route("circle/post/detail.html", c -> topic(c, need(find(s, "topics", "id", c.param("post_id")), "话题")));
        s.route("circle/post/replaylist.html", c -> {
            JsonArray replies = new JsonArray();
            for (JsonObject reply : c.page(where(s, "replies", "post_id", c.param("post_id")), "create_time")) {
                replies.add(reply(s, reply));
            }
            return replies;
        });
        s.route("circle/post/myreplaylist.html", c -> {
            String me = id(c.user());
            List<JsonObject> toMe = new ArrayList<>();
            for (JsonObject reply : where(s, "replies", "to_customer_id", me)) {
                if (!str(reply, "customer_id").equals(me)) {
                    toMe.add(reply);
                }
            }
            JsonArray replies = new JsonArray();
            for (JsonObject reply : c.page(toMe, "create_time")) {
                replies.add(reply(s, reply));
            }
            return replies;
        });
        s.route("v2/circle/post/replay.html", this::reply);
        s.route("circle/post/create.html", this::create);
        s.route("circle/post/delete.html", c -> {
            JsonObject topic = need(find(s, "topics", "id", c.param("post_id")), "话题");
            String me = id(c.user());
            JsonObject circle = find(s, "circles", "id", str(topic, "circle_id"));
            if (!str(topic, "customer_id").equals(me) && (circle == null || !str(circle, "customer_id").equals(me))) {
                throw new Refused(403, "只有作者和圈主可以删除话题");
            }
            s.rows("topics").remove(topic);
            s.rows("replies").removeAll(where(s, "replies", "post_id", str(topic, "id")));
            return "";
        });
    }

    /** Stores a reply; answers the topic's replies after the floor the app holds (-1: only the new one). */
    private Object reply(Call c) {
        StubServer s = c.server;
        String me = id(c.user());
        String content = c.param("reply_content");
        if (content == null || content.trim().length() < 2) {
            throw new Refused(400, "至少回复2个字哦");
        }
        JsonObject topic = need(find(s, "topics", "id", c.param("post_id")), "话题");
        String parentId = c.param("parent_id") == null ? "" : c.param("parent_id");
        JsonObject parent = parentId.isEmpty() ? topic : need(find(s, "replies", "id", parentId), "回复");
        List<JsonObject> replies = where(s, "replies", "post_id", str(topic, "id"));
        int floor = 0;
        for (JsonObject r : replies) {
            floor = Math.max(floor, r.get("reply_position").getAsInt());
        }
        JsonObject reply = row("id", s.nextId("replies"), "post_id", str(topic, "id"), "customer_id", me,
                "to_customer_id", str(parent, "customer_id"), "reply_content", content, "reply_position", floor + 1,
                "parent_id", parentId);
        s.rows("replies").add(reply);
        replies.add(reply);
        topic.addProperty("update_time", reply.get("create_time").getAsLong());
        int after = c.intParam("reply_position", 0);
        JsonArray list = new JsonArray();
        for (JsonObject r : replies) {
            if (after < 0 ? r == reply : r.get("reply_position").getAsInt() > after) {
                list.add(reply(s, r));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("replay_list", list);
        return answer;
    }

    /** Stores a topic of a circle the caller is in; image_urls are the ids of uploaded images. */
    private Object create(Call c) {
        StubServer s = c.server;
        String me = id(c.user());
        String circleId = str(need(find(s, "circles", "id", c.param("circle_id")), "圈子"), "id");
        if (member(s, circleId, me) == null) {
            throw new Refused(403, "请先加入圈子");
        }
        if (c.param("title") == null || c.param("title").trim().length() < 2 || c.param("describe") == null
                || c.param("describe").trim().length() < 5) {
            throw new Refused(400, "标题至少2个字，内容至少5个字");
        }
        JsonArray urls = new JsonArray();
        if (c.param("image_urls") != null) {
            for (JsonElement imgId : JsonParser.parseString(c.param("image_urls")).getAsJsonArray()) {
                urls.add(str(need(find(s, "circle_images", "id", imgId.getAsString()), "图片"), "url"));
            }
        }
        JsonObject topic = row("id", s.nextId("topics"), "circle_id", circleId, "customer_id", me, "title",
                c.param("title"), "describe", c.param("describe"), "main_url", urls.size() > 0 ? urls.get(0).getAsString() : "");
        topic.add("image_urls", urls);
        topic.add("update_time", topic.get("create_time"));
        s.rows("topics").add(topic);
        JsonObject answer = new JsonObject();
        answer.addProperty("post_id", str(topic, "id"));
        return answer;
    }

    /** A page of topics (by update_time) as TopicRel. */
    private static JsonArray topics(Call c, List<JsonObject> rows) {
        return list(c, c.page(rows, "update_time"));
    }

    private static JsonArray list(Call c, List<JsonObject> rows) {
        JsonArray list = new JsonArray();
        for (JsonObject topic : rows) {
            list.add(topic(c, topic));
        }
        return list;
    }

    /** TopicRel: the stored topic with its author, circle, reply count and the caller's in_state in the circle. */
    private static JsonObject topic(Call c, JsonObject row) {
        StubServer s = c.server;
        JsonObject rel = author(s, row.deepCopy(), str(row, "customer_id"));
        JsonObject circle = find(s, "circles", "id", str(row, "circle_id"));
        rel.addProperty("circel_title", circle == null ? "" : str(circle, "title"));
        rel.addProperty("circle_main_url", circle == null ? "" : str(circle, "main_url"));
        rel.addProperty("replay_cnt", replies(s, row));
        rel.addProperty("in_state", me(c) != null && member(s, str(row, "circle_id"), me(c)) != null ? 1 : 0);
        return rel;
    }

    private static int replies(StubServer s, JsonObject topic) {
        return where(s, "replies", "post_id", str(topic, "id")).size();
    }

    /** ReplyBean: the stored reply with its author, circle, and what it answers (a reply, else the topic). */
    private static JsonObject reply(StubServer s, JsonObject row) {
        JsonObject bean = author(s, row.deepCopy(), str(row, "customer_id"));
        JsonObject topic = find(s, "topics", "id", str(row, "post_id"));
        JsonObject parent = str(row, "parent_id").isEmpty() ? topic : find(s, "replies", "id", str(row, "parent_id"));
        JsonObject parentUser = parent == null ? null : find(s, "users", "id", str(parent, "customer_id"));
        bean.addProperty("circle_id", topic == null ? "" : str(topic, "circle_id"));
        bean.addProperty("parent_user_name", parentUser == null ? "" : str(parentUser, "name"));
        bean.addProperty("parent_content", parent == null ? "" : str(parent, parent == topic ? "title" : "reply_content"));
        return bean;
    }
}
