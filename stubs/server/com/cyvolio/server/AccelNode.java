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
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AccelNode {
	public static final int PROBE_PORT = 80;
	public static final int VPN_PORT = 443;
	private static AccelNode node;

	/** The first word after HELLO of every datagram that reached the node: the VPN user. */
	public final List<String> users = new CopyOnWriteArrayList<String>();
	private volatile boolean answering = true;

	/** The node, started on its first use; null when its ports can't be had. */
	static synchronized AccelNode get(String ip) {
		if (node == null) {
			try {
				node = new AccelNode(InetAddress.getByName(ip));
			} catch (BindException e) {
				System.err.println("AccelNode: ports " + PROBE_PORT + "/" + VPN_PORT + " taken: " + e.getMessage());
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return node;
	}

	/** The running node, or null. */
	public static synchronized AccelNode current() {
		return node;
	}

	/** false: the node takes no connections and answers no datagram, as a node that is down. */
	public void setAnswering(boolean answering) {
		this.answering = answering;
	}

	private AccelNode(InetAddress address) throws IOException {
		final ServerSocket probe = new ServerSocket();
		probe.setReuseAddress(true);
		probe.bind(new InetSocketAddress(address, PROBE_PORT));
		final DatagramSocket vpn = new DatagramSocket(new InetSocketAddress(address, VPN_PORT));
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
						if (!answering) {
							continue;
						}
						String text = new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8);
						users.add(text.startsWith("HELLO ") ? text.substring(6) : text);
						byte[] out = "PUSH_REPLY".getBytes(StandardCharsets.UTF_8);
						vpn.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
					} catch (IOException e) {
						return;
					}
				}
			}
		});
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "accel-node");
		t.setDaemon(true);
		t.start();
	}
}
