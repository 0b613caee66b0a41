/*
 * Stand-in for the game SDK's server: the hosts under *.example that com.quatetra posts to (init,
 * orders, channel/phone/account/auto login, register, password retrieval, SMS codes, user centre,
 * bind phone, roles, gifts, strategies, notices, single sign-on, agreements). Those hosts cannot be
 * reached here, so this small HTTP server on 127.0.0.1 answers the same paths; MyVolley sends the
 * SDK's requests to it when the system property qy2.server.url is set (start() sets it).
 * Requests are form-encoded POSTs; every reply is {"code", "msg", "data"}, code 200 meaning success
 * (101 on the single sign-on check means the session ended). Replies are computed from the
 * requests: accounts registered then logged in, SMS codes issued then checked, tokens issued then
 * accepted or refused, orders, roles, gifts, strategies and notices kept in memory.
 * The static calls below the handlers are for tests and for a person driving it by hand.
 */
package com.quatetra.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class SdkServer {
    public static final String URL_PROPERTY = "qy2.server.url";

    public static final int OK = 200;
    public static final int SESSION_ENDED = 101;
    public static final int BAD_REQUEST = 400;
    public static final int UNAUTHORIZED = 401;
    public static final int NOT_FOUND = 404;

    public static final String SMS_QUICK_LOGIN = "sdk_quickLogin";
    public static final String SMS_BIND_PHONE = "app_bindPhone";
    public static final String SMS_FORGET_PASSWORD = "sdk_forgetPassword";

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    private static HttpServer server;
    private static String baseUrl;
    private static State state = new State();

    /** Everything the server remembers; reset() starts a new one. */
    static class State {
        long nextUserId = 10001L;
        long nextNoticeId = 1L;
        int nextOrder = 1;
        final Map<Long, Account> accounts = new LinkedHashMap<>();
        /** phone -> {type, code} of the last SMS sent to it. */
        final Map<String, String[]> smsCodes = new HashMap<>();
        final Map<String, Map<String, String>> orders = new LinkedHashMap<>();
        String lastOrderId;
        /** Every role submit's params, in order. */
        final List<Map<String, String>> roleSubmits = new ArrayList<>();
        /** "userId/serverId/roleId" of the roles submitted. */
        final Set<String> roles = new HashSet<>();
        /** Unreceived gifts of every role. */
        int giftCount;
        /** Each notice with its "is_read" flag, which is the same for everybody. */
        final List<Map<String, Object>> notices = new ArrayList<>();
        final List<Long> strategies = new ArrayList<>();
        final Map<String, Map<String, String>> lastParams = new HashMap<>();
        /** type -> agreement text set by setAgreement. */
        final Map<String, String> agreements = new HashMap<>();
        boolean initRefused;
        boolean channelLoginMode;
        boolean channelPayMode;
        long waitMillis = 30000L;
        String defaultAge = "0";
        /** The version offered by init, or null. */
        Map<String, Object> update;
        int updateVersionCode;
    }

    static class Account {
        long id;
        String username;
        String password;
        String phone;
        String openId;
        String age;
        String token;
    }

    /*
      ----------[ start / stop ]----------
     */

    /**
     * Starts the server once on a free port of 127.0.0.1, points qy2.server.url at it and returns
     * its base URL, e.g. "http://127.0.0.1:41234". Later calls return the same URL.
     */
    public static synchronized String start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot bind 127.0.0.1", e);
            }
            server.createContext("/", SdkServer::handle);
            server.start();
            baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        System.setProperty(URL_PROPERTY, baseUrl);
        return baseUrl;
    }

    /** Runs the server by hand until the process is killed. An optional argument is a demo account "username:password". */
    public static void main(String[] args) throws InterruptedException {
        String url = start();
        if (args.length > 0 && args[0].contains(":")) {
            String[] account = args[0].split(":", 2);
            addAccount(account[0], account[1]);
        }
        System.out.println("SDK server stand-in at " + url + " (run the SDK with -D" + URL_PROPERTY + "=" + url + ")");
        Thread.currentThread().join();
    }

    /*
      ----------[ HTTP ]----------
     */

    static void handle(HttpExchange exchange) throws IOException {
        String reply;
        int status = HttpURLConnection.HTTP_OK;
        try {
            String path = exchange.getRequestURI().getPath();
            while (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            params.putAll(parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            Map<String, Object> result;
            synchronized (SdkServer.class) {
                state.lastParams.put(path, new HashMap<>(params));
                result = route(path, params);
            }
            if (result == null) {
                status = HttpURLConnection.HTTP_NOT_FOUND;
                result = result(NOT_FOUND, "not found: " + path, null);
            }
            reply = GSON.toJson(result);
        } catch (RuntimeException e) {
            status = HttpURLConnection.HTTP_INTERNAL_ERROR;
            reply = GSON.toJson(result(500, String.valueOf(e), null));
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, Object> route(String path, Map<String, String> p) {
        switch (path) {
            case "/v1/game/game/init":
                return init(p);
            case "/v1/user/user/agreement":
                return agreement(p);
            case "/sms/phone_send_info/sendSms":
                return sendSms(p);
            case "/v1/user/user/sdkUsernameRegister":
                return register(p);
            case "/v1/user/user/sdkAccountLogin":
                return accountLogin(p);
            case "/v1/user/user/sdkQuickLogin":
                return quickLogin(p);
            case "/v1/user/user/sdkAutoLogin":
                return autoLogin(p);
            case "/v1/user/user/sdkChannelLogin":
                return channelLogin(p);
            case "/v1/user/user/sdkForgetPassword":
                return forgetPassword(p);
            case "/v1/user/user/sdkBindPhone":
                return bindPhone(p);
            case "/v1/user/user/sdkUserCenter":
                return userCenter(p);
            case "/v1/user/user/singleSignOn":
                return singleSignOn(p);
            case "/v1/order/game_recharge_info/gameCreateOrder":
            case "/v1/order/game_recharge_info/gameInit":
                return createOrder(p);
            case "/v1/game/game_user_role/roleSubmit":
                return roleSubmit(p);
            case "/v1/game/game_gift/giftInit":
                return giftInit(p);
            case "/v1/game/game_strategy/gameStrategyList":
                return strategyList(p);
            case "/v1/game/game_notice/gameNoticeList":
                return noticeList(p);
            default:
                return null;
        }
    }

    /*
      ----------[ Handlers ]----------
     */

    static Map<String, Object> init(Map<String, String> p) {
        if (state.initRefused || isEmpty(p.get("app_id")) || isEmpty(p.get("app_key"))) {
            return result(BAD_REQUEST, "操作失败", null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("channel_pay_mode", state.channelPayMode);
        data.put("channel_login_mode", state.channelLoginMode);
        data.put("wait_millis", state.waitMillis);
        Integer versionCode = versionCode(p);
        // The update is offered to a game older than it, or of unknown version.
        if (state.update != null && (versionCode == null || versionCode < state.updateVersionCode)) {
            data.put("version_info", state.update);
        }
        return result(OK, "初始化成功", data);
    }

    static Map<String, Object> agreement(Map<String, String> p) {
        String type = p.get("type");
        String text;
        if ("service".equals(type)) {
            text = "# 用户协议\n\n欢迎使用本游戏服务。使用前请仔细阅读本协议。\n\n"
                    + "## 一、账号\n\n您应妥善保管账号与密码，因您保管不善造成的损失由您自行承担。\n\n"
                    + "## 二、行为规范\n\n您不得利用本服务从事违法活动。\n\n"
                    + "## 三、其他\n\n本协议的解释权归服务提供方所有。\n";
        } else if ("privacy".equals(type)) {
            text = "# 隐私政策\n\n我们重视您的个人信息保护。\n\n"
                    + "## 一、我们收集的信息\n\n手机号、设备型号与网络类型，用于登录与安全。\n\n"
                    + "## 二、信息的使用\n\n仅用于提供与改进服务，不会出售给第三方。\n\n"
                    + "## 三、您的权利\n\n您可以查询、更正或删除您的个人信息。\n";
        } else {
            return result(BAD_REQUEST, "协议类型错误", null);
        }
        if (state.agreements.containsKey(type)) {
            text = state.agreements.get(type);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("type", type);
        data.put("datevalue", text);
        return result(OK, "成功", data);
    }

    static Map<String, Object> sendSms(Map<String, String> p) {
        String phone = p.get("phone");
        String type = p.get("type");
        if (!isPhone(phone)) {
            return result(BAD_REQUEST, "手机号格式不正确", null);
        }
        if (SMS_FORGET_PASSWORD.equals(type)) {
            if (byPhone(phone) == null) {
                return result(BAD_REQUEST, "该手机号未注册", null);
            }
        } else if (SMS_BIND_PHONE.equals(type)) {
            if (byPhone(phone) != null) {
                return result(BAD_REQUEST, "该手机号已被绑定", null);
            }
        } else if (!SMS_QUICK_LOGIN.equals(type)) {
            return result(BAD_REQUEST, "短信类型错误", null);
        }
        String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000));
        state.smsCodes.put(phone, new String[]{type, code});
        return result(OK, "发送成功", null);
    }

    static Map<String, Object> register(Map<String, String> p) {
        String username = p.get("username");
        String password = p.get("password");
        if (isEmpty(username) || username.length() < 6) {
            return result(BAD_REQUEST, "账号长度不能少于6位", null);
        }
        if (byUsername(username) != null || byPhone(username) != null) {
            return result(BAD_REQUEST, "该账号已被注册", null);
        }
        String error = checkPassword(password, p.get("confirm_password"));
        if (error != null) {
            return result(BAD_REQUEST, error, null);
        }
        Account account = newAccount();
        account.username = username;
        account.password = password;
        return result(OK, "注册成功", null);
    }

    static Map<String, Object> accountLogin(Map<String, String> p) {
        String username = p.get("username");
        Account account = byUsername(username);
        if (account == null) {
            account = byPhone(username);
        }
        if (account == null) {
            return result(BAD_REQUEST, "账号不存在", null);
        }
        if (account.password == null || !account.password.equals(p.get("password"))) {
            return result(BAD_REQUEST, "账号或密码错误", null);
        }
        return result(OK, "登录成功", login(account));
    }

    static Map<String, Object> quickLogin(Map<String, String> p) {
        String phone = p.get("phone");
        if (!isPhone(phone)) {
            return result(BAD_REQUEST, "手机号格式不正确", null);
        }
        if (!useSmsCode(phone, SMS_QUICK_LOGIN, p.get("code"))) {
            return result(BAD_REQUEST, "验证码错误", null);
        }
        Account account = byPhone(phone);
        if (account == null) {
            account = newAccount();
            account.phone = phone;
        }
        return result(OK, "登录成功", login(account));
    }

    static Map<String, Object> autoLogin(Map<String, String> p) {
        String token = p.get("token");
        if (!isEmpty(token)) {
            for (Account account : state.accounts.values()) {
                if (token.equals(account.token)) {
                    return result(OK, "登录成功", user(account));
                }
            }
        }
        return result(UNAUTHORIZED, "登录已失效，请重新登录", null);
    }

    static Map<String, Object> channelLogin(Map<String, String> p) {
        String openId = p.get("platform_open_id");
        if (isEmpty(openId)) {
            return result(BAD_REQUEST, "渠道用户标识为空", null);
        }
        Account account = null;
        for (Account a : state.accounts.values()) {
            if (openId.equals(a.openId)) {
                account = a;
            }
        }
        if (account == null) {
            account = newAccount();
            account.openId = openId;
        }
        return result(OK, "登录成功", login(account));
    }

    static Map<String, Object> forgetPassword(Map<String, String> p) {
        String phone = p.get("phone");
        Account account = isPhone(phone) ? byPhone(phone) : null;
        if (account == null) {
            return result(BAD_REQUEST, "该手机号未注册", null);
        }
        String error = checkPassword(p.get("password"), p.get("confirm_password"));
        if (error != null) {
            return result(BAD_REQUEST, error, null);
        }
        if (!useSmsCode(phone, SMS_FORGET_PASSWORD, p.get("code"))) {
            return result(BAD_REQUEST, "验证码错误", null);
        }
        account.password = p.get("password");
        return result(OK, "密码修改成功", null);
    }

    static Map<String, Object> bindPhone(Map<String, String> p) {
        Account account = auth(p);
        if (account == null) {
            return expired();
        }
        String phone = p.get("phone");
        if (!isPhone(phone)) {
            return result(BAD_REQUEST, "手机号格式不正确", null);
        }
        Account holder = byPhone(phone);
        if (holder != null && holder != account) {
            return result(BAD_REQUEST, "该手机号已被绑定", null);
        }
        if (!useSmsCode(phone, SMS_BIND_PHONE, p.get("code"))) {
            return result(BAD_REQUEST, "验证码错误", null);
        }
        account.phone = phone;
        return result(OK, "绑定成功", user(account));
    }

    static Map<String, Object> userCenter(Map<String, String> p) {
        Account account = auth(p);
        if (account == null) {
            return expired();
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("phone", account.phone == null ? "" : account.phone);
        data.put("is_set_password", account.password != null);
        data.put("age", account.age);
        return result(OK, "成功", data);
    }

    static Map<String, Object> singleSignOn(Map<String, String> p) {
        if (auth(p) == null) {
            return result(SESSION_ENDED, "您的账号已在其他设备登录", null);
        }
        return result(OK, "成功", null);
    }

    static Map<String, Object> createOrder(Map<String, String> p) {
        Account account = auth(p);
        if (account == null) {
            return expired();
        }
        if (!String.valueOf(p.get("amount")).matches("[1-9]\\d*")) {
            return result(BAD_REQUEST, "订单金额错误", null);
        }
        String orderId = "QY" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date())
                + String.format(Locale.ROOT, "%04d", state.nextOrder++);
        Map<String, String> order = new LinkedHashMap<>(p);
        order.put("order_id", orderId);
        order.put("status", "unpaid");
        state.orders.put(orderId, order);
        state.lastOrderId = orderId;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("order_id", orderId);
        data.put("is_gs", false);
        return result(OK, "下单成功", data);
    }

    static Map<String, Object> roleSubmit(Map<String, String> p) {
        Account account = auth(p);
        if (account == null) {
            return expired();
        }
        if (isEmpty(p.get("cp_server_id")) || isEmpty(p.get("cp_role_id"))) {
            return result(BAD_REQUEST, "角色信息不完整", null);
        }
        state.roleSubmits.add(new LinkedHashMap<>(p));
        state.roles.add(account.id + "/" + p.get("cp_server_id") + "/" + p.get("cp_role_id"));
        return result(OK, "提交成功", null);
    }

    static Map<String, Object> giftInit(Map<String, String> p) {
        Account account = auth(p);
        if (account == null) {
            return expired();
        }
        if (!state.roles.contains(account.id + "/" + p.get("cp_server_id") + "/" + p.get("cp_role_id"))) {
            return result(BAD_REQUEST, "角色不存在", null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("total_unreceived_count", state.giftCount);
        return result(OK, "成功", data);
    }

    static Map<String, Object> strategyList(Map<String, String> p) {
        if (auth(p) == null) {
            return expired();
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Long id : state.strategies) {
            Map<String, Object> strategy = new LinkedHashMap<>();
            strategy.put("id", id);
            list.add(strategy);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("type", p.get("type"));
        data.put("list", list);
        return result(OK, "成功", data);
    }

    static Map<String, Object> noticeList(Map<String, String> p) {
        Account account = auth(p);
        if (account == null) {
            return expired();
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> notice : state.notices) {
            list.add(new LinkedHashMap<>(notice));
        }
        return result(OK, "成功", list);
    }

    /*
      ----------[ Helpers ]----------
     */

    static Map<String, Object> result(int code, String msg, Object data) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("code", code);
        result.put("msg", msg);
        result.put("data", data);
        return result;
    }

    static Map<String, Object> expired() {
        return result(UNAUTHORIZED, "登录已失效，请重新登录", null);
    }

    /** The account whose current token the request carries with its user_id_mini, or null. */
    static Account auth(Map<String, String> p) {
        Account account;
        try {
            account = state.accounts.get(Long.parseLong(p.get("user_id_mini")));
        } catch (NumberFormatException e) {
            return null;
        }
        if (account == null || account.token == null || !account.token.equals(p.get("token"))) {
            return null;
        }
        return account;
    }

    /** A new login: a new token, which ends the account's earlier session. */
    static Map<String, Object> login(Account account) {
        account.token = UUID.randomUUID().toString().replace("-", "");
        return user(account);
    }

    static Map<String, Object> user(Account account) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("user_id_mini", account.id);
        user.put("token", account.token);
        return user;
    }

    static Account newAccount() {
        Account account = new Account();
        account.id = state.nextUserId++;
        account.age = state.defaultAge;
        state.accounts.put(account.id, account);
        return account;
    }

    static Account byUsername(String username) {
        if (isEmpty(username)) {
            return null;
        }
        for (Account account : state.accounts.values()) {
            if (username.equals(account.username)) {
                return account;
            }
        }
        return null;
    }

    static Account byPhone(String phone) {
        if (isEmpty(phone)) {
            return null;
        }
        for (Account account : state.accounts.values()) {
            if (phone.equals(account.phone)) {
                return account;
            }
        }
        return null;
    }

    /** True when code is the last code sent to phone for this purpose; a code serves once. */
    static boolean useSmsCode(String phone, String type, String code) {
        String[] sent = state.smsCodes.get(phone);
        if (sent == null || !sent[0].equals(type) || !sent[1].equals(code)) {
            return false;
        }
        state.smsCodes.remove(phone);
        return true;
    }

    static String checkPassword(String password, String confirm) {
        if (isEmpty(password) || password.length() < 6) {
            return "密码长度不能少于6位";
        }
        if (!password.equals(confirm)) {
            return "两次输入的密码不一致";
        }
        return null;
    }

    /** The game's version code: a version_code param, or sdk_version_code inside a JSON param (the ext info). */
    static Integer versionCode(Map<String, String> p) {
        try {
            if (p.containsKey("version_code")) {
                return Integer.valueOf(p.get("version_code"));
            }
            for (String value : p.values()) {
                if (value != null && value.trim().startsWith("{")) {
                    JsonElement json = JsonParser.parseString(value);
                    if (json.isJsonObject() && ((JsonObject) json).has("sdk_version_code")) {
                        return ((JsonObject) json).get("sdk_version_code").getAsInt();
                    }
                }
            }
        } catch (RuntimeException e) {
            // An unreadable version counts as unknown.
        }
        return null;
    }

    static boolean isPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    static Map<String, String> parseForm(String form) {
        Map<String, String> params = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /*
      ----------[ Test switches and look-ups ]----------
     */

    /** Forgets every account, code, order, role, gift, notice and strategy, and every switch. */
    public static synchronized void reset() {
        state = new State();
    }

    /** The SMS code last sent to phone (what its owner would read), or null. */
    public static synchronized String lastSmsCode(String phone) {
        String[] sent = state.smsCodes.get(phone);
        return sent == null ? null : sent[1];
    }

    /** The form params of the last request to path (e.g. "/v1/game/game/init"), or null. */
    public static synchronized Map<String, String> lastParams(String path) {
        Map<String, String> params = state.lastParams.get(path);
        return params == null ? null : new HashMap<>(params);
    }

    /** The text the agreement of this type ("service" or "privacy") answers with; null restores the default. */
    public static synchronized void setAgreement(String type, String text) {
        if (text == null) {
            state.agreements.remove(type);
        } else {
            state.agreements.put(type, text);
        }
    }

    /** Init answers "操作失败" with no data while refused. */
    public static synchronized void setInitRefused(boolean refused) {
        state.initRefused = refused;
    }

    /** Init offers this version to games whose version code is lower (or unknown). */
    public static synchronized void offerUpdate(int versionCode, String versionName, boolean forced) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("version_name", versionName);
        info.put("description", "新版本 " + versionName + " 已发布，请更新后进入游戏。");
        info.put("size", "25.6MB");
        info.put("url", (baseUrl != null ? baseUrl : "http://127.0.0.1") + "/download/game-" + versionName + ".apk");
        info.put("forced_update", forced);
        state.update = info;
        state.updateVersionCode = versionCode;
    }

    public static synchronized void setChannelModes(boolean channelLogin, boolean channelPay) {
        state.channelLoginMode = channelLogin;
        state.channelPayMode = channelPay;
    }

    /** The period of the SDK's session and red-dot checks that init hands out (30000 ms by default). */
    public static synchronized void setWaitMillis(long waitMillis) {
        state.waitMillis = waitMillis;
    }

    /** The age new accounts get ("0" = real name not verified, the default). */
    public static synchronized void setDefaultAge(String age) {
        state.defaultAge = age;
    }

    /** Registers an account, as sdkUsernameRegister would, and returns its user id. */
    public static synchronized long addAccount(String username, String password) {
        Account account = newAccount();
        account.username = username;
        account.password = password;
        return account.id;
    }

    /** The id of the account with this username or phone, or 0. */
    public static synchronized long userId(String usernameOrPhone) {
        Account account = byUsername(usernameOrPhone);
        if (account == null) {
            account = byPhone(usernameOrPhone);
        }
        return account == null ? 0L : account.id;
    }

    /** The age the user centre reports, e.g. "20", "12", or "0" for not verified. */
    public static synchronized void setAge(long userId, String age) {
        state.accounts.get(userId).age = age;
    }

    /** Binds a phone to the account (one made from its id unless it has one), or unbinds it. */
    public static synchronized void setPhoneBound(long userId, boolean bound) {
        Account account = state.accounts.get(userId);
        if (!bound) {
            account.phone = null;
        } else if (account.phone == null) {
            account.phone = String.format(Locale.ROOT, "138%08d", userId % 100000000L);
        }
    }

    /** Gives the account a password ("123456" unless it has one), or makes it one with no password set. */
    public static synchronized void setPasswordSet(long userId, boolean set) {
        Account account = state.accounts.get(userId);
        if (!set) {
            account.password = null;
        } else if (account.password == null) {
            account.password = "123456";
        }
    }

    /** The user's current token, or null when not logged in. */
    public static synchronized String token(long userId) {
        Account account = state.accounts.get(userId);
        return account == null ? null : account.token;
    }

    /** The user logs in on another device: the current token stops working (the session check answers 101). */
    public static synchronized void endSession(long userId) {
        login(state.accounts.get(userId));
    }

    /** Adds a notice, unread for everybody, and returns its id. */
    public static synchronized long addNotice(String title, String content) {
        Map<String, Object> notice = new LinkedHashMap<>();
        long id = state.nextNoticeId++;
        notice.put("id", id);
        notice.put("title", title);
        notice.put("content", content);
        notice.put("is_read", false);
        state.notices.add(notice);
        return id;
    }

    /** Every notice added so far counts as read, for everybody. */
    public static synchronized void markNoticesRead() {
        for (Map<String, Object> notice : state.notices) {
            notice.put("is_read", true);
        }
    }

    /** Adds a strategy (a game guide) with this id to the list. */
    public static synchronized void addStrategy(long id) {
        state.strategies.add(id);
    }

    /** How many gifts every role has not received yet (0 by default). */
    public static synchronized void setGiftCount(int count) {
        state.giftCount = count;
    }

    /** The params of every role submit received, in order. */
    public static synchronized List<Map<String, String>> roleSubmits() {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> params : state.roleSubmits) {
            list.add(new LinkedHashMap<>(params));
        }
        return list;
    }

    /** An order's params with its order_id and status ("unpaid"), or null. */
    public static synchronized Map<String, String> order(String orderId) {
        Map<String, String> order = state.orders.get(orderId);
        return order == null ? null : new LinkedHashMap<>(order);
    }

    public static synchronized String lastOrderId() {
        return state.lastOrderId;
    }
}
