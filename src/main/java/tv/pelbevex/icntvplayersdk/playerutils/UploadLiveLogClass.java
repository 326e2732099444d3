/*
 * Formats live-playback events as comma-separated records, hands each one to the shared LogPlugin
 * under log type 4, and echoes it to logcat. One process-wide instance holds a play ID. setPlayId
 * creates that ID and copies it to Constants.livePlayId, and every record method appends it as the
 * last field. So setPlayId must run at the start of a session, or records carry the text "null" or
 * the previous session's ID. Each record opens with its node number (21, 22, 23, 24 or 28),
 * followed by fields in a fixed order that the receiver reads by position.
 */
package tv.pelbevex.icntvplayersdk.playerutils;

import android.util.Log;

import tv.pelbevex.icntvplayersdk.Constants;
import tv.pelbevex.icntvplayersdk.plugin.LogPlugin;

public class UploadLiveLogClass {
    private String TAG = "UploadLiveLogClass";
    private static UploadLiveLogClass mUploadLogClass;

    /**
     * Upload type used for every live record; the leading node number, not this value, is what
     * tells the events apart.
     */
    private final static int LOG_NODE_PLAY = 4;

    private UploadLiveLogClass() {
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards, so all
     * callers share one mPlayId.
     */
    public static synchronized UploadLiveLogClass getInstance() {
        if (mUploadLogClass == null) {
            synchronized (UploadLiveLogClass.class) {
                if (mUploadLogClass == null) {
                    mUploadLogClass = new UploadLiveLogClass();

                }
            }
        }

        return mUploadLogClass;
    }

    /**
     * Obtained once when the instance is built; if it is null, each method skips the upload but
     * still writes the logcat line.
     */
    private LogPlugin mLogSdk = LogPlugin.getInstance();

    /**
     * Null until setPlayId first runs; each later call replaces it.
     */
    private String mPlayId;

    public void setPlayId() {
        // Math.random() lies in [0,1), so the product lies in [1000,10000) and the cast truncates
        // it to 1000..9999; e.g. 0.5 gives (4.5+1)*1000 = 5500.
        int number = (int) ((Math.random() * 9 + 1) * 1000);
        mPlayId = System.currentTimeMillis() + "-" + number;
        Log.i(TAG, "setPlayId: mPlayId=" + mPlayId);
        // Also stored in Constants.livePlayId, so after each call this instance and that field
        // hold the same ID.
        Constants.livePlayId = mPlayId;
    }

    /**
     * 直播开始播放日志（节点21）
     * 字段：节点, playBack, 是否快进(2/1), 清晰度(HD为1,否则2), 播放ID
     */
    public void liveUploadLog_N21(String playBack, float vodId, String videoHeight) {
        int state = 21;
        StringBuffer sb = new StringBuffer();
        sb.append(state);
        sb.append(",");//字段之间用","隔离
        sb.append(playBack);
        sb.append(",");
        // Any positive vodId writes 2; zero, a negative value or NaN writes 1.
        sb.append(vodId>0?2:1);
        sb.append(",");
        // Only the exact, case-sensitive string "HD" writes 1; null or anything else writes 2, and
        // calling equals on the literal keeps a null videoHeight from throwing.
        sb.append("HD".equals(videoHeight) ? 1 : 2);//超高
        sb.append(",");
        sb.append(mPlayId);

        if (mLogSdk != null) {
            mLogSdk.logUpload(LOG_NODE_PLAY, sb.toString());
        }
        Log.d(TAG, "liveUploadLog_21-------------->live start log report!" + sb.toString());

    }

    /**
     * 直播停止播放日志（节点22）
     * 字段：节点, playBack, 是否快进(2/1), 清晰度(HD为1,否则2), 播放时长, 播放ID
     */
    public void liveUploadLog_N22(String playBack, int videoTime, float vodId, String videoHeight) {
        int state = 22;
        StringBuffer sb = new StringBuffer();
        sb.append(state);
        sb.append(",");//字段之间用","隔离
        sb.append(playBack);
        sb.append(",");
        sb.append(vodId>0?2:1);
        sb.append(",");
        sb.append("HD".equals(videoHeight) ? 1 : 2);//超高
        sb.append(",");
        // The stop record carries videoTime just before the play ID, giving six fields where the
        // start and buffer records have five.
        sb.append(videoTime);
        sb.append(",");
        sb.append(mPlayId);

        if (mLogSdk != null) {
            mLogSdk.logUpload(LOG_NODE_PLAY, sb.toString());
        }
        Log.d(TAG, "liveUploadLog_22-------------->live stop log reort!" + sb.toString());
    }

    /**
     * 直播缓冲结束日志（节点23）
     * 字段：节点, playBack, 是否快进(2/1), 清晰度(HD为1,否则2), 播放ID
     */
    public void liveUploadLog_N23(String playBack, float vodId, String videoHeight) {
        int state = 23;
        StringBuffer sb = new StringBuffer();
        sb.append(state);
        sb.append(",");//字段之间用","隔离
        sb.append(playBack);
        sb.append(",");
        sb.append(vodId>0?2:1);
        sb.append(",");
        sb.append("HD".equals(videoHeight) ? 1 : 2);//超高
        sb.append(",");
        sb.append(mPlayId);

        if (mLogSdk != null) {
            mLogSdk.logUpload(LOG_NODE_PLAY, sb.toString());
        }
        Log.d(TAG, "liveUploadLog_23-------------->live bufferend log report!" + sb.toString());
    }

    /**
     * 直播真实开始播放日志（节点24）
     * 字段：节点, playBack, 是否快进(2/1), 清晰度(HD为1,否则2), 时间, 播放ID
     */
    public void liveUploadLog_N24(String playBack, float vodId, String videoHeight, long videoTime) {
        int state = 24;
        StringBuffer sb = new StringBuffer();
        sb.append(state);
        sb.append(",");//字段之间用","隔离
        sb.append(playBack);
        sb.append(",");
        sb.append(vodId>0?2:1);
        sb.append(",");
        sb.append("HD".equals(videoHeight) ? 1 : 2);//超高
        sb.append(",");
        // Node 24 carries a long videoTime in the same slot that node 22 uses for its int play
        // time.
        sb.append(videoTime);
        sb.append(",");
        sb.append(mPlayId);

        if (mLogSdk != null) {
            mLogSdk.logUpload(LOG_NODE_PLAY, sb.toString());
        }
        Log.d(TAG, "liveUploadLog_24-------------->live real start log report!" + sb.toString());
    }

    /**
     * 直播缓冲开始日志（节点28）
     * 字段：节点, playBack, 是否快进(2/1), 清晰度(HD为1,否则2), 播放ID
     */
    public void liveUploadLog_N28(String playBack, float vodId, String videoHeight) {
        int state = 28;
        StringBuffer sb = new StringBuffer();
        sb.append(state);
        sb.append(",");//字段之间用","隔离
        sb.append(playBack);
        sb.append(",");
        sb.append(vodId>0?2:1);
        sb.append(",");
        sb.append("HD".equals(videoHeight) ? 1 : 2);//超高
        sb.append(",");
        sb.append(mPlayId);

        if (mLogSdk != null) {
            mLogSdk.logUpload(LOG_NODE_PLAY, sb.toString());
        }
        Log.d(TAG, "liveUploadLog_28-------------->live bufferstart log report!" + sb.toString());
    }
}
