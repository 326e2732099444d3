// Stand-in for ExoPlayer 2.9's ExtractorMediaSource: a progressive file. It decodes nothing; the
// duration comes from an MP4 file's movie header, and any other file is an unrecognized format.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

public final class ExtractorMediaSource implements MediaSource {
    private static final int MOOV = 0x6d6f6f76;
    private static final int MVHD = 0x6d766864;

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri, dataSourceFactory);
        }
    }

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    private ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public Timeline prepare() throws IOException {
        DataSource dataSource = dataSourceFactory.createDataSource();
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(dataSource.open(uri)))) {
            return new Timeline(readMovieDurationUs(in), false, null, 0, 0);
        } finally {
            dataSource.close();
        }
    }

    /**
     * Walks the top-level boxes into moov and reads mvhd's timescale and duration.
     */
    private static long readMovieDurationUs(DataInputStream in) throws IOException {
        try {
            while (true) {
                // Only 32-bit box sizes are read; ExoPlayer's Mp4Extractor also reads the 64-bit
                // size that a size of 1 announces.
                long size = in.readInt() & 0xffffffffL;
                int type = in.readInt();
                if (type == MOOV) {
                    continue;
                }
                if (type == MVHD) {
                    int version = in.readInt() >>> 24;
                    skip(in, version == 1 ? 16 : 8);
                    long timescale = in.readInt() & 0xffffffffL;
                    long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                    return duration * 1_000_000L / timescale;
                }
                skip(in, size - 8);
            }
        } catch (EOFException e) {
            throw new IOException("Unrecognized input format: " + e, e);
        }
    }

    private static void skip(DataInputStream in, long bytes) throws IOException {
        while (bytes > 0) {
            long skipped = in.skip(bytes);
            if (skipped <= 0) {
                throw new EOFException();
            }
            bytes -= skipped;
        }
    }
}
