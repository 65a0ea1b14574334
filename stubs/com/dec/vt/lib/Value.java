package com.dec.vt.lib;

/** Stand-in for the analysis engine's client library: a rule template argument value. */
public class Value {
    public String m_string;

    public Value(String s) { m_string = s; }
    public String toString() { return m_string; }
}
