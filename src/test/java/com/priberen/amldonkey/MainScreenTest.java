/*
 * Drives MainActivity's menu and browse button under Robolectric, using AppCase's helpers for
 * preferences, network state and intent handlers. The first test checks that the title text and
 * color follow the configured folder each time Preferences returns a result. It then walks the
 * network info dialog through three network states and checks the help link. The second test shows
 * that browse offers a file manager when nothing can view the folder, goes to the market once a
 * market handler exists, and opens the folder itself once a file handler is registered. Within
 * each test, every step relies on the state the earlier steps left.
 */
package com.priberen.amldonkey;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppCase {

    /**
     * Reads a view from whichever dialog was shown last, so call it right after the dialog under
     * test opens.
     */
    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void menuSettingsNetworkInfoAndHelp() throws Exception {
        // No folder has been set by this test yet, and the screen starts with a red title.
        MainActivity a = mainScreen();
        assertEquals(Color.RED, a.getTitleColor());

        assertTrue(shadowOf(a).clickMenuItem(R.id.menu_settings));
        Intent settings = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Preferences.class.getName(), settings.getComponent().getClassName());
        setPref("mldonkey_dir", tmp.getRoot().getPath());
        // Even a cancelled settings screen makes the activity re-read the folder. The temp root
        // exists, so its path is shown in green.
        shadowOf(a).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(tmp.getRoot().getPath(), a.getTitle().toString());
        assertEquals(Color.GREEN, a.getTitleColor());
        setPref("mldonkey_dir", mlDir.getPath());
        // At this point mlDir is not an existing folder, so the OK result turns the title yellow
        // with the "Not a folder" message.
        shadowOf(a).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals("Not a folder: " + mlDir.getPath(), a.getTitle().toString());
        assertEquals(Color.YELLOW, a.getTitleColor());

        shadowOf(a).clickMenuItem(R.id.menu_netinfo);
        assertEquals(app.getString(R.string.networkinfo), dialogText(R.id.alertTitle));
        assertTrue(dialogText(R.id.message).startsWith("IP: "));
        // On a mobile network the IP line is replaced by a plain label, and with no active network
        // at all the dialog says so.
        setNetwork(ConnectivityManager.TYPE_MOBILE, false);
        shadowOf(a).clickMenuItem(R.id.menu_netinfo);
        assertEquals("Mobile network", dialogText(R.id.message));
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        shadowOf(a).clickMenuItem(R.id.menu_netinfo);
        assertEquals("No network", dialogText(R.id.message));

        shadowOf(a).clickMenuItem(R.id.menu_help);
        assertEquals("http://mldonkey.sourceforge.net/Quickstart_guide#Using_Web_Interface",
                shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void browseOpensTheFolderOrOffersTheFileManager() throws Exception {
        setPref("mldonkey_dir", mlDir.getPath());
        MainActivity a = mainScreen();
        // With checkActivities(true), Robolectric fails any startActivity whose intent no
        // registered activity resolves, and that failure produces the "no activity found" toast
        // below.
        shadowOf(app).checkActivities(true);
        a.findViewById(R.id.browse).performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.wantinstallscriptmanager), dialogText(R.id.message));
        // With no market handler, accepting the offer ends in a toast instead of a crash, and the
        // dialog still closes.
        offer.findViewById(android.R.id.button1).performClick();
        assertEquals(app.getString(R.string.noactivityfound), ShadowToast.getTextOfLatestToast());
        assertFalse(offer.isShowing());

        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addDataScheme("market");
        // Once a market handler is registered, the positive button starts a market details intent.
        // The negative button afterwards just closes the dialog and starts nothing.
        handle("market", market);
        a.findViewById(R.id.browse).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertEquals("market://details?id=org.openintents.filemanager", shadowOf(a).getNextStartedActivity().getDataString());
        a.findViewById(R.id.browse).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());

        IntentFilter files = new IntentFilter(Intent.ACTION_VIEW);
        files.addDataScheme("file");
        // With a file viewer registered, browse opens the folder directly as a file URI ending in
        // a slash, and the offer dialog is skipped.
        handle("files", files);
        a.findViewById(R.id.browse).performClick();
        assertEquals("file://" + mlDir.getPath() + "/", shadowOf(a).getNextStartedActivity().getDataString());
    }
}
