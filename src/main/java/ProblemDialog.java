/*
 * Shows a modal dialog for a warning, error or information message, optionally with details drawn
 * from an exception. The static show methods build the dialog, show it and return true only if
 * Cancel was pressed. The main line is the given message, or the exception's bundle text when no
 * message is given. The detail line joins that bundle text with the exception message, with some
 * labels set in bold. The full stack trace is kept in a text area that addNotify() removes unless
 * debug mode is on. A help ID of -2 leaves out the Help button, and -1 disables it.
 */
import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.MissingResourceException;

import jclass.bwt.JCLabel;
import jclass.util.JCString;

public class ProblemDialog extends Dialog {

   JCLabel    m_errorLabel;
   JCLabel    m_detailedLabel;
   TextArea   m_errorText;
   JCLabel    imageLabel;
   Panel      panel2;
   Panel      panel1;
   Button     m_OKButton;
   Button     m_CancelButton;
   Button     m_helpButton;
   /**
    * Only the Cancel button sets this; OK and closing the window leave it false.
    */
   private boolean m_cancel = false;
   /**
    * -1 means no help topic and disables Help; -2 means the Help button was never created.
    */
   private long        m_helpID;
   private Component   m_parent;

   /**
    * Returns true only when the user pressed Cancel. The type number 8 only selects the icon
    * through Util.getImage.
    */
   public static boolean showWarning(Component parent,
      String primMsg,
      Exception ex,
      long helpID,
      boolean allowCancel) {
      return  displayDialog(8, parent,
         "Warning", primMsg, ex, helpID,
         allowCancel);
   }
   public static boolean showError(Component parent,
      String primMsg,
      Exception ex,
      long helpID,
      boolean allowCancel) {
      return  displayDialog(6, parent,
         "Error", primMsg, ex, helpID,
         allowCancel);
   }
   public static boolean showInfo(Component parent,
      String primMsg,
      Exception ex,
      long helpID,
      boolean allowCancel) {
      return  displayDialog(10, parent,
         "Information", primMsg, ex, helpID,
         allowCancel);
   }


   /**
    * The dialog is modal, so setVisible(true) blocks until it is hidden, and m_cancel is read
    * after the user has closed it.
    */
   private static boolean displayDialog(int dialog_type,
      Component   parent,
      String      title,
      String      primMsg,
      Exception   ex,
      long        helpID,
      boolean     allowCancel) {
      Debug.out.println("dialog is : " + dialog_type + parent + primMsg + ex + helpID);
      ProblemDialog pd = new ProblemDialog (dialog_type, parent,
         title, primMsg, ex, helpID,
         allowCancel);
      pd.setVisible(true);
      return pd.m_cancel;
   }

   private ProblemDialog(int dialog_type,
      Component      parent,
      String         title,
      String         primMsg,
      Exception      ex,
      long           helpID,
      boolean        allowCancel) {

      // The chained constructor creates all components, so the labels set below already exist.
      this(frameOf(parent), true, helpID, allowCancel);
      m_parent = parent;

      setTitle(title);

      long      helpIDtoUse = -1;
      String    caughtClass = "";
      String    varValue = "";


      if (ex != null) {
         try {
            // The bundle is keyed by ex.getClass().toString(), for example "class
            // java.io.IOException". A missing key falls back to that string itself. If getString
            // throws, the help ID lookup is skipped and helpIDtoUse stays -1.
            caughtClass = MessageHandler.getInstance().getMessageBundle().getString(ex.getClass().toString());
            helpIDtoUse = ((MessageBundle)MessageHandler.getInstance().getMessageBundle()).getHelpID(ex.getClass().toString());
         } catch (MissingResourceException mre) {
            caughtClass = ex.getClass().toString();
          }
         varValue = ex.getMessage();
         if (caughtClass == null)
            caughtClass = "";
         if (varValue == null)
            varValue = "";
         // Only the exception message gets the bold labels; the bundle text is left as it is.
         varValue = highlightFileAndErrorVars(varValue);

      }
      String mainmsg = primMsg;
      String detailedmsg = "";

      // With no given message, the bundle text moves up to the main line and the detail holds only
      // the exception message. Example: primMsg "Save failed" gives main "Save failed" and detail
      // "<bundle text>\n<message>".
      if ((primMsg == null) || (primMsg.length() == 0)) {
         mainmsg = caughtClass;
      } else {
         mainmsg = primMsg;
         detailedmsg = caughtClass;
      }

      // The line break is added only when both detail parts are non-empty, so the label never
      // starts or ends with an empty line.
      if ((detailedmsg != null) && (varValue != null) &&
         (detailedmsg.length() > 0) && (varValue.length() > 0))
         detailedmsg += "\n";

      StringBuffer primmsg = new StringBuffer(mainmsg);
      // Both texts are wrapped at 70 columns before going into the labels.
      StaticMethodsForRuleText.wrapLine(primmsg, 70, null, null);
      m_errorLabel.setAlignment(0);
      m_errorLabel.setText(primmsg.toString());

      StringBuffer detailedMsg = new StringBuffer(detailedmsg + varValue);
      StaticMethodsForRuleText.wrapLine(detailedMsg, 70, null, null);
      // The detail is parsed as a JCString so the font tags from highlightFileAndErrorVars take
      // effect; the main line is set as plain text.
      m_detailedLabel.setLabel(JCString.parse(this, detailedMsg.toString()));
      m_detailedLabel.setAlignment(0);


      // A help ID passed by the caller wins; with -1, the ID found in the bundle for the exception
      // class is used instead.
      if (helpID != -1) {
         m_helpID = helpID;
      } else {
         m_helpID = helpIDtoUse;
      }

      // In effect only -1 disables the button. When -2 was passed, m_helpButton is null and is not
      // touched.
      if ((m_helpID == -1) && (m_helpID != -2)) {
         Debug.out.println("invalid help ID" + m_helpID);
         m_helpButton.setEnabled(false);
      }

      if (ex != null) {
         // The trace text area gets the message, a blank line and the full stack trace.
         CharArrayWriter caw = new CharArrayWriter();
         ex.printStackTrace(new PrintWriter(caw));
         String trace = ex.getMessage() + "\n\n" + caw.toString();
         m_errorText.setText(trace);
      }
      Image im = Util.getImage (dialog_type);
      imageLabel.setLabel(im);
   }

   /**
    * Walks up the parent chain to the enclosing Frame to use as the dialog's owner. For a null or
    * unattached component it falls back to the control panel's frame.
    */
   private static Frame frameOf(Component comp) {
      for ( ;comp != null; comp = comp.getParent()) {
         if (comp instanceof Frame)
            return  (Frame)comp;
      }
      return  ControlPanel.getInstance().getFrame();
   }

   /**
    * Replaces every occurrence. The scan resumes after the inserted text, so a replacement that
    * contains subst_out is not replaced again. Example: subst("a-b", "-", "--") finds "-" at 1,
    * builds "a--b", moves n to 3, finds nothing and returns "a--b".
    */
   public static String subst(String src, String subst_out, String subst_in) {
      int n = 0;
      for (;; ) {
         n = src.indexOf(subst_out, n);
         if (n == -1)
            return  src;
         src = src.substring(0, n) + subst_in + src.substring(n + subst_out.length());
         n += subst_in.length();
      }
   }

   /**
    * The message is escaped first so brackets already in it are not read as formatting. Each label
    * then gets the default font before it and a bold font after it. With a default size of 12,
    * "Error: disk full" becomes "[DEFAULT_FONT]Error:[FONT=Dialog-bold-12] disk full", so the text
    * after the label is bold.
    */
   String highlightFileAndErrorVars(String s) {

      String s1 = Util.escapeJCLabelFormating(s);
      String defaultBCode = "[DEFAULT_FONT]";

      s1 = subst(s1, "File:", defaultBCode + "File:[FONT=Dialog-bold-" + Util.getDefaultFontSize() + "]");
      s1 = subst(s1, "Directory:", defaultBCode + "Directory:[FONT=Dialog-bold-" + Util.getDefaultFontSize() +"]");
      s1 = subst(s1, "Error:", defaultBCode + "Error:[FONT=Dialog-bold-" + Util.getDefaultFontSize() + "]");
      s1 = subst(s1, "Process:", defaultBCode + "Process:[FONT=Dialog-bold-" + Util.getDefaultFontSize() + "]");
      s1 = subst(s1, "Exit Status:", defaultBCode + "Exit Status:[FONT=Dialog-bold-" + Util.getDefaultFontSize() + "]");
      return s1;
   }


   /**
    * The trace area is removed before super.addNotify() creates the peers. The dialog is then
    * packed to the size of what remains.
    */
   public void addNotify() {
      // The stack trace area is only shown in debug mode.
      if (Debug.m_debugMode != true)
         this.remove(m_errorText);

      super.addNotify();

      setSize(100,100);
      pack ();
   }


   /**
    * Grid layout: the icon sits in column 0 across rows 0–1, the main label in row 0, the detail
    * label in row 2, the trace in row 3 (columns 1–3 for the labels), and the button panel in row
    * 4 across all four columns.
    */
   private ProblemDialog(Frame parent, boolean modal, long helpID, boolean cancelEnabled) {

      super(parent, modal);
      GridBagConstraints gridBagConstraints;
      setLayout(new GridBagLayout());
      setVisible(false);

      m_errorLabel = new JCLabel();
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints.weightx = 0.01;
      gridBagConstraints.weighty = 0.01;
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.gridwidth = 3;
      gridBagConstraints.fill = GridBagConstraints.BOTH;
      gridBagConstraints.insets = new Insets(10, 10, 0, 10);
      ((GridBagLayout) getLayout()).setConstraints(m_errorLabel, gridBagConstraints);
      add(m_errorLabel);

      m_detailedLabel = new JCLabel();
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.anchor = GridBagConstraints.CENTER;
      gridBagConstraints.weightx = 0.01;
      gridBagConstraints.weighty = 0.01;
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.gridwidth = 3;
      gridBagConstraints.fill = GridBagConstraints.BOTH;
      gridBagConstraints.insets = new Insets(10, 10, 0, 10);
      ((GridBagLayout) getLayout()).setConstraints(m_detailedLabel, gridBagConstraints);
      add(m_detailedLabel);

      m_errorText = new TextArea();
      m_errorText.setEditable(false);
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 3;
      gridBagConstraints.gridwidth = 3;
      gridBagConstraints.fill = GridBagConstraints.NONE;
      gridBagConstraints.insets = new Insets(10, 10, 0, 10);
      ((GridBagLayout) getLayout()).setConstraints(m_errorText, gridBagConstraints);
      add(m_errorText);

      imageLabel = new JCLabel();
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.gridheight = 2;
      gridBagConstraints.fill = GridBagConstraints.NONE;
      gridBagConstraints.insets = new Insets(10, 10, 0, 0);
      ((GridBagLayout) getLayout()).setConstraints(imageLabel, gridBagConstraints);
      add(imageLabel);


      panel2 = new Panel();
      GridBagLayout gridBag = new GridBagLayout();
      panel2.setLayout(gridBag);
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 4;
      gridBagConstraints.gridwidth = 4;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.insets = new Insets(20, 10, 10, 10);
      ((GridBagLayout) getLayout()).setConstraints(panel2, gridBagConstraints);
      add(panel2);


      panel1 = new Panel();
      // With one fixed row, GridLayout adds a column for each button, so OK, Cancel and Help sit
      // side by side at equal width with 40-pixel gaps.
      panel1.setLayout(new GridLayout(1, 1, 40, 0));
      panel2.add(panel1);

      m_OKButton = new Button();
      m_OKButton.setLabel("OK");
      panel1.add(m_OKButton);

      // One listener serves every button and dispatches on the event source.
      SymAction lSymAction = new SymAction();

      addWindowListener(new SymWindow(this));
      m_OKButton.addActionListener(lSymAction);

      // Without allowCancel, m_CancelButton stays null and the user can only answer OK.
      if (cancelEnabled) {
         m_CancelButton = new Button();
         m_CancelButton.setLabel("Cancel");
         panel1.add(m_CancelButton);
         m_CancelButton.addActionListener(lSymAction);
      }
      if (helpID != -2) {
         m_helpButton = new Button();
         m_helpButton.setLabel("Help");
         panel1.add(m_helpButton);
         m_helpButton.addActionListener(lSymAction);
      }
      // This title is replaced by setTitle() in the calling constructors.
      setTitle("Error Dialog");
      m_errorText.setBackground(ColorDatabase.getInstance().getTextBackground());
      m_errorText.setForeground(ColorDatabase.getInstance().getTextForeground());
   }

   /**
    * Builds a dialog with help ID 0 and no Cancel button. m_parent stays null, so setVisible()
    * positions it without a parent.
    */
   private ProblemDialog(Frame parent, String title, boolean modal) {
      this(parent, modal, 0, false);
      setTitle(title);
   }

   /**
    * Each time the dialog is shown it is packed again and placed relative to m_parent, so text set
    * after construction is sized correctly.
    */
   public void setVisible(boolean bVisible) {
      if (bVisible == true) {
         setSize(100,100);
         pack ();
         FrameView.autoPosition(this, m_parent);
      }
      super.setVisible(bVisible);
   }

   /**
    * Closing from the window frame hides and disposes the dialog without setting m_cancel, so the
    * show method returns false.
    */
   static class SymWindow extends WindowAdapter {
      public void windowClosing(WindowEvent event) {
         Object obj = event.getSource();
         if (obj == m_dialog)
            m_dialog.ProblemDialog_WindowClosing(event);
      }

      SymWindow(ProblemDialog dialog) {
         m_dialog = dialog;
      }
      private ProblemDialog m_dialog;
   }

   /**
    * A button field that is null never equals an event source, so missing Cancel or Help buttons
    * need no separate check.
    */
   class SymAction implements java.awt.event.ActionListener {
      public void actionPerformed(ActionEvent event) {
         Object object = event.getSource();

         if (object == m_OKButton)
            mOKButton_ActionPerformed(event);
         if (object == m_helpButton)
            mHelpButton_ActionPerformed(event);
         if (object == m_CancelButton)
            mCancelButton_ActionPerformed(event);
      }
   }

   void ProblemDialog_WindowClosing(WindowEvent event) {
      setVisible(false);
      dispose();
   }


   void mHelpButton_ActionPerformed(ActionEvent event) {
      // Opens the help topic chosen in the constructor: the caller's ID, or the one found in the
      // bundle.
      VTHelp.getInstance().display(m_helpID);
   }

   void mOKButton_ActionPerformed(ActionEvent event) {
      setVisible(false);
      dispose();
   }

   void mCancelButton_ActionPerformed(ActionEvent event) {
      // The flag is set before hiding: a caller on another thread reads it as soon as the dialog
      // is hidden.
      m_cancel = true;
      setVisible(false);
      dispose();
   }
}
