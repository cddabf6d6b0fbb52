/*
 * Part of the replacement, written for this project, of the app's REST backend, which does not
 * exist here: the in-memory data, loaded from seed.json, and the JSON views the app reads.
 */
package backend;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class Store {

    static class UserRec {
        long id;
        String phone;
        String password;
        String name;
        String header;
        int certificationType;
        boolean channel;
        boolean recommended;
        long coins;
        String openid;
        transient String token;
    }

    static class BlogRec {
        long id;
        long userId;
        String title;
        String content;
        List<String> photos = new ArrayList<>();
        String time;
        long ctime;
        long readCount;
        List<Long> productIds = new ArrayList<>();
    }

    static class CommentRec {
        long id;
        long blogId;
        long userId;
        long srcId;
        long toUserId;
        String comment;
        String time;
        long ctime;
        boolean read;
    }

    static class ProductRec {
        long id;
        long ownerId;
        String title;
        String content;
        double price;
        List<String> photos = new ArrayList<>();
        String cover;
        String rectCover;
        String clickUrl;
        String url;
    }

    static class People {
        String name;
        String description;
    }

    static class TopicRec {
        long id;
        int type;
        List<Integer> tags = new ArrayList<>();
        String title;
        String subTitle;
        String content;
        String contentImage;
        String rectContentImage;
        String ctime;
        People people;
        long userId;
        List<Long> productIds = new ArrayList<>();
    }

    static class SubjectRec {
        long id;
        int type;
        String cover;
        String content;
        String url;
        List<Long> topicIds = new ArrayList<>();
    }

    static class GirlRec {
        long id;
        String name;
        String header;
        String content;
        List<String> photos = new ArrayList<>();
    }

    static class ShowRec {
        long id;
        String title;
        String content;
        List<String> photos;
        long girlId;
        long productId;
        int status;
        long coin;
        long minCoin;
    }

    static class CoinRec {
        long showId;
        long userId;
        long coin;
    }

    static class FollowRec {
        long from;
        long to;
        boolean seen;
    }

    /**
     * The shape of seed.json.
     */
    static class Seed {
        List<UserRec> users = new ArrayList<>();
        List<BlogRec> blogs = new ArrayList<>();
        List<CommentRec> comments = new ArrayList<>();
        List<ProductRec> products = new ArrayList<>();
        List<TopicRec> topics = new ArrayList<>();
        List<SubjectRec> subjects = new ArrayList<>();
        List<GirlRec> girls = new ArrayList<>();
        List<ShowRec> shows = new ArrayList<>();
        List<CoinRec> coins = new ArrayList<>();
        List<FollowRec> follows = new ArrayList<>();
        List<String[]> blogLikes = new ArrayList<>();
    }

    final String base;
    Seed data;
    final Map<String, UserRec> tokens = new HashMap<>();
    final Set<String> blogLikes = new HashSet<>();
    final Set<String> topicFavors = new HashSet<>();
    /**
     * What the backend keeps: "feedbacks", "complaints", "deviceTokens", and "sms", the register
     * codes sent, which registering reads back.
     */
    final Map<String, List<Map<String, String>>> kept = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    long nextId = 1000;

    Store(String base, Path seedFile) throws IOException {
        this.base = base;
        data = new Gson().fromJson(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8), Seed.class);
        for (BlogRec blog : data.blogs) blog.ctime = millis(blog.time);
        for (CommentRec comment : data.comments) comment.ctime = millis(comment.time);
        for (String[] like : data.blogLikes) blogLikes.add(like[0] + ":" + like[1]);
        for (String kind : new String[]{"feedbacks", "complaints", "deviceTokens", "sms"}) kept.put(kind, new ArrayList<>());
    }

    static long millis(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(time, e);
        }
    }

    /**
     * Keeps a record; one whose first value equals a kept one's replaces it.
     */
    void keep(String kind, String... keyValues) {
        Map<String, String> record = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) record.put(keyValues[i], keyValues[i + 1]);
        kept.get(kind).removeIf(old -> old.get(keyValues[0]).equals(keyValues[1]));
        kept.get(kind).add(record);
    }

    long newId() {
        return ++nextId;
    }

    /**
     * Seed paths start with "/" and are served here; empty means none.
     */
    String url(String path) {
        if (path == null || path.isEmpty()) return null;
        return path.startsWith("/") ? base + path : path;
    }

    List<String> urls(List<String> paths) {
        if (paths == null) return null;
        List<String> result = new ArrayList<>();
        for (String path : paths) result.add(url(path));
        return result;
    }

    String tokenOf(UserRec user) {
        if (user.token == null) {
            user.token = UUID.randomUUID().toString();
            tokens.put(user.token, user);
        }
        return user.token;
    }

    UserRec user(long id) {
        for (UserRec user : data.users) if (user.id == id) return user;
        return null;
    }

    UserRec userByPhone(String phone) {
        for (UserRec user : data.users) if (phone != null && phone.equals(user.phone)) return user;
        return null;
    }

    UserRec userByOpenid(String openid) {
        for (UserRec user : data.users) if (openid != null && openid.equals(user.openid)) return user;
        return null;
    }

    BlogRec blog(long id) {
        for (BlogRec blog : data.blogs) if (blog.id == id) return blog;
        return null;
    }

    ProductRec product(long id) {
        for (ProductRec product : data.products) if (product.id == id) return product;
        return null;
    }

    TopicRec topic(long id) {
        for (TopicRec topic : data.topics) if (topic.id == id) return topic;
        return null;
    }

    ShowRec show(long id) {
        for (ShowRec show : data.shows) if (show.id == id) return show;
        return null;
    }

    FollowRec follow(long from, long to) {
        for (FollowRec follow : data.follows) if (follow.from == from && follow.to == to) return follow;
        return null;
    }

    List<BlogRec> blogsNewestFirst() {
        List<BlogRec> blogs = new ArrayList<>(data.blogs);
        blogs.sort(Comparator.comparingLong((BlogRec b) -> b.ctime).thenComparingLong(b -> b.id).reversed());
        return blogs;
    }

    List<CommentRec> commentsNewestFirst() {
        List<CommentRec> comments = new ArrayList<>(data.comments);
        comments.sort(Comparator.comparingLong((CommentRec c) -> c.ctime).thenComparingLong(c -> c.id).reversed());
        return comments;
    }

    List<TopicRec> topicsNewestFirst() {
        List<TopicRec> topics = new ArrayList<>(data.topics);
        topics.sort(Comparator.comparing((TopicRec t) -> t.ctime).thenComparingLong(t -> t.id).reversed());
        return topics;
    }

    static <T> Map<String, Object> page(List<T> all, long start, long limit) {
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("total", all.size());
        page.put("items", all.subList((int) Math.min(start, all.size()), (int) Math.min(start + limit, all.size())));
        return page;
    }

    // ---- JSON views: field names are the app's model fields ----

    Map<String, Object> userJson(UserRec user) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", user.id);
        json.put("name", user.name);
        json.put("header", url(user.header));
        json.put("certificationType", user.certificationType);
        return json;
    }

    /**
     * The user as they see themselves after logging in: with phone and token.
     */
    Map<String, Object> selfJson(UserRec user) {
        Map<String, Object> json = userJson(user);
        json.put("phone", user.phone);
        json.put("token", tokenOf(user));
        return json;
    }

    Map<String, Object> productJson(ProductRec product) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", product.id);
        json.put("ownerId", product.ownerId);
        json.put("title", product.title);
        json.put("content", product.content);
        json.put("price", product.price);
        json.put("photos", urls(product.photos));
        json.put("cover", url(product.cover));
        json.put("rectCover", url(product.rectCover));
        json.put("clickUrl", product.clickUrl);
        json.put("url", product.url);
        return json;
    }

    List<Map<String, Object>> productsJson(List<Long> ids) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (long id : ids) {
            ProductRec product = product(id);
            if (product != null) result.add(productJson(product));
        }
        return result;
    }

    Map<String, Object> blogJson(BlogRec blog, UserRec viewer) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", blog.id);
        json.put("userId", blog.userId);
        json.put("user", userJson(user(blog.userId)));
        json.put("title", blog.title);
        json.put("content", blog.content);
        json.put("photos", urls(blog.photos));
        json.put("ctime", blog.ctime);
        json.put("readCount", blog.readCount);
        long comments = 0;
        for (CommentRec comment : data.comments) if (comment.blogId == blog.id) comments++;
        json.put("commentCount", comments);
        long likes = 0;
        for (String like : blogLikes) if (like.endsWith(":" + blog.id)) likes++;
        json.put("likeCount", likes);
        json.put("productCount", blog.productIds.size());
        json.put("liked", viewer != null && blogLikes.contains(viewer.id + ":" + blog.id));
        return json;
    }

    Map<String, Object> blogDetailJson(BlogRec blog, UserRec viewer) {
        Map<String, Object> json = blogJson(blog, viewer);
        json.put("followed", viewer != null && follow(viewer.id, blog.userId) != null);
        List<Map<String, Object>> comments = new ArrayList<>();
        for (CommentRec comment : commentsNewestFirst()) {
            if (comment.blogId == blog.id) comments.add(commentJson(comment, false));
        }
        json.put("comments", comments);
        json.put("products", productsJson(blog.productIds));
        return json;
    }

    Map<String, Object> commentJson(CommentRec comment, boolean withBlog) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", comment.id);
        json.put("blogId", comment.blogId);
        json.put("userId", comment.userId);
        json.put("user", userJson(user(comment.userId)));
        json.put("srcId", comment.srcId);
        json.put("toUserId", comment.toUserId);
        json.put("comment", comment.comment);
        json.put("ctime", comment.ctime);
        if (withBlog) json.put("blog", blogJson(blog(comment.blogId), null));
        return json;
    }

    Map<String, Object> topicJson(TopicRec topic, UserRec viewer) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", topic.id);
        json.put("title", topic.title);
        json.put("subTitle", topic.subTitle);
        json.put("content", topic.content);
        json.put("contentImage", url(topic.contentImage));
        json.put("rectContentImage", url(topic.rectContentImage));
        long likes = 0;
        for (String favor : topicFavors) if (favor.endsWith(":" + topic.id)) likes++;
        json.put("likeNum", likes);
        json.put("liked", viewer != null && topicFavors.contains(viewer.id + ":" + topic.id));
        json.put("ctime", topic.ctime);
        json.put("people", topic.people);
        UserRec writer = user(topic.userId);
        json.put("user", writer == null ? null : userJson(writer));
        json.put("products", productsJson(topic.productIds));
        return json;
    }

    Map<String, Object> subjectJson(SubjectRec subject) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", subject.id);
        json.put("type", subject.type);
        json.put("cover", url(subject.cover));
        json.put("content", subject.content);
        json.put("url", url(subject.url));
        return json;
    }

    Map<String, Object> showJson(ShowRec show) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", show.id);
        json.put("title", show.title);
        json.put("content", show.content);
        json.put("photos", urls(show.photos));
        for (GirlRec girl : data.girls) {
            if (girl.id == show.girlId) {
                Map<String, Object> girlJson = new LinkedHashMap<>();
                girlJson.put("name", girl.name);
                girlJson.put("header", url(girl.header));
                girlJson.put("content", girl.content);
                girlJson.put("photos", urls(girl.photos));
                json.put("girl", girlJson);
            }
        }
        json.put("product", productJson(product(show.productId)));
        json.put("status", show.status);
        json.put("coin", show.coin);
        json.put("minCoin", show.minCoin);
        return json;
    }
}
