/*
 * Lays out post pictures as square cells in a grid. setUrlList copies the list, builds one
 * ImageView per shown picture and starts each image loading; onMeasure and onLayout then size and
 * place those children from the child count alone. One picture takes two thirds of the width, four
 * use two columns and any other count uses three; unless setIsShowAll(true) was called before
 * setUrlList, at most nine are shown.
 */
package com.alrira.fangnale.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alrira.fangnale.bean.PictureBean;
import com.alrira.fangnale.utils.DensityUtils;
import com.alrira.fangnale.utils.GlideUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子图片的九宫格。一张图时占宽度的2/3，四张图排成2x2，其它每行3张。
 * 不展开（setIsShowAll(false)）时最多显示9张。
 */
public class NineGridTestLayout extends ViewGroup {

    private static final int MAX_COUNT = 9;

    /**
     * The layout keeps its own list, so later changes to the caller's list don't change what is
     * shown.
     */
    private final List<PictureBean> urlList = new ArrayList<>();
    private boolean isShowAll = false;
    /**
     * 4 dp between cells, both across and down.
     */
    private final int gap;

    public NineGridTestLayout(Context context) {
        this(context, null);
    }

    public NineGridTestLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NineGridTestLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gap = DensityUtils.dp2px(context, 4);
    }

    public void setIsShowAll(boolean isShowAll) {
        this.isShowAll = isShowAll;
    }

    public void setUrlList(List<PictureBean> list) {
        urlList.clear();
        if (list != null) {
            urlList.addAll(list);
        }
        // Old image views are dropped and rebuilt on every call, so a reused row doesn't keep
        // earlier pictures.
        removeAllViews();
        int count = getShowCount();
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setBackgroundColor(0xffeeeeee);
            addView(imageView);
            GlideUtils.loadImage(getContext(), urlList.get(i).picUrl, imageView, null);
        }
        // An empty or null list hides the layout.
        setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        requestLayout();
    }

    private int getShowCount() {
        return isShowAll ? urlList.size() : Math.min(urlList.size(), MAX_COUNT);
    }

    private int getColumns(int count) {
        if (count == 1) {
            return 1;
        }
        // For example, 5 pictures use 3 columns in 2 rows, and 4 use a 2x2 grid.
        return count == 4 ? 2 : 3;
    }

    private int getCellSize(int width, int count) {
        if (count == 1) {
            return width * 2 / 3;
        }
        // Four pictures still get a third of the width each, so their 2x2 grid leaves the right
        // third empty.
        return (width - gap * 2) / 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int count = getChildCount();
        int height = 0;
        if (count > 0 && width > 0) {
            int columns = getColumns(count);
            // Rows round up: 7 pictures in 3 columns give 3 rows.
            int rows = (count + columns - 1) / columns;
            int cell = getCellSize(width, count);
            int cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
            for (int i = 0; i < count; i++) {
                getChildAt(i).measure(cellSpec, cellSpec);
            }
            // With width 312 and gap 6, cell is (312 - 12) / 3 = 100, and 5 pictures give 2 rows
            // and a height of 2*100 + 6 = 206, plus padding.
            height = rows * cell + (rows - 1) * gap;
        }
        // The width spec's size is used as it is, and the height spec is ignored.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        int width = r - l - getPaddingLeft() - getPaddingRight();
        int columns = getColumns(count);
        int cell = getCellSize(width, count);
        for (int i = 0; i < count; i++) {
            int row = i / columns;
            int col = i % columns;
            // Cells are aligned to the left: index 4 in 3 columns is row 1, column 1, at left
            // padding + cell + gap.
            int left = getPaddingLeft() + col * (cell + gap);
            int top = getPaddingTop() + row * (cell + gap);
            getChildAt(i).layout(left, top, left + cell, top + cell);
        }
    }
}
