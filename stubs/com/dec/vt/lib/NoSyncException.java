package com.dec.vt.lib;

/** Stand-in for the analysis engine's client library: one of its failures (see MessageBundle). */
public class NoSyncException extends VTException {
    public NoSyncException() { }
    public NoSyncException(String s) { super(s); }
}
