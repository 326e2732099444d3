package com.elvafen.hciptvbasic.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.pelbevex.icntvplayersdk.PlayerTests.await;

import android.view.ViewGroup;

import com.elvafen.hciptvbasic.MainActivity;
import com.elvafen.weileiottplayer.WeiLaiOttPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

import stubs.media.HlsStream;
import tv.pelbevex.icntvplayersdk.PlayerTests;

/** The page's OTT player, through the bridge MainActivity registers, behind the refused licence. */
@RunWith(RobolectricTestRunner.class)
public class OttPlayerBridgeTest {
    @Rule
    public final PlayerTests env = new PlayerTests();
    private ViewGroup decor;
    private PlayerToJS page;

    @Before
    public void setUp() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        decor = (ViewGroup) activity.getWindow().getDecorView();
        // The "OttPlayer" bridge is a PlayerToJS instance.
        page = (PlayerToJS) shadowOf(activity.getWebView()).getJavascriptInterface("OttPlayer");
    }

    @After
    public void tearDown() {
        // Releases every player left in the decor so none keeps playing after the test.
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof WeiLaiOttPlayer) {
                ((WeiLaiOttPlayer) decor.getChildAt(i)).release();
            }
        }
    }

    /** What the app sent the page (JsUtil logs each script). */
    private static List<String> scripts() {
        // JsUtil logs every script it sends, so the log tells what the page heard without a real
        // WebView.
        return ShadowLog.getLogsForTag("JsUtil").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    private static boolean heard(String script) {
        // Each entry has the exact form "JsUtil,evaluateJavascript('javascript:<script>')".
        return scripts().contains("JsUtil,evaluateJavascript('javascript:" + script + "')");
    }

    @Test
    public void videoPlayShowsAnOttPlayerThePageHearsAndASecondReplacesIt() throws Exception {
        // A short local VOD stream, so it plays to completion within the wait.
        String url = HlsStream.serve(env.media, "vod", 2, 2, false);
        // The first four arguments are x, y, width and height. The player is placed at 100,50 with
        // a size of 640×360.
        page.videoPlay(100, 50, 640, 360, 1, url, "title", "cover", 0, "subtitle", 4000, 0, "", "", "", "");
        // The new player is added as the decor's last child.
        WeiLaiOttPlayer first = (WeiLaiOttPlayer) decor.getChildAt(decor.getChildCount() - 1);
        assertEquals(100f, first.getX(), 0f);
        assertEquals(50f, first.getY(), 0f);
        assertEquals(640, first.getLayoutParams().width);
        assertEquals(360, first.getLayoutParams().height);

        // Status 6 comes at completion. Statuses 1 and 2 must have been sent before it.
        await("completed", () -> heard("onPlayerStatus(6)"));
        assertTrue(heard("onPlayerStatus(1)"));
        assertTrue(heard("onPlayerStatus(2)"));

        page.videoPlay(0, 0, 1280, 720, 0, url, "title", "cover", 1, "subtitle", 4000, 0, "", "", "", "");
        // A second videoPlay removes the first player from the decor. The new player is found at
        // index 0.
        assertEquals(-1, decor.indexOfChild(first));
        WeiLaiOttPlayer second = (WeiLaiOttPlayer) decor.getChildAt(0);
        await("second prepared", second::isPrePared);
    }

    @Test
    public void aStreamThatCannotBeLoadedReachesThePageAsAnError() throws Exception {
        // The server has no such path, and the page hears onPlayerError(2018,0).
        page.videoPlay(0, 0, 1280, 720, 0, env.media.url("/gone/master.m3u8"), "", "", 0, "", 0, 0, "", "", "", "");
        await("error", () -> heard("onPlayerError(2018,0)"));
    }
}
