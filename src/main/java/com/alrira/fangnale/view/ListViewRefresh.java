/*
 * Adds pull-to-refresh and load-more to a ListView, using a header and a footer hidden by a
 * negative top padding equal to their measured height. Moves in a gesture that started or reached
 * the top drive the states DONE, PULL, RELEASE and REFRESHING; lifting in RELEASE calls the
 * refresh listener, and the header stays open until finishRefresh. Separately, coming to rest with
 * the last position visible shows the footer and calls the load-more listener, which isn't called
 * again until finishLoadMore. Load-more doesn't start while refreshing.
 */
package com.alrira.fangnale.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alrira.fangnale.utils.DensityUtils;

/**
 * 下拉刷新、滑到底部加载更多的ListView。
 * 刷新头是第0行（点击位置要减1），加载更多的提示是最后一行。
 * 刷新或加载完成后调用方要调用 finishRefresh() / finishLoadMore()。
 */
public class ListViewRefresh extends ListView implements AbsListView.OnScrollListener {

    private static final int DONE = 0;       // 刷新头收起
    private static final int PULL = 1;       // 下拉中，还不够高
    private static final int RELEASE = 2;    // 已够高，松开即刷新
    private static final int REFRESHING = 3; // 正在刷新

    private LinearLayout headerView;
    private TextView headerText;
    private ProgressBar headerProgress;
    /**
     * Measured once in init; the header is hidden at top padding -headerHeight and fully shown at
     * 0.
     */
    private int headerHeight;

    private LinearLayout footerView;
    private TextView footerText;
    private int footerHeight;

    private int state = DONE;
    /**
     * Blocks a second load-more call before finishLoadMore.
     */
    private boolean isLoadingMore = false;
    /**
     * True while the current gesture started at or reached the top of the list; only then do moves
     * change the header.
     */
    private boolean isRecording = false;
    /**
     * Y where recording began; the pull distance is measured from here.
     */
    private float startY;

    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;

    public ListViewRefresh(Context context) {
        super(context);
        init(context);
    }

    public ListViewRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ListViewRefresh(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        int pad = DensityUtils.dp2px(context, 15);

        headerView = new LinearLayout(context);
        headerView.setOrientation(LinearLayout.HORIZONTAL);
        headerView.setGravity(Gravity.CENTER);
        headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headerProgress.setVisibility(View.GONE);
        headerText = new TextView(context);
        headerText.setTextColor(0xff8a8a8a);
        headerText.setTextSize(14);
        headerText.setPadding(pad / 2, pad, pad / 2, pad);
        headerText.setText("下拉刷新");
        headerView.addView(headerProgress);
        headerView.addView(headerText);
        // measure(0, 0) passes UNSPECIFIED specs and gives the natural height before the view is
        // attached; that height then becomes the hiding offset.
        headerView.measure(0, 0);
        headerHeight = headerView.getMeasuredHeight();
        headerView.setPadding(0, -headerHeight, 0, 0);
        // Added as not selectable, so the header row can't be clicked or selected.
        addHeaderView(headerView, null, false);

        footerView = new LinearLayout(context);
        footerView.setOrientation(LinearLayout.HORIZONTAL);
        footerView.setGravity(Gravity.CENTER);
        ProgressBar footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        footerText = new TextView(context);
        footerText.setTextColor(0xff8a8a8a);
        footerText.setTextSize(14);
        footerText.setPadding(pad / 2, pad, pad / 2, pad);
        footerText.setText("正在加载...");
        footerView.addView(footerProgress);
        footerView.addView(footerText);
        footerView.measure(0, 0);
        footerHeight = footerView.getMeasuredHeight();
        footerView.setPadding(0, -footerHeight, 0, 0);
        // Added after the header, so the footer is always the last position, which is what
        // onScrollStateChanged checks for.
        addFooterView(footerView, null, false);

        // The list listens to its own scroll state to detect load-more.
        setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    /**
     * 刷新完成，收起刷新头
     */
    public void finishRefresh() {
        state = DONE;
        // state is reset before updateHeader so the header goes back to the pull prompt.
        updateHeader(-headerHeight);
    }

    /**
     * 加载更多完成，收起底部提示
     */
    public void finishLoadMore() {
        isLoadingMore = false;
        // Only hides the footer; the rows the caller added stay.
        footerView.setPadding(0, -footerHeight, 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Recording starts on down only when position 0, the header row, is the first
                // visible, meaning the list is at its top.
                if (getFirstVisiblePosition() == 0) {
                    isRecording = true;
                    startY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A gesture that scrolls back to the top mid-move starts recording there, so the
                // pull is measured from that point and not from the earlier down.
                if (!isRecording && getFirstVisiblePosition() == 0) {
                    isRecording = true;
                    startY = ev.getY();
                }
                if (isRecording && state != REFRESHING && onRefreshListener != null) {
                    // 拉动距离的一半作为刷新头露出的高度
                    int pull = (int) ((ev.getY() - startY) / 2);
                    if (pull > 0) {
                        // With headerHeight 60, a 100 px drag gives pull 50, state PULL and
                        // padding -10; a 160 px drag gives pull 80, state RELEASE and padding 20,
                        // so the header stretches past its own size.
                        state = pull >= headerHeight ? RELEASE : PULL;
                        updateHeader(pull - headerHeight);
                    } else if (state != DONE) {
                        state = DONE;
                        updateHeader(-headerHeight);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting in RELEASE snaps the header to padding 0 and calls onRefresh; lifting in
                // PULL collapses it. REFRESHING stays as it is until finishRefresh.
                if (state == RELEASE) {
                    state = REFRESHING;
                    updateHeader(0);
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh();
                    }
                } else if (state == PULL) {
                    state = DONE;
                    updateHeader(-headerHeight);
                }
                isRecording = false;
                break;
        }
        // super always runs, so the list still scrolls and handles clicks while the header is
        // pulled.
        return super.onTouchEvent(ev);
    }

    /**
     * Sets the visible header height and matches the progress bar and text to the current state,
     * so callers set state before calling it.
     */
    private void updateHeader(int paddingTop) {
        headerView.setPadding(0, paddingTop, 0, 0);
        switch (state) {
            case RELEASE:
                headerProgress.setVisibility(View.GONE);
                headerText.setText("松开刷新");
                break;
            case REFRESHING:
                headerProgress.setVisibility(View.VISIBLE);
                headerText.setText("正在刷新...");
                break;
            default:
                headerProgress.setVisibility(View.GONE);
                headerText.setText("下拉刷新");
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and footer, so the last position is the footer row; this
        // fires only when scrolling stops with that hidden row on screen.
        if (scrollState == SCROLL_STATE_IDLE && !isLoadingMore && state != REFRESHING
                && onLoadMoreListener != null && getLastVisiblePosition() == getCount() - 1) {
            isLoadingMore = true;
            footerView.setPadding(0, 0, 0, 0);
            // Selecting the last position scrolls the now expanded footer into view.
            setSelection(getCount() - 1);
            onLoadMoreListener.onLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
