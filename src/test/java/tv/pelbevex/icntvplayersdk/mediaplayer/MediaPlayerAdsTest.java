package tv.pelbevex.icntvplayersdk.mediaplayer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static tv.pelbevex.icntvplayersdk.PlayerAdsTest.ad;
import static tv.pelbevex.icntvplayersdk.PlayerAdsTest.adLogs;
import static tv.pelbevex.icntvplayersdk.PlayerAdsTest.image;
import static tv.pelbevex.icntvplayersdk.PlayerAdsTest.plan;
import static tv.pelbevex.icntvplayersdk.PlayerAdsTest.withAds;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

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

import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import stubs.display.ShadowDisplaySurfaceView;
import stubs.newtvsdk.ShadowNativeApiClass;
import tv.pelbevex.icntvplayersdk.BasePlayer;
import tv.pelbevex.icntvplayersdk.NewTVPlayerInterface;
import tv.pelbevex.icntvplayersdk.PlayerAdsTest;
import tv.pelbevex.icntvplayersdk.PlayerConstants;
import tv.pelbevex.icntvplayersdk.PlayerTests;
import tv.pelbevex.icntvplayersdk.wrapper.NewTvPlayerWrapper;

/**
 * Ads on the MediaPlayer path (the NewTV box): PelbevexAdManager's ads on PelbevexPlayer and
 * PelbevexLive, whose frames sit in an activity's window.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDisplaySurfaceView.class)
public class MediaPlayerAdsTest {
    @Rule
    public final PlayerTests env = new PlayerTests();
    private final List<String> events = PlayerTests.calls();
    private FrameLayout frame;
    private BasePlayer player;

    @Before
    public void theNewTvBox() {
        // This model and brand make NewTvPlayerWrapper hand out the MediaPlayer path's players.
        ShadowBuild.setModel("NewBOX1");
        ShadowBuild.setBrand("NewTV");
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        frame = new FrameLayout(screen);
        // The frame is 1280x720, so ad positions given for 1920x1080 are scaled by 2/3.
        screen.setContentView(frame, new ViewGroup.LayoutParams(1280, 720));
    }

    @After
    public void release() throws Exception {
        player.release();
        // The ad plan is static, so it is cleared here to keep it from carrying into the next
        // test.
        ShadowNativeApiClass.adPlan = null;
        // Waits for the players' threads to end, so none of them runs on into the next test.
        await("player threads ended", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().endsWith("PlayerControlThread") || t.getName().equals("mVideoPlayerAsyncOpt.thread")));
    }

    private String media(String name, int ms) {
        String url = env.media.url("/" + name + ".mp4");
        // Robolectric's MediaPlayer will play this url for ms, once it has prepared after 200 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(ms, 200));
        return url;
    }

    private BasePlayer play(int playType, String url, String... plans) {
        return player = NewTvPlayerWrapper.getInstance().getPlayer(env.context, frame, withAds(playType, url, true, plans),
                PlayerTests.recorder(NewTVPlayerInterface.class, events), null, true);
    }

    /** PlayerTests.await, with the media players' thread handling what fell due at each step. */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        PlayerTests.await(what, () -> {
            // Settles the media players' thread before every check of the condition.
            PlayerTests.settleLooperThreads("mVideoPlayerAsyncOpt.thread");
            return condition.getAsBoolean();
        });
    }

    private List<String> milestones() {
        return PlayerAdsTest.milestones(events);
    }

    private String counter() {
        return PlayerAdsTest.counter(frame);
    }

    private List<String> reports() {
        // Reports are sorted as "mid,st", so the order they arrive in does not matter.
        return ShadowNativeApiClass.adReports.stream().map(r -> r.get("mid") + "," + r.get("st")).sorted().collect(Collectors.toList());
    }

    @Test
    public void vodPlaysItsImageAndVideoAdsBeforeTheFeatureItsAfterAdAtTheEndWithPauseFloatAndFlipAds() throws Exception {
        // The flip ad shows on the wall clock, half an hour from now: set up, not shown.
        int before = flipBefore(1800);
        play(PlayerConstants.PLAY_TYPE_VOD, media("vod", 6000),
                plan("before", ad("bi", "image", image(env.media, "bi"), 2, "", ""), ad("bv", "video", media("bv", 2000), 2, "", "")),
                plan("after", ad("ai", "image", image(env.media, "ai"), 2, "", "")),
                plan("pause", ad("pause", "image", image(env.media, "pause"), 0, "", "")),
                plan("float", ad("float", "image", image(env.media, "float"), 0, "", "start:2|interval:30|duration:2|x:960|y:0|w:300|h:200"),
                        ad("flip", "image", image(env.media, "flip"), 0, "", "type:clock|x:1500|y:60|w:371|h:89|duration:5|before:" + before + "|interval:2")));
        await("before image ad", () -> counter() != null);
        // The counter starts at the sum of the two before ads, 2 s each.
        assertEquals("广告剩余 4 秒", counter());
        assertNotNull(((ImageView) frame.findViewWithTag("adImageView")).getDrawable());
        await("feature", () -> milestones().contains("onPrepared"));
        // Each before ad starts. onCompletion(0) ends the ads, and only then is the feature
        // prepared.
        assertEquals(asList("onAdStartPlaying", "onAdStartPlaying", "onCompletion(0)", "onPrepared"), milestones());
        assertEquals(View.INVISIBLE, ((View) frame.findViewWithTag("mFlipADFrameLayout")).getVisibility());

        player.pauseVideo();
        // The pause ad is added as the frame's last child.
        ImageView pause = (ImageView) frame.getChildAt(frame.getChildCount() - 1);
        await("pause ad", () -> pause.getDrawable() != null);
        player.startVideo();
        // Resuming takes the pause ad out of the frame.
        assertEquals(-1, frame.indexOfChild(pause));

        // After the feature, the after image ad for its 2 s.
        await("completion", () -> milestones().contains("onCompletion(2)"));
        assertEquals(asList("onAdStartPlaying", "onAdStartPlaying", "onCompletion(0)", "onPrepared", "onAdStartPlaying",
                "onCompletion(2)"), milestones());
        assertNotNull(((ImageView) frame.findViewWithTag("adImageView")).getDrawable());
        assertEquals(asList("2,mbi", "0,mbv", "1,mbv", "2,mbv", "0,mpause", "2,mpause"), adLogs());
        // Reports arrive on their own. Wait for all four before comparing.
        await("reports", () -> ShadowNativeApiClass.adReports.size() == 4);
        assertEquals(asList("mbi,2", "mbv,2", "mfloat,2", "mpause,0"), reports());
    }

    /** The flip ad's "before" that shows it in seconds from now, on the local wall clock. */
    private static int flipBefore(int seconds) {
        long now = System.currentTimeMillis();
        // Seconds left in the local hour, counted from seconds from now. At 10:20:00 with 10:
        // (1200 + 10) % 3600 = 1210, giving 2390. Exactly on the hour it gives 3600, never 0.
        return 3600 - (int) (((now + TimeZone.getDefault().getOffset(now)) / 1000 + seconds) % 3600);
    }

    @Test
    public void theFlipAdShowsAtItsPlaceInThePlayer() throws Exception {
        play(PlayerConstants.PLAY_TYPE_VOD, media("vod", 7_200_000), plan("float", ad("flip", "image", image(env.media, "flip"), 0, "",
                "type:clock|x:1500|y:60|w:371|h:89|duration:5|before:" + flipBefore(10) + "|interval:2")));
        await("flip ad", () -> frame.findViewWithTag("mFlipADFrameLayout") != null);
        View flip = frame.findViewWithTag("mFlipADFrameLayout");
        // Runs the app's clock on a second at a time, with 50 ms of real time between steps, for
        // at most 400 steps, until the flip shows.
        for (int i = 0; i < 400 && flip.getVisibility() != View.VISIBLE; i++) {
            PlayerTests.idle(1000);
            Thread.sleep(50);
        }
        assertEquals(View.VISIBLE, flip.getVisibility());
        // 1500 and 60 of 1920x1080, in the 1280x720 player.
        assertEquals(1000, ((FrameLayout.LayoutParams) flip.getLayoutParams()).leftMargin);
        assertEquals(40, ((FrameLayout.LayoutParams) flip.getLayoutParams()).topMargin);
    }

    @Test
    public void livePlaysItsBeforeAdThenTheStream() throws Exception {
        play(PlayerConstants.PLAY_TYPE_LIVE, media("live", 60000),
                plan("before_live", ad("lv", "video", media("lv", 2000), 2, "", "")));
        await("before ad", () -> events.contains("onAdStartPlaying"));
        // True while the before ad plays; it turns false once the stream is prepared.
        assertTrue(player.isADPlaying());
        await("stream", () -> milestones().contains("onPrepared"));
        assertFalse(player.isADPlaying());
        assertEquals(asList("onAdStartPlaying", "onCompletion(0)", "onPrepared"), milestones());
        assertEquals(asList("0,mlv", "1,mlv", "2,mlv"), adLogs());
    }
}
