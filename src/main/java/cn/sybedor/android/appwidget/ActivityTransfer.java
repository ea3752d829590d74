/*
 * Forwards the extras it was started with to LatestFileBrowserActivity, then finishes at once, so
 * only the file browser remains on screen.
 */
package cn.sybedor.android.appwidget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 将收到的参数转交给LatestFileBrowserActivity并结束自身。
 */
public class ActivityTransfer extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = new Intent(this,LatestFileBrowserActivity.class);
        Intent preInit = getIntent();
        intent.putExtras(preInit.getExtras());
        startActivity(intent);
        finish();
    }
}
