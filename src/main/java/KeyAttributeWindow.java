/** Attribute window of a key. */
class KeyAttributeWindow extends AttributeWindow {
	KeyAttributeWindow(KeyData obj) {
		super(obj, 0, "", 509L);
	}
}
