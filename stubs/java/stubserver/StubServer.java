/*
 * Stand-in for the outside servers the app talks to, none of which can be reached here:
 * - its podcast backend (POST /applink/public/api/auth/<name>, form fields, appKey and Bearer token),
 * - the iTunes Search API (GET /search, GET /lookup?id=),
 * - the ip-api.com location service (GET /json/),
 * - podcast RSS feeds (GET /feed/<id>), artwork (GET /art/<id>.png, and as the covers host GET
 *   /covers/<id>.jpg) and episode audio (GET /audio/<id>.wav).
 * Own code over com.sun.net.httpserver and Gson. State (users, tokens, categories, subscriptions,
 * podcast details, push tokens) is kept in memory from the requests; answers are computed from it and
 * from the catalogue in stubs/catalogue.json. Start: StubServer.start(port), or main (see README).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class StubServer {
    private static final String AUTH = "/applink/public/api/auth/";
    private static final String[] PROFILE = {"name", "email", "country", "city", "top40", "lang1", "lang2", "lang3"};

    private final HttpServer http;
    private final JsonObject catalogue;
    private final Map<String, JsonObject> podcasts = new LinkedHashMap<>();   // catalogue, by iTunes id
    private final Map<String, JsonObject> rows = new LinkedHashMap<>();       // backend podcast rows, by iTunes id
    private final Map<String, JsonObject> users = new LinkedHashMap<>();      // by user id
    private final Map<String, String> tokens = new HashMap<>();               // access token -> user id
    private final Map<String, List<String>> categories = new HashMap<>();     // user id -> category ids
    private final Map<String, Set<String>> subscriptions = new HashMap<>();   // user id -> iTunes ids
    private final Map<String, Map<String, JsonObject>> pushTokens = new HashMap<>(); // user id -> deviceId -> token
    private final Map<String, byte[]> media = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUser = 1;

    private StubServer(HttpServer http, JsonObject catalogue) {
        this.http = http;
        this.catalogue = catalogue;
        for (JsonElement e : catalogue.getAsJsonArray("podcasts")) {
            JsonObject p = e.getAsJsonObject();
            podcasts.put(p.get("id").getAsString(), p);
            if (!p.has("private")) {
                JsonObject row = new JsonObject();
                row.addProperty("id", rows.size() + 1);
                row.addProperty("itunes_id", p.get("id").getAsString());
                row.addProperty("title", str(p, "title"));
                row.addProperty("author", str(p, "author"));
                row.addProperty("img", url() + "art/" + p.get("id").getAsString() + ".png");
                row.addProperty("language", str(p, "language"));
                row.addProperty("feedurl", url() + "feed/" + p.get("id").getAsString());
                JsonArray cats = p.getAsJsonArray("cats");
                for (int i = 0; i < 6; i++) {
                    row.addProperty("cat" + (i + 1), i < cats.size() ? cats.get(i).getAsString() : null);
                }
                rows.put(p.get("id").getAsString(), row);
            }
        }
    }

    /** Starts the stand-in on 127.0.0.1 at the port given (0 = a free port). */
    public static StubServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        StubServer server = new StubServer(http, new Gson().fromJson(
                new String(Files.readAllBytes(catalogueFile().toPath()), StandardCharsets.UTF_8), JsonObject.class));
        http.createContext("/", server::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return server;
    }

    /** stubs/catalogue.json, looked for from the working directory and from where this class was loaded. */
    private static File catalogueFile() throws IOException {
        List<File> starts = new ArrayList<>();
        starts.add(new File(System.getProperty("user.dir")).getAbsoluteFile());
        try {
            starts.add(new File(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (Exception ignored) {
        }
        for (File dir : starts) {
            for (File d = dir; d != null; d = d.getParentFile()) {
                File f = new File(d, "stubs/catalogue.json");
                if (f.isFile()) {
                    return f;
                }
            }
        }
        throw new IOException("stubs/catalogue.json not found");
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Points the app's server settings at this stand-in. */
    public StubServer useForApp() {
        System.setProperty("zenverix.backend.url", url() + "applink/public/api/auth/");
        System.setProperty("zenverix.itunes.url", url());
        System.setProperty("zenverix.iplocation.url", url());
        System.setProperty("zenverix.covers.url", url());
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub server at " + server.url());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            if (path.startsWith(AUTH)) {
                query.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                backend(ex, path.substring(AUTH.length()), query);
            } else if (path.equals("/search")) {
                send(ex, 200, "text/javascript; charset=utf-8", itunes(search(query)));
            } else if (path.equals("/lookup")) {
                lookup(ex, query.get("id"));
            } else if (path.equals("/json/")) {
                location(ex);
            } else if (path.startsWith("/feed/") && podcasts.containsKey(path.substring(6))) {
                feed(ex, podcasts.get(path.substring(6)));
            } else if (path.matches("/art/\\d+\\.png|/covers/\\d+\\.jpg") && podcasts.containsKey(path.replaceAll("\\D", ""))) {
                send(ex, 200, "image/png", art(path.replaceAll("\\D", "")));   // a cover is the podcast's art
            } else if (path.matches("/audio/\\d+-\\d+\\.wav") && audio(path.substring(7, path.length() - 4)) != null) {
                send(ex, 200, "audio/wav", audio(path.substring(7, path.length() - 4)));
            } else {
                send(ex, 404, "text/plain", "Not found");
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    // ---- backend -------------------------------------------------------------------------------

    private synchronized void backend(HttpExchange ex, String name, Map<String, String> f) throws IOException {
        if (!ex.getRequestMethod().equals("POST")) {
            fail(ex, 405, "Method not allowed");
            return;
        }
        String key = ex.getRequestHeaders().getFirst("appKey");
        if (!System.getProperty("zenverix.appKey", "").equals(key == null ? "" : key)) {
            fail(ex, 401, "Invalid app key");
            return;
        }
        // The setting stubserver.refuse ("login=200&userupdate=503") refuses the endpoints it names.
        String refused = form(System.getProperty("stubserver.refuse")).get(name);
        if (refused != null) {
            fail(ex, Integer.parseInt(refused), "Refused");
            return;
        }
        try {
            if (name.equals("login")) {
                send(ex, 200, login(f));
                return;
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String uid = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7).trim()) : null;
            if (uid == null) {
                fail(ex, 401, "Unauthenticated.");
                return;
            }
            JsonObject user = users.get(uid);
            JsonObject out = new JsonObject();
            out.addProperty("success", true);
            JsonArray data = new JsonArray();
            switch (name) {
                case "usercategory":
                    for (String id : categories.getOrDefault(uid, Collections.emptyList())) {
                        JsonObject c = new JsonObject();
                        c.addProperty("category_id", id);
                        data.add(c);
                    }
                    break;
                case "addCategory":
                    List<String> ids = new ArrayList<>();
                    for (String id : need(f, "category_id").split(",")) {
                        if (category(id.trim()) != null && !ids.contains(id.trim())) {
                            ids.add(id.trim());
                        }
                    }
                    if (ids.isEmpty()) {
                        throw new IllegalArgumentException("category_id names no known category");
                    }
                    categories.put(uid, ids);
                    ids.forEach(data::add);
                    break;
                case "userSubscriptions":
                    subscriptions.getOrDefault(uid, Collections.emptySet()).stream()
                            .filter(rows::containsKey).forEach(id -> data.add(rows.get(id)));
                    break;
                case "addSubscription":
                    subscriptions.computeIfAbsent(uid, k -> new LinkedHashSet<>()).add(need(f, "itunes_id"));
                    subscriptions.get(uid).forEach(data::add);
                    break;
                case "deleteSubscription":
                    out.addProperty("success", subscriptions.computeIfAbsent(uid, k -> new LinkedHashSet<>()).remove(need(f, "itunes_id")));
                    subscriptions.get(uid).forEach(data::add);
                    break;
                case "addPodcast":
                    JsonObject row = rows.computeIfAbsent(need(f, "itunes_id"), id -> {
                        JsonObject r = new JsonObject();
                        r.addProperty("id", rows.size() + 1);
                        return r;
                    });
                    for (String k : new String[]{"itunes_id", "title", "author", "language", "img", "feedurl",
                            "cat1", "cat2", "cat3", "cat4", "cat5", "cat6"}) {
                        // an empty value leaves what a podcast already holds (the app sends "" for unknown categories)
                        String value = f.getOrDefault(k, "");
                        if (!value.isEmpty() || !row.has(k)) {
                            row.addProperty(k, k.startsWith("cat") && value.isEmpty() ? null : value);
                        }
                    }
                    out.add("data", row);
                    break;
                case "top40":
                    // before a region is chosen the app sends no country: the user's own top 40 answers
                    String country = f.getOrDefault("country", "").isEmpty() ? str(user, "top40") : f.get("country");
                    rowsIn(country).stream().sorted((a, b) -> Long.compare(subscribers(b), subscribers(a)))
                            .limit(40).forEach(data::add);
                    break;
                case "banners":
                    for (JsonObject r : rowsIn(f.get("country"))) {
                        if (podcasts.containsKey(str(r, "itunes_id")) && podcasts.get(str(r, "itunes_id")).has("banner")) {
                            JsonObject b = new JsonObject();
                            b.addProperty("url", str(r, "img"));   // the picture the banner shows
                            b.addProperty("feedurl", str(r, "feedurl"));
                            b.addProperty("itunes_id", str(r, "itunes_id"));
                            b.addProperty("enabled", "1");
                            data.add(b);
                        }
                    }
                    break;
                case "features":
                    for (JsonObject p : podcasts.values()) {
                        if (p.has("featured")) {
                            JsonObject feature = new JsonObject();
                            // A tapped feature opens as openSection(slug, id): the podcast's id, then its feed.
                            feature.addProperty("id", url() + "feed/" + str(p, "id"));
                            feature.addProperty("slug", str(p, "id"));
                            feature.addProperty("key", p.getAsJsonArray("cats").get(0).getAsString());
                            feature.addProperty("name", str(p, "title"));
                            feature.addProperty("description", str(p, "description"));
                            feature.addProperty("country", p.getAsJsonArray("countries").get(0).getAsString());
                            feature.addProperty("language", str(p, "language"));
                            data.add(feature);
                        }
                    }
                    break;
                case "randomPodcastList":
                    List<JsonObject> all = new ArrayList<>(rows.values());
                    Collections.shuffle(all, random);
                    all.forEach(data::add);
                    break;
                case "userdetails":
                    out.add("data", profile(user));
                    break;
                case "userupdate":
                    for (String k : PROFILE) {
                        if (f.containsKey(k) && !k.equals("email")) {
                            user.addProperty(k, f.get(k));
                        }
                    }
                    out.add("data", profile(user));
                    break;
                case "userdelete":
                    users.remove(uid);
                    tokens.values().removeIf(uid::equals);
                    categories.remove(uid);
                    subscriptions.remove(uid);
                    pushTokens.remove(uid);
                    out.addProperty("message", "Account deleted");
                    break;
                case "updateusertoken":
                    JsonObject device = new JsonObject();
                    for (String k : new String[]{"deviceId", "timeZone", "deviceType", "pushToken"}) {
                        device.addProperty(k, k.equals("pushToken") ? need(f, k) : f.getOrDefault(k, ""));
                    }
                    pushTokens.computeIfAbsent(uid, k -> new LinkedHashMap<>()).put(device.get("deviceId").getAsString(), device);
                    out.add("data", device);
                    break;
                default:
                    fail(ex, 404, "No such endpoint: " + name);
                    return;
            }
            if (!out.has("data")) {
                out.add("data", data);
            }
            send(ex, 200, out);
        } catch (IllegalArgumentException e) {
            fail(ex, 422, e.getMessage());
        }
    }

    /** Finds the user by e-mail, Google id or Facebook id (registering a new one) and hands out a new token. */
    private JsonObject login(Map<String, String> f) {
        JsonObject user = null;
        String uid = null;
        for (Map.Entry<String, JsonObject> e : users.entrySet()) {
            for (String k : new String[]{"email", "google_id", "fb_id"}) {
                if (!f.getOrDefault(k, "").isEmpty() && f.get(k).equalsIgnoreCase(str(e.getValue(), k))) {
                    uid = e.getKey();
                    user = e.getValue();
                }
            }
        }
        if (user == null) {
            if (f.getOrDefault("email", "").isEmpty() && f.getOrDefault("google_id", "").isEmpty()
                    && f.getOrDefault("fb_id", "").isEmpty()) {
                throw new IllegalArgumentException("email, google_id or fb_id is required");
            }
            uid = String.valueOf(nextUser++);
            user = new JsonObject();
            users.put(uid, user);
        }
        for (String k : new String[]{"name", "email", "country", "city", "top40", "lang1", "lang2", "lang3", "google_id", "fb_id"}) {
            if (str(user, k).isEmpty() && f.containsKey(k)) {   // a returning user keeps what he changed
                user.addProperty(k, f.get(k));
            }
        }
        String token = new java.math.BigInteger(160, random).toString(16);
        tokens.put(token, uid);
        JsonObject out = new JsonObject();
        out.addProperty("success", true);
        out.addProperty("access_token", token);
        out.addProperty("token_type", "bearer");
        return out;
    }

    private JsonObject profile(JsonObject user) {
        JsonObject p = new JsonObject();
        for (String k : PROFILE) {
            p.addProperty(k, str(user, k));
        }
        return p;
    }

    private long subscribers(JsonObject row) {
        return subscriptions.values().stream().filter(s -> s.contains(row.get("itunes_id").getAsString())).count();
    }

    /** Backend rows of podcasts heard in a country ("ALL" or none: every row). */
    private List<JsonObject> rowsIn(String country) {
        String cc = iso2(country);
        return rows.values().stream().filter(r -> cc.isEmpty() || cc.equals("ALL")
                || podcasts.containsKey(r.get("itunes_id").getAsString())
                && podcasts.get(r.get("itunes_id").getAsString()).getAsJsonArray("countries").toString().contains("\"" + cc + "\""))
                .collect(Collectors.toList());
    }

    /** A country name, ISO 3166 alpha-2 or alpha-3 code as alpha-2 ("" for none). */
    private String iso2(String country) {
        String c = country == null ? "" : country.trim();
        for (JsonElement e : catalogue.getAsJsonArray("countries")) {
            if (str(e.getAsJsonObject(), "country").equalsIgnoreCase(c)) {
                return str(e.getAsJsonObject(), "country_code");
            }
        }
        if (c.length() == 3 && !c.equalsIgnoreCase("ALL")) {
            for (String iso : Locale.getISOCountries()) {
                if (new Locale("", iso).getISO3Country().equalsIgnoreCase(c)) {
                    return iso;
                }
            }
        }
        return c.toUpperCase(Locale.ROOT);
    }

    private JsonObject category(String id) {
        for (JsonElement e : catalogue.getAsJsonArray("categories")) {
            if (str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    // ---- iTunes, ip-api --------------------------------------------------------------------------

    private List<JsonObject> search(Map<String, String> q) {
        // Unlike the iTunes Search API, which ranks results by relevance, a result here needs
        // every word of term to appear as a plain substring of the title, author, description or
        // genre names, and results come in catalogue order. Any media other than podcast or all
        // finds nothing, where the real API would return other kinds of item.
        String[] words = q.getOrDefault("term", "").toLowerCase(Locale.ROOT).split("[\\s+]+");
        String media = q.getOrDefault("media", "podcast");
        // The country is accepted as a name, an alpha-2 code or an alpha-3 code, where the iTunes
        // Search API takes alpha-2 codes.
        String country = iso2(q.get("country"));
        String genre = q.getOrDefault("genreId", "");
        int limit = Math.max(1, Math.min(200, Integer.parseInt(q.getOrDefault("limit", "50"))));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : podcasts.values()) {
            JsonObject r = result(p);
            String text = (str(p, "title") + " " + str(p, "author") + " " + str(p, "description") + " "
                    + r.get("genres") + " podcast").toLowerCase(Locale.ROOT);
            boolean hit = !p.has("private") && (media.equals("podcast") || media.equals("all"))
                    && (country.isEmpty() || p.getAsJsonArray("countries").toString().contains("\"" + country + "\""))
                    && (genre.isEmpty() || genre.equals("0") || r.get("genreIds").toString().contains("\"" + genre + "\""));
            for (String w : words) {
                hit &= text.contains(w);
            }
            if (hit && found.size() < limit) {
                found.add(r);
            }
        }
        return found;
    }

    private void lookup(HttpExchange ex, String ids) throws IOException {
        if (ids == null || ids.isEmpty()) {
            JsonObject error = new JsonObject();
            error.addProperty("errorMessage", "Invalid value(s) for key(s): [id]");
            send(ex, 400, error);
            return;
        }
        List<JsonObject> found = new ArrayList<>();
        for (String id : ids.split(",")) {
            if (podcasts.containsKey(id.trim()) && !podcasts.get(id.trim()).has("private")) {
                found.add(result(podcasts.get(id.trim())));
            }
        }
        send(ex, 200, "text/javascript; charset=utf-8", itunes(found));
    }

    private String itunes(List<JsonObject> results) {
        JsonObject out = new JsonObject();
        out.addProperty("resultCount", results.size());
        JsonArray array = new JsonArray();
        results.forEach(array::add);
        out.add("results", array);
        return out.toString();
    }

    /** One podcast in the iTunes result shape. */
    private JsonObject result(JsonObject p) {
        JsonObject r = new JsonObject();
        long id = p.get("id").getAsLong();
        boolean explicit = p.has("explicit");
        r.addProperty("wrapperType", "track");
        r.addProperty("kind", "podcast");
        r.addProperty("collectionId", id);
        r.addProperty("trackId", id);
        r.addProperty("artistName", str(p, "author"));
        r.addProperty("collectionName", str(p, "title"));
        r.addProperty("trackName", str(p, "title"));
        r.addProperty("feedUrl", url() + "feed/" + id);
        // Every artworkUrl size points to the same 600x600 PNG, while the iTunes Search API gives
        // images scaled to the size in the field name.
        for (String size : new String[]{"30", "60", "100", "600"}) {
            r.addProperty("artworkUrl" + size, url() + "art/" + id + ".png");
        }
        r.addProperty("releaseDate", episodes(p).get(0).get(1).getAsString() + "T06:00:00Z");
        r.addProperty("collectionExplicitness", explicit ? "explicit" : "notExplicit");
        r.addProperty("trackExplicitness", explicit ? "explicit" : "notExplicit");
        r.addProperty("contentAdvisoryRating", explicit ? "Explicit" : "Clean");
        r.addProperty("trackCount", episodes(p).size());
        r.addProperty("country", p.getAsJsonArray("countries").size() > 0
                ? new Locale("", p.getAsJsonArray("countries").get(0).getAsString()).getISO3Country() : "");
        JsonArray genreIds = new JsonArray();
        JsonArray genres = new JsonArray();
        for (JsonElement c : p.getAsJsonArray("cats")) {
            JsonObject cat = category(c.getAsString());
            cat.getAsJsonArray("genreIds").forEach(g -> genreIds.add(g.getAsString()));
            genres.add(str(cat, "name"));
        }
        genreIds.add("26");
        genres.add("Podcasts");
        r.addProperty("primaryGenreName", genres.get(0).getAsString());
        r.add("genreIds", genreIds);
        r.add("genres", genres);
        return r;
    }

    /** ip-api.com's answer for the caller's own address. */
    private void location(HttpExchange ex) throws IOException {
        // ip-api.com locates the address itself. Here the country and city come only from the
        // catalogue's ip prefixes, and the first match wins. The answer carries only country,
        // countryCode and city, not the region, coordinates, time zone or network fields ip-api
        // returns. An address no prefix matches gives status fail with the message unknown range.
        String query = ex.getRemoteAddress().getAddress().getHostAddress();
        JsonObject out = new JsonObject();
        for (JsonElement e : catalogue.getAsJsonArray("countries")) {
            for (JsonElement prefix : e.getAsJsonObject().getAsJsonArray("ip")) {
                if (query.startsWith(prefix.getAsString()) && !out.has("status")) {
                    out.addProperty("status", "success");
                    out.addProperty("country", str(e.getAsJsonObject(), "country"));
                    out.addProperty("countryCode", str(e.getAsJsonObject(), "country_code"));
                    out.addProperty("city", str(e.getAsJsonObject(), "city"));
                }
            }
        }
        if (!out.has("status")) {
            out.addProperty("status", "fail");
            out.addProperty("message", "unknown range");
        }
        out.addProperty("query", query);
        send(ex, 200, out);
    }

    // ---- feeds, artwork, audio -------------------------------------------------------------------

    private static List<JsonArray> episodes(JsonObject p) {
        List<JsonArray> list = new ArrayList<>();
        p.getAsJsonArray("episodes").forEach(e -> list.add(e.getAsJsonArray()));
        return list;
    }

    /** RSS 2.0 with the itunes namespace; a private podcast wants Basic auth with its user and password. */
    private void feed(HttpExchange ex, JsonObject p) throws IOException {
        if (p.has("private")) {
            JsonObject cred = p.getAsJsonObject("private");
            String expected = "Basic " + Base64.getEncoder().encodeToString(
                    (str(cred, "user") + ":" + str(cred, "password")).getBytes(StandardCharsets.UTF_8));
            if (!expected.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"feed\"");
                send(ex, 401, "text/plain", "Unauthorized");
                return;
            }
        }
        String id = str(p, "id");
        String explicit = p.has("explicit") ? "yes" : "no";
        String image = url() + "art/" + id + ".png";
        DateTimeFormatter rfc822 = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<rss version=\"2.0\" xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\">\n<channel>\n");
        tag(x, "title", str(p, "title"));
        tag(x, "link", url() + "feed/" + id);
        tag(x, "description", str(p, "description"));
        tag(x, "language", str(p, "language"));
        tag(x, "itunes:author", str(p, "author"));
        tag(x, "itunes:summary", str(p, "description"));
        tag(x, "itunes:explicit", explicit);
        x.append("<itunes:image href=\"").append(esc(image)).append("\"/>\n");
        if (!p.has("itunesImageOnly")) {   // some feeds carry no plain <image>
            x.append("<image>");
            tag(x, "url", image);
            tag(x, "title", str(p, "title"));
            tag(x, "link", url() + "feed/" + id);
            x.append("</image>\n");
        }
        for (JsonElement c : p.getAsJsonArray("cats")) {
            x.append("<itunes:category text=\"").append(esc(str(category(c.getAsString()), "name"))).append("\"/>\n");
        }
        List<JsonArray> episodes = episodes(p);
        for (int n = 0; n < episodes.size(); n++) {
            JsonArray e = episodes.get(n);
            String guid = id + "-" + (n + 1);
            int seconds = e.get(2).getAsInt();
            JsonObject given = e.size() > 3 ? e.get(3).getAsJsonObject() : new JsonObject();   // the feed's own text, where given
            String date = given.has("pubDate") ? str(given, "pubDate")
                    : LocalDate.parse(e.get(1).getAsString()).atTime(6, 0).atOffset(ZoneOffset.UTC).format(rfc822);
            String duration = given.has("duration") ? str(given, "duration") : n % 3 == 0 ? String.valueOf(seconds) : n % 3 == 1
                    ? String.format("%02d:%02d", seconds / 60, seconds % 60)
                    : String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
            String summary = "Episode " + (episodes.size() - n) + " of " + str(p, "title") + ": " + e.get(0).getAsString() + ".";
            x.append("<item>\n");
            tag(x, "title", e.get(0).getAsString());
            tag(x, "itunes:title", e.get(0).getAsString());
            tag(x, "description", summary);
            tag(x, "itunes:summary", summary);
            tag(x, "link", url() + "feed/" + id + "#" + guid);
            if (!given.has("noAudio")) {
                x.append("<enclosure url=\"").append(esc(url() + "audio/" + guid + ".wav")).append("\" length=\"")
                        .append(audio(guid).length).append("\" type=\"audio/wav\"/>\n");
            }
            x.append("<guid isPermaLink=\"false\">").append(guid).append("</guid>\n");
            tag(x, "pubDate", date);
            tag(x, "itunes:duration", duration);
            tag(x, "itunes:explicit", explicit);
            x.append("<itunes:image href=\"").append(esc(image)).append("\"/>\n</item>\n");
        }
        send(ex, 200, "application/rss+xml; charset=utf-8", x.append("</channel>\n</rss>\n").toString());
    }

    private static void tag(StringBuilder x, String name, String text) {
        x.append('<').append(name).append('>').append(esc(text)).append("</").append(name).append(">\n");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A 600x600 PNG in the podcast's colour. */
    private synchronized byte[] art(String id) throws IOException {
        if (!media.containsKey("art" + id)) {
            BufferedImage image = new BufferedImage(600, 600, BufferedImage.TYPE_INT_RGB);
            java.util.Arrays.fill(((DataBufferInt) image.getRaster().getDataBuffer()).getData(),
                    Color.decode(str(podcasts.get(id), "color")).getRGB());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            media.put("art" + id, out.toByteArray());
        }
        return media.get("art" + id);
    }

    /** Episode "<podcast id>-<n>" as a 16-bit mono 8 kHz WAV tone as long as the catalogue says (null if none). */
    private synchronized byte[] audio(String guid) {
        String[] parts = guid.split("-");
        JsonObject p = podcasts.get(parts[0]);
        int n = Integer.parseInt(parts[1]);
        if (p == null || n < 1 || n > episodes(p).size()) {
            return null;
        }
        return media.computeIfAbsent("audio" + guid, k -> {
            int rate = 8000;
            int samples = rate * episodes(p).get(n - 1).get(2).getAsInt();
            double hz = 220 * (1 + n % 4) + podcasts.keySet().stream().collect(Collectors.toList()).indexOf(parts[0]) * 20;
            ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
            b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                    .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                    .putShort((short) 2).putShort((short) 16).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
            for (int i = 0; i < samples; i++) {
                b.putShort((short) (Math.sin(2 * Math.PI * hz * i / rate) * 8000));
            }
            return b.array();
        });
    }

    // ---- plumbing ----------------------------------------------------------------------------------

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String need(Map<String, String> f, String key) {
        if (f.getOrDefault(key, "").isEmpty()) {
            throw new IllegalArgumentException(key + " is required");
        }
        return f.get(key);
    }

    private static Map<String, String> form(String s) {
        Map<String, String> map = new LinkedHashMap<>();
        if (s != null && !s.isEmpty()) {
            for (String pair : s.split("&")) {
                if (!pair.isEmpty()) {
                    int eq = pair.indexOf('=');
                    map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    private static void fail(HttpExchange ex, int code, String message) throws IOException {
        JsonObject out = new JsonObject();
        out.addProperty("success", false);
        out.addProperty("message", message);
        send(ex, code, out);
    }

    private static void send(HttpExchange ex, int code, JsonObject json) throws IOException {
        send(ex, code, "application/json", json.toString());
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (Boolean.getBoolean("stubserver.log")) {
            System.out.println("   stand-in answered " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + ": " + code);
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
