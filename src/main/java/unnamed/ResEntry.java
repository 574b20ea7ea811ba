/*
 * Reads one resource group: a type byte, a short count, then that many strings.
 */
package unnamed;

public final class ResEntry {

	public byte type;
	public short count;
	public String[] names;
	private ResourceSession owner;

	public ResEntry(ResourceSession owner, ReaderState pkt) {
		this.owner = owner;
		type = pkt.readByte();
		count = pkt.readShort();
		names = pkt.readStrings(count);
	}
}
