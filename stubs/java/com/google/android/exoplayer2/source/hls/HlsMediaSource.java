// Stand-in for ExoPlayer 2.9's HlsMediaSource: reads the playlist over the data source (a master
// playlist's first variant, with its declared resolution) for the segments and the duration; a
// playlist without #EXT-X-ENDLIST is live. Failed loads are retried as the load error policy says.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.SystemClock;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HlsMediaSource implements MediaSource {
    private static final Pattern RESOLUTION = Pattern.compile("RESOLUTION=(\\d+)x(\\d+)");

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;
        private LoadErrorHandlingPolicy loadErrorHandlingPolicy;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public Factory setLoadErrorHandlingPolicy(LoadErrorHandlingPolicy loadErrorHandlingPolicy) {
            this.loadErrorHandlingPolicy = loadErrorHandlingPolicy;
            return this;
        }

        public HlsMediaSource createMediaSource(Uri playlistUri) {
            return new HlsMediaSource(playlistUri, dataSourceFactory, loadErrorHandlingPolicy);
        }
    }

    private final Uri playlistUri;
    private final DataSource.Factory dataSourceFactory;
    private final LoadErrorHandlingPolicy loadErrorHandlingPolicy;

    private HlsMediaSource(Uri playlistUri, DataSource.Factory dataSourceFactory,
                           LoadErrorHandlingPolicy loadErrorHandlingPolicy) {
        this.playlistUri = playlistUri;
        this.dataSourceFactory = dataSourceFactory;
        this.loadErrorHandlingPolicy = loadErrorHandlingPolicy;
    }

    @Override
    public Timeline prepare() throws IOException {
        for (int errorCount = 1; ; errorCount++) {
            long startMs = SystemClock.elapsedRealtime();
            try {
                return loadPlaylist();
            } catch (IOException e) {
                // Without a policy set, the first failure is thrown; ExoPlayer's factory falls
                // back to a default policy that retries.
                if (loadErrorHandlingPolicy == null
                        || errorCount > loadErrorHandlingPolicy.getMinimumLoadableRetryCount(C.DATA_TYPE_MANIFEST)) {
                    throw e;
                }
                long retryDelayMs = loadErrorHandlingPolicy.getRetryDelayMsFor(C.DATA_TYPE_MANIFEST,
                        SystemClock.elapsedRealtime() - startMs, e, errorCount);
                if (retryDelayMs == C.TIME_UNSET) {
                    throw e;
                }
                try {
                    Thread.sleep(retryDelayMs);
                } catch (InterruptedException interrupted) {
                    throw new InterruptedIOException();
                }
            }
        }
    }

    private Timeline loadPlaylist() throws IOException {
        Uri mediaPlaylistUri = playlistUri;
        List<String> lines = read(mediaPlaylistUri);
        int width = 0;
        int height = 0;
        for (int i = 0; i < lines.size() - 1; i++) {
            // Only the first variant is taken; ExoPlayer's HLS source keeps every variant and
            // switches between them.
            if (lines.get(i).startsWith("#EXT-X-STREAM-INF")) {
                Matcher resolution = RESOLUTION.matcher(lines.get(i));
                if (resolution.find()) {
                    width = Integer.parseInt(resolution.group(1));
                    height = Integer.parseInt(resolution.group(2));
                }
                mediaPlaylistUri = resolve(playlistUri, lines.get(i + 1));
                lines = read(mediaPlaylistUri);
                break;
            }
        }
        List<HlsMediaPlaylist.Segment> segments = new ArrayList<>();
        long durationUs = 0;
        long segmentDurationUs = C.TIME_UNSET;
        boolean hasEndTag = false;
        for (String line : lines) {
            if (line.startsWith("#EXTINF:")) {
                segmentDurationUs = (long) (Double.parseDouble(line.substring(8).split(",")[0]) * 1_000_000);
            } else if (line.equals("#EXT-X-ENDLIST")) {
                hasEndTag = true;
            } else if (!line.isEmpty() && !line.startsWith("#") && segmentDurationUs != C.TIME_UNSET) {
                segments.add(new HlsMediaPlaylist.Segment(resolve(mediaPlaylistUri, line).toString(),
                        segmentDurationUs, durationUs));
                durationUs += segmentDurationUs;
                segmentDurationUs = C.TIME_UNSET;
            }
        }
        if (segments.isEmpty()) {
            throw new IOException("No media segments in playlist " + mediaPlaylistUri);
        }
        HlsManifest manifest = new HlsManifest(new HlsMediaPlaylist(segments, hasEndTag, durationUs));
        // The playlist is read once; ExoPlayer reloads a live playlist to pick up new segments.
        return new Timeline(durationUs, !hasEndTag, manifest, width, height);
    }

    private List<String> read(Uri uri) throws IOException {
        DataSource dataSource = dataSourceFactory.createDataSource();
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(dataSource.open(uri), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                lines.add(line.trim());
            }
        } finally {
            dataSource.close();
        }
        return lines;
    }

    private static Uri resolve(Uri base, String reference) {
        return Uri.parse(java.net.URI.create(base.toString()).resolve(reference).toString());
    }
}
