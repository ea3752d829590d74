/*
 * Wraps the Xiaomi push client as the app's PushHandler. start registers with the push service
 * once per instance and routes SDK logging into LogUtils; dispatch forwards parsed messages from
 * PushReceiver to the callback PushManager set. bindUserAsync and unbindUserAsync ask the app
 * server, on a background thread, to link or unlink the stored registration id, making up to two
 * attempts and recording success in the bound flag, so a call that finds the flag already in its
 * target state does nothing.
 */
package com.cyvolio.shortvideo.push.xiaomi;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.cyvolio.shortvideo.ShortVideoApplication;
import com.cyvolio.shortvideo.api.CommonResultResponse;
import com.cyvolio.shortvideo.api.push.MiPushService;
import com.cyvolio.shortvideo.common.http.HttpClientManager;
import com.cyvolio.shortvideo.common.http.YLCallImpl;
import com.cyvolio.shortvideo.common.utils.AppUtils;
import com.cyvolio.shortvideo.common.utils.LogUtils;
import com.cyvolio.shortvideo.common.utils.ConnectivityUtils;
import com.cyvolio.shortvideo.common.utils.ThreadUtils;
import com.cyvolio.shortvideo.push.PushCallback;
import com.cyvolio.shortvideo.push.PushContent;
import com.cyvolio.shortvideo.push.PushHandler;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class XiaomiPushManager implements PushHandler {
    public final static String TAG = XiaomiPushManager.class.getSimpleName();

    private static volatile XiaomiPushManager instance;
    private PushCallback listener;
    private Context context;
    /**
     * registered keeps start from registering twice; bound holds the last server state this
     * instance confirmed and is what isBound reports.
     */
    private AtomicBoolean registered;
    private AtomicBoolean bound;
    private MiPushService api;

    public static XiaomiPushManager getInstance() {
        if (instance == null) {
            synchronized (XiaomiPushManager.class) {
                if (instance == null) {
                    instance = new XiaomiPushManager();
                }
            }
        }
        return instance;
    }

    private XiaomiPushManager() {
        context = ShortVideoApplication.getInstance().getApplicationContext();
        registered = new AtomicBoolean(false);
        bound = new AtomicBoolean(false);
        HttpClientManager httpClientManager = HttpClientManager.getInstance(context);
        api = httpClientManager.getDefaultRetrofit().create(MiPushService.class);
    }

    /**
     * synchronized keeps bind and unbind from running at once and racing on bound. With retryCount
     * 2, two failed attempts take it to 1, then 0, and the loop ends with bound unchanged.
     */
    private synchronized void unbindUser(int retryCount) {
        LogUtils.verbose(TAG, "push unbind user!");
        // The condition is rechecked before each attempt, so losing the network between attempts
        // ends the loop early.
        while (retryCount > 0 && bound.get() && ConnectivityUtils.isNetworkAvailable(context)) {
            String pushId = context.getPackageName();
            String regId = PushPreferences.getRegId(context);
            String version = AppUtils.getAppVersion(context);
            // An empty id means registration has not completed, so there is nothing to unbind and
            // no attempt is spent.
            if (TextUtils.isEmpty(regId)) {
                break;
            }
            try {
                YLCallImpl<CommonResultResponse> call = api.unbindRegInfo(pushId, regId, version, "shortvideo", 0);
                call.setAsync(true);
                CommonResultResponse result = call.executeBody();
                // Success needs a non-null body with both code and result equal to 0; anything
                // else counts as a failed attempt.
                if (result != null && result.code == 0 && result.result == 0) {
                    bound.set(false);
                    break;
                }
            } catch (IOException e) {
                // A network error also counts as a failed attempt and falls through to the
                // decrement.
                LogUtils.verbose(TAG, "network failed:" + e.getMessage());
            }
            retryCount--;
        }
    }

    /**
     * Mirrors unbindUser but runs only while bound is false and sets it on a confirmed success.
     */
    private synchronized void bindUser(int retryCount) {
        LogUtils.verbose(TAG, "push bind user!");
        while (retryCount > 0 && !bound.get() && ConnectivityUtils.isNetworkAvailable(context)) {
            String pushId = context.getPackageName();
            String regId = PushPreferences.getRegId(context);
            String version = AppUtils.getAppVersion(context);
            if (TextUtils.isEmpty(regId)) {
                break;
            }
            try {
                YLCallImpl<CommonResultResponse> call = api.bindRegInfo(pushId, regId, version, "shortvideo", 0);
                call.setAsync(true);
                CommonResultResponse result = call.executeBody();
                if (result != null && result.code == 0 && result.result == 0) {
                    bound.set(true);
                    break;
                }
            } catch (IOException e) {
                LogUtils.verbose(TAG, "network failed:" + e.getMessage());
            }
            retryCount--;
        }
    }

    @Override
    public void start() {
        // getAndSet makes the check and the mark one atomic step, so concurrent calls register
        // only once; the flag is never reset, so start never registers a second time.
        if (!registered.getAndSet(true)) {
            LogUtils.verbose(TAG, "push registration!");
            MiPushClient.registerPush(context, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
            MiPushClient.resumePush(context, null);

            LoggerInterface newLogger = new LoggerInterface() {

                @Override
                public void setTag(String tag) {
                    // ignore
                }

                @Override
                public void log(String content, Throwable t) {
                    // Concatenation appends the throwable's toString, or "null", to the content.
                    LogUtils.verbose(TAG, content + t);
                }

                @Override
                public void log(String content) {
                    LogUtils.verbose(TAG, content);
                }
            };
            Logger.setLogger(context, newLogger);
        }
    }

    public void dispatch(PushContent message) {
        // A message arriving before setCallback has been called is dropped.
        if (listener != null) {
            listener.handle(message);
        }
    }

    @Override
    public void setCallback(PushCallback listener) {
        this.listener = listener;
    }

    public void bindUserAsync() {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                bindUser(2);
            }
        });
    }

    public void unbindUserAsync() {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                unbindUser(2);
            }
        });
    }

    public boolean isBound() {
        // Starts false for each new instance and changes only after a server call confirms a bind
        // or unbind.
        return bound.get();
    }
}
