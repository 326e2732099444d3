/*
 * Declares the playback controls and state queries that a player implementation exposes, with seek
 * positions in milliseconds.
 */
package org.velmero.videoview.video

interface PlayerBlock {

    fun play(url: String)

    fun pauseVideo()

    fun resumeVideo()

    fun seekToTime(msec: Int)

    fun isVideoPlaying(): Boolean

    fun isPrePared():Boolean

    fun getVideoDuration(): Int

    fun getCurrentVideoPosition(): Int

    fun getCurrentVideoStatus():Int

    fun releaseVideo()

    fun setStartTime(time:Int)
}
