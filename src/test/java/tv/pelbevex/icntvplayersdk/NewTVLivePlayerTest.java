package tv.pelbevex.icntvplayersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static tv.pelbevex.icntvplayersdk.PlayerTests.await;

import android.widget.FrameLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import stubs.media.HlsStream;
import stubs.newtvsdk.ShadowNativeApiClass;
import tv.pelbevex.icntvplayersdk.wrapper.NewTvPlayerWrapper;

/** S2: live on the ExoPlayer path (NewTVLivePlayer), behind the refused licence. */
@RunWith(RobolectricTestRunner.class)
public class NewTVLivePlayerTest {
    @Rule
    public final PlayerTests env = new PlayerTests();

    @Test
    public void livePlaysThroughNewTVLivePlayerAndReportsItsLiveLogs() throws Exception {
        NewTVPlayerInfo info = new NewTVPlayerInfo();
        info.setPlayType(PlayerConstants.PLAY_TYPE_LIVE);
        info.setAppKey("app");
        info.setChanneId("channel");
        info.setSeriesContentID("cctv1");
        info.setResolution("HD");
        info.setPlayUrl(HlsStream.serve(env.media, "live", 3, 2, true));
        List<String> events = PlayerTests.calls();
        BasePlayer player = NewTvPlayerWrapper.getInstance().getPlayer(env.context, new FrameLayout(env.context), info,
                PlayerTests.recorder(NewTVPlayerInterface.class, events), null, true);
        assertTrue(player instanceof NewTVLivePlayer);

        await("live prepared", () -> events.stream().anyMatch(e -> e.startsWith("onPrepared")));
        assertTrue(events.contains("onBufferStart(1)"));
        PlayerTests.idle(30000);
        assertTrue(player.isPlaying());
        assertFalse(events.stream().anyMatch(e -> e.startsWith("onCompletion")));
        player.release();

        List<String> liveLogs = ShadowNativeApiClass.logs.stream()
                .filter(log -> log.startsWith("4:") && log.endsWith("," + Constants.livePlayId))
                .map(log -> log.substring(0, log.indexOf(",cctv1,"))).collect(Collectors.toList());
        assertEquals(Arrays.asList("4:21", "4:28", "4:24", "4:23", "4:22"), liveLogs);
    }
}
