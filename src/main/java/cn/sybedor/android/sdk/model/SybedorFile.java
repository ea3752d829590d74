package cn.sybedor.android.sdk.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A file or folder in the cloud, with the folder's children when the listing holds them.
 * JSON keys: path, name, file_id, type ("file"/"folder"), sha1, size, create_time and
 * modify_time (seconds), rev, and the children under "files".
 */
public class SybedorFile extends AbsKscData {
    public static final KscDataParser<SybedorFile> PARSER = new KscDataParser<SybedorFile>() {
        @Override
        public SybedorFile parse(Object data) {
            return new SybedorFile(asMap(data));
        }
    };

    public static final String TYPE_FILE = "file";
    public static final String TYPE_FOLDER = "folder";

    public final String path;
    public final String name;
    public final String file_id;
    public final String type;
    public final String sha1;
    public final long size;
    public final Date create_time;
    public final Date modify_time;
    public final String rev;
    private final List<SybedorFile> children;

    public SybedorFile(Map map) {
        path = asStringOrThrow(map, "path");
        String n = asString(map, "name");
        name = n != null ? n : nameOf(path);
        file_id = asString(map, "file_id");
        String t = asString(map, "type");
        type = t != null ? t : TYPE_FILE;
        sha1 = asString(map, "sha1");
        size = asNumber(map.get("size"), 0).longValue();
        create_time = asDate(map.get("create_time"));
        modify_time = asDate(map.get("modify_time"));
        rev = asString(map, "rev");
        Object files = map.get("files");
        if (files instanceof List) {
            List<SybedorFile> list = new ArrayList<SybedorFile>();
            for (Object child : (List) files) {
                list.add(new SybedorFile((Map) child));
            }
            children = Collections.unmodifiableList(list);
        } else {
            children = null;
        }
    }

    private static String nameOf(String path) {
        if (path == null) {
            return null;
        }
        String p = path.endsWith("/") && path.length() > 1 ? path.substring(0, path.length() - 1) : path;
        int sep = p.lastIndexOf('/');
        return sep >= 0 ? p.substring(sep + 1) : p;
    }

    private static Date asDate(Object value) {
        Number seconds = asNumber(value, null);
        return seconds == null ? null : new Date(seconds.longValue() * 1000L);
    }

    public boolean isFile() {
        return !isDirectory();
    }

    public boolean isDirectory() {
        return TYPE_FOLDER.equalsIgnoreCase(type);
    }

    /** The folder's children as listed, or null when the listing didn't hold them. */
    public List<SybedorFile> getChildren() {
        return children;
    }

    @Override
    public String toString() {
        return "SybedorFile{" + path + (isDirectory() ? "/" : "") + "}";
    }
}
