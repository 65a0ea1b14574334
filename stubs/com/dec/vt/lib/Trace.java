package com.dec.vt.lib;

import java.util.ArrayList;

/*
 * Stand-in for the analysis engine: reader of the text trace format (one record a line).
 *
 *   # comment; blank lines are skipped
 *   sym <address> <function> <file> <line> <library>
 *   <time> <thread> <event> <type> <object> [key=value ...]
 *
 * <address> hex; <file> "-" = none; <line> 0 = no line information. <time> microseconds since the
 * start or "-"; <thread> the thread's sequence number (0 none); <event> a dotted name; <type>
 * <object> the object's type code (18 mutex, 19 condition variable, 20 thread, 21 key, 22 rwlock,
 * -8 system, 0 none) and sequence number. Keys: arg=<type>:<value> the next argument (1 text,
 * 4/5 count, 10 address, -4 event number, -5 percent x100, -6 time in 1e-5 s, 18..22 object seq,
 * -7 <sign>:<statistic> a profile, its total in the next -6 argument); stack=<address>,...
 * innermost first; vp=<n>; state=<0..6> the thread's new state (0 running, 1 ready, 2 blocked,
 * 3 waiting, 4 sleeping, 5 suspended, 6 gone); rule=<template id>; rel=<event>,...; name=,
 * var=, addr= the object's name, variable and variable address. Values with spaces in "...".
 * Event names: <kind>.create/.init create the object (its first arg of type 10 is a thread's start
 * routine, its first text arg the object's kind), .destroy/.delete and thread.exit delete it;
 * mutex.lock[.trylock], lock.lock.reader/writer[.trylock] acquire, mutex.unlock/lock.unlock
 * release, *.block*.start and cond.wait block the thread until its next event, names ending
 * .fail are failed trylocks, cond.signal/cond.broadcast signal. Event classes (ProcessEnableEvents,
 * EventGetPrevMatches filter): 1 trace, 2 thread, 4 key, 8 mutex, 0x10 cond, 0x20 once,
 * 0x40 sched, 0x80 lock, 0x100 analysis, 0x800 other, 0x1000 any event on a system object.
 * Example:
 *   sym 0x401136 worker phil.c 42 phil
 *   sym 0x401200 main phil.c 80 phil
 *   0 0 trace.create 0 0 arg=1:"/home/me/phil"
 *   10 1 thread.create 20 1 name=main state=0 vp=0
 *   25 1 mutex.init 18 1 var=fork addr=0x601040 stack=0x401200
 *   40 1 mutex.lock 18 1 stack=0x401136,0x401200
 *   55 1 mutex.lock 18 1 rule=13 arg=20:1 arg=18:1 stack=0x401136
 *   70 1 mutex.unlock 18 1 stack=0x401136
 *   90 1 thread.exit 20 1 state=6
 *   95 0 trace.destroy 0 0
 */
final class Trace {
    static final class Arg {
        int type; long val; String text;
    }

    static final class Rec {
        String line, event = "", name, var, func, file, lib;
        boolean sym;
        long time = -1, thread, obj, addr = -1;
        byte type;
        int vp = -1, state = -1, rule, lineno;
        ArrayList<Arg> args = new ArrayList<>();
        long[] stack = new long[0], rel = new long[0];
    }

    /** Parses one line; null for a comment or blank line; IllegalArgumentException when malformed. */
    static Rec parse(String line) {
        String s = line.trim();
        if (s.length() == 0 || s.startsWith("#")) return null;
        ArrayList<String> t = split(s);
        Rec r = new Rec();
        r.line = s;
        try {
            if (t.get(0).equals("sym")) {
                if (t.size() != 6) throw new IllegalArgumentException("sym record needs 5 fields");
                r.sym = true;
                r.addr = hex(t.get(1));
                r.func = t.get(2);
                r.file = t.get(3).equals("-") ? "" : t.get(3);
                r.lineno = Integer.parseInt(t.get(4));
                r.lib = t.get(5);
                return r;
            }
            if (t.size() < 5) throw new IllegalArgumentException("record needs 5 fields");
            r.time = t.get(0).equals("-") ? -1 : Long.parseLong(t.get(0));
            r.thread = Long.parseLong(t.get(1));
            r.event = t.get(2);
            r.type = Byte.parseByte(t.get(3));
            r.obj = Long.parseLong(t.get(4));
            for (int i = 5; i < t.size(); i++) {
                String kv = t.get(i);
                int eq = kv.indexOf('=');
                if (eq < 0) throw new IllegalArgumentException("no key=value: " + kv);
                String k = kv.substring(0, eq), v = kv.substring(eq + 1);
                switch (k) {
                    case "arg": r.args.add(arg(v)); break;
                    case "stack": r.stack = list(v, true); break;
                    case "rel": r.rel = list(v, false); break;
                    case "vp": r.vp = Integer.parseInt(v); break;
                    case "state": r.state = Integer.parseInt(v); if (r.state < 0 || r.state > 6) throw new IllegalArgumentException("state " + v); break;
                    case "rule": r.rule = Integer.parseInt(v); break;
                    case "name": r.name = v; break;
                    case "var": r.var = v; break;
                    case "addr": r.addr = hex(v); break;
                    default: throw new IllegalArgumentException("unknown key " + k);
                }
            }
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("bad number in: " + s);
        }
        return r;
    }

    private static Arg arg(String v) {
        int c = v.indexOf(':');
        if (c < 0) throw new IllegalArgumentException("arg needs <type>:<value>");
        Arg a = new Arg();
        a.type = Integer.parseInt(v.substring(0, c));
        a.text = v.substring(c + 1);
        if (a.type == 10) a.val = hex(a.text);
        else if (a.type == -7) {
            int d = a.text.indexOf(':');
            a.val = d < 0 ? 1 : Long.parseLong(a.text.substring(0, d));
            a.text = a.text.substring(d + 1);
        } else if (a.type != 1) {
            try { a.val = Long.parseLong(a.text); } catch (NumberFormatException e) {
                if (a.type >= 18 && a.type <= 22 || a.type < 0 || a.type == 4 || a.type == 5) throw e;
            }
        }
        return a;
    }

    private static long[] list(String v, boolean hex) {
        if (v.length() == 0) return new long[0];
        String[] p = v.split(",");
        long[] out = new long[p.length];
        for (int i = 0; i < p.length; i++) out[i] = hex ? hex(p[i]) : Long.parseLong(p[i]);
        return out;
    }

    static long hex(String s) {
        return Long.parseUnsignedLong(s.startsWith("0x") || s.startsWith("0X") ? s.substring(2) : s, 16);
    }

    private static ArrayList<String> split(String s) {
        ArrayList<String> out = new ArrayList<>();
        StringBuilder b = new StringBuilder();
        boolean q = false, any = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (q && c == '\\' && i + 1 < s.length()) { b.append(s.charAt(++i)); continue; }
            if (c == '"') { q = !q; any = true; continue; }
            if (!q && Character.isWhitespace(c)) {
                if (any) { out.add(b.toString()); b.setLength(0); any = false; }
                continue;
            }
            b.append(c); any = true;
        }
        if (q) throw new IllegalArgumentException("unclosed quote");
        if (any) out.add(b.toString());
        return out;
    }

    static String quote(String s) {
        if (s.length() > 0 && s.indexOf(' ') < 0 && s.indexOf('"') < 0 && s.indexOf('\t') < 0) return s;
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** The event class bit of an event (see the table above). */
    static int eventClass(String event, byte type) {
        if (type == -8) return 0x1000;
        int d = event.indexOf('.');
        switch (d < 0 ? event : event.substring(0, d)) {
            case "trace": return 1;
            case "thread": return 2;
            case "key": return 4;
            case "mutex": return 8;
            case "cond": return 0x10;
            case "once": return 0x20;
            case "sched": return 0x40;
            case "lock": return 0x80;
            case "analysis": return 0x100;
            default: return 0x800;
        }
    }
}
