package com.dec.vt.lib;

/** Stand-in for the analysis engine's client library: run time (seconds) of a thread on a virtual processor. */
public class VPRuntime {
    public short m_vpid;
    public long m_threadSeq;
    public double m_value;

    public VPRuntime(short vp, long thread, double value) { m_vpid = vp; m_threadSeq = thread; m_value = value; }
}
