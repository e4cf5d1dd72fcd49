package com.alnora.etl.common;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Checks that a TCP port answers, as a telnet to host and port would (PORT_CONNECTION_TEST).
 */
public class TelnetUtils {

	/** Milliseconds to wait for the connection. */
	int intTimeout = 10000;

	/**
	 * True when a connection to host:port is accepted. A refused connection gives false; an
	 * unknown host or a timeout throws, with the message that the caller inspects
	 * ("Connection timed out").
	 */
	public boolean checkConnection(String strHost, int intPort) throws Exception {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(strHost, intPort), intTimeout);
			return socket.isConnected();
		} catch (java.net.SocketTimeoutException ex) {
			throw new Exception("Connection timed out [" + strHost + ":" + intPort + "]");
		} catch (java.net.ConnectException ex) {
			return false;
		}
	}
}
