package cn.sybedor.android;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;

/**
 * The phone's own contacts and call log, which Robolectric lacks: the system's providers
 * "com.android.contacts" (content://com.android.contacts/data/phones: a contact's name and number)
 * and "call_log" (content://call_log/calls), with the columns the app reads. {@link #fill} puts on
 * the phone what a person's phone holds, from a JSON file: {"contacts": [{"display_name", "data1"
 * (the number), "data2" (its type)}], "calls": [{"number", "date", "duration", "type", "name"}],
 * "sms": [{"address", "body", "date", "type"}]} (the messages go to the message store, PhoneMessages).
 */
public class DevicePhone extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, display_name TEXT, data1 TEXT, data2 INTEGER,"
                + " contact_last_updated_timestamp INTEGER)");
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, duration INTEGER,"
                + " type INTEGER, name TEXT)");
        return true;
    }

    /** Sets the providers up and fills them (and the message store) from the JSON file. */
    public static void fill(Context context, File file) throws Exception {
        Robolectric.setupContentProvider(DevicePhone.class, "com.android.contacts");
        Robolectric.setupContentProvider(DevicePhone.class, "call_log");
        JSONObject phone = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        ContentResolver resolver = context.getContentResolver();
        put(resolver, phone.optJSONArray("contacts"), "content://com.android.contacts/data/phones");
        put(resolver, phone.optJSONArray("calls"), "content://call_log/calls");
        put(resolver, phone.optJSONArray("sms"), "content://sms");
    }

    private static void put(ContentResolver resolver, JSONArray rows, String uri) throws Exception {
        for (int i = 0; rows != null && i < rows.length(); i++) {
            ContentValues values = new ContentValues();
            for (Iterator<String> keys = rows.getJSONObject(i).keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, rows.getJSONObject(i).getString(key));
            }
            resolver.insert(Uri.parse(uri), values);
        }
    }

    private static String table(Uri uri) {
        return uri.getAuthority().equals("call_log") ? "calls" : "phones";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query(table(uri), projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (table(uri).equals("phones") && !values.containsKey("contact_last_updated_timestamp")) {
            values.put("contact_last_updated_timestamp", System.currentTimeMillis());
        }
        return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
