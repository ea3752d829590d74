/*
 * Contract for items that report their own view type as an int.
 */
package com.cyvolio.shortvideo.share;

public interface ViewTyped {

    /**
     * 获取视图类型
     */
    int getViewType();
}
