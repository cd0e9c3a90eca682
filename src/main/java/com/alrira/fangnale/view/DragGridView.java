/*
 * Lets the user reorder a grid by long-pressing an item and dragging it. dispatchTouchEvent
 * records every touch point before the grid handles it. A long press snapshots the item into a
 * bitmap, asks the adapter to hide that slot and puts onTouchEvent into drag mode, where each move
 * over another cell swaps adapter positions and an up or cancel ends the drag. dispatchDraw paints
 * the snapshot over the children at the finger. Dragging starts only when the adapter is a
 * GridViewAdapter.
 */
package com.alrira.fangnale.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alrira.fangnale.adapter.GridViewAdapter;

/**
 * 长按拖动排序的GridView（配合GridViewAdapter）：
 * 长按一项开始拖动，原位置留空（hideView），拖过别的格子时两者交换位置（swapView，由适配器保存顺序），
 * 松手后恢复显示（showHideView）。拖动中的格子画成跟随手指的半透明图。
 */
public class DragGridView extends GridView {

    /**
     * INVALID_POSITION means no drag is in progress; otherwise it holds the cell the dragged item
     * occupies after any swaps.
     */
    private int dragPosition = AdapterView.INVALID_POSITION;
    private Bitmap dragBitmap;
    private final Paint dragPaint = new Paint();
    /**
     * Latest touch point in grid coordinates, set by dispatchTouchEvent.
     */
    private float lastX, lastY;
    /**
     * Where the finger sat inside the item at the long press, kept so the snapshot stays under the
     * finger instead of jumping to put its corner there.
     */
    private float offsetX, offsetY;

    public DragGridView(Context context) {
        super(context);
        init();
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DragGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Alpha 180 of 255 draws the snapshot partly transparent.
        dragPaint.setAlpha(180);
        setOnItemLongClickListener((parent, view, position, id) -> startDrag(view, position));
    }

    private GridViewAdapter getDragAdapter() {
        return getAdapter() instanceof GridViewAdapter ? (GridViewAdapter) getAdapter() : null;
    }

    private boolean startDrag(View itemView, int position) {
        GridViewAdapter adapter = getDragAdapter();
        // With no GridViewAdapter, or an item that hasn't been laid out, this returns false, so
        // the long press isn't consumed and no drag starts.
        if (adapter == null || itemView.getWidth() == 0 || itemView.getHeight() == 0) {
            return false;
        }
        dragBitmap = Bitmap.createBitmap(itemView.getWidth(), itemView.getHeight(), Bitmap.Config.ARGB_8888);
        itemView.draw(new Canvas(dragBitmap));
        // lastX and lastY hold the press point at this moment: touching (130, 220) on an item
        // whose left and top are 100 and 200 gives offsets 30 and 20.
        offsetX = lastX - itemView.getLeft();
        offsetY = lastY - itemView.getTop();
        dragPosition = position;
        adapter.hideView(position);
        // 拖动时不让外层的ScrollView抢走触摸事件
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        invalidate();
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Recorded before super, so the long-press callback and dispatchDraw read the current
        // point.
        lastX = ev.getX();
        lastY = ev.getY();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition == AdapterView.INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        GridViewAdapter adapter = getDragAdapter();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // pointToPosition gives INVALID_POSITION over gaps and empty space, and no swap
                // happens there.
                int target = pointToPosition((int) ev.getX(), (int) ev.getY());
                if (adapter != null && target != AdapterView.INVALID_POSITION && target != dragPosition) {
                    adapter.swapView(dragPosition, target);
                    // After a swap the dragged item sits at target, so later moves swap from
                    // there.
                    dragPosition = target;
                }
                // Redraws on every move, even without a swap, so the snapshot follows the finger.
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopDrag(adapter);
                // 让GridView结束这次触摸（清掉按下状态），但不当作点击
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                break;
        }
        return true;
    }

    private void stopDrag(GridViewAdapter adapter) {
        dragPosition = AdapterView.INVALID_POSITION;
        if (dragBitmap != null) {
            // A new bitmap is made for each drag, so this one is recycled as soon as the drag
            // ends.
            dragBitmap.recycle();
            dragBitmap = null;
        }
        if (adapter != null) {
            // Paired with the hideView call made in startDrag.
            adapter.showHideView();
        }
        if (getParent() != null) {
            // Lets the parent intercept touches again, undoing the request made in startDrag.
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragBitmap != null) {
            // Drawn after the children so it sits on top, at the touch point minus the grab
            // offset.
            canvas.drawBitmap(dragBitmap, lastX - offsetX, lastY - offsetY, dragPaint);
        }
    }
}
