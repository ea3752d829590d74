package com.duanqu.qupaiui.editor;

import android.net.Uri;

import com.duanqu.qupai.asset.AssetID;
import com.duanqu.qupai.project.UIEditorPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EditorActionTest {

    private final List<String> done = new ArrayList<>();

    private final EditorAction.Executor executor = new EditorAction.Executor() {
        @Override
        public void doDownload(int type, int id) {
            done.add("download " + type + " " + id);
        }

        @Override
        public void doStartDubbing(boolean start) {
            done.add("dubbing " + start);
        }

        @Override
        public void doSwitchPage(UIEditorPage page) {
            done.add("page " + page);
        }

        @Override
        public void doUseAsset(int type, int id, boolean transaction) {
            done.add("use " + type + " " + id + " " + transaction);
        }

        @Override
        public void doScrollTo(AssetID id) {
            done.add("scroll " + id);
        }

        @Override
        public void doScrollToGroup(int type, int group) {
            done.add("group " + type + " " + group);
        }
    };

    @Test
    public void actionsWaitForResumeAndReachTheExecutor() {
        EditorAction action = new EditorAction(executor);
        action.execute(Uri.parse("editor://use?type=3&id=12&transaction=true"));
        assertTrue(done.isEmpty());

        action.onResume();
        assertEquals("use 3 12 true", done.get(0));

        assertTrue(action.execute(Uri.parse("editor://scroll?type=7&id=4")));
        assertTrue(action.execute(Uri.parse("editor://page?index=1")));
        assertEquals("scroll 7:4", done.get(1));
        assertEquals("page " + UIEditorPage.MV, done.get(2));

        assertFalse(action.execute(Uri.parse("editor://page?index=99")));
        assertFalse(action.execute(Uri.parse("editor://unknown")));
        assertEquals(3, done.size());
    }
}
