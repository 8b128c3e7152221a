/*
 * A small stand-in for ksoap2's KvmSerializable, written for this project (no registry here
 * serves ksoap2): an object sent by property index, as the app's beans implement it.
 */
package org.ksoap2.serialization;

import java.util.Hashtable;

public interface KvmSerializable {

	Object getProperty(int index);

	int getPropertyCount();

	void setProperty(int index, Object value);

	/** Fills info's name and type for the property at index. */
	@SuppressWarnings("rawtypes")
	void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
}
