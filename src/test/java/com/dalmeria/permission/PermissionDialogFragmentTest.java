/*
 * Drives the overlay permission dialog that WelcomeActivity adds on start, since the default test
 * conditions give no obb access and no overlay permission. The tests reach dialog views by child
 * index from the content root. Some tests swap in a callback that records confirm and cancel calls
 * in order.
 */
package com.dalmeria.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/** WelcomeActivity 添加的悬浮窗权限对话框 */
@RunWith(RobolectricTestRunner.class)
public class PermissionDialogFragmentTest {

    private WelcomeActivity activity;
    private Dialog dialog;
    private final StringBuilder calls = new StringBuilder();

    @Before
    public void setUp() {
        // setup() runs create, start and resume, so the dialog is already showing.
        activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        dialog = ShadowDialog.getLatestDialog();
    }

    /** 对话框内容中按下标取子 View */
    private View child(int... path) {
        // Starts at the dialog's own root layout under the content frame.
        View view = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        for (int index : path) {
            view = ((ViewGroup) view).getChildAt(index);
        }
        return view;
    }

    private ShadowActivity.IntentForResult overlayRequest() {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Every overlay request must target this app's package with request code 3001.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertEquals("package:com.dalmeria.installer", request.intent.getDataString());
        assertEquals(3001, request.requestCode);
        return request;
    }

    private void recordCalls() {
        PermissionDialogFragment fragment = (PermissionDialogFragment) activity.getFragmentManager().findFragmentByTag("permission");
        // Replaces WelcomeActivity as the callback, so the activity's own cancel line is not
        // written.
        fragment.setCallback(new PermissionDialogFragment.PermissionCallback() {
            public void onConfirm() {
                calls.append("confirm;");
            }

            public void onCancel() {
                calls.append("cancel;");
            }
        });
    }

    @Test
    public void confirmOpensOverlaySettingsForThisApp() {
        recordCalls();
        // The message names the app in brackets.
        assertTrue(((TextView) child(1)).getText().toString().contains("[Dalmeria Installer]"));
        child(3, 1).performClick(); // 确定
        assertFalse(dialog.isShowing());
        overlayRequest();
        assertEquals("confirm;", calls.toString());
    }

    @Test
    public void cancelClosesAndTellsTheActivity() {
        // Skips recordCalls so that the cancel reaches WelcomeActivity and prints its line.
        child(3, 0).performClick(); // 取消
        assertFalse(dialog.isShowing());
        TextView lines = (TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(lines.getText().toString().endsWith("The guide needs the permission to display over other apps\n"));
    }

    @Test
    public void resultClosesTheDialogOnlyOncePermissionIsGranted() {
        recordCalls();
        TextView status = (TextView) child(2, 1);
        status.performClick(); // 前往开启
        // The result code is RESULT_CANCELED both times; what decides the outcome is whether
        // overlays can be drawn when the result arrives.
        shadowOf(activity).receiveResult(overlayRequest().intent, Activity.RESULT_CANCELED, null);
        assertTrue(dialog.isShowing());
        // Still not granted, so the dialog stays open and the status keeps offering Enable.
        assertEquals("Enable", status.getText().toString());

        status.performClick();
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(overlayRequest().intent, Activity.RESULT_CANCELED, null);
        assertFalse(dialog.isShowing());
        assertEquals("Enabled", status.getText().toString());
        // Each of the two round trips reported onConfirm once.
        assertEquals("confirm;confirm;", calls.toString());
    }
}
