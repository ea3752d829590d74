/*
 * Screen whose six panels each share the same download link and localized message through
 * FileOperations.share, differing only in the ShareChannel value. onCreate registers each panel
 * for clicks, and onClick maps the clicked view id to its channel; unknown ids do nothing.
 */
package cn.sybedor.android.usercenter;

import android.os.Bundle;
import android.view.View;

import cn.sybedor.android.R;
import cn.sybedor.android.app.KpBasicActivity;
import cn.sybedor.android.operations.FileOperations;
import cn.sybedor.android.operations.ShareChannel;

public class InviteActivity extends KpBasicActivity {
    @Override
    protected int getContainerViewId() {
        return R.layout.activity_invite;
    }

    @Override
    protected void onClick(View v) {
        // The message is read on every click, before the id is checked, so it comes from the
        // current string resources.
        String content = getString(R.string.download_mobile_app_link);

        switch (v.getId()) {
        case R.id.panel_share_to_weibo:
            FileOperations.share(this, "http://www.cloudbox.example/redirects/getapp?=android", content,
                    ShareChannel.WEIBO);
            break;

        case R.id.panel_share_to_qq:
            FileOperations.share(this, "http://www.cloudbox.example/redirects/getapp?=android", content,
                    ShareChannel.QQ);
            break;

        case R.id.panel_share_to_sms:
            FileOperations.share(this, "http://www.cloudbox.example/redirects/getapp?=android", content,
                    ShareChannel.SMS);
            break;

        case R.id.panel_share_to_email:
            FileOperations.share(this, "http://www.cloudbox.example/redirects/getapp?=android", content,
                    ShareChannel.EMAIL);
            break;

        case R.id.panel_copy_to_clipboard:
            FileOperations.share(this, "http://www.cloudbox.example/redirects/getapp?=android", content,
                    ShareChannel.CLIPBOARD);
            break;

        case R.id.panel_share_to_other:
            FileOperations.share(this, "http://www.cloudbox.example/redirects/getapp?=android", content,
                    ShareChannel.OTHER);
            break;

        default:
            break;
        }
    }

    /**
     * Each id registered here needs a matching case in onClick, or its clicks fall to the default
     * branch and do nothing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupOnClick(R.id.panel_share_to_weibo);
        setupOnClick(R.id.panel_share_to_qq);
        setupOnClick(R.id.panel_share_to_sms);
        setupOnClick(R.id.panel_share_to_email);
        setupOnClick(R.id.panel_copy_to_clipboard);
        setupOnClick(R.id.panel_share_to_other);
    }
}
