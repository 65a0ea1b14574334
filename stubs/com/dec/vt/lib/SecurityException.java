package com.dec.vt.lib;

/** Stand-in for the analysis engine's client library: one of its failures (see MessageBundle). */
public class SecurityException extends VTException {
    public SecurityException() { }
    public SecurityException(String s) { super(s); }
}
