// Plain stand-in of the Mina2 TCP client wrapper (not on Maven Central): a java.net.Socket plus a
// reader thread. Each message travels as a 4-byte big-endian length followed by its bytes, in both
// directions, so one received message is exactly one packet that was sent.
package com.Mina2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class MinaClient {

	private final byte type;// 0: messages are delivered as byte[]; 1: as UTF-8 String
	private int timeout = 10;// connect timeout, seconds
	private MessageHandler handler;
	private volatile Socket socket;
	private volatile DataOutputStream out;
	private final Object writeLock = new Object();
	private boolean released = false;

	public MinaClient(byte type) {
		this.type = type;
	}

	public void setTimeout(int seconds) {
		this.timeout = seconds;
	}

	public void setHandler(MessageHandler handler) {
		this.handler = handler;
	}

	/**
	 * Connects (closing any current connection first) and starts the reader thread.
	 */
	public synchronized boolean connect(String host, int port) {
		if (released) {
			return false;
		}
		closeSocket();
		try {
			Socket s = new Socket();
			s.connect(new InetSocketAddress(host, port), timeout * 1000);
			s.setTcpNoDelay(true);
			out = new DataOutputStream(s.getOutputStream());
			socket = s;
			Thread reader = new Thread(() -> read(s), "MinaClient-reader");
			reader.setDaemon(true);
			reader.start();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public boolean isConnected() {
		Socket s = socket;
		return s != null && !s.isClosed();
	}

	/**
	 * Sends one message; does nothing when not connected, and a failed write closes the connection.
	 */
	public void write(byte[] data) {
		DataOutputStream stream = out;
		if (stream == null) {
			return;
		}
		try {
			synchronized (writeLock) {
				stream.writeInt(data.length);
				stream.write(data);
				stream.flush();
			}
		} catch (IOException e) {
			closeSocket();
		}
	}

	/**
	 * Closes the current connection; isConnected() is false afterwards. With release true the client
	 * is also given up: connect() returns false from then on.
	 */
	public synchronized void setKeepAlive(boolean release) {
		released |= release;
		closeSocket();
	}

	private synchronized void closeSocket() {
		Socket s = socket;
		socket = null;
		out = null;
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	private void read(Socket s) {
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			while (true) {
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				if (handler != null) {
					handler.onMessageReceived(type == 1 ? new String(data, StandardCharsets.UTF_8) : data);
				}
			}
		} catch (IOException e) {
			// Only the end of the current connection is reported, not the one this client closed itself.
			boolean current;
			synchronized (this) {
				current = socket == s;
				if (current) {
					closeSocket();
				}
			}
			if (current && handler != null) {
				handler.onSessionClosed();
			}
		}
	}
}
