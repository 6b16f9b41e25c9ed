/*
 * Checked exception for request failures, built either around a cause exception or from a message.
 */
package com.skt.tango.tangorest.http.exceptions;

public class TangorestException extends Exception {

	private static final long serialVersionUID = -3714840499934575734L;

	public TangorestException(Exception e) {
        super(e);
    }

    public TangorestException(String msg) {
        super(msg);
    }

}
