package com.obrilor.video.cache;

import android.content.Context;

import java.io.File;

/**
 * The engine's cache folder (cacheDir/fscache), made at init.
 */
public class FSCache {
    private static final FSCache mInstance = new FSCache();
    private File mDir;

    public static FSCache getInstance() {
        return mInstance;
    }

    public void init(Context context) {
        mDir = new File(context.getCacheDir(), "fscache");
        mDir.mkdirs();
    }
}
