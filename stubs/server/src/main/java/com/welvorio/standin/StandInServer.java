// Stand-in for the app's server (API v4/v5, also the older Java screens' calls), its search
// service (Algolia-style query API), its analytics collector, the College+ web checkout page, the
// TrueX bid service, the terms/privacy pages and the image host, written for this project.
// HTTPS on 127.0.0.1 with the localhost key that the build makes (target/localhost.p12).
package com.welvorio.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.welvorio.standin.Json.Obj;

import static com.welvorio.standin.StandInData.cast;
import static com.welvorio.standin.StandInData.obj;

public final class StandInServer {
    private static final String JSON = "application/json; charset=utf-8", HTML = "text/html; charset=utf-8";
    private final HttpsServer server;
    private final ExecutorService pool;
    private final StandInData data;
    private final String baseUrl;
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private volatile String failNext;

    private StandInServer(HttpsServer server, ExecutorService pool) {
        this.server = server;
        this.pool = pool;
        this.baseUrl = System.getProperty("standin.baseUrl", "https://standin.localhost:" + server.getAddress().getPort());
        this.data = new StandInData(baseUrl);
    }

    /**
     * Serves on 127.0.0.1:port (0 picks a free port). The key store (PKCS12, password changeit) is
     * named by -Dstandin.keystore, else by -Djavax.net.ssl.trustStore: one localhost.p12 is both.
     */
    public static StandInServer start(int port) throws Exception {
        System.setProperty("java.awt.headless", "true");
        String path = System.getProperty("standin.keystore", System.getProperty("javax.net.ssl.trustStore"));
        if (path == null) throw new IllegalStateException("Pass -Dstandin.keystore=<stubs/server/target/localhost.p12>");
        char[] password = System.getProperty("standin.keystorePassword",
                System.getProperty("javax.net.ssl.trustStorePassword", "changeit")).toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 64);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        ExecutorService pool = Executors.newFixedThreadPool(6, r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        StandInServer s = new StandInServer(https, pool);
        https.createContext("/", s::handle);
        https.setExecutor(pool);
        https.start();
        return s;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("Stand-in server listening on " + s.baseUrl());
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------- calls for tests

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return baseUrl; }

    /** Reloads the data file and forgets tokens, posts, ratings, paid purchases and analytics. */
    public void reset() { failNext = null; data.reset(); }

    /** The next request whose path ends with pathEnd answers 500 Server Error, as a failing server would. */
    public void failNext(String pathEnd) { failNext = pathEnd; }

    /** Only this call makes a purchase token answer "active"; by default every purchase is unpaid. */
    public void markPurchaseTokenPaid(String token) { data.markPaid(token); }

    /** The stored analytics events, one per pageview_id (a later post of the same id replaces it). */
    public List<Map<String, Object>> analyticsEvents() { return cast(Json.parse(analyticsEventsJson())); }

    public String analyticsEventsJson() { return Json.write(data.analyticsEvents()); }

    /** The next TrueX bid answer (a JSON array); later requests answer [] again. */
    public void setTrueXBid(String jsonArray) { data.setTrueXBid(jsonArray); }

    /** The link the last reset-password call for this email made (the "domain" it answered), or null. */
    public String resetLink(String email) { return data.resetLink(email); }

    /** Bodies posted to feedback/ and to request-textbook/ or textbook-request/. */
    public List<Map<String, Object>> feedbackPosts() { return cast(Json.parse(Json.write(data.feedbackPosts()))); }

    public List<Map<String, Object>> textbookRequests() { return cast(Json.parse(Json.write(data.textbookRequests()))); }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) {
        try {
            String failing = failNext;
            if (failing != null && ex.getRequestURI().getPath().endsWith(failing)) {
                failNext = null;
                throw new IllegalStateException("the test asked this request to fail");
            }
            route(ex);
        } catch (StandInData.Fail f) {
            error(ex, f.status, f.title, f.getMessage());
        } catch (IllegalArgumentException | ClassCastException e) {
            error(ex, 400, "Bad Request", "The request could not be read: " + e.getMessage());
        } catch (Exception e) {
            error(ex, 500, "Server Error", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private static void error(HttpExchange ex, int status, String title, String message) {
        try {
            send(ex, status, JSON, Json.write(obj("error", obj("title", title, "message", message, "status_code", status))));
        } catch (IOException ignored) {
            // the client went away
        }
    }

    private static void send(HttpExchange ex, int status, String type, Object body) throws IOException {
        byte[] bytes = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    static Map<String, String> form(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            if (!pair.isEmpty()) m.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String html(String title, String body) {
        return "<!doctype html><html><head><meta name=\"viewport\" content=\"width=device-width\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private void route(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        List<String> seg = new ArrayList<>();
        for (String s : ex.getRequestURI().getRawPath().split("/"))
            if (!s.isEmpty()) seg.add(URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8));
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        Object parsed = text.isEmpty() ? null : Json.parse(text);
        if (parsed != null && !(parsed instanceof Map)) throw StandInData.bad("The request body should be a JSON object.");
        Obj body = cast(parsed);
        String path = String.join("/", seg);

        if (path.matches("api/v[45]/.+")) {
            Object answer = api(method, seg.subList(2, seg.size()), query, body, ex);
            send(ex, method.equals("POST") && seg.get(2).equals("comments") ? 201 : 200, JSON, Json.write(answer));
        } else if (path.matches("images/[^/]+") && method.equals("GET")) {
            send(ex, 200, "image/png", image(seg.get(1).replaceFirst("\\.png$", "")));
        } else if (path.equals("logevent/v3") && method.equals("POST")) {
            send(ex, 200, JSON, Json.write(data.logEvents(body)));
        } else if (path.matches("1/indexes/[^/]+") && method.equals("GET")) {
            send(ex, 200, JSON, Json.write(search(query.containsKey("params") ? form(query.get("params")) : query)));
        } else if (path.matches("1/indexes/[^/]+/query") && method.equals("POST")) {
            send(ex, 200, JSON, Json.write(search(form(body == null ? null : (String) body.get("params")))));
        } else if (path.equals("payment/college-plus-mobile")) {
            send(ex, 200, HTML, checkoutPage(query));
        } else if (path.equals("terms") || path.equals("privacy")) {
            send(ex, 200, HTML, html(path.equals("terms") ? "Terms of use" : "Privacy policy", "<p>The stand-in server has none.</p>"));
        } else if (path.equals("truex/v2")) {
            send(ex, 200, JSON, data.takeTrueXBid());
        } else {
            throw StandInData.notFound();
        }
    }

    private Object api(String method, List<String> seg, Map<String, String> query, Obj body, HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String arg = seg.size() > 1 ? seg.get(1) : null;
        boolean get = method.equals("GET"), post = method.equals("POST"), one = seg.size() == 1, two = seg.size() == 2;
        switch (seg.get(0)) {
            case "verify-email": if (post) return data.verifyEmail(body); break;
            case "register-or-login": if (post) return data.registerOrLogin(body); break;
            case "providers-auth": if (post) return data.providersAuth(body); break;
            case "set-password": if (post) return data.setPassword(body); break;
            case "reset-password": if (post) return data.resetPassword(body); break;
            case "current-user": if (get) return data.currentUser(auth); break;
            case "users":
                if (get && "me".equals(arg)) return data.currentUser(auth);
                if (get && "refresh_token".equals(arg)) return data.refreshToken(query.get("access_token"));
                break;
            case "logout": if (get || post) return data.logout(auth); break;
            case "bookmarks": // POST adds, GET or DELETE removes; GET without an ISBN lists
                if (one && get) return data.currentUser(auth);
                if (two && post) return data.bookmark(auth, arg, true);
                if (two && (get || method.equals("DELETE"))) return data.bookmark(auth, arg, false);
                break;
            case "subject": if (get) return one ? data.subjects() : data.subject(arg, query); break;
            case "textbook": if (get && two) return data.textbook(arg); break;
            case "page": if (get && two) return data.page(arg); break;
            case "exercise": if (get) return data.exercise(arg); break; // also exercise/{id}/solution/
            case "assignment": if (post) return data.assignment(body); break;
            case "comment": if (get && "solution".equals(arg) && seg.size() == 3) return data.comments(seg.get(2)); break;
            case "comments":
                if (post) return data.postComment(auth, query.get("solution_id"), body);
                if (get) return data.comments(query.get("solution_id"));
                break;
            case "solutions": if (post && seg.size() == 3 && seg.get(2).equals("rating")) return data.rate(auth, arg, body); break;
            case "feedback": if (post) return data.feedback(body); break;
            case "request-textbook":
            case "textbook-request": if (post) return data.requestTextbook(body); break;
            case "ad-settings": if (get) return data.adSettings(ex.getRemoteAddress().getAddress().getHostAddress()); break;
            case "purchase": if (post) return data.purchase(auth, body); break;
            case "most-popular-textbooks": if (get) return data.mostPopular(query); break;
            default: throw StandInData.notFound();
        }
        throw new StandInData.Fail(405, "Method Not Allowed", "This method is not allowed here.");
    }

    /** Algolia query parameters: query, hitsPerPage (default 20), page (default 0). */
    private Map<String, Object> search(Map<String, String> params) {
        // Only query, hitsPerPage and page reach the data, so any other Algolia search parameter,
        // such as filters, facets or attributesToRetrieve, changes nothing here. In Algolia those
        // parameters narrow or reshape the hits.
        return data.search(params.get("query"), (int) StandInData.id(params.getOrDefault("hitsPerPage", "20")),
                (int) StandInData.id(params.getOrDefault("page", "0")));
    }

    /** The College+ checkout stand-in: it takes no payment and only offers closing. */
    private String checkoutPage(Map<String, String> query) {
        String who = "Not signed in.";
        if (!query.getOrDefault("access_token", "").isEmpty()) {
            try {
                who = "Signed in as " + data.user("JWT " + query.get("access_token")).get("email") + ".";
            } catch (StandInData.Fail f) {
                who = "Your session has expired.";
            }
        }
        return html("College+ checkout", "<p id=\"plan\">Plan: " + escape(query.getOrDefault("plan", "none")) + "</p><p id=\"who\">"
                + escape(who) + "</p><p>This stand-in server takes no payments.</p><button id=\"close\" "
                + "onclick=\"window.welvorioWebviewInterface.postMessage('closeWebview')\">Close</button>");
    }

    /** A PNG of one colour (chosen from the name), sized by a trailing _WxH in the name. */
    private byte[] image(String name) {
        return images.computeIfAbsent(name, n -> {
            int[] size = StandInData.size(n);
            BufferedImage img = new BufferedImage(Math.max(1, Math.min(size[0], 2000)), Math.max(1, Math.min(size[1], 2000)), BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((n.hashCode() & 0xffff) / 65535f, 0.45f, 0.85f);
            for (int y = 0; y < img.getHeight(); y++)
                for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return out.toByteArray();
        });
    }
}
