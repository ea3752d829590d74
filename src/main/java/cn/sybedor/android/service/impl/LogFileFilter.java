package cn.sybedor.android.service.impl;

import java.io.File;
import java.io.FileFilter;

/** The kept copies of sent reports that are older than the report service keeps them. */
class LogFileFilter implements FileFilter {

    private final ReportService mService;

    LogFileFilter(ReportService service) {
        mService = service;
    }

    @Override
    public boolean accept(File file) {
        return file.isFile()
                && System.currentTimeMillis() - file.lastModified() > mService.mReportLogExistDuration;
    }
}
