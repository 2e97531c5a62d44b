/*
 * Robolectric tests of the floating guide window cover page navigation, localized text, dragging,
 * closing and reshowing. Each test reads the window through the shadow window manager and walks
 * its view tree by child index, so the layout's child order is part of what is tested.
 */
package com.dalmeria.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GuideFloatWindowTest {

    private Application app;
    private ShadowWindowManagerImpl windowManager;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // Clears FloatWindowManager's static singleton by reflection so that no window or position
        // carries over from another test.
        Field instance = FloatWindowManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private DragLayout shownWindow() {
        List<View> views = windowManager.getViews();
        // Exactly one window must be attached.
        assertEquals(1, views.size());
        return (DragLayout) views.get(0);
    }

    private static View child(View parent, int... path) {
        for (int index : path) {
            // Each index steps one level down, so the path (0, 1) is the second child of the first
            // page.
            parent = ((ViewGroup) parent).getChildAt(index);
        }
        return parent;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Calls onTouchEvent directly with equal down and event times, which bypasses touch
        // dispatch.
        view.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    @Config(qualifiers = "en-xhdpi")
    public void guideShowsStepsDragsAndCloses() {
        FloatWindowManager manager = FloatWindowManager.getInstance(app);
        manager.show();
        DragLayout window = shownWindow();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        // xhdpi means density 2, which doubles the dp offsets.
        assertEquals(60, params.x); // 30 dp
        assertEquals(100, params.y); // 50 dp
        assertEquals("1. Tap \"New folder\"", ((TextView) child(window, 0, 0)).getText().toString());

        // Page 0's next button hides that page and shows page 1; on page 1, next is child 2 and
        // back is child 0.
        child(window, 0, 1).performClick(); // 下一步
        assertEquals(View.GONE, child(window, 0).getVisibility());
        assertEquals(View.VISIBLE, child(window, 1).getVisibility());
        child(window, 1, 2).performClick(); // 下一步
        assertEquals(View.VISIBLE, child(window, 2).getVisibility());
        assertEquals("Back", ((TextView) child(window, 2, 0)).getText().toString());
        child(window, 2, 0).performClick(); // 上一步
        assertEquals(View.VISIBLE, child(window, 1).getVisibility());
        assertEquals(View.GONE, child(window, 2).getVisibility());
        child(window, 1, 0).performClick(); // 上一步
        assertEquals(View.VISIBLE, child(window, 0).getVisibility());

        touch(window, MotionEvent.ACTION_DOWN, 10, 20);
        touch(window, MotionEvent.ACTION_MOVE, 60, 90);
        // The window follows the raw pointer minus the down point: 60 − 10 = 50 and 90 − 20 = 70.
        assertEquals(50, params.x);
        assertEquals(70, params.y);
        touch(window, MotionEvent.ACTION_UP, 110, 220);
        // Release applies the same rule: 110 − 10 = 100 and 220 − 20 = 200.
        assertEquals(100, params.x);
        assertEquals(200, params.y);

        child(window, 0, 2).performClick(); // 关闭
        assertTrue(windowManager.getViews().isEmpty());
        // Showing again on the same manager restores the last dragged position.
        manager.show();
        params = (WindowManager.LayoutParams) shownWindow().getLayoutParams();
        assertEquals(100, params.x);
        assertEquals(200, params.y);
        manager.dismiss();
        assertTrue(windowManager.getViews().isEmpty());
    }

    @Test
    @Config(qualifiers = "zh")
    public void guideTextsAreChineseUnderChinese() {
        FloatWindowManager.getInstance(app).show();
        assertEquals("1,点击新建文件夹", ((TextView) child(shownWindow(), 0, 0)).getText().toString());
    }
}
