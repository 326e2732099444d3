package tv.pelbevex.vds.disk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.servers.LoopbackServer;

@RunWith(RobolectricTestRunner.class)
public class DiskCacheTest {

    @Test
    public void taskIsFetchedIntoTheManifestFolder() throws Exception {
        LoopbackServer origin = new LoopbackServer();
        origin.put("/seg.ts", "0123456789");
        Context ctx = RuntimeEnvironment.getApplication();
        // Copy-on-write, since the state callback may run on another thread while the test reads.
        List<Integer> states = new CopyOnWriteArrayList<>();
        DiskCache cache = DiskCache.getInstance();
        assertEquals(0, cache.init(ctx, "auto", info -> states.add(info.mTaskState)));

        TaskManage add = new TaskManage();
        add.mTaskId = "seg-1";
        add.mAction = TaskManage.TASK_ACTION_ADD;
        add.mUrl = origin.url("/seg.ts");
        cache.manageTask(add);
        // Polls for at most 100 × 20 ms, two seconds.
        for (int i = 0; i < 100 && !states.contains(TaskInfo.TASK_STATE_COMPLETED); i++) Thread.sleep(20);

        // Exactly these three states, in this order, none repeated.
        assertEquals(List.of(TaskInfo.TASK_STATE_QUEUED, TaskInfo.TASK_STATE_DOWNLOADING, TaskInfo.TASK_STATE_COMPLETED), states);
        TaskInfo info = cache.getTaskInfo("seg-1");
        assertEquals(10, info.mFileSize);
        assertEquals(10, info.mByteDownloadSize);
        File file = new File(ctx.getFilesDir(), "vdsdisk/seg-1");
        assertEquals("0123456789", new String(Files.readAllBytes(file.toPath())));

        TaskManage del = new TaskManage();
        del.mTaskId = "seg-1";
        del.mAction = TaskManage.TASK_ACTION_DELETE;
        cache.manageTask(del);
        // Checked with no wait: the test needs delete to remove the file and report DELETED before
        // manageTask returns.
        assertTrue(!file.exists() && states.contains(TaskInfo.TASK_STATE_DELETED));
        // An unknown task id still gives a TaskInfo, in state UNKNOWN.
        assertEquals(TaskInfo.TASK_STATE_UNKNOWN, cache.getTaskInfo("seg-1").mTaskState);
        origin.stop();
    }
}
