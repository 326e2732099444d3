package tv.pelbevex.icntvplayersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static tv.pelbevex.icntvplayersdk.PlayerTests.await;

import android.widget.FrameLayout;

import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import stubs.media.HlsStream;
import stubs.newtvsdk.ShadowNativeApiClass;
import stubs.servers.LoopbackServer;
import tv.newtv.ottsdk.NewtvSdk;
import tv.pelbevex.icntvplayersdk.proxy.Configuration;
import tv.pelbevex.icntvplayersdk.wrapper.NewTvPlayerWrapper;

/** Live on the ExoPlayer path (NewTVLivePlayer), behind the refused licence. */
@RunWith(RobolectricTestRunner.class)
public class NewTVLivePlayerTest {
    @Rule
    public final PlayerTests env = new PlayerTests();

    /**
     * The listener records each call as text, such as "onError(2018,0,)".
     */
    private final List<String> events = PlayerTests.calls();

    BasePlayer live(String url) {
        return live(info(url));
    }

    static NewTVPlayerInfo info(String url) {
        NewTVPlayerInfo info = new NewTVPlayerInfo();
        info.setPlayType(PlayerConstants.PLAY_TYPE_LIVE);
        info.setAppKey("app");
        info.setChanneId("channel");
        info.setSeriesContentID("cctv1");
        info.setResolution("HD");
        info.setPlayUrl(url);
        return info;
    }

    BasePlayer live(NewTVPlayerInfo info) {
        return NewTvPlayerWrapper.getInstance().getPlayer(env.context, new FrameLayout(env.context), info,
                PlayerTests.recorder(NewTVPlayerInterface.class, events), null, true);
    }

    /**
     * Keeps the log entries that start with "4:" and end with the live play ID, with that suffix
     * cut off.
     */
    List<String> liveLogs() {
        return ShadowNativeApiClass.logs.stream()
                .filter(log -> log.startsWith("4:") && log.endsWith("," + Constants.livePlayId))
                .map(log -> log.substring(0, log.indexOf("," + Constants.livePlayId))).collect(Collectors.toList());
    }

    @Test
    public void livePlaysThroughNewTVLivePlayerAndReportsItsLiveLogs() throws Exception {
        BasePlayer player = live(HlsStream.serve(env.media, "live", 3, 2, true));
        assertTrue(player instanceof NewTVLivePlayer);

        await("live prepared", () -> events.stream().anyMatch(e -> e.startsWith("onPrepared")));
        assertTrue(events.contains("onBufferStart(1)"));
        // Thirty seconds of idle time on a live stream must keep it playing and never complete.
        PlayerTests.idle(30000);
        assertTrue(player.isPlaying());
        assertFalse(events.stream().anyMatch(e -> e.startsWith("onCompletion")));
        player.release();

        // The log codes in the order they are sent, each cut before the ",cctv1," series content
        // ID.
        assertEquals(Arrays.asList("4:21", "4:28", "4:24", "4:23", "4:22"),
                liveLogs().stream().map(log -> log.substring(0, log.indexOf(",cctv1,"))).collect(Collectors.toList()));
    }

    @Test
    public void aLiveStreamThatStaysDownEndsInThePlayersErrorAfterItsRetries() throws Exception {
        // Nothing is served under /down, so every fetch of the playlist fails.
        BasePlayer player = live(env.media.url("/down/master.m3u8"));
        await("live error", () -> events.contains("onError(2018,0,)"));
        // Six fetches in all before the error is raised.
        assertEquals(6, env.media.requests.stream().filter("/down/master.m3u8"::equals).count());
        assertEquals("4:22,cctv1,1,1,2", liveLogs().get(liveLogs().size() - 1));
        player.release();
        // Releasing after the error must not send a second 4:22 log.
        assertEquals(1, liveLogs().stream().filter(log -> log.startsWith("4:22,")).count());
    }

    @Test
    public void aPlayerReleasedWhileItsRouteIsAskedForStartsNoP2PService() throws Exception {
        // "asked" marks that the dispatch call has arrived; "answer" holds its reply until the
        // player has been released.
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch answer = new CountDownLatch(1);
        HttpServer dispatch = LoopbackServer.create(0);
        dispatch.createContext("/newtv-schedule/api/getVlUrl3.json", ex -> {
            asked.countDown();
            try {
                answer.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // The 404 is sent only after release, so setup is still running when the player goes.
            LoopbackServer.reply(ex, 404, new byte[0]);
        });
        dispatch.start();
        String root = "http://127.0.0.1:" + dispatch.getAddress().getPort();
        // The clock points at the stub as well, so setup makes no request to any other server.
        Configuration.getInstance().setTimeUrl(root + "/getClock.json");
        NewtvSdk.getInstance().setServerAddress(Collections.singletonMap("DZD_LIVE", "DISPATCH"));
        // Unscheduled, the url's own dzd01 picks XY live P2P
        NewTVPlayerInfo info = info(HlsStream.serve(env.media, "dzd01", 3, 2, true));
        info.setCdnDispatchURl(root);
        info.setDynamicKeyUrl(root);
        // Threads named HotlinkProtecter that already exist; afterwards there must be no new ones.
        Set<Thread> before = PlayerTests.threads("HotlinkProtecter");

        BasePlayer player = live(info);
        assertTrue(asked.await(10, TimeUnit.SECONDS));
        player.release();
        answer.countDown();
        // Wait on the private executor until the setup task has ended, so the thread check below
        // does not run too soon.
        Field worker = NewTVBasePlayer.class.getDeclaredField("mExecutorService");
        worker.setAccessible(true);
        await("setup ended", ((ExecutorService) worker.get(player))::isTerminated);
        dispatch.stop(0);
        assertTrue(before.containsAll(PlayerTests.threads("HotlinkProtecter")));
    }
}
