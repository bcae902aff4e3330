/*
 * Stands in for the shop's API server (the "a=rest.*" form API at Urls.getDomainUrl()): a JDK
 * HttpServer on 127.0.0.1:18080 that decodes the POST form, dispatches on "a", keeps its state in
 * memory and answers in the envelope the app's parsers read. It also serves the files and pages it
 * names in its replies (images, the regions file, plain web pages). It does not check "sign".
 */
package stubserver;

import cn.dradaria.accountsdk.fullclient.AccountFullClient;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ShopServer implements HttpHandler {

    public static final int PORT = 18080;
    public static final String BASE_URL = "http://127.0.0.1:" + PORT;

    /**
     * Robolectric loads this class once per sandbox, but the JDK's HttpServer is shared by the
     * whole JVM, so the one bound server and the handler it serves are kept in the system
     * properties, and each sandbox puts its own handler on it when it starts the server.
     */
    private static final String KEY = "stubserver.http";
    private static final String HANDLER_KEY = "stubserver.handler";
    private static ShopServer sInstance;

    private final Catalogue mCatalogue;
    private final List<Api> mApis = new ArrayList<Api>();
    private Upgrade mUpgrade;
    private OrderApi mOrders;
    private AfterSaleApi mAfterSale;
    private UserApi mUser;
    /** The member id of each session token seen. */
    private final Map<String, Integer> mMembers = new HashMap<String, Integer>();

    private ShopServer() {
        mCatalogue = new Catalogue(dataDir());
        clear();
    }

    /**
     * Starts the server once per JVM on loopback (later calls find it running) and has it answer
     * with this sandbox's handler.
     */
    public static synchronized ShopServer start() {
        Properties props = System.getProperties();
        synchronized (props) {
            HttpServer http = (HttpServer) props.get(KEY);
            if (http == null) {
                try {
                    http = HttpServer.create(new InetSocketAddress(
                            InetAddress.getLoopbackAddress(), PORT), 0);
                } catch (IOException e) {
                    throw new IllegalStateException("stub server: cannot listen on " + PORT, e);
                }
                http.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "shop-stub-server");
                        t.setDaemon(true);
                        return t;
                    }
                }));
                http.start();
                props.put(KEY, http);
            }
            if (sInstance == null) {
                sInstance = new ShopServer();
            }
            if (props.get(HANDLER_KEY) != sInstance) {
                if (props.get(HANDLER_KEY) != null) {
                    http.removeContext("/");
                }
                http.createContext("/", sInstance);
                props.put(HANDLER_KEY, sInstance);
            }
        }
        return sInstance;
    }

    /**
     * Forgets everything the requests stored (carts, orders, ...), keeping the catalogue.
     */
    public static void reset() {
        start().clear();
    }

    private synchronized void clear() {
        AccountFullClient.reset();
        mApis.clear();
        mMembers.clear();
        mCatalogue.sold.clear();
        Messages messages = new Messages(mCatalogue);
        CouponApi coupons = new CouponApi(mCatalogue);
        CartApi cart = new CartApi(mCatalogue, messages);
        AddressApi addresses = new AddressApi(mCatalogue);
        mOrders = new OrderApi(mCatalogue, cart, addresses, coupons, messages);
        mApis.add(new HomeApi(mCatalogue, coupons));
        mApis.add(cart);
        mApis.add(messages);
        mApis.add(addresses);
        mApis.add(coupons);
        mApis.add(new MemberApi(mCatalogue, coupons));
        mApis.add(mOrders);
        mAfterSale = new AfterSaleApi(mCatalogue);
        mApis.add(new PayApi(mOrders, mAfterSale));
        mApis.add(new ReservationApi(mCatalogue, mOrders));
        mApis.add(new GroupBuyApi(mCatalogue, mOrders));
        mApis.add(new BrowseApi(mCatalogue));
        mApis.add(new ServiceApi(mCatalogue));
        mApis.add(mAfterSale);
        FavouriteApi favourites = new FavouriteApi(mCatalogue);
        mApis.add(favourites);
        mUser = new UserApi(mCatalogue, mMembers, coupons, mOrders, favourites);
        mApis.add(mUser);
        mUpgrade = new Upgrade();
        mApis.add(mUpgrade);
        PushServer push = PushServer.get();
        push.clear();
        mApis.add(push);
    }

    /**
     * The payment of the order (or of the after-sale plan order "BZ...") has come in (the payment
     * stand-ins never say so): for tests only.
     */
    public static void payOrder(String orderSn) {
        ShopServer server = start();
        synchronized (server) {
            try {
                if (orderSn.startsWith("BZ")) {
                    server.mAfterSale.pay(orderSn);
                    return;
                }
                server.mOrders.pay(orderSn);
            } catch (Failure f) {
                throw new IllegalStateException(f.getMessage());
            }
        }
    }

    /**
     * Gives the upgrade server a newest version (until the next reset); by default it holds none.
     */
    public static void holdVersion(int versionCode, String version, boolean force, String content) {
        ShopServer server = start();
        synchronized (server) {
            server.mUpgrade.hold(versionCode, version, force, content);
        }
    }

    /** The texts of the feedback received, oldest first. */
    public static List<String> feedback() {
        ShopServer server = start();
        synchronized (server) {
            return new ArrayList<String>(server.mUser.mFeedback);
        }
    }

    static File dataDir() {
        String base = System.getProperty("basedir", System.getProperty("user.dir"));
        return new File(base, "stubs/server/data");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            if ("GET".equals(exchange.getRequestMethod())
                    && !"/".equals(exchange.getRequestURI().getPath())) {
                serveFile(exchange);
                return;
            }
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            Map<String, String> form = decodeForm(body);
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                form.putAll(decodeForm(query));
            }
            // The calls without "a" are told apart by their path; a JSON body is kept as it came.
            if (!form.containsKey("a")) {
                form.put("a", exchange.getRequestURI().getPath());
                form.put("body", body);
            }
            String host = exchange.getRequestHeaders().getFirst("Host");
            JsonObject reply;
            synchronized (this) {
                reply = dispatch(new Call(form, host == null ? BASE_URL : "http://" + host,
                        mMembers));
            }
            send(exchange, 200, "application/json; charset=UTF-8",
                    reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject dispatch(Call call) {
        String a = call.get("a");
        try {
            for (Api api : mApis) {
                JsonObject reply = api.call(a, call);
                if (reply != null) {
                    return reply;
                }
            }
        } catch (Failure f) {
            return envelope(f.code, f.getMessage(), null);
        } catch (RuntimeException e) {
            // A request the handlers cannot read (a field that is no number, ...).
            e.printStackTrace();
            return envelope(-1, "请求参数有误", null);
        }
        System.err.println("stub server: no method a=" + a + " " + call.form);
        return envelope(-1, "未知的请求: " + a, null);
    }

    /**
     * Plain GETs of the files the replies name: /img/* and /files/* under the data folder.
     */
    private void serveFile(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = null;
        if (path.startsWith("/img/") && !path.contains("..")) {
            file = new File(mCatalogue.dir, path.substring(1));
        } else if (path.equals("/staticimage")) {
            // The service centre's map picture: one placeholder image for any place.
            file = new File(mCatalogue.dir, "img/map.png");
        } else if (path.equals(Catalogue.REGIONS_PATH)) {
            file = new File(mCatalogue.dir, "regions.json");
        }
        if (path.equals("/sync/login")) {
            // The page that hands the session over to the shop's web pages as a cookie.
            Map<String, String> query = decodeForm(String.valueOf(exchange.getRequestURI().getRawQuery()));
            String token = query.containsKey("token_id") ? query.get("token_id") : "";
            exchange.getResponseHeaders().add("Set-Cookie", "token_id=" + token + "; Path=/");
            send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.equals("/sns/oauth2/access_token")) {
            // WeChat's token exchange, for the code the WeChat app handed to the app.
            Map<String, String> query = decodeForm(String.valueOf(exchange.getRequestURI().getRawQuery()));
            send(exchange, 200, "application/json; charset=UTF-8",
                    UserApi.weixinToken(query.get("code")).toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.startsWith("/h5/") || path.startsWith("/res/html/") || path.startsWith("/appeal/")) {
            // The shop's and the account service's web pages: a product's page shows the
            // product, the others their name.
            Map<String, String> query = decodeForm(String.valueOf(exchange.getRequestURI().getRawQuery()));
            String body = path.startsWith("/h5/") ? path.substring(4) : path.substring(path.lastIndexOf('/') + 1);
            if (path.equals("/h5/product.html") && query.containsKey("id")) {
                try {
                    JsonObject product = mCatalogue.product(Integer.parseInt(query.get("id")));
                    body = product.get("name").getAsString() + "<br>" + product.get("subtitle").getAsString()
                            + "<br>¥" + Catalogue.price(product.get("price").getAsDouble())
                            + "<br><img src=\"/" + product.get("image").getAsString() + "\">";
                } catch (Failure | NumberFormatException e) {
                    body = "商品不存在";
                }
            }
            send(exchange, 200, "text/html; charset=UTF-8", ("<html><head><meta charset=\"utf-8\"></head><body>"
                    + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.startsWith("/upload/")) {
            byte[] bytes;
            synchronized (this) {
                bytes = mAfterSale.mUploads.get(path);
                if (bytes == null) {
                    bytes = mUser.avatar(path);
                }
            }
            if (bytes != null) {
                send(exchange, 200, "image/jpeg", bytes);
                return;
            }
        }
        if (path.equals(Upgrade.PACKAGE_PATH)) {
            byte[] bytes;
            synchronized (this) {
                bytes = mUpgrade.packageBytes();
            }
            send(exchange, 200, "application/vnd.android.package-archive", bytes);
            return;
        }
        if (file == null || !file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = file.getName().endsWith(".png") ? "image/png" : "application/json; charset=UTF-8";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static Map<String, String> decodeForm(String body) {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return form;
    }

    static JsonObject envelope(int ret, String msg, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("ret", ret);
        reply.addProperty("msg", msg);
        // No "data" at all rather than null: the object parsers would refuse a null one.
        if (data != null) {
            reply.add("data", data);
        }
        return reply;
    }

    static JsonObject ok(JsonElement data) {
        return envelope(0, "", data);
    }

    /** One group of the API's methods. */
    interface Api {
        /** Answers method a, or returns null when a is not one of this group's. */
        JsonObject call(String a, Call call) throws Failure;
    }

    /** A refused request: its code and message go into "ret" and "msg". */
    static class Failure extends Exception {
        final int code;

        Failure(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** The decoded form of one request and the address it came to. */
    static class Call {
        final Map<String, String> form;
        final String base;
        private final Map<String, Integer> members;

        Call(Map<String, String> form, String base, Map<String, Integer> members) {
            this.form = form;
            this.base = base;
            this.members = members;
        }

        String get(String key) {
            String value = form.get(key);
            return value == null ? "" : value.trim();
        }

        int getInt(String key, int def) throws Failure {
            String value = get(key);
            if (value.isEmpty() || "null".equals(value)) {
                return def;
            }
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                throw new Failure(1, "参数错误: " + key);
            }
        }

        /** The session token; refused with code 40 when missing. */
        String token() throws Failure {
            String token = get("token_id");
            if (token.isEmpty() || "null".equals(token)) {
                throw new Failure(40, "请先登录");
            }
            return token;
        }

        /**
         * The member of the session token; any token the sign-in stand-ins hand out is taken, and
         * a token first seen becomes a new member.
         */
        int memberId() throws Failure {
            String token = token();
            Integer id = members.get(token);
            if (id == null) {
                id = 20001 + members.size();
                while (members.containsValue(id)) {
                    id++;
                }
                members.put(token, id);
            }
            return id;
        }

        /** A path of this server's as an absolute URL; other values are left as they are. */
        String url(String path) {
            if (path == null || path.isEmpty() || path.startsWith("http")) {
                return path;
            }
            return base + (path.startsWith("/") ? path : "/" + path);
        }
    }
}
