/**
 * A read-write lock (object type 22) in the client-side object cache; its attribute window is made by
 * BaseData.createAttributeWindow.
 */
public class RWLockData extends BaseData {
	public RWLockData(long seqNum) {
		super(seqNum, (byte) 22);
	}
}
