package tv.pelbevex.icntvplayersdk.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static tv.pelbevex.icntvplayersdk.PlayerTests.await;

import android.net.Uri;
import android.widget.FrameLayout;

import com.obrilor.video.report.FSReporter;
import com.obrilor.video.util.FSDigest;
import com.onething.xylive.XYLiveSDK;
import com.onething.xyvod.WLVodSDK;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import stubs.media.HlsStream;
import stubs.servers.ScheduleServer;
import tv.newtv.ottsdk.NewtvSdk;
import tv.pelbevex.icntvplayersdk.BasePlayer;
import tv.pelbevex.icntvplayersdk.NewTVBasePlayer;
import tv.pelbevex.icntvplayersdk.NewTVPlayerInfo;
import tv.pelbevex.icntvplayersdk.NewTVPlayerInterface;
import tv.pelbevex.icntvplayersdk.PlayerTests;
import tv.pelbevex.icntvplayersdk.wrapper.NewTvPlayerWrapper;

/** S9 CDN and P2P routing, S10 XY P2P, S11 Fun P2P, behind the refused licence. */
@RunWith(RobolectricTestRunner.class)
public class P2PRoutingTest {
    @Rule
    public final PlayerTests env = new PlayerTests();
    /** The dispatch, key and clock servers; CDNScheduler and TimeUpdater live as long as the process. */
    private static ScheduleServer servers;
    private final List<String> events = PlayerTests.calls();

    @Before
    public void setUp() throws IOException {
        if (servers == null) {
            servers = new ScheduleServer();
        }
        servers.key = "k1";
        Configuration.getInstance().setTimeUrl(servers.url("/getClock.json"));
        FSReporter.HOST = env.media.url("");
    }

    private static void mode(String vod, String live) {
        NewtvSdk.getInstance().setServerAddress(Map.of("DZD_VOD", vod, "DZD_LIVE", live));
    }

    private static NewTVPlayerInfo info(int playType, String url) {
        NewTVPlayerInfo info = new NewTVPlayerInfo();
        info.setPlayType(playType);
        info.setAppKey("app");
        info.setChanneId("channel");
        info.setPlayUrl(url);
        info.setCdnDispatchURl(servers.url(""));
        info.setDynamicKeyUrl(servers.url(""));
        return info;
    }

    private NewTVBasePlayer play(NewTVPlayerInfo info) {
        BasePlayer player = NewTvPlayerWrapper.getInstance().getPlayer(env.context, new FrameLayout(env.context), info,
                PlayerTests.recorder(NewTVPlayerInterface.class, events), null, true);
        return (NewTVBasePlayer) player;
    }

    private void awaitPrepared() throws InterruptedException {
        await("prepared", () -> events.stream().anyMatch(e -> e.startsWith("onPrepared")));
    }

    private boolean fetched(String pathThenSignature) {
        return env.media.requests.stream().anyMatch(r -> r.startsWith(pathThenSignature + "?f3tm=") && r.contains("&f3key="));
    }

    private static String get(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes());
        } catch (IOException e) {
            return null;
        }
    }

    /** An MP4 file as far as its movie header: timescale 1, duration seconds. */
    private static String mp4(int seconds) {
        return "\0\0\0\u001cmvhd" + "\0".repeat(12) + "\0\0\0\u0001\0\0\0" + (char) seconds;
    }

    // S9

    @Test
    public void eachModePicksItsProxyTypeAndDispatchGoesByTheScheduledUrl() {
        servers.vodDomains.put("dispatch.vod.invalid", List.of("dzd01.vod.invalid"));
        servers.liveUrls.put("http://dispatch.live.invalid/live.m3u8", List.of("http://dzd02.live.invalid/live.m3u8"));
        NewTVPlayerInfo vod = info(0, "http://dispatch.vod.invalid/movie.m3u8");
        NewTVPlayerInfo live = info(1, "http://dispatch.live.invalid/live.m3u8");
        String[] modes = {"XL", "FX", "DISPATCH", "CDN"};
        int[][] types = {{2, 3}, {4, 5}, {2, 5}, {-1, -1}};
        P2PProxySelector selector = P2PProxySelector.getInstance();
        for (int i = 0; i < modes.length; i++) {
            mode(modes[i], modes[i]);
            assertEquals(modes[i], types[i][0], selector.selectP2PProxyType(vod));
            assertEquals(modes[i], types[i][1], selector.selectP2PProxyType(live));
        }
        // DISPATCH with no P2P scheme in the scheduled URL, and XL with no appKey: no P2P
        mode("DISPATCH", "XL");
        assertEquals(-1, selector.selectP2PProxyType(info(0, "http://unscheduled.invalid/movie.m3u8")));
        live.setAppKey("");
        assertEquals(-1, selector.selectP2PProxyType(live));
    }

    @Test
    public void cdnSchedulerSwapsHostsAndFallsBackToTheCacheThenTheOriginal() {
        Configuration.getInstance().setCdnDispatchUrl(servers.url(""));
        servers.vodDomains.put("origin.vod.invalid", List.of("edge.vod.invalid"));
        String live = "http://origin.live.invalid/ch1.m3u8";
        servers.liveUrls.put(live, List.of("http://edge.live.invalid/ch1.m3u8"));
        CDNScheduler scheduler = CDNScheduler.getInstance();
        assertEquals("http://edge.vod.invalid/a/b.m3u8", scheduler.getVodCDNScheduleUrl("http://origin.vod.invalid/a/b.m3u8"));
        assertEquals("http://other.vod.invalid/b.m3u8", scheduler.getVodCDNScheduleUrl("http://other.vod.invalid/b.m3u8"));
        assertEquals("http://edge.live.invalid/ch1.m3u8", scheduler.getLiveCDNScheduleUrl(live));
        servers.liveUrls.remove(live);
        assertEquals("http://edge.live.invalid/ch1.m3u8", scheduler.getLiveCDNScheduleUrl(live));
        assertEquals("http://other.live.invalid/ch2.m3u8", scheduler.getLiveCDNScheduleUrl("http://other.live.invalid/ch2.m3u8"));
    }

    @Test
    public void protectorSignsWithKeyAndTimeAgainWhenDueAfterAKeyFailureAndItsThreadEndsOnRelease() throws Exception {
        Configuration config = Configuration.getInstance();
        config.setCdnDispatchUrl(servers.url(""));
        config.setDynamicKeyUrl(servers.url(""));
        config.setHotlinkKey(null);
        servers.key = null;
        List<String> updates = PlayerTests.calls();
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        HotlinkProtector protector = new HotlinkProtector(env.media.url("/p/a.m3u8"), 0, 1800, updates::add, 0);
        assertNull(protector.getProtectedUrl());

        servers.key = "k2";
        await("signed twice", () -> updates.size() >= 2);
        String signed = protector.getProtectedUrl();
        Uri uri = Uri.parse(signed);
        long expiry = Long.parseLong(uri.getQueryParameter("f3tm"));
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 + 1800 - expiry) < 10);
        assertEquals(FSDigest.md5("k2/p/a.m3u8" + expiry), uri.getQueryParameter("f3key"));
        assertTrue(expiry > Long.parseLong(Uri.parse(updates.get(0)).getQueryParameter("f3tm")));

        Set<Thread> threads = new HashSet<>(Thread.getAllStackTraces().keySet());
        threads.removeAll(before);
        threads.removeIf(t -> !t.getName().equals("HotlinkProtecter"));
        assertEquals(1, threads.size());
        protector.release();
        Thread thread = threads.iterator().next();
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void aManagerWithNoAddressGivesNoUrlInsteadOfWaiting() throws Exception {
        UrlManager manager = new UrlManager("", "app", "channel", servers.url(""), servers.url(""), UrlManager.PLAY_TYPE_VOD, null);
        FutureTask<String> url = new FutureTask<>(manager::getRealUrl);
        new Thread(url).start();
        try {
            assertNull(url.get(10, TimeUnit.SECONDS));
        } finally {
            manager.release();
        }
    }

    @Test
    public void aKeyFailureEndsInError10001AtThePlayer() throws Exception {
        mode("XL", "CDN");
        servers.key = null;
        Configuration.getInstance().setHotlinkKey(null);
        play(info(0, HlsStream.serve(env.media, "nokey", 3, 2, false)));
        await("error", () -> events.contains("onError(10001,0,null)"));
    }

    // S10

    @Test
    public void xyLivePlaysTheSignedUrlAndLetsTheSdkGo() throws Exception {
        mode("CDN", "XL");
        String url = HlsStream.serve(env.media, "xylive", 3, 2, true);
        NewTVBasePlayer player = play(info(1, url));
        awaitPrepared();
        assertTrue(fetched("/xylive/master.m3u8"));
        player.release();
        assertEquals("", XYLiveSDK.playUrlRewrite(url));
    }

    @Test
    public void xyVodHandsUpdatesToTheSdkAndStopsItsTaskOnRelease() throws Exception {
        XYP2PVODProxyService service = new XYP2PVODProxyService(info(0, env.media.url("/xyvod/a.m3u8")));
        String played = service.urlReWrite();
        assertTrue(played, played.startsWith(env.media.url("/xyvod/a.m3u8?f3tm=")));
        await("the update", () -> service.getStatistic().contains("\"task\":1"));
        service.releaseProxyService();
        assertTrue(WLVodSDK.GET_INFO(played).contains("\"task\":0"));
        assertEquals("", WLVodSDK.URL_REWRITE(played, 3));
    }

    // Fun P2P

    @Test
    public void funVodPlaysTheEnginesUrlForTheSignedOne() throws Exception {
        mode("FX", "CDN");
        env.media.put("/fun/movie.mp4", mp4(10));
        String url = env.media.url("/fun/movie.mp4");
        NewTVBasePlayer player = play(info(0, url));
        awaitPrepared();
        assertTrue(fetched("/fun/movie.mp4"));
        assertTrue(player.getP2PStatistic().contains("taskId=" + FSDigest.md5(url)));
        player.release();
    }

    @Test
    public void funServicesOnTheSharedEngineReportAndUpdateTheirOwnTask() throws Exception {
        env.media.put("/fun/live.ts", "live");
        env.media.put("/fun/vod.mp4", "v".repeat(32768));
        env.media.put("/fun/vod2.mp4", "second");
        FunP2PLiveProxyService live = new FunP2PLiveProxyService(env.context, info(1, env.media.url("/fun/live.ts")));
        live.initProxyService();
        String livePlay = live.urlReWrite();
        FunP2PVODProxyService vod = new FunP2PVODProxyService(env.context, info(0, env.media.url("/fun/vod.mp4")));
        vod.initProxyService();
        String vodPlay = vod.urlReWrite();
        assertEquals(32768, get(vodPlay).length());
        await("its own statistics", () -> vod.getStatistic().contains("cdn_flux_dl=32\n"));

        Field updater = FunP2PVODProxyService.class.getDeclaredField("urlUpdater");
        updater.setAccessible(true);
        ((UrlUpdater) updater.get(vod)).updateProtectedUrl(env.media.url("/fun/vod2.mp4"));
        await("the new URL", () -> "second".equals(get(vodPlay)));
        assertEquals("live", get(livePlay));
        vod.releaseProxyService();
        live.releaseProxyService();
    }
}
