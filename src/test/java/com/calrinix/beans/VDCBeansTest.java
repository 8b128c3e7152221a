/*
 * Builds SoapObject answers with soap and checks how VDCSession, VDCSessionEnv and VDCVideoInfo
 * read them. soap adds alternate name and value strings as properties, so leaves arrive as text;
 * some cases add Integer properties as well, to show those are read as text too.
 */
package com.calrinix.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.RobolectricTestRunner;

/** The VDC beans read SOAP answers (leaves arrive as text, as the envelope parses them). */
@RunWith(RobolectricTestRunner.class)
public class VDCBeansTest {
	/**
	 * Name and value pairs for soap; the numbers are text, as in a parsed envelope.
	 */
	private static final String[] SESSION = { "nSessionID", "42", "nCustomerID", "9", "szKey", "k1", "szBucketName", "films", "szRootDir", "/root" };

	@Test
	public void sessionAndSessionEnvReadTheAnswer() {
		VDCSession session = new VDCSession(soap("session", SESSION));
		assertEquals(42, session.getnSessionID());
		assertEquals(9, session.getCustomerId());
		assertEquals("k1", session.getSzKey());
		assertEquals("films", session.getSzBucketName());
		assertEquals("/root", session.getSzRootDir());

		VDCSessionEnv env = new VDCSessionEnv();
		// VDCSession1 is an inner class, so it needs env as its enclosing instance.
		env.setVcSession(env.new VDCSession1());
		SoapObject answer = soap("loginResponse");
		answer.addProperty("session", soap("session", SESSION));
		// the count check: only the session followed by the nRet object is read, else nothing
		assertFalse(env.setPropety(answer));
		assertNull(env.getVcSession()._nSessionID);
		answer.addProperty("result", soap("result", "nRet", "0"));
		// With the session followed by the result object, both are read and it returns true.
		assertTrue(env.setPropety(answer));
		assertEquals("42", env.getVcSession()._nSessionID);
		assertEquals("9", env.getVcSession()._nCustomerID);
		assertEquals("/root", env.getVcSession()._szRootDir);
		assertEquals("0", env._nRet);
		// leaves typed as numbers are read as text too
		SoapObject typed = soap("session", "nSessionID", "7"), result = soap("result");
		// An Integer leaf is read as its text, here "3".
		typed.addProperty("nCustomerID", 3);
		result.addProperty("nRet", 1);
		answer = soap("loginResponse");
		answer.addProperty("session", typed);
		answer.addProperty("result", result);
		assertTrue(env.setPropety(answer));
		assertEquals("3", env.getVcSession()._nCustomerID);
		assertEquals("1", env._nRet);
	}

	@Test
	public void videoInfoReadsTheAnswerWithTheCallersStatus() {
		String[] fields = { "nVideoID", "5", "szVideoName", "Film", "nOwnerID", "2", "szOwnerName", "anyType{}", "szAcatar", "a.png",
				"szVideoLabel", "drama", "szCreateTime", "2026-05-01", "szThumbnail", "t.png", "szReference", "r", "nPraise", "11",
				"nShareNum", "3", "nFavoritesNum", "4", "nCommentsNum", "6", "nVideoStatus", "9", "nVideoShare", "1", "szSignature", "s" };
		// The status 2 comes from the caller; the answer's nVideoStatus 9 is not what getStatus
		// returns.
		VDCVideoInfo info = new VDCVideoInfo(soap("video", fields), 2);
		assertEquals(5, info.getId());
		assertEquals("Film", info.getName());
		// the server's empty marker becomes an empty text
		assertEquals("", info.getOwnerName());
		assertEquals(11, info.getPraise());
		assertEquals(6, info.getCommentNum());
		assertEquals(1, info.getnVideoShare());
		assertEquals(2, info.getStatus());
		// Index 19 is nPraise's value (the tenth pair), so parsing it as a count throws
		// NumberFormatException.
		fields[19] = "many";
		try {
			new VDCVideoInfo(soap("video", fields), 2);
			fail("a non-numeric count must not give a video");
		} catch (NumberFormatException expected) {
		}
	}

	/**
	 * Takes names and values in pairs; an odd-length argument would run past the end of the array.
	 */
	private static SoapObject soap(String name, String... namesAndValues) {
		// Every test object uses the same namespace; only the name differs.
		SoapObject o = new SoapObject("urn:vdc", name);
		for (int i = 0; i < namesAndValues.length; i += 2) {
			o.addProperty(namesAndValues[i], namesAndValues[i + 1]);
		}
		return o;
	}
}
