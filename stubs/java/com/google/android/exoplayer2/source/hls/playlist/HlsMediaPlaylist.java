// Stand-in for ExoPlayer 2.9's HlsMediaPlaylist: the segments of a media playlist.
package com.google.android.exoplayer2.source.hls.playlist;

import java.util.List;

public final class HlsMediaPlaylist {
    public static final class Segment {
        public final String url;
        public final long durationUs;
        public final long relativeStartTimeUs;

        public Segment(String url, long durationUs, long relativeStartTimeUs) {
            this.url = url;
            this.durationUs = durationUs;
            this.relativeStartTimeUs = relativeStartTimeUs;
        }
    }

    public final List<Segment> segments;
    public final boolean hasEndTag;
    public final long durationUs;

    public HlsMediaPlaylist(List<Segment> segments, boolean hasEndTag, long durationUs) {
        this.segments = segments;
        this.hasEndTag = hasEndTag;
        this.durationUs = durationUs;
    }
}
