// Test stand-in for the app's API server: config, versions, key exchange, verify codes, login and logout, the
// profile (modify, viewinfo, change of phone) and the uploaded avatars.
package com.obvotec.house.stub;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AccountRoutes implements StubServer.Area {

    private static final String APK_PATH = "download/house-";
    private static final String WRONG_CODE = "验证码不正确或已失效";

    @Override
    public void register(final StubServer s) {
        s.route("house/config.html", c -> s.rows("configs"));
        s.route("status/version.html", this::version);
        s.route("download/", this::apk);
        s.route("status/versions.html", c -> {
            s.setKey(c.param("priKey"), c.param("Token_id"));
            JsonObject answer = new JsonObject();
            answer.addProperty("Token_id", s.getTokenId());
            return answer;
        });
        s.route("common/sendcode.html", c -> {
            s.newCode(c.param("phoneNumber"));
            JsonObject answer = new JsonObject();
            answer.addProperty("phoneNumber", c.param("phoneNumber"));
            return answer;
        });
        s.route("customer/login.html", this::login);
        s.route("customer/logout.html", c -> {
            s.endSession(c.user().get("id").getAsString());
            return "";
        });
        s.route("customer/modify.html", c -> {
            JsonObject user = c.user();
            for (String field : PROFILE) {
                if (c.param(field) != null) {
                    user.addProperty(field, c.param(field));
                }
            }
            return "";
        });
        s.route("customer/viewinfo.html", c -> {
            String id = c.param("customer_id") != null ? c.param("customer_id") : c.user().get("id").getAsString();
            for (JsonObject u : s.rows("users")) {
                if (id.equals(u.get("id").getAsString())) {
                    JsonObject answer = u.deepCopy();
                    answer.remove("phoneNumber");
                    return answer;
                }
            }
            throw new Refused(404, "用户不存在");
        });
        s.route("customer/updatemobile.html", this::updateMobile);
        s.route("head/app/upload", c -> {
            c.user();
            String name = c.param("fileName");
            JsonObject image = new JsonObject();
            image.addProperty("id", s.nextId("avatars"));
            image.addProperty("path", "head/" + image.get("id").getAsString() + name.substring(name.lastIndexOf('.')));
            image.addProperty("data", c.param("data"));
            s.rows("avatars").add(image);
            JsonObject answer = new JsonObject();
            answer.addProperty("imgId", image.get("id").getAsString());
            answer.addProperty("imgUrl", (c.secure ? "https://" : "http://") + c.host + "/" + image.get("path").getAsString());
            return answer;
        });
        s.route("head/", AccountRoutes::image);
    }

    private static final String[] PROFILE = { "name", "sex", "gender", "avatar", "age_type_no", "job_type_no",
            "const_type_no", "describe", "house_state" };

    /** An uploaded avatar at its path; a size suffix such as _65_65 before the extension is ignored. */
    private static Object image(Call c) {
        String path = c.path.replaceFirst("_\\d+_\\d+(\\.\\w+)$", "$1");
        for (JsonObject image : c.server.rows("avatars")) {
            if (path.equals(image.get("path").getAsString())) {
                return new StubServer.Raw(Base64.getMimeDecoder().decode(image.get("data").getAsString()),
                        "image/" + path.substring(path.lastIndexOf('.') + 1));
            }
        }
        throw new Refused(404, "文件不存在: " + c.path);
    }

    /** Both numbers come encrypted; the old one must be the user's, the code the one sent to the new one. */
    private Object updateMobile(Call c) {
        JsonObject user = c.user();
        String old = c.server.decrypt(c.param("oldPhoneNumber"));
        String phone = c.server.decrypt(c.param("phoneNumber"));
        if (!old.equals(user.get("phoneNumber").getAsString())) {
            throw new Refused(400, "原手机号不正确");
        }
        for (JsonObject u : c.server.rows("users")) {
            if (phone.equals(u.get("phoneNumber").getAsString())) {
                throw new Refused(400, "该手机号已被使用");
            }
        }
        if (!c.server.takeCode(phone, c.param("verCode"))) {
            throw new Refused(400, WRONG_CODE);
        }
        user.addProperty("phoneNumber", phone);
        return "";
    }

    /** UpdateRel of the newest version against the app's (the param versionName, else the "current" one). */
    private Object version(Call c) {
        JsonObject latest = null;
        String current = c.param("versionName");
        for (JsonObject v : c.server.rows("versions")) {
            if (latest == null || compare(name(v), name(latest)) > 0) {
                latest = v;
            }
            if (c.param("versionName") == null && v.has("current") && v.get("current").getAsBoolean()) {
                current = name(v);
            }
        }
        boolean newer = compare(name(latest), current) > 0;
        JsonObject rel = new JsonObject();
        rel.addProperty("updateType", newer ? 0 : 2);
        rel.addProperty("curVer", name(latest));
        rel.addProperty("content", newer ? latest.get("content").getAsString() : "");
        rel.addProperty("url", newer ? (c.secure ? "https://" : "http://") + c.host + "/" + APK_PATH + name(latest)
                + ".apk" : "");
        return rel;
    }

    /** The package of a stored version, at the url that version.html answered. */
    private Object apk(Call c) throws IOException {
        for (JsonObject v : c.server.rows("versions")) {
            if (c.path.equals(APK_PATH + name(v) + ".apk")) {
                // The package built here is a zip holding only version.txt, with the version name
                // and its content text, so unlike a real Android package it has no manifest or
                // compiled code and Android cannot install it.
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ZipOutputStream zip = new ZipOutputStream(bytes);
                zip.putNextEntry(new ZipEntry("version.txt"));
                zip.write((name(v) + "\n" + v.get("content").getAsString()).getBytes(StandardCharsets.UTF_8));
                zip.close();
                return new StubServer.Raw(bytes.toByteArray(), "application/vnd.android.package-archive");
            }
        }
        throw new Refused(404, "文件不存在: " + c.path);
    }

    private Object login(Call c) {
        String phone = c.server.decrypt(c.param("phoneNumber"));
        if (!c.server.takeCode(phone, c.param("verCode"))) {
            throw new Refused(400, WRONG_CODE);
        }
        JsonObject user = null;
        for (JsonObject u : c.server.rows("users")) {
            if (phone.equals(u.get("phoneNumber").getAsString())) {
                user = u;
            }
        }
        if (user == null) {
            user = new JsonObject();
            user.addProperty("id", c.server.nextId("users"));
            user.addProperty("name", "");
            user.addProperty("phoneNumber", phone);
            user.addProperty("sex", "");
            user.addProperty("gender", "");
            user.addProperty("avatar", "");
            user.addProperty("age_type_no", "");
            user.addProperty("job_type_no", "");
            user.addProperty("const_type_no", "");
            user.addProperty("describe", "");
            user.addProperty("house_state", -1);
            user.addProperty("channel", c.param("channel"));
            c.server.rows("users").add(user);
        }
        String id = user.get("id").getAsString();
        c.server.startSession(id);
        JsonObject answer = user.deepCopy();
        answer.addProperty("session", id);
        answer.addProperty("phoneNumber", c.server.encrypt(phone));
        return answer;
    }

    private static String name(JsonObject version) {
        return version.get("versionName").getAsString();
    }

    /** Compares dotted version names part by part as numbers. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }
}
