package cn.sybedor.android.p2p;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.widget.TextView;

import cn.sybedor.android.R;
import cn.sybedor.android.service.ServiceProvider;
import cn.sybedor.android.service.aidl.IWebService;

/**
 * The connection page of the transfer: the address the computer's browser opens, shown while no
 * computer is connected. When one connects, the page returns OK with the chosen "files"; back
 * returns cancelled.
 */
public class P2pConnectionActivity extends BaseServiceActivity {

    private TextView addressText;
    private TextView stateText;

    @Override
    protected int getContainerViewId() {
        return R.layout.activity_p2p_connection;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_p2p_connection);
        addressText = (TextView) findViewById(R.id.p2p_address);
        stateText = (TextView) findViewById(R.id.p2p_state);
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onServiceReady(ServiceProvider provider, int signal, Object... args) {
        super.onServiceReady(provider, signal, args);
        if (signal == SIGNAL_START || signal == SIGNAL_REFRESH) {
            IWebService service = provider.getService(IWebService.class);
            if (service == null) {
                return;
            }
            String address = service.getAddress();
            addressText.setText(address == null ? "" : address);
            if (service.getConCount() > 0) {
                Intent data = new Intent();
                data.putExtra("files", getIntent().getStringArrayExtra("files"));
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    protected void updateProgress(Bundle info) {
        stateText.setText(R.string.p2p_waiting_connection);
    }

    @Override
    protected void updateTips(Bundle info) {
        java.util.ArrayList<String> upload = info == null ? null
                : info.getStringArrayList("upload");
        if (upload != null && upload.size() > 0) {
            stateText.setText(getString(R.string.tips_backgroud_received, upload.size()));
        }
    }

    @Override
    protected void onDisconnected() {
        stateText.setText(R.string.p2p_waiting_connection);
    }

    @Override
    protected void onServiceError(IWebService service, String message, String detail) {
        stateText.setText(message == null ? getString(R.string.p2p_service_failed) : message);
    }
}
