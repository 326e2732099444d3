package tv.pelbevex.icntvplayersdk;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import stubs.newtvsdk.ShadowNativeApiClass;
import stubs.servers.LoopbackServer;
import tv.newtv.ottsdk.NewtvSdk;

/**
 * What the player tests share. As a rule: behind the refused licence, the OTT SDK's native side
 * and the server addresses the platform sets, and the media stand-in. Also the clock and
 * recording listeners.
 */
public final class PlayerTests extends ExternalResource {
    public final Context context = RuntimeEnvironment.getApplication();
    public LoopbackServer media;

    @Override
    protected void before() throws Exception {
        // The shadow statics, such as adPlan, logs and reports, start empty for each test.
        ShadowNativeApiClass.reset();
        NewtvSdk.getInstance().initRelink(context);
        Map<String, String> servers = new HashMap<>();
        servers.put("DZD_VOD", "CDN");
        servers.put("DZD_LIVE", "CDN");
        // Tests that need another address, such as ACCOUNT_CENTER, set it themselves.
        NewtvSdk.getInstance().setServerAddress(servers);
        // A fresh media server per test, stopped in after().
        media = new LoopbackServer();
    }

    @Override
    protected void after() {
        media.stop();
    }

    /** Lets the app's looper run for ms of its clock. */
    public static void idle(long ms) {
        // Advances only the looper's clock and runs what falls due. No real time passes, so worker
        // threads don't progress here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The live threads of that name. */
    public static Set<Thread> threads(String name) {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals(name)).collect(Collectors.toSet());
    }

    /** The named threads' loopers handle what fell due; a looper that quit meanwhile has nothing left. */
    public static void settleLooperThreads(String name) {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals(name) && t.isAlive()) {
                try {
                    // Every live thread of that name must be a HandlerThread, or the cast throws
                    // ClassCastException.
                    shadowOf(((android.os.HandlerThread) t).getLooper()).idle();
                } catch (IllegalStateException quit) {
                    // The thread ended its looper between the check and the idle.
                }
            }
        }
    }

    /** Runs the looper in 100 ms steps, giving the worker threads time, until the condition holds. */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // 1500 rounds of 100 ms of clock and a 10 ms sleep: 150 s of looper clock and at least 15
        // s of real time before failing.
        for (int i = 0; i < 1500; i++) {
            idle(100);
            // Checked only after an idle, so a condition already true still costs 100 ms of clock.
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }

    /** A listener of the given interface that records each call as "name" or "name(arg,...)". */
    public static <T> T recorder(Class<T> type, List<String> calls) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                // equals is by identity, and hashCode and toString go to the calls list.
                return method.getName().equals("equals") ? proxy == args[0] : method.invoke(calls, args);
            }
            List<Object> values = args == null ? Collections.emptyList() : Arrays.asList(args);
            // Args [10001, 0, null] become "(10001,0,null)". Every space, and any bracket inside
            // an argument, is rewritten too.
            calls.add(method.getName() + (values.isEmpty() ? "" : values.toString().replace('[', '(').replace(']', ')').replace(" ", "")));
            // Always null, so a listener method returning a primitive would throw when unboxed.
            return null;
        }));
    }

    public static List<String> calls() {
        // Copy-on-write, so a condition can iterate while calls are added from other threads.
        return new CopyOnWriteArrayList<>();
    }

    /** The player's screenshot (null if it failed), waiting up to 5 s for it. */
    public static Bitmap screenshot(BasePlayer player) throws InterruptedException {
        CountDownLatch shot = new CountDownLatch(1);
        AtomicReference<Bitmap> bitmap = new AtomicReference<>();
        player.takeScreenShot(new OnTakeShotListener() {
            @Override
            public void onTakeShotSuccess(Bitmap b) {
                bitmap.set(b);
                shot.countDown();
            }

            @Override
            public void onTakeShotFailed() {
                // A failure leaves the bitmap null.
                shot.countDown();
            }
        });
        // The looper is not run while waiting, so only a callback from another thread can arrive.
        // None within 5 s fails the test.
        assertTrue(shot.await(5, TimeUnit.SECONDS));
        return bitmap.get();
    }
}
