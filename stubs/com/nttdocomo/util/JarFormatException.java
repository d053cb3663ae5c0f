// Stand-in for the phone's (DoJa) runtime: a bad archive or a missing entry.
package com.nttdocomo.util;

public class JarFormatException extends Exception {
	public JarFormatException(String message) {
		super(message);
	}
}
