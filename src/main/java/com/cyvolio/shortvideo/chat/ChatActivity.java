package com.cyvolio.shortvideo.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.cyvolio.shortvideo.R;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.cyvolio.shortvideo.common.playback.EventReporter;
import com.cyvolio.shortvideo.common.utils.RxBus;

public class ChatActivity extends AppCompatActivity {

	String userName;
	String userId;
	private EaseChatFragment chatFragment;

	public static boolean isForeground = false;

	@Override
	public void onBackPressed() {
		chatFragment.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!UserSession.getInstance().isLoggedIn()) {
			finish();
			return;
		}
		setContentView(R.layout.activity_chat);

		//get user id or group id
		userId = getIntent().getExtras().getString("userId");
		userName = getIntent().getExtras().getString("yl_user_name");
		EaseConstant.sEaseToUserIcon = getIntent().getExtras().getString("to_user_icon");

		//使用EaseChatFragment
		chatFragment = new EaseChatFragment();
		//传入参数
		chatFragment.setArguments(getIntent().getExtras());
		getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// 保证只有一个聊天页面
		String username = intent.getStringExtra("userId");
		if (userId.equals(username))
			super.onNewIntent(intent);
		else {
			finish();
			startActivity(intent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
		EventReporter.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		EventReporter.onResume(this);
		isForeground = true;

		RxBus.getInstance().post(new ChatEvent(ChatEvent.TYPE_CHAT_READ));
		ChatPrefs.getInstance(getApplicationContext()).setUnreadMessage(false);
	}

}
