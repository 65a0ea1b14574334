/**
 * A thread (object type 20) in the client-side object cache; its attribute window is made by
 * BaseData.createAttributeWindow.
 */
public class ThreadData extends BaseData {
	public ThreadData(long seqNum) {
		super(seqNum, (byte) 20);
	}
}
