/**
 * A condition variable (object type 19) in the client-side object cache; its attribute window is made by
 * BaseData.createAttributeWindow.
 */
public class CondData extends BaseData {
	public CondData(long seqNum) {
		super(seqNum, (byte) 19);
	}
}
