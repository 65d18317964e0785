package com.priberen.amldonkey;

import android.widget.Toast;

import com.priberen.amldonkey.utils.Commands;
import com.priberen.amldonkey.utils.Extractor;

/**
 * Started by AMLdonkeyManager.safeKill after its SIGTERM: waits off the main thread for MLDonkey
 * to end, kills it if it outlives the wait, then stops itself.
 */
public class SafeKillService extends WaitingService {
    private static final int WAIT_SECONDS = 10;

    @Override
    protected Runnable waitOffMainThread() {
        for (int i = 0; i < WAIT_SECONDS && Extractor.getMldonkeyPid(this) > 0; i++) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) { }
        }
        final long pid = Extractor.getMldonkeyPid(this);
        return new Runnable() {
            @Override
            public void run() {
                if (pid > 0) {
                    Toast.makeText(SafeKillService.this, R.string.killingtomldonkey, Toast.LENGTH_LONG).show();
                    // SIGKILL
                    Commands.kill(pid, 9);
                }
            }
        };
    }
}
