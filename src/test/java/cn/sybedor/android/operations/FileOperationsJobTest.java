package cn.sybedor.android.operations;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.sybedor.android.CloudDrive;
import cn.sybedor.android.DeviceMedia;
import cn.sybedor.android.app.DialogFragment;
import cn.sybedor.android.external.PickFromSybedorActivity;
import cn.sybedor.android.picker.FilePickerActivity;
import cn.sybedor.android.sdk.api.SybedorApi;
import cn.sybedor.android.sdk.exception.KscException;
import cn.sybedor.android.sdk.oauth.AccessType;
import cn.sybedor.android.sdk.oauth.SybedorOAuthSession;
import cn.sybedor.android.service.ConfigFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import clouddriveserver.CloudDriveServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Operations on the files of a signed-in account, through their screens, as the server then keeps them. */
@RunWith(RobolectricTestRunner.class)
public class FileOperationsJobTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private CloudDriveServer server;
    private SybedorApi drive;

    @Before
    public void signIn() throws Exception {
        server = CloudDrive.serve(data.getRoot(), new File("src/test/resources/clouddrive-seed"));
        CloudDrive.phone();
        CloudDrive.signIn(CloudDrive.startAppService(), "joe@example.com:beach-2024");
        drive = new SybedorApi(RuntimeEnvironment.getApplication(),
                new SybedorOAuthSession(RuntimeEnvironment.getApplication(), "", "", AccessType.SYBEDOR));
        drive.login("joe@example.com", "beach-2024");
    }

    @After
    public void stop() throws Exception {
        CloudDrive.stopAppService();
        server.stop();
    }

    /** The rename dialog (made with onCreateDialog(int, Bundle)) shown, filled and confirmed. */
    private RenameActivity renameTo(String name) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RenameActivity.class)
                .putExtra("account", "joe@example.com").putExtra("path", "/Documents/report.txt");
        RenameActivity rename = Robolectric.buildActivity(RenameActivity.class, intent).setup().get();
        assertTrue(CloudDrive.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(name);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return rename;
    }

    @Test
    public void renamesAFileOnTheDrive() throws Exception {
        final RenameActivity rename = renameTo("minutes.txt");

        assertTrue(CloudDrive.await(rename::isFinishing, null));
        assertEquals("/Documents/minutes.txt", drive.getMetadata("/Documents/minutes.txt").path);
        try {
            drive.getMetadata("/Documents/report.txt");
            fail("the old name is still on the drive");
        } catch (KscException e) {
            assertEquals(240401, e.getErrorCode());
        }
    }

    /** Characters a file name can't hold, typed twice in the new name, are taken out; the file is renamed. */
    @Test
    public void illegalCharactersTypedInTheNameAreTakenOut() throws Exception {
        final RenameActivity rename = renameTo("Plans: what next?");

        assertTrue(CloudDrive.await(rename::isFinishing, null));
        assertEquals("/Documents/Plans what next", drive.getMetadata("/Documents/Plans what next").path);
    }

    @Test
    public void anEmptyNameIsRefusedAndAskedForAgain() throws Exception {
        final RenameActivity rename = renameTo("");

        assertTrue(CloudDrive.await(() -> "That name isn't allowed".equals(ShadowToast.getTextOfLatestToast()), null));
        assertTrue(!rename.isFinishing() && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("/Documents/report.txt", drive.getMetadata("/Documents/report.txt").path);
    }

    @Test
    public void downloadsAFileIntoItsFolderOnThePhone() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadFileActivity.class)
                .putExtra("account", "joe@example.com")
                .putStringArrayListExtra("extra_paths", new ArrayList<>(Arrays.asList("/Documents/report.txt")));
        Robolectric.buildActivity(DownloadFileActivity.class, intent).setup();
        final File local = ConfigFactory.getConfig(RuntimeEnvironment.getApplication())
                .getSaveFile("joe@example.com", "/Documents/report.txt");

        assertTrue(CloudDrive.await(local::isFile, null));
        assertTrue(new String(Files.readAllBytes(local.toPath()), "UTF-8").startsWith("Quarterly report"));
    }

    /** Another app's pick that names no MIME type opens the drive's file picker. */
    @Test
    public void aPickWithNoTypeOpensThePicker() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickFromSybedorActivity.class);
        PickFromSybedorActivity pick = Robolectric.buildActivity(PickFromSybedorActivity.class, intent).setup().get();

        assertEquals(FilePickerActivity.class.getName(), shadowOf(pick).getNextStartedActivity().getComponent().getClassName());
    }

    /** A picture picked to be cropped, downloaded, and its crop then cancelled: the caller is told the pick was cancelled. */
    @Test
    public void aCancelledCropReachesTheCallerAsCancelled() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickFromSybedorActivity.class)
                .setType("image/*").putExtra("crop", "true");
        PickFromSybedorActivity pick = Robolectric.buildActivity(PickFromSybedorActivity.class, intent).setup().get();
        ShadowActivity shadow = shadowOf(pick);
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("RESULT_SELECTED", new String[] {"/Photos/beach.png"}));
        File local = data.newFile("beach.png");
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(OpenRemoteFileActivity.INTENT_EXTRA_DEST_PATH, local.getPath()));
        Intent crop = shadow.getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadow.receiveResult(crop, Activity.RESULT_CANCELED, null);

        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
    }

    /** A phone folder merged into the drive's folder of its name keeps its subfolders there. */
    @Test
    public void aMergedFolderKeepsItsSubfolders() throws Exception {
        File folder = data.newFolder("phone", "Documents");
        Files.write(new File(folder, "todo.txt").toPath(), "milk".getBytes("UTF-8"));
        new File(folder, "2024").mkdir();
        Files.write(new File(folder, "2024/minutes.txt").toPath(), "met at ten".getBytes("UTF-8"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadFileActivity.class)
                .putExtra("account", "joe@example.com").putExtra("extra_dest_path", "/")
                .putStringArrayListExtra("extra_paths", new ArrayList<>(Arrays.asList(folder.getPath())));
        UploadFileActivity upload = Robolectric.buildActivity(UploadFileActivity.class, intent).setup().get();
        String tag = "dlg:upload_folder_existDocuments";
        assertTrue(CloudDrive.await(() -> upload.getSupportFragmentManager().findFragmentByTag(tag) != null, null));
        ((DialogFragment) upload.getSupportFragmentManager().findFragmentByTag(tag))
                .getAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

        assertTrue(CloudDrive.await(() -> {
            try {
                return drive.getMetadata("/Documents/2024/minutes.txt") != null;
            } catch (KscException | InterruptedException e) {
                return false;
            }
        }, null));
        assertEquals("/Documents/todo.txt", drive.getMetadata("/Documents/todo.txt").path);
    }

    /** In the album picker, the up row of an opened album leads back to the album list. */
    @Test
    public void upFromAnAlbumShowsTheAlbumsAgain() throws Exception {
        DeviceMedia.add(RuntimeEnvironment.getApplication(), data.newFile("beach.jpg"), 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilePickerActivity.class)
                .putExtra("PICKER_TYPE", "LOCAL_ALBUM").putExtra("PICKER_MODE", "FILE");
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, intent).setup().get();
        ListView list = (ListView) picker.findViewById(android.R.id.list);
        assertTrue(CloudDrive.await(() -> list.getCount() == 1, null));
        list.performItemClick(null, 0, 0);
        assertTrue(CloudDrive.await(() -> list.getCount() == 2, null));
        list.performItemClick(null, 0, 0);

        assertTrue(CloudDrive.await(() -> "camera/".equals(
                ((TextView) list.getAdapter().getView(0, null, list)).getText().toString()), null));
    }
}
