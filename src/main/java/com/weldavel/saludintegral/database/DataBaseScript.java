/*
 * Holds the database name and version, the table names, their column names and the catalogue codes
 * as shared constants, so that the data layer spells every identifier the same way. Each catalogo
 * row has a nemonico and a parent id, so a catalogue group can be fetched by its code and its
 * entries by their parent.
 */
package com.weldavel.saludintegral.database;

public class DataBaseScript {
	public static final String DATABASE_NAME = "db_salud_integral";
	public static final int DATABASE_VERSION = 1;
	public static final String TABLA_USUARIO = "usuario";	
	public static final String TABLA_CATALOGO = "catalogo";
	public static final String TABLA_TIPO_CATALOGO = "tipo_catalogo";
	/**
	 * These codes are matched against the nemonico column of catalogo.
	 */
	public static final String TIPO_DOCUMENTO_NEMONICO = "DOC";
	public static final String GENERO_NEMONICO = "GEN";
	public static final String PROVINCIA_NEMONICO = "PROV";
	
	
	/**
	 * Projection for user reads. Its order sets the cursor column indexes, so index 0 is
	 * tipo_documento and index 9 is password, and reordering it shifts every positional read.
	 */
	public static final String[] COLUMNAS_USUARIO = new String[] {
			UsuarioColumns.TIPO_DOCUMENTO, 
			UsuarioColumns.NUMERO_DOCUMENTO, 
			UsuarioColumns.CODIGO_UBICACION, 
			UsuarioColumns.APELLIDOS, 
			UsuarioColumns.NOMBRES, 
			UsuarioColumns.FECHA_NACIMIENTO, 
			UsuarioColumns.GENERO,
			UsuarioColumns.EMAIL, 
			UsuarioColumns.LOGIN,
			UsuarioColumns.PASSWORD};
	
	/**
	 * Clase que contiene los atributos de la tabla usuario.
	 *
	 */
	public static class UsuarioColumns {
		public static final String TIPO_DOCUMENTO = "tipo_documento";
		public static final String NUMERO_DOCUMENTO = "numero_documento";
		public static final String CODIGO_UBICACION = "codigo_ubicacion";
		public static final String APELLIDOS = "apellidos";
		public static final String NOMBRES = "nombres";
		public static final String FECHA_NACIMIENTO = "fecha_nacimiento";
		public static final String GENERO = "genero";
		public static final String EMAIL = "email";
		public static final String LOGIN = "login";
		public static final String PASSWORD = "password";
	}
	
	/**
	 * Clase que contiene los atributos de la tabla catalogo.
	 *
	 */
	public static class CatalogoColumns {
		/**
		 * Named _id, the column name that Android cursor adapters require.
		 */
		public static final String ID_CATALOGO = "_id";
		public static final String ID_PADRE_CATALOGO = "id_padre_catalogo";
		public static final String NEMONICO = "nemonico";
		public static final String NOMBRE = "nombre";
	}
	
	/**
	 * Clase que contiene los atributos de la tabla tipo_catalogo.
	 *
	 */
	public static class TipoCatalogoColumns {
		public static final String ID_TIPO_CATALOGO = "_id";
		public static final String NOMBRE = "nombre";
	}
	

}
