/*
 * Stand-in for the messaging library com.winupon.base.wpcf, which no registry serves.
 * Thrown by WpcfClient.connect when the entry server value is not host:port.
 */
package com.winupon.base.wpcf.exception;

public class EntryServerException extends Exception {
	private static final long serialVersionUID = 1L;

	public EntryServerException(String message) {
		super(message);
	}
}
