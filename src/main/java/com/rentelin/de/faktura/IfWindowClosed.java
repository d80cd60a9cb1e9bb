/*
 * Callback that receives a return code when a window closes.
 */
package com.rentelin.de.faktura;

public interface IfWindowClosed {
	public void windowClosed(int returncode);

}
