package app.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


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
}
