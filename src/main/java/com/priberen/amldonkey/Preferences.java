/*
 * Shows the app's settings screen and gives other code static getters that read those settings
 * from the default SharedPreferences with any Context. The user name and password are stored
 * encrypted and are decrypted on each read through EncryptedEditTextPreference. The directory
 * entry shows the saved path in its summary and, when clicked, opens a text dialog holding the
 * current or a default path. The dialog's Browse button starts an external folder picker, whose
 * result reopens the dialog with the picked path; only OK saves it and refreshes the summary.
 */
package com.priberen.amldonkey;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.widget.EditText;

import com.priberen.amldonkey.utils.EncryptedEditTextPreference;
import com.priberen.amldonkey.utils.SMsg;

import os.priberen.widgets.DWEditText;
import os.priberen.widgets.dialogs.floatingDialog;

public class Preferences extends PreferenceActivity implements
                                      Preference.OnPreferenceClickListener
{
	/**
	 * These keys must match the keys declared in the preferences XML, since findPreference and the
	 * getters look entries up by these strings.
	 */
	private static final String MLDONKEY_DIR = "mldonkey_dir"   ;
	private static final String MLDONKEY_USER = "mldonkeyuser"   ;
	private static final String MLDONKEY_PASS = "mldonkeypass"   ;
	private static final String START_ON_BOOT = "startonboot"   ;
	private static final String TAKE_WAKE_LOCK = "takewakelock"   ;
	private static final String ALLOW_MOBILE_NETWORK = "allowmobilenetwork"   ;
	/**
	 * Goes to the dialog, then to startActivityForResult, and is matched again in
	 * onActivityResult.
	 */
	private static final int RQ_MLDONKEY_DIR = 1;//For activity results

	public static String getMLDonkeyDir (Context ctx)
			{ return getConfig(ctx,MLDONKEY_DIR,""); }

	public static String getMLDonkeyUser (Context ctx)
	{
		// An empty stored value means unset and returns "" without calling decrypt; only non-empty
		// values are decrypted.
		String ret = getConfig(ctx,MLDONKEY_USER,"");
		if ((ret == null) | (ret.length() == 0))
			ret = "";
		else
			ret = EncryptedEditTextPreference.decrypt(ctx, ret);
		return ret;
	}

	public static String getMLDonkeyPass (Context ctx)
	{
		// Same empty-means-unset rule as the user name.
		String ret = getConfig(ctx,MLDONKEY_PASS,"");
		if ((ret == null) | (ret.length() == 0))
			ret = "";
		else
			ret = EncryptedEditTextPreference.decrypt(ctx, ret);
		return ret;
	}

	public static boolean startOnBoot (Context ctx)
			{ return getConfig(ctx,START_ON_BOOT,false); }

	/**
	 * Unlike the other flags, this one defaults to true when it has never been saved.
	 */
	public static boolean takeWakeLock (Context ctx)
			{ return getConfig(ctx,TAKE_WAKE_LOCK,true); }

	private static String getConfig(Context ctx, String key, String defaultvalue)
	{
		SharedPreferences customSharedPreference = PreferenceManager.getDefaultSharedPreferences(ctx);
		return customSharedPreference.getString(key,defaultvalue);
	}

	private static boolean getConfig(Context ctx, String key, boolean defaultvalue)
	{
		SharedPreferences customSharedPreference = PreferenceManager.getDefaultSharedPreferences(ctx);
		return customSharedPreference.getBoolean(key,defaultvalue);
	}

	private static void setConfig(Context ctx, String key, String value) {
		SharedPreferences customSharedPreference = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = customSharedPreference.edit();
		editor.putString(key,value);
		// commit writes synchronously, so the value is stored before setMLDonkeyDir refreshes the
		// summary from it.
		editor.commit();
	}



	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(
			R.xml.preferences);
		Preference customPref = findPreference(MLDONKEY_DIR);
		// Fills the summary before any click, so the screen shows the saved directory when it
		// first opens.
		updateMldonkeyDirSummary();
		customPref.setOnPreferenceClickListener(this);

	}



	/**
	 * Builds the summary as the fixed description, a newline, then the path, or "(unconfigured)"
	 * in the device language when no path is saved.
	 */
	private void updateMldonkeyDirSummary() {
		//Actualiza el sumari de mldonkey_dir en el preference
		String dir = getMLDonkeyDir(this);
		if (dir == null || dir.length() <= 0)
			dir = "(" + getString(R.string.unconfigured) + ")";

		Preference pref =
			findPreference(
			MLDONKEY_DIR);

		pref.setSummary(
			getString(
				R.string.mldonkey_dir_summary)
				+ "\n"
				+ dir);
	}



	@Override
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		if (key.equals(MLDONKEY_DIR)) {
			String dir = getMLDonkeyDir(this);
			// With nothing saved, the dialog starts at the mldonkey folder under external storage,
			// e.g. /sdcard/mldonkey when the storage root is /sdcard.
			if (dir == null || dir.length() <= 0)
				dir = Environment.getExternalStorageDirectory()
						.toString()
						+ "/mldonkey";
			openSelectDirDialog(RQ_MLDONKEY_DIR, dir);
		}
		// Returning false leaves the click unconsumed, so the framework's own handling still runs.
		return false;
	}



	private void setMLDonkeyDir (String dir){
		setConfig(this,MLDONKEY_DIR,dir);
		updateMldonkeyDirSummary();
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RQ_MLDONKEY_DIR:
			// A cancelled pick leaves the stored directory unchanged.
			if (resultCode == RESULT_OK) {
				String value = data.getData().getPath();
				if (value == null)
					throw new RuntimeException("Unexpected "
							+ data.getData().toString());
				else {
					openSelectDirDialog(requestCode, value);
				}
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}



	private void selectDirectory(int requestCode, String defDir) {
		Intent intent = new Intent("org.openintents.action.PICK_DIRECTORY");
		intent.setData(Uri.parse("file://" + defDir));
		intent.putExtra(
			"org.openintents.extra.TITLE",
			"Please select a folder");
		intent
			.putExtra(
				"org.openintents.extra.BUTTON_TEXT",
				"Use this folder");

		// If no app handles the action, SMsg offers to install one instead.
		try {
			startActivityForResult(intent, requestCode);
		}
		catch (ActivityNotFoundException e) {
			// No compatible file manager was found.
			SMsg.proposeInstallSManager(this);
		}
	}



	/**
	 * reqCode is passed on through Browse so the picker's result reaches the matching case in
	 * onActivityResult.
	 */
	private void openSelectDirDialog(final int reqCode, String default_dir) {
		floatingDialog d = new floatingDialog(this);
		final EditText dir = new DWEditText(this);
		dir.setMaxLines(1);
		dir.setSingleLine();
		dir.setLines(1);
		dir.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		d.setViewMeasuring(dir, true);
		dir.setText(default_dir);
		d.setTitle(R.string.mldonkey_dir);
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel has no case here, so it only closes the dialog and saves nothing.
				switch (which) {
				case DialogInterface.BUTTON_NEUTRAL:
					selectDirectory(reqCode, dir.getText().toString());
					break;
				case DialogInterface.BUTTON_POSITIVE:
					//Is mldonkey_dir
					setMLDonkeyDir(dir.getText().toString());
					break;
				}
			}
		};
		d.setPositiveButton(android.R.string.ok, listener);
		d.setNegativeButton(android.R.string.cancel, listener);
		d.setNeutralButton(R.string.browse, listener);
		d.show();
	}



	public static boolean allowMobileNetwork(Context ctx) {
		// Mobile networks stay disallowed until the user turns this on.
		return getConfig(ctx,ALLOW_MOBILE_NETWORK,false);
	}

}
