package com.elvafen.core;

/**
 * Receives the result of a playback authorization check.
 */
public interface PlayAuthListener {
    /**
     * 播放验证结果
     *
     * @param process 进度
     * @param data     数据
     */
    void onAuthResult(String process, String data);
}
