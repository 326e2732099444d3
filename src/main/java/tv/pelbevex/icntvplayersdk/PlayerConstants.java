package tv.pelbevex.icntvplayersdk;

public class PlayerConstants {
    //播放类型
    public static final int PLAY_TYPE_VOD = 0;//点播
    public static final int PLAY_TYPE_LIVE = 1;//直播
    //CDN请求失败
    public static final int CDN_FAILED = 10001;

    /**
     * Resize modes 0 to 6 are the only values checkAspectMode accepts.
     */
    public static final int RESIZE_MODE_FIT = 0;

    /**
     * Fixed width, height adaptive, used to fill the video content, while maintaining the video aspect ratio can cause
     cropping video image
     */
    public static final int RESIZE_MODE_FIXED_WIDTH = 1;

    /**
     * Fixed height, width adaptive, used to fill the video content, while maintaining the video aspect ratio can cause
     cropping video image
     */
    public static final int RESIZE_MODE_FIXED_HEIGHT = 2;

    /**
     * The content used to fill the video regardless of the original video aspect ratio will be distorted
     self-adaptive player view port
     */
    public static final int RESIZE_MODE_FILL = 3;

    /**
     * Zoom in or zoom out, to fill the entire play space, at the same time remain the original video aspect ratio, may cause
     cut video image
     */
    public static final int RESIZE_MODE_ZOOM = 4;

    /**
     * The picture is fixed at 4:3, which is suitable for 4:3 video preview, TV normal viewing effect
     */
    public static final int RESIZE_MODE_FOUR_TO_THREE = 5;

    /**
     * The picture is fixed at 16:9, which is suitable for preview of 16:9 video. TV normal viewing effect
     */
    public static final int RESIZE_MODE_SIXTEEN_TO_NINE = 6;

    //使用腾讯云直播P2P
    public static final String APPID = "YOUR_APP_ID";
    /**
     * Values are placeholders to be replaced with real credentials.
     */
    public static final String APPKEY = "YOUR_APP_KEY";
    public static final String APPSECRET = "YOUR_APP_SECRET";

    /**
     * These ad and content type numbers differ from the ones in NewTVPlayerInterface, where
     * pre-roll is 0 and content is 1; do not mix the two sets.
     */
    public static final int TYPE_AD_PRE = 1;//前贴广告类型
    public static final int TYPE_AD_MID = 2;//中插广告类型
    public static final int TYPE_AD_POST = 3;//后贴广告类型
    public static final int TYPE_CONTENT = 4;//正片类型

    //上报目标
    public static final int REPORT_TO_NEWTV = 1;
    public static final int REPORT_TO_SENSORS = 2;


    //p2p使用的代理类型
    public static final int USING_TENCENT_VOD_P2P = 0;//腾讯点播加速
    public static final int USING_TENCENT_LIVE_P2P = 1;//腾讯直播加速
    public static final int USING_XY_VOD_P2P = 2;//迅雷点播加速
    public static final int USING_XY_LIVE_P2P = 3;//迅雷直播加速
    public static final int USING_GEEKER_YUN_VOD_P2P = 4;//极客云点播加速
    public static final int USING_GEEKER_YUN_LIVE_P2P = 5;//极客云直播加速
    /**
     * -1 means P2P is off; 0 to 5 choose the provider and whether it is on demand or live.
     */
    public static final int NOT_USING_P2P = -1;//不使用P2P

    //默认清晰度为*
    public static final String DEFAULT_DEFINITION_FLAG = "*";
}
