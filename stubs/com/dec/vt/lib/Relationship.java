package com.dec.vt.lib;

/**
 * Stand-in for the analysis engine's client library: a relation to another object.
 * m_relationType: 1 thread waits on this condition variable, 2 thread holds this mutex or
 * write lock, 4 thread holds this read lock, 8 this thread is blocked on the object,
 * 16 thread waits for this lock, 32 this thread holds the object.
 */
public class Relationship {
    public long m_seqNum;
    public byte m_type;
    public int m_relationType;
    public long m_eventNum;
    public long m_time;

    public Relationship(long seq, byte type, int relType, long eventNum, long time) {
        m_seqNum = seq; m_type = type; m_relationType = relType; m_eventNum = eventNum; m_time = time;
    }
}
