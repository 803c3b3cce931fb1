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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;

/**
* The dialogue for editing the XML tag from Set Process variable
**/

public class WorkflowEditorXMLTagDialog
	extends DialogAdapter implements KfwIds,ActionListener
{
  // -----------------------------------------------------------------------------------
  // Constants
  // -----------------------------------------------------------------------------------

	//Parameter Names
	public static final String XMLTAGKEY = "Tag";

  // -----------------------------------------------------------------------------------
  // Instance variables
  // -----------------------------------------------------------------------------------
  
  private static Bundle _bundle = KfwBundle.getBundle();
  /**
   * The panel is an instance field, so each dialogue loads its own copy.
   */
  private CPanel _panel =
		_bundle.getPanel("panels/workflow/WorkflowEditorXMLTagPanel.ser", false);
  private PBasedPanelDataPool _pool;
  private WorkflowEditorXMLTagPanelHandler _handler;
  private boolean _okPressed = false;
  
  // -----------------------------------------------------------------------------------
  // Unit construction
  // -----------------------------------------------------------------------------------

  static Unit unit = null;
  static
  {
    unit = new Unit("WorkflowEditorXMLTagDialog", "candle.fw.pres.dialogs.workflow", "1.3");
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
  public WorkflowEditorXMLTagDialog(
	  Container container,
	  JComponent locationComponent,
	  PBasedPanelDataPool pool,
	  boolean flag
	  ) throws Exception
  {
	  // The button set is 11 when flag is true, 10 otherwise. The OK and Cancel buttons are read
	  // by index below.
	  super(container, true, (flag) ? 11 : 10, true);
	  Function function = unit.entry(entryOf.Public, "WorkflowEditorXMLTagDialog(Container,JComponent,PBasedTable,boolean)");

	  // A null pool stops construction with InstantiationException.
	  if (pool == null)
	    throw new InstantiationException("Null pool passed to dialogue constructor");
	  _pool = pool;	  

	  if (_panel.getClassHandler() == null)
	    throw new InstantiationException("Class handler not found");
	  _handler = (WorkflowEditorXMLTagPanelHandler)_panel.getClassHandler();
	  // The handler receives flag as well as the dialogue.
	  _handler.completePanelInitialization(this, flag);
	  
	  Dimension sd = dialog.getToolkit().getScreenSize();
	  
	  // Preemptively move the dialogue off screen
	  dialog.setLocation(-1000,-1000);	

	  // Basic settings
	  this.setTitle(_bundle.getString("KFWwfxt001"));
	  setResizable(true);
	    
	    // Force the dialogue to be modal
	  this.layoutClientPane();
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
	  // Packing after loading sizes the window to the filled panel. The 80% cap below may then
	  // shrink it.
	  this.getWindow().pack();
	  
	  _panel.afterDataLoaded();
      Point startLocation;
	  // The dialogue opens just below the location component: its screen position plus its height
	  // in y.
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
		  // Each side is capped at 80% of the screen, and the capped size is applied to the
		  // window.
		  if( size.width > (sd.width*0.8))
		  {
        	  size.width = (int) (sd.width*0.8);
		  }
		  if( size.height> (sd.height*0.8))
		  {
        	  size.height = (int) (sd.height*0.8);
		  }
		  this.getWindow().setSize(size);
		  // This centres the window. A 300x200 window on 1280x1024 starts at (490,412).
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
   * Display the help topic for this dialogue.
   * @param ev the edit command details
   */
  public void editHelp(EditEvent ev) 
  {
	  Function function = unit.entry(entryOf.Public,"editHelp(EditEvent)");
	  HelpManager.loadTopic("kfw.dialog.workfloweditorxmltag", null);
	  function.exit();
  }
  
  /**
   * Process the OK button. Update the data pool from the panel; if the data is in
   * an invalid state, beep and keep the dialogue open.
   */
  public void doOK() 
  {
	  Function function = unit.entry(entryOf.Public,"doOK()");
	  
	  try
	  {
		  updateModelFromClient();
		  // This is set only when the panel data was written back without an exception.
		  _okPressed = true;
	  }
	  catch (IllegalStateException e)		// Error in data state
	  {
		  // Invalid data gives a beep and keeps the dialogue open with okPressed false.
		  Toolkit.getDefaultToolkit().beep();
		  function.exit();
		  return;
	  }
	  catch (Exception e)
	  {
		  // Other exceptions are traced, and the dialogue still closes.
		  if (function.isTracing(classOf.Error)) function.print("Exception updating data pool: " + e);
	  }

	  end();
	  
	  function.exit();
  }

  /**
   * Process the Cancel button.
   */
  public void doCancel() 
  {
	  Function function = unit.entry(entryOf.Public,"doCancel()");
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
   * Get the OK button for this dialog.
   * @return The OK button.
   */
  public JButton getOKButton() {
	  // The button panel index 1 is taken as OK, and index 2 below as Cancel.
	  return buttonPanel.getButton(1);
  }

  /**
   * Get the Cancel button for this dialog.
   * @return The Cancel button.
   */
  public JButton getCancelButton() {
	  return buttonPanel.getButton(2);
  }
  
  /**
   * Clean up the frame.
   */
  public void cleanup()
  {
	  Function function = unit.entry(entryOf.Public,"cleanup()");
	  // Here the handler is cleaned up and released before base cleanup, the reverse of the web
	  // services dialogue.
	  _handler.cleanup();
	  _handler = null;
	  super.cleanup();
	  setVisible(false);
	  this.close();
	  _pool = null;
	  function.exit();
  }
  
  /**
   * Does nothing.
   */
  public void exit() {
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
   * This lets the handler refit the window after the panel contents change.
   */
  public void repack()
  {
	  this.getWindow().pack();
  }

	/**
	 * This class is an ActionListener itself, so OK and Cancel can arrive as action events from
	 * the panel handler instead of edit events.
	 */
	public void actionPerformed(ActionEvent event) {
		// The command is matched against the handler's OK and cancel constants with ==. Any other
		// command is ignored.
		if(event.getActionCommand()==WorkflowEditorXMLTagPanelHandler.OKPRESSED){
			doOK();			
		}else if(event.getActionCommand()==WorkflowEditorXMLTagPanelHandler.CANCELPRESSED){
			doCancel();
		}
	}
}
