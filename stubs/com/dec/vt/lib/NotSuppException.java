package com.dec.vt.lib;

/** Stand-in for the analysis engine's client library: one of its failures (see MessageBundle). */
public class NotSuppException extends VTException {
    public NotSuppException() { }
    public NotSuppException(String s) { super(s); }
}
