package cn.sybedor.android.service.impl.authorize;

import cn.sybedor.android.app.AppContext;

/**
 * A call of the authorize screen that needs the services: once they can be reached it hands the
 * screen the app's service provider with the call id and its arguments.
 */
class CallTableDef implements Runnable {

    private final AuthorizeActivity mActivity;
    private final int mCall;
    private final Object[] mExtras;

    CallTableDef(AuthorizeActivity activity, int call, Object[] extras) {
        mActivity = activity;
        mCall = call;
        mExtras = extras;
    }

    @Override
    public void run() {
        if (mActivity.isFinishing()) {
            return;
        }
        AppContext app = (AppContext) mActivity.getApplication();
        mActivity.onTaskResult(app.getServiceProvider(), mCall, mExtras);
    }
}
