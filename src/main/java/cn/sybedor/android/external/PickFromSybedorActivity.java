/*
 * Lets an outside app pick one remote file and receive it back as a file Uri. onCreate opens a
 * single-choice remote file picker, with file names filtered by the caller's MIME type. The picked
 * path goes to a download intent, and the downloaded file is either returned or passed to the
 * camera crop action. The three request codes chain these steps through onActivityResult. Any step
 * that fails finishes without calling setResult, so the caller receives the default
 * RESULT_CANCELED.
 */
package cn.sybedor.android.external;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.sybedor.android.app.KpBasicActivity;
import cn.sybedor.android.operations.FileOperations;
import cn.sybedor.android.picker.PickerBuilder;
import cn.sybedor.android.picker.PickerMode;
import cn.sybedor.android.picker.PickerSource;

import java.io.File;
import java.util.regex.Pattern;

public class PickFromSybedorActivity extends KpBasicActivity {

    /**
     * Request codes for the pick, download and crop steps, in that order.
     */
    private static final int REQ_PICK = 1101;
    private static final int REQ_CORP = 1102;
    private static final int REQ_RESULT = 1103;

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
        PickerBuilder builder = new PickerBuilder(this, PickerSource.REMOTE);
        builder.setMode(PickerMode.FILE);
        builder.setSingleChoice(true);
        String filter = getMimeFilterPattern();
        if (!TextUtils.isEmpty(filter)) {
            builder.setFilter(filter);
        }
        startActivityForResult(builder.build(), REQ_PICK);
    }

    private String getMimeFilterPattern() {
        String filter = null;
        Intent it = getIntent();
        String mime = it.getType();
        if (mime == null) {
            return null;
        }
        if (Pattern.matches("image/.*", mime)) {
            filter = "^(?i)..*\\.(jpg|bmp|png|raw|jpeg|tiff)$";
        } else if (Pattern.matches("video/.*", mime)) {
            filter = "^(?i)..*\\.(mpeg|mp4|avi|wmv|3gp|rm|rmvb)$";
        } else if (Pattern.matches("audio/.*", mime)) {
            filter = "^(?i)..*\\.(mp3|acc|wav|wma|ogg)$";
        } else if (Pattern.matches("text/.*", mime)) {
            filter = "^(?i)..*\\.(wps|wpt|doc|dot|rtf|docx|txt|pdf|et|ett|xls|xlt|xlsx|xml"
                    + "|csv|html|htm|dps|dpt|ppt|pps|pot|pptx)$";
        }
        return filter;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQ_PICK:
            handlePickResult(resultCode, data);
            break;

        case REQ_CORP:
            handleCropResult(resultCode, data);
            break;

        // The crop activity's result code and data are handed back unchanged.
        case REQ_RESULT:
            setResult(resultCode, data);
            finish();
            break;

        default:
            finish();
            break;
        }
    }

    /**
     * Accepts only a result holding exactly one selected path. Zero or several selections, a
     * cancel, or null data all end the activity.
     */
    private void handlePickResult(int resultCode, Intent data) {
        boolean bFinish = true;

        if (resultCode == RESULT_OK && data != null) {
            String filePath = null;
            String[] fileList = data.getStringArrayExtra("RESULT_SELECTED");
            if (fileList != null && fileList.length == 1) {
                filePath = fileList[0];
            }

            if (!TextUtils.isEmpty(filePath)) {
                // The download result comes back under REQ_CORP, so the activity stays open while
                // it runs.
                Intent it = FileOperations.createDownloadIntent(this, filePath, false, null);
                startActivityForResult(it, REQ_CORP);
                bFinish = false;
            }
        }

        if (bFinish) {
            finish();
        }
    }

    /**
     * Reads the local copy's path from "extra_dest_path" and goes on only if that file exists.
     */
    private void handleCropResult(int resultCode, Intent data) {
        boolean bFinish = true;

        Uri uri = null;
        if (resultCode == RESULT_OK && data != null) {
            String filePath = data.getStringExtra("extra_dest_path");
            File file = null;
            if (!TextUtils.isEmpty(filePath)) {
                file = new File(filePath);
            }

            if (file != null && file.exists()) {
                uri = Uri.fromFile(file);
                Bundle bundle = getIntent().getExtras();
                String type = getIntent().getType();
                String cropStr = null;
                if (bundle != null) {
                    cropStr = bundle.getString("crop");
                }
                if (TextUtils.equals(type, "image/*") && !TextUtils.isEmpty(cropStr)) {
                    Intent it = new Intent("com.android.camera.action.CROP");
                    it.setDataAndType(uri, type);
                    // All of the caller's extras are copied to the crop intent, so crop options
                    // supplied by the caller reach the crop activity.
                    it.putExtras(bundle);
                    startActivityForResult(it, REQ_RESULT);
                    bFinish = false;

                } else {
                    Intent it = new Intent();
                    it.setData(uri);
                    setResult(RESULT_OK, it);
                }
            }
        }

        if (bFinish) {
            finish();
        }
    }
}
