package com.cyvolio.shortvideo.share;

/**
 * 列表项接口
 */

public interface ListItem {

    /**
     * 获取列表项类型
     */
    int getItemType();
}
