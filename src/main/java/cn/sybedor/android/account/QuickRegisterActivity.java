/*
 * Drives an SMS-based sign-up. Once the account service is bound, it asks the service for an SMS
 * centre and message text, sends that SMS from the device, and then polls the service with the
 * same text until it returns a mobile number and password. With those it logs in and opens
 * SetPasswordActivity, then returns that screen's account as RESULT_OK. Service callbacks arrive
 * off the handler's thread, so most of them are reposted as messages and handled in handleMessage.
 * Polling is bounded by countdown: each miss costs 5 and waits 5 s.
 */
package cn.sybedor.android.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.sybedor.android.R;
import cn.sybedor.android.app.BaseActivity;
import cn.sybedor.android.app.DialogBuilder;
import cn.sybedor.android.app.DialogFragment;
import cn.sybedor.android.log.Logger;
import cn.sybedor.android.sdk.exception.ApiException;
import cn.sybedor.android.service.ServiceProvider;
import cn.sybedor.android.service.aidl.IAccountService;
import cn.sybedor.android.service.aidl.ICallback;
import cn.sybedor.android.service.aidl.Result;
import cn.sybedor.android.util.AccountCheckHelper;
import cn.sybedor.android.util.SmsSender;

/**
 * 新建账户的快速注册
 * 
 */
public class QuickRegisterActivity extends BaseActivity implements Handler.Callback {

	/**
	 * Calling codes passed to callAfterReady and matched in onServiceReady, so each
	 * account-service request runs only after the service is ready.
	 */
	private static final int CALL_SEND_REGISTER_SMS = 2006;
	private static final int CALL_TRY_REGISTER_SMS = 2014;
	private static final int CALL_GET_MOBILE_INFO = 2015;
	/**
	 * Handler message codes. Only MESSAGE_SMS_OPERATION_RESULT and MESSAGE_REGISTER_BY_SMS_RESULT
	 * carry a Result in obj; the others are empty messages.
	 */
	private static final int MESSAGE_RETRY_TRY_REGISTER = 4000;
	private static final int MESSAGE_REG_AUTH_FAILED = 4001;
	private static final int MESSAGE_PHONE_REGISTERED = 4002;
	private static final int MESSAGE_SMS_OPERATION_RESULT = 4003;
	private static final int MESSAGE_REGISTER_BY_SMS_RESULT = 4004;

	/**
	 * Both dialogs offer retry and cancel. A positive click on either one restarts the whole flow
	 * from startQuickRegister.
	 */
	private static final String DLG_SEND_SMS_FAILED = "dlg:send_sms_failed";
	private static final String DLG_REG_AUTH_FAILED = "dlg:reg_auth_failed";

	/**
	 * Every step shows and dismisses progress under this one tag.
	 */
	private static final String PROGRESS_QUICK_REGISTER = "prgs:quick_reg";
	private static final String TAG = "QuickRegister";

	/**
	 * Uses this activity as its callback, so the forwarded service results and the delayed retry
	 * messages all end up in handleMessage.
	 */
	Handler handler = new Handler(this);

	/**
	 * From 25, misses bring it to 20, 15, 10, 5 and 0, and each of those queues another probe. The
	 * sixth miss makes it -5 and reports failure.
	 */
	private int countdown = 25; // 每次重试减5，小于0时判定失败
	/**
	 * Registered in onCreate for the "sms_send_action" and "sms_delivered_action" broadcasts, and
	 * unregistered in onDestroy.
	 */
	private BroadcastReceiver smsReceiver = new SmsStatusReceiver(this);

	//
	// 短信操作的回调接口
	//
	private ICallback sendSmsCallback = new ICallback.Stub() {

		@Override
		public void done(Result result) {
			// The service calls this outside the handler's thread, so the result is posted to the
			// handler rather than handled here.
			handler.obtainMessage(MESSAGE_SMS_OPERATION_RESULT, result)
					.sendToTarget();
		}
	};

	/**
	 * Set from the service reply in handleSmsInfo. smsContent is sent back to the service with
	 * every registration probe.
	 */
	private String smsCenter;
	private String smsContent;

	//
	// 业务中发送试探短信的回调接口
	//
	private ICallback tryRegisterCallback = new ICallback.Stub() {

		@Override
		public void done(Result result) {
			// Does the same hand-off as sendSmsCallback, tagged so that handleMessage routes it to
			// handleRegisterResult.
			handler.obtainMessage(MESSAGE_REGISTER_BY_SMS_RESULT, result)
					.sendToTarget();
		}
	};

	@Override
	public boolean handleMessage(Message msg) {
		// Unknown codes return false, which lets Handler fall through to its own handleMessage.
		switch (msg.what) {
		case MESSAGE_RETRY_TRY_REGISTER:
			sendTryRegister();
			break;
		case MESSAGE_REG_AUTH_FAILED:
			// Clears any queued retry and restores the full budget before asking, so a retry from
			// the dialog starts with all five retries.
			resetCountdown();
			showDialogFragment(DLG_REG_AUTH_FAILED);
			break;
		case MESSAGE_PHONE_REGISTERED:
			showToast(R.string.phone_registered);
			finish();
			break;
		case MESSAGE_SMS_OPERATION_RESULT:
			handleSmsResult((Result) msg.obj);
			break;
		case MESSAGE_REGISTER_BY_SMS_RESULT:
			handleRegisterResult((Result) msg.obj);
			break;
		default:
			return false;
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("sms_send_action");
		intentFilter.addAction("sms_delivered_action");
		// Registered before the flow starts, so the receiver is already listening when the first
		// SMS goes out.
		registerReceiver(smsReceiver, intentFilter);
		startQuickRegister();
	}

	private void startQuickRegister() {
		// Also the re-entry point for dialog retries. A failed account check ends the activity
		// before any request is made.
		if (!AccountCheckHelper.checkAccount(this, getSupportFragmentManager(), getAccount())) {
			finish();
			return;
		}
		showProgress(PROGRESS_QUICK_REGISTER,
				R.string.checking_app_info);
		callAfterReady(CALL_SEND_REGISTER_SMS);
	}

	@Override
	protected int getContainerViewId() {
		return 0;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(smsReceiver);
	}

	@Override
	protected Bundle onBuildDialogFragment(String tag) {
		// Unknown tags return null arguments.
		Bundle args = null;
		DialogBuilder builder = new DialogBuilder(this);
		if (TextUtils.equals(tag, DLG_SEND_SMS_FAILED)) {
			args = builder.setTitle(R.string.dlg_title_register_failed)
					.setMessage(R.string.dlg_msg_send_sms_failed).setPositiveButton(R.string.btn_retry)
					.setNegativeButton(R.string.btn_cancel).build();
		} else if (TextUtils.equals(tag, DLG_REG_AUTH_FAILED)) {
			args = builder.setTitle(R.string.dlg_title_register_failed)
					.setMessage(R.string.dlg_msg_register_auth_failed)
					.setPositiveButton(R.string.btn_retry).setNegativeButton(R.string.btn_cancel).build();
		}
		return args;
	}

	@Override
	public void onCancel(DialogFragment dialog) {
		finish();
	}

	@Override
	public void onClick(DialogFragment dialog, int which) {
		String tag = dialog.getTag();
		boolean needRetry = false;
		if (TextUtils.equals(tag, DLG_REG_AUTH_FAILED)
				|| TextUtils.equals(tag, DLG_SEND_SMS_FAILED)) {
			// Only the positive button retries. Any other button, or any other dialog tag,
			// finishes the activity.
			needRetry = (which == DialogInterface.BUTTON_POSITIVE);
		}
		if (needRetry) {
			startQuickRegister();
		} else {
			finish();
		}
	}

	@Override
	public void onServiceReady(ServiceProvider serviceProvider,
			int callingCode, Object... params) {
		IAccountService accountService = serviceProvider
				.getService(IAccountService.class);
		switch (callingCode) {
		case CALL_SEND_REGISTER_SMS:
			requestRegisterSms(accountService);
			break;
		case CALL_TRY_REGISTER_SMS:
			// Params arrive in the order given to callAfterReady: one string for the probe, then
			// mobile and password for login.
			tryRegisterBySms(accountService, (String) params[0]);
			break;
		case CALL_GET_MOBILE_INFO:
			loginAfterRegister(accountService, (String) params[0],
					(String) params[1]);
			break;
		}
	}

	private void requestRegisterSms(IAccountService service) {
		if (service != null)
			try {
				service.requestRegisterSms(sendSmsCallback);
			} catch (Exception e) {
				Logger.d(TAG, "request quick register sms error", e);
				// A thrown error goes through the same handling as an error carried in the
				// callback result.
				onSmsError(e);
			}
	}

	private void tryRegisterBySms(IAccountService service, String mobile) {
		if (service != null) {
			try {
				// Resends the stored SMS text so the service can check whether that message
				// registered a number. The answer comes through tryRegisterCallback.
				service.tryRegisterbySms(smsContent, tryRegisterCallback);
			} catch (Exception e) {
				Logger.d(TAG, "try request by sms error", e);
				// A thrown probe error ends the activity with no dialog and no retry.
				finish();
			}
		}
	}

	private void loginAfterRegister(IAccountService service, final String mobile,
			final String password) {
		try {
			// This callback is not routed through the handler. It calls onRegisterSuccess or
			// onLoginFailed directly.
			service.login(mobile, password, true, new ICallback.Stub() {
				
				@Override
				public void done(Result result) {
					boolean isSucc = result != null && result.getError() == null;
					if (isSucc) {
						// The result value is cast to Long and unboxed into the uid parameter.
						onRegisterSuccess(mobile, password,
								(Long) result.getResult());
					} else {
						// When a result exists, the account it carries is used instead of the
						// mobile that was passed in.
						onLoginFailed(result == null ? mobile : result.getAccount(),
								result == null ? null : result.getError());
					}
				}
			});
		} catch (Exception e) {
			onLoginFailed(mobile, e);
		}
	}

	private void handleSmsResult(Result result) {
		// Success needs a non-null result with no error. A null result goes to onSmsError with no
		// cause, which opens the retryable dialog.
		boolean isSucc = result != null && result.getError() == null;
		if (isSucc) {
			handleSmsInfo(result);
		} else {
			onSmsError(result == null ? null : result.getError());
		}
	}

	private void handleSmsInfo(Result result) {
		Bundle bundle = result.getBundle();
		if (bundle != null) {
			smsCenter = bundle.getString("IAccountService.SMS_CENTER");
			smsContent = bundle.getString("IAccountService.SMS_CONTENT");
			// Both values are kept because every later probe resends smsContent.
			sendSms(smsCenter, smsContent);
		} else {
			dismissProgress(PROGRESS_QUICK_REGISTER);
			showDialogFragment(DLG_SEND_SMS_FAILED);
		}
	}

	private void sendSms(String center, String content) {
		// Only whether sending could start is checked here. Delivery and send status come through
		// smsReceiver.
		if (SmsSender.send(this, center, content)) {
			showProgress(PROGRESS_QUICK_REGISTER,
					R.string.sending_sms);
		} else {
			dismissProgress(PROGRESS_QUICK_REGISTER);
			showDialogFragment(DLG_SEND_SMS_FAILED);
		}
	}

	final void sendTryRegister() {
		// Waits through callAfterReady until the service is ready. The retry message runs this
		// again on each attempt.
		callAfterReady(CALL_TRY_REGISTER_SMS, smsContent);
	}

	private void handleRegisterResult(Result result) {
		// A null result reaches onRegisterError with null, which ends in the auth-failed dialog.
		boolean isSucc = result != null && result.getError() == null;
		if (isSucc) {
			handleMobileResult(result);
		} else {
			onRegisterError(result == null ? null : result.getError());
		}
	}

	private void resetCountdown() {
		countdown = 25;
		// Removing the queued retry stops an old timer from firing a probe after the flow has
		// moved on.
		handler.removeMessages(MESSAGE_RETRY_TRY_REGISTER);
	}

	private void retryCountdown() {
		countdown -= 5;
		// For example, at 5 the count becomes 0 and a retry is queued for 5000 ms later; at 0 it
		// becomes -5 and polling stops.
		if (countdown < 0) {
			dismissProgress(PROGRESS_QUICK_REGISTER);
			handler.sendEmptyMessage(MESSAGE_REG_AUTH_FAILED);
		} else
			handler.sendEmptyMessageDelayed(MESSAGE_RETRY_TRY_REGISTER, 5000L);
	}

	private void handleMobileResult(Result result) {
		Bundle bundle = result.getBundle();
		if (bundle != null) {
			String mobile = bundle.getString("IAccountService.MOBILE");
			String password = bundle.getString("IAccountService.PASSWORD");
			// An answer without both values counts as not registered yet and uses up one retry.
			if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(password)) {
				retryCountdown();
				return;
			}
			// Stops polling before the login call is queued.
			resetCountdown();
			loginWithMobile(mobile, password);
		} else {
			retryCountdown();
		}
	}

	private void loginWithMobile(String mobile, String password) {
		// Login runs as its own service call, with mobile as params[0] and password as params[1].
		callAfterReady(CALL_GET_MOBILE_INFO, mobile, password);
	}

	private void onRegisterError(Throwable e) {
		// Error code 220221 queues another probe. 220202 reports the phone as already registered
		// and closes. Other API errors show their reason and close. Null or non-API errors open
		// the auth-failed dialog.
		if (e != null && e instanceof ApiException) {
			ApiException ae = (ApiException) e;
			switch (ae.getErrorCode()) {
			case 220221:
				retryCountdown();
				break;
			case 220202:
				dismissProgress(PROGRESS_QUICK_REGISTER);
				resetCountdown();
				handler.sendEmptyMessage(MESSAGE_PHONE_REGISTERED);
				break;
			default:
				dismissProgress(PROGRESS_QUICK_REGISTER);
				resetCountdown();
				showToast(ae.getReason(getResources()));
				finish();
				break;
			}
		} else {
			dismissProgress(PROGRESS_QUICK_REGISTER);
			handler.sendEmptyMessage(MESSAGE_REG_AUTH_FAILED);
			Logger.e(TAG, "register by sms failed", e);
		}
	}

	private void onLoginFailed(String mobile, Throwable e) {
		// Every login failure ends the activity. An API error shows its own reason text; anything
		// else shows a fixed message.
		dismissProgress(PROGRESS_QUICK_REGISTER);
		if (e != null && e instanceof ApiException)
			showToast(((ApiException) e).getReason(getResources()));
		else
			showToast(R.string.login_failed_after_quick_register);
		finish();
	}

	/**
	 * Request code for SetPasswordActivity, matched in onActivityResult.
	 */
	private static final int REQ_SET_PASSWORD = 3;

	private void onRegisterSuccess(String mobile, String password, long uid) {
		if (TextUtils.isEmpty(mobile)) {
			finish();
		} else {
			dismissProgress(PROGRESS_QUICK_REGISTER);
			goToSetPassword(mobile, password);
		}
	}

	private void onSmsError(Throwable e) {
		dismissProgress(PROGRESS_QUICK_REGISTER);
		// Non-API errors, including null, open the retryable dialog. API errors end the activity,
		// and 501006 gets a fixed message.
		if (e != null && e instanceof ApiException) {
			ApiException ae = (ApiException) e;
			switch (ae.getErrorCode()) {
			case 501006:
				showToast(R.string.cannot_get_operator_info);
				break;
			default:
				showToast(ae.getReason(getResources()));
				break;
			}
			finish();
		} else {
			showDialogFragment(DLG_SEND_SMS_FAILED);
		}
	}

	private void goToSetPassword(String mobile, String passowrd) {
		// Passes the "account" and "password" extras that SetPasswordActivity reads.
		Intent intent = new Intent(this, SetPasswordActivity.class);
		intent.putExtra("account", mobile);
		intent.putExtra("password", passowrd);
		startActivityForResult(intent, REQ_SET_PASSWORD);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Any result code from the password screen, including a skip, is passed up as RESULT_OK
		// along with whatever account it returned.
		if (requestCode == REQ_SET_PASSWORD) {
			Intent data = new Intent();
			data.putExtra("account",
					intent == null ? null : intent
							.getStringExtra("account"));
			setResult(Activity.RESULT_OK, data);
			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}
}
