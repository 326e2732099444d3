/*
 * Listener that DiskCache.init stores and passes on to nativeInit.
 */
package tv.pelbevex.vds.disk;

public interface TaskStateCallback {
    void onStateChange(TaskInfo taskInfo);
}
