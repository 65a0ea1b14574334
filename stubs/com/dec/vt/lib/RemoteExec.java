package com.dec.vt.lib;

/** Stand-in for the analysis engine's client library: how a remote engine would be started (unused: the engine runs here). */
public class RemoteExec {
}
