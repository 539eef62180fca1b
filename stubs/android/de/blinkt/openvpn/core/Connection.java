/* Stand-in for the OpenVPN client library's server entry of a profile (de.blinkt.openvpn). */
package de.blinkt.openvpn.core;

import java.io.Serializable;

public class Connection implements Serializable {
	private static final long serialVersionUID = 1L;

	public String mServerName = "";
	public String mServerPort = "1194";
	public boolean mUseUdp = true;
	public boolean mEnabled = true;
}
