package cn.sybedor.android.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The entries that may preview a folder (its pictures, say), each with its time; handed out in
 * the order set (newest first by default).
 */
public class PreviewList {

    /** One entry and its time. */
    public static class Entry {
        public final String name;
        public final long time;

        Entry(String name, long time) {
            this.name = name;
            this.time = time;
        }
    }

    private final List<Entry> mEntries = new ArrayList<Entry>();
    private PreviewOrder mOrder = PreviewOrder.get(true);
    private boolean mSorted = true;

    public void add(String name, long time) {
        if (name != null) {
            mEntries.add(new Entry(name, time));
            mSorted = false;
        }
    }

    public void setOrder(PreviewOrder order) {
        if (order != null && order != mOrder) {
            mOrder = order;
            mSorted = false;
        }
    }

    public int size() {
        return mEntries.size();
    }

    /** The names from start on, at most count of them, in the order set; null when none. */
    public List<String> getRange(int start, int count) {
        if (!mSorted) {
            Collections.sort(mEntries, mOrder);
            mSorted = true;
        }
        int end = Math.min(mEntries.size(), start + count);
        if (start >= end) {
            return null;
        }
        List<String> names = new ArrayList<String>(end - start);
        for (int i = start; i < end; i++) {
            names.add(mEntries.get(i).name);
        }
        return names;
    }
}
