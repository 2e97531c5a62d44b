/*
 * Storage helpers: copying bundled asset files onto external storage, formatting byte counts,
 * building Android/obb and Android/data paths, and running one combined storage check. copyAssets
 * walks the asset folder recursively and records each copied file's absolute path in the shared
 * static pathList, which clearCache empties before copying again. checkStorage reports to a
 * StorageCallback in a fixed order: onPermissionResult once, then onObbResult, onSpaceChecked and
 * finally onCheckComplete with all three outcomes.
 */
package com.dalmeria.permission;

import android.Manifest;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;

import com.dalmeria.common.util.Logger;
import com.dalmeria.common.util.PermissionUtils;
import com.dalmeria.common.util.StorageInfo;
import com.dalmeria.installer.file.FileAccessHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 存储检测
 */
public class StorageUtils {
	/**
	 * Absolute paths of files copied by copyAssets; static shared state, appended to on each
	 * successful copy and emptied only through clearCache.
	 */
	public static List<String> pathList = new ArrayList<>();

    public static void clearCache(Context context) {
        resetState(context);
    }

    /**
     * Emptying the list first means that afterwards it holds only files from this run; then the
     * whole sdcard asset folder is copied.
     */
    private static void resetState(Context context) {
        if (!pathList.isEmpty()) {
            pathList.clear();
        }

        copyAssets(context.getAssets(), "sdcard");
    }

    /**
     * A path whose listing is non-empty is a folder and is descended into; an empty listing is
     * treated as a file and copied. Failures are logged and skipped, so one bad entry does not
     * stop the rest.
     */
    public static void copyAssets(AssetManager assetManager, String path) {
        String[] names;
        try {
            names = assetManager.list(path);
        } catch (IOException e) {
            Logger.debug("copyAssets", path + ": " + e);
            return;
        }
        if (names != null && names.length > 0) {
            for (String name : names) {
                copyAssets(assetManager, path + "/" + name);
            }
            return;
        }
        // assets 下的 sdcard 对应外部存储根目录
        File target = new File(Environment.getExternalStorageDirectory(), path.replaceFirst("^sdcard/?", ""));
        // The leading sdcard segment is stripped, so asset sdcard/a/b.txt becomes a/b.txt under
        // the external storage root; parent folders are created first so the output stream can
        // open.
        target.getParentFile().mkdirs();
        // Copies in 8 KB chunks; the path is recorded only after the whole file was written
        // without an exception, and try-with-resources closes both streams either way.
        try (InputStream in = assetManager.open(path); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            pathList.add(target.getAbsolutePath());
        } catch (IOException e) {
            Logger.debug("copyAssets", path + ": " + e);
        }
    }

    public static boolean isOwnPackage(Context context) {
        // True when running as the package named by AppConstants.APK_PACKAGE_NAME; checkStorage
        // then skips the obb and data access checks.
        return context.getPackageName().equals(AppConstants.APK_PACKAGE_NAME);
    }

    /**
     * 安装所需的总大小，读取失败时为 0
     */
    public static long getTotalSize(Context context) {
        long obbSize = 0l;
        try {
            // Any exception while reading or parsing leaves 0, which checkStorage then counts as
            // fitting whenever free space is not negative.
            obbSize = Long.valueOf(AppConstants.getTotalSize());
        } catch (Exception e) {
        }
        Logger.debug("pzl", "getTotalSize obbSize:" + obbSize);
        return obbSize;
    }

    public static boolean isAndroid13OrNewer() {
        // TIRAMISU is API level 33, Android 13.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    /**
     * 构建Android路径: Android/obb/package or Android/data/package
     */
    public static String buildAndroidPath(String packageName, boolean isObb) {
        // For example ("pkg", true) gives "Android/obb/pkg"; the result is relative, so callers
        // join it to the external storage root.
        return String.format("Android/%s/%s", isObb ? "obb" : "data", packageName);
    }
    public static String formatSize(long size) {
        // Picks the largest unit whose range holds the value and prints one decimal: 1536 gives
        // 1.5K. The M and G branches divide by 1024 in integer arithmetic before the final float
        // division, dropping the sub-unit remainder: 5767168 becomes 5632, then 5.5M. Negative
        // sizes fall through to the G branch.
        if (size >= 0 && size < 1024) {
            return String.format(Locale.getDefault(), "%sB", size);
        } else if (size >= 1024 && size < 1024 * 1024) {
            float num = size / 1024f;
            return String.format(Locale.getDefault(), "%.1fK", num);
        } else if (size >= 1024 * 1024 && size < 1024 * 1024 * 1024) {
            float num = size / 1024 / 1024f;
            return String.format(Locale.getDefault(), "%.1fM", num);
        } else {
            float num = size / 1024 / 1024 / 1024f;
            return String.format(Locale.getDefault(), "%.1fG", num);
        }
    }
    /**
     * Runs synchronously and calls the callback on the calling thread; callback must not be null.
     */
    public static void checkStorage(Context context, StorageCallback callback) {
        boolean readWritePermission = false;
        // Below Android 11 (R) both read and write permissions are required; from R on, all-files
        // access alone decides. Each path makes exactly one onPermissionResult call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && PermissionUtils.hasPermissions(context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            callback.onPermissionResult(true);
            readWritePermission = true;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            callback.onPermissionResult(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (PermissionUtils.hasAllFilesAccess(context)) {
                callback.onPermissionResult(true);
                readWritePermission = true;
            } else {
                callback.onPermissionResult(false);
            }
        }

        // Stays granted unless a different package runs on R or newer, which alone triggers the
        // obb and data checks.
        boolean obbPermission = true;
        if (!isOwnPackage(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            boolean[] states = StorageStateChecker.getStorageStates(context);

            File obbPath = new File(Environment.getExternalStorageDirectory(), buildAndroidPath(AppConstants.APK_PACKAGE_NAME, true));
            File dataPath = new File(Environment.getExternalStorageDirectory(), buildAndroidPath(AppConstants.APK_PACKAGE_NAME, false));
            boolean obbAccess = PermissionUtils.canWriteObb(context);
            boolean dataAccess = false;
            // On Android 13 and newer, access is checked on this package's Android/data folder as
            // a document path; before that, on FileAccessHelper.DEFAULT_PATH.
            if (isAndroid13OrNewer()) {
                dataAccess = FileAccessHelper.canAccess(context, FileAccessHelper.toDocumentPath(dataPath.getAbsolutePath()));
            } else {
                dataAccess = FileAccessHelper.canAccess(context, FileAccessHelper.DEFAULT_PATH);
            }

            // states[0] pairs with obb access and states[1] with data access: with both states
            // true, both accesses are required; a false state waives its access, so states {false,
            // true} with dataAccess true grants even if obbAccess is false.
            if (states[0] && states[1]) {
                // 成功
                if (obbAccess && dataAccess) {
                    obbPermission = true;
                } else {
                    obbPermission = false;
                }
            } else {
                // 失败
                if (!states[0]) {
                    obbAccess = true;
                }
                if (!states[1]) {
                    dataAccess = true;
                }
                obbPermission = obbAccess && dataAccess;
            }
        }
        callback.onObbResult(obbPermission);
        // 检查存储空间
        long totalSize = getTotalSize(context);
        // 获取可用空间
        long availableSize = StorageInfo.getAvailableSize();

        // Equal sizes count as enough.
        boolean spaceEnough = totalSize <= availableSize;
        if (spaceEnough) {
            callback.onSpaceChecked(true, totalSize, availableSize);
        } else {
            callback.onSpaceChecked(false, totalSize, availableSize);
        }
        // readWritePermission stays false unless one of the granted branches above set it.
        callback.onCheckComplete(readWritePermission, spaceEnough, obbPermission);
    }
    
    /**
     * 存储检查回调接口
     */
    public interface StorageCallback {
        /**
         * Called exactly once per check, before every other callback method.
         */
        void onPermissionResult(boolean success);

        /**
         * required is getTotalSize and available is StorageInfo.getAvailableSize, the same two
         * values that were compared.
         */
        void onSpaceChecked(boolean enough, long required, long available);
        void onCheckComplete(boolean hasStoragePermission, boolean isStorageEnough, boolean hasObbPermission);
        /**
         * Called before onSpaceChecked; true as well when the obb and data checks were skipped.
         */
        void onObbResult(boolean success);
        
    }
}
