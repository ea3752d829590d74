package com.duanqu.qupai.effect;

import android.app.Activity;

import com.duanqu.qupaiui.session.VideoSessionClientFactoryImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EditorServiceImplTest {

    @Test
    public void theEditorOpensWhenTheProjectFileIsMissing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditorServiceImpl service = new EditorServiceImpl(activity,
                new VideoSessionClientFactoryImpl().createSessionClient(activity, null), null,
                new File(activity.getFilesDir(), "none/project.json").getPath());
        assertEquals(0f, service.getDuration(), 0f);
    }
}
