package com.dec.vt.lib;

/** Stand-in for the analysis engine's client library: one of its failures (see MessageBundle). */
public class BrokenConnectException extends VTException {
    public BrokenConnectException() { }
    public BrokenConnectException(String s) { super(s); }
}
