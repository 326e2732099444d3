/*
 * Receives a play action name plus optional arguments for reporting.
 */
package tv.pelbevex.icntvplayersdk.report;

public interface IReportTarget {
    void report(String playAction, ReportArgv reportArgv);
}
