/**
 * Receives the progress of a FillEventList pass. The calls come on the filling thread, so an
 * implementation must hand the list over without waiting for the AWT thread.
 */
interface FillListener {
	void fillStarted();

	/** eventPosition is the event number the search has reached. */
	void fillUpdate(int percentFull, long eventPosition, int offset, EventList list);

	/** The list is full, or both ends of the events were reached. */
	void fillDone(int offset, EventList list);

	/** The pass stopped before the list was full. */
	void fillPaused();
}
