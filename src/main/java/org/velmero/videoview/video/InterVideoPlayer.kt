/*
 * Callbacks through which a player reports state changes, buffering, and info or error codes.
 */
package org.velmero.videoview.video

interface InterVideoPlayer {
    fun onPreparing()
    fun onPlaying()
    fun onPause()
    fun onResume()
    fun onCompletion()
    fun onDestroy()
    fun onError(what: Int, extra: Int)
    fun onPlayingBuffering()
    fun onInfo(what:Int, extra:Int)
}
