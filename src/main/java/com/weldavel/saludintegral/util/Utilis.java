/*
 * Static helpers for form input: null-or-empty checks, email format checks, two date formatters
 * that accept only future or only past dates, and a rewrite of service URLs onto a base set by a
 * system property.
 */
package com.weldavel.saludintegral.util;

import android.util.Patterns;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Utilis {
	public final static String FORMATO_FECHA = "yyyy-MM-dd";	
	public final static String USUARIO_ACTUALIZADO = "Usuario Actualizado";
	public final static String USUARIO_CREADO = "Usuario creado";
	public final static String CAMPO_REQUERIDO = " es requerido!";
	/** Propiedad del sistema con esquema, host y puerto del servicio web, p. ej. http://127.0.0.1:8080 */
	public final static String PROPIEDAD_SERVICIO = "salud.ws";
	
	/**
	 * Determina si una cadena especificada es cadena vacia o no.
	 * @param str Cadena a procesar
	 * @return Retorna verdadero, si la cadena es nula o vacía, de lo contrario falso.
	 */
	public static boolean cadenaVacia(CharSequence str) {
		// Whitespace does not count as empty, so " " returns false.
		return (str == null || str.toString().isEmpty());
	}
	
	/**
	 * Determina si el Email escrito por el usuario cumple con el formato de un email real.
	 * @param target Email a ser procesado
	 * @return Verdadero, si el Email tiene formato de Email, falso en caso contrario.
	 */
	public final static boolean isValidEmail(CharSequence target) {
		if (target == null) {
			return false;
		} else {
			return Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
	}
	
	/**
	 * Retorna la fecha especificada como cadena.
	 * @param dia 
	 * @param mes
	 * @param anio
	 * @return La fecha en formato anio-mes-dia, si la fecha es
	 * después de la fecha de hoy, de lo contrario retornara null.
	 */
	
	public final static String retornaFechaCadena(int dia, int mes, int anio){
		Calendar c = Calendar.getInstance();
		// mes is zero-based as in Calendar, so (5, 0, 2030) gives "2030-01-05". The time of day
		// stays at the instant getInstance ran, which is before fechaActual, so today's date is
		// never after now and yields null.
		c.set(anio, mes, dia);				
		Date fechaActual = new Date();
		Date fechaSeleccionada = c.getTime();
	 	SimpleDateFormat df =new SimpleDateFormat(FORMATO_FECHA);
	 	if (fechaSeleccionada.after(fechaActual)){
			return df.format(c.getTime());
	 	}		
	 	return null;
	}
	
	/**
	 * Retorna la fecha en formato anio-mes-dia, si es anterior a la fecha de hoy,
	 * de lo contrario null.
	 */
	public final static String retornaFechaCadenaRegistro(int dia, int mes, int anio){
		Calendar c = Calendar.getInstance();
		// Out-of-range values roll over, so day 32 of month 0 becomes February 1.
		c.set(anio, mes, dia);			
		
		Date fechaActual = new Date();
		Date fechaSeleccionada = c.getTime();		
	 	SimpleDateFormat df =new SimpleDateFormat(FORMATO_FECHA);
	 	// Today's date passes only if at least a millisecond has elapsed between getInstance and
	 	// new Date().
	 	if (fechaSeleccionada.before(fechaActual)){
			return df.format(c.getTime());
	 	}
	 	
	 	return null;
	}

	/**
	 * Retorna la URL del servicio con esquema, host y puerto de la propiedad salud.ws, si esta
	 * definida; si no, la URL tal como esta escrita.
	 */
	public static String urlServicio(String url) {
		String servicio = System.getProperty(PROPIEDAD_SERVICIO);
		// When the property is set, url must contain /salud-integral-ws, or indexOf returns -1 and
		// substring throws. With the property set to P, X/salud-integral-ws/a becomes
		// P/salud-integral-ws/a.
		return servicio == null ? url : servicio + url.substring(url.indexOf("/salud-integral-ws"));
	}
}
