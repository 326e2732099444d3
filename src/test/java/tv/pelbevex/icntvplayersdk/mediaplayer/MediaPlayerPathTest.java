package tv.pelbevex.icntvplayersdk.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.pelbevex.icntvplayersdk.PlayerTests.await;
import static tv.pelbevex.icntvplayersdk.PlayerTests.idle;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elvafen.core.IVideoPlayer;
import com.elvafen.weileiottplayer.WeiLaiOttPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import stubs.display.ShadowDisplaySurfaceView;
import stubs.newtvsdk.ShadowNativeApiClass;
import tv.newtv.ottsdk.NewtvSdk;
import tv.pelbevex.icntvplayersdk.BasePlayer;
import tv.pelbevex.icntvplayersdk.Constants;
import tv.pelbevex.icntvplayersdk.FilletSurfaceView;
import tv.pelbevex.icntvplayersdk.NewTVPlayerInfo;
import tv.pelbevex.icntvplayersdk.NewTVPlayerInterface;
import tv.pelbevex.icntvplayersdk.PlayerAdsTest;
import tv.pelbevex.icntvplayersdk.PlayerConstants;
import tv.pelbevex.icntvplayersdk.PlayerTests;
import tv.pelbevex.icntvplayersdk.authentication.AuthRequestBean;
import tv.pelbevex.icntvplayersdk.authentication.NewTVAuthentication;
import tv.pelbevex.icntvplayersdk.proxy.Configuration;
import tv.pelbevex.icntvplayersdk.report.bean.SensorsReportBean;
import tv.pelbevex.icntvplayersdk.wrapper.NewTvPlayerWrapper;

/**
 * VOD, live and the player extras on the MediaPlayer path: the NewTV box, so NewTvPlayerWrapper
 * hands out PelbevexPlayer and PelbevexLive. The device's MediaPlayer is Robolectric's, which plays
 * the media a test registers; the players' frames sit in an activity's window, where their
 * surfaces are created.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDisplaySurfaceView.class)
public class MediaPlayerPathTest {
    private static final String OPT_THREAD = "mVideoPlayerAsyncOpt.thread";
    /**
     * The threads the players start. Teardown waits until none of them is left before it checks
     * the permits.
     */
    private static final List<String> PLAYER_THREADS = Arrays.asList("VodPlayerControlThread", "LivePlayerControlThread", OPT_THREAD);
    @Rule
    public final PlayerTests env = new PlayerTests();
    /**
     * Copy-on-write because media players are created on the players' threads while the test
     * thread reads this list.
     */
    private final List<MediaPlayer> mediaPlayers = new CopyOnWriteArrayList<>();
    /**
     * Keeps creation order, so teardown releases players in the order they were made. Each entry
     * is removed as it runs, so it runs once.
     */
    private final Map<Object, Runnable> unreleased = new LinkedHashMap<>();
    private Activity screen;

    @Before
    public void theNewTvBox() {
        ShadowBuild.setModel("NewBOX1");
        ShadowBuild.setBrand("NewTV");
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mediaPlayers.add(player));
        screen = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Once the players are released and their threads have ended, one permit each lets the next player start. */
    @After
    public void releasedPlayersLeaveOnePermitEach() throws Exception {
        // Iterates over a copy, because release removes from the map it would otherwise be
        // walking.
        new ArrayList<>(unreleased.keySet()).forEach(this::release);
        await("player threads ended", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> PLAYER_THREADS.contains(t.getName())));
        assertEquals(1, Constants.mSemaphoreEnd.availablePermits());
        assertEquals(1, Constants.mSemaphoreUnit.availablePermits());
    }

    private String media(String name, ShadowMediaPlayer.MediaInfo info) {
        String url = env.media.url("/" + name + ".mp4");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info);
        return url;
    }

    /** The MediaPlayers' threads handle what they were sent, the app's clock runs ms, and they handle what fell due. */
    private static void advance(long ms) {
        settleMediaPlayerThreads();
        idle(ms);
        settleMediaPlayerThreads();
    }

    private static void settleMediaPlayerThreads() {
        PlayerTests.settleLooperThreads(OPT_THREAD);
    }

    private void release(Object player) {
        Runnable release = unreleased.remove(player);
        // A player that is not tracked, or was already released, is left alone.
        if (release != null) {
            release.run();
        }
    }

    private WeiLaiOttPlayer ottPlayer(String url, int startMs, List<String> events) {
        WeiLaiOttPlayer p = new WeiLaiOttPlayer(env.context);
        // Each player replaces the last one as the activity's content, so its surface is created
        // in the window.
        screen.setContentView(p);
        p.setVideoPlayerListener(PlayerTests.recorder(IVideoPlayer.class, events));
        // The url is given and id and token are empty, so no authorisation is asked. Playback
        // starts at startMs.
        p.play(0, "col", "prog", "series", 0, "HD", startMs, 10000, "", "", "", url);
        unreleased.put(p, p::release);
        return p;
    }

    private BasePlayer sdkPlayer(NewTVPlayerInfo info, FrameLayout frame, List<String> events, List<String> auth) {
        info.setAppKey("app");
        info.setChanneId("channel");
        // The frame's 1280x720 is what setVideoSize and the screenshot are measured against.
        screen.setContentView(frame, new ViewGroup.LayoutParams(1280, 720));
        BasePlayer p = NewTvPlayerWrapper.getInstance().getPlayer(env.context, frame, info,
                PlayerTests.recorder(NewTVPlayerInterface.class, events), PlayerTests.recorder(NewTVAuthentication.PlaybackAuthListener.class, auth), true);
        unreleased.put(p, p::release);
        return p;
    }

    private static long count(List<String> events, String prefix) {
        return events.stream().filter(e -> e.startsWith(prefix)).count();
    }

    /** The app goes to the background and comes back: the frame leaves the window and comes back, its surfaces are made again. */
    private void backgroundAndBack(FrameLayout frame) {
        screen.setContentView(new View(env.context));
        screen.setContentView(frame, new ViewGroup.LayoutParams(1280, 720));
    }

    private static float radius(View surface) {
        Outline outline = new Outline();
        surface.getOutlineProvider().getOutline(surface, outline);
        // The radius only counts while clipping to the outline is on; otherwise it is 0.
        return surface.getClipToOutline() ? outline.getRadius() : 0;
    }

    @Test
    public void vodPlaysThroughVdsFromItsStartPausesResumesSeeksCompletesAndReleaseLetsTheNextStart() throws Exception {
        // 10 s long, prepared after 500 ms.
        String url = media("vod", new ShadowMediaPlayer.MediaInfo(10000, 500));
        List<String> events = PlayerTests.calls();
        WeiLaiOttPlayer player = ottPlayer(url, 4000, events);
        await("prepared", player::isPrePared);
        // VDS handed the media player the url it was given for the program.
        assertEquals(Collections.singletonList(DataSource.toDataSource(url)), mediaPlayers.stream()
                .map(p -> shadowOf(p).getDataSource()).collect(Collectors.toList()));
        assertTrue(events.contains("onPreparing"));
        assertEquals(10000, player.getDuration());

        player.pause();
        advance(1000);
        int start = player.getCurrentPlayPosition();
        // Playback started at startMs 4000. The window allows up to 2 s of play before the pause
        // took effect.
        assertTrue("started at " + start, start >= 4000 && start < 6000);
        assertFalse(player.isPlaying());
        advance(3000);
        // While paused, 3 s of clock leave the position where it was.
        assertEquals(start, player.getCurrentPlayPosition());

        player.resume();
        advance(2000);
        int resumed = player.getCurrentPlayPosition();
        // After 2 s of clock the position has moved by more than 1400 ms and at most 2000.
        assertTrue("resumed to " + resumed, resumed > start + 1400 && resumed <= start + 2000);
        assertTrue(player.isPlaying());

        player.seek(8000);
        advance(1000);
        int sought = player.getCurrentPlayPosition();
        assertTrue("sought to " + sought, sought >= 8000 && sought <= 9000);
        // At most 9000 of the 10000 ms have played, so the media has not ended yet.
        assertFalse(events.contains("onCompletion"));
        await("completion", () -> events.contains("onCompletion"));
        assertEquals(5, player.getCurrentStatus());

        release(player);
        // The next player can only prepare if releasing the last one gave back its permit.
        player = ottPlayer(url, 0, PlayerTests.calls());
        await("next player prepared", player::isPrePared);
    }

    /** As VideoPlayerAsyncOpt's comments ask: release() and then startPlayVideo() for the next video, on one player. */
    @Test
    public void oneMediaPlayerThreadPlaysTheNextVideosAfterARelease() throws Exception {
        String first = media("first", new ShadowMediaPlayer.MediaInfo(10000, 200));
        ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(6000, 200);
        // Fails 500 ms in with MEDIA_ERROR_UNKNOWN and extra 0, which becomes onError(1,0,null).
        failing.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        String second = media("second", failing);
        String third = media("third", new ShadowMediaPlayer.MediaInfo(2000, 200));
        // A call on a released media player throws, as on a device.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            mediaPlayers.add(player);
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        });
        List<String> events = PlayerTests.calls();
        VideoPlayerAsyncOpt player = new VideoPlayerAsyncOpt(OPT_THREAD, true);
        player.setProxyType(1);
        player.setCallback(PlayerTests.recorder(NewTVPlayerInterface.class, events));
        unreleased.put(player, () -> {
            player.release();
            // Both release and exit are called here, since teardown waits for OPT_THREAD itself to
            // end.
            player.exit();
        });
        player.startPlayVideo(first, null, 0);
        advance(1000);
        assertEquals(10000, player.getDuration());

        player.release();
        player.startPlayVideo(second, null, 0);
        // 400 ms is past the second media's 200 ms preparation delay.
        advance(400);
        // The first video's player was released, and the second one prepared at once, with its duration.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mediaPlayers.get(0)).getState());
        assertEquals(2, count(events, "onPrepared"));
        assertEquals(6000, player.getDuration());
        // This passes the second media's error at 500 ms.
        advance(1000);
        assertTrue(events.contains("onError(1,0,null)"));
        assertFalse(events.contains("onCompletion(0)"));

        // After that error, the third video's end is told; its media player is gone then.
        player.startPlayVideo(third, null, 0);
        advance(1000);
        await("completion", () -> events.contains("onCompletion(0)"));
        // Runs with no media player left. Under EMULATE, a call that reached a released one would
        // throw and fail the test.
        player.setVideoSilent(true);
    }

    @Test
    public void theStartWatchdogReportsATimeoutWhenTheMediaNeverPrepares() throws Exception {
        // A preparation delay of -1 means this media never finishes preparing.
        String url = media("stalled", new ShadowMediaPlayer.MediaInfo(10000, -1));
        List<String> events = PlayerTests.calls();
        WeiLaiOttPlayer player = ottPlayer(url, 0, events);
        await("media player", () -> !mediaPlayers.isEmpty());
        // The watchdog ticks once a second; a count of 1 instead of the feature's 60 fires in two.
        TimerClass.getTimerInstance().setmVideoMonitor_Count(1);
        await("timeout", () -> events.contains("onTimeout(1)"));
        assertFalse(player.isPrePared());
    }

    @Test
    public void livePlaysThroughPelbevexLiveWithItsLogsAndPlaysAgainWhenTheStreamEnds() throws Exception {
        ShadowMediaPlayer.MediaInfo stream = new ShadowMediaPlayer.MediaInfo(6000, 200);
        // The stream runs dry 2 s in, for 1 s.
        stream.scheduleBufferUnderrunAtOffset(2000, 1000);
        NewTVPlayerInfo info = new NewTVPlayerInfo();
        info.setPlayType(PlayerConstants.PLAY_TYPE_LIVE);
        info.setSeriesContentID("cctv1");
        info.setPlayUrl(media("live", stream));
        info.setSensorsReportBean(new SensorsReportBean());
        FrameLayout frame = new FrameLayout(env.context);
        List<String> events = PlayerTests.calls();
        BasePlayer player = sdkPlayer(info, frame, events, PlayerTests.calls());
        assertTrue(player instanceof PelbevexLive);
        // Given before the surface exists.
        player.setVideoFilletRadius(16, 16);

        await("live prepared", () -> count(events, "onPrepared") > 0);
        assertEquals(1, count(events, "onPrepared"));
        assertEquals(16f, radius(frame.findViewWithTag("SURFACEVIEW")), 0f);
        // The stream plays on, not again from its setup.
        backgroundAndBack(frame);
        advance(1000);
        // Still one media player after coming back, so the stream was not set up again.
        assertEquals(1, mediaPlayers.size());
        // A screenshot's thread ends with it.
        Set<Thread> copiers = PlayerTests.threads("PixelCopier");
        assertEquals(960, PlayerTests.screenshot(player).getWidth());
        // The copier threads were listed before the screenshot. Afterwards every live one must be
        // from that list.
        await("copier ended", () -> copiers.containsAll(PlayerTests.threads("PixelCopier")));
        await("stream ended", () -> events.contains("onCompletion(0)"));
        assertTrue(events.containsAll(Arrays.asList("onBufferStart(701)", "onBufferStart(1)", "onBufferEnd(702)")));
        await("live again", () -> count(events, "onPrepared") > 1);
        assertEquals(2, count(events, "onPrepared"));
        // Playing again after the end makes a second media player for the same url.
        assertEquals(2, mediaPlayers.size());
        assertEquals(shadowOf(mediaPlayers.get(0)).getDataSource(), shadowOf(mediaPlayers.get(1)).getDataSource());
        release(player);

        List<String> liveLogs = ShadowNativeApiClass.logs.stream()
                .filter(log -> log.startsWith("4:") && log.endsWith("," + Constants.livePlayId))
                .map(log -> log.substring(0, log.indexOf(",cctv1,"))).collect(Collectors.toList());
        assertEquals(Arrays.asList("4:21", "4:24", "4:28", "4:23", "4:24", "4:22"), liveLogs);
        // The stream's end is no ad's.
        assertEquals(Collections.emptyList(), PlayerAdsTest.adLogs());
    }

    @Test
    public void aLiveP2pUrlThatCannotBeSignedEndsInError10001() throws Exception {
        NewtvSdk.getInstance().setServerAddress(Collections.singletonMap("DZD_LIVE", "XL"));
        env.media.put("/getClock.json", "{\"statusCode\":\"0000\",\"response\":{\"serviceTime\":" + System.currentTimeMillis() + "}}");
        Configuration.getInstance().setTimeUrl(env.media.url("/getClock.json"));
        // With the hotlink key cleared, the live url cannot be signed.
        Configuration.getInstance().setHotlinkKey(null);
        NewTVPlayerInfo info = new NewTVPlayerInfo();
        info.setPlayType(PlayerConstants.PLAY_TYPE_LIVE);
        info.setPlayUrl(media("p2pLive", new ShadowMediaPlayer.MediaInfo()));
        // No dispatch or key server answers there.
        info.setCdnDispatchURl(env.media.url(""));
        info.setDynamicKeyUrl(env.media.url(""));
        List<String> events = PlayerTests.calls();
        sdkPlayer(info, new FrameLayout(env.context), events, PlayerTests.calls());

        await("error", () -> events.contains("onError(10001,0,null)"));
        // The error comes before any media player is made.
        assertTrue(mediaPlayers.isEmpty());
    }

    @Test
    public void aVodAdAndThenItsFeaturePlayOnWhenTheAppComesBack() throws Exception {
        NewTVPlayerInfo info = PlayerAdsTest.withAds(PlayerConstants.PLAY_TYPE_VOD, media("feature", new ShadowMediaPlayer.MediaInfo(60000, 200)), true,
                PlayerAdsTest.plan("before", PlayerAdsTest.ad("bv", "video", media("bv", new ShadowMediaPlayer.MediaInfo(2000, 200)), 2, "", "")));
        FrameLayout frame = new FrameLayout(env.context);
        List<String> events = PlayerTests.calls();
        sdkPlayer(info, frame, events, PlayerTests.calls());
        await("ad", () -> events.contains("onAdStartPlaying"));
        advance(500);
        // The app goes away 500 ms into the ad.
        backgroundAndBack(frame);

        await("feature", () -> count(events, "onPrepared") > 0);
        // One media player for the ad and one for the feature. Coming back asked for the ads no
        // second time.
        assertEquals(2, mediaPlayers.size());
        assertEquals(1, ShadowNativeApiClass.adRequests.size());
    }

    @Test
    public void aLiveAuthResultWithoutASensorsBeanReachesTheAuthListener() throws Exception {
        // The account centre points at the media server, whose answer the SDK takes as a network
        // error, -1000.
        Map<String, String> servers = Collections.singletonMap("ACCOUNT_CENTER", env.media.url(""));
        NewtvSdk.getInstance().setServerAddress(servers);
        NewTVPlayerInfo info = new NewTVPlayerInfo();
        info.setPlayType(PlayerConstants.PLAY_TYPE_LIVE);
        info.setPlayUrl(media("authLive", new ShadowMediaPlayer.MediaInfo()));
        // An empty request bean, and no sensors bean is set on this info.
        info.setAuthRequestBean(new AuthRequestBean());
        List<String> auth = PlayerTests.calls();
        BasePlayer player = sdkPlayer(info, new FrameLayout(env.context), PlayerTests.calls(), auth);

        await("auth result", () -> !auth.isEmpty());
        assertEquals(Collections.singletonList("onAuthFailed(-1000,authrequestnetworkerror)"), auth);
        assertTrue(mediaPlayers.isEmpty());
    }

    @Test
    public void muteResizeFilletAndScreenshotActOnTheMediaPlayerAndItsSurface() throws Exception {
        NewTVPlayerInfo info = new NewTVPlayerInfo();
        info.setPlayUrl(media("s13", new ShadowMediaPlayer.MediaInfo(60000, 200)));
        FrameLayout frame = new FrameLayout(env.context);
        List<String> events = PlayerTests.calls();
        BasePlayer player = sdkPlayer(info, frame, events, PlayerTests.calls());
        assertTrue(player instanceof PelbevexPlayer);
        // Both given before the surface and the media player exist.
        player.setVideoFilletRadius(24, 24);
        player.setVideoSilent(true);
        await("prepared", () -> count(events, "onPrepared") > 0);

        MediaPlayer mediaPlayer = mediaPlayers.get(0);
        // Muting set before the media player existed still gives it volume 0.
        assertEquals(0f, shadowOf(mediaPlayer).getLeftVolume(), 0f);
        player.setVideoSilent(false);
        assertEquals(1f, shadowOf(mediaPlayer).getLeftVolume(), 0f);

        FilletSurfaceView surface = frame.findViewWithTag("SURFACEVIEW");
        assertEquals(24f, radius(surface), 0f);
        player.setVideoFilletRadius(8, 8);
        assertEquals(8f, radius(surface), 0f);

        // The decoder reports a square video; the frame is 1280x720.
        MediaPlayer.OnVideoSizeChangedListener decoder = ReflectionHelpers.getField(mediaPlayer, "mOnVideoSizeChangedListener");
        decoder.onVideoSizeChanged(mediaPlayer, 720, 720);
        // Fill, original, 4:3, and fill again: mode, width, height.
        int[][] modes = {{1, 1280, 720}, {2, 720, 720}, {3, 960, 720}, {1, 1280, 720}};
        // A 720x720 video stretched to fill is 1280x720. Original stays 720x720. 4:3 at a height
        // of 720 is 720 × 4/3 = 960 wide.
        for (int[] mode : modes) {
            player.setVideoSize(mode[0]);
            // Lets the layout run before the surface is measured.
            idle(100);
            assertEquals("mode " + mode[0], mode[1], surface.getWidth());
            assertEquals("mode " + mode[0], mode[2], surface.getHeight());
        }

        Set<Thread> copiers = PlayerTests.threads("PixelCopier");
        Bitmap bitmap = PlayerTests.screenshot(player);
        // The last mode was fill, so the screenshot has the surface's 1280x720.
        assertEquals(1280, bitmap.getWidth());
        assertEquals(720, bitmap.getHeight());
        await("copier ended", () -> copiers.containsAll(PlayerTests.threads("PixelCopier")));
    }
}
