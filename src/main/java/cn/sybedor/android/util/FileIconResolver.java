package cn.sybedor.android.util;

import cn.sybedor.android.R;
import cn.sybedor.android.provider.FileTypeDefine;

import java.io.File;

/**
 * The icon of a file by its kind (picture, video, music, document, app, other; folders have
 * their own).
 */
public final class FileIconResolver {
    private static final int[] TYPE_ICONS = {
        R.drawable.ksc_file_image, R.drawable.ksc_file_video, R.drawable.ksc_file_music,
        R.drawable.ksc_file_doc, R.drawable.ksc_file_apk,
    };

    private FileIconResolver() {
    }

    public static int getIconResource(File file) {
        if (file.isDirectory()) {
            return R.drawable.ksc_file_folder;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            int[] types = FileTypeDefine.getDefine().getType(name.substring(dot + 1));
            if (types.length > 0 && types[0] < TYPE_ICONS.length) {
                return TYPE_ICONS[types[0]];
            }
        }
        return R.drawable.ksc_file_other;
    }
}
