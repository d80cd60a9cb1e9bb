/*
 * Small stand-in for the DataVision report library, written for this project (Faktura).
 * This is not DataVision itself; it offers only what Faktura calls.
 */
package jimm.datavision;

import java.sql.Types;

/** A single-valued report parameter, declared in the report file and referenced as {?name} in the query. */
public class Parameter {

	private final String id;
	private final String name;
	private final String type;
	private Object value;

	public Parameter(String id, String name, String type) {
		this.id = id;
		this.name = name;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/** "string", "numeric" or "date". */
	public String getType() {
		return type;
	}

	/** Sets the value; only index 0 exists (single-valued parameters). Values: Integer, String, java.sql.Date or null. */
	public void setValue(int index, Object value) {
		if (index != 0)
			throw new IndexOutOfBoundsException("parameter " + name + " has only index 0");
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	/** JDBC type used to bind a null value. */
	int sqlType() {
		return "numeric".equals(type) ? Types.NUMERIC : "date".equals(type) ? Types.DATE : Types.VARCHAR;
	}
}
