// Replacement for the Easemob (hyphenate) chat SDK's client (SDK not served). The chat service here
// is the chat area of the short-video replacement server (stubs/shortvideoserver/ChatArea), found
// through the setting the app finds its server by ("shortvideo.api.base", a system property as
// "adb shell setprop" sets it). login checks the chat name and password there (an error as the
// server answers it: 202 a wrong password, 204 an unknown name; 300 no server; 200 someone is logged
// in already); while the user is logged in, a thread asks the server for the user's new messages and
// hands them to the chat manager's listeners; logout ends the session.
package com.hyphenate.chat;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hyphenate.EMCallBack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class EMClient {

    private static final int USER_ALREADY_LOGIN = 200;
    private static final int USER_NOT_LOGIN = 201;
    private static final int SERVER_NOT_REACHABLE = 300;

    private static final EMClient INSTANCE = new EMClient();

    /** The server holds a poll up to a minute while no message comes. */
    private final OkHttpClient http = new OkHttpClient.Builder().readTimeout(90, TimeUnit.SECONDS).build();
    private final EMGroupManager groupManager = new EMGroupManager();
    private volatile EMChatManager chatManager = new EMChatManager();
    /** The server's session of the logged-in user and its chat name; null when no one is logged in. */
    private volatile String session;
    private volatile String currentUser;

    public static EMClient getInstance() {
        return INSTANCE;
    }

    /** The app's process starts: no one is logged in, and no listener is added yet. */
    public synchronized void init(Context context, EMOptions options) {
        session = null;
        currentUser = null;
        chatManager = new EMChatManager();
    }

    /** The SDK's own log; there is none here. */
    public void setDebugMode(boolean debug) {
    }

    public void login(final String userName, final String password, final EMCallBack callback) {
        start("chat login", () -> {
            if (session != null) {
                callback.onError(USER_ALREADY_LOGIN, "already logged in");
                return;
            }
            JsonObject reply;
            try {
                reply = call("login", "username", userName, "password", password);
            } catch (IOException e) {
                callback.onError(SERVER_NOT_REACHABLE, e.getMessage());
                return;
            }
            int code = reply.get("code").getAsInt();
            if (code != 0) {
                callback.onError(code, reply.has("msg") ? reply.get("msg").getAsString() : "login failed");
                return;
            }
            String started = reply.get("session").getAsString();
            EMChatManager manager;
            synchronized (this) {
                session = started;
                currentUser = userName;
                manager = chatManager;
            }
            start("chat poll", () -> poll(started, manager));
            callback.onSuccess();
        });
    }

    public void logout(boolean unbindToken, final EMCallBack callback) {
        final String ended;
        synchronized (this) {
            ended = session;
            session = null;
            currentUser = null;
            chatManager.clear();
        }
        start("chat logout", () -> {
            if (ended != null) {
                try {
                    call("logout", "session", ended);
                } catch (IOException e) {
                    System.err.println("chat: logout not told to the server: " + e.getMessage());
                }
            }
            callback.onSuccess();
        });
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    /** The chat name of the logged-in user, or null. */
    public String getCurrentUser() {
        return currentUser;
    }

    /** Asks the server for the session's new messages and hands them on, until the session ends. */
    private void poll(String polled, EMChatManager manager) {
        while (polled.equals(session)) {
            JsonObject reply = null;
            try {
                reply = call("poll", "session", polled);
            } catch (IOException e) {
                // The server is not reachable now: asked again in a second.
            }
            int code = reply == null ? SERVER_NOT_REACHABLE : reply.get("code").getAsInt();
            if (code == USER_NOT_LOGIN) {
                synchronized (this) {
                    if (polled.equals(session)) {
                        session = null;
                        currentUser = null;
                    }
                }
            } else if (code != 0) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
            } else if (polled.equals(session)) {
                manager.received(messages(reply));
            }
        }
    }

    /** The messages of the session's user, from the server; none when no one is logged in. */
    List<EMMessage> loadMessages() throws IOException {
        String asked = session;
        if (asked == null) {
            return new ArrayList<>();
        }
        return messages(call("messages", "session", asked));
    }

    /** Sends the text to the user of that chat name; answers the message as the server keeps it, or null when it was refused. */
    EMMessage send(String to, String text) throws IOException {
        String sending = session;
        if (sending == null) {
            return null;
        }
        JsonObject reply = call("send", "session", sending, "to", to, "text", text);
        return reply.get("code").getAsInt() == 0 ? message(reply) : null;
    }

    private static List<EMMessage> messages(JsonObject reply) {
        List<EMMessage> messages = new ArrayList<>();
        JsonArray list = reply.has("messages") ? reply.getAsJsonArray("messages") : new JsonArray();
        for (JsonElement row : list) {
            messages.add(message(row.getAsJsonObject()));
        }
        return messages;
    }

    private static EMMessage message(JsonObject row) {
        return new EMMessage(row.get("id").getAsLong(), row.get("from").getAsString(), row.get("to").getAsString(),
                new EMTextMessageBody(row.get("text").getAsString()));
    }

    /** POSTs the form (name, value, ...) to BASE/api/chat/METHOD of the server; answers its JSON reply. */
    private JsonObject call(String method, String... form) throws IOException {
        String base = setting("shortvideo.api.base");
        if (base == null || base.isEmpty()) {
            throw new IOException("chat service not reachable: the setting shortvideo.api.base is not set");
        }
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i + 1 < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        Request request = new Request.Builder()
                .url((base.endsWith("/") ? base : base + "/") + "api/chat/" + method).post(body.build()).build();
        try (Response response = http.newCall(request).execute()) {
            return new JsonParser().parse(response.body().string()).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IOException("chat service answered no chat reply", e);
        }
    }

    /** A device setting (android.os.SystemProperties), else the JVM's property of that name. */
    private static String setting(String name) {
        try {
            return (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, name);
        } catch (Exception e) {
            return System.getProperty(name);
        }
    }

    private static void start(String name, Runnable work) {
        Thread thread = new Thread(() -> {
            try {
                work.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }, name);
        thread.setDaemon(true);
        thread.start();
    }
}
