package com.priberen.amldonkey;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

/**
 * A started service that waits off the main thread, then runs what the wait hands back on the
 * main thread and stops itself.
 */
public abstract class WaitingService extends Service {

    /** Runs off the main thread; the Runnable that it returns then runs on the main thread. */
    protected abstract Runnable waitOffMainThread();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final Handler mainThread = new Handler();
        new Thread(getClass().getSimpleName()) {
            @Override
            public void run() {
                final Runnable then = waitOffMainThread();
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        then.run();
                        stopSelf();
                    }
                });
            }
        }.start();
        return START_NOT_STICKY;
    }
}
