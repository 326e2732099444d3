package tv.pelbevex.icntvplayersdk.playerutils;

import android.util.Log;

import tv.pelbevex.icntvplayersdk.plugin.LogPlugin;

/**
 * Builds comma-separated ad playback records and hands each to the log plugin under type 6; every
 * record starts with its state code (0 start, 1 real start, 2 stop).
 */
public class UploadADLogClass {
    private String TAG = "UploadLogClass";


    /**
     * Set once by getInstance and never cleared, so all callers share one instance.
     */
    private static UploadADLogClass mUploadLogClass;

    private final int AD_LOG_TYPE = 6;
    
    private UploadADLogClass() {
    }

    /**
     * The method is already synchronized, so the inner check only repeats work; either way a
     * single instance is created.
     */
    public static synchronized UploadADLogClass getInstance() {
        if (mUploadLogClass == null) {
            synchronized (UploadADLogClass.class) {
                if (mUploadLogClass == null) {
                    mUploadLogClass = new UploadADLogClass();

                }
            }
        }

        return mUploadLogClass;
    }

    /**
     * Captured once when the singleton is built; if the plugin is null at that moment, every
     * upload from this instance is skipped and only the local debug line is written.
     */
    private LogPlugin mLogSdk = LogPlugin.getInstance();

    /**
     * 记录广告开始播放的日志
     *
     * @param seriesContentId     连续剧主媒资ID
     * @param programContentId    节目媒资ID
     * @param duration            广告时长，为-1时不上报该字段
     * @param mid                 广告的m_mid
     * @param aid                 广告的m_aid
     * @param mtid                素材的m_id
     * @param localCached         1 本地文件，0 网络文件
     */
    public void adUploadLog_N0(String seriesContentId, String programContentId, int duration, String mid,
                               String aid, String mtid, int localCached) {
        // Field order is fixed by position; the receiver has no field names, so inserting or
        // reordering appends shifts every later field.
        int state = 0;
        StringBuffer sb = new StringBuffer();
        sb.append(state);
        sb.append(",");//字段之间用","隔离
        sb.append(seriesContentId);
        sb.append(",");
        sb.append(programContentId);
        sb.append(",");
        // Null strings are appended as the text "null" rather than left empty, keeping the field
        // count stable.
        sb.append(mid);
        sb.append(",");
        sb.append(aid);
        sb.append(",");
        sb.append(mtid);
        // With duration -1 the duration field is dropped entirely, so this record has one field
        // fewer (state,series,program,mid,aid,mtid,localCached) and the receiver must tell the two
        // shapes apart by count.
        if (duration != -1) {
            sb.append(",");
            sb.append(duration);
        }

        sb.append(",");
        sb.append(localCached);

        if (mLogSdk != null) {
            mLogSdk.logUpload(AD_LOG_TYPE, sb.toString());
        }
        Log.d(TAG, "adUploadLog_0-------------->play ad start log report!" + sb.toString());
    }

    /**
     * 记录广告真实开始的日志
     *
     * @param seriesContentId  连续剧主媒资ID
     * @param programContentId 节目媒资ID
     * @param onTime           广告真实播放的时间点
     * @param mid              广告的m_mid
     */
    public void adUploadLog_N1(String seriesContentId, String programContentId, long onTime, String mid,
                               String aid, String mtid) {
        int state = 1;
        StringBuffer sb = new StringBuffer();
        sb.append(state);
        sb.append(",");//字段之间用","隔离
        sb.append(seriesContentId);
        sb.append(",");
        sb.append(programContentId);
        sb.append(",");
        sb.append(mid);
        sb.append(",");
        sb.append(aid);
        sb.append(",");
        sb.append(mtid);
        sb.append(",");
        sb.append(onTime);
        if (mLogSdk != null) {
            mLogSdk.logUpload(AD_LOG_TYPE, sb.toString());
        }
        Log.d(TAG, "adUploadLog_1-------------->play ad real start log report!" + sb.toString());

    }

    /**
     * 记录广告播放结束或停止的日志
     *
     * @param seriesContentId     连续剧主媒资ID
     * @param programContentId    节目媒资ID
     * @param duration            广告时长
     * @param mid                 广告的m_mid
     * @param aid                 广告的m_aid
     * @param mtid                素材的m_id
     * @param localCached         1 本地文件，0 网络文件
     */
    public void adUploadLog_N2(String seriesContentId, String programContentId, int duration, String mid,
                               String aid, String mtid, int localCached) {
        int state = 2;
        StringBuffer sb = new StringBuffer();
        sb.append(state);
        sb.append(",");//字段之间用","隔离
        sb.append(seriesContentId);
        sb.append(",");
        sb.append(programContentId);
        sb.append(",");
        sb.append(mid);
        sb.append(",");
        sb.append(aid);
        sb.append(",");
        sb.append(mtid);
        sb.append(",");
        sb.append(duration);
        sb.append(",");
        sb.append(localCached);

        if (mLogSdk != null) {
            mLogSdk.logUpload(AD_LOG_TYPE, sb.toString());
        }
        Log.d(TAG, "adUploadLog_2-------------->play ad stop log report!" + sb.toString());

    }

}
