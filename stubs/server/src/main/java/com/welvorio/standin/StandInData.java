// Stand-in for the app's server (accounts, textbooks, exercises, comments, ratings, purchases),
// its search service and its analytics collector, written for this project. Every answer is
// computed from standin-data.json and from what earlier calls changed.
package com.welvorio.standin;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;

import com.welvorio.standin.Json.Obj;

/**
 * Serves fake answers for accounts, textbooks, exercises, comments, ratings, purchases, search,
 * analytics and ads from the data file. reset (run by the constructor) loads that file and indexes
 * it: textbooks by ISBN, each page id to its book, chapter, section and page, exercises and
 * solutions by id, and users by id. The same call clears everything later requests add: session
 * tokens, user ratings, paid purchase tokens, analytics, feedback, textbook requests, reset links
 * and the TrueX bid. The request methods are synchronized on the instance and report failures by
 * throwing Fail, which carries a status, a title and a message. Some steps depend on earlier
 * calls: a password can replace an existing one only after resetPassword, a purchase becomes
 * active only after markPaid, and a bid set by setTrueXBid is returned once by takeTrueXBid.
 */
final class StandInData {
    /** The text BookRequestViewModel looks for to tell "no such book". */
    static final String NOT_FOUND = "Could not find any resources for this particular request, please try again.";

    /** A failure, answered as {"error":{title,message,status_code}}. */
    static final class Fail extends RuntimeException {
        final int status;
        final String title;

        Fail(int status, String title, String message) {
            super(message);
            this.status = status;
            this.title = title;
        }
    }

    static Fail notFound() { return new Fail(404, "Not Found", NOT_FOUND); }

    static Fail bad(String message) { return new Fail(400, "Bad Request", message); }

    private static Fail unauthorized() { return new Fail(401, "Unauthorized", "Your session has expired. Please sign in again."); }

    private final String base;
    private Obj root;
    private final Map<String, Obj> books = new LinkedHashMap<>();
    private final Map<Long, Obj[]> pages = new LinkedHashMap<>(); // id -> book, chapter, section, page
    private final Map<Long, Obj> exercises = new LinkedHashMap<>();
    private final Map<Long, Obj> solutions = new HashMap<>();
    private final Map<Long, Obj> users = new LinkedHashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<Long, Map<Long, Double>> userRatings = new HashMap<>();
    private final Set<String> paidPurchaseTokens = new HashSet<>();
    private final Obj analytics = new Obj();
    private final List<Object> feedback = new ArrayList<>(), textbookRequests = new ArrayList<>();
    private final Map<String, String> resetLinks = new HashMap<>();
    private String trueXBid;

    StandInData(String base) {
        this.base = base;
        reset();
    }

    // ---------------------------------------------------------------- helpers

    @SuppressWarnings("unchecked")
    static <T> T cast(Object o) { return (T) o; }

    static Obj obj(Object... keysAndValues) {
        Obj m = new Obj();
        for (int k = 0; k < keysAndValues.length; k += 2) m.put((String) keysAndValues[k], keysAndValues[k + 1]);
        return m;
    }

    static long id(Object o) {
        if (o instanceof Number) return ((Number) o).longValue();
        try {
            return Long.parseLong(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            throw notFound();
        }
    }

    private static int num(Object o) { return (int) id(o); }

    private static List<Obj> list(Obj m, String key) {
        Object v = m == null ? null : m.get(key);
        return v == null ? new ArrayList<>() : cast(v);
    }

    private static String str(Obj m, String key) {
        Object v = m == null ? null : m.get(key);
        return v == null ? null : v.toString().trim();
    }

    private static String required(Obj m, String key) {
        String v = str(m, key);
        if (v == null || v.isEmpty()) throw bad("The field \"" + key + "\" is required.");
        return v;
    }

    private static boolean bool(Obj m, String key) {
        String v = str(m, key);
        return "true".equalsIgnoreCase(v) || "1".equals(v);
    }

    synchronized void reset() {
        try (InputStream in = StandInData.class.getResourceAsStream("/standin-data.json")) {
            root = cast(Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read standin-data.json from the class path", e);
        }
        for (Map<?, ?> m : List.of(books, pages, exercises, solutions, users, tokens, userRatings, analytics, resetLinks)) m.clear();
        paidPurchaseTokens.clear();
        feedback.clear();
        textbookRequests.clear();
        trueXBid = null;
        for (Obj b : list(root, "textbooks")) {
            books.put(str(b, "isbn"), b);
            for (Obj c : list(b, "chapters"))
                for (Obj s : list(c, "sections"))
                    for (Obj p : list(s, "pages")) pages.put(id(p.get("id")), new Obj[]{b, c, s, p});
        }
        for (Obj e : list(root, "exercises")) {
            exercises.put(id(e.get("id")), e);
            for (Obj s : list(e, "solutions")) solutions.put(id(s.get("id")), s);
        }
        for (Obj u : list(root, "users")) users.put(id(u.get("id")), u);
    }

    // ---------------------------------------------------------------- rendering

    String image(String name) {
        if (name == null || name.isEmpty()) return null;
        return name.startsWith("http") ? name : base + "/images/" + name + ".png";
    }

    /** The size given by a trailing _WxH in an image name; 64x64 otherwise. */
    static int[] size(String name) {
        try {
            String wh = name.substring(name.lastIndexOf('_') + 1);
            int x = wh.indexOf('x');
            return new int[]{Integer.parseInt(wh.substring(0, x)), Integer.parseInt(wh.substring(x + 1))};
        } catch (RuntimeException e) {
            return new int[]{64, 64};
        }
    }

    /** "r1_200x60" -> "r1-large_400x120" */
    private static String large(String name) {
        if (name == null) return null;
        int[] s = size(name);
        return name.replaceFirst("_\\d+x\\d+$", "") + "-large_" + s[0] * 2 + "x" + s[1] * 2;
    }

    /** key_url, key_width, key_height: "" and 0 when there is no image (the app reads them all). */
    private void putImage(Obj m, String key, String name) {
        int[] s = name == null ? new int[]{0, 0} : size(name);
        m.putAll(obj(key + "_url", name == null ? "" : image(name), key + "_width", s[0], key + "_height", s[1]));
    }

    /** The app shows text when there is any, else the image: a LaTeX part with a rendered image goes out as image only. */
    private static String shownText(Obj m, String text, String latex, String image) {
        return bool(m, latex) && m.get(image) != null ? "" : String.valueOf(m.getOrDefault(text, ""));
    }

    Obj userJson(Obj u) {
        String first = Objects.toString(u.get("first_name"), ""), last = Objects.toString(u.get("last_name"), "");
        String display = (first + " " + last).trim();
        return obj("id", num(u.get("id")), "username", u.get("username"),
                "display_name", display.isEmpty() ? u.get("username") : display,
                "profile_picture", image(str(u, "profile_picture")), "first_name", first, "last_name", last,
                "email", u.get("email"), "pro", bool(u, "pro"), "is_high_school_premium", bool(u, "is_high_school_premium"),
                "is_college_premium", bool(u, "is_college_premium"), "google_token", u.get("google_token"));
    }

    private Obj textbookJson(Obj b) {
        long bid = id(b.get("id"));
        return obj("id", (int) bid, "isbn", b.get("isbn"), "title", b.get("title"), "authors", b.get("authors"),
                "author_names", b.get("authors"), "publisher", b.get("publisher"),
                "cover_image", image("cover" + bid + "_300x400"), "cover_image_thumbnail", image("cover" + bid + "_150x200"),
                "is_premium", bool(b, "is_premium"), "resource_uri", "/api/v4/textbook/" + b.get("isbn"));
    }

    private Obj book(String isbn) {
        Obj b = isbn == null ? null : books.get(isbn.replace("-", "").trim());
        if (b == null) throw notFound();
        return b;
    }

    /** The mean of the data's ratings and the users' ratings, 0 when there are none. */
    private double rating(long solutionId) {
        List<Double> all = new ArrayList<>();
        for (Object r : list(solutions.get(solutionId), "ratings")) all.add(((Number) r).doubleValue());
        all.addAll(userRatings.getOrDefault(solutionId, Map.of()).values());
        return Math.round(all.stream().mapToDouble(d -> d).average().orElse(0) * 100) / 100.0;
    }

    private List<Obj> commentsOf(long solutionId) {
        List<Obj> out = new ArrayList<>();
        for (Obj c : list(root, "comments")) if (id(c.get("solution")) == solutionId) out.add(c);
        return out;
    }

    private Obj solutionJson(Obj s) {
        long sid = id(s.get("id"));
        List<Object> cells = new ArrayList<>();
        int y = 2; // the app numbers steps y - 1 in column x = 1
        for (Obj c : list(s, "cells")) {
            String img = str(c, "image");
            boolean latex = bool(c, "latex");
            Obj cell = obj("x", 1, "y", y++, "text_contents", shownText(c, "text", "latex", "image"), "contains_latex", latex);
            putImage(cell, "image", latex ? img : null);
            putImage(cell, "image_large", latex ? large(img) : null);
            putImage(cell, "alt_image", latex ? null : img); // a figure beside the text
            cells.add(cell);
        }
        String result = str(s, "result_image");
        Obj m = obj("id", (int) sid, "cells", cells,
                "result_text_contents", shownText(s, "result", "result_latex", "result_image"),
                "result_contains_latex", bool(s, "result_latex"));
        putImage(m, "result_image", result);
        putImage(m, "result_image_large", large(result));
        Obj author = users.get(id(s.get("user")));
        m.putAll(obj("num_comments", commentsOf(sid).size(), "rating", rating(sid), "user", author == null ? null : userJson(author)));
        return m;
    }

    private Obj exerciseSummary(Obj e) {
        Obj[] where = pages.get(id(e.get("page")));
        Obj top = null;
        for (Obj s : list(e, "solutions"))
            if (top == null || rating(id(s.get("id"))) > rating(id(top.get("id")))) top = s;
        String img = top == null ? null : str(top, "result_image");
        int[] s = img == null ? null : size(img);
        return obj("id", num(e.get("id")), "name", e.get("name"), "section_name", where[2].get("name"),
                "page_number", where[3].get("name"), "page_id", num(e.get("page")),
                "number_of_solutions", list(e, "solutions").size(),
                "top_solution_result_text_contents", top == null ? null : shownText(top, "result", "result_latex", "result_image"),
                "top_solution_result_image_url", image(img),
                "top_solution_result_image_width", s == null ? null : s[0], "top_solution_result_image_height", s == null ? null : s[1],
                "top_solution_result_image_large_url", image(large(img)),
                "top_solution_result_image_large_width", s == null ? null : s[0] * 2,
                "top_solution_result_image_large_height", s == null ? null : s[1] * 2,
                "resource_uri", "/api/v4/exercise/" + e.get("id"));
    }

    private List<Obj> exercisesOfPage(long pageId) {
        List<Obj> out = new ArrayList<>();
        for (Obj e : exercises.values()) if (id(e.get("page")) == pageId) out.add(e);
        return out;
    }

    // ---------------------------------------------------------------- accounts

    private static String bareToken(String authorization) {
        return authorization == null ? "" : authorization.trim().replaceFirst("(?i)^(JWT|Bearer)\\s+", "");
    }

    /** The user of "Authorization: JWT <token>", or 401. */
    synchronized Obj user(String authorization) {
        Long uid = tokens.get(bareToken(authorization));
        if (uid == null || !users.containsKey(uid)) throw unauthorized();
        return users.get(uid);
    }

    private Obj userByEmail(String email) {
        for (Obj u : users.values()) if (email != null && email.equalsIgnoreCase(str(u, "email"))) return u;
        return null;
    }

    private Obj userAndBookmarks(Obj u) {
        List<Object> marks = new ArrayList<>();
        for (Object isbn : list(u, "bookmarks")) if (books.containsKey(isbn)) marks.add(textbookJson(books.get(isbn)));
        return obj("user", userJson(u), "bookmarks", marks);
    }

    private Obj session(Obj u) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, id(u.get("id")));
        Obj m = obj("token", token);
        m.putAll(userAndBookmarks(u));
        return m;
    }

    private Obj createUser(String email, String password, String first, String last) {
        long uid = Collections.max(users.keySet()) + 1;
        String stem = email == null ? "user" : email.replaceFirst("@.*", "").replaceAll("[^A-Za-z0-9._]", "");
        String name = stem.isEmpty() ? "user" : stem;
        for (int n = 2; userByName(name); n++) name = stem + n;
        Obj u = obj("id", uid, "username", name, "first_name", first, "last_name", last, "email", email,
                "password", password, "bookmarks", new ArrayList<>());
        users.put(uid, u);
        return u;
    }

    private boolean userByName(String name) {
        return users.values().stream().anyMatch(u -> name.equalsIgnoreCase(str(u, "username")));
    }

    private static void checkNew(String email, String password) {
        if (email != null && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw bad("Please enter a valid email address.");
        if (password.length() < 6) throw bad("Passwords should be at least 6 characters.");
    }

    synchronized Obj verifyEmail(Obj body) {
        Obj u = userByEmail(required(body, "email"));
        return obj("email", str(body, "email"), "status", u == null ? "NOT_EXISTS" : u.get("password") != null ? "EXISTS" : "EXISTS_FB");
    }

    /** Signs in a known email (checking the password) or registers a new one. */
    synchronized Obj registerOrLogin(Obj body) {
        String email = required(body, "email"), password = required(body, "password");
        Obj u = userByEmail(email);
        if (u == null) {
            checkNew(email, password);
            u = createUser(email, password, "", "");
        } else if (u.get("password") == null) {
            throw new Fail(400, "Sign in failed", "This account signs in with Facebook or Google. Use that button, or reset your password.");
        } else if (!password.equals(u.get("password"))) {
            throw new Fail(401, "Sign in failed", "The email or password you entered is incorrect.");
        }
        return session(u);
    }

    /** {"facebook":{user,access_token,access_user_id}} or {"google":{user,google_user_id,id_token,access_token}}. */
    synchronized Obj providersAuth(Obj body) {
        Obj fb = cast(body == null ? null : body.get("facebook")), google = cast(body == null ? null : body.get("google"));
        Obj provider = fb != null ? fb : google;
        if (provider == null) throw bad("Expected a \"facebook\" or \"google\" object.");
        Obj info = cast(provider.get("user"));
        String idKey = fb != null ? "facebook_id" : "google_user_id";
        String providerId = required(provider, fb != null ? "access_user_id" : "google_user_id");
        required(provider, "access_token");
        String email = str(info, "email");
        if (google != null && email == null) throw bad("The Google account has no email address.");
        Obj u = users.values().stream().filter(c -> providerId.equals(str(c, idKey))).findFirst().orElse(userByEmail(email));
        if (u == null) u = createUser(email, null, str(info, "first_name"), str(info, "last_name"));
        u.put(idKey, providerId);
        if (google != null) u.put("google_token", str(google, "access_token"));
        if (u.get("profile_picture") == null) u.put("profile_picture", str(info, "profile_picture"));
        return session(u);
    }

    /** Makes the reset link an email would carry; "domain" is that link, which the app compares with the deep link it was opened with. */
    synchronized Obj resetPassword(Obj body) {
        Obj u = userByEmail(required(body, "email"));
        if (u == null) throw new Fail(404, "Not Found", "There is no account with this email address.");
        String link = base + "/reset-password/" + UUID.randomUUID() + "/" + UUID.randomUUID().toString().replace("-", "");
        resetLinks.put(str(u, "email").toLowerCase(Locale.ROOT), link);
        return obj("email", u.get("email"), "domain", link, "message", "We sent a link to reset your password to " + u.get("email") + ".");
    }

    synchronized String resetLink(String email) {
        return email == null ? null : resetLinks.get(email.trim().toLowerCase(Locale.ROOT));
    }

    /** Sets the password after a reset request (or for an account without one); an unknown email is registered. */
    synchronized Obj setPassword(Obj body) {
        String email = required(body, "email"), password = required(body, "password");
        checkNew(null, password);
        Obj u = userByEmail(email);
        if (u == null) {
            checkNew(email, password);
            u = createUser(email, password, "", "");
        } else if (resetLinks.remove(email.toLowerCase(Locale.ROOT)) == null && u.get("password") != null) {
            throw new Fail(403, "Forbidden", "Request a password reset first.");
        }
        u.put("password", password);
        return obj("email", u.get("email"), "status", "PASSWORD_SET", "user", userJson(u));
    }

    synchronized Obj currentUser(String authorization) { return userAndBookmarks(user(authorization)); }

    /** A live token is swapped for a new one; an unknown or signed-out one answers sign_out. */
    synchronized Obj refreshToken(String raw) {
        if (raw == null || raw.isEmpty()) throw bad("The parameter \"access_token\" is required.");
        Long uid = tokens.remove(bareToken(raw));
        if (uid == null || !users.containsKey(uid)) return obj("access_token", null, "refreshed", false, "sign_out", true);
        return obj("access_token", session(users.get(uid)).get("token"), "refreshed", true, "sign_out", false);
    }

    synchronized Obj logout(String authorization) {
        user(authorization);
        tokens.remove(bareToken(authorization));
        return obj("logged_out", true);
    }

    // ---------------------------------------------------------------- bookmarks and content

    synchronized Obj bookmark(String authorization, String isbn, boolean add) {
        Obj u = user(authorization);
        Object key = book(isbn).get("isbn");
        List<Object> marks = cast(u.get("bookmarks"));
        marks.remove(key);
        if (add) marks.add(0, key);
        return userAndBookmarks(u);
    }

    private Obj subjectJson(Obj s) {
        List<Object> kids = new ArrayList<>();
        for (Obj c : list(s, "children")) kids.add(subjectJson(c));
        return obj("id", num(s.get("id")), "name", s.get("name"), "resource_uri", "/api/v4/subject/" + s.get("id"), "children", kids);
    }

    synchronized Obj subjects() {
        List<Object> out = new ArrayList<>();
        for (Obj s : list(root, "subjects")) out.add(subjectJson(s));
        return obj("meta", obj("total_count", out.size()), "objects", out);
    }

    /** A subject with its own and its children's textbooks (by title); optional limit and offset. */
    synchronized Obj subject(String idText, Map<String, String> query) {
        long sid = id(idText);
        Obj found = null;
        Set<Long> ids = new HashSet<>(Set.of(sid));
        for (Obj s : list(root, "subjects")) {
            if (id(s.get("id")) == sid) found = s;
            for (Obj c : list(s, "children")) {
                if (id(c.get("id")) == sid) found = c;
                if (id(s.get("id")) == sid) ids.add(id(c.get("id")));
            }
        }
        if (found == null) throw notFound();
        List<Obj> matching = new ArrayList<>();
        for (Obj b : books.values())
            if (((List<?>) b.get("subjects")).stream().anyMatch(s -> ids.contains(id(s)))) matching.add(b);
        matching.sort(Comparator.comparing(b -> str(b, "title")));
        int offset = (int) id(query.getOrDefault("offset", "0")), limit = (int) id(query.getOrDefault("limit", "" + matching.size()));
        List<Object> out = new ArrayList<>();
        for (int k = offset; k < matching.size() && k < offset + limit; k++) out.add(textbookJson(matching.get(k)));
        Obj m = subjectJson(found);
        m.putAll(obj("meta", obj("total_count", matching.size(), "offset", offset, "limit", limit), "textbooks", out));
        return m;
    }

    synchronized Obj textbook(String isbn) {
        Obj b = book(isbn);
        List<Object> chapters = new ArrayList<>(), sections = new ArrayList<>(), pageList = new ArrayList<>(), subjectNames = new ArrayList<>();
        int verified = 0;
        for (Obj c : list(b, "chapters")) {
            String firstPage = null;
            for (Obj s : list(c, "sections")) {
                List<Obj> ps = list(s, "pages");
                sections.add(obj("first_page_id", ps.isEmpty() ? 0 : num(ps.get(0).get("id")), "id", str(s, "id"),
                        "name", s.get("name"), "short_name", s.get("short_name")));
                for (Obj p : ps) {
                    if (firstPage == null) firstPage = str(p, "id");
                    pageList.add(obj("id", num(p.get("id")), "name", p.get("name")));
                    for (Obj e : exercisesOfPage(id(p.get("id")))) verified += list(e, "solutions").size();
                }
            }
            chapters.add(obj("first_page", firstPage == null ? "" : firstPage, "id", num(c.get("id")), "name", c.get("name")));
        }
        for (Obj s : list(root, "subjects")) {
            List<Obj> all = new ArrayList<>(list(s, "children"));
            all.add(s);
            for (Obj x : all)
                if (((List<?>) b.get("subjects")).stream().anyMatch(i -> id(i) == id(x.get("id")))) subjectNames.add(x.get("name"));
        }
        Obj m = textbookJson(b);
        m.putAll(obj("number_of_verified_solutions", verified, "chapters", chapters, "sections", sections,
                "pages", pageList, "subjects", subjectNames));
        return m;
    }

    /** A page's exercises in groups (the exercise's "group", default "Exercises"). */
    synchronized Obj page(String idText) {
        long pid = id(idText);
        Obj[] where = pages.get(pid);
        if (where == null) throw notFound();
        Map<String, List<Object>> grouped = new LinkedHashMap<>();
        for (Obj e : exercisesOfPage(pid))
            grouped.computeIfAbsent(Objects.toString(e.get("group"), "Exercises"), k -> new ArrayList<>()).add(exerciseSummary(e));
        List<Object> groups = new ArrayList<>();
        for (Map.Entry<String, List<Object>> g : grouped.entrySet())
            groups.add(obj("chapter_name", where[1].get("name"), "id", (int) pid * 10 + groups.size(), "name", g.getKey(), "exercises", g.getValue()));
        return obj("id", (int) pid, "name", where[3].get("name"), "resource_uri", "/api/v4/page/" + pid,
                "textbook", textbookJson(where[0]), "chapter_name", where[1].get("name"), "section_name", where[2].get("name"), "groups", groups);
    }

    /** An exercise with its solutions (best rated first) and its textbook. */
    synchronized Obj exercise(String idText) {
        Obj e = exercises.get(id(idText));
        if (e == null) throw notFound();
        List<Obj> sols = new ArrayList<>();
        for (Obj s : list(e, "solutions")) sols.add(solutionJson(s));
        sols.sort(Comparator.comparing(s -> -(double) s.get("rating")));
        Obj m = exerciseSummary(e);
        m.putAll(obj("solutions", sols, "textbook", textbookJson(pages.get(id(e.get("page")))[0])));
        return m;
    }

    /** The cheat sheet: {"assignment":[{book_isbn, page (its printed name), exercises "1-10", odds "0/1", evens "0/1"}]}. */
    synchronized Obj assignment(Obj body) {
        if (body == null || !(body.get("assignment") instanceof List)) throw bad("Expected an \"assignment\" array.");
        List<Object> out = new ArrayList<>();
        for (Obj item : list(body, "assignment")) {
            Obj b = book(required(item, "book_isbn"));
            String pageName = required(item, "page");
            Set<Long> wanted = range(str(item, "exercises"));
            boolean odds = bool(item, "odds"), evens = bool(item, "evens");
            for (Map.Entry<Long, Obj[]> p : pages.entrySet()) {
                if (p.getValue()[0] != b || !pageName.equals(str(p.getValue()[3], "name"))) continue;
                for (Obj e : exercisesOfPage(p.getKey())) {
                    long n;
                    try {
                        n = Long.parseLong(str(e, "name"));
                    } catch (NumberFormatException x) {
                        n = -1;
                    }
                    if ((wanted == null || wanted.contains(n)) && (odds == evens || (n >= 0 && (n % 2 == 1) == odds))) out.add(exerciseSummary(e));
                }
            }
        }
        return obj("exercises", out);
    }

    /** "1-10", "3", "1-3, 7"; empty or "all" is null (every exercise). */
    private static Set<Long> range(String range) {
        if (range == null || range.isBlank() || range.equalsIgnoreCase("all")) return null;
        Set<Long> out = new HashSet<>();
        try {
            for (String part : range.split("[,;\\s]+")) {
                String[] ends = part.split("-", 2);
                long from = Long.parseLong(ends[0].trim()), to = ends.length > 1 ? Long.parseLong(ends[1].trim()) : from;
                for (long n = Math.min(from, to); n <= Math.max(from, to) && out.size() < 10000; n++) out.add(n);
            }
        } catch (NumberFormatException e) {
            throw bad("Exercise range \"" + range + "\" should look like 1-10.");
        }
        return out;
    }

    private Obj commentJson(Obj c) {
        Obj u = users.get(id(c.get("user")));
        return obj("id", num(c.get("id")), "comment", c.get("comment"), "write_date", c.get("write_date"),
                "solution_id", num(c.get("solution")), "user", u == null ? null : userJson(u));
    }

    synchronized Obj comments(String solutionId) {
        if (solutionId == null || !solutions.containsKey(id(solutionId))) throw notFound();
        List<Object> out = new ArrayList<>();
        for (Obj c : commentsOf(id(solutionId))) out.add(commentJson(c));
        return obj("meta", obj("total_count", out.size()), "objects", out);
    }

    synchronized Obj postComment(String authorization, String solutionId, Obj body) {
        Obj u = user(authorization);
        if (solutionId == null || !solutions.containsKey(id(solutionId))) throw notFound();
        String text = required(body, "comment");
        if (text.length() > 2000) throw bad("Comments can be at most 2000 characters.");
        List<Obj> all = list(root, "comments");
        SimpleDateFormat date = new SimpleDateFormat("MMM d, yyyy", Locale.US);
        date.setTimeZone(TimeZone.getTimeZone("UTC"));
        Obj c = obj("id", all.stream().mapToLong(x -> id(x.get("id"))).max().orElse(0) + 1,
                "solution", id(solutionId), "user", u.get("id"), "comment", text, "write_date", date.format(new Date()));
        all.add(c);
        return commentJson(c);
    }

    /** One rating per user and solution; the solution's rating becomes the mean. */
    synchronized Obj rate(String authorization, String solutionId, Obj body) {
        Obj u = user(authorization);
        long sid = id(solutionId);
        if (!solutions.containsKey(sid)) throw notFound();
        double r;
        try {
            r = Double.parseDouble(required(body, "rating"));
        } catch (NumberFormatException e) {
            r = -1;
        }
        if (!(r >= 0 && r <= 5)) throw bad("The rating should be a number from 0 to 5.");
        userRatings.computeIfAbsent(sid, k -> new HashMap<>()).put(id(u.get("id")), r);
        return obj("id", (int) sid, "rating", rating(sid), "your_rating", r);
    }

    // ---------------------------------------------------------------- requests, settings, purchases

    synchronized Obj feedback(Obj body) {
        if (body == null || body.isEmpty()) throw bad("The feedback is empty.");
        feedback.add(body);
        Obj m = obj("id", feedback.size(), "status", "received");
        if (body.get("isbn") != null) m.put("textbook_available", books.containsKey(str(body, "isbn").replace("-", "")));
        return m;
    }

    synchronized Obj requestTextbook(Obj body) {
        String isbn = required(body, "isbn").replace("-", "");
        body.put("isbn", isbn);
        textbookRequests.add(body);
        long count = textbookRequests.stream().filter(r -> isbn.equals(((Map<?, ?>) r).get("isbn"))).count();
        return obj("id", textbookRequests.size(), "isbn", isbn, "status", books.containsKey(isbn) ? "available" : "requested", "requests_for_isbn", count);
    }

    synchronized Obj adSettings(String ip) {
        return obj("ip_address", ip, "num_of_views_before_interstitial_ad",
                ((Map<?, ?>) root.get("settings")).get("num_of_views_before_interstitial_ad"));
    }

    /** Textbooks by popularity plus 10 per user who bookmarked them. */
    synchronized Obj mostPopular(Map<String, String> query) {
        Map<Object, Integer> marks = new HashMap<>();
        for (Obj u : users.values()) for (Object isbn : list(u, "bookmarks")) marks.merge(isbn, 1, Integer::sum);
        List<Object> out = new ArrayList<>();
        books.values().stream().sorted(Comparator.comparing(b -> -(id(b.get("popularity")) + 10L * marks.getOrDefault(b.get("isbn"), 0))))
                .limit(id(query.getOrDefault("limit", "10"))).forEach(b -> out.add(textbookJson(b)));
        return obj("objects", out);
    }

    synchronized void markPaid(String purchaseToken) { paidPurchaseTokens.add(purchaseToken); }

    /** Play purchase check: "unpaid" unless a test marked the purchase token paid; a paid one gives the user the plan. */
    synchronized Obj purchase(String authorization, Obj body) {
        Obj u = user(authorization);
        String token = required(body, "purchase_token"), plan = Objects.toString(str(body, "plan_type"), "high_school");
        boolean paid = paidPurchaseTokens.contains(token);
        if (paid) u.put(plan.startsWith("college") ? "is_college_premium" : "is_high_school_premium", true);
        return obj("subscription", obj("status", paid ? "active" : "unpaid", "purchase_token", token, "plan_type", plan,
                "subscription_id", body.get("subscription_id"), "order_type", body.get("order_type")), "user", userJson(u));
    }

    // ---------------------------------------------------------------- search, analytics, ads

    /** Every query word must start a word of the title, authors or ISBN; a digit query matches inside the ISBN. */
    synchronized Obj search(String query, int hitsPerPage, int page) {
        String q = Objects.toString(query, "").trim().toLowerCase(Locale.ROOT), digits = q.replaceAll("[\\s-]", "");
        List<Object> hits = new ArrayList<>();
        for (Obj b : books.values()) {
            List<String> words = List.of((b.get("title") + " " + b.get("authors") + " " + b.get("isbn")).toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+"));
            boolean match = digits.matches("[0-9xX]{3,}") && str(b, "isbn").contains(digits);
            if (!match) match = Arrays.stream(q.split("[^\\p{L}\\p{N}]+")).allMatch(t -> words.stream().anyMatch(w -> w.startsWith(t)));
            if (match) hits.add(obj("title", b.get("title"), "isbn", b.get("isbn"), "authors", b.get("authors"),
                    "search_thumbnail_retina", image("cover" + b.get("id") + "_200x266"), "objectID", str(b, "id")));
        }
        int per = Math.max(1, Math.min(hitsPerPage, 1000));
        List<Object> shown = hits.subList(Math.min(hits.size(), page * per), Math.min(hits.size(), (page + 1) * per));
        return obj("hits", new ArrayList<>(shown), "nbHits", hits.size(), "page", page, "nbPages", (hits.size() + per - 1) / per,
                "hitsPerPage", per, "processingTimeMS", 1, "query", Objects.toString(query, ""));
    }

    /** {"events":[...]}: one stored event per pageview_id, a later one replacing the earlier. */
    synchronized Obj logEvents(Obj body) {
        if (body == null || !(body.get("events") instanceof List)) throw bad("Expected an \"events\" array.");
        List<Obj> events = list(body, "events");
        for (Obj e : events) analytics.put(Objects.toString(e.get("pageview_id"), "none-" + analytics.size()), e);
        return obj("status", "ok", "received", events.size(), "stored", analytics.size());
    }

    synchronized List<Object> analyticsEvents() { return new ArrayList<>(analytics.values()); }

    synchronized List<Object> feedbackPosts() { return new ArrayList<>(feedback); }

    synchronized List<Object> textbookRequests() { return new ArrayList<>(textbookRequests); }

    synchronized void setTrueXBid(String json) {
        if (json != null && !(Json.parse(json) instanceof List)) throw new IllegalArgumentException("A TrueX bid is a JSON array");
        trueXBid = json;
    }

    /** The bid a test set (once), else [] (no ad). */
    synchronized String takeTrueXBid() {
        String bid = trueXBid == null ? "[]" : trueXBid;
        trueXBid = null;
        return bid;
    }
}
