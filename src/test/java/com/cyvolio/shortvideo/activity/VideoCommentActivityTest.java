package com.cyvolio.shortvideo.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.api.video.comment.VideoCommentListResponse;
import com.cyvolio.shortvideo.video.ShortVideo;
import com.cyvolio.shortvideo.video.VideoFrameLayout;
import com.cyvolio.shortvideo.video.event.CommentListEvent;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VideoCommentActivityTest {

    private static VideoCommentListResponse page(long... cids) throws Exception {
        List<VideoCommentListResponse.CommentResp> list = new ArrayList<>();
        for (long cid : cids) {
            VideoCommentListResponse.CommentResp comment = new VideoCommentListResponse.CommentResp();
            comment.cid = cid;
            comment.userName = "user" + cid;
            comment.comment = "comment " + cid;
            list.add(comment);
        }
        VideoCommentListResponse response = new VideoCommentListResponse();
        Field field = VideoCommentListResponse.class.getDeclaredField("commentResp");
        field.setAccessible(true);
        field.set(response, list);
        response.rcount = cids.length;
        return response;
    }

    @Test
    public void opensWithTheVideoAndListsHotThenNewComments() throws Exception {
        ShortVideo video = new ShortVideo();
        video.videoId = 7;
        video.gcid = "g7";
        video.title = "Sunset";
        video.videoUrl = "http://video.example/7.mp4";
        video.status = 1;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCommentActivity.class)
                .putExtra("video", video).putExtra("action", 1).putExtra("from", "own");
        ActivityController<VideoCommentActivity> controller =
                Robolectric.buildActivity(VideoCommentActivity.class, intent).setup();
        VideoCommentActivity activity = controller.get();
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.video_frame_layout) instanceof VideoFrameLayout);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_item_view).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_comment).getVisibility());

        // A refresh: a hot-comments marker and its rows, then one new-comments marker and the page.
        EventBus.getDefault().post(new CommentListEvent(true, "refresh", page(1, 2), page(3, 4, 5)));
        ShadowLooper.idleMainLooper();
        assertEquals(7, activity.comments.size());
        assertEquals(2, activity.comments.get(0).type);
        assertEquals(1, activity.comments.get(3).type);
        ListView list = (ListView) activity.findViewById(R.id.list_video);
        assertEquals(7, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        // The next page joins the list without a second marker or the hot comments again.
        EventBus.getDefault().post(new CommentListEvent(true, "loadmore", page(9), page(6)));
        ShadowLooper.idleMainLooper();
        assertEquals(8, activity.comments.size());
        assertEquals(6, activity.comments.get(7).cid);
        controller.pause().stop().destroy();
    }
}
