/*
 * Stand-in for the OpenVPN client library's management link (de.blinkt.openvpn): one per active
 * connection, listed while it is up. The commands it is given are kept, as no OpenVPN process reads them.
 */
package de.blinkt.openvpn.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import de.blinkt.openvpn.VpnProfile;

public class OpenVpnManagementThread {
	private static final Vector<OpenVpnManagementThread> active = new Vector<OpenVpnManagementThread>();

	private final VpnProfile mProfile;
	private final OpenVPNService mService;
	private final List<String> mCommands = new ArrayList<String>();

	public OpenVpnManagementThread(VpnProfile profile, OpenVPNService service) {
		mProfile = profile;
		mService = service;
	}

	public static Vector<OpenVpnManagementThread> getActiveVpnThreads() {
		return active;
	}

	public VpnProfile getVpnProfile() {
		return mProfile;
	}

	public OpenVPNService getOpenVPNService() {
		return mService;
	}

	public synchronized void managmentCommand(String cmd) {
		mCommands.add(cmd);
	}
}
