package com.alrira.fangnale.server;

import java.net.InetAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * Part of the replacement for the app's server (see Server): the JSON endpoints of
 * NetConstant and the in-memory store they work on. Replies carry "code" 1 on success, 1000
 * when the request's token is missing or unknown where a user is needed, 0 for any other refusal,
 * with a "msg" the app shows.
 */
final class Api {

    /** An uploaded file, served back under /upload/<name>. */
    static final class Upload {
        byte[] data;
        String contentType;
    }

    private static final class User {
        int uid;
        String phone = "";
        String pwdHash = "";
        String otherUid = "";
        String userName = "";
        String icon = "";
        int sex;
        int score;
        long vipEnd;
        String inviteCode = "";
        boolean usedInvite;
        long lastSign;
        String lastShareDay = "";
        final List<ScoreRec> scores = new ArrayList<ScoreRec>();
        final List<Msg> msgs = new ArrayList<Msg>();
    }

    private static final class ScoreRec {
        String type, reason;
        long time;
        int change;
    }

    private static final class Msg {
        int fromUid;
        long time;
        String text;
    }

    private static final class Sms {
        String code;
        long time;
    }

    private static final class Prize {
        int id, uid, value, canUse;
        String name, kind, status, desc = "";
        long expire;
    }

    private static final class Order {
        String tradeId, goodsId, title, payType;
        int uid, money, vipDays;
        boolean paid, vipOk;
        long time;
    }

    private static final class Article {
        int id, uid;
        String tag, article, code, ch, playUrl, web;
        List<String> pics = new ArrayList<String>();
        long time;
        /** uid -> 1 liked, 0 disliked. */
        final Map<Integer, Integer> votes = new HashMap<Integer, Integer>();
    }

    private static final class Comment {
        String id;
        /** The article commented on, or 0 for a channel comment. */
        int articleId;
        /** The channel commented on, for a channel comment. */
        String ename = "";
        int uid;
        String text;
        long time;
        final Set<Integer> likes = new HashSet<Integer>();
    }

    private static final String MSG_NOT_LOGGED = "登录已失效，请重新登录";

    private final Seed seed;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Function<Server.Req, Object>> routes = new LinkedHashMap<String, Function<Server.Req, Object>>();

    private int nextUid = 10000;
    private int nextArticleId = 0;
    private int nextCommentId = 0;
    private int nextPrizeId = 0;
    private int nextUploadId = 0;
    private int nextOrderSeq = 0;
    private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    private final Map<String, Integer> tokens = new HashMap<String, Integer>();
    private final Map<String, Sms> smsCodes = new HashMap<String, Sms>();
    private final List<Article> articles = new ArrayList<Article>();
    private final Map<String, Comment> comments = new LinkedHashMap<String, Comment>();
    private final List<Prize> prizes = new ArrayList<Prize>();
    private final List<Order> orders = new ArrayList<Order>();
    private final Map<String, Upload> uploads = new HashMap<String, Upload>();
    private final Set<String> usedVipCodes = new HashSet<String>();
    private final Map<String, Integer> searchCounts = new HashMap<String, Integer>();

    Api(Seed seed) {
        this.seed = seed;
        // accounts
        routes.put("/api/get_code.php", this::getCode);
        routes.put("/api/user_reg.php", this::userReg);
        routes.put("/api/user_login.php", this::userLogin);
        routes.put("/api/other_login.php", this::otherLogin);
        routes.put("/api/user_info.php", this::userInfo);
        routes.put("/api/edit_user_info.php", this::editUserInfo);
        routes.put("/api/upload_image.php", this::uploadImage);
        routes.put("/api/send_invite_code.php", this::sendInviteCode);
        routes.put("/api/delete_user.php", this::deleteUser);
        routes.put("/api/user_msg.php", this::userMsg);
        // score, lottery, prizes
        routes.put("/api/user_sign.php", this::userSign);
        routes.put("/api/reward_score.php", this::rewardScore);
        routes.put("/api/score_list.php", this::scoreList);
        routes.put("/api/share_ok.php", this::shareOk);
        routes.put("/api/prize_draw.php", this::prizeDraw);
        routes.put("/api/prize_go.php", this::prizeGo);
        routes.put("/api/prize_list.php", this::prizeList);
        routes.put("/api/prize_send_info.php", this::prizeSendInfo);
        routes.put("/api/prize_vip.php", this::prizeVip);
        // VIP
        routes.put("/api1/vip_goods_list.php", this::vipGoods);
        routes.put("/api1/create_order_weixin.php", this::createOrderWeixin);
        routes.put("/api1/create_order_alipay.php", this::createOrderAlipay);
        routes.put("/api1/pay_ok.php", this::payOk);
        routes.put("/api1/buy_record_list.php", this::buyRecord);
        routes.put("/api/vip_buy_list.php", this::vipBuyList);
        routes.put("/api/vip_buy.php", this::vipBuy);
        routes.put("/api/vip_buy_by_code.php", this::vipBuyByCode);
        // community
        routes.put("/api/article_list.php", this::articleList);
        routes.put("/api/my_article.php", this::myArticle);
        routes.put("/api/article_search.php", this::articleSearch);
        routes.put("/api/article_publish.php", this::articlePublish);
        routes.put("/api/article_edit.php", this::articleEdit);
        routes.put("/api/article_delete.php", this::articleDelete);
        routes.put("/api/article_like.php", this::articleLike);
        routes.put("/api/article_upload_image.php", this::articleUploadImage);
        routes.put("/api/article_comment_list.php", this::articleCommentList);
        routes.put("/api/article_comment_publish.php", this::articleCommentPublish);
        routes.put("/api/article_comment_like.php", this::articleCommentLike);
        routes.put("/api/comment_list.php", this::commentList);
        routes.put("/api/comment_publish.php", this::commentPublish);
        routes.put("/api/comment_like.php", this::commentLike);
        // channels
        routes.put("/api/get_channel.php", this::getChannel);
        routes.put("/api/get_channel_by_enames.php", this::getChannelByEnames);
        routes.put("/api/get_prov.php", this::getProv);
        routes.put("/api/get_search.php", this::getSearch);
        routes.put("/api/get_search_recomend.php", this::getSearchRecomend);
        routes.put("/api/get_epgall_by_ename.php", this::getEpg);
        routes.put("/api/get_source2024.php", this::getSource);
        routes.put("/api/lunbo_play.php", this::lunboPlay);
        routes.put("/api/load_ad.php", this::loadAd);
    }

    boolean handles(String path) {
        return routes.containsKey(path);
    }

    /** The JSON paths served, besides STATUS (see Server). */
    Set<String> paths() {
        return routes.keySet();
    }

    synchronized Object call(String path, Server.Req req) {
        return routes.get(path).apply(req);
    }

    // ---------------------------------------------------------------- helpers

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private static Map<String, Object> ok(String msg, Object... more) {
        Map<String, Object> m = Json.obj("code", 1, "msg", msg);
        m.putAll(Json.obj(more));
        return m;
    }

    private static Map<String, Object> fail(String msg, Object... more) {
        Map<String, Object> m = Json.obj("code", 0, "msg", msg);
        m.putAll(Json.obj(more));
        return m;
    }

    private static Map<String, Object> notLogged() {
        return Json.obj("code", 1000, "msg", MSG_NOT_LOGGED);
    }

    private User user(Server.Req req) {
        Integer uid = tokens.get(req.param("token"));
        return uid == null ? null : users.get(uid);
    }

    private static int intParam(Server.Req req, String name, int def) {
        try {
            return Integer.parseInt(req.param(name).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String format(String pattern, long seconds) {
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000L));
    }

    private static long dayStart(long seconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(seconds * 1000L);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000L;
    }

    private static long nextDayStart(long dayStart) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(dayStart * 1000L);
        c.add(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis() / 1000L;
    }

    private int pageSize() {
        return seed.rule("pageSize");
    }

    /** One page (1-based) of list, plus "page" and "totalPage", as the list beans read them. */
    private <T> Map<String, Object> paged(List<T> list, Server.Req req, Function<T, Object> toJson, String key) {
        int size = pageSize();
        int totalPage = Math.max(1, (list.size() + size - 1) / size);
        int page = Math.max(1, intParam(req, "page", 1));
        List<Object> data = new ArrayList<Object>();
        for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) {
            data.add(toJson.apply(list.get(i)));
        }
        return ok("", "page", page, "totalPage", totalPage, "count", list.size(), key, data);
    }

    private static <T> List<T> newestFirst(List<T> list) {
        List<T> out = new ArrayList<T>(list);
        java.util.Collections.reverse(out);
        return out;
    }

    private static String sha256(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            return hex(d);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] d) {
        StringBuilder sb = new StringBuilder();
        for (byte b : d) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    private static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private String icon(User u, String host) {
        return u.icon.isEmpty() ? host + "/img/user/" + u.uid + ".png" : u.icon;
    }

    private static boolean isVip(User u) {
        return u.vipEnd > now();
    }

    /** The user as UserInfoBean reads it. */
    private Map<String, Object> userInfoJson(User u, String host) {
        String vipInfo;
        if (isVip(u)) {
            vipInfo = "VIP会员 有效期至" + format("yyyy-MM-dd", u.vipEnd);
        } else if (u.vipEnd > 0) {
            vipInfo = "VIP已过期，续费享无广告";
        } else {
            vipInfo = "开通VIP，畅享无广告";
        }
        return Json.obj("icon", icon(u, host), "userName", u.userName, "sex", u.sex, "score", u.score,
                "isVip", isVip(u), "vipEndTime", u.vipEnd, "vipInfo", vipInfo, "inviteCode", u.inviteCode);
    }

    /** A user as UserBean reads it (author = uid); uid 0 is the system, a deleted user has a stand-in name. */
    private Map<String, Object> userBeanJson(int uid, String host) {
        if (uid == 0) {
            return Json.obj("author", "0", "userName", "系统消息", "icon", host + "/img/system.png", "isVip", false);
        }
        User u = users.get(uid);
        if (u == null) {
            return Json.obj("author", String.valueOf(uid), "userName", "已注销用户", "icon", host + "/img/user/0.png", "isVip", false);
        }
        return Json.obj("author", String.valueOf(uid), "userName", u.userName, "icon", icon(u, host), "isVip", isVip(u));
    }

    private void addScore(User u, int change, String reason) {
        u.score += change;
        ScoreRec r = new ScoreRec();
        r.type = change >= 0 ? "get" : "spend";
        r.reason = reason;
        r.time = now();
        r.change = change;
        u.scores.add(r);
    }

    private static void grantVip(User u, int days) {
        u.vipEnd = Math.max(now(), u.vipEnd) + days * 86400L;
    }

    private static void message(User to, int fromUid, String text) {
        if (to == null) {
            return;
        }
        Msg m = new Msg();
        m.fromUid = fromUid;
        m.time = now();
        m.text = text;
        to.msgs.add(m);
    }

    private String newToken(User u, String platform) {
        // Four "_"-separated parts as the app reads them: the login's platform first (qq, weixin;
        // tk for a phone login), the uid second.
        String token = platform + "_" + u.uid + "_" + now() + "_" + randomHex(8);
        tokens.put(token, u.uid);
        return token;
    }

    private User newUser(String userName) {
        User u = new User();
        u.uid = ++nextUid;
        u.userName = userName;
        u.inviteCode = Integer.toString(u.uid * 7 + 46656, 36).toUpperCase();
        users.put(u.uid, u);
        addScore(u, seed.rule("registerScore"), "注册奖励");
        message(u, 0, "欢迎加入！注册奖励" + seed.rule("registerScore") + "积分已到账，签到、分享和邀请好友都能获得积分。");
        return u;
    }

    private User userByPhone(String phone) {
        for (User u : users.values()) {
            if (phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- config and files

    /** The config (STATUS) for this request: plain JSON; Server encrypts it when enc=1. */
    synchronized String config(Server.Req req) {
        String token = tokens.containsKey(req.param("token")) && users.containsKey(tokens.get(req.param("token")))
                ? req.param("token") : "";
        InetAddress a = req.remote;
        String desc = a != null && (a.isLoopbackAddress() || a.isSiteLocalAddress() || a.isLinkLocalAddress())
                ? "本地网络" : "未知网络";
        String host = Json.write(req.host);
        return seed.configTemplate
                .replace("{host}", host.substring(1, host.length() - 1))
                .replace("{serTime}", String.valueOf(now()))
                .replace("{userToken}", Json.write(token))
                .replace("{desc}", Json.write(desc));
    }

    private Map<String, Object> channelJson(Seed.Channel c, String host) {
        return Json.obj("chid", c.chid, "ename", c.ename, "name", c.name, "icon", c.icon.replace("{host}", host),
                "prov", c.prov, "types", c.types, "path", c.path, "urls", c.urls.replace("{host}", host));
    }

    /** The channel zip's entry: every channel as the app imports it into tvlist_table. */
    String channelListJson(String host) {
        List<Object> list = new ArrayList<Object>();
        for (Seed.Channel c : seed.channels) {
            list.add(channelJson(c, host));
        }
        return Json.write(list);
    }

    /** The first stream of a channel picked at random (for /b/rand_play_yue.php). */
    synchronized String randomStream(String host) {
        List<String> streams = new ArrayList<String>();
        for (Seed.Channel c : seed.channels) {
            String first = c.urls.split("#@")[0];
            if (first.startsWith("{host}") || first.startsWith("http")) {
                streams.add(first.replace("{host}", host));
            }
        }
        return streams.get(random.nextInt(streams.size()));
    }

    /** The length of the carousel item at url, 0 when url is no carousel item. */
    int lunboSeconds(String url) {
        for (List<Seed.LunboItem> items : seed.lunbo.values()) {
            for (Seed.LunboItem item : items) {
                String host = url.substring(0, Math.max(0, url.indexOf("/media/")));
                if (item.url.replace("{host}", host).equals(url)) {
                    return item.seconds;
                }
            }
        }
        return 0;
    }

    synchronized Upload upload(String name) {
        return uploads.get(name);
    }

    private String storeUpload(Server.Part p, String host) {
        String ext = ".jpg";
        int dot = p.fileName == null ? -1 : p.fileName.lastIndexOf('.');
        if (dot >= 0 && p.fileName.length() - dot <= 6) {
            ext = p.fileName.substring(dot).toLowerCase();
        }
        String type = p.contentType;
        if (type == null || type.isEmpty() || type.equals("application/octet-stream")) {
            if (ext.equals(".png")) {
                type = "image/png";
            } else if (ext.equals(".gif")) {
                type = "image/gif";
            } else if (ext.equals(".webp")) {
                type = "image/webp";
            } else {
                type = "image/jpeg";
            }
        }
        Upload up = new Upload();
        up.data = p.data;
        up.contentType = type;
        String name = (++nextUploadId) + ext;
        uploads.put(name, up);
        return host + "/upload/" + name;
    }

    // ---------------------------------------------------------------- accounts

    private Object getCode(Server.Req req) {
        String phone = req.param("phoneNum").trim();
        if (!phone.matches("\\d{11}")) {
            return fail("手机号码不正确");
        }
        if (userByPhone(phone) != null) {
            return fail("该手机号已注册，请直接登录");
        }
        Sms sms = new Sms();
        sms.code = String.format("%06d", random.nextInt(1000000));
        sms.time = now();
        smsCodes.put(phone, sms);
        // Stands in for the SMS: the code goes only to the log.
        System.out.println("SMS to " + phone + ": 验证码 " + sms.code);
        return ok("验证码已发送");
    }

    private Object userReg(Server.Req req) {
        Map<String, Object> data = Json.parseObject(req.param("postData"));
        String phone = Server.aesDecrypt(Json.str(data, "enPhoneNum"), Server.AES_KEY);
        String pwd = Server.aesDecrypt(Json.str(data, "enPwd"), Server.AES_KEY);
        String code = Json.str(data, "code").trim();
        if (phone == null || !phone.matches("\\d{11}")) {
            return fail("手机号码不正确");
        }
        if (pwd == null || pwd.isEmpty()) {
            return fail("密码不能为空");
        }
        Sms sms = smsCodes.get(phone);
        if (sms == null || !sms.code.equals(code) || now() - sms.time > 600) {
            return fail("验证码错误或已过期");
        }
        if (userByPhone(phone) != null) {
            return fail("该手机号已注册，请直接登录");
        }
        smsCodes.remove(phone);
        User u = newUser("用户" + phone.substring(7));
        u.phone = phone;
        u.pwdHash = sha256(pwd);
        return ok("注册成功，请登录");
    }

    private Object userLogin(Server.Req req) {
        Map<String, Object> data = Json.parseObject(req.param("postData"));
        String phone = Server.aesDecrypt(Json.str(data, "enPhoneNum"), Server.AES_KEY);
        String pwd = Server.aesDecrypt(Json.str(data, "enPwd"), Server.AES_KEY);
        if (phone == null || pwd == null) {
            return fail("登录信息有误");
        }
        User u = userByPhone(phone);
        if (u == null) {
            return fail("账号不存在，请先注册");
        }
        if (!u.pwdHash.equals(sha256(pwd))) {
            return fail("密码错误");
        }
        return ok("登录成功", "token", newToken(u, "tk"));
    }

    private Object otherLogin(Server.Req req) {
        Map<String, Object> data = Json.parseObject(req.param("postData"));
        String uid = Json.str(data, "uid");
        if (uid.isEmpty()) {
            return fail("登录信息不完整");
        }
        User found = null;
        for (User u : users.values()) {
            if (uid.equals(u.otherUid)) {
                found = u;
            }
        }
        if (found == null) {
            String name = Json.str(data, "userName").trim();
            found = newUser(name.isEmpty() ? "用户" + (nextUid + 1) : (name.length() > 12 ? name.substring(0, 12) : name));
            found.otherUid = uid;
            String sex = Json.str(data, "sex");
            found.sex = sex.equals("1") ? 1 : sex.equals("2") ? 2 : 0;
            found.icon = Json.str(data, "icon");
        }
        return ok("登录成功", "token", newToken(found, Json.str(data, "type")));
    }

    private Object userInfo(Server.Req req) {
        User u = user(req);
        if (u == null) {
            return notLogged();
        }
        return ok("", "userInfo", userInfoJson(u, req.host));
    }

    private Object editUserInfo(Server.Req req) {
        User u = user(req);
        if (u == null) {
            return notLogged();
        }
        String param = req.param("param");
        String value = req.param("value");
        if (param.equals("userName")) {
            value = value.trim();
            if (value.isEmpty() || value.length() > 12) {
                return fail("昵称长度为1-12个字符");
            }
            u.userName = value;
        } else if (param.equals("sex")) {
            if (!value.matches("[012]")) {
                return fail("性别参数错误");
            }
            u.sex = Integer.parseInt(value);
        } else if (param.equals("icon")) {
            if (!value.startsWith("http")) {
                return fail("头像地址错误");
            }
            u.icon = value;
        } else {
            return fail("参数错误");
        }
        return ok("修改成功", "userInfo", userInfoJson(u, req.host));
    }

    private Object uploadImage(Server.Req req) {
        User u = user(req);
        if (u == null) {
            return notLogged();
        }
        if (req.files.isEmpty()) {
            return fail("没有收到图片");
        }
        return ok(storeUpload(req.files.get(0), req.host));
    }

    private Object sendInviteCode(Server.Req req) {
        User u = user(req);
        if (u == null) {
            return notLogged();
        }
        String code = req.param("inviteCode").trim();
        if (u.usedInvite) {
            return fail("您已经填写过邀请码");
        }
        User inviter = null;
        for (User x : users.values()) {
            if (x.inviteCode.equalsIgnoreCase(code)) {
                inviter = x;
            }
        }
        if (code.isEmpty() || inviter == null) {
            return fail("邀请码不存在");
        }
        if (inviter == u) {
            return fail("不能填写自己的邀请码");
        }
        u.usedInvite = true;
        int inviteScore = seed.rule("inviteScore");
        int invitedScore = seed.rule("invitedScore");
        addScore(inviter, inviteScore, "邀请好友奖励");
        addScore(u, invitedScore, "填写邀请码奖励");
        message(inviter, 0, u.userName + " 填写了您的邀请码，奖励" + inviteScore + "积分");
        return ok("邀请码填写成功，获得" + invitedScore + "积分");
    }

    private Object deleteUser(Server.Req req) {
        User u = user(req);
        if (u == null) {
            return notLogged();
        }
        users.remove(u.uid);
        tokens.values().removeIf(uid -> uid == u.uid);
        for (Iterator<Article> it = articles.iterator(); it.hasNext(); ) {
            Article a = it.next();
            if (a.uid == u.uid) {
                it.remove();
                comments.values().removeIf(c -> c.articleId == a.id);
            }
        }
        return ok("账号已注销");
    }

    private Object userMsg(Server.Req req) {
        User u = user(req);
        if (u == null) {
            return notLogged();
        }
        return paged(newestFirst(u.msgs), req,
                m -> Json.obj("from", userBeanJson(m.fromUid, req.host), "time", m.time, "msgCont", m.text), "data");
    }

    // ---------------------------------------------------------------- score, lottery, prizes

    private Object userSign(Server.Req req) {
        User u = user(req);
        if (u == null) {
            return notLogged();
        }
        long interval = seed.rule("signIntervalSeconds");
        long since = now() - u.lastSign;
        if (since < interval) {
            return fail("签到太频繁，请" + ((interval - since + 59) / 60) + "分钟后再来");
        }
        u.lastSign = now();
        int score = seed.rule("signScore");
        addScore(u, score, "签到");
        return ok("签到成功，获得" + score + "积分", "userInfo", userInfoJson(u, req.host));
    }

    private Object rewardScore(Server.Req req) {
        User u = user(req);
        if (u == null) {
            return notLogged();
        }
        int score = seed.rule("rewardScore");
        addScore(u, score, "观看激励视频");
        return ok("获得" + score + "积分", "userInfo", userInfoJson(u, req.host));
    }

    private Object scoreList(Server.Req req) {
        User u = user(req);
        if (u == null) {
            return notLogged();
        }
        return paged(newestFirst(u.scores), req, r -> Json.obj("type", r.type, "reason", r.reason, "time", r.time,
                "change", (r.change >= 0 ? "+" : "") + r.change), "data");
    }

    private Object shareOk(Server.Req req) {
        User u = user(req);
        if (u == null) {
            return notLogged();
        }
        String today = format("yyyy-MM-dd", now());
        if (today.equals(u.lastShareDay)) {
            return fail("分享成功，今日分享奖励已领取");
        }
        u.lastShareDay = today;
        int score = seed.rule("shareScore");
        addScore(u, score, "分享奖励");
        return ok("分享成功，获得" + score + "积分");
    }

    private List<String> wheelImages(String host) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < 9; i++) {
            list.add(host + (i == 4 ? "/img/prize/go.png" : "/img/prize/" + i + ".png"));
        }
        return list;
    }

    /** The wheel: the user's score, the price of one draw and the 9 cell images (4 = start). */
    private Object prizeDraw(Server.Req req) {
        User u = user(req);
        Map<String, Object> m = u == null ? notLogged() : ok("");
        m.put("score", u == null ? 0 : u.score);
        m.put("drawScore", seed.rule("drawScore"));
        m.put("prizeList", wheelImages(req.host));
        return m;
    }

    /** One draw: costs drawScore, picks a cell by weight and hands out what it holds. */
    private Object prizeGo(Server.Req req) {
        User u = user(req);
        if (u == null) {
            return notLogged();
        }
        int drawScore = seed.rule("drawScore");
        if (u.score < drawScore) {
            return fail("积分不足，无法抽奖", "score", u.score, "drawScore", drawScore);
        }
        addScore(u, -drawScore, "抽奖");
        int total = 0;
        for (Seed.Cell c : seed.cells) {
            total += c.weight;
        }
        int pick = random.nextInt(total);
        Seed.Cell won = seed.cells.get(seed.cells.size() - 1);
        for (Seed.Cell c : seed.cells) {
            if (pick < c.weight) {
                won = c;
                break;
            }
            pick -= c.weight;
        }
        String prizeMsg;
        if (won.kind.equals("score")) {
            addScore(u, won.value, "抽奖获得" + won.name);
            prizeMsg = "恭喜获得" + won.name + "，已存入您的积分";
        } else if (won.kind.equals("vip") || won.kind.equals("goods")) {
            Prize p = new Prize();
            p.id = ++nextPrizeId;
            p.uid = u.uid;
            p.name = won.name;
            p.kind = won.kind;
            p.value = won.value;
            p.canUse = won.kind.equals("vip") ? 2 : 1;
            p.status = "未兑换";
            p.expire = now() + seed.rule("prizeValidDays") * 86400L;
            prizes.add(p);
            prizeMsg = "恭喜获得" + won.name + "，请在有效期内到我的奖品中兑换";
        } else {
            prizeMsg = "很遗憾，这次没有中奖，再接再厉";
        }
        return ok("", "score", u.score, "drawScore", drawScore, "prizeNum", won.cell, "prizeMsg", prizeMsg);
    }

    private void expire(Prize p) {
        if (p.canUse != 0 && p.expire <= now()) {
            p.canUse = 0;
            p.status = "已过期";
        }
    }

    private Object prizeList(Server.Req req) {
        User u = user(req);
        if (u == null) {
            return notLogged();
        }
        List<Prize> mine = new ArrayList<Prize>();
        for (Prize p : prizes) {
            if (p.uid == u.uid) {
                expire(p);
                mine.add(p);
            }
        }
        return paged(newestFirst(mine), req, p -> Json.obj("id", p.id, "prize", p.name, "expireTime", p.expire,
                "status", p.status, "canUse", p.canUse), "data");
    }

    private Prize prizeOf(User u, Server.Req req) {
        int id = intParam(req, "prizeId", -1);
        for (Prize p : prizes) {
            if (p.id == id && p.uid == u.uid) {
                expire(p);
                return p;
            }
        }
        return null;
    }

    private Object prizeSendInfo(Server.Req req) {
        User u = user(req);
        if (u == null) {
            return notLogged();
        }
        Prize p = prizeOf(u, req);
        if (p == null) {
            return fail("奖品不存在");
        }
        if (p.canUse != 1) {
            return fail("当前奖品已兑换或已过期");
        }
        String desc = req.param("desc").trim();
        if (desc.isEmpty()) {
            return fail("请填写收货人、电话和地址");
        }
        p.desc = desc;
        p.status = "兑换中";
        p.canUse = 0;
        return ok("提交成功，奖品将尽快寄出");
    }

    private Object prizeVip(Server.Req req) {
        User u = user(req);
        if (u == null) {
            return notLogged();
        }
        Prize p = prizeOf(u, req);
        if (p == null) {
            return fail("奖品不存在");
        }
        if (p.canUse != 2) {
            return fail("当前奖品已兑换或已过期");
        }
        grantVip(u, p.value);
        p.status = "已兑换";
        p.canUse = 0;
        return ok("兑换成功，获得" + p.value + "天VIP");
    }

    // ---------------------------------------------------------------- VIP

    private Seed.Goods goods(String goodsId) {
        for (Seed.Goods g : seed.goods) {
            if (g.goodsId.equals(goodsId)) {
                return g;
            }
        }
        return null;
    }

    private Object vipGoods(Server.Req req) {
        List<Object> data = new ArrayList<Object>();
        for (Seed.Goods g : seed.goods) {
            data.add(Json.obj("goodsId", g.goodsId, "title", g.title, "price", g.price, "desc1", g.desc1,
                    "desc2", g.desc2, "desc2Color", g.desc2Color, "rightDesc", g.rightDesc, "isSelected", g.selected));
        }
        return ok("", "data", data);
    }

    private Order newOrder(User u, Seed.Goods g, String payType) {
        Order o = new Order();
        o.tradeId = format("yyyyMMddHHmmss", now()) + u.uid + String.format("%04d", ++nextOrderSeq);
        o.uid = u.uid;
        o.goodsId = g.goodsId;
        o.title = g.title;
        o.money = g.price;
        o.vipDays = g.vipDays;
        o.payType = payType;
        o.time = now();
        orders.add(o);
        return o;
    }

    /** A WeChat prepay order; it stays unpaid (no payment reaches this server). */
    private Object createOrderWeixin(Server.Req req) {
        User u = user(req);
        if (u == null) {
            return notLogged();
        }
        Seed.Goods g = goods(req.param("goodsId"));
        if (g == null) {
            return fail("商品不存在");
        }
        Order o = newOrder(u, g, "微信支付");
        String prepayId = "wx" + o.tradeId;
        String nonce = randomHex(16);
        String timeStamp = String.valueOf(now());
        String sign = md5("appid=YOUR_WECHAT_APP_ID&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=YOUR_WECHAT_PARTNER_ID"
                + "&prepayid=" + prepayId + "&timestamp=" + timeStamp + "&key=YOUR_WECHAT_API_KEY").toUpperCase();
        return ok("订单已创建", "payData", Json.obj("wxPrePayId", prepayId, "nonceStr", nonce, "timeStamp", timeStamp, "sign", sign));
    }

    /** An Alipay order string; the order stays unpaid (no payment reaches this server). */
    private Object createOrderAlipay(Server.Req req) {
        User u = user(req);
        if (u == null) {
            return notLogged();
        }
        Seed.Goods g = goods(req.param("goodsId"));
        if (g == null) {
            return fail("商品不存在");
        }
        Order o = newOrder(u, g, "支付宝");
        String biz = Json.write(Json.obj("out_trade_no", o.tradeId, "total_amount", String.format("%d.%02d", g.price / 100, g.price % 100),
                "subject", g.title, "product_code", "QUICK_MSECURITY_PAY"));
        String data = "app_id=YOUR_ALIPAY_APP_ID&biz_content=" + urlEncode(biz) + "&charset=utf-8&method=alipay.trade.app.pay"
                + "&timestamp=" + urlEncode(format("yyyy-MM-dd HH:mm:ss", o.time)) + "&version=1.0";
        return ok("订单已创建", "data", data);
    }

    /** Grants the VIP of the user's paid orders not yet granted; an unpaid order grants nothing. */
    private Object payOk(Server.Req req) {
        User u = user(req);
        if (u == null) {
            return notLogged();
        }
        int granted = 0;
        for (Order o : orders) {
            if (o.uid == u.uid && o.paid && !o.vipOk) {
                grantVip(u, o.vipDays);
                o.vipOk = true;
                granted++;
            }
        }
        if (granted == 0) {
            return fail("未查询到支付成功的订单");
        }
        return ok("支付成功，VIP已到账");
    }

    private Object buyRecord(Server.Req req) {
        User u = user(req);
        if (u == null) {
            return notLogged();
        }
        List<Object> data = new ArrayList<Object>();
        for (Order o : newestFirst(orders)) {
            if (o.uid == u.uid) {
                data.add(Json.obj("goodsTitle", o.title, "tradeId", o.tradeId, "money", o.money, "payType", o.payType,
                        "payStatus", o.paid ? "支付成功" : "未支付", "isVipOk", o.vipOk ? "已完成" : "未完成",
                        "createDate", format("yyyy-MM-dd HH:mm:ss", o.time)));
            }
        }
        return ok("", "data", data);
    }

    private Object vipBuyList(Server.Req req) {
        User u = user(req);
        if (u == null) {
            return notLogged();
        }
        List<Object> list = new ArrayList<Object>();
        for (Seed.VipTerm t : seed.vipTerms) {
            list.add(Json.obj("name", t.name, "score", t.score));
        }
        return ok("", "score", u.score, "buyList", list);
    }

    private Object vipBuy(Server.Req req) {
        User u = user(req);
        if (u == null) {
            return notLogged();
        }
        Seed.VipTerm term = null;
        for (Seed.VipTerm t : seed.vipTerms) {
            if (t.name.equals(req.param("name"))) {
                term = t;
            }
        }
        if (term == null) {
            return fail("兑换项目不存在");
        }
        if (u.score < term.score) {
            return fail("积分不足");
        }
        addScore(u, -term.score, "兑换" + term.name);
        grantVip(u, term.vipDays);
        return ok("兑换成功，获得" + term.name);
    }

    private Object vipBuyByCode(Server.Req req) {
        User u = user(req);
        if (u == null) {
            return notLogged();
        }
        String code = req.param("code").trim();
        Integer days = seed.vipCodes.get(code);
        if (days == null) {
            return fail("兑换码不存在");
        }
        if (!usedVipCodes.add(code)) {
            return fail("兑换码已被使用");
        }
        grantVip(u, days);
        return ok("兑换成功，获得" + days + "天VIP");
    }

    // ---------------------------------------------------------------- community

    private Article article(Server.Req req) {
        int id = intParam(req, "articleId", -1);
        for (Article a : articles) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }

    private int commentCount(Article a) {
        int n = 0;
        for (Comment c : comments.values()) {
            if (c.articleId == a.id) {
                n++;
            }
        }
        return n;
    }

    /** An article as ArticleBean reads it; isLikeArticle is the viewer's vote (2 = none). */
    private Map<String, Object> articleJson(Article a, User viewer, String host) {
        int up = 0;
        int down = 0;
        for (int v : a.votes.values()) {
            if (v == 1) {
                up++;
            } else {
                down++;
            }
        }
        Integer mine = viewer == null ? null : a.votes.get(viewer.uid);
        List<Object> pics = new ArrayList<Object>();
        for (String p : a.pics) {
            pics.add(Json.obj("picUrl", p));
        }
        return Json.obj("id", a.id, "tag", a.tag, "article", a.article, "code", a.code, "ch", a.ch,
                "playUrl", a.playUrl, "web", a.web, "picList", pics, "createDate", format("yyyy-MM-dd HH:mm", a.time),
                "upNum", up, "downNum", down, "commentNum", commentCount(a), "isLikeArticle", mine == null ? 2 : mine,
                "user", userBeanJson(a.uid, host));
    }

    private Map<String, Object> articles(List<Article> list, Server.Req req) {
        User viewer = user(req);
        return paged(newestFirst(list), req, a -> articleJson(a, viewer, req.host), "data");
    }

    private Object articleList(Server.Req req) {
        String tag = req.param("tag");
        List<Article> list = new ArrayList<Article>();
        for (Article a : articles) {
            if (tag.isEmpty() || tag.equals("全部") || tag.equals(a.tag)) {
                list.add(a);
            }
        }
        return articles(list, req);
    }

    private Object myArticle(Server.Req req) {
        User u = user(req);
        if (u == null) {
            return notLogged();
        }
        List<Article> list = new ArrayList<Article>();
        for (Article a : articles) {
            if (a.uid == u.uid) {
                list.add(a);
            }
        }
        return articles(list, req);
    }

    private Object articleSearch(Server.Req req) {
        String key = req.param("keyWord").trim().toLowerCase();
        if (key.isEmpty()) {
            return fail("请输入搜索内容");
        }
        List<Article> list = new ArrayList<Article>();
        for (Article a : articles) {
            User author = users.get(a.uid);
            if (a.article.toLowerCase().contains(key) || a.ch.toLowerCase().contains(key) || a.tag.toLowerCase().contains(key)
                    || (author != null && author.userName.toLowerCase().contains(key))) {
                list.add(a);
            }
        }
        Map<String, Object> m = articles(list, req);
        if (list.isEmpty()) {
            // the app shows msg only for a code other than 1 (and needs "data" all the same)
            m.put("code", 0);
            m.put("msg", "没有找到相关动态");
        }
        return m;
    }

    private void fill(Article a, Server.Req req) {
        a.tag = req.param("tag");
        a.article = req.param("article");
        a.code = req.param("code");
        a.ch = req.param("ch");
        a.playUrl = req.param("playUrl");
        a.web = req.param("web");
        a.pics = new ArrayList<String>();
        for (String p : req.param("pictures").split("#")) {
            if (!p.trim().isEmpty()) {
                a.pics.add(p.trim());
            }
        }
    }

    private Object articlePublish(Server.Req req) {
        User u = user(req);
        if (u == null) {
            return notLogged();
        }
        Article a = new Article();
        fill(a, req);
        if (a.article.trim().isEmpty() && a.pics.isEmpty()) {
            return fail("内容不能为空");
        }
        a.id = ++nextArticleId;
        a.uid = u.uid;
        a.time = now();
        articles.add(a);
        return ok("发布成功");
    }

    private Object articleEdit(Server.Req req) {
        User u = user(req);
        if (u == null) {
            return notLogged();
        }
        Article a = article(req);
        if (a == null) {
            return fail("动态不存在");
        }
        if (a.uid != u.uid) {
            return fail("只能编辑自己的动态");
        }
        Article edited = new Article();
        fill(edited, req);
        if (edited.article.trim().isEmpty() && edited.pics.isEmpty()) {
            return fail("内容不能为空");
        }
        fill(a, req);
        return ok("修改成功");
    }

    private Object articleDelete(Server.Req req) {
        User u = user(req);
        if (u == null) {
            return notLogged();
        }
        Article a = article(req);
        if (a == null) {
            return fail("动态不存在");
        }
        if (a.uid != u.uid) {
            return fail("只能删除自己的动态");
        }
        articles.remove(a);
        comments.values().removeIf(c -> c.articleId == a.id);
        return ok("删除成功");
    }

    /** action 1 likes, 0 dislikes; repeating the same vote takes it back. */
    private Object articleLike(Server.Req req) {
        User u = user(req);
        if (u == null) {
            return notLogged();
        }
        Article a = article(req);
        if (a == null) {
            return fail("动态不存在");
        }
        String action = req.param("action");
        if (!action.equals("1") && !action.equals("0")) {
            return fail("参数错误");
        }
        int vote = Integer.parseInt(action);
        Integer cur = a.votes.get(u.uid);
        if (cur != null && cur == vote) {
            a.votes.remove(u.uid);
            return ok(vote == 1 ? "已取消点赞" : "已取消点踩");
        }
        a.votes.put(u.uid, vote);
        return ok(vote == 1 ? "点赞成功" : "点踩成功");
    }

    /** Stores every uploaded picture; msg = their URLs, each followed by "#". */
    private Object articleUploadImage(Server.Req req) {
        User u = user(req);
        if (u == null) {
            return notLogged();
        }
        if (req.files.isEmpty()) {
            return fail("没有收到图片");
        }
        StringBuilder sb = new StringBuilder();
        for (Server.Part p : req.files) {
            sb.append(storeUpload(p, req.host)).append('#');
        }
        return ok(sb.toString());
    }

    /** A comment as CommentBean reads it. */
    private Map<String, Object> commentJson(Comment c, User viewer, String host) {
        return Json.obj("id", c.id, "comment", c.text, "createTime", c.time, "upNum", c.likes.size(),
                "isLikeComment", viewer != null && c.likes.contains(viewer.uid), "user", userBeanJson(c.uid, host));
    }

    private Map<String, Object> commentPage(List<Comment> list, Server.Req req) {
        User viewer = user(req);
        return paged(newestFirst(list), req, c -> commentJson(c, viewer, req.host), "comments");
    }

    private Comment newComment(User u, String text) {
        Comment c = new Comment();
        c.id = String.valueOf(++nextCommentId);
        c.uid = u.uid;
        c.text = text;
        c.time = now();
        comments.put(c.id, c);
        return c;
    }

    private Object articleCommentList(Server.Req req) {
        Article a = article(req);
        if (a == null) {
            return fail("动态不存在");
        }
        List<Comment> list = new ArrayList<Comment>();
        for (Comment c : comments.values()) {
            if (c.articleId == a.id) {
                list.add(c);
            }
        }
        return commentPage(list, req);
    }

    private Object articleCommentPublish(Server.Req req) {
        User u = user(req);
        if (u == null) {
            return notLogged();
        }
        Article a = article(req);
        if (a == null) {
            return fail("动态不存在");
        }
        String text = req.param("comment").trim();
        if (text.isEmpty()) {
            return fail("评论内容不能为空");
        }
        Comment c = newComment(u, text);
        c.articleId = a.id;
        Comment replied = comments.get(req.param("beReplyCommentId"));
        if (replied != null && replied.articleId == a.id && replied.uid != u.uid) {
            message(users.get(replied.uid), u.uid, "回复了你的评论：" + text);
        }
        if (a.uid != u.uid) {
            message(users.get(a.uid), u.uid, "评论了你的动态：" + text);
        }
        return ok("评论成功");
    }

    private Object likeComment(Server.Req req, boolean articleComment) {
        User u = user(req);
        if (u == null) {
            return notLogged();
        }
        Comment c = comments.get(req.param("commentId"));
        if (c == null || (c.articleId != 0) != articleComment) {
            return fail("评论不存在");
        }
        if (c.likes.remove(u.uid)) {
            return ok("已取消点赞");
        }
        c.likes.add(u.uid);
        return ok("点赞成功");
    }

    private Object articleCommentLike(Server.Req req) {
        return likeComment(req, true);
    }

    /** A channel's comments (ename, page). */
    private Object commentList(Server.Req req) {
        String ename = req.param("ename");
        List<Comment> list = new ArrayList<Comment>();
        for (Comment c : comments.values()) {
            if (c.articleId == 0 && c.ename.equals(ename)) {
                list.add(c);
            }
        }
        return commentPage(list, req);
    }

    /** A comment on a channel (ename, comment). */
    private Object commentPublish(Server.Req req) {
        User u = user(req);
        if (u == null) {
            return notLogged();
        }
        String ename = req.param("ename").trim();
        String text = req.param("comment").trim();
        if (ename.isEmpty() || seed.channel(ename) == null) {
            return fail("频道不存在");
        }
        if (text.isEmpty()) {
            return fail("评论内容不能为空");
        }
        newComment(u, text).ename = ename;
        return ok("评论成功");
    }

    private Object commentLike(Server.Req req) {
        return likeComment(req, false);
    }

    // ---------------------------------------------------------------- channels

    private List<Object> channels(List<Seed.Channel> list, String host) {
        List<Object> out = new ArrayList<Object>();
        for (Seed.Channel c : list) {
            out.add(channelJson(c, host));
        }
        return out;
    }

    /** The channels of a category or province (id), matched as the app's own DBHelper does. */
    private Object getChannel(Server.Req req) {
        String id = req.param("id").trim();
        List<Seed.Channel> list = new ArrayList<Seed.Channel>();
        for (Seed.Channel c : seed.channels) {
            boolean match;
            if (id.equals("高清")) {
                match = c.name.contains("HD") || c.name.contains("高清");
            } else if (id.equals("收藏") || id.isEmpty()) {
                match = false;
            } else {
                match = c.prov.contains(id) || c.types.contains(id);
            }
            if (match) {
                list.add(c);
            }
        }
        return channels(list, req.host);
    }

    /** The channels named by "enames" (or "ename"), comma-separated, in that order. */
    private Object getChannelByEnames(Server.Req req) {
        String names = req.param("enames").isEmpty() ? req.param("ename") : req.param("enames");
        List<Seed.Channel> list = new ArrayList<Seed.Channel>();
        for (String e : names.split(",")) {
            Seed.Channel c = seed.channel(e.trim());
            if (c != null && !list.contains(c)) {
                list.add(c);
            }
        }
        return channels(list, req.host);
    }

    /** The provinces that have channels, as a JSON array of names. */
    private Object getProv(Server.Req req) {
        Set<String> provs = new LinkedHashSet<String>();
        for (Seed.Channel c : seed.channels) {
            if (!c.prov.equals("央视") && !c.prov.equals(c.types)) {
                provs.add(c.prov);
            }
        }
        return new ArrayList<Object>(provs);
    }

    private Object getSearch(Server.Req req) {
        String key = req.param("id").trim();
        List<Seed.Channel> list = new ArrayList<Seed.Channel>();
        if (!key.isEmpty()) {
            String lower = key.toLowerCase();
            for (Seed.Channel c : seed.channels) {
                if (c.name.toLowerCase().contains(lower) || c.ename.toLowerCase().contains(lower)) {
                    list.add(c);
                }
            }
        }
        if (!list.isEmpty()) {
            Integer n = searchCounts.get(key);
            searchCounts.put(key, n == null ? 1 : n + 1);
        }
        return channels(list, req.host);
    }

    /** Hot terms: the most searched terms that found channels, then the seed terms; at most 10. */
    private Object getSearchRecomend(Server.Req req) {
        List<Map.Entry<String, Integer>> counted = new ArrayList<Map.Entry<String, Integer>>(searchCounts.entrySet());
        counted.sort((x, y) -> y.getValue() - x.getValue());
        Set<String> terms = new LinkedHashSet<String>();
        for (Map.Entry<String, Integer> e : counted) {
            terms.add(e.getKey());
        }
        terms.addAll(seed.hotTerms);
        List<Object> out = new ArrayList<Object>();
        Set<String> seen = new HashSet<String>();
        for (String t : terms) {
            if (out.size() < 10 && seen.add(t.toLowerCase())) {
                out.add(t);
            }
        }
        return out;
    }

    /**
     * The programmes of one channel (the first of a comma list) on one day (yyyy-MM-dd, default
     * today) from its schedule, for the week before today up to 3 days after; st/et in seconds.
     * A programme that has ended can be replayed: its path is "ikdslbk#" + its replay stream.
     */
    private Object getEpg(Server.Req req) {
        String ename = req.param("ename").split(",")[0].trim();
        List<Object> out = new ArrayList<Object>();
        Seed.Channel c = seed.channel(ename);
        if (c == null || !c.path.startsWith("ikds")) {
            return out;
        }
        long today = dayStart(now());
        long day = today;
        if (!req.param("day").isEmpty()) {
            try {
                day = dayStart(new SimpleDateFormat("yyyy-MM-dd").parse(req.param("day").trim()).getTime() / 1000L);
            } catch (ParseException e) {
                return out;
            }
        }
        if (day < today - 7 * 86400L - 3600 || day > today + 3 * 86400L + 3600) {
            return out;
        }
        List<Seed.Slot> slots = seed.epg.containsKey(ename) ? seed.epg.get(ename) : seed.epg.get("*");
        long end = nextDayStart(day);
        long now = now();
        for (int i = 0; i < slots.size(); i++) {
            long st = day + slots.get(i).minute * 60L;
            long et = i + 1 < slots.size() ? day + slots.get(i + 1).minute * 60L : end;
            String path = et < now ? "ikdslbk#" + req.host + "/media/" + ename + "_lbk_" + st + ".m3u8" : "";
            out.add(Json.obj("t", slots.get(i).title, "st", st, "et", et, "path", path));
        }
        return out;
    }

    /** A channel's sources as SourceListBean reads them: its streams as live sources, no replay. */
    private Object getSource(Server.Req req) {
        Seed.Channel c = seed.channel(req.param("ename").trim());
        List<Object> live = new ArrayList<Object>();
        List<Object> liveNames = new ArrayList<Object>();
        if (c != null) {
            for (String url : c.urls.split("#@")) {
                live.add(url.replace("{host}", req.host));
                liveNames.add("线路" + live.size());
            }
        }
        Map<String, Object> m = c == null ? fail("频道不存在") : ok("");
        m.putAll(Json.obj("liveSource", live, "liveSourceName", liveNames, "backSource", new ArrayList<Object>(),
                "backSourceName", new ArrayList<Object>()));
        return m;
    }

    /** The carousel's current item and offset and the next item, from a loop starting at 00:00. */
    private Object lunboPlay(Server.Req req) {
        List<Seed.LunboItem> items = seed.lunbo.get(req.param("chId").trim());
        if (items == null || items.isEmpty()) {
            return fail("轮播频道不存在");
        }
        int total = 0;
        for (Seed.LunboItem item : items) {
            total += item.seconds;
        }
        long now = now();
        long offset = (now - dayStart(now)) % total;
        int i = 0;
        while (offset >= items.get(i).seconds) {
            offset -= items.get(i).seconds;
            i++;
        }
        Seed.LunboItem cur = items.get(i);
        Seed.LunboItem next = items.get((i + 1) % items.size());
        long nextStart = now - offset + cur.seconds;
        return ok("", "curTitle", cur.title, "curPlayUrl", cur.url.replace("{host}", req.host), "seek", offset,
                "nextTitle", next.title, "nextPlayUrl", next.url.replace("{host}", req.host),
                "nextStartDate", format("HH:mm", nextStart), "nextEndDate", format("HH:mm", nextStart + next.seconds));
    }

    /** Own ads (ZjAdListBean): this server has none. */
    private Object loadAd(Server.Req req) {
        return ok("", "data", new ArrayList<Object>());
    }
}
