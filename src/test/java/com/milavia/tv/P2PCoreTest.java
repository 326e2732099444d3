package com.milavia.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milavia.tv.entity.Task;
import com.milavia.tv.entity.TaskInfo;
import com.milavia.tv.entity.TaskManage;
import com.milavia.tv.interfaces.TaskUpdateCallback;
import com.milavia.tv.utils.FSThreadPool;
import com.obrilor.proxy.FsProxyCommon;
import com.obrilor.proxy.FsProxyUtil;
import com.obrilor.proxy.FsTasksInfo;
import com.obrilor.video.mobile.api.FSNative;
import com.obrilor.video.mobile.api.FSNativeResponse;
import com.obrilor.video.mobile.api.Util;
import com.obrilor.video.mobile.manage.ProgressTimer;
import com.obrilor.video.mobile.manage.TransferImpl;
import com.obrilor.video.report.FSReporter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import stubs.fsp2p.ShadowFsProxyUtil;
import stubs.servers.LoopbackServer;

/**
 * P2PCore against a loopback origin, with the proxy service shadowed by ShadowFsProxyUtil.
 */
@RunWith(RobolectricTestRunner.class)
public class P2PCoreTest {
    private LoopbackServer origin;
    private final P2PCore core = new P2PCore();

    @Before
    public void setUp() throws Exception {
        // The origin serves two segments plus /p2pinit, and FSReporter.HOST points at it, so
        // reports land on the origin where a test can find them.
        origin = new LoopbackServer();
        origin.put("/a.ts", "first");
        origin.put("/b.ts", "second");
        origin.put("/p2pinit", "ok");
        FSReporter.HOST = origin.url("");
        // Every test starts with an initialised core.
        assertTrue(core.syncInit(RuntimeEnvironment.getApplication()));
    }

    @After
    public void tearDown() {
        // Stop the 1 s progress poll so it does not outlive the test and reach the stopped origin.
        ProgressTimer.getInstance().destroy();
        origin.stop();
    }

    private List<Task> task(String id, String path) {
        Task task = new Task();
        task.setTaskID(id);
        task.setUrl(origin.url(path));
        return Collections.singletonList(task);
    }

    /**
     * Adding one task must give exactly one result with inner error code 0.
     */
    private TaskInfo add(String id, String path) {
        List<TaskInfo> added = core.syncAddTask(task(id, path));
        assertEquals(1, added.size());
        assertEquals(0, added.get(0).getInnerErrorCode());
        return added.get(0);
    }

    /**
     * Reads with the default charset; the origin bodies are plain ASCII.
     */
    private static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes());
        }
    }

    /**
     * Tries up to 100 times 50 ms apart, about 5 s, then asserts once more, so a timeout fails on
     * the condition itself.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) Thread.sleep(50);
        assertTrue(condition.call());
    }

    @Test
    public void addQueryManageRelease() throws Exception {
        TaskInfo added = add("vod-1", "/a.ts");
        assertEquals("first", get(added.getUrl()));

        // the 1 s poll brings the counters in: all of the file went through the play URL
        await(() -> core.queryTaskInfo(Collections.singletonList("vod-1")).get(0).getProgress() == 1000);
        // "first" is 5 bytes, hence a file size of 5 once the whole file has gone through.
        TaskInfo polled = core.queryTaskInfo(Collections.singletonList("vod-1")).get(0);
        assertEquals(5, polled.getFileSize());
        assertEquals(3, polled.getTastStatus());

        // After the manage request with a new URL, the same play URL serves /b.ts; the switch
        // takes effect later, hence the wait.
        core.manageTask(Collections.singletonList(new TaskManage("vod-1", 4, origin.url("/b.ts"))));
        await(() -> "second".equals(get(added.getUrl())));

        core.release();
        // The infohash is the last path segment of the play URL, and the service keys its tasks by
        // it.
        String infohash = added.getUrl().substring(added.getUrl().lastIndexOf('/') + 1);
        await(() -> !ShadowFsProxyUtil.service.tasks.containsKey(infohash));
        // After release, even the query with a null list returns nothing.
        assertTrue(core.queryTaskInfo(null).isEmpty());
    }

    @Test
    public void tasksSurviveARestartThroughTheLocalStore() throws Exception {
        TaskInfo added = add("live-1", "/a.ts");
        TransferImpl.getInstance().destroy(); // forgets the tasks, as a new process would
        // Starting again brings the task back from the local store; it may appear only after
        // syncInit returns, hence the wait.
        assertTrue(core.syncInit(RuntimeEnvironment.getApplication()));
        await(() -> !core.queryTaskInfo(Collections.singletonList("live-1")).isEmpty());
        // The restored task keeps the play URL it had before.
        assertEquals(added.getUrl(), core.queryTaskInfo(Collections.singletonList("live-1")).get(0).getUrl());
    }

    @Test
    public void deadServiceIsReconnectedOnceAndTheRequestResent() throws Throwable {
        ProgressTimer.getInstance().destroy(); // only this request meets the dead service
        Thread.sleep(200); // (a poll in flight ends first)
        ShadowFsProxyUtil.Service service = ShadowFsProxyUtil.service;
        // Count resets from here, since earlier set-up may already have reset the service.
        int resets = service.resets;
        service.close();

        // The add meets the closed service, reconnects exactly once, and the resent request still
        // gives a working play URL.
        TaskInfo added = add("vod-2", "/b.ts");
        assertEquals(resets + 1, service.resets);
        assertEquals("second", get(added.getUrl()));
        // The reconnect is followed by a report to /p2pinit on the origin.
        await(() -> origin.requests.contains("/p2pinit?value=1%7C2%7C0%7C0&rprotocol=1"));

        // a query for all tasks (mode -1) is resent with the mode it was first sent with
        service.close();
        FSNativeResponse.NativeResponseQuery reply = FSNative.getInstance().syncSendRequest(
                Util.createQueryRequest(-1, new ArrayList<>()), FSNativeResponse.NativeResponseQuery.class);
        assertEquals(resets + 2, service.resets);
        // Mode -1 read as an unsigned 32-bit value is 4294967295, that is 2^32 − 1.
        assertEquals(4294967295L, reply.getData().getMode());
    }

    @Test
    public void addsWhoseResultsWaitTogetherAreEachReportedOnce() throws Exception {
        // A plain list is enough, since the results are handled only when the main looper is run
        // below.
        List<String> reported = new ArrayList<>();
        TaskUpdateCallback callback = new TaskUpdateCallback() {
            @Override public void onAddFinish(List<TaskInfo> list) {
                for (TaskInfo ti : list) reported.add(ti.getTaskID());
            }
            @Override public void onTaskError(List<TaskInfo> list) {
            }
        };
        core.addTask(task("vod-4", "/a.ts"), callback);
        core.addTask(task("vod-5", "/b.ts"), callback);
        // both background adds end before the main thread handles the first result
        ThreadPoolExecutor pool = (ThreadPoolExecutor) FSThreadPool.mCachedThreadPool;
        // Wait until both tasks exist and the pool is idle, so both results are queued before the
        // looper runs once; each ID must be reported once, not twice.
        await(() -> core.queryTaskInfo(Arrays.asList("vod-4", "vod-5")).size() == 2 && pool.getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Sorted, since the two background adds may finish in either order.
        Collections.sort(reported);
        assertEquals(Arrays.asList("vod-4", "vod-5"), reported);
    }

    @Test
    public void asynchronousAndSynchronousQueriesGetTheServicesAnswer() throws Exception {
        TaskInfo added = add("vod-3", "/a.ts");
        String infohash = added.getUrl().substring(added.getUrl().lastIndexOf('/') + 1);
        // Mode 0 with the single infohash just added.
        String query = "{\"cmd\":2,\"param\":{\"mode\":0,\"infohash_list\":[{\"infohash\":\"" + infohash + "\"}]}}";
        // Synchronized, because the asynchronous answer arrives on another thread.
        List<String> answers = Collections.synchronizedList(new ArrayList<>());
        FsProxyUtil.getInstance().asynSendRequest(answers::add, query);
        await(() -> !answers.isEmpty());
        JSONObject answer = JSON.parseObject(answers.get(0));
        assertEquals(0, answer.getIntValue("status"));
        assertEquals(added.getUrl(), answer.getJSONObject("data").getJSONArray("taskinfo_list").getJSONObject(0).getString("play_url"));

        // The synchronous path must decode the same reply into FsTasksInfo with status 0.
        FsTasksInfo info = FsProxyUtil.getInstance().syncSendQueryRequest(query);
        assertEquals(0, (int) ReflectionHelpers.getField(info, "status"));
        assertEquals(102, (int) ReflectionHelpers.getField(info, "resp_cmd"));
    }

    @Test
    public void asynchronousRequestsGoOnAfterAReplyWithoutFunAndAFailingCallback() throws Exception {
        String query = "{\"cmd\":2,\"param\":{\"mode\":0,\"infohash_list\":[]}}";
        List<String> answers = Collections.synchronizedList(new ArrayList<>());
        // While dropFun is set, the service replies without its fun field, and the callback gets
        // responseInvalid; the finally clears it so later requests are unaffected.
        ShadowFsProxyUtil.service.dropFun = true;
        try {
            FsProxyUtil.getInstance().asynSendRequest(answers::add, query);
            await(() -> !answers.isEmpty());
        } finally {
            ShadowFsProxyUtil.service.dropFun = false;
        }
        assertEquals(FsProxyCommon.responseInvalid, answers.get(0));

        // A callback that throws must not stop later requests; the next one is still answered with
        // status 0.
        FsProxyUtil.getInstance().asynSendRequest(answer -> { throw new IllegalStateException(answer); }, query);
        FsProxyUtil.getInstance().asynSendRequest(answers::add, query);
        await(() -> answers.size() == 2);
        assertEquals(0, JSON.parseObject(answers.get(1)).getIntValue("status"));
    }

    @Test
    public void concurrentSynchronousQueriesEachDecodeTheirOwnReply() throws Exception {
        String query = "{\"cmd\":2,\"param\":{\"mode\":0,\"infohash_list\":[]}}";
        // Two threads send 200 queries each; any nonzero status counts as a reply decoded by the
        // wrong caller.
        Callable<Integer> queries = () -> {
            int wrong = 0;
            for (int i = 0; i < 200; i++) {
                FsTasksInfo info = FsProxyUtil.getInstance().syncSendQueryRequest(query);
                if ((int) ReflectionHelpers.getField(info, "status") != 0) wrong++;
            }
            return wrong;
        };
        ExecutorService two = Executors.newFixedThreadPool(2);
        try {
            for (Future<Integer> wrong : two.invokeAll(Arrays.asList(queries, queries))) assertEquals(0, (int) wrong.get());
        } finally {
            // Shut down in finally so a failing assertion does not leave pool threads behind.
            two.shutdown();
        }
    }
}
