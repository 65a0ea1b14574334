package com.dec.vt.lib;

/** Stand-in for the analysis engine's client library: one of its failures (see MessageBundle). */
public class FileNotFoundException extends VTException {
    public FileNotFoundException() { }
    public FileNotFoundException(String s) { super(s); }
}
