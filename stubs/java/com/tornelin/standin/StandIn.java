/*
 * Stand-in for the web services the app calls, which can't be reached here: the portal's
 * HyperMedia RemoteService (articles, categories, search, comments and votes, and the image files
 * under /Portals/0/), the MembershipApi sign-in service, the SubscriptionApi, the currency-price
 * API on port 9095 and the myweather2 forecast. One process serves them all over http on ports 80
 * and 9095 and https on port 443, from a store seeded from stubs/data.json; every answer is
 * computed from the request and the store, and every write changes what later requests see.
 * The app's host names reach it through stubs/hosts (-Djdk.net.hosts.file).
 */
package com.tornelin.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandIn {
    private static final Path DIR = Paths.get("stubs");
    private static final String PORTAL = "http://www.portal.example";

    private final List<JSONObject> categories = new ArrayList<>();
    private final List<JSONObject> articles = new ArrayList<>();
    private final List<JSONObject> comments = new ArrayList<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final JSONObject data;
    private final long startedAt = System.currentTimeMillis();

    private StandIn(JSONObject data) throws JSONException {
        this.data = data;
        addAll(categories, data.getJSONArray("categories"));
        addAll(articles, data.getJSONArray("articles"));
        addAll(comments, data.getJSONArray("comments"));
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            passwords.put(users.getJSONObject(i).getString("email"), users.getJSONObject(i).getString("password"));
        }
        // Ages in the data file count back from the moment the stand-in starts.
        for (JSONObject comment : comments) {
            comment.put("CreatedOn", tehranTime(startedAt - comment.getLong("AgeMinutes") * 60000));
        }
    }

    /**
     * Starts the servers once per JVM; test classes in other Robolectric sandboxes find them
     * running through the system property.
     */
    public static synchronized void start() throws Exception {
        if (System.getProperty("standin.running") != null) {
            return;
        }
        String text = new String(Files.readAllBytes(DIR.resolve("data.json")), StandardCharsets.UTF_8);
        StandIn standIn = new StandIn(new JSONObject(text));

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer server : new HttpServer[]{HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0),
                HttpServer.create(new InetSocketAddress("127.0.0.1", 9095), 0), https}) {
            server.createContext("/", standIn::handle);
            server.setExecutor(Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "stand-in");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
        }
        System.setProperty("standin.running", "true");
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "standin".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(DIR.resolve("standin.jks").toFile())) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            // A test sets this property to see how the app takes a server that does not answer.
            if (Boolean.getBoolean("standin.unavailable")) {
                send(exchange, 503, "text/plain", new byte[0]);
                return;
            }
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/Portals/0/")) {
                Path file = DIR.resolve("portals").resolve(path.substring("/Portals/0/".length())).normalize();
                if (file.startsWith(DIR.resolve("portals")) && Files.isRegularFile(file)) {
                    send(exchange, 200, "image/png", Files.readAllBytes(file));
                } else {
                    send(exchange, 404, "text/plain", new byte[0]);
                }
                return;
            }
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            String action = params.getOrDefault("action", "");
            Object answer;
            synchronized (this) {
                if (path.endsWith("/RemoteService.ashx")) {
                    answer = media(action, params);
                } else if (path.endsWith("/MembershipApi.ashx")) {
                    answer = membership(action, params);
                } else if (path.endsWith("/SubscriptionApi.ashx")) {
                    answer = subscription(action, params);
                } else if (path.equals("/api/bazar")) {
                    answer = new JSONObject().put("BazaarData", new JSONObject(data.getJSONObject("bazaar").toString())
                            .put("LastUpdate", tehranTime(System.currentTimeMillis())));
                } else if (path.equals("/developer/forecast.ashx")) {
                    answer = weather(params.getOrDefault("query", "0,0"));
                } else {
                    answer = null;
                }
            }
            if (answer == null) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else {
                send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException | RuntimeException e) {
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object media(String action, Map<String, String> params) throws JSONException {
        switch (action) {
            case "GetCategories":
                return new JSONArray(categories);
            case "GetMediaByCategoryId": {
                String module = params.getOrDefault("SourceModules", "0");
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject article : articles) {
                    if (module.equals("0") || module.equals(article.getString("ModuleID"))) {
                        found.add(article);
                    }
                }
                String field = params.getOrDefault("OrderByField", "ID");
                // Newer articles have the smaller age; every ordering is descending, ties by ID.
                Comparator<JSONObject> order = field.equals("PublishDate")
                        ? Comparator.comparingLong(a -> -a.optLong("AgeMinutes"))
                        : Comparator.comparingLong(a -> a.optLong(field.equals("ID") ? "ID" : field));
                found.sort(order.thenComparingLong(a -> a.optLong("ID")).reversed());
                int from = Math.min(found.size(), Integer.parseInt(params.getOrDefault("PageIndex", "0")));
                int to = Math.min(found.size(), from + Integer.parseInt(params.getOrDefault("PageSize", "10")));
                JSONArray page = new JSONArray();
                for (JSONObject article : found.subList(from, to)) {
                    page.put(summary(article));
                }
                return page;
            }
            case "GetMediaById": {
                JSONObject article = article(params.get("MediaId"));
                JSONArray media = new JSONArray();
                boolean signedIn = signedIn(params);
                boolean special = article != null && article.getBoolean("IsSpecial");
                boolean loginRequired = special && !signedIn;
                boolean accessDenied = special && signedIn && subscriptionOf(params.get("email")) == null;
                // A special article's body reaches subscribers only; the others get the reason.
                String message = article == null ? "Not found" : loginRequired ? "برای خواندن این مطلب ابتدا وارد حساب کاربری شوید"
                        : accessDenied ? "این مطلب ویژه مشترکان است" : "";
                if (article != null) {
                    article.put("VisitCount", article.getInt("VisitCount") + 1);
                    media.put(summary(article).put("URL", PORTAL + "/news/" + article.getInt("ID"))
                            .put("Body", loginRequired || accessDenied ? message : article.getString("Body"))
                            .put("CategoryLink", PORTAL + "/category/" + category(article).getInt("TabID"))
                            .put("IsSpecial", article.getBoolean("IsSpecial")));
                }
                return new JSONObject().put("LoginRequired", loginRequired).put("AccessDenied", accessDenied)
                        .put("Message", message).put("Media", media);
            }
            case "SearchByTerm": {
                String term = params.getOrDefault("term", "");
                JSONArray found = new JSONArray();
                for (JSONObject article : articles) {
                    if (!term.isEmpty() && (article.getString("Title").contains(term) || article.getString("Description").contains(term))) {
                        found.put(summary(article));
                    }
                }
                return found.length() == 0 ? "null" : found;
            }
            case "getcomments": {
                JSONArray found = new JSONArray();
                for (JSONObject comment : comments) {
                    if (comment.getString("MediaId").equals(params.get("MediaId"))) {
                        found.put(new JSONObject().put("ID", comments.indexOf(comment) + 1).put("ParentId", 0)
                                .put("CommentBody", comment.getString("CommentBody"))
                                .put("UserName", comment.getString("UserName")).put("CreatedOn", comment.getString("CreatedOn")));
                    }
                }
                return found;
            }
            case "savecomment": {
                JSONObject article = article(params.get("MediaId"));
                if (article == null) {
                    return new JSONObject().put("result", false);
                }
                String text = params.getOrDefault("Comment", "");
                if (!text.isEmpty()) {
                    comments.add(new JSONObject().put("MediaId", article.getInt("ID")).put("CommentBody", text)
                            .put("UserName", params.getOrDefault("Username", "")).put("Email", params.getOrDefault("Email", ""))
                            .put("CreatedOn", tehranTime(System.currentTimeMillis())));
                } else if ("1".equals(params.get("UpVote"))) {
                    article.put("UpVotes", article.getInt("UpVotes") + 1);
                } else if ("1".equals(params.get("DownVote"))) {
                    article.put("DownVotes", article.getInt("DownVotes") + 1);
                }
                return new JSONObject().put("result", true);
            }
            default:
                return null;
        }
    }

    private Object membership(String action, Map<String, String> params) throws JSONException {
        String email = params.getOrDefault("email", "");
        switch (action) {
            case "login":
                return signedIn(params) ? result(true, "Logged in.") : result(false, "ایمیل یا کلمه عبور نادرست است");
            case "register":
                if (email.trim().isEmpty() || params.getOrDefault("password", "").isEmpty()) {
                    return result(false, "ایمیل و کلمه عبور لازم است");
                }
                if (passwords.containsKey(email)) {
                    return result(false, "این ایمیل قبلا ثبت شده است");
                }
                passwords.put(email, params.get("password"));
                return result(true, "ثبت نام انجام شد");
            case "change-pass":
                if (!params.getOrDefault("oldpassword", "").equals(passwords.get(email))) {
                    return result(false, "کلمه عبور فعلی نادرست است");
                }
                passwords.put(email, params.getOrDefault("newpassword", ""));
                return result(true, "کلمه عبور تغییر کرد");
            default:
                return null;
        }
    }

    private Object subscription(String action, Map<String, String> params) throws JSONException {
        if (action.equals("role-products")) {
            return data.getJSONArray("products");
        }
        if (!action.equals("subscription-info") && !action.equals("subscriptions")) {
            return null;
        }
        if (!signedIn(params)) {
            return result(false, "ابتدا وارد حساب کاربری شوید");
        }
        String email = params.get("email");
        if (action.equals("subscription-info")) {
            JSONObject subscription = subscriptionOf(email);
            return subscription != null ? subscription : result(false, "اشتراکی ندارید");
        }
        JSONArray records = new JSONArray();
        JSONArray all = data.getJSONArray("records");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("email").equals(email)) {
                records.put(new JSONObject(all.getJSONObject(i).toString()).put("Username", email));
            }
        }
        return records;
    }

    private JSONObject weather(String query) throws JSONException {
        String[] point = query.split(",");
        double lat = Double.parseDouble(point[0]), lon = Double.parseDouble(point[1]);
        JSONArray cities = data.getJSONArray("cities");
        JSONObject city = null;
        double best = Double.MAX_VALUE;
        for (int i = 0; i < cities.length(); i++) {
            JSONObject c = cities.getJSONObject(i);
            double distance = Math.pow(c.getDouble("lat") - lat, 2) + Math.pow(c.getDouble("lon") - lon, 2);
            if (distance < best) {
                best = distance;
                city = c;
            }
        }
        JSONObject current = new JSONObject().put("humidity", city.getInt("humidity")).put("temp", city.getInt("temp"))
                .put("weather_code", city.getInt("weather_code"))
                .put("wind", new JSONArray().put(new JSONObject().put("speed", city.getInt("wind_speed")).put("wind_unit", city.getString("wind_unit"))));
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        day.setTimeZone(TimeZone.getTimeZone("Asia/Tehran"));
        JSONObject forecast = new JSONObject().put("date", day.format(new Date()))
                .put("day_max_temp", city.getInt("day_max_temp")).put("night_min_temp", city.getInt("night_min_temp"));
        return new JSONObject().put("weather", new JSONObject().put("curren_weather", new JSONArray().put(current))
                .put("forecast", new JSONArray().put(forecast)));
    }

    private JSONObject summary(JSONObject article) throws JSONException {
        int commentCount = 0;
        for (JSONObject comment : comments) {
            if (comment.getInt("MediaId") == article.getInt("ID")) {
                commentCount++;
            }
        }
        JSONObject out = new JSONObject();
        for (String key : new String[]{"ID", "Title", "ThumbnailImage", "ImageFile", "Source", "UpVotes", "DownVotes", "Description", "VisitCount"}) {
            out.put(key, article.get(key));
        }
        return out.put("RawPublishDate", tehranTime(startedAt - article.getLong("AgeMinutes") * 60000))
                .put("CategoryName", category(article).getString("TabName")).put("CommentsCount", commentCount);
    }

    private JSONObject article(String id) throws JSONException {
        for (JSONObject article : articles) {
            if (article.getString("ID").equals(id)) {
                return article;
            }
        }
        return null;
    }

    private JSONObject category(JSONObject article) throws JSONException {
        for (JSONObject category : categories) {
            if (category.getInt("ModuleID") == article.getInt("ModuleID")) {
                return category;
            }
        }
        throw new JSONException("no category for module " + article.get("ModuleID"));
    }

    private JSONObject subscriptionOf(String email) throws JSONException {
        JSONArray all = data.getJSONArray("subscriptions");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("email").equals(email)) {
                JSONObject s = all.getJSONObject(i);
                return new JSONObject().put("Title", s.get("Title")).put("CreatedOn", s.get("CreatedOn")).put("ExpireOn", s.get("ExpireOn"));
            }
        }
        return null;
    }

    private boolean signedIn(Map<String, String> params) {
        String password = passwords.get(params.getOrDefault("email", ""));
        return password != null && password.equals(params.get("password"));
    }

    private static JSONObject result(boolean ok, String message) throws JSONException {
        return new JSONObject().put("result", ok).put("message", message);
    }

    /**
     * The app reads the server's times as Tehran wall-clock time.
     */
    private static String tehranTime(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Tehran"));
        return format.format(new Date(millis));
    }

    private static void addAll(List<JSONObject> list, JSONArray array) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
