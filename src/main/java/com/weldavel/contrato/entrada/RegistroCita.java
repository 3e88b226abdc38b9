/*
 * Serializable bean holding a slot id and the patient's document number. CrearCitaActivity fills
 * it, and Gson turns it into the JSON body of the booking request.
 */
package com.weldavel.contrato.entrada;

import java.io.Serializable;

public class RegistroCita implements Serializable {

	private static final long serialVersionUID = -5853773311177176859L;
	
	private String idCita;
	private String numeroDocumento;

	public String getIdCita() {
		return idCita;
	}

	public void setIdCita(String idCita) {
		this.idCita = idCita;
	}

	public String getNumeroDocumento() {
		return numeroDocumento;
	}

	public void setNumeroDocumento(String numeroDocumento) {
		this.numeroDocumento = numeroDocumento;
	}

	

}
