package com.obrilor.fudid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class FudidTest {

    @Test
    public void createdIdsCheckAndParseBackToTheirFields() throws Exception {
        // Three forms of the create call: type and cid only, with a 32-hex-digit (16-byte) udid,
        // or with a MAC and two further strings.
        String v0 = fudid.create((short) 1, 2134);
        String v1 = fudid.create((short) 3, 3244, "00112233445566778899AABBCCDDEEFF");
        String v2 = fudid.create((short) 4, 3244, "001122334455", "123", "456");
        // Every created ID must pass its own check.
        for (String id : new String[]{v0, v1, v2}) assertTrue(id, fudid.check(id));

        ftype.fudidt p0 = fudid.parse(v0);
        assertEquals(1, p0.getType());
        assertEquals(2134, p0.getCid());
        ftype.fudidt p1 = fudid.parse(v1);
        assertEquals(3, p1.getType());
        assertEquals(3244, p1.getCid());
        assertEquals("00112233445566778899AABBCCDDEEFF", p1.getUDID());
        ftype.fudidt p2 = fudid.parse(v2);
        assertEquals(4, p2.getType());
        assertEquals("001122334455", p2.getMac());
    }

    @Test
    public void unusableInputFallsBackToVersion0AndAChangedIdIsRefused() throws Exception {
        // a 15-byte udid cannot make a version 1 id
        ftype.fudidt p = fudid.parse(fudid.create((short) 3, 7, "00112233445566778899AABBCCDDEE"));
        // The fallback keeps the cid but carries no udid.
        assertEquals(7, p.getCid());
        assertNull(p.getUDID());

        String id = fudid.create((short) 1, 2134);
        // Changing the single character at index 20 must make the whole ID fail.
        String changed = id.substring(0, 20) + (id.charAt(20) == '0' ? '1' : '0') + id.substring(21);
        // A shortened ID and non-hex text are refused too, and parse throws fudidexp for them
        // rather than returning.
        for (String bad : new String[]{changed, id.substring(2), "not hex"}) {
            assertFalse(bad, fudid.check(bad));
            try {
                fudid.parse(bad);
                fail(bad);
            } catch (fudidexp expected) {
            }
        }
    }
}
