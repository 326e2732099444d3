package com.obrilor.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obrilor.video.cookie.FSCookiePolicy;
import com.obrilor.video.mobile.manage.DownloadUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpCookie;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class UrlAndCookieTest {

    @Test
    public void downloadUrlBuildsFspUrls() {
        // The liveUrl arguments appear as ts, sz, td and mn beside the three fixed fields.
        String url = new DownloadUrl().liveUrl("ROOM1", 10, 20, 30, "news").encode();
        assertTrue(url, url.startsWith("fsp://ROOM1|"));
        // Compared as sets, since only the fields matter and not their order.
        assertEquals(new HashSet<>(Arrays.asList("auto=4", "crt=0", "vt=2", "ts=10", "sz=20", "td=30", "mn=news")),
                new HashSet<>(Arrays.asList(url.substring("fsp://ROOM1|".length()).split("\\|"))));
        // An empty DownloadUrl encodes to an empty string, without the fsp prefix.
        assertEquals("", new DownloadUrl().encode());
    }

    @Test
    public void cookiePolicyAcceptsOnlyWhitelistedHosts() {
        // The pattern is matched against the host; the cookie also needs a domain.
        FSCookiePolicy policy = new FSCookiePolicy(Collections.singletonList(".*\\.example\\.com"));
        HttpCookie cookie = new HttpCookie("sid", "1");
        cookie.setDomain(".example.com");
        assertTrue(policy.shouldAccept(URI.create("http://www.example.com/a"), cookie));
        assertFalse(policy.shouldAccept(URI.create("http://www.other.com/a"), cookie));
        // A cookie with no domain is refused even for an allowed host.
        assertFalse(policy.shouldAccept(URI.create("http://www.example.com/a"), new HttpCookie("sid", "1")));
    }
}
