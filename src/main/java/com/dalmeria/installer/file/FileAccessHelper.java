/*
 * Turns absolute primary-storage paths into document IDs and checks them against the folder-tree
 * grants the app has persisted.
 */
package com.dalmeria.installer.file;

import android.content.Context;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

/**
 * 通过系统文件夹选择器（SAF）授予的目录访问
 */
public class FileAccessHelper {

    public static final String DEFAULT_PATH = "primary:Android/data";

    public static String toDocumentPath(String absolutePath) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        // Assumes absolutePath starts with the storage root; with root /sdcard/, the path
        // /sdcard/Android/data gives primary:Android/data.
        return "primary:" + absolutePath.substring(root.length());
    }

    public static boolean canAccess(Context context, String documentPath) {
        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            Uri uri = permission.getUri();
            // Only read-and-write tree grants from the external storage provider count.
            if (permission.isReadPermission() && permission.isWritePermission()
                    && "com.android.externalstorage.documents".equals(uri.getAuthority())
                    && DocumentsContract.isTreeUri(uri)) {
                String treePath = DocumentsContract.getTreeDocumentId(uri);
                // The slash stops primary:Android/data from matching primary:Android/dataX, and a
                // grant on a subfolder never covers its parent.
                if (documentPath.equals(treePath) || documentPath.startsWith(treePath + "/")) {
                    return true;
                }
            }
        }
        return false;
    }

}
