package com.dec.vt.lib;

/** Stand-in for the analysis engine's client library: one of its failures (see MessageBundle). */
public class OutOfScopeException extends VTException {
    public OutOfScopeException() { }
    public OutOfScopeException(String s) { super(s); }
}
