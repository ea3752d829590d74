package com.cyvolio.shortvideo.helper;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's contacts provider (Robolectric has none), for tests and the Launcher:
 * phone rows as ContactHelper reads them (Phone.CONTENT_URI), inserted as such; a query answers the
 * columns asked for, with "contact_last_updated_timestamp > ?" applied.
 */
public class DeviceContactsProvider extends ContentProvider {

    private final List<ContentValues> rows = new ArrayList<>();

    /** Registers the provider on the device and adds each "NAME=NUMBER" as a contact. */
    public static void install(String... contacts) {
        Robolectric.setupContentProvider(DeviceContactsProvider.class, ContactsContract.AUTHORITY);
        for (String contact : contacts) {
            ContentValues values = new ContentValues();
            values.put(Phone.DISPLAY_NAME, contact.substring(0, contact.indexOf('=')));
            values.put(Phone.NUMBER, contact.substring(contact.indexOf('=') + 1));
            RuntimeEnvironment.getApplication().getContentResolver().insert(Phone.CONTENT_URI, values);
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put(Phone.CONTACT_ID, rows.size() + 1);
        row.put(Phone.PHOTO_ID, 0);
        row.put(Phone.CONTACT_LAST_UPDATED_TIMESTAMP, System.currentTimeMillis());
        rows.add(row);
        return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : rows) {
            if (selection != null && row.getAsLong(Phone.CONTACT_LAST_UPDATED_TIMESTAMP) <= Long.parseLong(selectionArgs[0])) {
                continue;
            }
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return Phone.CONTENT_ITEM_TYPE;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
