package cn.sybedor.android.provider;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The kinds of files the file list counts per folder: pictures (type 0), videos, music,
 * documents and installable apps, each with its extensions, the smallest size that counts
 * (small pictures are icons, not photos) and the names of its columns in the entities table
 * (count, preview, create preview, create time, modify time).
 */
public final class FileTypeDefine {

    private static final String[] NAMES = {"image", "video", "music", "doc", "apk"};
    private static final String[][] EXTENSIONS = {
        {"jpg", "jpeg", "jpe", "png", "gif", "bmp", "webp", "tiff", "tif"},
        {"mp4", "3gp", "avi", "mkv", "mov", "wmv", "flv", "rmvb", "rm", "mpg", "mpeg", "m4v", "ts"},
        {"mp3", "wav", "wma", "aac", "m4a", "ogg", "flac", "amr", "ape", "mid"},
        {"doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt", "wps", "et", "dps", "rtf", "csv"},
        {"apk"},
    };
    /** The smallest size (bytes) a file must have to count as the type. */
    private static final int[] SIZE_LIMIT = {10 * 1024, 0, 0, 0, 0};

    private static final FileTypeDefine INSTANCE = new FileTypeDefine();

    private final Map<String, int[]> mTypesByExt = new HashMap<String, int[]>();

    private FileTypeDefine() {
        Map<String, ArrayList<Integer>> map = new HashMap<String, ArrayList<Integer>>();
        for (int type = 0; type < EXTENSIONS.length; type++) {
            for (String ext : EXTENSIONS[type]) {
                ArrayList<Integer> list = map.get(ext);
                if (list == null) {
                    list = new ArrayList<Integer>();
                    map.put(ext, list);
                }
                list.add(type);
            }
        }
        for (Map.Entry<String, ArrayList<Integer>> e : map.entrySet()) {
            mTypesByExt.put(e.getKey(), toArray(e.getValue()));
        }
    }

    public static FileTypeDefine getDefine() {
        return INSTANCE;
    }

    private static int[] toArray(java.util.Collection<Integer> list) {
        int[] a = new int[list.size()];
        int i = 0;
        for (Integer v : list) {
            a[i++] = v;
        }
        return a;
    }

    public int getTypeCount() {
        return NAMES.length;
    }

    /** The types of an extension (without the dot, any case); empty for an unknown one. */
    public int[] getType(String ext) {
        if (TextUtils.isEmpty(ext)) {
            return new int[0];
        }
        int[] types = mTypesByExt.get(ext.toLowerCase(Locale.US));
        return types == null ? new int[0] : types.clone();
    }

    /** The types sharing an extension with the given type, itself first. */
    public int[] getRelatedTypes(int type) {
        Set<Integer> related = new java.util.LinkedHashSet<Integer>();
        related.add(type);
        for (String ext : EXTENSIONS[type]) {
            for (int t : mTypesByExt.get(ext)) {
                related.add(t);
            }
        }
        return toArray(related);
    }

    /** The types of any of the extensions ("/jpg/mp3/" or "jpg,mp3"); null when none. */
    public int[] getTypesForExtensions(String extensions) {
        if (TextUtils.isEmpty(extensions)) {
            return null;
        }
        Set<Integer> types = new HashSet<Integer>();
        for (String ext : extensions.split("[/,]")) {
            for (int t : getType(ext)) {
                types.add(t);
            }
        }
        return types.isEmpty() ? null : toArray(types);
    }

    private static String[] columns(String suffix) {
        String[] names = new String[NAMES.length];
        for (int i = 0; i < NAMES.length; i++) {
            names[i] = NAMES[i] + suffix;
        }
        return names;
    }

    /** The count columns, one a type. */
    public String[] getTypeNames() {
        return columns("_count");
    }

    public String[] getTypePrivewNames() {
        return columns("_preview");
    }

    public String[] getTypeCreatePrivewNames() {
        return columns("_create_preview");
    }

    public String[] getTypeCreateNames() {
        return columns("_create_time");
    }

    public String[] getTypeModifyNames() {
        return columns("_modify_time");
    }

    public int[] getTypeSizeLimit() {
        return SIZE_LIMIT.clone();
    }
}
