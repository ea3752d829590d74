/*
 * Runs a SendToPCTask, built with this activity, as soon as the activity is created. This class
 * itself never calls finish.
 */
package cn.sybedor.android.external;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import cn.sybedor.android.app.KpBasicActivity;

public class SendToPCActivity extends KpBasicActivity {

    AsyncTask pcTask = new SendToPCTask(this);

    @Override
    protected int getContainerViewId() {
        return 0;
    }

    @Override
    public boolean isNeedLock() {
        return false;
    }

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (pcTask != null) {
            // An AsyncTask can be executed only once. Each activity instance gets its own task
            // from the field initialiser.
            pcTask.execute(new Void[0]);
        }
    }

    /**
     * Package-private accessor that returns this activity as a Context.
     */
    final Context getActivityContext() {
        return this;
    }
}
