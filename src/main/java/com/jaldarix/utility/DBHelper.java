package com.jaldarix.utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Opens the app's SQLite database, which ships in assets and is copied into the app's database
 * folder on first use. Each helper keeps its own connection: openDataBase() returns the one
 * already open, and close() may be called any number of times.
 */
public class DBHelper
{
	private static final String DB_NAME = "flashcards.db";

	private Context myContext;
	private SQLiteDatabase myDataBase;

	public DBHelper(Context context) {
		this.myContext = context;
	}

	/** Returns false only when the database file does not exist yet. */
	public boolean checkDataBase() {
		return myContext.getDatabasePath(DB_NAME).exists();
	}

	/**
	 * Copies the bundled database from assets, creating the folder if needed. It is written beside
	 * the target first and then renamed, so no other helper ever opens a half-copied file.
	 */
	public void copyDataBase() throws IOException {
		File target = myContext.getDatabasePath(DB_NAME);
		File parent = target.getParentFile();
		if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
			throw new IOException("Cannot create " + parent);
		}
		File temp = new File(parent, DB_NAME + ".copy" + Thread.currentThread().getId());
		InputStream in = myContext.getAssets().open(DB_NAME);
		try {
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buffer = new byte[8192];
				int length;
				while ((length = in.read(buffer)) > 0) {
					out.write(buffer, 0, length);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		// A helper on another thread may have finished its copy meanwhile; that one is kept.
		if (target.exists() || !temp.renameTo(target)) {
			temp.delete();
			if (!target.exists()) {
				throw new IOException("Cannot copy the database to " + target);
			}
		}
	}

	/** Opens the database for reading and writing, copying it from assets first if missing. */
	public SQLiteDatabase openDataBase() {
		if (myDataBase != null && myDataBase.isOpen()) {
			return myDataBase;
		}
		if (!checkDataBase()) {
			try {
				copyDataBase();
			} catch (IOException e) {
				throw new SQLException("Cannot copy the database", e);
			}
		}
		myDataBase = SQLiteDatabase.openDatabase(myContext.getDatabasePath(DB_NAME).getPath(),
				null, SQLiteDatabase.OPEN_READWRITE);
		return myDataBase;
	}

	public void close() {
		if (myDataBase != null && myDataBase.isOpen()) {
			myDataBase.close();
		}
		myDataBase = null;
	}
}
