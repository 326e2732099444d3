/*
 * Loads the VDS native library and exposes its functions through one shared instance. Building
 * that instance finds the current Application by reflection and hands its ConnectivityManager to
 * native code. Most public methods are direct natives. getVersion and addProgram are Java
 * wrappers: each clears the caller's StringBuffer, calls a private native overload that fills a
 * TransferData, copies its result back and returns the native code unchanged.
 */
package tv.pelbevex.vds;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;

public class VideoDataService {

    /**
     * Created lazily by getInstance and never reset in this class.
     */
    private static VideoDataService instance = null;

    /**
     * 本地点播
     */
    @Deprecated
    public static final int PROGRAM_VOD = 0;
    /**
     * 本地直播(节目单UTC)
     */
    @Deprecated
    public static final int PROGRAM_LIVE = 1;
    /**
     * 文件
     */
    @Deprecated
    public static final int PROGRAM_FILE = 2;

    /**
     * 未知
     */
    public static final int PROGRAM_TYPE_UNKNOWN = 100;
    /**
     * 直连
     */
    public static final int PROGRAM_TYPE_DIRECT = 101;

    /**
     * 视频点播
     */
    public static final int PROGRAM_TYPE_VOD = 102;

    /**
     * 电视直播
     */
    public static final int PROGRAM_TYPE_LIVE = 103;

    /**
     * 电视时移
     */
    public static final int PROGRAM_TYPE_TIMESHIFT = 104;

    /**
     * 视频回看
     */
    public static final int PROGRAM_TYPE_PLAYBACK = 105;

    /**
     * 电视直播-AITV
     */
    public static final int PROGRAM_TYPE_AITV = 106;

    /**
     * 日志等级 - Silent
     */
    public static final int LOG_LEVEL_SILENT = 8;
    /**
     * 日志等级 - Error
     */
    public static final int LOG_LEVEL_ERROR = 6;
    /**
     * 日志等级 - Warn
     */
    public static final int LOG_LEVEL_WARN = 5;
    /**
     * 日志等级 - info
     */
    public static final int LOG_LEVEL_INFO = 4;
    /**
     * 日志等级 - Debug
     */
    public static final int LOG_LEVEL_DEBUG = 3;

    /**
     * 视频清晰度 - 未知
     */
    public static final String VIDEO_DEFINITION_UNKNOWN = "UNKNOWN";
    /**
     * 视频清晰度 - 标清
     */
    public static final String VIDEO_DEFINITION_SD = "SD";
    /**
     * 视频清晰度 - 高清
     */
    public static final String VIDEO_DEFINITION_HD = "HD";
    /**
     * 视频清晰度 - 超清
     */
    public static final String VIDEO_DEFINITION_FHD = "FHD";
    /**
     * 视频清晰度 - 超高清
     */
    public static final String VIDEO_DEFINITION_UHD = "UHD";


    static {
        // Loaded during class initialization, before the constructor calls nativeInitAres.
        System.loadLibrary("VDS");
    }

    private boolean isInit = false;

    private VideoDataService() {
        // Runs once per instance, and getInstance creates at most one.
        this.initAres();
    }

    /**
     * Synchronized on the class, so concurrent first calls still build a single instance.
     */
    public static synchronized VideoDataService getInstance() {
        if (instance == null) {
            instance = new VideoDataService();
        }

        return instance;
    }

    public native int startPlay(String urlStr, LinkedHashMap<String, String> headers);

    public native int stopPlay(String session);

    /**
     * start and stop are both synchronized on the singleton, so they never run at the same time.
     */
    public synchronized native boolean start(String userId, String defaultChannel, String contentManagerUri,
                                             String deviceId, String accesszUri, String statUri, String vmc);

    public synchronized native boolean stop();

    public native void setDebugLevel(int level);

    /**
     * 内容退出通知
     *
     * @return 0成功 其他失败
     */
    public native int removeProgram();

    /**
     * These private natives share their names with the public wrappers below and return text
     * through a TransferData.
     */
    private native int getVersion(TransferData data);

    private native int addProgram(String streamUri, String streamParam, int programType, TransferData data);

    /**
     * 获取版本号
     *
     * @param version
     * @return 0成功 其他失败
     */
    public int getVersion(StringBuffer version) {
        // Pass a non-null buffer to read the version. A null argument is replaced by a local
        // buffer, so the caller gets only the return code.
        if (version == null) {
            version = new StringBuffer();
        }
        // Clearing first keeps earlier text in a reused buffer out of the result.
        version.delete(0, version.length());
        TransferData out = new TransferData();

        int result = getVersion(out);

        // A null native result leaves the buffer empty, and the return code is still passed
        // through.
        if (out.getResult() != null) {
            version.append(out.getResult());
        } else {
            version.append("");
        }

        return result;
    }

    /**
     * 内容添加通知
     *
     * @param streamUri         视频或者直播的Url
     * @param streamManagerType 控制类型--暂时默认
     * @param programType       播放类型(100=未知, 101=直连, 102=视频点播, 103=电视直播, 104=电视时移, 105视频回看, 106电视直播-AITV)
     * @param contentUri        内容id
     * @return 0成功 其他失败
     */
    public int addProgram(String streamUri, String streamManagerType, int programType, StringBuffer contentUri) {
        // Same buffer rules as getVersion; programType takes the PROGRAM_TYPE_ values, for example
        // PROGRAM_TYPE_VOD, which is 102.
        if (contentUri == null) {
            contentUri = new StringBuffer();
        }
        contentUri.delete(0, contentUri.length());
        TransferData out = new TransferData();

        int result = addProgram(streamUri, streamManagerType, programType, out);

        if (out.getResult() != null) {
            contentUri.append(out.getResult());
        } else {
            contentUri.append("");
        }
        return result;
    }


    /**
     * 初始化ares
     */
    private void initAres() {
        try {
            // ActivityThread.currentApplication is reached through reflection, so getInstance
            // needs no Context argument.
            Class mActivityThreadClass = Class.forName("android.app.ActivityThread");
            Method mMethod;
            mMethod = mActivityThreadClass.getMethod("currentApplication");
            Application appContext = (Application) mMethod.invoke(null, (Object[]) null);

            // When no Application is found, nativeInitAres is skipped and the instance is still
            // created.
            if (null != appContext) {
                ConnectivityManager connectivityManager =
                        (ConnectivityManager) appContext.getApplicationContext()
                                .getSystemService(Context.CONNECTIVITY_SERVICE);
                nativeInitAres(connectivityManager);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private native int nativeInitAres(ConnectivityManager connectivityManager);

}
