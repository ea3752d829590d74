/*
 * Runs the home screen: it hosts a navigation drawer and swaps feature fragments into one
 * container, keeping the shown fragment's tag in currentTag across recreation. On first creation
 * onCreate binds backup for the account, asks the data provider to refresh the root path, and
 * opens the feature named by the launching intent. Every launch also schedules auto backup, may
 * request a daily check-in, and counts entries in per-account preferences so a one-time advice
 * dialog can be offered. The advice dialog's buttons lead to an app market or to feedback. Back
 * presses use a press-twice-to-exit rule that also opens the drawer.
 */
package cn.sybedor.android.home;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import cn.sybedor.android.R;
import cn.sybedor.android.app.DialogBuilder;
import cn.sybedor.android.app.DialogFragment;
import cn.sybedor.android.app.DrawerGuideListener;
import cn.sybedor.android.app.KpBasicActivity;
import cn.sybedor.android.app.SybedorApplication;
import cn.sybedor.android.backup.AutoBackup;
import cn.sybedor.android.backup.BackupBinder;
import cn.sybedor.android.log.Logger;
import cn.sybedor.android.p2p.P2pEntranceActivity;
import cn.sybedor.android.provider.BaseDataProvider;
import cn.sybedor.android.provider.FileUris;
import cn.sybedor.android.provider.NotifyMode;
import cn.sybedor.android.sdk.model.SignInfo;
import cn.sybedor.android.service.ServiceProvider;
import cn.sybedor.android.service.aidl.IAccountService;
import cn.sybedor.android.service.aidl.ICallback;
import cn.sybedor.android.service.aidl.Result;
import cn.sybedor.android.setting.FeedbackActivity;
import cn.sybedor.android.util.CodeTimeStore;
import cn.sybedor.android.util.MarketUtils;
import cn.sybedor.android.util.TimeFormatter;
import cn.sybedor.android.utils.NetworkUtils;
import cn.sybedor.android.utils.PreferenceUtils;
import cn.sybedor.android.utils.PreferencesEditor;
import cn.sybedor.android.web.InnerWebActivity;

public class HomeActivity extends KpBasicActivity implements DrawerGuideListener, NavigationDrawerCallbacks, DrawerActionListener {
	
	/**
	 * Preference keys for the advice-dialog bookkeeping; once the feedbacked flag is true, both
	 * counting and the dialog stop.
	 */
	private static String feedbackedFlag = "feedback:is_feedbacked";
	private static String firstEntryTime = "feedback:first_entry_time";
	private static String todayEntryCount = "feedback:today_entry_count";
	private static String totalEntryCount = "feedback:total_entry_count";
	
	private NavigationDrawerFragment navigationDrawer;
	/**
	 * Tag of the fragment shown in the container; switchFeature sets it, onSaveInstanceState saves
	 * it and onCreate restores it.
	 */
	private String currentTag;
	
	private long lastBackPressTime = 0;
	/**
	 * Set by dispatchKeyEvent for a back key release; onBackPressed clears it, which tells
	 * dispatchKeyEvent that the framework already handled the press.
	 */
	private boolean backKeyPending = false;
	
	// The stored value has the form "<date>=<count>"; the count only applies to today.
	private int getTodayEntryCount(PreferenceUtils pref, long now) {
		int count = 0;
		if (pref != null) {
			String data = pref.getString(todayEntryCount, null);
			if (!TextUtils.isEmpty(data)) {
				String[] datas = data.split("=");
				String today = TimeFormatter.formatDate(now);
				if (TextUtils.equals(datas[0], today) && datas[1] != null) {
					count = Integer.valueOf(datas[1]);
				}
			}
		}
		return count;
	}
	
	private void showAdviceDialog(Context context) {
		DialogBuilder b = new DialogBuilder(context);
		b.setTitle(R.string.dlg_title_advice);
		b.setMessage(R.string.dlg_msg_advice);
		b.setPositiveButton(R.string.btn_good);
		b.setNegativeButton(R.string.btn_bad);
		b.setCancelable(true);
		DialogFragment.showDialog(getSupportFragmentManager(), 
				"dlg:feedback_advice", b.build(), null);
	}
	
	/**
	 * Only a non-null result with no error is handled. State 1 shows a success toast, and state
	 * -102 is handled silently. Both record the check-in time, which stops scheduleCheckIn from
	 * requesting again that day; any other state records nothing.
	 */
	private ICallback checkInCallback = new ICallback.Stub() {
		@Override
		public void done(Result result) {
			boolean succeed = result != null 
					&& result.getResult() != null
					&& result.getError() == null;
			if (!succeed) {
				return;
			}
			int state = ((SignInfo) result.getResult()).state;
			switch (state) {
			case -102:
				break;
				
			case 1:
				HomeActivity.this.showToast(R.string.toast_auto_checkin_success);
				break;
				
			default:
				return;
			}
			
			CodeTimeStore.setLastCheckinTime(HomeActivity.this, 
					getAccount(), System.currentTimeMillis());
		}
	};
	
	/**
	 * Called from onServiceReady; failures to get the service or to call it are only logged.
	 */
	private void checkIn(ServiceProvider serviceProvider) {
		try {
			IAccountService service = serviceProvider.getService(IAccountService.class);
			if (service != null) {
				service.checkin(getAccount(), checkInCallback);
			}
		} catch (Exception e) {
			Logger.e("HomeActivity:curent_tag", "doCheckIn", e);
		}
	}
	
	/**
	 * Runs in onCreate before recordEntry, so the counts checked exclude the current launch. The
	 * dialog shows on Wi-Fi only when the first entry is over a day old, there was an earlier
	 * entry today, and at least six earlier entries exist. The flag is then committed so it is
	 * never shown again.
	 */
	private void showAdviceIfNeeded(PreferenceUtils pref) {
		if (pref == null) {
			return;
		}
		if (!NetworkUtils.isWifiConnected(this, false, false)
				|| pref.getBoolean(feedbackedFlag, false)) {
			return;
		}
		long now = System.currentTimeMillis();
		long interval = Math.abs(now - pref.getLong(firstEntryTime, 0));
		final int ONE_DAY = 24 * 60 * 60 * 1000;
		int todayCount = getTodayEntryCount(pref, now);
		int totalCount = pref.getInt(totalEntryCount, 0);
		if (interval > ONE_DAY && todayCount > 0 && totalCount > 5) {
			showAdviceDialog(this);
			pref.getEditor().putBoolean(feedbackedFlag, true).commit();
		}
	}
	
	/**
	 * Compares whole-day indexes counted from the epoch, so day boundaries fall at UTC midnight,
	 * not 24 hours after the last check-in. For example, a last check-in at 1.9 days and now at
	 * 2.5 days give indexes 1 and 2; their difference of 1 requests code 2032, which
	 * onServiceReady turns into checkIn.
	 */
	private void scheduleCheckIn() {
		if (NetworkUtils.isNetworkConnected(this)) {
			final long DAY = 24 * 60 * 60 * 1000;
			long now = System.currentTimeMillis();
			long lastTime = CodeTimeStore.getLastCheckinTime(this, getAccount());
			long tmp = now / DAY;
			tmp = Math.abs(tmp - (lastTime / DAY));
			if (tmp > 0) {
				callAfterReady(2032);
			}
		}
	}
	
	/**
	 * The first entry time is written only while unset (read default -1), and today's count is
	 * rewritten with today's date, so "D=3" on day D becomes "D=4". All three values commit
	 * together.
	 */
	private void recordEntry(PreferenceUtils pref) {
		if (pref == null) {
			return;
		}
		if (pref.getBoolean(feedbackedFlag, false)) {
			return;
		}
		long now = System.currentTimeMillis();
		long firstTime = pref.getLong(firstEntryTime, -1);
		PreferencesEditor editor = pref.getEditor();
		if (firstTime < 0) {
			editor.putLong(firstEntryTime, now);
		}
		int todayCount = getTodayEntryCount(pref, now);
		editor.putString(todayEntryCount, 
				TimeFormatter.formatDate(now) + "=" + (todayCount + 1));
		int totalCount = pref.getInt(totalEntryCount, 0);
		editor.putInt(totalEntryCount, totalCount + 1);
		editor.commit();
	}
	
	/**
	 * Falls back to a thank-you toast both when no market component is found and when launching it
	 * throws.
	 */
	private void openMarket() {
		ComponentName component = MarketUtils.findMarketComponent(this);
		if (component != null) {
			try {
				MarketUtils.launchMarket(this, component);
			} catch (Exception e) {
				Logger.d("HomeActivity", "open market fail", e);
				showToast(R.string.toast_thanks_for_support);
			}
		} else {
			showToast(R.string.toast_thanks_for_support);
		}
	}
	
	private void openFeedback() {
		Intent intent = new Intent(this, FeedbackActivity.class);
		startActivity(intent);
	}
	
	/**
	 * The guide fragment is reused by tag, or created if missing. The decor view gets an id so the
	 * transaction can add the fragment to the window root, above the drawer and content.
	 */
	@Override
	public void showCloseDrawerGuide() {
		FragmentManager fm = getSupportFragmentManager();
		Fragment f = fm.findFragmentByTag("feature:close_drawer_guide");
		if (f == null) {
			f = FragmentFactory.createFragment(fm, "feature:close_drawer_guide", null);
		}
		if (f != null && !f.isAdded()) {
			FragmentTransaction ft = fm.beginTransaction();
			getWindow().peekDecorView().setId(R.id.app_root_view);
			ft.add(R.id.app_root_view, f);
			ft.commit();
		}
	}

	public void onFeatureChanged(String tag) {
	}

	@Override
	public void setDrawerEnabled(boolean enable) {
		navigationDrawer.setDrawerIndicatorEnabled(enable);
	}
	
	/**
	 * The activity and p2p tags start other activities (p2p first asks for Wi-Fi through a dialog)
	 * and return false without touching the container. Any other tag detaches the current fragment
	 * and attaches the target or adds a newly created one. It returns true only when the shown
	 * fragment changed.
	 */
	@Override
	public boolean switchFeature(String tag, Bundle args) {
		if (TextUtils.isEmpty(tag)) {
			return false;
		}
		if (TextUtils.equals(tag, "feature:activity")) {
			Intent intent = new Intent(this, InnerWebActivity.class);
			intent.setData(Uri.parse("http://www.netdisk.example/h5/"));
			startActivity(intent);
			return false;
		} else if (TextUtils.equals(tag, "feature:p2p")) {
			if (!NetworkUtils.isWifiConnected(this, false, false)) {
				DialogBuilder b = new DialogBuilder(this);
				b.setTitle(R.string.dlg_title_wifi_not_connected);
				b.setMessage(R.string.dlg_msg_wifi_not_connected);
				b.setPositiveButton(R.string.btn_wifi_setup);
				b.setNegativeButton(R.string.btn_cancel);
				DialogFragment.showDialog(getSupportFragmentManager(), 
						"dlg:open_wifi", b.build(), null);
			} else {
				Intent intent = new Intent(this, P2pEntranceActivity.class);
				intent.putExtra("entrance", tag);
				startActivity(intent);
			}
			return false;
		}
		FragmentManager fm = getSupportFragmentManager();
		Fragment current = null;
		if (!TextUtils.isEmpty(currentTag)) {
			current = fm.findFragmentByTag(currentTag);
		}
		boolean newCreate = false;
		Fragment target = fm.findFragmentByTag(tag);
		if (target == null) {
			target = FragmentFactory.createFragment(fm, tag, args);
			newCreate = true;
		} else {
			// An existing fragment gets the new arguments before it is attached again.
			target.setArguments(args);
		}
		FragmentTransaction ft = fm.beginTransaction();
		// Detach rather than remove keeps the old fragment in the manager, so a later switch finds
		// it by tag instead of creating it anew.
		if (current != null && current != target) {
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.detach(current);
		}
		if (!newCreate) {
			ft.attach(target);
		} else if (!target.isAdded()){
			ft.add(R.id.container, target, tag);
		}
		ft.commit();
		currentTag = tag;
		if (navigationDrawer != null) {
			navigationDrawer.filterAdapter(currentTag);
		}
		return current != target;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		backKeyPending = event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP
				&& !event.isCanceled();
		boolean ret = super.dispatchKeyEvent(event);
		if (backKeyPending) {
			onBackPressed();
		}
		return ret;
	}

	@Override
	protected int getContainerViewId() {
		return R.layout.activity_home;
	}

	@Override
	public void onBackPressed() {
		backKeyPending = false;
		if (performOnBackPressed()) {
			return;
		}
		boolean cantBackIfOpenDrawer = getCallingActivity() != null;
		long now = SystemClock.elapsedRealtime();
		boolean exitIfOpenDrawer = !cantBackIfOpenDrawer &&
				(Math.abs(lastBackPressTime - now) > 3000);
		if (!exitIfOpenDrawer) {
			cancelToast();
			superOnBackPressed();
			if (!cantBackIfOpenDrawer) {
				Application app = getApplication();
				if (app instanceof SybedorApplication) {
					((SybedorApplication) app).sendExitBroadcast(-1);
				}
			}
		} else {
			lastBackPressTime = now;
			showToast(R.string.toast_click_to_exit, Toast.LENGTH_SHORT);
			if (navigationDrawer != null) {
				navigationDrawer.openDrawer();
			}
		}
	}
	
	@Override
	public void onClick(DialogFragment dialog, int which) {
		super.onClick(dialog, which);
		String tag = dialog.getTag();
		// The dialog is dismissed first; the action is then chosen by its tag and the button
		// pressed.
		dialog.dismiss();
		if (TextUtils.equals(tag, "dlg:open_wifi")) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				startActivity(intent);
			}
		} else if (TextUtils.equals(tag, "dlg:feedback_advice")) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				openMarket();
			} else if (which == DialogInterface.BUTTON_NEGATIVE) {
				openFeedback();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Binding and the root refresh run only on first creation, not when the activity is
		// recreated from saved state.
		if (savedInstanceState == null) {
			BackupBinder.getInstance(this).bind(this, getAccount());
			Uri uri = FileUris.generateAllUri("/", 0, 
					127, null, -1, 
					null, NotifyMode.AUTO, false);
			BaseDataProvider.call(getContentResolver(), 
					BaseDataProvider.getCallUri(), 
					"refresh_path", 
					uri.toString(), null);
		}
		FragmentManager fm = getSupportFragmentManager();
		navigationDrawer = (NavigationDrawerFragment) 
                fm.findFragmentById(R.id.navigation_drawer);
        // The drawer must be set up before switchFeature, which filters the drawer's adapter by
        // the new tag.
        navigationDrawer.setupDrawer(R.id.navigation_drawer, 
                (DrawerLayout) findViewById(R.id.drawer_layout));
        if (savedInstanceState == null) {
        	Intent intent = getIntent();
        	String tab = intent.getStringExtra("target");
        	if (!TextUtils.isEmpty(tab)) {
        		switchFeature(tab, intent.getBundleExtra("args"));
        	} else {
        		switchFeature("feature:sybedor", null);
        	}
        } else if (savedInstanceState.containsKey(CURENT_TAG)) {
        	currentTag = savedInstanceState.getString(CURENT_TAG);
        	navigationDrawer.filterAdapter(currentTag);
        }
        AutoBackup.schedule(this, getAccount());
        scheduleCheckIn();
        // Preference failures are logged and do not stop the activity from starting.
        try {
	        PreferenceUtils pref = PreferenceUtils.getInstance(this, getAccount());
	        showAdviceIfNeeded(pref);
	        recordEntry(pref);
        } catch (Exception e) {
            Logger.d("HomeActivity", "tip advice check fail", e);
        }
        // An intent carried in this extra is started on top, with FLAG_ACTIVITY_CLEAR_TOP, after
        // the home screen is set up.
        Intent from = (Intent) getIntent().getParcelableExtra(
                "LoadingActivity.intent");
        if (from != null) {
            from.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(from);
        }
	}
	
	@Override
	public boolean onCreatePanelMenu(int featureId, Menu menu) {
		// Suppresses the options menu while the drawer is open.
		if (navigationDrawer.isDrawerOpened()) {
			return false;
		}
		return super.onCreatePanelMenu(featureId, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button returns false here instead of going to the superclass handler.
		if (item.getItemId() == android.R.id.home) {
			return false;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private static final String CURENT_TAG = "HomeActivity:curent_tag";
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Nothing is saved for an empty tag, so onCreate restores only when the key is present.
		if (!TextUtils.isEmpty(currentTag)) {
			outState.putString(CURENT_TAG, currentTag);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onServiceReady(ServiceProvider serviceProvider,
			int requestCode, Object... params) {
		// Request code 2032 comes from scheduleCheckIn; other codes are ignored.
		switch (requestCode) {
		case 2032:
			checkIn(serviceProvider);
			break;
		}
	}
}
