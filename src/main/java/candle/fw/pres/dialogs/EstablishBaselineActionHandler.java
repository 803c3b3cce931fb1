/*
 * Decides whether the baseline action applies to one selected row, and when run, collects the
 * attributes a baseline is built from. Both isEnabled overloads and execute read the adapter
 * stored under "-4301" and the workspace stored under "WORKSPACE" from the context hashtable, then
 * work out the adapter's master model, its context request and a parent frame. execute splits
 * columns into atomize and numeric attributes and shows a modal AttributeSelectionDialog seeded
 * with the numeric ones. If anything is picked, it packs the selection, atomize attributes,
 * workspace, node name, model and constraint into a PropertySet and passes that to
 * EstablishBaselineDialog. Every public method opens a trace Function from the shared static Unit
 * and closes it before returning.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.Attribute;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.model.TimeSpanHelper;
import candle.fw.model.UserManager;
import candle.fw.pres.ActionHandlerAdapter;
import candle.fw.pres.Adapter;
import candle.fw.pres.Context;
import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.CommonEventAdapter;
import candle.fw.pres.adapters.GaugeAdapter;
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

/**
 * Holds no instance fields; everything a call needs comes from the context hashtable, the target
 * and static helpers.
 */
public class EstablishBaselineActionHandler extends ActionHandlerAdapter {

    /**
     * Shared by all instances and set once in the static block; each method pairs unit.entry with
     * exitFunction or exit on every return path.
     */
    private static Unit unit = null;
    public static final String copyright = FW_Globals.IBMCopyright;

    static {
        unit = new Unit("EstablishBaselineActionHandler", "candle.fw.pres.dialogs", "1.10");
    }

    public EstablishBaselineActionHandler() {
        super();
    }

    /**
     * Enabled only when exactly one target is given; with zero or several targets it returns false
     * without reading the context, and with one it delegates to the single-target overload.
     */
    public boolean isEnabled(Hashtable context, Object[] targets, Object[] options, int calllingContext) {
        Adapter a = null;
        Function f = unit.entry(entryOf.Public, "isEnabled(Hashtable,Object[],Object[],int)");
        boolean enabled = false;
        if (targets.length == 1) {
            enabled = isEnabled(context, targets[0], options);
        }
        return f.exitFunction(enabled);
    }// isEnabled

    /**
     * Returns true only when context and target are non-null, the current user may view
     * situations, the request's "-2003" property is longer than one character, and the workspace
     * yields a parent frame. The master model must also be a PBasedTable with at least one column,
     * the adapter a table, chart or gauge adapter with a PBasedTable.Row target, and at least one
     * column numeric and visible for situations.
     */
    public boolean isEnabled(Hashtable context, Object target, Object[] options) {
        Adapter a = null;
        Function f = unit.entry(entryOf.Public, "isEnabled(Hashtable,Object,Object[])");
        boolean enabled = false;
        if ((context != null) && (target != null)) {
            // Is user authorized?
            if (UserManager.getCurrentUser().isPermitted("KFW/SITUATION/*/VIEW")) {
                a = (Adapter)context.get("-4301");
                PBasedModel masterModel = null;
                if (a != null) {
                    masterModel = a.getModel();
                }
                Workspace ws = (Workspace)context.get("WORKSPACE");
                Component parentFrame = null;
                if (ws != null) {
                    parentFrame = (Component)ws.getParentContainer().getComponent();
                }
                // Check situation type.
                Context mapContext = null;
                if (a != null) {
                    mapContext = a.getContext();
                }
                PBasedRequest r = null;
                if (mapContext != null) {
                    r = mapContext.getModelRequest();
                }
                String baseEntityType = null;
                if (r != null) {
                    baseEntityType = (String)r.getProperty("-2003");
                }
                // Check preconditions.
                boolean proceed = true;
                // The else-if chain stops at the first failed precondition; for example, a "-2003"
                // value of "X" (length 1) disables the action even when frame and model are
                // present.
                if ((baseEntityType == null) || (baseEntityType.length() <= 1)) {
                    proceed = false;
                } else if (parentFrame == null) {
                    proceed = false;
                } else if ((masterModel == null) || !(masterModel instanceof PBasedTable) || (((PBasedTable)masterModel).getColumnCount() <= 0)) {
                    proceed = false;
                }
                if (proceed) {
                    // A CommonEventAdapter is ruled out before the other adapter types are tested;
                    // any adapter type not listed here also leaves enabled false.
                    if (a instanceof CommonEventAdapter) {
                        enabled = false;
                    }else if (a instanceof TableAdapter && target instanceof PBasedTable.Row) {
                        enabled = true;
                    }else if (a instanceof JCChartAdapter && target instanceof PBasedTable.Row) {
                        enabled = true;
                    }else if (a instanceof GaugeAdapter && target instanceof PBasedTable.Row) {
                        enabled = true;
                    }
                    if (enabled) {
                        // There are values to build thresholds.
                        boolean haveNumeric = false;
                        // The cast holds because proceed already required masterModel to be a
                        // PBasedTable.
                        Sequence atts = ((PBasedTable)masterModel).getColumns();
                        int sz = 0;
                        Object attr = null;
                        if (atts != null) {
                            sz = atts.size();
                        }
                        // Scans columns until the first one that is an Attribute, matches
                        // EstablishBaselineHelper.NUMERIC_TYPES and is visible for situations;
                        // columns that are not Attributes are passed over.
                        for (int i = 0; i < sz; i++) {
                            if (haveNumeric) {
                                break;
                            }
                            attr = atts.at(i);
                            if ((attr instanceof Attribute) && ((Attribute)attr).isSupportedType  (EstablishBaselineHelper.NUMERIC_TYPES) && ((Attribute)attr).isVisibleForSituations()) {
                                haveNumeric = true;
                                break;
                            }
                        }
                        // With no qualifying numeric column there is nothing to build thresholds
                        // from, so a matching adapter and row still end up disabled.
                        enabled = haveNumeric;
                    }
                }
            }
        }
        return f.exitFunction(enabled);
    }// isEnabled

    /**
     * Runs attribute selection, then the baseline dialog. It does not repeat isEnabled's checks,
     * so it relies on the same conditions: a PBasedTable master model with at least one column and
     * a parent frame from the workspace.
     */
    public void execute(Hashtable context, Object target, Object[] options) {
        Adapter a = null;
        Function f = unit.entry(entryOf.Public, "execute(Hashtable,Object,Object[])");
        if ((context != null) && (target != null)) {
            a = (Adapter)context.get("-4301");
            PBasedModel masterModel = null;
            if (a != null) {
                masterModel = a.getModel();
            }
            Workspace ws = (Workspace)context.get("WORKSPACE");
            Component parentFrame = null;
            if (ws != null) {
                parentFrame = (Component)ws.getParentContainer().getComponent();
            }
            // Check situation type.
            Context mapContext = null;
            if (a != null) {
                mapContext = a.getContext();
            }
            PBasedRequest r = null;
            if (mapContext != null) {
                r = mapContext.getModelRequest();
            }
            Sequence baseEntityTypeInContext = null;
            if (r != null) {
                // The "-17007" constraint is not inspected here; it is only forwarded to the
                // baseline dialog when present.
                baseEntityTypeInContext = (Sequence)r.getConstraint("-17007");
            }
            Sequence atts = null;
            Sequence numericAttrs = null;
            Sequence atomizeAtts = null;
            // For any adapter other than a TableAdapter, the adapter's filtered model supplies the
            // initial selection. For a TableAdapter, numericAttrs stays null, and only the later
            // loop over the master model fills atomizeAtts.
            if (!(a instanceof TableAdapter)) {
                PBasedModel filteredModel = a.filterModel(masterModel);
                if (filteredModel instanceof PBasedTable) {
                    atts = ((PBasedTable)filteredModel).getColumns();
                }
                
                int sz = 0;
                Attribute attr = null;
                if (atts != null) {
                    sz = atts.size();
                }
                for (int i = 0; i < sz; i++) {
                    attr = (Attribute)atts.at(i);
                    // An atomize column goes only into atomizeAtts and is never also counted as
                    // numeric in this loop.
                    if (attr.hasAtomize()) {
                        if (atomizeAtts == null) {
                            atomizeAtts = new Array();
                        }
                        atomizeAtts.add(attr);
                    } else {
                        if (attr.isSupportedType  (EstablishBaselineHelper.NUMERIC_TYPES)) {
                            if (numericAttrs == null) {
                                numericAttrs = new Array();
                            }
                            numericAttrs.add(attr);
                        }
                    }
                }
                if (a instanceof JCChartAdapter) {
                    JCChartAdapter adapter = (JCChartAdapter)a;
                    // A chart overlay's numeric columns join the preselection; contains() keeps a
                    // column present in both models from being listed twice.
                    if (adapter.hasOverlay() && (adapter.getOverlayModel() != null)) {
                        PBasedTable overlayTable = adapter.getOverlayModel();
                        int sz_overlay = overlayTable.getColumnCount();
                        for ( int i=0 ; i< sz_overlay; i++) {
                            attr = (Attribute)overlayTable.getColumn(i);
                            if (attr.isSupportedType  (EstablishBaselineHelper.NUMERIC_TYPES)) {
                                if (numericAttrs == null) {
                                    numericAttrs = new Array();
                                }
                                if (!numericAttrs.contains(attr)) {
                                    numericAttrs.add(attr);
                                }
                            }
                        }
                    }
                }
            }// if not table

            PBasedTable model = (PBasedTable)masterModel;
            // Column 0 supplies the entity type, the "-16030" and "-16002" values for the bundle
            // key, and the "-16004" value given to the selection dialog and stored under "-1032".
            Attribute a_item = (Attribute)model.getColumn(0);
            String entityType = (String)a_item.getProperty("-16000");
            if ((entityType != null) && (entityType.length() > 0)) {
                String name = null;
                String text = null;
                // Builds "doc" + lowercased "-16030" + ":TABLE." + "-16002" + ".OBJECT"; for
                // example, "Abc" and "T1" give "docabc:TABLE.T1.OBJECT". Missing properties
                // default to "", giving "doc:TABLE..OBJECT".
                StringBuffer buff = new StringBuffer("doc");
                String propID = (String)a_item.getProperty("-16030", "");
                buff.append(propID.toLowerCase());
                buff.append(":");
                buff.append("TABLE");
                buff.append(".");
                String tableID = (String)a_item.getProperty("-16002", "");
                buff.append(tableID);
                buff.append(".");
                buff.append("OBJECT");
                text = BundleManager.getString(buff.toString());
                // Falls back to the raw entity type when the lookup returns null, an empty string,
                // or the key itself unchanged.
                if ((text == null) || (text.length() <= 0) || text.equals(buff.toString())) {
                    text = entityType; // Better than using resource bundle keys!
                }
                // The dialog gets a single group, pairing the entity type with its display text.
                Array groups = new Array();
                groups.add(new Pair(entityType, text));
                // Construct list of candidate attributes.
                Array items = new Array();
                int atts_sz = model.getColumnCount();
                // A column is offered only if it is numeric, visible for situations, not
                // atomize-only, and its "-16003" id differs from TimeSpanHelper's default column
                // item. Non-numeric atomize columns are added to atomizeAtts without duplicates.
                for (int i = 0; i < atts_sz; i++) {
                    Attribute attr = (Attribute)model.getColumn(i);
                    boolean omit = false;
                    String id = (String)attr.getProperty("-16003");
                    if (TimeSpanHelper.getDefaultColumnItem().equals(id)) {
                        omit = true;
                    }
                    boolean visibleForSituations = attr.isVisibleForSituations();
                    boolean isNumeric = attr.isSupportedType(EstablishBaselineHelper.NUMERIC_TYPES);
                    boolean showAggregates = false;
                    if (!isNumeric && attr.hasAtomize()) {
                        showAggregates = true;
                        if (atomizeAtts == null) {
                            atomizeAtts = new Array();
                            atomizeAtts.add(attr);
                        } else if (!atomizeAtts.contains(attr)) {
                            atomizeAtts.add(attr);
                        }
                    }
                    if (isNumeric && visibleForSituations
                        && !showAggregates && !omit) {
                        items.add(attr);
                    }
                }

                // Show Attribute Selection Dialog.
                AttributeSelectionDialog attrSelDlg = new AttributeSelectionDialog((Container)parentFrame, (String)a_item.getProperty("-16004"), null, true);
                attrSelDlg.setItemList(items);
                attrSelDlg.setGroupList(groups, true);
                attrSelDlg.setSelectedAttributes(numericAttrs);
                // At most ten attributes can be chosen in the selection dialog.
                attrSelDlg.setNumberSelectable(10);
                attrSelDlg.setModal(true);
                attrSelDlg.run();
                // The selection is read only after run returns from the modal dialog.
                Vector selected = attrSelDlg.getSelectedAttributes();
                int sz2 = 0;
                if (selected != null) {
                    sz2 = selected.size();
                }
                // A null or empty selection skips the baseline dialog and only prints a trace line
                // at detail level.
                if (sz2 > 0) {
                    int sz = 0;
                    if (atomizeAtts != null) {
                        sz = atomizeAtts.size();
                    }
                    // Atomize attributes are appended to the chosen ones so they reach the
                    // baseline dialog even though the user never picks them.
                    for (int i = 0; i < sz; i++) {
                        selected.add(atomizeAtts.at(i));
                    }
                    name = null;
                    int rows = model.getRowCount();
                    if (rows > 0) {
                        // Takes the node name from row 0 of the first column whose "-16003" id is
                        // "ORIGINNODE", stopping once name is non-null. With no rows or no such
                        // column, "NODE" is not stored.
                        for (int i = 0; (i < atts_sz) && (name == null); i++) {
                            Attribute attr = (Attribute)model.getColumn(i);
                            String id = (String)attr.getProperty("-16003");
                            if ("ORIGINNODE".equals(id)) {
                                name = (String)model.getCell(0, i);
                            }
                        }
                    }
                    // Execute Baseline Dialog.
                    MutablePBased storage = new PropertySet();
                    storage.putProperty("ATTRIBUTE_TYPE", selected);
                    storage.putProperty("WORKSPACE", ws);
                    storage.putProperty("-1032", a_item.getProperty("-16004"));
                    if (name != null) {
                        storage.putProperty("NODE", name);
                    }
                    if (model instanceof PBasedTable) {
                        storage.putProperty("-1000", model);
                    }
                    if (baseEntityTypeInContext != null) {
                        storage.putProperty("-17007", baseEntityTypeInContext);
                    }
                    EstablishBaselineDialog dlg = EstablishBaselineDialog.make((Container)parentFrame, storage, target);
                    // cleanup follows run so the baseline dialog's resources are released once it
                    // closes.
                    dlg.run();
                    dlg.cleanup();
                    dlg = null;
                } else {
                    if (f.isTracing(classOf.Detail)) {
                        f.print("skipping execution of baseline dialog, nothing was selected :" + selected);
                    }
                }

                // Runs on both branches, so the selection dialog is cleaned up and the lists
                // cleared whether or not the baseline dialog was shown.
                attrSelDlg.cleanup();
                groups.clear();
                items.clear();
                items = null;
                groups = null;
                attrSelDlg = null;
            }
        }// if context is not empty

        // Reached on every path, including a null context or target, so the trace entry is always
        // closed.
        f.exit();
    }// execute

}// EstablishBaselineActionHandler
