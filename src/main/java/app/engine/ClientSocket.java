/*
 * Plain Socket subclass with a package-private constructor for SocketClient.
 */
package app.engine;

import java.net.Socket;

public class ClientSocket extends Socket {

	ClientSocket(){
		super();
	}

}
