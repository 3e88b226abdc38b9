/*
 * Code and message reply: codigo holds the string of a CodigoEnums value, for example what
 * SATISFACTORIO.getCodigo() returns, and cuerpo a free-text message.
 */
package com.weldavel.contrato.respuesta;

import java.io.Serializable;

/**
 * Generic answer of the web service: a CodigoEnums code and a message.
 */
public class RespuestaWs implements Serializable {

	private static final long serialVersionUID = -2357783019203786239L;

	private String codigo;
	private String cuerpo;

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getCuerpo() {
		return cuerpo;
	}

	public void setCuerpo(String cuerpo) {
		this.cuerpo = cuerpo;
	}

}
