/*
 * Screen that shows used and total storage space, plus two dialogs that open an external app.
 * onCreate wires the views and requests service access with code 2022. refreshUser then either
 * reads the user info directly or requests an update, and either path posts message 3008 to the
 * handler, where showSpaceInfo formats the sizes. Both panel clicks open a dialog whose positive
 * button calls openWeixin, which launches the installed package's launcher screen or its QR-code
 * screen depending on its version code.
 */
package cn.sybedor.android.usercenter;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.sybedor.android.R;
import cn.sybedor.android.app.KpBasicActivity;
import cn.sybedor.android.app.DialogFragment;
import cn.sybedor.android.app.DialogBuilder;
import cn.sybedor.android.log.Logger;
import cn.sybedor.android.service.ServiceProvider;
import cn.sybedor.android.service.aidl.IAccountService;
import cn.sybedor.android.service.aidl.ICallback;
import cn.sybedor.android.service.aidl.Result;
import cn.sybedor.android.service.aidl.UserInfo;
import cn.sybedor.android.utils.SizeFormatter;

import java.util.List;

public class SpaceActivity extends KpBasicActivity implements Handler.Callback {
    private static final String TAG = "SpaceActivity";

    private static final String DLG_BIND_WEIXIN = "dlg:bind_weixin";

    private static final String DLG_WEIXIN_REWARD = "dlg:weixin_reward";

    private TextView usedSpaceView;
    private TextView totalSpaceView;

    /**
     * Package-visible so UserInfoUpdateCallback can post to it. Its messages run on the thread
     * that constructed the activity.
     */
    Handler handler = new Handler(this);

    private void initViews() {
        usedSpaceView = (TextView) findViewById(R.id.label_space_used);
        totalSpaceView = (TextView) findViewById(R.id.label_space_total);

        setupOnClick(R.id.panel_add_space_wixin);
        setupOnClick(R.id.panel_add_space_reward);
    }

    /**
     * The text is set only when used space is not -1 and total is above 0, so a total of 0 keeps
     * the existing labels. Each size goes through SizeFormatter, and the total gets a leading "/"
     * so the two labels read as used/total.
     */
    private void showSpaceInfo(UserInfo userInfo) {
        if (userInfo != null && usedSpaceView != null
                && totalSpaceView != null && userInfo != null) {
            long usedSpace = userInfo.getUsedSpace();
            long totalSpace = userInfo.getTotalSpace();
            if (usedSpace != -1 && totalSpace > 0) {
                String usedSpaceStr = SizeFormatter.format(usedSpace);
                String totalSpaceStr = SizeFormatter.format(totalSpace);

                usedSpaceView.setText(usedSpaceStr);
                totalSpaceView.setText("/" + totalSpaceStr);
            }
        }
    }

    /**
     * A non-null UserInfo returned directly is shown at once. Otherwise an update is requested and
     * its data arrives through UserInfoUpdateCallback. An empty account skips both.
     */
    private void refreshUser(ServiceProvider provider) {
        try {
            IAccountService service = provider.getService(IAccountService.class);
            String account = getAccount();
            if (service != null && !TextUtils.isEmpty(account)) {
                UserInfo info = service.getUserInfo(account);
                if (info == null)
                    updateUserInfo(provider);
                else
                    handler.obtainMessage(3008, info)
                            .sendToTarget();

            }
        } catch (Exception e) {
            Logger.e(TAG, "refreshUser meet error!", e);
        }
    }

    /**
     * This only requests service access with code 2022; refreshUser runs later, from
     * onServiceReady.
     */
    private void loadSpaceInfo() {
        callAfterReady(2022);
    }

    /**
     * Unlike refreshUser, this sends the account without checking whether it is empty.
     */
    private void updateUserInfo(ServiceProvider provider) {
        try {
            IAccountService service = provider.getService(IAccountService.class);
            String account = getAccount();
            if (service != null)
                service.updateUserInfo(account, new UserInfoUpdateCallback(this));

        } catch (Exception e) {
            Logger.e(TAG, "updateUserInfo meet error!", e);
        }
    }

    private static final String TENCENT_WECHAT_PACKAGE = "com.tencent.mm";

    private static final String QR_CODE_URL = "http://weixin.qq.com/r/FnUeBnjE2iWlrTxl9yAE";

    /**
     * openWeixin launches the app screen directly for version codes at or above this value, and
     * uses the QR-code intent for lower ones.
     */
    private static final int MIN_WECHAT_VERSION = 0x015e;

    private void openWeixin() {
        try {
            // Find the first installed WeChat package and its version
            String appPackage = TENCENT_WECHAT_PACKAGE;
            int version = -1;
            List<PackageInfo> infoList = getPackageManager()
                    .getInstalledPackages(PackageManager.GET_PERMISSIONS);
            // Takes the first installed package whose name ends with the constant, so a longer
            // name with that suffix also matches. If none matches, version stays -1 and the
            // QR-code branch runs with the default package name.
            for (PackageInfo info : infoList) {
                if (info.packageName.endsWith(TENCENT_WECHAT_PACKAGE)) {
                    version = info.versionCode;
                    appPackage = info.packageName;
                    break;
                }
            }

            if (version >= MIN_WECHAT_VERSION) {
                // Class name and extra target the app's launcher screen. NEW_TASK lets it start
                // outside this activity's task, and CLEAR_TOP brings an existing instance forward.
                Intent intent = new Intent("ikuaipan");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClassName(appPackage,
                        "com.tencent.mm.ui.LauncherUI");
                intent.putExtra("LauncherUI_From_Biz_Shortcut", true);
                startActivity(intent);
                return;
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(QR_CODE_URL));
                intent.setClassName(appPackage,
                        "com.tencent.mm.ui.qrcode.GetQRCodeInfoUI");
                // When the package is absent, this throws ActivityNotFoundException, which leads
                // to the not-installed toast below.
                startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            Logger.d(TAG, "not installed Weixin", e);
            showToast(R.string.toast_wei_xin_client_uninstall);
        }
    }

    @Override
    protected int getContainerViewId() {
        return R.layout.activity_space;
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean result = true;
        switch (msg.what) {
        case 3008:
            showSpaceInfo((UserInfo) msg.obj);
            break;

        default:
            result = false;
            break;
        }
        return result;
    }

    @Override
    protected Bundle onBuildDialogFragment(String tag) {
        DialogBuilder builder = new DialogBuilder(this);
        // Any tag other than the two dialog tags returns null. The two tags differ, so at most one
        // of the two checks builds a dialog.
        Bundle result = null;
        if (TextUtils.equals(tag, DLG_BIND_WEIXIN)) {
            result = builder.setTitle(R.string.dlg_title_bind_weixin)
                    .setMessage(R.string.dlg_msg_bind_weixin)
                    .setPositiveButton(R.string.btn_enter_weixin_app)
                    .setNegativeButton(R.string.btn_cancel)
                    .setCancelable(true).build();
        }
        if (TextUtils.equals(tag, DLG_WEIXIN_REWARD)) {
            result = builder.setTitle(R.string.dlg_title_weixin_reward)
                    .setMessage(R.string.dlg_msg_weixin_reward)
                    .setPositiveButton(R.string.btn_enter_weixin_app)
                    .setNegativeButton(R.string.btn_cancel)
                    .setCancelable(true).build();
        }
        return result;
    }

    @Override
    protected void onClick(View v) {
        switch (v.getId()) {
        case R.id.panel_add_space_wixin:
            showDialogFragment(DLG_BIND_WEIXIN);
            break;
        case R.id.panel_add_space_reward:
            showDialogFragment(DLG_WEIXIN_REWARD);
            break;
        default:
            break;
        }
    }

    /**
     * Either dialog's positive button leads to the same openWeixin call; the negative button or a
     * cancel does nothing.
     */
    @Override
    public void onClick(DialogFragment dialog, int which) {
        String tag = dialog.getTag();
        if ((TextUtils.equals(tag, DLG_BIND_WEIXIN) || TextUtils.equals(tag, DLG_WEIXIN_REWARD))
                && which == DialogInterface.BUTTON_POSITIVE) {
            openWeixin();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews runs before the load, so the text views exist by the time message 3008 is
        // handled; showSpaceInfo skips the update when they are null.
        initViews();
        loadSpaceInfo();
    }

    @Override
    public void onServiceReady(ServiceProvider provider,
            int what, Object... args) {
        // Only code 2022 is handled; any other code is ignored.
        switch (what) {
        case 2022:
            refreshUser(provider);
            break;
        default:
            break;
        }
    }

    /**
     * Posts the update's result as message 3008 only when it has no error, so after an error the
     * labels keep their content. handleMessage casts the posted object to UserInfo, so the Result
     * value must be of that type.
     */
    static class UserInfoUpdateCallback extends ICallback.Stub
    {
        final SpaceActivity activity;

        UserInfoUpdateCallback(SpaceActivity activity)
        {
            super();
            this.activity = activity;
        }

        @Override
        public void done(Result result)
        {
            if (result.getError() == null)
                activity.handler.obtainMessage(3008, result.getResult()).sendToTarget();
        }
    }
}
