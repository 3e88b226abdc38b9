/*
 * Opens the app database once per instance and shares a single SQLiteDatabase handle among
 * catalogue lookups, a read of the stored user, and a generic insert, a password and login update
 * and a full-table delete. Every method uses the database field that the constructor sets.
 */
package com.weldavel.saludintegral.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

public class DataSource {	
	private BaseDeDatos openHelper;
	private SQLiteDatabase database;
	
	public DataSource(Context context) {
		openHelper = new BaseDeDatos(context, DataBaseScript.DATABASE_NAME, null, DataBaseScript.DATABASE_VERSION);
		try { 
			openHelper.createDataBase();
			openHelper.openDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}		
		database = openHelper.getWritableDatabase();
	}

	public Cursor obtenerPorNemonico(String NEMONICO) {
		String[] selectionArgs = { NEMONICO };
		// The code is bound as a parameter, so its text is never spliced into the SQL.
		String query = "select * from catalogo where nemonico= ?";
		return database.rawQuery(query , selectionArgs);
	}
	
	public Cursor obtenerPorPadre(String PADRE_ID_CATALOGO) {
		String[] selectionArgs = { PADRE_ID_CATALOGO };
		String query = "select * from catalogo where id_padre_catalogo= ?";
		return database.rawQuery(query , selectionArgs);	
	}
	
	public Cursor obtenerUsuarioRegistrado() throws SQLException {
		Cursor c = database.query(true, DataBaseScript.TABLA_USUARIO, DataBaseScript.COLUMNAS_USUARIO, 
				null, null, null, null, null, null);
		// The cursor is left on its first row. On an empty table moveToFirst returns false, so
		// check getCount before reading.
		if (c != null)
			c.moveToFirst();
		return c;
	}
	
	public long insert(String TABLE_NAME, ContentValues values) {
		// Returns the new row id, or -1 if the insert fails.
		return database.insert(TABLE_NAME, null, values);
	}
	
	public void update(String TABLE_NAME, String NEW_PASSWORD, String NUEVO_USUARIO,
			String NUMERO_DOCUMENTO) {
		// Only the table name is concatenated and the values are bound. Every row whose
		// numero_documento matches gets the new password and login.
		database.execSQL("UPDATE " + TABLE_NAME + " SET " + 
				DataBaseScript.UsuarioColumns.PASSWORD + "=?, " +
				DataBaseScript.UsuarioColumns.LOGIN + " =?" + 
				" WHERE " + DataBaseScript.UsuarioColumns.NUMERO_DOCUMENTO + "=?",
				new Object[] { NEW_PASSWORD, NUEVO_USUARIO, NUMERO_DOCUMENTO });
	}
	
	public void delete(String TABLE_NAME) {
		// There is no WHERE clause, so every row of the table is removed.
		database.execSQL("DELETE FROM " + TABLE_NAME);
	}
}
