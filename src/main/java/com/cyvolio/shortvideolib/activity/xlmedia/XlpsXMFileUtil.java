/*
 * Stages the watermark frame images from the app's assets into the SDK watermark directory, so
 * exportNewVideo can read them as files. checkFile does this on a background pool. On the first
 * run, tracked by a preference flag, it deletes the directory once, then copies the listed assets
 * under hidden indexed names. getWaterPath builds those names, and export reads indices 0 to 47.
 */
package com.cyvolio.shortvideolib.activity.xlmedia;

import android.content.Context;
import android.content.res.AssetManager;

import com.common.EffectPreferences;
import com.cyvolio.shortvideolib.SdkConfig;
import com.cyvolio.shortvideolib.utils.CustomThreadPool;
import com.cyvolio.shortvideolib.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 管理xlmedia 相关文件
 */
public class XlpsXMFileUtil {
    private static final String TAG = XlpsXMFileUtil.class.getSimpleName();
    private static final String WATER_DIR = "watermark";

    public static void checkFile(final Context context) {
        CustomThreadPool.asyncWork(new Runnable() {
            @Override
            public void run() {
                checkWaterMark(context);
            }
        });
    }

    private static void checkWaterMark(Context context) {

        try {
            // Once the flag is stored as true, later runs skip the wipe and only copy.
            boolean waterCleanFlag = EffectPreferences.getBooleanPreference(context, "KEY_WATERMARK_CLEANR_FLAG", false);
            if (!waterCleanFlag) {
                File dir = new File(SdkConfig.getWaterDir());
                if (dir != null) {
                    FileUtil.deletes(dir);
                }
                EffectPreferences.putBooleanPreference(context, "KEY_WATERMARK_CLEANR_FLAG", true);
            }

            // An empty or missing asset listing ends the work after the optional wipe, without
            // copying anything.
            String[] list = context.getAssets().list(WATER_DIR);
            if (list == null || list.length == 0) {
                return;
            }

            // Each asset's index is its position in this listing, so the i-th listed asset is
            // written as .watermark_i, the same name getWaterPath(i) returns.
            for (int i = 0; i < list.length; i++) {
                copyWaterToSdCard(context, list[i], i);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private static void copyWaterToSdCard(Context context, String file, int fileIndex) {
        String waterDir = SdkConfig.getWaterDir();
        String waterFile = waterDir + File.separator + file;
        if (!new File(waterFile).exists()) {
            copyDBToSD(context, waterDir, WATER_DIR + File.separator + file, "." + "watermark" + "_" + fileIndex);
        }

    }

    /**
     * Streams an asset to toDirPath/toFileName in 1 KB chunks, overwriting any existing file. The
     * target directory must already exist, since FileOutputStream does not create it. IO errors
     * are printed and can leave a partial file.
     */
    public static void copyDBToSD(Context context, String toDirPath, String fromFilePath, String toFileName) {
        AssetManager assetManager = context.getAssets();
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            is = assetManager.open(fromFilePath);
            File desFile = new File(toDirPath, toFileName);
            fos = new FileOutputStream(desFile);
            byte[] args = new byte[1024];
            int i = -1;
            while ((i = is.read(args)) != -1) {
                fos.write(args, 0, i);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failing close on one still lets the other
            // close.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * For example, index 3 gives the watermark directory followed by /.watermark_3.
     */
    public static String getWaterPath(int bitmapIndex) {
        return SdkConfig.getWaterDir() + File.separator + "." + "watermark" + "_" + bitmapIndex;
    }

}
