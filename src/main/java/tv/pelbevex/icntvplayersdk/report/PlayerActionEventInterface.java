/*
 * Player action callbacks: init, pause, resume, release, and seek with millisecond positions.
 */
package tv.pelbevex.icntvplayersdk.report;

/**
 * 播放器与第三方应用对接,遵循第三方应用统计SDK
 */
public interface PlayerActionEventInterface {

    void onInitEvent();
    void onPauseEvent();
    void onResumeEvent();
    void onSeekEvent(long fromPositionMs, long toPositionMs);
    void onReleaseEvent();
}
