/*
 * Shows a modal dialog that hosts a serialized time-comparison panel from the framework bundle,
 * loads a panel data pool into it and writes edits back when OK is pressed. The constructor builds
 * the window and copies pool values into the panel under busy-cursor feedback. It then places the
 * dialog below the requesting component, or centres it on screen when there is none. editOK reads
 * the panel back into the pool through updateModelFromClient and keeps the dialog open if that
 * throws IllegalStateException. Callers read okPressed afterwards to learn whether the values were
 * accepted, and cleanup releases the panel and drops held references.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.PBased;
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
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class MKTimeDialog extends DialogAdapter implements KfwIds
{

  static { unit = new Unit("MKTimeDialog", "candle.fw.pres.dialogs", "1.6"); }
  static Unit unit;

  public MKTimeDialog (Container frame,
           JComponent cPanelRequestor,
           PBasedPanelDataPool pool)
  {
    super(frame, true, 11, false);

    Function f = unit.entry(entryOf.Public, "MKTimeDialog(Container,String,PBasedTable)") ;

    this.bundle = KfwBundle.getBundle();
    // The panel is read from a serialized resource in the framework bundle; it becomes the
    // dialog's content and is the object that receives the pool in updateClientFromModel and gives
    // values back in updateModelFromClient.
    this.panel = bundle.getPanel("panels/mktimepanel.ser",false);
    this.pool = pool;

    // indicate OK button has not been pressed yet
    this.okPressed = false;

    this.setTitle(bundle.getString("KFW0126"));
    this.setResizable(true);

    // layout client pane
    this.layoutClientPane();

    // make dialog modal
    this.dialog.setModal(true);
    // The fixed size is set before positioning because the centring branch below reads the window
    // size to compute the corner.
    this.dialog.setSize(400,190);

    // hourglass feedback
    UIFeedbackMgr.setForegroundBusy(frame, true, true, false);

    // load table and exit if error
    boolean rc;
    // The finally block clears the busy cursor even when loading the pool into the panel throws,
    // so the frame is never left showing the hourglass.
    try {
      rc = updateClientFromModel();
    }
    finally {
      UIFeedbackMgr.setForegroundBusy(frame, false, true, false);
    }

    // A false result from loading ends the dialog before it is placed.
    if (!rc)
      end();

    this.getClientPane().add(panel, BorderLayout.CENTER);

    // park the dialog off-screen until it is positioned
    Dimension scrSize = dialog.getToolkit().getScreenSize();
    dialog.setLocation(-1000, -1000 );

    // determine location
    Point pos;
    // With a requestor, the dialog's corner sits just below the requestor's bottom-left on screen:
    // a requestor at (200,300) with height 25 gives (200,325); getLocationOnScreen needs the
    // requestor to be showing.
    if (cPanelRequestor != null)
    {
      Rectangle requestorSize = cPanelRequestor.getBounds();
      int x = requestorSize.width;
      int y = requestorSize.height;
      pos = new Point(cPanelRequestor.getLocationOnScreen());
      pos.y += y;
    }
    else {
      // Without a requestor the window is centred: on a 1280x1024 screen with the 400x190 size set
      // above, x = (1280-400)/2 = 440 and y = (1024-190)/2 = 417.
      int x = (scrSize.width - this.getWindow().getSize().width) /2;
      int y = (scrSize.height - this.getWindow().getSize().height) /2;
      pos = new Point(x,y);
    }
    // The computed point is only the preferred position; final placement is left to
    // setSuitableLocation.
    this.setSuitableLocation(pos, null);

    f.exit() ;

  }

    private void layoutClientPane()
    {
      Function f = unit.entry(entryOf.Public, "layoutClientPane") ;

      if (panel != null) {
        this.getClientPane().add(panel, BorderLayout.CENTER);
      }

      f.exit() ;

    }

    /**
    * Handle the OK button: save the panel values and close the dialog.
    */
    @Override
    public void editOK(EditEvent e)
    {
      Function f = unit.entry(entryOf.Public, "editOK(EditEvent)") ;

      // okPressed is set before saving and reset only on IllegalStateException, so any other
      // exception is logged when error tracing is on and the dialog still closes reporting OK.
      this.okPressed = true;
      // must have exception handling here
      try
      {
          this.updateModelFromClient();
      }
      catch (IllegalStateException ise) {
          this.okPressed = false;
          Toolkit.getDefaultToolkit().beep();
          f.exit() ;
          return;
      }
      catch (Exception se)
      {
          if (f.isTracing(classOf.Error)) {
            f.print("Exception updating data pool: "+se);
          }
      }
      this.end();
      f.exit() ;
    }

    /**
    * Handle the Cancel button: close the dialog.
    */
    @Override
    public void editCancel(EditEvent e)
    {
      Function f = unit.entry(entryOf.Public, "editCancel(EditEvent)") ;

      this.end();
      f.exit() ;
    }

    /**
    * Handle the Help button: show the help topic.
    */
    @Override
    public void editHelp(EditEvent e)
    {
      Function f = unit.entry(entryOf.Public, "editHelp(EditEvent)") ;
      // Help always opens the same fixed topic id, whatever the panel state.
      HelpManager.loadTopic("kfw.dialog.seltimecomparison_criteria",null);
      f.exit() ;
    }

    /**
     * False until an OK press has saved without IllegalStateException; a later failed OK press
     * sets it back to false.
     */
    public boolean okPressed()
    {
      Function f = unit.entry(entryOf.Public, "okPressed") ;
      return f.exitFunction(okPressed) ;
    }

    // called by constructor to load the data model into the panel
    public boolean updateClientFromModel()
    {
        Function f = unit.entry(entryOf.Public, "updateClientFromModel") ;
        // set the panel data
        this.panel.setData(pool);
        // The result is the constant true once the panel has taken the pool.
        return f.exitFunction(true) ;
    }

    // called by editOK to save values back to the data model, if required
    public void updateModelFromClient()
    {
        Function f = unit.entry(entryOf.Public, "updateModelFromClient") ;
        // read the panel values back into the pool
        this.panel.getData();
        f.exit() ;
    }

    @Override
    public void cleanup()
    {
        Function f = unit.entry(entryOf.Public, "cleanup()") ;
        // The superclass cleanup runs first, then the panel is cleaned up and released before the
        // window is hidden and closed.
        super.cleanup() ;

        if (this.panel != null) {
            this.panel.cleanup();
            this.panel = null;
        }
        if (this.basePane != null) {
            this.basePane.removeAll();
            this.basePane = null;
        }

        this.setVisible(false);
        this.close();

        // Dropping these references means the dialog no longer holds the pool, bundle or frame
        // after cleanup.
        pool = null;
        result = null;
        bundle = null;
        frame = null;

        f.exit() ;
    }

    private Bundle bundle = null;
    private JPanel basePane = null;
    private CPanel panel = null;
    private PBased result = null;
    private PBasedPanelDataPool pool = null;
    private Container frame;
    private boolean okPressed;

}
