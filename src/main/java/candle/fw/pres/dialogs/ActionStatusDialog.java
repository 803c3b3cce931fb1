package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwImageBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Colors;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/** 
  * This class provides a Dialog with a <i>progress bar</i> for background task
  * handling, and buttons to <i>pause</i>, <i>resume</i> and <i>cancel</i> that
  * task.  NB: it doesn't provide the bits that actually do the work.
*/
public class ActionStatusDialog extends JDialog implements WindowListener, ActionListener
{
   private static final String IBMCopyright = FW_Globals.IBMCopyright;
   
   //# internationalization bundle
   private static final Bundle bundle = KfwBundle.getBundle();
   
   //# pause string for button
   private static final String PAUSE = bundle.getString("STOP_TEXT");
   
   //# resume string for button
   private static final String RESUME = bundle.getString("WORKFLOW_CONDITIONAL_RESUME");
   
   //# cancel string for button
   private static final String CANCEL = bundle.getString("KFWc0079m");
   
   //# Pause/resume button name
   private static final String PAUSE_BUTTON = "PAUSE";
   
   //# Pause/resume button name
   private static final String RESUME_BUTTON = "RESUME";
      
   //# the URL of the progress animated GIF
   private static URL progressURL = 
      KfwImageBundle.class.getResource("images/st48_processing_anim.gif");
   
   //# componentTrace unit handle
   static Unit unit = null;
   static 
   {
      unit = new Unit("ActionStatusDialog", "candle.fw.pres.dialogs", "1.3" );
   }
 
   //# progress bar to use
   JProgressBar progress = null;
   
   //# information area to use - wraps to multiple lines as necessary
   JTextArea msgArea = null;
   
   //# cancel button to use
   JButton cancel;
   
   //# pause/resume button to use
   JButton pauseResume;
   
   //# boolean flag has being cancelled?
   volatile boolean wasCanceled = false;
   
   //# boolean flag has being paused?
   volatile boolean wasPaused = false;
   
   //# boolean flag has being resumed?
   volatile boolean wasResumed = false;
   
   /* Constructors */
   
   /**
     * Constructor for {@link ActionStatusDialog} taking a parent and a title.
     * 
     * @param parent The parent <i>frame</i>.
     * @param title The title of the dialog to use.
    */
   public ActionStatusDialog(Frame parent, final String title)
   {
      // Built non-modal so show() returns at once and the caller's task keeps running while it
      // polls the wasCanceled/wasPaused/wasResumed flags.
      super(parent, false);
      Unit un = null;
      Function fn = unit.entry(entryOf.Public, "ActionStatusDialog(Frame,String)");
      
      //# initialize
      init(parent, title);
      fn.exit();
   }
   
   /**
     * Constructor for {@link ActionStatusDialog} taking a parent and a title.
     * 
     * @param parent The parent <i>dialog</i>.
     * @param title The title of the dialog to use.
    */
   ActionStatusDialog(Dialog parent, final String title)
   {
      super(parent, false);
      Unit un = null;
      Function fn = unit.entry(entryOf.Public, "ActionStatusDialog(Dialog,String)");
      
      //# initialize
      init(parent, title);
      fn.exit();
   }
   
   /** 
     * Initializes this instance - expedites construction by delegation.
     *
     * @param parent The parent framework or dialog.
     * @param title The dialog title, if any.
    */
   private void init(Component parent, final String title)
   {
      Unit u = null;
      Function fn = unit.entry(entryOf.Public, "init(Component,String)"); 
      
      // All three flags start false, so a caller polling before any button press sees a running,
      // uncancelled task.
      wasResumed = false;
      wasPaused = false;
      wasCanceled = false;
      setTitle(title);
      
      //# create the panel to handle the layout and add the progress panel
      //  and the button
      JPanel mainPanel = new JPanel(new BorderLayout(10, 10));
      mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
      
      //# create the information panel - the message goes in a read-only
      //  JTextArea set to line wrap, so the layout adjusts vertically
      //  if the message is too long.
      JPanel infoPanel = new JPanel();
      infoPanel.setLayout(new BoxLayout(infoPanel, BoxLayout.Y_AXIS));
      msgArea = new JTextArea();
      msgArea.setColumns(50);
      msgArea.setWrapStyleWord(true);
      msgArea.setLineWrap(true);
      msgArea.setBackground(Colors.dialogBackground());
      msgArea.setFont(getFont());
      msgArea.setEditable(false);
      
      //# do the progress bar
      progress = new JProgressBar(0, 100);
      progress.setValue(0);
      progress.setStringPainted(true);
     
      //# cancel and pause/resume actions
      cancel = new JButton(CANCEL);
      cancel.addActionListener(this);
      // Cancel starts disabled and is enabled only while paused, so a running task can be
      // cancelled only after pausing it (or by closing the window).
      cancel.setEnabled(false);
      cancel.setName(CANCEL);
      pauseResume = new JButton(PAUSE);
      // The button's name, not its text, drives actionPerformed; the text is localized and may
      // vary, while PAUSE_BUTTON and RESUME_BUTTON are fixed.
      pauseResume.setName(PAUSE_BUTTON);
      pauseResume.addActionListener(this);
      
      //# add the panel to contain the dialog buttons
      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
      buttonPanel.add(Box.createHorizontalGlue());
      buttonPanel.add(pauseResume);
      buttonPanel.add(Box.createHorizontalStrut(4));
      buttonPanel.add(cancel);
      buttonPanel.add(Box.createHorizontalGlue());
      
      //# build up the information panel using a series of spacers 
      infoPanel.add(msgArea);
      infoPanel.add(Box.createVerticalStrut(10));
      infoPanel.add(progress);
      infoPanel.add(Box.createVerticalStrut(10));
      
      //# and fit the main panel back together
      mainPanel.add(new JLabel(new ImageIcon(progressURL)), BorderLayout.BEFORE_LINE_BEGINS);
      mainPanel.add(infoPanel, BorderLayout.CENTER);
      mainPanel.add(buttonPanel, BorderLayout.AFTER_LAST_LINE);
      
      //# build up the primary layout
      getContentPane().add(mainPanel, BorderLayout.CENTER);
      
      //# accommodate the space requirements of the dialog
      pack();
      
      //# and set the overall dialog size
      Dimension size = getPreferredSize();
      // Width comes from the 50-column text area rather than the packed width, so long messages
      // wrap downward instead of widening the dialog.
      size.width = msgArea.getPreferredSize().width;
      setSize(size);
      
      //# and position the dialog in the center of the parent
      setLocationRelativeTo(parent);
      
      // Registered last so windowClosing, which sets wasCanceled, cannot fire before every
      // component exists.
      addWindowListener(this);
      fn.exit();
   }
   
   /**
     * Updates the progress bar of the dialog.
     *
     * @param pct the percentage of progress made so far
     * @param label the label to use (i.e., what the action is)
     * @param msg the message to show for the progress (i.e., what the current
     *            processing is about)
    */
   public void updateProgress(final int pct, final String label, final String msg)
   {
      Unit u = null;
      Function fn = unit.entry(entryOf.Public, "updateProgress(int,String)");
      
      // A null label gives a NullPointerException here, since StringBuffer(String) rejects null; a
      // null msg is appended as "null".
      StringBuffer buffer = new StringBuffer(label);
      buffer.append(": ").append(msg);
      updateProgress(pct, buffer.toString());
      fn.exit();
   }
   
   /**
     * Updates the progress bar of the dialog on the Swing event thread.
     *
     * @param fPct the percentage of progress made so far.
     * @param fMsg the message to show for the progress (i.e., what the current
     *            processing is about).
    */
   public void updateProgress(final int fPct, final String fMsg)
   {
      Unit u = null;
      Function fn = unit.entry(entryOf.Public, "updateProgress(int,String)");
      
      //# update may happen in Swing thread or in main thread
      SwingUtilities.invokeLater(new Runnable()
      {
         //# method in Runnable
         public void run()
         {
            //# update progress bar with the specified parameters
            progress.setValue(fPct);
            msgArea.setText(fMsg);
         }
      });
      fn.exit();
   }
   
   /**
     * Used to determine if the panel was cancelled by the user pressing
     * <code>Cancel</code>.
     *
     * @return True if the dialog was cancelled.
    */
   public final boolean wasCanceled()
   {
      return wasCanceled;
   }
   
   /**
     * Used to determine if the panel was paused by the user pressing
     * (via the check-box functionality) the <code>Pause</code> button.
     *
     * @return True if the dialog was paused.
    */
   public final boolean wasPaused()
   {
      return wasPaused;
   }
   
   /**
     * Used to determine if the panel was resumed by the user pressing
     * (via the check-box functionality) the <code>Resume</code> button.
     *
     * @return True if the dialog was resumed.
    */
   public final boolean wasResumed()
   {
      return wasResumed;
   }
   
   /* Methods in WindowListener */
   
   /**
     * Invoked when a window has been opened.
     *
     * @param e the window event.
    */
   public void windowOpened(WindowEvent e)
   {
   }
   
   /**
     * Invoked when a window is in the process of being closed.
     * The close operation can be overridden at this point.
     *
     * @param e the window event.
    */
   public void windowClosing(WindowEvent e)
   {
      // Closing the window counts as cancellation even while the task runs and cancel is disabled.
      wasCanceled = true;
      
      // Only hides the dialog; it is not disposed, so it can be shown again with its state intact.
      e.getWindow().hide();
   }
   
   /**
     * Invoked when a window has been closed.
     *
     * @param e the window event.
    */
   public void windowClosed(WindowEvent e)
   {
   }
   
   /**
     * Invoked when a window is changed from a normal to a
     * minimized state.
     *
     * @param e the window event.
    */
   public void windowIconified(WindowEvent e)
   {
   }
   
   /**
     * Invoked when a window is changed from a minimized
     * to a normal state.
     *
     * @param e the window event.
    */
   public void windowDeiconified(WindowEvent e)
   {
   }
   
   /**
     * Invoked when the window is set to be the active Window. Only a Frame or
     * a Dialog can be the active Window. The native windowing system may
     * denote the active Window or its children with special decorations, such
     * as a highlighted title bar. The active Window is always either the
     * focused Window, or the first Frame or Dialog that is an owner of the
     * focused Window.
     *
     * @param e the window event.
    */
   public void windowActivated(WindowEvent e)
   {
   }
   
   /**
     * Invoked when a Window is no longer the active Window. Only a Frame or a
     * Dialog can be the active Window. The native windowing system may denote
     * the active Window or its children with special decorations, such as a
     * highlighted title bar. The active Window is always either the focused
     * Window, or the first Frame or Dialog that is an owner of the focused
     * Window. 
     *
     * @param e the window event.
    */
   public void windowDeactivated(WindowEvent e)
   {
   }
   
   /**
     * Invoked when an action occurs.
     * 
     * @param evt The action event triggered.
    */
   public void actionPerformed(ActionEvent evt)
   {
      JButton source = (JButton)evt.getSource();
      // getName() is compared with equals, so every button using this listener must have a
      // non-null name; cancel's name is the localized CANCEL text.
      if (source.getName().equals(PAUSE_BUTTON))
      {
         // Pausing sets wasPaused and clears wasResumed, so at most one of the two is true after
         // any press.
         wasPaused = true;
         wasResumed = false;
         
         //# we are pausing - the button now offers resume
         source.setText(RESUME);
         source.setName(RESUME_BUTTON);
         
         //# enable canceling now
         cancel.setEnabled(true);
      }
      else if (source.getName().equals(RESUME_BUTTON))
      {
         wasPaused = false;
         wasResumed = true;
         
         //# we are resuming - the button now offers pause
         source.setText(PAUSE);
         source.setName(PAUSE_BUTTON);
         
         //# don't allow cancel while running
         cancel.setEnabled(false);
      }
      else
      {
         // Any button other than pause/resume is treated as cancel; wasCanceled is never reset
         // after that.
         wasCanceled = true;
      }
   }
}
