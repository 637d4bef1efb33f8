// Test stand-in for the app's API server: one request as a route sees it, with the session and paging helpers.
package com.obvotec.house.stub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Call {

    public final StubServer server;
    public final String method;
    /** The host the app named (the server answers every host alike). */
    public final String host;
    /** The path without its leading "/" and query, e.g. "house/config.html". */
    public final String path;
    /** True when the call came through CONNECT + TLS. */
    public final boolean secure;
    /** The query and form fields, decoded. */
    public final Map<String, String> params;

    Call(StubServer server, String method, String host, String path, boolean secure, Map<String, String> params) {
        this.server = server;
        this.method = method;
        this.host = host;
        this.path = path;
        this.secure = secure;
        this.params = params;
    }

    public String param(String name) {
        return params.get(name);
    }

    public int intParam(String name, int def) {
        String value = params.get(name);
        return value == null || value.isEmpty() ? def : Integer.parseInt(value);
    }

    public long longParam(String name, long def) {
        String value = params.get(name);
        return value == null || value.isEmpty() ? def : Long.parseLong(value);
    }

    /** The logged-in user of the call's session; an unknown or ended session is refused with 505. */
    public JsonObject user() {
        String session = params.get("session");
        if (session != null && server.hasSession(session)) {
            for (JsonObject user : server.rows("users")) {
                if (session.equals(user.get("id").getAsString())) {
                    return user;
                }
            }
        }
        throw new Refused(505, "登录已失效,请重新登录");
    }

    /**
     * A page by time cursor: "time" (0 = first page), "limit" (default 20), "sort" (-1 newest first and rows older
     * than the cursor, the default; 1 oldest first and rows newer than it), on the rows' timeField.
     */
    public List<JsonObject> page(List<JsonObject> rows, final String timeField) {
        long time = longParam("time", 0);
        int limit = intParam("limit", 20);
        boolean newestFirst = intParam("sort", -1) < 0;
        List<JsonObject> sorted = new ArrayList<>(rows);
        Collections.sort(sorted, (a, b) -> Long.compare(timeOf(a, timeField), timeOf(b, timeField)));
        if (newestFirst) {
            Collections.reverse(sorted);
        }
        List<JsonObject> page = new ArrayList<>();
        for (JsonObject row : sorted) {
            long t = timeOf(row, timeField);
            if (page.size() < limit && (time == 0 || (newestFirst ? t < time : t > time))) {
                page.add(row);
            }
        }
        return page;
    }

    /** A page by number: "pageno" (1 = first page) of "limit" rows (default 20), in the rows' order. */
    public List<JsonObject> pageNo(List<JsonObject> rows) {
        int limit = intParam("limit", 20);
        int from = Math.min(rows.size(), (intParam("pageno", 1) - 1) * limit);
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + limit)));
    }

    private static long timeOf(JsonObject row, String field) {
        return row.has(field) ? row.get(field).getAsLong() : 0;
    }
}
