/**
 * A fixed number of event numbers, newest first (entry 0 is the newest). Chunks are appended
 * toward older events (direction 1) or prepended toward newer ones (direction -1).
 */
class EventList {
	private long[] m_events;
	private int m_first;	// array index of entry 0
	private int m_count;

	EventList(int capacity) {
		m_events = new long[Math.max(capacity, 0)];
	}

	/**
	 * events are the matches among the listSize event numbers ending at eventNum. Numbers not
	 * strictly beyond the current end in that direction are skipped; at capacity the entries
	 * nearest the starting point are kept.
	 */
	void insertArray(long[] events, int direction, long eventNum, int listSize) {
		if (events == null || events.length == 0)
			return;
		long[] sorted = events.clone();
		java.util.Arrays.sort(sorted);
		if (direction == -1) {
			if (m_count == 0)
				m_first = m_events.length;
			for (int i = 0; i < sorted.length && !isFull() && m_first > 0; i++) {
				if (m_count > 0 && sorted[i] <= m_events[m_first])
					continue;
				m_events[--m_first] = sorted[i];
				m_count++;
			}
		} else {
			if (m_count == 0)
				m_first = 0;
			for (int i = sorted.length - 1; i >= 0 && !isFull() && m_first + m_count < m_events.length; i--) {
				if (m_count > 0 && sorted[i] >= m_events[m_first + m_count - 1])
					continue;
				m_events[m_first + m_count++] = sorted[i];
			}
		}
	}

	boolean isFull() {
		return m_count == m_events.length;
	}

	int length() {
		return m_count;
	}

	/** Moves the entries to the high end (1), leaving room to prepend, or to index 0 (-1). */
	void shift(int direction) {
		int to = direction == 1 ? m_events.length - m_count : 0;
		System.arraycopy(m_events, m_first, m_events, to, m_count);
		m_first = to;
	}

	/** The i-th entry, 0 being the newest. */
	long eventAt(int i) {
		return m_events[m_first + i];
	}
}
