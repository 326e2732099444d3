package com.elvafen.hciptvbasic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.elvafen.weileiottplayer.PublicParams;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.newtvsdk.ShadowNativeApiClass;

/** The main screen's start, behind the refused licence. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Out of touch mode, as on a TV, so requestFocus and isFocused behave as with a remote
     * control. The focus checks depend on this.
     */
    @Before
    public void tv() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
    }

    /**
     * Polls up to 100 times, 50 ms apart (about 5 s). It idles the main looper on each pass
     * because the view can be added by a later message.
     */
    static <T extends android.view.View> T awaitView(MainActivity a, int id) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = a.getWindow().getDecorView().findViewById(id);
            if (v != null) {
                return v;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("view never shown");
    }

    @Test
    public void refusedLoginShowsStatusDialogAndConfirmExits() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView confirm = awaitView(a, R.id.Confirm);

        // The status line shows the return value the shadow gives for the login, NOT_INITIALISED.
        assertEquals("返回值：" + ShadowNativeApiClass.NOT_INITIALISED,
                ((TextView) a.findViewById(R.id.HintStrA)).getText().toString());
        assertTrue(((TextView) a.findViewById(R.id.HintStrB)).getText().toString().startsWith("Mac地址："));
        assertTrue(confirm.isFocused());
        // Start-up has handed the network timeout "10" to the native side, as recorded by the
        // shadow.
        assertEquals("10", ShadowNativeApiClass.data.get("NET_TIME_OUT"));

        confirm.performClick();
        // Finishing comes through posted messages, so the looper is idled until it happens, for up
        // to about 2 s.
        for (int i = 0; i < 100 && !a.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(a.isFinishing());
        // The shadow's native log records the refusal as "88:1".
        assertTrue(ShadowNativeApiClass.logs.contains("88:1"));
    }

    /** Behind the licence, a successful login loads the portal with the bridge in place. */
    @Test
    public void loginSuccessLoadsPortalWithBridges() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Calls the login result directly, so the portal loads even though the shadow refuses the
        // licence.
        a.handleOttLoginResult("device-1");
        shadowOf(Looper.getMainLooper()).idle();

        WebView wv = a.getWebView();
        assertEquals(CommonConstant.INDEX_URL, shadowOf(wv).getLastLoadedUrl());
        assertTrue(wv.getSettings().getJavaScriptEnabled());
        assertTrue(wv.getSettings().getDomStorageEnabled());
        assertNotNull(shadowOf(wv).getJavascriptInterface("PlayerToJS"));
        assertEquals("device-1", PublicParams.DEVICEID);
        // On success the log entry is "88:0,1.3.1", against "88:1" on refusal.
        assertTrue(ShadowNativeApiClass.logs.contains("88:0,1.3.1"));
    }

    /** The storage permission is asked for with code 200 and the page hears the answer. */
    @Test
    public void storagePermissionResultGoesToPage() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The permission request is made during setup.
        assertEquals(200, shadowOf(a).getLastRequestedPermission().requestCode);

        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Both permissions granted gives status 1.
        a.onRequestPermissionsResult(200, perms, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:onReadWritePermissionStatus(1)", shadowOf(a.getWebView()).getLastEvaluatedJavascript());

        // A single denied permission gives status 2.
        a.onRequestPermissionsResult(200, perms, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:onReadWritePermissionStatus(2)", shadowOf(a.getWebView()).getLastEvaluatedJavascript());
    }
}
