/*
 * Stand-in for the game's ranking server (a game's server is not rebuilt here). It speaks the
 * clients' line protocol, "K=V&K=V" ended by a newline and read with the ranking library's Packet,
 * and keeps the scores in memory while it runs. Start it with:
 * java -cp target/classes rankserver.RankServer [port]
 */
package rankserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.gh.jranking.Packet;

public class RankServer implements Runnable {
	/** One stored score of a user in a tournament. */
	static class Entry {
		int uid;
		int score;
		String name;
		String comment;
		String nation;
	}

	final ServerSocket server;
	final Map<Integer, List<Entry>> tournaments = new HashMap<Integer, List<Entry>>();
	int nextUid = 1;

	public RankServer(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public static RankServer start(int port) throws IOException {
		RankServer rankServer = new RankServer(port);
		Thread thread = new Thread(rankServer, "rank-server");
		thread.setDaemon(true);
		thread.start();
		return rankServer;
	}

	public static void main(String[] args) throws IOException {
		new RankServer(args.length > 0 ? Integer.parseInt(args[0]) : 8081).run();
	}

	public void close() throws IOException {
		server.close();
	}

	public void run() {
		while (!server.isClosed()) {
			try {
				final Socket client = server.accept();
				Thread thread = new Thread(new Runnable() {
					public void run() {
						serve(client);
					}
				}, "rank-client");
				thread.setDaemon(true);
				thread.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	void serve(Socket client) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
			OutputStream out = client.getOutputStream();
			String line;
			while ((line = in.readLine()) != null) {
				String reply = answer(line);
				if (reply != null) {
					out.write((reply + "\n").getBytes("UTF-8"));
					out.flush();
				}
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			try {
				client.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	/** Returns the reply line to a request line, or null when the request has none. */
	public synchronized String answer(String line) {
		Packet request = new Packet(line);
		String cmd = request.getCmd();
		int tid = request.getInt("TID");
		int uid = request.hasKey("UID") ? request.getInt("UID") : -1;
		if ("CID".equals(cmd)) {
			return "CMD=CID&UID=" + (uid >= 0 ? uid : nextUid++);
		} else if ("RRS".equals(cmd) || "RRSU".equals(cmd)) {
			Entry entry = find(tid, uid);
			if (entry == null) {
				entry = new Entry();
				entry.uid = uid;
				tournament(tid).add(entry);
			}
			entry.name = request.getString("NAME");
			entry.comment = request.getString("CMT");
			entry.nation = request.getString("NATION");
			entry.score = request.getInt("SCORE");
			return "CMD=" + cmd + "&NRK=" + rankOf(tid, uid);
		} else if ("RRGP".equals(cmd)) {
			List<Entry> entries = sorted(tid);
			int start = Math.max(0, request.getInt("STT"));
			int end = Math.min(entries.size(), start + request.getInt("MAX"));
			StringBuilder reply = new StringBuilder("CMD=RRGP&STT=" + start + "&MAX=" + Math.max(0, end - start));
			for (int i = start; i < end; i++) {
				Entry entry = entries.get(i);
				reply.append("&SC=").append(entry.score).append("&NM=").append(key(entry))
						.append("&NT=").append(entry.nation).append("&CMT=").append(entry.comment);
			}
			return reply.append("&MRK=").append(rankOf(tid, uid)).toString();
		} else if ("RRG".equals(cmd)) {
			List<Entry> entries = sorted(tid);
			int count = Math.min(entries.size(), request.getInt("MAX"));
			StringBuilder reply = new StringBuilder("CMD=RRG&MAX=" + count);
			for (int i = 0; i < count; i++) {
				Entry entry = entries.get(i);
				reply.append("&SC=").append(entry.score).append("&NM=").append(key(entry))
						.append("&NT=").append(entry.nation);
			}
			return reply.toString();
		} else if ("SYN".equals(cmd)) {
			return null;
		}
		return "CMD=ERR&TXT=unknown command " + cmd;
	}

	/** The user key the clients show and highlight: the name and the user id. */
	static String key(Entry entry) {
		return entry.name + "_" + entry.uid;
	}

	List<Entry> tournament(int tid) {
		List<Entry> entries = tournaments.get(tid);
		if (entries == null) {
			entries = new ArrayList<Entry>();
			tournaments.put(tid, entries);
		}
		return entries;
	}

	Entry find(int tid, int uid) {
		for (Entry entry : tournament(tid)) {
			if (entry.uid == uid) {
				return entry;
			}
		}
		return null;
	}

	/** The tournament's entries, best score first. */
	List<Entry> sorted(int tid) {
		List<Entry> entries = new ArrayList<Entry>(tournament(tid));
		java.util.Collections.sort(entries, new java.util.Comparator<Entry>() {
			public int compare(Entry one, Entry two) {
				return Integer.compare(two.score, one.score);
			}
		});
		return entries;
	}

	/** The user's place in the tournament counting from 1, or -1 without a score. */
	int rankOf(int tid, int uid) {
		List<Entry> entries = sorted(tid);
		for (int i = 0; i < entries.size(); i++) {
			if (entries.get(i).uid == uid) {
				return i + 1;
			}
		}
		return -1;
	}
}
