package tv.pelbevex.icntvplayersdk.wrapper;

import android.content.Context;
import android.widget.FrameLayout;

import tv.pelbevex.icntvplayersdk.BasePlayer;
import tv.pelbevex.icntvplayersdk.NewTVLivePlayer;
import tv.pelbevex.icntvplayersdk.NewTVPlayer;
import tv.pelbevex.icntvplayersdk.NewTVPlayerInfo;
import tv.pelbevex.icntvplayersdk.NewTVPlayerInterface;
import tv.pelbevex.icntvplayersdk.PlayerConstants;
import tv.pelbevex.icntvplayersdk.TvDeviceInfo;
import tv.pelbevex.icntvplayersdk.authentication.NewTVAuthentication;
import tv.pelbevex.icntvplayersdk.mediaplayer.PelbevexLive;
import tv.pelbevex.icntvplayersdk.mediaplayer.PelbevexPlayer;

/**
 * The SDK's entry point for callers: it picks the player for the device and the play type.
 */
public class NewTvPlayerWrapper {

    private static NewTvPlayerWrapper mInstance;

    private NewTvPlayerWrapper() {
    }

    /**
     * Created lazily on the first call. The method is synchronized so that concurrent first calls
     * share one instance.
     */
    public static synchronized NewTvPlayerWrapper getInstance() {
        if (mInstance == null) {
            mInstance = new NewTvPlayerWrapper();
        }
        return mInstance;
    }

    /**
     * The ExoPlayer players, drawing on a SurfaceView, where TvDeviceInfo.isSupport() says the
     * device runs them, otherwise the MediaPlayer ones; the live player for play type 1, the VOD
     * player for any other.
     */
    public BasePlayer getPlayer(Context context, FrameLayout frameLayout, NewTVPlayerInfo playerInfo,
                                NewTVPlayerInterface listener, NewTVAuthentication.PlaybackAuthListener authListener,
                                boolean whetherUsingP2P) {
        // A null playerInfo counts as not live and gets the VOD player, which still receives the
        // null.
        boolean live = playerInfo != null && playerInfo.getPlayType() == PlayerConstants.PLAY_TYPE_LIVE;
        // The device check is made first. The play type only chooses between the live and VOD
        // player of the chosen family.
        if (TvDeviceInfo.isSupport()) {
            // Every call builds a new player and the wrapper keeps no reference to it, so
            // releasing it is up to the caller.
            return live
                    ? new NewTVLivePlayer(context, frameLayout, playerInfo, listener, authListener, true, whetherUsingP2P)
                    : new NewTVPlayer(context, frameLayout, playerInfo, listener, authListener, true, whetherUsingP2P);
        }
        return live
                ? new PelbevexLive(context, frameLayout, playerInfo, listener, authListener, whetherUsingP2P)
                : new PelbevexPlayer(context, frameLayout, playerInfo, listener, authListener, whetherUsingP2P);
    }
}
