package cn.sybedor.android.service.impl.backup.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BackupConfigTest {

    private Context context;
    private String root;

    static class Recorder implements SettingChangeListener {
        final ArrayList<BackupFileEntry[]> changes = new ArrayList<BackupFileEntry[]>();

        @Override
        public void onSettingChanged(String account) {
        }

        @Override
        public void onSettingChanged(String account, BackupFileEntry oldEntry, BackupFileEntry newEntry) {
            changes.add(new BackupFileEntry[] { oldEntry, newEntry });
        }
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        root = Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    private static void write(File file, String text) throws IOException {
        FileWriter w = new FileWriter(file);
        w.write(text);
        w.close();
    }

    @Test
    public void entriesTakeFilesWithinTheirDepth() throws IOException {
        File file = new File(context.getFilesDir(), "backup_doc_joe.conf");
        write(file, "{\"entries\":[{\"name\":\"Docs\",\"path\":\"/Documents\",\"depth\":1}]}");
        BackupConfig config = new BackupConfig(context, "joe", file, false);

        assertTrue(config.isEnabled());
        assertEquals(1, config.getEntries(root + "/Documents/a/b.pdf", 1).size());
        assertEquals(0, config.getEntries(root + "/Documents/a/c/b.pdf", 1).size());
        assertEquals(0, config.getEntries(root + "/Music/b.pdf", 1).size());
        assertTrue(config.coversPath(root + "/Documents/a", true));
        assertFalse(config.coversPath(root + "/Documents/a", false));
    }

    @Test
    public void loadingAgainTellsEachChangedEntry() throws IOException {
        File file = new File(context.getFilesDir(), "backup_files_ann.conf");
        write(file, "{\"entries\":[{\"name\":\"A\",\"path\":\"/A\",\"depth\":1},"
                + "{\"name\":\"C\",\"path\":\"/C\"}]}");
        BackupConfig config = new BackupConfig(context, "ann", file, false);
        Recorder recorder = new Recorder();
        config.addListener(recorder);

        write(file, "{\"entries\":[{\"name\":\"A\",\"path\":\"/A\",\"depth\":2},"
                + "{\"name\":\"B\",\"path\":\"/B\",\"enabled\":false},"
                + "{\"name\":\"C\",\"path\":\"/C\"}]}");
        assertTrue(config.load());
        assertEquals(2, recorder.changes.size());
        assertEquals(1, recorder.changes.get(0)[0].depth);
        assertEquals(2, recorder.changes.get(0)[1].depth);
        assertNull(recorder.changes.get(1)[0]);
        assertFalse(recorder.changes.get(1)[1].isEnabled());

        recorder.changes.clear();
        assertFalse(config.load());
        assertTrue(recorder.changes.isEmpty());
    }

    @Test
    public void withoutAFileOnlyTheImageAndVideoBackupsTakeTheCamera() {
        BackupConfig image = new BackupConfig(context, "joe",
                new File(context.getFilesDir(), "backup_image_joe.conf"), false);
        BackupConfig music = new BackupConfig(context, "joe",
                new File(context.getFilesDir(), "backup_music_joe.conf"), false);
        assertEquals(1, image.getEntries(root + "/DCIM/Camera/x.jpg", 1).size());
        assertFalse(music.isEnabled());
    }
}
