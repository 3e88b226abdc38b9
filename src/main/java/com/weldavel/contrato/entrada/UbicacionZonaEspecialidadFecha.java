/*
 * Serializable bean carrying the search filters for the doctors request: city id, zone id,
 * specialty id and date. CrearCitaActivity fills it from its current selections, and Gson
 * serializes it as the request body.
 */
package com.weldavel.contrato.entrada;

import java.io.Serializable;

public class UbicacionZonaEspecialidadFecha implements Serializable {

	private static final long serialVersionUID = -333167166667260288L;

	private String idUbicacion;
	private String idZona;
	private String idEspecialidad;
	/**
	 * Holds the date exactly as the text of the form's date field, with no parsing here. When that
	 * field was cleared, the date is an empty string.
	 */
	private String fechaCita;

	public String getIdUbicacion() {
		return idUbicacion;
	}

	public void setIdUbicacion(String idUbicacion) {
		this.idUbicacion = idUbicacion;
	}

	public String getIdZona() {
		return idZona;
	}

	public void setIdZona(String idZona) {
		this.idZona = idZona;
	}

	public String getIdEspecialidad() {
		return idEspecialidad;
	}

	public void setIdEspecialidad(String idEspecialidad) {
		this.idEspecialidad = idEspecialidad;
	}

	public String getFechaCita() {
		return fechaCita;
	}

	public void setFechaCita(String fechaCita) {
		this.fechaCita = fechaCita;
	}
	

}
