package cn.sybedor.android.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogReporterTest {

    @Test
    public void storesReportsAndTurnsFinishedLogsIntoReportFiles() throws Exception {
        // the reporter is one a process: the test starts as a new process of the app
        ReflectionHelpers.setStaticField(LogReporter.class, "sInstance", null);
        Context context = RuntimeEnvironment.getApplication();
        LogReporter reporter = LogReporter.getInstance(context);
        Logger.getWriter().setAccount("joe");
        assertTrue(reporter.add(new PageReport(null, "home", PageReport.STATE_SHOW)));
        assertTrue(reporter.getLogFiles().isEmpty());

        File old = new File(new File(context.getFilesDir(), LogReporter.LOG_DIR), "20200101.log");
        FileWriter w = new FileWriter(old);
        w.write("{\"type\":\"page\"}\nnot json\n");
        w.close();
        List<File> logs = reporter.getLogFiles();
        assertEquals(1, logs.size());
        assertTrue(reporter.writeReport(logs.get(0), reporter.readLog(logs.get(0))));

        File report = reporter.getReportFiles().get(0);
        JSONObject doc = new JSONObject(reporter.readLog(report));
        assertEquals(1, doc.getJSONArray("reports").length());

        String today = reporter.readLog(new File(old.getParentFile(), reporter.currentLogName()));
        JSONObject page = new JSONObject(today.trim());
        assertEquals("joe", page.getString("uid"));
        assertEquals("show", page.getJSONObject("value").getString("st"));
    }
}
