/*
 * Wraps a third-party player SDK in a BaseMediaPlayer view. play builds a player info object from
 * the program, device and login data, then asks the SDK wrapper for a player that draws into an
 * inflated frame container. SDK callbacks become calls on the registered IVideoPlayer and also
 * update the integer playerStatus and the mHadPrepared flag, which the control methods read.
 * resume, pause and seek act only after the prepared callback has set that flag. Each method that
 * calls into the SDK player first logs and returns when none exists yet.
 */
package com.elvafen.weileiottplayer;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elvafen.core.BaseMediaPlayer;
import com.elvafen.core.IVideoPlayer;
import com.elvafen.core.Logger;
import com.elvafen.core.PlayAuthListener;

import java.util.LinkedHashMap;

import tv.pelbevex.icntvplayersdk.BasePlayer;
import tv.pelbevex.icntvplayersdk.NewTVPlayerInfo;
import tv.pelbevex.icntvplayersdk.NewTVPlayerInterface;
import tv.pelbevex.icntvplayersdk.authentication.AuthRequestBean;
import tv.pelbevex.icntvplayersdk.authentication.LoginResultBean;
import tv.pelbevex.icntvplayersdk.authentication.NewTVAuthentication;
import tv.pelbevex.icntvplayersdk.wrapper.NewTvPlayerWrapper;

public class WeiLaiOttPlayer extends BaseMediaPlayer {
    /**
     * Created by initVideoView and null until the first play; each method that reaches the SDK
     * checks it first.
     */
    private BasePlayer mNewTVPlayer;
    private NewTVPlayerInfo mNewTVPlayerInfo;
    private FrameLayout mFrameLayout;
    private ImageView loadingView;
    private AnimationDrawable loadingAnimation;
    private Context context;
    /**
     * Returned by getCurrentStatus. It starts at 6, the same value set on error and release. It
     * becomes 1 on prepare, 2 on buffer end or resume, 3 on pause, 4 on buffering and 5 on
     * completion.
     */
    private int playerStatus = 6;
    private IVideoPlayer iVideoPlayer;
    private PlayAuthListener playAuthListener;
    /**
     * Set only by the prepared callback and cleared on completion, error and release; resume,
     * pause and seek do nothing while it is false.
     */
    protected boolean mHadPrepared = false;
    private int startTime = 0;

    public WeiLaiOttPlayer(Context context) {
        super(context);
        // All three constructors share init, which runs after the superclass constructor so
        // getContext is usable for inflation.
        init(context);
    }

    public WeiLaiOttPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WeiLaiOttPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        Logger.d("WeiLaiOttPlayer,init()");
        this.context = context;

        // With this view as root, the layout is attached to this view and the returned view is
        // this view, so the lookup below searches the inflated children.
        View view = View.inflate(getContext(), R.layout.layout_weilai_video, this);
        mFrameLayout = view.findViewById(R.id.player_view_container);
    }

    /**
     * Runs on every play. It builds a fresh info object, both listeners and an SDK player, then
     * adds the loading image. mFrameLayout from init must already exist. For play types other than
     * 0 and 1, only the play type reaches the SDK.
     */
    private void initVideoView(int playType, String columnId, String programContentID, String seriesContentID, int price, String resolution, int startPosition, int duration, String id, String accessToken, String userId, String playUrl) {
        Logger.d("WeiLaiOttPlayer,initVideoView()");
        mNewTVPlayerInfo = new NewTVPlayerInfo();

        // 播放类型
        mNewTVPlayerInfo.setPlayType(playType);

        // 仅播放类型0和1需要设置参数
        if (playType == 0 || playType == 1) {
            // 设置盒子信息
            mNewTVPlayerInfo.setDeviceId(PublicParams.DEVICEID);
            // The same app key and channel id go into the auth request below, so both paths
            // identify the device the same way.
            mNewTVPlayerInfo.setAppKey(PublicParams.APPKEY);
            mNewTVPlayerInfo.setChanneId(PublicParams.CHANNELID);// 渠道号

            // 设置影片播放需参数
            mNewTVPlayerInfo.setColumnId(columnId);// 栏目ID
            mNewTVPlayerInfo.setSeriesContentID(seriesContentID);// 剧集ID
            mNewTVPlayerInfo.setProgramContentID(programContentID);// 集ID
            mNewTVPlayerInfo.setPrice(price);// 影片价格
            mNewTVPlayerInfo.setResolution(resolution);// 清晰度
            mNewTVPlayerInfo.setStartPosition(startPosition);// 起始播放位置
            mNewTVPlayerInfo.setDuration(duration);// 播放时长
            mNewTVPlayerInfo.setExtend("");// 扩展

            // 有播放地址时直接播放，否则通过鉴权请求获取
            if (!"".equals(playUrl)) {
                // Only a playUrl equal to "" selects the auth branch; a null playUrl is not equal
                // to "" and is passed to setPlayUrl as is.
                Logger.d(String.format("WeiLaiOttPlayer,initVideoView(),setPlayUrl(%s)", playUrl));
                mNewTVPlayerInfo.setPlayUrl(playUrl);
            } else {
                Logger.d("WeiLaiOttPlayer,initVideoView(),use authRequest");
                AuthRequestBean mAuthRequestBean = new AuthRequestBean();
                // The album id is the series id, and id is the caller's id argument, not the
                // program id.
                mAuthRequestBean.albumId = seriesContentID;
                mAuthRequestBean.appKey = PublicParams.APPKEY;
                mAuthRequestBean.carouselFlag = "false";
                mAuthRequestBean.channelId = PublicParams.CHANNELID;
                mAuthRequestBean.id = id;
                mAuthRequestBean.source = "NEWTV";
                // TerminalDTO is an inner class and needs an enclosing instance, so a separate
                // AuthRequestBean is created just to construct it.
                mAuthRequestBean.setTerminalDTO(new AuthRequestBean().new TerminalDTO());
                mNewTVPlayerInfo.setAuthRequestBean(mAuthRequestBean);

                // The caller's access token and user id are wrapped in a login result and handed
                // to the SDK with the request.
                LoginResultBean mLoginResultBean = new LoginResultBean();
                mLoginResultBean.setAccessToken(accessToken);
                mLoginResultBean.setUserId(userId);
                mNewTVPlayerInfo.setLoginResultBean(mLoginResultBean);
            }
        }

        // Each callback logs and then forwards to iVideoPlayer without a null check, so
        // setVideoPlayerListener must run before play.
        NewTVPlayerInterface mNewTVPlayerListener = new NewTVPlayerInterface() {
            @Override
            public void onPrepared(LinkedHashMap<String, String> linkedHashMap) {
                Logger.i("WeiLaiOttPlayer,onPrepared:");
                // The SDK's prepared event is reported as onPreparing. It also sets status 1 and
                // the flag that unlocks resume, pause and seek.
                iVideoPlayer.onPreparing();
                playerStatus = 1;
                mHadPrepared = true;
            }

            @Override
            public void onCompletion(int type) {
                Logger.i("WeiLaiOttPlayer,onCompletion: type=" + type);
                iVideoPlayer.onCompletion();
                mHadPrepared = false;
                playerStatus = 5;
            }

            @Override
            public void onBufferStart(String typeString) {
                Logger.i("WeiLaiOttPlayer,onBufferStart: typeString=" + typeString);
                // Only this string-typed buffering start shows the loading image. The int overload
                // below reports buffering and sets status 4 but leaves the image as it is.
                showLoading(true);
                iVideoPlayer.onPlayingBuffering();
                playerStatus = 4;
            }

            @Override
            public void onBufferEnd(String typeString) {
                Logger.i("WeiLaiOttPlayer,onBufferEnd: typeString=" + typeString);
                // The end of buffering hides the image, reports playing and sets status 2.
                showLoading(false);
                iVideoPlayer.onPlaying();
                playerStatus = 2;
            }

            @Override
            public void onError(int what, int extra, String msg) {
                Logger.i("WeiLaiOttPlayer,onError: what=" + what + " extra=" + extra + " msg=" + msg);
                iVideoPlayer.onError(what, extra);
                playerStatus = 6;
                mHadPrepared = false;
            }

            @Override
            public void onInfo(int what, int extra) {
                Logger.i("WeiLaiOttPlayer,onInfo: what=" + what + ", extra=" + extra);
                // Info code 3 hides the loading image and leaves playerStatus unchanged.
                if (what == 3) {
                    showLoading(false);
                }
            }

            @Override
            public void onTimeout(int type) {
                Logger.i("WeiLaiOttPlayer,onTimeout: type=" + type);
                // The timeout type is forwarded unchanged, and playerStatus is not touched.
                iVideoPlayer.onTimeout(type);
            }

            @Override
            public void onAdStartPlaying() {
                Logger.i("WeiLaiOttPlayer,onAdStartPlaying");
                iVideoPlayer.onAdStartPlaying();
            }

            @Override
            public void onBufferStart(int typeInt) {
                Logger.i("WeiLaiOttPlayer,onBufferStart: typeInt=" + typeInt);
                iVideoPlayer.onPlayingBuffering();
                playerStatus = 4;
            }
        };

        // On success the result is reported as code "0" with a fixed message, and the encrypted
        // string is only logged. On failure the SDK's code and text pass through. Both are dropped
        // while no PlayAuthListener is set.
        NewTVAuthentication.PlaybackAuthListener playbackAuthListener = new NewTVAuthentication.PlaybackAuthListener() {
            @Override
            public void onAuthSuccess(String encrypt) {
                Logger.d("WeiLaiOttPlayer,onAuthSuccess:AesCodec encrypt url=" +encrypt);
                if(playAuthListener != null){
                    playAuthListener.onAuthResult("0", "成功");
                }
            }

            @Override
            public void onAuthFailed(String code, String errorInfo) {
                Logger.d("WeiLaiOttPlayer,onAuthFailed:errorCode="+code+",errorMessage="+errorInfo);
                if(playAuthListener != null){
                    playAuthListener.onAuthResult(code, errorInfo);
                }
            }
        };

        // 创建播放器
        mNewTVPlayer = NewTvPlayerWrapper.getInstance().getPlayer(context, mFrameLayout, mNewTVPlayerInfo, mNewTVPlayerListener, playbackAuthListener, true);

        // The image is created after the player, so it is added to the container after the SDK's
        // views, centered in it.
        loadingView = new ImageView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        loadingView.setLayoutParams(params);
        mFrameLayout.addView(loadingView);

        loadingView.setBackgroundResource(R.drawable.anim_login_start_loading);
        // The cast requires that drawable resource to be an animation list; showLoading starts and
        // stops it.
        loadingAnimation = (AnimationDrawable) loadingView.getBackground();
    }

    /**
     * 展示/隐藏缓冲界面
     * */
    private void showLoading(boolean show){
        // After release both the view and its animation are null, so this check also covers
        // loadingAnimation.
        if(loadingView == null){
            Logger.d("WeiLaiOttPlayer,showLoading(): loadingView is null");
            return;
        }

        if(show){
            Logger.d("WeiLaiOttPlayer,showLoading(): loadingView is showing");
            loadingView.setVisibility(VISIBLE);
            // bringToFront keeps the image above the SDK's views, which share the container.
            loadingView.bringToFront();
            loadingAnimation.start();
        }else{
            Logger.d("WeiLaiOttPlayer,showLoading(): loadingView is hiding");
            // The animation is stopped before the view is hidden, the reverse of the showing
            // order.
            loadingAnimation.stop();
            loadingView.setVisibility(GONE);
        }
    }

    @Override
    public void play(int playType, String columnId, String programContentID, String seriesContentID, int price, String resolution, int startPosition, int duration, String id, String accessToken, String userId, String playUrl) {
        Logger.d(String.format("WeiLaiOttPlayer,play(%d,%s,%s,%s,%d,%s,%d,%d,%s,%s,%s,%s)", playType, columnId, programContentID, seriesContentID, price, resolution, startPosition, duration, id, accessToken, userId, playUrl));
        // Each call builds a new player rather than reusing the previous one.
        initVideoView(playType, columnId, programContentID, seriesContentID, price, resolution, startPosition, duration, id, accessToken, userId, playUrl);
    }

    @Override
    public void setStartTime(int startTime) {
        Logger.d(String.format("WeiLaiOttPlayer,setStartTime(%s)", startTime));
        this.startTime = startTime;
    }

    @Override
    public void resume() {
        Logger.d("WeiLaiOttPlayer,resume()");
        if (mNewTVPlayer == null) {
            Logger.e(8, "播放器对象为null,退出执行");
            return;
        }
        // Status becomes 2 at once, before any SDK callback confirms playback. An unprepared
        // player only produces a warning.
        if (isPrePared()) {
            mNewTVPlayer.startVideo();
            playerStatus = 2;
        } else {
            Logger.w("视频未准备好，不能继续播放");
        }
    }

    @Override
    public void pause() {
        Logger.d("WeiLaiOttPlayer,pause()");
        if (mNewTVPlayer == null) {
            Logger.e(8, "播放器对象为null,退出执行");
            return;
        }
        // The loading image is hidden even when the player is not prepared and the pause is
        // refused.
        showLoading(false);
        if (isPrePared()) {
            mNewTVPlayer.pauseVideo();
            playerStatus = 3;
        } else {
            Logger.w("视频未准备好，不能暂停");
        }
    }

    @Override
    public void seek(int position) {
        Logger.d(String.format("WeiLaiOttPlayer,seek(%s)", position));
        if (mNewTVPlayer == null) {
            Logger.e(8, "播放器对象为null,退出执行");
            return;
        }
        if (isPrePared()) {
            // The position is passed on unchanged, and a seek does not alter playerStatus.
            mNewTVPlayer.seekTo(position);
        } else {
            Logger.w("视频未准备好，不能seek");
        }
    }

    @Override
    public void release() {
        Logger.d("WeiLaiOttPlayer,release()");

        // The loading view is detached first, so this happens whether or not a player exists.
        if(loadingView!=null){
            loadingAnimation = null;
            mFrameLayout.removeView(loadingView);
            loadingView = null;
        }

        if (mNewTVPlayer == null) {
            Logger.e(8, "播放器对象为null,退出执行");
            return;
        }
        mNewTVPlayer.release();
        // Status returns to 6, the initial and error value, and the flag is cleared so resume,
        // pause and seek refuse until a new prepare.
        mHadPrepared = false;
        playerStatus = 6;
    }

    @Override
    public boolean isPlaying() {
        Logger.d("WeiLaiOttPlayer,isPlaying()");
        if (mNewTVPlayer == null) {
            Logger.e(8, "播放器对象为null,退出执行");
            return false;
        }
        // This asks the SDK directly instead of reading playerStatus, so the two can disagree.
        return mNewTVPlayer.isPlaying();
    }

    @Override
    public boolean isPrePared() {
        Logger.d("WeiLaiOttPlayer,isPrePared()");
        return mHadPrepared;
    }

    @Override
    public int getDuration() {
        Logger.d("WeiLaiOttPlayer,getDuration()");
        if (mNewTVPlayer == null) {
            Logger.e(8, "播放器对象为null,退出执行");
            return 0;
        }
        // Returns 0 without a player; otherwise the SDK's value is returned unconverted.
        return mNewTVPlayer.getDuration();
    }

    @Override
    public int getCurrentPlayPosition() {
        Logger.d("WeiLaiOttPlayer,getCurrentPlayPosition()");
        if (mNewTVPlayer == null) {
            Logger.e(8, "播放器对象为null,退出执行");
            return 0;
        }
        return mNewTVPlayer.getCurrentPosition();
    }

    @Override
    public int getCurrentStatus() {
        Logger.d("WeiLaiOttPlayer,getCurrentStatus()");
        // This is the cached code from callbacks and control methods; the SDK is not queried.
        return playerStatus;
    }

    @Override
    public void setVideoPlayerListener(IVideoPlayer iVideoPlayer) {
        Logger.d("WeiLaiOttPlayer,setVideoPlayerListener()");
        this.iVideoPlayer = iVideoPlayer;
    }

    @Override
    public void setPlayAuthListener(PlayAuthListener playAuthListener) {
        Logger.d("WeiLaiOttPlayer,setPlayAuthListener()");
        // Optional. The auth callbacks read this field when they fire, so it can be set or
        // replaced at any time.
        this.playAuthListener = playAuthListener;
    }
}
