package tv.newtv.ottsdk.common;

import java.io.File;

public class utils {

    /**
     * Makes the folder and its parents; true when it exists afterwards.
     */
    public static boolean createDir(String path) {
        File dir = new File(path);
        // Also false when a file, not a folder, already holds the path.
        return dir.isDirectory() || dir.mkdirs();
    }
}
