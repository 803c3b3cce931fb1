package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.pres.WindowAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.panel.CPanelDialog;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Handler for the basic collection tab: maps stored interval, location and warehouse values to
 * combo keys, and keeps the warehouse interval no shorter than the collection interval.
 */
public class HistConfigBasicCollectionPanelHandler extends CPanelBaseHandler
     implements KfwIds, ActionListener, KeyListener
{
  public static final String IBMCopyright = FW_Globals.IBMCopyright; // $NON-NLS-1$

  private static final Bundle bundle = KfwBundle.getBundle();


  // Public CNP intervals (no (fixed) allowed)...
  public static final String ONE_MINUTE = "1";            // $NON-NLS-1$
  public static final String FIVE_MINUTES = "5";          // $NON-NLS-1$
  public static final String FIFTEEN_MINUTES = "15";      // $NON-NLS-1$
  public static final String THIRTY_MINUTES = "30";       // $NON-NLS-1$
  public static final String SIXTY_MINUTES = "60";        // $NON-NLS-1$
  public static final String TWENTY_FOUR_HOURS = "1440";  // $NON-NLS-1$

  // Private CNP intervals...(no CNP equivalent)...
  public static final String FIXED_TEXT = "(fixed)";      // $NON-NLS-1$

  // Public CNP warehouse...
  public static final String ZERO = "0"; // $NON-NLS-1$

  // Pool property keys...
  protected static final String NAME            = "NAME";            // $NON-NLS-1$
  protected static final String DESCRIPTION     = "DESC";            // $NON-NLS-1$
  protected static final String INTERVAL        = "INTVL";           // $NON-NLS-1$
  protected static final String LOCATION        = "LOC" ;            // $NON-NLS-1$
  protected static final String LOCATION_SELECTED  = "LOCATION_SELECTED";//$NON-NLS-1$
  protected static final String WH_INTERVAL     = "WH_INTVL";        // $NON-NLS-1$

  // Private members...
  private String lastCollectionLocationUsed  = "HC2_C_AGENT";  // $NON-NLS-1$
  private String lastCollectionIntervalUsed  = "HC2_C_15MIN";  // $NON-NLS-1$
  private String lastWarehouseIntervalUsed   = "HC2_C_1DAY";   // $NON-NLS-1$

  private static Unit unit = null;
  static
  {
        unit = new Unit( "HistConfigBasicCollectionPanelHandler", //$NON-NLS-T$
              "candle.fw.pres.dialogs", "1.15"); //$NON-NLS-T$ //$NON-NLS-V$
  }

  private PBasedPanelDataPool   thePool;
  private CPanel                cPanel;
  private JTextField            nameField;
  private JTextField            attributeGroupField;
  private JTextArea             descField;
  private JComboBox             intervalPanelCombo,
                                atPanelCombo,
                                whPanelCombo;

  // JComboBox listItem for Collection Interval...
  public class ListItem
  {
    public String key,
                  text;

    /**
     * Text comes from the bundle; a blank entry falls back to the key so the combo never shows an
     * empty row.
     */
    public ListItem(String key)
    {
      this.key = key;

      this.text = bundle.getString(key);
      if(text.trim().length() == 0)
        text = key;
      return;
    }
    /**
     * A ListItem equals another with the same key, or a String equal to its display text, so
     * setSelectedItem with a fresh ListItem selects the matching row.
     */
    public boolean equals(Object o)
    {
      boolean retval = false;

      if(o instanceof ListItem)
        retval = ((ListItem)o).key.equals(this.key);
      else if(o instanceof String)
        retval = ((String)o).equals(this.text);

      return(retval);
    }
    public String toString()
    {
      return(text);
    }
    public String dumpModel()
    {
      return(
            (new StringBuffer( "ListItem key: " )). //$NON-NLS-T$
            append( key).
            append( ", Text: "). //$NON-NLS-T$
            append( text).
            toString()
      );
    }
  }


 /*
  * Callback function for GenericCPanel object that is called
  * just before JPanel is built.
  * @param dialog CPanelDialog that is owner of panel
  */
  public void beforePanelBuilt(CPanelDialog dialog)
  {
    super.beforePanelBuilt(dialog);

    return;
  }
  
 /**
  * Callback function for CPanel object that is called
  * just after JPanel is built. Each panel can do any post
  * processing at this point they need to.
  */
  public void afterPanelBuilt()
  {
    Function function;

    super.afterPanelBuilt();

    function = unit.entry( entryOf.Public,
                           "HistConfigAppConfigPanelHandler." + //$NON-NLS-T$
                                  "afterPanelBuilt()"); //$NON-NLS-T$

    cPanel = tPanel();

    // Save references to persistent components
    attributeGroupField = (JTextField)(cPanel.getComponent("ATT_GRP_FIELD")); //$NON-NLS-T$
    attributeGroupField.setEditable(false);
    nameField = (JTextField)(cPanel.getComponent("NAME_FIELD"));   //$NON-NLS-T$
    nameField.addKeyListener(this);
    descField = (JTextArea)(cPanel.getComponent("DESCRIPTION_AREA")); //$NON-NLS-T$
    descField.addKeyListener(this);
    descField.setRows(3);
    descField.setLineWrap(true);

    // Collection Interval & Location...
    intervalPanelCombo = (JComboBox)(cPanel.getComponent("COL_INTERVAL_COMBO")); //$NON-NLS-T$
    // Combo order is display order; getData and actionPerformed search these rows by key.
    intervalPanelCombo.addItem(new ListItem("HC2_C_1MIN"));   //$NON-NLS-T$
    intervalPanelCombo.addItem(new ListItem("HC2_C_5MIN"));   //$NON-NLS-T$
    intervalPanelCombo.addItem(new ListItem("HC2_C_15MIN"));  //$NON-NLS-T$
    intervalPanelCombo.addItem(new ListItem("HC2_C_30MIN"));  //$NON-NLS-T$
    intervalPanelCombo.addItem(new ListItem("HC2_C_1HOUR"));  //$NON-NLS-T$
    intervalPanelCombo.addItem(new ListItem("HC2_C_1DAY"));   //$NON-NLS-T$

    atPanelCombo = (JComboBox)(cPanel.getComponent("COL_LOCATION_COMBO")); //$NON-NLS-T$
    atPanelCombo.addItem(new ListItem("HC2_C_AGENT"));  //$NON-NLS-T$
    atPanelCombo.addItem(new ListItem("HC2_C_CMS"));    //$NON-NLS-T$

    // Warehouse collection interval...
    whPanelCombo = (JComboBox)(cPanel.getComponent("WH_INTERVAL_COMBO")); //$NON-NLS-T$
    // The warehouse list has no 1 or 5 minute rows, so a matching search for those keys ends on
    // the last row, HC2_C_OFF.
    whPanelCombo.addItem(new ListItem("HC2_C_15MIN"));    //$NON-NLS-T$
    whPanelCombo.addItem(new ListItem("HC2_C_30MIN"));    //$NON-NLS-T$
    whPanelCombo.addItem(new ListItem("HC2_C_1HOUR"));    //$NON-NLS-T$
    whPanelCombo.addItem(new ListItem("HC2_C_12HOURS"));  //$NON-NLS-T$
    whPanelCombo.addItem(new ListItem("HC2_C_1DAY"));     //$NON-NLS-T$
    whPanelCombo.addItem(new ListItem("HC2_C_OFF"));      //$NON-NLS-T$

    // Add ourselves as listeners...
    intervalPanelCombo.addActionListener(this);
    atPanelCombo.addActionListener(this);
    
    function.exit();

    return;
  }

  /**
   * Set the data in this editor. The type of data is dependent on each
   * editor
   * This interface MUST be implemented
   *
   * @param data Either an array of objects that this editor will look at,
   * or a single object. For TreeTable table use only the array will
   * be passed to the editor with one or more elements. TreeTable table is used
   * for multiple selected row objects. Other attribute type usage, the editor
   * can ignore parms other then the first element. See interface
   * description.
   * */
  public void setData( Object data)
  {
    PBasedModel properties;
    PBasedPanelDataPool  thePool;
    ListItem item;
    Function function;
    Object unused = null;
    String interval,
           location,
           warehouseIntervalMinutes,
           lastCollectionLocationUsed,
           lastCollectionIntervalUsed,
           lastWarehouseIntervalUsed,
           shortNodeName,
           attributeGroup,
           name,
           description;
    Boolean  fieldFlag;
    boolean  newCollection;
    int pos;

    function = unit.entry( entryOf.Public,
                           "setData(Objet)"); //$NON-NLS-T$

    // Anything other than a PBasedPanelDataPool is ignored and the panel keeps its current
    // contents.
    if(data instanceof PBasedPanelDataPool)
    {
      // Save the PanelDataPool reference...
      thePool = this.thePool = (PBasedPanelDataPool)data;

      // Save the Panel Data...
      super.setData(data);

      // PBasedModels contains read only properties...
      properties = (PBasedModel)thePool.getProperty("NODE"); //$NON-NLS-T$

      // Previous panel sets the attribute group, editor interface does not...
      attributeGroup = (String)properties.getProperty("-16002", "");  // $NON-NLS-T$

      // Need to show the Name Display value in the panel, but short node name
      // for HistConfigData for the value of PUI_COMP
      shortNodeName = (String)properties.getProperty("-1020", "");    // $NON-NLS-T$

      // Editor interface fetches these values -- (copies in these values)...
      name        = (String)properties.getProperty("-1022", "");             // $NON-NLS-T$
      description = (String)properties.getProperty("-1023", "");             // $NON-NLS-T$
      location    = (String)properties.getProperty("-16809", "");            // $NON-NLS-T$
      interval    = (String)properties.getProperty("-16810", "");            // $NON-NLS-T$
      warehouseIntervalMinutes
                  = (String)properties.getProperty("-16811", "");            // $NON-NLS-T$

      // Editor interface does not fetch their read only flags...
      fieldFlag                   = (Boolean)properties.getProperty("-16810a", Boolean.valueOf(false));      // $NON-NLS-T$
      Boolean locationDataReadOnly = (Boolean)properties.                        // $NON-NLS-T$
                                    getProperty("COLLECTION_LOCATION_READ_ONLY_FORCE", Boolean.valueOf(false));
      Boolean locationFieldReadOnly = (Boolean)properties.                       // $NON-NLS-T$
                                    getProperty("-16809a", Boolean.valueOf(false));
      Boolean warehouseFieldReadOnly = (Boolean)properties.getProperty("-16811a", Boolean.valueOf(false));     // $NON-NLS-T$

      // Do we want this thing to reset back...
      newCollection = ((Boolean)properties.getProperty("NEW_COLLECTION", Boolean.valueOf(false))).booleanValue(); // $NON-NLS-T$

      // Populate the panel...
      attributeGroupField.setText(attributeGroup);
      nameField.setText(name);
      descField.setText(description);
      intervalPanelCombo.setEnabled(!fieldFlag.booleanValue());
      atPanelCombo.setEnabled(!locationFieldReadOnly.booleanValue() && !locationDataReadOnly.booleanValue());
      whPanelCombo.setEnabled(!warehouseFieldReadOnly.booleanValue());

      // Map the collection interval (CNP minutes or ListItem key) to a ListItem key...
      if(interval.equals(ONE_MINUTE) || interval.equals("HC2_C_1MIN"))             // $NON-NLS-T$
        lastCollectionIntervalUsed = "HC2_C_1MIN";                                   // $NON-NLS-T$
      else if(interval.equals(FIVE_MINUTES) || interval.equals("HC2_C_5MIN"))      // $NON-NLS-T$
        lastCollectionIntervalUsed = "HC2_C_5MIN";                                   // $NON-NLS-T$
      else if(interval.equals(FIFTEEN_MINUTES) || interval.equals("HC2_C_15MIN"))  // $NON-NLS-T$
        lastCollectionIntervalUsed = "HC2_C_15MIN";                                  // $NON-NLS-T$
      else if(interval.equals(THIRTY_MINUTES) || interval.equals("HC2_C_30MIN"))   // $NON-NLS-T$
        lastCollectionIntervalUsed = "HC2_C_30MIN";                                  // $NON-NLS-T$
      else if(interval.equals(SIXTY_MINUTES) || interval.equals("HC2_C_1HOUR"))    // $NON-NLS-T$
        lastCollectionIntervalUsed = "HC2_C_1HOUR";                                  // $NON-NLS-T$
      else if(interval.equals(TWENTY_FOUR_HOURS) || interval.equals("HC2_C_1DAY")) // $NON-NLS-T$
        lastCollectionIntervalUsed = "HC2_C_1DAY";                                   // $NON-NLS-T$
      else
        lastCollectionIntervalUsed = this.lastCollectionIntervalUsed;

      item = new ListItem(lastCollectionIntervalUsed);
      intervalPanelCombo.setSelectedItem(item);

      // Map the collection location to a ListItem key...
      if(location.startsWith("CMS") || location.equals("HC2_C_CMS"))          // $NON-NLS-T$
        lastCollectionLocationUsed = "HC2_C_CMS";                               // $NON-NLS-T$
      else if(location.startsWith("IRA") || location.equals("HC2_C_AGENT"))   // $NON-NLS-T$
        lastCollectionLocationUsed = "HC2_C_AGENT";                             // $NON-NLS-T$
      else
        lastCollectionLocationUsed = this.lastCollectionLocationUsed;

      item = new ListItem(lastCollectionLocationUsed);
      atPanelCombo.setSelectedItem(item);

      // Strip the (fixed) suffix from the warehouse interval...
      pos = warehouseIntervalMinutes.indexOf(FIXED_TEXT);
      if(pos != -1)
        warehouseIntervalMinutes = warehouseIntervalMinutes.substring(0,pos);

      // Off values are honoured only for existing collections; a new one always goes through the
      // minute calculation.
      if((warehouseIntervalMinutes.equals("-16812")    ||   // $NON-NLS-T$
          warehouseIntervalMinutes.equals("HC2_C_OFF") ||   // $NON-NLS-T$
          warehouseIntervalMinutes.equals(ZERO))        &&
         !newCollection)
      {
        // No warehousing...
        lastWarehouseIntervalUsed = "HC2_C_OFF"; // $NON-NLS-T$
      }
      else try
      {
        int intervalMins = 0,
            warehouseMins= 0,
            prod;

        // These are reference comparisons, so only the same "" instance is skipped; any other
        // non-numeric text throws and lands in the catch.
        if(warehouseIntervalMinutes!="")
            warehouseMins = Integer.valueOf(warehouseIntervalMinutes);
        if(interval!="")
            intervalMins = interval.startsWith("HC2_C_") ? intervalToInteger(interval) : Integer.valueOf(interval); // $NON-NLS-T$

        // The stored warehouse value is a multiplier of the collection interval: 4 x 15 = 60 gives
        // HC2_C_1HOUR, 96 x 15 = 1440 gives HC2_C_1DAY. An empty value leaves the product 0, which
        // falls to the default.
        prod = warehouseMins*intervalMins;
        switch(prod)
        {
          case 15:
            // Ok...
            lastWarehouseIntervalUsed = "HC2_C_15MIN";   // $NON-NLS-T$
            break;
          case 30:
            lastWarehouseIntervalUsed = "HC2_C_30MIN";   // $NON-NLS-T$
            break;
          case 60:
            lastWarehouseIntervalUsed = "HC2_C_1HOUR";   // $NON-NLS-T$
            break;
          case 720:
            lastWarehouseIntervalUsed = "HC2_C_12HOURS"; // $NON-NLS-T$
            break;
          case 1440:
            lastWarehouseIntervalUsed = "HC2_C_1DAY";    // $NON-NLS-T$
            break;
          default:
            // Unsupported combination -- keep the last warehouse interval...
            lastWarehouseIntervalUsed = this.lastWarehouseIntervalUsed;
            break;
        }
      }
      catch(Exception e)
      {
        // A parse failure keeps the previous warehouse key and is traced only when error tracing
        // is on.
        lastWarehouseIntervalUsed = this.lastWarehouseIntervalUsed; // Use last warehouse interval...
        if(function.isTracing(classOf.Error))
          function.print( e, true);
      }

      item = new ListItem(lastWarehouseIntervalUsed);
      whPanelCombo.setSelectedItem(item);

      // Make sure this thing is located in the Pool.
      // HistconfigEditAdapter does this, we just need short node name...
      thePool.putProperty("SHORT_NODE_NAME", shortNodeName); // $NON-NLS-T$

      // Create initial value in the pool (on creation)...
      if(newCollection)
      {
        thePool.setInitialValue(INTERVAL, "");
        thePool.setInitialValue(LOCATION, "");
        thePool.setInitialValue(WH_INTERVAL, "");
        thePool.setInitialValue(NAME, "");
        thePool.setInitialValue(DESCRIPTION, "");
      }
      else
      {
        thePool.setInitialValue(INTERVAL, lastCollectionIntervalUsed);
        thePool.setInitialValue(LOCATION, lastCollectionLocationUsed);
        thePool.setInitialValue(WH_INTERVAL, lastWarehouseIntervalUsed);
        thePool.setInitialValue(NAME, name);
        thePool.setInitialValue(DESCRIPTION, description);
      }

      // Set the current value in the pool...
      thePool.setCurrentValue(INTERVAL, lastCollectionIntervalUsed);
      thePool.setCurrentValue(LOCATION, lastCollectionLocationUsed);
      thePool.setCurrentValue(WH_INTERVAL, lastWarehouseIntervalUsed);
      thePool.setCurrentValue("SHORT_NODE_NAME", shortNodeName); // $NON-NLS-T$
      thePool.setCurrentValue(NAME, name);
      thePool.setCurrentValue(DESCRIPTION, description);

      // Might as well reset the locals for the next subnode created at this level...
      this.lastCollectionLocationUsed = lastCollectionLocationUsed;
      this.lastCollectionIntervalUsed = lastCollectionIntervalUsed;
      this.lastWarehouseIntervalUsed  = lastWarehouseIntervalUsed;

    }

    return;
  }

  /**
   * Get the data the user changed in this panel
   *
   */
  public void getData()
  {
    Function function;
    ListItem collectionInterval,
             collectionLocation,
             warehouseInterval;
    String name,
           description;

    function = unit.entry( entryOf.Public,
                           "getData()"); //$NON-NLS-T$

    super.getData();

    // Get the current values and update the pool...
    collectionInterval = (ListItem)intervalPanelCombo.getSelectedItem();
    collectionLocation = (ListItem)atPanelCombo.getSelectedItem();
    warehouseInterval  = (ListItem)whPanelCombo.getSelectedItem();
    name               = nameField.getText();
    description        = descField.getText();

    // On save an interval shorter than collection is replaced by the row with the same key as the
    // collection interval, after the message is shown.
    if(!isValidWarehouseInterval( collectionInterval.key,
                                  warehouseInterval.key,
                                  true))
    {
      // Find the same collectionInterval as in the warehouseInterval...
      for(int i = 0; i < whPanelCombo.getItemCount(); i++)
      {
        warehouseInterval = (ListItem)whPanelCombo.getItemAt(i);

        // If no row matches, the loop leaves the last row selected, which is HC2_C_OFF.
        if(warehouseInterval.key.equals(collectionInterval.key))
          break;
      }

      // Reset the wh interval...
      whPanelCombo.setSelectedItem(warehouseInterval);
    }

    // Automatically updates the model -- we must rebuild the hierarchy...
    thePool.setCurrentValue(INTERVAL, collectionInterval.key);
    thePool.setCurrentValue(LOCATION, collectionLocation.key);
    thePool.setCurrentValue(WH_INTERVAL, warehouseInterval.key);
    thePool.setCurrentValue(NAME, name);
    thePool.setCurrentValue(DESCRIPTION, description);

    function.exit();
    return;
  }

  public boolean isValidWarehouseInterval( String collectionInterval,
                                           String warehouseInterval,
                                           boolean showMessage)
  {
    ResourceBundle kfwResource;
    Function function;
    Object unused = null;
    boolean retval;
    int whInterval,
        collectionInt;

    function = unit.entry( entryOf.Public,
                           "validateWarehouseInterval(String, String)"); //$NON-NLS-T$

    /*
     * Interval For:
     * HC2_C_1MIN     1
     * HC2_C_5MIN     5
     * HC2_C_15MIN   15
     * HC2_C_30MIN   30
     * HC2_C_1HOUR   60
     * HC2_C_12HOURS 720
     * HC2_C_1DAY   1440
     * HC2_C_OFF      0
     *
     * If the warehouseInterval < collection then false
     */
    retval = true;
    whInterval = intervalToInteger(warehouseInterval);
    collectionInt = intervalToInteger(collectionInterval);
    // Off maps to 0 and is always valid; e.g. collection HC2_C_1HOUR (60) with warehouse
    // HC2_C_30MIN (30) is invalid.
    if( whInterval > 0 &&
        whInterval < collectionInt )
    {
      kfwResource = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle"); // $NON-NLS-T$
      retval = false;
      if(showMessage)
      {
        JOptionPane.showMessageDialog(  WindowAdapter.getFrame(cPanel),
                                        kfwResource.getString("PANEL_HC_OPTIMIZED_INTERVAL_MSG"),   // $NON-NLS-T$
                                        bundle.getString("KFWhc00de"),   // $NON-NLS-T$
                                        JOptionPane.INFORMATION_MESSAGE);
      }
    }

    return(function.exitFunction(retval));
  }

  public int intervalToInteger(String interval)
  {
    Object unused = null;
    int retval;
    Function function;

    function = unit.entry( entryOf.Public, "intervalToInteger(String)"); //$NON-NLS-T$

    // Unknown keys, including HC2_C_OFF, return 0.
    retval = 0;
    // Map the ListItem key to minutes...
    if(interval.equals("HC2_C_1MIN"))          // $NON-NLS-T$
      retval = 1;
    else if(interval.equals("HC2_C_5MIN"))     // $NON-NLS-T$
      retval = 5;
    else if(interval.equals("HC2_C_15MIN"))    // $NON-NLS-T$
      retval = 15;
    else if(interval.equals("HC2_C_30MIN"))    // $NON-NLS-T$
      retval = 30;
    else if(interval.equals("HC2_C_1HOUR"))    // $NON-NLS-T$
      retval = 60;
    else if(interval.equals("HC2_C_12HOURS"))  // $NON-NLS-T$
      retval = 720;
    else if(interval.equals("HC2_C_1DAY"))     // $NON-NLS-T$
      retval = 1440;

    return(function.exitFunction(retval));
  }

  /**
   * Handle a combo box event
   *
   * @param e ActionEvent from combo box
   */
  public void actionPerformed(ActionEvent e)
  {
    ListItem collectionInterval,
             collectionLocation,
             warehouseInterval;

    if(e.getSource() == intervalPanelCombo)
    {
      // User entry -- make sure the timesupan is valid...
      if(!whPanelCombo.isEnabled())
      {
        collectionInterval = (ListItem)intervalPanelCombo.getSelectedItem();
        warehouseInterval = (ListItem)whPanelCombo.getSelectedItem();
        
        if(!isValidWarehouseInterval(collectionInterval.key, warehouseInterval.key, false))
        {
          // Find the same collectionInterval as in the warehouseInterval...
          for(int i = 0; i < whPanelCombo.getItemCount(); i++)
          {
            warehouseInterval = (ListItem)whPanelCombo.getItemAt(i);

            if(warehouseInterval.key.equals(collectionInterval.key))
              break;
          }

          // Reset the wh interval...
          whPanelCombo.setSelectedItem(warehouseInterval);
        }
      }
    }
    else if(e.getSource() == atPanelCombo)
    {
      collectionLocation = (ListItem)atPanelCombo.getSelectedItem();
      // Publishes the chosen location key to the pool as soon as it changes, before getData runs.
      thePool.putProperty(LOCATION_SELECTED, collectionLocation.key);     
    }
    
    return;
  }

  /**
   * Key pressed event
   *
   */
  public void keyPressed(KeyEvent  e)
  {
    return;
  }

  /**
   * Key released event
   *
   */
  public void keyReleased(KeyEvent  e)
  {
    return;
  }
  
  /**
   * Key typed event
   *
   */
  public void keyTyped(KeyEvent  e)
  {
    // Length and content checks on typed keys are delegated to the helper for name and description
    // only.
    if(e.getSource() == nameField)
    {
      HistConfigHelper.checkLongName(e);
    }
    else if(e.getSource() == descField )
    {
      HistConfigHelper.checkDescription(e);
    }
    return;
  }  
}
