package com.dec.vt.lib;

/** Stand-in for the analysis engine's client library: one of its failures (see MessageBundle). */
public class NoSuchPidException extends VTException {
    public NoSuchPidException() { }
    public NoSuchPidException(String s) { super(s); }
}
