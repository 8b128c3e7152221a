/*
 * Parses a SOAP reply made of a session object followed by a result object. The session values are
 * copied into a nested string-only VDCSession1, and the nRet value goes into _nRet.
 */
package com.calrinix.beans;

import org.ksoap2.serialization.SoapObject;

public class VDCSessionEnv {

	/**
	 * Never created in this class, so it must be set through setVcSession before setPropety, or
	 * the parse throws NullPointerException.
	 */
	public VDCSession1 vcSession;

	public String _nRet;

	public VDCSession1 getVcSession() {
		return vcSession;
	}

	public void setVcSession(VDCSession1 vcSession) {
		this.vcSession = vcSession;
	}

	/**
	 * 设置返回值
	 * 
	 */
	public boolean setPropety(SoapObject reply) {

		// Only a reply with exactly two properties is parsed. Any other count returns false and
		// leaves all fields unchanged.
		if (2 == reply.getPropertyCount()) {
			SoapObject session = (SoapObject) reply.getProperty(0);
			vcSession._nSessionID = session.getProperty("nSessionID")
					.toString();
			vcSession._nCustomerID = session.getPropertyAsString("nCustomerID");
			vcSession._szBucketName = session
					.getPropertyAsString("szBucketName");
			vcSession._szKey = session.getPropertyAsString("szKey");
			vcSession._szRootDir = session.getPropertyAsString("szRootDir");
			SoapObject result = (SoapObject) reply.getProperty(1);
			_nRet = result.getPropertyAsString("nRet");
			return true;

		} else {
			return false;
		}
	}

	/**
	 * A non-static inner class, so an instance needs an enclosing object, as in env.new
	 * VDCSession1().
	 */
	public class VDCSession1 {
		public String _nSessionID;
		public String _nCustomerID;
		public String _szKey;
		public String _szBucketName;
		public String _szRootDir;

	}
}
