package com.dec.vt.lib;

import java.io.File;
import java.util.*;

/** Stand-in for the analysis engine: the event store, object database, statistics, profiles and symbols of one session. */
final class Store {
    static final String[] STAT = {"CPU Time", "Blocked Time", "Number of events", "Number of locks",
        "Number of trylock failures", "Lock held time", "Lock held time, max", "Number of waits", "Number of signals"};
    static final int[] STAT_MASK = {0x80, 0x80, 0x1f80, 0x300, 0x300, 0x300, 0x300, 0x400, 0x400};
    static final int[] STAT_KIND = {-6, -6, 5, 4, 4, -6, -6, 4, 4};
    static final int[] STAT_DEF = {4, 0, 0, 4, 4, 0, 0, 4, 0};
    static final String[] STATES = {"Running", "Ready", "Blocked", "Waiting", "Sleeping", "Suspended", "Terminated"};

    static final class Ev {
        EventData d; Trace.Rec r; long[] stack; Trace.Arg[] args;
    }

    static final class Obj {
        final ObjectData d;
        boolean deleted;
        long lastEvent, creator, startAddr, runStart = -1, runAddr, blockStart = -1, blockAddr, heldStart = -1, heldAddr;
        String info = "";
        int state = -1, vp = -1, runVp = -1;
        final long[] stat = new long[STAT.length];
        final ArrayList<Relationship> rels = new ArrayList<>();
        Obj(byte type, long seq) { d = new ObjectData(type, seq); }
    }

    // settings, kept from session to session
    int cacheSize = 200000, classMask = 0xffff, depth = 128;
    long[] statOpts = new long[STAT.length], interval = new long[STAT.length], threshold = new long[STAT.length];
    boolean[] profOn = new boolean[STAT.length];
    boolean warp;
    final Rules rules;
    // session data
    final TreeMap<Long, Trace.Rec> syms = new TreeMap<>();
    final ArrayList<Ev> events = new ArrayList<>();
    final ArrayList<Ev> alarms = new ArrayList<>();
    final LinkedHashMap<Long, Obj> objs = new LinkedHashMap<>();
    final HashMap<String, double[]> prof = new HashMap<>();
    final TreeMap<Long, Long> vpRun = new TreeMap<>();
    final TreeSet<Integer> vps = new TreeSet<>();
    long first = 1, last, lastTime;
    boolean noTime, purged;
    Ev current;

    Store(Rules rules) {
        this.rules = rules;
        for (int i = 0; i < STAT.length; i++) statOpts[i] = (STAT_DEF[i] & 4) != 0 ? STAT_DEF[i] | STAT_MASK[i] : 0;
    }

    Store(Store old) {
        this(old.rules);
        cacheSize = old.cacheSize; classMask = old.classMask; depth = old.depth;
        statOpts = old.statOpts; interval = old.interval; threshold = old.threshold; profOn = old.profOn; warp = old.warp;
    }

    static long key(byte type, long seq) { return seq << 8 | (type & 0xff); }

    Obj find(byte type, long seq) { return objs.get(key(type, seq)); }

    private Obj obj(byte type, long seq, long evNum) {
        Obj o = find(type, seq);
        if (o == null) {
            o = new Obj(type, seq);
            o.d.m_creationEventNum = evNum;
            if (type == 20) o.state = 1;
            objs.put(key(type, seq), o);
        }
        return o;
    }

    /** Takes one record into the session; returns the event, or null when the record makes none. */
    Ev process(Trace.Rec r, boolean ff) {
        if (r.sym) { syms.put(r.addr, r); return null; }
        String ev = r.event;
        if (!ev.startsWith("trace.") && (ff || (Trace.eventClass(ev, r.type) & classMask) == 0)) return null;
        EventData d = new EventData();
        d.m_eventNum = ++last; d.m_eventName = ev; d.m_thread = r.thread; d.m_object = r.obj; d.m_objectType = r.type;
        if (r.time < 0) { if (!noTime) { noTime = true; d.m_action |= 0x20; } }
        else lastTime = Math.max(lastTime, r.time);
        long t = d.m_time = lastTime, n = d.m_eventNum;
        Ev e = new Ev();
        e.d = d; e.r = r;
        e.stack = r.stack.length > depth ? Arrays.copyOf(r.stack, depth) : r.stack;
        e.args = r.args.toArray(new Trace.Arg[0]);
        long loc = r.stack.length > 0 ? r.stack[0] : 0;
        if (ev.equals("trace.create") && e.args.length > 0) {
            d.m_action |= 0x10;
            if (!new File(e.args[0].text).exists()) d.m_action |= 0x8;
        }
        boolean fresh = r.type != 0 && find(r.type, r.obj) == null;
        Obj th = r.thread != 0 ? obj((byte) 20, r.thread, n) : null;
        Obj o = null;
        if (r.type != 0) {
            o = obj(r.type, r.obj, n);
            if ((ev.endsWith(".create") || ev.endsWith(".init")) && !fresh) {
                if (o.deleted) { objs.remove(key(r.type, r.obj)); o = obj(r.type, r.obj, n); if (o.d.m_type == 20 && r.obj == r.thread) th = o; }
                fresh = true;
            }
            if (fresh && (ev.endsWith(".create") || ev.endsWith(".init"))) {
                o.creator = r.thread;
                if (warp && r.type == 20) d.m_action |= 0x100;
                for (Trace.Arg a : e.args) {
                    if (r.type == 20 && a.type == 10 && o.startAddr == 0) o.startAddr = a.val;
                    else if (a.type == 1 && o.info.isEmpty()) o.info = a.text;
                }
            }
            if (r.name != null) {
                if (!fresh && !r.name.equals(o.d.m_objectName)) {
                    d.m_action |= 0x80;
                    if (e.args.length < 2) {
                        e.args = new Trace.Arg[] {objArg(r.type, r.obj), new Trace.Arg()};
                        e.args[1].type = 1; e.args[1].text = r.name;
                    }
                }
                o.d.m_objectName = r.name;
            }
            if (r.var != null) o.d.m_variableName = r.var;
            if (r.addr >= 0) o.d.m_variableAddress = r.addr;
            o.lastEvent = n;
        }
        if (th != null) th.lastEvent = n;
        Obj subj = o != null ? o : th;
        if (subj != null) add(2, subj, loc, 1);
        boolean blocks = ev.equals("cond.wait") || ev.equals("cond.timedwait") || ev.contains(".block") && ev.endsWith(".start");
        if (th != null && (blocks || th.blockStart >= 0)) endBlock(th, t);
        if (th != null && o != null && o != th) {
            if (blocks) {
                th.blockStart = t; th.blockAddr = loc;
                th.rels.add(new Relationship(r.obj, r.type, 8, n, t));
                o.rels.add(new Relationship(r.thread, (byte) 20, r.type == 19 ? 1 : 16, n, t));
                if (r.type == 19) add(7, o, loc, 1);
            } else if (ev.equals("mutex.lock") || ev.startsWith("mutex.lock.trylock") && !ev.endsWith(".fail")
                    || ev.startsWith("lock.lock.") && !ev.endsWith(".pending") && !ev.endsWith(".fail")) {
                if (holders(o) == 0) { o.heldStart = t; o.heldAddr = loc; }
                o.rels.add(new Relationship(r.thread, (byte) 20, ev.contains("reader") ? 4 : 2, n, t));
                th.rels.add(new Relationship(r.obj, r.type, 32, n, t));
                add(3, o, loc, 1);
            } else if (ev.equals("mutex.unlock") || ev.equals("lock.unlock")) {
                unrel(o, th);
                if (holders(o) == 0 && o.heldStart >= 0) {
                    add(5, o, o.heldAddr, t - o.heldStart);
                    add(6, o, o.heldAddr, t - o.heldStart);
                    o.heldStart = -1;
                }
            }
        }
        if (o != null && ev.endsWith(".fail")) add(4, o, loc, 1);
        if (o != null && (ev.equals("cond.signal") || ev.equals("cond.broadcast"))) add(8, o, loc, 1);
        Obj target = o != null && o.d.m_type == 20 ? o : th;
        if (r.vp >= 0) { vps.add(r.vp); if (target != null) target.vp = r.vp; }
        if (r.state >= 0 && target != null) { setState(target, r.state, t, loc); d.m_action |= 0x100; }
        Obj gone = ev.equals("thread.exit") && (o == null || o.d.m_type != 20) ? th : o;
        if (gone != null && (ev.endsWith(".destroy") || ev.endsWith(".delete") || ev.equals("thread.exit"))) {
            if (gone.d.m_type == 20) { endBlock(gone, t); setState(gone, 6, t, loc); if (warp) d.m_action |= 0x100; }
            for (Relationship rel : gone.rels) {
                Obj other = find(rel.m_type, rel.m_seqNum);
                if (other != null) other.rels.removeIf(x -> x.m_seqNum == gone.d.m_seqNum && x.m_type == gone.d.m_type);
            }
            gone.rels.clear();
            gone.deleted = true;
        }
        if (r.rule != 0) {
            String[] f = new String[r.stack.length], l = new String[r.stack.length];
            for (int i = 0; i < f.length; i++) {
                Map.Entry<Long, Trace.Rec> s = syms.floorEntry(r.stack[i]);
                f[i] = s == null ? "" : s.getValue().func;
                l[i] = s == null ? "" : s.getValue().lib;
            }
            int m = rules.match(r.rule, loc, f, l);
            if (m != 0) {
                d.m_violatedRule = Math.abs(m);
                if (m > 0) d.m_action |= rules.get(m).m_actions & 0x207;
                alarms.add(e);
            }
        }
        events.add(e);
        if (events.size() > cacheSize) {
            int k = Math.min(Math.max(1, cacheSize / 10), events.size() - 1);
            events.subList(0, k).clear();
            first += k;
            if (!purged) { purged = true; d.m_action |= 0x40; }
        }
        current = e;
        return e;
    }

    private static Trace.Arg objArg(byte type, long seq) {
        Trace.Arg a = new Trace.Arg();
        a.type = type; a.val = seq; a.text = Long.toString(seq);
        return a;
    }

    private void endBlock(Obj th, long t) {
        if (th.blockStart < 0) return;
        add(1, th, th.blockAddr, t - th.blockStart);
        th.blockStart = -1;
        for (Iterator<Relationship> it = th.rels.iterator(); it.hasNext(); ) {
            Relationship rel = it.next();
            if (rel.m_relationType != 8) continue;
            it.remove();
            Obj w = find(rel.m_type, rel.m_seqNum);
            if (w != null) w.rels.removeIf(x -> x.m_seqNum == th.d.m_seqNum && x.m_type == 20 && (x.m_relationType & 17) != 0);
        }
    }

    private void unrel(Obj o, Obj th) {
        o.rels.removeIf(x -> x.m_seqNum == th.d.m_seqNum && x.m_type == 20 && (x.m_relationType & 6) != 0);
        th.rels.removeIf(x -> x.m_seqNum == o.d.m_seqNum && x.m_type == o.d.m_type && x.m_relationType == 32);
    }

    static int holders(Obj o) {
        int c = 0;
        for (Relationship r : o.rels) if ((r.m_relationType & 6) != 0) c++;
        return c;
    }

    private void setState(Obj th, int s, long t, long loc) {
        if (th.state == 0 && th.runStart >= 0) {
            long dt = t - th.runStart;
            add(0, th, th.runAddr, dt);
            vpRun.merge((long) (th.runVp + 1) << 40 | th.d.m_seqNum, dt, Long::sum);
            th.runStart = -1;
        }
        if (s == 0) { th.runStart = t; th.runAddr = loc; th.runVp = th.vp; }
        th.state = s;
    }

    private void add(int i, Obj o, long addr, long v) {
        boolean max = STAT[i].endsWith(", max");
        o.stat[i] = max ? Math.max(o.stat[i], v) : o.stat[i] + v;
        double[] p = prof.computeIfAbsent(i + " " + addr + " " + o.d.m_type + " " + o.d.m_seqNum, k -> new double[1]);
        p[0] = max ? Math.max(p[0], v) : p[0] + v;
    }

    /** The statistic in its raw unit (microseconds or a count), open spans included. */
    long statRaw(Obj o, int i) {
        long v = o.stat[i];
        if (i == 0 && o.runStart >= 0) v += lastTime - o.runStart;
        if (i == 1 && o.blockStart >= 0) v += lastTime - o.blockStart;
        if (i == 5 && o.heldStart >= 0) v += lastTime - o.heldStart;
        if (i == 6 && o.heldStart >= 0) v = Math.max(v, lastTime - o.heldStart);
        return v;
    }

    static int statIndex(String name) {
        for (int i = 0; i < STAT.length; i++) if (STAT[i].equals(name)) return i;
        return -1;
    }

    static int typeMask(int type) {
        switch (type) {
            case 20: return 0x80;
            case 18: return 0x100;
            case 22: return 0x200;
            case 19: return 0x400;
            case -8: return 0x800;
            case 21: return 0x1000;
            default: return 0;
        }
    }

    Attribute statAttr(Obj o, int i) {
        long v = statRaw(o, i);
        if (STAT_KIND[i] == -6) return new Attribute(STAT[i], -6, v / 10, String.format("%.5f", v / 1e6));
        return new Attribute(STAT[i], STAT_KIND[i], v, Long.toString(v));
    }

    static String typeName(int type) {
        switch (type) {
            case 20: return "Thread";
            case 18: return "Mutex";
            case 19: return "Condition Variable";
            case 21: return "Key";
            case 22: return "Read-Write Lock";
            case -8: return "System";
            default: return "Object";
        }
    }

    String label(byte type, long seq) {
        Obj o = find(type, seq);
        if (o != null && o.d.m_objectName != null) return o.d.m_objectName;
        if (o != null && o.d.m_variableName != null) return o.d.m_variableName;
        return typeName(type) + " " + seq;
    }

    String stateText(Obj o) {
        int type = o.d.m_type, h = holders(o);
        if (type == 20) return o.state >= 0 ? STATES[o.state] : "";
        if (o.deleted) return "Deleted";
        if (type == 18 || type == 22) return h == 0 ? "Unlocked" : h == 1 ? "Locked" : "Locked (" + h + ")";
        if (type == 19) {
            int w = 0;
            for (Relationship r : o.rels) if (r.m_relationType == 1) w++;
            return w == 0 ? "Idle" : w + " waiting";
        }
        return "Active";
    }

    String typeInfo(Obj o) {
        return o.d.m_type == 20 && o.startAddr != 0 ? location(o.startAddr).m_name : o.info;
    }

    Location location(long a) {
        if (a == 0) return new Location("", "", 0, 0, "");
        Map.Entry<Long, Trace.Rec> e = syms.floorEntry(a);
        if (e == null) return new Location("", "", 0, a, "");
        Trace.Rec s = e.getValue();
        return new Location(s.func, s.file, e.getKey() == a && s.lineno > 0 ? s.lineno : -1, a, s.file);
    }

    Ev event(long n) { return n >= first && n <= last ? events.get((int) (n - first)) : null; }

    /** The alarm text of an event, its format filled from the arguments. */
    String format(Ev e, String f) {
        StringBuilder b = new StringBuilder();
        int a = 0;
        for (int i = 0; i < f.length(); i++) {
            char c = f.charAt(i);
            if (c != '%' || i + 1 >= f.length()) { b.append(c); continue; }
            switch (f.charAt(++i)) {
                case 's':
                    // object names get their type word, as the alarm text shows them
                    Trace.Arg g = ++a <= e.args.length ? e.args[a - 1] : null;
                    if (g != null && (g.type >= 18 && g.type <= 22 || g.type == -8)) b.append(typeName(g.type).toLowerCase()).append(' ');
                    b.append(argString(e, a));
                    break;
                case 't': b.append("event ").append(argString(e, ++a)); break;
                case 'r': b.append("events ").append(e.d.m_eventNum); for (long x : e.r.rel) b.append(", ").append(x); break;
                case 'l': b.append("; "); break;
                case 'x': ++a; break;
                default: b.append('%').append(f.charAt(i));
            }
        }
        return b.toString();
    }

    String argString(Ev e, int i) {
        if (i < 1 || i > e.args.length) return "";
        Trace.Arg a = e.args[i - 1];
        if (a.type >= 18 && a.type <= 22 || a.type == -8) return label((byte) a.type, a.val);
        if (a.type == 10) return "0x" + Long.toHexString(a.val);
        if (a.type == -6) return String.format("%.5f", a.val / 100000.0);
        if (a.type == -5) return String.format("%.2f%%", a.val / 100.0);
        return a.text;
    }
}
