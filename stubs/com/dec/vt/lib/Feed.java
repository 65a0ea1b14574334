package com.dec.vt.lib;

import java.util.ArrayDeque;

/**
 * Stand-in for the analysis engine: the queue of trace lines between their source (a file, or the
 * program's output read by its own thread) and the event stream. With synchronisation on, the
 * reader holds after a rule record until the engine releases it (no alarm, or EventAck).
 */
final class Feed {
    static final Object EOF = new Object();
    private final ArrayDeque<String> m_q = new ArrayDeque<>();
    private boolean m_end, m_holding;
    private String m_held;
    private long m_bytes;
    long m_limit = Long.MAX_VALUE;

    synchronized void put(String line, boolean hold) throws InterruptedException {
        while (m_bytes > m_limit && !m_end) wait();
        if (m_end) return;
        m_q.add(line);
        m_bytes += line.length();
        m_holding = hold;
        m_held = hold ? line : null;
        notifyAll();
        while (m_holding && !m_end) wait();
    }

    synchronized void end() { m_end = true; notifyAll(); }

    /** Abandons the feed: the source stops, the events not yet taken are dropped. */
    synchronized void close() { m_q.clear(); m_end = true; m_holding = false; notifyAll(); }

    synchronized void release() { m_holding = false; m_held = null; notifyAll(); }

    /** Ends the hold once its own line was delivered without an alarm (not at an earlier line still queued). */
    synchronized void passed(Object line) { if (line == m_held) release(); }

    /** The next line, EOF once the feed ended and is empty, or null when nothing came before the deadline. */
    synchronized Object take(long deadline) throws InterruptedException {
        while (m_q.isEmpty() && !m_end) {
            long w = deadline - System.currentTimeMillis();
            if (w <= 0) return null;
            wait(w);
        }
        if (m_q.isEmpty()) return EOF;
        String s = m_q.poll();
        m_bytes -= s.length();
        notifyAll();
        return s;
    }
}
