/*
 * Callback that takes network credentials and a WifiUtil cipher type and returns an int.
 */
package com.calrinix.interfaces;

import com.calrinix.utils.WifiUtil;

public interface IConnectInfo {
    int onConnectClick(String SSID, String Password, WifiUtil.WifiCipherType Type);
}
