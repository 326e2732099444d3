/*
 * Wraps the platform VideoView as a PlayerBlock that also observes a lifecycle. Player callbacks
 * are registered once at construction. Each one forwards its event to an optional InterVideoPlayer
 * and updates two shared values: playerStatus, an integer read by getCurrentVideoStatus() and by
 * onPause(), and mHadPrepared, read by isPrePared(). A start time set before play() is applied by
 * a seek once the media is prepared, and the view's layout size is fitted to the video at that
 * same moment. Lifecycle pause and resume stop and restart playback only when the lifecycle itself
 * caused the pause, and destroy suspends the player.
 */
package org.velmero.videoview

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.VideoView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import org.velmero.videoview.util.LogUtil
import org.velmero.videoview.video.InterVideoPlayer
import org.velmero.videoview.video.PlayerBlock

class VideoPlayerView: VideoView,PlayerBlock, DefaultLifecycleObserver {

    /**
     * Offset in milliseconds to seek to once prepared; zero or less means playback starts from the
     * beginning. It is never cleared, so every later preparation seeks to it again.
     */
    private var mStartTime = 0
    private var mInterVideoPlayer: InterVideoPlayer? = null
    /**
     * True from the prepared callback until an error, completion or releaseVideo().
     */
    private var mHadPrepared: Boolean = false
    // status code reported through getCurrentVideoStatus()
    private var playerStatus = 6
    /**
     * Set only when onPause() pauses playback, so onResume() restarts what the lifecycle paused
     * but not a pause the user asked for through pauseVideo().
     */
    private var isPause = false
    private lateinit var loadingView: ImageView
    private lateinit var loadingAnimation: AnimationDrawable
    private var loadingStatus = false

    constructor(context: Context) : super(context) {
        initVideoView()
    }

    constructor(context: Context,attrs: AttributeSet?) : super(context,attrs){
        initVideoView()
    }

    constructor(context: Context,attrs: AttributeSet?,defStyleAttr: Int) : super(context,attrs,defStyleAttr){
        initVideoView()
    }

    constructor(context: Context,attrs: AttributeSet?,defStyleAttr: Int,defStyleRes: Int) : super(context,attrs,defStyleAttr,defStyleRes){
        initVideoView()
    }

    private fun initVideoView() {
        // Fits the layout, notifies the listener, marks the view prepared and only then applies
        // the start time, because seekToStartTime() compares against duration, which the player
        // reports once prepared.
        setOnPreparedListener { mediaPlayer ->
            LogUtil.d("setOnPreparedListener")
            calculateView(mediaPlayer.videoWidth,mediaPlayer.videoHeight)
            mInterVideoPlayer?.onPreparing()
            playerStatus = 1
            mHadPrepared = true
            seekToStartTime()
        }
        setOnInfoListener { mediaPlayer, what, extra ->
            LogUtil.d("setOnInfoListener - what:$what   extra:$extra")
            mInterVideoPlayer?.onInfo(what,extra)
            // The listener's onPlaying() serves both rendering start (status 2) and buffering end
            // (status 4); buffering start gives status 5 and onPlayingBuffering().
            when(what){
                MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> {
                    mInterVideoPlayer?.onPlaying()
                    playerStatus = 2
                }
                MediaPlayer.MEDIA_INFO_BUFFERING_START -> {
                    mInterVideoPlayer?.onPlayingBuffering()
                    playerStatus = 5
                }
                MediaPlayer.MEDIA_INFO_BUFFERING_END -> {
                    mInterVideoPlayer?.onPlaying()
                    playerStatus = 4
                }
            }
            // Returning true marks every info event as handled.
            true
        }
        setOnErrorListener { mediaPlayer, what, extra ->
            LogUtil.d("setOnErrorListener - what:$what   extra:$extra")
            mInterVideoPlayer?.onError(what,extra)
            playerStatus = 7
            mHadPrepared = false
            // Returning true reports the error as handled, so the platform does not go on to call
            // the completion listener and the status stays 7 instead of becoming 6.
            true
        }
        setOnCompletionListener {
            LogUtil.d("setOnCompletionListener")
            mInterVideoPlayer?.onCompletion()
            mHadPrepared = false
            playerStatus = 6
        }
    }

    private fun calculateView(width: Int,height: Int) {
        // A zero width or height from the player (audio-only or unknown size) leaves the layout as
        // it is, since the ratios below would be infinite or NaN.
        if (width <= 0 || height <= 0) return
        val widthRatio = this.width * 1.0 / width
        val heightRatio = this.height * 1.0 / height
        val newWidth: Int
        val newHeight: Int
        // The smaller ratio is the side that limits the fit, and it keeps its full size. For a
        // 1080x1920 view and a 1920x1080 video, widthRatio 0.5625 is below heightRatio 1.78, so
        // the result is 1080 wide and 1080*1080/1920 = 607 high.
        if(widthRatio < heightRatio){
            newWidth = this.width
            newHeight = (height * this.width * 1.0 / width).toInt()
        }else{
            newHeight = this.height
            newWidth = (width * this.height * 1.0 / height).toInt()
        }
        layoutParams.width = newWidth
        layoutParams.height = newHeight
    }

    private fun seekToStartTime(){
        LogUtil.d("seekToStartTime=======${mStartTime}")
        if(mStartTime > 0){
            // A start time at or past the end seeks to five seconds before the end, so some of the
            // video still plays. For example, duration 60000 and start 70000 seek to 55000.
            if(mStartTime >= duration){
                seekTo(duration - 5 * 1000)
            }else{
                seekTo(mStartTime)
            }
        }
    }

    fun setVideoPlayerListener(listener: InterVideoPlayer){
        LogUtil.d("setVideoPlayerListener")
        mInterVideoPlayer = listener
    }

    override fun play(url: String) {
        LogUtil.d("play-${url}")
        setVideoPath(url)
        start()
        // The status becomes 1 at once, and the prepared callback sets it to 1 again.
        playerStatus = 1
    }

    override fun setStartTime(time: Int) {
        LogUtil.d("setStartTime-${time}")
        mStartTime = time
    }

    override fun resumeVideo() {
        LogUtil.d("resumeVideo")
        start()
        // Resume gives the same status 4 as buffering end, which onPause() treats as active.
        playerStatus = 4
        mInterVideoPlayer?.onResume()
    }

    override fun pauseVideo() {
        LogUtil.d("pauseVideo")
        pause()
        playerStatus = 3
        mInterVideoPlayer?.onPause()
    }

    override fun seekToTime(msec: Int) {
        LogUtil.d("seekToTime-msec:${msec}")
        seekTo(msec)
    }

    override fun releaseVideo() {
        LogUtil.d("releaseVideo")
        // suspend() frees the underlying player. The reset flags make isPrePared() false and keep
        // onPause() from pausing a released player.
        suspend()
        mHadPrepared = false
        playerStatus = 6
    }

    override fun getVideoDuration(): Int {
        LogUtil.d("getVideoDuration-${duration}")
        return duration
    }

    override fun getCurrentVideoPosition(): Int {
        LogUtil.d("getCurrentVideoPosition-${currentPosition}")
        return currentPosition
    }

    override fun getCurrentVideoStatus(): Int {
        LogUtil.d("getCurrentVideoStatus-${playerStatus}")
        return playerStatus
    }

    override fun isVideoPlaying(): Boolean {
        LogUtil.d("isVideoPlaying-${isPlaying}")
        return isPlaying
    }

    override fun isPrePared(): Boolean {
        LogUtil.d("isPrePared-${mHadPrepared}")
        return mHadPrepared
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        LogUtil.d("onCreate")
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        LogUtil.d("onStart")
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        LogUtil.d("onResume")
        if(isPause){
            isPause = false
            resumeVideo()
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        LogUtil.d("onPause")
        // Only statuses 1, 2, 4 and 5 are treated as active. A user pause (3), completion or
        // release (6) and error (7) are left as they are, and isPause stays false.
        if(playerStatus == 1 || playerStatus == 2 || playerStatus == 4 || playerStatus == 5){
            isPause = true
            pauseVideo()
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        LogUtil.d("onStop")
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        LogUtil.d("onDestroy")
        // Destroying the owner suspends the player, so an observing owner needs no explicit
        // releaseVideo() call.
        releaseVideo()
    }

}
