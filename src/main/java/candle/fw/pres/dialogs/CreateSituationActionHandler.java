/*
 * Creates a situation from the current view. execute reads the adapter and workspace from the
 * context, gathers the situation-visible columns of the adapter's filtered model and of any chart
 * overlay, and passes them as the preselection of an attribute selection dialog. If the user picks
 * any attributes, it opens the situation properties dialog for them. In this class the array form
 * of isEnabled delegates only for a single object, and the single-object form returns false.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.Attribute;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.model.TimeSpanHelper;
import candle.fw.pres.ActionHandlerAdapter;
import candle.fw.pres.Adapter;
import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.JCChartAdapter;
import candle.fw.pres.adapters.TableAdapter;
import candle.kjr.resource.BundleManager;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;

import java.awt.Component;
import java.awt.Container;
import java.util.Hashtable;
import java.util.Vector;

public class CreateSituationActionHandler extends ActionHandlerAdapter {
  private static Unit unit = null;
  static {unit = new Unit("CreateSituationActionHandler", "candle.fw.pres.dialogs", "1.2");}
  public static final String copyright = FW_Globals.IBMCopyright;

  /**
   * isEnabled
   */
  public boolean isEnabled (Hashtable context, Object[] selection, Object[] data, int startIndex) {
    Function u = unit.entry(entryOf.Public, "isEnabled(Hashtable,Object[],Object[],int)");
    boolean res = false;
    // A selection of zero or several objects gives false without calling the single-object form;
    // the array must not be null.
    int length = selection.length;
    if (length == 1) res = isEnabled(context, selection[0], data);
    return u.exitFunction(res);
  }

  /**
   * isEnabled
   */
  public boolean isEnabled (Hashtable context, Object selection, Object[] data) {
    Function u = unit.entry(entryOf.Public, "isEnabled(Hashtable,Object,Object[])");
    return u.exitFunction(false);
  }

  /**
   * execute
   */
  public void execute (Hashtable context, Object selection, Object[] data) {
    Function u = unit.entry(entryOf.Public, "execute(Hashtable,Object,Object[])");
    // Nothing runs without a context and a selection, although the selection is not used beyond
    // this check.
    if (context != null && selection != null) {
      Adapter  adapter = (Adapter) context.get("-4301");
      PBasedModel model = (adapter != null ? adapter.getModel() : null);
      Workspace workspace = (Workspace) context.get("WORKSPACE");
      // Without a workspace the parent is null, and then both dialog methods show nothing.
      Component parentCmp = (workspace != null ? (Component) workspace.getParentContainer().getComponent() : null);
      Sequence columns = null;
      // ignore the table adapter
      if (adapter != null && !(adapter instanceof TableAdapter)) {
        // collect the columns of the filtered model that are visible for situations
        PBasedModel filteredModel = adapter.filterModel(model);
        // Only a filtered model that is a PBasedTable contributes columns; the list is created
        // only when the first visible attribute is found.
        Sequence evAttributes = (Sequence) ((filteredModel instanceof PBasedTable) ? ((PBasedTable) filteredModel).getColumns() : null);
        int attrCount = (evAttributes != null ? evAttributes.size() : 0);
        for (int i = 0; i < attrCount; i++) {
          Attribute attribute = (Attribute) evAttributes.at(i);
          if (attribute.isVisibleForSituations()) {
            if(columns == null) columns = new Array();
            columns.add(attribute);
          }
        }
        // add the columns of the overlay model
        if (adapter instanceof JCChartAdapter) {
          JCChartAdapter chartAdapter = (JCChartAdapter) adapter;
          if (chartAdapter.hasOverlay() && chartAdapter.getOverlayModel() != null) {
            PBasedTable overlayTable = (PBasedTable) chartAdapter.getOverlayModel();
            attrCount = overlayTable.getColumnCount();
            for (int i = 0; i < attrCount; i++) {
              Attribute attribute = (Attribute) overlayTable.getColumn(i);
              if (attribute.isVisibleForSituations()) {
                if(columns == null) columns = new Array();
                if(!columns.contains(attribute)) columns.add(attribute);
              }
            }
          }
        }
      }
      // The unfiltered model supplies the selectable items, while the gathered columns only
      // preselect them.
      Vector selectedItems = showAttributeSelectionDialog((Container) parentCmp, (PBasedTable) model, columns);
      if (selectedItems != null && selectedItems.size() > 0) {
        // The returned info is used only for tracing.
        SituationPropertiesDialog.SitInfo sitInfo = showCreateSituationDialog((Container) parentCmp, workspace, selectedItems);
        if (sitInfo == null && u.isTracing(classOf.Detail)) {
          u.print("skipping sit editor, sitInfo :" + sitInfo);
        }
      } else {
        if (u.isTracing(classOf.Detail)) {
          u.print("skipping sit editor, nothing was selected :" + selectedItems);
        }
      }
    }
    u.exit();
  }

  /**
   * Lets the user pick the attributes of the table; returns the selection.
   */
  private Vector showAttributeSelectionDialog(Container dialogParent, PBasedTable model, Sequence preSelected) {
    Function u = unit.entry(entryOf.Private, "showAttributeSelectionDialog()");
    Vector selectedItems = null;
    // Shows nothing and returns null unless a parent and a model with columns are given; without a
    // preselection nothing is preselected. The table's name and service type are read from column 0.
    if (dialogParent != null && model != null && model.getColumnCount() > 0) {
      Attribute table_sattr = (Attribute) model.getColumn(0);
      String table_name = (String) table_sattr.getProperty("-16000");
      String servType = (String) table_sattr.getProperty("-16004");
      if (table_name != null && table_name.length() > 0) {
        // get the table label
        StringBuffer buff = new StringBuffer("doc");
        buff.append(((String) table_sattr.getProperty("-16030", "")).toLowerCase()).append(":").append("TABLE.").append((String) table_sattr.getProperty("-16002", "")).append(".OBJECT");
        String table_label = (String) BundleManager.getString(buff.toString());
        if (table_label == null || table_label.length() <= 0 || table_label.equals(buff.toString())) {
          table_label = table_name;
        }
        Array groups = new Array();
        groups.add(new Pair(table_name, table_label));
        Attribute attribute = null;
        Array items = new Array();
        int num_items = model.getColumnCount();
        for (int i = 0; i < num_items; i++) {
          attribute = (Attribute) model.getColumn(i);
          // The column whose "-16003" property equals the time-span default column item is left
          // out of the choices.
          boolean isDefaultColumn = TimeSpanHelper.getDefaultColumnItem().equals((String) attribute.getProperty("-16003"));
          if (attribute.isVisibleForSituations() && !isDefaultColumn) {
            items.add(attribute);
          }
        }
        AttributeSelectionDialog selectionDlg = new AttributeSelectionDialog(dialogParent, servType, null, true);
        selectionDlg.setItemList(items);
        selectionDlg.setGroupList(groups, true);
        if (preSelected != null) selectionDlg.setSelectedAttributes(preSelected);
        // Up to 10 attributes can be chosen. The selection is read right after the modal dialog's
        // run returns, and then the dialog and both lists are released.
        selectionDlg.setNumberSelectable(10);
        selectionDlg.setModal(true);
        selectionDlg.run();
        selectedItems = selectionDlg.getSelectedAttributes();
        selectionDlg.cleanup();
        selectionDlg = null;
        groups.clear();
        items.clear();
      }
    }
    return (Vector) u.exitFunction(selectedItems);
  }

  /**
   * Opens the situation properties dialog for the selected attributes.
   */
  private SituationPropertiesDialog.SitInfo showCreateSituationDialog(Container parentCmp, Workspace workspace, Vector items) {
    Function u = unit.entry(entryOf.Private, "showCreateSituationDialog()");
    SituationPropertiesDialog.SitInfo sitInfo = null;
    if (parentCmp != null && workspace != null && items != null) {
      SituationPropertiesDialog editor = SituationPropertiesDialog.make(parentCmp, null, workspace);
      // create another info
      Attribute table_attribute = (Attribute) items.firstElement();
      String tableType = (String) table_attribute.getProperty("-16004");
      PropertySet emptyProperties = new PropertySet();
      emptyProperties.putProperty("-1032", tableType);
      emptyProperties.putProperty("-1021", "SITUATION");
      // The create-another flag is set before checkSituationName, which receives the table type
      // both directly and in the property set with the "SITUATION" entry.
      editor.setCreateAnotherInProgress(true);
      sitInfo = editor.checkSituationName(null, tableType, emptyProperties, false);
      editor.cleanup();
      editor = null;
    }
    return (SituationPropertiesDialog.SitInfo) u.exitFunction(sitInfo);
  }
}
