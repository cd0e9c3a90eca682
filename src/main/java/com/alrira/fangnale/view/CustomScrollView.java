/*
 * Reports through a listener when scrolling reaches the top or the bottom of its first child. It
 * keeps the previous edge flags, so a callback runs only on the change from away to at that edge,
 * once per arrival.
 */
package com.alrira.fangnale.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 滑到顶部、滑到底部时通知监听器（用于分页加载）。每次到达只通知一次，离开后再到达再通知。
 */
public class CustomScrollView extends ScrollView {

    private OnScrollChangeListener onScrollChangeListener;
    /**
     * Starts true, so the initial top position isn't reported until the view has first left it.
     */
    private boolean isAtStart = true;
    private boolean isAtEnd = false;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        this.onScrollChangeListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        boolean atStart = getScrollY() <= 0;
        boolean atEnd = false;
        View child = getChildAt(0);
        if (child != null) {
            // The bottom counts as reached when the visible bottom meets the child height plus
            // vertical padding: with view height 800, child height 2000 and no padding, this
            // happens at scrollY 1200.
            atEnd = getScrollY() + getHeight() >= child.getHeight() + getPaddingTop() + getPaddingBottom();
        }
        if (onScrollChangeListener != null) {
            if (atStart && !isAtStart) {
                onScrollChangeListener.onScrollToStart();
            }
            if (atEnd && !isAtEnd) {
                onScrollChangeListener.onScrollToEnd();
            }
        }
        // The flags update even without a listener, so a listener set later won't fire for an edge
        // that was already reached.
        isAtStart = atStart;
        isAtEnd = atEnd;
    }

    public interface OnScrollChangeListener {
        void onScrollToStart();

        void onScrollToEnd();
    }
}
