/*
 * Owns one draggable overlay window. The subclass builds the view, which must be a DragLayout, and
 * this class adds, moves, hides and removes it through WindowManager using one shared
 * LayoutParams. The position is read from PositionStore at setup and again on every show. A
 * listener receives the last position when the window is closed.
 */
package com.dalmeria.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

public abstract class FloatWindowBase {

    protected WindowManager.LayoutParams layoutParams;
    protected Handler handler;
    private DragLayout floatView;
    protected Context context;
    protected WindowManager windowManager;
    private PositionListener listener;

    public interface PositionListener {
        void onPositionChanged(int x, int y);
    }

    public FloatWindowBase(Context context, Handler handler, PositionListener listener) {
        this.handler = handler;
        this.listener = listener;
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE);
        // createView and onViewReady run before initLayoutParams, so subclasses must not read
        // layoutParams there; a view that is not a DragLayout throws on this cast.
        floatView = (DragLayout)createView();
        floatView.setFloatWindow(this);

        onViewReady(floatView);

        initLayoutParams(context);
    }

    public void updateLayout() {
        // Updates apply only while the view is attached; otherwise the new x and y wait for the
        // next show.
        if (floatView != null && floatView.getParent() != null) {
            windowManager.updateViewLayout(floatView, layoutParams);
        }
    }

    public final void setPosition(int x, int y) {
        layoutParams.x = x;
        layoutParams.y = y;
        updateLayout();
    }

    public void initLayoutParams(Context context) {
        layoutParams = new WindowManager.LayoutParams();
        // A device name containing this substring gets TYPE_SYSTEM_ALERT whatever the API level.
        if (!Build.DEVICE.toLowerCase().contains("vivo")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //新版本
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                //老版本
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        layoutParams.format = PixelFormat.RGBA_8888;

        // The window never takes key focus, and touches outside it pass to the windows behind.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |  WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // Top-left gravity makes x and y offsets from the top-left corner.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;

        int[] xy = PositionStore.loadPosition(context);
        layoutParams.x = xy[0];
        layoutParams.y = xy[1];

        layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    }

    public abstract void onViewReady(View view);

    public void show() {
        floatView.setSavePosition(true);
        // Reloading on every show reopens the window where the last saved drag left it.
        int[] xy = PositionStore.loadPosition(context);
        layoutParams.x = xy[0];
        layoutParams.y = xy[1];
        if (floatView.getParent() == null) {
            windowManager.addView(floatView, layoutParams);
        } else {
            windowManager.updateViewLayout(floatView, layoutParams);
        }
    }

    public void removeFromWindow() {
        if (floatView != null && floatView.getParent() != null) {
            windowManager.removeView(floatView);
        }
    }

    public abstract View createView();

    public void close() {
        removeFromWindow();
        // Only close, not hide, reports the last position to the listener.
        if (listener != null) {
            listener.onPositionChanged(layoutParams.x, layoutParams.y);
        }
    }

    public void hide() {
        removeFromWindow();
    }

}
