package com.milavia.tv;

/**
 * Mutable ints. The values are task type codes passed to the native layer.
 */
public class TaskType {
    /** 直播类型 **/
    public static int TASK_TYPE_LIVE = 102;

    /** 点播类型 **/
    public static int TASK_TYPE_VOD = 104;
}
