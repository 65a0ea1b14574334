/** Attribute window of a read-write lock. */
class RWLockAttributeWindow extends AttributeWindow {
	RWLockAttributeWindow(RWLockData obj) {
		super(obj, 2 | 4, "Held by", 508L);
	}
}
