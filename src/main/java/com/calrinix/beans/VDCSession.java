/*
 * Session record with two integer ids and three strings that ksoap2 can serialize. getProperty,
 * getPropertyInfo and setProperty map indexes 0 to 4 to the same fields in the same order, and
 * getPropertyCount reports 5. An instance can be built from values, from a SoapObject reply, or
 * empty so that ksoap2 fills it through setProperty.
 */
package com.calrinix.beans;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class VDCSession implements KvmSerializable {

	int nSessionID;
	int nCustomerID;
	String szKey;
	String szBucketName;
	String szRootDir;

	public VDCSession() {
	}

	public VDCSession(int sessionid, int nCustomerID, String szKey,
			String szBucketName, String szRootDir) {
		nSessionID = sessionid;
		this.nCustomerID = nCustomerID;
		this.szKey = szKey;
		this.szBucketName = szBucketName;
		this.szRootDir = szRootDir;
	}
	
	/**
	 * Both ids are parsed from their string form, so a non-numeric value throws
	 * NumberFormatException.
	 */
	public VDCSession(SoapObject object) {

		nSessionID = Integer.valueOf(object.getPropertyAsString("nSessionID"));
		nCustomerID = Integer.valueOf(object.getPropertyAsString("nCustomerID"));
		szKey = object.getPropertyAsString("szKey");
		szBucketName = object.getPropertyAsString("szBucketName");
		szRootDir = object.getPropertyAsString("szRootDir");
	}

	@Override
	public Object getProperty(int index) {
		switch (index) {
		case 0:
			return nSessionID;

		case 1:
			return nCustomerID;

		case 2:
			return szKey;

		case 3:
			return szBucketName;

		case 4:
			return szRootDir;
		}
		return null;
	}

	@Override
	public int getPropertyCount() {
		// Must equal the number of cases in the three switches; otherwise ksoap2 would ask for
		// indexes that have no mapping.
		return 5;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch (index) {
		case 0:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "nSessionID";
			break;

		case 1:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "nCustomerID";
			break;

		case 2:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "szKey";
			break;

		case 3:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "szBucketName";
			break;

		case 4:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "szRootDir";
			break;
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			// Parses via toString so both Integer and string values from SOAP are accepted. A null
			// value throws.
			nSessionID = Integer.parseInt(value.toString());
			break;

		case 1:
			nCustomerID = Integer.parseInt(value.toString());
			break;

		case 2:
			// The string fields also use toString, so a null value throws here too.
			szKey = value.toString();
			break;

		case 3:
			szBucketName = value.toString();
			break;

		case 4:
			szRootDir = value.toString();
			break;
		}
	}

	/**
	 * Returns the same field as getnCustomerID.
	 */
	public int getCustomerId(){
		return nCustomerID;
	}

	public int getnSessionID() {
		return nSessionID;
	}

	public int getnCustomerID() {
		return nCustomerID;
	}

	public String getSzKey() {
		return szKey;
	}

	public String getSzBucketName() {
		return szBucketName;
	}

	public String getSzRootDir() {
		return szRootDir;
	}
}
