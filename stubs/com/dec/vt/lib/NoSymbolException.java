package com.dec.vt.lib;

/** Stand-in for the analysis engine's client library: one of its failures (see MessageBundle). */
public class NoSymbolException extends VTException {
    public NoSymbolException() { }
    public NoSymbolException(String s) { super(s); }
}
