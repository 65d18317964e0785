/*
 * Submits queued links one at a time to a local mldonkey over its HTTP interface, from a
 * background thread owned by a started service. start, on the main thread, starts the service only
 * when a QUEUED row exists, and onStartCommand creates the worker thread when none is alive. The
 * thread takes the next QUEUED link, sends it to /submit on port 4080, and deletes the row when it
 * is accepted or refused, then moves on. When the queue is empty, mldonkey is not running or
 * credentials are rejected, it posts stop to the main thread.
 */
package com.priberen.linksmanager;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.widget.Toast;

import com.priberen.amldonkey.Preferences;
import com.priberen.amldonkey.R;
import com.priberen.amldonkey.utils.Extractor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class QueuerService extends Service {

	private static String LOG_TAG = QueuerService.class.getName(); 

	/**
	 * Replaced or cleared only inside the class-synchronized createThread and removeThread;
	 * volatile lets other threads see the current value.
	 */
	private static volatile QueuerService.QueuerServiceThread queueThread = null;
	/**
	 * Describes the file whose link is being submitted; it is null whenever no request is in
	 * progress.
	 */
	public static volatile FileCreating fileCreating = null;

	public static class FileCreating {
		public final long size;
		public final String name;
		public final String hash;

		private FileCreating(String name, String hash, long size) {
			this.size = size;
			this.name = name;
			this.hash = hash;
		}
	}

	public static void start(final Context ctx) {
		Runnable r = new Runnable() {
			
			public void run() {
				Link link = LinksDataSource.getNextQueuedLink(ctx);
				if (link != null)
					ctx.startService(new Intent(ctx, QueuerService.class));
			}
		};
		// Must be called on the main thread; any other thread gets an exception.
		if ( ! Looper.getMainLooper().getThread().equals(Thread.currentThread()) )
			throw new RuntimeException("Unexpected");
		LinksDataSource.runLocked(r);
	}

	private static void stop(final Context ctx, final boolean force) {
		fileCreating = null;
		Runnable r = new Runnable() {

			
			public void run() {
				// With no force, the service stays up while links remain queued and mldonkey runs;
				// otherwise the thread reference is dropped and the service stopped.
				if ( ! force && LinksDataSource.getNextQueuedLink(ctx) != null &&
						Extractor.getMldonkeyPid(ctx) > 0 ) {
					// links are still queued and mldonkey is running: keep the thread
				} else {
					removeThread(ctx);
				}
			}
		};
		if ( ! Looper.getMainLooper().getThread().equals(Thread.currentThread()) )
			throw new RuntimeException("Unexpected");
		LinksDataSource.runLocked(r);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		createThread(this);
		// If the process is killed, the system restarts the service and delivers the intent again,
		// which brings the worker back.
		return START_REDELIVER_INTENT;
	}

	private static synchronized void createThread(Context ctx) {
		// A thread that has ended, even with links left, is replaced.
		if ( null == queueThread || ! queueThread.isAlive() ) {
			queueThread =  new QueuerServiceThread(ctx);
			queueThread.start();
		} else {
			// the service is still alive
		}
	}

	private synchronized static void removeThread(Context ctx) {
		queueThread = null;
		ctx.stopService(new Intent(ctx, QueuerService.class));
	}
	
	private static class QueuerServiceThread extends Thread {
		private final Context ctx;
		final Handler mHandler;

		public QueuerServiceThread(Context ctx) {
			super("QueuerServiceThread");
			this.ctx = ctx;
			// Built in the constructor, which createThread calls from onStartCommand on the main
			// thread, so the posted toasts and stops run there.
			mHandler = new Handler();
		}

		@Override
		public void run() {
			queueLoop:
			while ( true ) {
				Link link = LinksDataSource.getNextQueuedLink(ctx);
				if ( null == link ) {
					// nothing to queue anymore, stop the deamon
					break;
				}
				if ( link.getStatus() != LinksQueueSqliteHelper.Status.QUEUED )
					throw new RuntimeException("UNX");
				HttpURLConnection conn = null;
				// here mldonkey is supposed to be running, otherwise stop the deamon and retry later
				while ( Extractor.getMldonkeyPid(ctx) > 0 ) {
					try {
						String user = Preferences.getMLDonkeyUser(ctx);
						String pass = Preferences.getMLDonkeyPass(ctx);
						// Builds the Basic credentials: user "u" and password "p" give "u:p", an
						// empty user with "p" gives "admin:p", "u" alone gives "u", and neither
						// gives "" so no header is sent.
						pass = pass != null && pass.length() > 0 ? ":" + pass : null;
						user = user != null && user.length() > 0 ? pass == null ? user : user + pass : pass != null ? "admin" + pass : null;
						user = user != null ? user : "";
						String realLink = link.getLink();
						// Only the submitted URL loses the "file:" prefix, so
						// "file:/sdcard/x.torrent" is sent as "/sdcard/x.torrent"; linkFields
						// still split the full link.
						if (realLink.startsWith("file:")) realLink = realLink.substring("file:".length()); 
						String[] linkFields = link.getLink().split("\\|");
						// In the query '+' stands for a space, so mldonkey receives the command
						// "dllink <link>".
						URL url = new URL("http", "127.0.0.1", 4080, "/submit?q=dllink+" + URLEncoder.encode(realLink));
						conn = (HttpURLConnection) url.openConnection();
						if( user.length() > 0 ) {
							byte[] bytes = user.getBytes();
							conn.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(bytes, Base64.NO_WRAP));
						}
						try {
							fileCreating = new FileCreating(link.getName(), linkFields[4], Long.parseLong(linkFields[3]));
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The request is actually sent here, so an unreachable mldonkey surfaces
						// as an IOException and takes the retry path.
						int respCode = conn.getResponseCode();
						final String showMsg;
						switch(respCode) {
						case HttpURLConnection.HTTP_UNAUTHORIZED:
							showMsg = ctx.getString(R.string.unautoriced_update_user);
							break;
						case HttpURLConnection.HTTP_FORBIDDEN:
							showMsg = ctx.getString(R.string.forbidden_consider_add_localhost);
							break;
						default:
							showMsg = null;
							break;
						}
						if ( showMsg != null ) {
							mHandler.post(new Runnable() {
								
								@SuppressWarnings("synthetic-access")
								public void run() {
									Toast.makeText(ctx, showMsg, Toast.LENGTH_LONG).show();
								}
							});
							fileCreating = null;
							// Forcing the stop keeps bad credentials from looping; the link stays
							// QUEUED for the next start.
							stopOnUI(true);
							return;
						}
						// Any other HTTP error refuses this link for good: it is dropped with an
						// error, as a malformed one is.
						if ( respCode >= HttpURLConnection.HTTP_BAD_REQUEST )
							throw new MalformedURLException("HTTP " + respCode);
						InputStream is = conn.getInputStream();
						BufferedReader in = new BufferedReader(new InputStreamReader( is ) );
						// The reply body is read to its end before the row is deleted.
						while( in.readLine() != null ) {}
						link.setStatus(LinksQueueSqliteHelper.Status.ADDED);
						LinksDataSource.deleteLink(ctx, link.getId());
						continue queueLoop;
					} catch (MalformedURLException e) {
						link.setStatus(LinksQueueSqliteHelper.Status.ERROR);
						LinksDataSource.updateLink(ctx, link);
						final String name = link.getName();
						mHandler.post(new Runnable() {
							
							@SuppressWarnings("synthetic-access")
							public void run() {
								Toast.makeText(ctx, ctx.getString(R.string.error_queuing, name), Toast.LENGTH_LONG).show();
							}
						});
						LinksDataSource.deleteLink(ctx, link.getId());
						continue queueLoop;
					} catch (IOException e) {
						// mldonkey not reachable: wait and retry the same link
						e.printStackTrace();
						try {
							// After the three-second pause the while condition checks again
							// whether mldonkey still runs, so the same link is retried or the loop
							// ends.
							Thread.sleep(3 * 1000);
						} catch (InterruptedException e1) {
						}
					} catch (Exception e) {
						// Any other failure ends the thread with a normal stop and leaves the link
						// QUEUED.
						e.printStackTrace();
						stopOnUI(false);
						return;
					} finally {
						// Runs on continue and return as well, so the connection is closed and
						// fileCreating cleared after every attempt.
						fileCreating = null;
						if(conn != null)
							conn.disconnect();
					}
				}
				// Reached when mldonkey is not running; the link stays QUEUED for a later start.
				stopOnUI(false);
				return;
			}
			// Reached when no QUEUED row is left.
			stopOnUI(false);
		}

		/**
		 * stop insists on the main thread, so it is posted there through mHandler instead of being
		 * called directly.
		 */
		private void stopOnUI(final boolean force) {
			mHandler.post(new Runnable() {

				
				public void run() {
					QueuerService.stop(ctx, force);
				}
			});
		}
	}
}
