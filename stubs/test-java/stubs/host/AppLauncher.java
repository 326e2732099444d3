/*
 * The host's part of a run: Robolectric stands in for the Android TV device. This launcher starts
 * the app's launcher activity (StartActivity) with the stand-ins of stubs/, sends the remote-control
 * keys given in -Dkeys (comma separated: UP, DOWN, LEFT, RIGHT, OK, BACK, or click:<id name>,
 * wait:<ms>), follows the activities the app starts, and prints what the screen then holds. It
 * writes target/screen.png when Robolectric's graphics can draw here. Run it with the README's
 * start command; it holds none of the app's logic.
 */
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.elvafen.hciptvbasic.CommonConstant;
import com.elvafen.hciptvbasic.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    private Activity current;

    @Test
    public void run() throws Exception {
        PageServer pages = new PageServer(new File("stubs/pages"));
        CommonConstant.SOFTWARE_LICENSE_PROTOCOL_URL = pages.url() + "software.html";
        CommonConstant.PERSION_INFORMATION_PROTOCOL_URL = pages.url() + "personal.html";
        CommonConstant.THREE_PARTY_SDK_PROTOCOL_URL = pages.url() + "sdk.html";
        CommonConstant.INDEX_URL = pages.url() + "index.html";
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        try {
            current = Robolectric.buildActivity(StartActivity.class).setup().get();
            settle();
            for (String key : System.getProperty("keys", "").split(",")) {
                if (!key.trim().isEmpty()) {
                    press(key.trim());
                    settle();
                }
            }
            print();
        } finally {
            pages.stop();
        }
    }

    private void press(String key) {
        System.out.println("> " + key);
        if (key.startsWith("wait:")) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(key.substring(5))));
            return;
        }
        if (key.startsWith("click:")) {
            int id = current.getResources().getIdentifier(key.substring(6), "id", current.getPackageName());
            View v = current.getWindow().getDecorView().findViewById(id);
            if (v == null) {
                System.out.println("  no view " + key.substring(6));
            } else {
                v.performClick();
            }
            return;
        }
        int code = KeyEvent.keyCodeFromString(key.equals("OK") ? "KEYCODE_DPAD_CENTER"
                : key.equals("BACK") ? "KEYCODE_BACK" : "KEYCODE_DPAD_" + key);
        boolean handled = current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        View focus = current.getWindow().getDecorView().findFocus();
        int direction = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        // What the device's view root does with an unhandled arrow key: move the focus that way.
        if (!handled && focus != null && direction != 0) {
            View next = focus.focusSearch(direction);
            if (next != null) {
                next.requestFocus(direction);
            }
        }
    }

    /** Lets the app's threads and the main looper run, and follows a started activity. */
    private void settle() throws InterruptedException {
        // Up to 40 rounds of 50 ms, about 2 s, counted again from each started activity. Work
        // still pending after that does not run, unlike on a device.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(current).getNextStartedActivity();
            // An intent with no component is only printed here; a device would resolve it to a
            // matching activity.
            if (next != null && next.getComponent() == null) {
                System.out.println("  asked the system: " + next.getAction());
            } else if (next != null) {
                System.out.println("  started " + next.getComponent().getClassName());
                // The starting activity is let go. Unlike a device's back stack, finishing this
                // one neither returns to it nor hands it a result.
                current = Robolectric.buildActivity(activityClass(next), next).setup().get();
                i = 0;
            }
            Thread.sleep(50);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void print() throws Exception {
        View decor = current.getWindow().getDecorView();
        System.out.println("=== screen: " + current.getClass().getName() + (current.isFinishing() ? " (finishing)" : ""));
        dump(decor, "  ");
        View focus = decor.findFocus();
        System.out.println("focused: " + (focus == null ? "none" : name(focus)));
        try {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("picture: " + png.getAbsolutePath());
        } catch (Throwable t) {
            System.out.println("picture: not drawn here (" + t + ")");
        }
    }

    private void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof WebView) {
            System.out.println(indent + name(v) + " loads " + shadowOf((WebView) v).getLastLoadedUrl());
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + name(v) + ": " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), indent);
            }
        }
    }

    private static String name(View v) {
        String id = v.getId() == View.NO_ID ? "" : "#" + v.getResources().getResourceEntryName(v.getId());
        return v.getClass().getSimpleName() + id;
    }
}
