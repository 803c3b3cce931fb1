/*
 * Shows the serialized WorkflowEditorStartStopPolicyPanel in a modal dialog whose OK button reads
 * Start or Stop depending on a Boolean in the pool. The constructor checks for the pool, the class
 * handler and that Boolean, then lays out the panel, fills it from the pool while the parent shows
 * busy, and sizes and positions the window. editOK copies the panel data back into the pool and
 * records that OK was pressed; cleanup closes the window and drops the pool.
 */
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
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class WorkflowEditorStartStopPolicyDialog extends DialogAdapter implements KfwIds
{

  public static final String CMS_STARTSTOP_LIST = "CMSList";

  private static Bundle _bundle = KfwBundle.getBundle();

  /**
   * Static, so it is loaded once when the class initializes and the same panel and class handler
   * serve every dialog instance.
   */
  private static CPanel _panel = (CPanel) _bundle.getPanel("panels/workflow/WorkflowEditorStartStopPolicyPanel.ser", false);

  private PBasedPanelDataPool _pool;
  
  private WorkflowEditorStartStopPolicyPanelHandler _handler;
  
  private boolean _okPressed = false;
  
  static Unit unit = null;
  
  static
  {
    unit = new Unit("WorkflowEditorStartStopPolicyDialog", "candle.fw.pres.dialogs.workflow",
    		"1.3");		
  }

  public WorkflowEditorStartStopPolicyDialog(Container parent, JComponent relativeTo,
                                       PBasedPanelDataPool pool) throws Exception
  {
    super(parent, true, 3, true);

    Function f = unit.entry(entryOf.Public,"WorkflowEditorStartStopPolicyDialog(Container,String,PBasedTable)");

    if (pool != null)
    {
      _pool = pool;

  	  // The handler comes from the shared panel and receives this dialog before the request type
  	  // is checked; without a handler, construction fails.
  	  if (_panel.getClassHandler() != null)
	  {
	  	_handler = (WorkflowEditorStartStopPolicyPanelHandler)_panel.getClassHandler();
	  	
	  	_handler.completePanelInitialization(this);  	  	
	  }
	  else
	  {
		throw new InstantiationException("Class handler not found");
	  }

	  // This Boolean is required: true labels the OK button "Start", false labels it "Stop", and
	  // null fails construction.
	  Boolean start = (Boolean)pool.getInitialValue("16912");
	  
	  if(start == null)
	  {
		  throw new InstantiationException("Request type missing");
	  }
	  
	  
	  getOKButton().setText(start.booleanValue() ? "Start" : "Stop");
	  
	  
  Dimension screenSize = dialog.getToolkit().getScreenSize();

  dialog.setLocation(-1000, -1000);

  setTitle(_bundle.getString("KFWwfdt009"));

  setResizable(true);

  layoutClientPane();

  dialog.setModal(true);

  // The parent shows busy only during the load; the finally block clears it even if setData
  // throws.
  UIFeedbackMgr.setForegroundBusy(parent, true, true, false);

  boolean modelUpdated;
  try {
    modelUpdated = updateClientFromModel();
  }
  finally {
    UIFeedbackMgr.setForegroundBusy(parent, false, true, false);
  }

  // end() is called only when updateClientFromModel returns false.
  if (!modelUpdated)
  {
    end();
  }

  this.getWindow().pack();

  // Runs after pack, once the panel holds the pool's data.
  _panel.afterDataLoaded();
  
  Point positionPt = null;
  
  // With a reference component, the dialog sits directly under it on screen.
  if (relativeTo != null)
  {
    Rectangle relativeBounds = relativeTo.getBounds();
    int x = relativeBounds.width;
    int y = relativeBounds.height;

    positionPt = new Point(relativeTo.getLocationOnScreen());
    positionPt.y += y;
  }
  else
  {	  	

    // Each side is capped at 80% of the screen and the window is centred, e.g. on a 1920x1080
    // screen a packed 1000x900 becomes 1000x864 at (460, 108).
    Dimension sz = getWindow().getSize();

    if(sz.width > (screenSize.width * 0.8))
    {
    	sz.width = (int)(screenSize.width * 0.8);
    }
   
    if(sz.height > (screenSize.height * 0.8))
    {
		sz.height = (int)(screenSize.height * 0.8);
	}
    
    getWindow().setSize(sz);

    positionPt = new Point((screenSize.width - sz.width) / 2,
		     (screenSize.height - sz.height) / 2);
  }
  
  setSuitableLocation(positionPt, null);

  f.exit();
    }
    else
    {
      throw new InstantiationException(
          "Null pool passed to dialogue constructor");
    }
  }

  private void layoutClientPane()
  {
	  Function f = unit.entry(entryOf.Public,"layoutClientPane");

	  if (_panel != null)
    {
      JPanel cPane = getClientPane();

      cPane.add(_panel, BorderLayout.CENTER);
      
    }

	  f.exit();
  }

  @Override
  public void editHelp(EditEvent e)
  {
    Function f = unit.entry(entryOf.Public,"editHelp(EditEvent)");
    
    f.exit();
  }

  @Override
  public void editOK(EditEvent e)
  {
    Function f = unit.entry(entryOf.Public,"editOK(EditEvent)");

    try
    {

      updateModelFromClient();
      
      _okPressed = true;

    }
    catch (IllegalStateException ise)
    {
      Toolkit.getDefaultToolkit().beep();
      f.exit();
      return;
    }
    catch (Exception ex)
    {
      if (f.isTracing(classOf.Error))
      {
        f.print("Exception updating data pool: " + ex);
      }
    }

    end();
    
    f.exit();
  }

  @Override
  public void editCancel(EditEvent e)
  {
    Function f = unit.entry(entryOf.Public,"editCancel(EditEvent)");

    end();
    
    f.exit();
  }

  public boolean updateClientFromModel() throws Exception
  {
    Function f = unit.entry(entryOf.Public,"updateClientFromModel");

    _panel.setData(_pool);
    return f.exitFunction(true);
   
  }

  public void updateModelFromClient()
  {
    Function f = unit.entry(entryOf.Public,"updateModelFromClient");

    _panel.getData();
    
    f.exit();
  }

  @Override
  public void cleanup()
  {
    // Only the pool is dropped; the static panel stays loaded for the next dialog.
    Function f = unit.entry(entryOf.Public,"cleanup()");

    super.cleanup();
    setVisible(false);
    close();
    _pool = null;
    
    f.exit();
  }
  
  public boolean okPressed()
  {
	  return _okPressed;
  }
  
  /**
   * Returns the button at index 1 of the superclass's buttonPanel; the constructor relabels it
   * Start or Stop.
   */
  public JButton getOKButton()
  {
    return (JButton)buttonPanel.getButton(1);
  }
}
