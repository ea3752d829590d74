package cn.sybedor.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The device's media store, which Robolectric lacks: the system's "media" provider answering the
 * app's queries of content://media/external/video/media and .../images/media, and {@link #add},
 * which puts a file on the device as a camera does: into a dcim/camera folder, into the media
 * store, its length and size (a portrait 720x1280 clip) known to the device's decoder
 * (MediaMetadataRetriever).
 */
public class DeviceMedia extends ContentProvider {

    private static DeviceMedia store;
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String table : new String[] {"video", "images"}) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                    + " mime_type TEXT, _size INTEGER, duration INTEGER, date_added INTEGER, date_modified INTEGER)");
        }
        return true;
    }

    /** Copies FILE to the device's camera folder and adds it to the media store; a video lasts MILLIS. */
    public static File add(Context context, File file, long millis) throws IOException {
        if (store == null || ShadowContentResolver.getProvider(MediaStore.Video.Media.EXTERNAL_CONTENT_URI) != store) {
            store = Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
        }
        // A folder of lower-case name: the app lowercases the paths the media store gives, as a
        // device's shared storage ignores case.
        File dir = Files.createTempDirectory("storage").resolve("dcim").resolve("camera").toFile();
        dir.mkdirs();
        File copy = new File(dir, file.getName().toLowerCase());
        Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        boolean video = copy.getName().endsWith(".mp4") || copy.getName().endsWith(".mov");
        ContentValues values = new ContentValues();
        values.put("_data", copy.getPath());
        values.put("_display_name", copy.getName());
        values.put("mime_type", video ? "video/mp4" : "image/jpeg");
        values.put("_size", copy.length());
        values.put("date_added", copy.lastModified() / 1000);
        values.put("date_modified", copy.lastModified() / 1000);
        if (video) {
            values.put("duration", millis);
            DataSource source = DataSource.toDataSource(copy.getPath());
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        }
        store.db.insert(video ? "video" : "images", null, values);
        return copy;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().size() > 1 && uri.getPathSegments().get(1).equals("video") ? "video" : "images";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder query = new SQLiteQueryBuilder();
        query.setTables(table(uri));
        return query.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return table(uri).equals("video") ? "video/mp4" : "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }
}
