/*
 * Connects a WebView page to a native video view that sits over or under it in the activity's
 * window. The page calls the @JavascriptInterface methods with JSON or integer arguments; these
 * are parsed, clamped against the screen size read once at construction, and applied to a single
 * VideoWindowView that is added to the activity's decor view. Player callbacks go back to the page
 * as javascript: calls to onPlayerStatus, onPlayerInfo and onPlayerError. Bridge methods run on
 * WebView's own bridge thread, so view work is posted to the main thread through the activity's
 * lifecycleScope. play must attach the view before change can succeed, and stop detaches it again.
 */
package org.velmero.videoview

import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ScreenUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.velmero.videoview.util.LogUtil
import org.velmero.videoview.util.VerifyScreenSize
import org.velmero.videoview.video.InterVideoPlayer
import org.velmero.videoview.video.MessageCode
import org.velmero.videoview.video.PlayerToJsInterface
import org.velmero.videoview.web.JsUtil
import java.util.Locale

/**
 * Every bridge call except the getters needs context to be an AppCompatActivity. Where it is cast
 * without a check, a failed cast is caught and reported as EXCEPTION_ERROR.
 */
internal class PlayerToJS(private val context: Context, private val webView: WebView) :
    PlayerToJsInterface {
    /**
     * Created once and reused by every play and stop. A null parent is how the class tells whether
     * the view is currently in the window.
     */
    private val videoPlayerView: VideoWindowView
    /**
     * Read once in init and then used as the bounds for every position and size check. They are
     * not refreshed later.
     */
    private var screenWidth: Int = 0
    private var screenHeight: Int = 0

    companion object {
        /**
         * The %s placeholders take plain integers, so a status call becomes, for example,
         * onPlayerStatus(2).
         */
        private const val JS_PLAYER_STATUS = "javascript:onPlayerStatus(%s)"
        private const val JS_EVENT_PLAY_INFO = "javascript:onPlayerInfo(%s,%s)"
        private const val JS_EVENT_PLAYERROR = "javascript:onPlayerError(%s,%s)"
    }

    init {
        videoPlayerView = VideoWindowView(context)
        screenWidth = ScreenUtils.getScreenWidth()
        screenHeight = ScreenUtils.getScreenHeight()
        // Maps player callbacks to the status codes listed under getPlayerStatus: preparing 1,
        // playing 2, pause 3, resume 4, buffering 5, completion 6.
        videoPlayerView.setVideoPlayerListener(object : InterVideoPlayer {
            override fun onPreparing() {
                LogUtil.i()
                executePlayStatusEvent(1)
            }

            override fun onPlaying() {
                LogUtil.i()
                executePlayStatusEvent(2)
            }

            override fun onInfo(what: Int, extra: Int) {
                LogUtil.i()
                val logMessage = String.format("PlayerToJS,onPlayerInfo(%s,%s)", what, extra)
                LogUtil.i(logMessage)
                // Both codes are formatted with %s. For example, what=701 and extra=0 give
                // onPlayerInfo(701,0).
                val js = String.format(JS_EVENT_PLAY_INFO, what, extra)
                JsUtil.evaluateJavascript(context, webView, js)
            }

            override fun onResume() {
                LogUtil.i()
                executePlayStatusEvent(4)
            }

            override fun onPause() {
                LogUtil.i()
                executePlayStatusEvent(3)
            }

            override fun onPlayingBuffering() {
                LogUtil.i()
                executePlayStatusEvent(5)
            }

            override fun onCompletion() {
                LogUtil.i()
                executePlayStatusEvent(6)
            }

            override fun onError(what: Int, extra: Int) {
                LogUtil.i()
                val logMessage = String.format("PlayerToJS,onPlayerError(%s,%s)", what, extra)
                LogUtil.i(logMessage)
                val js = String.format(JS_EVENT_PLAYERROR, what, extra)
                JsUtil.evaluateJavascript(context, webView, js)
            }

            // Destruction is not reported to the page.
            override fun onDestroy() {

            }
        })
    }

    /**
     * 播放视频
     * @param playParamJson 视频播放参数
     * @return 状态码
     */
    @JavascriptInterface
    override fun play(playParamJson: String?): Int {
        LogUtil.i(playParamJson)
        return try {
            // If the JSON is malformed, or parsing yields null, the later field access throws and
            // the catch returns EXCEPTION_ERROR.
            val videoData = GsonUtils.fromJson(playParamJson, VideoPlayerData::class.java)
            // A missing or blank url is rejected with PARAM_ERROR before any view work is
            // scheduled.
            if (videoData.url.isNullOrBlank()) {
                LogUtil.i("playUrl is null")
                return MessageCode.PARAM_ERROR.code
            }
            val playUrl = videoData.url ?: ""
            val seekTime = videoData.seek_time ?: 0
            val startX = videoData.x ?: 0
            val startY = videoData.y ?: 0
            // When the page gives no size, the window defaults to 1280x720 before clamping.
            val realWidth = videoData.width ?: 1280
            val realHeight = videoData.height ?: 720
            val isTop = videoData.is_top

            // The status code from videoPlay becomes the result returned to the page.
            videoPlay(playUrl, seekTime, startX, startY, realWidth, realHeight, isTop)
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtil.i(e.message)
            MessageCode.EXCEPTION_ERROR.code
        }
    }

    /**
     * 调整视频窗口
     * @param changeParamJson 视频修改参数
     * @return 状态码
     */
    @JavascriptInterface
    override fun change(changeParamJson: String?): Int {
        LogUtil.i()
        return try {
            // Uses the same defaults as play (origin 0,0 and size 1280x720) for any field the JSON
            // leaves out.
            val changeVideoData =
                GsonUtils.fromJson(changeParamJson, ChangeVideoData::class.java)
            val startX = changeVideoData.x ?: 0
            val startY = changeVideoData.y ?: 0
            val realWidth = changeVideoData.width ?: 1280
            val realHeight = changeVideoData.height ?: 720
            videoChange(startX, startY, realWidth, realHeight)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            MessageCode.EXCEPTION_ERROR.code
        }
    }

    /**
     * 暂停
     * @return 状态码
     */
    @JavascriptInterface
    override fun pause(): Int {
        LogUtil.i()
        return try {
            (context as AppCompatActivity).lifecycleScope.launch(Dispatchers.Main) {
                videoPlayerView.pauseVideo()
            }
            MessageCode.SUCCESS.code
        } catch (e: Exception) {
            e.printStackTrace()
            MessageCode.EXCEPTION_ERROR.code
        }
    }

    /**
     * 播放， pause()执行之后再执行
     * @return 状态码
     */
    @JavascriptInterface
    override fun resume(): Int {
        LogUtil.i()
        return try {
            (context as AppCompatActivity).lifecycleScope.launch(Dispatchers.Main) {
                videoPlayerView.resumeVideo()
            }
            MessageCode.SUCCESS.code
        } catch (e: Exception) {
            e.printStackTrace()
            MessageCode.EXCEPTION_ERROR.code
        }
    }

    /**
     * 停止播放
     * @return 状态码
     */
    @JavascriptInterface
    override fun stop(): Int {
        LogUtil.i()
        return try {
            destroyVideo()
            MessageCode.SUCCESS.code
        } catch (e: Exception) {
            e.printStackTrace()
            MessageCode.EXCEPTION_ERROR.code
        }
    }

    /**
     * 拖动进度条
     * @param msec 进度时间位置
     * @return 状态码
     */
    @JavascriptInterface
    override fun seek(msec: Int): Int {
        LogUtil.i()
        return try {
            // Negative positions get PARAM_ERROR. msec is passed on unchanged, while play's
            // seek_time is in seconds and gets multiplied.
            if (msec < 0) {
                return MessageCode.PARAM_ERROR.code
            }
            (context as AppCompatActivity).lifecycleScope.launch(Dispatchers.Main) {
                videoPlayerView.seekToTime(msec)
            }
            MessageCode.SUCCESS.code
        } catch (e: Exception) {
            e.printStackTrace()
            MessageCode.EXCEPTION_ERROR.code
        }
    }

    /**
     * 获取视频播放器状态
     * @return 播放器状态
     * 1 准备中
     * 2 正在播放
     * 3 暂停
     * 4 恢复
     * 5 缓冲中
     * 6 播放结束
     */
    @JavascriptInterface
    override fun getPlayerStatus(): Int {
        LogUtil.i()
        // Unlike the commands, the three getters read the view directly on the calling thread and
        // do not post to the main thread.
        return videoPlayerView.getCurrentVideoStatus()
    }

    /**
     * 获取当前视频总时长
     */
    @JavascriptInterface
    override fun getDuration(): Int {
        LogUtil.i()
        return videoPlayerView.getVideoDuration()
    }

    /**
     * 获取当前视频播放时长
     */
    @JavascriptInterface
    override fun getCurrentPlayTime(): Int {
        LogUtil.i()
        // The position is read twice, so the logged value and the returned value can differ
        // slightly during playback.
        LogUtil.i(videoPlayerView.getCurrentVideoPosition())
        return videoPlayerView.getCurrentVideoPosition()
    }

    /**
     * 播放
     * @param playUrl       播放地址
     * @param seekTime      播放位置
     * @return 状态代码
     */
    private fun videoPlay(
        playUrl: String,
        seekTime: Int,
        startX: Int,
        startY: Int,
        realWidth: Int,
        realHeight: Int,
        isTop: Boolean
    ): Int {
        return try {
            LogUtil.i(
                String.format(
                    Locale.getDefault(),
                    "playUrl:%s, startX:%d,startY:%d,width:%d,height:%d"
                    , playUrl, startX, startY, realWidth, realHeight
                )
            )
            // Negative coordinates are raised to 0 before the VerifyScreenSize check against the
            // stored screen bounds. Width and height get that check with no zero floor.
            val fixStartX =
                VerifyScreenSize.verifyWidth(if (startX < 0) 0 else startX, screenWidth, 0)
            val fixStartY =
                VerifyScreenSize.verifyHeight(if (startY < 0) 0 else startY, screenHeight, 0)
            val fixWidth = VerifyScreenSize.verifyWidth(realWidth, screenWidth, 0)
            val fixHeight = VerifyScreenSize.verifyHeight(realHeight, screenHeight, 0)

            //转化秒为毫秒
            val fixSeekTime = if (seekTime < 0) {
                0
            } else {
                seekTime * 1000
            }

            LogUtil.i(fixStartX, fixStartY, fixWidth, fixHeight)
            // Without an activity there is no window to attach to, so nothing is scheduled and
            // EXCEPTION_ERROR is returned.
            if (context is AppCompatActivity) {
                // The steps run in order: lay out and attach the view, set the start offset, then
                // play. Focus is then handed back to the WebView.
                context.lifecycleScope.launch(Dispatchers.Main) {
                    //初始化视频
                    initVideoParamsIfNoInit(fixStartX, fixStartY, fixWidth, fixHeight, isTop)
                    videoPlayerView.setStartTime(fixSeekTime)
                    videoPlayerView.play(playUrl)
                    webView.requestFocus()
                }
                // Returned before the coroutine runs, so later failures in it are not reported
                // here.
                MessageCode.SUCCESS.code
            } else {
                LogUtil.i("activity get failed")
                MessageCode.EXCEPTION_ERROR.code
            }
        } catch (e: Exception) {
            e.printStackTrace()
            MessageCode.EXCEPTION_ERROR.code
        }
    }

    /**
     * 初始化参数
     * @param newRealX 当前屏幕x值
     * @param newRealY 当前屏幕y值
     * @param newRealWidth 屏幕宽
     * @param newRealHeight 屏幕高
     */
    private fun initVideoParamsIfNoInit(
        newRealX: Int,
        newRealY: Int,
        newRealWidth: Int,
        newRealHeight: Int,
        isTop: Boolean
    ) {
        LogUtil.i(newRealX, newRealY, newRealWidth, newRealHeight)
        // Fresh layout params are set on every play, so playing again while already attached still
        // moves and resizes the window.
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.width = newRealWidth
        layoutParams.height = newRealHeight
        videoPlayerView.layoutParams = layoutParams
        // 播放器所在的位置
        videoPlayerView.x = newRealX.toFloat()
        videoPlayerView.y = newRealY.toFloat()

        // 添加视频播放控件
        if (videoPlayerView.parent == null) {
            ((context as AppCompatActivity).window.decorView as ViewGroup).addView(
                videoPlayerView,
                if (isTop) 1 else 0// 0:底层 1:顶层
            )
        }
    }

    /**
     * 视频窗口修改
     * @param newStartX 当前屏幕x值
     * @param newStartY 当前屏幕y值
     * @param changewidth 屏幕宽
     * @param changeheight 屏幕高
     */
    private fun videoChange(newStartX: Int, newStartY: Int, changewidth: Int, changeheight: Int): Int {
        LogUtil.i()
        // 打开某个页面时，播放器尚未初始化，请稍后重试
        if (videoPlayerView.parent == null) {
            LogUtil.w()
            return MessageCode.PLAYER_NO_INIT.code
        }
        //计算参数,为踢除非正确的数值
        val fixNewStartX = VerifyScreenSize.verifyWidth(newStartX, screenWidth, 0)
        val fixNewStartY = VerifyScreenSize.verifyHeight(newStartY, screenHeight, 0)
        val fixWidth = VerifyScreenSize.verifyWidth(changewidth, screenWidth, 0)
        val fixHeight = VerifyScreenSize.verifyHeight(changeheight, screenHeight, 0)

        //获取播放器当前属性
        val currentLeft = videoPlayerView.x
        val currentTop = videoPlayerView.y
        val currentWidth = videoPlayerView.width
        val currentHeight = videoPlayerView.height

        (context as AppCompatActivity).lifecycleScope.launch(Dispatchers.Main) {
            // The status from animChanged is discarded because it runs inside the coroutine.
            // videoChange has already returned SUCCESS by then.
            animChanged(
                currentLeft.toInt(), fixNewStartX,
                currentTop.toInt(), fixNewStartY,
                currentWidth, fixWidth, currentHeight, fixHeight
            )
        }
        return MessageCode.SUCCESS.code
    }

    /**
     * 属性动画播放
     * @param left left start value
     * @param nleft left end value
     * @param top top start value
     * @param ntop top end value
     * @param width width start value
     * @param nwidth width end value
     * @param height height start value
     * @param nheight height end value
     */
    private fun animChanged(
        left: Int, nleft: Int,
        top: Int, ntop: Int,
        width: Int, nwidth: Int,
        height: Int, nheight: Int
    ): Int {
        return try {
            LogUtil.i(left, nleft, top, ntop, width, nwidth, height, nheight)
            // These are only keys for the PropertyValuesHolders. A plain ValueAnimator does not
            // set view properties itself; the update listener applies each value by hand.
            val leftName = "x"
            val topName = "y"
            val widthName = "width"
            val heightName = "height"
            val animator = ValueAnimator()

            val lefta: PropertyValuesHolder = PropertyValuesHolder.ofFloat(
                leftName,
                left.toFloat(),
                nleft.toFloat()
            )
            val topa: PropertyValuesHolder = PropertyValuesHolder.ofFloat(
                topName,
                top.toFloat(),
                ntop.toFloat()
            )
            val widtha: PropertyValuesHolder = PropertyValuesHolder.ofInt(
                widthName,
                width,
                nwidth
            )
            val heighta: PropertyValuesHolder = PropertyValuesHolder.ofInt(
                heightName,
                height,
                nheight
            )
            animator.setValues(lefta, topa, widtha, heighta)
            // 200 ms with linear timing. For a width change from 640 to 1280, the frame at 100 ms
            // gets about 960.
            animator.duration = 200
            animator.interpolator = LinearInterpolator()
            // Each frame builds new layout params from the animated width and height, then moves
            // the view to the animated x and y. The size and position therefore change together.
            animator.addUpdateListener { valueAnimator ->
                val nwidth = valueAnimator.getAnimatedValue(widthName) as Int
                val nheight = valueAnimator.getAnimatedValue(heightName) as Int
                val layoutParams =
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
                    )
                layoutParams.width = nwidth
                layoutParams.height = nheight
                videoPlayerView.layoutParams = layoutParams

                videoPlayerView.x = valueAnimator.getAnimatedValue(leftName) as Float
                videoPlayerView.y = valueAnimator.getAnimatedValue(topName) as Float
            }
            animator.start()
            // SUCCESS means only that the animation started.
            MessageCode.SUCCESS.code
        } catch (e: Exception) {
            e.printStackTrace()
            MessageCode.EXCEPTION_ERROR.code
        }
    }

    /**
     * 销毁视频
     */
    private fun destroyVideo() {
        try {
            LogUtil.i()
            // If the view is not attached, or there is no activity, only a warning is logged. stop
            // still returns SUCCESS in that case.
            if ((videoPlayerView.parent != null) && (context is AppCompatActivity)) {
                context.lifecycleScope.launch(Dispatchers.Main) {
                    // The player is released before its view is removed from the decor view. The
                    // surrounding try covers only the scheduling of this work.
                    videoPlayerView.releaseVideo()
                    (context.window.decorView as ViewGroup).removeView(videoPlayerView)
                }
            } else {
                LogUtil.w("videoPlayerView is null")
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 发送播放状态事件
     * @param statusCode 状态吗
     */
    private fun executePlayStatusEvent(statusCode: Int) {
        LogUtil.i()
        // Formats the numeric code into an onPlayerStatus call and passes it to JsUtil to run in
        // the page.
        JsUtil.evaluateJavascript(context, webView, String.format(JS_PLAYER_STATUS, statusCode))
    }
}
