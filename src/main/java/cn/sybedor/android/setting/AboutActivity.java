/*
 * Shows the app version and user terms, and turns one button into either a version check or an
 * upgrade launcher. initViews keeps latestVersion only when it is newer than the installed build,
 * and onClick uses that to choose between checkVersion and startUpgrade. Handler messages 4101 and
 * 4102 set the button to its no-upgrade or update state.
 */
package cn.sybedor.android.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.sybedor.android.R;
import cn.sybedor.android.app.KpBasicActivity;
import cn.sybedor.android.sdk.model.VersionInfo;
import cn.sybedor.android.tools.ConfigManager;
import cn.sybedor.android.tools.UpgradeHelper;
import cn.sybedor.android.util.UpgradeListener;
import cn.sybedor.android.utils.AppInfoKey;
import cn.sybedor.android.utils.AppInfoUtils;

public class AboutActivity extends KpBasicActivity implements Handler.Callback {
	VersionInfo latestVersion;
	private TextView versionLabel;
	Handler handler;
	private TextView treatyText;
	private Button checkButton;
	private UpgradeListener checkListener = new UpgradeCheckCallback(this);

	public AboutActivity() {
		// Handler(Callback) binds to the looper of the constructing thread, and handleMessage here
		// receives its messages.
		handler = new Handler(this);
	}

	@Override
	protected int getContainerViewId() {
		return R.layout.activity_about;
	}

	private void initViews() {
		versionLabel = (TextView) findViewById(R.id.label_version);
		versionLabel.setText(AppInfoUtils.getInfo(this, AppInfoKey.APP_VERSION));
		treatyText = (TextView) findViewById(R.id.user_treaty);
		treatyText.setMovementMethod(LinkMovementMethod.getInstance());	
		treatyText.setText(Html.fromHtml(getString(R.string.user_treaty)));
		checkButton = (Button) setupOnClick(R.id.btn_check_version);
		if(ConfigManager.isCheckVersionHidden(this)) {
			checkButton.setVisibility(View.INVISIBLE);
		}
		Intent intent = getIntent();
		// A version passed in the intent wins; the upgrade helper's stored latest version is only
		// a fallback.
		latestVersion = intent.getParcelableExtra("version");

		if (latestVersion == null) {
			latestVersion = UpgradeHelper.getInstance(this).getLatestVersion();
		}
		// Compares integer version codes: installed 12 against latest 15 keeps latestVersion and
		// labels the button for updating, while an equal or lower code clears it so a click checks
		// again instead. parseInt throws if the stored code is not numeric.
		int currentCode = Integer.parseInt((AppInfoUtils.getInfo(this, AppInfoKey.APP_VERSION_CODE)));
		if (latestVersion != null
				&& currentCode < latestVersion.getVersionCode()) {
			checkButton.setText(R.string.update_version);
		} else {
			latestVersion = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	private void checkVersion() {
		showProgress("prgs:check_version", R.string.checking_version);
		UpgradeHelper.getInstance(this).checkUpgrade(true, checkListener);
	}

	private void startUpgrade() {
		Intent intent = UpgradeHelper.getInstance(this).getUpgradeIntent(true,
				latestVersion);
		if (intent != null) {
			this.startActivity(intent);
		} else {
			// With no upgrade intent available, the button is shown as no-upgrade and disabled.
			onNoUpgrade();
		}	
	}

	public boolean handleMessage(Message msg) {
		boolean isConsumed = true;
		switch (msg.what) {
		case 4101:
			onNoUpgrade();
			break;
		case 4102:
			onUpgradeAvailable();
			break;
		// Other message codes return false so they are left unhandled.
		default:
			isConsumed = false;
			break;
		}
		return isConsumed;
	}
	
	private void onUpgradeAvailable() {
		if(checkButton != null) {
			checkButton.setText(R.string.update_version);
			checkButton.setEnabled(true);
		}	
	}

	private void onNoUpgrade() {
		if(checkButton != null) {
			checkButton.setText(R.string.no_upgrade);
			checkButton.setEnabled(false);
		}
	}

	protected void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_check_version:
			if (latestVersion == null) {
				checkVersion();
			} else {
				startUpgrade();
			}
			break;
		}
	}
}
