// Stand-in for ExoPlayer 2.9's AnalyticsListener: here it hears the same events as a player
// listener.
package com.google.android.exoplayer2.analytics;

import com.google.android.exoplayer2.Player;

/**
 * ExoPlayer's own does not extend Player.EventListener.
 */
public interface AnalyticsListener extends Player.EventListener {
}
