/*
 * Checks Packet parsing and building of CMD=...&KEY=value lines, including repeated keys and
 * values that hold '='.
 */
package com.gh.jranking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PacketTest {
	@Test
	public void linesParseAndRebuildWithRepeatedKeysReadInOrder() {
		Packet page = new Packet("CMD=RRGP&STT=0&MAX=2&SC=90&NM=ann_1&SC=80&NM=bob_2&MRK=-1");
		assertEquals("RRGP", page.getCmd());
		// Each remove takes the first match and drops it, so the repeated SC and NM keys come out
		// in order. A missing key reads as null for strings and 0 for ints.
		assertEquals(2, page.removeInt("MAX"));
		assertEquals("90", page.removeString("SC"));
		assertEquals("ann_1", page.removeString("NM"));
		assertEquals("80", page.removeString("SC"));
		assertEquals(-1, page.getInt("MRK"));
		assertNull(page.getString("CMT"));
		assertEquals(0, page.getInt("CMT"));

		Packet request = new Packet();
		request.setCmd("RRS");
		request.putInt("UID", 3);
		request.putString("NAME", "x=y");
		// Putting UID again replaces its value in place, so UID=4 keeps its spot before NAME.
		request.putInt("UID", 4);
		request.serialize();
		assertEquals("CMD=RRS&UID=4&NAME=x=y", request.getRaw());
		assertEquals("x=y", new Packet(request.getRaw()).getString("NAME"));
	}
}
