/*
 * Serializable bean for one free appointment slot belonging to a doctor entry. Gson fills it when
 * the doctors list is read. The horario spinner shows it through toString.
 */
package com.weldavel.contrato.respuesta;

import java.io.Serializable;

public class CatalogoCitas implements Serializable{

	private static final long serialVersionUID = 6500471595923055611L;
	
	private String idCita;
	private String fechaCita;
	private String idInstitucion;
	
	public String getIdCita() {
		return idCita;
	}
	public void setIdCita(String idCita) {
		this.idCita = idCita;
	}
	public String getFechaCita() {
		return fechaCita;
	}
	public void setFechaCita(String fechaCita) {
		this.fechaCita = fechaCita;
	}
	public String getIdInstitucion() {
		return idInstitucion;
	}
	public void setIdInstitucion(String idInstitucion) {
		this.idInstitucion = idInstitucion;
	}
	/**
	 * Gson uses this no-argument constructor when it builds slots from the doctors response.
	 */
	public CatalogoCitas() {
	}
	public CatalogoCitas(String idCita, String fechaCita, String idInstitucion) {
		this.idCita = idCita;
		this.fechaCita = fechaCita;
		this.idInstitucion = idInstitucion;
	}
	
	/**
	 * ArrayAdapter labels each spinner row with the item's toString, so the horario spinner shows
	 * only the slot's date text and hides its ids.
	 */
	@Override
	public String toString() {
		return fechaCita;
	}
	
	
}
