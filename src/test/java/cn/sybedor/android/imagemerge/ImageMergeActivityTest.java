package cn.sybedor.android.imagemerge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.sybedor.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageMergeActivityTest {

    @Test
    public void listsEmptyViewShowsTheSearch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageMergeActivity.class);
        ImageMergeActivity activity = Robolectric.buildActivity(ImageMergeActivity.class, intent)
                .create().get();

        ListView list = (ListView) activity.findViewById(R.id.list);
        TextView text = (TextView) list.getEmptyView().findViewById(R.id.empty_text);
        assertEquals(activity.getString(R.string.searching_same_photo), text.getText().toString());
        assertNotNull(text.getCompoundDrawables()[1]);
    }
}
