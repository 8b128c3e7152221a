/*
 * Runs SoapAsyncTask against a JDK HttpServer on a free local port. Its contexts answer with a
 * login response, a SOAP fault and an empty 500. Call subclasses the task and is its own listener,
 * storing in fields what the task hands over. Each test waits for nRet, then checks it, the
 * envelope the server captured in request, and the returned SoapObject. setUp registers every
 * context before starting the server and records base for Call; tearDown stops the server.
 */
package com.calrinix.tasks;

import static com.calrinix.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calrinix.beans.VDCSession;
import com.calrinix.utils.ConfigUtil.SoapRequestInfo;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.RobolectricTestRunner;

/** A SOAP call over the ksoap2 replacement to a small local SOAP server. */
@RunWith(RobolectricTestRunner.class)
public class SoapAsyncTaskTest {
	private static final String NS = "urn:vdc";
	/**
	 * Wraps a body in a SOAP 1.1 envelope; reply uses it for every non-empty body.
	 */
	private static final String ENV = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>%s</soap:Body></soap:Envelope>";
	private HttpServer server;
	/**
	 * Written on a server thread and read on the test thread, hence volatile.
	 */
	private volatile String request;
	private String base;
	private boolean started;
	private Integer nRet;
	private SoapObject answer;

	/** The app's way in: SoapAsyncTask's constructor is for subclasses. */
	private class Call extends SoapAsyncTask implements SoapAsyncTask.OnTaskListener {
		Call(String path) {
			// Passes a message with 1, the login method, the full endpoint from base and the
			// namespace; the two flags and the final null are passed as they stand.
			super(new TaskMessage(1, null), SoapRequestInfo.METHOD_LOGIN, base + path, NS, true, false, null);
			setOnTaskListener(this);
		}

		@Override
		public void onSoapPreExecute(TaskMessage msg, SoapRequestInfo action) {
			// True only if the task reports the same method it was built with.
			started = action == SoapRequestInfo.METHOD_LOGIN;
		}

		@Override
		public void onSoapPostExecute(TaskMessage msg, SoapRequestInfo action, int ret, SoapObject soapObject) {
			nRet = ret;
			answer = soapObject;
		}
	}

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		reply("/ok", 200, "<ns:loginResponse xmlns:ns=\"urn:vdc\"><session><nSessionID>42</nSessionID><nCustomerID>9</nCustomerID>"
				+ "<szKey>k1</szKey><szBucketName>films</szBucketName><szRootDir>/root</szRootDir></session><nRet>0</nRet></ns:loginResponse>");
		reply("/fault", 200, "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>no session</faultstring></soap:Fault>");
		reply("/down", 500, "");
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void callDeliversTheServersAnswerToTheListener() {
		new Call("/ok").execute(new SoapAsyncTask.MNameValuePair("szName", "ann"),
				new SoapAsyncTask.MNameValuePair("szPassword", null),
				new SoapAsyncTask.MNameValuePair("session", new VDCSession(7, 3, "key", "bucket", "/dir"), true));
		// waitFor polls until the listener has stored a return code.
		waitFor(() -> nRet);
		assertTrue(started);
		assertEquals(0, (int) nRet);
		// the envelope carried the method, the plain property and the struct's fields, not the null one
		assertTrue(request, request.contains("<n0:login xmlns:n0=\"urn:vdc\"><szName>ann</szName><session><nSessionID>7</nSessionID>"
				+ "<nCustomerID>3</nCustomerID><szKey>key</szKey><szBucketName>bucket</szBucketName><szRootDir>/dir</szRootDir></session></n0:login>"));
		assertFalse(request.contains("szPassword"));
		// the listener got the server's objects: the session, as VDCSession reads it (VDCBeansTest)
		SoapObject session = (SoapObject) answer.getProperty("session");
		assertEquals("42", session.getPropertyAsString("nSessionID"));
		assertEquals("films", session.getPropertyAsString("szBucketName"));
	}

	@Test
	public void faultAndHttpErrorReachTheListenerAsMinusOne() {
		for (String path : new String[] { "/fault", "/down" }) {
			// Cleared so the wait sees this call's code, not the previous path's.
			nRet = null;
			new Call(path).execute(new SoapAsyncTask.MNameValuePair("szName", "ann"));
			assertEquals(path, -1, (int) waitFor(() -> nRet));
			// A fault or an HTTP error leaves the listener with no SoapObject.
			assertNull(answer);
		}
	}

	/**
	 * Drains the request body into request before answering, so a test can inspect the envelope
	 * the task sent.
	 */
	private void reply(String path, int code, String body) {
		server.createContext(path, ex -> {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			request = out.toString("UTF-8");
			byte[] bytes = (body.isEmpty() ? "" : String.format(ENV, body)).getBytes("UTF-8");
			ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			// With HttpServer, -1 means no response body, while 0 would mean a chunked body of
			// unknown length.
			ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
			ex.getResponseBody().write(bytes);
			ex.close();
		});
	}
}
