package com.elvafen.weileiottplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static tv.pelbevex.icntvplayersdk.PlayerTests.await;
import static tv.pelbevex.icntvplayersdk.PlayerTests.idle;

import com.elvafen.core.IVideoPlayer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.media.HlsStream;
import tv.pelbevex.icntvplayersdk.PlayerTests;

/** VOD through WeiLaiOttPlayer on the ExoPlayer path, behind the refused licence. */
@RunWith(RobolectricTestRunner.class)
public class WeiLaiOttPlayerTest {
    /**
     * The rule supplies the context and the local media server whose requests are checked below.
     */
    @Rule
    public final PlayerTests env = new PlayerTests();
    private WeiLaiOttPlayer player;

    @After
    public void release() {
        player.release();
    }

    private WeiLaiOttPlayer play(String url, int startMs, List<String> events) {
        WeiLaiOttPlayer p = new WeiLaiOttPlayer(env.context);
        p.setVideoPlayerListener(PlayerTests.recorder(IVideoPlayer.class, events));
        p.play(0, "col", "prog", "series", 0, "HD", startMs, 10000, "", "", "", url);
        return p;
    }

    @Test
    public void vodPlaysFromStartPausesResumesSeeksCompletesAndReleaseLetsTheNextStart() throws Exception {
        // The stream runs for 10 s, the duration asserted after preparing.
        String url = HlsStream.serve(env.media, "vod", 5, 2, false);
        List<String> events = PlayerTests.calls();
        player = play(url, 4000, events);
        await("prepared", player::isPrePared);

        // Pause at once so later positions can be compared; the start must land within 500 ms of
        // the requested 4000.
        player.pause();
        assertEquals(10000, player.getDuration());
        int start = player.getCurrentPlayPosition();
        assertTrue("started at " + start, start >= 4000 && start < 4500);
        assertTrue(events.contains("onPreparing"));
        assertTrue(env.media.requests.contains("/vod/media.m3u8"));
        // Three seconds while paused must not move the position.
        idle(3000);
        assertEquals(start, player.getCurrentPlayPosition());
        assertFalse(player.isPlaying());

        // After resume, 2 s of idle time moves the position by exactly 2000 ms.
        player.resume();
        idle(2000);
        assertEquals(start + 2000, player.getCurrentPlayPosition());
        assertTrue(player.isPlaying());

        // Seeking to 8000 leaves 2 s to play, so completion must not have come yet when the seek
        // is done.
        player.seek(8000);
        await("seek done", () -> player.getCurrentPlayPosition() > 8000);
        assertFalse(events.contains("onCompletion"));
        await("completion", () -> events.contains("onCompletion"));
        // Status 5 follows completion, with the position held at the 10000 ms end.
        assertEquals(5, player.getCurrentStatus());
        assertEquals(10000, player.getCurrentPlayPosition());

        // Status 6 follows release, and a second player on the same URL must still prepare.
        player.release();
        assertEquals(6, player.getCurrentStatus());
        player = play(url, 0, PlayerTests.calls());
        await("next player prepared", player::isPrePared);
    }
}
