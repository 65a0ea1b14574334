package com.dec.vt.lib;

/** Stand-in for the analysis engine's client library: base of its exceptions. */
public class VTException extends Exception {
    public VTException() { }
    public VTException(String s) { super(s); }
}
