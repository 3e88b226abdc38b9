/*
 * Id and name pair that serves for both the specialties and the zones of the catalog. The name has
 * a setter but no getter, so outside code reaches it only through toString.
 */
package com.weldavel.contrato.respuesta;

import java.io.Serializable;

/**
 * One specialty, or one zone, of the catalog. Spinners show it through toString.
 */
public class CatalogoEspecialidades implements Serializable {

	private static final long serialVersionUID = 1391177222659909885L;

	private String idEspecialidad;
	private String nombreEspecialidad;

	/**
	 * Callers read a zone's id through this same getter, since the class does not tell a zone from
	 * a specialty.
	 */
	public String getIdEspecialidad() {
		return idEspecialidad;
	}

	public void setIdEspecialidad(String idEspecialidad) {
		this.idEspecialidad = idEspecialidad;
	}

	public void setNombreEspecialidad(String nombreEspecialidad) {
		this.nombreEspecialidad = nombreEspecialidad;
	}

	/**
	 * ArrayAdapter shows each item through toString, so the zone and specialty spinners list the
	 * name.
	 */
	@Override
	public String toString() {
		return nombreEspecialidad;
	}

}
