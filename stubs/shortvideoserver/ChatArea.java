// Part of the replacement for the short-video API server (see ShortVideoServer): the chat identity
// of a user (user/getHuanXinUserInfo). Each user gets a chat name and password when first asked; the
// password is handed over as the app's ChatPrefs reads it back: AES (ECB, PKCS5 padding) with the
// user's secret key cut or padded with "0" to 16 characters, in Base64.
package shortvideoserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class ChatArea implements ShortVideoServer.Area {

    @Override
    public void register(ShortVideoServer server) {
        server.route("user/getHuanXinUserInfo", this::chatIdentity);
    }

    private JsonObject chatIdentity(Call call) throws Exception {
        JsonObject user = call.requireUser();
        if (!user.has("chatName")) {
            user.addProperty("chatName", "u" + user.get("uid").getAsString());
            user.addProperty("chatPassword", Store.randomHex(8));
        }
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
}
