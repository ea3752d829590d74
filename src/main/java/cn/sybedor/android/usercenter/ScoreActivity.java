/*
 * Screen that shows the user's points total. onCreate requests service access with code 2028, and
 * onServiceReady then asks the account service for the points. PointsCallback posts the value, or
 * -1 on failure, to the handler as message 3019. showScore skips negative values, so after a
 * failure the label keeps its laid-out text.
 */
package cn.sybedor.android.usercenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import cn.sybedor.android.R;
import cn.sybedor.android.app.KpBasicActivity;
import cn.sybedor.android.log.Logger;
import cn.sybedor.android.service.ServiceProvider;
import cn.sybedor.android.service.aidl.IAccountService;
import cn.sybedor.android.service.aidl.ICallback;
import cn.sybedor.android.service.aidl.Result;

public class ScoreActivity extends KpBasicActivity implements Handler.Callback {
    private static final String TAG = "ScoreActivity";
    private TextView scoreView;

    Handler handler = new Handler(this);

    /**
     * The label is looked up before the request is made, so it is already set when any result
     * arrives.
     */
    private void initViews() {
        scoreView = (TextView) findViewById(R.id.label_score_value);

        callAfterReady(2028);
    }

    /**
     * Negative values mark a failure and leave the label unchanged; a score of 0 is shown as "0".
     */
    private void showScore(long score) {
        if (score >= 0 && scoreView != null)
            scoreView.setText(String.valueOf(score));
    }

    private void loadScore(ServiceProvider provider) {
        try {
            IAccountService service = provider.getService(IAccountService.class);
            if (service != null) {
                // Each request gets a new callback, which keeps a reference to this activity.
                service.getUserPoints(getAccount(), new PointsCallback(this));
            }
        } catch (Exception e) {
            Logger.e(TAG, "get user points error!", e);
            showScore(-1);
        }
    }

    @Override
    protected int getContainerViewId() {
        return R.layout.activity_score;
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean result = true;
        switch (msg.what) {
        case 3019:
            // msg.obj must be a Long. On success it is the callback's Result value, so a value of
            // any other type throws here.
            showScore(((Long) msg.obj).longValue());
            break;
        default:
            result = false;
            break;
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    public void onServiceReady(ServiceProvider provider,
            int what, Object... args) {

        switch (what) {
        case 2028:
            loadScore(provider);
            break;
        default:
            break;
        }
    }

    /**
     * Counts a non-null Result with no error as success; every other case posts -1L, so the
     * failure path always delivers a Long.
     */
    static class PointsCallback extends ICallback.Stub
    {
        final ScoreActivity activity;

        PointsCallback(ScoreActivity activity)
        {
            super();
            this.activity = activity;
        }

        @Override
        public void done(Result result)
        {
            if (result != null && result.getError() == null)
                activity.handler.obtainMessage(3019, result.getResult()).sendToTarget();
            else
                activity.handler.obtainMessage(3019, Long.valueOf(-1L)).sendToTarget();
        }
    }
}
