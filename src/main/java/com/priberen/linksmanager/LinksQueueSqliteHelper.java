/*
 * Stores the link queue in one SQLite table in links.db, with each link's status saved as the
 * ordinal of Status. Each operation opens the writable database, runs one insert, delete, update
 * or query, and closes it again. Links enter through queueLink as QUEUED and are handed out by
 * getNextQueuedLink until their rows are deleted.
 */
package com.priberen.linksmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LinksQueueSqliteHelper extends SQLiteOpenHelper {

	private static String LOG_TAG = LinksQueueSqliteHelper.class.getName(); 

	private static final String DATABASE_NAME = "links.db";
	private static final int DATABASE_VERSION = 1;

	private static final String TABLE_LINKS = "links";
	private static final String COLUMN_ID = "_id";
	private static final String COLUMN_LINK = "link";
	private static final String COLUMN_NAME = "name";
	private static final String COLUMN_PRIORITY = "priority";
	private static final String COLUMN_STATUS = "status";
	private static final String COLUMN_FLAGS = "flags";

	/**
	 * Positions within ALL_COLUMNS, the projection getNextQueuedLink queries, so cursorToLink
	 * reads each field by these offsets.
	 */
	private static int IDX_ID = 0;
	private static int IDX_LINK = 1;
	private static int IDX_NAME = 2;
	private static int IDX_PRIORITY = 3;
	private static int IDX_STATUS = 4;
	private static int IDX_FLAGS = 5;

	private static String[] ALL_COLUMNS = { COLUMN_ID, COLUMN_LINK, COLUMN_NAME, COLUMN_PRIORITY, COLUMN_STATUS, COLUMN_FLAGS };

	static {
		// Fails class loading when a column is added to ALL_COLUMNS without extending the indexes:
		// seven columns with IDX_FLAGS at 5 give 6 != 5.
		if ( ALL_COLUMNS.length - 1 != IDX_FLAGS ) {
			throw new RuntimeException("Unexpecteds sizes");
		}
	}

	/**
	 * Stored as ordinals, so inserting or reordering constants changes what existing rows mean,
	 * while appending keeps them; ERROR is saved as 3, for example.
	 */
	enum Status {
		QUEUED,
		ADDING,
		ADDED,
		ERROR,
		UNK
	}

	// Database creation sql statement
	private static final String DATABASE_CREATE = "create table " + TABLE_LINKS + "(" +
			COLUMN_ID + " integer primary key , " +
			COLUMN_LINK + " text" + " not null," +
			COLUMN_NAME + " text," +
			COLUMN_PRIORITY + " integer," +
			COLUMN_STATUS + " integer," +
			COLUMN_FLAGS + " integer" +
			");";

	public LinksQueueSqliteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// only one database version exists
		throw new RuntimeException("Unexpected");
	}

	void queueLink(Link link) {
		SQLiteDatabase db = this.getWritableDatabase();

		// Whatever status and flags the caller set are replaced; priority is stored as given.
		link.setStatus(LinksQueueSqliteHelper.Status.QUEUED);
		link.setFlags(0);
		ContentValues values = link2ContentValues(link);
		// SQLiteDatabase.insert returns the new row id, or -1 on failure, and that value becomes
		// the link's id.
		link.setId(db.insert(TABLE_LINKS, null, values));
		db.close();
	}

	private ContentValues link2ContentValues(Link link) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_LINK, link.getLink());
		values.put(COLUMN_NAME, link.getName());
		values.put(COLUMN_PRIORITY, link.getPriority());
		values.put(COLUMN_STATUS, link.getStatus().ordinal());
		values.put(COLUMN_FLAGS, link.getFlags());
		return values;
	}

	void deleteLink(long id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_LINKS, COLUMN_ID + " = " + id, null);
		db.close();
	}

	void deleteLinks(LinksQueueSqliteHelper.Status status) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Removes every row with that status; when none has it, nothing is deleted.
		String where = COLUMN_STATUS + " = " + status.ordinal();
		db.delete(TABLE_LINKS, where, null);
		db.close();
	}

	void updateLink(Link link) {
		SQLiteDatabase db = this.getWritableDatabase();
		String where = COLUMN_ID + " = " + link.getId();
		ContentValues values = link2ContentValues(link);
		int rowsUpdated = db.update(TABLE_LINKS, values, where, null);
		// Fails when the id matches no row, as with an unsaved link whose id is still -1, which
		// updates 0 rows.
		if ( rowsUpdated != 1 ) 
			throw new RuntimeException("Unexpected " + rowsUpdated);
		db.close();
	}

	Link getNextQueuedLink() {
		Link res = null;

		SQLiteDatabase db = this.getWritableDatabase();
		// No order is given, so which QUEUED row comes first is left to SQLite; the result is null
		// when no row is queued.
		Cursor cursor = db.query(TABLE_LINKS, ALL_COLUMNS, COLUMN_STATUS + " = " + LinksQueueSqliteHelper.Status.QUEUED.ordinal(), null, null, null, null);

		if ( cursor.moveToFirst() )
			res = cursorToLink(cursor);
		cursor.close();
		db.close();
		return res;
	}

	private Link cursorToLink(Cursor c) {
		// Status is rebuilt by ordinal, so a stored 2 becomes ADDED.
		return new Link(
				c.getLong(IDX_ID),
				c.getString(IDX_LINK),
				c.getString(IDX_NAME),
				c.getInt(IDX_PRIORITY),
				LinksQueueSqliteHelper.Status.values()[c.getInt(IDX_STATUS)],
				c.getInt(IDX_FLAGS));
	}
}
