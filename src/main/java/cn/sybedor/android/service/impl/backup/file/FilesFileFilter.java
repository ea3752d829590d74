package cn.sybedor.android.service.impl.backup.file;

import java.io.File;
import java.io.FileFilter;

/** The files backup takes every regular file (hidden ones too; ignore words drop those). */
class FilesFileFilter implements FileFilter {

    @Override
    public boolean accept(File file) {
        return file != null && !file.isDirectory();
    }
}
