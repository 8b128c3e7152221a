/*
 * Checks how WifiUtil maps a scan result's capability string to a cipher type, and the
 * WifiConfiguration built for each type. The SSID and key come back wrapped in double quotes.
 */
package com.calrinix.utils;

import static com.calrinix.utils.WifiUtil.WifiCipherType.WIFICIPHER_INVALID;
import static com.calrinix.utils.WifiUtil.WifiCipherType.WIFICIPHER_NOPASS;
import static com.calrinix.utils.WifiUtil.WifiCipherType.WIFICIPHER_WEP;
import static com.calrinix.utils.WifiUtil.WifiCipherType.WIFICIPHER_WPA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.AuthAlgorithm;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiConfiguration.PairwiseCipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WifiUtilTest {
	@Test
	public void cipherFollowsTheCapabilities() {
		// A WEP tag gives WEP.
		assertEquals(WIFICIPHER_WEP, WifiUtil.getWifiCipher("[WEP][ESS]"));
		// Any WPA or RSN tag, with EAP or PSK, gives WPA.
		assertEquals(WIFICIPHER_WPA, WifiUtil.getWifiCipher("[WPA2-EAP-CCMP][ESS][WPA-EAP-TKIP]"));
		assertEquals(WIFICIPHER_WPA, WifiUtil.getWifiCipher("[RSN-PSK-CCMP][ESS]"));
		// Only ESS, with no security tag, means an open network.
		assertEquals(WIFICIPHER_NOPASS, WifiUtil.getWifiCipher("[ESS]"));
		// Empty or null capabilities give INVALID, not open.
		assertEquals(WIFICIPHER_INVALID, WifiUtil.getWifiCipher(""));
		assertEquals(WIFICIPHER_INVALID, WifiUtil.getWifiCipher(null));
	}

	@Test
	public void configMatchesTheCipher() {
		WifiConfiguration wep = WifiUtil.createWifiConfig("@xinguang-2.4G", "pw", WIFICIPHER_WEP);
		assertEquals("\"@xinguang-2.4G\"", wep.SSID);
		// The WEP key goes in slot 0, quoted, with shared-key authentication and key management
		// NONE.
		assertEquals("\"pw\"", wep.wepKeys[0]);
		assertTrue(wep.allowedAuthAlgorithms.get(AuthAlgorithm.SHARED));
		assertTrue(wep.allowedKeyManagement.get(KeyMgmt.NONE));

		WifiConfiguration wpa = WifiUtil.createWifiConfig("@xinguang-5.8G", "pw", WIFICIPHER_WPA);
		assertEquals("\"pw\"", wpa.preSharedKey);
		assertTrue(wpa.allowedKeyManagement.get(KeyMgmt.WPA_PSK));
		// WPA uses PSK key management instead of NONE, with CCMP pairwise ciphers.
		assertFalse(wpa.allowedKeyManagement.get(KeyMgmt.NONE));
		assertTrue(wpa.allowedPairwiseCiphers.get(PairwiseCipher.CCMP));

		WifiConfiguration open = WifiUtil.createWifiConfig("@xinguang-2.4G", null, WIFICIPHER_NOPASS);
		assertEquals("\"@xinguang-2.4G\"", open.SSID);
		// An open network takes a null password and gets no pre-shared key, no WEP key and key
		// management NONE.
		assertNull(open.preSharedKey);
		assertNull(open.wepKeys[0]);
		assertTrue(open.allowedKeyManagement.get(KeyMgmt.NONE));
	}
}
