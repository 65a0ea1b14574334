package com.dec.vt.lib;

/** Stand-in for the analysis engine's client library: one of its failures (see MessageBundle). */
public class EOFException extends VTException {
    public EOFException() { }
    public EOFException(String s) { super(s); }
}
