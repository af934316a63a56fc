/*
 * Background job that builds an InetSocketAddress for the given host and port, which resolves the
 * name, and stores it as both the client's address and its resolved address.
 */
package com.gh.jranking;

import java.net.InetSocketAddress;

class ResolveTask implements Runnable {
    final SocketClient client;
    final String host;
    final int port;
    
    ResolveTask(SocketClient client, String host, int port) {
        this.client = client;
        this.host = host;
        this.port = port;
    }
    public void run() {
    		client.address = new InetSocketAddress(host, port);
            client.resolvedAddress = client.address;
    }
 }
