/*
 * A small stand-in for ksoap2's SoapObject, written for this project (no registry here serves
 * ksoap2): a named element (namespace and name) holding properties in order.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;

public class SoapObject {

	final String namespace;
	final String name;
	final ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public void addProperty(String name, Object value) {
		PropertyInfo info = new PropertyInfo();
		info.name = name;
		info.value = value;
		properties.add(info);
	}

	public void addProperty(PropertyInfo info) {
		properties.add(info);
	}

	public Object getProperty(int index) {
		return properties.get(index).value;
	}

	/** The first property of that name; null when there is none. */
	public Object getProperty(String name) {
		// A missing name gives null here, unlike ksoap2, which throws a RuntimeException.
		for (PropertyInfo info : properties) {
			if (name.equals(info.name))
				return info.value;
		}
		return null;
	}

	/** The property's value as text; null when it is missing or nil. */
	public String getPropertyAsString(String name) {
		Object value = getProperty(name);
		return value == null ? null : value.toString();
	}

	public int getPropertyCount() {
		return properties.size();
	}

	/** name{prop=value; prop=value; } */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(name).append('{');
		for (PropertyInfo info : properties)
			sb.append(info.name).append('=').append(info.value).append("; ");
		return sb.append('}').toString();
	}
}
