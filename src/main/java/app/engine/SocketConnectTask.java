/*
 * Runs on its own thread to connect the owner's socket. It builds an address from host and port
 * when none exists or the previous one did not resolve, connects with a 5-second timeout and turns
 * on TCP_NODELAY. It clears connecting after success or an IOException, which ends
 * ensureConnected's wait.
 */
package app.engine;

import java.io.IOException;
import java.net.InetSocketAddress;

class SocketConnectTask implements Runnable{
	final SocketClient owner;

	SocketConnectTask(SocketClient socketClient) {
		owner = socketClient;
	}

    @Override
    public void run() {
    	try {
			if(owner.remoteAddress == null) {
				if(owner.remoteAddress == null) {
					owner.remoteAddress = new InetSocketAddress(owner.host, owner.port);
					owner.setConnectAddress(owner.remoteAddress);
				}
			}else {
				// the address was not resolved; resolve it again
				if(owner.remoteAddress.getAddress() == null) {
					owner.remoteAddress = null;
					owner.remoteAddress = new InetSocketAddress(owner.host, owner.port);
					owner.setConnectAddress(owner.remoteAddress);
				}

			}
			// 5000 is the connect timeout in milliseconds; a timeout raises an IOException,
			// handled below.
			owner.socket.connect(owner.connectAddress, 5000);
			owner.socket.setTcpNoDelay(true); 
			owner.connecting = false;
		} catch (IOException ex) {
			ex.printStackTrace();
			owner.connecting = false;
		}
    }
}
