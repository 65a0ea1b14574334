package com.dec.vt.lib;

/** Stand-in for the analysis engine's client library: one of its failures (see MessageBundle). */
public class NoPermisssionException extends VTException {
    public NoPermisssionException() { }
    public NoPermisssionException(String s) { super(s); }
}
