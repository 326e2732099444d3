package tv.pelbevex.icntvplayersdk;

import java.util.LinkedHashMap;

/**
 * Interface for player listener, such as onComplete , onError and ...
 */
public interface NewTVPlayerInterface {

    //前贴广告
    int PRE_AD_TYPE = 0;
    //正片
    int CONTENT_TYPE = 1;
    //中插广告
    int MID_AD_TYPE = 3;
    //后贴广告
    int POST_AD_TYPE = 2;
    //广告超时
    int AD_TIMEOUT_TYPE = 0;
    //视频超时
    int VIDEO_TIMEOUT_TYPE = 1;
    //广告开始卡顿回调type
    String ON_BUFFER_START_TYPE_AD = "ADStartBuffer";
    //播放器开始卡顿回调type
    String ON_BUFFER_START_TYPE_VIDEO = "VideoStartBuffer";
    //乐视数据源
    int VIDEO_DATA_SERVICE_TYPE_LETV = 1;
    //自研数据源
    int VIDEO_DATA_SERVICE_TYPE_PELBEVEX = 0;

    //卡顿回调701
    String ON_BUFFER_START_TYPE_701_STATUS = "701";

    //卡顿结束回调702
    String ON_BUFFER_END_TYPE_702_STATUS = "702";


    //SeekTo操作结束，等同卡顿结束
    String ON_BUFFER_END_TYPE_ONSEEKCOMPLETE = "onSeekComplete";
    //广告准备完成
    String ON_BUFFER_END_TYPE_AD_ONPREPARED = "ad_onPrepared";

    //查询审核返回是假
    int CHECK_QUERY_RETURN_FALSE = 123456;

    /**
     * CallBack for preparing
     *
     * @param mapParams the media info of the prepared stream
     */
    void onPrepared(LinkedHashMap<String, String> mapParams);

    /**
     * Default no-op so implementers only override the ad-start callback when needed.
     */
    default void onAdStartPlaying() {

    }


    /**
     * CallBack when Completing
     */
    void onCompletion(int type);

    /**
     * CallBack for error
     */
    void onError(int type, int code, String msg);

    /**
     * CallBack for buffering
     */
    void onBufferStart(String type);

    /**
     * CallBack for bufferend
     */
    void onBufferEnd(String type);

    /**
     * State and code values are passed through without interpretation here.
     */
    void onInfo(int state, int code);

    void onTimeout(int type);

    /**
     * Overload of onBufferStart taking the kind of playback that buffers (PRE_AD_TYPE,
     * CONTENT_TYPE, ...); the default does nothing, unlike the String variant which must be
     * implemented.
     */
    default void onBufferStart(int bufferType){

    }


}
