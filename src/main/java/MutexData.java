/**
 * A mutex (object type 18) in the client-side object cache; its attribute window is made by
 * BaseData.createAttributeWindow.
 */
public class MutexData extends BaseData {
	public MutexData(long seqNum) {
		super(seqNum, (byte) 18);
	}
}
