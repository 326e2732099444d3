/*
 * Stand-in for the media origin that the player streams from: a small HLS stream put on a
 * loopback server (stubs.servers.LoopbackServer, 127.0.0.1, ephemeral port). A master playlist
 * names the video's resolution (1000x800) and its media playlist of equal segments; a VOD playlist
 * ends with #EXT-X-ENDLIST, a live one does not.
 */
package stubs.media;

import stubs.servers.LoopbackServer;

public final class HlsStream {
    private HlsStream() {
    }

    /**
     * Serves the stream under /name/ and returns its master playlist's URL.
     */
    public static String serve(LoopbackServer server, String name, int segments, int segmentSeconds, boolean live) {
        StringBuilder media = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + segmentSeconds + "\n");
        for (int i = 0; i < segments; i++) {
            media.append("#EXTINF:").append(segmentSeconds).append(".0,\nseg").append(i).append(".ts\n");
            // Segments hold plain text, not the MPEG-TS data that HLS .ts segments carry, so a
            // player cannot decode them.
            server.put("/" + name + "/seg" + i + ".ts", "segment " + i);
        }
        if (!live) {
            media.append("#EXT-X-ENDLIST\n");
        }
        server.put("/" + name + "/media.m3u8", media.toString());
        server.put("/" + name + "/master.m3u8",
                "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=1000x800\nmedia.m3u8\n");
        return server.url("/" + name + "/master.m3u8");
    }
}
