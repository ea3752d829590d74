/*
 * Singleton wrapper over PrizeApi. Each request method runs its call through executeBody and
 * returns the response when it is non-null with code 0; otherwise it returns null, after logging
 * any IOException. Callers therefore see one null for a network failure, an empty body or a server
 * error code. Two calls have side effects on success: getFirstPrize schedules a reload of the
 * current user's info, and sign may show a toast and update the session's gold. getBalance reads
 * only the cached session user and makes no request.
 */
package com.cyvolio.shortvideo.api.prize;

import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.ShortVideoApplication;
import com.cyvolio.shortvideo.common.account.UserInfo;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.cyvolio.shortvideo.common.http.HttpClientManager;
import com.cyvolio.shortvideo.common.utils.AppUtils;
import com.cyvolio.shortvideo.common.utils.LogUtils;
import com.cyvolio.shortvideo.common.utils.ThreadUtils;
import com.cyvolio.shortvideo.api.user.UserApiImpl;

import java.io.IOException;

public class PrizeManager {

	private static final String TAG = PrizeManager.class.getSimpleName();
	/**
	 * Built once in the constructor from HttpClientManager's default Retrofit and shared by every
	 * wrapper method.
	 */
	private PrizeApi prizeApi;
	
	/**
	 * volatile so the double-checked getInstance never hands another thread a reference to a
	 * partly constructed manager.
	 */
	private static volatile PrizeManager instance;
	
	private PrizeManager() {
		prizeApi = HttpClientManager.getInstance(ShortVideoApplication.
				getInstance().getApplicationContext()).getDefaultRetrofit().create(PrizeApi.class);
	}
	
	public static PrizeManager getInstance() {
		// The first check skips the lock once the instance exists; the second, made under the
		// class lock, stops two threads that both saw null from each building one.
		if (instance == null) {
			synchronized (PrizeManager.class) {
				if (instance == null) {
					instance = new PrizeManager();
				}
			}
		}
		return instance;
	}

    public DuibaLoginResponse duibaLogin(String url) {
	    try {
            DuibaLoginResponse response = prizeApi.duibaLogin(url).executeBody();
            // Success here also needs a non-empty url, so a code-0 response with an empty url
            // still yields null.
            if (response != null && response.code == 0 && !TextUtils.isEmpty(response.url)) {
                return response;
            }
        } catch (IOException e) {
	        LogUtils.verbose(TAG, e.toString());
        }
	    return null;
    }
	
	public GetPointRecordsResponse getPoints(String startKey, int pageSize) {
		try {
			GetPointRecordsResponse taskResponse = prizeApi.getPoints(pageSize, startKey).executeBody();
			if (taskResponse != null && taskResponse.code == 0) {
				return taskResponse;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public PrizeLogListResponse getPrizeLog(int offset, int len) {
        try {
        	PrizeLogListResponse response = prizeApi.getPrizeLog(offset, len).executeBody();
            if (response != null && response.code == 0) {
                return response;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
	}
	
	/**
	 * Reads gold from the cached session user and returns 0 when the session holds no user, so
	 * callers cannot tell a missing user from a zero balance.
	 */
	public long getBalance() {
        UserInfo userInfo = UserSession.getInstance().getUser();
        if (userInfo != null) {
            return userInfo.getGold();
        }
        return 0;
    }
	
	public PrizeResponse getPrize(){
		try {
            PrizeResponse response = prizeApi.getPrize().executeBody();
            if (response != null && response.code == 0) {
                return response;
            }
        } catch (IOException e) {
            LogUtils.verbose(TAG, e.toString());
        }
		return null;
	}
	
	public PrizeResponse getFirstPrize(){
		try {
			PrizeResponse response = prizeApi.getFirstPrize().executeBody();
			if (response != null && response.code == 0) {
                // The refresh is handed to ThreadUtils, so this returns before the user info is
                // reloaded.
                refreshTasks();
				return response;
			}
		} catch (IOException e) {
			LogUtils.verbose(TAG, e.toString());
		}
		return null;
	}

    public GetDailyTasksResponse getDailyTasks() {
        try {
            GetDailyTasksResponse taskResponse = prizeApi.getDailyTasks().executeBody();
            if (taskResponse != null && taskResponse.code == 0) {
                return taskResponse;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public GetNewTasksResponse getNewTasks() {
        try {
            GetNewTasksResponse taskResponse = prizeApi.getNewTasks().executeBody();
            if (taskResponse != null && taskResponse.code == 0) {
                return taskResponse;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public SignResponse sign(){
        try {
            // final because the toast binder below captures it, and that binder runs later on the
            // main thread.
            final SignResponse response = prizeApi.sign().executeBody();
            if (response != null && response.code == 0) {
                // The toast and gold update happen only when this sign-in earned points; a code-0
                // response with newPoint 0 is returned with no side effect.
                if (response.newPoint > 0) {
                    PrizeToast.showToast(ShortVideoApplication.getInstance().getApplicationContext(), Toast.LENGTH_LONG, new PrizeToast.ToastViewBinder() {
                        @Override
                        public void bind(TextView textView) {
                            // With newPoint 5, sign_point_tips is formatted with 5, and the
                            // substring "+5" is highlighted at 13 dp in the gold button color.
                            AppUtils.highlightTextWithSize(textView,
                                    String.format(ShortVideoApplication.getInstance().getApplicationContext().getString(R.string.sign_point_tips), response.newPoint),
                                    "+" + String.valueOf(response.newPoint),
                                    AppUtils.dpToPx(ShortVideoApplication.getInstance().getApplicationContext(), 13.0F),
                                    ShortVideoApplication.getInstance().getApplicationContext().getResources().getColor(R.color.gold_btn_color));
                        }
                    });
                    // Hands the session point, the total after sign-in, not newPoint.
                    UserSession.getInstance().updateGold(response.point);
                }
                return response;
            }
        } catch (IOException e) {
	        e.printStackTrace();
        }
        return null;
    }

    /**
     * Hands getCurrentUserInfo to ThreadUtils.execute and ignores its result.
     */
    public void refreshTasks(){
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                UserApiImpl.getInstance().getCurrentUserInfo("");
            }
        });
    }
}
