/*
 * SQLiteOpenHelper that builds the database from a SQL script in assets the first time.
 * createDataBase must run before openDataBase: it loads the script into a field only when the
 * database file is absent, and getWritableDatabase then calls onCreate, which executes that
 * script.
 */
package com.weldavel.saludintegral.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Crea la base de datos la primera vez con el script de assets (tablas y catalogo).
 */
public class BaseDeDatos extends SQLiteOpenHelper {
	private static final String SCRIPT = DataBaseScript.DATABASE_NAME + ".sql";

	private final Context context;
	private String script;

	public BaseDeDatos(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.context = context;
	}

	/**
	 * Lee el script de assets, que onCreate ejecuta si la base aun no existe.
	 */
	public void createDataBase() throws IOException {
		if (context.getDatabasePath(getDatabaseName()).exists())
			return;
		InputStream in = context.getAssets().open(SCRIPT);
		try {
			// The \A delimiter makes Scanner return the whole stream as one token; an empty asset
			// makes next() throw NoSuchElementException.
			script = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}

	public void openDataBase() {
		getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// If createDataBase was skipped, script is still null here and split throws
		// NullPointerException. The script is cut at every semicolon, so it must use semicolons
		// only to end statements.
		for (String sentencia : script.split(";")) {
			// Skips pieces that are only whitespace, such as the text after the last semicolon.
			if (!sentencia.trim().isEmpty())
				db.execSQL(sentencia);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
