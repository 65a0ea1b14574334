package com.dec.vt.lib;

import java.util.HashMap;
import java.util.HashSet;

/** Stand-in for the analysis engine: its rule templates, the rules handed over, and run-time suppression. */
final class Rules {
    private static final String[] FN = {"Function", "Library"}, NONE = {};
    static final TemplateData[] TEMPLATES = {
        new TemplateData(1, "Thread.NeverJoined", 2, 1601, "%s terminated but was never joined or detached.",
            "A thread ends without being joined or detached.", NONE, false),
        new TemplateData(2, "Mutex.NotOwner", 1, 1602, "%s unlocked %s, which it does not hold.",
            "A mutex is unlocked by a thread that does not hold it.", NONE, false),
        new TemplateData(3, "Mutex.Deadlock", 1, 1603, "Deadlock: %s waits for %s, held by a thread that waits itself.%l%r",
            "Threads wait for each other's locks.", NONE, false),
        new TemplateData(12, "Lock.NotOwner", 1, 1604, "%s released %s, which it does not hold.",
            "A read-write lock is released by a thread that does not hold it.", NONE, false),
        new TemplateData(13, "Mutex.Recursive", 1, 1605, "%s locked %s, which it already holds.",
            "A thread locks a mutex it already holds.", NONE, false),
        new TemplateData(16, "Cond.MultipleMutexes", 1, 1606, "%s was used with %s and with %s.",
            "A condition variable is waited on with different mutexes.", NONE, false),
        new TemplateData(17, "Cond.WaitUnlocked", 1, 1607, "%s waited on %s without holding %s.",
            "A thread waits on a condition variable without holding its mutex.", NONE, false),
        new TemplateData(34, "Lock.HeldAtExit", 2, 1608, "%s exited while holding %s.",
            "A thread exits while it holds a lock.", NONE, false),
        new TemplateData(36, "Data.Unguarded", 1, 1609, "Unguarded data at %s: %s and %s accessed it without a common lock.%l%t%t",
            "unguarded data: data accessed by several threads without a common lock (Detailed analysis).", NONE, true),
        new TemplateData(40, "Program.Call", 0, 1610, "%s called %s.",
            "A thread calls the given function.", FN, false),
        new TemplateData(41, "Performance.Contention", 2, 1611, "%s: %s%x passed its threshold.",
            "A profiled statistic passes its threshold.", NONE, false),
    };

    private Rule[] m_rules = new Rule[0];
    private final HashSet<Integer> m_supTemplates = new HashSet<>(), m_dropRule = new HashSet<>(), m_reportRule = new HashSet<>();
    private final HashMap<Integer, HashSet<Long>> m_dropAt = new HashMap<>();

    static TemplateData template(int id) {
        for (TemplateData t : TEMPLATES) if (t.m_templateId == id) return t;
        return null;
    }

    synchronized void setAll(Rule[] rules) { m_rules = rules == null ? new Rule[0] : rules.clone(); }
    synchronized Rule get(int n) { return n > 0 && n < m_rules.length ? m_rules[n] : null; }

    synchronized void suppress(int n, long where, boolean report) {
        if (report) m_reportRule.add(n);
        else if (where == -1) m_dropRule.add(n);
        else m_dropAt.computeIfAbsent(n, k -> new HashSet<>()).add(where);
    }
    synchronized void suppressTemplate(int id) { m_supTemplates.add(id); }
    synchronized void reset() { m_supTemplates.clear(); m_dropRule.clear(); m_reportRule.clear(); m_dropAt.clear(); }

    synchronized boolean detailedOn() {
        for (Rule r : m_rules) {
            TemplateData t = r == null ? null : template(r.m_templateId);
            if (r != null && r.m_enabled && t != null && t.m_detailed) return true;
        }
        return false;
    }

    /**
     * The rule number for a violation of template `tid` at innermost address `where` whose stack has
     * functions `funcs` in libraries `libs`; negative when the rule only reports; 0 for none.
     */
    synchronized int match(int tid, long where, String[] funcs, String[] libs) {
        if (m_supTemplates.contains(tid)) return 0;
        for (int n = 1; n < m_rules.length; n++) {
            Rule r = m_rules[n];
            if (r == null || !r.m_enabled || r.m_templateId != tid || !argsMatch(r.m_args, funcs, libs)) continue;
            if (m_dropRule.contains(n) || m_dropAt.containsKey(n) && m_dropAt.get(n).contains(where)) continue;
            return m_reportRule.contains(n) ? -n : n;
        }
        return 0;
    }

    private static boolean argsMatch(Value[] a, String[] funcs, String[] libs) {
        String f = arg(a, 0), l = arg(a, 1);
        if (f == null && l == null) return true;
        for (int i = 0; i < funcs.length; i++)
            if ((f == null || f.equals(funcs[i])) && (l == null || l.equals(libs[i]))) return true;
        return false;
    }

    private static String arg(Value[] a, int i) {
        if (a == null || a.length <= i || a[i] == null || a[i].m_string == null) return null;
        String s = a[i].m_string.trim();
        return s.length() == 0 || s.equals("*") ? null : s;
    }
}
