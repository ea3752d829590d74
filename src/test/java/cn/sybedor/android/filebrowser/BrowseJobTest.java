package cn.sybedor.android.filebrowser;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import cn.sybedor.android.CloudDrive;
import cn.sybedor.android.SignedInDrive;
import cn.sybedor.android.home.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;



import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Browsing the drive a person signed in to: its folders at home, a search over its files. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobTest {

    @Rule
    public SignedInDrive drive = new SignedInDrive();

    @Test
    public void homeShowsTheFoldersOfTheDrive() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("account", "joe@example.com");
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();

        assertTrue(CloudDrive.await(() -> CloudDrive.shows(home.getWindow().getDecorView(), "Photos/")
                && CloudDrive.shows(home.getWindow().getDecorView(), "Documents/"), null));
    }

    /** The open records follow a folder's rename and delete to every entry below it, and no further. */
    @Test
    public void openRecordsFollowRenameAndDeleteOfTheirFolder() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (String path : new String[] {"/Photos", "/Photos/beach.png", "/Photos2/sunset.png"}) {
            ContentValues record = new ContentValues();
            record.put("account", "joe@example.com");
            record.put("path", path);
            resolver.insert(RecordProviderCallback.CONTENT_URI, record);
        }
        Uri call = Uri.withAppendedPath(RecordProviderCallback.CONTENT_URI, "call");
        Bundle args = new Bundle();
        args.putString("account", "joe@example.com");
        args.putString("path", "/Photos");
        args.putString("new_path", "/Holiday");
        assertEquals(2, resolver.call(call, "update", null, args).getInt("result_count"));
        args.putString("path", "/Holiday");
        assertEquals(2, resolver.call(call, "delete", null, args).getInt("result_count"));

        Cursor left = resolver.query(RecordProviderCallback.CONTENT_URI, new String[] {"path"}, null, null, null);
        assertTrue(left.moveToFirst());
        assertEquals("/Photos2/sunset.png", left.getString(0));
        assertEquals(1, left.getCount());
        left.close();
    }

    @Test
    public void searchFindsThePicturesOfTheDrive() throws Exception {
        // the search reads the files on the phone, once its list has them
        assertTrue(CloudDrive.filesSynced(5));
        Intent intent = new Intent(Intent.ACTION_SEARCH).setClass(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra(SearchManager.QUERY, "png").putExtra("account", "joe@example.com");
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();

        assertTrue(CloudDrive.await(() -> CloudDrive.shows(search.getWindow().getDecorView(), "/Photos/beach.png")
                && CloudDrive.shows(search.getWindow().getDecorView(), "/Camera/IMG_0412.png"), null));
    }
}
