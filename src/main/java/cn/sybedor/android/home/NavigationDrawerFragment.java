/*
 * Shows a navigation drawer: an expandable list of items from DrawerDataManager, plus a header
 * with the account name, portrait and storage use. The host activity must implement
 * NavigationDrawerCallbacks, and it must call setupDrawer once the fragment's view exists, because
 * that call creates the DrawerLayout wiring and the drawerToggle. Service work is requested with
 * runServiceCommand, and the same numbers are matched in onServiceCommand. User info found by the
 * service is posted to handler as message 3008, so bindUserInfo updates the views on the handler's
 * thread rather than on the service callback's thread. The content observer and broadcast receiver
 * registered in onCreateView are released in onDestroyView.
 */
package cn.sybedor.android.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.MaskDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.DrawerLayout.DrawerListener;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sybedor.android.R;
import cn.sybedor.android.app.BaseFragment;
import cn.sybedor.android.app.DialogCallbacks;
import cn.sybedor.android.app.DialogFragment;
import cn.sybedor.android.log.Logger;
import cn.sybedor.android.provider.KssUser;
import cn.sybedor.android.service.ConfigFactory;
import cn.sybedor.android.service.ServiceProvider;
import cn.sybedor.android.service.aidl.ICallback;
import cn.sybedor.android.service.aidl.IAccountService;
import cn.sybedor.android.service.aidl.IImageBackupService;
import cn.sybedor.android.service.aidl.Result;
import cn.sybedor.android.service.aidl.UserInfo;
import cn.sybedor.android.util.CodeTimeStore;
import cn.sybedor.android.utils.PreferenceUtils;
import cn.sybedor.android.utils.SizeFormatter;
import cn.sybedor.android.utils.cache.ImageCache;
import cn.sybedor.android.utils.cache.ImageLoadCallback;
import cn.sybedor.android.utils.cache.KscProtraitLoader;
import cn.sybedor.android.widget.AlertDialog;
import cn.sybedor.android.widget.DialogBuilder;
import cn.sybedor.android.widget.ExpandableListUtils;

/**
 * Fragment used for managing interactions for and presentation of a navigation
 * drawer.
 */
public class NavigationDrawerFragment extends BaseFragment implements
		Handler.Callback, DrawerListener, ExpandableListView.OnChildClickListener,
		ExpandableListView.OnGroupClickListener, DialogCallbacks, NavigationCallbackListener {

	/**
	 * Bound to the looper of the thread that constructs the fragment, with this fragment as the
	 * callback. Both refreshUser and the updateUserInfo callback send message 3008 here.
	 */
	Handler handler = new Handler(this);

	/**
	 * Host activity cast in onAttach and cleared in onDetach, so item clicks after detach close
	 * the drawer but report nothing.
	 */
	private NavigationDrawerCallbacks callbacks;

	private ExpandableListView drawerList;
	private DrawerLayout drawerLayout;
	private View drawerView;

	DrawerAdapter adapter;
	ActionBarDrawerToggle drawerToggle;

	private CharSequence savedTitle;

	PreferenceUtils preferences;

	/**
	 * Action string of the most recent drawer or header selection, or null when the clicked item
	 * has no action.
	 */
	private String pendingFeature;

	private TextView nameView;
	ImageView portraitView;
	private View spaceView;
	private TextView spaceTotalView;
	private TextView spaceUsedView;
	/**
	 * Created on the first portrait load and reused for every later load.
	 */
	private ImageLoadCallback portraitCallback;

	private ContentObserver accountObserver;
	private BroadcastReceiver newNotifyReceiver;

	public NavigationDrawerFragment() {

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the interface fails at attach time, with a message
			// naming the required interface.
			callbacks = (NavigationDrawerCallbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement "
					+ "NavigationDrawerCallbacks.");
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		boolean handled = true;
		switch (msg.what) {
		// Carries a UserInfo from refreshUser or from the updateUserInfo service callback; any
		// other message is reported as not handled.
		case 3008:
			UserInfo userInfo = (UserInfo) msg.obj;
			bindUserInfo(userInfo);
			break;
		default:
			handled = false;
			break;
		}
		return handled;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = PreferenceUtils.getInstance(getActivity(),
				getAccount());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Registered with descendants enabled, so changes under any child URI of the user content
		// URI also notify the observer.
		accountObserver = new AccountObserver(this, handler);
		getActivity().getContentResolver().registerContentObserver(
				KssUser.getContentUri(), true, accountObserver);
		// The broadcast action is read from the app config rather than fixed in code, and the same
		// string is used for both the receiver and its filter.
		String action = ConfigFactory.getConfig(getActivity()).getAction(
				"NEW_NOTIFY");
		newNotifyReceiver = new NewNotifyReceiver(this, action);
		IntentFilter newNotifyFilter = new IntentFilter(action);
		getActivity().registerReceiver(newNotifyReceiver, newNotifyFilter);
		return inflater.inflate(R.layout.fragment_navigation_drawer, container,
				false);
	}

	@Override
    public void onDestroyView() {
        getActivity().getContentResolver().unregisterContentObserver(
                accountObserver);
        getActivity().unregisterReceiver(newNotifyReceiver);
        super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		callbacks = null;
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		if (null != drawerToggle) {
			drawerToggle.onDrawerClosed(drawerView);
		}
		restoreTitle();
		notifyDrawerState("hide");

		// The flag is cleared before the listener is told, so one set flag causes only one
		// onAutoBackupDone call.
		if (CodeTimeStore.isNewFlagSet(getActivity())) {
			CodeTimeStore.setNewFlag(getActivity(), false);
			notifyAutoBackupDone();
		}
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		if (null != drawerToggle) {
			// The list refresh happens only after setupDrawer has created drawerToggle.
			drawerToggle.onDrawerOpened(drawerView);
			adapter.notifyDataSetChanged();
		}
		saveTitleAndSetAppName();
		notifyDrawerState("show");
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
		if (null != drawerToggle) {
			drawerToggle.onDrawerSlide(drawerView, slideOffset);
		}
	}

	@Override
	public void onDrawerStateChanged(int newState) {
		if (null != drawerToggle) {
			drawerToggle.onDrawerStateChanged(newState);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// While the indicator is on, the toggle's answer is returned even when it is false. The
		// superclass is asked only when the indicator is off.
		if (drawerToggle.isDrawerIndicatorEnabled()) {
			return drawerToggle.onOptionsItemSelected(item);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The key defaults to true and is written false before the check runs, so the backup guide
		// check (command 2030) happens at most once per preferences store.
		if (preferences.getBoolean("NavigationDrawer:auto_backup_guide", true)) {
			preferences.edit()
					.putBoolean("NavigationDrawer:auto_backup_guide", false)
					.commit();
			runServiceCommand(2030);
		}

		initViews(view);

		// The adapter takes its items from the shared DrawerDataManager, with this fragment
		// registered as its listener.
		DrawerDataManager ddm = DrawerDataManager.getInstance(view.getContext());
		ddm.register(this);
		adapter = new DrawerAdapter(getLayoutInflater(savedInstanceState),
				getAccount(), ddm.getItems());
		drawerList.setAdapter(adapter);

		super.onViewCreated(view, savedInstanceState);
	}

	private void initViews(View view) {
	    drawerList = (ExpandableListView) view.findViewById(R.id.drawerList);
		drawerList.setOnGroupClickListener(this);
		drawerList.setOnChildClickListener(this);
		ExpandableListUtils.setup(drawerList);

		registerClickView(view, R.id.person_layout);

		portraitView = (ImageView) view.findViewById(R.id.portrait);
		nameView = (TextView) view.findViewById(R.id.name);

		spaceView = view.findViewById(R.id.space);
		spaceTotalView = (TextView) view.findViewById(R.id.space_total);
		spaceUsedView = (TextView) view.findViewById(R.id.space_used);

		Resources res = view.getResources();
		// A masked default portrait stays in place until bindUserInfo loads a real one.
		portraitView.setImageDrawable(new MaskDrawable(res
				.getDrawable(R.drawable.portrait_default_org), res
				.getDrawable(R.drawable.portrait_mask)));
		// A third-party login account is shown by its localized label; for example, an account
		// ending in "[qq]" displays R.string.account_qq. This suffix test is case-sensitive, while
		// bindUserInfo lowercases the name first.
		String name = getAccount();
		if (name.endsWith("[weibo]")) {
			name = getString(R.string.account_weibo);
		} else if (name.endsWith("[xiaomi]")) {
			name = getString(R.string.account_xiaomi);
		} else if (name.endsWith("[qq]")) {
			name = getString(R.string.account_qq);
		}
		nameView.setText(name);
		// Command 2022 asks the service for cached user info to fill in the header.
		runServiceCommand(2022);
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// A child position of -1 tells findItem to use the group row itself. Returning false lets
		// the list expand or collapse the group normally.
		return handleItemClick(parent.getContext(), groupPosition, -1);
	}

	/**
	 * The display name falls back in order: name, then nickname, then account name, then the
	 * account's suffix label. The header text changes only when the result is non-empty.
	 */
	private void bindUserInfo(UserInfo info) {
		String name = info.getName();
		if (TextUtils.isEmpty(name)) {
			name = info.getNickname();
		}
		if (TextUtils.isEmpty(name)) {
			name = info.getAccountName();
		}
		if (TextUtils.isEmpty(name)) {
			name = getAccount().toLowerCase();
			if (name.endsWith("[weibo]")) {
				name = getString(R.string.account_weibo);
			} else if (name.endsWith("[xiaomi]")) {
				name = getString(R.string.account_xiaomi);
			} else if (name.endsWith("[qq]")) {
				name = getString(R.string.account_qq);
			}
		}
		if (!TextUtils.isEmpty(name)) {
			nameView.setText(name);
		}

		long total = info.getTotalSpace();
		long used = info.getUsedSpace();
		// Used space is clamped, so a service value of -5 is shown as the formatted size of 0.
		// When total is 0 or less, the whole space row is hidden.
		used = Math.max(0L, used);
		spaceTotalView.setText("/" + SizeFormatter.format(total));
		spaceUsedView.setText(SizeFormatter.format(used));
		spaceView.setVisibility(total > 0 ? View.VISIBLE : View.GONE);

		Context context = portraitView.getContext();
		// The image cache is looked up as an application-level system service by name. When it is
		// absent, or the URL is empty, the current portrait is kept.
		ImageCache imageCache = (ImageCache) context
				.getApplicationContext().getSystemService(
						"ImageCacheService");
		String url = info.getPortraitUrl();
		if (!TextUtils.isEmpty(url) && null != imageCache) {
			Uri uri = KscProtraitLoader.portraitUri.buildUpon()
					.appendQueryParameter("url", url).build();
			if (null == portraitCallback) {
				portraitCallback = new PortraitCallback(this, context, context);
			}
			Drawable drawable = imageCache.loadImage(uri,
					portraitView.getWidth(), portraitView.getHeight(),
					ImageView.ScaleType.CENTER_CROP, portraitCallback);
			// A non-null drawable is shown right away with the portrait mask. A null return leaves
			// the current image unchanged.
			if (null != drawable) {
				portraitView
						.setImageDrawable(new MaskDrawable(drawable, context
								.getResources().getDrawable(
										R.drawable.portrait_mask)));
			}
		}
	}

	private ActionBar getSupportActionBarSafe() {
		// Returns null once the fragment is detached. The cast assumes the host is an
		// ActionBarActivity.
		ActionBarActivity activity = (ActionBarActivity) getActivity();
		return null == activity ? null : activity.getSupportActionBar();
	}

	public boolean isDrawerOpened() {
		return null != drawerLayout && drawerLayout.isDrawerOpen(drawerView);
	}

	public void openDrawer() {
		if (null != drawerLayout && null != drawerView) {
			drawerLayout.openDrawer(drawerView);
		}
	}

	void filterAdapter(String tag) {
		if (null != adapter) {
			adapter.filter(tag);
		}
	}

	/**
	 * Turning the indicator off also locks the drawer closed, so it cannot be swiped open either.
	 */
	public void setDrawerIndicatorEnabled(boolean toolbarIndicator) {
		drawerToggle.setDrawerIndicatorEnabled(toolbarIndicator);
		drawerLayout
				.setDrawerLockMode(toolbarIndicator ? DrawerLayout.LOCK_MODE_UNLOCKED
						: DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	/**
	 * Users of this fragment must call this method to set up the drawer states.
	 * 
	 * @param fragmentId
	 *            The android:id of this fragment in its activity's layout.
	 * @param drawerLayout
	 *            The DrawerLayout containing this fragment's UI.
	 */
	public void setupDrawer(int fragmentId, DrawerLayout drawerLayout) {
		// Must run after onCreate, because it reads preferences, and after the activity has the
		// fragment's view in its hierarchy.
		drawerView = getActivity().findViewById(fragmentId);
		this.drawerLayout = drawerLayout;

		this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);

		ActionBar actionBar = getSupportActionBarSafe();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		// The toggle uses the green drawer icon and the open/close description strings, and it
		// drives the action bar home button enabled just above.
		drawerToggle = new ActionBarToggle(this, getActivity(),
				drawerLayout, R.drawable.ic_drawer_green,
				R.string.navigation_drawer_open,
				R.string.navigation_drawer_close);

		// If the user hasn't 'learned' about the drawer, open it.
		if (!preferences.getBoolean("NavigationDrawer:learned", false)) {
			this.drawerLayout.openDrawer(drawerView);
		}

		this.drawerLayout.post(new DrawerOpenRunnable(this));

		// Drawer events are routed through this fragment, which forwards them to drawerToggle and
		// also manages the title.
		this.drawerLayout.setDrawerListener(this);
	}

	private void saveTitleAndSetAppName() {
		Activity activity = getActivity();
		if (null != activity) {
			// Keeps the screen title from before the drawer opened, so restoreTitle can put it
			// back on close.
			savedTitle = activity.getTitle();
			activity.setTitle(R.string.app_name);
		}
	}

	private void restoreTitle() {
		// savedTitle is null after a navigation that the host consumed, so closing the drawer then
		// keeps whatever title the new destination set.
		if (null != savedTitle) {
			Activity activity = getActivity();
			if (null != activity) {
				activity.setTitle(savedTitle);
			}
		}
	}

	@Override
	protected void onClick(View v) {
		switch (v.getId()) {
		case R.id.person_layout:
			if (null != drawerLayout) {
				drawerLayout.closeDrawer(drawerView);
			}
			// Same flow as handleItemClick, but with the fixed user center action.
			boolean consume = false;
			if (null != callbacks) {
				pendingFeature = "feature:user_center";
				consume = callbacks.onNavigationItemSelected(
						pendingFeature, null);
			}
			if (consume) {
				savedTitle = null;
			}
			break;
		}
	}

	private boolean handleItemClick(Context context, int groupPosition, int childPosition) {
		if (null == adapter) {
			return false;
		}
		// A missing item, or an item with no action, returns false without closing the drawer.
		DrawerItem item = adapter.findItem(groupPosition, childPosition);
		pendingFeature = null == item ? null : item.getAction();
		if (TextUtils.isEmpty(pendingFeature)) {
			return false;
		}
		// The drawer is closed before the host is told, so closing happens whether or not the
		// selection is consumed.
		if (null != drawerLayout) {
			drawerLayout.closeDrawer(drawerView);
		}
		boolean consume = false;
		if (null != callbacks) {
			// Choosing the activity entry clears its stored flag and tells the adapter to update
			// its features.
			if (TextUtils.equals(pendingFeature, "feature:activity")) {
				CodeTimeStore.setActivityFlag(context, false);
				if (null != adapter) {
					adapter.updateFeatures(context, false);
				}
			}
			consume = callbacks.onNavigationItemSelected(
					pendingFeature, null);
		}
		if (consume) {
			savedTitle = null;
		}

		return consume;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		return handleItemClick(parent.getContext(), groupPosition, childPosition);
	}

	@Override
	public void onServiceCommand(ServiceProvider provider, int cmd,
			Object... args) {
		// Command 2031 expects args[0] to be a Boolean, as sent by the guide dialog's positive
		// button.
		switch (cmd) {
		case 2022:
			refreshUser(provider);
			break;
		case 2030:
			checkAutoImageBackup(provider);
			break;
		case 2031:
			setAutoImageBackup(provider, (Boolean) args[0]);
			break;
		case 2023:
			updateUserInfo(provider);
			break;
		default:
			super.onServiceCommand(provider, cmd, args);
			break;
		}
	}

	private void refreshUser(ServiceProvider provider) {
		try {
			IAccountService aService = provider
					.getService(IAccountService.class);
			String accountName = getAccount();
			// Nothing is fetched when the service is missing or the account name is empty.
			if (null != aService && !TextUtils.isEmpty(accountName)) {
				UserInfo userInfo = aService.getUserInfo(accountName);
				// With no cached info, an asynchronous update is requested instead; its callback
				// posts the same 3008 message.
				if (null == userInfo) {
					updateUserInfo(provider);
				} else {
					handler.obtainMessage(3008, userInfo)
							.sendToTarget();
				}
			}
		} catch (Exception e) {
			// Failures are only logged, so the header keeps its default name and portrait.
			Logger.e("NavigationDrawerFragment", "refreshUser meet error!", e);
		}
	}

	private void updateUserInfo(ServiceProvider provider) {
		try {
			IAccountService aService = provider
					.getService(IAccountService.class);
			String accountName = getAccount();
			if (null != aService) {
				aService.updateUserInfo(accountName, new ICallback.Stub() {
					@Override
					public void done(Result ret) {
						// Only error-free results reach the header; a failed update leaves the
						// header unchanged.
						if (null == ret.getError()) {
							handler.obtainMessage(3008,
									ret.getResult()).sendToTarget();
						}
					}

				});
			}
		} catch (Exception e) {
			Logger.e("NavigationDrawerFragment", "updateUserInfo meet error!", e);
		}
	}

	private void checkAutoImageBackup(ServiceProvider provider) {
		boolean isAutoBackup = false;
		try {
			IImageBackupService iibService = provider
					.getService(IImageBackupService.class);
			if (null != iibService) {
				isAutoBackup = iibService.isBackupAuto(getAccount());
			}
		} catch (Exception e) {
			Logger.e("NavigationDrawerFragment", "is auto image backup meet error!", e);
		}
		// isAutoBackup stays false when the service is missing or throws, so in those cases the
		// guide dialog is still shown.
		if (!isAutoBackup) {
			DialogFragment.showDialog(getFragmentManager(),
					"dlg:auto_backup_guide", null, this);
		}
	}

	private void setAutoImageBackup(ServiceProvider provider,
			boolean autoBackup) {
		try {
			IImageBackupService iibService = provider
					.getService(IImageBackupService.class);
			if (null != iibService) {
				iibService.setBackupAuto(getAccount(), autoBackup);
			}
		} catch (Exception e) {
			Logger.e("NavigationDrawerFragment", "set auto image backup meet error!", e);
		}
	}

	@Override
	public AlertDialog createDialog(DialogFragment df, Bundle savedInstanceState) {
		AlertDialog dlg = null;
		String tag = df.getTag();
		// Only the auto backup guide tag gets a dialog; for any other tag this returns null. The
		// DialogFragment is the listener for both buttons, which sends the choices to
		// onClick(DialogFragment, int).
		if (TextUtils.equals(tag, "dlg:auto_backup_guide")) {
			FragmentActivity ctx = df.getActivity();
			DialogBuilder builder = new DialogBuilder(ctx);
			builder.setPositiveButton(R.string.btn_open_backup, df);
			builder.setNegativeButton(R.string.btn_cancel, df);
			df.setCancelable(true);
			View v = LayoutInflater.from(builder.getContext()).inflate(
					R.layout.panel_dlg_auto_backup_guide, null);
			builder.setView(v);
			dlg = builder.create();
		}
		return dlg;
	}

	@Override
	public boolean prepareDialog(DialogFragment df, AlertDialog dialog,
			Bundle dialogArgs) {
		String tag = df.getTag();
		if (TextUtils.equals(tag, "dlg:auto_backup_guide")) {
			Context ctx = dialog.getContext();
			// Resets the buttons and inflates a fresh guide panel each time the dialog is
			// prepared, matching what createDialog built.
			dialog.setButton(DialogInterface.BUTTON_POSITIVE,
					ctx.getText(R.string.btn_open_backup), df);
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					ctx.getText(R.string.btn_cancel), df);
			View v = LayoutInflater.from(ctx).inflate(
					R.layout.panel_dlg_auto_backup_guide, null);
			dialog.setView(v);
			return true;
		}
		return false;
	}

	@Override
	public void onClick(DialogFragment df, int which) {
		String tag = df.getTag();
		if (TextUtils.equals(tag, "dlg:auto_backup_guide")) {
			// Only the positive button turns automatic image backup on through command 2031;
			// cancel changes nothing.
			if (which == DialogInterface.BUTTON_POSITIVE) {
				runServiceCommand(2031, true);
			}
		}
	}

	@Override
	public boolean shouldCreateDialog(DialogFragment df, Bundle dialogArgs) {
		String tag = df.getTag();
		if (TextUtils.equals(tag, "dlg:auto_backup_guide")) {
			return true;
		}
		return false;
	}

	private DrawerActionListener getDrawerCallbacks() {
		FragmentActivity activity = getActivity();
		// The listener is optional: a host that does not implement DrawerActionListener gets no
		// onAutoBackupDone calls.
		return null != activity && activity instanceof DrawerActionListener ? (DrawerActionListener) activity
				: null;
	}

	private void notifyAutoBackupDone() {
		DrawerActionListener listener = getDrawerCallbacks();
		if (null != listener) {
			listener.onAutoBackupDone();
		}
	}

	@Override
	protected boolean isActionBarAvailable() {
		return false;
	}

}
