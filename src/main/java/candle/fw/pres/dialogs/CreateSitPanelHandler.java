/*
 * Runs the panel for creating a situation: it reads the panel's named widgets, fills the type and
 * application combo boxes from a data pool, and writes the user's choices back to that pool.
 * afterPanelBuilt must run before setData, because setData uses the widgets and the
 * correlateAllowed flag that afterPanelBuilt sets. setData must run before getData, because
 * getData writes into the pool that setData stores. While the panel is open, edits to the name
 * re-validate it and enable or disable the OK button, and changes of type swap the application
 * list between the global entry and the earlier selection. cleanup detaches this handler's
 * listeners and drops the references.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.SituationHelper;
import candle.fw.model.UserManager;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.fw.util.AffinityHelper;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.FixedLengthTextField;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;
import candle.kjr.util.Colors;
import candle.kjr.util.Latin1DocumentFilter;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;

/**
 * This panel handler must be setup in the panel. In addition, this
 * panel handler handles the following widgets with the following names
 * defined on the panel:
 * <b>textfield:</b> "SIT_NAME"<br>
 * <b>textfield:</b> "SIT_DESCRIPTION"<br>
 * <b>combobox:</b> "SIT_APPLICATIONS"<br>
 * <b>combobox:</b> "SIT_TYPES"<br>
 */
public class CreateSitPanelHandler extends CPanelBaseHandler implements KfwIds, DocumentListener, ActionListener {
  public static final String IBMCopyright = FW_Globals.IBMCopyright;
  private static Unit unit = null;
  static {unit = new Unit("CreateSitPanelHandler", "candle.fw.pres.dialogs", "1.40");}

  /* cached panel */
  private CPanel cPanel = null;

  private Bundle bundle;
  private JPanel basePane;
  private FixedLengthTextField sitName;
  private FixedLengthTextField sitDescription;
  private JComboBox sitApplications;
  private JComboBox sitTypes;
  private PBasedPanelDataPool thePool;
  private JButton okButton;
  private JTextArea msgArea;

  /**
   * Read from the pool's "DIALOG_STANDALONE" value; together with the preselected affinity it
   * picks which branch of setData fills the application combo box.
   */
  private boolean standalone = false;

  /** Detemine if is in appNormal stage. User select a valid Affinity by default. */
  private boolean appNormal = true;

  /** Allow to call back for app change when situation only has one application selection. */
  private boolean sitAppListenerEnable = false;

  /**
   * Index of the preselected application entry; it stays -1 until setData or setCompoundApps finds
   * a match, and setCompoundApps keeps only the first match.
   */
  private int selectIndex = -1;

  /**
   * True when the user's allowed applications are a superset of the CMS affinity; only then is the
   * second, correlated, type entry offered.
   */
  private boolean correlateAllowed = false;
  private Affinity allowedAppAff;
  /**
   * Used while the correlated type is chosen: its name is shown as the only usable application
   * entry, and its string form is what getData stores.
   */
  private final Affinity global = Affinity.globalAffinity();
  private final String globalName = global.getApplicationName();
  /**
   * Remembers the application selection from before the correlated type was chosen, so that
   * choosing another type can restore it.
   */
  private int applicationIndex = 0;

  /**
   * Holds display text in first and a key or value in second. toString returns first, so the combo
   * box shows the text, and equals compares only first, so two items with the same text count as
   * equal.
   */
  private class ComboItem extends Pair {
    public ComboItem(Object first, Object second) {
      super(first, second);
    }
    public ComboItem(Pair p) {
      super(p.first, p.second);
    }
    /**
     * Looks up the display text for the key in the bundle, which the handler's constructor has
     * already loaded.
     */
    public ComboItem(String key) {
      super(bundle.getString(key), key);
    }
    public boolean equals(Object obj) {
      if (obj == this){
        return true;
      } else if (obj instanceof ComboItem) {
        return (this.first.equals(((ComboItem)obj).first)); 
      } else {
        return false;
      }
    }
    public String toString() {
      return (String) first;
    }
  }

  /**
   * Constructs the handler and any additional operations
   */
  public CreateSitPanelHandler() {
    Function u = unit.entry(entryOf.Public, "CreateSitPanelHandler");
    bundle = KfwBundle.getBundle();
    u.exit();
  }

  /**
   * Sets up the panel and then calls the super version of this method.
   * Also, note that this handler class is also added as a doc. listener
   * to the name widget.
   */
  public void afterPanelBuilt() {
    Function u = unit.entry(entryOf.Public, "afterPanelBuilt");
    super.afterPanelBuilt();
    cPanel = tPanel();
    basePane = (JPanel) cPanel.getComponent("BASE_PANE");
    sitName = (FixedLengthTextField) cPanel.getComponent("SIT_NAME");
    sitName.getDocument().addDocumentListener(this);
    // Allows 256 when long names are enabled and 31 otherwise; the short-name mode also installs a
    // Latin-1 document filter on the name field.
    sitName.setMaxLength(SituationHelper.isSituationLongNameEnabled ? 256 : 31);
    if (!SituationHelper.isSituationLongNameEnabled) {
      ((AbstractDocument) sitName.getDocument()).setDocumentFilter(new Latin1DocumentFilter());
    }
    sitDescription = (FixedLengthTextField) cPanel.getComponent("SIT_DESCRIPTION");
    sitDescription.setMaxLength(64);
    Array allowedApps = UserManager.getCurrentUser().getAllowedApplications();
    // If building the affinity from the user's allowed applications throws, this empty affinity is
    // what the superset test below uses.
    allowedAppAff = new Affinity();
    Affinity tAff = AffinityHelper.getCMSAffinity();
    try {
      allowedAppAff = new Affinity(allowedApps);
    } catch (Exception ex){}
    correlateAllowed = allowedAppAff.superSetOf(tAff);
    sitApplications = (JComboBox) cPanel.getComponent("SIT_APPLICATIONS");
    sitTypes = (JComboBox) cPanel.getComponent("SIT_TYPES");
    // The first type entry is always present; setData may append the correlated one after it.
    sitTypes.addItem(new ComboItem("KFWz003051a"));
    msgArea = (JTextArea) cPanel.getComponent("MSG_AREA");;
    // The message area is shown only in short-name mode, with bundle text "KFW0061c" and padding
    // added to its preferred size, for example 200x40 becomes 215x50. Otherwise it is disabled and
    // hidden. A panel without the area is skipped in both cases.
    if(!SituationHelper.isSituationLongNameEnabled && null != msgArea) {
      msgArea.setBackground(Colors.dialogBackground());
      msgArea.setEditable(false);
      String errorMsg = bundle.getString("KFW0061c");
      msgArea.setText(errorMsg);
      Dimension size = msgArea.getPreferredSize();
      if(null != size) {
         size.setSize((size.getWidth()+15), size.getHeight()+10);
        msgArea.setPreferredSize(size);
      }
    }
    else 
      if(null != msgArea){
        msgArea.setEnabled(false);
        msgArea.setVisible(false);
      }
    u.exit();
  }

  /**
   * Causes the focus component to be set on the SIT_NAME
   * @return java.awt.Component
   */
  public Component getInitialFocusComponent() {
    return sitName;
  }

  /**
   * Pushes data passed onto the internal forms and widgets in the panel.
   *
   * @param data java.lang.Object
   */
  public void setData(Object data) {
    Function u = unit.entry(entryOf.Public, "setData(Object)");
    // Data that is not a pool is ignored, and no field changes.
    if (data instanceof PBasedPanelDataPool) {
      thePool = (PBasedPanelDataPool) data;
      super.setData(data);

      // getting the OK button
      okButton = (JButton)thePool.getInitialValue("OK_BUTTON");
      Object standaloneObject = thePool.getInitialValue("DIALOG_STANDALONE");
      // When the value is absent, standalone keeps its current value, which is false on a new
      // handler.
      if (standaloneObject != null) standalone = ((Boolean)standaloneObject).booleanValue();

      // setting the name and description
      sitName.setText("");
      String sitDescription_Str = (String) thePool.getInitialValue("SIT_DESCRIPTION");
      if (sitDescription_Str == null) sitDescription_Str = "";
      else sitDescription_Str = NamedAttributeHelper.resolveText(sitDescription_Str);
      // The resolved description is cut to at most 64 UTF-8 bytes, so multi-byte text keeps fewer
      // than 64 characters.
      if (FW_Utility.getUTF8ByteLength(sitDescription_Str) > 64)
        sitDescription_Str = FW_Utility.getUTF8MaxString(sitDescription_Str, 64);
      sitDescription.setText(sitDescription_Str);

      // first we should match the type with value
      boolean sitCorrelated = false;
      boolean createAnother = false;
      Boolean sitCorrelated_Object = (Boolean) thePool.getInitialValue("SIT_CORRELATED");
      Boolean createAnother_Object = (Boolean)thePool.getInitialValue("CreateAnother");
      if (sitCorrelated_Object != null) sitCorrelated = sitCorrelated_Object.booleanValue();
      if (createAnother_Object != null) createAnother = createAnother_Object.booleanValue();
      // When creating another situation, the type is locked. The listener is registered before the
      // correlated entry is appended and possibly selected, so that selection already runs
      // actionPerformed.
      sitTypes.setEnabled(!createAnother);
      sitTypes.addActionListener(this);

      if (correlateAllowed) {
        sitTypes.addItem(new ComboItem("KFWz003051b"));
        if (createAnother && sitCorrelated) sitTypes.setSelectedIndex(sitTypes.getItemCount() - 1);
      }
      // OK stays disabled until validateSituationName accepts a name.
      if (okButton != null) okButton.setEnabled(false);

      // The preselection may be a String or an Array. Any other type leaves affinity null, so
      // getApplicationName throws and the catch sets both affinity and affinityName to null, just
      // as a failed conversion does.
      Object selectedObject = thePool.getInitialValue("-1032");
      Array allowedApps = (Array) thePool.getInitialValue("ALLOWED_APPS");
      Affinity affinity = null;
      String affinityName = "";
      if (selectedObject != null) {
        try {
          if (selectedObject instanceof String) {
            affinity = new Affinity((String) selectedObject);
          } else if (selectedObject instanceof Array) {
            affinity = new Affinity((Array) selectedObject);
          }
          affinityName = affinity.getApplicationName();
        } catch (Exception e) {
          affinity = null;
          affinityName = null;
        }
      }

      // Without a preselection, a standalone dialog lists every allowed pair unfiltered and keeps
      // the combo box enabled for the type listener.
      if (standalone && selectedObject == null) {
        Enumeration enumer = allowedApps.elements();
        while (enumer.hasMoreElements()) {
          Pair pair = (Pair) enumer.nextElement();
          ComboItem item = new ComboItem(pair);
          sitApplications.addItem(item);
        }
        //In order to call additional actionListener for affinities
        sitApplications.addActionListener(this);
        sitAppListenerEnable = true;
      } else if ((standalone && selectedObject != null) || createAnother) {
        // A name that starts with "?" lists every compatible allowed application; any other name
        // is shown as a single locked entry.
        if (affinityName != null && affinityName.startsWith("?")) {
          setCompoundApps(allowedApps, affinity);
        } else if (affinityName != null) {
          if (affinity != null) {
            sitApplications.addItem(affinity.getApplicationName());
            sitApplications.setEnabled(false);
          } else {
            // Reached in the create-another case without a preselection, where affinityName keeps
            // its initial empty string and affinity is null.
            sitApplications.addItem(selectedObject);
            sitApplications.setEnabled(false);
          }
        }
      } else if (allowedApps != null) {
        // cycle through the allowed applications and pull out the combobox items
        Enumeration enumer = allowedApps.elements();
        // A pair is listed only if its affinity parses, is neither all set nor all clear,
        // intersects the user's allowed affinity and, when something is preselected, intersects
        // the preselection. A pair that fails to parse is not listed, but it still sets
        // sitAppListenerEnable.
        while (enumer.hasMoreElements()) {
          Pair pair = (Pair) enumer.nextElement();
          Affinity  aff = null;
          String str = (String) pair.second;
          try {
            aff = new Affinity(str);
            // skip affinities with all bits set or all bits clear
            if (aff.allSet(0) || aff.allClear(0)) continue;
          } catch (Exception e){}
          // only add the item if it is intersects with allowed applications
          if (aff == null || allowedAppAff == null || aff.intersectsWith(allowedAppAff)) {
            // With a selection, only items that intersect it are added; with no selection every
            // such item is added so that one can be chosen.
            if(aff != null && (selectedObject == null || aff.intersectsWith(affinity))) {
              ComboItem item = new ComboItem(pair);
              sitApplications.addItem(item);
              // The entry whose affinity string equals the preselection is selected; if several
              // match, the last one wins.
              if (affinity != null && affinity.toString().equals(str)) {
                selectIndex = sitApplications.getItemCount() - 1;
                sitApplications.setSelectedIndex(selectIndex);
              }
            }
            sitAppListenerEnable = true;
          }
        }
      } else sitApplications.setEnabled(false);
      // Records whether the user can still choose an application after the branches above.
      appNormal = sitApplications.isEnabled();
    }
    u.exit();
  }

  public void actionPerformed(ActionEvent e) {
    Function u = unit.entry(entryOf.Public, "actionPerformedf(ActionEvent)");
    // Choosing the correlated type saves the current application index, appends the global name,
    // selects it and locks the list. Any other type re-enables the list only if
    // sitAppListenerEnable is set, removes the global name and restores the saved index; for
    // example, a saved index of 2 is reselected after the appended entry is removed.
    if (e.getSource() == sitTypes) {
      if (((ComboItem)(sitTypes.getSelectedItem())).second.equals("KFWz003051b")) {
        this.applicationIndex = sitApplications.getSelectedIndex();
        sitApplications.addItem(globalName);
        sitApplications.setSelectedIndex(sitApplications.getItemCount() - 1);
        sitApplications.setEnabled(false);
      } else {
        sitApplications.setEnabled(this.sitAppListenerEnable);
        sitApplications.removeItem(globalName);
        sitApplications.setSelectedIndex(this.applicationIndex);
      }
    }
    u.exit();

  }

  /**
   * Set compound Attributes with subcribing allowedApplications
   * @param allowedApps
   * @param inputAff
   */
  private void setCompoundApps(Array allowedApps, Affinity inputAff) {
    // Lists each allowed pair whose affinity is neither all set nor all clear and intersects
    // inputAff. Pairs that fail to parse are skipped. The first pair listed becomes selectIndex
    // unless one was already set, and index 0 is selected when none was.
    Function u = unit.entry(entryOf.Public, "setCompoundApps(Affinity)");
    if (allowedApps != null) {
      Enumeration enumer = allowedApps.elements();
      while (enumer.hasMoreElements()) {
        Pair pair = (Pair) enumer.nextElement();
        String str = (String) pair.second;
        try {
          Affinity  aff = new Affinity(str);
          if(!aff.allSet(0) && !aff.allClear(0)) {
            if(aff.intersectsWith(inputAff, 0)) {
              sitApplications.addItem(new ComboItem(pair));
              if (selectIndex == -1)
                selectIndex = sitApplications.getItemCount() - 1;
            }
          }
        } catch (Exception e) {}
      } //end of while
    }
    sitApplications.setSelectedIndex(selectIndex>=0?selectIndex:0);
    u.exit();
  }

  /**
   * Since there are no error dependent arguments, this method
   * grabs all the data from widgets on the panel.
   */
  public void getData() {
    Function u = unit.entry(entryOf.Public, "getData");
    // The name is trimmed before it is stored, and the description is stored as typed.
    thePool.setCurrentValue("SIT_NAME", sitName.getText().trim());
    thePool.setCurrentValue("SIT_DESCRIPTION", sitDescription.getText());

    Object tempObj = null;
    // The situation is correlated exactly when the selected type's key is "KFWz003051b".
    boolean sitCorrelated = ((ComboItem)(sitTypes.getSelectedItem())).second.equals("KFWz003051b");
    // An enabled list stores the chosen item's value. A locked list stores the global affinity
    // string when the type is correlated, and otherwise the pool's initial "-1032" value. A null
    // result leaves the pool's current value untouched.
    if (sitApplications.isEnabled()) tempObj = ((ComboItem)(sitApplications.getSelectedItem())).second;
    else if (sitCorrelated) tempObj = global.toString();
    else tempObj = thePool.getInitialValue("-1032");
    thePool.setCurrentValue("SIT_CORRELATED", new Boolean(sitCorrelated));
    if (tempObj != null) thePool.setCurrentValue("-1032", tempObj);
    u.exit();
  }

  /**
   * Each insertion or removal re-checks the name, so OK tracks every keystroke.
   */
  public void insertUpdate(DocumentEvent e) {
    validateSituationName();
  }

  public void removeUpdate (DocumentEvent e) {
    validateSituationName();
  }

  /**
   * Attribute changes do not alter the text, so there is nothing to validate.
   */
  public void changedUpdate (DocumentEvent e) {
    // do nothing
  }

  private void validateSituationName() {
    Function u = unit.entry(entryOf.Public, "validateSituationName()");
    boolean valid;
    String  sitNameValue = (sitName != null) ? sitName.getText() : null;
    // In short-name mode the shared object-name rule decides. Otherwise the name must not be blank
    // and must take at most 256 UTF-8 bytes; for example, 90 characters of three bytes each come
    // to 270 bytes and are rejected.
    if(!SituationHelper.isSituationLongNameEnabled)
      valid = FW_Utility.validateObjectName(sitNameValue);
    else {
      if(null != sitNameValue 
         && (sitNameValue.trim().length()>0) 
         && (FW_Utility.getUTF8ByteLength(sitNameValue)<=256))
        valid = true;
      else
        valid=false;
    }
    // Only a pool that supplied an OK button gets it updated.
    if (okButton != null) okButton.setEnabled(valid);
    u.exit();
  }

  /**
   * Releases memory associated with the handler, the panel and the pool.
   */
  public void cleanup() {
    Function u = unit.entry(entryOf.Public, "cleanup()");
    // The listeners are removed so that the widgets no longer refer to this handler. Afterwards
    // the other methods would find their fields null, so the handler is not reused.
    super.cleanup();
    if (basePane != null) {
      basePane.removeAll();
      basePane = null;
    }
    if (cPanel != null) {
      cPanel.cleanup();
      cPanel = null;
    }
    if (sitApplications != null) {
      sitApplications.removeActionListener(this);
    }
    if (sitTypes != null) {
      sitTypes.removeActionListener(this);
    }
    if (sitName != null) {
      sitName.getDocument().removeDocumentListener(this);
      sitName = null;
    }
    bundle = null;
    thePool = null;
    sitApplications = null;
    sitTypes = null;
    okButton = null;
    sitDescription = null;
    allowedAppAff = null;
    u.exit();
  }
}
