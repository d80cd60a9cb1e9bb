/*
 * Holds an integer status and a listener list, and calls valuesChanged on every listener whenever
 * toggle stores a new status. Subclasses supply getStatus and setStatus.
 */
package com.rentelin.de.gui;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractButtonModel implements ButtonModel {
	
    /**
     * Public and shared with subclasses; it starts at 1 unless the int constructor sets it.
     */
    public int status = 1;

    public AbstractButtonModel() {
		super();
	}

	public AbstractButtonModel(int status) {
		super();
		this.status = status;
	}

	public void toggle(int neuerStatus) {
    	status = neuerStatus;
        this.fireValuesChanged();
    }

    // Thread safe listener list:
    private final List<ButtonModelListener> listeners = new CopyOnWriteArrayList<ButtonModelListener>();

    /**
     * Duplicates are kept, so a listener added twice is notified twice, and remove drops one
     * occurrence.
     */
    @Override
    public void addListener(ButtonModelListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(ButtonModelListener listener) {
        listeners.remove(listener);
    }

    /**
     * Iterates over a snapshot of the copy-on-write list, so a listener may add or remove
     * listeners during notification without an exception.
     */
    public void fireValuesChanged() {
        for (ButtonModelListener listener : listeners) {
            listener.valuesChanged();
        }
    }
}
