package com.dec.vt.lib;

/** Stand-in for the analysis engine's client library: one of its failures (see MessageBundle). */
public class InvalidDataException extends VTException {
    public InvalidDataException() { }
    public InvalidDataException(String s) { super(s); }
}
