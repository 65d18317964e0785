/*
 * Runs the main screen, which shows the tail of a log file, a start/stop button and a progress
 * panel while a queued file is being created. Three background threads run only between onResume
 * and onPause. A Tailer thread feeds lines into a batched text buffer. A status poller reads the
 * pid every 1.5 s and updates the start/stop icon and the open button. A third thread polls
 * QueuerService.fileCreating once per second. Controls stay disabled until Extractor reports that
 * extraction is done, and a static reference lets finishMainActivity close the current instance.
 */
package com.priberen.amldonkey;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.priberen.amldonkey.utils.Extractor;
import com.priberen.amldonkey.utils.Misc;
import com.priberen.amldonkey.utils.SMsg;
import com.priberen.amldonkey.utils.Tailer;
import com.priberen.amldonkey.utils.TailerListener;
import com.priberen.linksmanager.QueuerService;
import com.google.ads.AdView;

import java.io.File;

import os.priberen.widgets.dialogs.floatingDialog;

public class MainActivity extends Activity implements View.OnClickListener {
	private static final int RQ_ACTIVITY_PREFERENCES = 1;
	
	private static final String LOG_TAG = MainActivity.class.getName();
	/**
	 * Current log tail. updateObserver replaces it, and onPause stops it and sets it to null; each
	 * handled line captures it for its flush thread, so text from a stopped tailer is dropped.
	 */
	TailFileReader fileObserver = null;
	/**
	 * Static, so the chosen log survives the activity being recreated; the fulllog button flips
	 * it.
	 */
	private static boolean viewingFullLog = false;
	
	private Thread creatingThread = null;
	/**
	 * The pending flush thread, or null when none is scheduled, in which case the next handled
	 * line starts one; it is read and written under the textToAdd lock, and a new tailer starts
	 * with none.
	 */
	private Thread updateText = null;
	/**
	 * Time in ms after which buffered text is flushed to the view.
	 */
	private long runOn = 0;
	
	
	/**
	 * Loop flag for creatingThread; set before joining the thread and cleared only after it has
	 * ended.
	 */
	boolean creatingThreadExit = false;
	private volatile boolean runThreadStatus = false;
	private Thread runningThreadStatus = null;
	/**
	 * Last running state seen by the status poller, read by startStop under the activity lock.
	 */
	private boolean donkeyRunning = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registered before anything else so finishMainActivity can reach this instance.
		MainActivity.setMainActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		
		
		findViewById(R.id.start_stop).setOnClickListener(this);
		findViewById(R.id.open).setOnClickListener(this);
		findViewById(R.id.open).setEnabled(false);
		findViewById(R.id.fulllog).setOnClickListener(this);
		findViewById(R.id.browse).setOnClickListener(this);
		
        if (Extractor.hasBeenExtracted())
        	setExtracting(false);
        else {
        	// Hides the log behind the progress bar while a helper thread blocks in
        	// Extractor.waitExtraction, then re-enables the UI on the UI thread.
        	setExtracting(true);
        	new Thread() {
        		public void run() {
        			Extractor.waitExtraction();
        			runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setExtracting(false);
		        			findViewById(R.id.log).setVisibility(View.VISIBLE);
		        			findViewById(R.id.progress).setVisibility(View.INVISIBLE);
						}
        				
        			});
        		}
        	}.start();
        }
	}
	
	@Override
	protected void onDestroy() {
		// Cleared so finishMainActivity never calls finish on a destroyed instance, unless a newer
		// instance has registered itself since.
		if (me == this) MainActivity.setMainActivity(null);
		
		AdView adView = (AdView)findViewById(R.id.adView);
		if (null != adView) adView.destroy();
		
		super.onDestroy();
	}
	
	/**
	 * Toggles between the progress view and the log view, and enables the log and open buttons
	 * only when not extracting. Start/stop stays enabled during extraction if a pid is already
	 * reported, so a running process can still be stopped.
	 */
	private void setExtracting(boolean extracting) {
		findViewById(R.id.log).setVisibility(extracting ? View.GONE : View.VISIBLE);
    	findViewById(R.id.progress).setVisibility(extracting ? View.VISIBLE : View.GONE);
    	
    	final boolean notExtracting = !extracting;
    	findViewById(R.id.fulllog).setEnabled(notExtracting);
    	findViewById(R.id.open).setEnabled(notExtracting);
    	findViewById(R.id.start_stop).setEnabled(notExtracting || Extractor.getMldonkeyPid(this)>0);
    	
    	if (extracting)
    		setTitle(R.string.checking);
    	else
    		updateTitle();
	}
	
	/**
	 * Stops any current tailer, clears the view and tails the selected file, polling every 1500
	 * ms. Lines are collected in textToAdd, and one flush thread at a time appends them, so a
	 * burst of lines costs a single UI append.
	 */
	private synchronized void updateObserver() {
		final StringBuilder textToAdd = new StringBuilder();

		if (fileObserver != null) fileObserver.stop();
		// A pending flush thread of the previous tailer only flushes that tailer's buffer.
		updateText = null;
		final String file = viewingFullLog ? AMLdonkeyManager.getFullLogFile(this) : AMLdonkeyManager.getLogFile(this);
		((ImageButton)findViewById(R.id.fulllog)).setImageResource(viewingFullLog ? R.drawable.log : R.drawable.fulllog);
		TailerListener listener = new TailerListener() {
			public void init(Tailer tailer) { }
			public void fileNotFound() { MainActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					final TextView tv = (TextView)findViewById(R.id.log);
					tv.setText("");
				}
			});
			}
			public void fileRotated() { }
			public void handle(String line) {
				// Blocks until extraction ends, so no text is added while the log view is hidden.
				Extractor.waitExtraction();
				
				synchronized (textToAdd) {
					textToAdd.append(line);
					textToAdd.append('\n');
					// Each line pushes the deadline 500 ms ahead: lines at t=1000 and t=1200 give
					// runOn 1500 and then 1700, so the flush waits for a quiet gap. Over 10000
					// buffered chars the deadline is set in the past, and the next check flushes
					// at once.
					if (textToAdd.length() > 10000)
						runOn = System.currentTimeMillis() - 1;
					else
						runOn = System.currentTimeMillis() + 500;
					
			    	// Only one flush thread is started per batch; it clears updateText when it
			    	// takes the buffer.
			    	if (updateText == null) {
						final TailFileReader myObserver = fileObserver;
				    	updateText = new Thread() {
				    		public void run() {
				    			final TextView tv = (TextView)findViewById(R.id.log);
								do {
									synchronized (textToAdd) {
										// Checked every 500 ms. Taking and clearing the buffer and
										// nulling updateText under the same lock means a line
										// arriving just after the flush starts a fresh thread
										// rather than being lost.
										if (System.currentTimeMillis() > runOn) {
											final String add =  textToAdd.toString();
											textToAdd.setLength(0);
											updateText = null;
											MainActivity.this.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													// Text that arrives after its tailer thread has
													// ended is discarded.
													if (myObserver.isAlive()) {
														tv.append(add);
														final ScrollView scroll = (ScrollView)findViewById(R.id.logscroll);
														// Posted so the scroll runs after the view has
														// processed the appended text.
														scroll.post(new Runnable() {            
						
															@Override
															public void run() {
																scroll.fullScroll(View.FOCUS_DOWN);
															}
														});
													}
												}
											});
											
											break;
										}
									}
									
									try { Thread.sleep(500); } catch (InterruptedException e) { }
								}
								while (true);
				    		}
				    	};
				    	updateText.start();
			    	}
				}
				Thread.yield();
			}
			public void handle(Exception e) { }
		};
		
		((TextView)findViewById(R.id.log)).setText("");
		// The tailer thread starts in the TailFileReader constructor. Holding the buffer's lock
		// until fileObserver is set keeps the first handled line from capturing the old reader.
		synchronized (textToAdd) {
			fileObserver = new TailFileReader(new File(file), listener, 1500);
		}
	}
	
	@Override
	protected synchronized void onResume() {
		super.onResume();
		
		QueuerService.start(this);
		
		manageCheckThread(true);
		updateObserver();
		
		creatingThreadExit = true;
		if (creatingThread != null) {
			while (creatingThread.isAlive()) {
				creatingThread.interrupt();
				try {
					creatingThread.join();
				} catch (InterruptedException e1) { }
			}
		}
		creatingThreadExit = false;
		
		creatingThread = new Thread("creatingThread") {
			
			@Override
			public void run() {
				// Starts at -1, so the first reading always updates the panel.
				int lastPerMil = -1;
				while (!creatingThreadExit) {
					// Read once, so the null check and later uses see the same object.
					final QueuerService.FileCreating f = QueuerService.fileCreating;
					if (f != null) {
						// A zero target size would divide by zero, so it is logged and skipped.
						if (f.size == 0)
							SMsg.e(LOG_TAG, "Unexpedted 0 size");
						else {
							final String tempfilename = Preferences.getMLDonkeyDir(MainActivity.this) + "/temp/urn_ed2k_"+f.hash.toUpperCase();
							File fic = new File(tempfilename);
							float fSize = 0;
							if (fic.exists()) fSize = fic.length();
								
							// Per-mille progress: a 25 MB temp file for a 100 MB target gives
							// 25/100*1000 = 250, and a missing temp file counts as 0.
							fSize = fSize / f.size * 1000;
								
							// The UI is posted only when the per-mille value changes.
							if (lastPerMil != (int)fSize) {
								lastPerMil = (int)fSize;
								final int progress = lastPerMil;
									
								final String name = f.name;
								runOnUiThread(new Runnable() {
									public void run() {
										((ProgressBar)findViewById(R.id.creatingprogress)).setProgress(progress);
										((TextView)findViewById(R.id.creatingtext)).setText(getText(R.string.creatingemptyfile)+"\n"+name);
										
										findViewById(R.id.creatinglayout).setVisibility(View.VISIBLE);
										
									}
								});
							}
						}
					} else {
						// The visibility check avoids posting a hide runnable every second once
						// the panel is gone.
						if (findViewById(R.id.creatinglayout).getVisibility() != View.GONE)
							runOnUiThread(new Runnable() {
								public void run() {
									findViewById(R.id.creatinglayout).setVisibility(View.GONE);
								}
							});
						
					}
					
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) { }
				}
			}
			
		};
		creatingThread.start();
	}
	
	@Override
	protected synchronized void onPause() {
		manageCheckThread(false);
		
		fileObserver.stop();
		fileObserver = null;
		
		creatingThreadExit = true;
		if (creatingThread != null) {
			while (creatingThread.isAlive()) {
				creatingThread.interrupt();
				try {
					creatingThread.join();
				} catch (InterruptedException e) { }
			}
			creatingThread = null;
		}
		
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch(item.getItemId()) {
		case R.id.menu_settings:
	        startActivityForResult(new Intent(this, Preferences.class), RQ_ACTIVITY_PREFERENCES);
	        break;
	        
	        
		case R.id.menu_netinfo:
			final floatingDialog d = new floatingDialog(this);
			d.setTitle(R.string.networkinfo);
			
		    {
		        // A null IP is shown as no network, an empty string as mobile data, and any other
		        // value as the IP itself.
		        String thisNetworkIp = Misc.getCurrentWifiIp(this);
		        if (thisNetworkIp == null) thisNetworkIp = getString(R.string.netinfo_nonetwork);
		        else
		        	if (thisNetworkIp.length() == 0)
		        		thisNetworkIp = getString(R.string.netinfo_mobile);
		        	else
		        		thisNetworkIp = getString(R.string.netinfo_ip,thisNetworkIp);
		        
		        d.setMessage(thisNetworkIp);
		    }
		    
			d.setPositiveButton(android.R.string.ok, null);
			d.show();
			
			break;
		case R.id.menu_help:
			startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://mldonkey.sourceforge.net/Quickstart_guide#Using_Web_Interface")));
			break;
	        
		default:
			ret =  super.onOptionsItemSelected(item);
		}

		return ret;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.fulllog:
			viewingFullLog=!viewingFullLog;
			updateObserver();
			break;
		case R.id.start_stop:
			startStop();
			break;
		case R.id.browse:
			// A trailing slash is added only when it is missing, so the URI names a directory; if
			// no app handles it, SMsg offers an install.
			final String s = Preferences.getMLDonkeyDir(this).endsWith("/") ? "" : "/";
			final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("file://" + Preferences.getMLDonkeyDir(this)+s));
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				SMsg.proposeInstallSManager(this);
			}
			break;
		case R.id.open:
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse("http://127.0.0.1:4080/"));
			// Opens the local web interface in a new task, clearing that task first.
			i.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TASK
				    | Intent. FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}
	}
	private static MainActivity me = null;
	private synchronized static void setMainActivity(MainActivity a) {
		me = a;
	}
	/**
	 * Finishes whichever instance is currently registered; it does nothing after onDestroy.
	 */
	public synchronized static void finishMainActivity() {
		if (me != null) me.finish();
	}
	
	/**
	 * Chooses the direction from donkeyRunning as last reported by the status poller. Starting
	 * requires a configured directory (otherwise Preferences opens) and creates it if it is
	 * missing (otherwise a toast shows and it aborts), then restarts the log tail and the title.
	 * Stopping skips these checks.
	 */
	private void startStop() {
		final boolean start;
		synchronized (this) {
			start = !donkeyRunning;
		}
		
		if (start) {
			String mldonkeyDir = Preferences.getMLDonkeyDir(this);
			if (mldonkeyDir == null || mldonkeyDir.length() <= 0) {
	            startActivityForResult(new Intent(this, Preferences.class), RQ_ACTIVITY_PREFERENCES);
				return;
			}
			File f = new File(mldonkeyDir);
			if (!f.isDirectory() && (!f.mkdirs())) {
				Toast.makeText(this, getString(R.string.unablecreatedir, mldonkeyDir), Toast.LENGTH_LONG).show();
				return;
			}
			
			updateObserver();
			updateTitle();
		}
		
		AMLdonkeyManager.startStop(this, start, Preferences.getMLDonkeyDir(this));
	}
	
	/**
	 * Always stops the current poller first by clearing its flag, interrupting its sleep and
	 * joining it, so at most one runs; when start is true a new one is launched.
	 */
	private synchronized void manageCheckThread(boolean start) {
		runThreadStatus = false;
		if (runningThreadStatus != null) {
			try {
				runningThreadStatus.interrupt();
				runningThreadStatus.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (!start)
			runningThreadStatus = null;
		else if (start) {
			runThreadStatus = true;
			runningThreadStatus = new Thread() {
				@Override
				public void run() {
					final ImageButton startStop = (ImageButton)findViewById(R.id.start_stop);
					final ImageButton open = (ImageButton)findViewById(R.id.open);
					
					while(runThreadStatus) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The pid is read on the UI thread, and a positive pid counts as
								// running. The lock pairs with the read in startStop.
								final long pid = Extractor.getMldonkeyPid(MainActivity.this);
								
								synchronized (MainActivity.this) {
									donkeyRunning = pid>0;
									startStop.setImageResource(donkeyRunning ? R.drawable.stop : R.drawable.start);
									if (open.isEnabled() != donkeyRunning)
										open.setEnabled(donkeyRunning);
								}
							}
						});
						
						try {
							Thread.sleep(1500);
						} catch (InterruptedException e) { }
					}
				}
			};
			runningThreadStatus.start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  switch(requestCode)
	  {
	    case RQ_ACTIVITY_PREFERENCES:
	      // The title is refreshed whenever Preferences returns, whatever the resultCode.
	      updateTitle();
	      break;
	      
	    default:
	      super.onActivityResult(requestCode, resultCode, data);
	      break;
	  }
	}

	
	/**
	 * Shows the configured directory in green if it exists as a directory, in yellow with a prefix
	 * if it does not, and the unconfigured text in red if it is null or empty.
	 */
	private void updateTitle() {
		final String mldonkeyDir = Preferences.getMLDonkeyDir(this);
		final String title;
		final int color;
		if (mldonkeyDir != null && mldonkeyDir.length() > 0)
			if (new File(mldonkeyDir).isDirectory()) {
				title = mldonkeyDir;
				color = Color.GREEN;
			} else {
				title = getString(R.string.itisnotdirectory) + " "  + mldonkeyDir;
				color = Color.YELLOW;
			}
		else {
			title = getString(R.string.unconfigured);
			color = Color.RED;
		}
		setTitle(title);
		setTitleColor(color);
	}
	
	
	/**
	 * Runs a Tailer on its own lowest-priority thread from construction. stop asks the Tailer to
	 * end, interrupts a line that waits for the unpacking and joins the thread, so tailing has
	 * finished by the time stop returns.
	 */
	static class TailFileReader {
		private final Tailer tailer;
		private final Thread t;
	
		public TailFileReader(File file, TailerListener listener, int delay) {
			tailer = new Tailer(file,listener,delay);
			t = new Thread(tailer);
			t.setPriority(Thread.MIN_PRIORITY);
			t.start();
		}
		
		public boolean isAlive() {
			return t.isAlive();
		}
		
		public void stop() {
			tailer.stop();
			t.interrupt();
			try {
				t.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
