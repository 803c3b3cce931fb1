/*
 * Runs an acknowledgement dialog panel whose components are built by the panel framework and
 * looked up by name. It wires a notes view, a new-note editor, expiration controls, an attachment
 * chooser and a reference-id field. Edits set a PANEL_DIRTY flag in a shared data pool. setData
 * loads initial values from that pool and syncs the controls, and getData writes the chosen
 * expiration date back as EXP_CALENDAR. In interval mode a preset list fills a duration spinner,
 * and the calendar shows now plus that duration; in at-time mode the calendar and hub-time
 * checkbox are enabled instead. The expected call order is beforePanelBuilt, afterPanelBuilt,
 * setData, getData, then cleanup.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.UserManager;
import candle.fw.pres.adapters.BrowserAdapter;
import candle.fw.pres.adapters.JCCalendarPopupAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.fw.resources.KfwImageBundle;
import candle.fw.resources.KfwTimeFormatsBundle;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.panel.CPanelComponentProducer;
import candle.kjr.panel.CPanelDialog;
import candle.kjr.panel.CPanelTreeNode;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.DurationSpinner;
import candle.kjr.swing.FixedLengthTextArea;
import candle.kjr.swing.FixedLengthTextField;
import candle.kjr.swing.SpinAdapter;
import candle.kjr.swing.SpinEvent;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.Calendar;
import java.util.Date;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * Instances hold component references only between afterPanelBuilt and cleanup; cleanup nulls
 * them, so an instance cannot be rebuilt afterwards.
 */
public class AckPanelHandler extends CPanelBaseHandler implements  KfwIds {

  public static final String IBMCopyright = FW_Globals.IBMCopyright;
  /**
   * Passed to the trace Unit created in the static block, so trace output is tagged with this
   * class.
   */
  public static final String CLASSNAME = AckPanelHandler.class.getName();
    
	/*
	 * RAS - Instrumentation
	 */
	static Unit unit;
  private JPanel                   rootPanel;

  private CPanel              cPanel = null;
  private JLabel ackIconLabel = null;
  private JPanel              ackNotesPanel = null;
  private Bundle            bundle;
  private JPanel              newAttachPanel_ = null;
  private AttachButton        attachFile_ = null;
  private BrowserAdapter      ackText_ = null;
  private FixedLengthTextArea newAckText_ = null;
  private JList               newAttachList_ = null;
  
  private JComboBox           ackExpList_ = null;
  private JRadioButton        ackExpAtInterval = null;
  private JRadioButton        ackExpAtTime = null;
  private DurationSpinner     ackDuration = null;
  private JCCalendar               ackCalendar = null;
  private JCheckBox           ackHubTimeCB = null;

  private AttachButtonListener attachFileHandler_ = null;
  private PBasedPanelDataPool thePool = null;
  private ActionListener      rbListener = null;
  private SpinAdapter         durListener = null;
  /**
   * Holds the last full text of the calendar combo's editor; the focus listener writes it back
   * into the editor when focus leaves.
   */
  private String              ackCalendarText = "";

  //calendar combo box editor
  private ComboBoxEditor ackComboEditor = null;
  private JTextField     comboTextField = null;
  private ComboTextFieldFocusListener ctfFocusListener = null;
  private ComboTextFieldDocumentListener ctfDocumentListener = null;
  
  private FixedLengthTextField inputNum_ = null;

 
  // for display clock
  private static String clockFormat = null;

  // used to display "Never" instead of clock when acking for "Never"
  private static String neverText = null;

  /**
   * Pool key for the dirty flag. Every edit handler sets both the initial and the current value to
   * true, rather than the current value alone.
   */
  protected static final String PANEL_DIRTY = "PANEL_DIRTY";
	
  private static Bundle imageBundle = KfwImageBundle.getBundle();
  private static final Bundle timeBundle = KfwTimeFormatsBundle.getBundle();
  private static final String RASAttachButtonListener = "AttachButtonListener";

  static { //RAS - instrumentation
	  unit = new Unit(CLASSNAME, "candle.fw.pres.dialogs","1.18");
  }
  
  public AckPanelHandler()
  {
   bundle = KfwBundle.getBundle();
   // clockFormat and neverText are static but are reassigned by every constructor, so the most
   // recent handler's bundle values apply to all instances. JCCalendar reads clockFormat when it
   // is constructed.
   clockFormat = timeBundle.getString("KFW0091");
  
   // The never text is a fixed leading character followed by a bundle string; only hideAtTime uses
   // it, as a calendar format.
   neverText = new String((char)92 + bundle.getString("KFW0051"));
   
  }
  
  public void beforePanelBuilt( CPanelDialog dialog )
  {  
    super.beforePanelBuilt(dialog);
     
    // Producers must be registered before the panel is built, so that the "Calendar" and
    // "AttachButton" components become the inner classes that afterPanelBuilt casts to.
    dialog.add(new CalendarProducer(), "Calendar");
    dialog.add(new AttachButtonProducer(), "AttachButton");
    
  }

  /**
   * Builds the panel.
   */
  public void afterPanelBuilt()
  {
    super.afterPanelBuilt();

    cPanel = tPanel();
    
    rootPanel = (JPanel)cPanel.getComponent("Root");
    ackIconLabel = (JLabel)cPanel.getComponent("ACK_ICON");    
    ackIconLabel.setText("");
    ackIconLabel.setIcon(new ImageIcon(imageBundle.getImage("KFW0011")));
    
    ackNotesPanel = (JPanel)cPanel.getComponent("ACK_NOTES_PANEL");
    // The notes viewer is created here rather than by the panel, and is added by hand to
    // ACK_NOTES_PANEL with constraints that fill the remaining space.
    ackText_ = new BrowserAdapter(); 
    try {
      // Any initialization failure is swallowed, and building goes on with the adapter's component
      // as it is.
      ackText_.initialize(null);
    } catch (Exception e) {} 
    Component ackTextComp = (Component)ackText_.getComponent();
    ackTextComp.setName("ACK_NOTE_TEXT");
    
    GridBagConstraints gbc = new GridBagConstraints ();
    gbc.anchor     = GridBagConstraints.EAST;
    gbc.fill       = GridBagConstraints.BOTH;
    gbc.insets     = new Insets (6, 6, 0, 6);
    gbc.gridwidth  = GridBagConstraints.REMAINDER;
    gbc.gridheight = GridBagConstraints.REMAINDER;
    gbc.weightx    = 1.0;
    gbc.weighty    = 1.0;
    gbc.ipadx      = 0;
    gbc.ipady      = 0;
    ((GridBagLayout)ackNotesPanel.getLayout()).setConstraints(ackTextComp,gbc);
    ackNotesPanel.add(ackTextComp);
    
    newAckText_ = ( FixedLengthTextArea )cPanel.getComponent("ACK_NEW_NOTE_TEXT");
    // The 3200-character cap is lowered in setData by the length of the existing notes, so that
    // old and new text together stay within 3200.
    newAckText_.setMaxLength(3200);
    newAckText_.setEditable(true);
    newAckText_.setLineWrap(true);
    newAckText_.setWrapStyleWord(true);
    newAckText_.setColumns(40);
    newAckText_.setRows(3);
    newAckText_.setAutoscrolls(true);
    // Only insertions mark the panel dirty; deleting text from the new note does not.
    newAckText_.getDocument().addDocumentListener(new DocumentListener() {
        public void removeUpdate(DocumentEvent e) {
        }

        public void changedUpdate(DocumentEvent e) {
        }

        public void insertUpdate(DocumentEvent e) {
            if (thePool!=null){
              if (e.getType()==DocumentEvent.EventType.INSERT){
                thePool.setInitialValue(PANEL_DIRTY, new Boolean (true));
                thePool.setCurrentValue(PANEL_DIRTY, new Boolean (true));
              }
            }
        }
        
    });
    
   
    //UI changes controls
    ackExpAtInterval = ( JRadioButton )cPanel.getComponent("ACK_EXPIRE_AT_INTERVAL");
   
    ackExpAtTime = ( JRadioButton )cPanel.getComponent("ACK_EXPIRE_AT_TIME");
    ackExpList_ = ( JComboBox)cPanel.getComponent("ACK_EXPIRE_LIST");
  
    ackDuration = ( DurationSpinner )(Object)cPanel.getComponent("ACK_EXPIRE_DURATION");  
    ackCalendar = ( JCCalendar )cPanel.getComponent("ACK_EXPIRE_CALENDAR");  
    ackHubTimeCB = (JCheckBox)cPanel.getComponent("ACK_EXPIRE_HUBTIME");
    
    // work around for Swing Combo Box.
    ackComboEditor = ackCalendar.getEditor();
    // The calendar combo's editor text field gets a focus listener and a document listener, which
    // together keep its displayed text and the pool's EXP_CALENDAR in step.
    comboTextField = ( JTextField )ackComboEditor.getEditorComponent();
    //attach listeners to caption text field
    ctfFocusListener = new ComboTextFieldFocusListener();
    comboTextField.addFocusListener(ctfFocusListener);
    ctfDocumentListener = new ComboTextFieldDocumentListener();
    comboTextField.getDocument().addDocumentListener(ctfDocumentListener);
    
    // Key events are consumed so the date text cannot be typed into directly; only presses whose
    // key char equals VK_ESCAPE pass through.
    comboTextField.addKeyListener(new KeyListener(){

      public void keyPressed(KeyEvent ev) {
        if (ev.getKeyChar() != KeyEvent.VK_ESCAPE)ev.consume();
      }

      public void keyReleased(KeyEvent ev) {
       ev.consume(); //don't do anything
      }

      public void keyTyped(KeyEvent ev) {
       ev.consume(); //don't do anything
      }
      
    });
    comboTextField.setEnabled(true);
    
   
    // One listener is shared by the preset list and both radio buttons. Any of them re-derives
    // duration, expiration time and enabled states, then marks the panel dirty.
    rbListener = new ActionListener() {
        public void actionPerformed(ActionEvent evt){
         //always sync, regardless of which controls triggered this
         synchControls(evt);
         if (thePool!=null) {
           thePool.setCurrentValue(PANEL_DIRTY, new Boolean (true));             
           thePool.setInitialValue(PANEL_DIRTY, new Boolean (true));           
         }
        }
      };
     
    ackExpList_.addActionListener(rbListener);
    ackExpAtInterval.addActionListener(rbListener);
    ackExpAtTime.addActionListener(rbListener);
    
    // A spinner change recomputes only the calendar time from the new duration; the preset list
    // selection is left as it is.
    durListener = new SpinAdapter() {
         public void spinnerChanged(SpinEvent ev) {
           synchExpTime();      
           if (thePool!=null) {  
             thePool.setCurrentValue(PANEL_DIRTY, new Boolean (true));   
             thePool.setInitialValue(PANEL_DIRTY, new Boolean (true));  
           } 
         }
     };
     ackDuration.addSpinListener(durListener);
     // Enables the spinner only if the list's current selection is index 5; setData later syncs
     // again once the real model is in place.
     toggleDurSpinner(); //init      
  
    // setSelected on a radio button does not fire ActionEvents, so rbListener does not run here;
    // the controls are synced later in setData.
    ackExpAtInterval.setSelected(true);
    ackExpList_.setEnabled(ackExpAtInterval.isSelected());
   
   //attachment controls
  newAttachPanel_ = (JPanel)cPanel.getComponent("ACK_NEW_ATTACH_PANEL");
  attachFileHandler_ = new AttachButtonListener();
  attachFile_ = (AttachButton )cPanel.getComponent("ACK_PANEL_ATTACH_FILE");
  attachFile_.addActionListener(attachFileHandler_);
  newAttachList_ = (JList)cPanel.getComponent("NEW_ATTACH_FIELD");
  newAttachList_.setVisibleRowCount(3);
  
  // permission check
  boolean attachPerm = UserManager.getCurrentUser().isPermitted("KFW/EVENT/*/ATTACH");
  // The whole new-attachment area is hidden unless the current user is permitted the attach
  // resource string.
  newAttachPanel_.setVisible(attachPerm);
  
   //ref id turn on here
   inputNum_ = (FixedLengthTextField )cPanel.getComponent("ACK_REFERENCE_ID");
   // The reference id is capped at 32 characters, and the characters in ";~-=" are rejected.
   inputNum_.setMaxLength(32);
   inputNum_.setDisallowedChars(";~-=");
   inputNum_.addKeyListener(new KeyListener(){
       // Only keyTyped marks the panel dirty, so keys that produce no character, such as arrows,
       // leave the flag alone.
       public void keyTyped(KeyEvent e) {
         if (thePool!=null) {
           thePool.setInitialValue(PANEL_DIRTY, new Boolean (true));
           thePool.setCurrentValue(PANEL_DIRTY, new Boolean (true));             
         } 
       }

       public void keyPressed(KeyEvent e) {
         
       }

       public void keyReleased(KeyEvent e) {
        
       }
     
   });
   
  }


  /**
  * Handles events.
  */
  public void handleEvent(Event event) {

  }

 //--------------------------------------------------------------------------
 // CONTROL SYNCH 
 //--------------------------------------------------------------------------
  
  private void synchControls(ActionEvent evt) 
  {   
    // A null event comes from setData and keeps the duration loaded from the pool. Only real user
    // actions reset the duration from the preset list.
    if (evt != null)  {   
      int index = ackExpList_.getSelectedIndex();
      int nsecs = 0;
    
      if (index == 0 || index == 5 ) { // no preset duration for "Never" or "custom"            
       ackDuration.setDuration(0);     
      } else {
       // Presets are read as minutes from EXP_ARRAY and converted to seconds for the spinner; for
       // example, an entry of 30 gives setDuration(1800).
       nsecs = AckEventNotesUtility.EXP_ARRAY[index] * 60;
       ackDuration.setDuration(nsecs);     
      }
    }  
 
    //sync the date/time with the duration for the current ack.
    synchExpTime();
     
    //sync controls with mux settings
    toggleExpControls();
  }
  
  private void synchExpTime ()
  {
    // Only interval mode derives the calendar from the duration. For example, at 10:00 with a
    // duration of 3600 seconds the calendar shows 11:00. At-time mode leaves the calendar value
    // untouched.
    if (ackExpAtInterval.isSelected()) {
      //sync with custom time

      //sync the time with the duration, in the event
      //that the user has not set items in the ack expiration
      //list;
      Calendar cal =  Calendar.getInstance();
      if ( cal != null ) {
        cal.add(Calendar.SECOND, ackDuration.getDuration());
        ackCalendar.setValue(cal.getTime());
      }
    } 
  }
  
  private void toggleDurSpinner ()
  {
      // The spinner is editable only for list index 5; every other preset fixes the duration.
      boolean enabled = (ackExpList_.getSelectedIndex() == 5);
      ackDuration.setEnabled(enabled);
  }
  
  private void toggleExpControls() 
  {
     
    // Interval mode enables the list and the spinner rule and disables the calendar and hub-time
    // box; at-time mode does the reverse and disables the spinner outright.
    if (ackExpAtInterval.isSelected()) {
      //turn on combobx, and duration controls
      ackExpList_.setEnabled(true);
      ackCalendar.setEnabled(false);
      ackHubTimeCB.setEnabled(false);
      toggleDurSpinner();
      hideAtTime(ackExpList_.getSelectedIndex() == 0);
    } else {
      //turn on calendar, and hubtime checkboxes 
      hideAtTime(false);
      ackExpList_.setEnabled(false);
      ackDuration.setEnabled(false);
      ackCalendar.setEnabled(true);
      ackHubTimeCB.setEnabled(true);     
    }  
    // Enabling and format changes can change component sizes, so the panel is laid out and
    // repainted again.
    cPanel.invalidate();
    cPanel.validate();
    cPanel.repaint();
  }
  
  private void hideAtTime(boolean hide) 
  {
    if (hide)
      ackCalendar.setFormat(neverText);  
    else
      ackCalendar.setFormat(clockFormat);
    ackCalendar.setFormat(clockFormat);
  }
     
    
  /**
   * fill in the panel with values from the poll manager.
   *   prefill the spinners with default values and override them with values
   *   from the poll manager if possible.
   *
   * @param data the PBasedPanelDataPool holding the panel data.
   * 
   */
  public void setData(Object data) 
  {
    // Non-pool data is ignored for loading. The pool is kept in thePool so that every listener can
    // set the dirty flag in it.
    if ( data instanceof PBasedPanelDataPool  ) 
    {
      thePool = ( PBasedPanelDataPool )data;
      super.setData(data);
      
      // get data to refresh table
      Calendar tmpCal = (Calendar)thePool.getInitialValue("EXP_CALENDAR");
      // With no stored EXP_CALENDAR, the calendar starts at the current time.
      if (tmpCal == null)
      {
        tmpCal = Calendar.getInstance();     
      }
      
      ackCalendar.setValue(tmpCal.getTime());
  
      // Collapses the editor's selection at position 0, so the loaded date text is not shown
      // highlighted.
      comboTextField.setSelectionStart(0);
      comboTextField.setSelectionEnd(0);
      
      //turn the current preferred sizes into minimums
      ackNotesPanel.setPreferredSize( ackNotesPanel.getPreferredSize()); 
      // The current preferred sizes are frozen as minimums, so that resizing the dialog cannot
      // shrink these areas below their filled-in size.
      ackCalendar.setMinimumSize(ackCalendar.getPreferredSize() );
      ackNotesPanel.setMinimumSize(ackNotesPanel.getPreferredSize() );
      rootPanel.setMinimumSize( rootPanel.getPreferredSize() );
      
      String rawCommandText =(String)thePool.getInitialValue("-16550");
      String commandText = AckEventNotesUtility.formatForDialog(cPanel.getFont(), rawCommandText);
      ackText_.renderText( commandText );
      ackText_.registerComponentListeners();
      
      // The new note's budget is what remains of 3200; for example, existing notes of 1200
      // characters leave 2000 for the new note.
      int maxLength = 3200 - commandText.length();
      newAckText_.setMaxLength(maxLength);
      
      String newAckTxt = null;
      // A saved new note is restored only when it is non-empty, so an empty string does not
      // overwrite the editor.
      if ((newAckTxt = (String)thePool.getInitialValue("-16565")) != null
            && newAckTxt.length() > 0 )  
         newAckText_.setText(newAckTxt);
      
      // The list of new attachments shows the names of the files already held in the pool under
      // "-16566".
      DefaultComboBoxModel attachNames = new DefaultComboBoxModel();
      // The pool holds File objects under this key. The list gets a separate model that holds only
      // their names, in the same order.
      DefaultComboBoxModel heldAttach = (DefaultComboBoxModel)thePool.getInitialValue("-16566");
      if (heldAttach != null)
        for (int i = 0; i < heldAttach.getSize(); i++)
          attachNames.addElement(((File)heldAttach.getElementAt(i)).getName());
      newAttachList_.setModel( attachNames );
      
      //exp controls initialization
      ackExpList_.setModel( AckEventNotesUtility.getAckExpireList());
      // With no stored interval, index 0 is selected. For index 5 the stored EXP_DURATION is
      // applied after the selection, so the spinner shows the saved custom value.
      Integer expInt = (Integer)thePool.getInitialValue("EXP_INTVL_VALUE");
      if (expInt == null) 
        ackExpList_.setSelectedIndex(0);
      else {
        ackExpList_.setSelectedIndex(expInt.intValue()); 
        if (expInt.intValue() == 5) {//custom
          Integer expDuration = (Integer)thePool.getInitialValue("EXP_DURATION");
          if (expDuration != null)
            ackDuration.setDuration(expDuration.intValue());
        }
      }
      String refId = null;
      if ((refId = (String)thePool.getInitialValue("-16507")) != null
              && refId.length() > 0 )
         inputNum_.setText(refId);
    }
    
    // Recomputes the calendar from the duration in interval mode and sets the enabled states,
    // without resetting the duration from the presets.
    synchControls(null); //sync controls to mux bit value
    // Copies the loaded initial values into the current values, so the panel starts out matching
    // what was loaded.
    thePool.setCurrentValuesFromInitial();
  
  }
  
  /**
   * Only EXP_CALENDAR is written here. Other fields reach the pool through the base handler or
   * through the listeners.
   */
  public void getData() 
  {
    super.getData();

    if (thePool!=null) {      
      // The calendar's Date is wrapped in a new Calendar, because the pool stores EXP_CALENDAR as
      // a Calendar, just as setData reads it.
      Date dt = ackCalendar.getValue();
     
      Calendar cal = Calendar.getInstance();
      cal.setTime(dt);

      thePool.setCurrentValue("EXP_CALENDAR", cal);
    }
  }
  
  /**
   * Removes the radio, spinner and combo-editor listeners, cleans up the panel, and nulls the
   * component fields before the base cleanup.
   */
  public void cleanup() {
    if (rbListener != null) {
      ackExpAtInterval.removeActionListener(rbListener);
      ackExpAtTime.removeActionListener(rbListener);     
      ackExpList_.removeActionListener(rbListener);
      rbListener = null;
    }
    if (durListener != null) {
      ackDuration.removeSpinListener(durListener);
      durListener = null;
    }
    comboTextField.removeFocusListener(ctfFocusListener);
    comboTextField.getDocument().removeDocumentListener(ctfDocumentListener);
    ctfFocusListener = null;
    ctfDocumentListener = null;
    comboTextField = null;
    ackComboEditor =  null;
    
    cPanel.cleanup();
    cPanel = null;
    bundle = null;
    
    rootPanel = null;
    ackIconLabel = null;    
    ackNotesPanel = null; 
    ackText_ = null;
    newAckText_ = null;
    newAttachList_ = null; 
    ackExpAtInterval = null;
    ackExpAtTime = null;
    ackDuration = null;
    ackCalendar = null;
    ackHubTimeCB = null;
    inputNum_ = null;
   
    super.cleanup();
  }
 /**
  * Its name must match the "Calendar" key under which beforePanelBuilt registers it.
  */
 private class CalendarProducer extends CPanelComponentProducer
  {
    /*
    * constructor for CalendarProducer
    * 
    */
    public CalendarProducer ()
    {
      name = "Calendar";
    }
    
    /* 
    * build the JCCalendar 
    *
    */
    public JComponent build( CPanelTreeNode node, CPanelDialog dialog, 
                             boolean instance, CPanel panel)
    {
     
      return new JCCalendar();
    }
  }
 
  /**
   * Every instance starts with the static clockFormat and a white background.
   */
  private class JCCalendar extends JCCalendarPopupAdapter
  {
    /**
     * JCCalendar constructor.
     */
    public JCCalendar()
    {
      super();
      this.setFormat(clockFormat);
      this.setBackground(Color.white);
    }
  }
  
  private class AttachButtonProducer extends CPanelComponentProducer
  {
    /*
    * constructor for AttachButtonProducer
    * 
    */
    public AttachButtonProducer ()
    {
      name = "AttachButton";
    }
    
    /* 
    * build the AttachButton into the cPanel
    *
    */
    public JComponent build( CPanelTreeNode node, CPanelDialog dialog, 
                             boolean instance, CPanel panel)
    {     
      return new AttachButton();
    }
  }
  
 /**
  * An icon-only button with zero margins and its maximum size pinned to its preferred size, so
  * that grid layouts do not stretch it. The tooltip reads the handler's bundle, which the
  * constructor has already set.
  */
 private class AttachButton extends JButton
  {
  
    public AttachButton()
    {
      super();
        this.setText("");
        
        this.setIcon(new ImageIcon(imageBundle.getImage("KFW008a")));
        this.setToolTipText(bundle.getString("KFW0031"));       
        this.setMargin(new Insets(0,0,0,0));

       this.setMaximumSize(this.getPreferredSize());
    }
  }
  
 /**
  * Lets the user pick several files and appends their names to the visible list and the File
  * objects to the pool's attachment model.
  */
 private class AttachButtonListener implements ActionListener{
     private static final String RASactionPerformed = "AttachButtonListener.actionPerformed(ActionEvent)";

     public void actionPerformed(ActionEvent evt)
     {
       /*
        * RAS - instrumentation
        */
       final String RASname = RASactionPerformed;
       // Trace entry is paired with fun.exit() at the end, which runs whether or not a pool is
       // present.
       Function fun = unit.entry(entryOf.Public, RASname);

       if (thePool != null) {
         Bundle resBundle = KfwBundle.getBundle();
         //fires off new JFileChooser
         JFileChooser chooser = new JFileChooser();
         chooser.setMultiSelectionEnabled(true);
         int currentFile = 0;
         
         // The chooser always opens at the filesystem root and allows several files to be selected
         // at once.
         chooser.setCurrentDirectory(new File("/"));
         chooser.setDialogTitle(resBundle.getString("KFWea0011"));
          
         int retval = -1;
         File[] choices = null;
        
         // The list model must be a DefaultComboBoxModel, as setData installs; the pool's current
         // attachment model is reused, or a new one is created if none is stored.
         DefaultComboBoxModel model_ = (DefaultComboBoxModel)newAttachList_.getModel();
         DefaultComboBoxModel newAttach_ = (DefaultComboBoxModel)thePool.getCurrentValue("-16566");
         if (newAttach_ == null)
           newAttach_ = new DefaultComboBoxModel();   
           
         String APPROVE_BUTTON_TEXT = resBundle.getString("KFWea0010");
         
         retval = chooser.showDialog(cPanel, APPROVE_BUTTON_TEXT); 
      
         // Names and files are appended in the same loop, so position i in the list matches
         // position i in the pool model.
         if (retval == JFileChooser.APPROVE_OPTION) {
           choices = chooser.getSelectedFiles();
           for (currentFile = 0; currentFile < choices.length; currentFile++) {
             model_.addElement(choices[currentFile].getName());
             newAttach_.addElement(choices[currentFile]);
             if (fun.isTracing(classOf.Detail)) {
               fun.print(RASname + ": File #" + currentFile + " chosen name: " +choices[currentFile].getName()); 
               fun.print(RASname + ": File #" + currentFile + " chosen path: " +choices[currentFile].getPath()); 
             }
           }
           // The panel is marked dirty only when at least one file was actually chosen.
           if (choices.length > 0) {
             thePool.setCurrentValue(PANEL_DIRTY, new Boolean (true));            
             thePool.setInitialValue(PANEL_DIRTY, new Boolean (true));
           }
         } else if (retval == JFileChooser.CANCEL_OPTION) {
         //do nothing for now
         } else if (fun.isTracing(classOf.Error)) {
           // an unrecognized error has occurred with the file chooser
           fun.print("Unrecognized error from the file chooser dialog, retVal = " + retval);
         }
        newAttachList_.setModel(model_);
        // The attachment model is written to both the current and the initial values on every
        // outcome, including cancel.
        thePool.setCurrentValue("-16566", newAttach_);
        thePool.setInitialValue("-16566", newAttach_);
       }
     
      fun.exit();
     } 
 }
 /**
  * Keeps ackCalendarText equal to the editor's full text after every insertion. A removal moves
  * focus to the root panel, so the editor loses focus and the focus listener writes the cached
  * text back.
  */
 private class ComboTextFieldDocumentListener implements DocumentListener  {
    public void insertUpdate(DocumentEvent e) {
      Document doc = e.getDocument();
      
      try {
       // If the text cannot be read, the cache falls back to empty.
       ackCalendarText = doc.getText(0, doc.getLength());
      } catch(Exception ex){
        ackCalendarText = "";
      }
    }

    public void removeUpdate(DocumentEvent e) {
        rootPanel.requestFocus();
    }

    public void changedUpdate(DocumentEvent e) {
    }
 }
 private class ComboTextFieldFocusListener implements FocusListener  {
    /**
     * On focus loss the cached text is restored into the editor, and the calendar's current value
     * is stored in the pool as EXP_CALENDAR.
     */
    public void focusLost(FocusEvent e) {
       if (ackComboEditor != null) {
         ((JTextField)ackComboEditor.getEditorComponent()).setText(ackCalendarText);
         if (thePool!=null) {
           Date dt = ackCalendar.getValue();
           
           Calendar cal = Calendar.getInstance();
           cal.setTime(dt);
           thePool.setCurrentValue("EXP_CALENDAR", cal);
         }
       }
    }
    
    public void focusGained(FocusEvent e){
    	//do nothing
    }   
 }
 
}
