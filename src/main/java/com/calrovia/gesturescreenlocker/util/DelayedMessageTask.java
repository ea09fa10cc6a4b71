/*
 * Sleeps about 500 ms on a background thread, then sends a message with code 1 to the given
 * Handler, so the handler's thread gets a delayed signal; an interrupted sleep still sends it.
 */
package com.calrovia.gesturescreenlocker.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

public class DelayedMessageTask extends AsyncTask<Void, Void, Void> {
    private Handler handler;
    Context context;
    public DelayedMessageTask(Context context, Handler handler) {
        this.handler = handler;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Message.obtain(handler, 1, "").sendToTarget();
        return null;
    }
}
