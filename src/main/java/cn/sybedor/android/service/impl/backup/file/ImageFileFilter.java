package cn.sybedor.android.service.impl.backup.file;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Matcher;

/** Accepts the regular files the image backup takes (by {@link ImageBackupService#EXT_MATCHER}, matched on the whole name). */
class ImageFileFilter implements FileFilter {

    @Override
    public boolean accept(File file) {
        if (file == null || file.isDirectory()) {
            return false;
        }
        Matcher matcher = ImageBackupService.EXT_MATCHER;
        synchronized (matcher) {
            return matcher.reset(file.getName()).matches();
        }
    }
}
