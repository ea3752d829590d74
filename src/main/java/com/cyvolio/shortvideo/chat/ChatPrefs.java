package com.cyvolio.shortvideo.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cyvolio.shortvideo.common.account.UserInfo;
import com.cyvolio.shortvideo.common.account.UserSession;

public class ChatPrefs {
	private static ChatPrefs instance;

	private Context context;

	private ChatPrefs(Context context) {
		this.context = context.getApplicationContext();
	}

	public static ChatPrefs getInstance(Context context) {
		if(instance == null) {
			synchronized (ChatPrefs.class) {
				if(instance == null) {
					instance = new ChatPrefs(context);
				}
			}
		}

		return instance;
	}

	private String buildAesKey() {
		UserInfo userInfo = UserSession.getInstance().getUser();
		if(userInfo != null && userInfo.getUid() > 0 && !TextUtils.isEmpty(userInfo.getUserSecretKey())) {
			String aesKey = userInfo.getUserSecretKey();
			StringBuilder unsupportAesKey = new StringBuilder();
			for (int i = aesKey.length(); i < 16; i++)
				unsupportAesKey.append("0");
			if (aesKey.length() > 16)
				aesKey = aesKey.substring(0, 16);
			else
				aesKey += unsupportAesKey.toString();
			return aesKey;
		}

		return "";
	}

	public String getHuanxinUserName() {
		SharedPreferences sp = context.getSharedPreferences("huanxin_user_info", Context.MODE_PRIVATE);
		String userName = sp.getString("huanxin_user_name", null);
		return userName;
	}

	public void saveHuanxinUser(String username, String password) {
		SharedPreferences sp = context.getSharedPreferences("huanxin_user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("huanxin_user_name", username);
		editor.putString("huanxin_password", password);
		editor.apply();
	}

	public void setUnreadMessage(boolean hasUnread) {
		SharedPreferences sp = context.getSharedPreferences("huanxin_user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("huanxin_unread_message", hasUnread);
		editor.apply();
	}

	public boolean hasUnreadMessage() {
		SharedPreferences sp = context.getSharedPreferences("huanxin_user_info", Context.MODE_PRIVATE);
		return sp.getBoolean("huanxin_unread_message", false);
	}

	public String getHuanxinPassword() {
		SharedPreferences sp = context.getSharedPreferences("huanxin_user_info", Context.MODE_PRIVATE);
		String password = sp.getString("huanxin_password", null);
		String secret = buildAesKey();

		if(!TextUtils.isEmpty(password) && !TextUtils.isEmpty(secret)) {
			// stored password is encrypted with the padded user key
			return AesUtils.decrypt(password, secret);
		}

		return null;
	}

	public void setOfficialChatOpen(boolean opened) {
		SharedPreferences sp = context.getSharedPreferences("huanxin_user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("huanxin_official_chat_open", opened);
		editor.apply();
	}

	public boolean isOfficialChatOpen() {
		SharedPreferences sp = context.getSharedPreferences("huanxin_user_info", Context.MODE_PRIVATE);
		return sp.getBoolean("huanxin_official_chat_open", false);
	}

	public void clearAll() {
		SharedPreferences sp = context.getSharedPreferences("huanxin_user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.clear();
		editor.apply();
	}
}
