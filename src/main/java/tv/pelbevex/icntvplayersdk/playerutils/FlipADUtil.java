/*
 * Shows a two-faced overlay inside a player container and flips it on a timer: the front face
 * holds a clock (time, date and a picture) and the back face holds a second picture. The
 * constructor sizes and builds the views hidden, then starts a handler loop that runs about once a
 * second to update the clock text. When the formatted local time ends with the configured mm:ss,
 * and the callback says no ad is playing, the loop shows the overlay, schedules its removal after
 * the configured duration and flips faces every interval. mIsFrontShow records which face is
 * visible, and mIsAnimationPlaying makes repositioning wait until a rotation ends. release stops
 * every pending message and detaches the container.
 */
package tv.pelbevex.icntvplayersdk.playerutils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import tv.pelbevex.icntvplayersdk.been.FlipADInfo;

public class FlipADUtil {
    private static final String TAG = "FlipADUtil";
    /**
     * Handler message codes; REFRESH_TIME is a code too, not a period, since the clock loop's
     * one-second delay is set in refreshFlipADTime.
     */
    private static final int FLIP_AD = 4001;
    private static final int REFRESH_TIME = 4000;
    private static final int REMOVE_AD = 4002;
    /**
     * Pixel sizes and margins for the container and its children, all filled by initSize before
     * any view is built.
     */
    private int mDateTextViewHeight;
    private int mDateTextViewLeftMargin;
    private int mDateTextViewTopMargin;
    private int mDateTextViewWidth;
    private int mFlipADFrameLayoutHeight;
    private int mFlipADFrameLayoutWidth;
    private int mFrontImageViewHeight;
    private int mFrontImageViewWidth;
    private int mTimeTextViewHeight;
    private int mTimeTextViewLeftMargin;
    private int mTimeTextViewTopMargin;
    private int mTimeTextViewWidth;
    private int mBackImageViewLeftMargin;
    private int mTimeTextSize, mDateTextSize;
    /**
     * The frame that the sizes from initSize are laid out for, and which the container is scaled
     * from.
     */
    private float mDesignWidth = 1920f, mDesignHeight = 1080f;

    /**
     * 判断当前显示的面
     */
    private boolean mIsFrontShow = true;
    private Context mContext;
    private FlipADInfo mFlipADInfo;
    /**
     * 前面时间、日期
     */
    private FrameLayout mFrontFrameLayout;
    /**
     * 后面图片
     */
    private ImageView mBackImageView;
    private TextView mTimeTextView;
    private TextView mDateTextView;
    /**
     * 总容器
     */
    private FrameLayout mFlipADFrameLayout;
    /**
     * 父容器
     */
    private FrameLayout mPlayerFrameLayout;
    /**
     * 图片路径
     */
    private String mFrontImageViewPic;
    private String mBackImageViewPic;
    /**
     * Created in the constructor with no Looper argument, so it binds to the constructing thread's
     * Looper; the constructor therefore has to run on a thread that has one, normally the UI
     * thread that owns the views.
     */
    private FlipADUtilHandler mHander;
    private final String mShowTimeString;
    /**
     * Without a callback the overlay is never shown, because refreshFlipADTime only shows it after
     * asking isADPlaying.
     */
    private FlipADCallback mCallback;

    public interface FlipADCallback {
        void reportADLog(String mid, String aid, String mtid, int duration);

        boolean isADPlaying();
    }

    /**
     * Property name given to ObjectAnimator for both rotations; the constructor sets rotationX for
     * axis "x" and otherwise keeps rotationY.
     */
    private String mFlipModel = "rotationY";
    /**
     * Set to true and back to false only by the rotate-out listener; refreshFlipADPosition polls
     * it to avoid changing scale mid-rotation.
     */
    private boolean mIsAnimationPlaying = false;

    public FlipADUtil(Context context, FrameLayout playerFrameLayout, FlipADInfo flipADInfo) {
        mContext = context;
        mPlayerFrameLayout = playerFrameLayout;
        mFlipADInfo = flipADInfo;
        // Must run before initFlipADFrameLayout, which reads every size field when it builds the
        // layout params.
        initSize();

        String axis = mFlipADInfo.getAxis();
        if (!TextUtils.isEmpty(axis)) {
            mFlipModel = axis.equals("x") ? "rotationX" : "rotationY";
        }
        Log.i(TAG, "FlipADUtil: mFlipModel=" + mFlipModel);

        // The show moment is the mm:ss that lies getBefore() seconds before the top of each hour.
        // For example, before=30 gives 3,570,000 ms, formatted "59:30". It is formatted in UTC, so
        // no time zone offset, whole hours or not, moves it away from the local hour's top.
        SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // With before=0 this gives 3,600,000 ms, which formats as "00:00", the top of the hour
        // itself.
        long showADTime = 3600 * 1000 - mFlipADInfo.getBefore() * 1000;
        mShowTimeString = timeFormat.format(new Date(showADTime));
        Log.i(TAG, "FlipADUtil: mShowTimeString=" + mShowTimeString);

        List<String> picUrls = mFlipADInfo.getmPicUrl();
        // At least two URLs are needed; with fewer, both picture paths stay null and the views are
        // loaded with null.
        if (picUrls != null && picUrls.size() > 1) {
            mFrontImageViewPic = picUrls.get(0);
            mBackImageViewPic = picUrls.get(1);
            Log.i(TAG, "mFrontImageViewPic=" + mFrontImageViewPic + " mBackImageViewPic=" + mBackImageViewPic);
        }

        mHander = new FlipADUtilHandler();
        // Must come before refreshFlipADTime, which writes to the text views created here, and
        // whose show step needs the container.
        initFlipADFrameLayout();
        // The first call runs immediately and then reschedules itself, so this starts the clock
        // loop.
        refreshFlipADTime();
    }

    private void initSize() {
        //获取当前手机的分辨率
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        Log.i(TAG, "initSize: width=" + width + "---height=" + height);
        // The sizes below are pixel values laid out for a 1920x1080 frame, or for a 1280x720 one
        // on other screens. Either dimension matching picks the large set. refreshFlipADPosition
        // later scales the whole container relative to that frame.
        if (width == 1920 || dm.heightPixels == 1080) {
            Log.i(TAG, "initSize: 1080");
            mFlipADFrameLayoutWidth = 371;
            mFlipADFrameLayoutHeight = 89;
            mFrontImageViewWidth = 178;
            mFrontImageViewHeight = 89;
            mBackImageViewLeftMargin = 15;
            mTimeTextViewWidth = 177;
            mTimeTextViewHeight = 45;
            mTimeTextViewLeftMargin = 10;
            mTimeTextViewTopMargin = 0;
            mTimeTextSize = 40;
            mDateTextViewWidth = 177;
            mDateTextViewHeight = 30;
            mDateTextViewLeftMargin = 10;
            mDateTextViewTopMargin = 48;
            mDateTextSize = 26;
        } else {
            Log.i(TAG, "initSize: else");
            mDesignWidth = 1280f;
            mDesignHeight = 720f;
            mFlipADFrameLayoutWidth = 247;
            mFlipADFrameLayoutHeight = 59;
            mFrontImageViewWidth = 119;
            mFrontImageViewHeight = 59;
            mBackImageViewLeftMargin = 10;
            mTimeTextViewWidth = 118;
            mTimeTextViewHeight = 30;
            mTimeTextViewLeftMargin = 6;
            mTimeTextViewTopMargin = 0;
            mTimeTextSize = 26;
            mDateTextViewWidth = 118;
            mDateTextViewHeight = 20;
            mDateTextViewLeftMargin = 6;
            mDateTextViewTopMargin = 32;
            mDateTextSize = 18;
        }
    }

    public void setFlipADCallback(FlipADCallback callback) {
        mCallback = callback;
    }

    private void refreshFlipADTime() {
        // Splitting on commas gives weekday, date and time; index 2 is "HH:mm:ss", index 1 is
        // "yyyy/MM/dd", and the weekday is unused.
        SimpleDateFormat timeFormat = new SimpleDateFormat("EEEE,yyyy/MM/dd,HH:mm:ss");
        String timeString = timeFormat.format(new Date());
        String[] strArray = timeString.split(",");
        mTimeTextView.setText(strArray[2]);
        mDateTextView.setText(strArray[1]);
        Log.i(TAG, "refreshFlipADTime: dataString=" + timeString + "---mShowTimeString=" + mShowTimeString);
        // Only the tail is compared, so for a show string of "59:30" a time of "10:59:30" matches
        // once in each hour, read in the device's default zone.
        if (timeString.endsWith(mShowTimeString)) {
            if (mCallback != null) {
                boolean isPlaying = mCallback.isADPlaying();
                if (!isPlaying) {
                    addFlipADFrameLayout();
                    // Removal is scheduled in seconds; for duration 15 the REMOVE_AD message
                    // arrives 15,000 ms later.
                    mHander.sendEmptyMessageDelayed(REMOVE_AD, mFlipADInfo.getDuration() * 1000);
                }
            }
        }
        // Every call reposts REFRESH_TIME, so the loop keeps going after a show, until release
        // clears the handler.
        mHander.sendEmptyMessageDelayed(REFRESH_TIME, 1000);
    }

    /**
     * Raises the container, animates the visible face out and the other face in, then toggles
     * mIsFrontShow to match.
     */
    private void flipAD() {
        Log.i(TAG, "flipAD: ");
        if (mFlipADFrameLayout != null) {
            mFlipADFrameLayout.bringToFront();
        }
        if (mIsFrontShow) {
            startFlipAnimations(mFrontFrameLayout, mBackImageView);
            mIsFrontShow = false;
        } else {
            startFlipAnimations(mBackImageView, mFrontFrameLayout);
            mIsFrontShow = true;
        }
    }

    /**
     * Both sets start together. The hidden view rotates from 0 to 180 degrees over 1000 ms and the
     * shown view from -180 to 0. At 500 ms both views are edge-on (90 and -90 degrees), and that
     * is when the zero-length alpha animators swap them, so the change of face can't be seen.
     */
    private void startFlipAnimations(View hideView, View showView) {
        AnimatorSet set1 = new AnimatorSet();
        set1.play(getDissmissAnimator(hideView));
        set1.play(getRotateOutAnimator(hideView));
        set1.start();

        AnimatorSet set2 = new AnimatorSet();
        set2.play(getAppearAnimator(showView));
        set2.play(getRotateInAnimator(showView));
        set2.start();
    }

    private Animator getDissmissAnimator(View view) {
        ObjectAnimator dismissAnimator = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f);
        // Zero duration plus a 500 ms delay makes the alpha jump at the rotation midpoint rather
        // than fade.
        dismissAnimator.setDuration(0);
        dismissAnimator.setStartDelay(500);
        return dismissAnimator;
    }

    private Animator getRotateOutAnimator(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, mFlipModel, 0.0f, 180.0f);
        animator.setDuration(1000);
        // Only the rotate-out animator has a listener, so it alone marks when a flip is in
        // progress.
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                mIsAnimationPlaying = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mIsAnimationPlaying = false;
                if (mFlipADFrameLayout != null) {
                    // Raising the container again at the end keeps it above sibling views added to
                    // the player container during the flip.
                    mFlipADFrameLayout.bringToFront();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {}

            @Override
            public void onAnimationRepeat(Animator animator) {}
        });
        return animator;
    }

    private Animator getAppearAnimator(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
        animator.setDuration(0);
        animator.setStartDelay(500);
        return animator;
    }

    private Animator getRotateInAnimator(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, mFlipModel, -180.f, 0);
        animator.setDuration(1000);
        return animator;
    }

    private void initFlipADFrameLayout() {
        Log.i(TAG, "initFlipADFrameLayout: ");
        initTimeViews();
        // This tag is replaced later in this method by "mFlipADFrameLayout", the tag
        // refreshFlipADPosition looks up.
        mFlipADFrameLayout = new FrameLayout(mContext);
        mFlipADFrameLayout.setTag("flipADFrameLayout");
        FrameLayout.LayoutParams flipADFrameLayoutParams = new FrameLayout.LayoutParams(mFlipADFrameLayoutWidth,
                mFlipADFrameLayoutHeight);
        // These margins are the unscaled x and y values until refreshFlipADPosition rescales them
        // against the container size.
        flipADFrameLayoutParams.setMargins(mFlipADInfo.getX(), mFlipADInfo.getY(), 0, 0);
        mFlipADFrameLayout.setLayoutParams(flipADFrameLayoutParams);

        mFrontFrameLayout = new FrameLayout(mContext);
        FrameLayout.LayoutParams frontFrameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mFrontFrameLayout.setLayoutParams(frontFrameLayoutParams);

        ImageView rightImageView = new ImageView(mContext);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mFrontImageViewWidth,
                mFrontImageViewHeight);
        // Places the front picture at the right edge, while the text views sit at the left through
        // their left margins.
        layoutParams.gravity = Gravity.RIGHT;
        rightImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        rightImageView.setLayoutParams(layoutParams);
        Glide.with(mContext).load(mFrontImageViewPic).into(rightImageView);

        mFrontFrameLayout.addView(mTimeTextView);
        mFrontFrameLayout.addView(mDateTextView);
        // Views added later draw on top, so the picture covers the text wherever the two overlap.
        mFrontFrameLayout.addView(rightImageView);

        mBackImageView = new ImageView(mContext);
        FrameLayout.LayoutParams upFrameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        upFrameLayoutParams.setMargins(mBackImageViewLeftMargin, 0, 0, 0);
        mBackImageView.setLayoutParams(upFrameLayoutParams);
        // The back starts fully transparent so that only the front shows before the first flip
        // swaps the alpha values.
        mBackImageView.setAlpha(0f);
        mBackImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        Glide.with(mContext).load(mBackImageViewPic).into(mBackImageView);

        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        float density = displayMetrics.density;
        // setCameraDistance takes pixels, so the distance is scaled by density; a large distance
        // keeps the 3D rotation from looking stretched near 90 degrees.
        float distance = density * 160000;
        mFrontFrameLayout.setCameraDistance(distance);
        mBackImageView.setCameraDistance(distance);

        // The back is added first so the front draws above it.
        mFlipADFrameLayout.addView(mBackImageView);
        mFlipADFrameLayout.addView(mFrontFrameLayout);

        // Stays hidden but attached until addFlipADFrameLayout makes it visible.
        mFlipADFrameLayout.setVisibility(View.INVISIBLE);
        mFlipADFrameLayout.setTag("mFlipADFrameLayout");
        mPlayerFrameLayout.addView(mFlipADFrameLayout);
    }

    private void initTimeViews() {
        Log.i(TAG, "initTimeViews: ");
        mTimeTextView = new TextView(mContext);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mTimeTextViewWidth,
                mTimeTextViewHeight);
        layoutParams.setMargins(mTimeTextViewLeftMargin, mTimeTextViewTopMargin, 0, 0);
        mTimeTextView.setLayoutParams(layoutParams);
        mTimeTextView.setIncludeFontPadding(false);
        mTimeTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        mTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTimeTextSize);
        mTimeTextView.setTextColor(Color.WHITE);
        mTimeTextView.getPaint().setFakeBoldText(true);
        // Placeholder that the first refreshFlipADTime call replaces with the real time.
        mTimeTextView.setText("00:00:00");

        mDateTextView = new TextView(mContext);
        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(mDateTextViewWidth,
                mDateTextViewHeight);
        layoutParams1.setMargins(mDateTextViewLeftMargin, mDateTextViewTopMargin, 0, 0);
        mDateTextView.setLayoutParams(layoutParams1);
        mDateTextView.setIncludeFontPadding(false);
        mDateTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        mDateTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDateTextSize);
        mDateTextView.setTextColor(Color.WHITE);
        // The first refresh replaces this with the "yyyy/MM/dd" part.
        mDateTextView.setText("00月00日");
    }

    private void addFlipADFrameLayout() {
        Log.i(TAG, "addFlipADFrameLayout: ");
        if (mFlipADFrameLayout != null) {
            // Repositions using the container's current size on each show, so layout changes since
            // the last show are picked up.
            refreshFlipADPosition(mPlayerFrameLayout.getWidth(), mPlayerFrameLayout.getHeight());
            mFlipADFrameLayout.setVisibility(View.VISIBLE);
            mFlipADFrameLayout.bringToFront();
            if (mCallback != null) {
                String mid = mFlipADInfo.getMid();
                String aid = mFlipADInfo.getAid();
                String mtid = mFlipADInfo.getMtid();
                int duration = mFlipADInfo.getDuration();
                // Reports once per show, before any flips happen.
                mCallback.reportADLog(mid, aid, mtid, duration);
            }

            // Clearing any pending flip first stops a repeated show from running two flip loops
            // side by side.
            mHander.removeMessages(FLIP_AD);
            mHander.sendEmptyMessageDelayed(FLIP_AD, mFlipADInfo.getInterval() * 1000);
        }
    }

    /**
     * This hides the container and also runs a flip toward the front face, so the next show starts
     * on the front.
     */
    public void removeFlipADFrameLayout() {
        Log.i(TAG, "removeFlipADFrameLayout: ");
        if (mPlayerFrameLayout != null) {
            if (mFlipADFrameLayout != null) {
                mFlipADFrameLayout.setVisibility(View.INVISIBLE);
            }
            // Runs even when the front is already showing, so the next show always starts from the
            // front face.
            startFlipAnimations(mBackImageView, mFrontFrameLayout);
            mIsFrontShow = true;
        }
        // Only the flip loop is stopped; REFRESH_TIME keeps running, so the overlay can appear
        // again in the next hour.
        mHander.removeMessages(FLIP_AD);
    }

    public void refreshFlipADPosition(final int fw, final int fh) {
        Log.i(TAG, "refreshFlipADPosition: ");
        if (mIsAnimationPlaying) {
            Log.i(TAG, "refreshFlipADPosition: mIsAnimationPlaying=" + mIsAnimationPlaying);
            // Retries every 100 ms with the same size until the rotate-out animation has ended.
            mHander.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshFlipADPosition(fw, fh);
                }
            }, 100);
            return;
        }

        Log.i(TAG, "refreshFlipADPosition: mIsAnimationPlaying=" + mIsAnimationPlaying);
        // Returns null once release has removed the container, and nothing is repositioned in that
        // case.
        View viewWithTag = mPlayerFrameLayout.findViewWithTag("mFlipADFrameLayout");
        if (viewWithTag != null) {
            // Margins scale against 1920x1080. For example, fw=1280 and x=100 give pw≈0.667 and
            // leftMargin=(int)(66.67+0.5)=67.
            float pw = fw / 1920f;
            float ph = fh / 1080f;

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mFlipADFrameLayout.getLayoutParams();
            layoutParams.leftMargin = (int) (mFlipADInfo.getX() * 1f * pw + 0.5d);
            layoutParams.topMargin = (int) (mFlipADInfo.getY() * 1f * ph + 0.5d);
            viewWithTag.setLayoutParams(layoutParams);
            // The pivot is set at the top-left so scaling keeps the container anchored at its
            // margins. Its sizes are scaled from the frame initSize laid them out for.
            viewWithTag.setPivotX(0);
            // For a 1280-wide design frame and fw=1280 the scale is 1, so the view keeps the sizes
            // initSize set.
            viewWithTag.setScaleX(fw / mDesignWidth);
            viewWithTag.setPivotY(0);
            viewWithTag.setScaleY(fh / mDesignHeight);
            Log.i(TAG, "refreshFlipADPosition fw:" + fw + "   fH:" + fh + "   pw:" + pw + "   ph:" + ph+ "   leftMargin:" + layoutParams.leftMargin + "    topMargin: " + layoutParams.topMargin);
        }
    }

    public void release() {
        if (mHander != null) {
            // Clears the clock loop, flip loop, pending removal and any delayed repositioning
            // retries, because all of them go through this handler.
            mHander.removeCallbacksAndMessages(null);
        }

        if (mPlayerFrameLayout != null && mFlipADFrameLayout != null) {
            mPlayerFrameLayout.removeView(mFlipADFrameLayout);
        }
    }

    /**
     * Sends every timed step (clock refresh, flip and removal) through one handler on the
     * constructing thread, so view changes stay on that thread.
     */
    private class FlipADUtilHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH_TIME:
                    refreshFlipADTime();
                    break;
                case FLIP_AD:
                    flipAD();
                    // Each flip posts the next one, so flipping repeats every interval until
                    // removeFlipADFrameLayout or release clears FLIP_AD.
                    sendEmptyMessageDelayed(FLIP_AD, (mFlipADInfo.getInterval()) * 1000);
                    break;
                case REMOVE_AD:
                    removeFlipADFrameLayout();
                    break;
                default:
                    break;
            }
        }
    }
}
