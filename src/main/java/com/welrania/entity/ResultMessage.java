/*
 * Base of the server's reply types; subclasses add their own fields.
 */
package com.welrania.entity;

import java.io.Serializable;

/**
 * Fields every answer of the server carries: "code" ("1" success, "-1" stale access code) and "message".
 */
public class ResultMessage implements Serializable {

	public String code;
	public String message;

	/**
	 * A null or non-numeric code gives 0, so callers' checks for 1 and -1 both fail; " 1 " gives
	 * 1.
	 */
	public int getCode() {
		try {
			return Integer.parseInt(code.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	public String getMessage() {
		return message;
	}
}
