package com.duanqu.qupaiui.utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@org.junit.runner.RunWith(org.robolectric.RobolectricTestRunner.class)
public class ZipUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File zip(String... names) throws IOException {
        File file = folder.newFile();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
        for (String name : names) {
            out.putNextEntry(new ZipEntry(name));
            out.write(name.getBytes("UTF-8"));
            out.closeEntry();
        }
        out.close();
        return file;
    }

    @Test
    public void unpacksThePackAndNamesItsFolder() throws IOException {
        File target = new File(folder.getRoot(), "mv");
        String root = ZipUtils.unzipRDirName(zip("pack1/config.json", "pack1/1/a.png").getPath(), target.getPath());
        assertEquals("pack1", root);
        assertTrue(new File(target, "pack1/1/a.png").isFile());
    }

    @Test
    public void refusesEntriesOutsideTheTarget() throws IOException {
        File target = new File(folder.getRoot(), "safe");
        try {
            ZipUtils.unzipRDirName(zip("../evil.txt").getPath(), target.getPath());
            fail();
        } catch (IOException expected) {
            assertFalse(new File(folder.getRoot(), "evil.txt").exists());
        }
    }

    @Test
    public void progressCountsEveryByteRead() throws IOException {
        final long[] last = {0};
        InputStream in = new ProgressReportingInputStream(new ByteArrayInputStream(new byte[10000]),
                new ProgressReportingInputStream.OnProgressListener() {
                    @Override
                    public void onProgress(long total) {
                        last[0] = total;
                    }
                });
        byte[] buffer = new byte[4096];
        while (in.read(buffer) > 0) {
            // read it all
        }
        in.read();
        assertEquals(10000, last[0]);
    }
}
