/*
 * Sends files picked on this device to a connected peer through the IWebService and shows the
 * transfer progress. onCreate takes the pending file list from saved state or the launching
 * intent, and onResume requests signal 10. onServiceReady sends signal 10 to sendPendingFiles,
 * signal 8 to ensureConnected, and any other signal to the superclass. Without a usable connection
 * the user is routed to the connection page (request 102). Otherwise the pending list is sent once
 * and the download info is rendered. Picks made through the file picker (request 101) refill the
 * pending list for the next resume.
 */
package cn.sybedor.android.p2p;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sybedor.android.R;
import cn.sybedor.android.log.Logger;
import cn.sybedor.android.picker.PickerBuilder;
import cn.sybedor.android.picker.PickerMode;
import cn.sybedor.android.picker.PickerSource;
import cn.sybedor.android.service.ServiceProvider;
import cn.sybedor.android.service.aidl.IWebService;
import cn.sybedor.android.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class P2pSendActivity extends BaseServiceActivity
                             implements View.OnClickListener {

    private TextView tipsText;
    private ImageView progressImage;
    private TextView progressText;
    private Button continueButton;

    /**
     * True when there were no files to send at start or after the last pick. It decides whether
     * cancelling the picker closes this screen, and whether a missing client forces the connection
     * page.
     */
    private boolean needPick = false;
    /**
     * Paths waiting to be sent. They are cleared right after they are handed to the service, and
     * they are also passed to the connection page.
     */
    private String[] selectedFiles = null;
    /**
     * Read from the "is_Internal" extra. When false, the up arrow is shown and back presses are
     * routed through the service check first.
     */
    private boolean isInternal = false;

    private boolean isEmptyArray(String[] files) {
        return files == null || files.length <= 0;
    }

    /**
     * Runs on signal 10. It returns quietly when the activity is finishing or the service is not
     * running.
     */
    private void sendPendingFiles(IWebService service)
            throws RemoteException {
        if (isFinishing() || !service.isRunning()) return;

        // without network or a connected client, go to the connection page
        if (!NetworkUtils.isConnected(this, false, false)
                || (!needPick && service.getConCount() <= 0)) {
            openConnectionPage();
        } else {
            // Setting the list to null after sending matters because every onResume requests
            // signal 10 again, so a kept list would be sent twice.
            if (selectedFiles != null && selectedFiles.length > 0) {
                service.send(new ArrayList<String>(Arrays.asList(selectedFiles)));
                selectedFiles = null;
            }

            // Progress is refreshed even when nothing new was sent, so returning to the screen
            // shows the current state.
            updateProgress(service.getDownloadInfo());
        }
    }

    /**
     * Runs on signal 8 from a back press. With at least one client connected, the user is asked to
     * confirm leaving. Otherwise signal 6 is requested, which onServiceReady hands to the
     * superclass.
     */
    private void ensureConnected(IWebService service) throws RemoteException {
        if (service.getConCount() > 0) {
            confirmExit();
        } else {
            callAfterReady(6);
        }
    }

    /**
     * The current selection goes along with the intent. Cancelling that page (request 102)
     * finishes this activity in onActivityResult.
     */
    private void openConnectionPage() {
        Intent i = new Intent(this, P2pConnectionActivity.class);
        i.putExtra("files", selectedFiles);
        startActivityForResult(i, 102);
    }

    @Override
    protected void updateProgress(Bundle info) {
        if (info == null) return;

        // Flag 0 shows the start icon, and 1 plays the sending animation. Flags 2 and 3 stop on
        // the end icon only when successes plus failures cover the total. Example: total 5, 3
        // downloaded, 1 failed gives size 4, so the animation keeps running.
        int downFlag = info.getInt("downFlag");
        String tips = null;

        ArrayList<String> total = info.getStringArrayList("total");
        ArrayList<String> success = info.getStringArrayList("downloaded");
        ArrayList<String> fail = info.getStringArrayList("downloaded_fail");
        int successCount = success.size();
        int size = successCount + fail.size();
        switch(downFlag){
            case 0:
                progressImage.setImageResource(R.drawable.ic_pc_start);
                tips = getString(R.string.tips_send_start);
                break;
            case 1:
                playAnimation(progressImage, R.drawable.anim_phone2pc);
                if (successCount > 0) {
                    tips = getString(R.string.tips_send_end, successCount);
                } else {
                    tips = getString(R.string.tips_sending);
                }
                break;
            case 2:
            case 3:
                if (size == total.size()) {
                    progressImage.setImageResource(R.drawable.ic_pc_end);
                } else {
                    playAnimation(progressImage, R.drawable.anim_phone2pc);
                }
                if (successCount > 0) {
                    tips = getString(R.string.tips_send_end, successCount);
                } else {
                    tips = getString(R.string.tips_send_start);
                }
                break;
        }
        // Any other flag leaves the progress text as it was.
        if (tips != null) 
            progressText.setText(tips);

        // Every file must have succeeded or failed before the continue button appears. An empty
        // total with no results also counts as finished (0 == 0).
        boolean downloadFinished = (size == total.size());
        continueButton.setVisibility(downloadFinished ? View.VISIBLE : View.GONE); 
    }

    @Override
    protected void onServiceError(IWebService service,
            String message, String detail) {
        openConnectionPage();
    }

    @Override
    protected boolean prepareSend(IWebService service) throws RemoteException {
        // The picker opens only when the superclass accepted the preparation and nothing is
        // already pending.
        boolean succ = super.prepareSend(service);
        if (succ && isEmptyArray(selectedFiles)) {
            openFilePicker();
        }
        return succ;
    }

    @Override
    protected void updateTips(Bundle info) {
        // The "upload" list holds files received in the background. Its size is shown as a tip,
        // and the tip is hidden when the list is empty.
        ArrayList<String> upload = info.getStringArrayList("upload");
        if (upload.size() > 0) {
            String content = getString(R.string.tips_backgroud_received,
                    upload.size());
            tipsText.setText(content);
            tipsText.setVisibility(View.VISIBLE);
        } else {
            tipsText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDisconnected() {
        showToast(R.string.toast_client_disconnected);
        openConnectionPage();
    }

    @Override
    protected int getContainerViewId() {
        return R.layout.activity_p2p_send;
    }

    protected void openFilePicker() {
        PickerBuilder builder = new PickerBuilder(
                this, PickerSource.LOCAL);
        builder.setTitles(R.string.title_p2p_select, 
                R.string.title_p2p_select_count);
        builder.setButtons(R.string.btn_send_to_pc);
        builder.setMode(PickerMode.FILE);
        startActivityForResult(builder.build(), 101);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK the selection is replaced and needPick is recomputed. A cancel closes the
        // screen only if it started without files, so cancelling a "continue" pick keeps the
        // progress view.
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                selectedFiles = data.getStringArrayExtra("RESULT_SELECTED");
                needPick = (selectedFiles == null || selectedFiles.length <= 0);
            } else if (resultCode == Activity.RESULT_CANCELED && needPick) {
                finish();
            }
        } else if (requestCode == 102 && resultCode == Activity.RESULT_CANCELED) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // isReady comes from the superclass. Before it is set, a non-internal back press is
        // deferred to signal 8 and handled by ensureConnected.
        if (!isInternal && !isReady) {
            callAfterReady(8);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch(v.getId()) {
        case R.id.btn_send_continue:
            openFilePicker();
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        isInternal = intent.getBooleanExtra("is_Internal", false);
        if (savedInstanceState != null) {
            // Saved state takes precedence over the launch extras. That way a recreated activity
            // keeps only the files not yet sent instead of re-reading the original selection.
            selectedFiles = savedInstanceState.getStringArray("P2pSendActivity:save_select");
            needPick = savedInstanceState.getBoolean("P2pSendActivity:need_pick");
        } else {
            selectedFiles = intent.getStringArrayExtra("RESULT_SELECTED");
            needPick = (selectedFiles == null || selectedFiles.length <= 0);
        }

        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.title_send));

        tipsText = (TextView) findViewById(R.id.tips);
        progressImage = (ImageView) findViewById(R.id.progress_image);
        progressText = (TextView) findViewById(R.id.progress_text);
        continueButton = (Button) findViewById(R.id.btn_send_continue);

        // The tips and continue button stay hidden until the service reports data through
        // updateTips or updateProgress.
        tipsText.setVisibility(View.GONE);
        continueButton.setOnClickListener(this);
        continueButton.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isInternal) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Each resume asks for signal 10, so a selection made in the picker is sent when control
        // returns here.
        callAfterReady(10);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // An empty selection is not stored, so a restore reads null for it.
        if (!isEmptyArray(selectedFiles)) {
            outState.putStringArray("P2pSendActivity:save_select", selectedFiles);
        }
        outState.putBoolean("P2pSendActivity:need_pick", needPick);
    }

    @Override
    public void onServiceReady(ServiceProvider sprovider, int signal,
            Object... args) {
        IWebService service = sprovider.getService(IWebService.class);
        try {
            switch(signal) {
            case 10:
                sendPendingFiles(service);
                break;
            case 8:
                ensureConnected(service);
                break;
            default:
                super.onServiceReady(sprovider, signal, args);
                break;
            }
        } catch (RemoteException e) {
            // A RemoteException from any branch is logged and dropped, and the screen keeps its
            // current state.
            Logger.e("KpBasicActivity", "Exception when call service", e);
        }
    }
}
