/*
 * Sends an SMS verification code to a phone number and then either logs in or binds that number,
 * depending on whether the starting intent asked for bind mode. onCreate reads the intent, creates
 * the countdown handler and calls isHuaweiDevice, which sets up the views and then bindListeners.
 * Text watchers copy each field into phoneNum and phoneCode, and both click pipelines read those
 * fields. The code button checks input and a per-day counter kept in this activity's preferences,
 * starts the one-second countdown on CountdownHandler, and calls LoginApi on an io thread. The
 * login button validates the input and calls bindMobile or loginByMobile; the screen then reacts
 * to the UserInfo and LoginState events it receives.
 */
package com.cyvolio.shortvideo.activity;

import rx.functions.Func1;
import com.jakewharton.rxbinding.view.RxView;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.analytics.event.BindPhoneNumberEvent;
import com.cyvolio.shortvideo.analytics.event.LoginPhoneClickEvent;
import com.cyvolio.shortvideo.api.CommonResultResponse;
import com.cyvolio.shortvideo.api.login.LoginApi;
import com.cyvolio.shortvideo.common.configure.ConfigureManager;
import com.cyvolio.shortvideo.common.playback.EventReporter;
import com.cyvolio.shortvideo.common.utils.AppUtils;
import com.cyvolio.shortvideo.common.utils.LogUtils;
import com.cyvolio.shortvideo.common.utils.ConnectivityUtils;
import com.cyvolio.shortvideo.common.utils.RxBus;
import com.cyvolio.shortvideo.common.utils.RxUtils;
import com.cyvolio.shortvideo.helper.Permissions;
import com.cyvolio.shortvideo.share.PrefsHelper;
import com.cyvolio.shortvideo.upload.UploadSdkHelper;
import com.cyvolio.shortvideo.user.event.LoginState;
import com.cyvolio.shortvideo.user.event.UserInfo;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.functions.Action1;

public class PhoneNumLoginActivity extends BaseLoginActivity implements Permissions {

  private EditText phoneNumEditText;  //手机号码输入框
  private EditText codeEditText;  //验证码输入框
  private Button codeGetButton; //获取验证码按钮
  private Button loginButton;  //登录按钮

  private String phoneNum;  //手机号码
  private String phoneCode; //验证码

  /**
   * Counts successful sends per number entered in this activity instance; it lives in memory only
   * and starts empty on each launch.
   */
  private HashMap<String, Integer> phoneNumSendCounts = new HashMap<>();  //对应手机号下发的次数
  /**
   * Counts the login attempts made with each code that passed validation; it is incremented before
   * the API call, so attempts that later fail are counted too.
   */
  private HashMap<String, Integer> phoneCodeLoginCounts = new HashMap<>();  //对应验证码的登录次数

  private CountdownHandler handler;
  /**
   * Holds the seconds value shown on the code button. updateCountdown lowers it by one on each
   * tick, and it is reset to 60 when it reaches 0 or when sending fails.
   */
  private int countdownSeconds = 60;  //倒计时秒数

  /**
   * 是否是绑定页面，如果不是，那就是登录页面；使用手机号登录和使用手机号绑定的接口不同
   */
  private boolean isBindMode = false;

  /**
   * 绑定手机入口。
   */
  private String bindFrom;

  /**
   * onCreate switches to bind mode only when key_type is "bind". A non-empty key_from becomes
   * bindFrom, which also selects the verify title and the skip or close toolbar setup.
   */
  private static Intent createBindIntent(Context context, String bindFrom) {
    Intent intent = new Intent(context, PhoneNumLoginActivity.class);
    intent.putExtra("key_type", "bind");
    intent.putExtra("key_from", bindFrom);
    return intent;
  }

  public static void startBindForResult(Activity activity, String bindFrom, int requestCode) {
    activity.startActivityForResult(createBindIntent(activity, bindFrom), requestCode);
  }

  /**
   * The fragment's host activity supplies the context, and the result is delivered back to the
   * fragment itself.
   */
  public static void startBindForResult(Fragment fragment, String bindFrom, int requestCode) {
    fragment.startActivityForResult(
      createBindIntent(fragment.getActivity(), bindFrom), requestCode);
  }

  //控制获取验证码按钮的是否可用
  private void setCodeButtonEnabled(boolean enabled) {
    if (enabled) {
      codeGetButton.setEnabled(true);
      codeGetButton.setTextColor(getResources().getColor(R.color.text_color_primary));
    } else {
      codeGetButton.setEnabled(false);
      codeGetButton.setTextColor(getResources().getColor(R.color.phone_code_btn_disable_text));
    }
  }

  /**
   * Accepts exactly six ASCII digits. For example, "012345" passes, while "12345" and "12a456"
   * fail. Null or empty input returns false without running the regex.
   */
  private boolean isValidCode(String code) {
    if (!TextUtils.isEmpty(code)) {
      Pattern pattern = Pattern.compile("^[0-9]{6}$");
      Matcher matcher = pattern.matcher(code);
      return matcher.matches();
    }
    return false;
  }

  private void setLoginButtonEnabled(boolean enabled) {
    if (enabled) {
      loginButton.setEnabled(true);
      loginButton.setTextColor(getResources().getColor(R.color.text_color_primary));
    } else {
      loginButton.setEnabled(false);
      loginButton.setTextColor(getResources().getColor(R.color.phone_code_btn_disable_text));
    }
  }

  /**
   * Runs once from onCreate, after the content view exists and after isBindMode and bindFrom have
   * been read. It sets the tip and title by mode, adjusts the toolbar when an entry point is
   * given, finds the input views, and finally wires the listeners.
   */
  private void isHuaweiDevice() {
    if (isBindMode) {
      View tipView = findViewById(R.id.bind_phone_tip);
      tipView.setVisibility(View.VISIBLE);

      // Bind mode with no entry point gets the bind title; bind mode with an entry point gets the
      // verify title.
      if (TextUtils.isEmpty(bindFrom)) {
        setTitle(R.string.phone_bind_title);
      } else {
        setTitle(R.string.phone_verify_title);
      }
    } else {
      View tipView = findViewById(R.id.bind_phone_tip);
      tipView.setVisibility(View.GONE);
    }

    if (!TextUtils.isEmpty(bindFrom)) {
      // When binding is not required, the up arrow is hidden, the toolbar content is re-margined
      // and a skip action is shown. Otherwise only the close icon replaces the up indicator, so
      // the screen cannot be skipped.
      if (!ConfigureManager.isBindRequired(PhoneNumLoginActivity.this)) {
        if (actionBar != null) {
          actionBar.setDisplayHomeAsUpEnabled(false);
        }

        View rlLayout = toolbar.findViewById(R.id.rl_toolbar);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rlLayout.getLayoutParams();
        params.setMarginEnd(AppUtils.dpToPx(PhoneNumLoginActivity.this, 20.0F));
        params.setMarginStart(AppUtils.dpToPx(PhoneNumLoginActivity.this, 36.0F));
        rlLayout.setLayoutParams(params);

        View skipView = toolbar.findViewById(R.id.toolbar_extra);
        skipView.setVisibility(View.VISIBLE);

        subscribeClick(skipView, new Action1<Void>() {
          @Override
          public void call(Void aVoid) {
            // Skipping stores the skip flag, notifies the upload helper when the entry is
            // "upload", and reports the skip. It then returns RESULT_OK, so the caller continues
            // as it would after a bind.
            PrefsHelper.setSkipBindPhone(true);

            if ("upload".equals(bindFrom)) {
              UploadSdkHelper.notifyBindSuccess();
            }

            if (!TextUtils.isEmpty(bindFrom)) {
              EventReporter.report(PhoneNumLoginActivity.this,
                new BindPhoneNumberEvent(bindFrom, "skip"));
            }

            setResult(Activity.RESULT_OK);
            finish();
          }
        });
      } else {
        actionBar.setHomeAsUpIndicator(R.drawable.ic_actionbar_close);
      }
    }

    // Both buttons start enabled. Input is checked when a button is clicked rather than by
    // disabling the buttons while typing.
    phoneNumEditText = (EditText) findViewById(R.id.phone_num_et);
    codeEditText = (EditText) findViewById(R.id.code_et);
    codeGetButton = (Button) findViewById(R.id.code_get_btn);
    setCodeButtonEnabled(true);
    loginButton = (Button) findViewById(R.id.phone_login_btn);
    setLoginButtonEnabled(true);

    if (isBindMode) {
      loginButton.setText(R.string.bind);
    }

    // Must come after the views above are assigned, because every listener dereferences them.
    bindListeners();
  }

  private void bindListeners() {
    // 绑定监听器
    phoneNumEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Stores the raw text without trimming. The field stays null until the first edit, which
        // the click filters treat as empty through TextUtils.isEmpty.
        phoneNum = s.toString();
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });

    codeEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        phoneCode = s.toString();
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });

    // 获取验证码按钮监听器
    RxUtils.subscribeOnMain(
            RxView.clicks(codeGetButton)
                    // 防抖动
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .doOnNext(new Action1<Void>() {
                      @Override
                      public void call(Void aVoid) {
                        // Reported before validation, so rejected taps are counted as well.
                        // throttleFirst limits this to one report per second.
                        EventReporter.report(PhoneNumLoginActivity.this, LoginPhoneClickEvent.create("code"));
                      }
                    })
                    .filter(new Func1<Void, Boolean>() {
                      @Override
                      public Boolean call(Void aVoid) {
                        // Checks run in order and stop at the first failure: no number, fewer than
                        // 11 characters (only the length is checked), or a daily count of 8 or
                        // more. For example, after 8 successful sends today, the 9th tap only
                        // shows a toast.
                        if (TextUtils.isEmpty(phoneNum)) {
                          showToast(R.string.please_enter_phone_first);
                          return false;
                        } else if (phoneNum.length() < 11) {
                          showToast(R.string.phone_num_error);
                          return false;
                        } else if (getDailyCodeNum() >= 8) {
                          showToast(R.string.phone_code_num_exceed);
                          return false;
                        }
                        return true;
                      }
                    }).doOnNext(new Action1<Void>() {
              @Override
              public void call(Void aVoid) {
                // 设置获取验证码按钮不可用
                setCodeButtonEnabled(false);
                // Message 0 runs updateCountdown right away, so the button shows 60 and is
                // disabled before the network request starts.
                handler.sendEmptyMessage(0);
              }
            })
            .observeOn(Schedulers.io())
            .map(new Func1<Void, CommonResultResponse>() {
              @Override
              public CommonResultResponse call(Void aVoid) {
                // Runs on an io thread because of the observeOn above. The purpose string depends
                // on the mode, and the response may be null.
                CommonResultResponse response =
                        LoginApi.getInstance().sendVerificationCode(phoneNum, isBindMode ? "bindMobile" : "loginByMobile");
                return response;
              }
            }),
            new Action1<CommonResultResponse>() {
              @Override
              public void call(CommonResultResponse resp) {
                // Only a non-null response with result 0 counts as sent. That case raises the
                // persisted daily counter, so only successful sends count toward the limit of 8,
                // and it also raises the per-number count.
                if (resp != null && resp.result == 0) {
                  // 下发验证码成功
                  saveDailyCodeNum();
                  Integer num = phoneNumSendCounts.get(phoneNum);
                  if (num == null) {
                    phoneNumSendCounts.put(phoneNum, 1);
                  } else {
                    phoneNumSendCounts.put(phoneNum, num + 1);
                  }
                } else {
                  // On failure the countdown is undone: the retry text is shown, the button is
                  // re-enabled, and pending tick messages are removed so updateCountdown stops
                  // changing the text.
                  showToast(R.string.get_verification_code_fail);
                  // 重置倒计时状态
                  countdownSeconds = 60;
                  codeGetButton.setText(getResources().getString(R.string.phone_send_code_again));
                  setCodeButtonEnabled(true);
                  handler.removeMessages(0);
                }
              }
            });

    // 登录按钮监听器
    RxUtils.subscribeOnce(
            RxView.clicks(loginButton)
                    // 防抖动
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .doOnNext(new Action1<Void>() {
                      @Override
                      public void call(Void aVoid) {
                        // Reported before the checks below, so rejected taps are counted too.
                        EventReporter.report(PhoneNumLoginActivity.this,LoginPhoneClickEvent.create("login"));
                      }
                    })
                    .filter(new Func1<Void, Boolean>() {
                      @Override
                      public Boolean call(Void aVoid) {
                        // Checks run in order: network, then the number (empty, or fewer than 11
                        // characters), then the code (empty, or not six digits). Each check shows
                        // its own toast and drops the click.
                        if (!ConnectivityUtils.isNetworkAvailable(PhoneNumLoginActivity.this)) {
                          showToast(R.string.user_no_net_video_tip);
                          return false;
                        } else if (TextUtils.isEmpty(phoneNum)) {
                          showToast(R.string.please_enter_phone_first);
                          return false;
                        } else if (phoneNum.length() < 11) {
                          showToast(R.string.phone_num_error);
                          return false;
                        } else if (TextUtils.isEmpty(phoneCode)) {
                          showToast(R.string.please_enter_phone_code);
                          return false;
                        } else if (!isValidCode(phoneCode)) {
                          showToast(R.string.phone_code_error);
                          return false;
                        }
                        return true;
                      }
                    })
                    .doOnNext(new Action1<Void>() {
                      @Override
                      public void call(Void aVoid) {
                        // The loading dialog is shown on the main thread before the io call. For a
                        // failed bind, the UserInfo subscriber in onCreate dismisses it.
                        showLoading(getResources().getString(R.string.loading));
                        Integer num = phoneCodeLoginCounts.get(phoneCode);
                        if (num == null) {
                          phoneCodeLoginCounts.put(phoneCode, 1);
                        } else {
                          phoneCodeLoginCounts.put(phoneCode, num + 1);
                        }
                      }
                    })
                    .observeOn(Schedulers.io())
                    .map(new Func1<Void, Void>() {
                      @Override
                      public Void call(Void aVoid) {
                        // The API's return value is ignored here. The outcome reaches the screen
                        // through the UserInfo subscription and onLoginState instead.
                        if (isBindMode) {
                          LoginApi.getInstance().bindMobile(phoneNum, phoneCode);
                        } else {
                          LoginApi.getInstance().loginByMobile(phoneNum, phoneCode);
                        }
                        return null;
                      }
                    }));
  }

  //获取当天同一个手机获取验证码的次数
  private int getDailyCodeNum() {
    // Compares the stored day string with today's date, formatted as yyyy-MM-dd in the default
    // time zone. On the same day it returns the stored count. On any other day it resets the count
    // to 0, stamps today's date and returns 0. The counter is shared by every number entered on
    // this screen.
    int codeNum = 0;
    String lastGetDate = "";
    SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
    lastGetDate = sharedPreferences.getString("phone_code_get_date", "");
    String curDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    if (lastGetDate.equals(curDate)) {
      codeNum = sharedPreferences.getInt("daily_phone_code_num", 0);
    } else {
      //如果不一致清空记录
      sharedPreferences.edit().putInt("daily_phone_code_num", 0).apply();
      sharedPreferences.edit().putString("phone_code_get_date", curDate).apply();
    }
    LogUtils.verbose("getDailyCodeNum", lastGetDate);
    LogUtils.verbose("getDailyCodeNum", curDate);
    LogUtils.verbose("getDailyCodeNum", "num is " + codeNum);
    return codeNum;
  }

  /**
   * Adds one to the stored count and re-stamps today's date. It relies on getDailyCodeNum, which
   * the click filter already ran, to have reset any count left from an earlier day.
   */
  private void saveDailyCodeNum() {
    String curDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
    int num = sharedPreferences.getInt("daily_phone_code_num", 0);
    sharedPreferences.edit().putInt("daily_phone_code_num", num + 1).apply();
    sharedPreferences.edit().putString("phone_code_get_date", curDate).apply();
  }

  //更新获取验证码 按钮的倒计时
  private void updateCountdown() {
    // Shows the current seconds and then decrements them. While the value stays above 0, message 1
    // schedules the next tick. For example, the button shows 60 down to 1; after 1 is shown the
    // value becomes 0, is reset to 60, and the button is restored and re-enabled, about 60 seconds
    // after the tap.
    codeGetButton.setText(String.format(getResources().getString(R.string.phone_send_code_tip), countdownSeconds).toLowerCase());
    countdownSeconds--;
    if (countdownSeconds > 0) {
      handler.sendEmptyMessage(1);
    } else {
      countdownSeconds = 60;
      codeGetButton.setText(getResources().getString(R.string.phone_send_code));
      setCodeButtonEnabled(true);
    }
  }

  @Override
  protected int getContentLayoutId() {
    return R.layout.activity_phone_num_login;
  }

  public String setupStatusBar() {
    // Returns null outside bind mode, and also when the intent carried no key_from value.
    return bindFrom;
  }

  @Override
  public void onBackPressed() {
    // Tells RxBus subscribers that the screen was left with the back key before it finishes: a
    // UserInfo event in bind mode, or a LoginState event in login mode.
    if (isBindMode) {
      UserInfo info = new UserInfo();
      info.code = 2;
      RxBus.getInstance().post(info);
    } else {
      LoginState state = new LoginState();
      state.status = 2;
      RxBus.getInstance().post(state);
    }

    super.onBackPressed();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setLayoutId(R.layout.activity_with_toolbar_extra);

    super.onCreate(savedInstanceState);

    // Must be created before isHuaweiDevice wires the code button, whose click pipeline sends
    // messages to it.
    handler = new CountdownHandler(this);

    Intent intent = getIntent();
    // Any other value, or a missing key_type, leaves the screen in login mode with bindFrom null.
    if (intent != null && "bind".equals(intent.getStringExtra("key_type"))) {
      isBindMode = true;
      bindFrom = intent.getStringExtra("key_from");
    }

    isHuaweiDevice();
    // A bind that failed ends the waiting; a done one closes the screen (onAccountBound).
    subscribeEvent(UserInfo.class, new Action1<UserInfo>() {
      @Override
      public void call(UserInfo info) {
        // Only code 1 is handled here; this closes the loading dialog that the login button
        // opened.
        if (info.code == 1) {
          dismissLoading();
          showToast(R.string.bind_failed);
        }
      }
    });
  }

  /** A failed sign-in (e.g. a wrong or expired code) is told, and the person can try again. */
  @Override
  protected void onLoginState(LoginState state) {
    super.onLoginState(state);
    if (state.status == 1) {
      showToast(R.string.login_failed);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (handler != null) {
      // Clears all pending tick messages, so no countdown step runs after the screen is destroyed.
      handler.removeCallbacksAndMessages(null);
    }
  }

  /**
   * Drives the countdown as a two-message loop: 0 updates the button, and 1 reposts 0 after one
   * second. The weak reference means a pending delayed message does not keep a destroyed activity
   * alive; once the activity is collected, messages are dropped and the loop ends.
   */
  private static class CountdownHandler extends Handler {

    private WeakReference<PhoneNumLoginActivity> activityRef;

    private CountdownHandler(PhoneNumLoginActivity activity) {
      activityRef = new WeakReference<PhoneNumLoginActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
      PhoneNumLoginActivity activity = activityRef.get();
      if (activity != null) {
        switch (msg.what) {
          case 0:
            activity.updateCountdown();
            break;
          case 1:
            // Turns each message 1 into a message 0 one second later, which gives one countdown
            // step per second.
            sendEmptyMessageDelayed(0, 1000);
            break;
          default:
            break;
        }
      }
    }
  }
}
