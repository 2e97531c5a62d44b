/*
 * Base for managers that hold a context and a handler and implement handleMessage;
 * FloatWindowManager passes it a main-thread handler.
 */
package com.dalmeria.floatwindow;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public abstract class HandlerBase {

    protected Context context;
    protected Handler handler;

    public HandlerBase(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public abstract void handleMessage(Message msg);

}
