/*
 * Stand-in for the native library "VDS" as tv.pelbevex.vds.disk.DiskCache uses it, which can't be
 * had: a Robolectric shadow. Tasks are fetched one at a time (the queue) from their url (loopback
 * only) into the DISK_TASK_MANIFEST_PATH folder as <taskId>; each state change goes to the
 * TaskStateCallback from the download thread. Queue actions 100/101/102 start, pause or delete
 * every task.
 */
package stubs.vds;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stubs.servers.LoopbackServer;
import tv.pelbevex.vds.disk.DiskCache;
import tv.pelbevex.vds.disk.TaskInfo;
import tv.pelbevex.vds.disk.TaskManage;
import tv.pelbevex.vds.disk.TaskStateCallback;

@Implements(value = DiskCache.class, isInAndroidSdk = false)
public class ShadowDiskCache {
    private static final int[] QUEUE_TO_TASK = {TaskManage.TASK_ACTION_START, TaskManage.TASK_ACTION_PAUSE, TaskManage.TASK_ACTION_DELETE};
    private final Map<String, String> config = new ConcurrentHashMap<>();
    private final Map<String, TaskInfo> tasks = new ConcurrentHashMap<>();
    private final ExecutorService queue = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "vds-disk");
        t.setDaemon(true);
        return t;
    });
    private volatile TaskStateCallback callback;

    @Implementation
    protected int nativeInit(String saveMode, TaskStateCallback callback) {
        this.callback = callback;
        return 0;
    }

    @Implementation
    protected void nativeSetConfig(String key, String value) {
        config.put(key, value);
    }

    @Implementation
    protected void nativeGetTaskInfo(String taskId, TaskInfo out) {
        TaskInfo t = tasks.get(String.valueOf(taskId));
        if (t != null) copy(t, out);
    }

    @Implementation
    protected void nativeManageTask(TaskManage m) {
        if (m.mAction >= TaskManage.TASK_QUEUE_ACTION_START) {
            for (String id : tasks.keySet()) act(id, QUEUE_TO_TASK[m.mAction - TaskManage.TASK_QUEUE_ACTION_START]);
            return;
        }
        if (m.mAction == TaskManage.TASK_ACTION_ADD) {
            TaskInfo t = new TaskInfo();
            t.mTaskId = m.mTaskId;
            t.mUrl = m.mUrl;
            t.mCachePathType = m.mCachePathType;
            tasks.put(t.mTaskId, t);
        }
        act(m.mTaskId, m.mAction);
    }

    private void act(String id, int action) {
        TaskInfo t = tasks.get(String.valueOf(id));
        if (t == null) return;
        switch (action) {
            case TaskManage.TASK_ACTION_ADD:
            case TaskManage.TASK_ACTION_START:
            case TaskManage.TASK_ACTION_QUEUE:
                if (t.mTaskState == TaskInfo.TASK_STATE_COMPLETED) return;
                setState(t, TaskInfo.TASK_STATE_QUEUED);
                queue.execute(() -> fetch(t));
                break;
            case TaskManage.TASK_ACTION_PAUSE:
                if (t.mTaskState != TaskInfo.TASK_STATE_COMPLETED) setState(t, TaskInfo.TASK_STATE_PAUSED);
                break;
            case TaskManage.TASK_ACTION_DELETE:
                tasks.remove(t.mTaskId);
                file(t).delete();
                setState(t, TaskInfo.TASK_STATE_DELETED);
                break;
        }
    }

    /** Fetches from the start; a pause or delete stops it, and the next start fetches again. */
    private void fetch(TaskInfo t) {
        if (t.mTaskState != TaskInfo.TASK_STATE_QUEUED) return;
        setState(t, TaskInfo.TASK_STATE_DOWNLOADING);
        try {
            HttpURLConnection c = LoopbackServer.open(t.mUrl);
            t.mFileSize = c.getContentLengthLong();
            t.mByteDownloadSize = 0;
            try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file(t))) {
                byte[] buf = new byte[8192];
                for (int n; t.mTaskState == TaskInfo.TASK_STATE_DOWNLOADING && (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                    t.mByteDownloadSize += n;
                }
            }
            if (t.mTaskState == TaskInfo.TASK_STATE_DOWNLOADING) setState(t, TaskInfo.TASK_STATE_COMPLETED);
        } catch (Exception e) {
            if (t.mTaskState == TaskInfo.TASK_STATE_DOWNLOADING) setState(t, TaskInfo.TASK_STATE_PAUSED);
        }
    }

    private File file(TaskInfo t) {
        return new File(config.getOrDefault("DISK_TASK_MANIFEST_PATH", "."), t.mTaskId);
    }

    private void setState(TaskInfo t, int state) {
        t.mTaskState = state;
        TaskStateCallback cb = callback;
        if (cb != null) {
            TaskInfo snapshot = new TaskInfo();
            copy(t, snapshot);
            cb.onStateChange(snapshot);
        }
    }

    private static void copy(TaskInfo from, TaskInfo to) {
        to.mTaskId = from.mTaskId;
        to.mUrl = from.mUrl;
        to.mTaskState = from.mTaskState;
        to.mFileSize = from.mFileSize;
        to.mByteDownloadSize = from.mByteDownloadSize;
        to.mSegmentSize = from.mSegmentSize;
        to.mSegmentDownloadSize = from.mSegmentDownloadSize;
        to.mCachePathType = from.mCachePathType;
    }
}
