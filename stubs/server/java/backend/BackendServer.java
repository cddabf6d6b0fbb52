/*
 * Replacement, written for this project, of the app's REST backend, which does not exist here. It
 * answers every endpoint the app calls from an in-memory store seeded from seed.json, and serves
 * the seed's images and the uploaded files. Run alone: see README.md.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

public class BackendServer {

    public static final int PORT = 8080;

    static final int NEED_LOGIN = 10003;
    static final int SNS_NOT_REGISTERED = 10004;

    private static BackendServer running;

    private final Path dir;
    private final String base;
    private final Gson gson = new Gson();
    private final List<Route> routes = new ArrayList<>();
    private final Random random = new Random();
    private Store store;

    /**
     * An answer that is an HTTP 400 {code, msg}.
     */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    interface Handler {
        Object handle(Request request) throws IOException;
    }

    static class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, String regex, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(regex);
            this.handler = handler;
        }
    }

    /**
     * One request: the path's groups, its params (form or multipart strings), uploaded files and
     * the caller found from the token header.
     */
    class Request {
        Matcher path;
        Map<String, String> params = new HashMap<>();
        List<byte[]> files = new ArrayList<>();
        Store.UserRec me;

        long id(int group) {
            return Long.parseLong(path.group(group));
        }

        String param(String name) {
            String value = params.get(name);
            if (value == null) throw new Fail(10006, "缺少参数 " + name);
            return value;
        }

        long longParam(String name) {
            try {
                return Long.parseLong(param(name));
            } catch (NumberFormatException e) {
                throw new Fail(10006, "参数错误 " + name);
            }
        }

        Store.UserRec needMe() {
            if (me == null) throw new Fail(NEED_LOGIN, "请先登录");
            return me;
        }
    }

    BackendServer(Path dir, int port) throws IOException {
        this.dir = dir;
        this.base = "http://127.0.0.1:" + port;
        reset();
        routes();
    }

    /**
     * Starts the backend on 127.0.0.1:8080 once in this process; later calls reload the seed.
     */
    public static synchronized void start() throws IOException {
        down = false;
        asked.clear();
        if (running == null) {
            BackendServer server = new BackendServer(Paths.get(System.getProperty("backend.dir", "stubs/server")), PORT);
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            http.createContext("/", server::serve);
            http.setExecutor(Executors.newCachedThreadPool());
            http.start();
            running = server;
        } else {
            running.reset();
        }
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("backend on http://127.0.0.1:" + PORT);
    }

    /**
     * For tests: while set, every request fails with 503, as a lost connection does for the app.
     */
    public static volatile boolean down;

    /**
     * For tests: the paths of the API requests since the last start(), oldest first.
     */
    public static final List<String> asked = new CopyOnWriteArrayList<>();

    /**
     * For tests: the records of one kind the backend keeps, see Store.kept.
     */
    public static List<Map<String, String>> kept(String kind) {
        synchronized (running) {
            return new ArrayList<>(running.store.kept.get(kind));
        }
    }

    synchronized void reset() throws IOException {
        store = new Store(base, dir.resolve("seed.json"));
    }

    private void route(String method, String regex, Handler handler) {
        routes.add(new Route(method, regex, handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/v1/")) asked.add(path);
        if (down) {
            send(exchange, 503, "text/plain", new byte[0]);
            return;
        }
        try {
            if (path.startsWith("/images/") || path.startsWith("/uploads/")) {
                serveFile(exchange, path);
                return;
            }
            for (Route route : routes) {
                Matcher matcher = route.pattern.matcher(path);
                if (route.method.equals(exchange.getRequestMethod()) && matcher.matches()) {
                    Object result;
                    synchronized (this) {
                        Request request = parse(exchange);
                        request.path = matcher;
                        result = route.handler.handle(request);
                    }
                    if (result instanceof String) {
                        send(exchange, 200, "text/html; charset=UTF-8", ((String) result).getBytes(StandardCharsets.UTF_8));
                    } else {
                        send(exchange, 200, "application/json; charset=UTF-8", gson.toJson(result).getBytes(StandardCharsets.UTF_8));
                    }
                    return;
                }
            }
            send(exchange, 404, "text/plain", ("no route " + path).getBytes(StandardCharsets.UTF_8));
        } catch (Fail fail) {
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("code", fail.code);
            error.put("msg", fail.getMessage());
            send(exchange, 400, "application/json; charset=UTF-8", gson.toJson(error).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /**
     * Seed images from images/, uploads from memory; the @2s and @4s sizes the app asks for are
     * the same file.
     */
    private void serveFile(HttpExchange exchange, String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1).replace("@2s", "").replace("@4s", "");
        byte[] bytes;
        synchronized (this) {
            bytes = path.startsWith("/uploads/") ? store.uploads.get(name) : null;
        }
        Path file = dir.resolve("images").resolve(name);
        if (bytes == null && path.startsWith("/images/") && Files.isRegularFile(file)) {
            bytes = Files.readAllBytes(file);
        }
        if (bytes == null) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else {
            send(exchange, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", bytes);
        }
    }

    private Request parse(HttpExchange exchange) throws IOException {
        Request request = new Request();
        String token = exchange.getRequestHeaders().getFirst("User-Token-Key");
        request.me = token == null ? null : store.tokens.get(token);
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        byte[] body = bytes.toByteArray();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), request);
        } else if (type != null && type.startsWith("application/json") && body.length > 0) {
            Map<String, Object> json = gson.fromJson(new String(body, StandardCharsets.UTF_8), new TypeToken<Map<String, Object>>() {
            }.getType());
            for (Map.Entry<String, Object> entry : json.entrySet()) {
                request.params.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        } else if (body.length > 0) {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    request.params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return request;
    }

    private void parseMultipart(byte[] body, String boundary, Request request) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0) break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (headers.contains("filename=")) {
                request.files.add(content);
            } else if (name.find()) {
                request.params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /**
     * Keeps an uploaded image and answers its URL, named _WxH after its size as the app expects.
     */
    private String saveUpload(byte[] content) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(content));
        boolean png = content.length > 3 && content[1] == 'P' && content[2] == 'N' && content[3] == 'G';
        String name = "u" + store.newId() + (image == null ? "" : "_" + image.getWidth() + "x" + image.getHeight()) + (png ? ".png" : ".jpg");
        store.uploads.put(name, content);
        return base + "/uploads/" + name;
    }

    private static Map<String, Object> object(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return map;
    }

    private List<String> jsonList(String json) {
        List<String> list = gson.fromJson(json, new TypeToken<List<String>>() {
        }.getType());
        return list == null ? new ArrayList<>() : list;
    }

    private void routes() {
        final String N = "(\\d+)";

        // ---- account and device ----
        route("POST", "/v1/user/login", r -> {
            Store.UserRec user = store.userByPhone(r.param("phone"));
            if (user == null || !r.param("password").equals(user.password)) throw new Fail(10001, "手机号或密码错误");
            return store.selfJson(user);
        });
        route("GET", "/v1/user/get/code/for/register/([^/]+)", r -> {
            if (store.userByPhone(r.path.group(1)) != null) throw new Fail(10002, "该手机号已注册");
            // No SMS gateway here: the code is printed and kept, and only the phone's owner gets it.
            String code = String.format("%06d", random.nextInt(1000000));
            System.out.println("SMS to " + r.path.group(1) + ": " + code);
            store.keep("sms", "phone", r.path.group(1), "code", code);
            return object();
        });
        route("POST", "/v1/user/register", r -> {
            if (store.userByPhone(r.param("phone")) != null) throw new Fail(10002, "该手机号已注册");
            if (!store.kept.get("sms").removeIf(sms -> sms.get("phone").equals(r.param("phone")) && sms.get("code").equals(r.params.get("code")))) {
                throw new Fail(10003, "验证码错误");
            }
            Store.UserRec user = new Store.UserRec();
            user.id = store.newId();
            user.phone = r.param("phone");
            user.name = r.param("name");
            user.password = r.param("password");
            store.data.users.add(user);
            return store.selfJson(user);
        });
        Handler snsLogin = r -> {
            Store.UserRec user = store.userByOpenid(r.param("openid"));
            if (user == null) throw new Fail(SNS_NOT_REGISTERED, "账号未注册");
            return store.selfJson(user);
        };
        route("POST", "/v1/user/sns", snsLogin);
        route("POST", "/v1/user/sns/login", snsLogin);
        route("POST", "/v1/user/sns/register", r -> {
            Store.UserRec user = store.userByOpenid(r.param("openid"));
            if (user == null) {
                user = new Store.UserRec();
                user.id = store.newId();
                user.openid = r.param("openid");
                user.name = r.param("nickname");
                user.header = r.params.get("header");
                store.data.users.add(user);
            }
            return store.selfJson(user);
        });
        route("POST", "/v1/device/token", r -> {
            store.keep("deviceTokens", "token", r.param("token"), "userId", String.valueOf(r.longParam("userId")));
            return object();
        });
        route("GET", "/v1/user/count/badge", r -> {
            long me = r.needMe().id;
            int comments = 0;
            for (Store.CommentRec comment : store.data.comments) {
                if (comment.toUserId == me && comment.userId != me && !comment.read) comments++;
            }
            int fans = 0;
            for (Store.FollowRec follow : store.data.follows) if (follow.to == me && !follow.seen) fans++;
            return object("count", comments + fans, "commentCount", comments, "followerCount", fans);
        });
        route("POST", "/v1/user/clear/fan/status", r -> {
            long me = r.needMe().id;
            for (Store.FollowRec follow : store.data.follows) if (follow.to == me) follow.seen = true;
            return object();
        });
        route("POST", "/v1/blog/comment/clear/status", r -> {
            long me = r.needMe().id;
            for (Store.CommentRec comment : store.data.comments) if (comment.toUserId == me) comment.read = true;
            return object();
        });

        // ---- users ----
        route("GET", "/v1/user/home/" + N, r -> {
            Store.UserRec user = store.user(r.id(1));
            if (user == null) throw new Fail(10005, "用户不存在");
            long fans = 0, persons = 0;
            for (Store.FollowRec follow : store.data.follows) {
                if (follow.to == user.id) fans++;
                if (follow.from == user.id) persons++;
            }
            return object("user", store.userJson(user), "fanCount", fans, "personCount", persons,
                    "followed", r.me != null && store.follow(r.me.id, user.id) != null);
        });
        route("POST", "/v1/user/follow/" + N, r -> {
            Store.UserRec me = r.needMe();
            if (store.user(r.id(1)) == null || r.id(1) == me.id) throw new Fail(10006, "不能关注");
            if (store.follow(me.id, r.id(1)) == null) {
                Store.FollowRec follow = new Store.FollowRec();
                follow.from = me.id;
                follow.to = r.id(1);
                store.data.follows.add(follow);
            }
            return object();
        });
        route("POST", "/v1/user/unfollow/" + N, r -> {
            store.data.follows.remove(store.follow(r.needMe().id, r.id(1)));
            return object();
        });
        route("GET", "/v1/user/" + N + "/(fans|persons)/" + N + "/" + N, r -> {
            boolean fans = r.path.group(2).equals("fans");
            List<Map<String, Object>> items = new ArrayList<>();
            for (Store.FollowRec follow : store.data.follows) {
                long other = fans ? (follow.to == r.id(1) ? follow.from : -1) : (follow.from == r.id(1) ? follow.to : -1);
                if (other < 0) continue;
                items.add(object("user", store.userJson(store.user(other)),
                        "followed", r.me != null && store.follow(r.me.id, other) != null));
            }
            return Store.page(items, r.id(3), r.id(4));
        });
        route("POST", "/v1/user/update/name", r -> {
            r.needMe().name = r.param("name");
            return object();
        });
        route("POST", "/v1/user/update/header", r -> {
            r.needMe().header = r.param("header");
            return object();
        });
        route("POST", "/v1/user/feedback", r -> {
            store.keep("feedbacks", "id", String.valueOf(store.newId()), "userId", r.me == null ? "0" : String.valueOf(r.me.id),
                    "content", r.param("content"), "contact", r.param("contact"));
            return object();
        });

        // ---- uploads ----
        route("POST", "/v1/photo/upload/json/" + N, r -> {
            if (r.files.isEmpty()) throw new Fail(10006, "没有文件");
            return object("path", saveUpload(r.files.get(0)));
        });
        route("POST", "/v1/photo/upload/multi/json/" + N, r -> {
            List<String> paths = new ArrayList<>();
            for (byte[] file : r.files) paths.add(saveUpload(file));
            return object("paths", paths);
        });

        // ---- blogs ----
        route("GET", "/v1/blog/tops", r -> {
            List<Store.BlogRec> blogs = store.blogsNewestFirst();
            blogs.sort((a, b) -> Long.compare(b.readCount, a.readCount));
            List<Map<String, Object>> topBlogs = new ArrayList<>();
            for (Store.BlogRec blog : blogs.subList(0, Math.min(3, blogs.size()))) topBlogs.add(store.blogJson(blog, r.me));
            List<Map<String, Object>> channels = new ArrayList<>();
            List<Map<String, Object>> recommended = new ArrayList<>();
            for (Store.UserRec user : store.data.users) {
                if (user.channel) channels.add(store.userJson(user));
                if (user.recommended) recommended.add(store.userJson(user));
            }
            return object("topBlogs", topBlogs, "topChannels", channels, "recomendUsers", recommended);
        });
        route("GET", "/v1/blog/count/new/" + N, r -> object("count", Math.max(0, store.data.blogs.size() - r.id(1))));
        route("GET", "/v1/blog/" + N + "/" + N, r -> blogPage(r, null, r.id(1), r.id(2)));
        route("GET", "/v1/blog/followed/" + N + "/" + N, r -> {
            if (r.me == null) return Store.page(new ArrayList<>(), 0, 0);
            return blogPage(r, r.me, r.id(1), r.id(2));
        });
        route("GET", "/v1/blog/by/user/" + N + "/" + N + "/" + N, r -> {
            List<Map<String, Object>> items = new ArrayList<>();
            for (Store.BlogRec blog : store.blogsNewestFirst()) if (blog.userId == r.id(1)) items.add(store.blogJson(blog, r.me));
            return Store.page(items, r.id(2), r.id(3));
        });
        route("GET", "/v1/blog/detail/" + N, r -> {
            Store.BlogRec blog = blog(r.id(1));
            blog.readCount++;
            return store.blogDetailJson(blog, r.me);
        });
        route("GET", "/v1/blog/" + N + "/(like|unlike)", r -> {
            String like = r.needMe().id + ":" + blog(r.id(1)).id;
            if (r.path.group(2).equals("like")) store.blogLikes.add(like);
            else store.blogLikes.remove(like);
            return object();
        });
        route("POST", "/v1/blog/comment/add", r -> {
            Store.UserRec me = r.needMe();
            Store.CommentRec comment = new Store.CommentRec();
            comment.id = store.newId();
            comment.blogId = blog(r.longParam("blogId")).id;
            comment.userId = me.id;
            comment.srcId = r.longParam("srcId");
            comment.toUserId = r.longParam("toUserId");
            comment.comment = r.param("comment");
            comment.ctime = System.currentTimeMillis();
            store.data.comments.add(comment);
            return store.commentJson(comment, false);
        });
        route("GET", "/v1/blog/comment/by/user/" + N + "/" + N + "/" + N, r -> {
            List<Map<String, Object>> items = new ArrayList<>();
            for (Store.CommentRec comment : store.commentsNewestFirst()) {
                if (comment.userId == r.id(1)) items.add(store.commentJson(comment, true));
            }
            return Store.page(items, r.id(2), r.id(3));
        });
        route("GET", "/v1/blog/comment/to/me/" + N + "/" + N, r -> {
            List<Map<String, Object>> items = new ArrayList<>();
            for (Store.CommentRec comment : store.commentsNewestFirst()) {
                if (r.me != null && comment.toUserId == r.me.id && comment.userId != r.me.id) items.add(store.commentJson(comment, true));
            }
            return Store.page(items, r.id(1), r.id(2));
        });
        route("POST", "/v1/blog/complaint/add", r -> {
            store.keep("complaints", "id", String.valueOf(store.newId()), "blogId", String.valueOf(blog(r.longParam("blogId")).id),
                    "reasonType", String.valueOf(r.longParam("reasonType")), "userId", r.me == null ? "0" : String.valueOf(r.me.id));
            return object();
        });
        route("POST", "/v1/blog/change/products", r -> {
            Store.UserRec me = r.needMe();
            Store.BlogRec blog = blog(r.longParam("blogId"));
            blog.productIds.removeIf(id -> store.product(id) != null && store.product(id).ownerId == me.id);
            List<Map<String, Object>> picked = gson.fromJson(r.param("products"), new TypeToken<List<Map<String, Object>>>() {
            }.getType());
            for (Map<String, Object> product : picked) {
                long id = ((Number) product.get("id")).longValue();
                Store.ProductRec rec = store.product(id);
                if (rec != null && rec.ownerId == me.id && !blog.productIds.contains(id)) blog.productIds.add(id);
            }
            return object();
        });
        route("POST", "/v1/blog/add/json", r -> {
            Store.BlogRec blog = new Store.BlogRec();
            blog.id = store.newId();
            blog.userId = r.needMe().id;
            blog.title = r.param("title");
            blog.content = r.params.getOrDefault("content", "");
            blog.photos = jsonList(r.param("photos"));
            blog.ctime = System.currentTimeMillis();
            store.data.blogs.add(blog);
            return store.blogJson(blog, r.me);
        });
        route("GET", "/v1/blog/" + N + "/products/" + N + "/" + N,
                r -> Store.page(store.productsJson(blog(r.id(1)).productIds), r.id(2), r.id(3)));

        // ---- products ----
        route("POST", "/v1/product/add/json", r -> {
            Store.ProductRec product = new Store.ProductRec();
            product.id = store.newId();
            product.ownerId = r.needMe().id;
            product.title = r.param("title");
            product.content = r.params.getOrDefault("content", "");
            try {
                product.price = Double.parseDouble(r.param("price"));
            } catch (NumberFormatException e) {
                throw new Fail(10006, "价格错误");
            }
            product.url = r.params.get("url");
            product.clickUrl = r.params.get("clickUrl");
            product.photos = jsonList(r.param("photos"));
            product.cover = product.photos.isEmpty() ? null : product.photos.get(0);
            store.data.products.add(product);
            return store.productJson(product);
        });
        route("GET", "/v1/product/my/" + N + "/" + N, r -> {
            long me = r.needMe().id;
            List<Map<String, Object>> items = new ArrayList<>();
            for (int i = store.data.products.size() - 1; i >= 0; i--) {
                Store.ProductRec product = store.data.products.get(i);
                if (product.ownerId == me) items.add(store.productJson(product));
            }
            return Store.page(items, r.id(1), r.id(2));
        });

        // ---- topics and subjects ----
        route("GET", "/v1/topic/by/type/" + N + "/" + N + "/" + N, r -> {
            List<Map<String, Object>> items = new ArrayList<>();
            // type 0 is the newest of every type
            for (Store.TopicRec topic : store.topicsNewestFirst()) {
                if (r.id(1) == 0 || topic.type == r.id(1)) items.add(store.topicJson(topic, r.me));
            }
            return Store.page(items, r.id(2), r.id(3));
        });
        route("GET", "/v1/topic/by/tag/" + N + "/" + N + "/" + N, r -> {
            List<Map<String, Object>> items = new ArrayList<>();
            for (Store.TopicRec topic : store.topicsNewestFirst()) {
                if (topic.tags.contains((int) r.id(1))) items.add(store.topicJson(topic, r.me));
            }
            return Store.page(items, r.id(2), r.id(3));
        });
        route("GET", "/v1/topic/detail/" + N, r -> store.topicJson(topic(r.id(1)), r.me));
        route("POST", "/v1/topic/(like|unlike)", r -> {
            String favor = r.needMe().id + ":" + topic(r.longParam("topicId")).id;
            if (r.path.group(1).equals("like")) store.topicFavors.add(favor);
            else store.topicFavors.remove(favor);
            return object();
        });
        route("GET", "/v1/topic/favor/" + N + "/" + N, r -> {
            List<Map<String, Object>> items = new ArrayList<>();
            for (Store.TopicRec topic : store.topicsNewestFirst()) {
                if (r.me != null && store.topicFavors.contains(r.me.id + ":" + topic.id)) items.add(store.topicJson(topic, r.me));
            }
            return Store.page(items, r.id(1), r.id(2));
        });
        route("GET", "/v1/subject/" + N + "/topics", r -> {
            List<Map<String, Object>> topics = new ArrayList<>();
            for (Store.SubjectRec subject : store.data.subjects) {
                if (subject.id == r.id(1)) {
                    for (long id : subject.topicIds) topics.add(store.topicJson(topic(id), r.me));
                }
            }
            return topics;
        });
        route("GET", "/v1/subject/" + N + "/" + N, r -> {
            List<Map<String, Object>> items = new ArrayList<>();
            for (Store.SubjectRec subject : store.data.subjects) items.add(store.subjectJson(subject));
            return Store.page(items, r.id(1), r.id(2));
        });
        route("GET", "/activity/recent", r -> {
            StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h1>最近活动</h1>");
            for (Store.SubjectRec subject : store.data.subjects) {
                if (subject.type != 0) html.append("<p><img src=\"").append(store.url(subject.cover)).append("\" width=\"100%\"/>").append(subject.content).append("</p>");
            }
            return html.append("</body></html>").toString();
        });

        // ---- shows ----
        route("GET", "/v1/show/" + N + "/" + N, r -> {
            List<Map<String, Object>> items = new ArrayList<>();
            for (Store.ShowRec show : store.data.shows) items.add(store.showJson(show));
            return Store.page(items, r.id(1), r.id(2));
        });
        route("GET", "/v1/show/coins/" + N, r -> {
            List<Map<String, Object>> coins = new ArrayList<>();
            for (Store.CoinRec coin : store.data.coins) {
                if (coin.showId == r.id(1)) {
                    coins.add(object("userId", coin.userId, "user", store.userJson(store.user(coin.userId)), "coin", coin.coin));
                }
            }
            return object("coins", coins, "myCoin", r.me == null ? 0 : r.me.coins);
        });
        route("POST", "/v1/show/coin", r -> {
            Store.UserRec me = r.needMe();
            Store.ShowRec show = store.show(r.longParam("showId"));
            long amount = r.longParam("coin");
            if (show == null) throw new Fail(10005, "没有这个秀");
            for (Store.CoinRec coin : store.data.coins) {
                if (coin.showId == show.id && coin.userId == me.id) throw new Fail(10007, "已经打赏过了");
            }
            if (amount <= 0 || amount > me.coins) throw new Fail(10008, "她币不足");
            me.coins -= amount;
            show.coin += amount;
            Store.CoinRec coin = new Store.CoinRec();
            coin.showId = show.id;
            coin.userId = me.id;
            coin.coin = amount;
            store.data.coins.add(coin);
            return object();
        });
    }

    private Map<String, Object> blogPage(Request r, Store.UserRec followedBy, long start, long limit) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Store.BlogRec blog : store.blogsNewestFirst()) {
            if (followedBy == null || store.follow(followedBy.id, blog.userId) != null) items.add(store.blogJson(blog, r.me));
        }
        return Store.page(items, start, limit);
    }

    private Store.BlogRec blog(long id) {
        Store.BlogRec blog = store.blog(id);
        if (blog == null) throw new Fail(10005, "帖子不存在");
        return blog;
    }

    private Store.TopicRec topic(long id) {
        Store.TopicRec topic = store.topic(id);
        if (topic == null) throw new Fail(10005, "话题不存在");
        return topic;
    }
}
