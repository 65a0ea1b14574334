package com.dec.vt.lib;

/** Stand-in for the analysis engine's client library: a named value (types as EventGetArgType). */
public class Attribute {
    public String m_name;
    public int m_type;
    public long m_long;
    public String m_string;

    public Attribute(String name, String value) { m_name = name; m_type = 1; m_string = value; }
    public Attribute(String name, int type, long value, String text) {
        m_name = name; m_type = type; m_long = value; m_string = text;
    }
}
