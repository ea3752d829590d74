/*
 * Registers a new account by phone number. After checking the number and a password of at least
 * six characters, it asks IAccountService to send an SMS code, shows a 20-second countdown, and
 * then opens InputCodeActivity. Message 4001 carries a code string that cancels the countdown and
 * registers directly; a successful registration is followed by an automatic password login whose
 * result finishes the activity. Service calls go through callAfterReady types handled in
 * onServiceReady, while the messages on handler drive the countdown and the error cases.
 * SmsCodeObserver is registered on the SMS URI with that handler for the life of the activity.
 */
package cn.sybedor.android.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.sybedor.android.R;
import cn.sybedor.android.app.BaseActivity;
import cn.sybedor.android.log.Logger;
import cn.sybedor.android.sdk.exception.ApiException;
import cn.sybedor.android.service.ServiceProvider;
import cn.sybedor.android.service.aidl.IAccountService;
import cn.sybedor.android.service.aidl.ICallback;
import cn.sybedor.android.service.aidl.Result;
import cn.sybedor.android.util.AccountCheckHelper;
import cn.sybedor.android.util.AccountValidator;
import cn.sybedor.android.util.CodeTimeStore;
import cn.sybedor.android.util.SmsSender;

public class NormalRegisterActivity extends BaseActivity implements Handler.Callback,
		TextView.OnEditorActionListener {

	private static final String PRGS_REG = "prgs:normal_reg";

	private EditText usernameInput;
	private EditText passwordInput;
	View clearUsernameButton;
	View clearPasswordButton;

	/**
	 * Seconds left in the countdown, restored to 20 by resetCountdown to match the literal 20 in
	 * startCountdown.
	 */
	private int countdownSeconds = 20;
	long codeRequestTime;
	/**
	 * Handler(Callback) uses the looper of the constructing thread and delivers its messages to
	 * handleMessage below.
	 */
	Handler handler = new Handler(this);

	private SmsCodeObserver smsObserver;

	@Override
	protected int getContainerViewId() {
		return R.layout.activity_register;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		smsObserver = new SmsCodeObserver(this, handler);
		// The observer watches SmsSender.SMS_URI and its descendants; it is unregistered in
		// onDestroy so it does not outlive the activity.
		getContentResolver().registerContentObserver(SmsSender.SMS_URI, true,
				smsObserver);

		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getContentResolver().unregisterContentObserver(smsObserver);
	}

	private void initViews() {
		usernameInput = (EditText) findViewById(R.id.edit_username);
		passwordInput = (EditText) findViewById(R.id.edit_password);

		clearUsernameButton = setupOnClick(R.id.btn_clear_username);
		clearPasswordButton = setupOnClick(R.id.btn_clear_password);

		usernameInput.addTextChangedListener(new RegisterUsernameWatcher(this));
		passwordInput.addTextChangedListener(new RegisterPasswordWatcher(this));

		usernameInput.setOnEditorActionListener(this);
		passwordInput.setOnEditorActionListener(this);

		setupOnClick(R.id.btn_next);
	}

	final String getUsername() {
		if (usernameInput != null) {
			return usernameInput.getText().toString().trim();
		}
		return null;
	}

	final String getPassword() {
		if (passwordInput != null) {
			return passwordInput.getText().toString();
		}
		return null;
	}

	@Override
	protected void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_clear_username: {
			usernameInput.setText("");
			break;
		}
		case R.id.btn_clear_password: {
			passwordInput.setText("");
			break;
		}
		case R.id.btn_next: {
			submitRegister();
			break;
		}
		}
	}

	private void submitRegister() {
		if (!validateInput())
			return;
		
		if (AccountCheckHelper.checkAccount(this, getSupportFragmentManager(), getAccount())) {
		    hideInputMethod();
            showProgress(PRGS_REG, R.string.checking_phone_number);
            // Type 2005 makes onServiceReady call requestSmsCode for the typed number.
            callAfterReady(2005);
        }
	}

	/**
	 * Checks run in order and stop at the first failure. For example, a valid number with password
	 * "abc12" shows msg_password_too_short.
	 */
	private boolean validateInput() {
		String user = this.getUsername();
		String password = this.getPassword();
		if (user.length() <= 0) {
			showToast(R.string.msg_username_empty);
		} else if (!AccountValidator.isPhoneNumber(user)) {
			showToast(R.string.msg_phonenum_invalid);
		} else if (password.length() <= 0) {
			showToast(R.string.msg_password_empty);
		} else if (password.length() < 6) {
			showToast(R.string.msg_password_too_short);
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Error code 240008 posts 4006, which shows the phone_registered toast; other ApiExceptions
	 * show their reason. A null or non-ApiException error posts 4002, which still opens the code
	 * input screen.
	 */
	final void onRequestCodeError(Throwable e) {
		dismissProgress(PRGS_REG);
		if (e instanceof ApiException) {
			ApiException apiException = (ApiException) e;
			if (apiException.getErrorCode() == 240008) {
				handler.sendEmptyMessage(4006);
			} else {
				showToast(apiException.getReason(getResources()));
			}
		} else {
			handler.sendEmptyMessage(4002);
		}
	}

	final void startCountdown() {
		showProgress(PRGS_REG,
				String.format(getString(R.string.getting_code), 20));
		codeRequestTime = System.currentTimeMillis();
		CodeTimeStore.saveRequestTime(this, codeRequestTime);
		// The first tick arrives one second after the request succeeds.
		handler.sendEmptyMessageDelayed(4003,
				1000L);
	}

	/**
	 * Starting from 20, each tick lowers the count and shows it (19 down to 1), and the twentieth
	 * tick, about 20 seconds in, opens the code input screen.
	 */
	private void tickCountdown() {
		countdownSeconds--;
		if (countdownSeconds <= 0) {
			openInputCode();
		} else {
			showProgress(PRGS_REG,
					String.format(getString(R.string.getting_code),
							countdownSeconds));
			handler.sendEmptyMessageDelayed(4003,
					1000L);
		}
	}

	private void resetCountdown() {
		countdownSeconds = 20;
		// Removing the pending 4003 message stops any tick still queued, so the countdown cannot
		// reopen the code screen.
		handler.removeMessages(4003);
	}

	private void openInputCode() {
		dismissProgress(PRGS_REG);

		resetCountdown();

		// The typed account and password are passed on so the next screen can finish registration;
		// its result comes back through onActivityResult with request code 2.
		Intent intent = new Intent(this, InputCodeActivity.class);
		intent.putExtra("account", this.getUsername());
		intent.putExtra("password", this.getPassword());

		startActivityForResult(intent, 2);
	}

	protected void onRegisterSuccess(String account, Long userId) {
		dismissProgress(PRGS_REG);

		showToast(R.string.login_success);
		Intent intent = new Intent();
		intent.putExtra("account", account);
		setResult(RESULT_OK, intent);
		finish();
	}

	protected void runAutoLogin(String account, String password) {
		// Posts an AutoLoginRunnable to the UI thread with the just-registered credentials.
		runOnUiThread(new AutoLoginRunnable(this, account, password));
	}

	protected void onLoginError(Throwable e) {
		dismissProgress(PRGS_REG);

		if (e != null && e instanceof ApiException) {
			ApiException apiException = (ApiException) e;
			int errorCode = apiException.getErrorCode();
			String reason = apiException.getReason(getResources());
			// Unlike the login screen, error code 220203 here shows a toast rather than a dialog.
			if (errorCode == 220203) {
				showToast(R.string.msg_account_password_err);
			} else {
				showToast(reason);
			}
		} else {
			showToast(R.string.login_failed);
		}
	}

	protected void onRegisterError(Throwable e) {
		dismissProgress(PRGS_REG);
		if (e instanceof ApiException) {
			showToast(((ApiException) e).getReason(getResources()));
		} else {
			showToast(R.string.register_failed);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean result = false;

		if (v == usernameInput && EditorInfo.IME_ACTION_NEXT == actionId) {
			passwordInput.requestFocus();
			result = true;
		} else if (v == passwordInput && EditorInfo.IME_ACTION_DONE == actionId) {
			View nextBt = findViewById(R.id.btn_next);
			if (nextBt != null) {
				onClick(nextBt);
				result = true;
			}
		}
		return result;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 4003: {
			tickCountdown();
			return true;
		}
		case 4002: {
			openInputCode();
			return true;
		}
		case 4006: {
			showToast(R.string.phone_registered);
			return true;
		}
		// The code arrives in msg.obj as a String. Resetting first stops the countdown before
		// registration begins.
		case 4001: {
			resetCountdown();
			startRegister((String) msg.obj);
			return true;
		}
		}
		// Messages other than these four are left unhandled.
		return false;
	}

	private void startRegister(String code) {
		showProgress(PRGS_REG, R.string.register_waiting);
		callAfterReady(2010, code);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request returning RESULT_OK with a non-empty "account" extra is passed straight up
		// to this activity's caller.
		String account = data == null ? null
				: data.getStringExtra("account");
		if (resultCode == RESULT_OK && !TextUtils.isEmpty(account)) {
			Intent intent = new Intent();
			intent.putExtra("account", account);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private ICallback codeCallback = new ICallback.Stub() {

		@Override
		public void done(Result result) {
			if (result != null && result.getError() == null) {
				startCountdown();
			} else {
				onRequestCodeError(result == null ? null : result.getError());
			}
		}
	};

	private void requestSmsCode(IAccountService service) {
		try {
			String mobile = getUsername();
			if (service != null) {
			    // With a null service nothing is sent, and no callback follows.
			    service.requestRegMobileCode(mobile,
						codeCallback);
			}
		} catch (Exception e) {
			Logger.logException("NormalRegister", e);
			onRequestCodeError(e);
		}
	}

	private ICallback registerCallback = new ICallback.Stub() {

		@Override
		public void done(Result result) {
			// The fields are read when the callback runs, so the auto-login uses whatever the
			// inputs hold at that moment.
			String user = getUsername();
			String password = getPassword();

			if (result != null && result.getError() == null) {
				runAutoLogin(user, password);
			} else {
				onRegisterError(result == null ? null : result.getError());
			}
		}
	};
	
	private void registerByPhone(IAccountService service, String smsCode) {
		if (service != null) {
			try {
				String user = getUsername();
				String password = getPassword();
				service.registerByPhoneNumber(user, password, smsCode,
						registerCallback);
			} catch (Exception e) {
				Logger.e("NormalRegister", "registere phone error", e);
				onRegisterError(e);
			}
		}
	}
	
	/**
	 * Handles the login that follows registration: success finishes through onRegisterSuccess, and
	 * failure is reported through onLoginError.
	 */
	private ICallback autoLoginCallback = new ICallback.Stub() {
		
		@Override
		public void done(Result result) {
			boolean succ = result != null && result.getError() == null;
			if (succ) {
				onRegisterSuccess(result.getAccount(),
						(Long) result.getResult());
			} else {
				onLoginError(result == null ? null : result.getError());
			}
		}
	};

	private void loginAfterRegister(IAccountService service, String user,
			String password) {
		if (service != null) {
			try {
				service.login(user, password, true, autoLoginCallback);
			} catch (Exception e) {
				onLoginError(e);
			}
		}
	}

	@Override
	public void onServiceReady(ServiceProvider provider, int type,
			Object... args) {
		IAccountService accountService = provider
				.getService(IAccountService.class);

		// Type 2005 requests the SMS code, 2001 logs in with args[0] and args[1] as username and
		// password, and 2010 registers with the code in args[0].
		switch (type) {
		case 2005:
			requestSmsCode(accountService);
			break;
		case 2001: {
			String user = (String) args[0];
			String password = (String) args[1];
			loginAfterRegister(accountService, user, password);
			break;
		}
		case 2010:
			String smsCode = (String) args[0];
			registerByPhone(accountService, smsCode);
			break;
		}
	}
}
