/*
 * Formats on-demand playback events as comma-separated records, hands each one to the shared
 * LogPlugin under log type 4, and echoes it to logcat. It keeps its own singleton and play ID, and
 * publishes that ID to Constants.vodPlayId. Each record starts with a node number (0, 1, 2, 3, 4,
 * 7, 11, 12, 13 or 18), then playBack and vodId. All nodes but 18 add a duration flag, a quality
 * flag and position; all but 0 and 18 add postion_seek; node 3 adds isFinish and node 7 adds
 * playcount. Every record ends with the play ID, so setPlayId should run before a session's first
 * event.
 */
package tv.pelbevex.icntvplayersdk.playerutils;

import android.util.Log;

import tv.pelbevex.icntvplayersdk.Constants;
import tv.pelbevex.icntvplayersdk.plugin.LogPlugin;

public class UploadVodLogClass {
    private static final String TAG = "UploadVodLogClass";

    private static UploadVodLogClass mUploadLogClass;


    /**
     * Same upload type the live logger uses; the VOD node numbers (0 to 18) do not overlap the
     * live ones (21 to 28), which keeps records from the two loggers apart.
     */
    private final static int LOG_NODE_PLAY = 4;



    private UploadVodLogClass() {
    }

    /**
     * Lazily creates the only instance; later calls return it, so mPlayId is shared by every
     * caller.
     */
    public static synchronized UploadVodLogClass getInstance() {
        if (mUploadLogClass == null) {
            synchronized (UploadVodLogClass.class) {
                if (mUploadLogClass == null) {
                    mUploadLogClass = new UploadVodLogClass();

                }
            }
        }

        return mUploadLogClass;
    }

    /**
     * Fetched when the instance is built; a null value only suppresses the upload, and the logcat
     * line is still written.
     */
    private LogPlugin mLogSdk = LogPlugin.getInstance();

    /**
     * Stays null until setPlayId runs, and until then every record ends with the text "null".
     */
    private String mPlayId;

    public void setPlayId() {
        // Gives a four-digit suffix in 1000..9999: e.g. Math.random() = 0.25 yields (2.25+1)*1000
        // = 3250.
        int number = (int) ((Math.random() * 9 + 1) * 1000);
        // Millisecond timestamp and suffix joined by a dash, such as <millis>-3250, so two calls
        // in the same millisecond are told apart only by the suffix.
        mPlayId = System.currentTimeMillis() + "-" + number;
        Log.i(TAG, "setPlayId: mPlayId=" + mPlayId);
        // Written to Constants.vodPlayId rather than livePlayId, so live and VOD sessions each
        // keep their own ID.
        Constants.vodPlayId = mPlayId;
    }

    /**  0
     * 点播开始日志
     * 字段：节点, playBack, vodId, videoTime>0为1否则0, 清晰度(HD为0,否则1), position, 播放ID
     */
    public void vodPlayLog201T4N0_Start(String playBack, String vodId, Float videoTime,
                                        String videoHeight, long position) {
        int state = 0;
        StringBuffer sb = new StringBuffer();
        sb.append(state);
        sb.append(",");//字段之间用","隔离
        sb.append(playBack);
        sb.append(",");
        sb.append(vodId);
        sb.append(",");
        // videoTime is a boxed Float here, so a null value throws NullPointerException on unboxing
        // before anything is logged; any positive value writes 1, otherwise 0.
        sb.append(videoTime > 0 ? 1 : 0);
        sb.append(",");
        // The encoding runs the other way from the live logger: "HD" writes 0 here, and anything
        // else, including null, writes 1.
        sb.append("HD".equals(videoHeight) ? 0 : 1);//超高
        sb.append(",");
        // Node 0 ends its measurements with position and has no seek field, so its record is one
        // field shorter than the seek, pause and buffer records.
        sb.append(position);
        sb.append(",");
        sb.append(mPlayId);

        if (mLogSdk != null) {
            mLogSdk.logUpload(LOG_NODE_PLAY, sb.toString());
        }
        Log.d(TAG, "vodPlayLog201T4N0_Start-------------->vod start log report!" + sb.toString());
    }

    /**  1
     * 拖动结束日志
     * 字段：节点, playBack, vodId, videoTime>0为1否则0, 清晰度(HD为0,否则1), position, postion_seek, 播放ID
     */
    public void vodPlayLog201T4N1_SeekEnd(String playBack, String vodId, Float videoTime, String view,
                                          long position, long postion_seek) {
        int state = 1;
        StringBuffer sb = new StringBuffer();
        sb.append(state);
        sb.append(",");//字段之间用","隔离
        sb.append(playBack);
        sb.append(",");
        sb.append(vodId);
        sb.append(",");
        // Also a boxed Float, so a null videoTime throws here too; the other methods take a
        // primitive float, which cannot be null.
        sb.append(videoTime > 0 ? 1 : 0);
        sb.append(",");
        sb.append("HD".equals(view) ? 0 : 1);//超高
        sb.append(",");
        sb.append(position);
        sb.append(",");
        // postion_seek sits right after position, which gives eight fields for nodes 1, 2, 4, 11,
        // 12 and 13.
        sb.append(postion_seek);
        sb.append(",");
        sb.append(mPlayId);

        if (mLogSdk != null) {
            mLogSdk.logUpload(LOG_NODE_PLAY, sb.toString());
        }
        Log.d(TAG, "vodPlayLog201T4N1_SeekEnd-------------->seek end log report!" + sb.toString());

    }

    /**  2
     * 暂停结束日志
     * 字段：节点, playBack, vodId, videoTime>0为1否则0, 清晰度(HD为0,否则1), position, postion_seek, 播放ID
     */
    public void vodPlayLog201T4N2_PauseEnd(String playBack, String vodId, float videoTime, String view,
                                           long position, long postion_seek) {
        int state = 2;
        StringBuffer sb = new StringBuffer();
        sb.append(state);
        sb.append(",");//字段之间用","隔离
        sb.append(playBack);
        sb.append(",");
        sb.append(vodId);
        sb.append(",");
        sb.append(videoTime > 0 ? 1 : 0);
        sb.append(",");
        sb.append("HD".equals(view) ? 0 : 1);//超高
        sb.append(",");
        sb.append(position);
        sb.append(",");
        sb.append(postion_seek);
        sb.append(",");
        sb.append(mPlayId);

        if (mLogSdk != null) {
            mLogSdk.logUpload(LOG_NODE_PLAY, sb.toString());
        }
        Log.d(TAG, "vodPlayLog201T4N2_PauseEnd-------------->vod pause end log report!" + sb.toString());
    }

    /**  3
     * 点播结束日志
     * 字段：节点, playBack, vodId, videoTime>0为1否则0, 清晰度(HD为0,否则1), position, postion_seek, 结束方式, 播放ID
     */
    public void vodPlayLog201T4N3_VodEnd(String playBack, String vodId, float videoTime, String view,
                                         long position, long postion_seek, int isFinish) {
        int state = 3;
        StringBuffer sb = new StringBuffer();
        sb.append(state);
        sb.append(",");//字段之间用","隔离
        sb.append(playBack);
        sb.append(",");
        sb.append(vodId);
        sb.append(",");
        sb.append(videoTime > 0 ? 1 : 0);
        sb.append(",");
        sb.append("HD".equals(view) ? 0 : 1);//超高
        sb.append(",");
        sb.append(position);
        sb.append(",");
        sb.append(postion_seek);
        sb.append(",");
        // isFinish goes between postion_seek and the play ID and is written as given, with no
        // range check, making node 3 a nine-field record.
        sb.append(isFinish);
        sb.append(",");
        sb.append(mPlayId);

        if (mLogSdk != null) {
            mLogSdk.logUpload(LOG_NODE_PLAY, sb.toString());
        }
        Log.d(TAG, "vodPlayLog201T4N3_VodEnd-------------->vod end log report!" + sb.toString());
    }

    /**  4
     * 缓冲结束日志
     * 字段：节点, playBack, vodId, videoTime>0为1否则0, 清晰度(HD为0,否则1), position, postion_seek, 播放ID
     */
    public void vodPlayLog201T4N4_BufferEnd(String playBack, String vodId, float videoTime, String view,
                                            long position, long postion_seek) {
        int state = 4;
        StringBuffer sb = new StringBuffer();
        sb.append(state);
        sb.append(",");//字段之间用","隔离
        sb.append(playBack);
        sb.append(",");
        sb.append(vodId);
        sb.append(",");
        sb.append(videoTime > 0 ? 1 : 0);
        sb.append(",");
        sb.append("HD".equals(view) ? 0 : 1);//超高
        sb.append(",");
        sb.append(position);
        sb.append(",");
        sb.append(postion_seek);
        sb.append(",");
        sb.append(mPlayId);

        if (mLogSdk != null) {
            mLogSdk.logUpload(LOG_NODE_PLAY, sb.toString());
        }
        Log.d(TAG, "vodPlayLog201T4N4_BufferEnd-------------->vod bufferend log report!" + sb.toString());
    }

    /**  7
     * 点播真实开始日志
     * 字段：节点, playBack, vodId, videoTime>0为1否则0, 清晰度(HD为0,否则1), position, postion_seek, playcount, 播放ID
     */
    public void vodPlayLog201T4N7_VodStart(String playBack, String vodId, float videoTime, String view,
                                           long position, long postion_seek, long playcount) {
        int state = 7;
        StringBuffer sb = new StringBuffer();
        sb.append(state);
        sb.append(",");//字段之间用","隔离
        sb.append(playBack);
        sb.append(",");
        sb.append(vodId);
        sb.append(",");
        sb.append(videoTime > 0 ? 1 : 0);
        sb.append(",");
        sb.append("HD".equals(view) ? 0 : 1);//超高
        sb.append(",");
        sb.append(position);
        sb.append(",");
        sb.append(postion_seek);
        sb.append(",");
        // playcount takes the slot that isFinish uses in node 3, so a receiver must read the node
        // number first to interpret field eight.
        sb.append(playcount);
        sb.append(",");
        sb.append(mPlayId);

        if (mLogSdk != null) {
            mLogSdk.logUpload(LOG_NODE_PLAY, sb.toString());
        }
        Log.d(TAG, "vodPlayLog201T4N7_VodStart-------------->vod real start log report!" + sb.toString());
    }

    /**  11
     * 拖动开始日志
     * 字段：节点, playBack, vodId, videoTime>0为1否则0, 清晰度(HD为0,否则1), position, postion_seek, 播放ID
     */
    public void vodPlayLog201T4N11_SeekStart(String playBack, String vodId, float videoTime, String view,
                                             long position, long postion_seek) {
        int state = 11;
        StringBuffer sb = new StringBuffer();
        sb.append(state);
        sb.append(",");//字段之间用","隔离
        sb.append(playBack);
        sb.append(",");
        sb.append(vodId);
        sb.append(",");
        sb.append(videoTime > 0 ? 1 : 0);
        sb.append(",");
        sb.append("HD".equals(view) ? 0 : 1);//超高
        sb.append(",");
        sb.append(position);
        sb.append(",");
        sb.append(postion_seek);
        sb.append(",");
        sb.append(mPlayId);

        if (mLogSdk != null) {
            mLogSdk.logUpload(LOG_NODE_PLAY, sb.toString());
        }
        Log.d(TAG, "vodPlayLog201T4N11_SeekStart-------------->seek start log report!" + sb.toString());
    }

    /**  12
     * 暂停开始日志
     * 字段：节点, playBack, vodId, videoTime>0为1否则0, 清晰度(HD为0,否则1), position, postion_seek, 播放ID
     */
    public void vodPlayLog201T4N12_PauseStart(String playBack, String vodId, float videoTime, String view,
                                              long position, long postion_seek) {
        int state = 12;
        StringBuffer sb = new StringBuffer();
        sb.append(state);
        sb.append(",");//字段之间用","隔离
        sb.append(playBack);
        sb.append(",");
        sb.append(vodId);
        sb.append(",");
        sb.append(videoTime > 0 ? 1 : 0);
        sb.append(",");
        sb.append("HD".equals(view) ? 0 : 1);//超高
        sb.append(",");
        sb.append(position);
        sb.append(",");
        sb.append(postion_seek);
        sb.append(",");
        sb.append(mPlayId);

        if (mLogSdk != null) {
            mLogSdk.logUpload(LOG_NODE_PLAY, sb.toString());
        }
        Log.d(TAG, "vodPlayLog201T4N12_PauseStart-------------->vod pause start log report!" + sb.toString());
    }

    /**  13
     * 缓冲开始日志
     * 字段：节点, playBack, vodId, videoTime>0为1否则0, 清晰度(HD为0,否则1), position, postion_seek, 播放ID
     */
    public void vodPlayLog201T4N13_BufferStart(String playBack, String vodId, float videoTime, String view,
                                               long position, long postion_seek) {
        int state = 13;
        StringBuffer sb = new StringBuffer();
        sb.append(state);
        sb.append(",");//字段之间用","隔离
        sb.append(playBack);
        sb.append(",");
        sb.append(vodId);
        sb.append(",");
        sb.append(videoTime > 0 ? 1 : 0);
        sb.append(",");
        sb.append("HD".equals(view) ? 0 : 1);//超高
        sb.append(",");
        sb.append(position);
        sb.append(",");
        sb.append(postion_seek);
        sb.append(",");
        sb.append(mPlayId);

        // The upload is attempted before the logcat line, so logcat shows the record whether or
        // not a plugin is present.
        if (mLogSdk != null) {
            mLogSdk.logUpload(LOG_NODE_PLAY, sb.toString());
        }
        Log.d(TAG, "vodPlayLog201T4N13_BufferStart-------------->vod bufferstart log report!" + sb.toString());
    }


    /**  18
     * 真实播放时长日志
     * 字段：节点, playBack, vodId, postion, 播放ID
     */
    public void vodPlayLog201T4N18_RealDuration(String playBack, String vodId, long postion) {
        int state = 18;
        StringBuffer sb = new StringBuffer();
        sb.append(state);
        sb.append(",");//字段之间用","隔离
        sb.append(playBack);
        sb.append(",");
        sb.append(vodId);
        sb.append(",");
        // Node 18 drops the flags and the seek offset and has five fields: node, playBack, vodId,
        // postion and play ID.
        sb.append(postion);
        sb.append(",");
        sb.append(mPlayId);

        if (mLogSdk != null) {
            mLogSdk.logUpload(LOG_NODE_PLAY, sb.toString());
        }
        Log.d(TAG, "vodPlayLog201T4N18_RealDuration-------------->vod realDuration log report!" + sb.toString());
    }

}
