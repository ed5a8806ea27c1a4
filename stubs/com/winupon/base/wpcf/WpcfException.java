/*
 * Stand-in for the messaging library com.winupon.base.wpcf, which no registry serves.
 * Thrown by WpcfClient.connect when the server can't be reached or refuses the login.
 */
package com.winupon.base.wpcf;

public class WpcfException extends Exception {
	private static final long serialVersionUID = 1L;

	public WpcfException(String message) {
		super(message);
	}
}
