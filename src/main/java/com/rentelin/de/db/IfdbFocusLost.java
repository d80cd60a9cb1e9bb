/*
 * Callback pair notified when a database field loses or gains focus.
 */
package com.rentelin.de.db;

public interface IfdbFocusLost {

	
	public void onFocusLost();
	public void onFocusGained();
}
