/*
 * Creates and upgrades the SQLite file named by Const.mStrDB, which holds the single History
 * table.
 */
package com.altator;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Database extends SQLiteOpenHelper {

	public Database(Context context) {
		super(context, Const.mStrDB, null, Const.mIntDBVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column is TEXT except the hits column, which is INTEGER, and there is no key, so
		// the same id can be stored twice.
		final String CREATE_MAIN_DATABASE = 
			"CREATE TABLE IF NOT EXISTS " + Const.mStrTableHistory + " " +
			"(" +
				"id\t\t\t\t\t\tTEXT," +
				"title\t\t\t\t\tTEXT," +
				"synopsis\t\t\t\tTEXT," +
				"program_name\t\t\tTEXT," +
				"comment_id\t\t\t\tTEXT," +
				"hits\t\t\t\t\tINTEGER," +
				"url\t\t\t\t\tTEXT," +
				"img\t\t\t\t\tTEXT" +
			");";
		
		db.execSQL(CREATE_MAIN_DATABASE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and all its rows before building it again.
		db.execSQL("DROP TABLE IF EXISTS " + Const.mStrTableHistory);
		onCreate(db);
	}

}
