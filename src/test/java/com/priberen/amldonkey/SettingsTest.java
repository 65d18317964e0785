/*
 * Exercises the Preferences screen: the folder entry's dialog, its browse button, the credentials
 * and the checkbox settings, with results read back through Preferences' static getters. The
 * folder dialog is opened by calling onPreferenceClick directly. Its field is taken as the first
 * child of the dialog's custom panel, so the helpers depend on that layout and on the "MLDonkey
 * folder" title. Each settings() call builds a fresh activity, which lets a test check that a
 * stored value shows when the screen is reopened.
 */
package com.priberen.amldonkey;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import os.priberen.widgets.DWEditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

@SuppressWarnings("deprecation")
public class SettingsTest extends AppCase {

    private Preferences settings() {
        return Robolectric.buildActivity(Preferences.class).setup().get();
    }

    /** Clicks the folder entry; returns the dialog's text field. */
    private EditText openFolderDialog(Preferences p) {
        Preference folder = p.findPreference("mldonkey_dir");
        p.onPreferenceClick(folder);
        return folderField();
    }

    /**
     * The title is checked first, so a different dialog that happens to be the latest fails here
     * rather than later on the cast.
     */
    private static EditText folderField() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("MLDonkey folder", ((TextView) d.findViewById(R.id.alertTitle)).getText().toString());
        return (EditText) ((LinearLayout) d.findViewById(R.id.customPanel)).getChildAt(0);
    }

    private static void press(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    @Test
    public void folderIsChosenInItsDialog() {
        Preferences p = settings();
        String description = app.getString(R.string.mldonkey_dir_summary);
        // Until a folder is saved, the summary appends "(unconfigured)" under the description.
        assertEquals(description + "\n(unconfigured)", p.findPreference("mldonkey_dir").getSummary().toString());

        EditText field = openFolderDialog(p);
        assertTrue(field instanceof DWEditText);
        // When nothing is stored, the field is prefilled with an mldonkey folder in external
        // storage.
        assertEquals(Environment.getExternalStorageDirectory() + "/mldonkey", field.getText().toString());
        field.setText("/sdcard/other");
        // Cancelling with button2 discards the typed path, and the stored folder stays empty.
        press(android.R.id.button2);
        assertEquals("", Preferences.getMLDonkeyDir(app));

        field = openFolderDialog(p);
        field.setText(mlDir.getPath());
        press(android.R.id.button1);
        assertEquals(mlDir.getPath(), Preferences.getMLDonkeyDir(app));
        // After saving, the summary shows the path, and reopening the dialog prefills it.
        assertEquals(description + "\n" + mlDir.getPath(), p.findPreference("mldonkey_dir").getSummary().toString());
        assertEquals(mlDir.getPath(), openFolderDialog(p).getText().toString());
    }

    @Test
    public void browseAsksAFolderPicker() {
        Preferences p = settings();
        // With no picker registered and checkActivities on, browse falls back to the install offer
        // instead of starting anything.
        shadowOf(app).checkActivities(true);
        openFolderDialog(p).setText("/sdcard/start");
        press(android.R.id.button3);
        assertEquals(app.getString(R.string.wantinstallscriptmanager),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());

        // The double-brace subclass adds the file scheme inside the filter's initializer. The
        // field then stays at its default, so the picker is asked to start at the default folder
        // as a file URI.
        handle("picker", new IntentFilter("org.openintents.action.PICK_DIRECTORY") {{ addDataScheme("file"); }});
        openFolderDialog(p);
        press(android.R.id.button3);
        Intent pick = shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals("org.openintents.action.PICK_DIRECTORY", pick.getAction());
        assertEquals("file://" + Environment.getExternalStorageDirectory() + "/mldonkey", pick.getDataString());
        // The picked URI's path is written back into the still-open folder dialog. It is stored
        // only after OK.
        shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/picked")));
        assertEquals("/sdcard/picked", folderField().getText().toString());
        press(android.R.id.button1);
        assertEquals("/sdcard/picked", Preferences.getMLDonkeyDir(app));
    }

    @Test
    public void credentialsAreStoredEncryptedAndChecksKeepTheirValues() {
        Preferences p = settings();
        // The stored user value is not empty and does not contain the plain name, yet the getter
        // and a freshly built screen both return "me", so the value is decoded on read.
        setCredentials("me", "secret");
        String stored = PreferenceManager.getDefaultSharedPreferences(app).getString("mldonkeyuser", "");
        assertTrue(stored.length() > 0 && !stored.contains("me"));
        assertEquals("me", Preferences.getMLDonkeyUser(app));
        assertEquals("secret", Preferences.getMLDonkeyPass(app));
        assertEquals("me", ((EditTextPreference) settings().findPreference("mldonkeyuser")).getText());

        // The defaults are start on boot off, wake lock on and mobile network off. Each setChecked
        // flips the stored value at once, and the getters and a new screen then see the change.
        assertFalse(Preferences.startOnBoot(app));
        assertTrue(Preferences.takeWakeLock(app));
        assertFalse(Preferences.allowMobileNetwork(app));
        for (String key : new String[] { "startonboot", "takewakelock", "allowmobilenetwork" }) {
            CheckBoxPreference check = (CheckBoxPreference) p.findPreference(key);
            check.setChecked(!check.isChecked());
        }
        assertTrue(Preferences.startOnBoot(app));
        assertFalse(Preferences.takeWakeLock(app));
        assertTrue(Preferences.allowMobileNetwork(app));
        assertFalse(((CheckBoxPreference) settings().findPreference("takewakelock")).isChecked());
    }
}
