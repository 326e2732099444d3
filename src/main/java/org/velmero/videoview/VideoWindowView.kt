/*
 * Composite view that inflates a layout holding a VideoPlayerView and a loading image, and exposes
 * the player's controls as plain delegating methods. It installs its own InterVideoPlayer on the
 * inner view. That listener shows or hides the loading animation on buffering, playback and error
 * events, then forwards each event to the listener set by the caller. The loading state is shared
 * between these callbacks and the control methods through loadingStatus, which showLoading() keeps
 * in step with the image's visibility.
 */
package org.velmero.videoview

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import org.velmero.videoview.util.LogUtil
import org.velmero.videoview.video.InterVideoPlayer

class VideoWindowView: ConstraintLayout {

    private lateinit var videoPlayerView: VideoPlayerView
    private lateinit var loadingView: ImageView
    private lateinit var loadingAnimation: AnimationDrawable
    /**
     * Caller's listener, which may be null. Each callback reads it afresh, so replacing it takes
     * effect on the next event.
     */
    private var listener: InterVideoPlayer? = null
    /**
     * Starts false, so an early showLoading(false) leaves the image as the layout set it.
     */
    private var loadingStatus = false

    constructor(context: Context) : super(context){
        init()
    }

    constructor(context: Context,attrs: AttributeSet?) : super(context,attrs){
        init()
    }

    constructor(context: Context,attrs: AttributeSet?,defStyleAttr: Int) : super(context,attrs,defStyleAttr){
        init()
    }

    private fun init() {
        // The layout must contain a VideoPlayerView with id VideoPlayer and an image with id
        // loading whose background is an AnimationDrawable, otherwise the lookups or the cast at
        // the end of init() throw.
        inflate(context,R.layout.view_video_player,this)
        videoPlayerView = findViewById(R.id.VideoPlayer)
        // The page's video pauses and resumes with the activity that shows it.
        (context as? LifecycleOwner)?.lifecycle?.addObserver(videoPlayerView)
        videoPlayerView.setVideoPlayerListener(object : InterVideoPlayer{
            override fun onPreparing() {
                listener?.onPreparing()
            }

            // Rendering start and buffering end both reach this callback, and either one ends the
            // wait that play() or buffering began.
            override fun onPlaying() {
                showLoading(false)
                listener?.onPlaying()
            }

            override fun onInfo(what: Int, extra: Int) {
                listener?.onInfo(what, extra)
            }

            override fun onResume() {
                listener?.onResume()
            }

            override fun onPause() {
                listener?.onPause()
            }

            override fun onDestroy() {
                listener?.onDestroy()
            }

            override fun onPlayingBuffering() {
                showLoading(true)
                listener?.onPlayingBuffering()
            }

            override fun onCompletion() {
                listener?.onCompletion()
            }

            // Without this, an error during loading would leave the animation running after play()
            // showed it.
            override fun onError(what: Int, extra: Int) {
                showLoading(false)
                listener?.onError(what, extra)
            }

        })

        loadingView = findViewById(R.id.loading)
        loadingAnimation = loadingView.background as AnimationDrawable
    }

    fun setVideoPlayerListener(listener: InterVideoPlayer?){
        this.listener = listener
    }

    fun play(url: String){
        // The loading animation is shown until the wrapped view reports rendering start or
        // buffering end through onPlaying(), or an error.
        showLoading(true)
        videoPlayerView.play(url)
    }

    fun setStartTime(time: Int){
        videoPlayerView.setStartTime(time)
    }

    fun resumeVideo(){
        videoPlayerView.resumeVideo()
    }

    fun pauseVideo(){
        // Pausing during buffering hides the animation. resumeVideo() does not show it again, so
        // it reappears only on the next buffering start.
        showLoading(false)
        videoPlayerView.pauseVideo()
    }

    fun seekToTime(msec: Int){
        videoPlayerView.seekToTime(msec)
    }

    fun releaseVideo(){
        showLoading(false)
        videoPlayerView.releaseVideo()
    }

    fun getVideoDuration(): Int{
        return videoPlayerView.getVideoDuration()
    }

    fun getCurrentVideoPosition(): Int{
        return videoPlayerView.getCurrentVideoPosition()
    }

    fun getCurrentVideoStatus(): Int{
        return videoPlayerView.getCurrentVideoStatus()
    }

    fun isVideoPlaying(): Boolean{
        return videoPlayerView.isVideoPlaying()
    }

    fun isPrePared(): Boolean{
        return videoPlayerView.isPrePared()
    }

    private fun showLoading(isShow: Boolean) {
        // The early return keeps the animation from being started or stopped twice when the state
        // has not changed, as with two buffering starts in a row.
        if(loadingStatus == isShow){
            LogUtil.d("==========showLoading-更改相同属性动画不更改")
            return
        }
        if(isShow){
            LogUtil.d("==========showLoading-开始加载动画")
            loadingAnimation.start()
        }else{
            LogUtil.d("==========showLoading-停止加载动画")
            loadingAnimation.stop()
        }
        loadingStatus = isShow
        loadingView.visibility = if(isShow) View.VISIBLE else View.GONE
    }
}
