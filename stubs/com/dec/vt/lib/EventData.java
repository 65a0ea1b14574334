package com.dec.vt.lib;

/** Stand-in for the analysis engine's client library: one delivered event. */
public class EventData {
    public long m_eventNum;
    public String m_eventName;
    public int m_action;
    public long m_time;
    public long m_thread;
    public long m_object;
    public byte m_objectType;
    public int m_violatedRule;
}
