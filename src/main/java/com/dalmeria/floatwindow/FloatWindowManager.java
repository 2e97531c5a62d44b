/*
 * Holds a single process-wide instance that shows and dismisses one GuideFloatWindow on a
 * main-thread handler. Creating the instance writes a start position of 30 dp, 50 dp to
 * PositionStore, and the guide loads that position when it is shown.
 */
package com.dalmeria.floatwindow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalmeria.common.util.DensityUtils;

public class FloatWindowManager extends HandlerBase {

    private static volatile FloatWindowManager instance = null;
    private GuideFloatWindow guideWindow;//引导选择目录

    public FloatWindowManager(Context context, Handler handler) {
        super(context, handler);
        //设置坐标
        PositionStore.savePosition(context, DensityUtils.dp2px(context, 30f),
                DensityUtils.dp2px(context, 50f));
    }

    /**
     * This is a double-checked lazy singleton on the volatile field; only the application context
     * is kept, not the caller's.
     */
    public static FloatWindowManager getInstance(Context context) {
        if (instance == null) {
            synchronized (FloatWindowManager.class) {
                if (instance == null) {
                    instance = new FloatWindowManager(context.getApplicationContext(),
                            new Handler(Looper.getMainLooper()));
                }
            }
        }
        return instance;
    }

    @Override
    public void handleMessage(Message msg) {

    }

    private void ensureShown() {
        if (guideWindow == null) {
            guideWindow = new GuideFloatWindow(context, handler, new FloatWindowBase.PositionListener() {
                @Override
                public void onPositionChanged(int x, int y) {
                }
            });
        }
        guideWindow.show();
    }

    public void show() {
        ensureShown();
    }

    public void dismiss() {
        if (guideWindow != null) {
            // Dropping the reference makes the next show build a fresh window and view.
            guideWindow.hide();
            guideWindow = null;
        }
    }

}
