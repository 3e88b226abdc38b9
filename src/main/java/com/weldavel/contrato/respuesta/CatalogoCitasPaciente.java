/*
 * One row of a patient's appointment list: doctor, specialty, address, phone and date, all as
 * plain strings. Each getter returns the stored string unchanged.
 */
package com.weldavel.contrato.respuesta;

import java.io.Serializable;

/**
 * One appointment of the patient, as the list shows it.
 */
public class CatalogoCitasPaciente implements Serializable {

	private static final long serialVersionUID = -25304905694773771L;

	private String nombreMedico;
	private String especialidad;
	private String direccion;
	private String telefono;
	/**
	 * fechaCita is free text rather than a parsed date, so callers that compare or sort by it
	 * depend on the format the sender chose.
	 */
	private String fechaCita;

	public String getNombreMedico() {
		return nombreMedico;
	}

	public void setNombreMedico(String nombreMedico) {
		this.nombreMedico = nombreMedico;
	}

	public String getEspecialidad() {
		return especialidad;
	}

	public void setEspecialidad(String especialidad) {
		this.especialidad = especialidad;
	}

	public String getDireccion() {
		return direccion;
	}

	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}

	public String getTelefono() {
		return telefono;
	}

	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}

	public String getFechaCita() {
		return fechaCita;
	}

	public void setFechaCita(String fechaCita) {
		this.fechaCita = fechaCita;
	}

}
