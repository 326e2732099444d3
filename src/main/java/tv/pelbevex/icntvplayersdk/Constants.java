package tv.pelbevex.icntvplayersdk;

import java.util.concurrent.Semaphore;

/**
 * State that the SDK's players share across instances.
 */
public class Constants {
    /**
     * One permit: a player holds it from the start of its stream setup (auth, P2P, VDS) until its
     * release hands it back, so the next player waits for the previous one.
     */
    public static Semaphore mSemaphoreUnit = new Semaphore(1);
    /**
     * One permit: players tearing down at the same time remove their VDS program one by one.
     */
    public static Semaphore mSemaphoreEnd = new Semaphore(1);
    /**
     * The playing program's decryption key, which the MediaPlayer ad path hands to VDS.
     */
    public static String key;
    /**
     * The video's size over its frame on the MediaPlayer path, the larger of the two being 1.
     */
    public static float mVideoProportionX = 1f;
    /**
     * Example: a 4:3 video in a 16:9 frame gives X 0.75 and Y 1.
     */
    public static float mVideoProportionY = 1f;
    /**
     * The play ids of the current VOD and live sessions, as the log classes set them.
     */
    public static String vodPlayId;
    /**
     * Static fields, so only one VOD and one live play id are held at a time.
     */
    public static String livePlayId;
}
