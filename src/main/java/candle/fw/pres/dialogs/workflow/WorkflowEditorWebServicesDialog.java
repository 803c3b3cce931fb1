package candle.fw.pres.dialogs.workflow;

import candle.fw.model.PBasedPanelDataPool;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.help.HelpManager;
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
* The dialog for defining a Web Services plugin
**/

public class WorkflowEditorWebServicesDialog
	extends DialogAdapter implements KfwIds 
{
  // -----------------------------------------------------------------------------------
  // Instance variables
  // -----------------------------------------------------------------------------------
  
  private static Bundle _bundle = KfwBundle.getBundle();
  /**
   * Unlike the static panels, this panel is an instance field, so each dialogue loads its own
   * copy.
   */
  private CPanel _panel =
		_bundle.getPanel("panels/workflow/WorkflowEditorWebServicesPanel.ser", false);
  private PBasedPanelDataPool _pool;
  private WorkflowEditorWebServicesPanelHandler _handler;
  private boolean _okPressed = false;
  
  // -----------------------------------------------------------------------------------
  // Unit construction
  // -----------------------------------------------------------------------------------

  static Unit unit = null;
  static
  {
    unit = new Unit("WorkflowEditorWebServicesDialog", "candle.fw.pres.dialogs.workflow", "1.3");
  }

  // -----------------------------------------------------------------------------------
  // Constructors
  // -----------------------------------------------------------------------------------
  
  /**
   * A constructor for the dialogue.
   * @param container			the parent window
   * @param locationComponent	hotspot to position the dialogue
   * @param pool				the data pool PBased for the process
   * @param flag				selects the button style; also passed to the panel handler
   */
  public WorkflowEditorWebServicesDialog(
	  Container container,
	  JComponent locationComponent,
	  PBasedPanelDataPool pool,
	  boolean flag
	  ) throws Exception
  {
	  // The button set is 11 when flag is true, 10 otherwise, as interpreted by DialogAdapter.
	  super(container, true, (flag) ? 11 : 10, true);

	  Function function = unit.entry(entryOf.Public, "WorkflowEditorWebServicesDialog(Container,String,PBasedTable)");
	  
	  // A null pool stops construction with InstantiationException.
	  if (pool == null)
	    throw new InstantiationException("Null pool passed to dialogue constructor");
	  _pool = pool;

	  if (_panel.getClassHandler() == null)
	    throw new InstantiationException("Class handler not found");
	  _handler = (WorkflowEditorWebServicesPanelHandler)_panel.getClassHandler();
	  // The handler also receives flag, so its set-up can depend on the button style chosen.
	  _handler.completePanelInitialization(this, flag);
	  
	  Dimension sd = dialog.getToolkit().getScreenSize();
	  
	  // Preemptively move the dialogue off screen
	  dialog.setLocation(-1000,-1000);	

	  // Basic settings
	  this.setTitle(_bundle.getString("KFWwfdt00s"));
	  setResizable(true);
	  	  
	    // Force the dialogue to be modal
	  this.layoutClientPane();
	  // Modality is set after the panel has been added.
	  dialog.setModal(true);

	  // Read the data
	  UIFeedbackMgr.setForegroundBusy(container,true,true, false);
	  // The parent shows busy only during loading.
	  boolean load;
	  try {
	    load = updateClientFromModel();
	  }
	  finally {
	    UIFeedbackMgr.setForegroundBusy(container,false,true, false);
	  }
	  if (!load) end();
	  // Packing happens after loading, so the size fits the filled panel.
	  this.getWindow().pack();
	  
	  _panel.afterDataLoaded();
      Point startLocation;
	  // With a location component the dialogue opens just below it: its screen position plus its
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
		  // A minimum of 600x500 is enforced, then an 80% screen cap. On 1280x1024 a packed
		  // 450x300 is treated as 600x500, giving a start of (340,262). This size is used only for
		  // centring and is never applied to the window.
		  size.width = Math.max(size.width, 600);
		  size.height = Math.max(size.height, 500);
		  
		  if( size.width > (sd.width*0.8))
		  {
        	  size.width = (int) (sd.width*0.8);
		  }
		  if( size.height> (sd.height*0.8))
		  {
        	  size.height = (int) (sd.height*0.8);
		  }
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
	  // The handler is set in the constructor and cleared in cleanup, so this is not valid after
	  // cleanup.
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
   * Display the help topic for this dialogue.
   * @param ev the edit command details
   */
  public void editHelp(EditEvent ev) 
  {
	  Function function = unit.entry(entryOf.Public,"editHelp(EditEvent)");
	  HelpManager.loadTopic("kfw.dialog.workfloweditorwebservices", null);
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
		  // This is set only when the update completes without an exception.
		  _okPressed = true;
	  }
	  catch (IllegalStateException e)		// Error in data state
	  {
		  // Invalid data gives a beep and keeps the dialogue open.
		  Toolkit.getDefaultToolkit().beep();
		  function.exit();
		  return;
	  }
	  catch (Exception e)
	  {
		  // Other exceptions are only traced, and the dialogue still closes.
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
	  // Base cleanup, hiding and closing come first. The handler is cleaned up and released last.
	  super.cleanup();
	  setVisible(false);
	  this.close();
	  _pool = null;
	  _handler.cleanup();
	  _handler = null;
	  function.exit();
  }
  
  // -----------------------------------------------------------------------------------
  // Other methods
  // -----------------------------------------------------------------------------------
  
  /** 
   * Return flag signalling if OK was pressed.
   */
  public boolean okPressed()  {
      return _okPressed;
  }
  
  /**
   * This lets the panel or handler refit the window after its contents change.
   */
  public void repack()
  {
	  this.getWindow().pack();
  }
}
