package com.cyvolio.shortvideo.adapter.delegate;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BaseItemDelegateTest {

    /** Serves the rows whose text starts with its prefix. */
    private static class PrefixDelegate extends AdapterDelegate<List<String>> {
        private final String prefix;

        PrefixDelegate(String prefix) {
            this.prefix = prefix;
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
            };
        }

        @Override
        protected void onBindViewHolder(List<String> items, int position,
                                        RecyclerView.ViewHolder holder, List<Object> payloads) {
            ((TextView) holder.itemView).setText(prefix + ":" + items.get(position));
        }

        @Override
        protected boolean isForViewType(List<String> items, int position) {
            return items.get(position).startsWith(prefix);
        }
    }

    private static class Adapter extends BaseItemDelegate<List<String>> {
        Adapter(List<String> items) {
            delegatesManager.addDelegate(0, new PrefixDelegate("video"));
            delegatesManager.addDelegate(1, new PrefixDelegate("draft"));
            delegatesManager.setFallbackDelegate(new PrefixDelegate(""));
            setItems(items);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    @Test
    public void eachRowGoesToTheDelegateThatAcceptsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Adapter adapter = new Adapter(Arrays.asList("draft 1", "video 1", "other"));
        assertEquals(1, adapter.getItemViewType(0));
        assertEquals(0, adapter.getItemViewType(1));
        assertEquals(BaseItemDelegate.DelegatesManager.FALLBACK_VIEW_TYPE, adapter.getItemViewType(2));

        FrameLayout parent = new FrameLayout(activity);
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        assertEquals("draft:draft 1", ((TextView) holder.itemView).getText().toString());
    }

    @Test(expected = IllegalStateException.class)
    public void aRowNoDelegateTakesFailsWithoutFallback() {
        BaseItemDelegate<List<String>> adapter = new BaseItemDelegate<List<String>>() {
            {
                delegatesManager.addDelegate(0, new PrefixDelegate("video"));
                setItems(Collections.singletonList("draft"));
            }

            @Override
            public int getItemCount() {
                return 1;
            }
        };
        adapter.getItemViewType(0);
    }
}
