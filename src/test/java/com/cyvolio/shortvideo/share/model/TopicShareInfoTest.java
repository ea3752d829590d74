package com.cyvolio.shortvideo.share.model;

import android.content.Context;

import com.cyvolio.shortvideo.share.ShareHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TopicShareInfoTest {

    @Test
    public void aTopicShareCarriesATitledTemplateAndTheEncodedTopicLink() {
        Context context = RuntimeEnvironment.getApplication();
        TopicShareInfo info = new TopicShareInfo("street dance").fill(context);

        assertEquals(ShareHelper.topicShareUrl + "?topicName=street+dance&referer=youliao_android", info.getDesc());
        assertTrue(info.getTitle(), info.getTitle().contains("street dance"));
        assertEquals(context.getString(cn.sybedor.android.R.string.share_desc), info.getChannel());
    }
}
