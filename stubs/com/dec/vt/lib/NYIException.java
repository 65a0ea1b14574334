package com.dec.vt.lib;

/** Stand-in for the analysis engine's client library: one of its failures (see MessageBundle). */
public class NYIException extends VTException {
    public NYIException() { }
    public NYIException(String s) { super(s); }
}
