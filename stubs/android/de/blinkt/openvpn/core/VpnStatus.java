/*
 * Stand-in for the OpenVPN client library's status hub (de.blinkt.openvpn): the connection states
 * that LaunchVPN and DisconnectVPN report, handed to every registered listener.
 */
package de.blinkt.openvpn.core;

import java.util.concurrent.CopyOnWriteArrayList;

public class VpnStatus {
	public enum ConnectionStatus {
		LEVEL_CONNECTED,
		LEVEL_CONNECTING_SERVER_REPLIED,
		LEVEL_CONNECTING_NO_SERVER_REPLY_YET,
		LEVEL_NONETWORK,
		LEVEL_NOTCONNECTED,
		LEVEL_AUTH_FAILED,
		UNKNOWN_LEVEL
	}

	public interface StateListener {
		void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level);
	}

	private static final CopyOnWriteArrayList<StateListener> listeners = new CopyOnWriteArrayList<StateListener>();

	public static void addStateListener(StateListener listener) {
		listeners.addIfAbsent(listener);
	}

	public static void updateStateString(String state, String msg, int resid, ConnectionStatus level) {
		for (StateListener listener : listeners) {
			listener.updateState(state, msg, resid, level);
		}
	}
}
