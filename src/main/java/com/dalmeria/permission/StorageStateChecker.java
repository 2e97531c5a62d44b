/*
 * Reports whether the bundled assets hold content for the game's obb folder and for its data
 * folder.
 */
package com.dalmeria.permission;

import android.content.Context;

/**
 * 安装内容是否写入游戏的 obb / data 目录
 */
public class StorageStateChecker {

    public static boolean[] getStorageStates(Context context) {
        // Index 0 is obb, index 1 is data.
        return new boolean[]{hasFiles(context, true), hasFiles(context, false)};
    }

    private static boolean hasFiles(Context context, boolean isObb) {
        try {
            String[] files = context.getAssets().list("sdcard/" + StorageUtils.buildAndroidPath(AppConstants.APK_PACKAGE_NAME, isObb));
            return files != null && files.length > 0;
        } catch (Exception e) {
            // A listing error counts as no files.
            return false;
        }
    }

}
