/*
 * Serializable bean that carries a patient's identity data and credentials. Most fields are
 * write-only: only the document number, login and password have getters, so those three are the
 * only values any caller can read back from an instance.
 */
package com.weldavel.contrato.entrada;

import java.io.Serializable;

/**
 * Request body for registering or updating a user on the web service.
 */
public class RegistroUsuario implements Serializable {

	private static final long serialVersionUID = -6134639494734356822L;

	/**
	 * All fields are plain strings, ids included, so nothing here checks that an id, code or date
	 * has a valid form; values are kept exactly as the setters received them.
	 */
	private String idTipoDocumento;
	private String numeroDocumento;
	private String idUbicacion;
	private String apellidos;
	private String nombres;
	/**
	 * The birth date is free text, not a parsed date, so its format is whatever the sender put in.
	 */
	private String fechaNacimiento;
	private String idGenero;
	private String email;
	private String login;
	private String password;

	public void setIdTipoDocumento(String idTipoDocumento) {
		this.idTipoDocumento = idTipoDocumento;
	}

	public String getNumeroDocumento() {
		return numeroDocumento;
	}

	public void setNumeroDocumento(String numeroDocumento) {
		this.numeroDocumento = numeroDocumento;
	}

	public void setIdUbicacion(String idUbicacion) {
		this.idUbicacion = idUbicacion;
	}

	public void setApellidos(String apellidos) {
		this.apellidos = apellidos;
	}

	public void setNombres(String nombres) {
		this.nombres = nombres;
	}

	public void setFechaNacimiento(String fechaNacimiento) {
		this.fechaNacimiento = fechaNacimiento;
	}

	public void setIdGenero(String idGenero) {
		this.idGenero = idGenero;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

}
