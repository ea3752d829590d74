package cn.sybedor.android.service.impl.backup.file;

import java.io.File;
import java.io.FileFilter;

/** The subdirectories a scan goes down into. */
class DirectoryFilter implements FileFilter {

    @Override
    public boolean accept(File file) {
        return file != null && file.isDirectory();
    }
}
