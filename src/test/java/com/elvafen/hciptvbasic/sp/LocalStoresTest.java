package com.elvafen.hciptvbasic.sp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elvafen.core.util.Judge;
import com.elvafen.core.util.LocalStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Local stores and helpers. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoresTest {

    @Test
    public void localStoreKeepsVipUserAndPhone() {
        Context c = RuntimeEnvironment.getApplication();
        LocalStore store = LocalStore.getInstance();
        // False before any putIsVip.
        assertFalse(store.getIsVip(c));
        store.putIsVip(true, c);
        store.putUserId("u1", c);
        store.putPhoneNumber("13800000000", c);
        assertTrue(store.getIsVip(c));
        assertEquals("u1", store.getUserId(c));
        assertEquals("13800000000", store.getPhoneNumber(c));
    }

    @Test
    public void clearEmptiesSettingsAndDataButKeepsCookie() {
        SpManager sp = SpManager.INSTANCE;
        sp.saveCookie("sid=1");
        sp.setConsentAgreement();
        // A value put with putAsync can be read back right away through get.
        sp.putAsync("data_entry", "page", 3);
        assertEquals(3, sp.get("data_entry", "page", 0));

        // clear drops settings such as consent and the data entries, but the cookie is kept.
        sp.clear();
        assertEquals(0, sp.get("data_entry", "page", 0));
        assertFalse(sp.getConsentAgreement());
        assertEquals("sid=1", sp.getSaveCookie());
    }

    @Test
    public void pureIpHasNoPath() {
        // Scheme, host and port alone count as a pure IP. Any path makes it false.
        assertTrue(Judge.isPureIp("http://127.0.0.1:8080"));
        assertFalse(Judge.isPureIp("http://127.0.0.1:8080/index.html"));
    }
}
