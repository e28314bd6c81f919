// Stand-in for the app's backend server (not the real one): answers every endpoint of the app's
// retrofit.ApiService from the Store. Answers are {status, msg, data}: 1 success, 0 failure
// (an empty list is 0 with "暂无数据"), 100 when an action needs a login and the session cookie
// is missing.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Api {

    static final String NO_DATA = "暂无数据";

    /** One request: its path, form fields, session user, uploaded files; newSession is set by login. */
    static class Req {
        String path;
        Map<String, String> p;
        Integer uid;
        List<Object[]> files = new ArrayList<>(); // {file name, bytes}
        String newSession;

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        int i(String k) {
            return Store.toInt(p.get(k));
        }

        /** The viewing user: the session, else the uid field the app sends. */
        Integer viewer(String field) {
            if (uid != null) return uid;
            return Store.empty(p.get(field)) ? null : Store.toInt(p.get(field));
        }
    }

    /** Thrown to answer at once with a status and msg. */
    static class Answer extends RuntimeException {
        final int status;

        Answer(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    final Store st;

    Api(Store st) {
        this.st = st;
    }

    static JSONObject ok(Object data, String msg) {
        JSONObject o = new JSONObject(true);
        o.put("status", 1);
        o.put("msg", msg);
        o.put("data", data);
        return o;
    }

    static JSONObject fail(int status, String msg) {
        JSONObject o = new JSONObject(true);
        o.put("status", status);
        o.put("msg", msg);
        o.put("data", null);
        return o;
    }

    static Answer no(String msg) {
        return new Answer(0, msg);
    }

    int login(Req r) {
        if (r.uid == null || st.user(r.uid) == null) throw new Answer(100, "请先登录");
        return r.uid;
    }

    /** Ten (or page_size) rows of a page counted from 1 under data.data; an empty page is "暂无数据". */
    static JSONObject page(List<?> rows, Req r) {
        int size = r.i("page_size") > 0 ? r.i("page_size") : 10;
        int page = Math.max(1, r.i("page"));
        int from = (page - 1) * size;
        if (from >= rows.size()) throw no(NO_DATA);
        JSONObject d = new JSONObject(true);
        d.put("data", new JSONArray(new ArrayList<Object>(rows.subList(from, Math.min(rows.size(), from + size)))));
        d.put("all_page", (rows.size() + size - 1) / size);
        return d;
    }

    static JSONObject list(List<?> rows, Req r) {
        return ok(page(rows, r), "获取成功");
    }

    synchronized JSONObject handle(Req r) {
        try {
            return dispatch(r);
        } catch (Answer a) {
            return fail(a.status, a.getMessage());
        }
    }

    JSONObject dispatch(Req r) {
        switch (r.path) {
            // accounts
            case "api/Check_Code/getcode": return getcode(r);
            case "api/member/add": return register(r);
            case "api/member/pw": return forget(r);
            case "api/member/login": return login_(r);
            case "api/member/info": return memberInfo(r);
            case "api/member/home": return memberHome(r);
            case "api/member/edit": return memberEdit(r);
            case "api/member/auth": return memberAuth(r);
            case "api/member/auth_detail": return authDetail(r);
            case "api/member/users": return users(r);
            // home and search
            case "api/banner/index": return banner(r);
            case "api/home/activity": return homeActivity(r);
            case "api/home/knowledge": return homeKnowledge(r);
            case "api/home/topic": return homeTopic(r);
            case "api/home/news": return homeNews(r);
            case "api/home/search": return search(r);
            case "api/search_config/index": return ok(hotWords(), "获取成功");
            case "api/home/likes": return like(r, true);
            case "api/home/dislike": return like(r, false);
            case "api/platform/index": return platform(r);
            // activities and orders
            case "api/activity/detail": return activityDetail(r);
            case "api/Activity/ful": return activityFul(r);
            case "api/activity/add_ful": return addFul(r);
            case "api/activity/collect": return collect(r, true);
            case "api/activity/del_collect": return collect(r, false);
            case "api/activity/apply": return apply(r, 1);
            case "api/Knowledge/apply": return apply(r, 2);
            case "api/pays/pay": return pay(r);
            case "api/order/index": return orders(r, 1);
            case "api/knowledge_order/index": return orders(r, 2);
            case "api/order/collect": return collections(r, 1);
            case "api/knowledge_order/collect": return collections(r, 2);
            // courses
            case "api/kn_cat/index": return ok(new JSONArray(new ArrayList<Object>(st.knCats)), "获取成功");
            case "api/knowledge/index": return knowledgeIndex(r);
            case "api/knowledge/detail": return knowledgeDetail(r);
            // topics
            case "api/topic_cat/index": return ok(new JSONArray(new ArrayList<Object>(st.topicCats)), "获取成功");
            case "api/topic/index": return topicIndex(r);
            case "api/topic/detail": return topicDetail(r);
            case "api/topic/comlist": return topicComlist(r);
            case "api/topic/comment": return topicComment(r);
            case "api/topic/reply": return topicReply(r);
            case "api/topic/replydel": return replyDel(r, st.topicReplies);
            case "api/topic/browse": return topicBrowse(r);
            case "api/topic/reme": return topicReme(r);
            // circle
            case "api/circle/index": return circleIndex(r);
            case "api/circle/add": return circleAdd(r);
            case "api/circle/detail": return circleDetail(r);
            case "api/circle/comlist": return circleComlist(r);
            case "api/circle/adcomment": return circleComment(r);
            case "api/circle/reply": return circleReply(r);
            case "api/circle/replydel": return replyDel(r, st.circleReplies);
            // a user's page
            case "api/member/circles": return memberList(r, 1);
            case "api/member/topics": return memberList(r, 2);
            case "api/member/knowledges": return memberList(r, 3);
            case "api/member/activitys": return memberList(r, 4);
            // friends and messages
            case "api/member/friend": return friendRequest(r);
            case "api/member/agree": return agree(r);
            case "api/member/friend_list": return friendList(r);
            case "api/member/friend_del": return friendDel(r);
            case "api/member/friend_message": return friendMessages(r);
            case "api/member/index": return relatives(r);
            case "api/member/referees": return refereeDel(r);
            case "api/member/help_list": return helpList(r);
            case "api/member/mess_com": return commentMessages(r);
            case "api/member/mess_del": return deleteMine(r, st.commentMessages, "删除成功");
            case "api/message/lists": return systemMessages(r);
            case "api/message/detail": return messageDetail(r);
            case "api/message/dels": return deleteMine(r, st.systemMessages, "删除成功");
            // games
            case "api/game/cats": return ok(new JSONArray(new ArrayList<Object>(st.gameCats)), "获取成功");
            case "api/game/index": return gameIndex(r);
            case "api/game/starts": return gameStart(r);
            // points and credit
            case "api/integral_config/index": return integralConfig(r);
            case "api/Integral/index": return integralIndex(r);
            case "api/credit_config/index": return creditConfig(r);
            case "api/credit_config/credit_list": return creditList(r);
            // feedback, complaints, uploads
            case "api/feedback/add": return feedback(r);
            case "api/complaints_option/index": return ok(new JSONArray(new ArrayList<Object>(st.complaintOptions)), "获取成功");
            case "api/complaints/add": return complaint(r);
            case "api/upload/upload": return upload(r, false);
            case "api/upload/uploads": return upload(r, true);
            default: return r.path.startsWith(HELP_PAGE) ? friendHelp(r) : null;
        }
    }

    // ---------------------------------------------------------------- accounts

    JSONObject getcode(Req r) {
        String phone = r.s("phone"), type = r.s("type");
        if (!phone.matches("1\\d{10}")) throw no("请输入正确的手机号");
        JSONObject u = st.userByPhone(phone);
        if ("1".equals(type) && u != null) throw no("该手机号已注册");
        if ("2".equals(type) && u == null) throw no("该手机号未注册");
        String code = String.format("%04d", st.random.nextInt(10000));
        st.codes.put(phone + "#" + type, code);
        System.out.println("[MockServer] getcode phone=" + phone + " type=" + type + " code=" + code);
        return ok(null, "验证码已发送：" + code);
    }

    void checkCode(String phone, String type, String code) {
        String c = st.codes.get(phone + "#" + type);
        if (c == null || !c.equals(code)) throw no("验证码错误");
        st.codes.remove(phone + "#" + type);
    }

    JSONObject register(Req r) {
        String phone = r.s("phone"), password = r.s("password");
        if (st.userByPhone(phone) != null) throw no("该手机号已注册");
        if (password.length() < 6) throw no("请输入6~16位密码");
        checkCode(phone, "1", r.s("code"));
        JSONObject u = st.newUser(phone, password);
        int id = u.getIntValue("id");
        st.award(id, 7, 0, "注册赠送积分");
        st.systemMessage(id, "欢迎加入", "<p>欢迎加入！完善个人资料并完成实名认证，可以更快认识合适的人。</p>");
        return ok(null, "注册成功");
    }

    JSONObject forget(Req r) {
        JSONObject u = st.userByPhone(r.s("phone"));
        if (u == null) throw no("该手机号未注册");
        if (r.s("password").length() < 6) throw no("请输入6~16位密码");
        checkCode(r.s("phone"), "2", r.s("code"));
        u.put("password", r.s("password"));
        return ok(null, "密码修改成功");
    }

    JSONObject login_(Req r) {
        JSONObject u = st.userByPhone(r.s("phone"));
        if (u == null) throw no("该手机号未注册");
        if (!u.getString("password").equals(r.s("password"))) throw no("密码错误");
        int id = u.getIntValue("id");
        String token = st.hex(16);
        st.sessions.put(token, id);
        r.newSession = token;
        st.award(id, 8, 0, "每日登录");
        return ok(st.userFull(u), "登录成功");
    }

    JSONObject memberInfo(Req r) {
        JSONObject u = st.user(Store.empty(r.s("uid")) ? r.uid : r.s("uid"));
        if (u == null) throw no("用户不存在");
        // the full record (phone, tokens) only to its own session
        return ok(r.uid != null && r.uid == u.getIntValue("id") ? st.userFull(u) : st.userPublic(u), "获取成功");
    }

    JSONObject memberHome(Req r) {
        JSONObject u = st.user(r.s("uid"));
        if (u == null) throw no("用户不存在");
        Integer viewer = r.viewer("login_uid");
        int id = u.getIntValue("id");
        if (r.uid != null && r.uid == id) return ok(st.userFull(u), "获取成功");
        JSONObject o = st.userPublic(u);
        o.put("is_friend", viewer == null ? 0 : isFriend(viewer, id));
        return ok(o, "获取成功");
    }

    /** 1 friends, 2 a request from me is waiting, 0 neither. */
    int isFriend(int me, int other) {
        if (friendship(me, other) != null) return 1;
        for (JSONObject q : st.friendRequests)
            if (q.getIntValue("from_uid") == me && q.getIntValue("to_uid") == other && q.getIntValue("status") == 0) return 2;
        return 0;
    }

    JSONObject friendship(int uid, int friendId) {
        for (JSONObject f : st.friends) if (f.getIntValue("uid") == uid && f.getIntValue("friend_id") == friendId) return f;
        return null;
    }

    JSONObject memberEdit(Req r) {
        int uid = login(r);
        JSONObject u = st.user(uid);
        if (r.p.containsKey("nickname") && Store.empty(r.s("nickname"))) throw no("请输入昵称");
        for (String f : Store.PROFILE) {
            if (!r.p.containsKey(f)) continue;
            String v = r.s(f).trim();
            if (f.equals("hometown")) {
                String[] parts = v.split("[, ]+", 2);
                u.put("hometown", parts[0]);
                u.put("hometown2", parts.length > 1 ? parts[1] : "");
            } else {
                u.put(f, Store.INT_FIELDS.contains(f) ? (Object) Store.toInt(v) : v);
            }
        }
        if (st.profileRate(u) == 100 && st.earned(uid, 6) == 0) {
            st.award(uid, 6, 0, "完善资料");
            st.addCredit(uid, st.creditRules.getString("profile"), "完善资料");
        }
        return ok(null, "修改成功");
    }

    JSONObject memberAuth(Req r) {
        int uid = login(r);
        if (Store.empty(r.s("card_positive")) || Store.empty(r.s("card_reverse"))) throw no("请上传身份证正反面照片");
        JSONObject u = st.user(uid);
        if (u.getIntValue("auth_status") == 1) throw no("您已完成认证");
        u.put("card_positive", r.s("card_positive"));
        u.put("card_reverse", r.s("card_reverse"));
        u.put("auth_status", 0);
        st.systemMessage(uid, "实名认证已提交", "<p>您的实名认证资料已提交，请等待审核。</p>");
        return ok(new JSONObject(), "提交成功，请等待审核");
    }

    JSONObject authDetail(Req r) {
        JSONObject u = st.user(login(r));
        JSONObject o = new JSONObject(true);
        // the app joins these to a host that has no trailing slash
        o.put("card_positive", slash(u.getString("card_positive")));
        o.put("card_reverse", slash(u.getString("card_reverse")));
        o.put("auth_status", u.getIntValue("auth_status"));
        return ok(o, "获取成功");
    }

    static String slash(String path) {
        return Store.empty(path) || path.startsWith("/") ? path : "/" + path;
    }

    JSONObject users(Req r) {
        JSONArray a = new JSONArray();
        for (String id : r.s("ids").split(",")) {
            JSONObject u = st.user(id.trim());
            if (u != null) a.add(st.userPublic(u));
        }
        if (a.isEmpty()) throw no(NO_DATA);
        return ok(a, "获取成功");
    }

    // ---------------------------------------------------------------- home, search, likes

    JSONObject banner(Req r) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject b : st.banners) if (Store.empty(r.s("top")) || b.getString("top").equals(r.s("top"))) rows.add(b);
        return list(rows, r);
    }

    List<JSONObject> activityRows(Integer viewer) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject a : st.activities) rows.add(st.activity(a, viewer));
        // open activities first, then by start date
        Collections.sort(rows, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int s = Integer.compare(a.getIntValue("status") == 2 ? 1 : 0, b.getIntValue("status") == 2 ? 1 : 0);
                return s != 0 ? s : a.getString("start_time").compareTo(b.getString("start_time"));
            }
        });
        return rows;
    }

    List<JSONObject> courseRows(String catId, Integer viewer) {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = st.knowledge.size() - 1; i >= 0; i--) {
            JSONObject k = st.knowledge.get(i);
            if (Store.empty(catId) || k.getString("kncat_id").equals(catId)) rows.add(st.course(k, viewer));
        }
        return rows;
    }

    List<JSONObject> topicRows(String catId) {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = st.topics.size() - 1; i >= 0; i--) {
            JSONObject t = st.topics.get(i);
            if (Store.empty(catId) || t.getString("cat_id").equals(catId)) rows.add(st.topic(t));
        }
        return rows;
    }

    List<JSONObject> memberRows(Integer viewer) {
        List<JSONObject> rows = new ArrayList<>();
        List<JSONObject> all = new ArrayList<>(st.users.values());
        for (int i = all.size() - 1; i >= 0; i--)
            if (viewer == null || all.get(i).getIntValue("id") != viewer) rows.add(st.userPublic(all.get(i)));
        return rows;
    }

    JSONObject homeActivity(Req r) {
        return list(activityRows(r.viewer("uid")), r);
    }

    JSONObject homeKnowledge(Req r) {
        return list(courseRows("", r.viewer("uid")), r);
    }

    JSONObject homeTopic(Req r) {
        return list(topicRows(""), r);
    }

    JSONObject homeNews(Req r) {
        return list(memberRows(r.viewer("uid")), r);
    }

    static boolean has(String keyword, String... texts) {
        for (String t : texts) if (t != null && t.contains(keyword)) return true;
        return false;
    }

    /** type 1 activities, 2 courses, 3 topics, 4 circle posts, 5 members. */
    JSONObject search(Req r) {
        String kw = r.s("keyword").trim();
        Integer viewer = r.viewer("uid");
        List<JSONObject> rows = new ArrayList<>();
        if (!kw.isEmpty()) {
            switch (r.s("type")) {
                case "1":
                    for (JSONObject a : activityRows(viewer))
                        if (has(kw, a.getString("title"), a.getString("cat_name"), a.getString("address"), a.getString("content"))) rows.add(a);
                    break;
                case "2":
                    for (JSONObject k : courseRows("", viewer))
                        if (has(kw, k.getString("title"), k.getString("description"), k.getString("tag"))) rows.add(k);
                    break;
                case "3":
                    for (JSONObject t : topicRows(""))
                        if (has(kw, t.getString("title"), t.getString("description"))) rows.add(t);
                    break;
                case "4":
                    for (JSONObject c : circleRows(null, viewer))
                        if (has(kw, c.getString("content"), c.getString("user_nickname"))) rows.add(c);
                    break;
                case "5":
                    for (JSONObject u : memberRows(viewer))
                        if (has(kw, u.getString("nickname"), u.getString("hometown"))) rows.add(u);
                    break;
                default:
                    break;
            }
        }
        return list(rows, r);
    }

    JSONArray hotWords() {
        JSONArray a = new JSONArray();
        for (String w : st.hotWords) {
            JSONObject o = new JSONObject();
            o.put("title", w);
            a.add(o);
        }
        return a;
    }

    /** The row a like of this type points at: 1 course, 2 topic comment, 3 circle post, 4 circle comment, 5 moment. */
    JSONObject likeTarget(int type, String id) {
        switch (type) {
            case 1: return Store.find(st.knowledge, id);
            case 2: return Store.find(st.topicComments, id);
            case 3: return Store.find(st.circles, id);
            case 4: return Store.find(st.circleComments, id);
            case 5: return Store.find(st.fuls, id);
            default: return null;
        }
    }

    JSONObject like(Req r, boolean like) {
        int uid = login(r);
        int type = r.i("type");
        JSONObject target = likeTarget(type, r.s("id"));
        if (target == null) throw no("内容不存在");
        Set<Integer> s = st.likers(type, target.getIntValue("id"));
        if (like) {
            if (!s.add(uid)) throw no("您已经点过赞了");
            if (type == 3 && target.getIntValue("uid") != uid) st.award(target.getIntValue("uid"), 2, 0, "圈子获赞");
            return ok(null, "点赞成功");
        }
        if (!s.remove(uid)) throw no("您还没有点赞");
        return ok(null, "已取消点赞");
    }

    JSONObject platform(Req r) {
        String content = st.platform.getString(r.s("type"));
        if (content == null) throw no(NO_DATA);
        JSONObject o = new JSONObject();
        o.put("content", content);
        return ok(o, "获取成功");
    }

    // ---------------------------------------------------------------- activities, courses, orders

    JSONObject activityDetail(Req r) {
        JSONObject a = Store.find(st.activities, r.s("id"));
        if (a == null) throw no("活动不存在");
        Integer viewer = r.viewer("uid");
        int id = a.getIntValue("id");
        JSONObject o = st.activity(a, viewer);
        JSONArray users = new JSONArray();
        for (JSONObject ord : st.orders) {
            if (ord.getIntValue("kind") != 1 || ord.getIntValue("target_id") != id || ord.getIntValue("status") != 1) continue;
            JSONObject u = st.user(ord.getIntValue("uid"));
            JSONObject x = new JSONObject(true);
            x.put("id", u.getString("id"));
            x.put("photo", u.getString("photo"));
            x.put("sex", u.getIntValue("sex"));
            users.add(x);
        }
        o.put("users", users);
        // the stars: authors of this activity's moments with the most likes, three at most
        List<JSONObject> moments = fulRows(id, viewer);
        Collections.sort(moments, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject x, JSONObject y) {
                return Integer.compare(y.getIntValue("like_count"), x.getIntValue("like_count"));
            }
        });
        JSONArray star = new JSONArray();
        Set<Integer> seen = new LinkedHashSet<>();
        for (JSONObject m : moments) {
            if (star.size() == 3 || !seen.add(m.getIntValue("uid"))) continue;
            JSONObject x = new JSONObject(true);
            x.put("uid", m.getString("uid"));
            for (String k : new String[]{"user_photo", "user_sex", "user_nickname", "user_age", "user_hometown"}) x.put(k, m.get(k));
            star.add(x);
        }
        o.put("star", star);
        return ok(o, "获取成功");
    }

    List<JSONObject> fulRows(int actId, Integer viewer) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject f : st.fuls) if (f.getIntValue("act_id") == actId) rows.add(st.post(f, 5, viewer));
        return rows;
    }

    JSONObject activityFul(Req r) {
        return list(fulRows(r.i("id"), r.viewer("uid")), r);
    }

    JSONObject addFul(Req r) {
        int uid = login(r);
        JSONObject a = Store.find(st.activities, r.s("act_id"));
        if (a == null) throw no("活动不存在");
        if (Store.empty(r.s("content")) && Store.empty(r.s("photo"))) throw no("请输入内容");
        for (JSONObject f : st.fuls)
            if (f.getIntValue("act_id") == a.getIntValue("id") && f.getIntValue("uid") == uid) throw no("您已上传过活动精彩");
        JSONObject f = new JSONObject(true);
        f.put("id", st.next("ful"));
        f.put("act_id", a.getIntValue("id"));
        f.put("uid", String.valueOf(uid));
        f.put("content", r.s("content"));
        f.put("photo", r.s("photo"));
        f.put("create_time", System.currentTimeMillis());
        st.fuls.add(0, f);
        return ok(null, "上传成功");
    }

    /** type 1 activity, 2 course. */
    JSONObject collect(Req r, boolean add) {
        int uid = login(r);
        int type = r.i("type");
        JSONObject target = type == 1 ? Store.find(st.activities, r.s("id")) : type == 2 ? Store.find(st.knowledge, r.s("id")) : null;
        if (target == null) throw no("内容不存在");
        int id = target.getIntValue("id");
        if (add) {
            if (st.collected(uid, type, id)) throw no("您已经收藏过了");
            JSONObject c = new JSONObject(true);
            c.put("id", st.next("collect"));
            c.put("uid", uid);
            c.put("type", type);
            c.put("target_id", id);
            c.put("create_time", System.currentTimeMillis());
            st.collects.add(0, c);
            return ok(new JSONObject(), "收藏成功");
        }
        for (int i = 0; i < st.collects.size(); i++) {
            JSONObject c = st.collects.get(i);
            if (c.getIntValue("uid") == uid && c.getIntValue("type") == type && c.getIntValue("target_id") == id) {
                st.collects.remove(i);
                return ok(new JSONObject(), "已取消收藏");
            }
        }
        throw no("您还没有收藏");
    }

    /** Signs up for an activity (kind 1) or subscribes to a course (kind 2): a free one is joined at once, a paid one gets an unpaid order. */
    JSONObject apply(Req r, int kind) {
        int uid = login(r);
        JSONObject target = Store.find(kind == 1 ? st.activities : st.knowledge, r.s("id"));
        if (target == null) throw no(kind == 1 ? "活动不存在" : "内容不存在");
        int id = target.getIntValue("id");
        if (st.paidOrder(uid, kind, id) != null) throw no(kind == 1 ? "您已报名该活动" : "您已订阅该内容");
        if (kind == 1 && Store.activityStatus(target) == 2) throw no("活动已结束");
        if (kind == 1 && Store.today().compareTo(target.getString("up_time")) > 0) throw no("报名已截止");
        JSONObject order = null;
        for (JSONObject o : st.orders)
            if (o.getIntValue("uid") == uid && o.getIntValue("kind") == kind && o.getIntValue("target_id") == id && o.getIntValue("status") == 0) order = o;
        if (order == null) {
            order = new JSONObject(true);
            order.put("id", st.next("order"));
            order.put("order_num", Store.fmt(System.currentTimeMillis(), "yyyyMMddHHmmss") + String.format("%04d", order.getIntValue("id") % 10000));
            order.put("uid", uid);
            order.put("kind", kind);
            order.put("target_id", id);
            order.put("price", target.getString("price"));
            order.put("status", 0);
            order.put("create_time", System.currentTimeMillis());
            st.orders.add(0, order);
        }
        String msg = kind == 1 ? "报名成功，请尽快支付" : "下单成功，请尽快支付";
        if (Double.parseDouble(target.getString("price")) == 0) {
            order.put("status", 1);
            order.put("pay_time", System.currentTimeMillis());
            st.award(uid, kind == 1 ? 4 : 5, target.getIntValue("integral"), (kind == 1 ? "参与活动：" : "订阅知识：") + target.getString("title"));
            msg = kind == 1 ? "报名成功" : "订阅成功";
        }
        JSONObject o = new JSONObject(true);
        o.put("order_num", order.getString("order_num"));
        o.put("price", order.getString("price"));
        o.put("status", order.getIntValue("status"));
        return ok(o, msg);
    }

    /** type 1 Alipay: a sign string; type 2 WeChat: the pay object's JSON. Payment itself is the payment stand-in's business. */
    JSONObject pay(Req r) {
        int uid = login(r);
        JSONObject order = null;
        for (JSONObject o : st.orders) if (o.getString("order_num").equals(r.s("order_num")) && o.getIntValue("uid") == uid) order = o;
        if (order == null) throw no("订单不存在");
        if (order.getIntValue("status") == 1) throw no("订单已支付");
        JSONObject target = Store.find(order.getIntValue("kind") == 1 ? st.activities : st.knowledge, order.get("target_id"));
        String title = target == null ? "订单" : target.getString("title");
        String nonce = st.hex(16);
        long now = System.currentTimeMillis();
        if ("1".equals(r.s("type"))) {
            JSONObject biz = new JSONObject(true);
            biz.put("out_trade_no", order.getString("order_num"));
            biz.put("total_amount", order.getString("price"));
            biz.put("subject", title);
            biz.put("product_code", "QUICK_MSECURITY_PAY");
            // Alipay's app-pay order string carries an RSA2 (SHA256withRSA) signature made with
            // the merchant's private key. Here app_id is fixed, and sign is the hex SHA-256 of the
            // string plus a random nonce, so the answer only has the shape the app passes on.
            String content = "app_id=mock-app&biz_content=" + biz.toJSONString() + "&charset=utf-8&method=alipay.trade.app.pay"
                    + "&sign_type=RSA2&timestamp=" + Store.fmt(now, "yyyy-MM-dd HH:mm:ss") + "&version=1.0";
            return ok(content + "&sign=" + sha256(content + nonce), "获取成功");
        }
        if ("2".equals(r.s("type"))) {
            JSONObject wx = new JSONObject(true);
            wx.put("appid", "wx-mock-app");
            wx.put("partnerid", "mock-partner");
            wx.put("prepayid", "wx" + Store.fmt(now, "yyyyMMddHHmmss") + order.getString("order_num"));
            wx.put("package", "Sign=WXPay");
            wx.put("noncestr", nonce);
            wx.put("timestamp", String.valueOf(now / 1000));
            // WeChat's APP-pay sign is an uppercase MD5 (or HMAC-SHA256) of the sorted fields
            // joined with the merchant key. Here appid and partnerid are fixed, and sign is the
            // first 32 hex digits of a SHA-256 of this JSON, uppercased.
            wx.put("sign", sha256(wx.toJSONString()).substring(0, 32).toUpperCase());
            return ok(wx.toJSONString(), "获取成功");
        }
        throw no("请选择支付方式");
    }

    static String sha256(String s) {
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : h) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** My orders: {order fields, activity: {...}} or {order fields, knowledge: {...}}. */
    JSONObject orders(Req r, int kind) {
        int uid = login(r);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject o : st.orders) {
            if (o.getIntValue("uid") != uid || o.getIntValue("kind") != kind) continue;
            JSONObject x = new JSONObject(true);
            for (String k : new String[]{"id", "order_num", "price", "status", "create_time"}) x.put(k, o.get(k));
            JSONObject t = Store.find(kind == 1 ? st.activities : st.knowledge, o.get("target_id"));
            x.put(kind == 1 ? "activity" : "knowledge", kind == 1 ? st.activity(t, uid) : st.course(t, uid));
            rows.add(x);
        }
        return list(rows, r);
    }

    JSONObject collections(Req r, int type) {
        int uid = login(r);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : st.collects) {
            if (c.getIntValue("uid") != uid || c.getIntValue("type") != type) continue;
            JSONObject x = new JSONObject(true);
            x.put("id", c.get("id"));
            x.put("create_time", c.get("create_time"));
            JSONObject t = Store.find(type == 1 ? st.activities : st.knowledge, c.get("target_id"));
            x.put(type == 1 ? "activity" : "knowledge", type == 1 ? st.activity(t, uid) : st.course(t, uid));
            rows.add(x);
        }
        return list(rows, r);
    }

    JSONObject knowledgeIndex(Req r) {
        return list(courseRows(r.s("kncat_id"), r.viewer("uid")), r);
    }

    JSONObject knowledgeDetail(Req r) {
        JSONObject k = Store.find(st.knowledge, r.s("id"));
        if (k == null) throw no("内容不存在");
        JSONObject o = st.course(k, r.viewer("uid"));
        o.put("deatil", k.getString("content"));
        o.put("detail_voice", k.getString("voice"));
        return ok(o, "获取成功");
    }

    // ---------------------------------------------------------------- topics

    JSONObject topicIndex(Req r) {
        return list(topicRows(r.s("cat_id")), r);
    }

    JSONObject topicDetail(Req r) {
        JSONObject t = Store.find(st.topics, r.s("id"));
        if (t == null) throw no("话题不存在");
        Integer viewer = r.viewer("uid");
        if (viewer != null && st.user(viewer) != null) {
            for (int i = 0; i < st.browses.size(); i++) {
                JSONObject b = st.browses.get(i);
                if (b.getIntValue("uid") == viewer && b.getIntValue("topic_id") == t.getIntValue("id")) st.browses.remove(i--);
            }
            JSONObject b = new JSONObject(true);
            b.put("uid", viewer);
            b.put("topic_id", t.getIntValue("id"));
            b.put("create_time", System.currentTimeMillis());
            st.browses.add(0, b);
        }
        return ok(st.topic(t), "获取成功");
    }

    /** A page of comments; page 1 of a topic or post without comments is an empty list with status 1, because the detail screens wait for both answers. */
    JSONObject comments(List<JSONObject> rows, Req r) {
        if (rows.isEmpty() && Math.max(1, r.i("page")) == 1) {
            JSONObject d = new JSONObject(true);
            d.put("data", new JSONArray());
            return ok(d, "获取成功");
        }
        return list(rows, r);
    }

    JSONObject topicComlist(Req r) {
        Integer viewer = r.viewer("uid");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : st.topicComments) if (c.getString("topic_id").equals(r.s("id"))) rows.add(st.topicComment(c, viewer));
        return comments(rows, r);
    }

    JSONObject topicComment(Req r) {
        int uid = login(r);
        JSONObject t = Store.find(st.topics, r.s("topic_id"));
        if (t == null) throw no("话题不存在");
        if (Store.empty(r.s("content"))) throw no("请输入评论内容");
        JSONObject c = new JSONObject(true);
        c.put("id", st.next("tcomment"));
        c.put("topic_id", t.getString("id"));
        c.put("uid", String.valueOf(uid));
        c.put("content", r.s("content"));
        c.put("create_time", System.currentTimeMillis());
        st.topicComments.add(0, c);
        return ok(st.topicComment(c, uid), "评论成功");
    }

    JSONObject topicReply(Req r) {
        int uid = login(r);
        JSONObject c = Store.find(st.topicComments, r.s("comment_id"));
        if (c == null) throw no("评论不存在");
        if (Store.empty(r.s("content"))) throw no("请输入回复内容");
        JSONObject x = new JSONObject(true);
        x.put("id", st.next("treply"));
        x.put("topic_id", c.getString("topic_id"));
        x.put("comment_id", c.getString("id"));
        x.put("uid", String.valueOf(uid));
        x.put("reply_uid", r.s("reply_id"));
        x.put("content", r.s("content"));
        x.put("create_time", System.currentTimeMillis());
        st.topicReplies.add(x);
        int topicId = c.getIntValue("topic_id");
        st.commentMessage(c.getIntValue("uid"), uid, 1, topicId, r.s("content"));
        if (!Store.empty(r.s("reply_id")) && Store.toInt(r.s("reply_id")) != c.getIntValue("uid"))
            st.commentMessage(Store.toInt(r.s("reply_id")), uid, 1, topicId, r.s("content"));
        return ok(st.topicReply(x), "回复成功");
    }

    JSONObject replyDel(Req r, List<JSONObject> replies) {
        int uid = login(r);
        JSONObject x = Store.find(replies, r.s("id"));
        if (x == null) throw no("回复不存在");
        if (x.getIntValue("uid") != uid) throw no("只能删除自己的回复");
        replies.remove(x);
        return ok(new JSONObject(), "删除成功");
    }

    JSONObject topicBrowse(Req r) {
        int uid = login(r);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject b : st.browses) {
            JSONObject t = Store.find(st.topics, b.get("topic_id"));
            if (b.getIntValue("uid") == uid && t != null) rows.add(st.topic(t));
        }
        return list(rows, r);
    }

    /** Topics where someone answered my comment or me, latest first. */
    JSONObject topicReme(Req r) {
        int uid = login(r);
        Set<Integer> ids = new LinkedHashSet<>();
        for (int i = st.topicReplies.size() - 1; i >= 0; i--) {
            JSONObject x = st.topicReplies.get(i);
            if (x.getIntValue("uid") == uid) continue;
            JSONObject c = Store.find(st.topicComments, x.get("comment_id"));
            if ((c != null && c.getIntValue("uid") == uid) || Store.toInt(x.get("reply_uid")) == uid) ids.add(x.getIntValue("topic_id"));
        }
        List<JSONObject> rows = new ArrayList<>();
        for (Integer id : ids) rows.add(st.topic(Store.find(st.topics, id)));
        return list(rows, r);
    }

    // ---------------------------------------------------------------- circle

    List<JSONObject> circleRows(Integer author, Integer viewer) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : st.circles) if (author == null || c.getIntValue("uid") == author) rows.add(st.post(c, 3, viewer));
        return rows;
    }

    JSONObject circleIndex(Req r) {
        return list(circleRows(null, r.viewer("uid")), r);
    }

    JSONObject circleAdd(Req r) {
        int uid = login(r);
        if (Store.empty(r.s("content")) && Store.empty(r.s("photo"))) throw no("请输入内容");
        JSONObject c = new JSONObject(true);
        c.put("id", st.next("circle"));
        c.put("uid", String.valueOf(uid));
        c.put("content", r.s("content"));
        c.put("photo", r.s("photo"));
        c.put("create_time", System.currentTimeMillis());
        st.circles.add(0, c);
        st.award(uid, 3, 0, "发布圈子");
        return ok(null, "发布成功");
    }

    JSONObject circleDetail(Req r) {
        JSONObject c = Store.find(st.circles, r.s("id"));
        if (c == null) throw no("帖子不存在");
        return ok(st.post(c, 3, r.uid), "获取成功");
    }

    JSONObject circleComlist(Req r) {
        Integer viewer = r.viewer("uid");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : st.circleComments) if (c.getString("circle_id").equals(r.s("id"))) rows.add(st.circleComment(c, viewer));
        return comments(rows, r);
    }

    JSONObject circleComment(Req r) {
        int uid = login(r);
        JSONObject post = Store.find(st.circles, r.s("circle_id"));
        if (post == null) throw no("帖子不存在");
        if (Store.empty(r.s("content"))) throw no("请输入评论内容");
        JSONObject c = new JSONObject(true);
        c.put("id", st.next("ccomment"));
        c.put("circle_id", post.getString("id"));
        c.put("uid", String.valueOf(uid));
        c.put("content", r.s("content"));
        c.put("create_time", System.currentTimeMillis());
        st.circleComments.add(0, c);
        st.commentMessage(post.getIntValue("uid"), uid, 2, post.getIntValue("id"), r.s("content"));
        return ok(st.circleComment(c, uid), "评论成功");
    }

    JSONObject circleReply(Req r) {
        int uid = login(r);
        JSONObject c = Store.find(st.circleComments, r.s("ci_comment_id"));
        if (c == null) throw no("评论不存在");
        if (Store.empty(r.s("content"))) throw no("请输入回复内容");
        JSONObject x = new JSONObject(true);
        x.put("id", st.next("creply"));
        x.put("circle_id", c.getString("circle_id"));
        x.put("ci_comment_id", c.getString("id"));
        x.put("uid", String.valueOf(uid));
        x.put("reply_uid", r.s("ci_reply_id"));
        x.put("content", r.s("content"));
        x.put("create_time", System.currentTimeMillis());
        st.circleReplies.add(x);
        int circleId = c.getIntValue("circle_id");
        st.commentMessage(c.getIntValue("uid"), uid, 2, circleId, r.s("content"));
        if (!Store.empty(r.s("ci_reply_id")) && Store.toInt(r.s("ci_reply_id")) != c.getIntValue("uid"))
            st.commentMessage(Store.toInt(r.s("ci_reply_id")), uid, 2, circleId, r.s("content"));
        return ok(st.circleReply(x), "回复成功");
    }

    /** A user's circle posts (1), topics they commented on (2), courses they own (3), activities they joined (4); none is status 2. */
    JSONObject memberList(Req r, int what) {
        JSONObject u = st.user(r.s("uid"));
        if (u == null) throw no("用户不存在");
        int id = u.getIntValue("id");
        Integer viewer = r.viewer("login_uid");
        List<JSONObject> rows = new ArrayList<>();
        if (what == 1) {
            rows = circleRows(id, viewer);
        } else if (what == 2) {
            Set<Integer> ids = new LinkedHashSet<>();
            for (JSONObject c : st.topicComments) if (c.getIntValue("uid") == id) ids.add(c.getIntValue("topic_id"));
            for (Integer t : ids) rows.add(st.topic(Store.find(st.topics, t)));
        } else {
            for (JSONObject o : st.orders) {
                if (o.getIntValue("uid") != id || o.getIntValue("status") != 1 || o.getIntValue("kind") != (what == 3 ? 2 : 1)) continue;
                JSONObject t = Store.find(what == 3 ? st.knowledge : st.activities, o.get("target_id"));
                rows.add(what == 3 ? st.course(t, viewer) : st.activity(t, viewer));
            }
        }
        try {
            return list(rows, r);
        } catch (Answer a) {
            throw new Answer(2, NO_DATA);
        }
    }

    // ---------------------------------------------------------------- friends and messages

    JSONObject friendRequest(Req r) {
        int uid = login(r);
        JSONObject other = st.user(r.s("uid"));
        if (other == null) throw no("用户不存在");
        int to = other.getIntValue("id");
        if (to == uid) throw no("不能添加自己为好友");
        int state = isFriend(uid, to);
        if (state == 1) throw no("你们已经是好友了");
        if (state == 2) {
            for (JSONObject q : st.friendRequests)
                if (q.getIntValue("from_uid") == uid && q.getIntValue("to_uid") == to && q.getIntValue("status") == 0)
                    q.put("create_time", System.currentTimeMillis());
            return ok(null, "好友申请已重新发送");
        }
        JSONObject rule = st.rule(9);
        int cost = rule == null ? 0 : rule.getIntValue("integral");
        JSONObject me = st.user(uid);
        if (me.getIntValue("integral") < cost) throw no("积分不足，无法添加好友");
        if (cost > 0) st.addIntegral(uid, 9, 2, cost, "添加好友：" + other.getString("nickname"));
        JSONObject q = new JSONObject(true);
        q.put("id", st.next("frequest"));
        q.put("from_uid", uid);
        q.put("to_uid", to);
        q.put("status", 0);
        q.put("create_time", System.currentTimeMillis());
        st.friendRequests.add(0, q);
        return ok(null, "好友申请已发送");
    }

    JSONObject agree(Req r) {
        int uid = login(r);
        JSONObject q = Store.find(st.friendRequests, r.s("id"));
        if (q == null || q.getIntValue("to_uid") != uid || q.getIntValue("status") != 0) throw no("好友申请不存在");
        if (!"1".equals(r.s("type"))) {
            q.put("status", 2);
            return ok(new JSONObject(), "已拒绝");
        }
        q.put("status", 1);
        int from = q.getIntValue("from_uid");
        for (int[] pair : new int[][]{{uid, from}, {from, uid}}) {
            if (friendship(pair[0], pair[1]) != null) continue;
            JSONObject f = new JSONObject(true);
            f.put("id", st.next("friend"));
            f.put("uid", pair[0]);
            f.put("friend_id", String.valueOf(pair[1]));
            f.put("create_time", System.currentTimeMillis());
            st.friends.add(0, f);
        }
        st.systemMessage(from, "好友申请已通过", "<p>" + st.user(uid).getString("nickname") + " 同意了你的好友申请，现在可以开始聊天了。</p>");
        return ok(new JSONObject(), "已同意");
    }

    JSONObject friendList(Req r) {
        int uid = login(r);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject f : st.friends) {
            if (f.getIntValue("uid") != uid) continue;
            JSONObject x = new JSONObject(true);
            x.put("id", f.get("id"));
            x.put("friend_id", f.getString("friend_id"));
            st.putAuthor(x, f.getIntValue("friend_id"));
            x.put("user_sex", String.valueOf(x.getIntValue("user_sex")));
            x.put("create_time", f.get("create_time"));
            rows.add(x);
        }
        return list(rows, r);
    }

    JSONObject friendDel(Req r) {
        int uid = login(r);
        JSONObject f = Store.find(st.friends, r.s("id"));
        if (f == null || f.getIntValue("uid") != uid) throw no("好友不存在");
        st.friends.remove(f);
        JSONObject back = friendship(f.getIntValue("friend_id"), uid);
        if (back != null) st.friends.remove(back);
        return ok(new JSONObject(), "删除成功");
    }

    JSONObject friendMessages(Req r) {
        int uid = login(r);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject q : st.friendRequests) {
            if (q.getIntValue("to_uid") != uid || q.getIntValue("status") != 0) continue;
            JSONObject x = new JSONObject(true);
            x.put("id", q.get("id"));
            x.put("uid", String.valueOf(q.getIntValue("from_uid")));
            st.putAuthor(x, q.getIntValue("from_uid"));
            x.put("date_time", Store.fmt(q.getLongValue("create_time"), "yyyy-MM-dd HH:mm"));
            rows.add(x);
        }
        return list(rows, r);
    }

    /** My relatives group (亲友团): members as bare user rows. */
    JSONObject relatives(Req r) {
        int uid = login(r);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject x : st.relatives) {
            JSONObject u = st.user(x.get("relative_id"));
            if (x.getIntValue("uid") == uid && u != null) rows.add(st.userPublic(u));
        }
        return list(rows, r);
    }

    JSONObject refereeDel(Req r) {
        int uid = login(r);
        for (JSONObject x : st.relatives) {
            if (x.getIntValue("uid") == uid && x.getString("relative_id").equals(r.s("id"))) {
                st.relatives.remove(x);
                return ok(new JSONObject(), "删除成功");
            }
        }
        throw no("亲友不存在");
    }

    JSONObject helpList(Req r) {
        int uid = login(r);
        List<JSONObject> rows = new ArrayList<>();
        double total = 0;
        for (JSONObject x : st.relatives) {
            JSONObject u = st.user(x.get("relative_id"));
            if (x.getIntValue("uid") != uid || u == null) continue;
            JSONObject o = new JSONObject(true);
            o.put("id", u.getString("id"));
            o.put("photo", u.getString("photo"));
            o.put("nickname", u.getString("nickname"));
            o.put("help_credits", x.getString("help_credits"));
            o.put("create_time", x.get("create_time"));
            total += Double.parseDouble(x.getString("help_credits"));
            rows.add(o);
        }
        JSONObject d = page(rows, r);
        d.put("total_credit", String.format("%.2f", total));
        return ok(d, "获取成功");
    }

    static final String HELP_PAGE = "index/index/friends/uid/";

    /** The invite page FriendHelpActivity shares (index/index/friends/uid/{uid}): a logged-in visitor helps uid and joins uid's 亲友团. */
    JSONObject friendHelp(Req r) {
        int helper = login(r);
        JSONObject u = st.user(r.path.substring(HELP_PAGE.length()));
        if (u == null) throw no("用户不存在");
        int uid = u.getIntValue("id");
        if (uid == helper) throw no("不能为自己助力");
        for (JSONObject x : st.relatives)
            if (x.getIntValue("uid") == uid && x.getIntValue("relative_id") == helper) throw no("您已经助力过了");
        JSONObject x = new JSONObject(true);
        x.put("id", st.next("relative"));
        x.put("uid", uid);
        x.put("relative_id", String.valueOf(helper));
        x.put("help_credits", st.creditRules.getString("help"));
        x.put("create_time", System.currentTimeMillis());
        st.relatives.add(0, x);
        st.addCredit(uid, st.creditRules.getString("help"), "亲友助力：" + st.user(helper).getString("nickname"));
        return ok(null, "助力成功");
    }

    JSONObject commentMessages(Req r) {
        int uid = login(r);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject m : st.commentMessages) {
            if (m.getIntValue("uid") != uid) continue;
            JSONObject x = Store.copy(m);
            st.putAuthor(x, m.getIntValue("from_uid"));
            x.put("date_time", Store.fmt(m.getLongValue("create_time"), "yyyy-MM-dd HH:mm"));
            rows.add(x);
        }
        return list(rows, r);
    }

    JSONObject deleteMine(Req r, List<JSONObject> rows, String msg) {
        int uid = login(r);
        JSONObject m = Store.find(rows, r.s("id"));
        if (m == null || m.getIntValue("uid") != uid) throw no("消息不存在");
        rows.remove(m);
        return ok(new JSONObject(), msg);
    }

    JSONObject systemMessage(JSONObject m) {
        JSONObject x = Store.copy(m);
        x.put("date_time", Store.fmt(m.getLongValue("create_time"), "yyyy-MM-dd HH:mm"));
        return x;
    }

    JSONObject systemMessages(Req r) {
        int uid = login(r);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject m : st.systemMessages) if (m.getIntValue("uid") == uid) rows.add(systemMessage(m));
        return list(rows, r);
    }

    JSONObject messageDetail(Req r) {
        int uid = login(r);
        JSONObject m = Store.find(st.systemMessages, r.s("id"));
        if (m == null || m.getIntValue("uid") != uid) throw no("消息不存在");
        m.put("status", 2);
        return ok(systemMessage(m), "获取成功");
    }

    // ---------------------------------------------------------------- games

    JSONObject gameIndex(Req r) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject g : st.games) if (g.getString("game_catid").equals(r.s("game_catid"))) rows.add(g);
        return list(rows, r);
    }

    JSONObject gameStart(Req r) {
        int uid = login(r);
        JSONObject g = Store.find(st.games, r.s("game_id"));
        if (g == null) throw no("游戏不存在");
        JSONObject play = new JSONObject(true);
        play.put("uid", uid);
        play.put("game_id", g.getIntValue("id"));
        play.put("create_time", System.currentTimeMillis());
        st.gamePlays.add(play);
        return ok(null, "翻牌成功");
    }

    // ---------------------------------------------------------------- points and credit

    /** The points rules of one type, or all with my progress when type is empty. */
    JSONObject integralConfig(Req r) {
        JSONArray a = new JSONArray();
        for (JSONObject rule : st.integralRules) {
            if (!Store.empty(r.s("type")) && rule.getIntValue("type") != r.i("type")) continue;
            JSONObject o = Store.copy(rule);
            o.put("few_integral", rule.getIntValue("integral"));
            int done = 0;
            if (r.uid != null) done = st.earned(r.uid, rule.getIntValue("type"));
            o.put("ready_count", done);
            o.put("ready_status", !"each".equals(rule.getString("period")) && done >= Math.max(1, rule.getIntValue("count")) ? 1 : 0);
            a.add(o);
        }
        if (a.isEmpty()) throw no(NO_DATA);
        return ok(a, "获取成功");
    }

    /** Rows of a page grouped by day: {"yyyy-MM-dd": [rows]}. */
    static JSONObject byDay(JSONArray rows) {
        JSONObject d = new JSONObject(true);
        for (int i = 0; i < rows.size(); i++) {
            JSONObject o = rows.getJSONObject(i);
            String day = Store.fmt(o.getLongValue("create_time"), "yyyy-MM-dd");
            if (!d.containsKey(day)) d.put(day, new JSONArray());
            d.getJSONArray(day).add(o);
        }
        return d;
    }

    JSONObject integralIndex(Req r) {
        int uid = login(r);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject l : st.integralLog) if (l.getIntValue("uid") == uid) rows.add(l);
        JSONObject d = page(rows, r);
        d.put("data", byDay(d.getJSONArray("data")));
        return ok(d, "获取成功");
    }

    JSONObject creditConfig(Req r) {
        JSONObject u = st.user(login(r));
        JSONArray a = new JSONArray();
        JSONObject profile = new JSONObject(true);
        profile.put("rate", st.profileRate(u) + "%");
        profile.put("credit", st.creditRules.getString("profile"));
        a.add(profile);
        JSONObject auth = new JSONObject(true);
        auth.put("credit", st.creditRules.getString("auth"));
        a.add(auth);
        return ok(a, "获取成功");
    }

    /** Credit history by day; past the end data is null (the screen reads proportion on every page). */
    JSONObject creditList(Req r) {
        int uid = login(r);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject l : st.creditLog) if (l.getIntValue("uid") == uid) rows.add(l);
        JSONObject d;
        try {
            d = page(rows, r);
            d.put("data", byDay(d.getJSONArray("data")));
        } catch (Answer a) {
            d = new JSONObject(true);
            d.put("data", null);
        }
        JSONObject proportion = new JSONObject();
        proportion.put("credit", st.creditRules.getString("proportion"));
        d.put("proportion", proportion);
        return ok(d, "获取成功");
    }

    // ---------------------------------------------------------------- feedback, complaints, uploads

    JSONObject feedback(Req r) {
        int uid = login(r);
        if (Store.empty(r.s("content"))) throw no("请输入反馈内容");
        JSONObject f = new JSONObject(true);
        f.put("id", st.next("feedback"));
        f.put("uid", uid);
        f.put("content", r.s("content"));
        f.put("create_time", System.currentTimeMillis());
        st.feedbacks.add(f);
        return ok(null, "提交成功，感谢您的反馈");
    }

    JSONObject complaint(Req r) {
        int uid = login(r);
        if (Store.empty(r.s("option_id"))) throw no("请选择投诉类型");
        for (String id : r.s("option_id").split(","))
            if (Store.find(st.complaintOptions, id) == null) throw no("投诉类型不存在");
        JSONObject c = new JSONObject(true);
        c.put("id", st.next("complaint"));
        c.put("uid", uid);
        c.put("option_id", r.s("option_id"));
        c.put("content", r.s("content"));
        c.put("photo", r.s("photo"));
        c.put("create_time", System.currentTimeMillis());
        st.complaints.add(c);
        return ok(null, "投诉成功，我们会尽快处理");
    }

    /** Keeps the files under the upload dir; one file answers {path}, several answer [path, ...]. */
    JSONObject upload(Req r, boolean many) {
        login(r);
        if (r.files.isEmpty()) throw no("请选择文件");
        JSONArray paths = new JSONArray();
        for (Object[] f : r.files) {
            String name = (String) f[0];
            String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')).toLowerCase() : "";
            if (!ext.matches("\\.[a-z0-9]{1,5}")) ext = "";
            String rel = "uploads/" + Store.today().replace("-", "") + "/" + st.next("upload") + st.hex(4) + ext;
            Path target = st.uploadPath(rel);
            try {
                Files.createDirectories(target.getParent());
                Files.write(target, (byte[]) f[1]);
            } catch (IOException e) {
                throw no("上传失败");
            }
            paths.add(rel);
        }
        if (many) return ok(paths, "上传成功");
        JSONObject o = new JSONObject();
        o.put("path", paths.getString(0));
        return ok(o, "上传成功");
    }
}
