import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.Value;

import java.awt.Button;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;

/**
 * The editor of a rule-template argument that names a place in the program: a function and its
 * library. Browse... opens the Function Browser, which writes the library into libPanel; the
 * chosen function goes into the function field.
 */
class TemplateArgPanelProgRef extends Panel
{
	TemplateArgPanel functionPanel = new TemplateArgPanel();
	TemplateArgPanel libPanel = new TemplateArgPanel();
	Button browseButton = new Button("Browse...");

	TemplateArgPanelProgRef(String functionName, String libraryName)
	{
		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(2, 0, 2, 5);
		Label l = new Label(functionName);
		((GridBagLayout)getLayout()).setConstraints(l, gbc);
		add(l);
		gbc.gridx = 1;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		((GridBagLayout)getLayout()).setConstraints(functionPanel, gbc);
		add(functionPanel);
		gbc.gridx = 2;
		gbc.weightx = 0.0;
		gbc.fill = GridBagConstraints.NONE;
		((GridBagLayout)getLayout()).setConstraints(browseButton, gbc);
		add(browseButton);

		gbc = new GridBagConstraints();
		gbc.gridy = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(2, 0, 2, 5);
		l = new Label(libraryName);
		((GridBagLayout)getLayout()).setConstraints(l, gbc);
		add(l);
		gbc.gridx = 1;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		((GridBagLayout)getLayout()).setConstraints(libPanel, gbc);
		add(libPanel);

		browseButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent event) {
				browseButton_Action(event);
			}
		});
	}

	void browseButton_Action(ActionEvent event)
	{
		// The browser cannot be used without the program's libraries: it would come up empty.
		// Report why instead.
		try {
			ProgramModel.getEventDB().SymbolFind(25, "*", "*", "*");
		} catch (BadValueException e) {
			MessageHandler.getInstance().handleMessage(this, new Message(0), e);
			return;
		}
		functionBrowser fb = new functionBrowser(this, true, this);
		fb.show();
		BaseData selected = fb.getSelectedObject();
		if (selected != null)
			functionPanel.setValue(new Value(selected.name()));
		fb.dispose();
	}
}
