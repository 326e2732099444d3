package org.velmero.videoview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.elvafen.hciptvbasic.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;
import org.velmero.videoview.video.PlayerToJsInterface;

import java.time.Duration;

/** The page's video window, driven through the registered bridge. */
@RunWith(RobolectricTestRunner.class)
public class PlayerToJSTest {

    /**
     * Bridge calls post their work to the main thread, so each step runs the looper before it
     * checks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageDrivesVideoWindow() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView wv = a.getWebView();
        PlayerToJsInterface page = (PlayerToJsInterface) shadowOf(wv).getJavascriptInterface("PlayerToJS");
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();

        // Unparsable JSON returns -1 and JSON without a url returns 7; a complete request returns
        // 6.
        assertEquals(-1, page.play("not json"));
        assertEquals(7, page.play("{\"x\":10}"));

        String url = "http://127.0.0.1/movie.mp4";
        assertEquals(6, page.play("{\"url\":\"" + url + "\",\"seek_time\":3,\"x\":640,\"y\":360,\"width\":640,\"height\":360}"));
        idle();
        // Without is_top, the window is the first child of the decor view.
        VideoWindowView window = (VideoWindowView) decor.getChildAt(0);
        // 1280x720 page coordinates scaled to the 960x540 screen, under the page.
        assertEquals(480f, window.getX(), 0f);
        assertEquals(270f, window.getY(), 0f);
        // Width and height scale by the same 0.75: 640x360 becomes 480x270, just as x 640 becomes
        // 480 and y 360 becomes 270.
        assertEquals(480, window.getLayoutParams().width);
        assertEquals(270, window.getLayoutParams().height);

        VideoPlayerView video = window.findViewById(R.id.VideoPlayer);
        ShadowVideoView shadowVideo = shadowOf(video);
        assertEquals(url, shadowVideo.getVideoPath());
        assertEquals(ShadowVideoView.START, shadowVideo.getCurrentVideoState());
        // The duration is set before onPrepared so the page can read it afterwards.
        shadowVideo.setDuration(60000);
        MediaPlayer mp = new MediaPlayer();
        // Preparing reports status 1 to the page, and the start position follows seek_time 3 as
        // 3000 ms.
        shadowVideo.getOnPreparedListener().onPrepared(mp);
        idle();
        assertEquals("javascript:onPlayerStatus(1)", shadowOf(wv).getLastEvaluatedJavascript());
        assertEquals(3000, page.getCurrentPlayTime());
        // Rendering start reaches the view only through its private info listener; it reports
        // status 2.
        MediaPlayer.OnInfoListener info = ReflectionHelpers.getField(video, "mOnInfoListener");
        info.onInfo(mp, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        idle();
        assertEquals("javascript:onPlayerStatus(2)", shadowOf(wv).getLastEvaluatedJavascript());
        assertEquals(2, page.getPlayerStatus());

        page.pause();
        idle();
        assertEquals("javascript:onPlayerStatus(3)", shadowOf(wv).getLastEvaluatedJavascript());
        assertEquals(3, page.getPlayerStatus());
        page.resume();
        idle();
        assertEquals("javascript:onPlayerStatus(4)", shadowOf(wv).getLastEvaluatedJavascript());
        assertEquals(4, page.getPlayerStatus());

        // A negative seek is refused with 7.
        assertEquals(7, page.seek(-1));
        page.seek(5000);
        idle();
        assertEquals(5000, page.getCurrentPlayTime());
        assertEquals(60000, page.getDuration());

        // A change to the full 1280x720 page fills the 960-wide screen after 300 ms of looper
        // time.
        assertEquals(6, page.change("{\"x\":0,\"y\":0,\"width\":1280,\"height\":720}"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0f, window.getX(), 0f);
        assertEquals(960, window.getLayoutParams().width);

        // Completion reports status 6.
        shadowVideo.getOnCompletionListener().onCompletion(mp);
        idle();
        assertEquals("javascript:onPlayerStatus(6)", shadowOf(wv).getLastEvaluatedJavascript());

        // Stop removes the window, after which change returns 9.
        page.stop();
        idle();
        assertNull(window.getParent());
        assertEquals(9, page.change("{\"x\":0}"));
    }

    @Test
    public void videoPausesAndResumesWithActivity() {
        org.robolectric.android.controller.ActivityController<MainActivity> c =
                Robolectric.buildActivity(MainActivity.class).setup();
        PlayerToJsInterface page = (PlayerToJsInterface) shadowOf(c.get().getWebView()).getJavascriptInterface("PlayerToJS");
        // With is_top the window is the second child of the decor view, after the page.
        page.play("{\"url\":\"http://127.0.0.1/a.mp4\",\"is_top\":true}");
        idle();
        ViewGroup decor = (ViewGroup) c.get().getWindow().getDecorView();
        VideoWindowView window = (VideoWindowView) decor.getChildAt(1);
        VideoPlayerView video = window.findViewById(R.id.VideoPlayer);
        assertSame(window, video.getParent());

        // Activity pause and resume pause and restart the video.
        c.pause();
        assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
        c.resume();
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }
}
