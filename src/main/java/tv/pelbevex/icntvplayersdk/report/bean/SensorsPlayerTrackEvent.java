/*
 * Holds the fixed event-name strings for playback reporting, one per player action such as play,
 * pause, seek, heartbeat and stop. Being String constants, any of them fits the event parameter of
 * SensorsSDKApi.report.
 */
package tv.pelbevex.icntvplayersdk.report.bean;

/**
 * <p>
 * 描 述：神策播放上报·
 * </p>
 */

public class SensorsPlayerTrackEvent {

    public static final String TRACK_EVENT_PLAYER = "play";

    public static final String TRACK_EVENT_PLAYER_PAUSE = "pause";

    public static final String TRACK_EVENT_PLAYER_CONTINUE = "playContinue";

    public static final String TRACK_EVENT_PLAYER_FAST_FORWARD = "fastForward";

    public static final String TRACK_EVENT_PLAYER_REWIND = "rewind";

    public static final String TRACK_EVENT_PLAYER_SEEK_TO = "seekTo";

    public static final String TRACK_EVENT_PLAYER_HEART_BEAT = "playHeartbeat";

    public static final String TRACK_EVENT_PLAYER_PLAYTURE = "playTure";

    public static final String TRACK_EVENT_PLAYER_STOP = "stop";
}
