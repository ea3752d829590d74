package cn.sybedor.android.p2p;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Entrance of the phone-to-computer transfer from inside the app (the drawer's "feature:p2p"):
 * it goes on to the send screen as an internal start with no files chosen yet, so the send
 * screen has them picked first, and closes.
 */
public class P2pEntranceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent();
        intent.setClassName(this, "cn.sybedor.android.p2p.P2pSendActivity");
        intent.putExtra("is_Internal", true);
        intent.putExtra("entrance", getIntent().getStringExtra("entrance"));
        String account = getIntent().getStringExtra("account");
        if (account != null) {
            intent.putExtra("account", account);
        }
        startActivity(intent);
        finish();
    }
}
