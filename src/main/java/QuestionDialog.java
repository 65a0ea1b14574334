/*
 * Builds a modal dialog with a column of message labels, an optional icon beside them, and a
 * centred row of answer buttons, followed by a Help button when a help id is given. show() resets
 * the answer, sizes and places the window, then blocks until the dialog is hidden, as modal AWT
 * dialogs do. A click, or Enter on the focused answer button, goes through SymAction, which
 * records the button's index and hides the dialog. SymWindow and SymComponent pass the closing and
 * shown events on, so closing only hides the dialog and showing it moves the focus to the default
 * button.
 */
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import jclass.bwt.JCLabel;

/**
 * Modal question with one button per label. getAnswer() is the index of the button pressed, or
 * -1 when the dialog was closed or hidden from outside. The default button has the focus and
 * Enter presses the focused button.
 */
public class QuestionDialog extends Dialog {

    /**
     * Stays -1 unless an answer button is pressed during the current show(), which resets it.
     */
    private int m_answer = -1;
    /**
     * Index into buttonLabels. A value outside 0..length-1 is kept, and then no button gets the
     * focus.
     */
    private int m_defaultButton;
    private long m_helpId;
    /**
     * Holds only the answer buttons, so an index here is the same as an index into buttonLabels.
     * The Help button is kept apart from them.
     */
    Button[] m_buttons;
    Button helpButton;

    public QuestionDialog(Frame parent, String title, Image icon, String[] messages,
            String[] buttonLabels, int defaultButton, long helpId) {
        // Modal, so the inherited show() returns only after setVisible(false) is called.
        super(parent, true);
        m_defaultButton = defaultButton;
        m_helpId = helpId;
        setLayout(new GridBagLayout());
        setVisible(false);
        setFont(Util.getDefaultFont());
        setBackground(ColorDatabase.getInstance().getBackground());
        setForeground(ColorDatabase.getInstance().getForeground());
        GridBagConstraints gbc;

        // The icon sits in column 0 and spans every message row. The messages go in column 1.
        if (icon != null) {
            JCLabel iconLabel = new JCLabel();
            iconLabel.setLabel(icon);
            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.gridheight = messages.length;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.insets = new Insets(10, 10, 0, 0);
            ((GridBagLayout) getLayout()).setConstraints(iconLabel, gbc);
            add(iconLabel);
        }
        for (int i = 0; i < messages.length; i++) {
            // A null message still takes a row, as an empty label.
            Label l = new Label(messages[i] == null ? "" : messages[i]);
            gbc = new GridBagConstraints();
            gbc.gridx = 1;
            gbc.gridy = i;
            gbc.anchor = GridBagConstraints.WEST;
            // Only the first message gets a top gap, so the lines sit close together.
            gbc.insets = new Insets(i == 0 ? 10 : 0, 10, 0, 10);
            ((GridBagLayout) getLayout()).setConstraints(l, gbc);
            add(l);
        }

        final SymAction lSymAction = new SymAction();
        int n = buttonLabels.length;
        m_buttons = new Button[n];
        // One extra slot for Help when helpId > 0. For example, labels {"Yes","No"} with a help id
        // give the row Yes, No, Help.
        Button[] row = new Button[helpId > 0 ? n + 1 : n];
        // Enter sends an ActionEvent whose source is the focused button, so SymAction handles it
        // like a click on that button. Only the answer buttons get this listener.
        KeyAdapter enter = new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER)
                    lSymAction.actionPerformed(new ActionEvent(e.getSource(),
                            ActionEvent.ACTION_PERFORMED, null));
            }
        };
        for (int i = 0; i < n; i++) {
            row[i] = m_buttons[i] = new Button(buttonLabels[i]);
            m_buttons[i].addActionListener(lSymAction);
            m_buttons[i].addKeyListener(enter);
        }
        if (helpId > 0) {
            row[n] = helpButton = new Button("Help");
            helpButton.addActionListener(lSymAction);
        }
        ButtonPanel buttonPanel = new ButtonPanel(row);
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        // The button row goes below the last message and spans the icon and message columns.
        gbc.gridy = messages.length;
        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets = new Insets(10, 10, 10, 10);
        ((GridBagLayout) getLayout()).setConstraints(buttonPanel, gbc);
        add(buttonPanel);

        setTitle(title);
        addWindowListener(new SymWindow(this));
        addComponentListener(new SymComponent(this));
    }

    public int getAnswer() {
        return m_answer;
    }

    /**
     * Resetting the answer here means a reused dialog reports -1 after a close, even if an earlier
     * show() got an answer. pack and autoPosition must run before super.show(), because that call
     * blocks.
     */
    public void show() {
        m_answer = -1;
        pack();
        FrameView.autoPosition(this);
        super.show();
    }

    /**
     * Runs on the shown event because the focus can only be moved once the dialog is on screen.
     */
    void QuestionDialog_ComponentShown(ComponentEvent event) {
        if (m_defaultButton >= 0 && m_defaultButton < m_buttons.length)
            m_buttons[m_defaultButton].requestFocus();
    }

    /**
     * Leaves m_answer at -1, so getAnswer() tells a close apart from any button press.
     */
    void QuestionDialog_WindowClosing(WindowEvent event) {
        setVisible(false);
    }

    class SymAction implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            Object object = event.getSource();
            // Help opens its topic and returns with the dialog still open and no answer set.
            if (object == helpButton) {
                VTHelp.getInstance().display(m_helpId);
                return;
            }
            for (int i = 0; i < m_buttons.length; i++) {
                // Buttons are matched by identity. For example, with labels {"Yes","No"}, pressing
                // No sets the answer to 1.
                if (object == m_buttons[i]) {
                    m_answer = i;
                    setVisible(false);
                }
            }
        }
    }

    static class SymWindow extends WindowAdapter {
        QuestionDialog adaptee;

        SymWindow(QuestionDialog adaptee) {
            this.adaptee = adaptee;
        }

        /**
         * Handles only events whose source is the dialog it was built for.
         */
        public void windowClosing(WindowEvent event) {
            if (event.getSource() == adaptee)
                adaptee.QuestionDialog_WindowClosing(event);
        }
    }

    static class SymComponent extends ComponentAdapter {
        QuestionDialog adaptee;

        SymComponent(QuestionDialog adaptee) {
            this.adaptee = adaptee;
        }

        public void componentShown(ComponentEvent event) {
            if (event.getSource() == adaptee)
                adaptee.QuestionDialog_ComponentShown(event);
        }
    }
}
