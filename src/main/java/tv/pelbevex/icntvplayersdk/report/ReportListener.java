/*
 * Turns player callbacks into action strings and forwards them to one ReportTargetAdapter, built
 * in the constructor from the context, player info and report type. Init, prepare, pause and
 * resume send "play", "playTure", "pause" and "playContinue". A seek sends "seekTo" with its
 * positions. Release, any error, completion of render 1 and timeout of type 1 each send "stop",
 * while buffer, info and ad callbacks only log or do nothing.
 */
package tv.pelbevex.icntvplayersdk.report;

import android.content.Context;

import com.google.android.exoplayer2.util.Log;

import java.util.LinkedHashMap;

import tv.pelbevex.icntvplayersdk.NewTVPlayerInfo;
import tv.pelbevex.icntvplayersdk.NewTVPlayerInterface;

public class ReportListener implements NewTVPlayerInterface, PlayerActionEventInterface {
    private static final String TAG = "ReportListener";
    private ReportTargetAdapter mReportTargetAdapter;

    public ReportListener(Context context, NewTVPlayerInfo newTVPlayerInfo, int reportType){
        mReportTargetAdapter = new ReportTargetAdapter(context, newTVPlayerInfo, reportType);
    }
    @Override
    public void onBufferStart(int bufferType) {

    }

    @Override
    public void onBufferStart(String type) {
        Log.d(TAG, "Report to sensors onBufferStart....");
    }

    @Override
    public void onBufferEnd(String type) {
        Log.d(TAG, "Report to sensors onBufferEnd....");
    }

    @Override
    public void onInfo(int what, int extra) {

    }

    @Override
    public void onAdStartPlaying() {

    }

    @Override
    public void onPrepared(LinkedHashMap<String, String> bitRateUrls) {
        Log.d(TAG, "Report to sensors onPrepared....");
        // Sent on every prepare, not only the first; the spelling "playTure" is what
        // SensorsReportTarget compares against.
        mReportTargetAdapter.report("playTure");
    }

    @Override
    public void onCompletion(int renderId) {
        Log.d(TAG, "Report to sensors onCompletion....");

        // Completion of any render id other than 1 sends nothing, so the session stays open.
        if (renderId == 1){
            mReportTargetAdapter.report("stop");
        }
    }

    @Override
    public void onError(int renderId, int what, String msg) {
        Log.d(TAG, "Report to sensors onError....");
        // Unlike completion and timeout, an error ends the session whatever its render id.
        mReportTargetAdapter.report("stop");
    }

    @Override
    public void onTimeout(int type) {
        Log.d(TAG, "Report to sensors onTimeout....");
        // Timeouts of any other type are only logged.
        if (type == 1){
            mReportTargetAdapter.report("stop");
        }
    }


    //播放器PlayerActionEventInterface
    @Override
    public void onInitEvent() {
        Log.d(TAG, "Report to sensors onInitEvent....");
        mReportTargetAdapter.report("play");
    }

    @Override
    public void onPauseEvent() {
        Log.d(TAG, "Report to sensors onPauseEvent....");
        mReportTargetAdapter.report("pause");
    }

    @Override
    public void onResumeEvent() {
        Log.d(TAG, "Report to sensors onResumeEvent....");
        mReportTargetAdapter.report("playContinue");
    }

    @Override
    public void onSeekEvent(long fromPositionMs, long toPositionMs) {
        Log.d(TAG, "Report to sensors onSeekEvent, " +
                "fromPositionMs = [" + fromPositionMs + "], " +
                "toPositionMs = [" + toPositionMs + "]");
        // The positions travel as a SeekReportArgv because SensorsReportTarget casts the argument
        // to that type.
        ReportArgv reportArgv = new SeekReportArgv(fromPositionMs, toPositionMs);
        mReportTargetAdapter.report("seekTo", reportArgv);
    }

    @Override
    public void onReleaseEvent() {
        Log.d(TAG, "Report to sensors onReleaseEvent....");
        mReportTargetAdapter.report("stop");
    }


}
