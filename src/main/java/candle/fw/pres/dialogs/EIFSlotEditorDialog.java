package candle.fw.pres.dialogs;

import candle.fw.model.Attribute;
import candle.fw.model.ExpressionHelper;
import candle.fw.model.PBased;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.UserManager;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.fw.util.SituationFormula;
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
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Modal dialog for editing the EIF slot mapping of one situation; it reads the mapping on open and
 * writes it on OK.
 */
public class EIFSlotEditorDialog extends DialogAdapter implements KfwIds
{
  static Unit unit = null ;

  static {
    unit = new Unit("EIFSlotEditorDialog", "candle.fw.pres.dialogs", "1.17");
  }

  protected static final String ATTRIBUTE_LIST   = "ATTR_LIST"  ;
  protected static final String SLOT_LIST        = "SLOT_LIST"  ;
  protected static final String SIT_NAME         = "SIT_NAME"   ;
  protected static final String CLASS_NAME       = "CLASS_NAME" ;
  protected static final String MAP_ALL          = "MAP_ALL"    ;
  protected static final String OK_BUTTON        = "OK_BUTTON"  ;
  protected static final String EDITABLE         = "EDITABLE"  ;

  protected static final String EDITOR_DIALOG    = "hDialog"    ;

  private String sitName = null ;
  private String sitID = null ;
  private Array validAttributes = new Array();

  private EIFSlotDataHelper.EventSlotDataMap slotDataMap = null;

  public EIFSlotEditorDialog( Container owningFrame, String typeName,
                              String sitID, String sitName,
                              SituationFormula sf )
  {
    super( owningFrame, true, 0, false );
    Function f = unit.entry(entryOf.Public, "EIFSlotEditorDialog(Container,String,String,PBasedTable)");

    bundle = KfwBundle.getBundle();

    this.sitName = sitName;
    this.sitID = sitID;

    // Only users with modify permission get the delete-map button, and the panel receives the same
    // flag through EDITABLE.
    Boolean editable = UserManager.getCurrentUser().isPermitted("KFW/SITUATION/*/MODIFY") ;
   
    // Set up buttons in panel
    ebp =  this.getButtonPanel();
    deleteMap = new JButton( bundle.getString("EIFSLOT_DLG_DLTMAP") );

    buttonPanel = new Array();
    buttonPanel.add(new Integer(1));
    buttonPanel.add(new Integer(2));
    // Comparing a Boolean with == true unboxes it, so a null result here throws
    // NullPointerException.
    if ( editable == true )
        buttonPanel.add(deleteMap);
    buttonPanel.add(new Integer(8));
    ebp.setButtonPanel(buttonPanel);

    panel = bundle.getPanel( "panels/EIFSlotEditorPanel.ser", false );
    
    thePool = new PBasedPanelDataPool();
    thePool.setInitialValue("SITUATION_NAME", sitID );
    thePool.setInitialValue( ATTRIBUTE_LIST, getAttributeList( typeName, sf ) );
    thePool.setInitialValue( EDITABLE, editable );

    okPressed = false;
    StringBuffer title = new StringBuffer( bundle.getString("EIFSLOT_DLG_TITLE") );
    title.append(" - ").append( sitName );
    setTitle(title.toString());
    setResizable(true);
    layoutClientPane();
    dialog.setModal(true);
    // updateClientFromModel returns false when the slot data cannot be read, and the dialog ends.
    if (!updateClientFromModel())
    {
      end();
      f.exit();
      return;
    }
    // The panel is also added in layoutClientPane; adding the same component again to
    // BorderLayout.CENTER keeps a single entry.
    getClientPane().add(panel, BorderLayout.CENTER);
    getWindow().pack();

    //
    // Now that all components have been realized we can compute the size
    // of the dialog as a function of the screen size (80% width and 75%
    // height of the screen). Then center the dialog.
    //
    Toolkit tk = dialog.getToolkit();
    Dimension screenSize = tk.getScreenSize();

    // The dialog is sized to 80% of screen width and 75% of screen height; for example, 1600x1200
    // gives 1280x900.
    dialog.setSize(((screenSize.width * 4) / 5), ((screenSize.height * 3) / 4));

    // Centering uses the new size: (1600-1280)/2 = 160 and (1200-900)/2 = 150.
    Point p = new Point(((screenSize.width  - (getWindow().getSize()).width)  / 2),
                        ((screenSize.height - (getWindow().getSize()).height) / 2));
    dialog.setLocation(p);
    f.exit();
  }

  protected JDialog getDialog()
  {
    return dialog;
  }

  private void layoutClientPane() {
	Function f = unit.entry(entryOf.Public, "layoutClientPane");
    if (panel != null) {
      // Add the panel to the frame
      getClientPane().add(panel, BorderLayout.CENTER);
    }
    f.exit();
  }

  public void editOK(EditEvent e)
  {
    Function f = unit.entry(entryOf.Public, "editOK(EditEvent)");

    okPressed = true;

    // Panel edits must reach the pool before the slot data is read back from it.
    updateModelFromClient();

    EIFSlotDataHelper.EventSlotDataMap slotData = new EIFSlotDataHelper.EventSlotDataMap();
    slotData.sitName = sitID;
    slotData.className = (String) thePool.getCurrentValue( CLASS_NAME );
    slotData.mapAll = (Boolean) thePool.getCurrentValue( MAP_ALL );
    slotData.slotList = (Array) thePool.getCurrentValue( SLOT_LIST );

    UIFeedbackMgr.setForegroundBusy( dialog, true, true, false );
    try
      {
        // A failed save still closes the dialog, with okPressed reset to false.
        okPressed = EIFSlotDataHelper.putSlotDefnition( slotData );
      }
    catch( Exception saveFailed ) { okPressed = false; }
    finally
      {
        // The busy cursor is cleared in finally so it resets even when the save throws.
        UIFeedbackMgr.setForegroundBusy( dialog, false, true, false );
      }
    end();
    f.exit();
  }

  public void editCancel(EditEvent e)
  {
    Function f = unit.entry(entryOf.Public, "editCancel(EditEvent)");

    end();
    f.exit();
  }

  public void editHelp(EditEvent e)
  {
    Function f = unit.entry(entryOf.Public, "editHelp(EditEvent)");

    HelpManager.loadTopic( "kfw.dialog.eifsloteditor", null );
    f.exit();
  }
/*
 * Add action for surfacing the delete map button
 */

 public void editAction(EditEvent e)
  {
    Function f = unit.entry(entryOf.Public, "editOK(EditEvent)");

    UIFeedbackMgr.setForegroundBusy( dialog, true, true, false );
    try
      {
        if ( EIFSlotDataHelper.OKtoDeleteMap( dialog ) )
        {

          // The dialog closes only after the user confirms and the delete returns without an
          // exception.
          EIFSlotDataHelper.deleteMappingForSituation( sitID);
          end();
        }

      }
    catch( Exception ignore ) { }
    finally
      {

        UIFeedbackMgr.setForegroundBusy( dialog, false, true, false );

      }

      // Runs even after end(), so the panel is reloaded from the server after a delete or a
      // cancelled delete.
      updateClientFromModel();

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

    EIFSlotDataHelper.EventSlotDataMap slotData = null;

    UIFeedbackMgr.setForegroundBusy( dialog, true, true, false );
    try
      {
        // A failed lookup leaves slotData null, and the method then returns false.
        slotData = EIFSlotDataHelper.getSlotOveridesForSituation( sitID );
      }
    catch( Exception ignore ) { }
    finally
      {
        UIFeedbackMgr.setForegroundBusy( dialog, false, true, false );
      }

    if ( slotData == null )
      return f.exitFunction(false);
    thePool.setInitialValue( SLOT_LIST, slotData.slotList );
    thePool.setInitialValue( CLASS_NAME, slotData.className );
    thePool.setInitialValue( MAP_ALL, slotData.mapAll );
    //
    // Allow for disabling of the OK button
    //
    thePool.setInitialValue( OK_BUTTON, ebp.getButton(1) );
    //
    // This gives us access to the underlying JDialog dialog, which some of the
    // panels want to use as the owning window.
    //
    thePool.setInitialValue( EDITOR_DIALOG, this );
    panel.setData(thePool);
    return f.exitFunction(true);
  }

  /**
   * Return a list of strings representing the attribute names of the form
   *  group.attribute for the attributes in all groups used by the situation.
   *
   * @param  typeName   the type used to look up the attributes of each group.
   * @param  sf         the situation formula to inspect for attribute names.
   * @return an array of string in the form group.attribute.
   */
  private Array getAttributeList( String typeName, SituationFormula sf )
  {
    Function f = unit.entry(entryOf.Public, "getAttributeList");

    Array situationAttNames = sf.getAttributeNames();
    Enumeration names = situationAttNames.elements();
    Array groups = new Array();
    // Versions are compared as strings, so "10" sorts below "9"; attributes with no version count
    // as "0".
    String maxVersion = new String( "0" );
    //
    // First use the attribute names as given in the situation to look up the
    // attribute groups this situation cares about.
    //
    while( names.hasMoreElements() )
      {
        String name = (String)names.nextElement();
        // Every situation attribute name must contain a dot; without one, substring throws for an
        // index of -1.
        String groupName = name.substring( 0, name.indexOf( "." ) );
        if( !groups.contains( groupName ) )
          {
            groups.add( groupName );
          }
//
// The version is used to get the right list of attributes from each group
//
        Attribute attr = ExpressionHelper.getAttribute( name );
        if( attr != null )
        {
            String theVersion = (String)attr.getProperty( "-16078", new String( "0" ) );
            if( theVersion.compareTo( maxVersion ) > 0 )
            {
                maxVersion = theVersion;
            }
        }
      }

    Enumeration groupEnum = groups.elements();

    while( groupEnum.hasMoreElements() )
      {
        try
          {
            String group = (String)groupEnum.nextElement();
            Array attributes = Attribute.getAttributesInGroup( typeName, group );
            if( attributes != null )
              {
                Enumeration attNames = attributes.elements();
                while( attNames.hasMoreElements() )
                  {
                    Attribute att = (Attribute)attNames.nextElement();
                    String theVersion = (String)att.getProperty( "-16078", new String( "0" ) );
                    // Only group attributes no newer than the newest version used by the situation
                    // are offered.
                    if( theVersion.compareTo( maxVersion ) <= 0 )
                    {
                        StringBuffer aName = new StringBuffer((String)att.getProperty( "-16000" ));
                        aName.append(".").append((String)att.getProperty( "-1022" ));
                        String aNameStr = aName.toString();
                        // Names are added to the formula's own array, so the result holds the
                        // situation attributes first, then the rest of each group, with no
                        // duplicates.
                        if( !situationAttNames.contains( aNameStr ) )
                            situationAttNames.add( aNameStr );
                    }
                  }
              }
          }
        catch( Exception ignore )
          {
          }
      }
    return (Array) f.exitFunction(situationAttNames);
  }

  public void updateModelFromClient()
  {
    Function f = unit.entry(entryOf.Public, "updateModelFromClient");

    panel.getData();
    f.exit();
  }

  public void cleanup()
  {
    Function f = unit.entry(entryOf.Public, "cleanup()");

    super.cleanup();
    if (panel != null)
    {
      panel.cleanup();
      panel = null;
    }
    if (basePane != null)
    {
      basePane.removeAll();
      basePane = null;
    }
    // The window is hidden and closed only after the panel and pane are released.
    this.setVisible(false);

    this.close();
    thePool = null;

    result = null;
    bundle = null;
    frame = null;

    f.exit();
  }

  private Bundle bundle                = null;
  private JPanel basePane              = null;
  private CPanel panel                 = null;
  private PBased result                = null;
  private PBasedPanelDataPool thePool;
  private Container frame;
  private boolean okPressed;
  EditButtonPanel ebp = null;
  Array buttonPanel = null;
  JButton deleteMap = null;
}
