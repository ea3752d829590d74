/*
 * Handles the result of a Weibo share. onCreate creates and registers the Weibo share API, hides
 * the action bar and title view, and passes the launching intent to handleWeiboResponse, which
 * calls back onResponse on this activity. onResponse reports and clears the cached share-success
 * analytics event, tells ShortVideoManager which video was shared, and shows a toast. It then
 * posts a UserFlags result on RxBus and finishes, so any RxBus subscriber for UserFlags learns the
 * outcome.
 */
package com.cyvolio.shortvideo.activity;

import android.os.Bundle;
import android.view.View;

import cn.sybedor.android.R;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.cyvolio.shortvideo.analytics.event.ShareSuccessEvent;
import com.cyvolio.shortvideo.common.playback.EventReporter;
import com.cyvolio.shortvideo.common.utils.LogUtils;
import com.cyvolio.shortvideo.common.utils.RxBus;
import com.cyvolio.shortvideo.share.PrefsHelper;
import com.cyvolio.shortvideo.user.event.UserFlags;
import com.cyvolio.shortvideo.video.ShortVideo;
import com.cyvolio.shortvideo.video.ShortVideoManager;

public class WeiboShareActivity extends BaseActivity implements IWeiboHandler.Response{
	
    @Override
    public void onResponse(BaseResponse baseResponse) {
        LogUtils.warning("ShareResultEvent","---------onResponse");
        // Default result is unverified with level 1002. An errCode outside 0, 1 and 2 keeps these
        // defaults and is still posted.
        UserFlags flags = new UserFlags();
        flags.isVerified = false;
        flags.level = 1002;
        // On a null response nothing is posted and the activity stays open.
        if (baseResponse != null) {
            switch (baseResponse.errCode) {
                case 0:
                    showToast(R.string.weibo_share_success);
                    // Runs only on success. The cached event may be absent, in which case no
                    // analytics or video update happens, but the success flags below are still
                    // set.
                    ShareSuccessEvent shareEvent = ShareSuccessEvent.loadFromCache();
                    if(shareEvent!=null){
                        EventReporter.report(this, shareEvent);
                        // After reporting, the share-success preference is reset to an empty
                        // string.
                        PrefsHelper.setShareSuccess("");

                        if (shareEvent.isValid()) {
                            // Stays 0 when the id is not a number, for example "abc", and 0 is
                            // then passed on to shareVideo.
                            long videoId = 0;
                            try {
                                videoId = Long.parseLong(shareEvent.getVideoId());
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            ShortVideo shortVideo = new ShortVideo();
                            shortVideo.videoId = videoId;
                            shortVideo.gcid = shareEvent.getGcid();
                            shortVideo.isRecommend = shareEvent.isRecommend();
                            // Only the id and gcid copied onto shortVideo reach shareVideo, tagged
                            // with the "share_success" source string.
                            ShortVideoManager.getInstance(getApplicationContext()).shareVideo(shortVideo.videoId, shortVideo.gcid, "share_success");
                        }
                    }
                    // Success is the only case that marks the result verified, with level 1003.
                    flags.isVerified = true;
                    flags.level = 1003;
                    break;
                case 1:
                    flags.isVerified = false;
                    flags.level = 1001;
                    break;
                case 2:
                    flags.isVerified = false;
                    flags.level = 1002;
                    break;
            }
            // Posting happens before finish(), so subscribers get the flags while this activity is
            // still finishing.
            LogUtils.warning("ShareResultEvent","---------post");
            RxBus.getInstance().post(flags);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API is built on the application context, not the activity, and must be registered
        // before it can handle a response.
        IWeiboShareAPI mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(getApplicationContext(), "YOUR_WEIBO_APP_KEY");
        mWeiboShareAPI.registerApp();
        if (actionBar != null) {
            actionBar.hide();
        }
        View titleLayout = findViewById(R.id.title);
        if (titleLayout != null) {
            titleLayout.setVisibility(View.GONE);
        }
        // Without a launching intent there is no response to handle, so onResponse never runs and
        // the activity is not finished here.
        if ((getIntent() == null) || (mWeiboShareAPI == null)) {
            return;
        }
        // Parses the Weibo result carried in the intent and delivers it synchronously to
        // onResponse, with this activity as the handler.
        mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }

	@Override
	protected int getContentLayoutId() {
		return 0;
	}
}
