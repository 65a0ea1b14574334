package com.dec.vt.lib;

/** Stand-in for the analysis engine's client library: a statistic summed at one code location. */
public class ProfileBucket {
    public double m_value;
    public long[] m_location;
    public String m_name;
    public long m_objectSeq;
    public byte m_objectType;

    public ProfileBucket(double value, long[] location, String name, long objectSeq, byte objectType) {
        m_value = value; m_location = location; m_name = name; m_objectSeq = objectSeq; m_objectType = objectType;
    }
}
