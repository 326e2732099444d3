/*
 * Request object for DiskCache.manageTask. mAction holds either a task action (0–4) for the task
 * given by mTaskId and mUrl, or a queue action (100–102). mCachePathType chooses the primary (0)
 * or extended (1) directory.
 */
package tv.pelbevex.vds.disk;

public class TaskManage {


    /** 主硬盘主目录 */
    public static final int CACHE_PATH_PRIMARY = 0;
    /** 主硬盘扩展目录 */
    public static final int CACHE_PATH_EXTEND = 1;

    /** 添加任务*/
    public static final int TASK_ACTION_ADD = 0;
    /** 开始任务*/
    public static final int TASK_ACTION_START = 1;
    /** 暂停任务*/
    public static final int TASK_ACTION_PAUSE= 2;
    /** 队列任务*/
    public static final int TASK_ACTION_QUEUE = 3;
    /** 删除任务*/
    public static final int TASK_ACTION_DELETE = 4;

    /** 启动队列*/
    public static final int TASK_QUEUE_ACTION_START = 100;
    /** 暂停队列*/
    public static final int TASK_QUEUE_ACTION_PAUSE = 101;
    /** 清除队列任务*/
    public static final  int TASK_QUEUE_ACTION_CLEAR = 102;


    public String mTaskId;
    public int mAction;
    public String mUrl;
    public int mCachePathType = CACHE_PATH_PRIMARY; // default primary path

}
