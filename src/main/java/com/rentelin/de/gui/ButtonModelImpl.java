/*
 * Stores status in the inherited field, and setStatus notifies listeners just as toggle does.
 */
package com.rentelin.de.gui;

public class ButtonModelImpl extends AbstractButtonModel {

	public ButtonModelImpl() {
		super();
	}

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public void setStatus(int status) {
		this.status = status;
		fireValuesChanged();
	}
}
