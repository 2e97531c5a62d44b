/*
 * Answers three access questions: whether every listed runtime permission is granted, whether
 * all-files access is held, and whether the shared obb folder is a writable directory.
 */
package com.dalmeria.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public class PermissionUtils {

    public static boolean hasPermissions(Context context, String[] permissions) {
        // Stops at the first permission not granted; an empty array returns true.
        for (String permission : permissions) {
            if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 所有文件访问权限（MANAGE_EXTERNAL_STORAGE，Android 11 起）
     */
    public static boolean hasAllFilesAccess(Context context) {
        // Below Android 11 the short-circuit returns false before the newer API is called.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && Environment.isExternalStorageManager(Environment.getExternalStorageDirectory());
    }

    public static boolean canWriteObb(Context context) {
        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb");
        // Both must hold, so a missing folder or a read-only one returns false.
        return obb.isDirectory() && obb.canWrite();
    }

}
