package com.elvafen.hciptvbasic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.newtvsdk.ShadowNativeApiClass;

/** A2: the main screen's start, behind the refused licence. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void tv() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
    }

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

        assertEquals("返回值：" + ShadowNativeApiClass.NOT_INITIALISED,
                ((TextView) a.findViewById(R.id.HintStrA)).getText().toString());
        assertTrue(((TextView) a.findViewById(R.id.HintStrB)).getText().toString().startsWith("Mac地址："));
        assertTrue(confirm.isFocused());
        assertEquals("10", ShadowNativeApiClass.data.get("NET_TIME_OUT"));

        confirm.performClick();
        assertTrue(a.isFinishing());
        assertTrue(ShadowNativeApiClass.logs.contains("88:1"));
    }
}
