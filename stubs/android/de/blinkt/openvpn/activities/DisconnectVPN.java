/*
 * Stand-in for the OpenVPN client library's disconnect screen (de.blinkt.openvpn): ends the active
 * connections at once and reports not connected.
 */
package de.blinkt.openvpn.activities;

import android.app.Activity;
import android.os.Bundle;

import de.blinkt.openvpn.core.OpenVpnManagementThread;
import de.blinkt.openvpn.core.VpnStatus;

public class DisconnectVPN extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OpenVpnManagementThread.getActiveVpnThreads().clear();
		VpnStatus.updateStateString("NOPROCESS", "", 0, VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
		finish();
	}
}
