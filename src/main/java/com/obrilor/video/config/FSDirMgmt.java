package com.obrilor.video.config;

import android.content.Context;

import java.io.File;

/**
 * The engine's folders under the app's files dir: created on first getPath.
 */
public class FSDirMgmt {
    public enum WorkDir {
        ROOT(""), DUMP_P2P("dump/p2p");
        final String sub;

        WorkDir(String sub) {
            this.sub = sub;
        }
    }

    public enum MediaDir {
        MEDIA("media");
        final String sub;

        MediaDir(String sub) {
            this.sub = sub;
        }
    }

    private static final FSDirMgmt mInstance = new FSDirMgmt();
    private File mRoot;

    public static FSDirMgmt getInstance() {
        return mInstance;
    }

    public void init(Context context, String appDir) {
        mRoot = new File(context.getFilesDir(), appDir);
    }

    public String getPath(WorkDir dir) {
        return path(dir.sub);
    }

    public String getPath(MediaDir dir) {
        return path(dir.sub);
    }

    private String path(String sub) {
        File f = new File(mRoot, sub);
        f.mkdirs();
        return f.getAbsolutePath();
    }
}
