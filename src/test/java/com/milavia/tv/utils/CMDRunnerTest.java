package com.milavia.tv.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.obrilor.video.das.FSDas;
import com.obrilor.video.util.FSDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.servers.LoopbackServer;

@RunWith(RobolectricTestRunner.class)
public class CMDRunnerTest {
    private LoopbackServer das;
    /**
     * A plain list is enough, since replies are handled only when the main looper is run.
     */
    private final List<String> calls = new ArrayList<>();
    private final CMDRunner.CMDRunnerCallBack callBack = new CMDRunner.CMDRunnerCallBack() {
        public void addVodTask(String vid, String url) { calls.add("addVod " + vid + " " + url); }
        public void addLiveTask(String vid, String url) { calls.add("addLive " + vid + " " + url); }
        public void play(String vid) { calls.add("play " + vid); }
        public void changeUrl(String vid, String url) { calls.add("changeUrl " + vid + " " + url); }
        public void delTask(String vid) { calls.add("del " + vid); }
    };

    @Before
    public void setUp() throws Exception {
        das = new LoopbackServer();
        // Point the DAS at the loopback server, which answers 404 until a command is put.
        FSDas.HOST = das.url("");
    }

    @After
    public void tearDown() {
        das.stop();
    }

    /** One 2 s poll: its request is answered (or fails) and the reply handled on the main thread. */
    private void poll() throws Exception {
        // Advance 2 s of main-looper time to fire the poll, wait up to 2 s (100 × 20 ms) for its
        // request to arrive, allow 100 ms for the reply, then run the main looper to handle it.
        int before = das.requests.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (int i = 0; i < 100 && das.requests.size() == before; i++) Thread.sleep(20);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void command(int id, String type, String url) {
        // Each command carries its own cmdID and the task ID "t" plus that ID.
        das.put("/cmd", "{\"cmdID\":" + id + ",\"type\":\"" + type + "\",\"taskid\":\"t" + id + "\",\"url\":\"" + url + "\"}");
    }

    @Test
    public void eachNewCommandReachesTheCallbackOnce() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        new CMDRunner().start(ctx, callBack);
        poll(); // no command yet: the DAS answers 404 and polling goes on
        command(1, "addVod", "http://a");
        poll();
        // A second poll that returns the same cmdID must not call back again.
        poll();
        command(2, "changeUrl", "http://b");
        poll();
        command(3, "del", "");
        poll();

        // Five polls give five requests, and each one carries the URL-encoded MAC.
        assertEquals(List.of("addVod t1 http://a", "changeUrl t2 http://b", "del t3"), calls);
        String mac = URLEncoder.encode(FSDevice.Wifi.getMacAddress(ctx), "UTF-8");
        assertEquals(5, das.requests.size());
        assertTrue(das.requests.stream().allMatch(r -> r.equals("/cmd?mac=" + mac)));
    }
}
