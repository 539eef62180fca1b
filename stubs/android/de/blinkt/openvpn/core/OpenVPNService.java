/*
 * Stand-in for the OpenVPN client library's tunnel service (de.blinkt.openvpn). A VPN is not rebuilt:
 * it only keeps the routes that are added and the set that the last openTun() brought up.
 */
package de.blinkt.openvpn.core;

import java.util.ArrayList;
import java.util.List;

public class OpenVPNService {
	private final List<String> mRoutes = new ArrayList<String>();
	private List<String> mTunRoutes = new ArrayList<String>();

	public synchronized void addRoute(String dest, String mask, String gateway, String device) {
		mRoutes.add(dest + "/" + mask + " via " + (gateway == null ? device : gateway));
	}

	public synchronized void openTun() {
		mTunRoutes = new ArrayList<String>(mRoutes);
	}

	public synchronized List<String> getTunRoutes() {
		return mTunRoutes;
	}
}
