package com.dec.vt.lib;

/** Stand-in for the analysis engine's client library: every thread's scheduling state (0..6, 6 gone). */
public class WarpData {
    public ThreadState[] m_threadData;

    public static class ThreadState {
        public long m_seqNum;
        public int m_stateType;
        public ThreadState(long seq, int state) { m_seqNum = seq; m_stateType = state; }
    }
}
