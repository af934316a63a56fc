/*
 * Checks that KeyValueMessage text parses and rebuilds.
 */
package app.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class KeyValueMessageTest {
	@Test
	public void linesParseAndRebuildWithRepeatedKeysReadInOrder() {
		// Repeated SC keys come out in order, a value may hold '=', a bare key reads null, and a
		// used-up int key reads 0.
		KeyValueMessage message = new KeyValueMessage("CMD=RRG&MAX=2&SC=30&NM=a=b&SC=20&EMPTY");
		assertEquals("RRG", message.getCmd());
		assertEquals(2, message.removeInt("MAX"));
		assertEquals("30", message.remove("SC"));
		assertEquals("a=b", message.get("NM"));
		assertEquals(20, message.removeInt("SC"));
		assertNull(message.get("EMPTY"));
		assertEquals(0, message.removeInt("MAX"));

		KeyValueMessage built = new KeyValueMessage();
		built.setCmd("RRS");
		// The second put replaces the first, and appended text stays out of the rebuilt line.
		built.put("UID", 4);
		built.put("UID", 5);
		built.append("ignored");
		built.rebuild();
		assertEquals("CMD=RRS&UID=5", built.getText());
	}
}
