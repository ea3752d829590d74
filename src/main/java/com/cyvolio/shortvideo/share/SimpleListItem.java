/*
 * List row whose view type is chosen by the caller, with an optional title, subtitle and count.
 * The one-argument constructor leaves title and subtitle null and count at 0.
 */
package com.cyvolio.shortvideo.share;

public class SimpleListItem implements ListItem {

    /**
     * The -1 initializer is always overwritten, because both constructors assign itemType.
     */
    private int itemType = -1;

    private int count = 0;

    private String title;

    private String subtitle;

    public SimpleListItem(int type) {
        this.itemType = type;
    }

    public SimpleListItem(int type, String title, String subtitle, int count) {
        this.itemType = type;
        this.title = title;
        this.subtitle = subtitle;
        this.count = count;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getCount() {
        return count;
    }
}
