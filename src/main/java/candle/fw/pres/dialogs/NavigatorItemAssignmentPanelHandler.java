package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedTree;
import candle.fw.pres.adapters.TreeAdapter;
import candle.kjr.swing.OrderedModel;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * Handler class for the assignment panel for Navigator Item API maintenance.
 * This handler is responsible for driving the logic of the assignment panel
 * used by the Navigator Item API maintenance property book.
 */
public class NavigatorItemAssignmentPanelHandler extends AssignmentPanelHandler
   implements ActionListener {
   private final static String IBMCopyright = FW_Globals.IBMCopyright;
   // Trace
   private static Unit unit = null;

   // UI component member variables
   private JButton buttonAssignedProperties = null;

   static {
      unit = new Unit("NavigatorItemAssignmentPanelHandler",
                      "candle.fw.pres.dialogs",
                      "1.0");
   }


   /**
    * Handles the assigned properties button; other sources go to the superclass.
    */
   public void actionPerformed(ActionEvent e) {
      Function f = null;
      f = unit.entry(entryOf.Public, "actionPerformed(ActionEvent)");

      // The cast assumes every event routed here comes from a JButton; a non-button source throws
      // ClassCastException before the superclass is consulted.
      if ((JButton)e.getSource() == buttonAssignedProperties) {
         doAssignedProperties(e);
      } else {
         super.actionPerformed(e);
      }
      f.exit();
   }


   /**
    * Method that is run when assigned properties button is activated.
    * @param e A java.awt.event.ActionEvent object describing the event source and the property that has changed.
    */
   public void doAssignedProperties(ActionEvent e) {
      Function f = null;
      f = unit.entry(entryOf.Public, "doAssignedProperties(ActionEvent)");
      // The dialog field must be a NavigatorItemPropertiesDialog; the assigned properties dialog
      // is parented to its client pane and shares the same data pool.
      AssignmentAssignedPropertiesDialog dlg = new AssignmentAssignedPropertiesDialog(((NavigatorItemPropertiesDialog)dialog).getClientPane(), dataPool);
      // The button panel is refreshed only after this call returns, so any changes made in the
      // assigned properties dialog are reflected in its enablement.
      dlg.setVisible(true);

      ((NavigatorItemPropertiesDialog)dialog).updateButtonPanel();
      f.exit();
   }


   /**
    * Common handler function called after
    * the source class has built the view component.
    */
   public void afterPanelBuilt() {
      Function f = null;
      f = unit.entry(entryOf.Public, "afterPanelBuilt()");

      super.afterPanelBuilt();

      // The button is created only when showAssignedButtons is set; otherwise it stays null, which
      // enableTabComponents and modelModified check.
      if (showAssignedButtons) {
         // Assigned properties button
         buttonAssignedProperties = new JButton(new ImageIcon(imageBundle.getImage("ASSIGNED_PROPERTIES")));
         buttonAssignedProperties.setMargin(new Insets(0, 0, 0, 0));
         buttonAssignedProperties.setOpaque(false);
         buttonAssignedProperties.addActionListener(this);
         buttonAssignedProperties.setToolTipText(bundle.getString("ASSIGNED_PROPERTIES"));
         // The button starts disabled until the assigned list has at least one entry and
         // modification is permitted.
         buttonAssignedProperties.setEnabled(false);

         // Add an additional row for this button
         GridBagLayout gbl = (GridBagLayout)panelAssigned.getLayout();
         // These constraints are fetched and gridy changed on the returned object; since
         // GridBagLayout hands back a copy, the changed constraints are set back on the scroll
         // pane.
         GridBagConstraints gbc = gbl.getConstraints(scrollAssigned);
         gbc.gridy = 1;
         gbl.setConstraints(scrollAssigned, gbc);

         // The button goes in row 0, column 0, anchored to the right edge.
         gbc = new GridBagConstraints();
         gbc.gridx = 0;
         gbc.gridy = 0;
         gbc.anchor = GridBagConstraints.EAST;

         panelAssigned.add(buttonAssignedProperties, gbc);
      }
      f.exit();
   }


   /**
    * Method that performs the enabling and disabling of tab components
    */
   public void enableTabComponents() {
      Function f = null;
      f = unit.entry(entryOf.Public, "enableTabComponents()");
      super.enableTabComponents();
      // The button is enabled only when modification is permitted and the assigned list is
      // non-empty.
      if (buttonAssignedProperties != null)
         buttonAssignedProperties.setEnabled((modifyPermitted && omAssigned.getSize() >= 1));
      f.exit();
   }


   /**
    * Perform required actions whenever the master panel's data model
    * is modified.
    * @param modified is set when the modify button is pressed.
    */
   protected void modelModified(boolean modified) {
      Function f = null;
      f = unit.entry(entryOf.Public, "modelModified(boolean)");

      if (modified) {
         ((NavigatorItemPropertiesDialog) dialog).updateModelFromClient();

         // Unlike enableTabComponents, modifyPermitted is not checked here; a modification with
         // any assigned entry enables the button.
         if (buttonAssignedProperties != null)
            buttonAssignedProperties.setEnabled(omAssigned.getSize() >= 1);
      }
      ((NavigatorItemPropertiesDialog) dialog).updateButtonPanel();
      f.exit();
   }


   /**
    * Override this method to change how a MutablePBased object is added to the dataPool or used by subclasses
    *
    * @param mNew is set when the mNew button is pressed.
    * @param adapter adapt.
    * @param tree tree.
    * @param array array.
    * @param filter filter.
    * @param addToContainer add To Container.
    * @param addToModel add To Model.
    * @param updateOnly update Only.
    * @param thoseWithValues those With Values.
    * @param theseContainerTypes these ContainerTypes.
    */
   protected void addObjects(OrderedModel model, boolean mNew, TreeAdapter adapter, PBasedTree tree, Array array, String filter, String addToContainer, String addToModel, boolean updateOnly, MutablePBased thoseWithValues, String theseContainerTypes) {
      Function f = null;
      // All calls are forwarded to the dialog with omAssigned as the model, a null array and
      // updateOnly forced to true, regardless of the arguments passed in.
      f = unit.entry(entryOf.Public, "addObjects(OrderedModel,boolean,TreeAdapter,PBasedTree,String,String,String,boolean,MutablePBased,String)");
      ((NavigatorItemPropertiesDialog)dialog).addObjects(omAssigned, mNew, adapter, tree, null, filter, addToContainer, addToModel, true, thoseWithValues, theseContainerTypes);
      f.exit();
   }


   /**
    * Set busy handler can be overridden to achieve custom UI feedback during enablement logic.
    * @param isBusy when true indicates to SetBusy listeners elements of this component
    * should provide some visual feedback that process is working.
    */
   public void setBusy(boolean isBusy) {
      Function f = null;
      f = unit.entry(entryOf.Public, "setBusy(boolean)");
      ((NavigatorItemPropertiesDialog)dialog).setBusy(isBusy);
      f.exit();
   }
}
