/*
 * Carries a failed request's message and cause to IVolleyResponse.onErrorListener.
 */
package com.welrania.net.volley;

/**
 * A failed request: the transport's error, or an answer that could not be read.
 */
public class VolleyError extends Exception {

	public VolleyError(String message, Throwable cause) {
		super(message, cause);
	}
}
