/*
 * Transparent host activity that shows an UpgradeDialog built from its launching intent. The
 * result defaults to cancelled, carrying a copy of that intent, and the activity finishes when the
 * intent has no VersionInfo under "data". On each resume, showDialog reuses the dialog field or a
 * fragment found by its tag, so a recreated activity does not create a second dialog.
 */
package cn.sybedor.android.tools;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import cn.sybedor.android.R;
import cn.sybedor.android.sdk.model.VersionInfo;

public class UpgradeActivity extends FragmentActivity {

    private static final String TAG = "UpgradeActivity";
    private static final String TAG_UPGRADE_DIALOG = TAG + ":dialog";
    
    private void showDialog() {
        FragmentManager fm = getSupportFragmentManager();
        if (dialog == null) {
            Fragment frag = fm.findFragmentByTag(TAG_UPGRADE_DIALOG);
            if (frag != null) {
                dialog = (UpgradeDialog)frag;
            } else {
                dialog = UpgradeDialog.newInstance(getIntent());
            }
        }
        
        // The isAdded check stops the dialog from being shown again on a resume while it is
        // already attached.
        if (!dialog.isAdded()) {
            dialog.show(fm, TAG_UPGRADE_DIALOG);
        }
    }
    
    private UpgradeDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transparent);
        
        Intent inteneFromUpgrade = getIntent();
        setResult(RESULT_CANCELED, new Intent(inteneFromUpgrade));
        
        VersionInfo info = inteneFromUpgrade.getParcelableExtra("data");
        if (null == info) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        showDialog();
        super.onResume();
    }
    
}
