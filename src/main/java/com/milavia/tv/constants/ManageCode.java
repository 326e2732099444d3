/*
 * Int codes, from 1 to 4, for the actions a management request can apply to a task: start, pause,
 * delete or replace its url.
 */
package com.milavia.tv.constants;

public class ManageCode {

    /**
     * 启动任务
     */
    public static final int MANAGE_START = 1;


    /**
     * 暂停任务
     */
    public static final int MANAGE_PAUSE = 2;

    /**
     * 删除任务
     */
    public static final int MANAGE_DEL = 3;

    /**
     * 更新url
     */
    public static final int MANAGE_UPDATE_URL = 4;


}
