package cn.sybedor.android.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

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
public class SybedorFile extends AbsKscData implements Parcelable {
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

    private SybedorFile(Parcel in) {
        path = in.readString();
        name = in.readString();
        file_id = in.readString();
        type = in.readString();
        sha1 = in.readString();
        size = in.readLong();
        long ct = in.readLong();
        create_time = ct < 0 ? null : new Date(ct);
        long mt = in.readLong();
        modify_time = mt < 0 ? null : new Date(mt);
        rev = in.readString();
        if (in.readInt() != 0) {
            List<SybedorFile> list = new ArrayList<SybedorFile>();
            in.readTypedList(list, CREATOR);
            children = Collections.unmodifiableList(list);
        } else {
            children = null;
        }
    }

    public static final Parcelable.Creator<SybedorFile> CREATOR = new Parcelable.Creator<SybedorFile>() {
        @Override
        public SybedorFile createFromParcel(Parcel source) {
            return new SybedorFile(source);
        }

        @Override
        public SybedorFile[] newArray(int size) {
            return new SybedorFile[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeString(file_id);
        dest.writeString(type);
        dest.writeString(sha1);
        dest.writeLong(size);
        dest.writeLong(create_time == null ? -1 : create_time.getTime());
        dest.writeLong(modify_time == null ? -1 : modify_time.getTime());
        dest.writeString(rev);
        dest.writeInt(children == null ? 0 : 1);
        if (children != null) {
            dest.writeTypedList(children);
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
