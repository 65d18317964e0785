/*
 * Starts and stops the mldonkey process in response to broadcasts. Boot completion launches
 * StartService when the preferences and current network allow it. The two custom actions start or
 * stop it using the configured directory. A connectivity change while a process id above zero
 * exists, on a network that is no longer allowed, triggers a stop followed by SafeKillService.
 */
package com.priberen.amldonkey;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Toast;

import com.priberen.amldonkey.utils.Extractor;

public class AMLBroadcastReceiver extends BroadcastReceiver {

    private static String LOG_TAG = AMLBroadcastReceiver.class.getName();

    public static String ACTION_MLDONKEY_START = "com.priberen.amldonkey.action_START_MLDONKEY";
    public static String ACTION_MLDONKEY_STOP = "com.priberen.amldonkey.action_STOP_MLDONKEY";

    @Override
    public void onReceive(Context ctx, Intent intent){

        String action = intent.getAction();

        if(action.equals(Intent.ACTION_BOOT_COMPLETED)){

            startOnBoot(ctx);

        } else if (action.equals(ACTION_MLDONKEY_START)){
            AMLdonkeyManager.startStop(ctx, true, Preferences.getMLDonkeyDir(ctx));
        } else if (action.equals(ACTION_MLDONKEY_STOP)){
            AMLdonkeyManager.startStop(ctx, false, Preferences.getMLDonkeyDir(ctx));
        }else if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION) &&
                Extractor.getMldonkeyPid(ctx) > 0 &&
                ! AMLdonkeyManager.allowStayConnected(ctx)){
            AMLdonkeyManager.safeKill(ctx);
        }
    }

    private void startOnBoot(Context ctx){
        // Because of short-circuiting, the network check, and the toast it shows when the network
        // is refused, only runs if start-on-boot is enabled.
        if(Preferences.startOnBoot(ctx) && AMLdonkeyManager.allowStayConnected(ctx)){
            Toast.makeText(ctx, R.string.startingmldonkey, Toast.LENGTH_LONG).show();
            ctx.startService(new Intent(ctx, StartService.class));
        }
    }

}
