/*
 * Parses a resource download reply: a count byte, then for each file an int size and that many
 * bytes. The getters return the parsed arrays themselves.
 */
package unnamed;

public final class ResResult {

	private byte count;
	private int[] sizes;
	private byte[][] data;

	public ResResult() {
		// -1 and null mark a result that has not been filled by parse.
		count = -1;
		sizes = null;
		data = null;
	}

	public static ResResult parse(ReaderState pkt) {
		ResResult result = new ResResult();
		result.count = pkt.readByte();
		result.sizes = new int[result.count];
		result.data = new byte[result.count][];

		for (byte i = 0; i < result.count; i++) {
			result.sizes[i] = pkt.readInt();
			result.data[i] = pkt.readBytes(result.sizes[i]);
		}
		return result;
	}

	public final byte[][] getData() {
		return data;
	}

	public final byte getCount() {
		return count;
	}

	public final int[] getSizes() {
		return sizes;
	}
}
