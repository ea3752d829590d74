package com.cyvolio.shortvideo.fragment;

/**
 * VideoPlayListFragment returns true only when its open comment panel handles the press.
 */
public interface BackPressHandler {
    /**
     * 处理返回键
     *
     * @return 是否已处理
     */
    boolean onBackPressed();
}
