/*
 * A small stand-in for ksoap2's PropertyInfo, written for this project (no registry here serves
 * ksoap2): a property's name, type and value.
 */
package org.ksoap2.serialization;

public class PropertyInfo {

	public static final Class<?> INTEGER_CLASS = Integer.class;
	public static final Class<?> STRING_CLASS = String.class;

	public String name;

	/** Usually a Class; null means the value's own class. */
	public Object type;

	public Object value;

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public void setType(Object type) {
		this.type = type;
	}
}
