package com.cyvolio.shortvideolib.activity.xlmedia;

/**
 * Class Desc: 用来介绍一个媒体任务
 */
public interface XlpsMediaTask {
    /**
     * A single media operation, run by calling execute.
     */
    void execute();
}
