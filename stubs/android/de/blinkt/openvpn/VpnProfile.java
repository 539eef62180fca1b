/*
 * Stand-in for the OpenVPN client library's profile (de.blinkt.openvpn), which no registry serves:
 * the settings of one VPN connection, with the fields that the app fills in.
 */
package de.blinkt.openvpn;

import java.io.Serializable;
import java.util.UUID;

import de.blinkt.openvpn.core.Connection;

public class VpnProfile implements Serializable {
	private static final long serialVersionUID = 1L;

	public String mName;
	private UUID mUuid;
	public int mAuthenticationType;
	public String mUsername;
	public String mPassword;
	public String mCaFilename;
	public String mTLSAuthFilename;
	public String mTLSAuthDirection = "";
	public boolean mUseTLSAuth;
	public boolean mUsePull = true;
	public boolean mUseDefaultRoute = true;
	public boolean mCheckRemoteCN = true;
	public boolean mExpectTLSCert;
	/** Routes sent through the tunnel, one "a.b.c.d/n" a line. */
	public String mCustomRoutes;
	public Connection[] mConnections = new Connection[0];

	public VpnProfile(String name) {
		mUuid = UUID.randomUUID();
		mName = name;
	}

	public UUID getUUID() {
		return mUuid;
	}

	public String getUUIDString() {
		return mUuid.toString();
	}

	public String getName() {
		return mName;
	}
}
