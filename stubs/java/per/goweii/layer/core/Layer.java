/*
 * Stand-in for the Layer library (per.goweii.layer), which no registry here serves: a layer is a
 * view shown over the activity's content, with its listeners.
 */
package per.goweii.layer.core;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class Layer {

    public interface OnClickListener {
        void onClick(Layer layer, View v);
    }

    public interface OnInitializeListener {
        void onInitialize(Layer layer);
    }

    public interface OnShowListener {
        void onPreShow(Layer layer);

        void onPostShow(Layer layer);
    }

    public static class ViewHolder {
        private View content;

        public View getContent() {
            return content;
        }

        public void setContent(View content) {
            this.content = content;
        }
    }

    protected final Activity activity;
    private final ViewHolder viewHolder = new ViewHolder();
    private final List<OnInitializeListener> initializeListeners = new ArrayList<>();
    private final List<OnShowListener> showListeners = new ArrayList<>();
    private View container;

    public Layer(Activity activity) {
        this.activity = activity;
    }

    public ViewHolder getViewHolder() {
        return viewHolder;
    }

    public View findViewById(int id) {
        View content = viewHolder.getContent();
        return content == null ? null : content.findViewById(id);
    }

    public Layer addOnInitializeListener(OnInitializeListener listener) {
        initializeListeners.add(listener);
        return this;
    }

    public Layer addOnShowListener(OnShowListener listener) {
        showListeners.add(listener);
        return this;
    }

    /**
     * Makes the view that goes over the activity; the content is in the view holder by then.
     */
    protected View onCreateContainer() {
        return viewHolder.getContent();
    }

    public void show() {
        if (isShown()) {
            return;
        }
        container = onCreateContainer();
        for (OnInitializeListener l : initializeListeners) {
            l.onInitialize(this);
        }
        for (OnShowListener l : showListeners) {
            l.onPreShow(this);
        }
        ((ViewGroup) activity.getWindow().getDecorView()).addView(container,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        for (OnShowListener l : showListeners) {
            l.onPostShow(this);
        }
    }

    public boolean isShown() {
        return container != null && container.getParent() != null;
    }

    public void dismiss() {
        if (isShown()) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
    }
}
