package com.dec.vt.lib;

/** Stand-in for the analysis engine's client library: one of its failures (see MessageBundle). */
public class NoSuchObjectException extends VTException {
    public NoSuchObjectException() { }
    public NoSuchObjectException(String s) { super(s); }
}
