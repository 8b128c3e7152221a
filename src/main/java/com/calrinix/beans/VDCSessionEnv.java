package com.calrinix.beans;

import org.ksoap2.serialization.SoapObject;

/**
 * Holds the parsed session and return code from a two-part SOAP reply.
 */
public class VDCSessionEnv {

	/**
	 * Never assigned by this class. setVcSession must be called before setPropety, or it throws a
	 * NullPointerException.
	 */
	public VDCSession1 vcSession1;

	public String _nRet;

	public VDCSession1 getVcSession() {
		return vcSession1;
	}

	public void setVcSession(VDCSession1 vcSession) {
		vcSession1 = vcSession;
	}

	/**
	 * 设置返回值
	 * 
	 */
	public boolean setPropety(SoapObject value2) {

		// Expects exactly two children: the session object first, then an object carrying nRet.
		// Any other count returns false and leaves the fields untouched.
		if (2 == value2.getPropertyCount()) {
			SoapObject value1 = (SoapObject) value2.getProperty(0);
			vcSession1._nSessionID = value1.getProperty("nSessionID")
					.toString();
			vcSession1._nCustomerID = value1.getPropertyAsString("nCustomerID");
			vcSession1._szBucketName = value1
					.getPropertyAsString("szBucketName");
			vcSession1._szKey = value1.getPropertyAsString("szKey");
			vcSession1._szRootDir = value1.getPropertyAsString("szRootDir");
			SoapObject value3 = (SoapObject) value2.getProperty(1);
			_nRet = value3.getPropertyAsString("nRet");
			return true;

		} else {
			return false;
		}
	}

	public class VDCSession1 {
		public String _nSessionID;
		public String _nCustomerID;
		public String _szKey;
		public String _szBucketName;
		public String _szRootDir;

	}
}
