/*
 * Keeps a TCP connection for newline-terminated text messages parsed into KeyValueMessage objects,
 * with an optional binary payload after a BIN marker. ensureConnected creates the socket, runs
 * SocketConnectTask, blocks until it finishes and then starts ReadLoop. About 30 times a second
 * ReadLoop queues a heartbeat if one is due, reads incoming data, sends one queued item and
 * disconnects once state becomes positive. Callers enqueue with send and drain receivedMessages.
 * Failures set state and errorMessage and add an ERR message.
 */
package app.engine;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SocketClient {


	/**
	 * 0 is normal, 1 is a connect or read failure or a server ERR, and 2 is a send failure;
	 * ReadLoop disconnects on any value above 0.
	 */
	public int state = 0;
	public String errorMessage;
	public StatusCallback listener;
	/**
	 * Filled on the read thread, including locally made ERR messages; callers drain it.
	 */
	public ArrayList<KeyValueMessage> receivedMessages = new ArrayList<KeyValueMessage>();
	/**
	 * First in, first out: sendNext removes index 0, one item per loop pass.
	 */
	public ArrayList<SendItem> sendQueue = new ArrayList<SendItem>();

	ByteBuf readBuffer;
	ByteBuf writeBuffer;
	/**
	 * Holds one read chunk of up to 512 bytes; partial messages build up in readBuffer.
	 */
	byte[] buffer = new byte[512];

	Thread readThread;
	int port;
	String host;
	public InetSocketAddress remoteAddress;
	public InetSocketAddress connectAddress;
	ClientSocket socket;
	OutputStream output;
	InputStream input;
	/**
	 * Written by the connect thread and polled by ensureConnected on another thread, hence
	 * volatile.
	 */
	volatile boolean connecting = true;
	public boolean connected = false;
	/**
	 * When true, ReadLoop queues CMD=SYN after timeoutMs without reads or sends.
	 */
	boolean heartbeatEnabled = false;
	public class SendItem {
		public KeyValueMessage message;
		public StatusCallback callback;

		public SendItem(KeyValueMessage message, StatusCallback callback) {
			this.message = message;
			this.callback = callback;
		}
	}
	
	/**
	 * Runs until connected turns false; exceptions are only logged, so the loop keeps going after
	 * them.
	 */
	class ReadLoop implements Runnable {
		public void run() {

			Log.d("sock"+connected,"_"+socket);
			while (connected) {

				try {
					// With timeoutMs 6000, a heartbeat is queued once 6 seconds pass without
					// activity; sendNext later in this pass sends it.
					if(heartbeatEnabled && System.currentTimeMillis() - lastActivity>=timeoutMs)sendHeartbeat();
					if (readMessages()) {
						// Status 1 means a complete message was parsed without ERR.
						if(listener!=null)listener.onStatus(1);
					}
					sendNext();
					if(state > 0){
						disconnect();
					}
					// 1000/30 is 33 ms in integer math, which gives about 30 passes a second.
					Thread.sleep(1000/30);
				} catch (Exception ex) {
					Logger.getLogger(SocketClient.class.getName()).log(Level.SEVERE, null, ex);
				}
			}
		}
	}

	Activity activity;

	public SocketClient(Activity activity){
		this.activity = activity;
		readBuffer = new ByteBuf();
		writeBuffer = new ByteBuf();
	}

	// returns the index just past the "BIN" marker and its separator, or 0 if there is none
	public int indexAfterMarker(byte[] buffer){
		// Stops 3 bytes before the end so that i + 2 stays in range; "xx BIN:data" finds B at 3
		// and returns 7, skipping one separator byte.
		for (int i = 0; i < buffer.length - 3; i++) {
			if ((buffer[i] == 'B') && (buffer[i + 1] == 'I') && (buffer[i + 2] == 'N')) {
				return i + 4;
	
			}
		}
		return 0;
	}
	/**
	 * Only resolves the address on a background thread; no socket is opened here.
	 */
	public void connect(String host, int port) {
		this.host  = host;
		this.port = port;
		remoteAddress = null;
		new Thread(new ConnectTask(this, host, port)).start();
	}

	public void setConnectAddress(InetSocketAddress address) {
		connectAddress = address;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
		System.out.println("set connect"+this.connected);
	}
	/**
	 * Returns true at once if the socket is still connected and open; otherwise it blocks the
	 * calling thread in one-second steps until the connect thread finishes.
	 */
	public boolean ensureConnected() {
		if(activity != null && isNetworkAvailable(activity) == false){
			return false;
		}
		if (socket == null || !socket.isConnected() || socket.isClosed()) {
			socket=null;
			try {
				// Created before the thread starts, because SocketConnectTask connects
				// owner.socket.
				socket = new ClientSocket();
				startConnectThread();
				// startConnectThread sets connecting to true before the thread starts, so this
				// loop cannot exit early.
				while (connecting) {
					// wait until the connect thread has finished
					Thread.sleep(1000);
				}
				if (socket != null && socket.isConnected()) {
					output = socket.getOutputStream();
					input = socket.getInputStream();
					errorMessage = "";
					state = 0;
					setConnected(true);
					readThread =null;
					readThread = new Thread(new ReadLoop());
					readThread.start();
					// Starts the heartbeat timer fresh for the new connection.
					this.lastActivity = System.currentTimeMillis();

				} else {
					errorMessage = "지금은 서버와 연결 할 수 없습니다.";
					state = 1;
					return false;
				}
			} catch (UnknownHostException ex) {
				Logger.getLogger(SocketClient.class.getName()).log(Level.SEVERE, null, ex);
				state = 1;
				errorMessage = "지금은 서버와 연결 할 수 없습니다.";
				return false;
			} catch (Exception ex) {
				Logger.getLogger(SocketClient.class.getName()).log(Level.SEVERE, null, ex);
				state = 1;
				errorMessage = "지금은 서버와 연결 할 수 없습니다.";
				return false;
			}
		}
		return true;
	}
	public boolean isNetworkAvailable(Activity activity){

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		if( cm == null){
			return false;
		}else{
			NetworkInfo info = cm.getActiveNetworkInfo();
			if(info == null){
				return false;
			}
			return info.isConnected();
		}

	}
	/**
	 * Queues a new message built from the rebuilt text rather than the caller's object; nothing is
	 * sent until ReadLoop calls sendNext.
	 */
	public synchronized boolean send(KeyValueMessage message, StatusCallback callback) {
		if (!connected) {
			return false;
		} else {
			message.rebuild();
			sendQueue.add(new SendItem(new KeyValueMessage(message.getText()),
					callback));
			return true;
		}
	}

	public void startConnectThread() {
		connecting = true;
		new Thread(new SocketConnectTask(this)).start();
	}

	/**
	 * Nulls the queues and buffer after disconnecting, so the client cannot be used again
	 * afterwards.
	 */
	public void close() {
		disconnect();
		activity=null;
		try {
			if (socket!=null) {
				if (output != null) {
					output.close();
				}
				if (input != null) {
					input.close();
				}
				this.socket.close();
				this.socket = null;
			}
		} catch (IOException ex) {
			Logger.getLogger(SocketClient.class.getName()).log(Level.SEVERE, null, ex);
		}
		readBuffer.free();
		writeBuffer.free();
		buffer = null;
		sendQueue.clear();
		sendQueue = null;
		receivedMessages.clear();
		receivedMessages=null;
		readThread=null;
		listener = null;
	}

	/**
	 * Reports status -1 and clears connected, which ends ReadLoop after its current pass.
	 */
	public void disconnect() {
		if(socket==null)return;
		synchronized(socket){
			if(listener != null)listener.onStatus(-1);
			connected = false;
			try {
				if (socket!=null) {
					if (output != null) {
						output.close();
					}
					if (input != null) {
						input.close();
					}
					if(readBuffer!=null)
					readBuffer.reset();
					if(this.writeBuffer!=null)
					this.writeBuffer.reset();
					socket.close();

				}
			} catch (IOException ex) {
				try {
					// still close the socket when closing a stream failed
					socket.close();
					Logger.getLogger(SocketClient.class.getName()).log(Level.SEVERE, null, ex);
				} catch (IOException ex2) {
					Logger.getLogger(SocketClient.class.getName()).log(Level.SEVERE, null, ex2);
				}

			}
		}
	}

	/**
	 * Returns true only after a newline-terminated chunk parses without ERR; on every other path
	 * it returns false.
	 */
	public synchronized boolean readMessages(){
		if (!connected) return false;
		try {
			if (input.available() < 1) {
				return false;
			}
			lastActivity = System.currentTimeMillis();

			int count = input.read(buffer);
			if (count > 0) {
				// A chunk that does not end in a newline stays in readBuffer and is joined to the
				// next read.
				readBuffer.append(buffer, count);

				// a complete message ends with a newline
				if (buffer[count - 1] == 10) {
					int payloadStart = this.indexAfterMarker(readBuffer.toArray());
					if(payloadStart==0){
						// size - 1 drops the final newline; splitting then yields each line when
						// one read holds several messages.
						String value = new String(readBuffer.getData(), 0, readBuffer.size() - 1);
						String[] lines = value.split("\n");

						for (int i = 0; i < lines.length; i++) {

							KeyValueMessage action = new KeyValueMessage(lines[i]);
							if (action.contains("ERR")) {
								state = 1;
								errorMessage = action.get("TXT");
								receivedMessages.add(action);
								return false;

							}
							else this.receivedMessages.add(action);

						}
					}else{
						// The text keeps the bytes up to payloadStart; for 10 buffered bytes and
						// payloadStart 6, the payload is bytes 6 to 8, leaving out the trailing
						// newline.
						KeyValueMessage action = new KeyValueMessage(new String(readBuffer.getData(), 0, payloadStart));
						action.bytes = new byte[readBuffer.size()-1-payloadStart];
						System.arraycopy(readBuffer.toArray(),payloadStart,  action.bytes,0, action.bytes.length);
						this.receivedMessages.add(action);
						if (action.contains("ERR")) {
							state = 1;
							errorMessage = action.get("TXT");
							return false;
						}
					}
					readBuffer.reset();
					return true;

				}
			} else {
				// read returns -1 at end of stream, which is reported as a local ERR message
				// followed by a disconnect.
				KeyValueMessage action = new KeyValueMessage();
				action.setCmd("ERR");
				action.put("TXT", "연결이 끊어졌습니다. 서버연결 종료");
				this.receivedMessages.add(action);
				disconnect();
			}
		} catch (IOException ex) {
			disconnect();
			state = 1;
			KeyValueMessage action = new KeyValueMessage();
			action.setCmd("ERR");
			action.put("TXT", "연결이 끊어졌습니다. Error Exception");
			this.receivedMessages.add(action);
			errorMessage = "송수신에 문제가 있습니다.";
			Logger.getLogger(SocketClient.class.getName()).log(Level.SEVERE, null, ex);
		}
		return false;
	}
	
	/**
	 * The sent item's callback becomes listener, so later status reports, including reads, go to
	 * the most recent sender; the finally block reports 0 even after a failure.
	 */
	public synchronized boolean sendNext(){
		if(sendQueue.size() < 1 || !connected) return false;
		try{
			SendItem item = sendQueue.remove(0);
			item.message.rebuild();
			listener = item.callback;
			// The newline terminator is added here because the receiving side splits on it.
			item.message.append("\n");
			output.write(item.message.getBytes());
			output.flush();
			this.lastActivity = System.currentTimeMillis();
		}catch(Exception ex){
			Logger.getLogger(SocketClient.class.getName()).log(Level.SEVERE, null, ex);
			state = 2;
			errorMessage = "송수신에 문제가 있습니다.";
			KeyValueMessage action = new KeyValueMessage();
			action.setCmd("ERR");
			action.put("TXT", "연결이 끊어졌습니다. 전송할 수 없습니다.");
			this.receivedMessages.add(action);
			disconnect();
			return false;
		}finally{
			if(listener!=null)listener.onStatus(0);
		}
		return true;
	}
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		Log.d("JNET","end");
	}
	/**
	 * Updated on every read and send; ReadLoop compares it with timeoutMs, in milliseconds.
	 */
	long lastActivity = 0;
	int timeoutMs = 6000;
	/**
	 * Always returns false; the heartbeat has a null callback, so sending it clears listener.
	 */
	public synchronized boolean sendHeartbeat(){
		if(!connected)return false;
		sendQueue.add(new SendItem(new KeyValueMessage("CMD=SYN"), null));
		return false;
	}
}
