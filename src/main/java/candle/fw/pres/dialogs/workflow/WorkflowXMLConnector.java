package candle.fw.pres.dialogs.workflow;

import ilog.views.sdm.IlvSDMModel;
import ilog.views.sdm.model.IlvDefaultSDMLink;
import ilog.views.sdm.model.IlvDefaultSDMNode;
import ilog.views.sdm.swing.IlvSDMUndoManager;
import ilog.views.sdm.util.IlvXMLConnector;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;

// This class provides method specialization for IlvXMLConnector,
// to serialize out the model for read/write operations.
class WorkflowXMLConnector extends IlvXMLConnector {


    //---------------------------------------------------------------------------
    // Instance data
    //---------------------------------------------------------------------------
    protected WorkflowEditorPanelHandler    _handler;


    //---------------------------------------------------------------------------
    public WorkflowXMLConnector(WorkflowEditorPanelHandler handler) {
        super();
        _handler = handler;
    }


    //---------------------------------------------------------------------------
    protected void buildDOM(
        Document                orig,
        IlvSDMModel             model,
        Enumeration             objects)  {

        //
        // Prior to serialization, remove any Link objects whose
        // endpoints are both missing from the objects being serialized.
        // If we don't do this, the link in the model can't be reconstructed

        if (objects == null)
            return;

        // Store the nodes & links in a hashtable for easy retrieval
        Hashtable nodeTable = new Hashtable();

        // Add the Links to a vector so we can
        // scan them later for endpoint validity
        Vector linkListOfEnumeratedObjects = new Vector();

        // Only save the valid nodes.
        while (objects.hasMoreElements()) {
            // Links are checked first as nodes here, because IlvDefaultSDMLink is a subtype of
            // IlvDefaultSDMNode and is stored in nodeTable as well.
            Object o = objects.nextElement();
            if (o instanceof IlvDefaultSDMNode) {
                IlvDefaultSDMNode node = (IlvDefaultSDMNode)o;
                // Objects that are not SDM nodes are dropped from serialization altogether.
                nodeTable.put(node.getID(), node);
                if (node instanceof IlvDefaultSDMLink)
                    linkListOfEnumeratedObjects.addElement(node);
            }
        }

        //-----------------------------------------------------------------------
        // Weed out any links with neither endpoint present
        for (int i = 0; i < linkListOfEnumeratedObjects.size(); i++) {
            IlvDefaultSDMLink link =
                (IlvDefaultSDMLink)linkListOfEnumeratedObjects.elementAt(i);
            // getFrom() and getTo() must not return null here, or this throws.
            String fromID = link.getFrom().getID();
            String toID = link.getTo().getID();
            // A link is removed only when both endpoints are absent; a link with one endpoint
            // present is still written.
            if (!nodeTable.containsKey(fromID) && !nodeTable.containsKey(toID))
                nodeTable.remove(link.getID());
        }

        // Serialize only our knowingly valid nodes.
        super.buildDOM(orig, model, nodeTable.elements());
    }

    //---------------------------------------------------------------------------
    /** A pasted activity node is only added if the user completes its
     * activity parameters; dropped nodes are added as they are, and
     * activity nodes added by any other operation are rejected.
    **/
    protected void addObject(
        Object  anObject, 
        Object  parentIdKey) {

        boolean permitAdd = true;
        WorkflowPolicyModel model;


        // Assumes the model is wrapped in an UndoSDMModel whose filtered model is a
        // WorkflowPolicyModel; anything else throws ClassCastException.
        model = (WorkflowPolicyModel)((IlvSDMUndoManager.UndoSDMModel)
            getModel()).getFilteredModel();

        // For pasted activity nodes, prompt the user to fill in
        // additional activity parameters.
        if (anObject instanceof ActivityNodeBase) {

            ActivityNodeBase activityNode = (ActivityNodeBase)anObject;

            // Operation 2 is the paste case: the node is kept only if the user completes the
            // activity parameters.
            if (model.getOperationInProgress() == 2) {

                try {
                    // Show a busy cursor while prompting
                    _handler.setCursorBusy(true);
                    permitAdd = activityNode.promptForActivityParameters(
                        model,
                        false); // isEditMode
                } catch (Exception e) {
                    System.out.println("Unable to prompt for activity " +
                        "parameters for node type <" +
                        activityNode.getClass().getName() + ">: " +
                        e.toString());
                    permitAdd = false;
                } finally {
                    // Reset the cursor in finally so it does not stay busy if prompting throws.
                    _handler.setCursorBusy(false);
                }
            } else if (model.getOperationInProgress() == 1) {
                // do nothing
            } else {
                System.out.println("Unexpected operation in progress " +
                    ": not paste nor drop <" + model.getOperationInProgress() + ">");
                permitAdd = false;
            }
                
        }
        // Non-activity objects are always added.
        if (permitAdd) {
            super.addObject(anObject, parentIdKey);
        }
    }




}
