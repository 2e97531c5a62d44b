/*
 * Saves and loads the floating window's x and y as ints in a private SharedPreferences file,
 * returning 0, 0 before anything is saved.
 */
package com.dalmeria.floatwindow;

import android.content.Context;
import android.content.SharedPreferences;

public class PositionStore {

    public static void savePosition(Context context, int x, int y) {
        SharedPreferences spf = context.getSharedPreferences("FW_POINT",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = spf.edit();
        // commit writes synchronously, so each save blocks the caller, such as the touch handler
        // on release, until the values are stored.
        edit.putInt("x", x).putInt("y", y).commit();
    }

    public static int[] loadPosition(Context context) {
        int[] points = new int[]{0, 0};
        SharedPreferences spf = context.getSharedPreferences("FW_POINT",
                Context.MODE_PRIVATE);
        points[0] = spf.getInt("x", 0);
        points[1] = spf.getInt("y", 0);
        return points;
    }

}
