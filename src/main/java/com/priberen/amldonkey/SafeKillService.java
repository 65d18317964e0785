package com.priberen.amldonkey;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.priberen.amldonkey.utils.Commands;
import com.priberen.amldonkey.utils.Extractor;

/**
 * Started by AMLdonkeyManager.safeKill after its SIGTERM: waits off the main thread for MLDonkey
 * to end, kills it if it outlives the wait, then stops itself.
 */
public class SafeKillService extends Service {
    private static final int WAIT_SECONDS = 10;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final Handler mainThread = new Handler();
        new Thread("SafeKillService") {
            @Override
            public void run() {
                for (int i = 0; i < WAIT_SECONDS && Extractor.getMldonkeyPid(SafeKillService.this) > 0; i++) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) { }
                }
                final long pid = Extractor.getMldonkeyPid(SafeKillService.this);
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pid > 0) {
                            Toast.makeText(SafeKillService.this, R.string.killingtomldonkey, Toast.LENGTH_LONG).show();
                            // SIGKILL
                            Commands.kill(pid, 9);
                        }
                        stopSelf();
                    }
                });
            }
        }.start();
        return START_NOT_STICKY;
    }
}
