/*
 * Runs the app's startup screen as a small state machine driven by handler messages: message 0
 * runs one-time init (version tracking, shortcut, old-package dialog, upgrade check), then
 * startTimeout arms message 1 (account check), message 3 (logo time elapsed) and message 2
 * (8-second failure). The step field records progress (1 init, 2 waiting for the account check, 3
 * checked, 4 ready, 5 launched), and it is saved and restored so runStep can resume after the
 * activity is recreated. tryLaunch goes on only once the logo time has passed and step is at least
 * 4. It then opens a requested in-app intent, the tour when there is no account, or the home
 * screen.
 */
package cn.sybedor.android.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sybedor.android.R;
import cn.sybedor.android.account.TourActivity;
import cn.sybedor.android.home.HomeActivity;
import cn.sybedor.android.log.AppInfoReport;
import cn.sybedor.android.log.BaseReport;
import cn.sybedor.android.log.LogReporter;
import cn.sybedor.android.log.Logger;
import cn.sybedor.android.sdk.model.VersionInfo;
import cn.sybedor.android.tools.AccountHelper;
import cn.sybedor.android.tools.ConfigManager;
import cn.sybedor.android.tools.ConfigNode;
import cn.sybedor.android.tools.UpgradeHelper;
import cn.sybedor.android.utils.AppInfoKey;
import cn.sybedor.android.utils.AppInfoUtils;
import cn.sybedor.android.utils.IoUtils;
import cn.sybedor.android.utils.PreferenceUtils;

import java.io.InputStream;

public class LoadingActivity extends FragmentActivity implements Handler.Callback,
        OnDialogCancelListener, OnDialogClickListener {
    /**
     * Current account; only a non-empty value lets tryLaunch open a target or the home screen, and
     * while it is null message 1 does nothing.
     */
    String account;

    StartupTask startupTask = null;
    
    private TextView stepText;

    private ImageView channelLogo;

    /**
     * Minimum time in ms the logo is shown, set by loadLogoDuration and never above 8000.
     */
    private long logoDuration = 2000;
    /**
     * elapsedRealtime when the current logo timer started; tryLaunch measures the shown time
     * against it.
     */
    private long stepStartTime = 0;
    private int step = 0;

    /**
     * Delivers messages to handleMessage on this activity's thread; codes 0 to 4 mean init,
     * account check, failure timeout, logo time elapsed and process exit.
     */
    final Handler handler = new Handler(this);

    /**
     * Resumes from a restored step: 0 starts init; 2 is set back to 1 so that startTimeout's
     * step<2 guard lets it re-arm; 3 re-arms both timers; 4 re-arms only the logo timer. Steps 1
     * and 5 post nothing.
     */
    private void runStep() {
        final int nStep = step;
        switch (nStep) {
        case 0:
            handler.sendEmptyMessage(0);
            break;
        case 2:
            setStep(1);
            startTimeout();
            break;
        case 3:
            stepStartTime = SystemClock.elapsedRealtime();
            handler.sendEmptyMessageDelayed(3, logoDuration);
            handler.sendEmptyMessageDelayed(2, 1000 * 8);
            break;
        case 4:
            stepStartTime = SystemClock.elapsedRealtime();
            handler.sendEmptyMessageDelayed(3, logoDuration);
            break;

        default:
            break;
        }
    }

    private void setStep(int nStep) {
        this.step = nStep;
        if (stepText != null) {
            stepText.setText("Step: " + nStep);
        }
    }

    private void reportEvent(BaseReport event) {
        if (event != null) {
            LogReporter.getInstance(this).report(event);
        }
    }

    /**
     * Always moves to step 3 and accepts; the argument is not read.
     */
    private boolean onAccountChecked(String isLogined) {
        setStep(3);
        return true;
    }

    /**
     * Default 2000 ms, replaced by the config's sleepTime when func_premiere is enabled, then by
     * the intent extra, then capped. Example: an extra of 10000 gives 8000, while 1500 stays 1500.
     */
    private void loadLogoDuration() {
        ConfigManager cm = ConfigManager.getInstance(this);
        ConfigNode premiere = cm.getNode("func_premiere");
        int duration = 2000;
        if (premiere != null && premiere.isEnabled()) {
            duration = premiere.getValue("sleepTime", 2000);
        }
        duration = getIntent().getIntExtra("LoadingActivity.logo_time", duration);
        logoDuration = Math.min(1000 * 8, duration);
    }

    private void loadLogoImage() {
        // Load logo
        ConfigManager cm = ConfigManager.getInstance(this);
        ConfigNode premiere = cm.getNode("func_premiere");
        if (premiere != null && premiere.isEnabled()) {
            InputStream stream = null;
            try {
                // Without a logo view in the layout, no asset is opened.
                if (channelLogo != null) {
                    String p = premiere.getString("logoPath");
                    stream = getAssets().open(p);
                    Bitmap bitmap = BitmapFactory
                            .decodeStream(stream);
                    // Marks the decoded bitmap as 240 dpi so it is scaled against the screen
                    // density when drawn.
                    bitmap.setDensity(240);
                    channelLogo.setImageBitmap(bitmap);
                    channelLogo.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                Logger.d("LoadingActivity", "Failed load channel icon.", e);
            } finally {
                IoUtils.safeClose("LoadingActivity", stream);
            }
        }

    }

    private void createShortcut() {
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));

        // 不允许重复创建
        shortcut.putExtra("duplicate", false);

        // 设置应用快捷方式的启动意图
        Intent shortcutIntent = new Intent("android.intent.action.MAIN");
        shortcutIntent.addCategory("android.intent.category.LAUNCHER");
        // The shortcut reopens this startup activity.
        shortcutIntent.setClass(this, this.getClass());
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

        Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(
                this, R.drawable.icon_logo);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

        // 发送广播，创建应用快捷方式
        sendBroadcast(shortcut);
    }

    /**
     * 检查应用快捷方式是否已存在
     *
     * @return true：已存在；false：不存在
     */
    private boolean shortcutExists() {
        boolean isInstallShortcut = false;
        final String AUTHORITY;

        // Picks the launcher settings authority by API level, using the older one below level 8.
        if (android.os.Build.VERSION.SDK_INT < 8) {
            AUTHORITY = "com.android.launcher.settings";
        } else {
            AUTHORITY = "com.android.launcher2.settings";
        }
        final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorites?notify=true");
        ContentResolver resolver = getContentResolver();
        Cursor cursor = null;

        try {
            // Matches only by the app-name title; a null cursor or zero rows counts as no
            // shortcut.
            cursor = resolver.query(CONTENT_URI, null, "title=?",
                    new String[] { getString(R.string.app_name) }, null);
            if (cursor != null && cursor.getCount() > 0) {
                isInstallShortcut = true;
            } else {
                isInstallShortcut = false;
            }
        } finally {
            IoUtils.safeClose("LoadingActivity", cursor);
        }
        return isInstallShortcut;
    }

    /**
     * Returns true only on a fresh install, when no version is stored. An update reports and
     * stores the new version but returns false, so doInit's first-install steps don't run again.
     * Example: stored 1.2, current 1.3 gives an update report with old version 1.2 and returns
     * false.
     */
    private boolean checkVersionChanged() {
        PreferenceUtils pref = PreferenceUtils.getInstance(this, null);
        String last = pref.getString("app:latestVersion", null);
        String current = AppInfoUtils.getInfo(this, AppInfoKey.APP_VERSION);
        if (TextUtils.isEmpty(last)) {
            // New install, report info
            reportEvent(new AppInfoReport(this, account, "init"));
            pref.getEditor()
                    .putString("app:latestVersion", current)
                    .commit();
            return true;
        } else if (!TextUtils.equals(last, current)) {
            // updated
            reportEvent(new AppInfoReport(this, account, "update")
                    .setOldVersion(last));
            pref.getEditor()
                    .putString("app:latestVersion", current)
                    .commit();
        }
        return false;
    }

    // Returns true if a dialog was shown, which must be answered before
    // going on.
    private boolean handleOldVersion() {
        PreferenceUtils pref = PreferenceUtils.getInstance(this, null);
        // Defaults to showing until the user picks the negative button in onClick.
        boolean show = pref.getBoolean("app:showUninstallOld", true);
        // check whether the old package is installed
        if (show && isPackageInstalled(this, "cn.wps.livespace")) {
            showUninstallDialog();
            return true;
        }
        return false;
    }

    private void showUninstallDialog() {
        DialogBuilder builder = new DialogBuilder(this);
        builder.setTitle(R.string.dlg_title_found_old_version);
        builder.setMessage(R.string.dlg_msg_found_old_version);
        builder.setPositiveButton(R.string.btn_uninstall);
        builder.setNegativeButton(R.string.btn_not_show_me);
        DialogFragment.showDialog(getSupportFragmentManager(),
                "uninstall_old", builder.build(), null);
    }

    /**
     * Returns false when it hands control elsewhere. The old-version dialog resumes through
     * onCancel or onClick, and the upgrade screen through onActivityResult; each path ends in
     * startTimeout.
     */
    private boolean doInit() {
        boolean next = true;
        setStep(1);
        if (this.checkVersionChanged()) {
            // Shortcut errors are swallowed so that startup goes on.
            try {
                if (!shortcutExists()) {
                    createShortcut();
                }
            } catch (Throwable e) {
                Logger.d("LoadingActivity", "Failed do shortcut feature.");
            }
            if (handleOldVersion()) {
                return false;
            }
        }
        UpgradeHelper uHelper = UpgradeHelper.getInstance((Context) this);
        // A null intent means no upgrade screen is needed.
        Intent intent = uHelper.createUpgradeIntent(false, uHelper.getLatestVersion());
        if (intent != null) {
            startActivityForResult(intent, REQUEST_UPGRADE);
            next = false;
        }
        return next;
    }

    /**
     * The step<2 guard makes repeat calls from the dialog, upgrade and uninstall paths arm the
     * timers only once. Old messages 3 and 2 are removed first, so a single logo timer and a
     * single failure timer stay pending.
     */
    private void startTimeout() {
        if (step < 2) {
            setStep(2);
            // Message 1 carries no object; handleMessage acts on it only if account is already
            // set.
            handler.sendEmptyMessage(1);
            stepStartTime = SystemClock.elapsedRealtime();
            handler.removeMessages(3);
            handler.removeMessages(2);
            handler.sendEmptyMessageDelayed(3, logoDuration);
            handler.sendEmptyMessageDelayed(2, 1000 * 8);
        }
    }

    private void prepareLaunch() {
        setStep(4);
        tryLaunch();
    }

    /**
     * Called both from the account path and by message 3, and only the later of the two gets past
     * the checks, because it needs the logo time elapsed and step 4 or more. Example: with
     * logoDuration 2000 and the account checked at 500 ms, this call returns, and message 3 at
     * 2000 ms completes the launch.
     */
    private void tryLaunch() {
        if (Math.abs(SystemClock.elapsedRealtime() - stepStartTime) < logoDuration) {
            return;
        }

        if (step < 4) {
            return;
        } else if (step == 5) {
            if (TextUtils.isEmpty(account)) {
                finish();
                return; // Don't allow tour again
            }
        }

        setStep(5);
        // Launch is committed, so the logo and failure timers are dropped.
        handler.removeMessages(3);
        handler.removeMessages(2);

        Intent i = getIntent();
        Intent wantGo = (Intent) i.getParcelableExtra("LoadingActivity.intent");
        // Only an intent that resolves into this package is honoured; anything else falls back to
        // the home path.
        if (wantGo != null && !targetsOwnActivity(wantGo)) {
            Logger.d("LoadingActivity", "Ignore target outside of app: " + wantGo);
            wantGo = null;
        }
        if (wantGo != null) {
            // User need to log in first.
            if (TextUtils.isEmpty(account)) {
                // With no account, the tour comes first; its result re-enters tryLaunch, which
                // then opens the saved target with the returned account.
                startActivityForResult(new Intent(this, TourActivity.class), REQUEST_TOUR);
            } else {
                try {
                    AccountHelper am = AccountHelper.getInstance(this);
                    am.setCurrentAccount(account);
                    wantGo.putExtra("account", account);
                    startActivity(wantGo);
                    finish();
                } catch (Exception e) {
                    Logger.d("LoadingActivity", "Failed go to " + wantGo, e);
                    Toast.makeText(this, getText(R.string.toast_app_start_wrong),
                            Toast.LENGTH_LONG).show();
                    finish();
                    // Exits after 3 s; onDestroy removes only messages 0 to 3, so this one
                    // survives finish.
                    handler.sendEmptyMessageDelayed(4, 3000);
                }
            }
        } else {
            if (TextUtils.isEmpty(account)) {
                // Copies the launch intent so its extras reach the tour or home screen; setting
                // flags to 0 drops the original launch flags.
                wantGo = new Intent(i);
                wantGo.setClass(this, TourActivity.class);
                wantGo.setFlags(0);
                startActivityForResult(wantGo, REQUEST_TOUR);
            } else {
                AccountHelper am = AccountHelper.getInstance(this);
                am.setCurrentAccount(account);
                wantGo = new Intent(i);
                wantGo.setClass(this, HomeActivity.class);
                wantGo.setFlags(0);
                wantGo.putExtra("account", account);
                startActivity(wantGo);
                finish();
            }
        }
    }

    /**
     * Resolves the target and accepts it only when the activity belongs to this package. It then
     * sets that component explicitly and clears the read and write URI grant flags.
     */
    private boolean targetsOwnActivity(Intent target) {
        ComponentName component = target.resolveActivity(getPackageManager());
        if (component == null || !TextUtils.equals(component.getPackageName(), getPackageName())) {
            return false;
        }
        target.setComponent(component);
        target.setFlags(target.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        return true;
    }

    public boolean isPackageInstalled(Context context, String pkgName) {
        boolean ret = false;
        try {
            // NameNotFoundException means the package is not installed, leaving false.
            ret = context.getPackageManager().getPackageInfo(pkgName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return ret;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case 0:
            if (doInit()) {
                startTimeout();
            }
            break;
        case 1:
            // Needs a non-null account and step 2, so a late or repeated message 1 after that
            // point does nothing.
            if (account != null && step == 2 && onAccountChecked((String) msg.obj)) {
                prepareLaunch();
            }
            break;
        case 2:
            // Fires 8 s after startTimeout unless tryLaunch removed it first.
            Toast.makeText(this, getText(R.string.toast_app_init_fail),
                    Toast.LENGTH_LONG).show();
            finish();
            handler.sendEmptyMessageDelayed(4, 3000);

            break;
        case 3:
            tryLaunch();
            break;
        case 4:
            System.exit(1);

        default:
            break;
        }
        return false;
    }

    private static final int REQUEST_TOUR = 2;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQUEST_TOUR:
        case 3:
            // Requests 2 and 3 return the account in the extra named account.
            String acc = data != null ? data.getStringExtra("account") : null;
            // A non-empty account is needed to go on.
            if (resultCode == Activity.RESULT_CANCELED || TextUtils.isEmpty(acc)) {
                this.finish();
            } else {
                this.account = acc != null ? acc : "";
                // After the tour, step is already 5 and the logo time has long passed, so
                // tryLaunch goes straight to the target or home with this account.
                tryLaunch();
            }
            break;
        case REQUEST_UPGRADE:
            // Finishes only when the result is not OK, the offered version code differs from the
            // installed one and upgradeType is 1; any other outcome resumes startup.
            int currentVC = Integer.parseInt(AppInfoUtils.getInfo(this,
                    AppInfoKey.APP_VERSION_CODE));
            VersionInfo info = data == null ? null : (VersionInfo) data.getParcelableExtra("data");
            if (resultCode != Activity.RESULT_OK
                    && info != null
                    && info.getVersionCode() != currentVC
                    && info.getUpgradeType() == 1) {
                this.finish();
            } else {
                startTimeout();
            }
            break;
        // Result of the uninstall screen started from onClick.
        case 5:
            startTimeout();
            break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    @Override
    public void onCancel(DialogFragment dialog) {
        // Dismissing the old-version dialog resumes startup like the negative button, without
        // saving the choice.
        if (TextUtils.equals(dialog.getTag(), "uninstall_old")) {
            startTimeout();
        }
    }

    @Override
    public void onClick(DialogFragment dialog, int which) {
        if (TextUtils.equals(dialog.getTag(), "uninstall_old")) {
            switch (which) {
            // Only this button stores the choice; the uninstall button resumes startup through its
            // result.
            case Dialog.BUTTON_POSITIVE:
                startActivityForResult(new Intent(Intent.ACTION_DELETE,
                        Uri.parse("package:cn.wps.livespace")), 5);
                break;
            case Dialog.BUTTON_NEGATIVE:
                PreferenceUtils.getInstance(this, null)
                        .getEditor()
                        .putBoolean("app:showUninstallOld", false)
                        .commit();
                startTimeout();
                break;
            default:
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        stepText = (TextView) findViewById(android.R.id.text1);
        channelLogo = (ImageView) findViewById(R.id.icon_channel_logo);

        loadLogoDuration();
        loadLogoImage();

        // Restored state resumes from the saved step through runStep instead of starting over.
        if (savedInstanceState != null) {
            account = savedInstanceState.getString("account");
            int oldStep = savedInstanceState.getInt("worker_step");
            setStep(oldStep);
        }

        // Without a restored account, StartupTask is started with this activity.
        if (account == null) {
            if (startupTask != null) {
                startupTask.cancel(true);
                startupTask = null;
            }
            startupTask = new StartupTask(this);
            startupTask.execute();
        }
        runStep();
    }

    @Override
    protected void onDestroy() {
        // Pending init, account and timer messages are dropped so that none runs after
        // destruction; message 4 is left so that a scheduled exit still happens.
        super.onDestroy();
        handler.removeMessages(3);
        handler.removeMessages(2);
        handler.removeMessages(0);
        handler.removeMessages(1);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("account", account);
        outState.putInt("worker_step", step);
    }

    private static final int REQUEST_UPGRADE = 4;
}
