package com.elvafen.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A player view: what a page's player bridge drives, whatever SDK plays underneath. Status codes
 * and listener calls are the implementation's.
 */
public abstract class BaseMediaPlayer extends FrameLayout {

    public BaseMediaPlayer(Context context) {
        super(context);
    }

    public BaseMediaPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseMediaPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Plays playUrl when given, else the program that the ids name once its play is authorized.
     *
     * @param playType      0 VOD, 1 live
     * @param startPosition where to start, in milliseconds
     */
    public abstract void play(int playType, String columnId, String programContentID, String seriesContentID,
                              int price, String resolution, int startPosition, int duration, String id,
                              String accessToken, String userId, String playUrl);

    public abstract void setStartTime(int startTime);

    public abstract void resume();

    public abstract void pause();

    public abstract void seek(int position);

    public abstract void release();

    public abstract boolean isPlaying();

    public abstract boolean isPrePared();

    public abstract int getDuration();

    public abstract int getCurrentPlayPosition();

    public abstract int getCurrentStatus();

    public abstract void setVideoPlayerListener(IVideoPlayer iVideoPlayer);

    public abstract void setPlayAuthListener(PlayAuthListener playAuthListener);
}
