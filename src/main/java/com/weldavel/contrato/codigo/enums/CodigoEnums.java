/*
 * Maps each result to the string sent in a response; compare with getCodigo, not with name().
 */
package com.weldavel.contrato.codigo.enums;

/**
 * Result codes that the web service puts in RespuestaWs.codigo.
 */
public enum CodigoEnums {
	SATISFACTORIO("0"),
	NO_SATISFACTORIO("1");

	private final String codigo;

	private CodigoEnums(String codigo) {
		this.codigo = codigo;
	}

	public String getCodigo() {
		return codigo;
	}
}
