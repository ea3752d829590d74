package com.cyvolio.shortvideo.common.widget.waterflow;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvolio.shortvideo.common.widget.ToastTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class XRecyclerViewTest {

    static class Items extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final List<String> items = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    @Test
    public void listItemsSitBetweenTheHeadersAndTheFooter() {
        XRecyclerView list = new XRecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        View header = new View(RuntimeEnvironment.getApplication());
        list.addHeaderView(header);
        Items items = new Items();
        items.items.add("a");
        items.items.add("b");
        list.setAdapter(items);

        assertSame(items, list.getInnerAdapter());
        assertEquals(1, list.getHeaderViewsCount());
        // refresh header + added header + 2 items + load-more footer
        assertEquals(5, list.getLayoutManager().getItemCount());
        items.items.add("c");
        items.notifyItemInserted(2);
        assertEquals(6, list.getLayoutManager().getItemCount());
    }

    @Test
    public void aToastShownAgainIsNotHiddenByTheEarlierAutoHide() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ToastTextView toast = new ToastTextView(activity);
        activity.setContentView(toast);
        toast.show("Uploaded", true, 3000);
        toast.hide();
        toast.show("Upload failed", false, 0);
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, toast.getVisibility());
    }
}
