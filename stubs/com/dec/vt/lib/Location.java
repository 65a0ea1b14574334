package com.dec.vt.lib;

/** Stand-in for the analysis engine's client library: a code location (function, file, line). */
public class Location {
    public String m_name;
    public String m_filename;
    public int m_lineno;
    public long m_address;
    String m_access;

    public Location(String name, String file, int line, long address, String access) {
        m_name = name; m_filename = file; m_lineno = line; m_address = address; m_access = access;
    }
    public boolean hasSource() { return m_lineno > 0 && m_filename.length() > 0; }
    public boolean useFilename() { return m_filename.length() > 0; }
    public String getAccessString() { return m_access; }
}
