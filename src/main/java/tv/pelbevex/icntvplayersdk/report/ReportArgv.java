/*
 * Empty base for extra report arguments; SeekReportArgv adds seek positions.
 */
package tv.pelbevex.icntvplayersdk.report;

public class ReportArgv {
}
