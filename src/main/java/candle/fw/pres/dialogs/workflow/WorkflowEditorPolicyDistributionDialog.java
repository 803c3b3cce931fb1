/*
 * Displays a modal dialog that edits the distribution settings held in a PBasedPanelDataPool,
 * using a deserialized CPanel driven by a DistributionPanelHandler. The constructor wires the
 * handler, lays out the panel with an optional edit-list button, loads the pool into the panel,
 * and then sizes and positions the window. editOK copies the panel data back into the pool and
 * records that OK was pressed before closing. The edit button opens a list editor through the
 * handler; when filterRemoved reports a change, a filtered copy of the pool's ASSIGNED_LIST is
 * stored and the panel is reloaded. cleanup detaches the listener and handler and drops the
 * references.
 */
package candle.fw.pres.dialogs.workflow;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.UserManager;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.ResString;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.Workspace;
import candle.fw.pres.dialogs.AvailableMSListsPanelHelper;
import candle.fw.pres.dialogs.DistributionPanelHandler;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class WorkflowEditorPolicyDistributionDialog extends DialogAdapter implements
KfwIds, ActionListener
{
	/**
	 * Trace unit shared by every method; each method opens a Function from it on entry and must
	 * call exit on every return path.
	 */
	static Unit unit = null;
	
	static
	{
		unit = new Unit("WorkflowEditorPolicyDistributionDialog", "candle.fw.pres.dialogs.workflow",
				"1.13");		
	}
	
  private static final String IBMCopyright = FW_Globals.IBMCopyright;

  private static Bundle _bundle = KfwBundle.getBundle();

  /**
   * Loaded per instance from the serialized resource; when it is null, no handler is created and
   * layoutClientPane adds nothing.
   */
  private CPanel _panel = (CPanel) _bundle.getPanel(
      "panels/distributionpanel.ser", false);

  private PBasedPanelDataPool _pool;

  private JButton _editList = null;

  private Workspace _ws = null;

  private DistributionPanelHandler _handler = null;
  
  /**
   * Set only when updateModelFromClient returns normally in editOK; callers read it through
   * okPressed after the dialog ends.
   */
  private boolean _okPressed = false;
  

  public WorkflowEditorPolicyDistributionDialog(Container parent,
      JComponent relativeTo, PBasedPanelDataPool pool) throws Exception
  {
    super(parent, true, WorkflowEditorDialog.USER_CAN_MODIFY ? 11
        : 10, true);
    Function f = unit.entry(entryOf.Public, "WorkflowEditorPolicyDistributionDialog(Container,String,PBasedTable)");	  

    if (_panel != null)
    {
      // The handler is given the panel and told it is built before it becomes the panel's class
      // handler.
      _handler = new DistributionPanelHandler();
      _handler.savePanelReference(_panel);
      _handler.afterPanelBuilt();
      _panel.setClassHandler(_handler);
    }

    if (pool != null)
    {
      _pool = pool;

      // When the pool holds no WORKSPACE value, layoutClientPane adds no edit button and
      // actionPerformed does nothing.
      _ws = (Workspace) _pool.getInitialValue("WORKSPACE");

      AvailableMSListsPanelHelper.ProgressListener pl = new AvailableMSListsPanelHelper.ProgressListener(this);
      this.addPBasedListener(pl);
      setStatus(" ");

      _pool.putProperty("PROGRESS_UPD_MDL", this);

      Dimension screenSize = dialog.getToolkit().getScreenSize();

      // Keeps the dialog off-screen while it is laid out and packed; setSuitableLocation places it
      // at the end.
      dialog.setLocation(-1000, -1000);

      setTitle(_bundle.getString("KFWwfdt008"));

      setResizable(true);

      layoutClientPane();

      dialog.setModal(true);

      // The parent shows busy only while the panel loads; the finally block clears it even if
      // setData throws.
      UIFeedbackMgr.setForegroundBusy(parent, true, true, false);

      boolean modelUpdated;
      try {
        modelUpdated = updateClientFromModel();
      }
      finally {
        UIFeedbackMgr.setForegroundBusy(parent, false, true, false);
      }

      // updateClientFromModel as shown always returns true.
      if (!modelUpdated)
      {
        end();
      }

      // Packing first gives the preferred size that the placement below starts from.
      this.getWindow().pack();
      Point positionPt = null;

      // With a reference component, the dialog's top-left sits just under it, e.g. a component at
      // screen (100, 200) with height 30 gives (100, 230).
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

        // Otherwise the height is raised to at least 450, each side is capped at 80% of the
        // screen, and the window is centred, e.g. on a 1280x1024 screen a packed 1200x300 becomes
        // 1024x450 at (128, 287).
        Dimension sz = getWindow().getSize();

        sz.height = Math.max(450, sz.height);

        if (sz.width > (screenSize.width * 0.8))
        {
          sz.width = (int) (screenSize.width * 0.8);
        }

        if (sz.height > (screenSize.height * 0.8))
        {
          sz.height = (int) (screenSize.height * 0.8);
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
          "Null pool passed to policy distribution dialogue constructor");
    }
  }

  /**
   * Does nothing without a panel. Puts the panel in the centre of a BorderLayout with 5-pixel gaps
   * and, when a workspace exists, a button row at the bottom.
   */
  private void layoutClientPane()
  {
	  Function f = unit.entry(entryOf.Public,"layoutClientPane");

	  if (_panel != null)
    {
      JPanel bottomPanel = null;

      JPanel cPane = getClientPane();
      cPane.setLayout(new BorderLayout(5, 5));

      if (_ws != null)
      {
        bottomPanel = new JPanel();
        bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));

        _editList = new JButton(ResString.getString("EDITMSYSLIST")); // Edit
        // managed
        // system
        // list...

        if (!UserManager.getCurrentUser().isPermitted("KFW/MANSYSTEM/*/VIEW"))
        {
          _editList.setEnabled(false);
        }

        // The glue takes the free width, so the button sits at the right end of the row.
        bottomPanel.add(Box.createGlue());
        bottomPanel.add(_editList);
        cPane.add(bottomPanel, BorderLayout.SOUTH);
      }

      cPane.add(_panel, BorderLayout.CENTER);

      addSyncListeners();
    }

	  f.exit();
  }

  @Override
  public void editHelp(EditEvent e)
  {
    Function f = unit.entry(entryOf.Public,"editHelp(EditEvent)");

    HelpManager.loadTopic("kfw.dialog.workfloweditordistrib", null);
    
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

  /**
   * Handles the edit button. editMSLs returns a Pair whose first element is a Boolean OK flag and
   * whose second is the edited list; nothing changes unless the flag is true.
   */
  public void actionPerformed(ActionEvent evt)
  {
    if (_ws != null)
    {
      // get the list of assigned MS(es) to begin with
      Pair selectedList = _handler.editMSLs(getWindow(), null);

      boolean isOK = ((Boolean) selectedList.first).booleanValue();

      if (isOK)
      {
        try
        {
          Array newList = (Array) selectedList.second;

          if (newList != null)
          {
            // get the table's assigned list property again - that should
            // contain the old list

            Array tableMSList = (Array) _pool.getInitialValue("ASSIGNED_LIST");

            if (tableMSList != null)
            {
              // filterRemoved works on a new Array built from the stored list, and the pool value
              // is replaced only when it returns true.
              Array copyOf = new Array(tableMSList);

              if (_handler.filterRemoved(newList, copyOf))
              {
                _pool.setInitialValue("ASSIGNED_LIST", copyOf);
              }
              else
              {
                copyOf.clear();
                copyOf = null;
              }
            }
          }

          // The panel is reloaded from the pool whether or not the list changed; any exception
          // from this block is swallowed.
          updateClientFromModel();
        }
        catch (Exception e)
        {
        }
      }
    }
  }

  /**
   * Pushes the pool's values into the panel through setData.
   */
  public boolean updateClientFromModel() throws Exception
  {
    Function f = unit.entry(entryOf.Public,"updateClientFromModel");

    _panel.setData(_pool);
    
    return f.exitFunction(true);
  }

  /**
   * Reads the panel's fields back through getData; editOK treats an IllegalStateException thrown
   * here as input to correct.
   */
  public void updateModelFromClient()
  {
    Function f = unit.entry(entryOf.Public,"updateModelFromClient");

    _panel.getData();
    
    f.exit();
  }

  /**
   * Pairs with addSyncListeners; both do nothing when no edit button was created.
   */
  protected void removeSyncListeners()
  {
    if (_editList != null)
    {
      _editList.removeActionListener(this);
    }
  }

  protected void addSyncListeners()
  {
    if (_editList != null)
    {
      _editList.addActionListener(this);
    }
  }

  @Override
  public void cleanup()
  {
    // The listener is removed before super.cleanup; afterwards the handler is cleaned and set to
    // null, so a second call skips it.
    Function f = unit.entry(entryOf.Public,"cleanup()");

    removeSyncListeners();
    super.cleanup();
    setVisible(false);
    close();
    _pool = null;
    _editList = null;
    _ws = null;
    if (_handler != null)
    {
      _handler.cleanup();
      _handler = null;
    }
    
    f.exit();
  }
  
  public boolean okPressed()
  {
	  return _okPressed;
  }
}
