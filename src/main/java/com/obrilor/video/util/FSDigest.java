package com.obrilor.video.util;

import com.obrilor.fudid.fstring;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FSDigest {
    /**
     * Lower-case hex MD5 of the UTF-8 text.
     */
    public static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // 16 digest bytes become 32 hex characters; lowering the case keeps the output the
            // same whatever case byte2hex uses.
            return fstring.byte2hex(d).toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
