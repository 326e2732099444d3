package com.elvafen.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elvafen.net.model.ApiPagerResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rxhttp.wrapper.exception.ParseException;
import stubs.host.PageServer;

/** API envelope parsing and base-URL switching. */
@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {

    /**
     * Each test gets a fresh folder, and the page server serves files from it, so every response
     * body below is a file written into this folder.
     */
    @Rule
    public TemporaryFolder root = new TemporaryFolder();

    private PageServer server;

    @Before
    public void setUp() throws Exception {
        server = new PageServer(root.getRoot());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Writes the body to a new file in the served folder and fetches it over real HTTP, so the
     * parser gets a genuine OkHttp Response rather than a hand-built one.
     */
    private Response get(String json) throws Exception {
        File f = root.newFile();
        Files.write(f.toPath(), json.getBytes(StandardCharsets.UTF_8));
        return new OkHttpClient().newCall(new Request.Builder().url(server.url() + f.getName()).build()).execute();
    }

    @Test
    public void envelopeGivesTypedData() throws Exception {
        // The empty braces make an anonymous subclass, whose superclass keeps the full
        // ApiPagerResponse<Integer> type for the parser to read.
        ApiPagerResponse<Integer> page = new ResponseParser<ApiPagerResponse<Integer>>() { }.onParse(get(
                "{\"code\":0,\"msg\":\"\",\"data\":{\"list\":[1,2],\"totalnum\":4,\"totalpage\":2,\"currpage\":1}}"));
        assertEquals(Arrays.asList(1, 2), page.getList());
        // Page 1 of 2 with 4 items in all: a refresh, with more to come, and not empty.
        assertTrue(page.isRefresh() && page.hasMore() && !page.isEmpty());

        // A last page with nothing in it gives the opposite on all three.
        ApiPagerResponse<Integer> last = new ApiPagerResponse<>(Collections.emptyList(), 4, 2, 2);
        assertTrue(!last.isRefresh() && !last.hasMore() && last.isEmpty());
    }

    @Test
    public void errorCodeOrNullDataToastsAndThrows() throws Exception {
        try {
            // A nonzero code fails with the code as the error code and msg as the message, and msg
            // is also shown as a toast.
            new ResponseParser<String>(String.class).onParse(get("{\"code\":10003,\"msg\":\"请先登录\",\"data\":\"x\"}"));
            fail();
        } catch (ParseException e) {
            assertEquals("10003", e.getErrorCode());
            assertEquals("请先登录", e.getMessage());
            assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        }
        // Reset so the next check sees only toasts from the second call.
        ShadowToast.reset();
        try {
            // Code 0 with no data also fails, but with its empty msg nothing is toasted.
            new ResponseParser<String>(String.class).onParse(get("{\"code\":0,\"msg\":\"\"}"));
            fail();
        } catch (ParseException e) {
            assertEquals("0", e.getErrorCode());
            assertNull(ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void cutUrlSwitchesBaseUrl() {
        NetUrl.INSTANCE.cutUrl("http://127.0.0.1:8080/");
        NetUrl.INSTANCE.cutUrl();
        // Whatever the no-argument and index 3 calls do, the custom base URL set just before
        // stays, and none of the three calls shows a toast.
        NetUrl.INSTANCE.cutUrl(3);
        assertEquals("http://127.0.0.1:8080/", NetUrl.RXHTTP_BASE_URL);
        assertNull(ShadowToast.getTextOfLatestToast());

        // After index 2, the no-argument call shows the switch message, and index 1 leaves an
        // empty base URL.
        NetUrl.INSTANCE.cutUrl(2);
        NetUrl.INSTANCE.cutUrl();
        assertEquals("已切换到正式域名", ShadowToast.getTextOfLatestToast());
        NetUrl.INSTANCE.cutUrl(1);
        assertEquals("", NetUrl.RXHTTP_BASE_URL);
    }
}
