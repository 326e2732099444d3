package com.elvafen.hciptvbasic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.elvafen.hciptvbasic.activity.StartActivity;
import com.elvafen.hciptvbasic.sp.SpManager;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The agreement screen. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Before
    public void tv() {
        // Out of touch mode, so requestFocus and D-pad key dispatch work as on a TV.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
    }

    private ActivityController<StartActivity> start() {
        return Robolectric.buildActivity(StartActivity.class).setup();
    }

    private static void key(View v, int code) {
        // Only ACTION_DOWN is dispatched, so these tests rely on handlers that act on key-down.
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    private static String loaded(StartActivity a) {
        // Wv is the agreement text pane. Its last loaded URL tells which agreement it shows.
        return shadowOf((WebView) a.findViewById(R.id.Wv)).getLastLoadedUrl();
    }

    @Test
    public void firstStartShowsAgreementsAndAgreeOpensMainAfterDelay() {
        StartActivity a = start().get();
        assertEquals(CommonConstant.SOFTWARE_LICENSE_PROTOCOL_URL, loaded(a));
        for (int id : new int[]{R.id.ConstA, R.id.ConstB, R.id.ConstC}) {
            assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
        }

        // Agreeing without the three items checked stores consent, but the main screen only opens
        // after a delay.
        a.findViewById(R.id.Btn).performClick();
        assertTrue(SpManager.INSTANCE.getConsentAgreement());
        assertNull(shadowOf(a).getNextStartedActivity());
        // The delayed start fires within 2000 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void agreeAgainOrCancelWithinDelayStartsMainAtMostOnce() throws InterruptedException {
        StartActivity a = start().get();
        // A second instance for the cancel case. Both instances share SpManager.INSTANCE.
        StartActivity b = start().get();
        a.findViewById(R.id.Btn).performClick();
        Thread.sleep(600); // past Btn's 500 ms click guard
        a.findViewById(R.id.Btn).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(shadowOf(a).getNextStartedActivity());

        b.findViewById(R.id.Btn).performClick();
        // Cancel during the delay finishes the screen and drops the pending start.
        b.findViewById(R.id.Cancel).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(b.isFinishing());
        assertNull(shadowOf(b).getNextStartedActivity());
    }

    @Test
    public void agreeWithAllThreeCheckedOpensMainAtOnce() {
        StartActivity a = start().get();
        for (int id : new int[]{R.id.ConstA, R.id.ConstB, R.id.ConstC}) {
            // Clicking an item checks it. With all three checked, agreeing skips the delay.
            a.findViewById(id).performClick();
        }
        a.findViewById(R.id.Btn).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void dpadMovesBetweenItemsAndTextPane() {
        StartActivity a = start().get();
        View constB = a.findViewById(R.id.ConstB);
        View pane = a.findViewById(R.id.WebConst);
        WebView wv = a.findViewById(R.id.Wv);

        // Focusing an item loads its agreement into the pane.
        constB.requestFocus();
        assertEquals(CommonConstant.PERSION_INFORMATION_PROTOCOL_URL, loaded(a));
        key(constB, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(pane.isFocused());
        ImageView img2 = a.findViewById(R.id.StrImg2);
        // The item keeps its selected image while the pane holds focus.
        assertEquals(R.mipmap.img_sele_per_protocol, shadowOf(img2.getDrawable()).getCreatedFromResId());

        key(pane, KeyEvent.KEYCODE_DPAD_DOWN);
        key(pane, KeyEvent.KEYCODE_DPAD_DOWN);
        key(pane, KeyEvent.KEYCODE_DPAD_UP);
        // Each press scrolls 200 px, so two downs and one up give 2×200 − 200 = 200.
        assertEquals(200, wv.getScrollY());
        assertTrue(pane.isFocused());

        key(pane, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(constB.isFocused());
        // Coming back from the pane keeps the page where it was scrolled.
        assertEquals(200, wv.getScrollY());

        a.findViewById(R.id.ConstC).requestFocus();
        assertEquals(CommonConstant.THREE_PARTY_SDK_PROTOCOL_URL, loaded(a));
        // Moving to another item loads its agreement from the top.
        assertEquals(0, wv.getScrollY());
    }

    @Test
    public void cancelFinishesWithoutConsent() {
        StartActivity a = start().get();
        a.findViewById(R.id.Cancel).performClick();
        assertTrue(a.isFinishing());
        assertFalse(SpManager.INSTANCE.getConsentAgreement());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void laterStartGoesStraightToMain() {
        // Consent is stored beforehand, so create() alone leads to the main screen.
        SpManager.INSTANCE.setConsentAgreement();
        StartActivity a = Robolectric.buildActivity(StartActivity.class).create().get();
        assertTrue(a.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
