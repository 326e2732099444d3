// Stand-in for ExoPlayer 2.9's ExoPlayer interface.
package com.google.android.exoplayer2;

import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;

public interface ExoPlayer extends Player {
    Looper getApplicationLooper();

    void prepare(MediaSource mediaSource);

    void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState);

    void setSeekParameters(SeekParameters seekParameters);
}
