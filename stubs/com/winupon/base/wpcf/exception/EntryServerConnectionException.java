/*
 * Stand-in for the messaging library com.winupon.base.wpcf, which no registry serves.
 * Thrown by WpcfClient.connect when the entry server can't be reached.
 */
package com.winupon.base.wpcf.exception;

public class EntryServerConnectionException extends Exception {
	private static final long serialVersionUID = 1L;

	public EntryServerConnectionException(String message) {
		super(message);
	}
}
