package com.dec.vt.lib;

/** Stand-in for the analysis engine's client library: one of its failures (see MessageBundle). */
public class BadValueException extends VTException {
    public BadValueException() { }
    public BadValueException(String s) { super(s); }
}
