// Part of the replacement for the short-video API server (see ShortVideoServer): sign-in and the
// accounts a user signs in with. A phone code (user/obtainMobileCode) is made here and "texted" by
// printing it on the console, as an SMS gateway would send it; it is kept in the table "mobileCodes"
// (mobile, type, code, time) and is good for one use within CODE_VALID_MS. Signing in with it
// (user/loginByMobile) makes a user of a new phone (named by the number, which the app shows
// masked) and gives the user a new ticket ("token") and secret key ("usk"), so a ticket handed out
// before stops being valid. The other accounts bound to
// a user (QQ, Weibo, WeChat, Xiaomi) are rows of "accounts": uid, type, openId, unionId, nickName,
// bindType (1: the account the user was made with), bindTime. The vendors' sign-in services can't be
// reached from here, so the open id a vendor's SDK handed the app is taken as it is.
package shortvideoserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public final class AccountArea implements ShortVideoServer.Area {

    /** How long a texted code can be used. */
    public static final long CODE_VALID_MS = 10 * 60 * 1000L;

    @Override
    public void register(ShortVideoServer server) {
        server.route("user/obtainMobileCode", this::obtainMobileCode);
        server.route("user/loginByMobile", call -> {
            String mobile = call.require("mobile");
            useCode(call, mobile, "loginByMobile");
            JsonObject user = call.store.find("users", "phone", mobile);
            boolean isNew = user == null;
            if (isNew) {
                user = newUser(call, mobile);
                user.addProperty("phone", mobile);
            }
            return signIn(call, user, isNew);
        });
        server.route("user/loginByOAuth", call -> {
            String type = call.require("type").replace("wb", "weibo").replace("wx", "weichat");
            String openId = call.require("openId");
            call.require("accessToken");
            JsonObject account = account(call, type, openId);
            JsonObject user = account == null ? null : call.store.find("users", "uid", account.get("uid").getAsLong());
            if (user == null) {
                user = newUser(call, type + " user");
                addAccount(call, user, type, openId, 1);
            }
            return signIn(call, user, account == null);
        });
        server.route("user/bindMobile", call -> {
            JsonObject user = call.requireUser();
            String mobile = call.require("mobile");
            useCode(call, mobile, "bindMobile");
            JsonObject owner = call.store.find("users", "phone", mobile);
            if (owner != null && owner != user) {
                throw new ShortVideoServer.Failure(ShortVideoServer.CODE_BAD_PARAM, "this phone number is already registered");
            }
            user.addProperty("phone", mobile);
            return result(0);
        });
        server.route("user/bindAccount", call -> {
            JsonObject user = call.requireUser();
            String type = call.require("type");
            String openId = call.require("openId");
            call.require("accessToken");
            if (account(call, type, openId) != null || !call.store.select("accounts", row ->
                    row.get("uid").getAsLong() == user.get("uid").getAsLong() && row.get("type").getAsString().equals(type)).isEmpty()) {
                throw new ShortVideoServer.Failure(ShortVideoServer.CODE_BAD_PARAM, "this account is already bound");
            }
            addAccount(call, user, type, openId, 0).addProperty("unionId", call.param("unionId", ""));
            JsonObject reply = profile(call, user);
            reply.addProperty("bindResult", true);
            return reply;
        });
        server.route("user/unbindAccount", call -> {
            JsonObject user = call.requireUser();
            String type = call.require("userAccountType");
            boolean removed = call.store.table("accounts").removeIf(row ->
                    row.get("uid").getAsLong() == user.get("uid").getAsLong() && row.get("type").getAsString().equals(type));
            if (!removed) {
                throw new ShortVideoServer.Failure(ShortVideoServer.CODE_NOT_FOUND, "no " + type + " account is bound");
            }
            return result(0);
        });
        server.route("user/getOAuthAccountList", call -> {
            JsonObject user = call.requireUser();
            JsonArray list = new JsonArray();
            if (user.has("phone") && !user.get("phone").getAsString().isEmpty()) {
                JsonObject phone = new JsonObject();
                phone.addProperty("type", "mobile");
                phone.addProperty("userName", user.get("phone").getAsString());
                phone.addProperty("xlUserId", user.get("uid").getAsLong());
                list.add(phone);
            }
            for (JsonObject row : accounts(call, user)) {
                JsonObject item = new JsonObject();
                item.addProperty("type", row.get("type").getAsString());
                item.addProperty("openId", row.get("openId").getAsString());
                item.addProperty("nickName", row.has("nickName") ? row.get("nickName").getAsString() : "");
                item.addProperty("bindType", row.has("bindType") ? row.get("bindType").getAsInt() : 0);
                item.addProperty("bindTime", row.has("bindTime") ? row.get("bindTime").getAsLong() : 0);
                item.addProperty("xlUserId", user.get("uid").getAsLong());
                list.add(item);
            }
            JsonObject reply = new JsonObject();
            reply.add("oauthAccountList", list);
            return reply;
        });
    }

    /** Makes a new code for the number and "texts" it (prints it on the console). */
    private JsonObject obtainMobileCode(Call call) throws ShortVideoServer.Failure {
        String mobile = call.require("mobile");
        String type = call.require("type");
        if (!mobile.matches("1[0-9]{10}")) {
            throw new ShortVideoServer.Failure(ShortVideoServer.CODE_BAD_PARAM, "not a mobile number: " + mobile);
        }
        call.store.table("mobileCodes").removeIf(row ->
                row.get("mobile").getAsString().equals(mobile) && row.get("type").getAsString().equals(type));
        JsonObject code = new JsonObject();
        code.addProperty("mobile", mobile);
        code.addProperty("type", type);
        code.addProperty("code", String.format("%06d", Store.randomInt(1000000)));
        code.addProperty("time", System.currentTimeMillis());
        call.store.table("mobileCodes").add(code);
        System.out.println("shortvideoserver: SMS to " + mobile + ": your verification code is "
                + code.get("code").getAsString() + " (" + type + ")");
        return result(0);
    }

    /** The code texted to the number for TYPE must be the one given and still valid; it is used up. */
    private static void useCode(Call call, String mobile, String type) throws ShortVideoServer.Failure {
        String given = call.require("mobileCode");
        JsonObject code = null;
        for (JsonObject row : call.store.table("mobileCodes")) {
            if (row.get("mobile").getAsString().equals(mobile) && row.get("type").getAsString().equals(type)) {
                code = row;
            }
        }
        if (code == null || !code.get("code").getAsString().equals(given)) {
            throw new ShortVideoServer.Failure(ShortVideoServer.CODE_BAD_PARAM, "wrong verification code");
        }
        call.store.table("mobileCodes").remove(code);
        if (System.currentTimeMillis() - code.get("time").getAsLong() > CODE_VALID_MS) {
            throw new ShortVideoServer.Failure(ShortVideoServer.CODE_BAD_PARAM, "verification code expired");
        }
    }

    private static JsonObject newUser(Call call, String nickname) {
        JsonObject user = new JsonObject();
        user.addProperty("uid", call.store.nextId("users", "uid"));
        user.addProperty("nickname", nickname);
        user.addProperty("gender", 0);
        user.addProperty("description", "");
        user.addProperty("createTime", System.currentTimeMillis());
        call.store.table("users").add(user);
        return user;
    }

    /** A new ticket and secret key for the user; the reply the sign-in screens read. */
    private static JsonObject signIn(Call call, JsonObject user, boolean isNew) {
        user.addProperty("token", Store.randomHex(16));
        user.addProperty("usk", Store.randomHex(16));
        JsonObject reply = profile(call, user);
        reply.addProperty("userId", user.get("uid").getAsLong());
        reply.addProperty("t", user.get("token").getAsString());
        reply.addProperty("userSecretKey", user.get("usk").getAsString());
        reply.addProperty("bindMobile", user.has("phone") ? user.get("phone").getAsString() : "");
        reply.addProperty("isNewUser", isNew);
        reply.addProperty("existAccountExceptMobile", !accounts(call, user).isEmpty());
        return reply;
    }

    private static JsonObject profile(Call call, JsonObject user) {
        JsonObject reply = new JsonObject();
        int gender = user.has("gender") ? user.get("gender").getAsInt() : 0;
        reply.addProperty("userName", user.get("nickname").getAsString());
        reply.addProperty("sex", gender == 1 ? "male" : gender == 2 ? "female" : "unknown");
        reply.addProperty("headIconUrl", user.has("avatar") ? call.server.fileUrl(user.get("avatar").getAsString()) : "");
        return reply;
    }

    private static JsonObject account(Call call, String type, String openId) {
        for (JsonObject row : call.store.table("accounts")) {
            if (row.get("type").getAsString().equals(type) && row.get("openId").getAsString().equals(openId)) {
                return row;
            }
        }
        return null;
    }

    private static java.util.List<JsonObject> accounts(Call call, JsonObject user) {
        return call.store.select("accounts", row -> row.get("uid").getAsLong() == user.get("uid").getAsLong());
    }

    private static JsonObject addAccount(Call call, JsonObject user, String type, String openId, int bindType) {
        JsonObject row = new JsonObject();
        row.addProperty("uid", user.get("uid").getAsLong());
        row.addProperty("type", type);
        row.addProperty("openId", openId);
        row.addProperty("bindType", bindType);
        row.addProperty("bindTime", System.currentTimeMillis());
        call.store.table("accounts").add(row);
        return row;
    }

    private static JsonObject result(int result) {
        JsonObject reply = new JsonObject();
        reply.addProperty("result", result);
        return reply;
    }
}
