/*
 * Lets a floating window be dragged by its content while its child views still get taps.
 * onInterceptTouchEvent takes the gesture away from the children once the finger passes a slop.
 * onTouchEvent then moves the owning FloatWindowBase and, on release, may store the position. Both
 * handlers share downX, downY, statusBarHeight and the dragging flag.
 */
package com.dalmeria.floatwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.dalmeria.common.util.Logger;

public class DragLayout extends LinearLayout {

    private float downX;
    private float downY;
    /**
     * This is 5 dp in pixels, so 15 px at density 3; a move must exceed it on at least one axis to
     * start a drag.
     */
    private int touchSlop;
    private FloatWindowBase floatWindow;
    private boolean dragging = false;
    private int statusBarHeight;
    private boolean savePosition = true;

    public DragLayout(Context context) {
        super(context);
        //判断为移动动作像素门槛
        touchSlop = (int) (5 * context.getResources().getDisplayMetrics().density);
    }

    public void setSavePosition(boolean savePosition) {
        this.savePosition = savePosition;
    }

    /**
     * 是否拦截事件
     *
     * @param ev
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_MOVE && dragging) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                //获取按下坐标，仅仅记录按下的坐标
                downX = ev.getX();
                downY = ev.getY();

                Rect frame = new Rect();
                getWindowVisibleDisplayFrame(frame);
                statusBarHeight = frame.top;
            }
            // DOWN has no break and falls through here, so each gesture starts with dragging
            // false.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                //只要抬起，设置为false，下次不跳转这个地方
                dragging = false;
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                float curX = ev.getX();
                float curY = ev.getY();
                //符合拖动的条件
                if ((int) Math.abs(curY - downY) > touchSlop || (int) Math.abs(curX - downX) > touchSlop) {
                    dragging = true;
                }
            }
            break;
        }
        // Returning true takes the rest of the gesture from the children and routes it to
        // onTouchEvent.
        return dragging;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                //获取按下坐标，仅仅记录按下的坐标
                downX = event.getX();
                downY = event.getY();

                Rect frame = new Rect();
                getWindowVisibleDisplayFrame(frame);
                statusBarHeight = frame.top;

                // A DOWN arrives here only when no child took it, so touching the bare background
                // starts a drag at once, without the slop check.
                dragging = true;
            }
            break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if(dragging) {
                    //经过获取X,Y坐标的变化，动态设置整体x,y坐标（保证从当前坐标开始，不跳动）
                    int x = (int) (event.getRawX() - downX);
                    int y = (int) (event.getRawY() - downY - statusBarHeight);
                    floatWindow.setPosition(x, y);
                    if (floatWindow != null) {
                        floatWindow.setPosition(x, y);
                    }
                    // Saving only on release avoids a preferences write for every move.
                    if (savePosition) {
                        PositionStore.savePosition(getContext(), x, y);
                    }
                    Logger.log("FWLayout", "x=" + x + ", y=" + y);
                }
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                if(dragging) {
                    //经过获取X,Y坐标的变化，动态设置整体x,y坐标（保证从当前坐标开始，不跳动）
                    int x = (int) (event.getRawX() - downX);
                    // The frame top is also removed from Y: rawY 500, downY 10 and a top of 60
                    // give y 430.
                    int y = (int) (event.getRawY() - downY - statusBarHeight);
                    floatWindow.setPosition(x, y);
                    if (floatWindow != null) {
                        floatWindow.setPosition(x, y);
                    }
                }
            }
            break;
        }
        return true;
    }

    public void setFloatWindow(FloatWindowBase floatWindow) {
        this.floatWindow = floatWindow;
    }

}
