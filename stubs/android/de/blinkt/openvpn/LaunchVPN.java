/*
 * Stand-in for the OpenVPN client library's launcher (de.blinkt.openvpn), which no registry serves.
 * A VPN is not rebuilt: after the system's VPN consent it checks whether the profile's server
 * answers (one datagram to its UDP port, or a TCP connect) and reports through VpnStatus the states
 * that a client reports: server replied and connected, or reconnecting when nothing answers.
 */
package de.blinkt.openvpn;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import de.blinkt.openvpn.core.Connection;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.OpenVpnManagementThread;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;
import de.blinkt.openvpn.core.VpnStatus.ConnectionStatus;

/**
 * Unlike the library, nothing runs openvpn: on success it registers a management thread around an
 * OpenVPNService object that is never started as an Android service and opens no tunnel.
 */
public class LaunchVPN extends Activity {
	public static final String EXTRA_KEY = "de.blinkt.openvpn.shortcutProfileUUID";
	private static final int START_VPN_PROFILE = 70;
	private static final int ANSWER_TIMEOUT = 5000;

	private VpnProfile mProfile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mProfile = ProfileManager.get(this, getIntent().getStringExtra(EXTRA_KEY));
		if (mProfile == null) {
			VpnStatus.updateStateString("NOPROCESS", "no profile", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
			finish();
			return;
		}
		Intent consent = VpnService.prepare(this);
		if (consent != null) {
			startActivityForResult(consent, START_VPN_PROFILE);
		} else {
			onActivityResult(START_VPN_PROFILE, RESULT_OK, null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != START_VPN_PROFILE) {
			return;
		}
		if (resultCode == RESULT_OK) {
			connect(mProfile);
		} else {
			VpnStatus.updateStateString("USER_VPN_PERMISSION_CANCELLED", "", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
		}
		finish();
	}

	private static void connect(final VpnProfile profile) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				VpnStatus.updateStateString("WAIT", "", 0, ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
				for (Connection c : profile.mConnections) {
					if (c != null && c.mEnabled && answers(c, profile)) {
						VpnStatus.updateStateString("AUTH", c.mServerName, 0, ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED);
						OpenVpnManagementThread.getActiveVpnThreads().add(
								new OpenVpnManagementThread(profile, new OpenVPNService()));
						VpnStatus.updateStateString("CONNECTED", c.mServerName, 0, ConnectionStatus.LEVEL_CONNECTED);
						return;
					}
				}
				VpnStatus.updateStateString("RECONNECTING", "no answer from the server", 0,
						ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
			}
		}).start();
	}

	private static boolean answers(Connection c, VpnProfile profile) {
		try {
			InetSocketAddress server = new InetSocketAddress(c.mServerName, Integer.parseInt(c.mServerPort));
			if (!c.mUseUdp) {
				Socket socket = new Socket();
				try {
					socket.connect(server, ANSWER_TIMEOUT);
				} finally {
					socket.close();
				}
				return true;
			}
			DatagramSocket socket = new DatagramSocket();
			try {
				socket.setSoTimeout(ANSWER_TIMEOUT);
				// The probe is plain text, not an OpenVPN packet, so UDP succeeds only against a
				// server that answers arbitrary datagrams; any reply of up to 1500 bytes counts.
				byte[] hello = ("HELLO " + profile.mUsername).getBytes(StandardCharsets.UTF_8);
				socket.send(new DatagramPacket(hello, hello.length, server));
				socket.receive(new DatagramPacket(new byte[1500], 1500));
				return true;
			} finally {
				socket.close();
			}
		} catch (Exception e) {
			return false;
		}
	}
}
