package com.elvafen.core;

/**
 * Callbacks a player uses to report its state changes and errors to the caller.
 */
public interface IVideoPlayer {
    /**
     * 当前播放器出错
     * @param reason 出错原因
     */
    void onError(int reason,int errorId);

    /**
     * Called when playback of the current media reaches its end.
     */
    void onCompletion();

    /**
     * 播放中
     */
    void onPlaying();

    /**
     * 广告正在播放
     */
    void onAdStartPlaying();

    /**
     * 视频播放超时
     * @param minute 超时时间
     */
    void onTimeout(int minute);

    /**
     * 播放器准备中
     */
    void onPreparing();

    /**
     * 播放器暂停
     */
    void onPause();
    /**
     * 播放器继续播放
     */
    void onResume();

    /**
     * 播放器销毁
     */
    void onDestroy();

    /**
     * 播放器缓冲
     */
    void onPlayingBuffering();

}
