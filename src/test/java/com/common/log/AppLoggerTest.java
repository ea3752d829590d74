package com.common.log;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppLoggerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        AppLogger.init(null);
    }

    @Test
    public void linesGoToTheDatedFileOnlyAfterInit() throws Exception {
        AppLogger.init(null);
        AppLogger.log("before", "not written");
        assertNull(AppLogger.logFile(System.currentTimeMillis()));

        File dir = new File(folder.getRoot(), "logs/sdk");
        AppLogger.init(dir.getPath());
        assertTrue(dir.isDirectory());
        AppLogger.info("tagA", "hello");
        AppLogger.error("tagB", new IllegalStateException("boom"));

        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        assertEquals(AppLogger.logFile(System.currentTimeMillis()), files[0]);
        String text = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("I/tagA: hello"));
        assertTrue(text.contains("E/tagB: java.lang.IllegalStateException: boom"));
        assertFalse(text.contains("not written"));
    }
}
