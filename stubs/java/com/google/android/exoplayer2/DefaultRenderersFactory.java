// Stand-in for ExoPlayer 2.9's DefaultRenderersFactory: the stand-in player renders nothing.
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {
    public static final int EXTENSION_RENDERER_MODE_OFF = 0;

    /**
     * Both arguments are ignored, unlike ExoPlayer, which keeps them.
     */
    public DefaultRenderersFactory(Context context, int extensionRendererMode) {
    }
}
