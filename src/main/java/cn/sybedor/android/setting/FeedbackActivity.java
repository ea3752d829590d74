/*
 * Collects a feedback message and reply email and sends them with device details once the account
 * service is ready. A submit click validates input, checks the account, shows progress and calls
 * callAfterReady with 2020, which comes back through onServiceReady into submitFeedback. That
 * builds a FeedbackRequest and passes a FeedbackLogTask to Logger.execute. On any exception it
 * posts message 4110 with no request, which startSubmit treats as a signal to dismiss the
 * progress.
 */
package cn.sybedor.android.setting;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.sybedor.android.R;
import cn.sybedor.android.app.KpBasicActivity;
import cn.sybedor.android.log.Logger;
import cn.sybedor.android.service.ServiceProvider;
import cn.sybedor.android.service.aidl.IAccountService;
import cn.sybedor.android.util.AccountCheckHelper;
import cn.sybedor.android.util.ValidationUtils;
import cn.sybedor.android.utils.AppInfoKey;
import cn.sybedor.android.utils.AppInfoUtils;

import org.json.JSONObject;

public class FeedbackActivity extends KpBasicActivity implements Handler.Callback {
	Handler handler;
	private EditText emailEdit;
	private EditText contentEdit;
	private TextView channelText;

	public FeedbackActivity() {
		handler = new Handler(this);
	}

	@Override
	protected int getContainerViewId() {
		return R.layout.activity_feedback;
	}

	private void initViews() {
		emailEdit = (EditText)findViewById(R.id.feedback_email);
		contentEdit = (EditText)findViewById(R.id.feedback_content);
		// The email field is prefilled with the account only when the account passes the email
		// check.
		if (ValidationUtils.isValid(getAccount())) {
			emailEdit.setText(getAccount());
		}
		setupOnClick(R.id.feedback_submit);
		channelText = (TextView) findViewById(R.id.channel_text);
		String channel = AppInfoUtils.getInfo(this, AppInfoKey.CHANNEL);
		String versionCode = AppInfoUtils.getInfo(this, AppInfoKey.APP_VERSION_CODE);
		// Shows the channel followed by the version code in parentheses.
		channelText.setText(channel + "(" + versionCode + ")");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	private void submitFeedback(ServiceProvider sp) {
		try {
			IAccountService as = sp.getService(IAccountService.class);
			// Without an account service nothing is built or sent.
			if (as != null) {
				FeedbackRequest request = new FeedbackRequest();
				JSONObject obj = new JSONObject();
				obj.put("model", Build.MODEL);
				obj.put("sdk", Build.VERSION.SDK_INT);
				obj.put("version", AppInfoUtils.getInfo(this, AppInfoKey.APP_VERSION));
				// Device details travel as a JSON string with model, SDK level and app version.
				request.deviceInfo = obj.toString();
				request.email = getEmail();
				// The stored header string is prepended to the trimmed content.
				request.content = getString(R.string.feed_back_head)
						+ getContent();
				request.userId = as
						.getUserInfo(as.getCurrentAccount()).getUserId();
				request.type = FeedbackType.advice;
				Logger.execute(new FeedbackLogTask(this, request));
			}
		} catch (Exception e) {
			Logger.e("FeedbackActivity",
					"submit feedback error", e);
			handler.obtainMessage(4110, null).sendToTarget();
			showToast(R.string.toast_feedback_failed);
		}
	}
	
	/**
	 * A null request only dismisses the submit progress; a real one is sent on a new
	 * FeedbackSendThread.
	 */
	private void startSubmit(FeedbackRequest request){
		if(request == null){
			dismissProgress("prgs:submit_feedback");
		}else{
			new FeedbackSendThread(this, request).start();
		}
	}

	private String getContent() {
		if (contentEdit != null) {
			return contentEdit.getText().toString().trim();
		}
		return null;
	}

	private String getEmail() {
		if (emailEdit != null) {
			return emailEdit.getText().toString().trim();
		}
		return null;
	}

	/**
	 * Checks run in order and stop at the first failure, each with its own toast: empty content,
	 * then empty email, then invalid email. Whitespace-only input counts as empty since both
	 * values are trimmed.
	 */
	private boolean validateInput() {
		String content = getContent();
		String email = getEmail();

		if (TextUtils.isEmpty(content)) {
			showToast(R.string.feed_back_empty);
		} else if (TextUtils.isEmpty(email)) {
			showToast(R.string.msg_email_empty);
		} else if (!ValidationUtils.isValid(email)) {
			showToast(R.string.msg_email_invalid);
		} else {
			return true;
		}
		return false;
	}

	public void onServiceReady(ServiceProvider sp, int request, Object... args) {
		switch (request) {
		case 2020:
			submitFeedback(sp);
			break;
		}
	}

	public boolean handleMessage(Message msg) {
		boolean handled = true;
		switch (msg.what) {
			case 4110:
				startSubmit((FeedbackRequest) msg.obj);
				break;
			default:
				handled = false;	
		}
		return handled;
	}

	private void onSubmitClicked() {
		if (validateInput()) {
			if (AccountCheckHelper.checkAccount(this,
					this.getSupportFragmentManager(), getAccount())) {
				hideInputMethod();
				showProgress("prgs:submit_feedback",
						R.string.submitting);
				callAfterReady(2020);
			}
		}
	}
	
	protected void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_submit:
			onSubmitClicked();
			break;
		}
	}
}
