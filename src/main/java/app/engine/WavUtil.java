package app.engine;

/**
 * Reads the little-endian fields of a WAV header.
 */
public class WavUtil {
	public static int readShort(byte[] data, int offset) {
		// Masking with 0xff stops sign extension; bytes 0x44, 0xAC give 0xAC44 = 44100.
		return (data[offset] & 0xff) | ((data[offset + 1] & 0xff) << 8);
	}

	public static int readInt(byte[] data, int offset) {
		// Low half first; a set top bit in the high half gives a negative int.
		return readShort(data, offset) | (readShort(data, offset + 2) << 16);
	}
}
