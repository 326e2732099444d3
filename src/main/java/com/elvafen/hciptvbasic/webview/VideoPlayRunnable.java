package com.elvafen.hciptvbasic.webview;

/**
 * Holds one videoPlay call's arguments so the call can run later as a Runnable, for example
 * when posted to another thread.
 */
public final class VideoPlayRunnable implements Runnable {
    public final PlayerToJS playerToJs;
    public final int left;
    public final int top;
    public final int width;
    public final int height;
    public final int zIndex;
    public final String url;
    public final String title;
    public final String cover;
    public final int index;
    public final String subtitle;
    public final int duration;
    public final int position;
    public final String extra1;
    public final String extra2;
    public final String extra3;
    public final String extra4;

    public VideoPlayRunnable(final PlayerToJS playerToJs, final int left, final int top, final int width, final int height, final int zIndex, final String url, final String title, final String cover, final int index, final String subtitle, final int duration, final int position, final String extra1, final String extra2, final String extra3, final String extra4) {
        // Each field is set once here and is final, so a later run() sees the values captured at
        // creation even if the caller's variables change.
        this.playerToJs = playerToJs;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.zIndex = zIndex;
        this.url = url;
        this.title = title;
        this.cover = cover;
        this.index = index;
        this.subtitle = subtitle;
        this.duration = duration;
        this.position = position;
        this.extra1 = extra1;
        this.extra2 = extra2;
        this.extra3 = extra3;
        this.extra4 = extra4;
    }

    @Override
    public final void run() {
        // Passes the sixteen captured values on in the same order as the constructor took them;
        // swapping two same-typed ints or strings would still compile but move the wrong value.
        this.playerToJs.videoPlayOnUiThread(this.left, this.top, this.width, this.height, this.zIndex, this.url, this.title, this.cover, this.index, this.subtitle, this.duration, this.position, this.extra1, this.extra2, this.extra3, this.extra4);
    }
}
