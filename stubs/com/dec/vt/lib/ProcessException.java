package com.dec.vt.lib;

/** Stand-in for the analysis engine's client library: one of its failures (see MessageBundle). */
public class ProcessException extends VTException {
    public ProcessException() { }
    public ProcessException(String s) { super(s); }
}
