/*
 * Tests WelcomeActivity as launched: the printed check lines, the single overlay dialog when the
 * permission is missing, and the guide window when it is held.
 */
package com.dalmeria.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalmeria.floatwindow.DragLayout;
import com.dalmeria.floatwindow.FloatWindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;

/** 启动：Robolectric 像 Android 一样创建启动页 WelcomeActivity */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Before
    public void setUp() throws Exception {
        // Resets the guide manager's static singleton so that a window from an earlier test does
        // not leak in.
        Field instance = FloatWindowManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void startShowsCheckResultsAndAsksOnceForOverlayPermission() {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity activity = controller.get();
        TextView lines = (TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The English lines come in callback order: permission, obb, then space, with sizes
        // formatted as 66B and 0B.
        assertEquals("Storage permission granted\nOBB/data folder access not granted\n"
                + "Space needed: 66B, available: 0B, not enough\n", lines.getText().toString());
        // There is no overlay permission by default, so resume added the dialog fragment.
        assertNotNull(activity.getFragmentManager().findFragmentByTag("permission"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // A second resume must find the tagged fragment and add nothing.
        controller.pause().resume();
        assertEquals(1, activity.getFragmentManager().getFragments().size());
    }

    @Test
    public void startWithOverlayPermissionShowsTheGuide() {
        // The permission is granted before setup, so the first onResume shows the guide instead of
        // the dialog.
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        ShadowWindowManagerImpl windowManager = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        boolean guideShown = false;
        // Scans all attached views and passes if any of them is a DragLayout.
        for (View view : windowManager.getViews()) {
            guideShown |= view instanceof DragLayout;
        }
        assertTrue(guideShown);
    }
}
