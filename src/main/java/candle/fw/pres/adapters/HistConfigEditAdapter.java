/*
 * Hosts three history-collection configuration editors in one panel as CardLayout cards: a help
 * browser, an application-configuration panel and a collection-settings panel. The constructor
 * stores the edit model before building the cards, so both settings panels receive it.
 * activatePanel records which panel is current, and refreshEditor and updateModelFromComponent act
 * only on that panel. A right-click on a list entry stores the entry and builds an object-group
 * popup action. getActionContext then reads the stored entry into the action context.
 */
package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedModel;
import candle.fw.model.PropertySet;
import candle.fw.pres.ActionDispatcher;
import candle.fw.pres.Adapter;
import candle.fw.pres.AdapterInputEvent;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.EditDefinition;
import candle.fw.pres.EditEvent;
import candle.fw.pres.MenuDefinition;
import candle.fw.pres.ObjectTypeMgr;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.dialogs.HistConfigAppConfigPanel;
import candle.fw.pres.dialogs.HistConfigCollectionSettingsPanel;
import candle.fw.resources.KfwBundle;
import candle.kjr.help.HelpManager;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Colors;

import com.objectspace.jgl.Array;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Font;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**

All-in-one container of adapters for editing history collection configuration information

*/
public class HistConfigEditAdapter extends EditAdapter {

  public static final String IBMCopyright = FW_Globals.IBMCopyright;
  private transient PBasedModel rightClickSelection = null; // model of the right-clicked list entry

  public HistConfigEditAdapter(PBasedModel conn) {

    Function function = unit.entry(entryOf.Public, "HistConfigEditAdapter(PBasedModel)");
    // don't allow split pane in this editor
    setSplittable(false);

    // The model must be set before createAdapterGraph, which hands getEditModel() to both settings
    // panels.
    setEditModel(conn);

    // root is already a PanelAdapter here, because field initializers run before the constructor
    // body.
    createAdapterGraph();

    setPopupEnabled(true);

    function.exit();
  }

  /**
   * Card names for the CardLayout, paired one to one with the int constants HELP, APP_CONFIG and
   * COLLECTION.
   */
  private static final String HELP_PANEL = "0";
  private static final String APP_CONFIG_PANEL = "1";
  private static final String COLLECTION_SETTINGS_PANEL = "2";

  public static final int HELP = 0;
  public static final int APP_CONFIG = 1;
  public static final int COLLECTION = 2;

  public static final int DEFAULT_PANEL = HELP;

  static private Font helpTitleFont = new Font("Dialog", Font.PLAIN, 12);

  public EditDefinition getEditDefinition() {

    return editDef;

  }

  /**
    * Choose the panel to display on the screen
    * @param cardIndex the HELP, APP_CONFIG or COLLECTION constant
    */
  public void flipCard(int cardIndex) {

    Function function = unit.entry(entryOf.Public, "flipCard(int)");
    // root's component is the pane that createAdapterGraph gave the CardLayout, so the card names
    // resolve against it.
    JPanel root = (JPanel) this.root.getComponent();

    // Maps the int constant to its card name, so flipCard(1) shows card "1", the
    // application-configuration panel. An index outside 0..2 matches no case and leaves the
    // visible card unchanged.
    switch (cardIndex) {

      case HELP:
        layout.show(root, HELP_PANEL);
        break;
      case APP_CONFIG:
        layout.show(root, APP_CONFIG_PANEL);
        break;
      case COLLECTION:
        layout.show(root, COLLECTION_SETTINGS_PANEL);
        break;
    }

    function.exit();
  }

  /**
    * refresh the currently active panel
    */
  public void refreshEditor() {

    Function function = unit.entry(entryOf.Public, "refreshEditor()");

    // currentPanel is null while help is active, so a refresh then does nothing.
    if (currentPanel != null)
      currentPanel.updateFromEditModel();

    function.exit();
  }

  /**
    * activate a specific panel
    * @param panelId one of HELP, APP_CONFIG or COLLECTION
    */
  public void activatePanel(int panelId) {

    Function function = unit.entry(entryOf.Public, "activatePanel(int)");
    // Delegates to the chosen panel's activate(). The help panel's activate calls flipCard(HELP).
    // currentPanel is null for HELP because the help panel holds no model data. An unknown id
    // changes nothing.
    switch (panelId) {

      case HELP:
        helpPanel.activate();
        currentPanel = null;
        break;
      case APP_CONFIG:
        appConfigPanel.activate();
        currentPanel = appConfigPanel;
        break;
      case COLLECTION:
        collectionSettingsPanel.activate();
        currentPanel = collectionSettingsPanel;
        break;
    }

    function.exit();
}

/**
  * Does not add components to the receiver's subgraph.
  */
public void addComponent(Adapter adapter) {
}

/**
 * Activation always resets to DEFAULT_PANEL (HELP), whichever panel was last showing.
 */
public void activate() {

  Function function = unit.entry(entryOf.Public, "activate()");
  activateDefaultEditor();

  function.exit();
}

/**
 * Each panel's component is added under its card name. The first card added, help, is the one
 * CardLayout shows initially.
 */
protected void createAdapterGraph() {

  Function function = unit.entry(entryOf.Public, "createAdapterGraph()");
  JPanel pane = (JPanel) root.getComponent();

  layout = new CardLayout();

  pane.setLayout(layout);

  helpPanel = new HistConfigHelpPanel(this);

  pane.add((Component)helpPanel.getComponent(), HELP_PANEL);

  appConfigPanel = new HistConfigAppConfigPanel(this);

  appConfigPanel.setEditModel(getEditModel());

  pane.add((Component) appConfigPanel.getComponent(), APP_CONFIG_PANEL);

  collectionSettingsPanel = new HistConfigCollectionSettingsPanel(this);

  collectionSettingsPanel.setEditModel(getEditModel());

  pane.add((Component)collectionSettingsPanel.getComponent(), COLLECTION_SETTINGS_PANEL);

  function.exit();

}

private void activateDefaultEditor() {

  Function function = unit.entry(entryOf.Public, "activateDefaultEditor()");
  activatePanel(DEFAULT_PANEL);

  function.exit();
}

/**
 * Marks the edit as validated. editApply and editOk clear the flag again before calling
 * super.editApply.
 */
protected void updateClientAdapter() {

  validatedOK = true;
}

public boolean isValidated() {

  return validatedOK;

}

/**
 * Only the visible settings panel writes back to the model. Values edited on the other panel are
 * not pushed by this call.
 */
public void updateModelFromComponent() {

  Function function = unit.entry(entryOf.Public, "updateModelFromComponent()");
  // propagate to the currently active panel only

  if (currentPanel != null) {

    currentPanel.updateModelFromComponent();
  }

  function.exit();

}

/**
 * OK goes straight to super.editApply, skipping editApply below, so validatedOK is reset to
 * false here as well.
 */
public void editOk(EditEvent e) {

  validatedOK = false;
  super.editApply(e);

}

public void editApply(EditEvent e) {

  Function function = unit.entry(entryOf.Public, "editApply(EditEvent)");
  validatedOK = false;
  super.editApply(e);

  function.exit();
}

public Object getComponent() {

  if (root != null)
    return root.getComponent();
  else
    return null;
}

public Object getLayoutComponent() {

  if (root !=null)
    return root.getLayoutComponent();
  else
    return null;

}

/**
 * wasCleaned makes repeated calls no-ops. Listener notification is suspended first, so the
 * teardown below runs with it suspended. Each panel is cleaned and then nulled. root is ended
 * last.
 */
public void cleanup() {

  Function function = unit.entry(entryOf.Public, "cleanup()");

  if (!wasCleaned) {

    wasCleaned = true;

    PBasedModel editModel = getEditModel();
    if (editModel != null)
      editModel.suspendListenerNotification();

    super.cleanup();

    if (helpPanel != null) {
      helpPanel.cleanup();
      helpPanel = null;
    }

    if (appConfigPanel != null) {
      appConfigPanel.cleanup();
      appConfigPanel = null;
    }

    if (collectionSettingsPanel != null) {
      collectionSettingsPanel.cleanup();
      collectionSettingsPanel = null;
    }

    if (root != null) {
      root.end();
      root = null;
    }
  }

  function.exit();
}

/**
 * Help card: a titled panel with a browser showing the history-configuration help document and a
 * mini toolbar above it.
 */
private class HistConfigHelpPanel extends EditAdapter {

  public HistConfigHelpPanel(HistConfigEditAdapter parent) {

    Function function = unit.entry(entryOf.Public, "HistConfigHelpPanel(HistConfigEditAdapter)");
    // Holds the parent so that activate can flip the parent's card layout to HELP.
    editAdapter = parent;
    helpPanel = createHelperPanel();

    function.exit();

  }

  public void activate() {

    editAdapter.flipCard(HistConfigEditAdapter.HELP);
  }

  public Component getComponent() {

    return helpPanel;
  }

  private JPanel createHelperPanel() {

    // A missing banner string gives an empty border title (see the fallback below) rather than a
    // null one.
    final String HELPER_BANNER = KfwBundle.getBundle().getString("HCONFIG_HELPER");
    String helpDocument = HelpManager.idToURL("kfw.dialog.historyconfiguration");
    JPanel helpPanel = new JPanel();
    helpPanel.setLayout(new BorderLayout());

    helpPanel.setBorder(BorderFactory.createTitledBorder(
                          BorderFactory.createEtchedBorder(),
                          HELPER_BANNER!=null?HELPER_BANNER:"",//title
                          TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION, helpTitleFont, Colors.borderTextForeground()));

    //create browser and load help doc

    browser = new BrowserAdapter(helpDocument);
    // The browser's component is brought up to date from its state before its listeners are
    // registered and it is placed in the panel.
    browser.updateComponentFromState();
    browser.registerComponentListeners();
    helpPanel.add((Component)browser.buildMiniToolBar().getComponent(), "North");
    helpPanel.add((Component)browser.getComponent(), "Center");
    return helpPanel;
  }

  public void cleanup() {

    // Super cleanup runs first. The browser is cleaned before the Swing panel is emptied, and the
    // parent reference is dropped last.
    super.cleanup();

    if (browser != null) {
      browser.cleanup();
      browser = null;
    }

    if (helpPanel != null) {

      helpPanel.removeAll();

      helpPanel = null;
    }

    editAdapter = null;

  }

  JPanel helpPanel;
  HistConfigEditAdapter editAdapter;
  BrowserAdapter browser;
}


/**
 * The event must be a MouseEvent whose source is a JList holding PBasedModel elements, or the
 * casts fail.
 */
protected void buildPopup (MenuDefinition theMenuDef,
                           ActionDispatcher theDispatcher, AdapterInputEvent aie) {

  // Remember the right-clicked list entry and offer the object group actions for the historical configuration.
  java.awt.event.MouseEvent theEvent = (java.awt.event.MouseEvent) aie.getEvent();
  java.awt.Point p1 = theEvent.getPoint();
  int selectedRow = ((javax.swing.JList) theEvent.getSource()).locationToIndex(p1);

  // Requires the event to be a MouseEvent from a JList. locationToIndex returns -1 when the list
  // is empty, and then no popup entries are added.
  if (selectedRow < 0)
    return;
  // Stored before addObjectActions runs, because that call goes through getActionContext, which
  // reads this field.
  rightClickSelection = (PBasedModel) ((javax.swing.JList) theEvent.getSource()).getModel().getElementAt(selectedRow);

  // A new HISTORICAL_CONFIG model is built from the edit model's "-4007" definition, copying its
  // "-1020" value and its "-1022" property. It becomes the single target object for the popup
  // actions.
  PBasedModel hcDef = (PBasedModel) getEditModel().getProperty("-4007");
  PBasedModel source = new PBasedModel(hcDef.getProperty("-1020"), "HISTORICAL_CONFIG");
  source.putProperty("-1022", hcDef.getProperty("-1022"));
  // Only one action, kfw.ShowObjectGroups, is offered in the popup.
  Array theObjects = new Array();
  theObjects.add(ObjectTypeMgr.getAction("kfw.ShowObjectGroups"));
  ObjectTypeMgr.addObjectActions(getActionContext(),
      theMenuDef, theDispatcher, new PBasedModel[] {source}, theObjects, false);
}

/**
 * Extends the inherited context with a PropertySet under "-4051" describing the entry last stored
 * by buildPopup, so it depends on that call having run first.
 */
public Hashtable getActionContext(){

  Function function = unit.entry(entryOf.Public, "getActionContext()");
  Hashtable ht = super.getActionContext();

  PropertySet ps = new PropertySet();
  ps.putProperty("-1020", rightClickSelection.getProperty("-1020"));
  ps.putProperty("-1021", rightClickSelection.getProperty("-1021"));
  // The group type is copied only when "-1021" is exactly "OBJECT_GROUP". Any other entry carries
  // just "-1020" and "-1021".
  if (((String)rightClickSelection.getProperty("-1021")).equals("OBJECT_GROUP"))
    ps.putProperty("OBJECT_GROUP_TYPE", rightClickSelection.getProperty("OBJECT_GROUP_TYPE"));
  ht.put("-4051", ps);

  // The context table passes through the trace exit call and is cast back for return.
  return (Hashtable)function.exitFunction(ht);

}

private PresentationAdapter root = new PanelAdapter();
/**
 * Set by updateClientAdapter and cleared at the start of editApply and editOk.
 */
private boolean validatedOK;
private EditDefinition editDef = new EditDefinition();

EditAdapter helpPanel;
EditAdapter appConfigPanel;
EditAdapter collectionSettingsPanel;
/**
 * Null while the help card is active; otherwise it is the same object as appConfigPanel or
 * collectionSettingsPanel.
 */
EditAdapter currentPanel;
CardLayout layout;

boolean wasCleaned = false;

/**
 * Trace unit shared by every instance. Each traced method pairs unit.entry with exit or
 * exitFunction.
 */
static Unit unit;

static {
  unit = null;
  unit = new Unit("HistConfigEditAdapter", "candle.fw.pres", "1.9");
}

}
