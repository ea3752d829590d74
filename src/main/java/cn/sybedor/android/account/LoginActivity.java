/*
 * Drives the sign-in screen: it either checks a typed email or phone number and password, or
 * starts QQ, Weibo or Xiaomi authorization, and then hands the credentials to IAccountService.
 * Each action calls callAfterReady with a request type, and onServiceReady sends that type to one
 * of the login methods. Their ICallback results end in onLoginSuccess, which binds backup to the
 * account and returns it as the activity result, or in onLoginError. The pending flags decide
 * which SDK receives onActivityResult, with QQ checked before Weibo. The username dropdown is
 * rebuilt by updateSuggestions from stored accounts, a bare phone number and the supported mail
 * domains.
 */
package cn.sybedor.android.account;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import cn.sybedor.android.R;
import cn.sybedor.android.app.BaseActivity;
import cn.sybedor.android.app.DialogBuilder;
import cn.sybedor.android.app.DialogFragment;
import cn.sybedor.android.backup.AutoBackup;
import cn.sybedor.android.backup.BackupBinder;
import cn.sybedor.android.log.Logger;
import cn.sybedor.android.sdk.exception.ApiException;
import cn.sybedor.android.service.ServiceProvider;
import cn.sybedor.android.service.aidl.IAccountService;
import cn.sybedor.android.service.aidl.ICallback;
import cn.sybedor.android.service.aidl.Result;
import cn.sybedor.android.util.AccountCheckHelper;
import cn.sybedor.android.util.AccountValidator;

import com.sina.weibo.openapi.WeiboHelper;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class LoginActivity extends BaseActivity implements
		TextView.OnEditorActionListener {

	/**
	 * Tag shared by showProgress and dismissProgress, so every login path closes the same spinner.
	 */
	private static final String PRGS_LOGIN = "prgs:login";
	/**
	 * Tag of the failed-login dialog: onBuildDialogFragment builds it by this tag, and
	 * onClick(DialogFragment, int) matches its buttons by the same tag.
	 */
	private static final String DLG_LOGIN_FAILED = "dlg:login_failed";

	private ArrayAdapter accountAdapter;

	protected AutoCompleteTextView usernameInput;
	protected EditText passwordInput;
	View clearUsernameButton;
	View clearPasswordButton;

	/**
	 * Holds the stored accounts while updateSuggestions runs, so phone and domain suggestions
	 * equal to a stored account are not added a second time.
	 */
	private final HashSet suggestionSet = new HashSet();
	private String[] mailDomains;
	
	/**
	 * Stored account names that AccountValidator accepts as an email or phone number;
	 * loadAccountList replaces the contents and updateSuggestions reads them.
	 */
	private final List accountList = new ArrayList();
	
	private XiaomiLoginHelper xiaomiHelper;
	
	/**
	 * Set just before a third-party login starts, and cleared when onActivityResult forwards the
	 * next result to that SDK.
	 */
	private boolean weiboLoginPending = false;
	private boolean qqLoginPending = false;
	
	private IUiListener qqListener = new QqLoginListener(this);
	private WeiboAuthListener weiboListener = new WeiboLoginListener(this);
	/**
	 * Handles both Xiaomi login calls: a null result or one carrying an error goes to
	 * onLoginError; otherwise the result value is cast to Long.
	 */
	private ICallback xiaomiCallback = new ICallback.Stub() {

		@Override
		public void done(Result result) {
			boolean succ = result != null && result.getError() == null;
			if (succ) {
				onLoginSuccess(result.getAccount(), (Long) result.getResult());
			} else {
				onLoginError(result != null ? result.getError() : null);
			}
		}
	};
	/**
	 * Same success and error split as the Xiaomi callback, shared by the password, QQ and Weibo
	 * logins.
	 */
	private ICallback loginCallback = new ICallback.Stub() {

		@Override
		public void done(Result result) {
			boolean succ = result != null && result.getError() == null;
			if (succ) {
				onLoginSuccess(result.getAccount(), (Long) result.getResult());
			} else {
				onLoginError(result != null ? result.getError() : null);
			}
		}
	};
	
	private QQAuth qqAuth;
	private WeiboHelper weiboHelper;

	@Override
	protected int getContainerViewId() {
		return R.layout.activity_login;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		qqAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		weiboHelper = new WeiboHelper(this);
		xiaomiHelper = new XiaomiLoginHelper(this);

		initViews();

		// Request type 2000 is answered in onServiceReady by loadAccountList, which fills the
		// dropdown source.
		callAfterReady(2000);
	}

	private void initViews() {

		mailDomains = getResources().getStringArray(R.array.array_suppotedmail);

		// Registered for clicks so that tapping the field reaches onClick, which opens the account
		// dropdown.
		usernameInput = (AutoCompleteTextView) setupOnClick(R.id.edit_username);
		passwordInput = (EditText) findViewById(R.id.edit_password);
		accountAdapter = new AccountAdapter(this, this,
				R.layout.item_account_dropdown, new ArrayList());
		usernameInput.setAdapter(accountAdapter);

		clearUsernameButton = setupOnClick(R.id.btn_clear_username);
		clearPasswordButton = setupOnClick(R.id.btn_clear_password);

		usernameInput.addTextChangedListener(new UsernameTextWatcher(this));
		passwordInput.addTextChangedListener(new PasswordInputWatcher(this));

		usernameInput.setOnEditorActionListener(this);
		passwordInput.setOnEditorActionListener(this);

		setupOnClick(R.id.btn_login);
		setupOnClick(R.id.btn_forget_password);
		setupOnClick(R.id.btn_qq_login);
		setupOnClick(R.id.btn_weibo_login);
		setupOnClick(R.id.btn_xiaomi_login);
	}
	
	private void startQQLogin() {
        // Every third-party login proceeds only when AccountCheckHelper.checkAccount accepts the
        // current account.
        if (AccountCheckHelper.checkAccount(this, getSupportFragmentManager(), getAccount())) {
            qqLoginPending = true;
            qqAuth.logout(getApplicationContext());
            qqAuth.login(this, "get_user_info,get_simple_userinfo,get_info", qqListener);
        }
    }
	
	private void startWeiboLogin() {
		if (AccountCheckHelper.checkAccount(this, getSupportFragmentManager(), getAccount())) {
			weiboLoginPending = true;
			weiboHelper.ssoAuthorize(weiboListener);
		}
	}
	
	private void startXiaomiLogin() {
        if (AccountCheckHelper.checkAccount(this, getSupportFragmentManager(), getAccount())) {
    		// If a Xiaomi account is already on the device, XiaomiLoginActivity opens under
    		// request code 1 and onActivityResult picks up its outcome; otherwise the
    		// authorization flow starts directly.
    		if (XiaomiAccountHelper.getInstance((Context) this).hasAccount()) {
    			Intent intent = new Intent(this, XiaomiLoginActivity.class);
    			intent.putExtra("account", XiaomiAccountHelper.getInstance((Context) this).getUserId());
    			startActivityForResult(intent, 1);
    		} else {
    			startXiaomiAuth();
    		}
        }
    }
	
	private void startXiaomiAuth() {
		if (xiaomiHelper != null) {
			// The callback is attached before start so that the helper's result has a receiver.
			xiaomiHelper.setCallback(new XiaomiHelperCallback(this));
			xiaomiHelper.start();
		}
	}

	/**
	 * Trimmed so stray spaces around a username do not fail validation; getPassword keeps spaces
	 * because they count as characters.
	 */
	private String getUsername() {
		if (usernameInput != null) {
			return usernameInput.getText().toString().trim();
		}
		return null;
	}

	private String getPassword() {
		if (passwordInput != null) {
			return passwordInput.getText().toString();
		}
		return null;
	}

	@Override
	protected void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_username: {
			// The dropdown opens only when there is at least one entry to show.
			if (!accountAdapter.isEmpty()) {
				usernameInput.showDropDown();
			}
			break;
		}
		case R.id.btn_clear_username: {
			usernameInput.setText("");
			break;
		}
		case R.id.btn_clear_password: {
			passwordInput.setText("");
			break;
		}
		case R.id.btn_login: {
			submitLogin();
			break;
		}
		case R.id.btn_forget_password: {
			openResetPassword();
			break;
		}
		case R.id.btn_qq_login: {
		    startQQLogin();
			break;
		}
		case R.id.btn_weibo_login: {
			startWeiboLogin();
			break;
		}
		case R.id.btn_xiaomi_login: {
			startXiaomiLogin();
			break;
		}
		}
	}
	
	private void openResetPassword() {
		try {
			Intent it = new Intent(Intent.ACTION_VIEW);
			it.setData(Uri.parse("http://www.cloudstore.example/user/resetPassword"));
			// FLAG_ACTIVITY_NEW_TASK opens the browser as its own task; when no activity can
			// handle the URI, the catch shows a toast.
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(it);
		} catch (Exception e) {
			showToast(R.string.msg_failed_open_browser);
		}
	}

	private void submitLogin() {
		if (!validateInput())
			return;
		
		if (AccountCheckHelper.checkAccount(this, getSupportFragmentManager(), getAccount())) {
		    hideInputMethod();

		    showProgress(PRGS_LOGIN, R.string.login_waiting);
            // Type 2001 carries the username and then the password; onServiceReady reads them back
            // as args[0] and args[1].
            callAfterReady(2001, getUsername(),
                    getPassword());
        }
	}

	private boolean validateInput() {
		String user = this.getUsername();
		String password = this.getPassword();
		if (user.length() <= 0) {
			showToast(R.string.msg_username_empty);
		} else if (!AccountValidator.isEmail(user) && !AccountValidator.isPhoneNumber(user)) {
			showToast(R.string.msg_username_invalid);
		} else if (password.length() <= 0) {
			showToast(R.string.msg_password_empty);
		} else if (password.length() < 6) {
			showDialogFragment(DLG_LOGIN_FAILED);
		} else {
			return true;
		}
		return false;
	}

	private void onLoginSuccess(String account, Long loginTimes) {
		dismissProgress(PRGS_LOGIN);

		// Backup is bound to the account before the activity finishes, then the account name is
		// returned under the "account" extra with RESULT_OK.
		BackupBinder.getInstance(this).bindAccount(this, account);
		AutoBackup.onAccountLogin(this, account);
		
		showToast(R.string.login_success);
		Intent intent = new Intent();
		intent.putExtra("account", account);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void onLoginError(Throwable e) {
		dismissProgress(PRGS_LOGIN);
		// A null error or any non-ApiException ends in the generic login_failed toast.
		if (e != null && e instanceof ApiException) {
			ApiException apiException = (ApiException) e;
			int errorCode = apiException.getErrorCode();
			String reason = apiException.getReason(getResources());
			// This error code offers the password reset dialog instead of a toast
			if (errorCode == 220203) {
				showDialogFragment(DLG_LOGIN_FAILED);
			} else {
				showToast(reason);
			}
		} else {
			showToast(R.string.login_failed);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean result = false;

		if (v == usernameInput && EditorInfo.IME_ACTION_NEXT == actionId) {
			passwordInput.requestFocus();
			result = true;
		} else if (v == passwordInput
				&& EditorInfo.IME_ACTION_DONE == actionId) {
			View loginBt = findViewById(R.id.btn_login);
			if (loginBt != null) {
				onClick(loginBt);
				result = true;
			}
		}
		return result;
	}

	@Override
	protected Bundle onBuildDialogFragment(String tag) {
		if (TextUtils.equals(tag, DLG_LOGIN_FAILED)) {
			return new DialogBuilder(this)
					.setTitle(R.string.dlg_title_login_failed)
					.setMessage(R.string.dlg_msg_login_failed)
					.setPositiveButton(R.string.btn_know)
					.setNegativeButton(R.string.btn_forget_pwd)
					.build();
		}
		return null;
	}

	@Override
	public void onClick(DialogFragment dialog, int which) {
		// The negative button, labelled with the forget-password text, opens the reset page.
		if (TextUtils.equals(dialog.getTag(), DLG_LOGIN_FAILED)
				&& which == DialogInterface.BUTTON_NEGATIVE) {
			openResetPassword();
		}
	}
	
	private void loginXiaomi(IAccountService service) {
		if (service != null) {
			try {
				XiaomiAccountHelper helper = XiaomiAccountHelper.getInstance((Context) this);
				// The account name is the Xiaomi user id plus "[xiaomi]", used as is here, while
				// the native path lower-cases the id.
				service.loginByXiaomi(helper.getUserId() + "[xiaomi]", 
						helper.getAuthToken(), "" + XiaomiLoginHelper.APP_ID, true, xiaomiCallback);
			} catch (Exception e) {
				onLoginError(e);
			}
		}
	}
	
	private void loginXiaomiNative(IAccountService service, Bundle data)  {
		try {
			// A missing userId makes toLowerCase throw a NullPointerException, which the catch
			// turns into onLoginError.
			String accessToken = data.getString("access_token");
			String mac_key = data.getString("mac_key");
			String userId = data.getString("userId");
			service.loginByXiaomiNative(userId.toLowerCase() + "[xiaomi]",
					accessToken, userId, "" + XiaomiLoginHelper.APP_ID, mac_key, true, xiaomiCallback);
		} catch (Exception e) {
			onLoginError(e);
		}
	}
	
	private void loginQQ(IAccountService service) {
        try {
            if (qqAuth != null && service != null) {
                // The lower-cased openId plus "[qq]" becomes the account name, while the unchanged
                // openId is passed separately.
                String oPenId = qqAuth.getQQToken().getOpenId();
                service.loginByQQ(oPenId.toLowerCase() + "[qq]",
                		qqAuth.getQQToken().getAccessToken(),
                        "YOUR_QQ_APP_ID", oPenId, true, loginCallback);
            }
        } catch (Exception e) {
            onLoginError(e);
        }
    }
    
	private void loginWithPassword(IAccountService service, String user, String password) {
		if (service != null) {
			try {
				service.login(user, password, true, loginCallback);
			} catch (Exception e) {
				onLoginError(e);
			}
		}
	}
	
	private void loginWeibo(IAccountService service, Bundle data) {
		if (service != null && data != null) {
			try {
				String accessToken = data.getString("access_token");
				String userId = data.getString("uid");
				// The account name is the Weibo uid plus "[weibo]"; the consumer key is looked up
				// by package name.
				service.loginBySinaWeibo(userId + "[weibo]",
						accessToken, userId, WeiboHelper.getConsumerKey(getPackageName()),
						true, loginCallback);
			} catch (Exception e) {
				onLoginError(e);
			}
		}
	}

	private void loadAccountList(IAccountService service) {
		try {
			// Only names that AccountValidator accepts as an email or phone number are kept, so
			// other stored names never reach the dropdown.
			List accounts = (List) service.getAccountList().getResult();
			ArrayList usefulAccounts = new ArrayList();
			if (accounts != null) {
				for (Object account : accounts) {
					String name = (String) account;
					if (AccountValidator.isEmail(name)
                            || AccountValidator.isPhoneNumber(name)) {
                        usefulAccounts.add(account);
                    }
				}
			}
			// The list is replaced as a whole, so a reload leaves no stale entries.
			accountList.clear();
			accountList.addAll(usefulAccounts);

			// The adapter rebuild is posted to the UI thread.
			runOnUiThread(new AccountListUpdater(this));
		} catch (Exception e) {
			Logger.logException("Login", e);
		}
	}

	@Override
	public void onServiceReady(ServiceProvider provider, int type, Object... args) {
		IAccountService accountServ = provider
				.getService(IAccountService.class);

		switch (type) {
		case 2000:
			loadAccountList(accountServ);
			break;
		case 2001:
		    String user = (String) args[0];
            String password = (String) args[1];

            loginWithPassword(accountServ, user, password);
			break;
		case 2002:
			Bundle data = (Bundle) args[0];
			loginWeibo(accountServ, data);
			break;
		case 2003:
		    loginQQ(accountServ);
			break;
		case 2004:
			// When a Bundle is present, it holds token data from the native flow. Without
			// arguments, as posted from onActivityResult, the helper's stored user id and auth
			// token are used instead.
			if (args.length > 0) {
				Bundle xiaomiData = (Bundle) args[0];
				loginXiaomiNative(accountServ, xiaomiData);
			} else {
				loginXiaomi(accountServ);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The order of checks matters. A pending QQ or Weibo flow consumes the result first. Then
		// request 1 with result code 10000 restarts Xiaomi authorization, and request 1 with
		// RESULT_OK logs in with the stored Xiaomi account. Anything else goes to xiaomiHelper,
		// and reaches super only if the helper does not consume it.
		if (qqAuth != null && qqLoginPending) {
            qqLoginPending = false;
            qqAuth.onActivityResult(requestCode, resultCode, data);
        } else if (weiboHelper != null && weiboLoginPending) {
			weiboLoginPending = false;
			weiboHelper.ssoAuthorizeCallBack(requestCode, resultCode, data);
		} else if (requestCode == 1 && resultCode == 10000) {
			startXiaomiAuth();
		} else if (XiaomiAccountHelper.getInstance((Context) this).hasAccount()
				&& requestCode == 1
				&& resultCode == RESULT_OK) {
			showProgress(PRGS_LOGIN, R.string.login_waiting);
			callAfterReady(2004);
		} else if (xiaomiHelper == null
				|| !xiaomiHelper.onActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	final void updateSuggestions() {
		String[] domainSug = null;

		String user = this.getUsername();
		String domain = "";
		int pos = user.indexOf("@");
		// The text is split at the first "@"; without one, the whole text is the user part and the
		// domain stays "", which every domain starts with.
		if (pos >= 0) {
			domain = user.substring(pos + 1);
			user = user.substring(0, pos);
		}

		// One "user@domain" entry per supported mail domain starting with the typed domain
		if (this.mailDomains != null && user.length() > 0) {
			// The array has one slot per domain, and non-matching slots stay null; the isEmpty
			// check below skips them.
			domainSug = new String[mailDomains.length];
			for (int i = 0; i < domainSug.length; i++) {
				if (mailDomains[i].startsWith(domain)) {
					domainSug[i] = user + "@" + mailDomains[i];
				}
			}
		}

		suggestionSet.clear();

		if (accountAdapter != null) {
			accountAdapter.clear();
			Collection accounts = getAccountList();
			if (accounts != null) {
				suggestionSet.addAll(accounts);
				for (Object account : accounts) {
					accountAdapter.add(account);
				}
			}

			accounts = findSuggestions(user, domain);
			if (accounts != null) {
				for (Object account : accounts) {
					// Entries already among the stored accounts are skipped, so none appears
					// twice.
					if (!TextUtils.isEmpty((String) account))
						if (!suggestionSet.contains(account)) {
							accountAdapter.add(account);
						}
				}
			}

			if (domainSug != null) {
				for (Object account : domainSug) {
					if (!TextUtils.isEmpty((String) account))
						if (!suggestionSet.contains(account)) {
							accountAdapter.add(account);
						}
				}
			}
		}
	}

	/**
	 * Suggests the typed text itself only when there is no domain part and AccountValidator
	 * accepts it as a phone number; otherwise it returns null, which updateSuggestions skips.
	 */
	protected Collection findSuggestions(String user, String domain) {
		Collection usefulAccounts = null;
		if (TextUtils.isEmpty(domain) && AccountValidator.isPhoneNumber(user)) {
			usefulAccounts = new HashSet(1);
			usefulAccounts.add(user);
		}
		return usefulAccounts;
	}

	/**
	 * Returns the live field, not a copy, so the caller sees the latest loadAccountList contents.
	 */
	private Collection getAccountList() {
		return accountList;
	}
}
