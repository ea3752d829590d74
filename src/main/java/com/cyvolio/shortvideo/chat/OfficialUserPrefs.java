package com.cyvolio.shortvideo.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cyvolio.shortvideo.R;

import com.cyvolio.shortvideo.common.configure.ConfigureManager;
import com.cyvolio.shortvideo.common.http.HttpClientManager;
import com.cyvolio.shortvideo.common.http.ServerUrls;
import com.cyvolio.shortvideo.common.http.YLCallImpl;
import com.cyvolio.shortvideo.common.utils.AppContext;
import com.cyvolio.shortvideo.common.utils.ThreadUtils;

import java.io.IOException;

public class OfficialUserPrefs {
	private static OfficialUserPrefs instance;

	private Context context;

	private OfficialUserPrefs(Context context) {
		this.context = context.getApplicationContext();
	}

	public static OfficialUserPrefs getInstance(Context context) {
		if(instance == null) {
			synchronized (OfficialUserPrefs.class) {
				if(instance == null) {
					instance = new OfficialUserPrefs(context);
				}
			}
		}

		return instance;
	}

	private void saveOfficialUser(long ylUserId, String ylUserName, String avatar) {
		SharedPreferences sp = context.getSharedPreferences("official_user", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong("official_yl_user_id", ylUserId);
		editor.putString("official_yl_user_name", ylUserName);
		editor.putString("official_avatar", avatar);
		editor.apply();
	}

	public String getOfficialName() {
		return context.getString(R.string.youliao_official);
	}

	public String getOfficialAvatar() {
		SharedPreferences sp = context.getSharedPreferences("official_user", Context.MODE_PRIVATE);
		return sp.getString("official_avatar", null);
	}

	public String getOfficialId() {
		String officialId = ConfigureManager.getHuanxinUserName(context);
		if(TextUtils.isEmpty(officialId)) {
			if("http://test.api.shortvideo.example/".equals(ServerUrls.getBaseUrl())) {
				officialId = "t90010242";
			} else {
				officialId = "672389695";
			}
		}

		return officialId;
	}

	public void fetchOfficialUser(final String huanXinUserName) {
		if(!TextUtils.isEmpty(huanXinUserName)) {
			ThreadUtils.execute(new Runnable() {
				@Override
				public void run() {
					try {
						YLCallImpl<GetNewUserInfoResponse> call = HttpClientManager
								.getInstance(AppContext.getContext())
								.getDefaultRetrofit()
								.create(ChatApi.class)
								.getNewUserInfo(huanXinUserName);
						GetNewUserInfoResponse response = call.executeBody();
						if(response != null && response.code == 0 && response.userId > 0) {
							saveOfficialUser(response.userId, response.userName, response.headIconUrl);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
}
