/*
 * Shows the status of event-server connectors as a three-column table (status, type, name) in a
 * resizable dialog. The constructor stores the statuses, loads a serialized panel and seeds a data
 * pool, then posts work to the event dispatch thread that can first ask the user whether to open
 * the dialog at all. showStatusDialog builds the table once. On every call it rebuilds the table
 * model from connectorStatuses_, stores adapter and model in the pool, and hands the pool to the
 * panel, whose handler binds them. update swaps in new statuses and refreshes only after the first
 * build and while no prompt is open. cleanup reports the user's "show on change" choice back to
 * the adapter.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.Attribute;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.SeverityCell;
import candle.fw.pres.adapters.CommonEventAdapter;
import candle.fw.pres.adapters.TableAdapter;
import candle.fw.pres.adapters.TableHelper;
import candle.fw.pres.adapters.cev.CommonEventConnectorStatus;
import candle.fw.pres.adapters.cev.CommonEventUtil;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwImageBundle;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.SwingUtil;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CommonEventConnectorStatusDialog  extends DialogAdapter
{ 
  /**
   * Creates the trace unit once per class load; every method starts with unit.entry, so this must
   * run before any instance is made.
   */
  static
  {
    unit = new Unit("CommonEventConnectorStatusDialog", "candle.fw.pres.dialogs", "1.11");
  }
  
  //
  // Private data
  //
  
  private Bundle bundle_                              = KfwBundle.getBundle();
  /**
   * Message text such as DISPLAY_CONNECTOR_STATUS comes from this bundle, while labels and column
   * titles come from bundle_.
   */
  private ResourceBundle msgBundle_                   = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");
  private Bundle imageBundle_                         = KfwImageBundle.getBundle();
  private CPanel panel_                               = null;  
  private CommonEventAdapter cevAdapter_               = null;
  /**
   * Replaced as a whole by update. If it is null, getConnStatTableModel returns a null model.
   */
  private CommonEventConnectorStatus[] connectorStatuses_ = null;
  private Frame parentFrame_                          = null;
  /**
   * Centring the window and equalizing column widths happen only on the first showStatusDialog
   * call.
   */
  private boolean firstTimeStatusDisplayed_           = true;
  private boolean showConfirmationMsg_;
  /**
   * Set true by showStatusDialog and not set back to false anywhere in this class. Once set,
   * askWantToSeeConnectorStatus returns true without prompting.
   */
  private boolean statusDialogBeingDisplayed_         = false;
  /**
   * Guards the one-time build in showStatusDialog; update does nothing until this is true.
   */
  private boolean dialogBuilt_                        = false;
  /**
   * True only while the confirmation prompt is open. update then stores new statuses without
   * redrawing.
   */
  private boolean msgBeingDisplayed_                  = false;
  /**
   * The "show message when status changes" choice. It starts from the constructor argument, is set
   * from the inverse of the prompt's reminder checkbox, and is read back from the panel checkbox
   * in update and editClose. cleanup reports it to the adapter.
   */
  private boolean userWantsChangedStatusDisplayed_    = true;
  private TableAdapter tblAdapter_                    = null;
  private JScrollPane scrollPane_;
  /**
   * Holds the checkbox's initial value plus the table adapter and model under the two keys below.
   * It is nulled in cleanup.
   */
  private PBasedPanelDataPool thePool_                = null;
     
  //
  // Constants
  // 
  
  public static final String IBMCopyright = FW_Globals.IBMCopyright;
  static Unit unit;

  /**
   * Both keys are read back by CommonEventConnectorStatusPanelHandler.setData, so they must match
   * what updateDataPoolValues stores.
   */
  public static final String STATUS_TABLE_ADAPTER = "CommonEventConnectorStatusDialog.TableAdapter";
  public static final String STATUS_TABLE_MODEL   = "CommonEventConnectorStatusDialog.Table.Model";
  
 /**
 * Constructor 
 */  
 public CommonEventConnectorStatusDialog(Container f, CommonEventAdapter cevAdapter, 
                                                      CommonEventConnectorStatus[] statArray, 
                                                      boolean showConfirmationMsg,
                                                      boolean showWindowWithChangedStatus)
 {
    super(f
        , true
        , 136
        , false);
        
    Function fn = unit.entry(entryOf.Public, "CommonEventConnectorStatusDialog(Container,CommonEventAdapter,CommonEventConnectorStatus[],boolean,boolean)");
    
    // The resolved frame is the parent of the confirmation prompt.
    parentFrame_                        = getFrame(f);
    cevAdapter_                         = cevAdapter;
    connectorStatuses_                  = statArray;
    showConfirmationMsg_                = showConfirmationMsg;
    userWantsChangedStatusDisplayed_    = showWindowWithChangedStatus;
    
    // construct base panel
    panel_ = bundle_.getPanel("panels/CommonEventConnectorStatusPanel.ser", false);
    
    // The serialized panel must contain components named BottomPanel, Root,
    // JPanelForCustomComponent and ShowMessageWhenStatusChange; the casts here and below depend on
    // their types.
    FlowLayout flowLayout = (FlowLayout) ((JPanel)panel_.getComponent("BottomPanel")).getLayout();
    flowLayout.setAlignment(FlowLayout.LEFT);
    
    thePool_ = new PBasedPanelDataPool();
    // Seeds the checkbox value before any prompt or dialog is shown.
    thePool_.setInitialValue("ShowMessageWhenStatusChange", new Boolean(userWantsChangedStatusDisplayed_));

    // Run on the event dispatch thread
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        if (showConfirmationMsg_)
        {
          if (askWantToSeeConnectorStatus())
          {
            // Re-seeded because the prompt may have changed the preference.
            thePool_.setInitialValue("ShowMessageWhenStatusChange", new Boolean(userWantsChangedStatusDisplayed_));
            showStatusDialog();
          }
          else
          {
            // On "No" or close, cleanup still runs so the adapter learns the preference chosen in
            // the prompt.
            cleanup();
          }
        }
        else 
        {
          showStatusDialog();
        }
      }
    });
 fn.exit();
 }

 /**
 * register listeners  
 */  
 public void registerComponentListeners()
 {
   super.registerComponentListeners();

   Window w = getWindow();
   // instanceof is false for null, so this only skips the listener when getWindow returns null.
   if(w instanceof Window)
   {
     // Closing from the title bar runs cleanup without reading the panel checkbox first, so it
     // reports the last stored preference rather than the checkbox's current state.
     w.addWindowListener(new WindowAdapter()
     { public void windowClosing(WindowEvent we)
       { cleanup();  } // windowClosing
         
       // Detaches this listener once the window is closed so the window no longer references it.
       public void windowClosed(WindowEvent we)
       { we.getWindow().removeWindowListener(this);  } // windowClosed
     });  
   }       
 }
 
 /**
 * update the dialog data
 */  
 public void update(CommonEventConnectorStatus[] statArray)
 {
    Function fn = unit.entry(entryOf.Public, "update(CommonEventConnectorStatus[])");
    
    // Always stored, even when no redraw happens, so the next showStatusDialog call shows the
    // latest statuses.
    connectorStatuses_ = statArray;
    
    if (fn.isTracing (classOf.Detail))
      fn.print("msgBeingDisplayed_=" + msgBeingDisplayed_);
      
    // No redraw while the prompt is open or before the first build. In the prompt case, the
    // showStatusDialog that follows a "Yes" uses these statuses.
    if (!msgBeingDisplayed_ && dialogBuilt_)
    {  
      if (fn.isTracing (classOf.Detail))
        fn.print("update invoking showStatusDialog");

      // The checkbox is read back first because setData re-seeds it from the pool; without this a
      // refresh would undo an unsaved click.
      JCheckBox c = (JCheckBox)panel_.getComponent("ShowMessageWhenStatusChange");
      userWantsChangedStatusDisplayed_ = c.isSelected();
      thePool_.setInitialValue("ShowMessageWhenStatusChange", new Boolean(userWantsChangedStatusDisplayed_));
      
      showStatusDialog();
    }
    fn.exit();
 }
 
 /**
 * Ask user if status should be opened
 * @return true if user wants to see status, false otherwise
 */  
 private boolean askWantToSeeConnectorStatus()
 { 
   Function fn = unit.entry(entryOf.Public, "askWantToSeeConnectorStatus()");
   boolean response = true;
   
   // Once the status dialog has been shown, the user is never asked again.
   if (statusDialogBeingDisplayed_)
   {
     fn.exitFunction(response);
     return response;
   }  
   String msg = msgBundle_.getString("DISPLAY_CONNECTOR_STATUS");
   JPanel optionPanel = new JPanel(new BorderLayout());
      
   BorderLayout fl = (BorderLayout) optionPanel.getLayout();
   optionPanel.setBorder(SwingUtil.standardTitledBorder(""));
   fl.setVgap(5);
   // image of how to launch later
   String launchEventViewerKey = "COMMONEVENT_CONNSTAT_HOW_TO_LAUNCH";

   JLabel lbl = new JLabel(bundle_.getString(launchEventViewerKey));
   lbl.setIcon(new ImageIcon(imageBundle_.getImage("LAUNCH_CONN_STAT_NONE")));
   optionPanel.add(lbl, BorderLayout.SOUTH);
 
   // No further reminders
   JCheckBox furtherReminders = new JCheckBox(bundle_.getString("KFWcev011"));
   // The checkbox is the inverse of the preference. For example, a preference of true shows it
   // unchecked.
   furtherReminders.setSelected(!userWantsChangedStatusDisplayed_);
   optionPanel.add(furtherReminders,BorderLayout.NORTH);
    
   // JOptionPane lays out the text, a spacer label and the option panel one above another.
   Object[] msgArray = {msg, new Label(" "),optionPanel };
   // Set before the blocking call so update calls that arrive while the prompt is open skip
   // redrawing.
   msgBeingDisplayed_ = true;
 
   // Confirmation dialog
   int nReply = JOptionPane.showConfirmDialog(
                  parentFrame_,
                  msgArray,
                  bundle_.getString("COMMONEVENT_CONNSTAT_SELECT_OPTION"),
                  JOptionPane.YES_NO_OPTION);

   // A Yes or No answer records the checkbox; closing the prompt keeps the previous preference.
   if (JOptionPane.CLOSED_OPTION != nReply)
   {
     // keep the reminder choice unless the dialog was closed without an answer
     userWantsChangedStatusDisplayed_ = !furtherReminders.isSelected(); 
   }
   msgBeingDisplayed_ = false;  
   // Only an explicit Yes gives true; No and closing both give false.
   if (JOptionPane.YES_OPTION != nReply || JOptionPane.CLOSED_OPTION == nReply)
   {
     response = false;
   }
   else
   {
     response = true;  
   }  
   fn.exitFunction(response);
   return response;
 }
 
 /**
 * Show the dialog
 */  
 private void showStatusDialog()
 {  
   Function fn = unit.entry(entryOf.Public, "showStatusDialog()");

   boolean addedRow = false;
   statusDialogBeingDisplayed_ = true;
   // First call only: sets the title, creates the table and scroll pane, and adds the panel to
   // clientPane.
   if (!dialogBuilt_)
   {
     this.setTitle(bundle_.getString("COMMONEVENT_CONNSTAT_DIALOG_TITLE"));
     addTableToDialog();
     this.setResizable(true);
   
     clientPane.add(panel_, BorderLayout.CENTER);
     addedRow = true;
   }  
   // Every call rebuilds the model from connectorStatuses_. setData then makes the panel handler
   // attach that model to tblAdapter_ and refresh the table.
   updateDataPoolValues();
   panel_.setData(thePool_);
         
   // tblAdapter_ exists from here on because addTableToDialog ran on the first call.
   JTable table = tblAdapter_.getTableComponent();
      
   Window w = getWindow();
   if (!dialogBuilt_)
   {
     // Packing only on the first build keeps any size the user set when statuses are refreshed.
     w.pack();   
     TableHelper.prepStdTable(table, false);
     table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
     dialogBuilt_ = true;
   }
      
   // addedRow is true only on the building call, so rows grow once. For example, 16 pixels become
   // 20, not 24 on the next refresh.
   if (addedRow)
   {
     // enlarge the rows when the dialog is first built
     table.setRowHeight(table.getRowHeight() + 4);
   }

   if(firstTimeStatusDisplayed_)
   {
     // Centres the window once. For example, a 1280-wide screen and a 400-wide window give x =
     // 440.
     Dimension screenSize = dialog.getToolkit().getScreenSize();
     dialog.setLocation((screenSize.width  - w.getSize().width)  / 2,
                           (screenSize.height - w.getSize().height) / 2);
      
     // Size columns to be same width in status window
     CommonEventUtil.setPrefColWidthsSame(table, scrollPane_);
     firstTimeStatusDisplayed_ = false;
   }
   fn.exit();
 }  

 /**
  * Pressing Close button
  */  
 public void editClose(EditEvent ev)
 {
   Function fn = unit.entry(entryOf.Public, "editClose(EditEvent)");
   // The checkbox must be read before cleanup, because cleanup sets panel_ to null.
   JCheckBox c = (JCheckBox)panel_.getComponent("ShowMessageWhenStatusChange");
   userWantsChangedStatusDisplayed_ = c.isSelected();
   cleanup();
   fn.exit(); 
 }

 /**
  * Pressing help button
  */  
 public void editHelp(EditEvent ev)
 {
   Function fn = unit.entry(entryOf.Public, "editHelp(EditEvent)");
   // Loads this dialog's help topic, then forwards the event to the edit adapter for appContext if
   // there is one.
   HelpManager.loadTopic("kfw.dialog.connectorstatus", null);
   EditAdapter ea = (EditAdapter)getEditAdapter(appContext);
   if (ea !=null)
     ea.editHelp(ev);     
   fn.exit(); 
 } 
 
 /**
  * Update the data in the data pool
  */  
 public void updateDataPoolValues()
 {
   Function fn = unit.entry(entryOf.Public, "updateDataPoolValues()");
   // The result is null when connectorStatuses_ is null, and that null is stored in the pool.
   PBasedTable initStatusTbl = getConnStatTableModel(connectorStatuses_);
   
   // tblAdapter_ must already exist; the panel handler casts this value and calls setModel on it.
   thePool_.setInitialValue(STATUS_TABLE_ADAPTER, tblAdapter_);
   thePool_.setInitialValue(STATUS_TABLE_MODEL, initStatusTbl);

   if (fn.isTracing (classOf.Detail))
   {
     fn.print("Date loaded into PanelDataPool from server request");
   }
   fn.exit();
 }

/**
 * Cleanup method
 * @pre None
 * @post the cevAdapter_ will be notified that this dialog was closed
 * @return None
 * @see None
 */
 public void cleanup()
 {
   Function fn = unit.entry(entryOf.Public, "cleanup()");

   // Order: hide, notify the adapter with the preference, close, release the panel, then drop
   // references. Once cleanup has run, code that reads panel_ or thePool_ cannot run without a
   // null reference.
   setVisible(false);

   if (cevAdapter_ != null)
   {
     cevAdapter_.notifyConnectorStatusDialogClose(userWantsChangedStatusDisplayed_);
   }
   close();
   panel_.cleanup();
   panel_ = null;
   thePool_ = null;
     
   // cleanup super
   super.cleanup();
     
   fn.exit();
 }

 /**
  * Re-equalizes column widths whenever the viewport changes, for example when a vertical scroll
  * bar appears and narrows the visible area.
  */
 private class ViewPortChangeListener implements ChangeListener
 {
   private JTable table;
   private JScrollPane scrollPane;
  
   ViewPortChangeListener(JTable tbl, JScrollPane jScrollPane)
   {
    
   Function fn = unit.entry(entryOf.Public, "ViewPortChangeListener()");
     table = tbl;
     scrollPane = jScrollPane;
     fn.exit();
   }
  
   public void stateChanged(ChangeEvent e)
   {
     Function fn = unit.entry(entryOf.Public, "ViewPortChangeListener.stateChanged(ChangeEvent)");
     CommonEventUtil.setPrefColWidthsSame(table, scrollPane);
     fn.exit();
   }
 }
   
 /**
  * addTableToDialog
  * @pre None
  * @return None
  * @see None
  */
 public void addTableToDialog(){

   Function fn = unit.entry(entryOf.Public, "addTableToDialog()");

   JPanel mainPanel = (JPanel)panel_.getComponent("Root");
   BorderLayout bl = (BorderLayout) mainPanel.getLayout();
   // Adds 20 pixels of vertical space between the regions of the Root panel.
   bl.setVgap(20);
   JPanel customPanel = (JPanel)panel_.getComponent("JPanelForCustomComponent");

   tblAdapter_ = new TableAdapter();
   JTable tbl = tblAdapter_.getTableComponent();
   Dimension d = tbl.getPreferredScrollableViewportSize();
   // Takes one third of the table's preferred viewport height, with a floor of 150. For example,
   // 600 gives 200, and 400 gives 133.3, which is raised to 150.
   double preferredHeight = d.getHeight()/3.0;

   if (preferredHeight < 150)
     preferredHeight = 150;

   d.setSize(d.getWidth(), preferredHeight);
  
   scrollPane_ = new JScrollPane(tbl);
   scrollPane_.setName("CommonEventConnectorStatusScrollPane");
   scrollPane_.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
   scrollPane_.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
  
   // Add change to the viewport in order to resize columns dyn when scroll bar comes up or down. 
   scrollPane_.getViewport().addChangeListener(new ViewPortChangeListener(tbl, scrollPane_));
  
   Box b = Box.createVerticalBox();
   b.add(scrollPane_);
  
   // The scroll pane, wrapped in a vertical box, fills the centre of the custom-component panel.
   customPanel.add(b, BorderLayout.CENTER);
  
   fn.exit();
 } 
  
 
  /**
  * Constructs the table model which stores and provides access to the
  * common event server connector status information
  *
  * @param     connStatArray  list of connector status info (type, name, status)
  * @return    PBasedTable 
  */
  private PBasedTable getConnStatTableModel(CommonEventConnectorStatus[] connStatArray)
  {
    Function fn = unit.entry(entryOf.Public, "getConnStatTableModel(CommonEventConnectorStatus[])");
   
    PBasedTable table  = null;
    
    // A null array yields a null model. Null entries are skipped, so an array of three with one
    // null gives two rows.
    if (connStatArray != null)
    {
      table = new PBasedTable();
   
      // creates table columns
      Sequence colSeq = createConnStatColumns();
      // Columns are status, type and name, in the same order addConnStatRow adds cells.
      table.setColumns(colSeq);
      
      for (int i=0; i<connStatArray.length; i++)
      {
        CommonEventConnectorStatus connectorStatus = connStatArray[i]; 
      
        if(connectorStatus!=null)
        {
          // populates the common event connector status list with one row
          addConnStatRow(table, connectorStatus.getStatus(), connectorStatus.getType(), connectorStatus.getName());
        }
      }
    }
    fn.exitFunction(table);
    return table;
  }  
   
  /**
  * Constructs the column attributes of the table model that displays the
  * event server connector status information.
  *
  * @return a com.objectspace.jgl.Sequence object
  */
  private Sequence createConnStatColumns()
  {
    Function fn = unit.entry(entryOf.Public, "createConnStatColumns()");
    
	  // Each column is an Attribute made from a PBasedModel carrying a name, a class name, a
	  // display name and numeric-keyed properties. If make throws, the stack trace is printed and
	  // that column is left out, so the sequence can hold fewer than three.
	  Array colSeq = new Array();
	  Attribute attr;

    /* Status attribute */
    String displayName = bundle_.getString("COMMONEVENT_CONNSTAT_COLUMN_STATUS");
    PBasedModel model = new PBasedModel("Federated_Event_Sources_ConnStat.CONNSTATSTATUS",
                         "candle.fw.model.Attribute",
                          displayName          
    );
    model.putProperty("-16000", "Federated_Event_Sources_ConnStat");
    model.putProperty("-16002", "COMMONEVENTCONNSTAT");
    model.putProperty("-16003", "CONNSTATSTATUS");
    model.putProperty("-16005", new Long(4L));
    model.putProperty("-16006", new Integer(32));
    model.putProperty("-16009", displayName);
    model.putProperty("-16011",   new Long(0L));
    model.putProperty("-16026", new Boolean(false));
    model.putProperty("-16028", new Boolean(false));
    
    // The status column gets an options set with SORTBYINTERNAL.
    PropertySet optionsSet = new PropertySet();
    optionsSet.putProperty("SORTBYINTERNAL", "");
    model.putProperty("-16016A", optionsSet);
              
    try 
    { 
      colSeq.add((Attribute)Attribute.make(model));
    }
    catch(Exception e)
    { e.printStackTrace();}
      
    /* Type attribute */
    displayName = bundle_.getString("COMMONEVENT_CONNSTAT_COLUMN_TYPE");
    model = new PBasedModel("Federated_Event_Sources_ConnStat.CONNSTATTYPE",
                         "candle.fw.model.Attribute",
                          displayName          
    );
    model.putProperty("-16000", "Federated_Event_Sources_ConnStat");
    model.putProperty("-16002", "COMMONEVENTCONNSTAT");
    model.putProperty("-16003", "CONNSTATTYPE");
    model.putProperty("-16005", new Long(4L));
    model.putProperty("-16006", new Integer(32));
    model.putProperty("-16009", displayName);
    model.putProperty("-16011",   new Long(0L));
    model.putProperty("-16026", new Boolean(false));
    model.putProperty("-16028", new Boolean(false));
      
    // Server type choices, formatted by the event repository attribute when it is available
    attr = Attribute.getAttribute("COMMONEVENT.EVENTREPOSITORY");
	  PropertySet choices = new PropertySet();
	  choices.putProperty("I", attr!=null?attr.format("I", false):"I");
	  choices.putProperty("T", attr!=null?attr.format("T", false):"T");
	  choices.putProperty("O", attr!=null?attr.format("O", false):"O");
	  choices.putProperty("Z", attr!=null?attr.format("Z", false):"Z");
	  model.putProperty("-16015", choices);
		
	  // The type column's options set carries a resource id for the cell flyover text.
	  PropertySet propertySet = new PropertySet();
      propertySet.putProperty("CELLFLYOVERRESID", "COMMONEVENT.EVENTREPOSITORY.ENUMFLYOVER"); 
      model.putProperty("-16016A", propertySet);

	  
    try 
    { 
      colSeq.add((Attribute)Attribute.make(model));
    }
    catch(Exception e)
    { e.printStackTrace();}
      
    /* Name attribute */
    displayName = bundle_.getString("COMMONEVENT_CONNSTAT_COLUMN_NAME");
    model = new PBasedModel("Federated_Event_Sources_ConnStat.CONNSTATNAME",
                         "candle.fw.model.Attribute",
                          displayName          
    );
    model.putProperty("-16000", "Federated_Event_Sources_ConnStat");
    model.putProperty("-16002", "COMMONEVENTCONNSTAT");
    model.putProperty("-16003", "CONNSTATNAME");
    model.putProperty("-16005", new Long(4L));
    model.putProperty("-16006", new Integer(32));
    model.putProperty("-16009", displayName);
    model.putProperty("-16011",   new Long(0L));
    model.putProperty("-16026", new Boolean(false));
    model.putProperty("-16028", new Boolean(false));
      
    try 
    { 
      colSeq.add((Attribute)Attribute.make(model));
    }
    catch(Exception e)
    { e.printStackTrace();}
    
    fn.exitFunction(colSeq); 
    return colSeq; 
  }  
     
  /**
   * add a row to the table for one connector (status, type and name)
   */
  private PBasedArray addConnStatRow(PBasedTable table, int status, String type, String name) 
  {
    Function fn = unit.entry(entryOf.Public, "addConnStatRow(PBasedTable,int,String,String)");
      
    // Cells are added as status, type, name to match the column order from createConnStatColumns.
    PBasedArray row = new PBasedArray();
    // status image
    row.add(createStatusCell(status)); 
    // type text
    row.add(type); 
    // name text
    row.add(name);
    
    table.addRow(row);
    
    fn.exitFunction(row);
    return row;
  }
  
 /**
  * create the cell for the connector status
  */
  private SeverityCell createStatusCell(int status)
  {
    Function fn = unit.entry(entryOf.Public, "createStatusCell(int)");
      
    SeverityCell cell = new SeverityCell();
    // The raw status becomes the cell's severity. The switch maps 30, 1, 20, 40 and 50 to their
    // keys, and any other value falls back to OPERATIONAL.
    cell.setSeverity(status);

    String cellText;
    String iconPropKey;

    switch (status)
    {
      case 30:
        cellText = "CONNSTAT_UNSTABLE";
        iconPropKey = "CONNSTAT_UNSTABLE";
        break;
        
      case 1:
        cellText = "CONNSTAT_UNKNOWN";
        iconPropKey = "CONNSTAT_UNKNOWN";
        break;
        
      case 20:
        cellText = "CONNSTAT_INITIALIZING";
        iconPropKey = "CONNSTAT_INITIALIZING";
        break;
        
      case 40:
        cellText = "CONNSTAT_CONFIGERROR";
        iconPropKey = "CONNSTAT_CONFIGERROR";
        break;
        
      case 50:
        cellText = "CONNSTAT_NOTOPERATIONAL";
        iconPropKey = "CONNSTAT_NOTOPERATIONAL";
        break;
        
      default:
        cellText = "CONNSTAT_OPERATIONAL";
        iconPropKey = "CONNSTAT_OPERATIONAL";
        break;
    }
    // set cell text and image
    String propKey = cellText + "_TEXT";
    String tooltip = bundle_.getString(propKey);

    // The icon key is the same base key as the text, without the suffix.
    cell.setSeverityCell(tooltip, iconPropKey);

    fn.exitFunction(cell);
   
    return cell;
  }  

  
}
