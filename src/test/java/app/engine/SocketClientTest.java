package app.engine;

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
		List<Integer> status = Collections.synchronizedList(new ArrayList<Integer>());
		SocketClient client = new SocketClient(null);
		client.connect("127.0.0.1", 8082);
		assertTrue(client.ensureConnected());
		KeyValueMessage request = new KeyValueMessage();
		request.setCmd("CID");
		assertTrue(client.send(request, status::add));
		long end = System.currentTimeMillis() + 3000;
		while (!status.contains(1) && System.currentTimeMillis() < end) {
			LockSupport.parkNanos(10 * 1000000L);
		}
		assertEquals(0, (int) status.get(0));
		assertEquals(1, (int) status.get(1));
		KeyValueMessage reply = client.receivedMessages.get(0);
		assertEquals("CID", reply.getCmd());
		assertEquals(1, reply.removeInt("UID"));
		client.disconnect();
		assertFalse(client.connected);
		assertEquals(-1, (int) status.get(status.size() - 1));
		server.close();

		SocketClient refused = new SocketClient(null);
		refused.connect("127.0.0.1", 8082);
		assertFalse(refused.ensureConnected());
		assertEquals(1, refused.state);
		assertFalse(refused.connected);
	}

	@Test
	public void aBinaryReplyArrivesWithItsPayloadAndAShorterTextReplyAfterItStillParses() throws Exception {
		ServerSocket server = new ServerSocket(0);
		SocketClient client = new SocketClient(null);
		client.connect("127.0.0.1", server.getLocalPort());
		assertTrue(client.ensureConnected());
		Socket peer = server.accept();
		OutputStream out = peer.getOutputStream();
		out.write("CMD=IMG&BIN=\u0001\u0002\u0003\n".getBytes("ISO-8859-1"));
		awaitCount(client, 1);
		assertEquals("IMG", client.receivedMessages.get(0).getCmd());
		assertArrayEquals(new byte[] {1, 2, 3}, client.receivedMessages.get(0).bytes);
		out.write("CMD=OK\n".getBytes("ISO-8859-1"));
		awaitCount(client, 2);
		assertEquals("OK", client.receivedMessages.get(1).getCmd());
		client.disconnect();
		peer.close();
		server.close();
	}

	static void awaitCount(SocketClient client, int count) {
		long end = System.currentTimeMillis() + 3000;
		while (client.receivedMessages.size() < count && System.currentTimeMillis() < end) {
			LockSupport.parkNanos(10 * 1000000L);
		}
		assertEquals(count, client.receivedMessages.size());
	}
}
