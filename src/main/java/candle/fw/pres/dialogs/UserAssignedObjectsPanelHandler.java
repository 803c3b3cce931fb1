package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedTree;
import candle.fw.pres.adapters.TreeAdapter;
import candle.kjr.swing.OrderedModel;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;

import java.util.Enumeration;

/**
 * Detail objects panel handler for monitoring user assignment
 */
public class UserAssignedObjectsPanelHandler extends AssignmentPanelHandler
        implements UserPanelHandler {
    private static final String IBMCopyright = FW_Globals.IBMCopyright;
    private static Unit unit;
    static {
        unit = new Unit("UserAssignedObjectsPanelHandler",
                "candle.fw.pres.dialogs", "1.0");
    }

    /**
     * Override setData so that the we can load the objects
     */
    public void setData(Object o) {
        // o is a PBasedPanelDataPool
        Function fcn = null;
        fcn = unit.entry(entryOf.Public, "setData(Object)");
        if (o instanceof PBasedPanelDataPool) {
            super.setData(o);
            // Both pool values are unboxed directly, so each must be present as a Boolean, or a
            // cast or null error follows.
            setModifyPermitted(((Boolean) dataPool.getInitialValue("-1036")).booleanValue());
            // Reloading happens only when the panel is already populated and the pool is flagged
            // as activated; new models drop the old contents before panelActivated loads them
            // again.
            if (((Boolean) dataPool.getInitialValue("IS_ACTIVATED")).booleanValue() && populated) {
                // We need to axe the current models and replace them with
                // new ones, so the data can be loaded again.
                populated = false;
                omAssigned = new OrderedModel(
                        new AssignmentPanelHandler.ObjectPredicate(), true);
                if (listAssigned != null) {
                    listAssigned.setModel(omAssigned);
                }
                omAvailable = new OrderedModel(
                        new AssignmentPanelHandler.ObjectPredicate(), true);
                if (listAvailable != null) {
                    listAvailable.setModel(omAvailable);
                }
                // Load the data
                panelActivated();
            }
            // remove the flag so that it won't reenter this logic
            dataPool.removeProperty("IS_ACTIVATED");
        }
        fcn.exit();
    }

    /**
     * Remove selected user from available list
     */
    public void removeFromAvailableModel() {
        super.removeFromAvailableModel();
        // Removes only the first entry whose user id matches; the search stops after one removal.
        String useridToFind = (String) dataPool.getInitialValue("SELECTED_USERID");
        Enumeration UserNames_Collection = null;
        // A tree takes precedence, and the list model is searched only when there is no tree.
        if (treeAvailable != null) { // Tree
            UserNames_Collection = treeAvailable.nodes();
            while (UserNames_Collection.hasMoreElements()) {
                PBased pdo = (PBased) UserNames_Collection.nextElement();
                // Every node must carry a user id, since equals is called on it without a null
                // check.
                String userid = (String) pdo.getProperty("-1020");
                if (userid.equals(useridToFind)) {
                    treeAvailable.removeNode(pdo);
                    return;
                }
            }
        } else {
            if (omAvailable != null) { // List
                UserNames_Collection = omAvailable.elements();
                while (UserNames_Collection.hasMoreElements()) {
                    PBased pdo = (PBased) UserNames_Collection.nextElement();
                    String userid = (String) pdo.getProperty("-1020");
                    if (userid.equals(useridToFind)) {
                        omAvailable.remove(pdo);
                        return;
                    }

                }
            }
        }
    }

    /**
     * Panel activated
     */
    public void panelActivated() {
        super.panelActivated();
        dataPool.setCurrentValue("-1058", bundle.getString("Ready_TEXT"));
    }

    /**
     * Panel deactivated
     */
    public void panelDeactivated() {
        super.panelDeactivated();
        // The dialog must be a UserAdministrationDialog, or this cast fails when the panel is
        // deactivated.
        UserAdministrationDialog dlg = ((UserAdministrationDialog) dialog);
        dlg.doTemporaryMembership();
    }

    /**
     * No objects are added by this handler.
     */
    protected void addObjects(OrderedModel collection,
            boolean isDescending, TreeAdapter adapter, PBasedTree root,
            Array inc, String layout, String namingProperty,
            String underRoot, boolean namedEntity, MutablePBased parentDAO,
            String entityName) {
        // nothing more to do here
    }

    /**
     * Gets sent the signal to block/restore mouse cursors
     */
    public void setBusy(boolean busy) {
        Function fcn = null;
        fcn = unit.entry(entryOf.Public, "setBusy(boolean)");
        // Forward the busy state to the dialog
        ((UserAdministrationDialog) dialog).setBusy(busy);
        fcn.exit();
    }

    /**
     * Model changed notification
     */
    protected void modelModified(boolean isModified) {
        Function fcn = null;
        fcn = unit.entry(entryOf.Public, "modelModified(boolean)");
        fcn.exit();
    }
}
