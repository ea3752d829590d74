package com.duanqu.qupai.minisdk.record;

import com.duanqu.qupai.json.JSONSupport;
import com.duanqu.qupai.project.Clip;
import com.duanqu.qupai.project.Project;
import com.duanqu.qupai.project.ProjectUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ClipManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Clip record(ClipManager manager, long millis) throws Exception {
        Clip clip = manager.createClip();
        manager.onRecordStart(clip);
        assertTrue(new File(clip.getPath()).createNewFile());
        clip.setDurationMilli(millis);
        manager.onRecordStop(clip);
        return clip;
    }

    @Test
    public void partsAddUpAndBecomeAProjectFile() throws Exception {
        File dir = new File(folder.getRoot(), "recoder");
        ClipManager manager = new ClipManager();
        manager.setPath(dir.getPath());
        manager.setSize(540, 960);
        assertTrue(manager.isReady());
        record(manager, 1500);
        Clip second = record(manager, 2500);
        assertEquals(2, manager.getClipCount());
        assertEquals(4000, manager.getCountTime());

        assertEquals(0, manager.createProjectJson());
        Project project = ProjectUtil.readProject(Project.getProjectFile(dir), new JSONSupport());
        assertNotNull(project);
        assertEquals(540, project.getCanvasWidth());
        assertEquals(2, project.getPrimaryClips().size());
        assertEquals(4000L * 1000000L, project.getDurationNano());
        assertEquals(second.getPath(), project.getPrimaryClips().get(1).getPath());
    }

    @Test
    public void deletingAPartDropsItsTimeAndFile() throws Exception {
        ClipManager manager = new ClipManager();
        manager.setPath(folder.getRoot().getPath());
        Clip first = record(manager, 1000);
        record(manager, 2000);
        assertEquals(0, manager.deletePart(0));
        assertFalse(new File(first.getPath()).exists());
        assertEquals(2000, manager.getCountTime());
        assertEquals(-1, manager.deletePart(5));
        // nothing recorded cannot be joined into a movie
        assertEquals(-1, new ClipManager().createMp4(new File(folder.getRoot(), "out.mp4").getPath()));
    }
}
