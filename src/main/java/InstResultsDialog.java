/*
 * Shows the live output of an Atom instrumentation run for one program image, with a running
 * clock, and lets the user stop it, get help, dismiss the window or run the instrumented program
 * afterwards. The constructor builds the window and a timer thread. run() executes on a separate
 * thread, registered through setThread. It starts the timer, waits until addNotify has created the
 * peer, polls the EventDB for output until an empty string comes back, and then finishes the
 * instrumentation. m_duringInst decides whether closing the window asks for confirmation, and
 * button clicks arrive on the AWT thread through SymAction.
 */
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.BrokenConnectException;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.IOException;
import com.dec.vt.lib.ProcessException;
import com.dec.vt.lib.VTException;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import jclass.bwt.JCLabel;

public class InstResultsDialog extends Dialog implements Runnable {

    String m_image;
    String[] m_argv, m_envp;
    String m_command;
    /**
     * Set by addNotify on the AWT thread and polled by run() on another thread; volatile so the
     * polling thread sees the change.
     */
    volatile boolean m_peerCreated;
    /**
     * m_textThread comes from setThread and is stopped at the end of run(); m_timerThread drives
     * the AtomTimer that updates the clock.
     */
    Thread m_textThread, m_timerThread;
    EventDB m_eventDB;
    /**
     * True while instrumentation is in progress; cleared by run() when it finishes and by
     * stopButton_Action.
     */
    boolean m_duringInst=true;

    TextArea textArea;
    Panel timePanel;
    Label dynTimeLabel;
    Checkbox runCheckbox;
    Panel buttonPanel;
    Button stopButton;
    Button runButton;
    Button dismissButton;
    Button helpButton;
    Image image1, image2;
    JCLabel imagePanel;

    public InstResultsDialog(Frame parent, boolean modal, String image, String[] argv, String[] envp, String commandString) {
        super(parent, modal);
        m_image = image;
        m_argv = argv;
        m_envp = envp;
        m_command = commandString;
        m_peerCreated = false;
        ProgramModel pm = ProgramModel.getInstance();
        m_eventDB = pm.getEventDB();
        setLayout(new GridBagLayout());
        setVisible(false);
        // Initial size of 609 by 420 plus the frame insets; the GridBag layout then places the
        // children within it.
        setSize(getInsets().left + getInsets().right + 609, getInsets().top + getInsets().bottom + 420);
        textArea = new TextArea();
        // Set before the peer exists: on the peer, both paint at once from run()'s thread while
        // the AWT thread may still be laying the window out.
        textArea.setEditable(false);
        textArea.setText("");
        textArea.setBounds(getInsets().left + 5, getInsets().top + 5, 599, 339);

        // textArea
        GridBagConstraints constraints;
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        // The text area is the only component with weights, so it takes all extra space when the
        // dialog is resized.
        constraints.weightx = 1.0D;
        constraints.weighty = 1.0D;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = new Insets(5, 5, 0, 5);
        ((GridBagLayout)getLayout()).setConstraints(textArea, constraints);
        add(textArea);
        timePanel = new Panel();
        // Left-aligned flow with 30-pixel gaps between the image, the clock label and the
        // checkbox.
        timePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 30, 5));
        timePanel.setBounds(getInsets().left + 10, getInsets().top + 344, 599, 33);

        // timePanel
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = new Insets(0, 10, 0, 0);
        ((GridBagLayout)getLayout()).setConstraints(timePanel, constraints);
        add(timePanel);

        image1 = Util.getImage(21);
        image2 = Util.getImage(18);
        imagePanel = new JCLabel();
        timePanel.add(imagePanel);
        
        imagePanel.setLabel(image1);
        // Starts at zero; AtomTimer, given this label and imagePanel, updates them from its own
        // thread.
        dynTimeLabel = new Label("00:00:00");
        dynTimeLabel.setBounds(30, 5, 62, 23);
        timePanel.add(dynTimeLabel);
        runCheckbox = new Checkbox("Run the program as soon as instrumentation is complete.");
        runCheckbox.setBounds(122, 5, 347, 23);
        timePanel.add(runCheckbox);
        buttonPanel = new Panel();
        // One row of four equal-width cells with 12-pixel gaps, one cell per button.
        buttonPanel.setLayout(new GridLayout(1, 4, 12, 0));
        buttonPanel.setBounds(getInsets().left + 10, getInsets().top + 387, 589, 23);

        // buttonPanel
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 3;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = new Insets(10, 10, 10, 10);
        ((GridBagLayout)getLayout()).setConstraints(buttonPanel, constraints);
        add(buttonPanel);
        stopButton = new Button();
        stopButton.setActionCommand("button");
        stopButton.setLabel("Stop Instrumentation");
        stopButton.setBounds(0, 0, 589, 23);
        buttonPanel.add(stopButton);
        runButton = new Button();
        runButton.setActionCommand("button");
        runButton.setLabel("Run Program");
        runButton.setBounds(151, 0, 287, 23);
        buttonPanel.add(runButton);
        // Run and Dismiss stay disabled until run() finishes, so during instrumentation the only
        // actions are Stop, Help and closing the window.
        runButton.setEnabled(false);
        dismissButton = new Button();
        dismissButton.setActionCommand("button");
        dismissButton.setLabel("Dismiss");
        dismissButton.setBounds(302, 0, 186, 23);
        buttonPanel.add(dismissButton);
        dismissButton.setEnabled(false);
        helpButton = new Button();
        helpButton.setActionCommand("button");
        helpButton.setLabel("Help");
        helpButton.setBounds(453, 0, 136, 23);
        buttonPanel.add(helpButton);
        setTitle("Atom Instrumentation Results");

        // create timer
        AtomTimer timer = new AtomTimer(this.dynTimeLabel, imagePanel);
        // Created here but started only when run() begins.
        m_timerThread = new Thread(timer, "Atom Inst Clock");
                
        textArea.setBackground(ColorDatabase.getInstance().getTextBackground());
        textArea.setForeground(ColorDatabase.getInstance().getTextForeground());
        SymWindow aSymWindow = new SymWindow(this);
        addWindowListener(aSymWindow);
        SymAction lSymAction = new SymAction();
        dismissButton.addActionListener(lSymAction);
        helpButton.addActionListener(lSymAction);
        runButton.addActionListener(lSymAction);
        stopButton.addActionListener(lSymAction);
    }        

    public void show() {
        FrameView.autoPosition(this);
        super.show();
    }

    /**
     * Flags that the native peer exists so run() can begin writing to the text area.
     */
    public void addNotify() {
        super.addNotify();
        m_peerCreated = true;
    }

    /**
     * While instrumentation is running, closing opens a modal confirmation dialog that is handed
     * this dialog; afterwards it just hides the window like Dismiss.
     */
    void InstResultsDialog_WindowClosing(WindowEvent event) {
        if (m_duringInst) {
            // check whether to really abort instrumentation run
            ConfirmInstDismissDialog aInstDismissDialog =
                    new ConfirmInstDismissDialog((Frame)getParent(), true, this);
            aInstDismissDialog.show();
        } else
            // ok to dismiss dialog
            dismissButton_Action(null);
    }

    /**
     * Must be set before run() reaches its end, where this thread is stopped.
     */
    public void setThread(Thread textThread) {
      m_textThread = textThread;
    }

    public void run() {
        boolean succeeded = true;
        String inst;

        // start the timer
        m_timerThread.start();

        // The first thing we have to do is wait for the peer to be
        // created for this window.  We have to block until it has
        // been created or else we cannot set this informaton
        try {
          // Polls every 10 ms until show() has created the peer.
          while (!m_peerCreated)
            Thread.sleep(10);
        } catch (InterruptedException ie) {
          // If the thread is interrupted, we might as well continue
        }

        // len counts the characters in the text area, so the caret can be put at the end without
        // asking the component for its text.
        int slen;
        inst = "Program: " + m_image + "\n" +
               "Command: " + m_command + "\n" +
               "\nStart of instrumentation\n\n";
        slen = inst.length();
        int len = 0;
        // Appends each chunk and fetches the next. An empty chunk ends the loop, and the first two
        // catch blocks produce one on purpose; an IOException appends a note and breaks instead.
        while (slen != 0) {
            textArea.append(inst);
            len += slen;
            // Keeps the text below about 30000 characters: for example, len 30500 drops the first
            // 29000, leaving 1500; the notice is then inserted at the top and its length added, so
            // len still matches the text.
            if(len > 30000) {
                // trim offsets 0 to 29000 in the text area to keep memory 
                // consumption down
                textArea.replaceRange("", 0, 29000);            
                len -= 29000;
                String truncMsg = "The beginning of the instrumentation output for" +
                    "\n\n\t" + m_image + "\n\nwas deleted.\n\n";
                textArea.insert(truncMsg, 0);
                len += truncMsg.length();
            }
            // Moving the caret to the end scrolls the view to the newest output.
            textArea.setCaretPosition(len);
            try {
                inst = m_eventDB.ProcessGetInstrumentOutput();
            } catch (BadValueException bve) {
                succeeded = false;
                inst = "";
                MessageHandler.getInstance().handleMessage(this,
                    new Message(0, "InternalError",
                    "InstResultsDialog.run()", "Attempt to get " +
                    "instrumentation output before instrumentation is " +
                    "started."), bve);
            } catch (ProcessException pe) {
              succeeded = false;
              inst = "";
              MessageHandler.getInstance().handleMessage(this,
                  new Message(0, "ProcessCommError"), pe);
            } catch (IOException ioe) {
              succeeded = false;
              inst = "\nError reading instrumentation output.\n";
              textArea.append(inst);
              textArea.setCaretPosition(len += inst.length());
              break;
            }

            slen = inst.length();
        }

        // Runs even after a read error or a Stop, so the instrumentation is always finished; a
        // BrokenConnectException shows its message in the text area instead of in a message box.
        try {
            m_eventDB.ProcessInstrumentFinish();
            inst = "\nInstrumentation completed for " + m_image + "\n";
        } catch (BadValueException bve) {
            succeeded = false;
            inst = "";
            MessageHandler.getInstance().handleMessage(this,
                new Message(0, "InternalError",
                "InstResultsDialog.run()", "Attempt to finish instrumentation" +
                " before it is started."), bve);
        } catch (BrokenConnectException bce) {
            succeeded = false;
            inst = "\n" + bce.getMessage() + "\nInstrumentation not successfully" +
                   " completed for " + m_image + "\n";
        } catch (ProcessException pe) {
            succeeded = false;
            inst = "";
            MessageHandler.getInstance().handleMessage(this,
                new Message(0, "ProcessCommError"), pe);
        }
            
        textArea.append(inst);
        textArea.setCaretPosition(len + inst.length());

        // no longer inside instrumentation
        m_duringInst = false;
        // Whether or not the run succeeded, Stop and the checkbox are disabled and Dismiss is
        // enabled.
        stopButton.setEnabled(false);
        runCheckbox.setEnabled(false);
        dismissButton.setEnabled(true);

        // if successful run the instrumented program
        if(succeeded) {
            // With the checkbox ticked, runButton_Action is run on the AWT thread through
            // AWTThreadProxy, as a click would be; otherwise Run is only enabled for the user.
            if(runCheckbox.getState()) {
                try {
                    AWTRunnable r = new AWTRunnable() {
                        public void run() {
                            runButton_Action(null);
                        }
                    };
                    AWTThreadProxy.runOnAWTThread(r);
                } catch (Exception e) {}       // should never get this
            } else                
            runButton.setEnabled(true);
        }

        // stop the timer
        m_timerThread.stop();
        m_textThread.stop();

        imagePanel.setVisible(true);
    }
        
    /**
     * Hides the window without disposing it.
     */
    void dismissButton_Action(ActionEvent event) {
        setVisible(false);
    }

    void helpButton_Action(ActionEvent event) {
        VTHelp.getInstance().display(568L);
    }

    /**
     * Starts the instrumented program through ProgramModel and notifies the ControlPanel. The
     * finally block hides this dialog whether or not the start succeeded, after any error has been
     * reported.
     */
    void runButton_Action(ActionEvent event) {
        try {
            ProgramModel.getInstance().runProgram(this, m_image, m_argv, m_envp);
            ControlPanel.getInstance().runProgram();
        } catch(VTException e) {
            MessageHandler.getInstance().handleMessage(this,
                new Message(0, "CannotRun", m_image), e);
        } finally {
            dismissButton_Action(null);
        }
    }

    /**
     * Updates m_duringInst and the buttons before asking the EventDB to interrupt, so a later
     * window close no longer asks for confirmation; run() still performs its finish step on its
     * own thread.
     */
    void stopButton_Action(ActionEvent event) {
        m_duringInst = false;
        stopButton.setEnabled(false);
        runCheckbox.setEnabled(false);
        dismissButton.setEnabled(true);
        try {
            m_eventDB.ProcessInstrumentInterrupt();
        } catch (BadValueException bve) {
            MessageHandler.getInstance().handleMessage(this,
                new Message(0, "InternalError",
                "InstResultsDialog.stopButton_Action()", "Attempt to finish " +
                "instrumentation before it is started."), bve);
        }
    }

    /**
     * All four buttons share this listener and are told apart by the event source.
     */
    class SymAction implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            Object object = event.getSource();
            if (object == dismissButton)
                dismissButton_Action(event);
            else if (object == runButton)
                runButton_Action(event);
            else if (object == stopButton)
                stopButton_Action(event);
            else if (object == helpButton)
                helpButton_Action(event);
        }
    }

    /**
     * Routes window-closing events from this dialog to InstResultsDialog_WindowClosing; events
     * from any other source are ignored.
     */
    static class SymWindow extends WindowAdapter {
        InstResultsDialog adaptee;

        SymWindow(InstResultsDialog adaptee) {
            this.adaptee = adaptee;
        }
        public void windowClosing(WindowEvent event) {
            Object object = event.getSource();
            if (object == adaptee)
                adaptee.InstResultsDialog_WindowClosing(event);
        }
    }
}
