/*
 * Puts either a FilletSurfaceView or a TextureView into the given AspectRatioFrameLayout, chosen
 * once in the constructor, and keeps the container's aspect ratio in step with the video by
 * handling ExoPlayer video size events. On the TextureView path it also applies any rotation the
 * decoder left unapplied. It registers itself as a layout listener so the rotation transform is
 * rebuilt whenever the view's size changes. release removes the view and drops the references,
 * after which both getters return null.
 */
package tv.pelbevex.icntvplayersdk;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.video.VideoListener;

/**
 * The view container for surface view.
 */
class NewTVPlayerView implements VideoListener, View.OnLayoutChangeListener {


    /**
     * Set only when useSurfaceView is true, while mTextureView is set only when it is false, so at
     * most one of them is non-null.
     */
    private FilletSurfaceView mSurfaceView;
    private final static String TAG = "NewTVPlayerView";
    Context mContext;
    private boolean useSurfaceView;
    private AspectRatioFrameLayout aspectRatioContentLayout;
    private TextureView mTextureView;
    /**
     * Has no effect on the TextureView path, where mSurfaceView is null.
     */
    public void setFilletRadius(float topRadius,float bottomRadius) {
        if (mSurfaceView != null) {
            mSurfaceView.setFilletRadius(topRadius,bottomRadius);
        }
    }

    /**
     * Adds the new view to the container at once, so aspectRatioFrameLayout must be non-null here
     * even though later methods check it. The view and addView share the same MATCH_PARENT params.
     */
    NewTVPlayerView(Context context, AspectRatioFrameLayout aspectRatioFrameLayout, boolean useSurfaceView) {
        this.mContext = context;
        this.aspectRatioContentLayout = aspectRatioFrameLayout;
        this.useSurfaceView = useSurfaceView;
        Log.i(TAG, "NewTVPlayerView");
        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (useSurfaceView) {
            mSurfaceView = new FilletSurfaceView(context);
            mSurfaceView.setLayoutParams(layoutParams);
            aspectRatioContentLayout.addView(mSurfaceView, layoutParams);
        } else {
            mTextureView = new TextureView(context);
            mTextureView.setLayoutParams(layoutParams);
            aspectRatioContentLayout.addView(mTextureView, layoutParams);
        }
    }

    SurfaceView getSurfaceView() {
        return mSurfaceView;
    }

    public TextureView getTextureView() {
        return mTextureView;
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

        if (aspectRatioContentLayout == null) return;

        // Display ratio is width times pixel ratio over height: 1440x1080 with a pixel ratio of
        // 1.333 gives about 1920/1080 ≈ 1.78. A zero width or height falls back to 1 instead of
        // dividing by zero.
        float aspectRatio = height == 0 || width == 0 ? 1 : (width * pixelWidthHeightRatio) / height;
        Log.e("onVideoSizeChanged", "Video size width : height = [" + width + ":" + height + "], pixelWidthHeightRatio = [" + pixelWidthHeightRatio + "], videoAspectRatio = [" + aspectRatio + "]");
        // Rotation is handled only for TextureView; on the SurfaceView path the ratio goes to the
        // container unchanged. For example, 90 degrees turns 1.78 into 0.5625.
        if (!useSurfaceView) {
            if (unappliedRotationDegrees == 90 || unappliedRotationDegrees == 270) {
                // The video is rotated 90 or 270 degrees: swap the aspect ratio to account for it.
                aspectRatio = 1 / aspectRatio;
            }
            // The old listener is removed before the new rotation is stored, so the view never
            // carries it twice and a return to 0 degrees leaves none attached.
            if (textureViewRotation != 0) {
                mTextureView.removeOnLayoutChangeListener(this);
            }
            textureViewRotation = unappliedRotationDegrees;
            if (textureViewRotation != 0) {
                mTextureView.addOnLayoutChangeListener(this);
            }
            applyTextureViewRotation(mTextureView, textureViewRotation);
        }
        aspectRatioContentLayout.setAspectRatio(aspectRatio);
    }

    private int textureViewRotation;

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                               int oldTop, int oldRight, int oldBottom) {
        // The transform was computed from the previous width and height, so it is rebuilt with the
        // stored rotation. The listener is registered only on mTextureView, which makes the cast
        // hold.
        applyTextureViewRotation((TextureView) v, textureViewRotation);
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        Log.i("onSurfaceSizeChanged", "onSurfaceSizeChanged--------->" + "width:" + width + " height: " + height);
    }

    /**
     * Rotates about the centre, then scales so the rotated bounds fill the view again. A 1600x900
     * view turned 90 degrees maps to 900x1600, so it is scaled by 1600/900 ≈ 1.78 across and
     * 900/1600 = 0.5625 down. A zero size or zero rotation clears the transform with null.
     */
    private static void applyTextureViewRotation(TextureView textureView, int textureViewRotation) {
        float textureViewWidth = textureView.getWidth();
        float textureViewHeight = textureView.getHeight();
        if (textureViewWidth == 0 || textureViewHeight == 0 || textureViewRotation == 0) {
            textureView.setTransform(null);
        } else {
            Matrix transformMatrix = new Matrix();
            float pivotX = textureViewWidth / 2;
            float pivotY = textureViewHeight / 2;
            transformMatrix.postRotate(textureViewRotation, pivotX, pivotY);

            // After rotation, scale the rotated texture to fit the TextureView size.
            RectF originalTextureRect = new RectF(0, 0, textureViewWidth, textureViewHeight);
            RectF rotatedTextureRect = new RectF();
            transformMatrix.mapRect(rotatedTextureRect, originalTextureRect);
            transformMatrix.postScale(textureViewWidth / rotatedTextureRect.width(),
                    textureViewHeight / rotatedTextureRect.height(),
                    pivotX, pivotY);
            textureView.setTransform(transformMatrix);
        }
    }

    /**
     * 设置视屏界面宽高
     */
    void setVideoSize(int aspectMode) {
        if (aspectRatioContentLayout == null) return;
        // An out-of-range mode is only logged; the mode is still passed to the container on the
        // next line.
        if (!checkAspectMode(aspectMode)) {
            Log.e(TAG, "Not support this aspectMode...");
        }
        aspectRatioContentLayout.setResizeMode(aspectMode);
    }

    /**
     * 设置保持屏幕点亮
     */
    void setScreenOnWhilePlaying(boolean flag) {
        // With a SurfaceView present, keep-screen-on goes through its holder and the method
        // returns. Otherwise it falls through to the TextureView, which is null on this path, so
        // nothing is set.
        if (useSurfaceView) {
            if (mSurfaceView != null) {
                SurfaceHolder mSurfaceHolder = mSurfaceView.getHolder();
                if (mSurfaceHolder != null) {
                    Log.i(TAG, "SurfaceHolder setScreenOnWhilePlaying " + " " + flag);
                    mSurfaceHolder.setKeepScreenOn(flag);
                }
                return;
            }
        }
        if (mTextureView != null) {
            Log.i(TAG, "mTextureView setScreenOnWhilePlaying " + flag);
            mTextureView.setKeepScreenOn(flag);
        }
    }


    /**
     * Removes the video views from the container.
     */
    void release() {

        // Only the container reference survives, so later calls that need a view find null.
        if (mSurfaceView != null) {
            aspectRatioContentLayout.removeView(mSurfaceView);
            mSurfaceView = null;
        }
        if (mTextureView != null) {
            aspectRatioContentLayout.removeView(mTextureView);
            mTextureView = null;
        }
        mContext = null;
    }

    /**
     * Checks whether the resize mode is one of the supported modes (0 to 6).
     */
    private boolean checkAspectMode(int mode) {
        return !(mode < PlayerConstants.RESIZE_MODE_FIT || mode > PlayerConstants.RESIZE_MODE_SIXTEEN_TO_NINE);
    }
}
