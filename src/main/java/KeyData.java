/**
 * A key (object type 21) in the client-side object cache; its attribute window is made by
 * BaseData.createAttributeWindow.
 */
public class KeyData extends BaseData {
	public KeyData(long seqNum) {
		super(seqNum, (byte) 21);
	}
}
