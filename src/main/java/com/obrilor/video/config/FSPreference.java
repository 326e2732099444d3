package com.obrilor.video.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The engine's shared preferences ("fs_preference"), opened at init.
 */
public class FSPreference {
    private static final FSPreference mInstance = new FSPreference();
    private SharedPreferences mPrefs;

    public static FSPreference getInstance() {
        return mInstance;
    }

    public void init(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences("fs_preference", Context.MODE_PRIVATE);
    }
}
