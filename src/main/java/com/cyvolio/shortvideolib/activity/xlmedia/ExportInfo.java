/*
 * Bundles what one export needs: the draft, the watermark choice, both output paths and whether
 * temp files are cleaned up.
 */
package com.cyvolio.shortvideolib.activity.xlmedia;

import com.sensetime.stmobile.model.ShotDraft;

/**
 * Class Desc: 导出需要的参数
 */
public class ExportInfo {

    public ShotDraft shotDraft;
    public boolean hasWaterMark;
    public String exportVideoPath;
    public String exportWaterVideoPath;
    public boolean deleteTempFile;


}
