/*
 * A small stand-in for ksoap2's HttpTransportSE, written for this project (no registry here
 * serves ksoap2): POSTs an envelope to a URL and reads the answer back into it.
 */
package org.ksoap2.transport;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {

	private static final String TAG = "HttpTransportSE";

	/** When true the request and the answer are logged. */
	public boolean debug;

	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	/**
	 * Sends the envelope as text/xml with a SOAPAction header and parses the answer into
	 * envelope.bodyIn. A non-200 answer or a SOAP fault throws IOException.
	 */
	public void call(String soapAction, SoapEnvelope envelope)
			throws IOException, XmlPullParserException {
		byte[] request = envelope.write().getBytes("UTF-8");
		if (debug)
			Log.d(TAG, url + " <- " + new String(request, "UTF-8"));

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			conn.setFixedLengthStreamingMode(request.length);
			OutputStream out = conn.getOutputStream();
			out.write(request);
			out.close();

			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + code + " " + conn.getResponseMessage());

			InputStream in = conn.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1)
				answer.write(buf, 0, n);
			in.close();
			if (debug)
				Log.d(TAG, url + " -> " + answer.toString("UTF-8"));
			envelope.parse(new ByteArrayInputStream(answer.toByteArray()));
		} finally {
			conn.disconnect();
		}
	}
}
