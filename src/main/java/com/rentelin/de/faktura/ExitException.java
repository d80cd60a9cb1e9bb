/*
 * Checked exception with no message or fields of its own.
 */
package com.rentelin.de.faktura;

public class ExitException extends Exception {

	private static final long serialVersionUID = -6349250870349874683L;

}
