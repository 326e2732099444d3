/*
 * Holds the start and end positions of a seek in milliseconds; SensorsReportTarget compares them
 * to call the seek a rewind or a fast forward.
 */
package tv.pelbevex.icntvplayersdk.report;

public class SeekReportArgv extends ReportArgv{
    public SeekReportArgv(long fromPositionMs, long toPositionMs){
        this.fromPositionMs = fromPositionMs;
        this.toPositionMs = toPositionMs;
    }
    public long fromPositionMs;
    public long toPositionMs;

    public long getFromPositionMs() {
        return fromPositionMs;
    }

    public void setFromPositionMs(long fromPositionMs) {
        this.fromPositionMs = fromPositionMs;
    }

    public long getToPositionMs() {
        return toPositionMs;
    }

    public void setToPositionMs(long toPositionMs) {
        this.toPositionMs = toPositionMs;
    }
}
