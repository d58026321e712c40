// Stand-in for the app's HTTP back end (no such server can be had): serves the paths the app
// calls, whatever their first path segment, with replies in the JSON of the app's pojos, plus
// the small relay that the SDK stand-in (stubs/java/com/yuntongxun) signs in, sends messages and
// rings calls through. State is kept in memory while it runs. Start: see README ("Back-end stand-in").
package com.talvorix.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {

    public static final int DEFAULT_PORT = 18080;
    /** Kick-off text the SDK stand-in hands to the app. */
    static final String KICKOFF_TEXT = "您的账号已在其他设备登录，如非本人操作，请及时修改密码";

    /** The TLS key and certificate for 127.0.0.1 that build-android.sh makes; the tests' JVM trusts it. */
    static final String KEYSTORE = "target/backend.p12";
    static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();

    private final HttpsServer server;
    private final SecureRandom random = new SecureRandom();
    private final String appKey = hex(16);
    private final Map<Integer, JSONObject> users = new LinkedHashMap<>();
    /** phone → the last three auth codes made for it (the app accepts any of them). */
    private final Map<String, List<String>> authCodes = new HashMap<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private final List<JSONObject> feedback = new ArrayList<>();
    /** uid → its friends' uids → the remark name it gave them ("" for none). */
    private final Map<Integer, Map<Integer, String>> friends = new HashMap<>();
    /** Friend requests kept as "from>to". */
    private final Set<String> requests = new HashSet<>();
    /** uid → its phone book as uploaded: number → the contact's name. */
    private final Map<Integer, Map<String, String>> phoneBooks = new HashMap<>();
    /** Messages for accounts that are not online, given out at their next login. */
    private final Map<String, List<JSONObject>> offline = new HashMap<>();
    /** SDK sessions: session id → its account and event queue; account → its session. */
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Session> online = new HashMap<>();
    /** Video calls: call id → {caller account, callee account, "ringing" or "answered"}. */
    private final Map<String, String[]> calls = new HashMap<>();
    /** How long a call rings before the caller is told there was no answer. */
    static final int RING_SECONDS = 30;
    private final ScheduledExecutorService ringTimer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "ring-timer");
        t.setDaemon(true);
        return t;
    });

    private static class Session {
        final String id;
        final String account;
        final LinkedBlockingQueue<JSONObject> events = new LinkedBlockingQueue<>();
        /** When it last polled: a session that stops polling is gone (its process ended). */
        volatile long lastSeen = System.currentTimeMillis();

        Session(String id, String account) {
            this.id = id;
            this.account = account;
        }
    }

    public BackendServer(int port) throws IOException {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, KEYSTORE_PASSWORD);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, KEYSTORE_PASSWORD);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new BackendServer(port);
        System.out.println("back-end stand-in on https://127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last auth code made for a phone (it sends no SMS; its log shows the code too). */
    public synchronized String authCode(String phone) {
        List<String> codes = authCodes.get(phone);
        return codes == null || codes.isEmpty() ? null : codes.get(codes.size() - 1);
    }

    /** Whether the form's authcode is one made for its phone; a code that passes is used up. */
    private boolean takeAuthCode(Map<String, Object> form) {
        List<String> codes = authCodes.get(text(form, "phone"));
        return codes != null && codes.remove(text(form, "authcode"));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String[] parts = path.split("/", 3);
            String route = parts.length > 2 ? parts[2] : "";
            byte[] body = readAll(ex.getRequestBody());
            if ("GET".equals(ex.getRequestMethod()) && route.startsWith("headpic/")) {
                byte[] pic;
                synchronized (this) {
                    pic = pictures.get(route);
                }
                send(ex, pic == null ? 404 : 200, "image/jpeg", pic == null ? new byte[0] : pic);
                return;
            }
            Map<String, Object> form = parseForm(ex, body);
            Object reply = "ecsdk".equals(parts.length > 1 ? parts[1] : "") ? sdk(route, form) : api(ex, route, form);
            if (reply == null) {
                send(ex, 404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json;charset=UTF-8", JSONObject.toJSONString(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException | InterruptedException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- the app's API ----

    private synchronized Object api(HttpExchange ex, String route, Map<String, Object> form) {
        switch (route) {
            case "user/loginuser": {
                JSONObject user = byPhone(text(form, "phone"));
                if (user == null) {
                    return result(false, "该手机号未注册");
                }
                if (!user.getString("USERPASSWORD").equals(decoded(form, "password"))) {
                    return result(false, "密码错误");
                }
                return withUser(result(true, "登录成功"), user);
            }
            case "user/checkphone": {
                boolean free = byPhone(text(form, "mobile")) == null;
                JSONObject r = result(true, free ? "该手机号未注册" : "该手机号已注册");
                r.put("useable", free);
                return r;
            }
            case "user/sendauthcode": {
                String phone = text(form, "phone");
                String code = String.format("%06d", random.nextInt(1000000));
                List<String> codes = authCodes.computeIfAbsent(phone, p -> new ArrayList<>());
                codes.add(code);
                if (codes.size() > 3) {
                    codes.remove(0);
                }
                System.out.println("auth code for " + phone + " (msgtype " + text(form, "msgtype") + "): " + code);
                JSONObject r = result(true, "验证码已发送");
                r.put("authcode", code);
                return r;
            }
            case "user/registuser": {
                String phone = text(form, "phone");
                String password = decoded(form, "password");
                if (phone.isEmpty() || password.isEmpty()) {
                    return result(false, "手机号和密码不能为空");
                }
                if (byPhone(phone) != null) {
                    return result(false, "该手机号已注册");
                }
                if (!takeAuthCode(form)) {
                    return result(false, "验证码不正确");
                }
                int uid = users.size() + 1;
                JSONObject user = new JSONObject(true);
                user.put("UID", uid);
                user.put("STATUS", 1);
                user.put("USERNUM", 100000 + uid);
                user.put("PHONE", phone);
                user.put("USERNAME", phone);
                user.put("SEX", "");
                user.put("BIRTHDAY", "");
                user.put("USERPASSWORD", password);
                user.put("VOIPACCOUNT", String.format("8001%010d", uid));
                user.put("VOIPPWD", hex(4));
                user.put("APPKEY", appKey);
                user.put("APPTOKEN", hex(16));
                user.put("TYPE", 0);
                users.put(uid, user);
                return result(true, "注册成功");
            }
            case "user/editpassword": {
                JSONObject user = byPhone(text(form, "phone"));
                String password = decoded(form, "password");
                if (user == null || password.isEmpty()) {
                    return result(false, user == null ? "该手机号未注册" : "密码不能为空");
                }
                if (!takeAuthCode(form)) {
                    return result(false, "验证码不正确");
                }
                user.put("USERPASSWORD", password);
                return result(true, "密码修改成功");
            }
            case "user/showuserinfo": {
                JSONObject user = users.get(number(form, "touid"));
                if (user == null) {
                    return result(false, "该用户不存在");
                }
                JSONObject r = result(true, "");
                r.put("userinfo", seenBy(number(form, "uid"), user));
                return r;
            }
            case "user/searchuser": {
                String keyword = text(form, "keyword").trim();
                JSONObject user = byPhone(keyword);
                for (JSONObject u : users.values()) {
                    if (u.getString("USERNUM").equals(keyword)) {
                        user = u;
                    }
                }
                if (user == null) {
                    return result(false, "该用户不存在");
                }
                JSONObject info = new JSONObject(true);
                for (String key : new String[]{"UID", "USERNAME", "VOIPACCOUNT", "HEADPIC", "HEADPICTHUMB"}) {
                    info.put(key, user.get(key));
                }
                info.put("ISFRIEND", friendsOf(number(form, "uid")).containsKey(user.getIntValue("UID")));
                JSONObject r = result(true, "");
                r.put("userinfo", info);
                return r;
            }
            case "user/edituserinfo": {
                JSONObject user = users.get(number(form, "uid"));
                String name = decoded(form, "username");
                if (user == null || name.isEmpty()) {
                    return result(false, user == null ? "该用户不存在" : "昵称不能为空");
                }
                user.put("USERNAME", name);
                user.put("DES", decoded(form, "des"));
                return result(true, "修改成功");
            }
            case "user/editheadpic": {
                JSONObject user = users.get(number(form, "uid"));
                Object photo = form.get("photo#file");
                if (user == null || !(photo instanceof byte[])) {
                    return result(false, user == null ? "该用户不存在" : "没有收到图片");
                }
                String name = "headpic/" + user.getIntValue("UID") + "-" + hex(4) + ".jpg";
                pictures.put(name, (byte[]) photo);
                String url = "https://" + ex.getRequestHeaders().getFirst("Host") + "/videochat/" + name;
                user.put("HEADPIC", url);
                user.put("HEADPICTHUMB", url);
                return result(true, "头像修改成功");
            }
            case "userfeedback/add": {
                if (!users.containsKey(number(form, "uid")) || decoded(form, "msg").isEmpty()
                        || decoded(form, "contactway").isEmpty()) {
                    return result(false, "反馈内容和联系方式不能为空");
                }
                JSONObject item = new JSONObject(true);
                for (String key : new String[]{"uid", "version", "source", "msg", "contactway"}) {
                    item.put(key, "uid".equals(key) || "source".equals(key) ? text(form, key) : decoded(form, key));
                }
                feedback.add(item);
                System.out.println("feedback: " + item);
                return result(true, "提交成功");
            }
            case "friend/list": {
                JSONArray list = new JSONArray();
                int uid = number(form, "uid");
                for (Integer friend : friendsOf(uid).keySet()) {
                    list.add(seenBy(uid, users.get(friend)));
                }
                JSONObject r = result(true, "");
                r.put("friendlist", list);
                return r;
            }
            case "friend/add": {
                int uid = number(form, "uid");
                int friend = number(form, "frienduid");
                if (!users.containsKey(uid) || !users.containsKey(friend) || uid == friend) {
                    return result(false, uid == friend ? "不能添加自己为好友" : "该用户不存在");
                }
                if (friendsOf(uid).containsKey(friend)) {
                    return result(false, "你们已经是好友了");
                }
                requests.add(uid + ">" + friend);
                return result(true, "好友请求已发出");
            }
            case "friend/save": {
                int uid = number(form, "uid");
                int friend = number(form, "frienduid");
                if (!requests.remove(friend + ">" + uid)) {
                    return result(false, "没有该好友请求");
                }
                requests.remove(uid + ">" + friend);
                friendsOf(uid).put(friend, "");
                friendsOf(friend).put(uid, "");
                return result(true, "已添加好友");
            }
            case "friend/del": {
                int uid = number(form, "uid");
                int friend = number(form, "frienduid");
                if (friendsOf(uid).remove(friend) == null) {
                    return result(false, "你们还不是好友");
                }
                friendsOf(friend).remove(uid);
                return result(true, "已删除好友");
            }
            case "friend/edit": {
                Map<Integer, String> mine = friendsOf(number(form, "uid"));
                int friend = number(form, "frienduid");
                if (!mine.containsKey(friend)) {
                    return result(false, "你们还不是好友");
                }
                mine.put(friend, decoded(form, "remarkname"));
                return result(true, "修改成功");
            }
            case "thirdpartyfriend/add": {
                int uid = number(form, "uid");
                JSONArray phones;
                try {
                    phones = JSONArray.parseArray(decoded(form, "thirdpartyids"));
                } catch (RuntimeException e) {
                    phones = null;
                }
                if (!users.containsKey(uid) || phones == null) {
                    return result(false, phones == null ? "通讯录格式不正确" : "该用户不存在");
                }
                Map<String, String> book = new LinkedHashMap<>();
                for (Object o : phones) {
                    JSONObject phone = (JSONObject) o;
                    book.put(phone.getString("phoneNum"), phone.getString("customLabel"));
                }
                phoneBooks.put(uid, book);
                return result(true, "上传成功");
            }
            case "thirdpartyfriend/list": {
                int uid = number(form, "uid");
                JSONArray list = new JSONArray();
                Map<String, String> book = phoneBooks.getOrDefault(uid, new HashMap<>());
                for (JSONObject user : users.values()) {
                    if (book.containsKey(user.getString("PHONE")) && user.getIntValue("UID") != uid) {
                        JSONObject info = seenBy(uid, user);
                        info.put("THIRDPARTYNAME", book.get(user.getString("PHONE")));
                        list.add(info);
                    }
                }
                JSONObject r = result(true, "");
                r.put("thirdpartyfriendlist", list);
                return r;
            }
            default:
                return null;
        }
    }

    private Map<Integer, String> friendsOf(int uid) {
        return friends.computeIfAbsent(uid, k -> new LinkedHashMap<>());
    }

    /** The user's fields (no password) with ISFRIEND (1/0) and REMARKNAME as the user uid sees them. */
    private JSONObject seenBy(int uid, JSONObject user) {
        JSONObject seen = new JSONObject(true);
        seen.putAll(user);
        seen.remove("USERPASSWORD");
        String remark = friendsOf(uid).get(user.getIntValue("UID"));
        seen.put("ISFRIEND", remark == null ? 0 : 1);
        seen.put("REMARKNAME", remark == null ? "" : remark);
        return seen;
    }

    private JSONObject byAccount(String voipAccount) {
        for (JSONObject user : users.values()) {
            if (user.getString("VOIPACCOUNT").equals(voipAccount)) {
                return user;
            }
        }
        return null;
    }

    private JSONObject byPhone(String phone) {
        for (JSONObject user : users.values()) {
            if (user.getString("PHONE").equals(phone)) {
                return user;
            }
        }
        return null;
    }

    /** Adds the user's fields (no password) as userinfo. */
    private JSONObject withUser(JSONObject reply, JSONObject user) {
        JSONObject info = new JSONObject(true);
        info.putAll(user);
        info.remove("USERPASSWORD");
        reply.put("userinfo", info);
        return reply;
    }

    private static JSONObject result(boolean flag, String msg) {
        JSONObject r = new JSONObject(true);
        r.put("flag", flag);
        r.put("msg", msg);
        return r;
    }

    // ---- the SDK stand-in's relay ----

    private Object sdk(String route, Map<String, Object> form) throws InterruptedException {
        Session session;
        synchronized (this) {
            session = sessions.get(text(form, "session"));
            switch (route) {
                case "login": {
                    String account = text(form, "account");
                    JSONObject user = byAccount(account);
                    if (user == null || !user.getString("APPKEY").equals(text(form, "appkey"))
                            || !user.getString("APPTOKEN").equals(text(form, "token"))) {
                        return code(520003, "账号或令牌不正确");
                    }
                    Session old = online.get(account);
                    if (old != null) {
                        // the earlier session learns at its next poll that it was kicked off
                        JSONObject kick = new JSONObject();
                        kick.put("type", "kickoff");
                        kick.put("text", KICKOFF_TEXT);
                        old.events.add(kick);
                    }
                    Session s = new Session(hex(16), account);
                    sessions.put(s.id, s);
                    online.put(account, s);
                    JSONObject r = code(200, "");
                    r.put("session", s.id);
                    r.put("offline", offline.getOrDefault(account, new ArrayList<>()));
                    offline.remove(account);
                    return r;
                }
                case "send": {
                    String to = text(form, "to");
                    if (session == null || byAccount(to) == null) {
                        return session == null ? code(404, "会话不存在") : code(520004, "该账号不存在");
                    }
                    JSONObject message = new JSONObject(true);
                    message.put("type", "message");
                    message.put("from", session.account);
                    for (String key : new String[]{"to", "msgid", "time", "text", "userdata"}) {
                        message.put(key, text(form, key));
                    }
                    Session target = live(to);
                    if (target != null) {
                        target.events.add(message);
                    } else {
                        offline.computeIfAbsent(to, k -> new ArrayList<>()).add(message);
                    }
                    return code(200, "");
                }
                case "call": {
                    String to = text(form, "to");
                    String id = text(form, "callid");
                    if (session == null || byAccount(to) == null) {
                        return session == null ? code(404, "会话不存在") : code(520004, "该账号不存在");
                    }
                    Session target = live(to);
                    if (target == null) {
                        return code(175404, "对方不在线");
                    }
                    if (busy(to) || busy(session.account)) {
                        return code(175486, "对方正忙");
                    }
                    calls.put(id, new String[]{session.account, to, "ringing"});
                    event(target, "call", id, "from", session.account);
                    ringTimer.schedule(() -> noAnswer(id), RING_SECONDS, TimeUnit.SECONDS);
                    return code(200, "");
                }
                case "answer":
                case "reject":
                case "hangup": {
                    String id = text(form, "callid");
                    String[] call = calls.get(id);
                    // either side hangs up; only the callee answers or rejects, while it rings
                    if (session == null || call == null || !Arrays.asList(call[0], call[1]).contains(session.account)
                            || !"hangup".equals(route) && !(call[1].equals(session.account) && "ringing".equals(call[2]))) {
                        return code(404, "通话不存在");
                    }
                    String other = call[0].equals(session.account) ? call[1] : call[0];
                    if ("answer".equals(route)) {
                        call[2] = "answered";
                        event(online.get(other), "answered", id);
                    } else if ("reject".equals(route)) {
                        calls.remove(id);
                        event(online.get(other), "failed", id, "reason", number(form, "reason"));
                    } else {
                        calls.remove(id);
                        event(online.get(other), "released", id);
                    }
                    return code(200, "");
                }
                case "logout":
                    if (session != null) {
                        sessions.remove(session.id);
                        online.remove(session.account, session);
                    }
                    return code(200, "");
                case "poll":
                    if (session == null) {
                        return code(404, "会话不存在");
                    }
                    break;
                default:
                    return null;
            }
        }
        JSONArray events = new JSONArray();
        session.lastSeen = System.currentTimeMillis();
        JSONObject first = session.events.poll(2, TimeUnit.SECONDS);
        session.lastSeen = System.currentTimeMillis();
        if (first != null) {
            events.add(first);
            session.events.drainTo(events);
        }
        for (Object event : events) {
            if ("kickoff".equals(((JSONObject) event).getString("type"))) {
                synchronized (this) {
                    sessions.remove(session.id);
                }
            }
        }
        JSONObject r = code(200, "");
        r.put("events", events);
        return r;
    }

    /**
     * The account's session if its app still polls; one that stopped over 6 s ago is gone (its
     * process ended): its waiting messages are kept for its next login.
     */
    private Session live(String account) {
        Session target = online.get(account);
        if (target != null && System.currentTimeMillis() - target.lastSeen > 6000) {
            sessions.remove(target.id);
            online.remove(account);
            for (JSONObject event : target.events) {
                if ("message".equals(event.getString("type"))) {
                    offline.computeIfAbsent(account, k -> new ArrayList<>()).add(event);
                }
            }
            return null;
        }
        return target;
    }

    /** Whether the account is in a call; a call of an app that is gone ends. */
    private boolean busy(String account) {
        calls.values().removeIf(call -> live(call[0]) == null || live(call[1]) == null);
        return calls.values().stream().anyMatch(call -> call[0].equals(account) || call[1].equals(account));
    }

    /** Queues a call event, with the given keys and values, for the session (none when it is gone). */
    private static void event(Session session, String type, String callId, Object... more) {
        JSONObject event = new JSONObject(true);
        event.put("type", type);
        event.put("callid", callId);
        for (int i = 0; i + 1 < more.length; i += 2) {
            event.put((String) more[i], more[i + 1]);
        }
        if (session != null) {
            session.events.add(event);
        }
    }

    /** A call still ringing after RING_SECONDS fails for the caller and ends for the callee. */
    private synchronized void noAnswer(String id) {
        String[] call = calls.get(id);
        if (call != null && "ringing".equals(call[2])) {
            calls.remove(id);
            event(online.get(call[0]), "failed", id, "reason", 175408);
            event(online.get(call[1]), "released", id);
        }
    }

    private static JSONObject code(int code, String msg) {
        JSONObject r = new JSONObject(true);
        r.put("code", code);
        r.put("msg", msg);
        return r;
    }

    // ---- forms ----

    private static Map<String, Object> parseForm(HttpExchange ex, byte[] body) {
        Map<String, Object> form = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (query != null) {
            parseUrlEncoded(query, form);
        }
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), form);
        } else {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8), form);
        }
        return form;
    }

    private static void parseUrlEncoded(String text, Map<String, Object> form) {
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(urlDecode(pair.substring(0, eq)), urlDecode(pair.substring(eq + 1)));
            }
        }
    }

    /** Text parts go in as strings; a part with a file name goes in as bytes under "name#file". */
    private static void parseMultipart(byte[] body, String boundary, Map<String, Object> form) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, delimiter, headersStart);
            if (headersEnd < 0 || next < 0) {
                return;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            String name = attribute(headers, "name");
            if (name != null) {
                if (attribute(headers, "filename") != null) {
                    form.put(name + "#file", content);
                } else {
                    form.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            start = next;
        }
    }

    private static String attribute(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = headers.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int from = i + key.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String text(Map<String, Object> form, String key) {
        Object v = form.get(key);
        return v instanceof String ? (String) v : "";
    }

    /** A value the app ran through Util.encodeURIComponent before the form encoding. */
    private static String decoded(Map<String, Object> form, String key) {
        return urlDecode(text(form, key));
    }

    private static int number(Map<String, Object> form, String key) {
        try {
            return Integer.parseInt(text(form, key).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException | IllegalArgumentException e) {
            return s;
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
