package tv.pelbevex.icntvplayersdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static tv.pelbevex.icntvplayersdk.PlayerTests.await;

import android.widget.FrameLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import stubs.media.HlsStream;
import stubs.servers.SensorsServer;
import tv.newtv.ottsdk.NewtvSdk;
import tv.pelbevex.icntvplayersdk.BasePlayer;
import tv.pelbevex.icntvplayersdk.NewTVPlayerInfo;
import tv.pelbevex.icntvplayersdk.NewTVPlayerInterface;
import tv.pelbevex.icntvplayersdk.PlayerConstants;
import tv.pelbevex.icntvplayersdk.PlayerTests;
import tv.pelbevex.icntvplayersdk.report.bean.SensorsReportBean;
import tv.pelbevex.icntvplayersdk.report.utils.SensorsSDKApi;
import tv.pelbevex.icntvplayersdk.sensorsdata.analytics.minisdk.NewTVSensorsDataAPI;
import tv.pelbevex.icntvplayersdk.wrapper.NewTvPlayerWrapper;

/** Sensors play reports, behind the refused licence, to the analytics stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SensorsReportTest {
    /** NewTVSensorsDataAPI keeps the first server URL it is given, so the server lives as long. */
    private static SensorsServer sa;
    @Rule
    public final PlayerTests env = new PlayerTests();

    @Before
    public void initSensors() throws IOException {
        if (sa == null) {
            sa = new SensorsServer();
        }
        // The server outlives each test, so old batches and a refusal left on by a failed test are
        // reset here.
        sa.batches.clear();
        sa.refusing = false;
        NewtvSdk.getInstance().setServerAddress(Collections.singletonMap("SA_SERVER_URL", sa.url()));
        SensorsSDKApi.getInstance().globalInitSensorsSDK(env.context);
    }

    private static SensorsReportBean bean() {
        SensorsReportBean bean = new SensorsReportBean();
        bean.cpName = "cp";
        bean.programSetID = "set1";
        bean.programGroupID = "group1";
        bean.programGroupName = "Group";
        // The extend's cpName, cp2, wins over the bean's own cp in every event; with a malformed
        // extend the field value cp is sent.
        bean.setExtend("{\"entry\":\"home\",\"cpName\":\"cp2\"}");
        return bean;
    }

    private static List<String> names(List<JSONObject> events) {
        return events.stream().map(e -> e.optString("event")).collect(Collectors.toList());
    }

    @Test
    public void aVodPlayedWithASensorsBeanReportsItsSession() throws Exception {
        NewTVPlayerInfo info = new NewTVPlayerInfo();
        info.setAppKey("app");
        info.setChanneId("channel");
        info.setPlayUrl(HlsStream.serve(env.media, "vod", 3, 2, false));
        info.setSensorsReportBean(bean());
        List<String> calls = PlayerTests.calls();
        // Taken before the player is made, so the elapsed time spans the first event to the first
        // flush.
        long start = System.nanoTime();
        BasePlayer player = NewTvPlayerWrapper.getInstance().getPlayer(env.context, new FrameLayout(env.context), info,
                PlayerTests.recorder(NewTVPlayerInterface.class, calls), null, true);
        await("prepared", () -> calls.stream().anyMatch(c -> c.startsWith("onPrepared")));
        player.pauseVideo();
        // Three seconds paused, which must not count towards playLengths.
        PlayerTests.idle(3000);
        player.startVideo();
        PlayerTests.idle(2000);
        // The seek runs from 00:00:02, the position after two seconds played, to 1000 ms, reported
        // as 00:00:01.
        player.seekTo(1000);
        player.release();

        await("the batch", () -> sa.events().size() >= 6);
        // The first flush waits out the 5 s interval from the first event.
        assertTrue(System.nanoTime() - start >= 5_000_000_000L);
        List<JSONObject> events = sa.events();
        assertEquals(Arrays.asList("play", "playTure", "pause", "playContinue", "rewind", "stop"), names(events));
        String playId = events.get(0).getJSONObject("properties").getString("playid");
        for (JSONObject event : events) {
            JSONObject p = event.getJSONObject("properties");
            assertEquals(playId, p.getString("playid"));
            assertEquals("group1", p.getString("programGroupID"));
            assertEquals("Group", p.getString("programGroupName"));
            assertEquals("set1", p.getString("programSetID"));
            assertEquals("home", p.getString("entry"));
            assertEquals("cp2", p.getString("cpName"));
        }
        assertEquals(6, events.get(1).getJSONObject("properties").getLong("videoLengths"));
        JSONObject seek = events.get(4).getJSONObject("properties");
        assertEquals("00:00:02", seek.getString("fromProgressBarTime"));
        assertEquals("00:00:01", seek.getString("toProgressBarTime"));
        // Two seconds played; the three paused are left out.
        assertEquals(2, events.get(5).getJSONObject("properties").getLong("playLengths"));
    }

    @Test
    public void aSessionSendsFromPlayUntilStopAndCountsAnUnresumedPauseOnce() throws Exception {
        NewTVPlayerInfo info = new NewTVPlayerInfo();
        info.setDuration(60000);
        SensorsReportBean bean = bean();
        bean.setExtend("{'entry':");
        info.setSensorsReportBean(bean);
        // A 100 ms flush interval keeps the wait short.
        NewTVSensorsDataAPI.sharedInstance().setFlushInterval(100);
        ReportListener listener = new ReportListener(env.context, info, PlayerConstants.REPORT_TO_SENSORS);
        // A resume before any play sends nothing: no playContinue appears in the events.
        listener.onResumeEvent();
        listener.onInitEvent();
        listener.onPrepared(null);
        PlayerTests.idle(2000);
        listener.onPauseEvent();
        PlayerTests.idle(1000);
        // A second pause with no resume between sends no second pause event.
        listener.onPauseEvent();
        PlayerTests.idle(2000);
        listener.onReleaseEvent();
        // After release has sent stop, completion and seek send nothing more.
        listener.onCompletion(1);
        listener.onSeekEvent(0, 1000);
        // The caller turns reports off for its next play.
        info.setSensorsReportBean(null);
        // Events arrive in order, so once end is there every session event before it has been
        // sent.
        SensorsSDKApi.getInstance().report("end", new JSONObject());

        await("the end", () -> names(sa.events()).contains("end"));
        List<JSONObject> events = sa.events();
        assertEquals(Arrays.asList("play", "playTure", "pause", "stop", "end"), names(events));
        JSONObject stop = events.get(3).getJSONObject("properties");
        // Two seconds played before the pause; the three after it, paused, are left out.
        assertEquals(2, stop.getLong("playLengths"));
        // A malformed extend adds nothing and the event still goes.
        assertFalse(stop.has("entry"));
        assertEquals("cp", stop.getString("cpName"));
    }

    @Test
    public void aSecondSessionOnTheSameListenerIsMeasuredFromItsOwnPrepare() throws Exception {
        NewTVPlayerInfo info = new NewTVPlayerInfo();
        info.setDuration(60000);
        info.setSensorsReportBean(bean());
        NewTVSensorsDataAPI.sharedInstance().setFlushInterval(100);
        ReportListener listener = new ReportListener(env.context, info, PlayerConstants.REPORT_TO_SENSORS);
        listener.onInitEvent();
        listener.onPrepared(null);
        PlayerTests.idle(2000);
        listener.onPauseEvent();
        PlayerTests.idle(1000);
        listener.onResumeEvent();
        PlayerTests.idle(1000);
        // First session: 2 s before the pause plus 1 s after the resume gives playLengths 3.
        listener.onCompletion(1);

        info.setDuration(30000);
        listener.onInitEvent();
        // The second between init and prepare is not counted: playLengths is the 3 s after
        // prepare.
        PlayerTests.idle(1000);
        listener.onPrepared(null);
        PlayerTests.idle(3000);
        listener.onReleaseEvent();

        // Exactly eight: completion ends the first session with stop, and the second init starts a
        // new one with its own play.
        await("both sessions", () -> sa.events().size() == 8);
        List<JSONObject> events = sa.events();
        assertEquals(Arrays.asList("play", "playTure", "pause", "playContinue", "stop", "play", "playTure", "stop"), names(events));
        assertEquals(3, events.get(4).getJSONObject("properties").getLong("playLengths"));
        // videoLengths is the duration in seconds: 30000 ms gives 30, read from the info at the
        // second init.
        assertEquals(30, events.get(6).getJSONObject("properties").getLong("videoLengths"));
        assertEquals(3, events.get(7).getJSONObject("properties").getLong("playLengths"));
    }

    @Test
    public void fiftyEventsGoAtOnceAndARefusedBatchGoesWithTheNext() throws Exception {
        // A ten-minute interval, so only the count of 50 can trigger this flush.
        NewTVSensorsDataAPI.sharedInstance().setFlushInterval(600_000);
        for (int i = 0; i < 50; i++) {
            SensorsSDKApi.getInstance().report("e" + i, new JSONObject());
        }
        await("fifty", () -> sa.batches.size() == 1);
        assertEquals(50, sa.batches.get(0).size());

        NewTVSensorsDataAPI.sharedInstance().setFlushInterval(100);
        sa.refusing = true;
        // This batch is refused and kept, then sent ahead of the next event in one batch.
        SensorsSDKApi.getInstance().report("kept", new JSONObject());
        await("the refusal", () -> sa.refused.get() == 1);
        sa.refusing = false;
        SensorsSDKApi.getInstance().report("next", new JSONObject());
        await("the next batch", () -> sa.batches.size() == 2);
        assertEquals(Arrays.asList("kept", "next"), names(sa.batches.get(1)));
    }
}
