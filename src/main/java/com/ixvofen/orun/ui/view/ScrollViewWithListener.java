/*
 * Extends ScrollView so that each scroll change reports the new vertical position to at most one
 * listener; setOnScrollListener replaces any earlier listener.
 */
package com.ixvofen.orun.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 执行监听的ScrollView
 */

public class ScrollViewWithListener extends ScrollView {

    private OnScrollListener scrollListener;

    public ScrollViewWithListener(Context context) {
        this(context, null);
    }

    public ScrollViewWithListener(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollViewWithListener(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (this.scrollListener != null) {
            // Only the new top offset t is passed on; horizontal movement and the previous
            // position are dropped.
            this.scrollListener.onScroll(t);
        }
    }


    public void setOnScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }


    public interface OnScrollListener {
        void onScroll(int scrollY);
    }
}
