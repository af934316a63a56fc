/*
 * Plain Socket subclass created unconnected; SocketClient later connects it through ConnectTask.
 */
package com.gh.jranking;

import java.net.Socket;

public class ClientSocket extends Socket {
    ClientSocket() {
        super();
    }
}
