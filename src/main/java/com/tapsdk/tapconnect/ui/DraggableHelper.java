/*
 * Turns raw touch events on a content view into drag callbacks for a floating window. `bindWindow`
 * attaches this listener to the container's view. From then on, one pointer at a time is tracked
 * in a `DragInfo`: a down starts a drag, moves beyond a small threshold report pixel deltas, and
 * an up or cancel ends it. On an up, the helper also reports whether the gesture counted as a
 * click. The container receives `onDragStart`, `onDragging` and `onDragEnd` in that order for each
 * gesture.
 */
package com.tapsdk.tapconnect.ui;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

public class DraggableHelper implements View.OnTouchListener {
    /**
     * Pixel distance in raw screen coordinates, used both as the least move that is reported and
     * as the greatest travel a click may have.
     */
    public static final int DRAG_THRESHOLD = 5;

    /**
     * Must be set by `bindWindow` before any touch arrives, since `onTouch` calls it without a
     * null check.
     */
    TouchEventContainer touchEventContainer;
    DragInfo currentDragInfo = new DragInfo();

    protected DraggableHelper(){
    }

    protected void bindWindow(TouchEventContainer touchEventContainer){
        this.touchEventContainer = touchEventContainer;

        // Without a content view no listener is attached, so no drag callbacks ever fire.
        if(touchEventContainer.getContentView() != null){
            this.touchEventContainer.getContentView().setOnTouchListener(this);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // A tracked pointer already exists, so a second finger going down is refused and
                // cannot hijack the drag.
                if(currentDragInfo.index != -1){
                    return false;
                }

                touchEventContainer.onDragStart();

                //touch按下时，初始化拖拽信息
                //记录是第几个触点
                currentDragInfo = new DragInfo();
                currentDragInfo.index = event.getActionIndex();
                PointF start = new PointF(event.getRawX(),event.getRawY());
                currentDragInfo.start = start;
                currentDragInfo.current = start;
                currentDragInfo.startTimestamp = System.currentTimeMillis();
                return true;
            case MotionEvent.ACTION_MOVE:
                if(currentDragInfo.index != event.getActionIndex()){
                    return false;
                }

                //每次移动时，要重新计算新的窗口位置
                PointF current = new PointF(event.getRawX(),event.getRawY());
                // Small moves are consumed but `current` is not advanced, so jitter adds up until
                // the finger is more than 5 px from the last applied point. For example, moves of
                // 3 px then 7 px in total give a single `onDragging(7, 0)`.
                if(!currentDragInfo.needDrag(current)){
                    return true;
                }
                int dx = (int) (current.x - currentDragInfo.current.x);
                int dy = (int) (current.y - currentDragInfo.current.y);

                touchEventContainer.onDragging(dx,dy);

                //更新当前拖动到的位置信息
                currentDragInfo.current = current;
                return true;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                // An up from a pointer that is not tracked returns false and leaves the drag
                // running.
                if(currentDragInfo.index != event.getActionIndex()){
                    break;
                }
                //up时，将索引重置为-1，表示没有在接触
                currentDragInfo.index = -1;
                PointF end = new PointF(event.getRawX(),event.getRawY());

                // Click detection measures from the original start point, not from the last
                // dragged position.
                touchEventContainer.onDragEnd(currentDragInfo.isClick(end));
                return true;
            // A cancel with no tracked pointer falls through and returns false.
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture ends the drag without a click, and the next down starts a
                // new one.
                if(currentDragInfo.index == -1){
                    break;
                }
                currentDragInfo.index = -1;
                touchEventContainer.onDragEnd(false);
                return true;
        }
        return false;
    }

    /**
     * 拖动时传递给该控件的信息
     */
    static class DragInfo {
        /**
         * 拖动的起始点
         */
        PointF start = new PointF(0,0);
        /**
         * 拖动时的当前点
         */
        PointF current = new PointF(0,0);
        /**
         * 多点拖动的话，点的索引
         */
        int index = -1;
        /**
         * 拖动时的起始时间戳
         */
        long startTimestamp = -1;

        /**
         * 是否需要拖动控制
         * <p>在 ACTION_MOVE 的时候，有些时候需要限定小范围的移动，屏幕抖动、手指颤抖等操作可能导致微小的位移，可以通过这个属性去设置控制
         * @param newPoint 拖动的新的位置
         * @return 是否需要拖动
         */
        boolean needDrag(PointF newPoint){
            // A null point never counts as a drag.
            if(this.current == null || newPoint == null) return false;
            return distance(this.current, newPoint) > DRAG_THRESHOLD;
        }

        /**
         * Straight-line distance between two points; either point null gives 0.
         */
        double distance(PointF start, PointF end){
            if(start == null || end == null) {
                return 0d;
            }
            return Math.sqrt(
                    Math.abs(
                            (end.x-start.x) * (end.x-start.x)
                                    + (end.y-start.y) * (end.y-start.y)
                    )
            );
        }

        /**
         * 是否点击行为
         * <p>判定逻辑：时间距离 小于 1s ; 移动距离 小于 5</p>
         * @param end 拖拽结束点
         * @return 是否点击事件
         */
        boolean isClick(PointF end){
            if (end == null) return false;
            long endTimeStamp = System.currentTimeMillis();
            // A click needs both a short time and a short distance. Released 800 ms after down and
            // 3 px from the start is a click; 1200 ms, or 6 px away, is not.
            if (endTimeStamp - startTimestamp < 1000 && distance(start, end) < DRAG_THRESHOLD){
                return true;
            }
            return false;
        }
    }


    /**
     * Callbacks come in gesture order: one `onDragStart` per accepted down, zero or more
     * `onDragging` deltas, then one `onDragEnd`.
     */
    interface TouchEventContainer {
        View getContentView();
        void onDragStart();
        void onDragging(int dx, int dy);
        void onDragEnd(boolean isClick);
    }
}
