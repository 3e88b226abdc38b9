/*
 * Serializable holder of a login and password for a credential check; it does no validation, so
 * null or empty values pass through exactly as set.
 */
package com.weldavel.contrato.entrada;

import java.io.Serializable;

/**
 * Request body for checking a login and password.
 */
public class LoginPassword implements Serializable {

	/**
	 * Changing this fixed serialVersionUID makes instances serialized earlier fail to deserialize
	 * with InvalidClassException.
	 */
	private static final long serialVersionUID = 2345746867187065962L;

	private String login;
	private String password;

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
