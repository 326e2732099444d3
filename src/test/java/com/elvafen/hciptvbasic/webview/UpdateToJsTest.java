package com.elvafen.hciptvbasic.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.elvafen.hciptvbasic.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.BooleanSupplier;

import stubs.host.PageServer;

/** The page's app update through the registered UpdateToJs bridge. */
@RunWith(RobolectricTestRunner.class)
public class UpdateToJsTest {

    @Rule
    public TemporaryFolder root = new TemporaryFolder();

    private PageServer server;
    private MainActivity activity;
    private ShadowWebView page;
    private UpdateToJs bridge;
    private byte[] apk;

    @Before
    public void setUp() throws Exception {
        // Reported as mounted so the bridge can save into the app's external files directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 1 MiB of seeded random bytes, the same on every run. This is large enough for a download
        // to be cancelled partway through.
        apk = new byte[1 << 20];
        new Random(4).nextBytes(apk);
        Files.write(root.newFile("app.apk").toPath(), apk);
        // Serves the temporary folder, so the file is at server.url() + "app.apk".
        server = new PageServer(root.getRoot());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = shadowOf(activity.getWebView());
        bridge = (UpdateToJs) page.getJavascriptInterface("UpdateToJs");
        // Clears the activities started during setup, so later checks see only the ones the bridge
        // starts.
        shadowOf(activity).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String js() {
        return page.getLastEvaluatedJavascript();
    }

    /**
     * Polls up to 500 × 10 ms (about 5 s) and idles the main looper so posted scripts run. On
     * failure the message is the last script.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(js(), done.getAsBoolean());
    }

    /**
     * Downloads land in download/<name>.apk under the external files directory. With no name given
     * the file is base.apk.
     */
    private File download(String name) {
        return new File(activity.getExternalFilesDir(null), "download/" + name + ".apk");
    }

    @Test
    public void downloadReportsProgressAndSuccessThenInstallsThroughFileProvider() throws Exception {
        // Holds the last script sent at the moment the listener hears of success. It must be the
        // 100% progress line.
        String[] beforeSuccess = new String[1];
        bridge.setListener(new UpdateToJs.UpdateListener() {
            public void onDownloadProgress(int p, long current, long total) { }
            public void onDownloadError(String msg) { }
            public void onDownloadSuccess(String path) { beforeSuccess[0] = js(); }
        });
        bridge.downloadApk(server.url() + "app.apk");
        String path = download("base").getAbsolutePath();
        await(() -> ("javascript:onDownloadSuccess('" + path + "')").equals(js()));
        // The final progress is 100 with current and total both 1 048 576 bytes.
        assertEquals("javascript:onDownloadProgress(100," + apk.length + "," + apk.length + ")", beforeSuccess[0]);
        assertArrayEquals(apk, Files.readAllBytes(new File(path).toPath()));

        // No pm here: the silent install fails and the system installer is started.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        bridge.installApp(path);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The URI goes through the app's FileProvider authority, and the installer is granted read
        // access.
        assertEquals("content://com.elvafen.hciptvbasic.provider/download/base.apk", install.getDataString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void nameWithParentSegmentIsSavedInDownloadFolder() throws Exception {
        // "../x" still lands in download/x.apk. Nothing is written one level up.
        bridge.downloadApk(server.url() + "app.apk", "../x");
        String path = download("x").getAbsolutePath();
        await(() -> ("javascript:onDownloadSuccess('" + path + "')").equals(js()));
        assertFalse(new File(activity.getExternalFilesDir(null), "x.apk").exists());
    }

    @Test
    public void installFromContentUriWithoutExtensionAsksForPackageInstaller() {
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // A content URI without an .apk name still gets the package-archive MIME type.
        bridge.installApp("content://downloads/public_downloads/7");
        assertEquals("application/vnd.android.package-archive", shadowOf(activity).getNextStartedActivity().getType());
    }

    @Test
    public void missingFileAndUnreachableHostGiveErrors() throws Exception {
        bridge.downloadApk(server.url() + "none.apk", "none");
        // A 404 reaches the page with the HTTP status line in the message.
        await(() -> "javascript:onDownloadError('Http状态码异常 404 Not Found')".equals(js()));

        int port;
        // Binds a free port and closes it at once, so the later connect is refused. That gives the
        // network message.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        bridge.downloadApk("http://127.0.0.1:" + port + "/app.apk");
        await(() -> "javascript:onDownloadError('网络不给力，请稍候重试！')".equals(js()));
    }

    @Test
    public void cancelStopsRunningDownload() throws Exception {
        bridge.setListener(new UpdateToJs.UpdateListener() {
            // Cancels at the first progress report.
            public void onDownloadProgress(int p, long current, long total) { bridge.cancelDownloadApk(); }
            public void onDownloadError(String msg) { }
            public void onDownloadSuccess(String path) { }
        });
        bridge.downloadApk(server.url() + "app.apk", "named");
        // Waits for the first script, then idles about 300 ms more so any script sent after the
        // cancel would show.
        await(() -> js() != null);
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // No success or error follows the cancel. The last script is still a progress one.
        assertTrue(js().startsWith("javascript:onDownloadProgress("));
        long saved = download("named").length();
        // The partial file is left in place, more than 0 bytes and less than the full size.
        assertTrue(saved > 0 && saved < apk.length);
    }

    @Test
    public void installWithoutPermissionOrFileToasts() {
        // Without install permission, the user gets a toast and the unknown-sources settings
        // screen.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        bridge.installApp(new File(root.getRoot(), "app.apk").getAbsolutePath());
        assertEquals("需要开启允许安装应用未知来源的功能", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                shadowOf(activity).getNextStartedActivity().getAction());

        // Permission is still off here, yet only the missing-file toast appears. The file is
        // checked before the permission, and nothing is started.
        bridge.installApp(new File(root.getRoot(), "gone.apk").getAbsolutePath());
        assertEquals("没有找到需要安装的apk文件", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
