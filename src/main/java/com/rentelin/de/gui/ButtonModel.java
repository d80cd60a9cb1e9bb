/*
 * Contract for a model holding an integer status with change listeners.
 */
package com.rentelin.de.gui;

public interface ButtonModel {
	int getStatus();
	void setStatus(int status);
    void addListener(ButtonModelListener listener);
    void removeListener(ButtonModelListener listener);
}
