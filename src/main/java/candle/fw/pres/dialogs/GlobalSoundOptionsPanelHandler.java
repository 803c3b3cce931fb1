package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.UserManager;
import candle.fw.pres.ThresholdMap;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.panel.CPanelDialog;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;
import candle.kjr.util.SoundManager;
import candle.kjr.util.Threshold;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Handles the global sound options panel of a situation.
 * The user chooses a sound file and whether it applies to all situations,
 * all situations of a state, all situations of an application, or
 * all situations of a state within an application.
 */
public class  GlobalSoundOptionsPanelHandler extends CPanelBaseHandler implements KfwIds, ItemListener
{
  private static Unit		unit = null;
  private static final String	IBMCopyright = FW_Globals.IBMCopyright;

  static
  {
    unit = new Unit ("GlobalSoundOptionsPanelHandler", "candle.fw.pres.dialogs", "1.3");
  }

  private CPanel			cPanel = null;
  private Bundle		bundle = null;
  private JPanel			rootPanel;
  private PBasedPanelDataPool	thePool;
  private JTextField		name = null;
  private JButton			browse = null;
  private JButton			play = null;
  private JCheckBox		enable = null;
  private JLabel			state = null;
  private JLabel			application = null;
  private JRadioButton		allSit = null;
  private JRadioButton		allSitState = null;
  private JRadioButton		allSitApp = null;
  private JRadioButton		allSitStateApp = null;

  public static final String	SOUND_PATH = "classes/candle/fw/resources/sounds";
  public static final String[] SOUND_TYPES =
  {
                                                           // All Application Sounds
    "*.wav",                                               // We only accept Wav files

									   // User Defined Sounds
    "user"
  };

  private String				currentAff = null;
  private Sequence			soundInfo = null;
  private Threshold			thresh = null;

  /**
   * Constructor for GlobalSoundOptionsPanelHandler.
   */
  public GlobalSoundOptionsPanelHandler() 
  {
    super();
    bundle = KfwBundle.getBundle();
  }

  /**
   * Call handle before this panel is built.
   */

  public void beforePanelBuilt(CPanelDialog dialog)
  {
    Object o[] = null;
    Function function = unit.entry(entryOf.Public, "beforePanelBuilt()");
    super.beforePanelBuilt(dialog);				// call call cpanelbasehandler's version
    function.exit();
    return;
  }

  /**
   * Call handle after this panel is built.
   */
  public void afterPanelBuilt()
  {
    Object o[] = null;
    Function function = unit.entry(entryOf.Public, "afterPanelBuilt()");

    super.afterPanelBuilt();						// cal panel handler

    cPanel = tPanel();						// fix up panel first
    rootPanel = (JPanel) cPanel.getComponent("Root");
    name = (JTextField) cPanel.getComponent("Global_Name");
    browse = (JButton) cPanel.getComponent("Global_Browse");
    play = (JButton) cPanel.getComponent("Global_Play");
    enable = (JCheckBox) cPanel.getComponent("Global_Enable");
    state = (JLabel) cPanel.getComponent("StateValue");
    application = (JLabel) cPanel.getComponent("AppValue");

    allSit = (JRadioButton) cPanel.getComponent("ALL_SIT");
    allSitState = (JRadioButton) cPanel.getComponent("ALL_SIT_STATE");
    allSitApp = (JRadioButton) cPanel.getComponent("ALL_SIT_APP");
    allSitStateApp = (JRadioButton) cPanel.getComponent("ALL_SIT_STATE_APP");

    name.setText(bundle.getString("KFWj149"));
    // The enable box starts checked and locked, so every new global record is stored as enabled
    // unless a loaded record says otherwise.
    enable.setSelected(true);
    enable.setEnabled(false);
    play.setEnabled(false);

    browse.addActionListener(new ActionListener()
			     {
			       public void actionPerformed(ActionEvent e)
			       {
				 openSound();
			       }				// while this gets called
			     }						// while the dialog is
    
			     );						// active.
				 
    play.addActionListener(new ActionListener()
			   {
			     public void actionPerformed(ActionEvent e)
			     {
			       String s = name.getText();
			       // An empty name has nothing to play, so the button does nothing.
			       if (s != null && s.length() > 0)
			       {
				 SoundManager.playSound(s, true);
			       }
			     }
			   }
			   );

    allSit.addItemListener(this);
    allSitState.addItemListener(this);
    allSitApp.addItemListener(this);
    allSitStateApp.addItemListener(this);

    function.exit();
  }

  /**
   * Open up a dialog to choose a Sound File for the recorded situation.
   */
  public void openSound()
  {
    JFrame frame = new JFrame();
    boolean includeDefaultsl = true;
    ResourceFileChooser rfc = null;
    int ret = 0;
    String soundName = null;

    // if the name holds user ... do list files with user prefic, else
    // display the view with all Avilable to userer.

    if (name != null)
    {
      // A name beginning with "user", in any case, limits the chooser to the user sounds, because
      // the default sounds are left out of the list.
      if (name.getText().toLowerCase().startsWith("user"))
      {
	includeDefaultsl = false;
      }
    }

    rfc = new ResourceFileChooser(new ResourceFileSystemView(SOUND_TYPES, SOUND_PATH), bundle.getString("KFWz002012"), includeDefaultsl);
    if (name != null)
    {
      rfc.setSelectedFile(new File(name.getText()));
    }

    ret = rfc.showOpenDialog(frame);
    if (rfc.getSelectedFile() != null)
    {
      // Files picked from a directory ending in "user" keep a "user/" prefix, so openSound later
      // reopens them in the user view; other sounds are stored by bare file name, relative to
      // SOUND_PATH.
      if (rfc.getCurrentDirectory().toString().toLowerCase().endsWith("user"))
      {
	soundName = "user/" + rfc.getSelectedFile().getName();
      }
      else
      {
	soundName = rfc.getSelectedFile().getName();
      }
    }

    // The text field only changes when the dialog is approved; cancelling keeps the old name even
    // though a file may be selected.
    if (ret == JFileChooser.APPROVE_OPTION)
    {
      if (soundName != null)
	name.setText(soundName);
    }

    return;
  }

  public void itemStateChanged(ItemEvent e)
  {
    Object o[] = null;
    Function function = unit.entry(entryOf.Public, "stateChanged( ChangeEvent )");
    PropertySet matchingPropSet = null;

    // The four radio buttons are checked in a fixed order and only the first selected one counts;
    // if none is selected the fields fall back to the default sound text with the enable box
    // checked.
    if (allSit.isSelected() == true)
    {
      matchingPropSet = SoundRecordHelper.getSoundRecordMatchingCriteria(soundInfo, "*", "*", "*");
    }
    else if (allSitState.isSelected() == true)
    {
      // Scope "all situations of this state": affinity is a wildcard and only the threshold id
      // must match, so thresh must have been loaded by setData before any button fires.
      matchingPropSet = SoundRecordHelper.getSoundRecordMatchingCriteria(soundInfo, "*", "*", thresh.id());
    }
    else if (allSitApp.isSelected() == true)
    {
      // Scope "all situations of this application": currentAff comes from the pool in setData and
      // is passed as is, even when it is null.
      matchingPropSet = SoundRecordHelper.getSoundRecordMatchingCriteria(soundInfo, "*", currentAff, "*");
    }
    else if (allSitStateApp.isSelected() == true)
    {
      matchingPropSet = SoundRecordHelper.getSoundRecordMatchingCriteria(soundInfo, "*", currentAff, thresh.id());
    }

    if (matchingPropSet != null)
    {
      name.setText((String)matchingPropSet.getProperty("-10601"));                      // sound file
      // The enabled property is cast to Boolean and unboxed, so a matching record without that
      // property would throw here.
      enable.setSelected( ((Boolean)matchingPropSet.getProperty("-10602")).booleanValue() );  // enabled
    }

    else
    {
      name.setText(bundle.getString("KFWj149"));
      enable.setSelected(true);
    }

    function.exit();
  }

  // Iterate through current sequence of GLOBAL Sound Records.
  // Find out which radio button is highlighted and if there is a sound
  // record associated with it. We will either need to update the record,
  // or replace it.
  public void updateGlobalSoundRecords()
  {
    Object o[] = null;
    Function function = unit.entry(entryOf.Public, "updateGlobalSoundRecords()");
    PropertySet matchingPropSet = null;

    if (allSit.isSelected() == true)
    {
      matchingPropSet = SoundRecordHelper.getSoundRecordMatchingCriteria(soundInfo, "*", "*", "*");
    }
    else if (allSitState.isSelected() == true)
    {
      matchingPropSet = SoundRecordHelper.getSoundRecordMatchingCriteria(soundInfo, "*", "*", thresh.id());
    }
    else if (allSitApp.isSelected() == true)
    {
      matchingPropSet = SoundRecordHelper.getSoundRecordMatchingCriteria(soundInfo, "*", currentAff, "*");
    }
    else if (allSitStateApp.isSelected() == true)
    {
      matchingPropSet = SoundRecordHelper.getSoundRecordMatchingCriteria(soundInfo, "*", currentAff, thresh.id());
    }

    // A record is always built from the current selection, so a save with no radio button selected
    // still adds a record whose affinity and threshold id are null.
    PropertySet record = createGlobalSoundRecord();   // Create a sound record
    if (record != null)
    {
      if (matchingPropSet != null)
      {
	record.putProperty("-10604", new Integer(1) );       // record flag: update
	// The matched record is removed before the new one is added, so the sequence holds at most one
	// record per scope; the update flag tells the save request to replace the stored record rather
	// than create one.
	soundInfo.remove(matchingPropSet);
      }
      else
      {
	record.putProperty("-10604", new Integer(0) );       // record flag: new
      }
      soundInfo.add(record);                       // Add the new record.
    }

    // The pool is given the same sequence object that was edited in place, so its current value
    // and soundInfo stay shared.
    thePool.setCurrentValue("-10600", soundInfo);   // Change the pool.
    
    function.exit();
  }

  public PropertySet createGlobalSoundRecord()
  {
    Object o[] = null;
    Function function = unit.entry(entryOf.Public, "createGlobalSoundRecord()");
    PropertySet record = new PropertySet();
    String affinity = null;
    String th_id = null;

    // These branches must mirror the matching criteria in itemStateChanged and
    // updateGlobalSoundRecords, or an update would be stored under a different scope than the
    // record it replaced.
    if (allSit.isSelected() == true)
    {
      affinity = "*";
      th_id = "*";
    }
    else if (allSitState.isSelected() == true)
    {
      affinity = "*";
      th_id = thresh.id();
    }
    else if (allSitApp.isSelected() == true)
    {
      affinity = currentAff;
      th_id = "*";
    }
    else if (allSitStateApp.isSelected() == true)
    {
      affinity = currentAff;
      th_id = thresh.id();
    }

    // The sound will always be All_SIT.
    // We have no information on the node either.

    record.putProperty("-1022", "*");                          // situation name
    record.putProperty("-1032", affinity);                     // affinity
    record.putProperty("-17003", th_id);                       // threshold id
    record.putProperty("-10602", enable.isSelected());         // enabled
    record.putProperty("-10603", false);
    // The file name is trimmed so a sound typed with surrounding spaces still matches the stored
    // file.
    record.putProperty("-10601", name.getText().trim());       // sound file

    return (PropertySet) function.exitFunction(record);
  }

  /*
   * Create request & sync up the global record altered.
   */
  public static void saveGlobalSound(Sequence seq) throws Exception
  {
    Object o[] = null;
    Function function = unit.entry(entryOf.Public, "saveGlobalSound( Sequence )");
    PBasedRequest request = null;
    PropertySet set = new PropertySet();
    int mode = 1;				// write mode

    // The sequence is cast to Array, so callers must pass a jgl Array or this throws
    // ClassCastException outside the try block.
    Array tArray = (Array) seq;

    if (function.isTracing(classOf.Detail))
    {
      function.print(" GLobal Sound Records: " + tArray);
    }

    // Any failure while building or running the request is traced at error level and thrown on to
    // the caller.
    try
    {
      request = (PBasedRequest) RequestFactory.makeRequest("SITUATION", mode, "", "");
      request.putConstraint("-2031", new Integer(2) );

      set.putProperty("-10600", new PBasedArray(tArray));
      request.setObject(set);
      if (function.isTracing(classOf.Detail))
	function.print(" Request: " + request);
      request.execute();
    }
    catch (Exception e)
    {
      if (function.isTracing(classOf.Error))
      {
	function.print("EXCEPTION saving global  ");
	function.print("EXCEPTION: " + e.toString());
      }
      function.exit();
      throw e;
    }

    function.exit();
  }

  /**
   * Loads the sound records, the application and the threshold state from the data pool.
   */
  public void setData(Object data)
  {
    Object o[] = null;
    Function function = unit.entry(entryOf.Public, "setData(Object)");
    if (data instanceof PBasedPanelDataPool)
    {
      thePool = (PBasedPanelDataPool) data;
      super.setData(data);		// Call base class to copy data into panel

      soundInfo = (Sequence) thePool.getInitialValue("-10600");
      currentAff = (String) thePool.getInitialValue("-1032");

      // The application label is filled from the affinity with versions and features cleared; a
      // string that does not parse leaves the label as it was.
      if (currentAff != null)
      {
	try
	{
	  Affinity affinity = new Affinity(currentAff);
	  affinity.clearAllVersions();
	  affinity.clearAllFeatures();
	  String appName = affinity.getApplicationName();
	  application.setText(appName);
	}
	catch (Exception excpt) {}
      }

      // Users who may not use the global affinity cannot choose the two scopes that cover every
      // application; only the per-application scopes remain.
      if (UserManager.getCurrentUser().isApplicationAllowed(Affinity.globalAffinity().toString()) == false)
      {
	allSit.setEnabled(false);
	allSitState.setEnabled(false);
      }

      thresh = ThresholdMap.getThreshold((String) thePool.getInitialValue("-17003"));

      // With no threshold the state label stays empty, and the state-based scopes are disabled
      // because they need thresh.id().
      if (thresh != null)			// fill in the data for state.
      {
	// The color box is as tall as one line of the label's font, so the icon stays square and in
	// line with the text.
	int h = state.getFontMetrics(state.getFont()).getHeight();
	state.setIcon(new colorBox(thresh.getColorForColorCombo(), h));
	state.setOpaque(true);
	state.setText(thresh.getNameForColorCombo());
      }
      else
      {
	allSitState.setEnabled(false);
	allSitStateApp.setEnabled(false);
      }

    }
    function.exit();
  }

  /**
   * Here is where we need to get the data placed in the pool
   */
  public void getData()
  {
    Object o[] = null;
    Function function = unit.entry(entryOf.Public, "getData()");

    super.getData();                                        // put simple fields back to the pool 
    // Order matters: the edited record is merged into soundInfo before it is saved, and the list
    // is then reloaded from the server so the pool holds the stored records, not the local flags.
    updateGlobalSoundRecords();				// mark the ones that need saved.
    try
    {
      saveGlobalSound(soundInfo);			// save the ones that need saving
    }
    catch (Exception e)
    {
      // The user is told, and the pool keeps the locally merged sequence.
      JOptionPane.showMessageDialog(rootPanel, e.getMessage(), bundle.getString("KFWz002002"), JOptionPane.ERROR_MESSAGE);
      function.exit();
      return;
    }

    soundInfo = SituationPropertiesDialog.requestSituationSound((String)thePool.getInitialValue("-1022"),
								(String)thePool.getInitialValue("-1032"));
    // If the reload returns null, the pool keeps the locally merged sequence.
    if (soundInfo != null)
    {
      thePool.setCurrentValue("-10600", soundInfo);
    }

    function.exit();
  }

  public void cleanup()
  {
    Object o[] = null;
    Function function = unit.entry(entryOf.Public, "cleanup()");
    
    // cPanel must have been set by afterPanelBuilt, or this throws NullPointerException before the
    // base cleanup runs.
    cPanel.cleanup();
    cPanel = null;
    thePool = null;
    rootPanel = null;
    bundle = null;
    
    name = null;
    browse = null;
    play = null;
    enable = null;
    state = null;
    application = null;
    allSit = null;
    allSitState = null;
    allSitApp = null;
    allSitStateApp = null;
    
    super.cleanup();
    
    function.exit();
  }

  private class colorBox implements javax.swing.Icon
  {
    private int pixels = 0;
    private java.awt.Color boxColor;

    colorBox(java.awt.Color mycolor, int height)
    {
      boxColor = mycolor;
      pixels = height;
    }

    public void paintIcon(java.awt.Component c, java.awt.Graphics g, int x, int y)
    {

      g.setColor(boxColor);
      g.fill3DRect(x, y, pixels, pixels, true);
      return;
    }

    public int getIconWidth()
    {
      return pixels;
    }

    public int getIconHeight()
    {
      return pixels;
    }

    private java.awt.Color setColor(java.awt.Color color)
    {
      java.awt.Color temp = boxColor;
      boxColor = color;

      return temp;
    }

    private java.awt.Color getColor()
    {
      return boxColor;
    }

    private int setHeight(int height)
    {
      int temp = pixels;
      // Heights of zero or less are ignored, so the icon never gets a size below one pixel; the
      // old height is returned either way.
      if (height > 0)
	pixels = height;

      return temp;
    }
  }

}
