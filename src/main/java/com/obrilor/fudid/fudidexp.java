package com.obrilor.fudid;

/**
 * Thrown when a FUDID cannot be decoded or parsed.
 */
public class fudidexp extends Exception {
	public fudidexp(String message) {
		super(message);
	}
}
