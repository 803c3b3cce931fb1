package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.Attribute;
import candle.fw.model.AttributeValidator;
import candle.fw.model.PBased;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.SituationAttribute;
import candle.fw.model.SituationHelper;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.ResString;
import candle.fw.pres.ResourceGroup;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.adapters.PredicateTableAdapter;
import candle.fw.pres.adapters.TableModelAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.util.AffinityHelper;
import candle.fw.util.SituationFormula;
import candle.kjr.JR_Utility;
import candle.kjr.resource.Bundle;
import candle.kjr.resource.BundleManager;
import candle.kjr.swing.FixedLengthTextField;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;
import candle.kjr.util.Colors;
import candle.kjr.util.Latin1DocumentFilter;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.text.AbstractDocument;

/**
 * This is a container panel used to edit the property "SITACTION" which is
 * used to define the possible actions for a situation.
 *
 * @see candle.fw.model.PBased
 * @see candle.fw.pres.EditAdapter
 */
public class SituationActionPanel extends EditAdapter
  implements ActionListener, FocusListener, PBasedModel.Listener, AttributeValidator  
 {
  public static final String IBMCopyright = FW_Globals.IBMCopyright;
  
  final static Bundle bundle = KfwBundle.getBundle();
  
  // bundle holding the panel's messages
  final static ResourceBundle msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");
  
  // used in the group panels
  final static Font boxFont = new Font("Dialog",Font.PLAIN, 12);
  private JButton attrSubst = null; // attribute substitution button
  
  /**
   * Marker for the beginning of the portion of the universal 
   * message format string in which a universal message is
   * specified.
   */
  final static String UMSG_MARKER = "message:";
  
  /**
   * Constructor.  Builds the action editing panel.
   */
  public SituationActionPanel() {
    Function f = unit.entry(entryOf.Public, "SituationActionPanel()");
    caretPos = 0;
    reflexAff = AffinityHelper.getFeatureMask(0);
    layoutEditor();
    f.exit();
  }

  /**
   * Perform operations required to set up this panel
   * with the edit model.
   */
  public void activate() {
    Function f = unit.entry(entryOf.Public, "activate()");
    if (!this.activated) {
      super.activate();
      addSyncListeners();
      this.activated = true;
    }
    
    PBasedModel pbm = getEditModel();
    pbm.putProperty("-17050", this);
    
    // an additional affinity in this property is inherited by the Situation.
    Affinity inh = (Affinity)pbm.getProperty("-17053");
    
    String caff = (String)pbm.getProperty("-1032");

    // do not change the panel editability unless there really is an
    // an affinity value so we do not change the caller's enable state.
    try {
      Affinity aff = new Affinity(caff);

      // add the inherited affinity
      if (inh != null) {
        aff.clearAllFeatures();
        aff.or(inh);
      }

      // An affinity with every feature clear is treated as "all features", so an empty affinity
      // never disables the panel.
      if (aff.allClear(2)) {
        aff.setAllFeatures();
      }

      // With no reflex feature available in the situation's affinity, the whole panel is disabled
      // and activation stops here. The listeners added above stay registered, and the later enable
      // checks are skipped.
      if (!reflexAff.properSetOf(aff, 2)) {
        // The empty value goes in before the message, presumably so that a repeated identical
        // message still reaches listeners as a change.
        pbm.putProperty("-17051", "");
        pbm.putProperty("-17051", msgBundle.getString("SIT_ACTION_NO_REFLEX"));
        JR_Utility.setEnabled(basePane, false);
        f.exit();
        return;
      }
      JR_Utility.setEnabled(basePane, true);
      pbm.putProperty("-17051", "");
      
      // now make the affinity feature list show on any situation panels in the dialog
      calculateFeatures();
      // reflect the updated feature list in the prototype affinity property...
      if (pbm.getProperty("-17055") != null) {
        aff.or(reflexAff);
      }
      pbm.putProperty("-1032", aff.toString());
    }
    catch (Exception ex) {
    }
    
    // check if this panel should be disabled: actions may not be changed
    Boolean validSit = (Boolean)pbm.getProperty("-1036");
    Boolean allowSitChg = (Boolean)pbm.getProperty("SituationPropertiesDialog.situationModifyAllowed");
    Boolean allowActionChg = (Boolean)pbm.getProperty("SituationPropertiesDialog.actionModifyAllowed");
    // if any of the formulas references the TIME function, the panel is disabled.
    PredicateTableAdapter pta = (PredicateTableAdapter)pbm.getProperty("-17023");
    boolean hasTime = false;
    
    if (pta != null && pta.getTableComponent() != null) {
      // Editing is stopped first so that a formula still being typed into a cell is included in
      // the TIME check.
      pta.stopCellEditing();
      hasTime = pta.hasFunction("TIME");
    }
    
    // These flags are unboxed, so a missing property throws NullPointerException here. Any one
    // false flag, or a formula that uses TIME, disables the panel.
    if (!validSit || !allowSitChg || !allowActionChg || hasTime) {  // disable the subtree
      JR_Utility.setEnabled(basePane, false);
    }
    else {
      JR_Utility.setEnabled(basePane, true);
    }
    
    // check if attr substitution should not be enabled.  do not change the
    // enable state of panel in general, but just this button.
    Object panelMode = pbm.getProperty("-17029");
    if ((panelMode instanceof Boolean) && ((Boolean)panelMode).booleanValue()) {
        this.attrSubst.setEnabled(false);
    }
    
    // if the universal message is selected, then set the action to only
    // run on the server.
    if (universalMsg.isSelected() && universalMessageArea != null) {
      if (byServer != null) {
          byServer.setSelected(true);
          byAgent.setEnabled(false);
          byServer.setEnabled(false);
      }
    }
    f.exit();
  }
  
 /**
  * Return a resource group associated with this EditAdapter implementation
  * which should be used to group any custom properties added to the
  * edit model when SituationActionPanel is activated.
  *
  * @return a resource group named "SITACTION".
  */
  public ResourceGroup createResourceGroup() {
    Function f = unit.entry(entryOf.Public, "createResourceGroup()");
    ResourceGroup preset = new ResourceGroup("SITACTION");
    putProperty("-1031", preset);
    return (ResourceGroup)f.exitFunction(preset);
  }

  
  /**
   * Perform any clean up required before this object may be armed for garbage
   * collection.  Releases the components of this panel and then calls
   * super.cleanup().
   */
  public void cleanup() {
    Function f = unit.entry(entryOf.Public, "cleanup()");
    setClientAdapter(null);

    removeSyncListeners();

    if (this.basePane != null) {
      this.basePane.removeAll();
      this.basePane = null;
    }

    if (this.dataPane != null) {
      this.dataPane.removeAll();
      this.dataPane = null;
    }

    if (this.cmd != null) {
      this.cmd.removeFocusListener(this);
      this.cmd = null;
    }
    if (this.universalMessageText != null) {
      this.universalMessageText.removeFocusListener(this);
      this.universalMessageText = null;
    }
    
    // Called after cleanup, these lines throw because the buttons have already been set to null.
    this.universalMsg.removeActionListener(this);
    this.sysCmd.removeActionListener(this);
    this.universalMsg = null;
    this.sysCmd = null;
    this.category = null;
    this.severity = null;
    this.eachItem = null;
    this.firstItem = null;
    this.eachInterval = null;
    this.noRepeat = null;
    this.byAgent = null;
    this.byServer = null;
    this.reflexAff = null;

    if (this.systemCommandArea != null) {
      this.systemCommandArea.removeAll();
      this.systemCommandArea = null;
    }

    if (this.universalMessageArea != null) {
      this.universalMessageArea.removeAll();
      this.universalMessageArea = null;
    }
    
    super.cleanup();
    f.exit();
  }

  /**
   * Remove any model sync listeners.
   * <p>
   * The boolean listenersSet will be set to false at the end of this method.
   *
   * @see #addSyncListeners
   */
  protected void removeSyncListeners() {
    // This check keeps listener registration balanced, so repeated calls never add or remove the
    // listener twice.
    if (this.listenersSet) {
      PBasedModel pbm = getEditModel();
      if (pbm != null) { 
         pbm.removePBasedListener(this);
      }
      this.listenersSet = false;
    }
  }

  /**
   * Add any model sync listeners.
   * <p>
   * The boolean listenersSet will be set to true at the end of this method
   * if not previously set then.
   *
   * @see #removeSyncListeners
   */
  protected void addSyncListeners() {
    if (!this.listenersSet) {
      PBasedModel pbm = getEditModel();
      if (pbm != null) { 
         pbm.addPBasedListener(this);
      }
      this.listenersSet = true;
    }
  }
  
  /**
   * Layout a panel that will allow users to edit the 
   * action properties of a situation.
   */
  private void layoutEditor() { 
    Function f = unit.entry(entryOf.Private, "layoutEditor()");

    this.basePane = new JPanel(new BorderLayout());
    this.basePane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
  
    this.dataPane = new JPanel(new GridBagLayout());
   
    // used to layout the group panels, one per row
    this.gbc = new GridBagConstraints();
    this.gbc.anchor = GridBagConstraints.NORTHWEST;
    this.gbc.fill = GridBagConstraints.BOTH;
    this.gbc.insets = new Insets(3, 3, 5, 3);
    this.gbc.gridx = 0;
    this.gbc.gridy = GridBagConstraints.RELATIVE;
    this.gbc.weightx = 1.0;
    this.gbc.weighty = 1.0;

    this.dataPane.setMinimumSize(new Dimension(0, 0));
   
    // message type group box - occupy a full row of space.
    JPanel messageType = new JPanel();
    messageType.setLayout(new BoxLayout(messageType, BoxLayout.X_AXIS));
    messageType.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), 
      bundle.getString("KFWc0130"), TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION, 
      boxFont, Colors.borderTextForeground()));

    // create buttons and layout
    ButtonGroup bg = new ButtonGroup();

    this.universalMsg = new JRadioButton(bundle.getString("KFWc0131"));
    this.universalMsg.addActionListener(this);
    this.sysCmd = new JRadioButton(bundle.getString("KFWc0132"));
    this.sysCmd.setSelected(true);
    this.sysCmd.addActionListener(this);

    bg.add(this.sysCmd);
    bg.add(this.universalMsg);

    messageType.add(this.sysCmd);
    messageType.add(Box.createHorizontalStrut(4));
    messageType.add(this.universalMsg);
    messageType.add(Box.createHorizontalGlue());
    
    this.dataPane.add(messageType, this.gbc);
    
    this.actionArea = new JPanel(new BorderLayout());
    
    // start with the command entry area
    this.actionArea.add(setSysCommand(), BorderLayout.CENTER);

    this.dataPane.add(this.actionArea, this.gbc);

    // message occurrence group = vertical form for the 2 items.
    JPanel mutipleGroup = new JPanel();
    mutipleGroup.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
      ResString.getString("ACTGROUP1"), TitledBorder.LEFT, 
      TitledBorder.DEFAULT_POSITION, boxFont, Colors.borderTextForeground()));
    mutipleGroup.setLayout(new BoxLayout(mutipleGroup, BoxLayout.Y_AXIS));

    ButtonGroup bg1 = new ButtonGroup();

    this.firstItem = new JRadioButton();
    this.firstItem.setText(ResString.getString("ACTFIRSTITEM"));

    this.eachItem = new JRadioButton();
    this.eachItem.setText(ResString.getString("ACTEACHITEM"));

    mutipleGroup.add(this.firstItem);
    mutipleGroup.add(this.eachItem);

    bg1.add(this.firstItem);
    bg1.add(this.eachItem);

    this.dataPane.add(mutipleGroup, this.gbc);

    // where the action is run
    JPanel whereGroup = new JPanel();
    whereGroup.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
      ResString.getString("ACTGROUPWHERE"), TitledBorder.LEFT, 
      TitledBorder.DEFAULT_POSITION, boxFont, Colors.borderTextForeground()));
    whereGroup.setLayout(new BoxLayout(whereGroup, BoxLayout.Y_AXIS));

    ButtonGroup bg2 = new ButtonGroup();

    this.byAgent = new JRadioButton();
    this.byAgent.setText(ResString.getString("ACTBYAGENT"));

    this.byServer = new JRadioButton();
    this.byServer.setText(ResString.getString("ACTBYSERVER"));

    whereGroup.add(this.byAgent);
    whereGroup.add(this.byServer);

    bg2.add(this.byAgent);
    bg2.add(this.byServer);

    this.dataPane.add(whereGroup, this.gbc);

    // number of iterations
    JPanel actionCycle = new JPanel();
    actionCycle.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
      ResString.getString("ACTGROUPMULTI"), TitledBorder.LEFT, 
      TitledBorder.DEFAULT_POSITION, boxFont, Colors.borderTextForeground()));
    actionCycle.setLayout(new BoxLayout(actionCycle, BoxLayout.Y_AXIS));

    ButtonGroup bg3 = new ButtonGroup();

    this.noRepeat = new JRadioButton();
    this.noRepeat.setText(ResString.getString("ACTNOREPEAT"));

    this.eachInterval = new JRadioButton();
    this.eachInterval.setText(ResString.getString("ACTREPEAT"));

    actionCycle.add(this.noRepeat);
    actionCycle.add(this.eachInterval);

    bg3.add(this.noRepeat);
    bg3.add(this.eachInterval);

    this.dataPane.add(actionCycle, this.gbc);

    basePane.add(this.dataPane, BorderLayout.NORTH); 
    
    f.exit();
  }

  /**
   * Handle any button clicks from the radio buttons.
   * Any such event triggers an update.  On any other button, insert a 
   * placeholder for the selected attribute.  
   * 
   * @param e ActionEvent from the buttons
   */
  public void actionPerformed(ActionEvent e) {
    Component ref = (Component)e.getSource();

    // Any source other than the two mode radio buttons is treated as the substitution button. It
    // is disabled while the modal dialog runs so it cannot be pressed twice.
    if (ref != this.universalMsg && ref != this.sysCmd) {
      // this was the attribute substitution button
      ref.setEnabled(false);
      addAttribute();
      ref.setEnabled(true);
      ref.requestFocus();
    }
    else {
      // support for universal messaging
      this.caretPos = 0;

      // clear out previous panel
      if (this.actionArea != null) {
        this.actionArea.removeAll();
      }

      // message panel
      if (this.universalMsg.isSelected()) {
        this.actionArea.add(setUniversalMsg(), BorderLayout.CENTER);
      }
      // command panel
      else {
        this.actionArea.add(setSysCommand(), BorderLayout.CENTER);
      }

      // redraw the area
      this.actionArea.revalidate();
      this.actionArea.repaint();
    }

    UIFeedbackMgr.setForegroundBusy(this.basePane, false, true, true);
  }

  /**
   * Create the panel containing the categories and severity fields along
   * with the text field which will hold the user's message.
   *
   * @return JPanel containing the message entry components.
   */
  private JPanel setUniversalMsg() {    

   // The area is built once and reused, so previously entered text survives switching between
   // modes.
   if (this.universalMessageArea == null) {
      this.universalMessageArea = new JPanel(new GridBagLayout());

      GridBagConstraints c = new GridBagConstraints();
      c.gridx = 0;
      c.gridy = 0;
      c.weightx = 1.0;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(3, 0, 5, 3);
      
      this.universalMessageArea.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
        bundle.getString("KFWc0131"), TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION,
        boxFont, Colors.borderTextForeground()));

      // add category panel
      JLabel categoryLabel = new JLabel(bundle.getString("KFWc0133"));
      JLabel severityLabel = new JLabel(bundle.getString("KFWc0135"));
      JLabel universalMsgLabel = new JLabel(bundle.getString("KFWc0134"));
      
      JPanel categoryPanel = new JPanel();
      categoryPanel.setLayout(new BoxLayout(categoryPanel, BoxLayout.X_AXIS));
      
      this.category = new FixedLengthTextField(16);
      this.category.setLatin1Only(true);
      this.severity = new FixedLengthTextField(8);
      this.severity.setLatin1Only(true);
      
      // set text fields explicitly to preferred
      Dimension pref = this.category.getPreferredSize();
      this.category.setMinimumSize(pref);
      this.category.setMaximumSize(pref);
      this.category.setSize(pref);
      this.severity.setMinimumSize(pref);
      this.severity.setMaximumSize(pref);
      this.severity.setPreferredSize(pref);
      this.severity.setSize(pref);
      
      categoryPanel.add(categoryLabel);
      categoryPanel.add(Box.createHorizontalStrut(5));
      categoryPanel.add(this.category);
      categoryPanel.add(Box.createHorizontalStrut(18));
      categoryPanel.add(severityLabel);
      categoryPanel.add(Box.createHorizontalStrut(5));
      categoryPanel.add(this.severity);
      // clear the category field
      this.category.setText("");
      
      this.universalMessageText = new JTextField();
      ((AbstractDocument)universalMessageText.getDocument()).setDocumentFilter(
        new Latin1DocumentFilter());
      
      this.universalMessageText.addFocusListener(this);

      c.gridx = 0;
      c.gridy = 0;
      c.gridwidth = 4;
      this.universalMessageArea.add(categoryPanel, c);

      JPanel un_messagePanel = new JPanel();
      un_messagePanel.setLayout(new BoxLayout(un_messagePanel, BoxLayout.X_AXIS));
      un_messagePanel.add(universalMsgLabel);
      un_messagePanel.add(Box.createHorizontalStrut(4));
      un_messagePanel.add(this.universalMessageText);

      c.gridx = 0;
      c.gridy++;
      this.universalMessageArea.add(un_messagePanel, c);

      JPanel substPanel = setAttrSubst();
      
      c.gridx = 3;
      c.gridwidth = 1;
      c.gridy++;
      this.universalMessageArea.add(substPanel, c);
    }
    else {
      this.universalMessageArea.revalidate();
    }

    // a universal message is always sent from the server.
    if (this.byServer != null) {
        this.byServer.setSelected(true);
        this.byAgent.setEnabled(false);
        this.byServer.setEnabled(false);
    }
    
    return this.universalMessageArea;
  }

  /**
   * Create the panel containing the attribute substitution button
   * and the text field to contain a command string.
   */
  private JPanel setSysCommand() { 
    // Built once; later calls only revalidate and re-enable the location choices that message mode
    // locked.
    if (this.systemCommandArea == null) {
      this.systemCommandArea = new JPanel();
      this.systemCommandArea.setLayout(new BoxLayout(this.systemCommandArea, BoxLayout.Y_AXIS));
      this.systemCommandArea.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
        ResString.getString("ACTSYSCMD"), TitledBorder.LEFT, 
        TitledBorder.DEFAULT_POSITION, boxFont, Colors.borderTextForeground()));

      this.cmd = new JTextField();

      this.cmd.addFocusListener(this);

      // add substitution button
      JPanel substPanel = setAttrSubst();

      this.systemCommandArea.add(this.cmd);
      this.systemCommandArea.add(Box.createVerticalStrut(4));
      this.systemCommandArea.add(substPanel);
    }
    else {
      this.systemCommandArea.revalidate();
    }

    // the server selection is only disabled in message mode.
    if (this.byServer != null) {
        this.byServer.setEnabled(true);
        this.byAgent.setEnabled(true);
    }
    
    return this.systemCommandArea;
  }
  
  /**
   * Return a JPanel containing the attribute substitution
   * push button.
   *
   * @return JPanel containing the push button
   */
  private JPanel setAttrSubst() {
    Function f = SituationActionPanel.unit.entry(entryOf.Private, "setAttrSubst()");

    // add substitution button
    JPanel substPanel = new JPanel();
    substPanel.setLayout(new BoxLayout(substPanel, BoxLayout.X_AXIS));

    // Each call creates a new button and overwrites attrSubst, so the field refers to the button
    // built last.
    this.attrSubst = new JButton(ResString.getString("ACTATTRSUBST"));

    this.attrSubst.addActionListener(this);

    substPanel.add(Box.createGlue());
    substPanel.add(this.attrSubst);

    // disable the button when the model's panel mode flag is set,
    // once an edit model is available.
    PBasedModel pbm = getEditModel();
    if (pbm != null) {
      Object pmode = pbm.getProperty("-17029");
      if ((pmode instanceof Boolean) && ((Boolean)pmode).booleanValue()) {
        this.attrSubst.setEnabled(false);
      }
    }
    f.exitFunction(substPanel);
    return substPanel;
  }

  /**
   * Set the caretPosition for use when a component is regained.
   * Update any system command that has been specified in the
   * panel.
   */
  public void focusLost(FocusEvent e) {
    // Only JTextFields register this listener, so the cast holds for every event received here.
    JTextField source = (JTextField)e.getSource();
    this.caretPos = source.getCaretPosition();

    // update the caller's state
    updateStateFromComponent();
  }

  /**
   * Select the position for the caret when the dialog is shown
   */
  public void focusGained(FocusEvent e) {
    // A caret position of 0 means nothing was saved, so the default caret placement is kept.
    if (this.caretPos > 0) {
      JTextField source = (JTextField)e.getSource();

      // Force a selection to clear.  A component may
      // reappear selected when focus is regained.  Because we do our
      // own caret position management, we never want anything
      // selected unless the user manually selects it, so we undo any
      // selection here.
      source.select(0,0);

      source.setCaretPosition(this.caretPos);
    }
  }

  /**
   * Open the attribute selection dialog that will
   * allow an attribute to be selected.  The attribute reference
   * is inserted into the text field at the caret position.
   */
  private void addAttribute() {
    Function f = SituationActionPanel.unit.entry(entryOf.Public, "updateStateFromComponent()");

    // get the current node's scope
    PBasedModel pbm = getEditModel();
    if (pbm != null) {
      // assume the scope is the backgroundScope
      Affinity backgroundScope = (Affinity)pbm.getProperty("-17054");

      String scope;

      // With no background scope, a fixed all-classes scope string is used.
      if (backgroundScope == null) {
        // no affinity, use all on class scope
        scope = "################################00000000000";
      }
      else {
        scope = backgroundScope.toString();
      }

      // get the current frame
      Frame frame = WindowAdapter.getFrame((Container)getComponent());

      // open the dialog
      AttributeSelectionDialog selDlg = 
        new AttributeSelectionDialog(frame, scope, null);

      // make sure only an attribute can be selected
      selDlg.setSingleSelectionMode();
      
      selDlg.setAttributeValidator(this);
      
      String tag = (String)pbm.getProperty("-16000");
      
      // no group restriction given: derive it from the attribute group
      if (tag == null || (tag != null && tag.length() == 0)) {
        String groupName = (String)pbm.getProperty("-16002");
        
        // resolve attribute group name to the unordered group name.
        if (!groupName.equals("*BADGRP")) {
          Array arr = null;
          
          try {
            arr = Attribute.getAttributesInGroup(scope, groupName);
          }
          catch (Exception ex) {
          }

          if (arr != null && arr.size() > 0) {
            PBased a = (PBased)arr.at(0);
            tag = (String)a.getProperty("-16000");
          }
          else {
            tag = groupName;
          }
        }
      }
      
      // set tag as the group restriction
      if (tag != null && tag.length() > 0) {
        selDlg.setGroupRestriction(tag, false);
      }
      
      PBasedModel ruleModel = getEditModel();
      boolean showGrouping = false;

      if (ruleModel != null) {
        SituationFormula sf = 
          (SituationFormula)ruleModel.getProperty("-17007b");

        if (sf != null) {
          this.missingAttr = sf.getMissingAttribute();
        }

        PredicateTableAdapter pta =
          (PredicateTableAdapter)ruleModel.getProperty("-17023");

        if (pta != null) {
          Array predSets = new Array();

          // go through each predicate and add in the predicate groups
          JTable t = (JTable)pta.getComponent();
          PBasedTable ptm = ((TableModelAdapter)t.getModel()).getTable();
          int toCheck = ptm.getColumnCount();

          // Builds a de-duplicated list of (name, display name) pairs covering every column of the
          // predicate table. Situation columns contribute the predicate groups of the referenced
          // situation.
          for (int i = 0; i < toCheck; i++) {
            Attribute a = (Attribute)ptm.getColumn(i);

            // handle the case where there is a situation attribute
            if (a instanceof SituationAttribute) {
              String sitName = ((SituationAttribute)a).sitName();
              PBasedModel m = SituationHelper.GetSituationDefinition(sitName);
              
              if (m != null) {
                // get the formula text for the situation and get the predicate group
                // from that situation's definition if it has not already been
                // put in place.
                String fml = (String)m.getProperty("-17007a", " ");
                SituationFormula sf2 = (SituationFormula)m.getProperty("-17007b");
                
                // The compiled formula is cached in the referenced situation's model only when
                // compilation succeeds. A formula that fails to compile contributes no groups.
                if (sf2 == null) {
                  sf2 = new SituationFormula(sitName, fml);
                  if (sf2.compileFormula()) {
                    m.putProperty("-17007b", sf2);
                  }
                  else {
                    sf2 = null;
                  }
                }

                if (sf2 != null) {
                  Array predSets2 = sf2.getPredicateGroupNames(); 

                  if (predSets2 != null && predSets2.size() > 0) {
                    Enumeration preds = predSets2.elements();
                    
                    while (preds.hasMoreElements()) {
                      Pair p = (Pair)preds.nextElement();
                      if (!predSets.contains(p)) {
                        predSets.add(p);
                      }
                    }
                  }
                }
              }
            }
            // this is a "regular attribute"
            else {
              String aname = (String)a.getProperty("-16000");
              String atype = 
                (String)a.getProperty("-16030", "");
              
              String aclass = 
                (String)a.getProperty("-16002", "");
              
              StringBuffer key = new StringBuffer();
              key.append("doc").append(atype.toLowerCase()).append(":");
              key.append("TABLE.").append(aclass);
              key.append(".OBJECT");
              
              String dispName = BundleManager.getString(key.toString());
              
              // When no display name resource exists, the attribute's own name is shown.
              if (dispName == null || dispName.length() <= 0 || dispName.equals(key.toString())) {
                dispName = (String)a.getProperty("-16000");
              }
              
              Pair p = new Pair(aname, dispName);
              
              if (!predSets.contains(p)) {
                predSets.add(p);
              }
            }
          }
          
          // show the predicate group attributes
          selDlg.setGroupList(predSets, true);
          showGrouping = true;
          predSets.clear();
          predSets = null;
        }
      }
      
      if (!showGrouping) {
        // show all groups
        selDlg.setGroups(false);
      }

      selDlg.setModal(true);
      selDlg.run();

      Vector selList = selDlg.getSelectedAttributes();
      
      // get the single attribute
      if (selList != null && !selList.isEmpty()) {
        Attribute a = (Attribute)selList.firstElement();

        if (a != null) {
          JTextField txt;
          
          // activate the correct text field
          if (this.universalMsg.isSelected()) {
            txt = this.universalMessageText;
          }
          else {
            txt = this.cmd;
          }

          // insert into the current position
          this.caretPos = txt.getCaretPosition();
          StringBuffer text = new StringBuffer(txt.getText());

          // insert the attribute syntax
          StringBuffer result = new StringBuffer(" &{");
          result.append((String)a.getProperty("-16000"));
          result.append(".");
          result.append((String)a.getProperty("-1022"));
          result.append("} ");

          text.insert(this.caretPos, result.toString());

          txt.setText(text.toString());

          // set the caretPos to the end of the inserted substitution value.
          this.caretPos = this.caretPos+result.length();

          txt.requestFocus();
        }
      }
    }
    f.exit();
  }

  /**
   * Is this attribute allowed to be selected?  
   *
   * @param attribute  - attribute to be validated
   * @return <b>true</b> if the indicated attribute is acceptable
   * for use in this situation, otherwise<b>false</b>.
   */
  public boolean isValidAttribute(Attribute attribute) {
    Function f = 
      SituationActionPanel.unit.entry(entryOf.Public, "isValidAttribute(Attribute)");

    boolean result = true;

    // with a missing attribute, only the origin node attribute or the
    // missing attribute itself is accepted
    if (this.missingAttr != null) {
        // While a missing attribute is set, only ORIGINNODE attributes or the missing attribute
        // itself are accepted. The "x" default keeps an attribute without "-1020" from matching an
        // empty value.
        result = attribute.getProperty("-16003", "").equals("ORIGINNODE") ||
            attribute.getProperty("-1020", "").equals(this.missingAttr.getProperty("-1020", "x"));
    }
    
    return f.exitFunction(result);
  }

  /**
   * Returns the window component for this panel
   *
   * @return JPanel containing the display subtree
   * for this panel.
   */
  public Object getComponent() {
    return this.basePane;
  }

  /**
   * Update the caller's state based on information in this panel.
   * This method should be called any time state in this panel is
   * changed that the client adaptor should be aware of, as well as
   * before the value of any specific component contained in this
   * panel is queried.
   */
  public void updateStateFromComponent() {
    Function f = SituationActionPanel.unit.entry(entryOf.Public, "updateStateFromComponent()");
    // not yet activated: load the panel from the edit state first
    if (!this.activated) {
      updateFromEditState();
    }
    
    PBasedModel pbm = getEditModel();
    if (pbm != null) {
      if (this.sysCmd.isSelected()) {
          pbm.putProperty("-17009", this.cmd.getText());
      }
      else {
        // Builds the same "message:severity;category;text" layout that updateFromEditState parses,
        // so the two methods must change together. Each part is trimmed, so a severity of " 3 " is
        // stored as "3". A ';' typed into severity or category shifts the fields when the value is
        // read back.
        StringBuffer evtMessage = new StringBuffer(UMSG_MARKER);
        evtMessage.append(this.severity.getText().trim());
        evtMessage.append(";");     
        evtMessage.append(this.category.getText().trim());
        evtMessage.append(";");
        evtMessage.append(this.universalMessageText.getText().trim());
        pbm.putProperty("-17009", evtMessage.toString());
      }

      // These writes put Boolean values, matching the Boolean casts in updateFromEditState.
      pbm.putProperty("-17010", this.eachItem.isSelected()); 
      pbm.putProperty("-17011", this.eachInterval.isSelected());
      pbm.putProperty("-17012", this.byServer.isSelected());
    }

    f.exit();
  }

  /**
   * Update the state of this panel from the caller's state.
   * This method must be called whenever the caller initializes or resets
   * their state.
   */
  public void updateFromEditState() {
    Function f = SituationActionPanel.unit.entry(entryOf.Public, "updateFromEditState()");

    PBasedModel pbm = getEditModel();

    if (pbm != null) {
      String command = (String)pbm.getProperty("-17009");
      
      if (command == null) {
          command = new String("");
      }

      Boolean eci = (Boolean)pbm.getProperty("-17010");

      if (eci == null) {
        eci = new Boolean(false);
      }

      Boolean rep = (Boolean)pbm.getProperty("-17011");

      if (rep == null) {
        rep = new Boolean(false);
      }
      
      Boolean server = (Boolean)pbm.getProperty("-17012");

      if (server == null) {
        server = new Boolean(false);
      }

      // support for universal messages: severity;category;text
      if (command.startsWith(UMSG_MARKER)) {
        this.setUniversalMsg();

        String msgText = command.substring(UMSG_MARKER.length());
        int index = msgText.indexOf(";");
        int pos = 1;

        // Splits "severity;category;text" after the marker: the first segment goes to severity,
        // the second to category, and everything after the second ';' (including further ';')
        // stays as message text. For "message:3;net;disk full;x", severity is "3", category is
        // "net" and the text is "disk full;x". With no ';' at all, the whole remainder becomes the
        // text and severity and category keep their previous contents.
        while (index >=0 && pos <= 2) {
          switch (pos) {
            case 1: this.severity.setText(msgText.substring(0, index));
              break;
            case 2:this.category.setText(msgText.substring(0, index));
              break;
          }

          msgText = msgText.substring(index +1);
          index = msgText.indexOf(";");
          pos++;
        }
        this.universalMessageText.setText(msgText);
        // doClick fires actionPerformed, which swaps the universal message area into actionArea
        // and forces the server choice. setText must come first because the area is built and
        // filled by setUniversalMsg before the click shows it.
        this.universalMsg.doClick();
      }
      else {
        this.setSysCommand();
        this.cmd.setText(command); 
        this.sysCmd.doClick();
      }
      
      // The radio states are applied after the doClick above, so the click's forced server
      // selection in message mode is overwritten here by the stored flag.
      this.eachItem.setSelected(eci); 
      this.firstItem.setSelected(!eci);

      this.eachInterval.setSelected(rep); 
      this.noRepeat.setSelected(!rep);

      this.byServer.setSelected(server);
      this.byAgent.setSelected(!server);
      
      this.dataPane.revalidate();
      this.dataPane.repaint();
      
      // recalculate the feature list for the current command
      calculateFeatures();      
    }
    f.exit();
  }
  
  /**
   * Receives notification from a model of a property added to that model.
   */
  public void propertyAdded(PBasedEvent evt) {
    handlePropertyChange(evt);
  }

  /**
   * Receives notification from a model of a property change to that model.
   */
  public void propertyChanged(PBasedEvent evt) {
    handlePropertyChange(evt);
  }

  /**
   * Receives notification from a model of a property removed from that model.
   */
  public void propertyRemoved(PBasedEvent evt) {
  }

  /**
   * Process property adds and changes; when another panel registers
   * itself in the edit model, the feature list is recalculated.
   */
  private void handlePropertyChange(PBasedEvent evt) {
    Function f = 
      SituationActionPanel.unit.entry(entryOf.Public, "handlePropertyChange(PBasedEvent)");
      
    String labelID = (String)evt.getProperty("-15030");
    PBasedModel pbmodel = getEditModel();
    
    // labelID comes from the event without a null check. Only registrations under "-17050" by some
    // other panel trigger a recalculation, which avoids reacting to this panel's own putProperty
    // in activate.
    if (labelID.equals("-17050") && 
      pbmodel.getProperty("-17050") != this) {
      // since there is no good way to resolve who the event is from,
      // we recalculate the feature list.
      calculateFeatures();
    }
    f.exit();
  }
  
  /**
   * Recalculate the situation feature list based upon what is specified
   * in the command field, and store it in the edit model.
   */
  private void calculateFeatures() {
    Function f = 
      SituationActionPanel.unit.entry(entryOf.Public, "calculateFeatures()");
      
    Affinity aff = null;
    
    PBasedModel pbm = getEditModel();
    if (pbm != null) {
      // The command is read from the model after this refresh, so the feature list matches the
      // text currently stored in the model.
      updateComponentFromState();
      
      String action = (String)pbm.getProperty("-17009");
      
      // if there is evidence of a non-null action, then add in the features for
      // the SituationActionPanel.
      if (action != null && action.length() > 0) {
        aff = new Affinity();
        aff.or(reflexAff);
      }
    }
    
    // An empty or missing action removes the feature property, so only a panel with a real action
    // contributes reflex features.
    if (aff != null) {
      pbm.putProperty("-17055", aff);
    }    
    else {
      // When there is no edit model, pbm is null here and this line throws.
      pbm.removeProperty("-17055");
    }
    f.exit();
  }
  
  
  private transient boolean activated = false;
  // true when the various model listeners are added
  private transient boolean listenersSet = false;
  private JTextField cmd = null;
  private FixedLengthTextField category = null;
  private JTextField universalMessageText = null;
  private FixedLengthTextField severity = null;
  private JPanel systemCommandArea = null;
  private JPanel universalMessageArea = null;
  private JPanel actionArea = null;
  private JRadioButton eachItem = null; 
  private JRadioButton firstItem = null;
  private JRadioButton eachInterval = null;
  private JRadioButton noRepeat =  null;
  private JRadioButton byAgent = null;
  private JRadioButton byServer = null;
  private JRadioButton universalMsg = null;
  private JRadioButton sysCmd = null;
  private int caretPos;
  private GridBagConstraints gbc = null;
  private Affinity reflexAff = null;
  
  // holds the missing attribute
  private Attribute missingAttr = null;
  
  private transient JPanel basePane;
  private transient JPanel dataPane;

  static Unit unit = null;
  static {
    unit = new Unit("SituationActionPanel", "candle.fw.pres.dialogs",
      "1.32.1.4");
  }
}
