package com.elvafen.hciptvbasic.webview;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.elvafen.core.IVideoPlayer;
import com.elvafen.core.Logger;
import com.elvafen.core.util.JsUtil;
import com.elvafen.weileiottplayer.WeiLaiOttPlayer;

/**
 * The page's bridge to the OTT player (JavaScript name "OttPlayer"). videoPlay puts a
 * WeiLaiOttPlayer on the screen at the given rectangle and plays the url; the player's events
 * reach the page as onPlayerStatus(n) (1 preparing, 2 playing, 3 paused, 4 resumed, 5 buffering,
 * 6 completed) and onPlayerError(what, extra).
 */
public class PlayerToJS {
    private static final String JS_PLAYER_STATUS = "javascript:onPlayerStatus(%s)";
    private static final String JS_PLAYER_ERROR = "javascript:onPlayerError(%s,%s)";

    private final Activity activity;
    private final WebView webView;
    private WeiLaiOttPlayer player;

    public PlayerToJS(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    /**
     * Called on the JavaScript thread; the player is made on the UI thread.
     */
    @JavascriptInterface
    public void videoPlay(int left, int top, int width, int height, int zIndex, String url, String title, String cover,
                          int index, String subtitle, int duration, int position, String extra1, String extra2,
                          String extra3, String extra4) {
        Logger.d("PlayerToJS,videoPlay(),url:" + url);
        activity.runOnUiThread(new VideoPlayRunnable(this, left, top, width, height,
                zIndex, url, title, cover, index, subtitle, duration, position, extra1, extra2, extra3, extra4));
    }

    /**
     * Replaces the playing player, if any, with a new one at left, top, width × height: over the
     * page for a positive zIndex, under it otherwise. It plays url as VOD from position (ms).
     */
    void videoPlayOnUiThread(int left, int top, int width, int height, int zIndex, String url, String title,
                             String cover, int index, String subtitle, int duration, int position,
                             String extra1, String extra2, String extra3, String extra4) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        if (player != null) {
            player.release();
            decorView.removeView(player);
        }
        player = new WeiLaiOttPlayer(activity);
        player.setVideoPlayerListener(playerListener);
        player.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        player.setX(left);
        player.setY(top);
        decorView.addView(player, zIndex > 0 ? decorView.getChildCount() : 0);
        player.play(0, "", "", "", 0, "", position, duration, "", "", "", url);
    }

    private void sendStatus(int status) {
        JsUtil.evaluateJavascript(activity, webView, String.format(JS_PLAYER_STATUS, status));
    }

    private final IVideoPlayer playerListener = new IVideoPlayer() {
        @Override
        public void onPreparing() {
            sendStatus(1);
        }

        @Override
        public void onPlaying() {
            sendStatus(2);
        }

        @Override
        public void onPause() {
            sendStatus(3);
        }

        @Override
        public void onResume() {
            sendStatus(4);
        }

        @Override
        public void onPlayingBuffering() {
            sendStatus(5);
        }

        @Override
        public void onCompletion() {
            sendStatus(6);
        }

        @Override
        public void onError(int reason, int errorId) {
            JsUtil.evaluateJavascript(activity, webView, String.format(JS_PLAYER_ERROR, reason, errorId));
        }

        @Override
        public void onAdStartPlaying() {
        }

        @Override
        public void onTimeout(int minute) {
        }

        @Override
        public void onDestroy() {
        }
    };
}
