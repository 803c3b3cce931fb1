/*
 * Shows a modal dialog that edits one optional first/last-N filter inside a table state's filter
 * set. The constructor builds the widgets in layoutClient, fills them from the state in
 * populatePanel, then attaches listeners, and finally packs and centers the window. populatePanel
 * keeps the filter set and its first/last entry in fields. When OK is pressed, editOK writes them
 * back into the state, or removes the entry if the checkbox is cleared. A checkbox listener greys
 * out the sort and count controls, a key listener screens typed count characters, and cleanup
 * detaches listeners and drops all references.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.resources.KfwBundle;
import candle.kjr.help.HelpManager;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Colors;

import com.objectspace.jgl.OrderedSet;
import com.objectspace.jgl.Sequence;
import com.objectspace.jgl.predicates.LessCollator;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.Collator;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * This class displays a dialog panel to set the Advanced Filter.
 */
public class AdvancedFiltersDialog extends DialogAdapter {

  public static final String IBMCopyright = FW_Globals.IBMCopyright;

  /**
   * Trace unit shared by every method; each method opens a Function from it and calls exit on each
   * return path.
   */
  private static Unit unit;

  static {
    unit = null;
    unit = new Unit("AdvancedFiltersDialog", "candle.fw.pres.dialogs", "1.2");
  }

  // Message Bundle
  ////////////////////////////////////////////////////////////////////////////
  //
  private static final Bundle bundle = KfwBundle.getBundle();

  // private data
  ////////////////////////////////////////////////////////////////////////////
  //
  private PBasedTable dataTable;
  /**
   * Table state whose "-4050" property holds the filter set; read in populatePanel and replaced in
   * editOK.
   */
  private PBasedModel state;
  JComboBox attributeBox;
  ButtonGroup sortButtonGroup = new ButtonGroup();
  ButtonGroup firstLastButtonGroup = new ButtonGroup();
  JRadioButton ascButt, descButt;
  JCheckBox filterBox;
  JRadioButton firstButt, lastButt;
  JTextField countText;

  /**
   * Both sets are assigned in populatePanel and are used by editOK; firstLastFilter is kept in
   * filters under "-4059F".
   */
  PropertySet filters = null;
  PropertySet firstLastFilter = null;
  /**
   * The listener instances are kept so disableListeners can remove exactly the objects that
   * enableListeners added.
   */
  ButtonListener buttonListener;
  KeyListener keyListener;

  /**
   * Key/value struct to manage the elements of the attribute combo box
   */
  private class AttributeListEntry {
    /**
     * attribId is the value stored in the filter, while attribText is the label shown in the combo
     * box through toString.
     */
    String attribId;
    String attribText;

    AttributeListEntry(String attribId, String attribText) {
      this.attribId = attribId;
      this.attribText = attribText;
    }

    public String toString() {
      return attribText;
    }

    /**
     * Matches by id against another entry or a bare id string, ignoring labels; populatePanel
     * compares ids directly instead of calling this.
     */
    public boolean isEqual(Object obj) {
      if (obj instanceof AttributeListEntry)
        return attribId.equals(((AttributeListEntry) obj).attribId);
      else if (obj instanceof String)
        return attribId.equals((String) obj);
      else
        return false;
    }
  }

  /**
   * AdvancedFiltersDialog constructor
   * @param parentFrame The parent container
   * @param dataTable The table containing information
   * @param state The table state holding the filters
   */
  public AdvancedFiltersDialog(Container parentFrame, PBasedTable dataTable, PBasedModel state) {

    // Passes the parent and fixed flags to DialogAdapter; the dialog field and getWindow used
    // below come from there.
    super(parentFrame, true, 11, false);
    Function function = AdvancedFiltersDialog.unit.entry(entryOf.Public, "AdvancedFiltersDialog(Frame,PBasedTable, PBasedModel)");
    this.dataTable = dataTable;
    this.state = state;
    

  // Create dialog:
    
    // get content panel
    JComponent clientComp = layoutClient();
    // The built panel goes in the center of the client pane supplied by DialogAdapter.
    Container contPane = getClientPane();
    contPane.add(clientComp, BorderLayout.CENTER);

    // Order matters: populatePanel and enableListeners use the components created by layoutClient,
    // so they must run after it.
    populatePanel();
    enableListeners();

    // pack runs before the position is computed so the window size used for centering is final.
    // Example: a 1280x1024 screen and a 300x200 window place the dialog at (490, 412).
    Dimension scrnDim = (dialog.getToolkit()).getScreenSize();
    getWindow().pack();
    dialog.setLocation((scrnDim.width - getWindow().getSize().width) / 2, (scrnDim.height - getWindow().getSize().height) / 2);
    function.exit();
  }

  /**
   * Processes the OK button press notification
   *
   */
  public void editOK(EditEvent evt) {

    Function function = AdvancedFiltersDialog.unit.entry(entryOf.Public, "editOK(EditEvent)");


    // With the checkbox set, the attribute, sort order and count go into firstLastFilter, which is
    // placed in filters under "-4059F"; unchecked, that entry is removed. Either way the filter
    // set is stored back into the state.
    if (filterBox.isSelected()) {

      // update first/last filter:
      // attribute
      String attributeId = ((AttributeListEntry) (attributeBox.getSelectedItem())).attribId;
      // The combo box holds AttributeListEntry objects, so the stored value is the attribute id,
      // not the visible label.
      firstLastFilter.putProperty("-16000", attributeId);

      // ascending/desending
      if (ascButt.isSelected())
        firstLastFilter.putProperty("-2550", "a");
      else
        firstLastFilter.putProperty("-2550", "d");

      // first/last N
      
      String count = countText.getText().trim();

      // The key listener does not stop pasted text, so the count is checked again here: "10"
      // passes, while "", "0", "-3" or "abc" fail because parseInt throws or the value is not
      // positive.
      boolean valid = false;
      try {
       
        if (Integer.parseInt(count) > 0)
          valid = true;
      }
      catch (Exception ex) {

      }

      // On a bad count the dialog stays open with focus on the field, and the trace exits before
      // the early return.
      if (!valid) {
        countText.getToolkit().beep();
        countText.requestFocus(true);
        function.exit();
        return;
      }

      // The trimmed count is stored as text; "f" or "l" then records whether the first or last N
      // is wanted.
      firstLastFilter.putProperty("-17041", count);
      if (firstButt.isSelected())
        firstLastFilter.putProperty("-17042", "f");
      else
        firstLastFilter.putProperty("-17042", "l");
      
      
      // update filter set with first/last filter
      filters.putProperty("-4059F", firstLastFilter);
      
     
      // update table state with filter set
      state.putProperty("-4050", filters);

    }
    else {

      // remove the filter from the set
      filters.removeProperty("-4059F");
   
      // update table state with filter set
      state.putProperty("-4050", filters);
    }

    // clean up
    setVisible(false);
    // Closing happens only after the filter set has been stored into the state.
    end();
    function.exit();
  }
  
  /**
   * Processes the Cancel button press notification
   *
   */
  public void editCancel(EditEvent evt) {
    // editCancel itself makes no change to the state; it just hides and ends the dialog.
    Function function = AdvancedFiltersDialog.unit.entry(entryOf.Public, "editCancel(EditEvent)");

    // clean up
    setVisible(false);
    end();
    function.exit();
  }
  
  /**
   * Processes the Help button press notification
   *
   */
  public void editHelp(EditEvent evt) {
    Function function = AdvancedFiltersDialog.unit.entry(entryOf.Public, "editHelp(EditEvent)");

    // Opens a fixed help topic and leaves the dialog open.
    HelpManager.loadTopic("kfw.dialog.props.advanced", null);
    function.exit();
  }

  
  /**
   * Layout the dialog panel.
   * 
   * @return The client pane for the dialog panel.
   */
  private JComponent layoutClient() {
    Function function = AdvancedFiltersDialog.unit.entry(entryOf.Public, "layoutClient");

    Font font = new Font("Dialog", Font.PLAIN, 12);
    setResizable(true);

    setTitle(bundle.getString("KFWz303083"));

    //
    // ---- content panel
    //
    //    ---- filter panel
    //    ---- sort panel
    //    ---- first last panel
    //

    JPanel content = new JPanel(new GridBagLayout());
    // Every top-level row uses gridx 0 and a relative gridy, so the checkbox, sort panel and
    // first/last panel stack in one left-aligned column.
    GridBagConstraints cp = new GridBagConstraints();
      cp.anchor = GridBagConstraints.WEST;
      cp.fill = GridBagConstraints.NONE;
      cp.insets = new Insets(0, 4, 0, 4);
    
    filterBox = new JCheckBox(bundle.getString("KFWz203083"));
    cp.gridx = 0;
    cp.gridy = GridBagConstraints.RELATIVE;
    content.add(filterBox, cp);
    
    JPanel sortPanel = new JPanel(new GridBagLayout());
    sortPanel.setBorder(BorderFactory.createTitledBorder(
              BorderFactory.createEtchedBorder(), 
              bundle.getString("KFWz003227"), 
              TitledBorder.LEFT, 
              TitledBorder.DEFAULT_JUSTIFICATION, 
              font, 
              Colors.borderTextForeground()));
    GridBagConstraints ssp = new GridBagConstraints();
      ssp.anchor = GridBagConstraints.WEST;
      ssp.fill = GridBagConstraints.NONE;
      ssp.insets = new Insets(0, 4, 0, 4);
     
    attributeBox = new JComboBox(); 
    ascButt = new JRadioButton(bundle.getString("KFWc0098o"));
    descButt = new JRadioButton(bundle.getString("KFWc0098p"));

    sortButtonGroup.add(ascButt);
    sortButtonGroup.add(descButt);
    
    // Sort grid: ascending button at (0,0) with the attribute box beside it at (1,0), and
    // descending at (0,1).
    ssp.gridy = 0;
    sortPanel.add(ascButt, ssp);
    ssp.gridx = 1;
    sortPanel.add(attributeBox, ssp);
    ssp.gridy = 1;
    ssp.gridx = 0;
    sortPanel.add(descButt, ssp);
    ssp.gridx = 2;
    // The empty label in column 2 takes all extra width (weightx 1), so resizing keeps the
    // controls pinned left.
    ssp.weightx = 1;
    sortPanel.add(new JLabel(), ssp);
    
    content.add(sortPanel, cp);
    
    JPanel firstLastPanel = new JPanel(new GridBagLayout());
    firstLastPanel.setBorder(BorderFactory.createTitledBorder(
              BorderFactory.createEtchedBorder(), 
              bundle.getString("KFWz103083"), 
              TitledBorder.LEFT, 
              TitledBorder.DEFAULT_JUSTIFICATION, 
              font, 
              Colors.borderTextForeground()));
    GridBagConstraints gbc = new GridBagConstraints();
      gbc.anchor = GridBagConstraints.WEST;
      gbc.fill = GridBagConstraints.NONE;
      gbc.insets = new Insets(0, 4, 0, 4);
   
    firstButt = new JRadioButton(bundle.getString("KFWz003080"));
    lastButt =  new JRadioButton(bundle.getString("KFWz003081"));
    countText = new JTextField(); 
    // Four columns size the field for short numbers; the grid below mirrors the sort panel, with
    // first at (0,0), count at (1,0) and last at (0,1).
    countText.setColumns(4);
    
    
    firstLastButtonGroup.add(firstButt);
    firstLastButtonGroup.add(lastButt);
    
    
    gbc.gridx = 0;
    gbc.gridy = 0;
    firstLastPanel.add(firstButt, gbc);
    gbc.gridx = 1;
    firstLastPanel.add(countText, gbc);
    gbc.gridy = 1;
    gbc.gridx = 0;
    firstLastPanel.add(lastButt, gbc);
    gbc.gridx = 2;
    gbc.weightx = 1;
    firstLastPanel.add(new JLabel(), gbc);
    
    content.add(firstLastPanel, cp);
    
    return (JComponent)function.exitFunction(content);
  }

  /**
   * Populates the panel.
   */
  private void populatePanel() {
    Function function = AdvancedFiltersDialog.unit.entry(entryOf.Public, "populatePanel");

    // useFilter becomes false only when a state exists but its filter set has no "-4059F" entry;
    // the checkbox and control enablement follow it.
    boolean useFilter = true;
    if (state != null) {
      filters = (PropertySet) state.getProperty("-4050");
      // A missing set or entry is replaced by an empty one, so editOK has something to update; new
      // objects reach the state only on OK.
      if (filters == null) {
        filters = new PropertySet();
      }
      firstLastFilter = (PropertySet) filters.getProperty("-4059F"); 
      if (firstLastFilter == null) {
        useFilter = false;
        firstLastFilter = new PropertySet();
      }
    }
    
 // update filter and related UI conditions:
    // filter
    filterBox.setSelected(useFilter);
   
    // attribute
    String attrib = (String) firstLastFilter.getProperty("-16000", "");
    // sort order
    String order = (String) firstLastFilter.getProperty("-2550", "a");
    // first/last N     
    String firstLast = (String) firstLastFilter.getProperty("-17042", "f");
     
    // build attribute list:
    // all attributes     
    Sequence attributes = dataTable.getColumns();
    // Defaults read above when entries are absent: empty attribute id, ascending "a" and first
    // "f".
    int numAttribs = attributes.size();

    // index of the selected attribute
    int selectedItem = 0;
    // The ordered set sorts entries by their toString label using the default locale's collator,
    // so the combo box lists labels alphabetically instead of in column order.
    OrderedSet attribSet = new OrderedSet(new LessCollator(Collator.getInstance()));

    // process each attribute
    for (int i=0; i < numAttribs; i++) {
      PBased item = (PBased) attributes.at(i);
      String id = (String) item.getProperty("-1020");
      String label = (String) item.getProperty("-16009");
      // Newlines in multi-line column labels become spaces so each label fits on one combo box
      // row.
      label = label.replaceAll("\n", " ");
      attribSet.add(new AttributeListEntry(id, label)); 
    }

    // place attributes in combo box in alphabetical order
    Enumeration attribIter = attribSet.elements();
    // i counts positions in sorted order, which match combo box indices. Example: labels "Zeta"
    // and "Alpha\nName" give "Alpha Name" at 0 and "Zeta" at 1; if the stored id is Zeta's, index
    // 1 is selected. With no match, including the empty default, index 0 stays selected.
    for (int i=0; attribIter.hasMoreElements(); i++) {
      AttributeListEntry nextEntry = (AttributeListEntry) attribIter.nextElement();
      attributeBox.addItem(nextEntry);
      if (nextEntry.attribId.equals(attrib))  // find selected attribute item index
        selectedItem = i;
    }
  
    // select current attribute
    attributeBox.setSelectedIndex(selectedItem);
     
    // enable filter where appropriate
    ascButt.setEnabled(useFilter);
    // Enablement mirrors the checkbox, the same rule ButtonListener applies when it is toggled.
    descButt.setEnabled(useFilter);
    attributeBox.setEnabled(useFilter);

    // update selections:
    if (order.charAt(0) == 'a')
      ascButt.setSelected(true);
    else
      descButt.setSelected(true);
    
    // enable filter where appropriate
    firstButt.setEnabled(useFilter);
    lastButt.setEnabled(useFilter);
    // Only the first character of each stored value is tested: an order not starting with 'a'
    // selects descending, and a first/last value not starting with 'f' selects last.
    countText.setEnabled(useFilter);

    // update selections:
    if (firstLast.charAt(0) == 'f')
      firstButt.setSelected(true);
    else
      lastButt.setSelected(true);

 
    // The count field shows "10" when the filter has no stored count.
    String Ncount = (String) firstLastFilter.getProperty("-17041", "10"); 
    countText.setText(Ncount);

    function.exit();
  }

  /**
   * Cleans up any allocated resources interacting with the dialog.
   */
  public void cleanup() {
    Function function = AdvancedFiltersDialog.unit.entry(entryOf.Public, "cleanup");

    // Listeners are removed first, while filterBox and countText are still set; nulling those
    // fields before this call would make it fail.
    disableListeners();
    dataTable = null;
    state = null;
   
    if (attributeBox != null) {
      attributeBox.removeAllItems();
      attributeBox = null;
    }
    sortButtonGroup = null;
    firstLastButtonGroup = null;
    
    ascButt = null;
    descButt = null;
    filterBox = null;
    firstButt = null;
    lastButt = null;
    countText = null;

    filters = null;
    firstLastFilter = null;

    // Exceptions from the superclass cleanup are ignored so this method still reaches its trace
    // exit.
    try {
      super.cleanup();
    } catch (Exception e) {}

    function.exit();
  }

  /**
   * Enables listeners
   */
  public void enableListeners() {
    Function function = AdvancedFiltersDialog.unit.entry(entryOf.Public, "enableListeners");

    // Add button and key listeners
    buttonListener = new ButtonListener();
    // Only the checkbox gets an action listener; radio buttons and the combo box are simply read
    // when OK is pressed.
    filterBox.addActionListener(buttonListener);
    keyListener = new CountKeyListener();
    countText.addKeyListener(keyListener);
    function.exit();
  }

  /**
   * Disables listeners
   */
  public void disableListeners() {
    Function function = AdvancedFiltersDialog.unit.entry(entryOf.Public, "disableListeners");

    // Remove button and key listeners
    filterBox.removeActionListener(buttonListener);
    countText.removeKeyListener(keyListener);
    // Clearing the fields releases the listener objects, which hold a reference to the dialog.
    buttonListener = null;
    keyListener = null;
    function.exit();
  }

  /**
   * Used as an inner class of the AdvancedFiltersDialog class to capture the selection 
   * actions of the dialog panel components.
   */
  class ButtonListener implements ActionListener {

    /**
     * Called when an action has occurred in the AdvancedFiltersDialog.
     *
     * @param evt the event which occurred
     */
    public void actionPerformed(ActionEvent evt) {
      // Toggling the checkbox enables or disables all six sort and first/last controls together.
      if (evt.getSource() == filterBox) {
        boolean isEnabled = filterBox.isSelected();
        ascButt.setEnabled(isEnabled);
        descButt.setEnabled(isEnabled);
        attributeBox.setEnabled(isEnabled);
        firstButt.setEnabled(isEnabled);
        lastButt.setEnabled(isEnabled);
        countText.setEnabled(isEnabled);
      
      }
    }
  }
  
  class CountKeyListener implements KeyListener {
    public void keyPressed(KeyEvent e) {}
    public void keyReleased(KeyEvent e) {}
    /**
     * Each typed character is compared with the listed VK_ constants, which include the digits and
     * backspace; matching characters pass through unchanged.
     */
    public void keyTyped(KeyEvent e) {
      char c = e.getKeyChar();
      switch(c) {
        case KeyEvent.VK_BACK_SPACE:
        case KeyEvent.VK_CLEAR:
        case KeyEvent.VK_HOME:
        case KeyEvent.VK_LEFT:
        case KeyEvent.VK_RIGHT:
        case KeyEvent.VK_0:
        case KeyEvent.VK_1:
        case KeyEvent.VK_2:
        case KeyEvent.VK_3:
        case KeyEvent.VK_4:
        case KeyEvent.VK_5:
        case KeyEvent.VK_6:
        case KeyEvent.VK_7:
        case KeyEvent.VK_8:
        case KeyEvent.VK_9:
        case KeyEvent.VK_DELETE:
        case KeyEvent.VK_INSERT:
          break;
        default:
          // Consuming the event stops the field from inserting the character, and the beep signals
          // the rejection.
          e.consume();
          countText.getToolkit().beep();
          break;
      }
    }
  }
}
