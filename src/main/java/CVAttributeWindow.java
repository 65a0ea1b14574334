/** Attribute window of a condition variable. */
class CVAttributeWindow extends AttributeWindow {
	CVAttributeWindow(CondData obj) {
		super(obj, 1, "Waiter", 507L);
	}
}
