/*
 * Lets the user enter or paste a video link, sends it to the server for parsing and, on success,
 * opens the publish page with the result. A click calls startParse, which sets the parsing flag
 * and runs requestParse on a background thread. requestParse submits the network call to the
 * activity's executor and waits up to ten seconds. The outcome is posted through EventBus as a
 * ParseResultEvent and handled on the main thread by onEventMainThread. That handler clears the
 * flag, shows a toast, reports stats and, for the latest successful request, starts the publish
 * page with request code 102, whose RESULT_OK is passed back to this activity's caller.
 */
package com.cyvolio.shortvideo.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.michael.corelib.internet.core.NetWorkException;
import com.cyvolio.shortvideo.stats.ActivityLauncher;
import com.cyvolio.shortvideo.stats.events.ParseReport;
import com.cyvolio.shortvideo.api.base.InternetUtil;
import com.cyvolio.shortvideo.api.video.parse.VideoLinkParseRequest;
import com.cyvolio.shortvideo.api.video.parse.VideoLinkParseResponse;
import com.cyvolio.shortvideo.utils.BackgroundTask;
import com.cyvolio.shortvideo.utils.Logger;
import com.cyvolio.shortvideo.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoParseActivity extends BaseActivity {

	private static final String TAG = VideoParseActivity.class.getSimpleName();

	private ActionBar actionBar;
	private EditText inputEditText;
	private TextView parseButton;
	private String topic;

	/**
	 * Each activity instance has its own cached pool. It is used only to run the network call, so
	 * requestParse can bound its wait with a timeout.
	 */
	private ExecutorService executor = Executors.newCachedThreadPool();
	/**
	 * Set in startParse and cleared in onEventMainThread; it stops a second parse from starting
	 * while one is in flight.
	 */
	private AtomicBoolean parsing = new AtomicBoolean(false);
	/**
	 * Carries a result from the worker threads to the main thread via EventBus, tagged with the
	 * time its request began. The result is either a real response or one holding only a negative
	 * status.
	 */
	static class ParseResultEvent {
		public VideoLinkParseResponse response;
		public long requestTime;
		ParseResultEvent(VideoLinkParseResponse parseResponse, long requestTime) {
			this.response = parseResponse;
			this.requestTime = requestTime;
		}
	}
	private Handler handler;
	/**
	 * Start time of the newest request; onEventMainThread compares it with an event's requestTime
	 * to decide whether a success still belongs to the latest parse.
	 */
	private Long startTime;
	private VideoLinkParseResponse parseResponse;

	/**
	 * Sends the response, a success or failed label and the status as text to the stats reporter.
	 */
	private void reportResult(VideoLinkParseResponse parseResponse, String desc, int status) {
		ActivityLauncher.report(this, new ParseReport(parseResponse, desc, String.valueOf(status)));
	}

    /**
     * While parsing, the button shows the parsing label and both the button and the input are
     * disabled, so the link can't be edited or resubmitted mid-request.
     */
    private void updateParseState(boolean parsing) {
        if (parseButton != null) {
            parseButton.setText(parsing ? R.string.video_parsing_btn : R.string.video_parse_btn);
            parseButton.setEnabled(!parsing);
        }
        if (inputEditText != null) {
            inputEditText.setEnabled(!parsing);
        }
    }

    private void startParse(final String url) {
		// Empty input and a parse already in flight are ignored. The flag is cleared only in
		// onEventMainThread, so requestParse posts an event for success, failure and timeout
		// alike.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		if(parsing.get()) {
			return;
		}
		parsing.set(true);
		updateParseState(parsing.get());
		// requestParse blocks for up to 10 seconds, so it runs on a background thread instead of
		// the UI thread.
		BackgroundTask.execute(new Runnable() {
			@Override
			public void run() {
				requestParse(url);
			}
		});

	}

	private void toggleSoftInput(boolean show) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputEditText != null) {
			// Hiding uses the field's window token; showing asks implicitly, so the system may
			// decline.
			if (!show) {
				imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			} else {
				imm.showSoftInput(inputEditText, InputMethodManager.SHOW_IMPLICIT);
			}
		}
	}

	private void requestParse(final String url) {
		final CompletionService<Integer> completionService = new ExecutorCompletionService<>(executor);
		final long requestTime = System.currentTimeMillis();
		// Recorded before submission so onEventMainThread can match this request's successful
		// event against the newest start time.
		startTime = requestTime;
		Future<Integer> future = completionService.submit(new Callable<Integer>() {
			@Override
			public Integer call() {
				// A null response returns -1 and a NetWorkException gives -3; otherwise the real
				// response is posted and the server's status is returned.
				int status = -1;
				try {
					VideoLinkParseRequest request = new VideoLinkParseRequest(url);
					VideoLinkParseResponse response = InternetUtil.request(VideoParseActivity.this, request);
					if (response == null) {
						return status;
					}
					EventBus.getDefault().post(new ParseResultEvent(response, requestTime));
					status = response.status;
				} catch (NetWorkException e) {
					Logger.log(TAG, "request failed:" + e.getMessage());
					status = -3;
				}
				return status;
			}
		});
		int status = -1;
		try {
			// Waits at most 10000 ms. A timeout yields -2, while an interruption or an exception
			// inside the call leaves -1.
			status = future.get(10 * 1000, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Logger.log(TAG, "parse interrupted:" + e.getMessage());
		} catch (ExecutionException e) {
			Logger.log(TAG, "parse exception:" + e.getMessage());
		} catch (TimeoutException e) {
			Logger.log(TAG, "parse timeout:" + e.getMessage());
			status = -2;
		}
		// Negative statuses are assigned locally. A response object holding only that status is
		// posted so the main-thread handler still clears the parsing state and picks the matching
		// toast.
		if (status < 0) {
			VideoLinkParseResponse response = new VideoLinkParseResponse();
			response.status = (short)status;
			EventBus.getDefault().post(new ParseResultEvent(response, requestTime));
		}
	}

	private void initViews() {
		actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setTitle(R.string.activity_parse_video_title);
		}

		inputEditText = (EditText) findViewById(R.id.input);
		// Caps the input at 1024 characters.
		inputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1024)});
		parseButton = (TextView) findViewById(R.id.btn_parse);
		// Stays disabled until the watcher sees non-blank text; for example, three spaces trim to
		// empty and keep it off.
		parseButton.setEnabled(false);
		inputEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String text = inputEditText.getText().toString();
				int len = text.length();
				String validText = text.trim();
				if (len == 0 || TextUtils.isEmpty(validText)) {
					parseButton.setEnabled(false);
				} else {
					parseButton.setEnabled(true);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// The clipboard link is appended only after the watcher is attached, so prefilling it also
		// enables the button.
		String text = getClipboardUrl();
		if (!TextUtils.isEmpty(text)) {
			inputEditText.append(text);
		}
		parseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				// The click is handed to the VdsAgent instrumentation before parsing starts.
				VdsAgent.onClick(this, v);
				String inputText = inputEditText.getText().toString();
				// Passes the raw text; startParse only rejects an empty string, so surrounding
				// spaces reach the request.
				startParse(inputText);
			}
		});
	}

	private String getClipboardUrl() {
		ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData data = cm.getPrimaryClip();
		String text = "";
		if (data != null) {
			// Only the first clip item is read. Its text is kept when it starts with http in any
			// letter case, so https and HTTP count; otherwise an empty string is returned.
			ClipData.Item item = data.getItemAt(0);
			CharSequence clipText = item.getText();
			if (clipText != null) {
				text = clipText.toString();
			}
			if (!text.toLowerCase().startsWith("http")) {
				text = "";
			}
		}
		return text;
	}

	/**
	 * Launches for a result so onActivityResult can chain back; the topic extra is later passed on
	 * to the publish page.
	 */
	public static void start(Activity activity, String topic, int requestCode) {
		Intent intent = new Intent(activity, VideoParseActivity.class);
		intent.putExtra("topic", topic);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_parse_video;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 102 is the request code used when opening the publish page; a RESULT_OK from it is
		// forwarded to this page's caller before closing.
		if(requestCode == 102 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null) {
			topic = savedInstanceState.getString("topic");
		} else {
			Intent intent = getIntent();
			if (intent != null) {
				topic = intent.getStringExtra("topic");
			} else {
				topic = "";
			}
		}
		handler = new Handler();
		// Gives startTime a value so it is never null when unboxed in onEventMainThread;
		// requestParse overwrites it for each request.
		startTime = System.currentTimeMillis();
		// Registered here and unregistered in onDestroy, so events are delivered only while the
		// activity exists.
		EventBus.getDefault().register(this);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus delivers this on the main thread because of its method name, so views can be
	 * updated directly.
	 */
	public void onEventMainThread(ParseResultEvent event) {
		// Long.MAX_VALUE is a sentinel that no request time equals. Only status 0 replaces it with
		// startTime, so any other status never opens the publish page.
		long requestTime = Long.MAX_VALUE;
		// Every result, success or failure, ends the parsing state and re-enables input.
		parsing.set(false);
		updateParseState(parsing.get());
		int status = event.response.status;
		long originRequestTime = startTime;
		switch (status) {
			// -3 (network exception) shows no toast, -2 is the timeout from requestParse and 4 is
			// shown as forbidden; -1 and any other code fall through to the unknown-error message.
			case -3:
				break;
			case -2:
				ToastUtils.show(this, R.string.video_parse_timeout);
				break;
			case 0:
				ToastUtils.show(this, R.string.video_parse_success);
				requestTime = originRequestTime;
				break;
			case 4:
				ToastUtils.show(this, R.string.upload_video_forbidden);
				break;
			default:
				ToastUtils.show(this, R.string.video_parse_error_unknown);
				break;
		}
		reportResult(event.response, status == 0 ? "success" : "failed", status);
		// Only a successful result of the latest request opens the publish page
		if (requestTime == event.requestTime) {
			parseResponse = event.response;
			VideoPublishExternal2Activity.start(this, parseResponse, topic, 102);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs 100 ms later on the Handler created in onCreate, focusing the input and asking for
		// the keyboard each time the page resumes.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				inputEditText.requestFocus();
				toggleSoftInput(true);
			}
		}, 100);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved under the key that onCreate reads back on recreation.
		outState.putString("topic", topic);
		super.onSaveInstanceState(outState);
	}
}
