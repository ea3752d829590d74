package cn.sybedor.android.filebrowser;

import android.app.SearchManager;
import android.content.Intent;

import cn.sybedor.android.CloudDrive;
import cn.sybedor.android.home.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import clouddriveserver.CloudDriveServer;

import static org.junit.Assert.assertTrue;

/** Browsing the drive a person signed in to: its folders at home, a search over its files. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private CloudDriveServer server;

    @Before
    public void signIn() throws Exception {
        server = CloudDrive.serve(data.getRoot(), new File("src/test/resources/clouddrive-seed"));
        CloudDrive.phone();
        CloudDrive.signIn(CloudDrive.startAppService(), "joe@example.com:beach-2024");
    }

    @After
    public void stop() {
        CloudDrive.stopAppService();
        server.stop();
    }

    @Test
    public void homeShowsTheFoldersOfTheDrive() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("account", "joe@example.com");
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();

        assertTrue(CloudDrive.await(() -> CloudDrive.shows(home.getWindow().getDecorView(), "Photos/")
                && CloudDrive.shows(home.getWindow().getDecorView(), "Documents/"), null));
    }

    @Test
    public void searchFindsThePicturesOfTheDrive() throws Exception {
        Intent intent = new Intent(Intent.ACTION_SEARCH).setClass(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra(SearchManager.QUERY, "png").putExtra("account", "joe@example.com");
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();

        assertTrue(CloudDrive.await(() -> CloudDrive.shows(search.getWindow().getDecorView(), "/Photos/beach.png")
                && CloudDrive.shows(search.getWindow().getDecorView(), "/Camera/IMG_0412.png"), null));
    }
}
