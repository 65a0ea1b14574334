package com.dec.vt.lib;

/** Stand-in for the analysis engine's client library: one of its failures (see MessageBundle). */
public class NoReadException extends VTException {
    public NoReadException() { }
    public NoReadException(String s) { super(s); }
}
