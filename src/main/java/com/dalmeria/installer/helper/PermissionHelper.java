/*
 * Checks and requests the draw-over-apps permission; below Android 6 it counts as held.
 */
package com.dalmeria.installer.helper;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public class PermissionHelper {

    public static boolean hasOverlayPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static void requestOverlayPermission(Fragment fragment, int requestCode) {
        // Opens this package's overlay settings page; the result comes back to the fragment under
        // requestCode, so the fragment must be attached to an activity.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + fragment.getActivity().getPackageName()));
        fragment.startActivityForResult(intent, requestCode);
    }

}
