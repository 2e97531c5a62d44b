/*
 * Reports the free bytes available to this app on external storage, read with StatFs at the
 * storage root.
 */
package com.dalmeria.common.util;

import android.os.Environment;
import android.os.StatFs;

public class StorageInfo {

    public static long getAvailableSize() {
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
    }

}
