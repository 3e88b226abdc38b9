/*
 * Gson fills this bean from the catalog response. Both lists hold CatalogoEspecialidades items, so
 * zones are read through the same type, and the activity takes getIdEspecialidad as the zone id.
 */
package com.weldavel.contrato.respuesta;

import java.io.Serializable;
import java.util.List;

public class CatalogoGeneral implements Serializable{

	private static final long serialVersionUID = 8620576338046065564L;
	
	private List<CatalogoEspecialidades> listaEspecialidades;
	private List<CatalogoEspecialidades> listaZonas;
	
	public List<CatalogoEspecialidades> getListaEspecialidades() {
		return listaEspecialidades;
	}
	public void setListaEspecialidades(
			List<CatalogoEspecialidades> listaEspecialidades) {
		this.listaEspecialidades = listaEspecialidades;
	}
	public List<CatalogoEspecialidades> getListaZonas() {
		return listaZonas;
	}
	public void setListaZonas(List<CatalogoEspecialidades> listaZonas) {
		this.listaZonas = listaZonas;
	}
	
}
