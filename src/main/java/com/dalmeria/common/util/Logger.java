/*
 * Thin wrappers over Android's Log: an info call that takes its tag from the first argument, and a
 * plain debug call.
 */
package com.dalmeria.common.util;

import android.util.Log;

public class Logger {

    /**
     * 第一项为 tag，其余拼成消息
     */
    public static void log(Object... items) {
        StringBuilder message = new StringBuilder();
        // Starts at index 1 because index 0 is the tag; the rest are joined with no separator, and
        // at least one item is required.
        for (int i = 1; i < items.length; i++) {
            message.append(items[i]);
        }
        Log.i(String.valueOf(items[0]), message.toString());
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

}
