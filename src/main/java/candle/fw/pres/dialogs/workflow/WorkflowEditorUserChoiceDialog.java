package candle.fw.pres.dialogs.workflow;

import candle.fw.model.PBasedPanelDataPool;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.panel.CPanel;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.JComponent;

/**
* The dialogue to show initially, for entering parameters for the Perfam Plugin "User Choice".
**/

public class WorkflowEditorUserChoiceDialog
	extends DialogAdapter implements KfwIds 
{
  // -----------------------------------------------------------------------------------
  // Constants
  // -----------------------------------------------------------------------------------

	//Parameter Names
	public static final String MESSAGEKEY = "Message";
	public static final String WORKGROUPKEY = "Workgroup";
	public static final String ESCALGROUPKEY = "EscalGroup"; 
	public static final String TIMEOUTKEY = "Timeout";
	public static final String GROUPLISTKEY = "GroupList";

	
  // -----------------------------------------------------------------------------------
  // Instance variables
  // -----------------------------------------------------------------------------------
  
  private static Bundle _bundle = KfwBundle.getBundle();
  /**
   * The panel is static, so it is loaded once per class, and every instance of this dialogue adds,
   * fills and reads the same panel object.
   */
  private static CPanel _panel =
		_bundle.getPanel("panels/workflow/WorkflowEditorUserChoicePanel.ser", false);
  private PBasedPanelDataPool _pool;
  private WorkflowEditorUserChoicePanelHandler _handler;
  private boolean _okPressed = false;
  
  // -----------------------------------------------------------------------------------
  // Unit construction
  // -----------------------------------------------------------------------------------

  static Unit unit = null;
  static
  {
    unit = new Unit("WorkflowEditorUserChoiceDialog", "candle.fw.pres.dialogs.workflow", "1.4");
  }

  // -----------------------------------------------------------------------------------
  // Constructors
  // -----------------------------------------------------------------------------------
  
  /**
   * A constructor for the dialogue.
   * @param container			the parent window
   * @param locationComponent	hotspot to position the dialogue
   * @param pool				the data pool PBased contained in the user choice element
   * @param flag				selects the button style of the dialogue
   */
  public WorkflowEditorUserChoiceDialog(
	  Container container,
	  JComponent locationComponent,
	  PBasedPanelDataPool pool,
	  boolean flag
	  ) throws Exception
  {
	  // The third argument picks the button set: 3 when flag is true, 2 otherwise. The meaning of
	  // those values lies in DialogAdapter.
	  super(container, true, (flag) ? 3 : 2, true);

	  Function function = unit.entry(entryOf.Public, "WorkflowEditorUserChoiceDialog(Container,String,PBasedTable)");
	  
	  // The pool is checked before anything uses it, so a null pool stops construction with
	  // InstantiationException instead of failing later in setData.
	  if (pool == null)
	    throw new InstantiationException("Null pool passed to dialogue constructor");
	  _pool = pool;

	  // The handler comes from the loaded panel. Without it there is no initial focus component,
	  // so construction stops here.
	  if (_panel.getClassHandler() == null)
	    throw new InstantiationException("Class handler not found");
	  _handler = (WorkflowEditorUserChoicePanelHandler)_panel.getClassHandler();
	  _handler.completePanelInitialization(this);
	  
	  // The screen size is read once and used below to cap and centre the window when no location
	  // component is given.
	  Dimension sd = dialog.getToolkit().getScreenSize();
	  
	  // Preemptively move the dialogue off screen
	  dialog.setLocation(-1000,-1000);	

	  // Basic settings
	  this.setTitle(_bundle.getString("KFWwfdt006"));
	  setResizable(true);
	  // This is the starting size. The window is not packed afterwards, so this is the size
	  // checked against the 80% screen limit below.
	  dialog.setSize(400,400);
	  
	  // Force the dialogue to be modal
	  this.layoutClientPane();
	  // Modality is set only after the panel has been added to the client pane.
	  dialog.setModal(true);

	  // Read the data
	  UIFeedbackMgr.setForegroundBusy(container,true,true, false);
	  // The parent shows busy only around loading.
	  boolean load;
	  try {
	    load = updateClientFromModel();
	  }
	  finally {
	    UIFeedbackMgr.setForegroundBusy(container,false,true, false);
	  }
	  if (!load) end();
	  
	  // This runs after setData, so the panel sees the loaded values.
	  _panel.afterDataLoaded();
      Point startLocation;
	  // With a location component the dialogue opens just below it. A 25-pixel-high field at
	  // (300,200) on screen gives a start of (300,225).
	  if (locationComponent != null)
	  {
        Rectangle rect = locationComponent.getBounds();
        int width = rect.width;
        int height = rect.height;
        startLocation = new Point(locationComponent.getLocationOnScreen());
        startLocation.y += height;
	  }
	  else
	  {
		  Dimension size = this.getWindow().getSize();
		  // Each side is capped at 80% of the screen. On 1280x1024 a 400x400 window is kept, and a
		  // 1200-wide one becomes 1024 wide.
		  if( size.width > (sd.width*0.8))
		  {
        	  size.width = (int) (sd.width*0.8);
		  }
		  if( size.height> (sd.height*0.8))
		  {
        	  size.height = (int) (sd.height*0.8);
		  }
		  this.getWindow().setSize(size);
		  // This centres the window. On 1280x1024 a 400x400 window starts at (440,312).
		  int startX =  (sd.width-size.width)/2;
		  int startY =  (sd.height-size.height)/2;
		  startLocation = new Point(startX, startY);
	  }
	  // The final position is chosen by setSuitableLocation from this start point.
	  setSuitableLocation(startLocation, null);
	  function.exit();
  }
  
  /**
   * Method to get the focus component - necessary since the actual component has been
   * buried in a panel which is not exposed until after the window is visible.
   */
  protected Component getInitialFocusComponent() 
  {
	  return _handler.getInitialFocusComponent();
  }

  /**
   * Put the pane on screen.
   */
  private void layoutClientPane()
  {
	  Function function = unit.entry(entryOf.Public,"layoutClientPane");
	  if (_panel != null) 
	  {
		  this.getClientPane().add(_panel, BorderLayout.CENTER);
	  }
	  function.exit();
  }
  
  // -----------------------------------------------------------------------------------
  // Button handlers - interface with FWButtonListener
  // -----------------------------------------------------------------------------------

  /**
   * Help button handler; no help is shown for this dialogue.
   * @param ev the edit command details
   */
  public void editHelp(EditEvent ev) 
  {
	  Function function = unit.entry(entryOf.Public,"editHelp(EditEvent)");
	  function.exit();
  }
  
  /**
   * Process the OK button. Update the data pool from the panel; if the data is in
   * an invalid state, beep and keep the dialogue open.
   * @param ev the edit command details
   */
  public void editOK(EditEvent ev) 
  {
	  Function function = unit.entry(entryOf.Public,"editOK(EditEvent)");
	  
	  try
	  {
		  updateModelFromClient();
		  // This is set only when updateModelFromClient returns normally.
		  _okPressed = true;
	  }
	  catch (IllegalStateException e)		// Error in data state
	  {
		  // IllegalStateException means the entered data is invalid. The code beeps and returns
		  // without end(), so the dialogue stays open for correction.
		  Toolkit.getDefaultToolkit().beep();
		  function.exit();
		  return;
	  }
	  catch (Exception e)
	  {
		  // Any other exception is only traced. The dialogue still closes, and okPressed stays
		  // false.
		  if (function.isTracing(classOf.Error)) function.print("Exception updating data pool: " + e);
	  }

	  end();
	  
	  function.exit();
  }

  /**
   * Process the Cancel button.
   * @param ev the edit command details
   */
  public void editCancel(EditEvent ev) 
  {
	  Function function = unit.entry(entryOf.Public,"editCancel(EditEvent)");

	  end();
	  
	  function.exit();
  }

  // -----------------------------------------------------------------------------------
  // Data administration
  // -----------------------------------------------------------------------------------

  /**
   * Update the panel with data from the model.
   * @returns boolean indicating information was correctly updated.
   */
  public boolean updateClientFromModel() throws Exception
  {
	  Function function = unit.entry(entryOf.Public,"updateClientFromModel");
	  _panel.setData(_pool);
	  return function.exitFunction(true);
  }

  /**
   * Update the model with data from the panel. 
   */
  public void updateModelFromClient()
  {
	  Function function = unit.entry(entryOf.Public,"updateModelFromClient");
	  _panel.getData();
	  function.exit();
  }

  // -----------------------------------------------------------------------------------
  // Cleanup
  // -----------------------------------------------------------------------------------
  /**
   * Clean up the frame.
   */
  public void cleanup()
  {
	  Function function = unit.entry(entryOf.Public,"cleanup()");
	  // Base cleanup runs first, then the dialogue is hidden and closed. The pool reference is
	  // dropped last, so no model is held after cleanup.
	  super.cleanup();
	  setVisible(false);
	  this.close();
	  _pool = null;
	  function.exit();
  }
  
  // -----------------------------------------------------------------------------------
  // Other methods
  // -----------------------------------------------------------------------------------
  /** 
   * Return flag signalling if OK was pressed.
   */
  public boolean okPressed()
  {
    // This is false after Cancel, after a failed update, or while the dialogue is still open.
    return _okPressed;
  }
}
