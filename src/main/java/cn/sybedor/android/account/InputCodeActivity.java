/*
 * Screen where a user enters a phone verification code to finish registering. Clicks show progress
 * under the tag "prgs:input_code" and call callAfterReady with a request code: 2016 sends a code
 * and 2009 registers. onServiceReady then dispatches that code, along with its args, to the
 * matching IAccountService call, and the ICallback stubs report the outcome back to the activity.
 * A 60-second resend countdown runs on the handler's message 1000. The send time is persisted
 * through CodeTimeStore, so the countdown resumes when the screen is reopened.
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
import android.widget.Button;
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
import cn.sybedor.android.util.CodeTimeStore;

public class InputCodeActivity extends BaseActivity
  implements Handler.Callback, TextView.OnEditorActionListener
{
  /**
   * Millisecond time of the last successful code send. It is loaded from CodeTimeStore in
   * initViews and updated by CodeRequestCallback.
   */
  long codeSentTime;
  private String account;
  private Button getCodeButton;
  private TextView codeDescView;
  private EditText codeEdit;
  /**
   * The handler is created with this activity as its callback, so message 1000 ends up in
   * handleMessage.
   */
  Handler handler = new Handler(this);
  View clearCodeButton;
  private String password;

  private void initViews()
  {
    this.clearCodeButton = setupOnClick(R.id.btn_clear_code);
    this.codeSentTime = CodeTimeStore.getCodeSentTime(this);
    this.getCodeButton = ((Button)setupOnClick(R.id.btn_get_code));
    this.codeDescView = ((TextView)findViewById(R.id.get_code_desc));
    this.codeEdit = ((EditText)findViewById(R.id.edit_code));
    this.codeEdit.addTextChangedListener(new CodeTextWatcher(this));
    this.codeEdit.setOnEditorActionListener(this);
    setupOnClick(R.id.btn_complete);
    // A stored time later than now, for example after the clock moved back, counts as expired and
    // re-enables the button.
    long now = System.currentTimeMillis();
    // a code sent within the last minute keeps the countdown running
    if ((now >= this.codeSentTime) && (now - this.codeSentTime <= 60000L))
    {
      // Triggers refreshCountdown at once, which disables the button and keeps re-posting itself.
      this.handler.sendEmptyMessage(1000);
    }
    else
    {
      this.getCodeButton.setEnabled(true);
      this.getCodeButton.setText(R.string.get_code);
    }
    Intent intent = getIntent();
    this.account = intent.getStringExtra("account");
    this.password = intent.getStringExtra("password");
    if (!TextUtils.isEmpty(this.account))
    {
      // The code description, with the account filled in, is shown only when an account extra was
      // passed.
      String desc = String.format(getString(R.string.get_code_by_phone_desc), new Object[] { this.account });
      this.codeDescView.setText(desc);
      this.codeDescView.setVisibility(View.VISIBLE);
    }
  }

  private void requestMobileCode(IAccountService service, String account)
  {
    if (service != null)
    {
      try
      {
        service.requestRegMobileCode(account, new CodeRequestCallback(this));
      }
      catch (Exception e)
      {
        // A failed call only logs the error and removes the progress; no toast is shown.
        Logger.e("InputCode", "doGetMobileCode", e);
        dismissProgress("prgs:input_code");
      }
    }
  }

  private void loginByPassword(IAccountService service, String account, String password)
  {
    if (service != null)
    {
      try
      {
        service.login(account, password, true, new LoginCallback(this));
      }
      catch (Exception e)
      {
        // Exceptions thrown by the call take the same path as a failed login result.
        onLoginError(e);
      }
    }
  }

  private void registerByPhone(IAccountService service, String account, String password, String code)
  {
    if (service != null)
    {
      try
      {
        service.registerByPhoneNumber(account, password, code, new RegisterCallback(this, account, password));
      }
      catch (Exception e)
      {
        Logger.e("InputCode", "doPhoneRegister", e);
        dismissProgress("prgs:input_code");
      }
    }
  }

  private void refreshCountdown()
  {
    // Example: when elapsed is 12500 ms, (60000 - 12500) / 1000 truncates to 47, so the button
    // reads "(47)" followed by the re-get text.
    long elapsed = System.currentTimeMillis() - this.codeSentTime;
    // A negative elapsed value, meaning the send time lies in the future, stops the countdown just
    // like an expired one.
    if ((elapsed <= 60000L) && (elapsed >= 0L))
    {
      this.getCodeButton.setEnabled(false);
      long secondsLeft = (60000L - elapsed) / 1000L;
      Button button = this.getCodeButton;
      button.setText("(" + secondsLeft + ")" + getString(R.string.reget_code));
      // The next tick is posted one second later, and this repeats until the window passes.
      this.handler.sendEmptyMessageDelayed(1000, 1000L);
    }
    else
    {
      this.getCodeButton.setEnabled(true);
      this.getCodeButton.setText(R.string.get_code);
      // Removes any tick that is still pending so the countdown cannot restart itself.
      this.handler.removeMessages(1000);
    }
  }

  private void onGetCodeClick()
  {
    // Nothing is sent unless AccountCheckHelper accepts getAccount(); on success the request goes
    // through onServiceReady with code 2016.
    if (AccountCheckHelper.checkAccount(this, getSupportFragmentManager(), getAccount()))
    {
      showProgress("prgs:input_code", R.string.sending_code);
      callAfterReady(2016, new Object[] { this.account });
    }
  }

  private void onRegisterClick()
  {
    if (AccountCheckHelper.checkAccount(this, getSupportFragmentManager(), getAccount()))
    {
      // Surrounding spaces are trimmed; a blank code only shows a toast and starts no request.
      String code = this.codeEdit.getText().toString().trim();
      if (TextUtils.isEmpty(code))
      {
        showToast(R.string.msg_check_code_empty);
      }
      else
      {
        hideInputMethod();
        showProgress("prgs:input_code", R.string.register_waiting);
        // The argument order account, password, code must match the casts made for case 2009 in
        // onServiceReady.
        callAfterReady(2009, new Object[] { this.account, this.password, code });
      }
    }
  }

  protected void onLoginSuccess(String account, Long loginTimes)
  {
    dismissProgress("prgs:input_code");
    showToast(R.string.login_success);
    Intent data = new Intent();
    data.putExtra("account", account);
    // The caller receives the logged-in account.
    setResult(RESULT_OK, data);
    finish();
  }

  protected void notifyLoginResult(String account, String password)
  {
    // The follow-up is posted to the UI thread so it does not run on the thread that delivered the
    // callback.
    runOnUiThread(new LoginResultRunnable(
      this
    , account
    , password));
  }

  /**
   * An ApiException shows its own reason; any other error, including null, shows the generic
   * register-failed message.
   */
  protected void onRegisterError(Throwable error)
  {
    dismissProgress("prgs:input_code");
    if ((error instanceof ApiException))
      showToast(((ApiException)error).getReason(getResources()));
    else
      showToast(R.string.register_failed);
  }

  protected void onLoginError(Throwable error)
  {
    dismissProgress("prgs:input_code");
    if ((error != null) && (error instanceof ApiException))
    {
      ApiException apiException = (ApiException)error;
      int errorCode = apiException.getErrorCode();
      String reason = apiException.getReason(getResources());
      // Error code 220203 shows the account/password message in place of the server's reason.
      if (errorCode == 220203)
        showToast(R.string.msg_account_password_err);
      else
        showToast(reason);
    }
    else
    {
      showToast(R.string.login_failed);
    }
  }

  @Override
  protected int getContainerViewId()
  {
    return R.layout.activity_input_code;
  }

  @Override
  public boolean handleMessage(Message msg)
  {
    switch (msg.what)
    {
    case 1000:
      refreshCountdown();
      break;
    default:
      break;
    }
    // Returning false lets the Handler go on to its own handleMessage.
    return false;
  }

  @Override
  protected void onClick(View view)
  {
    switch (view.getId())
    {
    case R.id.btn_clear_code:
      this.codeEdit.setText("");
      break;
    case R.id.btn_get_code:
      onGetCodeClick();
      break;
    case R.id.btn_complete:
      onRegisterClick();
      break;
    default:
      super.onClick(view);
      break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    initViews();
  }

  @Override
  public boolean onEditorAction(TextView textView, int actionId, KeyEvent event)
  {
    boolean handled = false;
    // Pressing done in the code field acts like the complete button.
    if ((textView == this.codeEdit) && (EditorInfo.IME_ACTION_DONE == actionId))
    {
      View completeButton = findViewById(R.id.btn_complete);
      // If the layout has no complete button, the action is left unhandled and false is returned.
      if (completeButton != null)
      {
        onClick(completeButton);
        handled = true;
      }
    }
    return handled;
  }

  @Override
  public void onServiceReady(ServiceProvider provider, int requestCode, Object... args)
  {
    IAccountService service = provider.getService(IAccountService.class);
    // The requestCode is the value passed to callAfterReady, and args holds the Object array given
    // with it.
    switch (requestCode)
    {
    case 2001:
      loginByPassword(service, (String)args[0], (String)args[1]);
      break;
    case 2009:
      registerByPhone(service, (String)args[0], (String)args[1], (String)args[2]);
      break;
    case 2016:
      requestMobileCode(service, (String)args[0]);
      break;
    default:
      break;
    }
  }

  /**
   * Reports the result of a code request. Success records and stores the send time, then starts
   * the countdown; every branch ends by removing the progress.
   */
  static class CodeRequestCallback extends ICallback.Stub
  {
    final InputCodeActivity activity;

    CodeRequestCallback(InputCodeActivity activity)
    {
      this.activity = activity;
    }

    @Override
    public void done(Result result)
    {
      Throwable error = result.getError();
      if (error == null)
      {
        this.activity.codeSentTime = System.currentTimeMillis();
        CodeTimeStore.saveCodeSentTime(this.activity, this.activity.codeSentTime);
        this.activity.handler.sendEmptyMessage(1000);
        this.activity.showToast(R.string.msg_check_code_sent);
      }
      else if ((error instanceof ApiException))
      {
        ApiException apiException = (ApiException)error;
        this.activity.showToast(apiException.getReason(this.activity.getResources()));
      }
      else
      {
        this.activity.showToast(R.string.msg_check_code_sent_failed);
      }
      this.activity.dismissProgress("prgs:input_code");
    }
  }

  /**
   * Holds the account and password so that a successful registration can pass them on to
   * notifyLoginResult.
   */
  static class RegisterCallback extends ICallback.Stub
  {
    final InputCodeActivity activity;
    final String account;
    final String password;

    RegisterCallback(InputCodeActivity activity, String account, String password)
    {
      this.activity = activity;
      this.account = account;
      this.password = password;
    }

    @Override
    public void done(Result result)
    {
      // A null result counts as a failure with a null error, which leads to the generic
      // register-failed toast.
      if ((result != null) && (result.getError() == null))
        this.activity.notifyLoginResult(this.account, this.password);
      else
        this.activity.onRegisterError(result == null ? null : result.getError());
    }
  }

  static class LoginCallback extends ICallback.Stub
  {
    final InputCodeActivity activity;

    LoginCallback(InputCodeActivity activity)
    {
      this.activity = activity;
    }

    @Override
    public void done(Result result)
    {
      // A null result is passed on as a null error, so onLoginError shows the generic login-failed
      // message.
      if ((result != null) && (result.getError() == null))
      {
        String account = result.getAccount();
        Long loginTimes = (Long)result.getResult();
        this.activity.onLoginSuccess(account, loginTimes);
      }
      else
      {
        this.activity.onLoginError(result == null ? null : result.getError());
      }
    }
  }
}
