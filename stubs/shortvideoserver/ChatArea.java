// Part of the replacement for the short-video API server (see ShortVideoServer): the chat identity
// of a user (user/getHuanXinUserInfo) and the chat service that the chat SDK's stand-in
// (stubs/com/hyphenate) talks to. Each user gets a chat name ("u" + uid) and password when first
// asked or first written to; the password is handed over as the app's ChatPrefs reads it back: AES
// (ECB, PKCS5 padding) with the user's secret key cut or padded with "0" to 16 characters, in Base64.
// The chat service: chat/login (name, password; answers a session; 204 for a name no user has, 202
// for a wrong password, as the chat SDK fails them), chat/send (session, to, text), chat/poll (session:
// the messages not yet handed to the user, marked handed; it waits up to a minute for one),
// chat/messages (session: all the user's messages) and chat/logout (session). A message is a row of
// "chats": {id, from, to, text, time, delivered}; the official account's (a users row with the
// official chat name, as OfficialUserPrefs reads it) come from the seed or from its own log-in.
package shortvideoserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class ChatArea implements ShortVideoServer.Area {

    private static final int CODE_NOT_LOGGED_IN = 201;
    private static final int CODE_AUTHENTICATION_FAILED = 202;
    private static final int CODE_USER_NOT_FOUND = 204;
    private static final long POLL_MS = 60000;

    @Override
    public void register(ShortVideoServer server) {
        server.route("user/getHuanXinUserInfo", this::chatIdentity);
        server.route("chat/login", this::login);
        server.route("chat/send", this::send);
        server.route("chat/poll", this::poll);
        server.route("chat/messages", this::messages);
        server.route("chat/logout", call -> {
            JsonObject user = call.store.find("users", "chatSession", call.require("session"));
            if (user != null) {
                user.remove("chatSession");
                call.store.notifyAll();
            }
            return null;
        });
    }

    private JsonObject chatIdentity(Call call) throws Exception {
        JsonObject user = call.requireUser();
        account(user);
        StringBuilder key = new StringBuilder(user.get("usk").getAsString());
        while (key.length() < 16) {
            key.append('0');
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"));
        byte[] password = cipher.doFinal(user.get("chatPassword").getAsString().getBytes(StandardCharsets.UTF_8));
        JsonObject reply = new JsonObject();
        reply.addProperty("username", user.get("chatName").getAsString());
        reply.addProperty("password", Base64.getEncoder().encodeToString(password));
        return reply;
    }

    /** Gives the user a chat name and password where it has none yet. */
    private static void account(JsonObject user) {
        if (!user.has("chatName")) {
            user.addProperty("chatName", "u" + user.get("uid").getAsString());
        }
        if (!user.has("chatPassword")) {
            user.addProperty("chatPassword", Store.randomHex(8));
        }
    }

    /** The user of the chat name, or null; "u" + uid names a user without a chat account yet, who gets it now. */
    private static JsonObject chatUser(Store store, String name) {
        JsonObject user = store.find("users", "chatName", name);
        if (user == null && name.matches("u\\d+")) {
            user = store.find("users", "uid", name.substring(1));
            if (user == null || user.has("chatName")) {
                return null;
            }
            account(user);
        }
        return user;
    }

    /** The user of the call's chat session; without one the call is answered 201, not logged in. */
    private static JsonObject sessionUser(Call call) throws ShortVideoServer.Failure {
        JsonObject user = call.store.find("users", "chatSession", call.require("session"));
        if (user == null) {
            throw new ShortVideoServer.Failure(CODE_NOT_LOGGED_IN, "not logged in to chat");
        }
        return user;
    }

    private JsonObject login(Call call) throws Exception {
        JsonObject user = call.store.find("users", "chatName", call.require("username"));
        if (user == null) {
            throw new ShortVideoServer.Failure(CODE_USER_NOT_FOUND, "user not found");
        }
        if (!user.has("chatPassword") || !user.get("chatPassword").getAsString().equals(call.param("password"))) {
            throw new ShortVideoServer.Failure(CODE_AUTHENTICATION_FAILED, "invalid password");
        }
        String session = Store.randomHex(16);
        user.addProperty("chatSession", session);
        call.store.notifyAll();
        JsonObject reply = new JsonObject();
        reply.addProperty("session", session);
        return reply;
    }

    private JsonObject send(Call call) throws Exception {
        JsonObject from = sessionUser(call);
        JsonObject to = chatUser(call.store, call.require("to"));
        if (to == null) {
            throw new ShortVideoServer.Failure(CODE_USER_NOT_FOUND, "user not found");
        }
        JsonObject message = new JsonObject();
        message.addProperty("id", call.store.nextId("chats", "id"));
        message.addProperty("from", from.get("chatName").getAsString());
        message.addProperty("to", to.get("chatName").getAsString());
        message.addProperty("text", call.require("text"));
        message.addProperty("time", System.currentTimeMillis());
        message.addProperty("delivered", false);
        call.store.table("chats").add(message);
        call.store.notifyAll();
        return message.deepCopy();
    }

    /**
     * The messages to the user not yet handed to it, now handed. With none it waits (the server runs
     * each call holding the store's lock, which the wait lets go) until one comes, the session ends
     * or a minute is over.
     */
    private JsonObject poll(Call call) throws Exception {
        long end = System.currentTimeMillis() + POLL_MS;
        while (true) {
            String name = sessionUser(call).get("chatName").getAsString();
            List<JsonObject> waiting = call.store.select("chats", row -> row.get("to").getAsString().equals(name)
                    && !(row.has("delivered") && row.get("delivered").getAsBoolean()));
            long left = end - System.currentTimeMillis();
            if (!waiting.isEmpty() || left <= 0) {
                JsonArray list = new JsonArray();
                for (JsonObject row : waiting) {
                    row.addProperty("delivered", true);
                    list.add(row.deepCopy());
                }
                JsonObject reply = new JsonObject();
                reply.add("messages", list);
                return reply;
            }
            try {
                call.store.wait(left);
            } catch (InterruptedException stopped) {
                end = 0;
            }
        }
    }

    private JsonObject messages(Call call) throws Exception {
        String name = sessionUser(call).get("chatName").getAsString();
        JsonArray list = new JsonArray();
        for (JsonObject row : call.store.select("chats", row -> row.get("from").getAsString().equals(name)
                || row.get("to").getAsString().equals(name))) {
            list.add(row.deepCopy());
        }
        JsonObject reply = new JsonObject();
        reply.add("messages", list);
        return reply;
    }
}
