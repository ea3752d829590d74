package cn.sybedor.android.setting;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A feedback message: who sends it (user id and reply address), what it says, the device it comes
 * from and the tail of the app's logs.
 */
public class FeedbackRequest {
    public long userId;
    public String email;
    public String content;
    public String deviceInfo;
    public FeedbackType type;
    public String logs;

    /** The message as the feedback server takes it. */
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("userId", userId);
        obj.put("email", email);
        obj.put("content", content);
        obj.put("deviceInfo", deviceInfo);
        obj.put("type", type == null ? null : type.name());
        obj.put("logs", logs);
        return obj;
    }
}
