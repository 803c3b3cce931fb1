/*
 * Shows the serialized WorkflowEditorSituationListPanel in a modal dialog, with the panel's
 * WorkflowEditorSituationListPanelHandler doing the panel work. The constructor loads the panel,
 * hands the dialog and the okButton flag to the handler, registers a ProgressListener, fills the
 * panel from the pool, and then sizes and positions the window. editOK copies the panel data back
 * into the pool; cleanup stops the handler's population, removes the listener and closes the
 * window. The nested ProgressListener turns ProgressBarUpdate property events into progress bar
 * calls on the dialog.
 */
package candle.fw.pres.dialogs.workflow;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.WindowAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.panel.CPanel;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Pair;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class WorkflowEditorSituationListDialog extends DialogAdapter implements
    KfwIds
{
	static Unit unit = null;
	
	static
	{
		unit = new Unit("WorkflowEditorSituationListDialog", "candle.fw.pres.dialogs.workflow",
				"1.9");		
	}
	
  private static final String IBMCopyright = FW_Globals.IBMCopyright;

  public static final String SITUATIONLISTKEY = "SituationList";
  public static final String SITUATIONNAMEKEY = "SituationName";
  public static final String PUREEVENTFILTERKEY = "FilterPureEventSits";
  /**
   * Property whose Pair value of current and maximum drives ProgressListener.
   */
  public static final String PROGRESS_BAR_UPD = "ProgressBarUpdate";
  
  private static Bundle _bundle = KfwBundle.getBundle();

  /**
   * Loaded in layoutClientPane, so it stays null until the constructor reaches that call.
   */
  private CPanel _panel = null;

  private PBasedPanelDataPool _pool;
  
  private WorkflowEditorSituationListPanelHandler _handler;
  
  private boolean _okPressed = false;
  
  private ProgressListener _progressListener = null;

  public WorkflowEditorSituationListDialog(Container parent, JComponent relativeTo,
                                       PBasedPanelDataPool pool,
                                       boolean okButton) throws Exception
  {
    // okButton selects the value passed to the superclass and is passed again to the handler
    // below.
    super(parent, true, okButton ? 3 : 2, true);

    Function f = unit.entry(entryOf.Public,"WorkflowEditorSituationListDialog(Container,String,PBasedTable)");


    if (pool != null)
    {
      _pool = pool;

  	 Dimension screenSize = dialog.getToolkit().getScreenSize();

  	  dialog.setLocation(-1000, -1000);

  	  setTitle(_bundle.getString("KFWwfsl001"));

  	  setResizable(true);

  	  layoutClientPane();

  	  dialog.setModal(true);

  	  // The handler must already be attached to the deserialized panel; otherwise construction
  	  // fails before any data is loaded.
  	  if (_panel.getClassHandler() != null)
  	  {
  	  	_handler = (WorkflowEditorSituationListPanelHandler)_panel.getClassHandler();
  	  	
  	  	_handler.completePanelInitialization(this, okButton);  	  	
  	  }
  	  else
  	  {
  	  	throw new InstantiationException("Class handler not found");
  	  }

  	  // Registered before the data load, so progress updates raised during setData can reach the
  	  // dialog.
  	  _progressListener = new ProgressListener(this); 	  
  	  addPBasedListener(_progressListener);
  	  
  	  setStatus(" ");
  	  
  	  updateClientFromModel();

  	  this.getWindow().pack();

  	  // Runs after pack, once the panel holds the pool's data.
  	  _panel.afterDataLoaded();
  	  
  	  Point positionPt = null;
  	  
  	  if (relativeTo != null)
  	  {
  	    // Places the dialog directly under relativeTo: its screen location shifted down by its
  	    // height.
  	    int y = relativeTo.getBounds().height;

  	    positionPt = new Point(relativeTo.getLocationOnScreen());
  	    positionPt.y += y;
  	  }
  	  else
  	  {	  	

  	    // Unlike the policy distribution dialog, there is no 450-pixel minimum height; only the
  	    // 80% caps apply before centring.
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
  
  
  /**
   * Focus is delegated to the handler that the constructor obtained.
   */
  @Override
  protected Component getInitialFocusComponent()
  {
    return _handler.getInitialFocusComponent();
  }
  

  private void layoutClientPane()
  {
	  Function f = unit.entry(entryOf.Public,"layoutClientPane");

	  _panel = _bundle.getPanel("panels/workflow/WorkflowEditorSituationListPanel.ser", false);

	  JPanel cPane = getClientPane();

    if (_panel != null && cPane != null)
    { 	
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
    // Population is stopped and the listener removed before super.cleanup, so no progress update
    // reaches a dialog that is closing.
    Function f = unit.entry(entryOf.Public,"cleanup()");

    if(_handler != null)
    {
    	_handler.stopPopulation();
    }
    
    if(_progressListener != null)
    {
    	this.removePBasedListener(_progressListener);
    	_progressListener = null;
    }
    
    super.cleanup();
    setVisible(false);
    close();
    _pool = null;
    
    f.exit();
  }
  
  public void exit()
  {
  }
  
  public boolean okPressed()
  {
	  return _okPressed;
  }

  /**
   * Returns the button at index 1 of the superclass's buttonPanel, cast to JButton.
   */
  public JButton getOKButton()
  {
    return (JButton)buttonPanel.getButton(1);
  }
  
  /**
   * Static, so it can serve any WindowAdapter; all three model callbacks route to handleProgress.
   */
  public static class ProgressListener implements PBasedModel.Listener
	{
      WindowAdapter dialog;

      public ProgressListener(WindowAdapter d)
      {
          dialog = d;
      }

      public void propertyAdded(PBasedEvent pe)
      {
          handleProgress(pe);
      }

      public void propertyChanged(PBasedEvent pe)
      {
          handleProgress(pe);
      }

      public void propertyRemoved(PBasedEvent pe)
      {
          handleProgress(pe);

      }

      /**
       * The String the event carries under "-15030" is compared with PROGRESS_BAR_UPD, and only a
       * match reads the Pair from the source model.
       */
      private void handleProgress(PBasedEvent pe)
      {
    	  Function f = unit.entry(entryOf.Private,"handleProgress(PBasedEvent)");

    	  String propKey = (String) pe
          .getProperty("-15030");

          PBasedModel source = (PBasedModel) (pe.getSource());

          if (propKey.equals(PROGRESS_BAR_UPD))
          {
              Pair propVal = (Pair) (source.getProperty(PROGRESS_BAR_UPD));
              if (propVal != null)
              {
                  int val = ((Integer) (propVal.first)).intValue();
                  int max = ((Integer) (propVal.second)).intValue();

                  // A Pair of (40, 200) calls setProgressBar(40, 200, " "); (40, -1) calls
                  // setProgressBar(40); a first element of -1 removes the bar whatever the maximum
                  // is.
                  if (val != -1)
                  {
                      if (max != -1)
                      {
                          dialog.setProgressBar(val, max, " ");
                      }
                      else
                      {
                          dialog.setProgressBar(val);
                      }
                  }
                  else
                  {
                      dialog.removeProgressBar();
                  }
              }
          }
          
          f.exit();
      }
  }
}
