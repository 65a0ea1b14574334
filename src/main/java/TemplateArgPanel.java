import com.dec.vt.lib.Value;

import java.awt.BorderLayout;
import java.awt.Panel;
import java.awt.TextField;

/**
 * The editor of one rule-template argument: its value as text. An empty field means the argument
 * does not restrict the rule.
 */
class TemplateArgPanel extends Panel
{
	private TextField m_field = new TextField(24);

	TemplateArgPanel()
	{
		setLayout(new BorderLayout(0, 0));
		m_field.setFont(Util.getDefaultFont());
		add("Center", m_field);
	}

	public String getText()
	{
		return m_field.getText();
	}

	public void setValue(Value v)
	{
		m_field.setText(v == null || v.toString() == null ? "" : v.toString());
	}

	Value getValue()
	{
		String s = getText().trim();
		return s.length() == 0 ? null : new Value(s);
	}
}
