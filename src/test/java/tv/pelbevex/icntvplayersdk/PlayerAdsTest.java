package tv.pelbevex.icntvplayersdk;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.pelbevex.icntvplayersdk.PlayerTests.await;
import static tv.pelbevex.icntvplayersdk.PlayerTests.idle;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.TimeZone;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import stubs.media.HlsStream;
import stubs.newtvsdk.ShadowNativeApiClass;
import stubs.servers.LoopbackServer;
import tv.pelbevex.icntvplayersdk.wrapper.NewTvPlayerWrapper;

/**
 * The ExoPlayer path's ads: the ad plan the ad service gives, played by NewTVPlayer and
 * NewTVLivePlayer, with the ad and play logs, behind the refused licence.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerAdsTest {
    /** A 1x1 BMP: every byte is ASCII, so the loopback server serves it as text. */
    private static final byte[] BMP = {'B', 'M', 58, 0, 0, 0, 0, 0, 0, 0, 54, 0, 0, 0, 40, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0,
            1, 0, 24, 0, 0, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 16, 32, 48, 0};

    @Rule
    public final PlayerTests env = new PlayerTests();
    private final List<String> events = PlayerTests.calls();
    private FrameLayout frame;
    private BasePlayer player;
    /**
     * Read by play for each new play, so a test may change it between plays.
     */
    private boolean requestAd = true;

    @After
    public void release() {
        player.release();
        // The MediaPlayer path asks for ads on every play.
        ShadowNativeApiClass.adPlan = null;
    }

    /** One ad position of the plan (m_type) with its ads. */
    public static String plan(String type, String... ads) {
        // For example, plan("before", ...) gives {"m_type":"before","m_info":[...]}, and withAds
        // joins the plans into one JSON array.
        return "{\"m_type\":\"" + type + "\",\"m_info\":[" + String.join(",", ads) + "]}";
    }

    /** One ad (m_mid "m" + id, m_aid "a" + id) with its materials. */
    public static String ad(String id, String pos, String ext, String... materials) {
        return "{\"m_mid\":\"m" + id + "\",\"m_aid\":\"a" + id + "\",\"m_pos\":\"" + pos + "\",\"m_ext\":\"" + ext
                + "\",\"m_material\":[" + String.join(",", materials) + "]}";
    }

    static String material(String id, String type, String url, int seconds) {
        // m_playTime is a bare JSON number, the ad's seconds, which the countdown starts from and
        // the reports' st carries.
        return "{\"m_id\":\"" + id + "\",\"m_type\":\"" + type + "\",\"m_filePath\":\"" + url + "\",\"m_playTime\":"
                + seconds + "}";
    }

    /** One ad with one material, both called id. */
    public static String ad(String id, String type, String url, int seconds, String pos, String ext) {
        return ad(id, pos, ext, material(id, type, url, seconds));
    }

    String video(String name, int seconds) {
        return HlsStream.serve(env.media, name, 1, seconds, false);
    }

    /** An image ad's file on the media server. */
    public static String image(LoopbackServer media, String name) {
        media.put("/" + name + ".bmp", new String(BMP, StandardCharsets.US_ASCII));
        return media.url("/" + name + ".bmp");
    }

    String image(String name) {
        return image(env.media, name);
    }

    /** A play of url (10 s of VOD, or live) with ads, and the ad service's plan for it. */
    public static NewTVPlayerInfo withAds(int playType, String url, boolean requestAd, String... plans) {
        // No plans leaves adPlan null rather than an empty array. The field is static, and the
        // @After release resets it.
        ShadowNativeApiClass.adPlan = plans.length == 0 ? null : "[" + String.join(",", plans) + "]";
        NewTVPlayerInfo info = new NewTVPlayerInfo();
        info.setPlayType(playType);
        info.setAppKey("app");
        info.setChanneId("channel");
        info.setSeriesContentID("series");
        info.setProgramContentID("program");
        // Mid-roll positions are percents of these 10000 ms, so m_pos "50" falls at 5000.
        info.setDuration(10000);
        info.setRequestAd(requestAd);
        info.setPlayUrl(url);
        return info;
    }

    /** Plays from startMs in a frame on screen. */
    BasePlayer play(int playType, String url, int startMs, String... plans) {
        NewTVPlayerInfo info = withAds(playType, url, requestAd, plans);
        info.setStartPosition(startMs);
        // The activity shows the frame, so the frame is attached and has a size, which the float,
        // pause and flip ad sizes are derived from.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        frame = new FrameLayout(activity);
        activity.setContentView(frame);
        // Kept in the field so the @After release reaches it.
        return player = NewTvPlayerWrapper.getInstance().getPlayer(activity, frame, info,
                PlayerTests.recorder(NewTVPlayerInterface.class, events), null, true);
    }

    BasePlayer vod(int startMs, String... plans) {
        // Five 2 s segments, the 10 s that withAds gives as the duration.
        return play(PlayerConstants.PLAY_TYPE_VOD, HlsStream.serve(env.media, "vod", 5, 2, false), startMs, plans);
    }

    List<String> milestones() {
        return milestones(events);
    }

    /** The ad starts, completions and the content's start the listener heard, in order. */
    public static List<String> milestones(List<String> events) {
        // Cuts from "({" on, so calls with a JSON argument compare by name:
        // "onAdStartPlaying({...})" becomes "onAdStartPlaying", while "onCompletion(0)" stays
        // whole.
        return events.stream().filter(e -> e.startsWith("onAd") || e.startsWith("onCompletion") || e.startsWith("onPrepared"))
                .map(e -> e.replaceAll("\\(\\{.*", "")).collect(Collectors.toList());
    }

    /** The ad logs (type 6) as "state,mid". */
    public static List<String> adLogs() {
        // The state is the one character after "6:", kept with its comma. The mid is the fourth
        // comma field of the whole log, so "6:1,x,y,mpre" gives "1,mpre". A two-digit state would
        // be cut.
        return ShadowNativeApiClass.logs.stream().filter(l -> l.startsWith("6:"))
                .map(l -> l.substring(2, 4) + l.split(",")[3]).collect(Collectors.toList());
    }

    long count(String event) {
        return events.stream().filter(event::equals).count();
    }

    String counter() {
        return counter(frame);
    }

    /** The ad countdown's text, null when none shows. */
    public static String counter(FrameLayout frame) {
        TextView counter = frame.findViewWithTag("text");
        return counter == null ? null : counter.getText().toString();
    }

    @Test
    public void vodPlaysItsPreMidAndPostRollsAroundTheContentCountingDownAndLoggingEach() throws Exception {
        vod(0, plan("before", ad("pre", "video", video("pre", 4), 4, "", "")),
                plan("middle", ad("mid", "video", video("mid", 2), 2, "50", "")),
                plan("after", ad("post", "video", video("post", 2), 2, "", "")));
        await("pre-roll countdown", () -> counter() != null);
        // The countdown starts at the ad's m_playTime and drops by one each second of looper
        // clock.
        assertEquals("广告剩余 4 秒", counter());
        assertTrue(player.isADPlaying());
        idle(1000);
        assertEquals("广告剩余 3 秒", counter());

        // 50% of 10 s, at the start of its 2 s segment.
        await("mid-roll", () -> count("onAdStartPlaying") == 2);
        assertEquals(4000, player.getCurrentPosition());
        await("completion", () -> events.contains("onCompletion(2)"));
        // As these tests expect: onCompletion(0) ends the pre-rolls, (3) a mid-roll, (2) the
        // post-rolls, and (1) the content when no post-roll follows.
        assertEquals(asList("onAdStartPlaying", "onCompletion(0)", "onPrepared", "onAdStartPlaying", "onCompletion(3)",
                "onAdStartPlaying", "onCompletion(2)"), milestones());
        // One request asks for every position at once, in this order.
        assertEquals("before,after,buffer,float,middle,pause", ShadowNativeApiClass.adRequests.get(0).get("at"));
        // Each ad logs states 0, 1 and 2 in turn.
        assertEquals(asList("0,mpre", "1,mpre", "2,mpre", "0,mmid", "1,mmid", "2,mmid", "0,mpost", "1,mpost", "2,mpost"),
                adLogs());
        // The sort below makes the check independent of the order the reports arrive in.
        await("reports", () -> ShadowNativeApiClass.adReports.size() == 3);
        assertEquals(asList("mmid,amid,mid,2,series,program", "mpost,apost,post,2,series,program",
                "mpre,apre,pre,4,series,program"), ShadowNativeApiClass.adReports.stream()
                .map(r -> String.join(",", r.get("mid"), r.get("aid"), r.get("mtid"), r.get("st"), r.get("programset"),
                        r.get("program"))).sorted().collect(Collectors.toList()));
    }

    @Test
    public void seekingPastAMidRollSkipsItAndSeekingBackBeforeItPlaysItAgain() throws Exception {
        vod(0, plan("middle", ad("mid", "video", video("mid", 2), 2, "50", "")));
        await("prepared", () -> !milestones().isEmpty());
        player.seekTo(6000);
        // Waits until the content has played on past the seek point, where the mid-roll at 4000
        // would already have shown.
        await("past the mid-roll", () -> player.getCurrentPosition() >= 7000);
        assertEquals(asList("onPrepared"), milestones());

        // Back before 4000, so the mid-roll is due again, and the content stops at its segment
        // start.
        player.seekTo(2000);
        await("mid-roll", () -> events.contains("onAdStartPlaying"));
        assertEquals(4000, player.getCurrentPosition());
    }

    @Test
    public void aHistoryPositionResumesAfterThePreRollAndSkipsTheMidRollsBeforeIt() throws Exception {
        // The mid-rolls fall at 20% and 80%, that is 2000 and 8000. Starting at 6000 skips the one
        // at 2000, so only mm80 logs.
        vod(6000, plan("before", ad("pre", "video", video("pre", 2), 2, "", "")),
                plan("middle", ad("m20", "video", video("m20", 2), 2, "20", ""),
                        ad("m80", "video", video("m80", 2), 2, "80", "")));
        await("content", () -> milestones().contains("onPrepared"));
        assertEquals(asList("onAdStartPlaying", "onCompletion(0)", "onPrepared"), milestones());
        int start = player.getCurrentPosition();
        // The resume must land within 200 ms of the history position.
        assertTrue("started at " + start, start >= 6000 && start < 6200);
        await("completion", () -> events.contains("onCompletion(1)"));
        assertEquals(asList("0,mpre", "1,mpre", "2,mpre", "0,mm80", "1,mm80", "2,mm80"), adLogs());
    }

    @Test
    public void anAdGroupThatBuffersTooLongOrWhoseMediaFailsIsSkipped() throws Exception {
        vod(0, plan("before", ad("pre", "video", env.media.url("/slow/master.m3u8"), 2, "", "")),
                plan("middle", ad("mid", "video", env.media.url("/gone/master.m3u8"), 2, "50", "")));
        await("pre-roll", () -> events.contains("onAdStartPlaying"));
        // Its load fails only after its retries, in real time: the 10 s of buffering come first.
        idle(9800);
        assertTrue(player.isADPlaying());
        idle(300);
        assertFalse(player.isADPlaying());
        await("content", () -> milestones().contains("onPrepared"));
        assertEquals(asList("onAdStartPlaying", "onCompletion(0)", "onPrepared"), milestones());

        await("mid-roll", () -> player.isADPlaying());
        // Real time for the failing loads, with the clock held so the mid-roll can't time out.
        for (int i = 0; i < 200 && player.isADPlaying(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertFalse(player.isADPlaying());
        int resumed = player.getCurrentPosition();
        // The content resumes where the mid-roll interrupted it, at 4000.
        assertTrue("resumed at " + resumed, resumed >= 4000 && resumed < 4100);
        await("completion", () -> events.contains("onCompletion(1)"));
        // Shows the mid-roll's media was asked for, so the skip came from the failed load.
        assertTrue(env.media.requests.contains("/gone/master.m3u8"));
    }

    @Test
    public void livePlaysItsPreRollsOnTheAdPlayerThenTheStream() throws Exception {
        play(PlayerConstants.PLAY_TYPE_LIVE, HlsStream.serve(env.media, "live", 3, 2, true), 0,
                plan("before_live", ad("l1", "video", video("l1", 2), 2, "", ""), ad("l2", "video", video("l2", 2), 2, "", "")));
        await("pre-roll", () -> events.contains("onAdStartPlaying"));
        assertTrue(player.isADPlaying());
        await("live", () -> milestones().contains("onPrepared"));
        assertFalse(player.isADPlaying());
        assertEquals(asList("onAdStartPlaying", "onCompletion(0)", "onPrepared"), milestones());
        // The ad player's view is gone, the live one's is left.
        assertEquals(1, frame.getChildCount());
        // 30 s of looper clock after the ads, the stream still plays.
        idle(30000);
        assertTrue(player.isPlaying());
        assertEquals(asList("0,ml1", "1,ml1", "2,ml1", "0,ml2", "1,ml2", "2,ml2"), adLogs());
    }

    @Test
    public void imagePreAndPostRollsShowWithTheirCountdownBeforeAndAfterTheContent() throws Exception {
        vod(0, plan("before", ad("pre", "image", image("pre"), 2, "", "")),
                plan("after", ad("post", "image", image("post"), 3, "", "")));
        await("pre-roll image", () -> counter() != null);
        ImageView pre = frame.findViewWithTag("seriespicad");
        assertNotNull(pre.getDrawable());
        assertEquals("广告剩余 2 秒", counter());
        // An image pre-roll brings no onCompletion(0), unlike a video one.
        assertEquals(asList("onAdStartPlaying"), milestones());
        idle(1000);
        assertEquals("广告剩余 1 秒", counter());
        await("content", () -> milestones().contains("onPrepared"));
        // The image view is gone once the content starts.
        assertNull(frame.findViewWithTag("seriespicad"));

        await("post-roll image", () -> counter() != null);
        assertEquals("广告剩余 3 秒", counter());
        await("completion", () -> milestones().contains("onCompletion(2)"));
        assertEquals(asList("onAdStartPlaying", "onPrepared", "onCompletion(2)"), milestones());
        assertEquals(asList("0,mpre", "1,mpre", "2,mpre", "0,mpost", "1,mpost", "2,mpost"), adLogs());
    }

    @Test
    public void imageRollsWhoseImagesAllFailEndAtOnceSoTheContentAndItsCompletionFollow() throws Exception {
        vod(0, plan("before", ad("pre", "image", env.media.url("/gone.bmp"), 2, "", "")),
                plan("after", ad("post", "image", env.media.url("/gone-too.bmp"), 3, "", "")));
        await("content", () -> milestones().contains("onPrepared"));
        // Even with every image failed, the ad side still signals that its buffering ended.
        assertTrue(events.contains("onBufferEnd(ad_onPrepared)"));
        await("completion", () -> milestones().contains("onCompletion(2)"));
        assertEquals(asList("onAdStartPlaying", "onPrepared", "onCompletion(2)"), milestones());
    }

    @Test
    public void aPreRollImageThatLoadsAfterTheReleaseIsDropped() throws Exception {
        vod(0, plan("before", ad("pre", "image", image("pre"), 2, "", "")));
        await("pre-roll image asked for", () -> events.contains("onAdStartPlaying"));
        player.release();
        await("the image asked for", () -> env.media.requests.contains("/pre.bmp"));
        // Glide decodes it in real time, then hands it to the app's looper.
        for (int i = 0; i < 150; i++) {
            // Both clocks advance here: 15 s of looper clock and at least 3 s of real time for the
            // load and decode.
            idle(100);
            Thread.sleep(20);
        }
        // The image that arrived late must not put its view into the frame.
        assertNull(frame.findViewWithTag("seriespicad"));
    }

    @Test
    public void theFloatAdShowsAtItsStartForItsDurationAndThePauseAdOnPause() throws Exception {
        vod(0, plan("pause", ad("pause", "image", image("pause"), 0, "", "")),
                plan("float", ad("float", "image", image("float"), 0, "", "start:3|interval:20|duration:2|x:960|y:0|w:300|h:200")));
        await("content", () -> milestones().contains("onPrepared"));
        // At 2.8 s nothing shows. At 3.1 s states 0 and 1 are logged, and at 5.1 s, past the 2 s
        // duration, state 2 follows.
        idle(2800);
        assertEquals(asList(), adLogs());
        idle(300);
        assertEquals(asList("0,mfloat", "1,mfloat"), adLogs());
        // The float ad is the frame's newest child.
        ImageView floating = (ImageView) frame.getChildAt(frame.getChildCount() - 1);
        idle(2000);
        assertEquals(asList("0,mfloat", "1,mfloat", "2,mfloat"), adLogs());
        // w is in a 1920-wide space, so 300 × 1280 / 1920 = 200 on a 1280-wide frame.
        int width = Math.round(300f * frame.getWidth() / 1920);
        await("float image at its place", () -> floating.getDrawable() != null && floating.getWidth() == width);

        player.pauseVideo();
        ImageView pause = (ImageView) frame.getChildAt(frame.getChildCount() - 1);
        await("pause ad", () -> pause.getDrawable() != null);
        // Two thirds of the frame's width, dividing first: a 1000-wide frame gives 333 × 2 = 666.
        assertEquals(frame.getWidth() / 3 * 2, pause.getWidth());
        player.startVideo();
        // Resuming removes the pause ad at once, without running the looper.
        assertEquals(-1, frame.indexOfChild(pause));
        assertEquals(asList("0,mpause", "1,mpause", "2,mpause"),
                adLogs().stream().filter(l -> l.endsWith("mpause")).collect(Collectors.toList()));
    }

    @Test
    public void aFloatAdHiddenByAMidRollThenKeepsItsShowAndHideTimes() throws Exception {
        vod(0, plan("middle", ad("mid", "video", video("mid", 1), 1, "50", "")),
                plan("float", ad("float", "image", image("float"), 0, "", "start:1|interval:5|duration:8|x:960|y:0|w:300|h:200")));
        Supplier<List<String>> floatLogs = () -> adLogs().stream().filter(l -> l.endsWith("mfloat")).collect(Collectors.toList());
        // Three logs: shown (0, 1), then hidden (2) by the mid-roll.
        await("the mid-roll hides the float ad", () -> floatLogs.get().size() == 3);
        assertEquals(asList("0,mfloat", "1,mfloat", "2,mfloat"), floatLogs.get());
        await("shown again", () -> floatLogs.get().size() >= 5);
        long shown = SystemClock.uptimeMillis();
        await("hidden again", () -> floatLogs.get().size() >= 6);
        // The show after the mid-roll still lasts its full 8 s, within 200 ms.
        assertEquals(8000, SystemClock.uptimeMillis() - shown, 200);
    }

    @Test
    public void aFloatAdWhoseExtDoesNotParseIsLeftOutAndTheContentPlaysOn() throws Exception {
        vod(0, plan("float", ad("float", "image", image("float"), 0, "", "start:soon|interval:x")));
        await("content", () -> milestones().contains("onPrepared"));
        idle(5000);
        assertTrue(player.isPlaying());
        // An ext that does not parse gives no float ad and no ad logs.
        assertEquals(asList(), adLogs());
    }

    @Test
    public void theFlipAdShowsBeforeTheHourAndFlips() throws Exception {
        // The flip ad runs on the local wall clock: it shows 10 s from now.
        long now = System.currentTimeMillis();
        // Seconds from 10 s ahead to the next local hour. At 12:59:00, (3540 + 10) % 3600 = 3550,
        // so before is 50 and the ad shows at 12:59:10.
        int before = 3600 - (int) (((now + TimeZone.getDefault().getOffset(now)) / 1000 + 10) % 3600);
        play(PlayerConstants.PLAY_TYPE_LIVE, HlsStream.serve(env.media, "live", 3, 2, true), 0, plan("float",
                ad("flip", "", "type:clock|x:1500|y:60|w:371|h:89|duration:6|before:" + before + "|interval:2|axis:y",
                        material("front", "image", image("front"), 0), material("back", "image", image("back"), 0))));
        // The flip ad is added invisible ahead of its time.
        await("flip ad", () -> frame.findViewWithTag("mFlipADFrameLayout") != null);
        FrameLayout flip = frame.findViewWithTag("mFlipADFrameLayout");
        assertEquals(View.INVISIBLE, flip.getVisibility());
        // Real sleeps let the wall clock reach the show time. The 400 tries give at least 20 s of
        // real time.
        for (int i = 0; i < 400 && flip.getVisibility() != View.VISIBLE; i++) {
            idle(1000);
            Thread.sleep(50);
        }
        assertEquals(View.VISIBLE, flip.getVisibility());
        // As wide in the player as 371 of 1920, whatever the screen's own size.
        assertEquals(371f * frame.getWidth() / 1920, flip.getLayoutParams().width * flip.getScaleX(), 1f);
        // Past that second of the wall clock, so the ad is not shown again.
        Thread.sleep(1100);
        View back = flip.getChildAt(0);
        // The back face starts transparent and is fully shown after the 2 s flip interval.
        assertEquals(0f, back.getAlpha(), 0f);
        idle(3000);
        assertEquals(1f, back.getAlpha(), 0f);
        idle(4000);
        // Hidden again once the 6 s duration has passed.
        assertEquals(View.INVISIBLE, flip.getVisibility());
        await("report", () -> !ShadowNativeApiClass.adReports.isEmpty());
        // The report names the back material and the 6 s duration.
        assertEquals("mflip,aflip,back,6", String.join(",", ShadowNativeApiClass.adReports.get(0).get("mid"),
                ShadowNativeApiClass.adReports.get(0).get("aid"), ShadowNativeApiClass.adReports.get(0).get("mtid"),
                ShadowNativeApiClass.adReports.get(0).get("st")));
    }

    @Test
    public void aPlayWithAdsOffOrAnEmptyPlanDoesNotPlayThePreviousPlaysAds() throws Exception {
        vod(0, plan("before", ad("pre", "video", video("pre", 2), 2, "", "")));
        await("pre-roll", () -> events.contains("onAdStartPlaying"));
        player.release();
        // Cleared so each following play is checked on its own.
        events.clear();

        requestAd = false;
        // With ads off, only the content's start may be heard.
        vod(0);
        await("content with ads off", () -> milestones().contains("onPrepared"));
        player.release();
        assertEquals(asList("onPrepared"), milestones());
        events.clear();

        requestAd = true;
        // Ads on but no plan, so adPlan is null again.
        vod(0);
        await("content with no ads", () -> milestones().contains("onPrepared"));
        assertEquals(asList("onPrepared"), milestones());
    }

    /** A VOD play's logs, each ending with the play's id. */
    @Test
    public void vodPlayLogsRecordStartBufferingSeekPauseAndStopWithThePlayId() throws Exception {
        vod(0);
        await("content", () -> milestones().contains("onPrepared"));
        player.pauseVideo();
        player.startVideo();
        player.seekTo(6000);
        await("seek done", () -> player.getCurrentPosition() > 6000);
        player.release();
        List<String> logs = ShadowNativeApiClass.logs.stream().filter(l -> l.startsWith("4:"))
                .collect(Collectors.toList());
        // Every VOD play log (type 4) ends with the play's id.
        assertTrue(logs.stream().allMatch(l -> l.endsWith("," + Constants.vodPlayId)));
        // The codes must come in exactly this order, so one log more or fewer shifts the whole
        // list.
        assertEquals(asList("0", "7", "18", "12", "2", "11", "13", "1", "4", "3"),
                logs.stream().map(l -> l.substring(2, l.indexOf(','))).collect(Collectors.toList()));
        // The last log carries the series, the program and the 10000 ms duration set in withAds.
        assertTrue(logs.get(logs.size() - 1).startsWith("4:3,series,program,0,1,10000,6"));
    }
}
