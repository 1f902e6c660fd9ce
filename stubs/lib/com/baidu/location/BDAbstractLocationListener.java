/*
 * Stand-in for the Baidu location SDK (an outside location service): the listener LocationClient reports to.
 */
package com.baidu.location;

public abstract class BDAbstractLocationListener {
	public abstract void onReceiveLocation(BDLocation location);

	public void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState) {
	}
}
