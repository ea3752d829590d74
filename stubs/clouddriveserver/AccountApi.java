// Part of the stand-in for the cloud drive's server (see CloudDriveServer): accounts and passwords,
// registration (by e-mail, by phone with an SMS code, by a text sent to the SMS gateway), OAuth
// request and access tokens, sessions, the bindings of mobile and e-mail, the portrait, points and
// the daily check-in. Codes are made here and "sent" by printing them on the console, as a gateway
// would send them.
package clouddriveserver;

import clouddriveserver.CloudDriveServer.ApiError;
import clouddriveserver.CloudDriveServer.Call;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import static clouddriveserver.CloudDriveServer.map;

final class AccountApi {

    /** The error codes the app knows. */
    static final int LOGIN_FAILED = 220203;
    static final int REGISTERED = 240008;
    static final int PHONE_REGISTERED = 220202;
    static final int SMS_NOT_RECEIVED = 220221;
    static final int BAD_CODE = 220204;
    static final int THIRD_PARTY_UNAVAILABLE = 220301;

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Pattern PHONE = Pattern.compile("\\+?\\d{6,15}");
    private static final long CODE_LIFETIME = 10 * 60 * 1000L;
    private static final int CHECKIN_POINTS = 5;
    /** The number the quick registration's text goes to (the SMS gateway of this server). */
    static final String SMS_CENTER = "10690000";

    private final CloudDriveServer server;
    private final Store store;

    AccountApi(CloudDriveServer server) {
        this.server = server;
        this.store = server.store;
        server.route("POST", "1/account/login", this::login);
        server.route("POST", "1/account/login_third", c -> {
            throw new ApiError(403, THIRD_PARTY_UNAVAILABLE, "The " + c.param("type") + " sign-in service can't be reached");
        });
        server.route("POST", "1/account/register", this::register);
        server.route("POST", "1/account/register_code", this::registerCode);
        server.route("POST", "1/account/register_phone", this::registerPhone);
        server.route("GET", "1/account/register_sms_info", c -> map("center", SMS_CENTER,
                "content", "REG " + Store.random(4).toUpperCase()));
        server.route("POST", "1/account/register_sms", this::registerSms);
        server.route("POST", "sms/receive", this::receiveSms);
        server.route("POST", "sms/deliver", c -> {
            List<Map<String, Object>> texts = store.state.smsOutbox.remove(c.need("to"));
            c.changes = texts != null;
            return map("texts", texts == null ? new ArrayList<Object>() : texts);
        });
        server.route("POST", "1/oauth/request_token", this::requestToken);
        server.route("POST", "1/oauth/authorize", this::authorize);
        server.route("POST", "1/oauth/access_token", this::accessToken);
        server.route("POST", "1/oauth/refresh_token", this::refreshToken);
        server.route("POST", "1/oauth/assign_token", this::assignToken);
        server.route("POST", "1/oauth/authorize_other", this::authorizeOther);
        server.route("GET", "1/oauth/tokens", this::tokens);
        server.route("POST", "1/oauth/delete_token", this::deleteToken);
        server.route("GET", "1/account/sessions", this::sessions);
        server.route("POST", "1/account/delete_session", this::deleteSession);
        server.route("GET", "1/account/web_token", c -> {
            Store.Account a = c.user();
            return map("token", store.newToken("web", a.uid, c.oauth.get("oauth_consumer_key"), null,
                    3600 * 1000L).key);
        });
        server.route("GET", "1/account/info", c -> info(c, c.user()));
        server.route("GET", "1/account/email", c -> map("email", c.user().email));
        server.route("GET", "1/account/points", c -> map("points", c.user().points));
        server.route("POST", "1/account/checkin", this::checkin);
        server.route("PUT", "1/account/portrait", this::portrait);
        server.route("GET", "portrait/*", this::photo);
        server.route("POST", "1/account/password", this::password);
        server.route("POST", "1/account/weibo", c -> {
            c.user();
            throw new ApiError(403, THIRD_PARTY_UNAVAILABLE, "The Weibo service can't be reached");
        });
        server.route("GET", "1/bind/check", this::checkBind);
        server.route("POST", "1/bind/email_code", c -> sendCode(c.user(), c.need("email"), "bind"));
        server.route("POST", "1/bind/mobile_code", c -> sendCode(c.user(), c.need("mobile"), "bind"));
        server.route("POST", "1/bind/change_code", c -> {
            Store.Account a = c.user();
            owned(a, c.need("old"));
            return sendCode(a, c.need("new"), "bind");
        });
        server.route("POST", "1/bind/verify_code", c -> {
            Store.Account a = c.user();
            return sendCode(a, owned(a, c.need("bind")), "verify");
        });
        server.route("POST", "1/bind/verify", c -> {
            Store.Account a = c.user();
            useCode(owned(a, c.need("bind")), "verify", c.param("code"));
            return null;
        });
        server.route("POST", "1/bind/email", c -> bind(c, c.need("email"), false));
        server.route("POST", "1/bind/mobile", c -> bind(c, c.need("mobile"), true));
        server.route("POST", "1/bind/with_email", c -> bind(c, c.need("email"), true));
        server.route("POST", "1/bind/with_mobile", c -> bind(c, c.need("mobile"), true));
        server.route("POST", "1/bind/change", this::changeBind);
    }

    // ---- sign-in and registration ----

    private Map<String, Object> session(Call c, Store.Account a, String root) {
        Store.Token t = store.newToken("access", a.uid, c.oauth.get("oauth_consumer_key"),
                root == null ? "sybedor" : root, server.tokenLifetime);
        t.device = c.exchange.getRequestHeaders().getFirst("User-Agent");
        return map("oauth_token", t.key, "oauth_token_secret", t.secret, "user_id", a.uid,
                "expires", t.expires);
    }

    private Object login(Call c) throws ApiError {
        Store.Account a = store.account(c.need("account"));
        if (a == null || !Store.checkPassword(a, c.param("password"))) {
            throw new ApiError(403, LOGIN_FAILED, "Wrong account or password");
        }
        return session(c, a, null);
    }

    private static void checkPassword(String password) throws ApiError {
        if (password == null || password.length() < 6) {
            throw new ApiError(400, 240400, "The password is shorter than 6 characters");
        }
    }

    private Object register(Call c) throws ApiError {
        String name = c.need("account").toLowerCase();
        if (!EMAIL.matcher(name).matches() && !PHONE.matcher(name).matches()) {
            throw new ApiError(400, 240400, "Not an e-mail address or phone number: " + name);
        }
        if (store.account(name) != null) {
            throw new ApiError(403, REGISTERED, name + " is registered");
        }
        checkPassword(c.param("password"));
        return session(c, store.newAccount(name, c.param("password")), null);
    }

    private Object registerCode(Call c) throws ApiError {
        String phone = c.need("phone");
        if (!PHONE.matcher(phone).matches()) {
            throw new ApiError(400, 240400, "Not a phone number: " + phone);
        }
        if (store.account(phone) != null) {
            throw new ApiError(403, REGISTERED, phone + " is registered");
        }
        return sendCode(null, phone, "register");
    }

    private Object registerPhone(Call c) throws ApiError {
        String phone = c.need("phone");
        if (store.account(phone) != null) {
            throw new ApiError(403, REGISTERED, phone + " is registered");
        }
        checkPassword(c.param("password"));
        useCode(phone, "register", c.param("code"));
        return session(c, store.newAccount(phone, c.param("password")), null);
    }

    /** A text the network hands the SMS gateway (from, to, text); kept when it is the gateway's. */
    private Object receiveSms(Call c) throws ApiError {
        if (SMS_CENTER.equals(c.need("to"))) {
            store.state.smsInbox.put(c.need("text").trim(), c.need("from"));
        }
        return null;
    }

    /** Registers the number that texted the content to the gateway, with a password made here. */
    private Object registerSms(Call c) throws ApiError {
        String phone = store.state.smsInbox.get(c.need("address").trim());
        if (phone == null) {
            throw new ApiError(403, SMS_NOT_RECEIVED, "The text has not arrived");
        }
        store.state.smsInbox.remove(c.param("address").trim());
        if (store.account(phone) != null) {
            throw new ApiError(403, PHONE_REGISTERED, phone + " is registered");
        }
        String password = Store.random(4);
        Store.Account a = store.newAccount(phone, password);
        Map<String, Object> answer = session(c, a, null);
        Map<String, Object> user = info(c, a);
        user.put("password", password);
        answer.put("user", user);
        text(phone, "Your cloud drive account is registered; its password is " + password);
        return answer;
    }

    private Object sendCode(Store.Account a, String target, String purpose) {
        long now = System.currentTimeMillis();
        String key = purpose + ":" + target.toLowerCase();
        Store.Code code = store.state.codes.get(key);
        if (code == null || code.expires < now) {
            code = new Store.Code();
            code.target = target.toLowerCase();
            code.purpose = purpose;
            code.code = Store.digits(6);
            store.state.codes.put(key, code);
        }
        code.expires = now + CODE_LIFETIME;
        if (target.contains("@")) {
            CloudDriveServer.console("Mail to " + target + ": code " + code.code);
        } else {
            text(target, "code " + code.code + " (valid for 10 minutes)");
        }
        return null;
    }

    /** Sends a text from the gateway (printed on the console; the network takes it to the phone). */
    private void text(String phone, String text) {
        CloudDriveServer.console("SMS to " + phone + ": " + text);
        List<Map<String, Object>> texts = store.state.smsOutbox.get(phone);
        if (texts == null) {
            texts = new ArrayList<Map<String, Object>>();
            store.state.smsOutbox.put(phone, texts);
        }
        texts.add(map("from", SMS_CENTER, "text", text, "time", System.currentTimeMillis()));
    }

    private void useCode(String target, String purpose, String given) throws ApiError {
        String key = purpose + ":" + target.toLowerCase();
        Store.Code code = store.state.codes.get(key);
        if (code == null || code.expires < System.currentTimeMillis() || !code.code.equals(given)) {
            throw new ApiError(403, BAD_CODE, "Wrong or expired code");
        }
        store.state.codes.remove(key);
    }

    // ---- tokens and sessions ----

    /** A request token of the app that signs the request, for the user to authorize. */
    private Object requestToken(Call c) {
        Store.Token t = store.newToken("request", 0, c.oauth.get("oauth_consumer_key"), c.param("root"),
                CODE_LIFETIME);
        return map("oauth_token", t.key, "oauth_token_secret", t.secret);
    }

    private Object authorize(Call c) throws ApiError {
        Store.Account a = c.user();
        Store.Token t = store.state.tokens.get(c.need("oauth_token"));
        if (t == null || !"request".equals(t.kind) || t.expires < System.currentTimeMillis()) {
            throw new ApiError(403, 240104, "No such request token");
        }
        t.uid = a.uid;
        t.authorized = true;
        t.grant = c.number("expires", 0);
        return null;
    }

    /** Exchanges the authorized request token the request is signed with for an access token. */
    private Object accessToken(Call c) throws ApiError {
        Store.Token t = c.token();
        if (t == null || !"request".equals(t.kind) || !t.authorized) {
            throw new ApiError(401, 240104, "The request token is not authorized");
        }
        store.state.tokens.remove(t.key);
        Store.Token access = store.newToken("access", t.uid, t.consumer, t.root, t.grant > 0
                ? t.grant : server.tokenLifetime);
        access.device = c.exchange.getRequestHeaders().getFirst("User-Agent");
        return map("oauth_token", access.key, "oauth_token_secret", access.secret, "user_id", t.uid,
                "expires", access.expires);
    }

    /** A new access token for the session's one, which is dropped; an expired one can't be renewed. */
    private Object refreshToken(Call c) throws ApiError {
        Store.Account a = c.user();
        Store.Token old = c.token();
        store.state.tokens.remove(old.key);
        Store.Token t = store.newToken("access", a.uid, old.consumer, old.root, server.tokenLifetime);
        t.device = old.device;
        return map("oauth_token", t.key, "oauth_token_secret", t.secret, "expires", t.expires);
    }

    private Object assignToken(Call c) throws ApiError {
        Store.Account a = c.user();
        Store.Token old = c.token();
        if (!c.flag("keep_old")) {
            store.state.tokens.remove(old.key);
        }
        Store.Token t = store.newToken("access", a.uid, old.consumer, c.param("root"), server.tokenLifetime);
        return map("oauth_token", t.key, "oauth_token_secret", t.secret, "expires", t.expires);
    }

    /** Gives another app (by its consumer key) an access token of the account. */
    private Object authorizeOther(Call c) throws ApiError {
        Store.Account a = c.user();
        long expires = c.number("expires", 0);
        Store.Token t = store.newToken("access", a.uid, c.need("consumer_key"), "sybedor",
                expires > 0 ? expires : server.tokenLifetime);
        return map("oauth_token", t.key, "oauth_token_secret", t.secret, "expires", t.expires);
    }

    /** The access tokens of the account held by other apps (not by the consumer asking). */
    private Object tokens(Call c) throws ApiError {
        Store.Account a = c.user();
        String consumer = c.token().consumer;
        List<Object> list = new ArrayList<Object>();
        for (Store.Token t : store.state.tokens.values()) {
            if ("access".equals(t.kind) && t.uid == a.uid && !String.valueOf(t.consumer).equals(String.valueOf(consumer))) {
                list.add(map("oauth_token", t.key, "consumer_key", t.consumer, "expires", t.expires));
            }
        }
        int from = (int) Math.max(0, Math.min(list.size(), c.number("next", 0)));
        int count = (int) c.number("count", list.size());
        return map("tokens", list.subList(from, Math.min(list.size(), from + Math.max(0, count))));
    }

    private Object deleteToken(Call c) throws ApiError {
        Store.Account a = c.user();
        Store.Token t = store.state.tokens.get(c.need("token"));
        if (t == null || t.uid != a.uid) {
            throw new ApiError(404, 240401, "No such token");
        }
        store.state.tokens.remove(t.key);
        return null;
    }

    /** The signed-in sessions (access tokens) of the account's own app, by the time last used. */
    private Object sessions(Call c) throws ApiError {
        Store.Account a = c.user();
        String consumer = String.valueOf(c.token().consumer);
        List<Object> list = new ArrayList<Object>();
        long latest = 0;
        for (Store.Token t : store.state.tokens.values()) {
            if ("access".equals(t.kind) && t.uid == a.uid && consumer.equals(String.valueOf(t.consumer))) {
                list.add(map("sid", t.key, "device", t.device, "time", t.lastUsed));
                latest = Math.max(latest, t.lastUsed);
            }
        }
        return map("session", list, "latest_time", latest);
    }

    private Object deleteSession(Call c) throws ApiError {
        Store.Account a = c.user();
        Store.Token t = store.state.tokens.get(c.need("sid"));
        if (t == null || t.uid != a.uid) {
            throw new ApiError(404, 240401, "No such session");
        }
        store.state.tokens.remove(t.key);
        return null;
    }

    // ---- the user ----

    Map<String, Object> info(Call c, Store.Account a) {
        long[] used = FileApi.usage(store.drive(a.uid));
        return map("user_id", a.uid, "user_name", a.userName, "mobile", a.mobile, "e_mail", a.email,
                "photo", a.photoSha1 == null ? null : c.url("portrait/" + a.uid + "?v=" + a.photoSha1),
                "max_file_size", a.maxFileSize, "quota_total", a.quotaTotal, "quota_used", used[0],
                "quota_recycled", used[1], "points", a.points);
    }

    private Object checkin(Call c) throws ApiError {
        Store.Account a = c.user();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        if (today.equals(a.checkinDay)) {
            return map("state", -102, "points", 0);
        }
        a.checkinDay = today;
        a.points += CHECKIN_POINTS;
        return map("state", 1, "points", CHECKIN_POINTS);
    }

    private Object portrait(Call c) throws Exception {
        Store.Account a = c.user();
        a.photoSha1 = store.putBlob(c.body())[0];
        return map("url", c.url("portrait/" + a.uid + "?v=" + a.photoSha1));
    }

    private Object photo(Call c) throws ApiError {
        Store.Account a;
        try {
            a = store.account(Long.parseLong(c.rest.substring(1)));
        } catch (NumberFormatException e) {
            a = null;
        }
        if (a == null || a.photoSha1 == null) {
            throw new ApiError(404, 240401, "No portrait");
        }
        return CloudDriveServer.file(store.blob(a.photoSha1), "image/jpeg");
    }

    private Object password(Call c) throws ApiError {
        Store.Account a = c.user();
        if (!Store.checkPassword(a, c.param("old"))) {
            throw new ApiError(403, LOGIN_FAILED, "Wrong password");
        }
        checkPassword(c.param("new"));
        Store.setPassword(a, c.param("new"));
        // The other sessions end with the old password.
        String self = c.token().key;
        for (Iterator<Store.Token> it = store.state.tokens.values().iterator(); it.hasNext(); ) {
            Store.Token t = it.next();
            if (t.uid == a.uid && "access".equals(t.kind) && !t.key.equals(self)) {
                it.remove();
            }
        }
        return null;
    }

    // ---- bindings ----

    /** The bound mobile or e-mail of the account that is named; 403 for another one. */
    private static String owned(Store.Account a, String bind) throws ApiError {
        if (!bind.equalsIgnoreCase(String.valueOf(a.mobile)) && !bind.equalsIgnoreCase(String.valueOf(a.email))) {
            throw new ApiError(403, 240403, bind + " is not bound to the account");
        }
        return bind;
    }

    /** type 1: the mobile, 2: the e-mail, else either; state 1 when bound. */
    private Object checkBind(Call c) throws ApiError {
        Store.Account a = c.user();
        long type = c.number("type", 0);
        boolean bound = type == 1 ? a.mobile != null : type == 2 ? a.email != null
                : a.mobile != null || a.email != null;
        return map("state", bound ? 1 : 0, "mobile", a.mobile, "email", a.email);
    }

    /** Binds a mobile or e-mail to the account, with its password and (when asked) a code sent to it. */
    private Object bind(Call c, String target, boolean needCode) throws ApiError {
        Store.Account a = c.user();
        if (!Store.checkPassword(a, c.param("password"))) {
            throw new ApiError(403, LOGIN_FAILED, "Wrong password");
        }
        Store.Account other = store.account(target);
        if (other != null && other.uid != a.uid) {
            throw new ApiError(403, REGISTERED, target + " belongs to another account");
        }
        if (needCode) {
            useCode(target, "bind", c.param("code"));
        }
        if (target.contains("@")) {
            a.email = target.toLowerCase();
        } else {
            a.mobile = target;
        }
        return null;
    }

    private Object changeBind(Call c) throws ApiError {
        Store.Account a = c.user();
        String old = owned(a, c.need("old"));
        String target = c.need("new");
        if (store.account(target) != null) {
            throw new ApiError(403, REGISTERED, target + " belongs to another account");
        }
        useCode(target, "bind", c.param("code"));
        if (old.contains("@")) {
            a.email = target.toLowerCase();
        } else {
            a.mobile = target;
        }
        if (old.equalsIgnoreCase(a.name)) {
            a.name = target.toLowerCase();
        }
        return null;
    }
}
