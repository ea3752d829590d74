/*
 * Maps between editor tab positions, asset-group category ids and UIEditorPage values. A static
 * table links five fixed category ids to pages. Each instance holds the ordered category ids of
 * its tabs, filled by initTabList. A page lookup goes from page to category id through the table,
 * then from category id to position through that array; a miss yields -1 or null.
 */
package com.duanqu.qupai.project;

import android.util.SparseArray;

import com.duanqu.qupai.asset.AssetGroup;

import java.util.List;

public class UIEditorPageProxy {

    public static final int TAB_ID_EFFECT_FILTER            = 1;
    public static final int TAB_ID_EFFECT_OVERLAY_PHIZ      = 2;
    public static final int TAB_ID_EFFECT_OVERLAY_TEXT      = 3;
    public static final int TAB_ID_EFFECT_OVERLAY_DECORATE  = 4;
    public static final int TAB_ID_EFFECT_MUSIC             = 5;

    /**
     * Each key holds a different page, so indexOfValue finds exactly one key for every mapped
     * page.
     */
    private static SparseArray<UIEditorPage> EDITORPAGES = new SparseArray<UIEditorPage>();

    static {
        EDITORPAGES.put(TAB_ID_EFFECT_FILTER, UIEditorPage.FILTER_EFFECT);

        EDITORPAGES.put(TAB_ID_EFFECT_OVERLAY_DECORATE, UIEditorPage.OVERLAY_DECORATE);
        EDITORPAGES.put(TAB_ID_EFFECT_OVERLAY_PHIZ, UIEditorPage.OVERLAY_PHIZ);
        EDITORPAGES.put(TAB_ID_EFFECT_OVERLAY_TEXT, UIEditorPage.OVERLAY_TEXT);

        EDITORPAGES.put(TAB_ID_EFFECT_MUSIC, UIEditorPage.AUDIO_MIX);
    }

    public static int getEditorPageId(UIEditorPage page)
    {
        int ret = -1;
        if(page != null){
            // SparseArray.indexOfValue compares by reference, so it finds only the exact values
            // stored in the static block.
            int i = EDITORPAGES.indexOfValue(page);
            if(i >= 0){
                ret = EDITORPAGES.keyAt(i);
            }
        }
        return ret;
    }

    public static UIEditorPage getPage(int categoryId) {
        int i = EDITORPAGES.indexOfKey(categoryId);
        // Unlike get(int), an unmapped category id gives null here rather than a default page.
        return i < 0 ? null : EDITORPAGES.valueAt(i);
    }

    public static boolean isOverlayPage(UIEditorPage page) {
        return page == UIEditorPage.OVERLAY_PHIZ
                || page ==  UIEditorPage.OVERLAY_DECORATE
                || page ==  UIEditorPage.OVERLAY_TEXT
                ;
    }

    private int[] categoryIds;

    public UIEditorPageProxy() {
    }

    /**
     * Returns null for a position out of range or before initTabList. A tab whose category id is
     * not in the table falls back to FILTER_EFFECT.
     */
    public UIEditorPage get(int index) {
        UIEditorPage ret = null;
        if(categoryIds != null
                && index >= 0 && index < categoryIds.length){
            int categoryId = categoryIds[index];
            ret = EDITORPAGES.get(categoryId, UIEditorPage.FILTER_EFFECT);
        }
        return ret;
    }

    public int getId(int index){
        int catId = -1;
        if(categoryIds != null
                && index >= 0 && index < categoryIds.length){
            catId = categoryIds[index];
        }
        return catId;
    }

    /**
     * A linear search, so when group ids repeat the first matching tab is returned.
     */
    public int index(int categoryId){

        int ret = -1;
        if(categoryIds != null){
            for(int i = 0; i < categoryIds.length; ++i){
                if(categoryIds[i] == categoryId){
                    ret = i;
                    break;
                }
            }
        }
        return ret;
    }

    public int index(UIEditorPage page){

        int ret = -1;
        if(page != null){
            // MV has no tab of its own, so it is located through the filter tab.
            if(page == UIEditorPage.MV) {
                page = UIEditorPage.FILTER_EFFECT;
            }
            int i = EDITORPAGES.indexOfValue(page);
            if(i >= 0){
                int categoryId = EDITORPAGES.keyAt(i);
                ret = index(categoryId);
            }
        }
        return ret;
    }

    /**
     * Replaces any earlier list. Tab i takes the id of group i, so positions follow the list
     * order.
     */
    public void initTabList(List<? extends AssetGroup> groups) {
        categoryIds = new int[groups.size()];
        for(int i = 0; i < categoryIds.length; ++i) {
            final AssetGroup group = groups.get(i);
            categoryIds[i] = group.getGroupId();
        }
    }
}
