/*
 * Int states of a download task, from 0 waiting to 3 finished, with -1 for error. They match the
 * values listed on the tastStatus fields of TaskInfo and TaskInnerInfo.
 */
package com.milavia.tv.constants;

public class TaskStatus {
    /**
     * 等待下载状态
     */
    public static final int STATUS_WATING = 0;

    /**
     * 正在下载状态
     */
    public static final int STATUS_DOWNLOADING = 1;

    /**
     * 下载暂停状态
     */
    public static final int STATUS_PAUSED = 2;

    /**
     * 下载完成状态
     */
    public static final int STATUS_FINISHED = 3;

    /**
     * 下载错误状态
     */
    public static final int STATUS_ERROR = -1;

}
