/*
 * Gives static entry points to the links table: each call opens a fresh LinksQueueSqliteHelper,
 * does one operation and closes it. All methods synchronize on the LinksDataSource class, so these
 * calls never run at the same time.
 */
package com.priberen.linksmanager;

import android.content.Context;

public class LinksDataSource {
	public synchronized static void queueLink(Context ctx, Link link) {
		LinksQueueSqliteHelper dbHelper = new LinksQueueSqliteHelper(ctx);
		dbHelper.queueLink(link);
		dbHelper.close();
	}

	public synchronized static void deleteLink(Context ctx, long id) {
		LinksQueueSqliteHelper dbHelper = new LinksQueueSqliteHelper(ctx);
		dbHelper.deleteLink(id);
		dbHelper.close();
	}

	public synchronized static void deleteLinks(Context ctx, LinksQueueSqliteHelper.Status status) {
		LinksQueueSqliteHelper dbHelper = new LinksQueueSqliteHelper(ctx);
		dbHelper.deleteLinks(status);
		dbHelper.close();
	}

	public synchronized static void updateLink(Context ctx, Link link) {
		LinksQueueSqliteHelper dbHelper = new LinksQueueSqliteHelper(ctx);
		dbHelper.updateLink(link);
		dbHelper.close();
	}

	public synchronized static Link getNextQueuedLink(Context ctx) {
		LinksQueueSqliteHelper dbHelper = new LinksQueueSqliteHelper(ctx);
		Link ret = dbHelper.getNextQueuedLink();
		dbHelper.close();
		return ret;
	}

	/**
	 * Runs the task under that same class lock; because the lock is reentrant, the task may call
	 * the other methods here, so a read and the action based on it happen together.
	 */
	public synchronized static void runLocked(Runnable toRun) {
		toRun.run();
	}
}
