package com.dec.vt.lib;

/** Stand-in for the analysis engine's client library: one of its failures (see MessageBundle). */
public class LogFileException extends VTException {
    public LogFileException() { }
    public LogFileException(String s) { super(s); }
}
