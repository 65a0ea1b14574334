package com.dec.vt.lib;

/** Stand-in for the analysis engine's client library: one of its failures (see MessageBundle). */
public class NoWriteException extends VTException {
    public NoWriteException() { }
    public NoWriteException(String s) { super(s); }
}
