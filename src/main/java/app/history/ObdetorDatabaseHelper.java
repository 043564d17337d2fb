/*
 * Creates and upgrades the local SQLite schema for viewed documents, their PDF mappings, encrypted
 * session ids and refresh tokens. The platform helper runs onCreate on a fresh database, building
 * all four tables, and onUpgrade when the stored version is below DB_VERSION, adding only the
 * tables that later versions introduced.
 */
package app.history;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helper class that handles the whole operation of database creation and updates.
 */
public class ObdetorDatabaseHelper extends SQLiteOpenHelper
{
	private static final String DB_NAME = "ObdetorDB";

	/**
	 * Raising this makes onUpgrade run on existing installs, so a new table needs a matching
	 * oldVersion check there as well as a call in onCreate.
	 */
	private static final int DB_VERSION = 3;

	private void createWebConnectPdfMapsTable(SQLiteDatabase db)
	{
		db.execSQL(
				"create table WebConnectPdfMaps(FileSource text not null REFERENCES ViewedDocuments(FileSource), PdfPath text, FileHash text );");
	}

	private void createRefreshTokenMapTable(SQLiteDatabase db)
	{
		db.execSQL("create table if not exists RefreshTokenMap(" + "PSIdHash text primary key," + "RefreshToken text not null);");
	}
	
	private void createSessionMapTable(SQLiteDatabase db)
	{
		db.execSQL("create table if not exists SessionMap(" + "PSIdHash text primary key," + "SessionId text not null," + "ServerUrl text not null);");
	}


	private void createViewedDocumentsTable(SQLiteDatabase db)
	{
		db.execSQL("create table ViewedDocuments("
				+ "Id integer primary key autoincrement,"
				+ "FileDisplayName text not null,"
				+ "FileSourceType integer not null,"
				+ "FileSource text not null unique,"
				+ "LastViewed integer not null,"
				+ "FileCachePath text);");
	}

	public ObdetorDatabaseHelper(Context context)
	{
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		createViewedDocumentsTable(db);
		createWebConnectPdfMapsTable(db);
		createSessionMapTable(db);
		createRefreshTokenMapTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Example: a version 1 database gets both SessionMap and RefreshTokenMap, while a version
		// 2 one gets only RefreshTokenMap.
		if (oldVersion < 2)
		{
			createSessionMapTable(db);
		}
		if (oldVersion < 3)
		{
			createRefreshTokenMapTable(db);
		}
	}
}
