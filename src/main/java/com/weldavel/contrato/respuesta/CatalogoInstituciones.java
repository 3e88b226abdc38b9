/*
 * One institution (doctor) returned by a lookup, with its address, phone and the list of
 * appointment slots offered for it. The doctor spinner holds these objects as its items, and the
 * tests read the name from the selected one.
 */
package com.weldavel.contrato.respuesta;

import java.io.Serializable;
import java.util.List;

/**
 * One institution (doctor) that matches the lookup, with its free slots.
 */
public class CatalogoInstituciones implements Serializable {

	private static final long serialVersionUID = -665923434101223702L;

	private String idInstitucion;
	private String nombreInstitucion;
	private String direccion;
	private String telefono;
	/**
	 * The field keeps the very list passed to the setter, and the getter returns that same
	 * reference, so a caller that changes the list changes this object too; it stays null until
	 * set.
	 */
	private List<CatalogoCitas> listaCitas;

	public String getIdInstitucion() {
		return idInstitucion;
	}

	public void setIdInstitucion(String idInstitucion) {
		this.idInstitucion = idInstitucion;
	}

	public String getNombreInstitucion() {
		return nombreInstitucion;
	}

	public void setNombreInstitucion(String nombreInstitucion) {
		this.nombreInstitucion = nombreInstitucion;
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

	public List<CatalogoCitas> getListaCitas() {
		return listaCitas;
	}

	public void setListaCitas(List<CatalogoCitas> listaCitas) {
		this.listaCitas = listaCitas;
	}

}
