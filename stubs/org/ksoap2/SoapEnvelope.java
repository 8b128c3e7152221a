/*
 * A small stand-in for ksoap2's SoapEnvelope, written for this project (no registry here serves
 * ksoap2). Only what the app's code uses: the SOAP 1.1 version constant and the parsed body.
 */
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

public abstract class SoapEnvelope {

	/** SOAP 1.1 */
	public static final int VER11 = 110;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";

	public int version;

	/** The answer's body: its first element inside soap:Body, null while there is none. */
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	/** The whole request document (UTF-8 XML). */
	public abstract String write();

	/** Reads an answer document into bodyIn; throws on a SOAP fault. */
	public abstract void parse(InputStream in) throws IOException, XmlPullParserException;
}
