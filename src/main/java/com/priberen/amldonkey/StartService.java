package com.priberen.amldonkey;

import android.widget.Toast;

import com.priberen.amldonkey.utils.Extractor;

import java.io.File;

/**
 * Started on boot: waits off the main thread for the unpacking to end, then starts MLDonkey on
 * the main thread when its folder is set and usable, and stops itself.
 */
public class StartService extends WaitingService {

    @Override
    protected Runnable waitOffMainThread() {
        Extractor.waitExtraction();
        return new Runnable() {
            @Override
            public void run() {
                startMldonkey();
            }
        };
    }

    private void startMldonkey() {
        final String mldonkeyDir = Preferences.getMLDonkeyDir(this);
        final File f = new File(mldonkeyDir);
        if (mldonkeyDir.length() <= 0 || (!f.isDirectory() && !f.mkdirs())) {
            Toast.makeText(this, R.string.unablestartmldonkeyonboot, Toast.LENGTH_LONG).show();
            return;
        }
        try {
            AMLdonkeyManager.startStop(this, true, mldonkeyDir);
        } catch (RuntimeException e) {
            Toast.makeText(this, R.string.unablerunmldonkeyonboot, Toast.LENGTH_LONG).show();
        }
    }
}
