/*
 * Picks one IReportTarget when constructed and forwards every report call to it unchanged, so a
 * single target serves the adapter's whole life.
 */
package tv.pelbevex.icntvplayersdk.report;

import android.content.Context;

import com.google.android.exoplayer2.util.Log;

import tv.pelbevex.icntvplayersdk.NewTVPlayerInfo;

public class ReportTargetAdapter {

    private static final String TAG = ReportTargetAdapter.class.getSimpleName();
    private IReportTarget mReportTarget;

    public ReportTargetAdapter(Context context, NewTVPlayerInfo newTVPlayerInfo, int reportType){
        this.mReportTarget = createReportTarget(context, newTVPlayerInfo, reportType);
    }

    /**
     * 数据上报到第三方应用端统计SDK
     */
    private IReportTarget createReportTarget(Context context, NewTVPlayerInfo newTVPlayerInfo, int reportType){
        // Only 1 selects NewTVReportTarget; any other value, such as 0 or 2, selects
        // SensorsReportTarget.
        if (reportType == 1){
            Log.i(TAG, "REPORT_TO_NEWTV");
            return new NewTVReportTarget();
        } else {
            Log.i(TAG, "REPORT_TO_SA");
            return new SensorsReportTarget(context, newTVPlayerInfo);
        }
    }

    public void report(String playAction){
        // Actions with no extra data pass a null argument.
        report(playAction, null);
    }

    public void report(String playAction, ReportArgv reportArgv){
        mReportTarget.report(playAction, reportArgv);
    }
}
