package com.dec.vt.lib;

/**
 * Stand-in for the analysis engine's client library: a user's rule, an instance of a template.
 * m_actions: 1 alarm, 2 start trace recording, 4 stop trace recording, 0x200 offer saving alarms.
 * m_args: parallel to the template's parameters (function, library); null or empty = any.
 */
public class Rule {
    public int m_templateId;
    public String m_name;
    public int m_actions;
    public boolean m_enabled;
    public Value[] m_args;

    public Rule(int templateId, String name, int actions, boolean enabled, Value[] args) {
        m_templateId = templateId; m_name = name; m_actions = actions; m_enabled = enabled; m_args = args;
    }
}
