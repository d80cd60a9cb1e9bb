/*
 * Callback that the button model invokes after each status change.
 */
package com.rentelin.de.gui;

public interface ButtonModelListener {
    void valuesChanged();
}
