/*
 * One ContentProvider front that routes each call to a registered AbsCommonProvider by URI.
 * registerSubProvider hands out two consecutive match codes per base path, the table path then the
 * "/#" id path, and records them both in this matcher and in the sub-provider's own mapping, so
 * both layers agree. Every operation matches the URI, looks up the sub-provider, throws
 * IllegalArgumentException if none is registered, and forwards the call unchanged. Sub-providers
 * must be registered before calls arrive.
 */
package com.cyvolio.shortvideo.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.util.SparseArray;

import de.greenrobot.dao.DaoLog;

public abstract class AbsProviderManager extends ContentProvider {

    /**
     * Static, so all manager instances share one matcher.
     */
    static UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    public SparseArray<AbsCommonProvider> mProviders = new SparseArray<>();

    public abstract String getAuthority();

    /**
     * Last code handed out; pre-increment makes the first pair 1 and 2 and the second pair 3 and
     * 4, so code 0 is never used.
     */
    int count = 0;

    public void registerSubProvider(String basePath, AbsCommonProvider provider) {
        sUriMatcher.addURI(getAuthority(), basePath, ++count);
        mProviders.put(count, provider);
        // The same code is given to the sub-provider so its own matcher returns it for the same
        // URI.
        provider.registerDir(getAuthority(), count);
        sUriMatcher.addURI(getAuthority(), basePath + "/#", ++count);
        mProviders.put(count, provider);
        provider.registerId(getAuthority(), count);
        // Runs the sub-provider's setup only after both its paths are registered.
        provider.onCreate();
    }

    @Override
    public boolean onCreate() {
        DaoLog.d("Content Provider started: " + getAuthority());
        return true;
    }

    @Override
    public final String getType(Uri uri) {
        final int match = sUriMatcher.match(uri);
        AbsCommonProvider provider = null;
        // NO_MATCH and codes not registered here give null from the SparseArray.
        provider = mProviders.get(match);
        if (provider == null) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return provider.getType(uri);
    }

    @Override
    public synchronized int bulkInsert(Uri uri, ContentValues[] values) {
        final int match = sUriMatcher.match(uri);
        AbsCommonProvider provider = null;
        provider = mProviders.get(match);
        if (provider == null) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return provider.bulkInsert(uri, values);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final int match = sUriMatcher.match(uri);
        AbsCommonProvider provider = null;
        provider = mProviders.get(match);
        if (provider == null) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return provider.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final int match = sUriMatcher.match(uri);
        AbsCommonProvider provider = null;
        provider = mProviders.get(match);
        if (provider == null) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return provider.insert(uri, values);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        final int match = sUriMatcher.match(uri);
        AbsCommonProvider provider = null;
        provider = mProviders.get(match);
        if (provider == null) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return provider.delete(uri, selection, selectionArgs);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final int match = sUriMatcher.match(uri);
        AbsCommonProvider provider = null;
        provider = mProviders.get(match);
        if (provider == null) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return provider.update(uri, values, selection, selectionArgs);
    }
}
