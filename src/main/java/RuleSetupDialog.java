/*
 * Keeps the numbered rule list. It loads the list from the rule file when built, hands it to the
 * engine whole through RuleSetAll, and writes it back in saveDefaultRuleFile. The dialog edits
 * copies in m_edit. OK copies them back into the same Rule objects and slots, so rule numbers and
 * object identity stay the same. Other windows get the single instance through getInstance() to
 * suppress rules, to switch the Detailed-analysis rules with cache/recall of their state, and to
 * check rules against the loaded program's symbols. Every change is sent to the engine again in
 * full.
 */
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.Rule;
import com.dec.vt.lib.TemplateData;
import com.dec.vt.lib.Value;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StreamTokenizer;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Setup > Rules: the user's rules, each an instance of one of the engine's rule templates with its
 * arguments, its actions and whether it is enabled. getRules() is indexed by the rule number the
 * engine writes into EventData.m_violatedRule (0 unused; a deleted rule leaves a null slot).
 * The rules live in the per-user rule file ~/.vtrules, one rule a line:
 *   # comment
 *   <template Class.Name> "<rule name>" on|off <actions> ["<argument>" ...]
 * <actions> is none, or alarm, record, stoprecord, dump joined by ','. Example:
 *   "Program.Call" "Calls of worker" on alarm,dump "worker" "phil"
 */
public class RuleSetupDialog extends Dialog
{
	/**
	 * ACTION_WORDS, ACTION_LABELS and ACTION_BITS are parallel arrays: entry i pairs a file word,
	 * a checkbox label and a bit of Rule.m_actions. For example, "dump" goes with 0x200.
	 */
	static final String[] ACTION_WORDS = {"alarm", "record", "stoprecord", "dump"};
	static final String[] ACTION_LABELS = {"Alarm", "Start trace recording", "Stop trace recording",
		"Save alarms in a file"};
	static final int[] ACTION_BITS = {1, 2, 4, 0x200};

	/**
	 * Set by the constructor, so getInstance() returns null until a dialog is built and then
	 * returns the most recent one.
	 */
	private static RuleSetupDialog m_instance;
	private EventDB m_eventDB;
	private TemplateData[] m_templates;
	/**
	 * Slot 0 always holds null, so the index of a rule is its number. A deleted rule stays as a
	 * null slot, so the numbers after it do not shift.
	 */
	private Vector m_rules = new Vector();
	/**
	 * Copies of m_rules with the same indexing. They are rebuilt by each show() and thrown away
	 * unless OK is pressed.
	 */
	private Vector m_edit;
	/**
	 * Null means no state is cached. Recall uses the cached value once and then clears it.
	 */
	private Boolean m_cachedDataProtection;
	private String m_ruleFile = System.getProperty("user.home") + File.separatorChar + ".vtrules";

	/**
	 * Maps each list row to its m_edit index, because null slots have no row. For example, m_edit
	 * [null, A, null, C] gives rows 0→1 and 1→3.
	 */
	private Vector m_listIdx = new Vector();
	/**
	 * The m_edit index of the rule in the editor. 0 means none, and then the fields are empty and
	 * disabled.
	 */
	private int m_sel;
	/**
	 * One panel per parameter of the shown rule's template, in the same order as m_paramNames.
	 */
	private TemplateArgPanel[] m_argPanels = new TemplateArgPanel[0];

	List ruleList = new List(12);
	Choice templateChoice = new Choice();
	Button newButton = new Button("New");
	Button deleteButton = new Button("Delete");
	Label templateLabel = new Label();
	Label descriptionLabel = new Label();
	TextField nameField = new TextField(30);
	Checkbox enabledCheckbox = new Checkbox("Enabled");
	Checkbox[] actionCheckboxes = new Checkbox[ACTION_LABELS.length];
	Panel argsPanel = new Panel();
	Button okButton = new Button("OK");
	Button cancelButton = new Button("   Cancel    ");
	Button helpButton = new Button("Help");

	public RuleSetupDialog(Frame parent)
	{
		super(parent, true);
		m_instance = this;
		m_eventDB = ProgramModel.getEventDB();
		m_templates = m_eventDB.RuleGetTemplates();
		// Slot 0 is reserved before loading, so the first rule from the file becomes number 1.
		// pushRules then gives the engine the loaded set at once, before the dialog is ever shown.
		m_rules.addElement(null);
		loadRuleFile();
		pushRules();

		setLayout(new GridBagLayout());
		setVisible(false);
		setFont(Util.getDefaultFont());
		setBackground(ColorDatabase.getInstance().getBackground());
		setForeground(ColorDatabase.getInstance().getForeground());
		ruleList.setBackground(ColorDatabase.getInstance().getTableBackground());
		ruleList.setForeground(ColorDatabase.getInstance().getTableForeground());

		Panel left = new Panel(new GridBagLayout());
		place(left, new Label("Rules"), 0, 0, 3, 0, GridBagConstraints.NONE, new Insets(0, 0, 2, 0));
		place(left, ruleList, 0, 1, 3, 1.0, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0));
		for (int i = 0; i < m_templates.length; i++)
			templateChoice.add(m_templates[i].m_templateName);
		place(left, templateChoice, 0, 2, 1, 1.0, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5));
		place(left, newButton, 1, 2, 1, 0, GridBagConstraints.NONE, new Insets(0, 0, 0, 5));
		place(left, deleteButton, 2, 2, 1, 0, GridBagConstraints.NONE, new Insets(0, 0, 0, 0));
		place(this, left, 0, 0, 1, 1.0, GridBagConstraints.BOTH, new Insets(10, 10, 0, 10));

		VTBorderPanel right = new VTBorderPanel();
		right.setLayout(new GridBagLayout());
		templateLabel.setFont(Util.getBoldFont());
		place(right, templateLabel, 0, 0, 2, 1.0, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5));
		place(right, descriptionLabel, 0, 1, 2, 1.0, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5));
		place(right, new Label("Name"), 0, 2, 1, 0, GridBagConstraints.NONE, new Insets(0, 5, 0, 5));
		place(right, nameField, 1, 2, 1, 1.0, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5));
		place(right, enabledCheckbox, 0, 3, 2, 0, GridBagConstraints.NONE, new Insets(5, 5, 0, 5));
		place(right, new Label("Actions"), 0, 4, 2, 0, GridBagConstraints.NONE, new Insets(5, 5, 0, 5));
		for (int i = 0; i < actionCheckboxes.length; i++) {
			actionCheckboxes[i] = new Checkbox(ACTION_LABELS[i]);
			place(right, actionCheckboxes[i], 0, 5 + i, 2, 0, GridBagConstraints.NONE, new Insets(0, 20, 0, 5));
		}
		place(right, new Label("Arguments"), 0, 9, 2, 0, GridBagConstraints.NONE, new Insets(5, 5, 0, 5));
		argsPanel.setLayout(new GridBagLayout());
		place(right, argsPanel, 0, 10, 2, 1.0, GridBagConstraints.HORIZONTAL, new Insets(0, 20, 5, 5));
		place(this, right, 1, 0, 1, 1.0, GridBagConstraints.BOTH, new Insets(10, 0, 0, 10));

		place(this, new ButtonPanel(50, okButton, cancelButton, helpButton), 0, 1, 2, 0,
			GridBagConstraints.NONE, new Insets(10, 10, 10, 10));
		setTitle("Rules");

		addWindowListener(new SymWindow(this));
		SymAction lSymAction = new SymAction();
		okButton.addActionListener(lSymAction);
		cancelButton.addActionListener(lSymAction);
		helpButton.addActionListener(lSymAction);
		newButton.addActionListener(lSymAction);
		deleteButton.addActionListener(lSymAction);
		ruleList.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				ruleList_ItemStateChanged(event);
			}
		});
		enabledCheckbox.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				// The checkbox is disabled while no rule is selected, so m_sel is not 0 when this
				// runs.
				if (enabledCheckbox.getState())
					checkTakesEffectLater(getTemplateForRule(editRule(m_sel)));
			}
		});
	}

	public static RuleSetupDialog getInstance()
	{
		return m_instance;
	}

	/**
	 * Only components that fill BOTH ways get vertical weight, so the rule list and the panels
	 * around it take any extra height. ButtonPanels are centred and everything else is anchored
	 * west.
	 */
	private static void place(Container p, Component c, int x, int y, int w, double weight, int fill, Insets in)
	{
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = w;
		gbc.weightx = weight;
		gbc.weighty = fill == GridBagConstraints.BOTH ? 1.0 : 0.0;
		gbc.fill = fill;
		gbc.anchor = c instanceof ButtonPanel ? GridBagConstraints.CENTER : GridBagConstraints.WEST;
		gbc.insets = in;
		((GridBagLayout)p.getLayout()).setConstraints(c, gbc);
		p.add(c);
	}

	// ---------------------------------------------------------------- rules and the engine

	public Vector getRules()
	{
		return m_rules;
	}

	/**
	 * Looks in the template list fetched at construction first and asks the engine only for ids
	 * not in that list.
	 */
	public TemplateData getTemplateForRule(Rule rule)
	{
		for (int i = 0; i < m_templates.length; i++)
			if (m_templates[i].m_templateId == rule.m_templateId)
				return m_templates[i];
		return m_eventDB.RuleGetTemplate(rule.m_templateId);
	}

	/**
	 * Compares by identity. It returns 0 for a rule that is not in the list or whose slot was
	 * deleted.
	 */
	private int ruleNumber(Rule rule)
	{
		for (int i = 1; i < m_rules.size(); i++)
			if (m_rules.elementAt(i) == rule)
				return i;
		return 0;
	}

	private void pushRules()
	{
		// The array keeps slot 0 and the null slots, so each rule's position is its number.
		Rule[] all = new Rule[m_rules.size()];
		m_rules.copyInto(all);
		m_eventDB.RuleSetAll(all);
	}

	/** For the rest of this run. dontShow false: still reported as an event, but with no alarm. */
	public void suppressRule(Rule rule, EventData where, boolean dontShow)
	{
		// An unknown rule (number 0) is ignored. The event number is passed only when dontShow is
		// set and an event is given; otherwise 0 is passed.
		int n = ruleNumber(rule);
		if (n != 0)
			m_eventDB.RuleSuppress(n, dontShow && where != null ? where.m_eventNum : 0, !dontShow);
	}

	public void suppressTemplate(int templateId)
	{
		m_eventDB.RuleSuppressTemplate(templateId);
	}

	public void resetSuppressedRules()
	{
		m_eventDB.RuleResetSuppressed();
	}

	/** The "unguarded data" rules (templates that need Detailed analysis) follow on. */
	public void enableUnguardedDataRule(boolean on)
	{
		// Every rule whose template needs Detailed analysis is switched.
		boolean found = false;
		for (int i = 1; i < m_rules.size(); i++) {
			Rule r = (Rule) m_rules.elementAt(i);
			if (r != null && getTemplateForRule(r).m_detailed) {
				r.m_enabled = on;
				found = true;
			}
		}
		// Runs only when turning on and no such rule exists. It appends one new rule, for the
		// first Detailed template only, since found stops the loop.
		for (int i = 0; on && !found && i < m_templates.length; i++)
			if (m_templates[i].m_detailed) {
				m_rules.addElement(newRule(m_templates[i], true));
				found = true;
			}
		pushRules();
	}

	public boolean unguardedDataIsOn()
	{
		for (int i = 1; i < m_rules.size(); i++) {
			Rule r = (Rule) m_rules.elementAt(i);
			if (r != null && r.m_enabled && getTemplateForRule(r).m_detailed)
				return true;
		}
		return false;
	}

	public void cacheDataProtectionState()
	{
		m_cachedDataProtection = Boolean.valueOf(unguardedDataIsOn());
	}

	public void recallDataProtectionState()
	{
		if (m_cachedDataProtection == null)
			return;
		// Undoes any forced setting. Clearing the cache afterwards makes a second recall do
		// nothing.
		enableUnguardedDataRule(m_cachedDataProtection.booleanValue());
		m_cachedDataProtection = null;
	}

	/** The number of enabled rules whose function or library does not resolve in the program now set. */
	public int validateRulesByTable()
	{
		int invalid = 0;
		for (int i = 1; i < m_rules.size(); i++) {
			Rule r = (Rule) m_rules.elementAt(i);
			if (r == null || !r.m_enabled)
				continue;
			String[] names = getTemplateForRule(r).m_paramNames;
			// An empty or "*" argument is not checked. A function argument is looked up together
			// with the next argument when that parameter is a library. For example,
			// {"Function","Library"} with {"foo","libx"} calls resolves(6, "foo", "libx"), and
			// then "libx" is checked again on its own. The break counts each rule at most once.
			for (int j = 0; j < names.length; j++) {
				String v = argText(r, j);
				if (v.length() == 0 || v.equals("*"))
					continue;
				boolean ok = true;
				if (isFunction(names, j))
					ok = resolves(6, v, j + 1 < names.length && isLibrary(names[j + 1]) ? argText(r, j + 1) : "");
				else if (isLibrary(names[j]))
					ok = resolves(25, v, "");
				if (!ok) {
					invalid++;
					break;
				}
			}
		}
		return invalid;
	}

	private boolean resolves(int kind, String name, String lib)
	{
		try {
			// Kind 25 searches with "*" as the name and an empty library becomes "*". The search
			// result is then filtered by exact, trimmed name match. A BadValueException counts as
			// not resolved.
			String[] found = m_eventDB.SymbolFind(kind, kind == 25 ? "*" : name,
				lib.length() == 0 ? "*" : lib, "*");
			for (int i = 0; i < found.length; i++)
				if (found[i].trim().equals(name))
					return true;
		} catch (BadValueException e) {
		}
		return false;
	}

	public boolean needLogFile()
	{
		for (int i = 1; i < m_rules.size(); i++) {
			Rule r = (Rule) m_rules.elementAt(i);
			// Bit 2 is the "record" action (ACTION_BITS[1]).
			if (r != null && r.m_enabled && (r.m_actions & 2) != 0)
				return true;
		}
		return false;
	}

	private static String argText(Rule r, int i)
	{
		// Gives "" for no argument array, an index past its end, a null Value, or a Value whose
		// text is null. Callers can then test length() without null checks.
		return r.m_args == null || i >= r.m_args.length || r.m_args[i] == null || r.m_args[i].toString() == null
			? "" : r.m_args[i].toString();
	}

	private static boolean isFunction(String[] names, int i)
	{
		// Parameters are classed by their names, without regard to case. "librar" matches both
		// "library" and "libraries".
		return names[i].toLowerCase().indexOf("function") >= 0;
	}

	private static boolean isLibrary(String name)
	{
		return name.toLowerCase().indexOf("librar") >= 0;
	}

	private static Rule newRule(TemplateData t, boolean enabled)
	{
		// A new rule is named after its template, has the alarm action (bit 1) and starts with
		// every argument null.
		return new Rule(t.m_templateId, t.m_templateName, 1,
			enabled, new Value[t.m_paramNames.length]);
	}

	private static Rule copyRule(Rule from, Rule to)
	{
		// The argument array is cloned, so editing a copy never changes the array of the original.
		// The Value objects in it are shared.
		Value[] args = from.m_args == null ? null : from.m_args.clone();
		if (to == null)
			return new Rule(from.m_templateId, from.m_name, from.m_actions, from.m_enabled, args);
		// Filling in an existing object, rather than making a new one, keeps its identity, which
		// ruleNumber depends on.
		to.m_templateId = from.m_templateId;
		to.m_name = from.m_name;
		to.m_actions = from.m_actions;
		to.m_enabled = from.m_enabled;
		to.m_args = args;
		return to;
	}

	// ---------------------------------------------------------------- the rule file

	/** With no rule file, one rule a template; the Detailed-analysis ones start off. */
	private void loadRuleFile()
	{
		File f = new File(m_ruleFile);
		if (!f.exists()) {
			// Default rules are appended after slot 0, one per template, enabled unless the
			// template needs Detailed analysis.
			for (int i = 0; i < m_templates.length; i++)
				m_rules.addElement(newRule(m_templates[i], !m_templates[i].m_detailed));
			return;
		}
		String error = null;
		int errorLine = 0;
		try (BufferedReader in = new BufferedReader(new FileReader(f))) {
			StreamTokenizer st = new StreamTokenizer(in);
			// Characters 33 to 255 form words, anything up to a space separates them, and '"'
			// quotes text that may hold spaces. Text from '#' to the end of the line is ignored.
			// Ends of lines are tokens, so each line is one rule.
			st.resetSyntax();
			st.wordChars(33, 255);
			st.whitespaceChars(0, ' ');
			st.quoteChar('"');
			st.commentChar('#');
			st.eolIsSignificant(true);
			Vector words = new Vector();
			int line = 0;
			do {
				st.nextToken();
				// The line number is taken from the first token, so an error is reported at the
				// line where the rule starts.
				if (st.ttype == StreamTokenizer.TT_WORD || st.ttype == '"') {
					if (words.isEmpty())
						line = st.lineno();
					words.addElement(st.sval);
				} else if (!words.isEmpty()) {
					String e = parseRule(words);
					if (e != null && error == null) {
						error = e;
						errorLine = line;
					}
					words.removeAllElements();
				}
			} while (st.ttype != StreamTokenizer.TT_EOF);
		} catch (IOException e) {
			// Rules read before the failure stay loaded.
			MessageHandler.getInstance().handleMessage(getParent(), new Message(0, "CantReadFile", m_ruleFile), e);
		}
		if (error != null)
			MessageHandler.getInstance().handleMessage(getParent(),
				new Message(0, "RuleFileError", m_ruleFile, Integer.toString(errorLine), "\n" + error), null);
	}

	/** Adds the rule of one line; returns what is wrong with the line, or null. */
	private String parseRule(Vector w)
	{
		// Checks run in order: word count, template name, on/off, actions, then argument count.
		// The first failure is returned and nothing is added.
		if (w.size() < 4)
			return "A rule needs a template, a name, on or off, and its actions.";
		TemplateData t = null;
		for (int i = 0; i < m_templates.length; i++)
			if (m_templates[i].m_templateName.equals(w.elementAt(0)))
				t = m_templates[i];
		if (t == null)
			return "Unknown rule template: " + w.elementAt(0);
		String on = (String) w.elementAt(2);
		if (!on.equals("on") && !on.equals("off"))
			return "Expected on or off: " + on;
		int actions = 0;
		StringTokenizer words = new StringTokenizer((String) w.elementAt(3), ",");
		while (words.hasMoreTokens()) {
			String a = words.nextToken();
			// Searches from the end. "none" matches no word and adds 0. For example, "alarm,dump"
			// gives 1 | 0x200 = 0x201.
			int i = ACTION_WORDS.length - 1;
			while (i >= 0 && !ACTION_WORDS[i].equals(a))
				i--;
			if (i < 0 && !a.equals("none"))
				return "Unknown action: " + a;
			actions |= i < 0 ? 0 : ACTION_BITS[i];
		}
		// Fewer arguments than parameters is allowed: the rest stay null, and an empty quoted
		// argument is also stored as null.
		if (w.size() - 4 > t.m_paramNames.length)
			return t.m_templateName + " takes " + t.m_paramNames.length + " arguments.";
		Value[] args = new Value[t.m_paramNames.length];
		for (int i = 4; i < w.size(); i++)
			args[i - 4] = ((String) w.elementAt(i)).length() == 0 ? null : new Value((String) w.elementAt(i));
		m_rules.addElement(new Rule(t.m_templateId, (String) w.elementAt(1), actions, on.equals("on"), args));
		return null;
	}

	/** Writes the rules back to the rule file (on exit). A forced Detailed-analysis state is undone first. */
	public void saveDefaultRuleFile()
	{
		// Recall runs first so the file keeps the user's own Detailed-analysis setting, not a
		// temporarily forced one.
		recallDataProtectionState();
		try (PrintWriter out = new PrintWriter(new FileWriter(m_ruleFile))) {
			out.println("# Rules: <template> \"<name>\" on|off <actions> [\"<argument>\" ...]");
			out.println("# <actions>: none, or alarm,record,stoprecord,dump");
			// Null slots are skipped, so the rules are renumbered without gaps the next time the
			// file is loaded.
			for (int i = 1; i < m_rules.size(); i++) {
				Rule r = (Rule) m_rules.elementAt(i);
				if (r == null)
					continue;
				StringBuffer sb = new StringBuffer("\"" + getTemplateForRule(r).m_templateName + "\" \"" + r.m_name
					+ (r.m_enabled ? "\" on " : "\" off "));
				String a = "";
				// Action words are written in ACTION_BITS order, and "none" is written when none
				// of the four bits is set.
				for (int j = 0; j < ACTION_BITS.length; j++)
					if ((r.m_actions & ACTION_BITS[j]) != 0)
						a += (a.length() > 0 ? "," : "") + ACTION_WORDS[j];
				sb.append(a.length() == 0 ? "none" : a);
				int n = r.m_args == null ? 0 : r.m_args.length;
				// Trailing empty arguments are dropped; empty ones in the middle are written as ""
				// to keep their positions.
				while (n > 0 && argText(r, n - 1).length() == 0)
					n--;
				for (int j = 0; j < n; j++)
					sb.append(" \"").append(argText(r, j)).append('"');
				out.println(sb);
			}
		} catch (IOException e) {
			MessageHandler.getInstance().handleMessage(getParent(), new Message(0, "CantWriteFile", m_ruleFile), e);
		}
	}

	// ---------------------------------------------------------------- the dialog

	/** Edits copies of the rules; OK hands them to the engine. */
	public void show()
	{
		// Slot 0 and the null slots are copied too, so m_edit indices equal rule numbers.
		m_edit = new Vector();
		for (int i = 0; i < m_rules.size(); i++) {
			Rule r = (Rule) m_rules.elementAt(i);
			m_edit.addElement(r == null ? null : copyRule(r, null));
		}
		ruleList.removeAll();
		m_listIdx.removeAllElements();
		for (int i = 1; i < m_edit.size(); i++)
			if (m_edit.elementAt(i) != null) {
				ruleList.add(listText(editRule(i)));
				m_listIdx.addElement(Integer.valueOf(i));
			}
		m_sel = 0;
		if (m_listIdx.size() > 0)
			ruleList.select(0);
		// Shows the first listed rule, or the empty editor when there are no rules.
		showRule(m_listIdx.size() > 0 ? ((Integer) m_listIdx.elementAt(0)).intValue() : 0);
		pack();
		FrameView.autoPosition(this);
		super.show();
	}

	private Rule editRule(int n)
	{
		return (Rule) m_edit.elementAt(n);
	}

	private String listText(Rule r)
	{
		// Both prefixes are five characters wide, so the names line up.
		return (r.m_enabled ? "on   " : "off  ") + r.m_name;
	}

	private void showRule(int n)
	{
		m_sel = n;
		// With no rule, t is null and names is empty, so the later argument loop never touches r.
		Rule r = n == 0 ? null : editRule(n);
		TemplateData t = r == null ? null : getTemplateForRule(r);
		templateLabel.setText(t == null ? "" : t.m_templateName);
		descriptionLabel.setText(t == null || t.m_description == null ? "" : t.m_description);
		nameField.setText(r == null ? "" : r.m_name);
		nameField.setEnabled(r != null);
		enabledCheckbox.setState(r != null && r.m_enabled);
		enabledCheckbox.setEnabled(r != null);
		deleteButton.setEnabled(r != null);
		for (int i = 0; i < actionCheckboxes.length; i++) {
			actionCheckboxes[i].setState(r != null && (r.m_actions & ACTION_BITS[i]) != 0);
			actionCheckboxes[i].setEnabled(r != null);
		}
		argsPanel.removeAll();
		String[] names = t == null ? new String[0] : t.m_paramNames;
		m_argPanels = new TemplateArgPanel[names.length];
		for (int i = 0; i < names.length; i++) {
			// A function parameter followed by a library parameter shares one
			// TemplateArgPanelProgRef across both grid columns. That panel fills two slots of
			// m_argPanels, and i++ skips the library parameter.
			if (isFunction(names, i) && i + 1 < names.length && isLibrary(names[i + 1])) {
				TemplateArgPanelProgRef p = new TemplateArgPanelProgRef(names[i], names[i + 1]);
				m_argPanels[i] = p.functionPanel;
				m_argPanels[i + 1] = p.libPanel;
				place(argsPanel, p, 0, i, 2, 1.0, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0));
				i++;
			} else {
				m_argPanels[i] = new TemplateArgPanel();
				place(argsPanel, new Label(names[i]), 0, i, 1, 0, GridBagConstraints.NONE, new Insets(2, 0, 2, 5));
				place(argsPanel, m_argPanels[i], 1, i, 1, 1.0, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0));
			}
		}
		for (int i = 0; i < names.length; i++)
			m_argPanels[i].setValue(r.m_args != null && i < r.m_args.length ? r.m_args[i] : null);
		if (names.length == 0)
			place(argsPanel, new Label(t == null ? "" : "none"), 0, 0, 1, 1.0, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0));
		// While the dialog is visible it grows to fit a larger template but never shrinks.
		if (isShowing()) {
			Dimension p = getPreferredSize(), s = getSize();
			if (p.width > s.width || p.height > s.height)
				setSize(Math.max(p.width, s.width), Math.max(p.height, s.height));
			validate();
		}
	}

	/** Takes the fields into the rule shown; false (after saying why) when a field is wrong. */
	private boolean storeRule()
	{
		// With nothing selected there is nothing to store, so callers go ahead.
		if (m_sel == 0)
			return true;
		Rule r = editRule(m_sel);
		String name = nameField.getText().trim();
		if (name.length() == 0) {
			MessageHandler.getInstance().handleMessage(this, new Message(0, "ReqTemplateParam", "Name"), null);
			return false;
		}
		// A quote would break the quoted name in the rule file.
		if (name.indexOf('"') >= 0) {
			MessageHandler.getInstance().handleMessage(this, new Message(0, "InvalidParameter", "Name", name), null);
			return false;
		}
		String[] names = getTemplateForRule(r).m_paramNames;
		Value[] args = new Value[m_argPanels.length];
		for (int i = 0; i < args.length; i++) {
			args[i] = m_argPanels[i].getValue();
			String v = args[i] == null ? "" : args[i].toString();
			for (int j = 0; j < v.length(); j++)
				if (v.charAt(j) == '"' || Character.isWhitespace(v.charAt(j))) {
					MessageHandler.getInstance().handleMessage(this, new Message(0, "InvalidParameter", names[i], v), null);
					return false;
				}
		}
		r.m_name = name;
		r.m_enabled = enabledCheckbox.getState();
		// Clears only the four bits the checkboxes control, so any other bits in m_actions are
		// kept.
		r.m_actions &= ~(1 | 2 | 4 | 0x200);
		for (int i = 0; i < actionCheckboxes.length; i++)
			if (actionCheckboxes[i].getState())
				r.m_actions |= ACTION_BITS[i];
		r.m_args = args;
		// The list row is found through m_listIdx, since list rows and rule indices differ.
		ruleList.replaceItem(listText(r), m_listIdx.indexOf(Integer.valueOf(m_sel)));
		return true;
	}

	/** A rule that needs Detailed analysis cannot start working in a program already running. */
	private void checkTakesEffectLater(TemplateData t)
	{
		int s = ControlPanel.getInstance().getState();
		if (t.m_detailed && (s == ControlPanel.STATE_RUN_PROGRAM || s == ControlPanel.STATE_PAUSED_RUN
				|| s == ControlPanel.STATE_FORWARDING_RUN))
			MessageHandler.getInstance().handleMessage(this, new Message(2, "TakesEffectLater"), null);
	}

	void ruleList_ItemStateChanged(ItemEvent event)
	{
		int row = ruleList.getSelectedIndex();
		// If the current fields are invalid, the old row is selected again and the editor keeps
		// the same rule.
		if (!storeRule()) {
			ruleList.select(m_listIdx.indexOf(Integer.valueOf(m_sel)));
			return;
		}
		// A row of -1, meaning nothing selected, clears the editor.
		showRule(row < 0 ? 0 : ((Integer) m_listIdx.elementAt(row)).intValue());
	}

	void newButton_Action(ActionEvent event)
	{
		int t = templateChoice.getSelectedIndex();
		if (t < 0 || !storeRule())
			return;
		// The new rule takes the next m_edit index, which becomes its rule number after OK.
		m_edit.addElement(newRule(m_templates[t], true));
		m_listIdx.addElement(Integer.valueOf(m_edit.size() - 1));
		ruleList.add(listText(editRule(m_edit.size() - 1)));
		ruleList.select(m_listIdx.size() - 1);
		showRule(m_edit.size() - 1);
		checkTakesEffectLater(m_templates[t]);
	}

	void deleteButton_Action(ActionEvent event)
	{
		int row = m_listIdx.indexOf(Integer.valueOf(m_sel));
		if (row < 0)
			return;
		// The slot is set to null rather than removed, so the numbers of later rules stay the
		// same. Unsaved field edits are dropped with the rule.
		m_edit.setElementAt(null, m_sel);
		m_listIdx.removeElementAt(row);
		ruleList.remove(row);
		// Selects the row that now takes the deleted row's place, or the previous row if the last
		// row was deleted. It selects none when the list is empty.
		row = Math.min(row, m_listIdx.size() - 1);
		if (row >= 0)
			ruleList.select(row);
		showRule(row < 0 ? 0 : ((Integer) m_listIdx.elementAt(row)).intValue());
	}

	/** Rules keep their numbers (and Rule objects): changed ones are updated in place, new ones appended. */
	void okButton_Action(ActionEvent event)
	{
		if (!storeRule())
			return;
		for (int i = 1; i < m_edit.size(); i++) {
			Rule e = editRule(i);
			Rule r = i < m_rules.size() ? (Rule) m_rules.elementAt(i) : null;
			// An existing rule is updated in place, keeping its object. A deleted rule's slot is
			// set to null, and rules added in the dialog are appended at their indices.
			if (e != null && r != null)
				e = copyRule(e, r);
			if (i < m_rules.size())
				m_rules.setElementAt(e, i);
			else
				m_rules.addElement(e);
		}
		// The engine gets the full list only after every slot is updated.
		pushRules();
		close();
	}

	void close()
	{
		// OK, Cancel and the window's close box all end here, so each clears the same Useage mark.
		setVisible(false);
		Useage.getInstance().clearInUse(4);
	}

	void helpButton_Action(ActionEvent event)
	{
		// Opens the violation help of the selected rule's template, or help id 0 when no rule is
		// selected.
		VTHelp.getInstance().display(m_sel == 0 ? 0L : getTemplateForRule(editRule(m_sel)).m_helpViolation);
	}

	static class SymWindow extends java.awt.event.WindowAdapter
	{
		private RuleSetupDialog dialog;

		SymWindow(RuleSetupDialog dialog)
		{
			this.dialog = dialog;
		}

		public void windowClosing(WindowEvent event)
		{
			if (event.getSource() == dialog)
				dialog.close();
		}
	}

	class SymAction implements java.awt.event.ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			// Cancel only closes, so the edited copies are dropped and m_rules stays as it was.
			Object object = event.getSource();
			if (object == okButton)
				okButton_Action(event);
			else if (object == cancelButton)
				close();
			else if (object == helpButton)
				helpButton_Action(event);
			else if (object == newButton)
				newButton_Action(event);
			else if (object == deleteButton)
				deleteButton_Action(event);
		}
	}
}
