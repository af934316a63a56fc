/*
 * Background job that builds the client's address from host and port when there is no address or
 * it has no resolved IP. It then connects the client's socket with a 5000 ms timeout and enables
 * TCP_NODELAY.
 */
package com.gh.jranking;

import java.io.IOException;
import java.net.InetSocketAddress;

class ConnectTask implements Runnable {
    final SocketClient client;
    ConnectTask(SocketClient client) {
        this.client = client;
    }
    public void run() {
    	try {
    		if(client.address == null) {
    			if(client.address == null) {
    				client.address = new InetSocketAddress(client.host, client.port);
    				client.setResolvedAddress(client.address);
    			}
    		} else if(client.address.getAddress() == null) {
    				client.address = null;
    				client.address = new InetSocketAddress(client.host, client.port);
    				client.setResolvedAddress(client.address);
    		}	
    		client.socket.connect(client.resolvedAddress, 5000);
    		client.socket.setTcpNoDelay(true);
            // Clearing connecting, here or after an IOException, is what ends the one-second
            // polling loop in SocketClient.open().
            client.connecting = false;
		} catch (IOException e) {		
			e.printStackTrace();
			client.connecting = false;				
		}
    }
  }
