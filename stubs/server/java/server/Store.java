// Stand-in for the app's backend server (not the real one): the in-memory store behind the
// replacement server. Operator content is loaded from stubs/server/data.json; everything users do
// is kept here for as long as the server runs.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Store {

    /** Profile fields that count towards the completion rate and that member_edit may set. */
    static final String[] PROFILE = {"photo", "true_name", "nickname", "sex", "birthday", "faith", "church",
            "marriage", "child", "height", "education", "income", "hometown", "believing_time",
            "baptized_time", "work_address", "description"};
    static final Set<String> INT_FIELDS = new HashSet<>(java.util.Arrays.asList("sex", "faith", "marriage", "child", "education"));

    // operator content
    final List<JSONObject> activities, knowledge, knCats, topicCats, topics, gameCats, games, banners,
            complaintOptions, integralRules;
    final JSONObject platform, creditRules;
    final List<String> hotWords;

    // user data
    final Map<Integer, JSONObject> users = new LinkedHashMap<>();
    final Map<String, Integer> sessions = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final List<JSONObject> circles = new ArrayList<>(), circleComments = new ArrayList<>(), circleReplies = new ArrayList<>(),
            topicComments = new ArrayList<>(), topicReplies = new ArrayList<>(), fuls = new ArrayList<>(),
            orders = new ArrayList<>(), collects = new ArrayList<>(), friendRequests = new ArrayList<>(),
            friends = new ArrayList<>(), relatives = new ArrayList<>(), commentMessages = new ArrayList<>(),
            systemMessages = new ArrayList<>(), integralLog = new ArrayList<>(), creditLog = new ArrayList<>(),
            feedbacks = new ArrayList<>(), complaints = new ArrayList<>(), browses = new ArrayList<>(),
            gamePlays = new ArrayList<>();
    /** "type:id" to the ids of the users who like it (1 course, 2 topic comment, 3 circle, 4 circle comment, 5 moment). */
    final Map<String, Set<Integer>> likes = new HashMap<>();
    final Map<String, Integer> seq = new HashMap<>();
    final Path uploadRoot;
    final SecureRandom random = new SecureRandom();

    Store(Path dataFile) throws IOException {
        JSONObject d = JSON.parseObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
        activities = rows(d, "activities");
        knowledge = rows(d, "knowledge");
        knCats = rows(d, "kn_cats");
        topicCats = rows(d, "topic_cats");
        topics = rows(d, "topics");
        gameCats = rows(d, "game_cats");
        games = rows(d, "games");
        banners = rows(d, "banners");
        complaintOptions = rows(d, "complaint_options");
        integralRules = rows(d, "integral_rules");
        platform = d.getJSONObject("platform");
        creditRules = d.getJSONObject("credit_rules");
        hotWords = d.getJSONArray("hot_words").toJavaList(String.class);
        for (JSONObject k : knowledge) k.put("create_time", parseTime(k.getString("create_time")));
        for (JSONObject t : topics) t.put("create_time", parseTime(t.getString("create_time")));
        uploadRoot = Files.createTempDirectory("mockserver-uploads");
    }

    private static List<JSONObject> rows(JSONObject d, String key) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray a = d.getJSONArray(key);
        if (a != null) for (int i = 0; i < a.size(); i++) list.add(a.getJSONObject(i));
        return list;
    }

    int next(String kind) {
        int start = kind.equals("user") ? 1 : 1000;
        Integer n = seq.get(kind);
        n = n == null ? start : n + 1;
        seq.put(kind, n);
        return n;
    }

    static long parseTime(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(s).getTime();
        } catch (ParseException e) {
            return System.currentTimeMillis();
        }
    }

    static String fmt(long ms, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(ms));
    }

    static String today() {
        return fmt(System.currentTimeMillis(), "yyyy-MM-dd");
    }

    static int toInt(Object o) {
        if (o == null) return 0;
        try {
            return (int) Double.parseDouble(o.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static JSONObject find(List<JSONObject> list, Object id) {
        int n = toInt(id);
        for (JSONObject o : list) if (o.getIntValue("id") == n) return o;
        return null;
    }

    static JSONObject copy(JSONObject o) {
        return JSON.parseObject(o.toJSONString());
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    // ---------------------------------------------------------------- users

    JSONObject userByPhone(String phone) {
        for (JSONObject u : users.values()) if (u.getString("phone").equals(phone)) return u;
        return null;
    }

    JSONObject user(Object id) {
        return id == null ? null : users.get(toInt(id));
    }

    JSONObject newUser(String phone, String password) {
        int id = next("user");
        JSONObject u = new JSONObject(true);
        u.put("id", String.valueOf(id));
        u.put("phone", phone);
        u.put("password", password);
        u.put("nickname", "用户" + phone.substring(Math.max(0, phone.length() - 4)));
        for (String f : PROFILE) if (!u.containsKey(f)) u.put(f, INT_FIELDS.contains(f) ? 0 : "");
        u.put("hometown2", "");
        u.put("integral", 0);
        u.put("credit", toInt(creditRules.getString("base")));
        u.put("auth_status", 2); // 0 under review, 1 verified, 2 not verified
        u.put("card_positive", "");
        u.put("card_reverse", "");
        u.put("rongyun_token", "rc-token-" + id + "-" + hex(8));
        u.put("push_token", "push" + id + hex(4));
        u.put("create_time", System.currentTimeMillis());
        users.put(id, u);
        return u;
    }

    static int age(String birthday) {
        if (empty(birthday)) return 0;
        String[] p = birthday.split("-");
        if (p.length < 3) return 0;
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - toInt(p[0]);
        int md = (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH);
        if (md < toInt(p[1]) * 100 + toInt(p[2])) age--;
        return Math.max(age, 0);
    }

    /** The user as the user sees themselves: everything but the password. */
    JSONObject userFull(JSONObject u) {
        JSONObject o = copy(u);
        o.remove("password");
        o.put("age", age(u.getString("birthday")));
        int uid = u.getIntValue("id");
        int count = 0;
        for (JSONObject m : systemMessages) if (m.getIntValue("uid") == uid && m.getIntValue("status") == 1) count++;
        for (JSONObject m : commentMessages) if (m.getIntValue("uid") == uid) count++;
        for (JSONObject r : friendRequests) if (r.getIntValue("to_uid") == uid && r.getIntValue("status") == 0) count++;
        o.put("message_count", count);
        return o;
    }

    /** The user as others see them. */
    JSONObject userPublic(JSONObject u) {
        JSONObject o = new JSONObject(true);
        for (String k : new String[]{"id", "nickname", "photo", "sex", "marriage", "hometown", "hometown2", "description",
                "faith", "church", "education", "height", "credit", "auth_status"}) o.put(k, u.get(k));
        o.put("age", age(u.getString("birthday")));
        return o;
    }

    /** Adds user_photo, user_nickname... of uid to a row. */
    void putAuthor(JSONObject o, int uid) {
        JSONObject u = user(uid);
        o.put("user_photo", u == null ? "" : u.getString("photo"));
        o.put("user_nickname", u == null ? "" : u.getString("nickname"));
        o.put("user_sex", u == null ? 0 : u.getIntValue("sex"));
        o.put("user_age", u == null ? 0 : age(u.getString("birthday")));
        o.put("user_hometown", u == null ? "" : u.getString("hometown"));
        o.put("user_marriage", u == null ? 0 : u.getIntValue("marriage"));
    }

    int profileRate(JSONObject u) {
        int filled = 0;
        for (String f : PROFILE) {
            Object v = u.get(f);
            if (v != null && !v.toString().isEmpty() && !(INT_FIELDS.contains(f) && toInt(v) == 0)) filled++;
        }
        return filled * 100 / PROFILE.length;
    }

    // ---------------------------------------------------------------- likes, points, credit

    Set<Integer> likers(int type, int id) {
        String key = type + ":" + id;
        Set<Integer> s = likes.get(key);
        if (s == null) {
            s = new HashSet<>();
            likes.put(key, s);
        }
        return s;
    }

    void putLikes(JSONObject o, int type, int id, Integer viewer) {
        Set<Integer> s = likers(type, id);
        o.put("like_count", s.size());
        o.put("is_like", viewer != null && s.contains(viewer) ? 1 : 0);
    }

    JSONObject rule(int type) {
        for (JSONObject r : integralRules) if (r.getIntValue("type") == type) return r;
        return null;
    }

    /** How often the user earned a rule's points in the rule's period (ever for "once", today for "day"). */
    int earned(int uid, int ruleType) {
        JSONObject r = rule(ruleType);
        String day = today();
        int n = 0;
        for (JSONObject l : integralLog) {
            if (l.getIntValue("uid") != uid || l.getIntValue("rule_type") != ruleType) continue;
            if (r != null && "day".equals(r.getString("period")) && !fmt(l.getLongValue("create_time"), "yyyy-MM-dd").equals(day)) continue;
            n++;
        }
        return n;
    }

    /** Gives the points of a rule (or amount when above 0) unless the rule's limit is reached. */
    void award(int uid, int ruleType, int amount, String note) {
        JSONObject r = rule(ruleType);
        if (r == null) return;
        String period = r.getString("period");
        if (("once".equals(period) || "day".equals(period)) && earned(uid, ruleType) >= Math.max(1, r.getIntValue("count"))) return;
        int points = amount > 0 ? amount : r.getIntValue("integral");
        if (points <= 0) return;
        addIntegral(uid, ruleType, 1, points, note);
    }

    void addIntegral(int uid, int ruleType, int type, int points, String note) {
        JSONObject u = user(uid);
        u.put("integral", u.getIntValue("integral") + (type == 1 ? points : -points));
        JSONObject l = new JSONObject(true);
        l.put("id", next("integral"));
        l.put("uid", uid);
        l.put("rule_type", ruleType);
        l.put("type", type);
        l.put("integral", points);
        l.put("note", note);
        l.put("create_time", System.currentTimeMillis());
        integralLog.add(0, l);
    }

    void addCredit(int uid, String credit, String note) {
        JSONObject u = user(uid);
        double c = Double.parseDouble(u.getString("credit")) + Double.parseDouble(credit);
        u.put("credit", c == Math.floor(c) ? String.valueOf((long) c) : String.format("%.2f", c));
        JSONObject l = new JSONObject(true);
        l.put("id", next("credit"));
        l.put("uid", uid);
        l.put("note", note);
        l.put("credit", credit);
        l.put("create_time", System.currentTimeMillis());
        creditLog.add(0, l);
    }

    // ---------------------------------------------------------------- messages

    void systemMessage(int uid, String title, String content) {
        JSONObject m = new JSONObject(true);
        m.put("id", next("sysmsg"));
        m.put("uid", uid);
        m.put("title", title);
        m.put("content", content);
        m.put("status", 1); // 1 unread, 2 read
        m.put("create_time", System.currentTimeMillis());
        systemMessages.add(0, m);
    }

    /** A comment message to uid about a topic (type 1) or circle post (type 2), unless uid is the author. */
    void commentMessage(int uid, int fromUid, int type, int relevanceId, String content) {
        if (uid == fromUid || user(uid) == null) return;
        JSONObject m = new JSONObject(true);
        m.put("id", next("commsg"));
        m.put("uid", uid);
        m.put("from_uid", fromUid);
        m.put("type", type);
        m.put("relevance_id", String.valueOf(relevanceId));
        m.put("content", content);
        m.put("create_time", System.currentTimeMillis());
        commentMessages.add(0, m);
    }

    // ---------------------------------------------------------------- content rows as the app reads them

    JSONObject paidOrder(int uid, int kind, int targetId) {
        for (JSONObject o : orders)
            if (o.getIntValue("uid") == uid && o.getIntValue("kind") == kind && o.getIntValue("target_id") == targetId && o.getIntValue("status") == 1)
                return o;
        return null;
    }

    boolean collected(Integer uid, int type, int id) {
        if (uid == null) return false;
        for (JSONObject c : collects)
            if (c.getIntValue("uid") == uid && c.getIntValue("type") == type && c.getIntValue("target_id") == id) return true;
        return false;
    }

    /** 0 sign-up not started, 1 under way, 2 finished, from the activity's dates. */
    static int activityStatus(JSONObject a) {
        String day = today();
        if (day.compareTo(a.getString("end_time")) > 0) return 2;
        if (day.compareTo(a.getString("start_time")) >= 0) return 1;
        return 0;
    }

    JSONObject activity(JSONObject a, Integer viewer) {
        JSONObject o = copy(a);
        int id = a.getIntValue("id");
        int joined = 0;
        for (JSONObject ord : orders)
            if (ord.getIntValue("kind") == 1 && ord.getIntValue("target_id") == id && ord.getIntValue("status") == 1) joined++;
        o.put("join_user", joined);
        o.put("status", activityStatus(a));
        o.put("is_collect", collected(viewer, 1, id) ? 1 : 0);
        o.put("is_join", viewer != null && paidOrder(viewer, 1, id) != null ? 1 : 0);
        int file = 0;
        if (viewer != null) for (JSONObject f : fuls) if (f.getIntValue("act_id") == id && f.getIntValue("uid") == viewer) file = 1;
        o.put("is_file", file);
        return o;
    }

    JSONObject course(JSONObject k, Integer viewer) {
        JSONObject o = copy(k);
        int id = k.getIntValue("id");
        putLikes(o, 1, id, viewer);
        o.put("is_buy", viewer != null && paidOrder(viewer, 2, id) != null ? 1 : 0);
        o.put("is_collect", collected(viewer, 2, id) ? 1 : 0);
        return o;
    }

    JSONObject topic(JSONObject t) {
        JSONObject o = copy(t);
        int n = 0;
        for (JSONObject c : topicComments) if (c.getIntValue("topic_id") == t.getIntValue("id")) n++;
        o.put("comment_count", n);
        return o;
    }

    /** A circle post (likes type 3) or an activity moment (likes type 5). */
    JSONObject post(JSONObject c, int likeType, Integer viewer) {
        JSONObject o = copy(c);
        putAuthor(o, c.getIntValue("uid"));
        putLikes(o, likeType, c.getIntValue("id"), viewer);
        int n = 0;
        if (likeType == 3) for (JSONObject cc : circleComments) if (cc.getIntValue("circle_id") == c.getIntValue("id")) n++;
        o.put("comment_count", n);
        return o;
    }

    JSONObject topicReply(JSONObject r) {
        JSONObject o = copy(r);
        putAuthor(o, r.getIntValue("uid"));
        JSONObject to = user(r.get("reply_uid"));
        o.put("reply_nickname", to == null ? "" : to.getString("nickname"));
        return o;
    }

    JSONObject topicComment(JSONObject c, Integer viewer) {
        JSONObject o = copy(c);
        putAuthor(o, c.getIntValue("uid"));
        putLikes(o, 2, c.getIntValue("id"), viewer);
        JSONArray replys = new JSONArray();
        for (JSONObject r : topicReplies) if (r.getIntValue("comment_id") == c.getIntValue("id")) replys.add(topicReply(r));
        o.put("replys", replys);
        o.put("reply_count", replys.size());
        return o;
    }

    JSONObject circleReply(JSONObject r) {
        return topicReply(r);
    }

    JSONObject circleComment(JSONObject c, Integer viewer) {
        JSONObject o = copy(c);
        putAuthor(o, c.getIntValue("uid"));
        putLikes(o, 4, c.getIntValue("id"), viewer);
        JSONArray replys = new JSONArray();
        for (JSONObject r : circleReplies) if (r.getIntValue("ci_comment_id") == c.getIntValue("id")) replys.add(circleReply(r));
        o.put("replys", replys);
        o.put("reply_count", replys.size());
        o.put("circle_reply", String.valueOf(replys.size()));
        return o;
    }

    Path uploadPath(String relative) {
        return uploadRoot.resolve(Paths.get(relative)).normalize();
    }
}
