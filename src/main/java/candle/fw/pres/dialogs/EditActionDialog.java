/*
 * Lets the user pick one entry of the command table named by CCT and add, update or delete it,
 * then sends that single change back in one blocking request. loadPanel resolves the workspace
 * affinity and starts two requests: NodeListLoadObserver feeds processNodeList, which fills the
 * application and type combo boxes, applArray and actionTypeMap; CommandTableLoadObserver builds
 * actionList, asks which action to edit and fills the panel through initializeActionPanel. On OK
 * or delete, saveData copies the panel values into selectedModel, putAction queues it with the
 * operation code in changeList, and saveActions sends the queue. createAction and saveData read
 * applArray and actionTypeMap, so a new action gets an application and command prefix only if the
 * node list was processed first.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.Attribute;
import candle.fw.model.MutablePBased;
import candle.fw.model.OperationObserver;
import candle.fw.model.PBased;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.pres.CNPClientMgr;
import candle.fw.pres.DeviceMap;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.Navigator;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.TableAdapter;
import candle.fw.pres.adapters.TableModelAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.util.AffinityHelper;
import candle.fw.util.FailedOperationException;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.JR_Utility;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.PanelDataPool;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.FixedLengthTextArea;
import candle.kjr.swing.FixedLengthTextField;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;
import candle.kjr.util.FixMessageFormat;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.HashMap;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;
import com.objectspace.jgl.algorithms.Sorting;
import com.objectspace.jgl.predicates.LessString;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Edits one action model, selectedModel, per dialog; the operation field decides whether the
 * queued change is an add, update or delete.
 */
public class EditActionDialog extends DialogAdapter {

  private static final String IBMCopyright = FW_Globals.IBMCopyright;

  /**
   * Trace unit shared by all instances; the traced methods open a Function from it on entry and
   * call exit or exitFunction before returning.
   */
  private static Unit unit = null;
  static {
    unit = new Unit("EditActionDialog", "candle.fw.pres.dialogs", "1.23");
  }

  /**
   * Target table for both the load request in loadActions and the save request in saveActions.
   */
  public static final String CCT = "CCT-COMMAND_TABLE";
  /**
   * Operation codes written under key -2030 of each queued change entry by putAction.
   */
  private final static String OP_ADD = "ADD";
  private final static String OP_UPDATE = "UPD";
  private final static String OP_DELETE = "DEL";
  /**
   * Longest name shown in the name field; initializeActionPanel cuts a longer stored name to this
   * many characters.
   */
  private static final int MAX_NAME_LENGTH = 128;

  /**
   * Supplies button labels, mnemonics, titles, the serialized panel and the type/placeholder
   * strings compared in saveData and initializeActionPanel.
   */
  private static final Bundle bundle = KfwBundle.getBundle();
  /**
   * Holds the message templates used in the duplicate-name and save-failure error boxes.
   */
  private static final ResourceBundle msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");

  private transient Workspace workspace;
  private transient PresentationAdapter adapter;

  private transient CPanel panel;
  /**
   * Set to ADD or UPD by promptForSelectedAction and to DEL by editAction; initializeActionPanel,
   * editOK's callees and putAction read it, so it must be set before any of them run.
   */
  private transient String operation;

  /**
   * Stays null until CommandTableLoadObserver has run; saveData, putAction and insertSymbol all
   * work on this one instance.
   */
  private transient PBasedModel selectedModel;

  /**
   * Carries initial values set by initializeActionPanel into the panel and current values read
   * back by saveData, both keyed by field id strings.
   */
  private transient PanelDataPool panelDataPool;
  private transient String actionId;

  private transient FixedLengthTextField nameField;
  private transient JComboBox applComboBox;
  private transient JComboBox typeComboBox;
  private transient FixedLengthTextArea actionField;
  /**
   * The three listener fields double as registration flags: null means not attached, which keeps
   * register and deregister from attaching or removing twice.
   */
  private transient KeyListener keyListener;
  private transient JButton insertSymbolButton;
  private transient ActionListener insertSymbolButtonActionListener;
  private transient ActionListener affinityChangeListener;
  /**
   * Created lazily by putAction; entries pile up across calls and the list is dropped only when
   * saveActions fails.
   */
  private transient PBasedList changeList;

  /**
   * Reads the workspace and presentation adapter from parms under "WORKSPACE" and "-4301"; either
   * may be null, and getWsAffinity and insertSymbol handle that. Throws FailedOperationException
   * when the serialized panel cannot be loaded.
   */
  public EditActionDialog(Container parent, String title, Hashtable parms) {

    super(parent, true, 0, false);
    Function f = unit.entry(entryOf.Public, "EditActionDialog(Container,String,Hashtable)");

    workspace = (Workspace)parms.get("WORKSPACE");
    adapter = (PresentationAdapter)parms.get("-4301");

    // The button panel takes a mixed list of numeric button ids and ready-made buttons; the delete
    // button is placed between ids 2 and 8.
    EditButtonPanel buttons = getButtonPanel();
    deleteButton = new JButton(bundle.getString("KFWv0006"));
    deleteButton.setMnemonic(bundle.getMnemonic("KFWv0006"));
    Array ids = new Array();
    ids.add(new Integer(1));
    ids.add(new Integer(2));
    ids.add(deleteButton);
    ids.add(new Integer(8));
    buttons.setButtonPanel(ids);

    setTitle(title);
    // The 500x300 size is in device units and is converted to world units before use.
    setSize(DeviceMap.deviceToWorld(new Dimension(500,300)));
    setResizable(true);

    // loadPanel also starts the node-list and command-table requests, so their observers may run
    // before or after the panel is added here.
    if ((panel =  loadPanel()) != null) {
      getClientPane().add(panel, "Center");
      // Runs only after loadPanel so the field and combo references the listeners attach to are
      // already set.
      registerComponentListeners();
      // Starts the button at id 1 disabled while the name or command text is blank.
      syncOK();

      Dimension dialogScreenSize = dialog.getToolkit().getScreenSize();
      // Centers the window; for example a 1280x1024 screen and a 500x300 window give the location
      // (390, 362).
      dialog.setLocation((dialogScreenSize.width - getWindow().getSize().width) / 2, (dialogScreenSize.height - getWindow().getSize().height) / 2);
      f.exit();
    } else {
      if (f.isTracing(classOf.Error))
        f.print("Error: Construction of Edit Action dialog has failed");
      // Set error condition.
      throw new FailedOperationException();
    }
  }

  /**
   * Each listener is created and attached only while its field is null, so repeated calls attach
   * nothing twice; the superclass registration sits inside the keyListener guard and runs once per
   * register/deregister cycle.
   */
  public void registerComponentListeners() {

    Function f = unit.entry(entryOf.Public, "registerComponentListeners()");

    if (panel != null) {
      if (keyListener == null) {
        super.registerComponentListeners();
        keyListener = new KeyListener() {
          public void keyTyped(KeyEvent evt) {
          }
          public void keyPressed(KeyEvent evt) {
          }
          // Re-evaluates the OK state after every key release in the name or command field, so the
          // button follows the text as it is typed.
          public void keyReleased(KeyEvent evt) {
            syncOK();
          }
        };
        if (nameField != null)
          nameField.addKeyListener(keyListener);
        if (actionField != null)
          actionField.addKeyListener(keyListener);
      }

      if (insertSymbolButtonActionListener == null) {
        insertSymbolButtonActionListener = new ActionListener() {
          public void actionPerformed(ActionEvent ae) {
            insertSymbol();
          }
        };
        if (null != insertSymbolButton) {
          insertSymbolButton.addActionListener(insertSymbolButtonActionListener);
        }
      }

      // A new combo selection is written straight into selectedModel's affinity, so the saved
      // action follows the shown application.
      if (null == affinityChangeListener) {
        affinityChangeListener = new ActionListener() {
          public void actionPerformed(ActionEvent ae) {
            updateCurrentAffinity();
          }
        };
        if (null != applComboBox) {
          applComboBox.addActionListener(affinityChangeListener);
        }
      }
    }

    f.exit();
  }

  /**
   * Removes each listener and nulls its field, which lets a later registerComponentListeners call
   * create and attach it again.
   */
  public void deregisterComponentListeners() {

    Function f = unit.entry(entryOf.Public, "deregisterComponentListeners()");

    if (panel != null) {
      if (keyListener != null) {
        if (nameField != null)
          nameField.removeKeyListener(keyListener);
        if (actionField != null)
          actionField.removeKeyListener(keyListener);
        keyListener = null;
      }
      if (insertSymbolButtonActionListener != null) {
        if (null != insertSymbolButton) {
          insertSymbolButton.removeActionListener(insertSymbolButtonActionListener);
        }
        insertSymbolButtonActionListener = null;
      }
      if (null != affinityChangeListener) {
        if (null != applComboBox) {
          applComboBox.removeActionListener(affinityChangeListener);
        }
        affinityChangeListener = null;
      }
    }

    f.exit();
  }

  /**
   * Order: save panel values into the model, reject a name already used for the same application,
   * then queue and send the change. Both the rejection and a failed save return early and leave
   * the dialog open; only a successful save closes it.
   */
  public void editOK(EditEvent event) {

    Function f = unit.entry(entryOf.Public, "editOK(EditEvent)");

    // The hierarchy is kept here so it can be put back if the name is rejected or the save fails
    // below.
    String hierarchy = (String)selectedModel.getProperty("-10102");
    // saveData removes key -10102 and prepends its value to the name, which is why hierarchy is
    // read first and put back on every early return; otherwise a second OK would save the bare
    // name, e.g. "Ping" instead of "A~B~Ping".
    saveData();

    // check for duplicate action names within the same application feature.
    // Identify the entry to add/update - there may be cases in which the entry may have blank name

    String newActionName = (String)selectedModel.getProperty("CCT.NAME");
    String featureName = (String)selectedModel.getProperty("CCT.AFFINITIES");

    // The first list entry is the placeholder string, which the instanceof test skips.
    Enumeration enuActions = actionList.elements();
    while (true == enuActions.hasMoreElements()) {
      Object obj = enuActions.nextElement();
      if (obj instanceof ListElement) {
        PBasedModel actionModel = (PBasedModel)((ListElement)obj).getValue();

        // Compared by identity so the action being edited does not clash with itself; a new action
        // from createAction is not in the list at all.
        if (selectedModel != actionModel) {
          String currentActionName = (String)actionModel.getProperty("CCT.NAME");
          // A clash needs both an exact, case-sensitive match of the full stored name and an equal
          // affinity string.
          if (false == newActionName.equals(currentActionName))
            continue;

          String currentFeatureName = (String)actionModel.getProperty("CCT.AFFINITIES");
          if (true != featureName.equals(currentFeatureName))
            continue;

          String message = msgBundle.getString("ACTION_DUPNAME_TEXT");
          // The currently selected application is named in the message next to the rejected action
          // name.
          ListElement le = (ListElement)panelDataPool.getCurrentValue("-11029");
          String[] replacements = new String[] {newActionName, le.toString()};
          message = FixMessageFormat.format(message, replacements);
          String title = bundle.getString("TAKEACTION");
          JOptionPane.showMessageDialog((Component)getComponent(), message, title, JOptionPane.ERROR_MESSAGE);
          if (f.isTracing(classOf.Error))
            f.print("ERROR: the creation of the action with the same name for the same application was attempted. It is illegal, so the operation stopped. Action name: " + newActionName);
          if (hierarchy != null)
            selectedModel.putProperty("-10102", hierarchy);

          f.exit();
          return;
        }
      }
    }

    UIFeedbackMgr.setForegroundBusy((Component)getComponent(), true);
    // Component states are captured before everything is disabled so a failed save can restore
    // them exactly.
    Array states = JR_Utility.gatherComponentStates(getWindow());
    JR_Utility.setEnabled(getWindow(), false);
    putAction(selectedModel);
    boolean saved = saveActions();
    UIFeedbackMgr.setForegroundBusy((Component)getComponent(), false);

    // A failed save keeps the dialog open with the user's entries, as a rejected name does.
    if (!saved) {
      // saveActions has already shown the error and dropped changeList, so a retry sends only the
      // new entry.
      JR_Utility.restoreComponentStates(states);
      if (hierarchy != null)
        selectedModel.putProperty("-10102", hierarchy);

      f.exit();
      return;
    }

    editCancel(event);

    f.exit();
  }


  /**
   * Acts only when the event comes from the delete button; other contexts fall through and do
   * nothing.
   */
  public void editAction(EditEvent event) {

    Function f = unit.entry(entryOf.Public, "editAction(EditEvent)");

    if (event.getContext() == deleteButton) {

      UIFeedbackMgr.setForegroundBusy((Component)getComponent(), true);
      JR_Utility.setEnabled(getWindow(), false);

      // mark as deleted
      operation = OP_DELETE;
      // Panel values are saved first, so the deletion entry carries the model as currently edited.
      saveData();
      putAction(selectedModel);
      // The dialog closes whether or not the save succeeded; a failure has already been reported
      // by saveActions.
      saveActions();
      UIFeedbackMgr.setForegroundBusy((Component)getComponent(), false);
      editCancel(event);
    }

    f.exit();
  }

  /**
   * Shared final step of a successful OK and of delete as well as of cancel: end then close.
   */
  public void editCancel(EditEvent event) {

    Function f = unit.entry(entryOf.Public, "editCancel(EditEvent)");

    end();
    close();

    f.exit();
  }

  public void editHelp(EditEvent event) {

    Function f = unit.entry(entryOf.Public, "editHelp(EditEvent)");

    HelpManager.loadTopic("kfw.dialog.editaction", null);

    f.exit();
  }

  /**
   * Copies every field from the pool into selectedModel under its CCT property; the affinity field
   * must hold a ListElement, since getValue is called on it without a check.
   */
  private void saveData() {

    Function f = unit.entry(entryOf.Private, "saveData()");

    panel.getData();

    // Change name
    String actname = (String)panelDataPool.getCurrentValue("-1022");
    // Restore leading hierarchy if present.
    String hierarchy = (String)selectedModel.getProperty("-10102");
    // Rebuilds the full name, e.g. hierarchy "A~B~" and field "Ping" give "A~B~Ping"; the property
    // is removed so the prefix is added only once.
    if (hierarchy != null) {
      actname = hierarchy + actname;
      // Remove temporary hierarchy property now that the name is cooked.
      selectedModel.removeProperty("-10102");
    }
    selectedModel.putProperty("CCT.NAME", actname);

    // Description
    String actdesc = (String)panelDataPool.getCurrentValue("-1023");
    selectedModel.putProperty("CCT.DESC", actdesc);

    // Affinity
    ListElement actaf = (ListElement)panelDataPool.getCurrentValue("-11029");
    selectedModel.putProperty("CCT.AFFINITIES", actaf.getValue().toString());

    // Action type
    String actTypeValue = (String)panelDataPool.getCurrentValue("-11025");
    String actTypeKey = null;
    // The default type string from KFWi0004 means no prefix; any other type name is looked up in
    // actionTypeMap for its prefix.
    if ((actTypeValue != null) && (!actTypeValue.equals(bundle.getString("KFWi0004"))))
    {
      // find the selected action type in the map
      Enumeration prefixes = actionTypeMap.values(actTypeValue);
      if(prefixes.hasMoreElements())
         actTypeKey = (String)prefixes.nextElement();
    }
    // Action String
    String actcmd = (String)panelDataPool.getCurrentValue("-11000");
    // A typed type adds its prefix to the command, e.g. type mapped to "AB:" and command "run x"
    // store "AB:run x"; an unmapped name stores the command unchanged.
    if (actTypeKey != null) actcmd = actTypeKey + actcmd;
    selectedModel.putProperty("CCT.CMD", actcmd);

    f.exit();
  }

  /**
   * Perform cleanup of resources utilized by this dialog.
   */
  public void cleanup() {

    super.cleanup();

    if (panel != null) {
      panel.cleanup();
    }
    if (keyListener != null) {
      if (nameField != null)
        nameField.removeKeyListener(keyListener);
      if (actionField != null)
        actionField.removeKeyListener(keyListener);
    }
    if (insertSymbolButtonActionListener != null &&
        insertSymbolButton != null) {
        insertSymbolButton.removeActionListener(insertSymbolButtonActionListener);
    }
    if (affinityChangeListener != null && applComboBox != null) {
        applComboBox.removeActionListener(affinityChangeListener);
    }
    workspace = null;
    adapter = null;
    panel = null;
    selectedModel = null;
    nameField = null;
    typeComboBox = null;
    applComboBox = null;
    actionField = null;
    keyListener = null;
    insertSymbolButton = null;
    insertSymbolButtonActionListener = null;
    affinityChangeListener = null;
    panelDataPool = null;
    deleteButton = null;
    applArray = null;
  }

  /**
   * Enables button 1 only when both the name and the command have non-whitespace text; e.g. a name
   * of "  " keeps it disabled. The description is not checked.
   */
  private void syncOK() {
    boolean enable = false;
    String actname = (nameField!=null)  ? nameField.getText()   : null;
    String actcmd  = (actionField!=null)? actionField.getText() : null;
    if ((actname != null) && (actname.trim().length() > 0) &&
        (actcmd  != null) && (actcmd.trim().length()  > 0)) {
      enable = true;
    }

    buttonPanel.setEnabled(1, enable);
  }

  /**
   * Returns null when the serialized panel is missing; otherwise wires the named components and
   * starts the node-list request before the command-table request, both with the same workspace
   * affinity.
   */
  private CPanel loadPanel() {

    Function f = unit.entry(entryOf.Private, "loadPanel()");

    if ((panel = bundle.getPanel("panels/EditActionPanel.ser", false)) != null) {
      nameField = (FixedLengthTextField)panel.getComponent("nameField");
      applComboBox = (JComboBox)panel.getComponent("applComboBox");
      typeComboBox = (JComboBox)panel.getComponent("typeComboBox");
      actionField = (FixedLengthTextArea)panel.getComponent("actionField");
      insertSymbolButton = (JButton)panel.getComponent("insertSymbolButton");

      panelDataPool = new PBasedPanelDataPool();
      Object identifier = getWsAffinity();

      loadActionTypes(identifier);
      loadActions(identifier);
    }

    return (CPanel)f.exitFunction(panel);
  }

  /**
   * Starts the asynchronous command-table load; the busy state set here is cleared by
   * CommandTableLoadObserver or by the catch block.
   */
  private void loadActions(Object identifier) {

    Function f = unit.entry(entryOf.Private, "loadActions(Object)");

    // make the call to retrieve cmd table
    UIFeedbackMgr.setForegroundBusy((Component)getComponent(), true, true);
    try {
      PBasedRequest activity = (PBasedRequest)RequestFactory.makeRequest("COMMAND", 0, "COMMAND", CCT);
      // The affinity constraint is added unless the identifier is an empty Array or a blank
      // String; any other non-null type is passed as is.
      if (identifier != null) {
        boolean tst = false;
        if (identifier instanceof Array) {
          tst = ((Array)identifier).isEmpty();
        } else if (identifier instanceof String) {
          String t = identifier.toString().trim();
          tst = (t.length() == 0);
        }
        if (!tst) {
          activity.putConstraint("-1032", identifier);
        }
      }
      activity.execute((OperationObserver)new CommandTableLoadObserver(), 1);
    } catch (Exception e) {
      UIFeedbackMgr.setForegroundBusy((Component)getComponent(), false, true);
      if (f.isTracing(classOf.Error)) {
        f.print("EXCEPTION: Retrieving CCT definitions");
        f.print("EXCEPTION: " + e.toString());
      }
    }

    f.exit();
  }

  /**
   * Runs the rest of the dialog set-up once the command table arrives: list, selection prompt,
   * then panel fill.
   */
  private class CommandTableLoadObserver implements OperationObserver {
    public void operationCompleted(candle.fw.model.Operation activity) {
      Function f = unit.entry(entryOf.Public, "CommandTableLoadObserver.operationCompleted(Operation)");
      try {
        activity.removeOperationObserver();
        PBasedRequest request = (PBasedRequest)activity;
        PBasedTable table = (PBasedTable)request.getResult();
        actionList = buildActionList(table);
        selectedModel = promptForSelectedAction(table);
        initializeActionPanel(selectedModel);
      } catch (Exception e) {
        if (f.isTracing(classOf.Error)) {
          f.print("EXCEPTION: Loading or processing command table: " + e.toString());
        }
      } finally {
        UIFeedbackMgr.setForegroundBusy((Component)getComponent(), false, true);
        if (activity != null)
          ((PBasedRequest)activity).cleanup();
        JR_Utility.gc();
      }
      f.exit();
    }

    /**
     * Canceled and failed loads only clear the busy state and clean up, leaving selectedModel
     * null.
     */
    public void operationCanceled(candle.fw.model.Operation activity) {
      UIFeedbackMgr.setForegroundBusy((Component)getComponent(), false, true);
      if (activity != null)
        ((PBasedRequest)activity).cleanup();
    }

    public void operationFailed(candle.fw.model.Operation activity) {
      UIFeedbackMgr.setForegroundBusy((Component)getComponent(), false, true);
      if (activity != null)
        ((PBasedRequest)activity).cleanup();
    }

    public void operationStatus (candle.fw.model.Operation activity) {}
  }

  /**
   * Index 0 holds the KFWi0003 placeholder string; each row then becomes a ListElement pairing its
   * display name with a fresh model copy of the row properties.
   */
  private Vector buildActionList(PBasedTable table) {

    Function f = unit.entry(entryOf.Public, "buildActionList(PBasedTable)");

    Vector list = new Vector();
    list.addElement(bundle.getString("KFWi0003"));
    if (table != null) {
      int rc = table.getRowCount();
      for (int i = 0; i < rc; i++) {
        Object val = table.getRow(i);
        PBasedTable.Row rowModel = new PBasedTable.Row(table, (Sequence)val);
        PBasedModel action = new PBasedModel();
        action.setProperties(rowModel.getProperties());
        val = action.getProperty("CCT.NAME");
        val = NamedAttributeHelper.resolveText((String)val);
        // Display names show '~' as '.', e.g. "A~B~Ping" appears as "A.B.Ping"; the model keeps
        // the original name.
        list.addElement(new EditActionDialog.ListElement(new Pair(((String)val).replace('~', '.'), action)));
      }
    }

    return (Vector)f.exitFunction(list);
  }

  /**
   * Shows actionList with the placeholder preselected; the confirm dialog's return value is not
   * read, so the list selection alone decides the mode.
   */
  private PBasedModel promptForSelectedAction(PBasedTable table) {

    Function f = unit.entry(entryOf.Public, "promptForSelectedAction(PBasedTable)");

    PBasedModel model = null;
    JList mlist = new JList(actionList);
    mlist.setSelectedIndex(0);
    JScrollPane listPane = new JScrollPane(mlist);
    JOptionPane.showConfirmDialog((Component)getComponent(),
                                  listPane, bundle.getString("TA_SELECT_ACTION_TITLE"),
                                  JOptionPane.OK_CANCEL_OPTION,
                                  JOptionPane.PLAIN_MESSAGE);
    Object val = mlist.getSelectedValue();
    // Choosing a stored action means UPD; the placeholder or no selection means ADD, a new model
    // and a disabled delete button.
    if (val instanceof ListElement) {
      operation = OP_UPDATE;
      model = (PBasedModel)((ListElement)val).getValue();
    } else {
      operation = OP_ADD;
      // disable delete button for ADD
      deleteButton.setEnabled(false);
      model = createAction();
    }

    return (PBasedModel)f.exitFunction(model);
  }

  /**
   * Splits the stored values into panel fields and keeps what the fields do not show (name
   * hierarchy, unmatched command header) so saveData can rebuild the stored form.
   */
  private void initializeActionPanel(PBased model) {

    Function f = unit.entry(entryOf.Public, "initializeActionPanel(PBased)");

    PropertySet panelData = new PropertySet();
    if (model != null) {
      if (operation.equals(OP_ADD)) {
        setTitle(bundle.getString("KFWa0008"));
      } else if (operation.equals(OP_UPDATE)) {
        setTitle(bundle.getString("KFWa0007"));
      }
      Object val = model.getProperty("CCT.NAME");
      String actiontext = NamedAttributeHelper.resolveText((String)val);
      if (actiontext != null) {
        // Splits at the last '~', e.g. "A~B~Ping" stores "A~B~" under key -10102 and shows "Ping".
        int index = actiontext.lastIndexOf('~');
        if (index != -1) {
          String hierarchy = actiontext.substring(0,index+1);
          ((MutablePBased)model).putProperty("-10102", hierarchy);
          actiontext = actiontext.substring(index+1);
        }
        if (actiontext.length() > MAX_NAME_LENGTH) {
          actiontext = actiontext.substring(0, MAX_NAME_LENGTH);
        }
        panelDataPool.setInitialValue("-1022", actiontext);
      }
      val = model.getProperty("CCT.DESC");
      val = NamedAttributeHelper.resolveText((String)val);
      panelDataPool.setInitialValue("-1023", val);
      val = model.getProperty("CCT.AFFINITIES");
      String strval = (String)val; // to ensure string type
      String actfeature = "";
      // An affinity string that does not parse leaves the application field without an initial
      // value, as the exception is ignored.
      try {
        Affinity actaff = new Affinity(strval);
        actfeature = actaff.getApplicationName();
        panelDataPool.setInitialValue("-11029", new EditActionDialog.ListElement(new Pair(actfeature, (Object)actaff.systems())));
      } catch (Exception nf) {}

      val = model.getProperty("CCT.CMD");
      actiontext = (String)val;
      String actheader = null;
      // Splits at the first ':', e.g. "AB:run x" gives header "AB:" and command "run x".
      int index = actiontext.indexOf(':');
      if (index != -1) {
        // save type at begin up to : inclusive
        actheader = actiontext.substring(0, index+1);
        // remaining is the command
        actiontext = actiontext.substring(index+1);
      }

      String actType = null;
      if (actheader != null) {
        // the prefix tags the action as belonging to a plug-in
        Enumeration types = actionTypeMap.keys(actheader);
        if (types.hasMoreElements()) {
          actType = (String)types.nextElement();
        }
        // write the header back if nothing found
        else {
          actiontext = actheader + actiontext;
        }
      }
      if (actType == null) {
        actType=bundle.getString("KFWi0004");
      }
      panelDataPool.setInitialValue("-11025", actType);

      panelDataPool.setInitialValue("-11000", actiontext);
    }

    // Start the fill
    panel.setData(panelDataPool);

    // set focus to the name field
    nameField.requestFocus();
    // An existing action keeps its application, so only ADD leaves the application combo enabled.
    if (true == operation.equals(OP_UPDATE)) {
      // the application of an existing action cannot be changed
      applComboBox.setEnabled(false);
    }

    // sync the OK button now that the panel is fully populated.
    syncOK();

    f.exit();
  }

  /**
   * Starts the managed-systems request that feeds processNodeList; with no identifier the request
   * is made with an empty string and no constraint.
   */
  private void loadActionTypes(Object identifier) {

    Function f = unit.entry(entryOf.Private, "loadActionTypes(Object)");

    PBasedRequest request = null;
    Affinity affinity = null;

    UIFeedbackMgr.setForegroundBusy((Component)getComponent(), true, true);
    try {
      if (identifier == null) {
        request = (PBasedRequest)RequestFactory.makeRequest("MANAGEDSYSTEMS", 0, "-16601", "");
      } else {
        // make a request to retrieve nodes associated with a particular ws
        request = (PBasedRequest)RequestFactory.makeRequest("MANAGEDSYSTEMS", 0, "-16601", identifier);
        // The constraint is added only when the Affinity constructs without throwing; a parse
        // error lands in the catch and the request is never executed.
        if (identifier instanceof Array) {
          affinity = new Affinity((Array)identifier);
        } else {
          affinity = new Affinity((String)identifier);
        }
        // if the new Affinity is valid
        if (affinity != null) {
          request.putConstraint("-1032", identifier);
        }
      }
      request.execute((OperationObserver)new NodeListLoadObserver(), 1);
    } catch (Exception e) {
      UIFeedbackMgr.setForegroundBusy((Component)getComponent(), false, true);
      if (f.isTracing(classOf.Error))
        f.print("EXCEPTION: Retrieving Nodes : " + e);
    }

    f.exit();
  }

  /**
   * Hands the managed-systems result to processNodeList and manages busy state and request cleanup
   * the same way as CommandTableLoadObserver.
   */
  private class NodeListLoadObserver implements OperationObserver {
    public void operationCompleted(candle.fw.model.Operation activity) {
      Function f = unit.entry(entryOf.Public, "NodeListLoadObserver.operationCompleted(Operation)");
      try {
        activity.removeOperationObserver();
        PBased model = (PBased)((PBasedRequest)activity).getResult();
        if (model != null) {
          processNodeList(model);
        }
      } catch (Exception e) {
        if (f.isTracing(classOf.Error))
          f.print("EXCEPTION: Loading node list: " + e.toString());
        // Unlike the command-table observer, a processing error is rethrown after the finally
        // block has cleared the busy state.
        throw new FailedOperationException("Propagated node list load exception");
      } finally {
        UIFeedbackMgr.setForegroundBusy((Component)getComponent(), false, true);
        if (activity != null)
          ((PBasedRequest)activity).cleanup();
        JR_Utility.gc();
      }
      f.exit();
    }

    public void operationCanceled(candle.fw.model.Operation activity) {
      UIFeedbackMgr.setForegroundBusy((Component)getComponent(), false, true);
      if (activity != null)
        ((PBasedRequest)activity).cleanup();
    }

    public void operationFailed(candle.fw.model.Operation activity) {
      UIFeedbackMgr.setForegroundBusy((Component)getComponent(), false, true);
      if (activity != null)
        ((PBasedRequest)activity).cleanup();
    }

    public void operationStatus (candle.fw.model.Operation activity) {}
  }

  /**
   * Builds the application choices in applArray and the action types with their prefixes in
   * actionTypeMap from each node's affinity, then fills both combo boxes.
   */
  private void processNodeList(PBased model) {

    Function f = unit.entry(entryOf.Public, "processNodeList(PBased)");

    Sequence nodes = (Sequence)model.getProperty("-1043");
    if (nodes != null){
      Vector listTypes = new Vector();
      boolean firstType = true;
      for (Enumeration nodeEnum = nodes.elements(); nodeEnum.hasMoreElements(); ){
        Affinity affinity = null;
        PropertySet set = (PropertySet)nodeEnum.nextElement();
        try {
          Object identifier = set.getProperty("-1032");
          if (identifier instanceof Array) {
            affinity = new Affinity((Array)identifier);
          } else {
            affinity = new Affinity((String)identifier);
          }
        } catch (Exception e) {
          // A node whose affinity cannot be built is traced and skipped.
          if (f.isTracing(classOf.Error)) {
            f.print("EXCEPTION: Creating Affinity");
            f.print("EXCEPTION: " + e);
          }
        }
        if (affinity != null) {
          String affSymbol = Affinity.getAffinitySymbol(affinity);
          if (affSymbol != null) {
            // The default type entry is added at most once, at the first node that supports
            // feature 5 or whose systems equal those of AffinityHelper.getCMSAffinity.
            if ((firstType == true) && (affinity.isFeatureSupported(5) || affinity.systems().equals(AffinityHelper.getCMSAffinity().systems()))) {
              listTypes.addElement(bundle.getString("KFWi0004"));
              firstType = false;
            }
            String addName = affinity.systems().getApplicationName();
            EditActionDialog.ListElement element = new EditActionDialog.ListElement(new Pair(addName, affinity));
            // Duplicates are detected through ListElement.equals, which compares name and
            // affinity, so one name can appear with several affinities here.
            if (!applArray.contains(element)) {
              applArray.add(element);
            }
            if (affinity.isFeatureSupported(11) && ! listTypes.contains(addName)) {
              listTypes.addElement(addName);
              // prepare the mapping between application and two character prefix
              String aid = affinity.systems().getApplicationId();
              // the prefix is the second and third character of the application id, upper-cased
              String aprefix = aid.substring(1, 3).toUpperCase() + ":";
              actionTypeMap.add(addName, aprefix);
            }
          }
        }
      }
      if (applArray.isEmpty() != true) {
        // sort the array
        LessString pred = new LessString();
        // Sorted by LessString on each element's string form, which ListElement.toString makes the
        // application name.
        Sorting.sort(applArray, pred);

        Enumeration applEnum = applArray.elements();
        Vector uniqueAff = new Vector();
        while (true == applEnum.hasMoreElements()) {
          EditActionDialog.ListElement element = (EditActionDialog.ListElement)applEnum.nextElement();
          // Only the first element per application name reaches the combo box, so "Foo" with two
          // affinities shows once.
          if (!uniqueAff.contains(element.getKey())) {
            applComboBox.addItem(element);
            uniqueAff.add(element.getKey());
          }
        }
      }
      if (listTypes.isEmpty() != true) {
        for (Enumeration typeEnum = listTypes.elements(); typeEnum.hasMoreElements(); ){
          typeComboBox.addItem(typeEnum.nextElement());
        }
      }
    }

    f.exit();
  }

   /**
    * The key is "CNP_" plus the current time in milliseconds, e.g. "CNP_1000"; two actions created
    * within the same millisecond would share a key.
    */
   private PBasedModel createAction(){

    Function f = unit.entry(entryOf.Public, "createAction()");

    PBasedModel model = new PBasedModel();
    Long actUniqueTableKey = new Long(new Date().getTime());
    model.putProperty("CCT.KEY", "CNP_" + actUniqueTableKey.toString());
    model.putProperty("CCT.NAME", "");
    model.putProperty("CCT.VERSION", "");
    model.putProperty("CCT.ICON", "");
    model.putProperty("CCT.TABLES", "");
    model.putProperty("CCT.SECURITY", "");
    model.putProperty("CCT.DESC", "");
    model.putProperty("CCT.CMD", "");
    model.putProperty("CCT.RESERVED", "");
    String affinity = "";
    // Uses the first applArray entry, the first after sorting if the node list has been processed;
    // an empty array leaves the affinity blank.
    if (applArray.size() > 0) {
      EditActionDialog.ListElement element = (EditActionDialog.ListElement)applArray.at(0);
      affinity = element.getValue().toString();
    }
    model.putProperty("CCT.AFFINITIES", affinity);

    return (PBasedModel)f.exitFunction(model);
  }

  // whenever a new feature (application) is selected, the model will be updated with its affinity
  private void updateCurrentAffinity() {

    Function f = unit.entry(entryOf.Public, "void updateCurrentAffinity()");

    // Selection events can arrive before the command table has loaded, when there is no model yet.
    if (null == selectedModel) {
      if (f.isTracing(classOf.Error)) {
        f.print("The model is empty, nothing to update.");
        f.exit();
      }
      return;
    }
    EditActionDialog.ListElement element = (EditActionDialog.ListElement)applComboBox.getSelectedItem();

    // update the model with the new affinity
    selectedModel.putProperty("CCT.AFFINITIES", element.getValue().toString());

    f.exit();
  }

  /**
   * Opens a single-selection attribute dialog and inserts the chosen attribute into the command at
   * the caret as "&group.name".
   */
  private void insertSymbol() {

    Function f = unit.entry(entryOf.Public, "insertSymbol()");

    PBasedModel model = selectedModel;
    if (model != null) {
      // the current model holds the affinity
      String affStr = (String)model.getProperty("CCT.AFFINITIES");
      // An empty or missing affinity is replaced by a fixed default string before the attribute
      // dialog is opened.
      if (affStr == null || (affStr != null && affStr.length() == 0))
        affStr = "################################00000000000";

      Frame frame = WindowAdapter.getFrame((Container)getComponent());
      AttributeSelectionDialog dialog = new AttributeSelectionDialog(frame, affStr, null);
      dialog.setSingleSelectionMode();
      boolean bSet = false;
      // Group names are offered only when the adapter is a TableAdapter; they are the distinct
      // -16000 values of its table's columns, in column order.
      if (adapter instanceof TableAdapter) {
        TableAdapter ta = (TableAdapter)adapter;
        if (ta != null) {
          Array groupList = new Array();
          JTable myJTable = (JTable)ta.getComponent();
          TableModelAdapter myTableAdapter = (TableModelAdapter)myJTable.getModel();
          PBasedTable myPBasedTable = myTableAdapter.getTable();
          int colCount = myPBasedTable.getColumnCount();
          for (int i = 0; i < colCount; ++i) {
            Attribute attr = (Attribute)myPBasedTable.getColumn(i);
            Object val = attr.getProperty("-16000");
            String attrGroupName = (String)val;
            if (!groupList.contains(attrGroupName)) {
              groupList.add(attrGroupName);
            }
          }
          dialog.setGroupList(groupList);
          bSet = true;
          groupList.clear();
          groupList = null;
        }
      }
      // Without a table adapter the dialog is told to work without groups.
      if (false == bSet) {
        // No Group Projection List
        dialog.setGroups(false);
      }

      dialog.setModal(true);
      dialog.run();
      Vector v = dialog.getSelectedAttributes();
      if (v != null && !v.isEmpty()) {
        Attribute attribute = (Attribute)v.firstElement();
        if (attribute != null) {
          int pos = actionField.getCaretPosition();
          StringBuffer sb = new StringBuffer(actionField.getText());
          String att = new StringBuffer().append("&")
                                         .append((String)attribute.getProperty("-16000"))
                                         .append(".")
                                         .append((String)attribute.getProperty("-1022")).toString();
          if (att != null) {
            // E.g. "ping host" with caret 4 and attribute group "G", name "N" becomes "ping&G.N
            // host" with the caret moved to 8.
            sb.insert(pos, att);
            actionField.setText(sb.toString());
            int len = pos + att.length();
            actionField.setCaretPosition(len);
            actionField.requestFocus();
            syncOK();
          }
        }
      }
    }

    f.exit();
  }

  /**
   * Returns an Array affinity unchanged, or the systems string of a String affinity; returns null
   * without a workspace, navigator, selected model or value, or when parsing throws.
   */
  private Object getWsAffinity() {

    Function f = unit.entry(entryOf.Private, "getWsAffinity()");

    Object id = null;

    if (workspace != null) {
      try {
        Navigator navigator = CNPClientMgr.getNavigator(workspace.getAppContext());
        Object val = null;
        if (navigator != null) {
          PBasedModel baseModel = navigator.getSelectedModel();
          if (baseModel != null) {
            val = baseModel.getProperty("-1032");
          }
        }
        if (val != null) {
          if (val instanceof Array) {
            id = (Array)val;
          } else {
            id = (new Affinity((String)val)).systems().toString();
          }
        }
      } catch (Exception e) {
        if (f.isTracing(classOf.Error)) {
          f.print("EXCEPTION: Getting workspace affinity");
          f.print("EXCEPTION: " + e.toString());
        }
      }
    }

    return f.exitFunction(id);
  }

  /**
   * Appends one entry holding the operation code under -2030 and the model under -1000; nothing is
   * sent until saveActions.
   */
  private void putAction(PBased model) {

    Function f = unit.entry(entryOf.Public, "putAction(PBased)");

    if(changeList == null){
       changeList = new PBasedList();
    }
    PropertySet pset = new PropertySet(2);
    pset.putProperty("-2030", operation);
    pset.putProperty("-1000", model);
    changeList.pushBack(pset);

    f.exit();
  }

  /**
   * Sends the whole changeList in one blocking update request and returns true only if execute
   * does not throw.
   */
  private boolean saveActions() {

    Function f = unit.entry(entryOf.Private, "saveActions()");

    boolean saved = false;
    UIFeedbackMgr.setForegroundBusy((Component)getComponent(), true, true);
    PBasedRequest request = null;
    try {
      // This request blocks and does not use an observer; a failure is shown to the user, its
      // changes are dropped, and false tells the caller.
      request = (PBasedRequest)RequestFactory.makeRequest("COMMAND", 1, "COMMAND", CCT);
      request.setObject(changeList);
      request.execute();
      saved = true;
    } catch (Exception ex) {
      if (f.isTracing(classOf.Error)) {
        f.print("EXCEPTION: Saving changed CCT definitions: " + ex.toString());
        if (request != null) {
          f.print("PBasedRequest used: " + request.toString());
        }
      }
      // Dropping the list on failure keeps stale entries out of the next attempt.
      changeList = null;
      String message = FixMessageFormat.format(msgBundle.getString("OPERATION_FAILURE_TEXT"), new String[] {ex.getMessage()});
      JOptionPane.showMessageDialog((Component)getComponent(), message, bundle.getString("TAKEACTION"), JOptionPane.ERROR_MESSAGE);
    } finally {
      if(request != null)
        request.cleanup();
      request = null;
      UIFeedbackMgr.setForegroundBusy((Component)getComponent(), false, true);
    }

    return f.exitFunction(saved);
  }

  // internal class
  class ListElement {
    private transient Pair value;

    public ListElement(Pair val){
         this.value = val;
    }

    public String toString() {
       return (String)value.first;
    }

    public Object getKey(){
       return value.first;
    }

     public Object getValue(){
      return value.second;
    }

    /**
     * Equal when the wrapped pairs are equal through Pair.equals; used by applArray.contains in
     * processNodeList.
     */
    public boolean equals(Object object){
      if(object instanceof EditActionDialog.ListElement){
           Pair p = ((EditActionDialog.ListElement)object).value;
           return p.equals(value);
      }

      return false;
    }
  }


  /**
   * Maps a type name to its "XY:" command prefix; saveData looks up by name, initializeActionPanel
   * by prefix.
   */
  private transient HashMap actionTypeMap = new HashMap();
  /**
   * ListElements of application name and Affinity, collected and sorted by processNodeList and
   * read by createAction.
   */
  private transient Array applArray = new Array();
  private transient JButton deleteButton;
  /**
   * Index 0 is the placeholder string; the rest are ListElements of display name and action model,
   * built per command-table load.
   */
  private transient Vector actionList;

}
