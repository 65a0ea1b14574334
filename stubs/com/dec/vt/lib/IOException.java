package com.dec.vt.lib;

/** Stand-in for the analysis engine's client library: one of its failures (see MessageBundle). */
public class IOException extends VTException {
    public IOException() { }
    public IOException(String s) { super(s); }
}
