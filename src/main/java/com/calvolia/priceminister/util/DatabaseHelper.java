/*
 * Keeps reminders in a single SQLite table, one row per reminder holding a sale id, date, user,
 * buyer and a sale flag. The constructor opens the database for writing, with the nested helper
 * creating the table on first use, and precompiles the insert that insertReminder reuses. The
 * other methods query or delete rows on that same connection.
 */
package com.calvolia.priceminister.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;

public class DatabaseHelper {

	private static final String DATABASE_NAME = "priceminister.db";
	private static final int DATABASE_VERSION = 1;
	private static final String REMINDERS_TABLE_NAME = "reminders";

	private static final String INSERT_REMINDER = "insert into "
			+ REMINDERS_TABLE_NAME
			+ " (saleid,date,user,buyer,is_sale) values (?,?,?,?,?)";

	private Context context;
	private SQLiteDatabase db;
	private SQLiteStatement insertStmt;

	public DatabaseHelper(Context context) {
		this.context = context;
		OpenHelper openHelper = new OpenHelper(this.context);
		this.db = openHelper.getWritableDatabase();
		// Compiled only after the database is open because it needs the connection; this one
		// statement is rebound on every insert.
		this.insertStmt = this.db.compileStatement(INSERT_REMINDER);
	}

	public long insertReminder(String id, String date, String user,
			String buyer, int is_sale) {
		this.insertStmt.bindString(1, id);
		this.insertStmt.bindString(2, date);
		this.insertStmt.bindString(3, user);
		this.insertStmt.bindString(4, buyer);
		this.insertStmt.bindLong(5, is_sale);
		// Returns the new row's autoincrement id, or -1 if the insert failed.
		return this.insertStmt.executeInsert();
	}

	public long deleteReminder(String id) {
		// Matches the autoincrement id column, not saleid; returns the number of rows deleted.
		return db.delete(REMINDERS_TABLE_NAME, "id=?", new String[] { id });
	}

	public long deleteRemindersForUser(String user) {
		return db.delete(REMINDERS_TABLE_NAME, "user=?", new String[] { user });
	}

	public boolean reminderExists(String id) {
		boolean isSet = false;
		Cursor selectCursor = db.query(REMINDERS_TABLE_NAME,
				new String[] { "id" }, "saleid=?", new String[] { id }, null,
				null, "id desc");

		// True if at least one row has this saleid, so duplicates still give true.
		isSet = selectCursor.moveToFirst();

		selectCursor.close();
		return isSet;
	}

	public void deleteAll() {
		// Removes every row but keeps the table, the same as deleteRemindersTable.
		db.delete(REMINDERS_TABLE_NAME, null, null);
	}

	public void deleteRemindersTable() {
		db.delete(REMINDERS_TABLE_NAME, null, null);
	}

	public ArrayList<ArrayList<String>> selectAllRemindersForUser(String user) {
		ArrayList<ArrayList<String>> data = new ArrayList<ArrayList<String>>();
		Cursor selectCursor = db.query(REMINDERS_TABLE_NAME, new String[] {
				"id", "saleid", "date", "user", "buyer", "is_sale" },
				"user=?", new String[] { user }, null, null, "date asc");
		// Rows come ordered by date compared as text. Each becomes a six-string list in column
		// order, with colons in the date turned into "h", e.g. "14:30" becomes "14h30". No match
		// gives an empty list.
		if (selectCursor.moveToFirst()) {
			do {
				ArrayList<String> pom = new ArrayList<String>();
				pom.add(selectCursor.getString(0));
				pom.add(selectCursor.getString(1));
				pom.add(selectCursor.getString(2).replaceAll(":", "h"));
				pom.add(selectCursor.getString(3));
				pom.add(selectCursor.getString(4));
				pom.add(selectCursor.getString(5));
				data.add(pom);
			} while (selectCursor.moveToNext());
		}
		if (selectCursor != null && !selectCursor.isClosed()) {
			selectCursor.close();
		}
		return data;
	}

	private static class OpenHelper extends SQLiteOpenHelper {

		OpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE "
					+ REMINDERS_TABLE_NAME
					+ "(id INTEGER PRIMARY KEY AUTOINCREMENT,saleid TEXT, date TEXT,user TEXT,buyer TEXT,is_sale INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops the table, so all stored reminders are lost before it is
			// recreated.
			Log.w("Example", "Upgrading database, this will drop tables and recreate.");
			db.execSQL("DROP TABLE IF EXISTS " + REMINDERS_TABLE_NAME);
			onCreate(db);
		}
	}
}
