/*
 * Stand-in for the game platform's account and billing server (平台服务器), the server behind the
 * URLs of com.game.sdk.util.Constant; NOT the real one. Tests and the example start it in-process
 * on 127.0.0.1 and a free port and hand getUrl() to GameParams.setJQServer.
 * Every answer is computed from the request and what it holds (games and keys, accounts with their
 * phone and real-name flags, SMS/picture/email codes it "sends", roles, orders, files); no
 * persistence. Signed requests: sign = MD5(key + "k=v&k=v" of every other sent field, by name).
 */
package com.game.platform;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class PlatformServer {

    /** Endpoints whose callers send game_id/time/sign (find_password's do=email steps excepted). */
    private static final Set<String> SIGNED = new HashSet<String>(Arrays.asList("init", "register",
            "register_password", "login", "phone_code", "phone_login", "image_code", "find_password",
            "enter_data", "pay"));
    private static final String NAME = "[A-Za-z0-9_]{4,20}";
    private static final String PWD = "[A-Za-z0-9_]{6,20}";
    private static final String PHONE = "1\\d{10}";

    private static class Account {
        String uid, name, password, phone, deviceId, channel, token, question, answer;
        boolean auth;
    }

    private static class Reply {
        final int status;
        final String type, state;
        final byte[] body;

        Reply(int status, String type, String state, String body) {
            this.status = status;
            this.type = type;
            this.state = state;
            this.body = body.getBytes(StandardCharsets.UTF_8);
        }
    }

    private final Map<String, String> games = new HashMap<String, String>();
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Map<String, String> lastSms = new HashMap<String, String>();
    private final Map<String, String> imageCodes = new HashMap<String, String>();
    private final Map<String, Map<String, String>> orders = new HashMap<String, Map<String, String>>();
    private final Map<String, String> payCodes = new HashMap<String, String>();
    private final Map<String, String> groupKeys = new HashMap<String, String>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final Random random = new Random();
    private String kfQq = "", imageCode = "0", lastImageCode, emailCode;
    private int nextUid = 10001;
    private String serviceState = "0";
    private Account emailReset;
    private boolean emailChecked;
    private Map<String, String> lastRole;
    private HttpServer server;

    public PlatformServer(String gameId, String key) {
        addGame(gameId, key);
    }

    public synchronized void addGame(String gameId, String key) {
        games.put(gameId, key);
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // ---- what the starter sets and reads ----

    /** INIT's kf_qq (客服QQ); "" until set. */
    public synchronized void setKfQq(String qq) {
        kfQq = qq;
    }

    /** INIT's image_code: "1" asks for picture codes (and checks them before sending SMS). */
    public synchronized void setImageCode(String flag) {
        imageCode = flag;
    }

    /** SERVICE_STATE's answer (1 = online). */
    public synchronized void setServiceState(String state) {
        serviceState = state;
    }

    /** GAME_GROUP's answer for ?game=<game>; other games get 404. */
    public synchronized void setGroupKey(String game, String key) {
        groupKeys.put(game, key);
    }

    /** Serves content at /files/<name>; returns its URL. */
    public synchronized String putFile(String name, byte[] content) {
        files.put(name, content);
        return getUrl() + "/files/" + name;
    }

    /** Creates an account as if registered from deviceId (may be null); returns its uid. */
    public synchronized String addAccount(String user, String password, String deviceId) {
        Account a = create(user, password);
        a.deviceId = deviceId;
        return a.uid;
    }

    /** A copy of the account: uid, username, password, phone, auth, token, device_id, channel_id; null if none. */
    public synchronized Map<String, String> account(String user) {
        Account a = accounts.get(user);
        if (a == null) {
            return null;
        }
        Map<String, String> m = new LinkedHashMap<String, String>();
        m.put("uid", a.uid);
        m.put("username", a.name);
        m.put("password", a.password);
        m.put("phone", a.phone);
        m.put("auth", String.valueOf(a.auth));
        m.put("token", a.token);
        m.put("device_id", a.deviceId);
        m.put("channel_id", a.channel);
        return m;
    }

    public synchronized void setPhone(String user, String phone) {
        accounts.get(user).phone = phone;
    }

    public synchronized void setAuth(String user, boolean auth) {
        accounts.get(user).auth = auth;
    }

    /** The security question and answer FIND_PASSWORD's question form is checked against. */
    public synchronized void setQuestion(String user, String question, String answer) {
        Account a = accounts.get(user);
        a.question = question;
        a.answer = answer;
    }

    /** Opens the email reset that FIND_PASSWORD do=email steps 3/4/6 (which carry no name) apply to. */
    public synchronized void startEmailReset(String user) {
        emailReset = accounts.get(user);
        emailCode = null;
        emailChecked = false;
    }

    public synchronized String lastEmailCode() {
        return emailCode;
    }

    public synchronized String lastSmsCode(String phone) {
        return lastSms.get(phone);
    }

    public synchronized String lastImageCode() {
        return lastImageCode;
    }

    /** The role fields of the last ENTER_DATA (without game_id/time/sign). */
    public synchronized Map<String, String> lastRole() {
        return lastRole;
    }

    /** The fields of the order last sent to PAY with that cp_order_num (without game_id/time/sign). */
    public synchronized Map<String, String> order(String orderId) {
        return orders.get(orderId);
    }

    /** Marks the order paid; PAY then answers state 1 with this pay code. */
    public synchronized String markPaid(String orderId) {
        String code = "P" + digits(10);
        payCodes.put(orderId, code);
        return code;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Reply reply;
        if (path.startsWith("/files/")) {
            byte[] content = file(path.substring(7));
            if (content == null) {
                reply = new Reply(404, "text/plain", null, "not found");
            } else {
                sendFile(ex, content);
                return;
            }
        } else {
            Map<String, String> p = new HashMap<String, String>();
            parse(ex.getRequestURI().getRawQuery(), p);
            parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
            reply = answer(path, p);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type + "; charset=utf-8");
        ex.sendResponseHeaders(reply.status, reply.body.length);
        ex.getResponseBody().write(reply.body);
    }

    private synchronized byte[] file(String name) {
        return files.get(name);
    }

    /** Whole file, or one "Range: bytes=a-[b]" part (206) for downloaders that split the file. */
    private void sendFile(HttpExchange ex, byte[] content) throws IOException {
        int from = 0, to = content.length - 1, status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
        if (m != null && m.matches()) {
            from = Integer.parseInt(m.group(1));
            if (!m.group(2).isEmpty()) {
                to = Math.min(to, Integer.parseInt(m.group(2)));
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + content.length);
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        int length = Math.max(0, to - from + 1);
        ex.sendResponseHeaders(status, length == 0 ? -1 : length);
        OutputStream out = ex.getResponseBody();
        out.write(content, from, length);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parse(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private synchronized Reply answer(String path, Map<String, String> p) {
        String name = path.startsWith("/sdk/") ? path.substring(5) : "";
        boolean emailStep = name.equals("find_password") && "email".equals(p.get("do"));
        if (SIGNED.contains(name) && !emailStep && !signOk(p)) {
            return fail("签名错误");
        }
        switch (name) {
            case "init":
                return ok("", data("kf_qq", kfQq, "image_code", imageCode));
            case "register_password":
                return suggest();
            case "register":
                return register(p);
            case "login":
                return login(p);
            case "phone_code":
                return phoneCode(p);
            case "phone_login":
                return phoneLogin(p);
            case "image_code":
                return pictureCode(p);
            case "find_password":
                return emailStep ? emailReset(p) : p.containsKey("answer") ? questionReset(p) : phoneReset(p);
            case "logout":
            case "verify_bind_id":
            case "bind_id":
            case "bind_phone_code":
            case "bind_phone":
            case "change_password":
                return session(name, p);
            case "modify_password":
                return modifyPassword(p);
            case "service_state":
                return new Reply(200, "text/plain", null, serviceState + "\n");
            case "game_group":
                String key = groupKeys.get(p.get("game"));
                return key == null ? new Reply(404, "text/plain", null, "no group") : new Reply(200, "text/plain", null, key + "\n");
            case "enter_data":
                return enterData(p);
            case "pay":
                return pay(p);
            case "customer_service":
                return customerService(p);
            case "agreement":
                return new Reply(200, "text/html", null, "<html><head><title>用户注册和隐私协议</title></head><body>"
                        + "<h3>用户注册和隐私协议</h3><p>注册即表示您同意遵守平台的用户协议，平台仅为提供账号服务使用您的信息。</p></body></html>");
            default:
                return new Reply(404, "text/plain", null, "not found");
        }
    }

    // ---- accounts ----

    private Reply suggest() {
        String name;
        do {
            name = "u" + digits(7);
        } while (accounts.containsKey(name));
        return ok("", data("username", name, "password", digits(8)));
    }

    private Reply register(Map<String, String> p) {
        String name = p.get("username"), pwd = p.get("password");
        if (name == null || !name.matches(NAME)) {
            return fail("用户名4-20位字母 数字 下划线");
        }
        if (pwd == null || !pwd.matches(PWD)) {
            return fail("密码6-20位字母 数字 下划线");
        }
        if (accounts.containsKey(name)) {
            return fail("用户名已存在");
        }
        Account a = create(name, pwd);
        a.deviceId = p.get("device_id");
        a.channel = p.get("channel_id");
        return loggedIn(a, "注册成功");
    }

    private Reply login(Map<String, String> p) {
        Account a = find(p.get("username"));
        if (a == null) {
            return fail("用户不存在");
        }
        if (!a.password.equals(p.get("password"))) {
            return fail("密码错误");
        }
        return loggedIn(a, "登录成功");
    }

    private Reply phoneCode(Map<String, String> p) {
        String phone = p.get("phone"), type = p.get("type");
        if (phone == null || !phone.matches(PHONE)) {
            return fail("手机号格式错误");
        }
        if ("1".equals(imageCode)) {
            String want = imageCodes.get(p.get("device_id") + "|" + type);
            if (want == null || !want.equals(p.get("image_code"))) {
                return fail("图片验证码错误");
            }
        }
        if ("find".equals(type) && find(phone) == null) {
            return fail("该手机号未绑定账号");
        }
        return sendSms(phone, type);
    }

    private Reply phoneLogin(Map<String, String> p) {
        String phone = p.get("username"), pwd = p.get("password");
        if (phone == null || !phone.matches(PHONE)) {
            return fail("手机号格式错误");
        }
        if (!checkSms(phone, "reg", p.get("verity"))) {
            return fail("验证码错误");
        }
        Account a = find(phone);
        if (a == null) {
            if (pwd == null || !pwd.matches(PWD)) {
                return fail("密码6-20位字母 数字 下划线");
            }
            a = create(phone, pwd);
            a.phone = phone;
            a.deviceId = p.get("device_id");
            a.channel = p.get("channel_id");
        }
        return loggedIn(a, "登录成功");
    }

    private Reply pictureCode(Map<String, String> p) {
        String code = digits(4);
        imageCodes.put(p.get("device_id") + "|" + p.get("type"), code);
        lastImageCode = code;
        return ok("", data("code", Base64.getEncoder().encodeToString(png(code))));
    }

    private Reply phoneReset(Map<String, String> p) {
        String phone = p.get("phone");
        Account a = find(phone);
        if (a == null) {
            return fail("该手机号未绑定账号");
        }
        if (!checkSms(phone, "find", p.get("verity"))) {
            return fail("验证码错误");
        }
        return setPassword(a, p.get("password"), p.get("password"));
    }

    private Reply questionReset(Map<String, String> p) {
        Account a = accounts.get(p.get("username"));
        if (a == null) {
            return fail("用户不存在");
        }
        if (a.question == null || !a.question.equals(p.get("question")) || !a.answer.equals(p.get("answer"))) {
            return fail("密保问题或答案错误");
        }
        return setPassword(a, p.get("password"), p.get("password"));
    }

    private Reply emailReset(Map<String, String> p) {
        if (emailReset == null) {
            return fail("没有待找回密码的账号");
        }
        String step = String.valueOf(p.get("step"));
        if (step.equals("3")) {
            emailCode = digits(6);
            emailChecked = false;
            return ok("验证码已发送到邮箱", null);
        }
        if (step.equals("4")) {
            emailChecked = emailCode != null && emailCode.equals(p.get("captcha"));
            return emailChecked ? ok("验证通过", null) : fail("验证码错误");
        }
        if (step.equals("6")) {
            if (!emailChecked) {
                return fail("请先校验验证码");
            }
            Reply r = setPassword(emailReset, p.get("password"), p.get("password2"));
            if ("1".equals(r.state)) {
                emailReset = null;
                emailCode = null;
                emailChecked = false;
            }
            return r;
        }
        return fail("参数错误");
    }

    /** The endpoints that carry the uid and token given at login. */
    private Reply session(String name, Map<String, String> p) {
        Account a = null;
        for (Account each : accounts.values()) {
            if (each.uid.equals(p.get("uid"))) {
                a = each;
            }
        }
        if (a == null || a.token == null || !a.token.equals(p.get("token"))) {
            return fail("登录已失效,请重新登录");
        }
        String phone = p.get("phone");
        switch (name) {
            case "logout":
                a.token = null;
                return ok("注销成功", null);
            case "verify_bind_id":
                return ok("", data("real_auth", a.auth ? 1 : 0));
            case "bind_id":
                String realName = p.get("name"), id = p.get("id_no");
                if (realName == null || realName.isEmpty() || id == null || !id.matches("\\d{17}[0-9Xx]")) {
                    return fail("姓名或身份证号码错误");
                }
                a.auth = true;
                return ok("认证成功", null);
            case "bind_phone_code":
                if (phone == null || !phone.matches(PHONE)) {
                    return fail("手机号格式错误");
                }
                Account owner = find(phone);
                if (owner != null && owner != a) {
                    return fail("该手机号已被绑定");
                }
                return sendSms(phone, "bind");
            case "bind_phone":
                if (phone == null || !checkSms(phone, "bind", p.get("code"))) {
                    return fail("验证码错误");
                }
                a.phone = phone;
                return ok("绑定成功", null);
            default: // change_password
                if (!a.password.equals(p.get("old_pwd"))) {
                    return fail("旧密码错误");
                }
                return setPassword(a, p.get("new_pwd"), p.get("new_pwd"));
        }
    }

    /** do=pwd_up carries no name: the account registered from device_imei with password_old. */
    private Reply modifyPassword(Map<String, String> p) {
        if (!"pwd_up".equals(p.get("do"))) {
            return fail("参数错误");
        }
        for (Account a : accounts.values()) {
            if (a.deviceId != null && a.deviceId.equals(p.get("device_imei")) && a.password.equals(p.get("password_old"))) {
                return setPassword(a, p.get("password"), p.get("password1"));
            }
        }
        return fail("原密码错误");
    }

    private Reply setPassword(Account a, String pwd, String again) {
        if (pwd == null || !pwd.equals(again)) {
            return fail("两次输入的密码不一致");
        }
        if (!pwd.matches(PWD)) {
            return fail("密码6-20位字母 数字 下划线");
        }
        a.password = pwd;
        return ok("修改成功", null);
    }

    private Account create(String name, String pwd) {
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        a.name = name;
        a.password = pwd;
        accounts.put(name, a);
        return a;
    }

    /** By name, else by bound phone. */
    private Account find(String nameOrPhone) {
        Account a = accounts.get(nameOrPhone);
        for (Account each : accounts.values()) {
            if (a == null && nameOrPhone != null && nameOrPhone.equals(each.phone)) {
                a = each;
            }
        }
        return a;
    }

    private Reply loggedIn(Account a, String msg) {
        a.token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        return ok(msg, data("uid", a.uid, "token", a.token, "username", a.name,
                "auth", String.valueOf(a.auth), "phone", String.valueOf(a.phone != null)));
    }

    private Reply sendSms(String phone, String type) {
        String code = digits(6);
        smsCodes.put(phone + "|" + type, code);
        lastSms.put(phone, code);
        return ok("验证码已发送", null);
    }

    private boolean checkSms(String phone, String type, String code) {
        String want = smsCodes.get(phone + "|" + type);
        if (want == null || !want.equals(code)) {
            return false;
        }
        smsCodes.remove(phone + "|" + type);
        return true;
    }

    // ---- role report, billing, pages ----

    private Map<String, String> fields(Map<String, String> p) {
        Map<String, String> m = new TreeMap<String, String>(p);
        m.keySet().removeAll(Arrays.asList("game_id", "time", "sign"));
        return m;
    }

    private boolean knownUid(String uid) {
        for (Account a : accounts.values()) {
            if (a.uid.equals(uid)) {
                return true;
            }
        }
        return false;
    }

    private Reply enterData(Map<String, String> p) {
        if (!knownUid(p.get("uid"))) {
            return fail("用户不存在");
        }
        lastRole = fields(p);
        return ok("上报成功", null);
    }

    private Reply pay(Map<String, String> p) {
        String orderId = p.get("cp_order_num"), fee = p.get("total_fee");
        if (!knownUid(p.get("uid"))) {
            return fail("用户不存在");
        }
        if (orderId == null || orderId.isEmpty() || fee == null || !fee.matches("[1-9]\\d*")) {
            return fail("订单参数错误");
        }
        orders.put(orderId, fields(p));
        String code = payCodes.get(orderId);
        return code == null ? fail("订单未支付") : ok("支付成功", data("order_id", orderId, "pay_code", code));
    }

    private Reply customerService(Map<String, String> p) {
        StringBuilder rows = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(p).entrySet()) {
            rows.append("<li>").append(escape(e.getKey())).append(": ").append(escape(e.getValue())).append("</li>");
        }
        return new Reply(200, "text/html", null, "<html><head><title>客服中心</title></head><body><h3>客服中心</h3>"
                + "<p>客服QQ: " + escape(kfQq) + "</p><ul>" + rows + "</ul></body></html>");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- helpers ----

    private boolean signOk(Map<String, String> p) {
        String key = games.get(p.get("game_id"));
        if (key == null || p.get("sign") == null) {
            return false;
        }
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(p).entrySet()) {
            if (!e.getKey().equals("sign")) {
                s.append(s.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return md5(key + s).equals(p.get("sign"));
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String digits(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) {
            s.append(random.nextInt(10));
        }
        return s.toString();
    }

    /** The picture code drawn as seven-segment digits (no fonts needed). */
    private static byte[] png(String code) {
        int[] masks = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        int[][] segs = {{2, 0, 10, 3}, {12, 2, 3, 11}, {12, 15, 3, 11}, {2, 25, 10, 3}, {0, 15, 3, 11}, {0, 2, 3, 11}, {2, 12, 10, 3}};
        BufferedImage image = new BufferedImage(24 * code.length() + 8, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.DARK_GRAY);
        for (int i = 0; i < code.length(); i++) {
            int mask = masks[code.charAt(i) - '0'];
            for (int s = 0; s < 7; s++) {
                if ((mask & (1 << s)) != 0) {
                    g.fillRect(8 + 24 * i + segs[s][0], 6 + segs[s][1], segs[s][2], segs[s][3]);
                }
            }
        }
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject data(Object... keyValues) {
        JSONObject d = new JSONObject(true);
        for (int i = 0; i < keyValues.length; i += 2) {
            d.put((String) keyValues[i], keyValues[i + 1]);
        }
        return d;
    }

    private static Reply ok(String msg, JSONObject data) {
        return json("1", msg, data);
    }

    private static Reply fail(String msg) {
        return json("0", msg, null);
    }

    private static Reply json(String state, String msg, JSONObject data) {
        JSONObject o = data("state", state, "msg", msg);
        if (data != null) {
            o.put("data", data);
        }
        return new Reply(200, "application/json", state, o.toJSONString());
    }
}
