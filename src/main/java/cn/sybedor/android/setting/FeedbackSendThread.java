package cn.sybedor.android.setting;

import android.widget.Toast;

import cn.sybedor.android.R;
import cn.sybedor.android.log.Logger;
import cn.sybedor.android.utils.DebugFlags;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts the feedback as JSON to the feedback server, then closes the progress on the screen:
 * thanks and the screen ends on success; a failure leaves the screen open with a toast.
 */
class FeedbackSendThread extends Thread {

    static final String FEEDBACK_URL = DebugFlags.getString("sybedor.feedback.url", "https://www.cloudbox.example/feedback");

    private final FeedbackActivity activity;
    private final FeedbackRequest request;

    FeedbackSendThread(FeedbackActivity activity, FeedbackRequest request) {
        super("FeedbackSendThread");
        this.activity = activity;
        this.request = request;
    }

    @Override
    public void run() {
        boolean sent = false;
        HttpURLConnection conn = null;
        try {
            byte[] body = request.toJson().toString().getBytes("UTF-8");
            conn = (HttpURLConnection) new URL(FEEDBACK_URL).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            int code = conn.getResponseCode();
            sent = code >= 200 && code < 300;
        } catch (Exception e) {
            Logger.e("FeedbackSendThread", "send feedback error", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        final boolean ok = sent;
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                activity.dismissProgress("prgs:submit_feedback");
                if (ok) {
                    activity.showToast(R.string.toast_thanks_for_support, Toast.LENGTH_SHORT);
                    activity.finish();
                } else {
                    activity.showToast(R.string.toast_feedback_failed, Toast.LENGTH_SHORT);
                }
            }
        });
    }
}
