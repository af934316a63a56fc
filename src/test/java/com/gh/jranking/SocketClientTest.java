package com.gh.jranking;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.locks.LockSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rankserver.RankServer;

@RunWith(RobolectricTestRunner.class)
public class SocketClientTest {
	@Test
	public void itTalksToTheRankingServerAndARefusedConnectionIsAnError() throws Exception {
		RankServer server = RankServer.start(8082);
		final List<Integer> actions = Collections.synchronizedList(new ArrayList<Integer>());
		SocketClient client = new SocketClient(null);
		client.connect("127.0.0.1", 8082);
		assertTrue(client.open());
		Packet request = new Packet();
		request.setCmd("CID");
		request.putInt("UID", 7);
		assertTrue(client.send(request, new ActionCallbackBase() {
			public void onAction(int id) {
				actions.add(id);
			}
		}));
		long end = System.currentTimeMillis() + 3000;
		while (!actions.contains(1) && System.currentTimeMillis() < end) {
			LockSupport.parkNanos(10 * 1000000L);
		}
		assertEquals(0, (int) actions.get(0));
		assertEquals(1, (int) actions.get(1));
		Packet reply = client.received.get(0);
		assertEquals("CID", reply.getCmd());
		assertEquals(7, reply.getInt("UID"));
		client.disconnect();
		assertFalse(client.connected);
		assertEquals(-1, (int) actions.get(actions.size() - 1));
		server.close();

		SocketClient refused = new SocketClient(null);
		refused.connect("127.0.0.1", 8082);
		assertFalse(refused.open());
		assertEquals(1, refused.errorCode);
		assertFalse(refused.connected);
	}

	@Test
	public void aBinaryReplyArrivesWithItsBodyAndAShorterTextReplyAfterItStillParses() throws Exception {
		ServerSocket server = new ServerSocket(0);
		SocketClient client = new SocketClient(null);
		client.connect("127.0.0.1", server.getLocalPort());
		assertTrue(client.open());
		Socket peer = server.accept();
		OutputStream out = peer.getOutputStream();
		out.write("CMD=IMG&BIN=\u0001\u0002\u0003\n".getBytes("ISO-8859-1"));
		awaitCount(client, 1);
		assertEquals("IMG", client.received.get(0).getCmd());
		assertArrayEquals(new byte[] {1, 2, 3}, client.received.get(0).body);
		out.write("CMD=OK\n".getBytes("ISO-8859-1"));
		awaitCount(client, 2);
		assertEquals("OK", client.received.get(1).getCmd());
		client.disconnect();
		peer.close();
		server.close();
	}

	static void awaitCount(SocketClient client, int count) {
		long end = System.currentTimeMillis() + 3000;
		while (client.received.size() < count && System.currentTimeMillis() < end) {
			LockSupport.parkNanos(10 * 1000000L);
		}
		assertEquals(count, client.received.size());
	}
}
