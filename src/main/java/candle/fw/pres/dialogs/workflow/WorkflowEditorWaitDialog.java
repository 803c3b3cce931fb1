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
* The dialogue for entering parameters for the "Wait" element.
**/

public class WorkflowEditorWaitDialog
	extends DialogAdapter implements KfwIds 
{
  // -----------------------------------------------------------------------------------
  // Constants
  // -----------------------------------------------------------------------------------

	//Parameter Names
	public static final String DELAYKEY = "Delay";

  // -----------------------------------------------------------------------------------
  // Instance variables
  // -----------------------------------------------------------------------------------
  
  private static Bundle _bundle = KfwBundle.getBundle();
  /**
   * The panel is static, so every instance of this dialogue shares one panel object loaded once
   * per class.
   */
  private static CPanel _panel =
		_bundle.getPanel("panels/workflow/WorkflowEditorWaitPanel.ser", false);
  private PBasedPanelDataPool _pool;
  private WorkflowEditorWaitPanelHandler _handler;
  private boolean _okPressed = false;
  
  // -----------------------------------------------------------------------------------
  // Unit construction
  // -----------------------------------------------------------------------------------

  static Unit unit = null;
  static
  {
    unit = new Unit("WorkflowEditorWaitDialog", "candle.fw.pres.dialogs.workflow", "1.5");
  }

  // -----------------------------------------------------------------------------------
  // Constructors
  // -----------------------------------------------------------------------------------
  
  /**
   * A constructor for the dialogue.
   * @param container			the parent window
   * @param locationComponent	hotspot to position the dialogue
   * @param pool				the data pool shown in the panel
   * @param flag				selects the button style of the dialogue
   */
  public WorkflowEditorWaitDialog(
	  Container container,
	  JComponent locationComponent,
	  PBasedPanelDataPool pool,
	  boolean flag
	  ) throws Exception
  {
	  // The button set is 3 when flag is true, 2 otherwise, as interpreted by DialogAdapter.
	  super(container, true, (flag) ? 3 : 2, true);

	  Function function = unit.entry(entryOf.Public, "WorkflowEditorWaitDialog(Container,String,PBasedTable)");
	  
	  // A null pool stops construction with InstantiationException before the panel is touched.
	  if (pool == null)
	    throw new InstantiationException("Null pool passed to dialogue constructor");
	  _pool = pool;

	  // The panel must carry its handler, which supplies the initial focus component.
	  if (_panel.getClassHandler() == null)
	    throw new InstantiationException("Class handler not found");
	  _handler = (WorkflowEditorWaitPanelHandler)_panel.getClassHandler();
	  _handler.completePanelInitialization(this);
	  
	  // The screen size is used below to cap and centre the window when no location component is
	  // given.
	  Dimension sd = dialog.getToolkit().getScreenSize();
	  
	  // Preemptively move the dialogue off screen
	  dialog.setLocation(-1000,-1000);	

	  // Basic settings
	  this.setTitle(_bundle.getString("KFWwfdt007"));
	  setResizable(true);

	  // Force the dialogue to be modal
	  this.layoutClientPane();
	  // Modality is set after the panel is in the client pane.
	  dialog.setModal(true);

	  // Packing sizes the window to the panel, and the width is then widened by half. A packed
	  // width of 300 becomes 450, and the height is unchanged.
	  dialog.pack();
	  Dimension dd = dialog.getSize();
	  int newWidth = (int) (dd.width*1.5);
	  dd.width = newWidth;
	  dialog.setSize(dd);

	  // Read the data
	  UIFeedbackMgr.setForegroundBusy(container,true,true, false);
	  // The parent shows busy only while the panel is filled.
	  boolean load;
	  try {
	    load = updateClientFromModel();
	  }
	  finally {
	    UIFeedbackMgr.setForegroundBusy(container,false,true, false);
	  }
	  if (!load) end();
	  
	  // This must follow setData so the panel works on the loaded values.
	  _panel.afterDataLoaded();
      Point startLocation;
	  // The dialogue is placed just under the location component: its screen position plus its
	  // height in y.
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
		  // Each side is capped at 80% of the screen, e.g. 1024 of 1280 in width.
		  if( size.width > (sd.width*0.8))
		  {
        	  size.width = (int) (sd.width*0.8);
		  }
		  if( size.height> (sd.height*0.8))
		  {
        	  size.height = (int) (sd.height*0.8);
		  }
		  this.getWindow().setSize(size);
		  // This centres the window. A 450x200 window on 1280x1024 starts at (415,412).
		  int startX =  (sd.width-size.width)/2;
		  int startY =  (sd.height-size.height)/2;
		  startLocation = new Point(startX, startY);
	  }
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
		  // This is set only when the panel data was written back without an exception.
		  _okPressed = true;
	  }
	  catch (IllegalStateException e)		// Error in data state
	  {
		  // Invalid data gives a beep, and the dialogue stays open with okPressed false.
		  Toolkit.getDefaultToolkit().beep();
		  function.exit();
		  return;
	  }
	  catch (Exception e)
	  {
		  // Other exceptions are traced, and the dialogue still closes with okPressed false.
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
	  // Base cleanup runs first, then the dialogue is hidden and closed, and the pool reference is
	  // dropped.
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
    return _okPressed;
  }
}
