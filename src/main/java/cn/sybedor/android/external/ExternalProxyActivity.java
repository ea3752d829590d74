/*
 * Sends an incoming intent on to one of three activities, chosen by the suffix of the component
 * class name the intent was addressed to, and then closes itself. Each chosen activity is started
 * through LoadingActivity rather than directly. When no suffix matches, a short "unsupported
 * usage" toast is shown instead.
 */
package cn.sybedor.android.external;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.sybedor.android.R;
import cn.sybedor.android.app.BaseActivity;
import cn.sybedor.android.app.LoadingActivity;

public class ExternalProxyActivity extends BaseActivity {

    @Override
    protected int getContainerViewId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent it = getIntent();
        String name = it.getComponent().getClassName();
        if (name.endsWith("SendToSybedorActivity")) {
            startWithLoading(it, SendToSybedorActivity.class);

        } else if (name.endsWith("SendToPCActivity")) {
            startWithLoading(it, SendToPCActivity.class);

        } else if (name.endsWith("PickFromSybedorActivity")) {
            startWithLoading(it, PickFromSybedorActivity.class);

        } else {
            Toast.makeText(this, R.string.toast_unsupport_usage, Toast.LENGTH_SHORT).show();
        }
        // Runs on every branch, including the toast branch, so this proxy never stays on the back
        // stack.
        finish();
    }

    /**
     * Copies the original intent (action, data, type and extras) and points it at the chosen
     * class. It then wraps that copy inside a LoadingActivity launch under the
     * "LoadingActivity.intent" extra.
     */
    private void startWithLoading(Intent it, Class<?> c) {
        Intent nt = new Intent(it);
        nt.setClass(this, c);

        // FLAG_ACTIVITY_FORWARD_RESULT on both intents passes the final activity's result back to
        // whoever started this proxy. This matters because the proxy finishes right away.
        nt.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        it = new Intent(this, LoadingActivity.class);
        it.putExtra("LoadingActivity.intent", nt);
        it.putExtra("LoadingActivity.logo_time", 0);

        it.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(it);
    }
}
