package tv.pelbevex.icntvplayersdk;

/**
 * What each of the SDK's players (NewTVPlayer, NewTVLivePlayer, PelbevexPlayer, PelbevexLive)
 * offers its caller; NewTvPlayerWrapper hands one out.
 */
public interface BasePlayer {

    void startVideo();

    void pauseVideo();

    void seekTo(long positionMs);

    int getDuration();

    int getCurrentPosition();

    boolean isPlaying();

    boolean isADPlaying();

    void setDataSource(String url);

    /**
     * @param size one of the PlayerConstants.RESIZE_MODE_* values (0 to 6)
     */
    void setVideoSize(int size);

    void setVideoSilent(boolean silent);

    void setVideoFilletRadius(float topRadius, float bottomRadius);

    void takeScreenShot(OnTakeShotListener listener);

    /**
     * Releasing hands back Constants.mSemaphoreUnit, which lets the next player start its setup.
     */
    void release();
}
