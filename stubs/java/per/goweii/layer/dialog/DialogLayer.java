/*
 * Stand-in for the Layer library (per.goweii.layer), which no registry here serves: a dialog
 * whose content layout shows centred (or at its gravity) over a dimmed activity.
 */
package per.goweii.layer.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import per.goweii.layer.core.Layer;
import per.goweii.layer.core.anim.AnimStyle;

public class DialogLayer extends Layer {

    private int contentLayout;
    private int gravity = android.view.Gravity.CENTER;
    private int dimColor = Color.TRANSPARENT;
    private boolean cancelableOnTouchOutside = true;
    private boolean cancelableOnClickKeyBack = true;
    private final java.util.List<Object[]> dismissClicks = new java.util.ArrayList<>();

    public DialogLayer(Activity activity) {
        super(activity);
    }

    public DialogLayer setContentView(int layoutId) {
        contentLayout = layoutId;
        return this;
    }

    public DialogLayer setCancelableOnTouchOutside(boolean cancelable) {
        cancelableOnTouchOutside = cancelable;
        return this;
    }

    public DialogLayer setCancelableOnClickKeyBack(boolean cancelable) {
        cancelableOnClickKeyBack = cancelable;
        return this;
    }

    public DialogLayer setBackgroundDimDefault() {
        dimColor = 0x99000000;
        return this;
    }

    public DialogLayer setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    /** Swiping is not a TV gesture: the stand-in takes the flags and ignores them. */
    public DialogLayer setSwipeDismiss(int swipeDirection) {
        return this;
    }

    public DialogLayer setAnimator(AnimStyle style) {
        return this;
    }

    /**
     * A click on any of the ids runs the listener, then dismisses the dialog.
     */
    public DialogLayer addOnClickToDismissListener(Layer.OnClickListener listener, int... ids) {
        dismissClicks.add(new Object[]{listener, ids});
        return this;
    }

    @Override
    public DialogLayer addOnInitializeListener(OnInitializeListener listener) {
        super.addOnInitializeListener(listener);
        return this;
    }

    @Override
    public DialogLayer addOnShowListener(OnShowListener listener) {
        super.addOnShowListener(listener);
        return this;
    }

    @Override
    protected View onCreateContainer() {
        FrameLayout background = new FrameLayout(activity);
        background.setBackgroundColor(dimColor);
        background.setFocusable(false);
        background.setOnClickListener(v -> {
            if (cancelableOnTouchOutside) {
                dismiss();
            }
        });
        background.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && cancelableOnClickKeyBack) {
                dismiss();
            }
            return keyCode == KeyEvent.KEYCODE_BACK;
        });
        View content = LayoutInflater.from(activity).inflate(contentLayout, background, false);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        background.addView(content, lp);
        getViewHolder().setContent(content);
        for (Object[] click : dismissClicks) {
            Layer.OnClickListener listener = (Layer.OnClickListener) click[0];
            for (int id : (int[]) click[1]) {
                View v = content.findViewById(id);
                if (v != null) {
                    v.setOnClickListener(view -> {
                        listener.onClick(this, view);
                        dismiss();
                    });
                }
            }
        }
        return background;
    }
}
