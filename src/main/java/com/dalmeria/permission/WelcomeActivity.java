/*
 * Serves as the start screen: it runs the storage checks and prints each result as a translated
 * line. onCheckComplete records whether obb/data access is missing, and onResume reads that flag.
 * When access is missing, onResume shows the floating guide if overlays are allowed, and otherwise
 * adds the overlay permission dialog, which reports back through onConfirm and onCancel.
 */
package com.dalmeria.permission;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.dalmeria.floatwindow.FloatWindowManager;
import com.dalmeria.installer.helper.PermissionHelper;
import com.dalmeria.installer.helper.TextLookup;

public class WelcomeActivity extends Activity implements PermissionDialogFragment.PermissionCallback {

    private TextView textView;
    /**
     * Set by onCheckComplete and false until then, so onResume does nothing before the check
     * reports.
     */
    private boolean obbMissing;

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        textView = new TextView(this);
        setContentView(textView);
        StorageUtils.checkStorage(this, new StorageUtils.StorageCallback() {
            @Override
            public void onPermissionResult(boolean success) {
                addLine(success ? "存储权限已授予" : "存储权限未授予");
            }

            @Override
            public void onSpaceChecked(boolean enough, long required, long available) {
                addLine(enough ? "所需空间%s，可用空间%s，空间充足" : "所需空间%s，可用空间%s，空间不足",
                        StorageUtils.formatSize(required), StorageUtils.formatSize(available));
            }

            @Override
            public void onCheckComplete(boolean hasStoragePermission, boolean isStorageEnough, boolean hasObbPermission) {
                obbMissing = !hasObbPermission;
            }

            @Override
            public void onObbResult(boolean success) {
                addLine(success ? "OBB/data目录访问已授予" : "OBB/data目录访问未授予");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (obbMissing) {
            if (PermissionHelper.hasOverlayPermission(this)) {
                FloatWindowManager.getInstance(this).show();
            } else if (getFragmentManager().findFragmentByTag("permission") == null) {
                PermissionDialogFragment fragment = new PermissionDialogFragment();
                fragment.setCallback(this);
                getFragmentManager().beginTransaction().add(fragment, "permission").commit();
            }
        }
    }

    private void addLine(String text, Object... args) {
        // The format string is translated before formatting, so translations must keep the same %s
        // slots; for example, a required size of 66 prints as 66B.
        textView.append(String.format(TextLookup.getString(this, text), args) + "\n");
    }

    @Override
    public void onConfirm() {
    }

    @Override
    public void onCancel() {
        // Cancel only prints a line explaining that the guide needs the overlay permission.
        addLine("引导需要悬浮窗权限");
    }

}
