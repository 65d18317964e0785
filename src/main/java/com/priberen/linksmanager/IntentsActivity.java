package com.priberen.linksmanager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.priberen.amldonkey.MainActivity;
import com.priberen.amldonkey.R;

/**
 * Receives download links from other apps, queues them in the database and starts the service that
 * submits them. It finishes at once and shows only a toast.
 */
public class IntentsActivity extends Activity {

	private static String LOG_TAG = IntentsActivity.class.getName(); 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		processIntent(getIntent());
		// Finish before doing anything else so that this activity never stays on screen; the main
		// activity is closed as well.
		finish();
		MainActivity.finishMainActivity();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		processIntent(intent);
	}

	private static final String ID_ED2K = "ed2k://|file|";
	private static final String ID_FHA = "fha://|file|";
	private static final String ID_SIG2DAT = "sig2dat://|File:";
	private static final String BITTORRENT_STR = ".torrent";

	private void processIntent(Intent intent) {
		String name;
		final Uri uri = intent.getData();
		// The link is decoded before parsing, so the '|' separators and the name are matched in
		// their readable form; a '+' stays a '+' and a malformed escape doesn't throw.
		final String link = Uri.decode(uri.toString());
		name = intent.getStringExtra("NAME");
		// When no NAME extra is given, the name is taken from the link itself. Links of an unknown
		// kind throw and are never queued.
		if ( name == null || name.length() <= 0 ) {
			// intent does not specify the name
			if ( link.startsWith(ID_ED2K) ) {
				// this is an ed2k:// intent
				name = link.split("\\|")[2];
			} else if ( link.startsWith(ID_FHA) ) {
				// this is an fha:// intent
				name = link.split("\\|")[2];
			} else if ( link.startsWith(ID_SIG2DAT) ) {
				// this is an sig2dat:// intent
				name = link.split("\\|")[1].split(":")[1];
			} else if ( link.endsWith(BITTORRENT_STR) ) {
				// this is an bittorrent intent
				name = uri.getLastPathSegment();
				// Strip the ".torrent" suffix, so "x.torrent" gives "x", when the last path segment
				// has it; the suffix may sit in the query instead.
				if (name.endsWith(BITTORRENT_STR))
					name = name.substring(0, name.length() - BITTORRENT_STR.length());
			} else {
				// we got an unknown intent string
				throw new RuntimeException("Unexpected intent " + link);
			}
		}
		final Link link_obj = new Link(link, name);
		LinksDataSource.queueLink(IntentsActivity.this, link_obj);
		Toast.makeText(IntentsActivity.this, getString(R.string.link_queued, name), Toast.LENGTH_SHORT).show();
		QueuerService.start(IntentsActivity.this);
	}
}
