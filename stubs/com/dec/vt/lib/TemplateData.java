package com.dec.vt.lib;

/** Stand-in for the analysis engine's client library: a rule template of the engine. */
public class TemplateData {
    public int m_templateId;
    public String m_templateName;
    public int m_templateFlags;
    public long m_helpViolation;
    public String m_violationFormat;
    public String m_description;
    public String[] m_paramNames;
    public boolean m_detailed;

    public TemplateData(int id, String name, int flags, long help, String format, String description,
                        String[] paramNames, boolean detailed) {
        m_templateId = id; m_templateName = name; m_templateFlags = flags; m_helpViolation = help;
        m_violationFormat = format; m_description = description; m_paramNames = paramNames; m_detailed = detailed;
    }
}
