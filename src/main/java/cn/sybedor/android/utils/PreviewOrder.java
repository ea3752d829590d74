package cn.sybedor.android.utils;

import java.util.Comparator;

/**
 * The order of preview entries by their time: newest or oldest first.
 */
public final class PreviewOrder implements Comparator<PreviewList.Entry> {
    private static final PreviewOrder NEWEST_FIRST = new PreviewOrder(true);
    private static final PreviewOrder OLDEST_FIRST = new PreviewOrder(false);

    private final boolean mNewestFirst;

    private PreviewOrder(boolean newestFirst) {
        mNewestFirst = newestFirst;
    }

    public static PreviewOrder get(boolean newestFirst) {
        return newestFirst ? NEWEST_FIRST : OLDEST_FIRST;
    }

    @Override
    public int compare(PreviewList.Entry a, PreviewList.Entry b) {
        int c = a.time < b.time ? -1 : (a.time == b.time ? 0 : 1);
        return mNewestFirst ? -c : c;
    }
}
