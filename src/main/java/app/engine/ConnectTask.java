/*
 * Runnable that resolves host and port into an InetSocketAddress on its own thread and stores it
 * as both the owner's remote and connect address.
 */
package app.engine;

import java.net.InetSocketAddress;

class ConnectTask implements Runnable {
    final SocketClient owner;
    
    final String host;
    final int port;

    ConnectTask(SocketClient owner, String host, int port) {
        this.owner = owner;
        this.host = host;
        this.port = port;
    }

    @Override
    public void run() {
        owner.remoteAddress = new InetSocketAddress(host, port);
        owner.connectAddress = owner.remoteAddress;

    }
}
