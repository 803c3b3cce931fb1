package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.MCSAttributeManager;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.ResImage;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.pres.adapters.TreeCellRendererAdapter;
import candle.fw.resources.KfwBundle;
import candle.kjr.help.HelpManager;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Colors;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The dialog that allows the user to select an event class.
 *
 * @version 1.3
 * @see candle.fw.pres.DialogAdapter
 * @see candle.fw.model.MCSAttributeManager
 */
public class EIFEventClassSelectionDialog extends DialogAdapter
{

   /*--------------------------------------------------
   |                                                  |
   | Constants                                        |
   |                                                  |
   ---------------------------------------------------*/

   public static final String IBMCopyright = FW_Globals.IBMCopyright;

   /*--------------------------------------------------
   |                                                  |
   | Class attributes                                 |
   |                                                  |
   ---------------------------------------------------*/

   static Unit unit = null;

   /*--------------------------------------------------
   |                                                  |
   | Instance attributes                              |
   |                                                  |
   ---------------------------------------------------*/

   JButton           OKButton    = null;
   JButton           CancelButton = null;

   
   JTree availableECTree;

   String            selectedEventClass;
   String            application;
   PBasedTable       tableRef;
   Component         myComponent;
   boolean           OKSelected  = false;

   private Bundle              bundle     = KfwBundle.getBundle();
   private ResourceBundle      msgBundle  = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");

    private PBasedTree          tree;
    private TreeAdapter         treeAdapt;    
    private boolean             initSelection = false;
    private String              baseEventClass;
    /**
     * Nodes whose "-1020" value matches one of these names are removed from the tree, with their
     * subtrees, by setGroups before it is displayed.
     */
    private String[]            forbiddenClasses = { "ITM_Generic" };

   /*--------------------------------------------------
   |                                                  |
   | Initializer blocks                               |
   |                                                  |
   ---------------------------------------------------*/

   static
   {
      unit = new Unit("MCSEventClassSelectionDialog", "candle.fw.pres.dialogs", "1.3");
   }

   /*--------------------------------------------------
   |                                                  |
   | Constructors and finalizers                      |
   |                                                  |
   ---------------------------------------------------*/

   
   /**
    * Creates the dialog.
    *
    */
   public EIFEventClassSelectionDialog(Container  itsOwner,
                                    JButton    button,
                                    String baseEventClass,
                                    String currentSelection)
   {
      super(itsOwner, true, 11, false);
      Function function = unit.entry(entryOf.Private, "EIFEventClassSelectionDialog(Container,JButton,String)");
      
      OKButton = getButtonPanel().getButton(1);
      // disable OK button until something is picked
      OKButton.setEnabled(false);
      
      // The current selection is stored before setGroups and layoutClientPane run, because
      // layoutClientPane passes this field to setCurrentSelection. Until the user picks a node,
      // getSelectedEventClass returns this value unchanged, even if no matching node was found.
      selectedEventClass = currentSelection;      
      this.baseEventClass = baseEventClass;
      // Must run before layoutClientPane, which reads treeAdapt.getComponent(); if the order is
      // reversed, treeAdapt is still null and the layout step fails.
      setGroups();
      
      try
      {

         this.setTitle(bundle.getString("KFWmcs04"));
         setResizable(true);

         layoutClientPane();

         // The window is packed before it is positioned, so the size used for centering below
         // reflects the laid-out contents.
         getWindow().pack();

         if(button != null)
         {
            // getLocationOnScreen requires the button to be showing on screen; otherwise it
            // throws, and the catch below only traces the error, leaving the default location.
            Point buttonloc  = button.getLocationOnScreen();
            Rectangle bounds = button.getBounds();

            // Display the window in a location near the combo button.
            buttonloc.y += bounds.height;

            // The dialog opens just below the button: its top edge is placed at the button's y
            // plus its height.
            dialog.setLocation(buttonloc);
         }
         else
         {
            Dimension screenSize = dialog.getToolkit().getScreenSize();

            // Center the dialog on the screen.
            dialog.setLocation((screenSize.width - getWindow().getSize().width) / 2, (screenSize.height - getWindow().getSize().height) / 2);
         }
      }
      catch (Exception e)
      {
         if(function.isTracing(classOf.Error))
            function.print("EXCEPTION: --> Error constructing EIFEventClassSelectionDialog: e: "+e.toString());
      }

      // availableECTree is null at this point if layoutClientPane threw before assigning it.
      myComponent = getInitialFocusComponent();
   }
   
   /**
    * Set the currently selected event class in the tree.
    *
    * @param  currentSelection name of the event class to select
    */
   public void setCurrentSelection(String currentSelection)
   {
      PBased               selectedNode = null;
      PropertySet          propSet = null;     // Property set used to actually locate node.
      Function function = unit.entry(entryOf.Public, "setCurrentSelection(PBasedModel)");
      
      if (currentSelection != null)
      { // initialize selection
         propSet = new PropertySet(1);
         propSet.putProperty("-1020",currentSelection);
         // The node is looked up by property "-1020" in the model held by the adapter, which is
         // the tree already trimmed by setGroups.
         selectedNode = ((PBasedTree) treeAdapt.getModel()).findFirstNode(propSet);

         if (selectedNode != null)
         {
            treeAdapt.selectObject(selectedNode, true);
            // OK is enabled only when the given name matches a node; a null name or a name with no
            // match leaves it disabled, as set in the constructor.
            OKButton.setEnabled(true);
         }
      }
      
      function.exit();
   }
   
   /**
    * set the groups to the tree.
    *
    */
   public void setGroups()
   {
      PBased               selectedNode = null;
      Object               rootNode = null;
      PropertySet          propSet = null;
      Function             function = unit.entry(entryOf.Public, "setGroups()");
      
      
      tree = MCSAttributeManager.getEventClassTree();
      
      // find base event class and remove all incoming edges to it
      propSet = new PropertySet(1);
      // If baseEventClass is null, the lookup runs with a null value; whether that matches
      // anything depends on findFirstNode.
      propSet.putProperty("-1020",baseEventClass);
      selectedNode = tree.findFirstNode(propSet);

      if (selectedNode != null)
      {
         rootNode = tree.getRootNode();
         // The base class node takes the root's place, so the dialog shows only the subtree under
         // the base class. If the base class is not found, the whole tree from getEventClassTree
         // is shown.
         tree.replaceNode(rootNode,selectedNode);
         // Incoming edges to the new root are dropped so it has no parent and is not shown again
         // as a child elsewhere in the tree.
         tree.removeAllIncomingEdges(selectedNode);
      }
      
      // Prevent some groups from being shown (those exist in pre-defined KBD event-classes
      // but need not be shown as options to other classes)
      for (int i = 0; i < forbiddenClasses.length; i++) {
          // The same one-entry PropertySet is reused, so each put replaces the "-1020" value used
          // by the previous lookup.
          propSet.putProperty("-1020",forbiddenClasses[i]);
          selectedNode = tree.findFirstNode(propSet);
          
          if (selectedNode != null) {
              // Only the first node whose name matches is removed; any further node with the same
              // name stays in the tree.
              tree.removeNode(selectedNode, true);
          }
      }
      
      treeAdapt = TreeAdapter.make();
      treeAdapt.setRenderer(new MCSTreeCellRenderer());
      treeAdapt.registerComponentListeners();
      treeAdapt.setModel(tree);
      treeAdapt.setPopupEnabled(false);
      treeAdapt.setPopupRequestIsActive(true);
      
      function.exit();

   }

   /**
    * Returns the component that should receive the focus
    *
    * @return the Component that should receive initial focus.
    */
   public Component getInitialFocusComponent()
   {
      return availableECTree;
   }

   /**
    * Calls the appropriate callback when the Edit--OK button is pressed.
    *
    * @param EditEvent Event object containing information about the event.
    */
   public void editOK(EditEvent evt)
   {
      Function function = unit.entry(entryOf.Public, "editOK(EditEvent)");

      OKSelected = true;
      // OKSelected is set before end() so code that reacts to the dialog closing already sees that
      // OK was chosen.
      end();
      if(treeAdapt != null) treeAdapt.setPopupRequestIsActive(false);
      
      function.exit();
   }

   /**
    * Calls the appropriate callback when the Edit--Cancel button is pressed.
    *
    * @param EditEvent Event object containing information about the event.
    */
   public void editCancel(EditEvent evt)
   {
      Function function = unit.entry(entryOf.Public, "editCancel(EditEvent)");

      if(treeAdapt != null) treeAdapt.setPopupRequestIsActive(false);
      OKSelected = false;
      end();

      function.exit();
   }

   /**
    * Called when ONLINEHELP Button clicked by the user on the Button panel
    *
    * @param EditEvent Event object containing information about the event.
    */
   public void editHelp(EditEvent evt)
   {
      Function function = unit.entry(entryOf.Public, "editHelp(EditEvent)");

      HelpManager.loadTopic("kfw.dialog.mcseventclassselection", null);
      if(treeAdapt != null) treeAdapt.setPopupRequestIsActive(false);
      
      function.exit();
   }

   /**
    * Returns whether or not the user selected the OK button.
    *
    * @return Whether or not OK was selected.
    */
   public final boolean OKSelected()
   {
      return OKSelected;
   }

   /**
    * Returns the selected event class.
    *
    * @return The selected event class, or an empty string if none.
    */
   public final String getSelectedEventClass()
   {
       // Never returns null; callers get an empty string when no class was set or selected.
       if(selectedEventClass != null)
       {
           return selectedEventClass;
       }

       return new String();
   }

   /**
    * Cleans up references within this object.  This object can then be
    * safely ignored until it is collected by the garbage collector.
    */
   public void cleanup()
   {
      Function function = unit.entry(entryOf.Public, "cleanup()");

      // The window is hidden and closed only while a component still exists, so calling cleanup a
      // second time skips that part.
      if(getComponent() != null)
      {
         setVisible(false);
         close();

         super.cleanup();
      }
      if(treeAdapt != null) treeAdapt.setPopupRequestIsActive(false);
      
      function.exit();
   }

   public void finalize()
   {
      if(availableECTree != null)
      {
         availableECTree.removeAll();
         availableECTree = null;
      }

      myComponent = null;
      if(treeAdapt != null) treeAdapt.setPopupRequestIsActive(false);
      try
      {
         
         // Any Throwable from the superclass finalizer is ignored so finalization cannot fail
         // here.
         super.finalize();
      }
      catch (Throwable e) {}
   }

   /*--------------------------------------------------
   |                                                  |
   | Private methods                                  |
   |                                                  |
   ---------------------------------------------------*/

   /**
    * This method is a convenience method that arranges and adds
    * the dialog's GUI components to its client pane.
    */
   private void layoutClientPane()
   {
      JPanel       ecSubPanel;
      JPanel       ecPane;
      JScrollPane  ecScroller;
      Function function = unit.entry(entryOf.Private, "layoutClientPane()");

      Font pTitleFont  = new Font("Dialog", Font.PLAIN, 12);
      Dimension treeScrollerSize = new Dimension(240,202);

      ecSubPanel  = new JPanel(new GridBagLayout());

      ecSubPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle.getString("KFWmcs05"), TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION, pTitleFont, Colors.borderTextForeground()));

      availableECTree = (JTree) treeAdapt.getComponent();
      ecScroller = new JScrollPane(availableECTree);
      ecScroller.setBorder(BorderFactory.createLoweredBevelBorder());
      ecScroller.setMinimumSize(treeScrollerSize);
      ecScroller.setPreferredSize(treeScrollerSize);
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.fill = GridBagConstraints.BOTH;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.weightx = 1.0;
      gbc.weighty = 1.0;
      ecSubPanel.add(ecScroller, gbc);

      availableECTree.setName("ATTRGROUP");
      availableECTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
      
      // list the current selection
      setCurrentSelection(selectedEventClass);

      // The listener is added after the initial call to setCurrentSelection. Whether that
      // programmatic selection also reached processTreeSelection therefore does not matter: the
      // constructor has already stored selectedEventClass and OK was enabled directly.
      availableECTree.addTreeSelectionListener(new TreeSelectionListener()
      {
         public void valueChanged(TreeSelectionEvent e)
         {
            Object source = e.getSource();
            if(source instanceof JComponent)
            {
                JComponent target = (JComponent)source;
                // Repaints the visible part of the tree at once so the selection highlight shows
                // before processTreeSelection runs.
                target.paintImmediately(target.getVisibleRect());
            }
            
            processTreeSelection();
         }
      });

      // --- Add class panel to this dialog

      ecPane = getClientPane();
      ecPane.setLayout(new GridBagLayout());
      ecPane.setBorder(BorderFactory.createEmptyBorder());

      GridBagConstraints panelConstraints = new GridBagConstraints();

      panelConstraints.fill         = GridBagConstraints.BOTH;
      panelConstraints.weightx      = 1.0;
      panelConstraints.weighty      = 1.0;
      panelConstraints.anchor       = GridBagConstraints.NORTHWEST;
      panelConstraints.insets       = new Insets(4, 4, 0, 4);

      ecPane.add(ecSubPanel, panelConstraints);

      function.exit();
   }

   protected void processTreeSelection()
   {
      // update the OK button state if necessary
      TreePath[] selectedPaths = availableECTree.getSelectionPaths();
      if (selectedPaths != null && selectedPaths.length == 1)
      {
         // Every node in the tree is assumed to be a PBasedModel; any other node type throws
         // ClassCastException here inside the selection listener.
         PBasedModel propSel = (PBasedModel) selectedPaths[0].getLastPathComponent();
         Object objString = propSel.getProperty("-1022");
         // The value comes from property "-1022", while setCurrentSelection and setGroups search
         // by "-1020", so the stored name may differ from the key used to preselect a node on a
         // later open.
         selectedEventClass = (String)objString;
         OKButton.setEnabled(true);
      }
      else
      {
         OKButton.setEnabled(false);
      }
   }

   /*--------------------------------------------------
   |                                                  |
   | Inner Classes                                    |
   |                                                  |
   ---------------------------------------------------*/
   public class MCSTreeCellRenderer extends TreeCellRendererAdapter
   {

       /**
        * getTreeCellRenderComponent is the real method that decides how
        * each tree leaf is rendered. This can be changed for the individual
        * nodes draw code is decoupled from the advertised selection based state.
        * that way the single node knows about the selection behavior and can render
        * the appropriate looks. Care should be exercised if this method is changed
        * to return the colors to the default values appropriately.
        * @see javax.swing.tree.DefaultTreeCellRenderer
        */
       public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leat, int row, boolean hasFocus)
       {
           Function function = unit.entry(entryOf.NoTrace, "getTreeCellRendererComponent(JTree,Object,boolean,boolean." +
                                     "boolean,int,boolean)");

           JLabel label = (JLabel) super.getTreeCellRendererComponent(tree,
                                                                      value,
                                                                      selected,
                                                                      expanded,
                                                                      leat,
                                                                      row,
                                                                      hasFocus);
           label.setFont(tree.getFont());
           // Nodes that are not PBased keep the text set by the superclass renderer and get only
           // the default icon.
           if(!(value instanceof PBased))
           {
               label.setIcon(assignDefaultIcon(leat, expanded));
               return (Component) function.exitFunction(this);
           }
           else
           {
              label.setIcon(assignClassIcon(leat, expanded));
           }

           PBased propertyset_selected = (PBased) value;
           Object objString = propertyset_selected.getProperty("-1022");
           String englishString = (String)objString;
           label.setText(englishString);

           // A node without property "-1034" is treated as an active group.
           Object actGroup = propertyset_selected.getProperty("-1034", new Boolean(true));
           boolean isActiveGroup = ((Boolean)actGroup).booleanValue();

           if(selected)
           {
              setForeground(defaultRenderer.getTextSelectionColor());
              setBackground(defaultRenderer.getBackgroundSelectionColor());

              if(isActiveGroup)
              {
                 label.setBackground(defaultRenderer.getBackgroundSelectionColor());
              }
              else
              {
                 // For a selected but inactive group, the text selection colour is used as the
                 // background to mark it differently from active groups.
                 label.setBackground(defaultRenderer.getTextSelectionColor());
              }
           }
           else
           {
              label.setBackground(defaultRenderer.getBackgroundNonSelectionColor());
              label.setForeground(defaultRenderer.getTextNonSelectionColor());
           }

           return label;
       }
       
       private Icon assignClassIcon(boolean leaf, boolean expanded)
       {
           Icon icon2;

           try
           {
               if (leaf) {
                   // Leaves use the channel adapter icon. If any image cannot be loaded, the
                   // default icon set is used instead.
                   icon2 = new ImageIcon(ResImage.getImage("CHANNEL_ADAPTER_ICON"));
               }
               else if (expanded) {
                       icon2 = new ImageIcon(ResImage.getImage("TREEOPEN"));
                     }
                     else {
                             icon2 = new ImageIcon(ResImage.getImage("TREECLOSED"));
                          }
            }
            catch (Exception eimg)
            {
                icon2 = assignDefaultIcon(leaf, expanded);
            }
         return icon2;

       }
       
       /**
        * There is no fallback here; an exception from ResImage goes to the caller. When
        * assignClassIcon calls this from its catch block, that exception is not caught.
        */
       private Icon assignDefaultIcon(boolean leaf, boolean expanded)
       {
           ImageIcon icon2;
           
           if (leaf)
           {
              icon2 = new ImageIcon(ResImage.getImage("TREELEAF"));
           }
           else if (expanded)
           {
              icon2 = new ImageIcon(ResImage.getImage("TREEOPEN"));
           }
           else
           {
              icon2 = new ImageIcon(ResImage.getImage("TREECLOSED"));
           }
           
           return icon2;

       }
   }

}
