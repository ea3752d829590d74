package com.cyvolio.shortvideo.share;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.cyvolio.shortvideo.share.model.TopicShareInfo;
import com.cyvolio.shortvideo.view.dialog.ShareDialog;

/**
 * Starts a share from a view that has only a context: it shows the platform menu and sends the
 * share as a web page to the platform picked. The platform codes are the indexes of
 * {@link ShareHelper#platformNameIds} (0 WeChat, 1 Moments, 2 QQ, 3 Qzone, 4 Weibo).
 */
public class ShareLauncher {

    /** The context must be an activity (the menu is a dialog); any other context shares nothing. */
    public static void launch(Context context, final TopicShareInfo shareInfo) {
        if (!(context instanceof Activity) || shareInfo == null) {
            return;
        }
        final Activity activity = (Activity) context;
        final ShareHelper shareHelper = new ShareHelper(activity);
        shareHelper.initShareSdks();
        ShareHelper.showPlatformMenu(activity, new ShareDialog.ItemClickListener() {
            @Override
            public void onPlatformSelected(View view, int platformId) {
                int platform = platformCode(platformId);
                if (platform >= 0) {
                    shareHelper.shareWebpageToPlatform(shareInfo.fill(activity), platform);
                }
            }
        }, null, null);
    }

    /** The menu reports a platform by its name's string id; -1 for an id not in the menu. */
    static int platformCode(int platformNameId) {
        for (int i = 0; i < ShareHelper.platformNameIds.length; i++) {
            if (ShareHelper.platformNameIds[i] == platformNameId) {
                return i;
            }
        }
        return -1;
    }
}
