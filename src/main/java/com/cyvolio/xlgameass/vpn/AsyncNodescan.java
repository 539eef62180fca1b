/*
 * Times a TCP connect to port 80 of every node in a list and writes the result, in milliseconds,
 * back into each AccNodeItem. StartBatchPing must run first: it opens the one Selector that
 * connectSocket registers each non-blocking channel with, then start() waits on it until no keys
 * remain. A node whose connect fails, times out or is never reached keeps the -1 set by the
 * constructor. Each channel is closed as soon as its connect completes or fails, so no data is
 * ever sent.
 */
package com.cyvolio.xlgameass.vpn;

import android.os.AsyncTask;

import com.cyvolio.xlgameass.utils.Log;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.List;

public class AsyncNodescan extends AsyncTask<Void, Object, Void>{
	
	private final String TAG = "AsyncPortscan";
	
	private static final int TIMEOUT_SELECT = 2500;
	/**
	 * Applies only to keys whose Data.state is 0.
	 */
	private static final long TIMEOUT_RW = -1294967296L;
	/**
	 * A limit in nanoseconds, compared with System.nanoTime differences: 1000 * 1000000 =
	 * 1,000,000,000 ns, or one second.
	 */
	private static long TIMEOUT_CONNECT = 1000 * 1000000L;
	
	/**
	 * Status codes passed to finishKey, which closes a key the same way whatever code it gets.
	 */
	public static final int CLOSED = 1;
	public static final int FILTERED = -1;
	public static final int OPEN = 0;
	public static final int UNREACHABLE = -2;
	public static final int TIMEOUT = -3;
	
	public static final int PORT = 80;

	private static final String E_REFUSED = "Connection refused";
	private static final String E_TIMEOUT = "The operation timed out";
	
	/**
	 * Checked only at the top of each pass of the loop in start().
	 */
	private boolean select = true;
	private Selector selector;
	private List<AccNodeItem> mNodelsit = null;
    
    public AsyncNodescan(List<AccNodeItem> nodelsit)
    {
    	mNodelsit = nodelsit;
    	
	    // Marks every node as not measured, so any node that never reaches a successful connect
	    // reads -1.
	    for (int i = 0; i < mNodelsit.size(); i ++)
		{
	       mNodelsit.get(i).setNodeDelay(-1);	    	       
		}	    
    }
    
	@Override
	protected  Void doInBackground(Void... v) {
		StartBatchPing();
		return null;
	}
	
	protected Void StartBatchPing()
	{
		InetAddress ina;
		String ipAddr;
		try {		    
		    
		    Log.i(TAG, "StartBatchPing start");
			selector = Selector.open();		
			ina = null;
			// Any IOException here, such as an unresolvable address, ends the loop, so later nodes
			// are neither registered nor timed and keep -1.
			for (int i = 0; i < mNodelsit.size(); i ++)
			{
			    ipAddr = mNodelsit.get(i).getNodeIP();
			    Log.i(TAG, "start ping:" + ipAddr);
			    
			    ina = InetAddress.getByName(ipAddr);
			    startPing(ina, PORT, i);	
			}
			// Runs only after every connect has been started, so all nodes are timed at the same
			// time on one selector.
			start();
			
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
		} finally {
			closeSelector();
		}	
		// A second call does nothing, because closeSelector acts only while the selector is still
		// open.
		closeSelector();
		return null;
	}
	
	private void startPing(InetAddress ina, int PORT, int index)
	{	
		select = true;
	    connectSocket(ina, PORT, index);
	}	
	
	private void start() {
		select = true;
		
		try {
			// Cancelled keys leave keys() only at the next select, so the loop ends one select
			// after the last key is finished.
			while (select && selector.keys().size() > 0) {
				if (selector.select(TIMEOUT_SELECT) > 0) {
					synchronized (selector.selectedKeys()) {
						Iterator<SelectionKey> it = selector.selectedKeys().iterator();
						while (it.hasNext()) {
							SelectionKey key = it.next();
							try {
								if (!key.isValid()) {
									continue;
								}
	
								Data data = (Data) key.attachment();
								if (key.isConnectable()) {
									SocketChannel channel = (SocketChannel) key.channel();
									// finishConnect throws when the connect failed, which skips
									// the delay write below and sends the key to the catch blocks.
									if (channel.finishConnect()) {
										Log.w(TAG, "IP:" + data.IPAddress + " response");
										// The node is only timed, so its channel is closed at
										// once.
										finishKey(key, FILTERED);
									}
								    // Rounds the elapsed nanoseconds up to whole milliseconds:
								    // 1,500,000 ns gives (1,500,000 + 999,999) / 1,000,000 = 2 ms.
								    long end = (System.nanoTime() - data.start + 999999) / 1000000;	
								    
								    AccNodeItem item = mNodelsit.get(data.index);
								    item.setNodeDelay((int)end);			    
								} 
								
							} catch (ConnectException e) {
								// Every branch closes the key; none writes a delay, so the node
								// stays at -1.
								if (e.getMessage().equals(E_REFUSED)) {
									finishKey(key, CLOSED);
								} else if (e.getMessage().equals(E_TIMEOUT)) {
									finishKey(key, FILTERED);
								} else {
									Log.e(TAG, "aa:"+e.getMessage());
									finishKey(key, FILTERED);
								}
							} catch (Exception e) {
								try {
									Log.e(TAG, e.getMessage());
								} catch (NullPointerException e1) {
									e1.printStackTrace();
								} finally {
									e.printStackTrace();
									finishKey(key, FILTERED);
								}
							} finally {
								// Removing the key from the selected set stops the next select
								// from reporting it again.
								it.remove();
							}
	
						}
					}
				} else {
					// Reached when nothing became ready within TIMEOUT_SELECT (2.5 s); each
					// pending key is checked against its own start time.
					long now = System.nanoTime();
					Iterator<SelectionKey> it = selector.keys().iterator();
					while (it.hasNext()) {
						SelectionKey key = it.next();
						Data data = (Data) key.attachment();
						// Data.state starts at FILTERED and is not assigned anywhere in this
						// class, so the else branch with its one-second limit is the one taken.
						if (data.state == 0 && now - data.start > TIMEOUT_RW) {
							Log.e(TAG, "TIMEOUT=" + data.port);
							finishKey(key, TIMEOUT);
						} else if (data.state != 0 && now - data.start > TIMEOUT_CONNECT) {
							finishKey(key, TIMEOUT);
						}
					}
	
				}
			}
		} catch (IOException e) {
			Log.e(TAG, "test:"+e.getMessage());
		} finally {
			closeSelector();
		}
		 
	}
	
	/**
	 * Registers before connecting, so readiness is caught even when the connect finishes at once.
	 * The start time is taken before connect, so the measured delay includes the connect call. On
	 * IOException the node is simply skipped.
	 */
	private void connectSocket(InetAddress ina, int port, int index)
	{
		try
		{
			SocketChannel socket = SocketChannel.open();
			socket.configureBlocking(false);
	
			Data data = new Data();
			data.port = port;
			data.IPAddress = ina.getHostAddress();
			data.start = System.nanoTime();
			data.index = index;
			
			socket.register(selector, SelectionKey.OP_CONNECT, data);
			socket.connect(new InetSocketAddress(ina, port));
		}
		catch (IOException e)
		{
	         Log.e(TAG, e.getMessage());
		}	      
	}	
	
	@Override
	protected void onCancelled() {
		select = false;
	}
	
	/**
	 * Finishes every key still registered, then closes the selector; the isOpen check makes
	 * repeated calls harmless.
	 */
	private void closeSelector() {
		try {
			if (selector.isOpen()) {
				synchronized (selector.keys()) {
					for (Iterator<SelectionKey> it = selector.keys()
							.iterator(); it.hasNext();) {
						SelectionKey key = it.next();
						finishKey(key, FILTERED);
					}
					selector.close();
				}
			}
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
		} catch (ClosedSelectorException e) {
			if (e.getMessage() != null)
				Log.e(TAG, e.getMessage());
		}
	}
	
	private void finishKey(SelectionKey key, int state) {
		finishKey(key, state, null);
	}
	

	/**
	 * The validity check makes a second call on the same key a no-op. Detaching the Data drops the
	 * reference to it before the key is cancelled.
	 */
	private void finishKey(SelectionKey key, int state, String banner) {
		synchronized (key) {
			if (key != null && key.isValid()) {
				closeChannel(key.channel());
				key.attach(null);
				key.cancel();
			}
		}
		
	}
	

	/**
	 * Each shutdown and close ignores its own IOException, so a failure in one step does not skip
	 * the later ones.
	 */
	private void closeChannel(SelectableChannel channel) {
		if (channel instanceof SocketChannel) {
			Socket socket = ((SocketChannel) channel).socket();
			try {
				if (!socket.isInputShutdown())
					socket.shutdownInput();
			} catch (IOException e) {
			}
			try {
				if (!socket.isOutputShutdown())
					socket.shutdownOutput();
			} catch (IOException e) {
			}
			try {
				socket.close();
			} catch (IOException e) {
			}
	
		}
		try {
			channel.close();
		} catch (IOException e) {
		}
	}
	
	
	/**
	 * Per-connect state kept as the key's attachment; index points back into the node list passed
	 * to the constructor.
	 */
	private static class Data {
		protected long start;
		protected int port;
		protected int state = FILTERED;
		protected int index = 0;
		protected String IPAddress;
	}

}
