/*
 * Line-based TCP client. connect() resolves the address in the background, and open() starts
 * ConnectTask, polls until it clears connecting, then takes the streams and starts a ReadLoop
 * thread. send() queues a copy of the serialized packet, and every 33 ms the loop may queue a
 * keep-alive, reads incoming lines into Packets in received and writes one queued request. The
 * current callback gets 1 after a complete read, 0 after each send attempt and -1 on disconnect,
 * and any errorCode above 0 makes the loop disconnect.
 */
package com.gh.jranking;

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
	NetworkActivity activity;
	String host;
	int port;
	public int errorCode = 0;
	public String lastError;
	public ArrayList<Packet> received = new ArrayList<Packet>();
	public ArrayList<PendingRequest> pending = new ArrayList<PendingRequest>();
	public ActionCallbackBase callback ;
	ClientSocket socket;		
	OutputStream out;
	InputStream input;
	byte [] buffer = new byte[512];
	Thread readerThread;
	public boolean connected = false;	
	boolean keepAlive = false;
	/**
	 * Starts true and is set true again by startConnectTask; ConnectTask clears it on both success
	 * and IOException.
	 */
	volatile boolean connecting = true;
	/**
	 * Idle limit in ms after which the loop queues a CMD=SYN request; it is checked only while
	 * keepAlive is set.
	 */
	int timeoutMs = 6000;
	/**
	 * Updated on open, on each read and on each send, and compared with timeoutMs.
	 */
	long lastActivity = 0;
	public InetSocketAddress address;
	public InetSocketAddress resolvedAddress;
	ResponseBuffer readBuffer;
	ResponseBuffer writeBuffer;
	
	class ReadLoop implements Runnable
	{
		public void run()			
		{
			// Runs until disconnect clears connected; exceptions are logged and the loop
			// continues.
			while(connected)
			{
				try {
					if(keepAlive)
					{
						// Example: with timeoutMs 6000 and no traffic for 6000 ms, a keep-alive is
						// queued and sendNext writes it later in this same pass.
						if(System.currentTimeMillis() - lastActivity >= timeoutMs)
						{
							sendKeepAlive();
						}
					}
					if(receive())
					{
						if(callback != null)
						{
							callback.onAction(1);
						}
					}
					sendNext();
					// An error recorded by receive or sendNext ends the connection, which also
					// ends this loop.
					if(errorCode > 0)
					{
						disconnect();
					}
					Thread.sleep(33);					
				} catch (Exception e) {
					Logger.getLogger(SocketClient.class.getName()).log(Level.SEVERE, null, e);
				}
			}
		}
	}
	
	public SocketClient(NetworkActivity activity)
	{
		this.activity = activity;
		readBuffer = new ResponseBuffer();
		writeBuffer = new ResponseBuffer();			
	}
	
	// Returns the offset just past a "BIN" marker and its separator, or 0 if there is none.
	public int findBodyOffset(byte[] data)
	{
		// The marker needs at least one byte after it. Example: "A=1&BIN=xyz" has B at index 4, so
		// the result is 8, the index of 'x'.
		for(int i=0;i<data.length-3;i++)
		{
			if(data[i] == 'B' && data[i+1] == 'I' && data[i+2] == 'N' )
			{				
				return i + 4;				
			}
		}
		return 0 ;
	}
	
	public void connect(String host, int port)
	{
		this.host = host;
		this.port = port;				
		// ConnectTask builds the address itself whenever it still finds it null.
		address = null;
		new Thread(new ResolveTask(this, host, port)).start();
		
	}
	public void setResolvedAddress(InetSocketAddress address) {
		this.resolvedAddress = address;	
	}
	
	public void setConnected(boolean connected) {
		this.connected = connected;	
		System.out.println("set connect" + this.connected );
	}
	
	public boolean open()
	{
		// With an activity attached that reports no network, this returns false without touching
		// the socket; a null activity skips the check.
		if(activity != null && activity.isNetworkAvailable() == false) return false;
		
		// An existing socket that is connected and not closed is reused, and the method returns
		// true at once.
		if(socket == null || !socket.isConnected() || socket.isClosed())
		{
			socket = null;
			try
			{
				socket = new ClientSocket();								
				startConnectTask();
				// wait until the connect task has finished
				while(connecting)
				{
					// Checks once per second, so a finished connect is noticed only at the next
					// tick.
					Thread.sleep(1000);
				}				
				if(socket != null && socket.isConnected())
				{					
					out = socket.getOutputStream();
					input = socket.getInputStream();
					lastError = "";
					errorCode = 0;					
					// Must be set before ReadLoop starts, because the loop exits as soon as it
					// reads connected as false.
					setConnected(true);															
			        readerThread = null;
			        readerThread = new Thread(new ReadLoop());
			        readerThread.start();
					lastActivity = System.currentTimeMillis();
					return true;
				}
				// Reached when ConnectTask finished without a connected socket, for example on a
				// timeout or a refused connection.
				lastError = "지금은 서버와 연결 할 수 없습니다.";
				errorCode = 1;
				return false;	
			}
			catch(UnknownHostException e){
				Logger.getLogger(SocketClient.class.getName()).log(Level.SEVERE, null, e);
				errorCode = 1;
				lastError = "지금은 서버와 연결 할 수 없습니다.";
				return false;				
			}catch(Exception e){
				Logger.getLogger(SocketClient.class.getName()).log(Level.SEVERE, null, e);
				errorCode = 1;
				lastError = "지금은 서버와 연결 할 수 없습니다.";
			}
			return false;
		}
		return true;
	}
		
	public synchronized boolean send(Packet msg, ActionCallbackBase callback)
	{		
		if(connected == false) return false;
		msg.serialize();		
		// The queued copy is rebuilt from the raw text, so later changes to msg do not alter what
		// is sent.
		PendingRequest request = new PendingRequest(new Packet(msg.getRaw()), callback); 
		pending.add(request);
		return true;
	}

	public void startConnectTask () {
		connecting = true;
		new Thread(new ConnectTask(this)).start();
		
	}
	
	public void close()
	{				
        // disconnect runs first so the callback sees -1 and the streams close before the lists are
        // dropped; after close, pending and received are null, so the object must not be used
        // again.
        disconnect();
        activity = null;
		try {
			if (socket != null) {
				if(out != null) out.close();
				if(input != null) input.close();
				socket.close();
				socket = null;
			}
		} catch (IOException e) {
			Logger.getLogger(SocketClient.class.getName()).log(Level.SEVERE, null, e);			
		}		
		readBuffer.release();
		writeBuffer.release();
		buffer = null;
        pending.clear();
        pending = null;
        received.clear();
        received = null;
        readerThread = null;
        callback = null;
	}
	
	public void disconnect()
	{	
		// Works on a snapshot of socket and locks it; with no socket the method returns without
		// calling the callback.
		ClientSocket current = socket;
		if (current == null) return ;
		synchronized (current)
		{
			if (callback != null) {
				callback.onAction(-1);
			}
			System.out.println("Dis connect");
			// Clearing connected stops ReadLoop and makes send, receive, sendNext and
			// sendKeepAlive return false.
			connected = false;
			try {
				if (socket != null){
					if (out != null) {
						out.close();
					}
					if (input != null) {
						input.close();
					}
					if (readBuffer != null) readBuffer.reset();
					if (writeBuffer != null) writeBuffer.reset();
					socket.close();
				}
			} catch (IOException e) {
				try {
					socket.close();
					Logger.getLogger(SocketClient.class.getName()).log(Level.SEVERE, null, e);
				} catch (IOException e1) {
					Logger.getLogger(SocketClient.class.getName()).log(Level.SEVERE, null, e1);
				}
			}
		}
	}
	
	public synchronized boolean receive() {
		if (connected == false) return false;
		try {
			// Returns when no bytes are waiting, so the loop does not block in read.
			if (input.available() < 1)
				return false;
			lastActivity = System.currentTimeMillis();
			int readCount = input.read(buffer);
			if (readCount > 0) {
				readBuffer.append(buffer, readCount);

				final int lastChar = buffer[readCount - 1];
				// A message counts as complete only when the chunk just read ends in a newline;
				// until then bytes accumulate in readBuffer across calls.
				if (lastChar == '\n') {

					int offset = findBodyOffset(readBuffer.toByteArray());
					if (offset == 0) {
						// Drops the final newline, then turns each line into one Packet; a line
						// with an ERR key records its TXT as lastError and stops the loop over
						// lines.
						String text = new String(readBuffer.getBuffer(),
								0, readBuffer.getCount() - 1);
						String[] packets = text.split("\n");
						for (int i = 0; i < packets.length; i++) {
							Packet pkt = new Packet(packets[i]);

							if (pkt.hasKey("ERR")) {
								errorCode = 1;
								lastError = pkt.getString("TXT");
								received.add(pkt);
								return false;
							}

							received.add(pkt);
						}

					} else {
						// Text up to the offset becomes the fields, and the bytes after it except
						// the final newline become the body. Example: count 13 and offset 8 give a
						// 4-byte body.
						Packet pkt = new Packet(new String(readBuffer.getBuffer(), 0,
								offset));
						pkt.body = new byte[readBuffer.getCount() - 1 - offset];

						System.arraycopy(readBuffer.toByteArray(), offset,
								pkt.body, 0, pkt.body.length);
						received.add(pkt);
						if (pkt.hasKey("ERR")) {
							errorCode = 1;
							lastError = pkt.getString("TXT");
							return false;
						}

					}
					readBuffer.reset();
					return true;
				}
			} else {
				// A read count that is not positive is treated as the server closing: an ERR
				// packet goes into received and the connection is closed.
				Packet pkt = new Packet();
				pkt.setCmd("ERR");
				pkt.putString("TXT", "연결이 끊어졌습니다. 서버연결 종료");
				received.add(pkt);
				disconnect();
			}

		} catch (IOException e) {
			disconnect();
			errorCode = 1;
			Packet pkt = new Packet();
			pkt.setCmd("ERR");
			pkt.putString("TXT", "연결이 끊어졌습니다. Error Exception");
			received.add(pkt);
			lastError = "송수신에 문제가 있습니다.";
			Logger.getLogger(SocketClient.class.getName()).log(Level.SEVERE, null, e);
		}
		
		return false;
	}
	
	public synchronized boolean sendNext() {
		// Writes at most one queued request per call, oldest first.
		if (pending.size() < 1) return false;
		if (connected == false) return false;
		try {
			PendingRequest request = pending.remove(0);
			request.message.serialize();
			// The sent request's callback becomes the current one, so later read results and
			// disconnects go to whoever sent last.
			callback =  request.callback;
			// The newline is appended after serialize because serialize rebuilds raw and would
			// drop it.
			request.message.append("\n");
			
			out.write(request.message.toBytes());
			out.flush();
			lastActivity = System.currentTimeMillis();
			return true;
		} catch (IOException e) {
			Logger.getLogger(SocketClient.class.getName()).log(Level.SEVERE,
					null, e);
			errorCode = 2;
			lastError = "송수신에 문제가 있습니다.";
			Packet pkt = new Packet();
			pkt.setCmd("ERR");
			pkt.putString("TXT", "연결이 끊어졌습니다. 전송할 수 없습니다.");
			received.add(pkt);
			disconnect();
		}
		finally
		{
			// Runs after both success and failure, so the callback gets 0 for every send attempt.
			if(callback != null)
			{
				callback.onAction(0);
			}
		}
		return false;
	}
	
	public synchronized boolean sendKeepAlive()
	{
		if(connected == false) return false;	
		// Queued like a normal request but with no callback; both paths of this method return
		// false.
		PendingRequest request = new PendingRequest(new Packet("CMD=SYN"), null);
		pending.add(request);
		return false;
	}
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		Log.d("JNET", "end");
	}
	
	/**
	 * Pairs a packet to send with the callback that becomes current when it is written.
	 */
	public class PendingRequest {
		public Packet message;
		public ActionCallbackBase callback;		
		public PendingRequest(Packet message, ActionCallbackBase callback) {
			this.message = message;
			this.callback = callback;
		}
	}
}
