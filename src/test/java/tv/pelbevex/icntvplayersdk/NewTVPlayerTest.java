package tv.pelbevex.icntvplayersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tv.pelbevex.icntvplayersdk.PlayerTests.await;

import android.graphics.Bitmap;
import android.graphics.Outline;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import stubs.media.HlsStream;
import stubs.servers.AuthServer;
import tv.newtv.ottsdk.NewtvSdk;
import tv.pelbevex.icntvplayersdk.authentication.AuthRequestBean;
import tv.pelbevex.icntvplayersdk.wrapper.NewTvPlayerWrapper;

/**
 * The player extras (mute, resize modes, fillet radius, screenshot) and the rules under the VOD
 * ExoPlayer path (NewTVPlayer).
 */
@RunWith(RobolectricTestRunner.class)
public class NewTVPlayerTest {
    @Rule
    public final PlayerTests env = new PlayerTests();
    private final List<String> events = PlayerTests.calls();
    private BasePlayer player;

    @After
    public void release() {
        // Every test must assign player before it ends, or this release throws
        // NullPointerException.
        player.release();
    }

    private BasePlayer vod(FrameLayout frame) {
        return play(frame, info());
    }

    private NewTVPlayerInfo info() {
        NewTVPlayerInfo info = new NewTVPlayerInfo();
        info.setAppKey("app");
        info.setChanneId("channel");
        info.setPlayUrl(HlsStream.serve(env.media, "vod", 3, 2, false));
        return info;
    }

    private BasePlayer play(FrameLayout frame, NewTVPlayerInfo info) {
        return NewTvPlayerWrapper.getInstance().getPlayer(env.context, frame, info,
                PlayerTests.recorder(NewTVPlayerInterface.class, events), null, true);
    }

    private static int exactly(int size) {
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }

    @Test
    public void muteResizeModesFilletAndScreenshotActOnThePlayersViews() throws Exception {
        FrameLayout frame = new FrameLayout(env.context);
        player = vod(frame);
        await("prepared", () -> events.stream().anyMatch(e -> e.startsWith("onPrepared")));

        // Reads the private mExoPlayer by name, so renaming that field breaks this test.
        Field exoField = NewTVPlayer.class.getDeclaredField("mExoPlayer");
        exoField.setAccessible(true);
        SimpleExoPlayer exo = (SimpleExoPlayer) exoField.get(player);
        player.setVideoSilent(true);
        assertEquals(0f, exo.getVolume(), 0f);
        player.setVideoSilent(false);
        assertEquals(1f, exo.getVolume(), 0f);

        // The stream's video is 1000x800 (5:4), the frame 1280x720.
        AspectRatioFrameLayout content = (AspectRatioFrameLayout) frame.getChildAt(0);
        // For a 5:4 video in 1280x720: fit to the height gives 720 × 5/4 = 900 wide, fit to the
        // width gives 1280 × 4/5 = 1024 high (taller than the frame), 4:3 gives 720 × 4/3 = 960
        // wide, and stretching gives the frame's own size.
        int[][] sizes = {{900, 720}, {1280, 1024}, {900, 720}, {1280, 720}, {1280, 1024}, {960, 720}, {1280, 720}};
        for (int mode = 0; mode <= 6; mode++) {
            player.setVideoSize(mode);
            // Measured sizes change only on a new measure pass, so each mode is measured again.
            frame.measure(exactly(1280), exactly(720));
            assertEquals("mode " + mode, sizes[mode][0], content.getMeasuredWidth());
            assertEquals("mode " + mode, sizes[mode][1], content.getMeasuredHeight());
        }
        // Laid out so the surface has bounds for its outline and for the capture.
        frame.layout(0, 0, 1280, 720);

        player.setVideoFilletRadius(24, 24);
        FilletSurfaceView surface = (FilletSurfaceView) content.getChildAt(0);
        Outline outline = new Outline();
        surface.getOutlineProvider().getOutline(surface, outline);
        assertTrue(surface.getClipToOutline());
        assertEquals(24f, outline.getRadius(), 0f);

        Set<Thread> before = PlayerTests.threads("PixelCopier");
        Bitmap bitmap = PlayerTests.screenshot(player);
        // The capture is 960x540, three quarters of the laid-out 1280x720.
        assertEquals(960, bitmap.getWidth());
        assertEquals(540, bitmap.getHeight());
        // Compared with the threads alive before the capture, so a capture thread left running
        // fails the test.
        await("the capture thread ended", () -> before.containsAll(PlayerTests.threads("PixelCopier")));
    }

    @Test
    public void aPlayerReleasedWhileWaitingForTheSetupPermitGivesNoneBack() throws Exception {
        player = vod(new FrameLayout(env.context));
        await("prepared", () -> events.stream().anyMatch(e -> e.startsWith("onPrepared")));
        int free = Constants.mSemaphoreUnit.availablePermits();
        // This second player is released before it can take a setup permit, and its release must
        // not add one it never held.
        vod(new FrameLayout(env.context)).release();
        // Real time, not looper time, so the second player's setup can go on after its release.
        Thread.sleep(1000);
        assertEquals(free, Constants.mSemaphoreUnit.availablePermits());
    }

    @Test
    public void aSetupThatFailsEndsInError10001AtThePlayersListener() throws Exception {
        // Refused: no token, and no auth listener to hear it
        AuthServer auth = new AuthServer();
        NewtvSdk.getInstance().setServerAddress(Collections.singletonMap("ACCOUNT_CENTER", auth.url()));
        NewTVPlayerInfo refused = info();
        refused.setAuthRequestBean(new AuthRequestBean());
        player = play(new FrameLayout(env.context), refused);
        await("error", () -> events.contains("onError(10001,0,null)"));
        auth.stop();

        // A local play url that is not in its encrypted form
        events.clear();
        NewTVPlayerInfo local = info();
        local.setLocalPlayMode(true);
        player = play(new FrameLayout(env.context), local);
        await("error", () -> events.contains("onError(10001,0,null)"));
    }

    @Test
    public void aPlayerRefusedForAMissingFrameReleasesWithoutFault() {
        // With no frame the player is refused, yet its release must still not throw.
        player = vod(null);
        player.release();
    }
}
