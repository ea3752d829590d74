/*
 * Lets a newly registered user replace the password they were given. The current password comes
 * from the "password" extra and is shown in a description. A typed password of at least 6
 * characters after trimming is sent to the account service as a change for getAccount(). Success
 * returns RESULT_OK with the account. Failure shows a toast and keeps the screen open. The skip
 * menu item returns RESULT_CANCELED with the account.
 */
package cn.sybedor.android.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.sybedor.android.R;
import cn.sybedor.android.app.KpBasicActivity;
import cn.sybedor.android.log.Logger;
import cn.sybedor.android.sdk.exception.ApiException;
import cn.sybedor.android.service.ServiceProvider;
import cn.sybedor.android.service.aidl.IAccountService;
import cn.sybedor.android.service.aidl.ICallback;
import cn.sybedor.android.service.aidl.Result;
import cn.sybedor.android.util.AccountCheckHelper;

/**
 * 设置密码
 * 
 */
public class SetPasswordActivity extends KpBasicActivity implements
		TextView.OnEditorActionListener {

	/**
	 * Calling code passed to callAfterReady and matched in onServiceReady.
	 */
	private static final int CALL_CHANGE_PASSWORD = 2017;
	private static final String PROGRESS_SET_PASSWORD = "prgs:set_password";

	/**
	 * Read from the intent. When it is null or empty, the description is hidden.
	 */
	private String existingPassword;
	/**
	 * Set by validatePassword on each submit, then passed to the service call.
	 */
	private String newPassword;
	private TextView passwordDesc;
	private EditText passwordInput;
	View clearButton;

	private void initViews() {
		existingPassword = getIntent().getStringExtra("password");
		passwordInput = (EditText) findViewById(R.id.edit_password);
		clearButton = setupOnClick(R.id.btn_clear_password);
		passwordDesc = (TextView) findViewById(R.id.change_password_desc);
		if (!TextUtils.isEmpty(existingPassword)) {
			// The format string takes the existing password as its only argument.
			String desc = String.format(getString(R.string.set_password_desc),
					existingPassword);
			passwordDesc.setText(desc);
			passwordDesc.setVisibility(View.VISIBLE);
		} else {
			passwordDesc.setVisibility(View.GONE);
		}
		passwordInput.addTextChangedListener(new PasswordTextWatcher(this));
		passwordInput.setOnEditorActionListener(this);
		setupOnClick(R.id.btn_change_password);
	}

	@Override
	protected int getContainerViewId() {
		return R.layout.activity_set_password;
	}

	@Override
	protected void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_clear_password:
			passwordInput.setText("");
			break;
		case R.id.btn_change_password:
			submitPassword();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.set_password, menu);
		return true;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The keyboard's Done action behaves like tapping the change button, but only when that
		// view exists in the layout.
		if (v == passwordInput && EditorInfo.IME_ACTION_DONE == actionId) {
			View doneView = findViewById(R.id.btn_change_password);
			if (doneView != null) {
				onClick(doneView);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_skip:
			skipPassword();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onServiceReady(ServiceProvider serviceProvider,
			int callingCode, Object... params) {
		IAccountService accountService = serviceProvider
				.getService(IAccountService.class);
		switch (callingCode) {
		case CALL_CHANGE_PASSWORD:
			// The order matches what submitPassword passes: account, existing password, new
			// password.
			changePassword(accountService, (String) params[0],
					(String) params[1], (String) params[2]);
			break;
		}
	}

	private void changePassword(IAccountService service, String mobile,
			String existingPassword, String newPassword) {
		if (service != null) {
			try {
				service.changePassword(mobile, existingPassword, newPassword,
						changeCallback);
			} catch (Exception e) {
				Logger.e("SetPassword", "doChangePassword", e);
				// A thrown exception is handled in the same way as a failed callback result.
				onPasswordError(e);
			}
		}
	}

	private ICallback changeCallback = new ICallback.Stub() {

		@Override
		public void done(Result result) {
			// Success needs a non-null result with no error.
			boolean isSucc = result != null && result.getError() == null;
			if (isSucc) {
				onPasswordChanged(result);
			} else {
				onPasswordError(result != null ? result.getError() : null);
			}
		}
	};

	private void onPasswordChanged(Result result) {
		dismissProgress(PROGRESS_SET_PASSWORD);
		showToast(R.string.change_password_success);
		Intent data = new Intent();
		// Returns getAccount(), not anything read from the result.
		data.putExtra("account", getAccount());
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	private void onPasswordError(Throwable error) {
		dismissProgress(PROGRESS_SET_PASSWORD);
		// instanceof is false for null, so a null error gets the generic message. The screen stays
		// open for another try.
		if (error instanceof ApiException) {
			showToast(((ApiException) error).getReason(getResources()));
		} else {
			showToast(R.string.change_password_failed);
		}
	}

	private void skipPassword() {
		Intent data = new Intent();
		data.putExtra("account", getAccount());
		// Still carries the account. QuickRegisterActivity ignores this result code and forwards
		// the account either way.
		setResult(Activity.RESULT_CANCELED, data);
		finish();
	}

	private void submitPassword() {
		// Checks run in order: validation, then the account check. If either fails, nothing is
		// sent and no progress is shown.
		if (!validatePassword())
			return;
		if (!AccountCheckHelper.checkAccount(this, getSupportFragmentManager(), getAccount()))
			return;
		hideInputMethod();
		showProgress(PROGRESS_SET_PASSWORD, R.string.changing_password);
		callAfterReady(CALL_CHANGE_PASSWORD, getAccount(), existingPassword,
				newPassword);
	}

	private boolean validatePassword() {
		// Trimmed first, so input of only spaces counts as empty. For example, "  abc  " becomes
		// "abc", length 3, which is rejected as too short.
		newPassword = passwordInput.getText().toString().trim();
		boolean isValid = true;
		if (newPassword.length() <= 0) {
			showToast(R.string.msg_password_empty);
			isValid = false;
		} else if (newPassword.length() < 6) {
			showToast(R.string.msg_password_too_short);
			isValid = false;
		}
		return isValid;
	}
}
