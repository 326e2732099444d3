package com.obrilor.video.util;

import java.util.Collection;

public class Utils {
    /**
     * Takes any Collection despite the name; null counts as empty.
     */
    public static boolean isEmptyArray(Collection<?> c) {
        return c == null || c.isEmpty();
    }
}
