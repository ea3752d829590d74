package cn.sybedor.android.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sybedor.android.R;
import cn.sybedor.android.sdk.model.VersionInfo;

/**
 * The dialog of the upgrade screen: shows the new version and its notes; "Upgrade" downloads it
 * through the upgrade service with the progress shown, then installs it. The screen's result is
 * OK once the install starts. "Later" (or back) closes the screen.
 */
public class UpgradeDialog extends DialogFragment implements UpgradeHelper.DownloadListener {

    private VersionInfo mVersion;
    private ProgressBar mProgress;
    private TextView mStatus;
    private boolean mDownloaded;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static UpgradeDialog newInstance(Intent intent) {
        UpgradeDialog dialog = new UpgradeDialog();
        Bundle args = intent.getExtras() == null ? new Bundle() : new Bundle(intent.getExtras());
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            args.setClassLoader(VersionInfo.class.getClassLoader());
            mVersion = (VersionInfo) args.getParcelable("data");
        }
        mDownloaded = args != null && args.getInt("state", 0) == UpgradeHelper.STATE_WAIT_INSTALL;

        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, pad);
        TextView notes = new TextView(getActivity());
        notes.setText(mVersion == null ? null : mVersion.getDescription());
        content.addView(notes);
        mProgress = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleHorizontal);
        mProgress.setVisibility(View.GONE);
        content.addView(mProgress);
        mStatus = new TextView(getActivity());
        mStatus.setVisibility(View.GONE);
        content.addView(mStatus);

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.upgrade_title,
                        mVersion == null ? "" : mVersion.getVersionName()))
                .setView(content)
                .setPositiveButton(mDownloaded ? R.string.upgrade_btn_install : R.string.upgrade_btn_upgrade, null)
                .setNegativeButton(R.string.upgrade_btn_later, null)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                Button positive = ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE);
                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onUpgradeClicked();
                    }
                });
            }
        });
        return dialog;
    }

    private void onUpgradeClicked() {
        UpgradeHelper helper = UpgradeHelper.getInstance(getActivity());
        if (mDownloaded) {
            helper.install();
            Activity activity = getActivity();
            activity.setResult(Activity.RESULT_OK, new Intent(activity.getIntent()));
            dismiss();
        } else {
            mProgress.setVisibility(View.VISIBLE);
            mProgress.setIndeterminate(true);
            mStatus.setVisibility(View.VISIBLE);
            mStatus.setText(R.string.upgrade_downloading);
            ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            helper.download(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        UpgradeHelper.getInstance(getActivity()).addDownloadListener(this);
    }

    @Override
    public void onStop() {
        UpgradeHelper.getInstance(getActivity()).removeDownloadListener(this);
        super.onStop();
    }

    @Override
    public void onDownloadState(final int state, final long current, final long total, Throwable error) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showState(state, current, total);
            }
        });
    }

    private void showState(int state, long current, long total) {
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog == null) {
            return;
        }
        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        switch (state) {
        case UpgradeHelper.STATE_DOWNLOADING:
            mProgress.setVisibility(View.VISIBLE);
            mProgress.setIndeterminate(total <= 0);
            if (total > 0) {
                mProgress.setMax(100);
                mProgress.setProgress((int) (current * 100 / total));
            }
            break;
        case UpgradeHelper.STATE_WAIT_INSTALL:
            mDownloaded = true;
            mProgress.setIndeterminate(false);
            mProgress.setMax(100);
            mProgress.setProgress(100);
            mStatus.setVisibility(View.GONE);
            positive.setText(R.string.upgrade_btn_install);
            positive.setEnabled(true);
            break;
        case UpgradeHelper.STATE_FAILED:
        case UpgradeHelper.STATE_PAUSED:
            mStatus.setVisibility(View.VISIBLE);
            mStatus.setText(R.string.upgrade_failed);
            positive.setEnabled(true);
            break;
        default:
            break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Activity activity = getActivity();
        if (activity != null && !activity.isChangingConfigurations()) {
            activity.finish();
        }
    }
}
