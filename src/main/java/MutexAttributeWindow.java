/** Attribute window of a mutex. */
class MutexAttributeWindow extends AttributeWindow {
	MutexAttributeWindow(MutexData obj) {
		super(obj, 2 | 4, "Held by", 506L);
	}
}
