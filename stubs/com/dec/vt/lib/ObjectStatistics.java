package com.dec.vt.lib;

/** Stand-in for the analysis engine's client library: one object's statistic, state and waits. */
public class ObjectStatistics {
    public long m_seqNum;
    public Attribute m_attr;
    public Relationship[] m_relations;
    public String m_state;
}
