package com.priberen.amldonkey.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.priberen.amldonkey.R;

import os.priberen.widgets.dialogs.floatingDialog;

/**
 * Messages to the log and to the user.
 */
public class SMsg {
    /**
     * The file manager that answers file:// VIEW and org.openintents.action.PICK_DIRECTORY intents.
     */
    private static final String FILE_MANAGER_PACKAGE = "org.openintents.filemanager";

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Asks whether to install the file manager; yes opens its market page.
     */
    public static void proposeInstallSManager(final Context ctx) {
        floatingDialog d = new floatingDialog(ctx);
        d.setMessage(R.string.wantinstallscriptmanager);
        d.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    ctx.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + FILE_MANAGER_PACKAGE)));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(ctx, R.string.noactivityfound, Toast.LENGTH_LONG).show();
                }
            }
        });
        d.setNegativeButton(R.string.no, null);
        d.show();
    }
}
