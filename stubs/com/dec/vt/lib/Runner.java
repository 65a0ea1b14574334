package com.dec.vt.lib;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the analysis engine: runs a program (or the instrumentation command) here and
 * reads its standard output on a thread of its own.
 */
final class Runner {
    final Process m_proc;
    volatile boolean m_terminated;
    volatile boolean m_starting = true;     // until the program writes its first line or its output ends

    /** Starts the program; its output lines go to the feed, framed by trace.create and trace.destroy. */
    Runner(List<String> cmd, Map<String, String> env, File dir, Feed feed, String image, EventDB db) throws java.io.IOException {
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir);
        pb.environment().putAll(env);
        pb.redirectInput(ProcessBuilder.Redirect.INHERIT).redirectError(ProcessBuilder.Redirect.INHERIT);
        long t0 = System.nanoTime();
        m_proc = pb.start();
        Thread t = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(m_proc.getInputStream()))) {
                feed.put("0 0 trace.create 0 0 arg=1:" + Trace.quote(image), false);
                for (String line; (line = in.readLine()) != null; ) {
                    m_starting = false;
                    feed.put(line, db.synched() && line.contains(" rule="));
                }
                m_proc.waitFor();
                if (!m_terminated) feed.put((System.nanoTime() - t0) / 1000 + " 0 trace.destroy 0 0", false);
            } catch (Exception e) {
                // the output broke off: the run ends here
            }
            m_starting = false;
            feed.end();
        }, "Program Output Reader");
        t.setDaemon(true);
        t.start();
    }

    /** Starts `/bin/sh -c command`; its output (both streams) goes to `out` in chunks, "" at the end. */
    Runner(String command, File dir, Map<String, String> env, LinkedBlockingQueue<String> out) throws java.io.IOException {
        ProcessBuilder pb = new ProcessBuilder("/bin/sh", "-c", command).directory(dir).redirectErrorStream(true);
        pb.environment().putAll(env);
        m_proc = pb.start();
        Thread t = new Thread(() -> {
            char[] buf = new char[4096];
            try (Reader in = new InputStreamReader(m_proc.getInputStream())) {
                for (int n; (n = in.read(buf)) > 0; ) out.add(new String(buf, 0, n));
            } catch (java.io.IOException e) {
                out.add("\n" + e.getMessage() + "\n");
            }
            out.add("");
        }, "Instrumentation Output Reader");
        t.setDaemon(true);
        t.start();
    }

    boolean alive() { return m_proc.isAlive(); }

    void kill() {
        m_terminated = true;
        // The process first, so that a shell cannot start its next command once its child is gone.
        List<ProcessHandle> kids = m_proc.descendants().collect(java.util.stream.Collectors.toList());
        m_proc.destroyForcibly();
        kids.forEach(ProcessHandle::destroyForcibly);
    }
}
