package com.dec.vt.lib;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the analysis engine's client: an in-process engine on this machine. It plays trace
 * files and runs programs that write trace records (format: see Trace) on their standard output,
 * keeps the events and objects (Store), applies the rules (Rules) and records what it delivers.
 * A host name is only recorded. Every member is thread-safe.
 */
public class EventDB {
    private final String m_host;
    private final Rules m_rules = new Rules();
    private Store m_store = new Store(m_rules);
    private Feed m_feed;
    private Runner m_run, m_inst;
    private LinkedBlockingQueue<String> m_instOut;
    private boolean m_eof, m_ackPending, m_instDone, m_exited, m_recording;
    // The session's symbols go to a newly opened recording before its next record; a new session brings its own.
    private boolean m_symsDue;
    private volatile boolean m_synch, m_ff;
    private String m_image, m_outName;
    private File m_wd;
    private String[] m_srcDirs = new String[0];
    private PrintWriter m_out;
    private int m_diskMb = 4, m_winX = -1, m_winY = -1;
    private final HashMap<String, String> m_prevInst = new HashMap<>();

    public EventDB(String host, String user, String password, RemoteExec exec, String clientVersion) {
        m_host = host;
    }

    /** The stand-in engine's version, when a host was named (the engine still runs here). */
    public String getServerVersion() { return m_host == null ? null : "1.0"; }

    boolean synched() { return m_synch && !m_ff; }

    // ---- trace input

    private List<String> load(String path) throws FileNotFoundException, SecurityException, IOException {
        File f = new File(TranslatePath(path));
        if (!f.exists()) throw new FileNotFoundException(f.getPath());
        if (f.isDirectory() || !f.canRead()) throw new SecurityException(f.getPath());
        try {
            return Files.readAllLines(f.toPath(), StandardCharsets.ISO_8859_1);
        } catch (java.io.IOException e) {
            throw new IOException(f.getPath() + ": " + e.getMessage());
        }
    }

    /** Checks every record; returns whether the trace ends a whole run; sets the image, symbols and processors. */
    private boolean scan(List<String> lines, String path) throws IOException {
        boolean whole = false;
        m_store.syms.clear();
        for (int i = 0; i < lines.size(); i++) {
            Trace.Rec r;
            try { r = Trace.parse(lines.get(i)); } catch (RuntimeException e) {
                throw new IOException(path + ":" + (i + 1) + ": " + e.getMessage());
            }
            if (r == null) continue;
            if (r.sym) m_store.syms.put(r.addr, r);
            else if (r.event.equals("trace.destroy")) whole = true;
            else if (r.event.equals("trace.create") && r.args.size() > 0) m_image = r.args.get(0).text;
            if (!r.sym && r.vp >= 0) m_store.vps.add(r.vp);
        }
        return whole;
    }

    public void FileOpen(String path) throws FileNotFoundException, SecurityException, IOException, LogFileException {
        List<String> lines = load(path);
        synchronized (this) {
            newSession();
            boolean whole = scan(lines, path);
            Feed f = new Feed();
            try { for (String l : lines) f.put(l, false); } catch (InterruptedException e) { throw new IOException("interrupted"); }
            f.end();
            m_feed = f;
            if (!whole) throw new LogFileException("No trace.destroy record in " + path + ": the run is incomplete.");
        }
    }

    public void FileSetImage(String path) throws FileNotFoundException, SecurityException, IOException, LogFileException {
        List<String> lines = load(path);
        synchronized (this) {
            if (!scan(lines, path)) throw new LogFileException("No trace.destroy record in " + path + ": the run is incomplete.");
        }
    }

    public synchronized void Reset(int what) {
        m_image = null;
        m_store.syms.clear();
    }

    private void newSession() {
        if (m_run != null && m_run.alive()) m_run.kill();
        if (m_feed != null) m_feed.close();
        m_run = null; m_feed = null;
        m_store = new Store(m_store);
        m_eof = m_ackPending = m_ff = m_symsDue = false;
    }

    public String TranslatePath(String p) {
        if (p == null) return "";
        if (p.equals("~") || p.startsWith("~/")) p = System.getProperty("user.home") + p.substring(1);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < p.length(); i++) {
            char c = p.charAt(i);
            int j = i + 1;
            if (c == '$' && j < p.length()) {
                boolean brace = p.charAt(j) == '{';
                int k = brace ? j + 1 : j;
                while (k < p.length() && (Character.isLetterOrDigit(p.charAt(k)) || p.charAt(k) == '_')) k++;
                String name = p.substring(brace ? j + 1 : j, k);
                String v = name.isEmpty() ? null : System.getenv(name);
                if (v != null && (!brace || k < p.length() && p.charAt(k) == '}')) {
                    b.append(v);
                    i = brace ? k : k - 1;
                    continue;
                }
            }
            b.append(c);
        }
        return b.toString();
    }

    public String getWorkingDirectory() { return System.getProperty("user.dir"); }

    public synchronized void SetSource(String[] dirs) throws BadValueException {
        if (dirs == null || dirs.length == 0) throw new BadValueException("no source directories");
        m_srcDirs = dirs.clone();
    }

    public char[] getContents(String file) throws FileNotFoundException, IOException {
        File f = new File(TranslatePath(file));
        String[] dirs;
        synchronized (this) { dirs = m_srcDirs; }
        for (int i = 0; !f.isFile() && i < dirs.length * 2; i++) {
            File d = new File(TranslatePath(dirs[i / 2]));
            File g = i % 2 == 0 ? new File(d, file) : new File(d, new File(file).getName());
            if (g.isFile()) f = g;
        }
        if (!f.isFile()) throw new FileNotFoundException(file);
        try {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1).toCharArray();
        } catch (java.io.IOException e) {
            throw new IOException(f.getPath() + ": " + e.getMessage());
        }
    }

    public synchronized void AddObjectSymbolTable(String path) throws VTException {
        List<String> lines = load(path);
        int n = 0;
        for (String l : lines) {
            if (!l.trim().startsWith("sym ")) continue;
            try {
                Trace.Rec r = Trace.parse(l);
                m_store.syms.put(r.addr, r);
                n++;
            } catch (RuntimeException e) {
                // not a symbol record after all
            }
        }
        if (n == 0) throw new NoSymbolException("No symbol records in " + path);
    }

    // ---- recording

    public synchronized void OutputFileSet(String path, boolean create) throws SecurityException, FileNotFoundException {
        File f = new File(TranslatePath(path)).getAbsoluteFile();
        if (f.getParentFile() == null || !f.getParentFile().isDirectory()) throw new FileNotFoundException(f.getPath());
        if (f.isDirectory()) throw new SecurityException(f.getPath());
        OutputFileClose();
        m_outName = f.getPath();
        if (create && !openOut(false)) throw new SecurityException(f.getPath());
    }

    private boolean openOut(boolean append) {
        try {
            m_out = new PrintWriter(new FileWriter(m_outName, append));
        } catch (java.io.IOException e) {
            return false;
        }
        m_symsDue = true;
        return true;
    }

    public synchronized void OutputFileEnable(boolean on) throws FileNotFoundException {
        if (m_outName == null) throw new FileNotFoundException("No trace file is set.");
        if (on && m_out == null && !openOut(true)) throw new FileNotFoundException(m_outName);
        m_recording = on;
        if (m_out != null) m_out.flush();
    }

    public synchronized void OutputFileClose() {
        if (m_out != null) m_out.close();
        m_out = null;
        m_outName = null;
        m_recording = false;
    }

    public boolean OutputFileExists(String path) { return new File(TranslatePath(path)).exists(); }

    public synchronized void CacheDump(String path) throws SecurityException, FileNotFoundException {
        File f = new File(TranslatePath(path)).getAbsoluteFile();
        if (f.getParentFile() == null || !f.getParentFile().isDirectory()) throw new FileNotFoundException(f.getPath());
        try (PrintWriter w = new PrintWriter(new FileWriter(f))) {
            for (Trace.Rec s : m_store.syms.values()) w.println(s.line);
            for (Store.Ev e : m_store.alarms) {
                TemplateData t = Rules.template(e.r.rule);
                w.println("# event " + e.d.m_eventNum + ": " + (t == null ? "rule " + e.r.rule
                    : t.m_templateName + ": " + m_store.format(e, t.m_violationFormat)));
                w.println(e.r.line);
            }
        } catch (java.io.IOException e) {
            throw new SecurityException(f.getPath());
        }
    }

    // ---- the event stream

    public EventData EventGetNext(long timeout) throws EOFException, IOException, VTException {
        long deadline = System.currentTimeMillis() + timeout;
        while (true) {
            Feed f;
            synchronized (this) {
                if (m_exited) throw new BrokenConnectException("The engine has exited.");
                f = m_feed;
                if (f == null || m_eof) throw new EOFException();
                // Asking for the next event ends an alarm's hold that no EventAck ended (the alarm was analysed).
                if (m_ackPending) { m_ackPending = false; f.release(); }
            }
            Object o;
            try { o = f.take(deadline); } catch (InterruptedException e) { Thread.currentThread().interrupt(); return null; }
            synchronized (this) {
                if (f != m_feed) continue;
                if (o == null) { if (m_out != null) m_out.flush(); return null; }
                if (o == Feed.EOF) {
                    m_eof = true;
                    if (m_out != null) m_out.flush();
                    throw new EOFException();
                }
                Trace.Rec r;
                try { r = Trace.parse((String) o); } catch (RuntimeException e) {
                    if (m_run == null) throw new IOException(e.getMessage());
                    r = null;
                }
                Store.Ev e = r == null ? null : m_store.process(r, m_ff);
                if (r != null && m_recording && (e != null || r.sym)) {
                    if (m_symsDue) for (Trace.Rec s : m_store.syms.values()) m_out.println(s.line);
                    m_symsDue = false;
                    m_out.println(r.line);
                }
                if (e != null && (e.d.m_action & 1) != 0 && m_run != null && synched()) m_ackPending = true;
                else f.passed(o);
                if (e != null) return e.d;
            }
        }
    }

    public synchronized EventData EventGetCurrent() throws BadValueException {
        if (m_store.current == null) throw new BadValueException("No event yet.");
        return m_store.current.d;
    }

    public synchronized void EventAck(int how) throws OutOfScopeException, AckFailException {
        if (!m_ackPending) throw new AckFailException("No event waits for an acknowledgement.");
        m_ackPending = false;
        m_feed.release();
    }

    // ---- event queries

    private Store.Ev ev(long n) throws OutOfScopeException {
        Store.Ev e = m_store.event(n);
        if (e == null) throw new OutOfScopeException("Event " + n + " is not available.");
        return e;
    }

    private Store.Ev evArg(EventData d, int i) throws BadValueException {
        Store.Ev e = m_store.event(d.m_eventNum);
        if (e == null || i < 1 || i > e.args.length) throw new BadValueException("No argument " + i);
        return e;
    }

    public synchronized EventData EventGetData(long eventNum) throws OutOfScopeException, IOException {
        return ev(eventNum).d;
    }

    public synchronized long[] EventGetPrevMatches(int filter, int count, long lastEvent) throws BadValueException, EOFException {
        if (count <= 0) throw new BadValueException("count " + count);
        long lo = lastEvent - count + 1, hi = Math.min(lastEvent, m_store.last);
        if (lo > m_store.last || lastEvent < 1) throw new EOFException();
        long[] out = new long[count];
        int k = 0;
        for (long n = hi; n >= Math.max(lo, m_store.first); n--) {
            Store.Ev e = m_store.event(n);
            if (filter == 0 || (Trace.eventClass(e.d.m_eventName, e.d.m_objectType) & filter) != 0) out[k++] = n;
        }
        return Arrays.copyOf(out, k);
    }

    public synchronized long[] EventGetRelatedEvents(EventData d) throws BadValueException, OutOfScopeException {
        Store.Ev e = ev(d.m_eventNum);
        long[] out = new long[e.r.rel.length + 1];
        out[0] = d.m_eventNum;
        System.arraycopy(e.r.rel, 0, out, 1, e.r.rel.length);
        return out;
    }

    public synchronized Location[] EventGetLocation(EventData d) throws NoSuchObjectException, OutOfScopeException {
        if (d.m_eventNum > m_store.last || d.m_eventNum < 1) throw new NoSuchObjectException("No event " + d.m_eventNum);
        Store.Ev e = ev(d.m_eventNum);
        Location[] out = new Location[e.stack.length];
        for (int i = 0; i < out.length; i++) out[i] = m_store.location(e.stack[i]);
        return out;
    }

    public synchronized String EventGetViolationFormat(EventData d) throws BadValueException {
        Store.Ev e = m_store.event(d.m_eventNum);
        TemplateData t = e == null ? null : Rules.template(e.r.rule);
        if (t == null) throw new BadValueException("Event " + d.m_eventNum + " violates no rule.");
        return t.m_violationFormat;
    }

    public synchronized int EventGetArgType(EventData d, int i) throws BadValueException {
        return evArg(d, i).args[i - 1].type;
    }

    public synchronized int EventGetIntArg(EventData d, int i) throws BadValueException {
        return (int) evArg(d, i).args[i - 1].val;
    }

    public synchronized long EventGetLongArg(EventData d, int i) throws BadValueException {
        return evArg(d, i).args[i - 1].val;
    }

    public synchronized String EventGetStringArg(EventData d, int i) throws BadValueException {
        Store.Ev e = m_store.event(d.m_eventNum);
        return e == null ? "" : m_store.argString(e, i);
    }

    public synchronized Location AddressGetLocation(long address) { return m_store.location(address); }

    // ---- objects

    private Store.Obj obj(ObjectData k) throws NoSuchObjectException {
        Store.Obj o = m_store.find(k.m_type, k.m_seqNum);
        if (o == null) throw new NoSuchObjectException(Store.typeName(k.m_type) + " " + k.m_seqNum + " does not exist.");
        return o;
    }

    private static void checkType(int type) throws BadValueException {
        if (type != 0 && Store.typeMask(type) == 0) throw new BadValueException("object type " + type);
    }

    private boolean shown(Store.Obj o, int type, int flags) {
        return (type == 0 || o.d.m_type == type) && (!o.deleted || (flags & 2) != 0) && (o.d.m_type != -8 || (flags & 1) != 0);
    }

    public synchronized long[] ObjectGetAll(int type, int flags) throws BadValueException {
        checkType(type);
        return m_store.objs.values().stream().filter(o -> shown(o, type, flags)).mapToLong(o -> o.d.m_seqNum).toArray();
    }

    public synchronized ObjectStatistics[] ObjectGetAllByStatistic(int type, String statName, byte op, String valueText, int flags)
            throws BadValueException {
        checkType(type);
        int i = Store.statIndex(statName);
        if (i < 0 || (Store.STAT_MASK[i] & Store.typeMask(type)) == 0) throw new BadValueException("statistic " + statName);
        double v;
        try { v = Double.parseDouble(valueText.trim()); } catch (RuntimeException e) { throw new BadValueException(valueText); }
        ArrayList<ObjectStatistics> out = new ArrayList<>();
        for (Store.Obj o : m_store.objs.values()) {
            if (!shown(o, type, flags)) continue;
            long raw = m_store.statRaw(o, i);
            double x = Store.STAT_KIND[i] == -6 ? raw / 1e6 : raw;
            if (!(op == 1 ? x == v : op == 2 ? x < v : op == 3 ? x > v : op == 4 ? x >= v : op == 5 && x <= v)) continue;
            ObjectStatistics s = new ObjectStatistics();
            s.m_seqNum = o.d.m_seqNum;
            s.m_attr = m_store.statAttr(o, i);
            s.m_relations = o.rels.toArray(new Relationship[0]);
            s.m_state = m_store.stateText(o);
            out.add(s);
        }
        return out.toArray(new ObjectStatistics[0]);
    }

    public synchronized ObjectData ObjectGetData(ObjectData key) throws NoSuchObjectException, OutOfScopeException {
        Store.Obj o = obj(key);
        ObjectData d = new ObjectData(o.d.m_type, o.d.m_seqNum);
        d.m_creationEventNum = o.d.m_creationEventNum;
        d.m_objectName = o.d.m_objectName;
        d.m_variableName = o.d.m_variableName;
        d.m_variableAddress = o.d.m_variableAddress;
        d.m_displayName = m_store.label(o.d.m_type, o.d.m_seqNum);
        return d;
    }

    public synchronized String ObjectGetTypeInfo(ObjectData k) throws NoSuchObjectException { return m_store.typeInfo(obj(k)); }

    public synchronized long ObjectGetLastEvent(ObjectData k) throws NoSuchObjectException { return obj(k).lastEvent; }

    public synchronized long ObjectGetStartRoutineAddress(ObjectData k) throws NoSuchObjectException { return obj(k).startAddr; }

    public synchronized Attribute[] ObjectGetAttributes(ObjectData k) throws BadValueException, NoSuchObjectException, OutOfScopeException {
        Store.Obj o = obj(k);
        if (o.deleted) throw new NoSuchObjectException("deleted");
        int type = o.d.m_type;
        ArrayList<Attribute> a = new ArrayList<>();
        a.add(new Attribute(Store.typeName(type) + " ID", Long.toString(o.d.m_seqNum)));
        if (o.d.m_objectName != null) a.add(new Attribute("Name", o.d.m_objectName));
        if (o.d.m_variableName != null) a.add(new Attribute("Variable", o.d.m_variableName));
        if (o.d.m_variableAddress != 0) a.add(new Attribute("Address", 10, o.d.m_variableAddress, "0x" + Long.toHexString(o.d.m_variableAddress)));
        a.add(new Attribute(type == 20 && o.startAddr != 0 ? "Start Routine" : "Kind", m_store.typeInfo(o)));
        a.add(new Attribute("State", m_store.stateText(o)));
        if (type == 20 && o.vp >= 0) a.add(new Attribute("Processor", 4, o.vp, Integer.toString(o.vp)));
        if (o.creator != 0) a.add(new Attribute("Created by", m_store.label((byte) 20, o.creator)));
        StringBuilder b = new StringBuilder();
        for (Relationship r : o.rels) {
            String what = r.m_relationType == 1 || r.m_relationType == 16 ? "waiting: " : r.m_relationType == 8 ? "blocked on: "
                : r.m_relationType == 32 ? "holds: " : "held by: ";
            b.append(b.length() > 0 ? "\n" : "").append(what).append(m_store.label(r.m_type, r.m_seqNum));
        }
        if (b.length() > 0) a.add(new Attribute("Relations", b.toString()));
        return a.toArray(new Attribute[0]);
    }

    public synchronized Attribute[] ObjectGetStats(ObjectData k) throws NoSuchObjectException, OutOfScopeException {
        Store.Obj o = obj(k);
        int tm = Store.typeMask(o.d.m_type);
        ArrayList<Attribute> a = new ArrayList<>();
        for (int i = 0; i < Store.STAT.length; i++)
            if ((Store.STAT_MASK[i] & m_store.statOpts[i] & tm) != 0) a.add(m_store.statAttr(o, i));
        return a.toArray(new Attribute[0]);
    }

    public synchronized Relationship[] ObjectGetRelations(ObjectData k, int mask) throws NoSuchObjectException {
        return obj(k).rels.stream().filter(r -> (r.m_relationType & mask) != 0).toArray(Relationship[]::new);
    }

    // ---- statistics and profiles

    private static int stat(String name) throws BadValueException {
        int i = Store.statIndex(name);
        if (i < 0) throw new BadValueException("statistic " + name);
        return i;
    }

    public String[] ObjectGetStatisticNames(int type, int flags) throws BadValueException {
        checkType(type);
        ArrayList<String> out = new ArrayList<>();
        for (int i = 0; i < Store.STAT.length; i++)
            if (type == 0 || (Store.STAT_MASK[i] & Store.typeMask(type)) != 0) out.add(Store.STAT[i]);
        return out.toArray(new String[0]);
    }

    public long[] ObjectGetStatisticFlags() {
        long[] f = new long[Store.STAT.length];
        for (int i = 0; i < f.length; i++) f[i] = Store.STAT_DEF[i] | Store.STAT_MASK[i];
        return f;
    }

    public long ObjectGetStatisticHelpID(String statName) {
        int i = Store.statIndex(statName);
        return i < 0 ? -1 : 1700 + i;
    }

    public synchronized void ObjectSetStatisticOptions(int type, String statName, int flags) throws BadValueException {
        int i = stat(statName);
        checkType(type);
        int tm = Store.typeMask(type);
        if (type == 0) m_store.statOpts[i] = flags;
        else if ((flags & 1) != 0) m_store.statOpts[i] |= tm;
        else m_store.statOpts[i] &= ~tm;
    }

    public synchronized void ObjectSetStatisticInterval(String statName, int interval) throws BadValueException {
        if (interval < 0) throw new BadValueException("interval " + interval);
        m_store.interval[stat(statName)] = interval;
    }

    public synchronized void ObjectSetStatisticThreshold(String statName, long threshold) {
        int i = Store.statIndex(statName);
        if (i >= 0) m_store.threshold[i] = threshold;
    }

    public synchronized void ProfileEnable(String what, int mask) throws BadValueException {
        if (what.equals("All")) Arrays.fill(m_store.profOn, mask != 0);
        else m_store.profOn[stat(what)] = mask != 0;
    }

    public ProfileBucket[] ProfileGet(String statName) throws VTException { return profile(statName, null); }

    public ProfileBucket[] ProfileGetByObject(String statName, ObjectData o) throws VTException { return profile(statName, o); }

    /** A statistic summed (or maximised) per code location, largest first; values in seconds for times. */
    private synchronized ProfileBucket[] profile(String statName, ObjectData only) throws BadValueException {
        int i = stat(statName);
        if (!m_store.profOn[i]) return new ProfileBucket[0];
        boolean max = statName.endsWith(", max"), time = Store.STAT_KIND[i] == -6;
        TreeMap<Long, double[]> by = new TreeMap<>();
        for (Map.Entry<String, double[]> e : m_store.prof.entrySet()) {
            String[] k = e.getKey().split(" ");
            if (Integer.parseInt(k[0]) != i) continue;
            if (only != null && (Byte.parseByte(k[2]) != only.m_type || Long.parseLong(k[3]) != only.m_seqNum)) continue;
            double[] b = by.computeIfAbsent(Long.parseLong(k[1]), x -> new double[1]);
            b[0] = max ? Math.max(b[0], e.getValue()[0]) : b[0] + e.getValue()[0];
        }
        ArrayList<ProfileBucket> out = new ArrayList<>();
        for (Map.Entry<Long, double[]> e : by.entrySet()) {
            double raw = e.getValue()[0];
            if ((time ? raw / 10 : raw) < m_store.threshold[i]) continue;
            out.add(new ProfileBucket(time ? raw / 1e6 : raw, new long[] {e.getKey()}, m_store.location(e.getKey()).m_name,
                only == null ? -1 : only.m_seqNum, only == null ? 0 : only.m_type));
        }
        out.sort((a, b) -> Double.compare(b.m_value, a.m_value));
        return out.toArray(new ProfileBucket[0]);
    }

    public synchronized long[] SummaryGet(int what, int flags) throws BadValueException {
        if (what != 32) throw new BadValueException("summary " + what);
        long[] s = new long[14];
        int[] types = {20, 18, 19, 22, 21, -8};
        for (Store.Obj o : m_store.objs.values()) {
            for (int i = 0; i < types.length; i++) if (o.d.m_type == types[i]) s[1 + i]++;
            if (o.deleted) s[7]++;
        }
        s[0] = m_store.last;
        s[8] = m_store.alarms.size();
        s[9] = m_store.events.isEmpty() ? 0 : m_store.events.get(0).d.m_time;
        s[10] = m_store.lastTime;
        s[11] = m_run != null && m_run.alive() ? m_run.m_proc.pid() : 0;
        s[12] = m_store.vps.isEmpty() ? (m_store.last > 0 ? 1 : 0) : m_store.vps.size();
        String gdb = which("gdb");
        try {
            s[13] = gdb != null && (((Integer) Files.getAttribute(new File(gdb).toPath(), "unix:mode")) & 04000) != 0 ? 1 : 0;
        } catch (Exception e) {
            s[13] = 0;
        }
        return s;
    }

    private static String which(String prog) {
        for (String d : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator))
            if (new File(d, prog).canExecute()) return new File(d, prog).getPath();
        return null;
    }

    public synchronized VPRuntime[] VPRuntimeGet() {
        TreeMap<Long, Long> run = new TreeMap<>(m_store.vpRun);
        for (Store.Obj o : m_store.objs.values())
            if (o.runStart >= 0) run.merge((long) (o.runVp + 1) << 40 | o.d.m_seqNum, m_store.lastTime - o.runStart, Long::sum);
        ArrayList<VPRuntime> out = new ArrayList<>();
        for (Map.Entry<Long, Long> e : run.entrySet())
            out.add(new VPRuntime((short) ((e.getKey() >> 40) - 1), e.getKey() & ((1L << 40) - 1), e.getValue() / 1e6));
        return out.toArray(new VPRuntime[0]);
    }

    /** 1: thread creation and exit also count as state transitions (0x100), for the Thread Transitions view. */
    public synchronized void WarpSetOptions(int opt) { m_store.warp = opt != 0; }

    public synchronized WarpData WarpGetCurrent() {
        WarpData w = new WarpData();
        w.m_threadData = m_store.objs.values().stream().filter(o -> o.d.m_type == 20)
            .map(o -> new WarpData.ThreadState(o.d.m_seqNum, o.deleted ? 6 : o.state)).toArray(WarpData.ThreadState[]::new);
        return w;
    }

    private static boolean glob(String pat, String s) {
        if (pat == null || pat.isEmpty() || pat.equals("*")) return true;
        StringBuilder b = new StringBuilder();
        for (char c : pat.toCharArray()) b.append(c == '*' ? ".*" : c == '?' ? "." : java.util.regex.Pattern.quote("" + c));
        return s.matches(b.toString());
    }

    public synchronized String[] SymbolFind(int kind, String namePattern, String library, String filePattern) throws BadValueException {
        TreeMap<String, TreeMap<String, TreeSet<String>>> tree = new TreeMap<>();
        for (Trace.Rec s : m_store.syms.values())
            if (glob(library, s.lib) && glob(filePattern, s.file) && (kind == 25 || glob(namePattern, s.func)))
                tree.computeIfAbsent(s.lib, k -> new TreeMap<>()).computeIfAbsent(s.file.isEmpty() ? "(no file)" : s.file, k -> new TreeSet<>()).add(s.func);
        if (kind == 25) return tree.keySet().toArray(new String[0]);
        if (kind != 6) throw new BadValueException("symbol kind " + kind);
        if (tree.isEmpty()) return new String[0];
        ArrayList<String> out = new ArrayList<>();
        out.add("Symbols");
        tree.forEach((lib, files) -> {
            out.add(" " + lib);
            files.forEach((file, funcs) -> {
                out.add("  " + file);
                for (String fn : funcs) out.add("   " + fn);
            });
        });
        return out.toArray(new String[0]);
    }

    // ---- rules (the calls RuleSetupDialog uses)

    public TemplateData[] RuleGetTemplates() { return Rules.TEMPLATES.clone(); }

    public TemplateData RuleGetTemplate(int templateId) { return Rules.template(templateId); }

    public void RuleSetAll(Rule[] rules) { m_rules.setAll(rules); }

    public synchronized void RuleSuppress(int ruleNum, long atEvent, boolean report) {
        Store.Ev e = atEvent == 0 ? null : m_store.event(atEvent);
        m_rules.suppress(ruleNum, atEvent == 0 ? -1 : e != null && e.r.stack.length > 0 ? e.r.stack[0] : 0, report);
    }

    public void RuleSuppressTemplate(int templateId) { m_rules.suppressTemplate(templateId); }

    public void RuleResetSuppressed() { m_rules.reset(); }

    // ---- running a program

    public synchronized void ProcessSetImage(String program) throws VTException {
        File f = new File(TranslatePath(program)).getAbsoluteFile();
        if (!f.isFile() || !f.canExecute()) throw new FileNotFoundException(f.getPath());
        m_image = f.getPath();
    }

    public synchronized void ProcessSetWorkingDir(String dir) throws FileNotFoundException, SecurityException {
        File f = new File(TranslatePath(dir)).getAbsoluteFile();
        if (!f.isDirectory()) throw new FileNotFoundException(f.getPath());
        if (!f.canRead() || !f.canExecute()) throw new SecurityException(f.getPath());
        m_wd = f;
    }

    public synchronized void ProcessEnableEvents(int classMask) throws VTException { m_store.classMask = classMask; }

    public synchronized void ProcessEnableSynchEvents(int mask) throws VTException {
        m_synch = mask != 0;
        if (!m_synch && m_feed != null) { m_ackPending = false; m_feed.release(); }
    }

    public synchronized void ProcessSetCollectedCalls(int depth) throws VTException {
        if (depth < 0) throw new NoReadException("call depth " + depth);
        m_store.depth = depth;
    }

    public synchronized void ProcessSetDiskBufferSize(int mb) throws VTException {
        if (mb < 0) throw new NoWriteException("buffer size " + mb);
        m_diskMb = mb == 0 ? 4 : mb;
    }

    public synchronized void SetCacheSize(int events) { if (events > 0) m_store.cacheSize = events; }

    public synchronized void ProcessSetWindow(int x, int y) { m_winX = x; m_winY = y; }

    public synchronized void ProcessInit(String[] argv, String[] envp) throws VTException {
        if (m_image == null) throw new ProcessException("No program is set.");
        if (m_exited) throw new BrokenConnectException("The engine has exited.");
        newSession();
    }

    /** Returns once the program has written its first line or its output has ended; ProcessTerminate may end the wait. */
    public synchronized void ProcessStart(String[] argv, String[] envp) throws VTException {
        if (m_image == null) throw new ProcessException("No program is set.");
        if (m_feed != null) newSession();
        machineCpus();
        ArrayList<String> cmd = new ArrayList<>();
        cmd.add(m_rules.detailedOn() && upToDate() ? m_image + ".vt" : m_image);
        for (String a : argv == null ? new String[0] : argv) if (a != null) cmd.add(a);
        HashMap<String, String> env = new HashMap<>();
        for (String e : envp == null ? new String[0] : envp)
            if (e != null && e.indexOf('=') > 0) env.put(e.substring(0, e.indexOf('=')), e.substring(e.indexOf('=') + 1));
        Feed f = new Feed();
        f.m_limit = m_diskMb * 1048576L;
        try {
            m_run = new Runner(cmd, env, m_wd != null ? m_wd : new File(getWorkingDirectory()), f, m_image, this);
        } catch (java.io.IOException e) {
            throw new ProcessException(m_image + ": " + e.getMessage());
        }
        m_feed = f;
        // wait() lets go of the lock, so that ProcessTerminate can end the program meanwhile.
        for (Runner run = m_run; run.m_starting; ) try { wait(50); } catch (InterruptedException e) { break; }
    }

    /** A run or attach counts this machine's processors from its first event. */
    private void machineCpus() {
        for (int i = 0; i < Runtime.getRuntime().availableProcessors(); i++) m_store.vps.add(i);
    }

    public synchronized void ProcessTerminate() throws ProcessException {
        if (m_run == null || !m_run.alive()) throw new ProcessException("No program is running.");
        m_run.kill();
        m_ackPending = false;
        m_feed.release();
    }

    /** A snapshot of the process's threads from /proc, then NYIException (no live attach here). */
    public synchronized void ProcessAttach(int pid) throws VTException {
        File p = new File("/proc/" + pid), tasks = new File(p, "task");
        if (pid <= 0 || !p.isDirectory()) throw new NoSuchPidException("No process " + pid);
        String exe;
        try { exe = Files.readSymbolicLink(new File(p, "exe").toPath()).toString(); } catch (Exception e) {
            exe = m_image != null ? m_image : read(new File(p, "comm"));
        }
        String[] ids = tasks.list();
        if (ids == null) throw new InvalidDataException("Cannot read " + tasks);
        Arrays.sort(ids, Comparator.comparingLong(Long::parseLong));
        newSession();
        machineCpus();
        ArrayList<String> lines = new ArrayList<>();
        lines.add("0 0 trace.create 0 0 arg=1:" + Trace.quote(exe));
        for (int i = 0; i < ids.length; i++) {
            String st = read(new File(tasks, ids[i] + "/status")), name = read(new File(tasks, ids[i] + "/comm")).trim();
            int k = st.indexOf("State:");
            char c = k < 0 ? '?' : st.substring(k + 6).trim().charAt(0);
            int state = c == 'R' ? 0 : c == 'D' ? 2 : c == 'S' || c == 'I' ? 4 : c == 'T' || c == 't' ? 5 : c == 'Z' || c == 'X' ? 6 : 1;
            lines.add("0 0 thread.create 20 " + (i + 1) + " name=" + Trace.quote(name.isEmpty() ? ids[i] : name)
                + " state=" + state + " arg=1:" + Trace.quote("LWP " + ids[i]));
        }
        for (String l : lines) m_store.process(Trace.parse(l), false);
        m_feed = new Feed();
        m_feed.end();
        throw new NYIException("Attach snapshot of process " + pid + " taken (" + ids.length + " threads).");
    }

    private static String read(File f) {
        try { return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1); } catch (Exception e) { return ""; }
    }

    public synchronized int ProcessDisplayDebug(int flags) throws ProcessException {
        if (m_run == null || !m_run.alive()) throw new ProcessException("No program is running.");
        ArrayList<String> cmd = new ArrayList<>();
        String term = ProcessGetTerminalEmulator().trim();
        if (!term.isEmpty()) {
            cmd.addAll(Arrays.asList(term.split("\\s+")));
            if (term.endsWith("xterm") && m_winX >= 0) { cmd.add("-geometry"); cmd.add("+" + m_winX + "+" + m_winY); }
            cmd.add("-e");
        }
        cmd.add("gdb");
        if ((flags & 4) != 0 && !term.isEmpty()) cmd.add("-tui");
        cmd.add("-p");
        cmd.add(Long.toString(m_run.m_proc.pid()));
        try {
            new ProcessBuilder(cmd).inheritIO().start();
        } catch (java.io.IOException e) {
            throw new ProcessException("Cannot start the debugger: " + e.getMessage());
        }
        return 1;
    }

    public String ProcessGetEnv(String name) {
        String v = System.getenv(name);
        return v == null ? "" : v;
    }

    public String ProcessGetTerminalEmulator() { return ProcessGetEnv("VT_TERMINAL"); }

    public synchronized void ProcessStartFastForward(int a, int b) throws VTException {
        if (m_ff) throw new AckFailException("A fast forward is under way.");
        if (m_run == null || !m_run.alive()) throw new ProcessException("No program is running.");
        m_ff = true;
        m_ackPending = false;
        m_feed.release();
    }

    public synchronized void ProcessStopFastForward(int classMask, int synch) throws VTException {
        if (!m_ff) throw new BadValueException("No fast forward is under way.");
        m_ff = false;
        m_store.classMask = classMask;
        m_synch = synch != 0;
    }

    public synchronized void VTServerExit() throws VTException {
        if (m_exited) throw new BrokenConnectException("The engine has exited.");
        m_exited = true;
        if (m_run != null && m_run.alive()) m_run.kill();
        if (m_inst != null && m_inst.alive()) m_inst.kill();
        if (m_feed != null) m_feed.close();
        OutputFileClose();
    }

    // ---- instrumentation (stand-in: the default command copies the image to <image>.vt)

    private boolean upToDate() {
        File v = new File(m_image + ".vt");
        return v.isFile() && v.lastModified() >= new File(m_image).lastModified();
    }

    public synchronized boolean ProcessNeedsInstrumentation() throws VTException {
        return m_image != null && m_rules.detailedOn() && !upToDate();
    }

    public synchronized boolean ProcessAlreadyInstrumented() throws VTException {
        return m_image != null && new File(m_image + ".vt").isFile();
    }

    public synchronized String ProcessGetDefaultInstrumentation() throws VTException {
        if (m_image == null) throw new ProcessException("No program is set.");
        String q = "'" + m_image.replace("'", "'\\''") + "'";
        return "cp " + q + " " + q + ".vt && echo Instrumented copy written to " + q + ".vt";
    }

    public synchronized String ProcessGetPreviousInstrumentation() throws VTException {
        String c = m_prevInst.get(m_image);
        return c != null ? c : ProcessGetDefaultInstrumentation();
    }

    /** Starts the instrumentation command through /bin/sh in the run's working directory, VT_IMAGE set to the image. */
    public synchronized void ProcessInstrument(String command) throws VTException {
        if (m_image == null) throw new ProcessException("No program is set.");
        if (m_inst != null && m_inst.alive()) throw new BadValueException("Instrumentation is already running.");
        File dir = m_wd != null ? m_wd : new File(m_image).getParentFile();
        m_instOut = new LinkedBlockingQueue<>();
        m_instDone = false;
        try {
            m_inst = new Runner(command, dir, Collections.singletonMap("VT_IMAGE", m_image), m_instOut);
        } catch (java.io.IOException e) {
            throw new ProcessException(command + ": " + e.getMessage());
        }
        m_prevInst.put(m_image, command);
    }

    public String ProcessGetInstrumentOutput() throws BadValueException, ProcessException, IOException {
        LinkedBlockingQueue<String> q;
        synchronized (this) {
            if (m_instOut == null) throw new BadValueException("Attempt to get instrumentation output before instrumentation is started");
            if (m_instDone) return "";
            q = m_instOut;
        }
        try {
            String s = q.take();
            if (s.isEmpty()) synchronized (this) { if (q == m_instOut) m_instDone = true; }
            return s;
        } catch (InterruptedException e) {
            throw new IOException("interrupted");
        }
    }

    public void ProcessInstrumentFinish() throws BadValueException, BrokenConnectException, ProcessException {
        Runner r;
        synchronized (this) {
            if (m_inst == null) throw new BadValueException("Instrumentation was not started.");
            r = m_inst;
        }
        int rc;
        try { rc = r.m_proc.waitFor(); } catch (InterruptedException e) { throw new BrokenConnectException("interrupted"); }
        if (r.m_terminated) throw new BrokenConnectException("Instrumentation was interrupted.");
        if (rc != 0) throw new ProcessException("The instrumentation command failed (exit status " + rc + ").");
    }

    public synchronized void ProcessInstrumentInterrupt() throws BadValueException {
        if (m_inst == null) throw new BadValueException("Instrumentation was not started.");
        m_inst.kill();
    }
}
