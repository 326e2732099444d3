/*
 * Mutable task snapshot. getTaskInfo creates one with default values for native code to fill, and
 * TaskStateCallback receives one in onStateChange. mTaskState uses task codes 0–5, while the
 * queue-state codes (100–101) and queue-enable codes (200–201) sit in separate ranges that never
 * clash.
 */
package tv.pelbevex.vds.disk;

public class TaskInfo {

    /** 未知*/
    public static final int TASK_STATE_UNKNOWN = 0;
    /** 下载中*/
    public static final int TASK_STATE_DOWNLOADING = 1;
    /** 停止*/
    public static final int TASK_STATE_PAUSED = 2;
    /** 完成*/
    public static final int TASK_STATE_COMPLETED = 3;
    /** 队列中*/
    public static final int TASK_STATE_QUEUED = 4;
    /** 已删除*/
    public static final int TASK_STATE_DELETED = 5;

    /** 队列下载中*/
    public static final int TASK_QUEUE_STATE_DOWNLOADING = 100;
    /** 队列下载暂停*/
    public static final int TASK_QUEUE_STATE_PAUSED = 101;

    /** 队列未启用*/
    public static final int TASK_QUEUE_DISABLED = 200;
    /** 队列已启用*/
    public static final int TASK_QUEUE_ENABLED = 201;

    public String mTaskId;
    public String mUrl;
    public int mTaskState = TASK_STATE_UNKNOWN;
    public long mFileSize = 0;
    public long mByteDownloadSize = 0;
    public long mSegmentSize = 0;
    public long mSegmentDownloadSize = 0;
    public int mCachePathType = TaskManage.CACHE_PATH_PRIMARY; // default primary path
}
