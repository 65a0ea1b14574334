/*
 * An "About" dialog that shows the product title, version information and a read-only notice text,
 * with an OK button. The constructor lays out every component by absolute bounds. It adds rows for
 * the server version and server name only when the event database reports a server version. When
 * the native peer is created, addNotify enlarges the window by its insets and shifts every child
 * by the same amount, once. Both the OK button and the window's close box end in dispose.
 */
import java.awt.Button;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Point;
import java.awt.TextArea;

public class AboutDialog extends Dialog
{
	/**
	 * Set after the first inset adjustment so that a later addNotify, for example when the dialog
	 * is shown again after dispose, does not grow the window or shift the components a second
	 * time.
	 */
	boolean fComponentsAdjusted = false;
	
	public AboutDialog(Frame parent, boolean modal)
	{
		super(parent, modal);
		
		setLayout(null);
		setVisible(false);
		setTitle("About");
		// A non-null server version selects the taller layout: the window is 40 pixels taller (447
		// against 407), and the text area and button move down 40 pixels to leave room for the
		// version and server-name labels.
		boolean serverPresent = (ProgramModel.getInstance().getEventDB()
			.getServerVersion() != null );
		if ( serverPresent )
			setSize(getInsets().left + getInsets().right + 372,
				getInsets().top + getInsets().bottom + 447 );
		else
			setSize(getInsets().left + getInsets().right + 372,
				getInsets().top + getInsets().bottom + 407 );
		
			DVTLabel = new Label("Visual Threads", Label.CENTER);
			DVTLabel.setBounds(
				getInsets().left + 24, getInsets().top + 12, 324, 40 );
			DVTLabel.setFont(Util.getLargeBoldFont());
			add(DVTLabel);
			textArea = new TextArea("", 0, 0, TextArea.SCROLLBARS_NONE);
		
		// Setup text and bounds for TextArea
		textArea.setText("© 2000 Northwind Systems.");
		if ( serverPresent )
			textArea.setBounds(
				getInsets().left + 12, getInsets().top + 160, 348, 228 );
		else
			textArea.setBounds(
				getInsets().left + 12, getInsets().top + 120, 348, 228 );
		
		textArea.setBackground(ColorDatabase.getInstance().getTextBackground());
		textArea.setForeground(ColorDatabase.getInstance().getTextForeground());
		
		// Text to display actual Credits
		textArea.append("\n\nNORTHWIND Registered in U.S. Patent and Trademark Office.");
		textArea.append("\n\nConfidential computer software. Valid license from Northwind required for possession, use or copying. Consistent with FAR 12.211 and 12.212, Commercial Computer Software, Computer Software Documentation, and Technical Data for Commercial Items are licensed to the U.S. Government under vendor's standard commercial license.");
		
		textArea.setEditable(false);
		add(textArea);
		okButton = new Button();
		okButton.setLabel("OK");
		
		// Setup PressButton Constraints
		if ( serverPresent )
			okButton.setBounds(
				getInsets().left + 156, getInsets().top + 400, 66, 27 );
		else
			okButton.setBounds(
				getInsets().left + 156, getInsets().top + 360, 66, 27 );
		add(okButton);
		// With a server, this label reads "Client Version: ..." at y 60, above the server rows at
		// 80 and 100. Without one, it holds only the bare version string, at y 80.
		versionLabel = new Label("", Label.CENTER);
		versionLabel.setFont(Util.getLargeBoldFont());
		if ( serverPresent )
		{
			add(versionLabel);
			versionLabel.setBounds(
				getInsets().left + 24, getInsets().top + 60, 324, 20 );
			versionLabel.setText("Client Version: " + BasicUtils.getVersion());
			serverVersionLabel =
				new Label("", Label.CENTER);
			serverVersionLabel.setBounds(
				getInsets().left + 24, getInsets().top + 80, 324, 20 );
			add( serverVersionLabel );
			serverVersionLabel.
				setText( "Server Version: "
					+ ProgramModel.getInstance().getEventDB()
						.getServerVersion() );
			serverVersionLabel.setFont( Util.getLargeBoldFont() );
			serverNameLabel = new Label( "", Label.CENTER);
			serverNameLabel.setBounds(
				getInsets().left + 24, getInsets().top + 100, 324, 20 );

			serverNameLabel.setText( "Server Name: "
				+ ProgramModel.getInstance().getRemoteHost());
			serverNameLabel.setFont( Util.getLargeBoldFont() );
			add( serverNameLabel );
		}
		else
		{
			add(versionLabel);
			versionLabel.setBounds(
				getInsets().left + 24, getInsets().top + 80, 324, 20 );
			versionLabel.setText(BasicUtils.getVersion());
		}
		
		addWindowListener(new SymWindow(this));
		SymAction lSymAction = new SymAction();
		okButton.addActionListener(lSymAction);
	}
	
	public AboutDialog(Frame parent, String title, boolean modal)
	{
		this(parent, modal);
		setTitle(title);
	}
	
public void addNotify()
{

	// The size is read before super.addNotify so that the insets are added to the size the
	// constructor set.
	Dimension d = getSize();
	
	super.addNotify();

	if (fComponentsAdjusted)
		return;
		
	// Adjust components according to the insets
	setSize(getInsets().left + getInsets().right + d.width, getInsets().top + getInsets().bottom + d.height);
	Component components[] = getComponents();
	for (int i = 0; i < components.length; i++)
	{
		// Each child moves right by the left inset and down by the top inset, so its constructor
		// position is measured from the inside of the border.
		Point p = components[i].getLocation();
		p.translate(getInsets().left, getInsets().top);
		components[i].setLocation(p);
	}
	fComponentsAdjusted = true;
	
}
	
	Button okButton;
	TextArea textArea;
	Label DVTLabel;
	Label versionLabel;

    	Label serverVersionLabel,
    	serverNameLabel;
	static class SymWindow extends java.awt.event.WindowAdapter
	{
		private AboutDialog dialog;

		SymWindow(AboutDialog dialog)
		{
			this.dialog = dialog;
		}

		public void windowClosing(java.awt.event.WindowEvent event)
		{
			Object object = event.getSource();
			// Only close events whose source is this dialog dispose it.
			if (object == dialog)
				dialog.AboutDialog_WindowClosing(event);
		}
	}
	
	/**
	 * @deprecated
	 */
	public void show()
	{
		// The dialog is positioned before it is shown, so it appears at its final location.
		FrameView.autoPosition( this );
		super.show();

	}

	void AboutDialog_WindowClosing(java.awt.event.WindowEvent event)
	{
		this.dispose();
	}
	
	
	class SymAction implements java.awt.event.ActionListener
	{
		public void actionPerformed(java.awt.event.ActionEvent event)
		{
			Object object = event.getSource();
			if (object == okButton)
				okButton_Clicked(event);
		}
	}
	
	void okButton_Clicked(java.awt.event.ActionEvent event)
	{
		// The dialog is hidden first and then disposed, which releases its native resources.
		this.setVisible(false);
		this.dispose();
	}
}
