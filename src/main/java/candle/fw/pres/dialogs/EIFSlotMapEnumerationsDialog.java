/*
 * A modal dialog for editing the enumeration mapping of one slot. The constructor loads a
 * serialized panel and fills a PBasedPanelDataPool with the current mapping, the slot name and the
 * type filter. It hands the pool to the panel, then sizes and centers the window. On OK the
 * panel's data is read back and CURRENT_MAPPING is cached so getMapping can return it. The extra
 * button's handler resets the mapping to an empty Array. Callers should check okPressed before
 * using getMapping.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.resources.KfwBundle;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.JButton;

/**
 * Dialog for editing the enumerations for an EIF event slot map value.
 */
public class EIFSlotMapEnumerationsDialog extends DialogAdapter{
  public static final String IBMCopyright = FW_Globals.IBMCopyright;

  static Unit unit = null ;

  static {
    unit = new Unit("EIFSlotMapEnumerationsDialog", "candle.fw.pres.dialogs", "1.3");
  }

  /**
   * Pool keys shared with the loaded panel, which reads and writes the values under them.
   */
  static final String CURRENT_MAPPING   = "CurrentMapping";
  static final String SLOT_NAME         = "SlotName";
  static final String TYPE_FILTER       = "TypeFilter";

  //
  // The tool bundle from which to get the strings and the panel
  //
  private Bundle bundle                = null;
  private CPanel panel                 = null;
  private boolean okPressed;
  //
  // Holds the current mapping
  //
  private Array enumerationMapping;
  /**
   * The button layout mixes Integer entries with the clearAll JButton, which is placed after the
   * entries 1 and 2 and before 8.
   */
  private Array buttonPanel;
  EditButtonPanel ebp = null;

  JButton clearAll = null;

  private PBasedPanelDataPool thePool;


  public EIFSlotMapEnumerationsDialog(Container owningFrame, String slotName, Array currentMapping, long typeFilter)
  {
      super( owningFrame, true, 0, false );
      Function f = unit.entry(entryOf.Public, "EIFSlotMapEnumerationsDialog(Container,String");

      bundle = KfwBundle.getBundle();
      // Set up buttons in panel
      ebp =  this.getButtonPanel();

      clearAll = new JButton( bundle.getString("EIFSLOT_MAPEDIT_CLEARALL") );

      buttonPanel = new Array();
      buttonPanel.add(new Integer(1));
      buttonPanel.add(new Integer(2));
      buttonPanel.add(clearAll);
      buttonPanel.add(new Integer(8));
      ebp.setButtonPanel(buttonPanel);

      panel = bundle.getPanel( "panels/EIFSlotMapEnumerationsPanel.ser", false );
      thePool = new PBasedPanelDataPool();
      thePool.setInitialValue( CURRENT_MAPPING, currentMapping );
      thePool.setInitialValue( SLOT_NAME, slotName );
      // The primitive filter is boxed, because the pool stores objects.
      thePool.setInitialValue( TYPE_FILTER, new Long(typeFilter) );

      okPressed = false;
      setTitle(bundle.getString("EIFSLOT_MAPEDIT_TITLE"));
      setResizable(true);
      layoutClientPane();
      dialog.setModal(true);
      if (!updateClientFromModel())
        end();
      getClientPane().add(panel, BorderLayout.CENTER);

      getWindow().pack();
      //
      // Now that all components have been realized we can center the dialog
      // on the screen.
      //
      Toolkit tk = dialog.getToolkit();
      Dimension screenSize = tk.getScreenSize();

      // Centers the packed window; on a 1280-pixel-wide screen with a 400-pixel window, x = (1280
      // - 400) / 2 = 440. The packed size is kept, not resized to the screen.
      Point p = new Point(((screenSize.width  - (getWindow().getSize()).width)  / 2),
                          ((screenSize.height - (getWindow().getSize()).height) / 2));
      dialog.setLocation(p);
      f.exit();
  }

  private void layoutClientPane() {
    Function f = unit.entry(entryOf.Public, "layoutClientPane");

      if (panel != null) {
        // Add the panel to the frame
        getClientPane().add(panel, BorderLayout.CENTER);
      }
      f.exit();
  }

  /**
   * Replaces the mapping with a new empty Array and pushes the pool back to the panel. okPressed
   * and the cached mapping are untouched, so the clear only reaches getMapping if OK follows.
   */
  public void editAction(EditEvent e)
  {
    Function f = unit.entry(entryOf.Public, "editOK(EditEvent)");
    //
    //Clear the Selected Items table
    //
    thePool.setInitialValue( CURRENT_MAPPING, new Array() );
    panel.setData(thePool);
    f.exit();
  }

  public void editOK(EditEvent e)
  {
    Function f = unit.entry(entryOf.Public, "editOK(EditEvent)");

    // The flag is set and the panel's data is read before end(), so the caller sees the edited
    // mapping once the modal dialog returns.
    okPressed = true;
    updateModelFromClient();
    end();
    f.exit();
  }

  /**
   * Cancel leaves okPressed false and the cached mapping as it was.
   */
  public void editCancel(EditEvent e)
  {
    Function f = unit.entry(entryOf.Public, "editCancel(EditEvent)");

    end();
    f.exit();
  }

  public void editHelp(EditEvent e)
  {
    Function f = unit.entry(entryOf.Public, "editHelp(EditEvent)");

    HelpManager.loadTopic( "kfw.dialog.eifslotmapeditor", null );
    f.exit();
  }

  public boolean okPressed()
  {
    Function f = unit.entry(entryOf.Public, "okPressed");
    
    return f.exitFunction(okPressed);
  }

  public boolean updateClientFromModel()
  {
    Function f = unit.entry(entryOf.Public, "updateClientFromModel");

    // Pushes the current pool contents to the panel; this version always reports success.
    panel.setData(thePool);
    
    return f.exitFunction(true);
  }

  public void updateModelFromClient()
  {
    Function f = unit.entry(entryOf.Public, "updateModelFromClient");

    // The panel writes its edits into the pool first, so the next read of CURRENT_MAPPING sees
    // them.
    panel.getData();
    enumerationMapping = (Array)thePool.getCurrentValue( CURRENT_MAPPING );
    f.exit();
  }

  public Array getMapping()
  {
    // Stays null unless updateModelFromClient has run, which editOK does.
    return (enumerationMapping);
  }

  public void cleanup()
  {
    Function f = unit.entry(entryOf.Public, "cleanup()");

    // After cleanup, panel and thePool are null, so editAction or updateClientFromModel would
    // throw NullPointerException if called again.
    super.cleanup();
    if (panel != null)
    {
      panel.cleanup();
      panel = null;
    }
    if (buttonPanel != null)
    {
      buttonPanel.clear();
      buttonPanel = null;
    }
    ebp = null;
    clearAll = null;
    this.setVisible(false);

    this.close();
    thePool = null;

    bundle = null;
    f.exit();
  }
}
