package com.cyvolio.shortvideo.common.widget.waterflow;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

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
}
