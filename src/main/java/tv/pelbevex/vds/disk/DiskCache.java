/*
 * Singleton bridge to the disk-task functions of the VDS library. init must run first: it prepares
 * a manifest directory, passes its path as a config value, then starts the native side with the
 * save mode and state callback. manageTask sends TaskManage requests, and getTaskInfo reads a
 * task's status into a new TaskInfo.
 */
package tv.pelbevex.vds.disk;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class DiskCache {
    private static final String TAG = "VDS";
    private Context mContext = null;
    private TaskStateCallback mTaskStateCallback = null;
    private static volatile DiskCache mInstance = null;

    /**
     * Double-checked locking; marking mInstance volatile makes the published instance visible to
     * other threads.
     */
    public static DiskCache getInstance() {
        if (null == mInstance) {
            synchronized (DiskCache.class) {
                if (null == mInstance) {
                    mInstance = new DiskCache();
                }
            }
        }
        return mInstance;
    }

    private native int nativeInit(String saveMode, TaskStateCallback callback);
    private native void nativeManageTask(TaskManage task);
    private native void nativeGetTaskInfo(String taskId, TaskInfo task);
    private native void nativeSetConfig(String key, String value);

    public synchronized int init(Context context , String saveMode, TaskStateCallback callback) {
        Log.d(TAG, "DiskCache init, version: 4.1.0");
        mContext = context;
        mTaskStateCallback = callback;
        // With a null context the manifest path is not set, but nativeInit still runs.
        if (null != mContext) {
            String cacheDir = mContext.getApplicationContext().getFilesDir().getAbsolutePath();
            cacheDir += "/vdsdisk";
            Log.d(TAG, "taskManifestPath: " + cacheDir);
            File file = new File(cacheDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            // Set before nativeInit, so the path is already configured when native init starts.
            setConfig("DISK_TASK_MANIFEST_PATH", cacheDir);
        }
        return nativeInit(saveMode, callback);
    }

    public void manageTask(TaskManage task) {
        nativeManageTask(task);
    }

    public TaskInfo getTaskInfo(String taskId) {
        TaskInfo taskInfo = new TaskInfo();
        nativeGetTaskInfo(taskId, taskInfo);
        return taskInfo;
    }

    public void setConfig(String key, String value) {
        nativeSetConfig(key, value);
    }

    static {
        System.loadLibrary("VDS");
    }
}
