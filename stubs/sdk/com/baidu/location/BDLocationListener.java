package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocationListener: receives the fixes of a LocationClient.
 */
public interface BDLocationListener {
	/** A fix, or a failure told by its loc type. Called on the client's own thread. */
	public void onReceiveLocation(BDLocation location);

	/** Points of interest near a fix; the stand-in never looks any up. */
	public void onReceivePoi(BDLocation location);
}
