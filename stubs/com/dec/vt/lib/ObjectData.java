package com.dec.vt.lib;

/** Stand-in for the analysis engine's client library: an object's identity and names. */
public class ObjectData {
    public long m_seqNum;
    public byte m_type;
    public long m_creationEventNum;
    public String m_displayName;
    public String m_objectName;
    public String m_variableName;
    public long m_variableAddress;

    public ObjectData() { }
    public ObjectData(byte type, long seqNum) { m_type = type; m_seqNum = seqNum; }
}
