// Test stand-in for the app's API server: the core (proxy + TLS listener, routing, stored state, sessions,
// verify codes, the exchanged RSA key). The areas register their routes through StubServer.Area.
package com.obvotec.house.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.crypto.Cipher;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class StubServer {

    /** A handler: answers the data of the envelope (a JsonElement, any object gson can write, or a Raw). */
    public interface Route {
        Object answer(Call c) throws Exception;
    }

    /** One area of the API; registers its routes on the server. */
    public interface Area {
        void register(StubServer server);
    }

    /** An answer sent as it is, outside the envelope (files). */
    public static class Raw {
        final byte[] bytes;
        final String type;

        public Raw(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    private static final Area[] AREAS = { new AccountRoutes(), new HouseRoutes(), new CircleRoutes(), new TopicRoutes(),
            new OrderRoutes(), new CouponRoutes() };

    public static final File DIR = new File("stubs/server");
    private static final char[] STORE_PASS = "stubpass".toCharArray();

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, List<JsonObject>> data = new LinkedHashMap<>();
    private final Set<String> sessions = new HashSet<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Random random = new Random();
    private final int wantedPort;
    private final SSLContext sslContext;
    private final X509Certificate certificate;
    private ServerSocket serverSocket;
    private PrivateKey privateKey;
    private PublicKey publicKey;
    private String tokenId;

    public StubServer(int port) throws Exception {
        wantedPort = port;
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(DIR, "stub.p12"))) {
            keyStore.load(in, STORE_PASS);
        }
        certificate = (X509Certificate) keyStore.getCertificate(keyStore.aliases().nextElement());
        // the JDK's own TLS, whatever providers the test host adds first
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keyStore, STORE_PASS);
        sslContext = SSLContext.getInstance("TLS", "SunJSSE");
        sslContext.init(kmf.getKeyManagers(), null, null);
        // data.json and one data-<area>.json per area
        File[] seeds = DIR.listFiles((dir, name) -> name.startsWith("data") && name.endsWith(".json"));
        Arrays.sort(seeds);
        for (File file : seeds) {
            try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                JsonObject seed = JsonParser.parseReader(reader).getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : seed.entrySet()) {
                    List<JsonObject> list = rows(entry.getKey());
                    for (JsonElement row : entry.getValue().getAsJsonArray()) {
                        list.add(row.getAsJsonObject());
                    }
                }
            }
        }
        for (Area area : AREAS) {
            area.register(this);
        }
    }

    /** Points this JVM's http and https proxies at the server and trusts its certificate for its names. */
    public static void install(StubServer server) throws Exception {
        String port = String.valueOf(server.getPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("stub", server.certificate);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        tmf.init(trust);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        final Set<String> names = new HashSet<>();
        for (List<?> name : server.certificate.getSubjectAlternativeNames()) {
            names.add(String.valueOf(name.get(1)));
        }
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> names.contains(host));
    }

    public void start() throws IOException {
        serverSocket = new ServerSocket(wantedPort, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    final Socket socket = serverSocket.accept();
                    Thread t = new Thread(() -> serve(socket), "stub-server-conn");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "stub-server");
        accept.setDaemon(true);
        accept.start();
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Registers a handler for a path such as "house/config.html"; a path ending in "/" takes every path below it. */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** The stored rows of a named list (seeded from data.json), live: what is added here is read back later. */
    public synchronized List<JsonObject> rows(String name) {
        List<JsonObject> list = data.get(name);
        if (list == null) {
            list = new ArrayList<>();
            data.put(name, list);
        }
        return list;
    }

    /** One more than the highest numeric "id" of the named rows. */
    public String nextId(String name) {
        long max = 0;
        for (JsonObject row : rows(name)) {
            if (row.has("id")) {
                max = Math.max(max, row.get("id").getAsLong());
            }
        }
        return String.valueOf(max + 1);
    }

    /** Makes and keeps a new 6-digit verify code for the number (the SMS). */
    public synchronized String newCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        return code;
    }

    /** The last code sent to the number, as its owner reads it from the SMS. */
    public synchronized String codeFor(String phone) {
        return codes.get(phone);
    }

    /** True when the code is the one sent to the number; a code is good once. */
    public synchronized boolean takeCode(String phone, String code) {
        if (code != null && code.equals(codes.get(phone))) {
            codes.remove(phone);
            return true;
        }
        return false;
    }

    /** The landlord service reviews an order: 2 approves it, 3 refuses it with the memo, 6 marks it for renewal. */
    public synchronized void reviewOrder(String orderId, int status, String memo) {
        OrderRoutes.review(this, orderId, status, memo);
    }

    public synchronized void startSession(String customerId) {
        sessions.add(customerId);
    }

    public synchronized void endSession(String customerId) {
        sessions.remove(customerId);
    }

    public synchronized boolean hasSession(String session) {
        return sessions.contains(session);
    }

    /** Keeps the app's private key (sent as Base64 of the Base64 PKCS#8 text) and derives its public key. */
    public synchronized void setKey(String priKey, String tokenId) throws Exception {
        String pkcs8 = new String(Base64.getMimeDecoder().decode(priKey), StandardCharsets.UTF_8);
        KeyFactory factory = KeyFactory.getInstance("RSA");
        RSAPrivateCrtKey key = (RSAPrivateCrtKey) factory.generatePrivate(
                new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(pkcs8)));
        privateKey = key;
        publicKey = factory.generatePublic(new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent()));
        this.tokenId = tokenId;
    }

    public synchronized String getTokenId() {
        return tokenId;
    }

    /** Reads a value the app encrypted (RSA/ECB/PKCS1Padding, Base64). */
    public synchronized String decrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Refused(400, "数据解密失败");
        }
    }

    /** Hides a value for the app to decrypt with its private key. */
    public synchronized String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new Refused(400, "数据加密失败");
        }
    }

    private void serve(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            String line = readLine(in);
            if (line != null && line.startsWith("CONNECT ")) {
                readHeaders(in);
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                // A real HTTP proxy answers CONNECT by tunnelling bytes to the named host. Here
                // TLS ends in this server with the stub certificate, so whatever host the client
                // asked for, this server's own routes answer.
                Socket tls = sslContext.getSocketFactory().createSocket(socket, null, true);
                exchange(tls.getInputStream(), tls.getOutputStream(), readLine(tls.getInputStream()), true);
            } else {
                exchange(in, out, line, false);
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    /** Answers the requests of one connection, from its first request line until the client closes it. */
    private void exchange(InputStream in, OutputStream out, String line, boolean secure) throws IOException {
        while (line != null) {
            Map<String, String> headers = readHeaders(in);
            String[] parts = line.split(" ");
            String target = parts[1];
            String host = headers.get("host");
            int scheme = target.indexOf("://");
            if (scheme >= 0) {
                int slash = target.indexOf('/', scheme + 3);
                host = target.substring(scheme + 3, slash < 0 ? target.length() : slash);
                target = slash < 0 ? "/" : target.substring(slash);
            }
            if (host != null && host.indexOf(':') >= 0) {
                host = host.substring(0, host.indexOf(':'));
            }
            Map<String, String> params = new LinkedHashMap<>();
            int q = target.indexOf('?');
            if (q >= 0) {
                parseForm(target.substring(q + 1), params);
                target = target.substring(0, q);
            }
            byte[] body = readBody(in, headers);
            String type = headers.get("content-type");
            if (type != null && type.contains("x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            String path = target.replaceFirst("^/+", "");
            Object answer = dispatch(new Call(this, parts[0], host, path, secure, params));
            Raw raw = answer instanceof Raw ? (Raw) answer
                    : new Raw(gson.toJson((JsonElement) answer).getBytes(StandardCharsets.UTF_8),
                    "application/json; charset=utf-8");
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + raw.type + "\r\nContent-Length: " + raw.bytes.length
                    + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(raw.bytes);
            out.flush();
            line = readLine(in);
        }
    }

    /** The envelope {"status","data","message"} of a call, or the Raw its route answered. */
    private Object dispatch(Call call) {
        JsonObject envelope = new JsonObject();
        try {
            Route route = routes.get(call.path);
            if (route == null) {
                String best = null;
                for (String key : routes.keySet()) {
                    if (key.endsWith("/") && call.path.startsWith(key) && (best == null || key.length() > best.length())) {
                        best = key;
                    }
                }
                route = best == null ? null : routes.get(best);
            }
            if (route == null) {
                throw new Refused(404, "接口不存在: " + call.path);
            }
            Object data;
            synchronized (this) {
                data = route.answer(call);
            }
            if (data instanceof Raw) {
                return data;
            }
            envelope.addProperty("status", 200);
            envelope.add("data", data == null ? new JsonPrimitive("")
                    : data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
            envelope.addProperty("message", "");
        } catch (Refused e) {
            envelope.addProperty("status", e.status);
            envelope.addProperty("data", "");
            envelope.addProperty("message", e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            envelope.addProperty("status", 500);
            envelope.addProperty("data", "");
            envelope.addProperty("message", "服务器错误: " + e);
        }
        return envelope;
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** A line up to CRLF, read byte by byte so that nothing past it is taken from the stream; null at the end. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != '\n') {
            if (b < 0) {
                return line.size() == 0 ? null : line.toString("UTF-8");
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString("UTF-8");
    }

    /** Headers with lower-case names, up to the empty line. */
    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new HashMap<>();
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
        }
        return headers;
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            int size;
            while ((size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0) {
                copy(in, body, size);
                readLine(in);
            }
            readHeaders(in);
        } else if (headers.containsKey("content-length")) {
            copy(in, body, Integer.parseInt(headers.get("content-length")));
        }
        return body.toByteArray();
    }

    private static void copy(InputStream in, ByteArrayOutputStream out, int size) throws IOException {
        byte[] buf = new byte[8192];
        while (size > 0) {
            int n = in.read(buf, 0, Math.min(buf.length, size));
            if (n < 0) {
                throw new IOException("body cut short");
            }
            out.write(buf, 0, n);
            size -= n;
        }
    }
}
