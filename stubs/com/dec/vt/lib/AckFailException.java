package com.dec.vt.lib;

/** Stand-in for the analysis engine's client library: one of its failures (see MessageBundle). */
public class AckFailException extends VTException {
    public AckFailException() { }
    public AckFailException(String s) { super(s); }
}
