/*
 * Part of the replacement server (see ReplacementServer): the acceleration node that the node list
 * names, on this machine. The app probes a node with a TCP connect to port 80 (vpn/AsyncNodescan)
 * and its OpenVPN stand-in asks the profile's server on UDP port 443; this answers both: it takes
 * the connections and answers each datagram. A VPN is not rebuilt. One node per process.
 */
package com.cyvolio.server;

import java.io.IOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.StandardSocketOptions;
import java.nio.charset.StandardCharsets;

class AccelNode {
	/** The ports that the app's code fixes: below 1024, so the run needs the right to bind them. */
	private static final int PROBE_PORT = 80;
	private static final int VPN_PORT = 443;
	private static AccelNode node;

	/** Starts the node on its first use. */
	static synchronized void start(String ip) {
		if (node == null) {
			try {
				node = new AccelNode(InetAddress.getByName(ip));
			} catch (BindException e) {
				System.err.println("AccelNode: ports " + PROBE_PORT + "/" + VPN_PORT + " can't be had: " + e.getMessage());
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private AccelNode(InetAddress address) throws IOException {
		// Shared ports, so that test runs in other processes on this machine can have a node too.
		final ServerSocket probe = new ServerSocket();
		probe.setReuseAddress(true);
		reusePort(probe);
		probe.bind(new InetSocketAddress(address, PROBE_PORT));
		final DatagramSocket vpn = new DatagramSocket(null);
		reusePort(vpn);
		vpn.bind(new InetSocketAddress(address, VPN_PORT));
		daemon(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						Socket s = probe.accept();
						s.close();
					} catch (IOException e) {
						return;
					}
				}
			}
		});
		daemon(new Runnable() {
			@Override
			public void run() {
				byte[] buf = new byte[1500];
				while (true) {
					try {
						DatagramPacket in = new DatagramPacket(buf, buf.length);
						vpn.receive(in);
						byte[] out = "PUSH_REPLY".getBytes(StandardCharsets.UTF_8);
						vpn.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
					} catch (IOException e) {
						return;
					}
				}
			}
		});
	}

	private static void reusePort(ServerSocket s) throws IOException {
		if (s.supportedOptions().contains(StandardSocketOptions.SO_REUSEPORT)) {
			s.setOption(StandardSocketOptions.SO_REUSEPORT, true);
		}
	}

	private static void reusePort(DatagramSocket s) throws IOException {
		if (s.supportedOptions().contains(StandardSocketOptions.SO_REUSEPORT)) {
			s.setOption(StandardSocketOptions.SO_REUSEPORT, true);
		}
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "accel-node");
		t.setDaemon(true);
		t.start();
	}
}
