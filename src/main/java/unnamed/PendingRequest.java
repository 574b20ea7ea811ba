/*
 * Holds the ids, names and callback of one resource request until its reply arrives.
 */
package unnamed;

public final class PendingRequest {

	public byte[] rmsIds;
	public String[] resNames;
	public LabelTable callback;
	private ResourceSession owner;

	public PendingRequest(ResourceSession owner) {
		this.owner = owner;
	}
}
