package cn.sybedor.android.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.sybedor.android.R;
import cn.sybedor.android.app.BaseFragment;
import cn.sybedor.android.app.KpBasicActivity;
import cn.sybedor.android.log.Logger;
import cn.sybedor.android.sdk.model.SignInfo;
import cn.sybedor.android.service.ServiceProvider;
import cn.sybedor.android.service.aidl.IAccountService;
import cn.sybedor.android.service.aidl.ICallback;
import cn.sybedor.android.service.aidl.Result;
import cn.sybedor.android.service.aidl.UserInfo;
import cn.sybedor.android.setting.AboutActivity;
import cn.sybedor.android.setting.FeedbackActivity;
import cn.sybedor.android.util.CodeTimeStore;
import cn.sybedor.android.util.UrlEncryptor;
import cn.sybedor.android.utils.SizeFormatter;

/**
 * The user center of the drawer ("feature:user_center"): the account's name, space and points,
 * the daily check-in, the account's own pages (space, points, password, invitation, the web
 * account page opened with a fresh web token), about, feedback and logout. Service answers
 * arrive on binder threads and are posted to {@link #handler}.
 */
public class UserCenterFragment extends BaseFragment implements Handler.Callback {

    private static final String TAG = "UserCenterFragment";

    /** The web page of the account, opened signed with the account's web token. */
    static final String ACCOUNT_PAGE_URL = "https://www.netdisk.example/account/";

    Handler handler = new Handler(this);

    private TextView nameView;
    private TextView spaceView;
    private TextView pointsView;
    private TextView checkinView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_center, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nameView = (TextView) view.findViewById(R.id.user_name);
        spaceView = (TextView) view.findViewById(R.id.user_space);
        pointsView = (TextView) view.findViewById(R.id.user_points);
        checkinView = (TextView) registerClickView(view, R.id.user_checkin);
        registerClickView(view, R.id.user_item_space);
        registerClickView(view, R.id.user_item_score);
        registerClickView(view, R.id.user_item_password);
        registerClickView(view, R.id.user_item_invite);
        registerClickView(view, R.id.user_item_web);
        registerClickView(view, R.id.user_item_about);
        registerClickView(view, R.id.user_item_feedback);
        registerClickView(view, R.id.user_logout);
        String account = getAccount();
        nameView.setText(account == null ? "" : account);
        runServiceCommand(2022);
        runServiceCommand(2028);
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        if (activity != null) {
            activity.setTitle(R.string.title_user_center);
        }
    }

    @Override
    protected void onClick(View v) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.user_checkin) {
            v.setEnabled(false);
            runServiceCommand(2032);
        } else if (id == R.id.user_item_space) {
            startActivity(new Intent(activity, SpaceActivity.class));
        } else if (id == R.id.user_item_score) {
            startActivity(new Intent(activity, ScoreActivity.class));
        } else if (id == R.id.user_item_password) {
            startActivity(new Intent(activity, ChangePasswordActivity.class));
        } else if (id == R.id.user_item_invite) {
            Intent intent = new Intent();
            intent.setClassName(activity, "cn.sybedor.android.usercenter.InviteActivity");
            startActivity(intent);
        } else if (id == R.id.user_item_web) {
            runServiceCommand(2040, ACCOUNT_PAGE_URL);
        } else if (id == R.id.user_item_about) {
            startActivity(new Intent(activity, AboutActivity.class));
        } else if (id == R.id.user_item_feedback) {
            startActivity(new Intent(activity, FeedbackActivity.class));
        } else if (id == R.id.user_logout) {
            v.setEnabled(false);
            runServiceCommand(2041);
        }
    }

    @Override
    public void onServiceCommand(ServiceProvider provider, int cmd, Object... args) {
        try {
            IAccountService service = provider.getService(IAccountService.class);
            if (service == null) {
                onCommandFailed(cmd, null);
                return;
            }
            String account = getAccount();
            switch (cmd) {
            case 2022:
                UserInfo info = service.getUserInfo(account);
                if (info == null) {
                    service.updateUserInfo(account, new UserInfoLoadCallback(this));
                } else {
                    handler.obtainMessage(3008, info).sendToTarget();
                }
                break;
            case 2023:
                service.updateUserInfo(account, new UserInfoUpdateCallback(this));
                break;
            case 2028:
                service.getUserPoints(account, new PointsCallback(this));
                break;
            case 2032:
                service.checkin(account, new CheckinCallback(this));
                break;
            case 2040:
                service.getWebToken(account, new WebTokenCallback(this, (String) args[0]));
                break;
            case 2041:
                service.logout(account, new LogoutCallback(this));
                break;
            default:
                super.onServiceCommand(provider, cmd, args);
                break;
            }
        } catch (Exception e) {
            Logger.e(TAG, "service command " + cmd + " meet error!", e);
            onCommandFailed(cmd, e);
        }
    }

    private void onCommandFailed(int cmd, Throwable error) {
        if (cmd == 2032) {
            handler.obtainMessage(3007, 0, 0, null).sendToTarget();
        } else if (cmd == 2041) {
            onLogoutFailed(error);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (!isAdded()) {
            return true;
        }
        switch (msg.what) {
        case 3007:
            onCheckinResult((Result) msg.obj, msg.arg1 == 0);
            return true;
        case 3008:
            bindUserInfo((UserInfo) msg.obj);
            return true;
        case 3009:
            long points = ((Long) msg.obj).longValue();
            if (points >= 0) {
                pointsView.setText(String.valueOf(points));
            }
            return true;
        default:
            return false;
        }
    }

    private void bindUserInfo(UserInfo info) {
        if (info == null) {
            return;
        }
        String name = info.getName();
        if (TextUtils.isEmpty(name)) {
            name = info.getNickname();
        }
        if (TextUtils.isEmpty(name)) {
            name = info.getAccountName();
        }
        if (!TextUtils.isEmpty(name)) {
            nameView.setText(name);
        }
        long total = info.getTotalSpace();
        if (total > 0) {
            spaceView.setText(SizeFormatter.format(Math.max(0L, info.getUsedSpace())) + "/"
                    + SizeFormatter.format(total));
        }
    }

    /** A check-in today (or one already done today, -102) is stored; the points are read again. */
    private void onCheckinResult(Result result, boolean byUser) {
        checkinView.setEnabled(true);
        if (result == null || result.getError() != null || result.getResult() == null) {
            if (byUser) {
                showError(result == null ? null : result.getError(), null);
            }
            return;
        }
        int state = ((SignInfo) result.getResult()).state;
        if (state == 1 || state == -102) {
            CodeTimeStore.setLastCheckinTime(getActivity(), getAccount(),
                    System.currentTimeMillis());
            Toast.makeText(getActivity(), state == 1 ? R.string.toast_checkin_success
                    : R.string.toast_checkin_done, Toast.LENGTH_SHORT).show();
            runServiceCommand(2028);
        }
    }

    /** The user info was read again: it is shown. */
    void onUserInfoLoaded() {
        runServiceCommand(2022);
    }

    void onUserInfoFailed() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    Toast.makeText(getActivity(), R.string.toast_user_info_failed,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /** Opens the page in the app's own web screen. */
    void openUrl(final String url) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClassName(activity, "cn.sybedor.android.web.InnerWebActivity");
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });
    }

    /** Tells the error; with a url, the page is opened unsigned. */
    void showError(final Throwable error, final String url) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                String msg = error == null || TextUtils.isEmpty(error.getMessage())
                        ? getString(R.string.toast_request_failed) : error.getMessage();
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                if (url != null) {
                    openUrl(url);
                }
            }
        });
    }

    /** Logged out: every screen of the account closes and the app starts over. */
    void onSuccess() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity instanceof KpBasicActivity) {
                    ((KpBasicActivity) activity).onLogouted();
                }
            }
        });
    }

    private void onLogoutFailed(Throwable error) {
        showError(error, null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                View v = getView() == null ? null : getView().findViewById(R.id.user_logout);
                if (v != null) {
                    v.setEnabled(true);
                }
            }
        });
    }

    static void deliverLogoutFailed(UserCenterFragment fragment, Throwable error) {
        fragment.onLogoutFailed(error);
    }

    /**
     * Posts 3009 to the fragment's handler with the result data, or with -1L when the call failed or
     * returned nothing.
     */
    static class PointsCallback extends ICallback.Stub
    {
        final UserCenterFragment fragment;

        PointsCallback(UserCenterFragment fragment)
        {
            super();
            this.fragment = fragment;
        }

        @Override
        public void done(Result result)
        {
            if (result != null && result.getError() == null)
                fragment.handler.obtainMessage(3009, result.getResult()).sendToTarget();
            else
                fragment.handler.obtainMessage(3009, Long.valueOf(-1L)).sendToTarget();
        }
    }

    /**
     * On success, combines the returned string with url through UrlEncryptor and opens the outcome. On
     * error, passes the error and the unmodified url to showError.
     */
    static class WebTokenCallback extends ICallback.Stub
    {
        final UserCenterFragment fragment;
        final String url;

        WebTokenCallback(UserCenterFragment fragment, String pageUrl)
        {
            super();
            this.fragment = fragment;
            url = pageUrl;
        }

        @Override
        public void done(Result result)
        {
            if (result != null && result.getError() == null) {
                String finalUrl = UrlEncryptor.encrypt((String)result.getResult(), url);
                fragment.openUrl(finalUrl);
            } else {
                fragment.showError(result != null ? result.getError() : null, url);
            }
        }
    }

    /**
     * Posts the result data as 3008 only when the Result has no error; errors post nothing.
     */
    static class UserInfoUpdateCallback extends ICallback.Stub
    {
        final UserCenterFragment fragment;

        UserInfoUpdateCallback(UserCenterFragment fragment)
        {
            super();
            this.fragment = fragment;
        }

        @Override
        public void done(Result result)
        {
            if (result.getError() == null)
                fragment.handler.obtainMessage(3008, result.getResult()).sendToTarget();
        }
    }

    /**
     * Forwards every Result, success or not, as 3007 with arg1 0. SilentCheckinCallback sends the same
     * code with arg1 1.
     */
    static class CheckinCallback extends ICallback.Stub
    {
        final UserCenterFragment fragment;

        CheckinCallback(UserCenterFragment fragment)
        {
            super();
            this.fragment = fragment;
        }

        @Override
        public void done(Result result)
        {
            fragment.handler.obtainMessage(3007, 0, 0, result).sendToTarget();
        }
    }

    /**
     * Forwards every Result, success or not, as 3007 with arg1 1. CheckinCallback sends the same
     * code with arg1 0.
     */
    static class SilentCheckinCallback extends ICallback.Stub
    {
        final UserCenterFragment fragment;

        SilentCheckinCallback(UserCenterFragment fragment)
        {
            super();
            this.fragment = fragment;
        }

        @Override
        public void done(Result result)
        {
            fragment.handler.obtainMessage(3007, 1, 0, result).sendToTarget();
        }
    }

    /**
     * Reports only whether loading user info succeeded; the result data itself is not passed on.
     */
    static class UserInfoLoadCallback extends ICallback.Stub
    {
        final UserCenterFragment fragment;

        UserInfoLoadCallback(UserCenterFragment fragment)
        {
            super();
            this.fragment = fragment;
        }

        @Override
        public void done(Result result)
        {
            if (result != null && result.getError() == null)
                fragment.onUserInfoLoaded();
            else
                fragment.onUserInfoFailed();
        }
    }

    /**
     * Success calls onSuccess; a Result carrying an error passes that error to the fragment through
     * deliverLogoutFailed.
     */
    static class LogoutCallback extends ICallback.Stub
    {
        final UserCenterFragment fragment;

        LogoutCallback(UserCenterFragment fragment)
        {
            super();
            this.fragment = fragment;
        }

        @Override
        public void done(Result result)
        {
            if (result != null && result.getError() == null)
                fragment.onSuccess();
            else
                UserCenterFragment.deliverLogoutFailed(fragment, result != null ? result.getError() : null);
        }
    }
}
