/*
 * Report target that ReportTargetAdapter creates when the report type is 1.
 */
package tv.pelbevex.icntvplayersdk.report;

public class NewTVReportTarget implements IReportTarget {
    @Override
    public void report(String playAction, ReportArgv reportArgv) {
    }
}
