package cn.sybedor.android.service.impl.backup.file;

import java.io.File;
import java.io.FileFilter;

/**
 * The file filter of a backup service as its scans use it: {@link #accept} lists the regular files
 * of a directory the service's filter takes; {@link #matches} tests one path by name only, so a
 * file that is already deleted can still be told apart.
 */
class ArticlesParser implements FileFilter {

    private final FileFilter mFilter;

    ArticlesParser(FileFilter filter) {
        mFilter = filter;
    }

    @Override
    public boolean accept(File file) {
        return file != null && file.isFile() && mFilter.accept(file);
    }

    public boolean matches(File file) {
        return file != null && mFilter.accept(file);
    }
}
