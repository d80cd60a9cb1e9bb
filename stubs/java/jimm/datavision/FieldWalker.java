/*
 * Small stand-in for the DataVision report library, written for this project (Faktura).
 * This is not DataVision itself; it offers only what Faktura calls.
 */
package jimm.datavision;

import jimm.datavision.field.Field;

/** Callback for {@link Report#withFieldsDo(FieldWalker)}: called once for every field of the report. */
public interface FieldWalker {

	void step(Field f);
}
