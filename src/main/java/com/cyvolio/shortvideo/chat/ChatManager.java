package com.cyvolio.shortvideo.chat;

import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.EaseUI;
import com.cyvolio.shortvideo.common.DebugConfig;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.cyvolio.shortvideo.common.http.HttpClientManager;
import com.cyvolio.shortvideo.common.http.YLCallImpl;
import com.cyvolio.shortvideo.common.utils.AppContext;
import com.cyvolio.shortvideo.common.utils.AppUtils;
import com.cyvolio.shortvideo.common.utils.LogUtils;
import com.cyvolio.shortvideo.common.utils.RxBus;
import com.cyvolio.shortvideo.common.utils.ThreadUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ChatManager {
	private static ChatManager instance = new ChatManager();
	private MessageCallback messageCallback;

	private ChatManager() {
	}

	public static ChatManager getInstance() {
		return instance;
	}

	private void registerMessageListener() {
		EMMessageListener messageListener = new EMMessageListener() {
			@Override
			public void onMessageReceived(List<EMMessage> messages) {
				LogUtils.verbose("ChatManager", "has_received_message");

				// dispatch official account message only
				Context context = AppContext.getContext();
				String officialId = OfficialUserPrefs.getInstance(context).getOfficialId();
				List<EMMessage> officialMessages = new ArrayList<>();
				if (messages != null) {
					for (EMMessage msg : messages) {
						if (!TextUtils.isEmpty(msg.getFrom())
								&& msg.getFrom().equals(officialId)
								&& isSupportedMessage(msg)) {
							officialMessages.add(msg);
						}
					}
				}

				if (officialMessages.size() == 0) {
					return;
				}

				ChatPrefs.getInstance(context).setOfficialChatOpen(true);
				if (!ChatActivity.isForeground) {
					RxBus.getInstance().post(new ChatEvent(ChatEvent.TYPE_CHAT_UNREAD));
					ChatPrefs.getInstance(context).setUnreadMessage(true);
				}

				if(AppUtils.isNonMainProcess(context)) {
					return;
				}

				for(EMMessage msg : officialMessages) {
					dispatchMessage(msg);
				}
			}

			@Override
			public void onCmdMessageReceived(List<EMMessage> list) {
			}

			@Override
			public void onMessageRead(List<EMMessage> list) {
			}

			@Override
			public void onMessageDelivered(List<EMMessage> list) {
			}

			@Override
			public void onMessageChanged(EMMessage emMessage, Object o) {
			}

			@Override
			public void onMessageRecalled(List<EMMessage> list) {
			}
		};

		EMClient.getInstance().chatManager().addMessageListener(messageListener);
	}

	private void dispatchMessage(EMMessage message) {
		Context context = AppContext.getContext();
		if(messageCallback != null) {
			messageCallback.onMessage(context, message);
		}
	}

	private static boolean isSupportedMessage(EMMessage msg) {
		if(msg == null) {
			return false;
		}

		if(msg.getBody() == null) {
			return false;
		}

		EMMessageBody body = msg.getBody();
		return body instanceof EMTextMessageBody || body instanceof EMImageMessageBody;
	}

	public void init(Context context) {
		EMOptions options = new EMOptions();
		// 初始化
		EMClient.getInstance().init(context, options);
		EMClient.getInstance().setDebugMode(DebugConfig.logEnabled);

		EaseUI.getInstance().init(context, options);
		registerMessageListener();
	}

	public void login(Context context, String userName, String password) {
		LogUtils.verbose("ChatManager", "login " + userName);
		try {
			// 调用sdk登陆方法登陆聊天服务器
			EMClient.getInstance().login(userName, password, new EMCallBack() {
				@Override
				public void onSuccess() {
					if(UserSession.getInstance().isLoggedIn()) {
						// 加载 所有会话到内存
						EMClient.getInstance().groupManager().loadAllGroups();
						EMClient.getInstance().chatManager().loadAllConversations();

						EaseConstant.sEaseSelfUserIcon = UserSession.getInstance().getUser().getHeadIconUrl();

						LogUtils.verbose("ChatManager", "登录聊天服务器成功！");

						OfficialUserPrefs userPrefs = OfficialUserPrefs.getInstance(context);
						String officialId = userPrefs.getOfficialId();
						if(!TextUtils.isEmpty(officialId)) {
							userPrefs.fetchOfficialUser(officialId);
						}
					}
				}

				@Override
				public void onProgress(int progress, String status) {
				}

				@Override
				public void onError(int code, String message) {
					LogUtils.verbose("ChatManager", "登录聊天服务器失败！"+message);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setMessageCallback(MessageCallback callback) {
		messageCallback = callback;
	}

	public interface MessageCallback {
		void onMessage(Context context, EMMessage message);
	}

	public void logout(Context context) {
		try {
			EMClient.getInstance().logout(true, new EMCallBack() {
				@Override
				public void onSuccess() {
				}

				@Override
				public void onProgress(int i, String s) {
				}

				@Override
				public void onError(int i, String s) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		ChatPrefs.getInstance(context).clearAll();
	}

	public void fetchAndLogin(final Context context) {
		ThreadUtils.execute(new Runnable() {
			@Override
			public void run() {
				try {
					YLCallImpl<GetHuanxinInfoResponse> call = HttpClientManager
							.getInstance(AppContext.getContext())
							.getDefaultRetrofit()
							.create(ChatApi.class)
							.getHuanxinInfo();
					GetHuanxinInfoResponse response = call.executeBody();
					if(response != null && response.code == 0 &&
							!TextUtils.isEmpty(response.username) &&
							!TextUtils.isEmpty(response.password)) {
						ChatPrefs.getInstance(context).saveHuanxinUser(response.username, response.password);
						String userName = ChatPrefs.getInstance(context).getHuanxinUserName();
						String password = ChatPrefs.getInstance(context).getHuanxinPassword();
						login(context, userName, password);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
