package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PropertySet;
import candle.fw.pres.CNPClientMgr;
import candle.fw.pres.CollapseExpandEventNotifier;
import candle.fw.pres.Context;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.Navigator;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.SGraphContext;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.fw.resources.KfwImageBundle;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * A dialog class to show a list of Navigator items.
 * This dialog includes a NavigatorShowNavigatorListPanel inside.
 */
public class NavigatorShowNavigatorListDialog extends DialogAdapter implements KfwIds {
public final static String copyright = FW_Globals.IBMCopyright;

// Trace
private static Unit unit = null;
// Resource Bundles and Helper class
private static final Bundle bundle;
private static final ResourceBundle msgBundle;
private static final Bundle imageBundle;

// UI component member variables
private CPanel panel = null;
// Command button for invoking switching to the selected navigator item/view.
private transient JButton buttonSwitchTo = null;

// Data member variables
// The selected navigator item
private PBased navigatorItem = null;
// Selected navigator item view
private PBasedModel switchToView = null;
// Topology view from which Show Navigator List was invoked, if applicable
private PBased topologyItem = null;
// Flag indicating whether this dialog is invoked by navigator item property book editor.
private boolean isFromEditor = false;

// Waiting dialog
private JDialog plsWaitDialog = null;

private static final URL progressURL;

static {
   unit = new Unit("NavigatorShowNavigatorListDialog", "candle.fw.pres.dialogs", "1.0");

   bundle = KfwBundle.getBundle();
   msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");
   imageBundle = KfwImageBundle.getBundle();
   progressURL = KfwImageBundle.class.getResource("images/st48_processing_anim.gif");
}


/**
 * Constructor.
 * @param owner A java.awt.Container object.
 * @param navigatorItem A PBased object representing the navigator item.
 * @param topologyItem A PBased object representing the topology item.
 */
public NavigatorShowNavigatorListDialog(Container owner, PBased navigatorItem, PBased topologyItem) {
   this(owner, navigatorItem, false, topologyItem);
}


/**
 * Constructor
 */
public NavigatorShowNavigatorListDialog(Container owner, PBased navigatorItem, boolean isFromEditor, PBased topologyItem) {
   // The dialog is modal; the remaining constructor arguments are passed unchanged to
   // DialogAdapter.
   super(owner, true, 0, false);

   Function f = null;
   f = unit.entry(entryOf.Public, "NavigatorShowNavigatorListDialog(Container,boolean,PBasedList,Pair)");

   this.navigatorItem = navigatorItem;
   this.isFromEditor = isFromEditor;
   this.topologyItem = topologyItem;

   // Create the button panel
   EditButtonPanel buttonPanel = getButtonPanel();
   Array arrButtons = new Array();
   // Add switch to button
   buttonSwitchTo = new JButton(bundle.getString("SHOW_NAVIGATOR_SWITCH_TO_TEXT"));
   buttonSwitchTo.setMnemonic(bundle.getMnemonic("SHOW_NAVIGATOR_SWITCH_TO_MNEMONIC"));
   arrButtons.add(buttonSwitchTo);
   // Add cancel button
   arrButtons.add(new Integer(2));
   // Add the help button
   arrButtons.add(new Integer(8));
   buttonPanel.setButtonPanel(arrButtons);

   // navigatorItem must not be null; its "-1022" property supplies the text substituted into the
   // title.
   setTitle(KfwBundle.getBundle().getString("SHOW_NAVIGATOR_LIST_TITLE", NamedAttributeHelper.resolveText((String)navigatorItem.getProperty("-1022"))));
   setResizable(true);
   setModal(true);

   // load the panel
   panel = bundle.getPanel("panels/NavigatorShowNavigatorListPanel.ser", false);
   // If the serialized panel cannot be loaded, the dialog is left without content and is never
   // shown.
   if (panel != null) {
      if (!initialize(owner, panel)) {
          end();
      }
   }
   f.exit();
}


/**
 * initialize the contents of the this panel
 */
public boolean initialize(Container owner, CPanel dialogPanel) {
   Function f = null;
   f = unit.entry(entryOf.Public, "initialize(Container, CPanel)");

   // Create a wait dialog for progress feedback
   plsWaitDialog = new JDialog(getFrame(owner), false);
   JLabel lblProgress = new JLabel(bundle.getString("SHOW_NAVIGATOR_LIST_WAIT_TEXT"));
   lblProgress.setFont(new Font("SansSerif", Font.PLAIN, 12));
   lblProgress.setIcon(new ImageIcon(progressURL));
   JPanel waitPanel = new JPanel();
   waitPanel.setLayout(new BoxLayout(waitPanel, BoxLayout.Y_AXIS));
   waitPanel.setBorder(BorderFactory.createEmptyBorder(20, 6, 20, 6));
   waitPanel.add(Box.createVerticalGlue());
   waitPanel.add(lblProgress, BorderLayout.CENTER);
   waitPanel.add(Box.createVerticalGlue());
   plsWaitDialog.getContentPane().add(waitPanel);
   plsWaitDialog.setTitle(bundle.getString("SHOW_NAVIGATOR_LIST_WAIT_TITLE"));
   plsWaitDialog.pack();
   Dimension dDim = dialog.getToolkit().getScreenSize();
   Dimension d = getWindow().getSize();
   // The wait dialog is centered using this dialog's size rather than its own, so it is placed
   // relative to where this window would be centered.
   plsWaitDialog.setLocation(new Point((dDim.width - d.width) / 2, (dDim.height - d.height) / 2));
   plsWaitDialog.setVisible(true);
   setUIFeedback(plsWaitDialog, true);
   setUIFeedback(owner, true);

   // Initialize the panel in a separate thread
   // so the wait dialog to correctly show the progress
   new Thread() {
      public void run() {
         try {
            // Give a chance for paint to run.
            Thread.yield();
         }
         catch (Exception e) {}

         // invoke later so the wait dialog does not block
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               // setup the handler class and properties panel
               NavigatorShowNavigatorListPanelHandler pnlHndlr = (NavigatorShowNavigatorListPanelHandler)dialogPanel.getClassHandler();
               pnlHndlr.setDialog(NavigatorShowNavigatorListDialog.this);
               pnlHndlr.setData(null);

               // Set size of the dialog window
               getWindow().setSize(new Dimension(300, 500));

               getClientPane().add(dialogPanel, BorderLayout.CENTER);
               getWindow().pack();
               Dimension dlgDim = dialog.getToolkit().getScreenSize();
               dialog.setLocation((dlgDim.width - getWindow().getSize().width) / 2, (dlgDim.height - getWindow().getSize().height) / 2);

               setUIFeedback(plsWaitDialog, false);
               setUIFeedback(owner, false);
               plsWaitDialog.setVisible(false);
               plsWaitDialog.removeAll();
               // The busy state is cleared and the wait dialog discarded before the dialog is
               // shown, because setVisible on a modal dialog blocks until it closes.
               plsWaitDialog = null;

               // show the dialog when finished
               setVisible(true);
            }
         });
      }
   }.start();

   // True is returned right away, before the panel is built, so a false return never arises from
   // this method.
   return f.exitFunction(true);
}


////////////////////////////////////////////////////////////////////////
//  Overwrite some DialogAdapter functions to handle button panel actions
////////////////////////////////////////////////////////////////////////

/**
 * Returns the selected navigator item.
 * @return A PBased object.
 */
public PBased getNavigatorItem() {
   return navigatorItem;
}


/**
 * Returns the selected navigator item view.
 * @return A PBased object.
 */
public PBased getSwitchToView() {
   return switchToView;
}


/**
 * Returns a flag indicating whether this dialog is invoked from navigator item property book editor.
 */
public boolean getIsFromEditor() {
   return isFromEditor;
}


/**
 * Returns the topology view from which the Show Navigator List dialog was invoked.
 * @return A PBased object.
 */
public PBased getTopologyItem() {
   return topologyItem;
}


/**
 * Called with an action event so you can decide which button was pressed.
 */
public void editAction(EditEvent e) {
   unit.entry(entryOf.Public, "editAction(EditEvent)");
   // Only the Switch To button is handled here; cancel and help arrive through editCancel and
   // editHelp.
   if (e.getContext() == buttonSwitchTo) {
      doSwitchTo();
   }
}


/*
 * Opens the help topic corresponding to this dialog.
 */
public void editHelp(EditEvent e) {
   Function f = unit.entry(entryOf.Public, "editHelp(EditEvent)");
   // invoke the help browser to this topic
   HelpManager.loadTopic("kfw.dialog.navigatorshownavigatorlist", null);
   f.exit();
}


/**
 * Ends and closes the dialog.
 */
public void editCancel(EditEvent e) {
   Function f = unit.entry(entryOf.Public, "editCancel(EditEvent)");
   end();
   close();
   f.exit();
}


/**
 * Enable the switch to button.
 * @param enabled A boolean flag to control the enablement of the switch to button.
 */
public void enableSwitchTo(boolean enabled) {
   buttonSwitchTo.setEnabled(enabled);
}


/*
 * Perform the Switch To action.
 */
public void doSwitchTo() {
   final Function f = unit.entry(entryOf.Public, "doSwitchTo()");

   NavigatorShowNavigatorListPanelHandler nslHandler = (NavigatorShowNavigatorListPanelHandler)panel.getClassHandler();
   // Get the selected navigator.
   switchToView = nslHandler.getSelectedNavigatorView();
   // When opened from the property book editor, the chosen view is only recorded in switchToView
   // for the caller to read, and no navigation takes place.
   if (isFromEditor) {
      close();
   } else {

      // Retrieve the Navigator for this window
      Navigator navigator = CNPClientMgr.getNavigator(getCNPWindowName());
      SGraphContext navigatorContext = (SGraphContext)navigator.getCurrentContext();
      String navigatorItemID;
      String switchToViewID;
      // Set UI feedback
      UIFeedbackMgr.setForegroundBusy(getClientPane(), true, true, true);
      
      String currentViewID = (String)navigatorContext.getProperty("-1020", "");
      PropertySet currNavState = null;
      boolean useNewWindow = nslHandler.getOpenInNewWindow();

      switchToViewID = (String)switchToView.getProperty("-1020");
      // The navigator is switched only if the chosen view differs from the current one; otherwise
      // the existing context is reused.
      if (!switchToViewID.equals(currentViewID)) {
         if (useNewWindow) {
             currNavState = navigator.saveStateBeforeNavigatorSwitch();
         }
         synchronized(navigator) {
            try {
                navigatorContext = (SGraphContext)navigator.switchNavigator(switchToViewID, false);
                // The wait waits for a notify on the navigator, with a 10 second limit; if the
                // switch throws, busy feedback is cleared and the dialog stays open.
                navigator.wait(10000L);
            }
            catch (Exception ex) {
                if (f.isTracing(classOf.Error)) {
                    f.print("Warning: Exception caught during switch to Navigator id: " + switchToViewID);
                    f.print(ex, true);
                }
                UIFeedbackMgr.setForegroundBusy(getClientPane(), false, true, true);
                f.exit();
                return;
            }
         }
      }

      if (navigatorContext != null) {
         TreeAdapter adapt = (TreeAdapter)((PresentationAdapter)navigatorContext.getAdapters().nextElement());
         navigatorItemID = (String)navigatorItem.getProperty("-1020");    
         navigatorContext.expandBranchToNode(navigatorItemID);
         final MutablePBased selectedItem = navigatorContext.getNode(navigatorItemID);
         if (selectedItem == null) {
             if (f.isTracing(classOf.Error))
                f.print("Switch failed - could not retrieve node for selected navigator item: " + navigatorItemID);
             // Clear UI feedback
             UIFeedbackMgr.setForegroundBusy(getClientPane(), false, true, true);
             f.exit();
             return;
         }
         final JScrollPane jsp = adapt.getScrollPane();
         int scrollPosV = -1;
         int scrollPosH = -1;
         if (useNewWindow) {
            // For a new window, the selected node is flagged and the current scroll offsets are
            // recorded so they can be restored afterwards.
            selectedItem.putProperty("-2069a", Boolean.TRUE);
            scrollPosV = jsp.getVerticalScrollBar().getValue();
            scrollPosH = jsp.getHorizontalScrollBar().getValue();
         }
         // The context stops receiving collapse and expand events while the model is reset and the
         // node is selected, and is registered again afterwards.
         if (adapt instanceof CollapseExpandEventNotifier)
            ((CollapseExpandEventNotifier)adapt).removeCollapseExpandEventListener(navigatorContext);
         adapt.setModel(adapt.getModel(), true);
         adapt.selectObject(selectedItem, true);
         if (adapt instanceof CollapseExpandEventNotifier)
            ((CollapseExpandEventNotifier)adapt).addCollapseExpandEventListener(navigatorContext);

         if (useNewWindow) {
		       final PropertySet navStateCopy = currNavState;
		       final int vScroll  = scrollPosV;
		       final int hScroll = scrollPosH;
		       SwingUtilities.invokeLater(new Runnable() {
			        // This runs later on the event thread, after end and close have run, and
			        // restores the original window to its previous view, state and scroll offsets.
			        public void run() {
				        if (navStateCopy != null) {
					        // Switch the original window back to its previous navigator
                            Context context = null;
                            Navigator currentNav = null;					   				
                            synchronized(navigator) {  
                                try {							     
                                    context = navigator.switchNavigator(currentViewID, false);
                                    navigator.wait(10000L);
                                }
                                catch (Exception e) {
                                    if (f.isTracing(classOf.Error))
                                        f.print("Navigator restore in original window failed.");
                                }
					       }
					       if (context != null) {							     
						       // The saved state is restored only if the switch back produced a
						       // context.
						       navigator.restoreStateAfterNavigatorSwitch(navStateCopy);
                           }
			               currentNav = navigator;			   
                           // Clear UI feedback
                           UIFeedbackMgr.setForegroundBusy((Component)currentNav.getLayoutAdapter().getComponent(), false, true, true);
				        }
                        if (jsp != null) {
                           // A value of -1 means no offset was recorded, so the scroll bar is left
                           // as is.
                           if (vScroll >= 0) jsp.getVerticalScrollBar().setValue(vScroll);
                           if (hScroll >= 0) jsp.getHorizontalScrollBar().setValue(hScroll);
                        }
                        // Clear UI feedback
                        if (dialog != null) UIFeedbackMgr.setForegroundBusy(getClientPane(), false, true, true);
                     }
                 });
              }
      }
      // The dialog closes even if the navigator context is null and no node was selected.
      end();
      close();
   }
   f.exit();
}


/**
 * Set pane foreground busy status.
 * @param flag when true will put window and components into busy state.
 */
private void setUIFeedback(boolean flag) {
    setUIFeedback(getWindow(), flag);
}


private void setUIFeedback(Component comp, boolean flag) {
    // Unlike the direct calls in doSwitchTo, these calls pass false as the last flag.
    UIFeedbackMgr.setForegroundBusy(comp, flag, true, false);
}


/**
 * cleanup -- clean up this editor, remove listeners and handlers etc.
 */
public void cleanup() {
   Function f = null;
   f = unit.entry(entryOf.Public, "cleanup()");
   super.cleanup();

   panel = null;
   buttonSwitchTo = null;
   navigatorItem = null;
   switchToView = null;
   topologyItem = null;
   plsWaitDialog = null;
   f.exit();
}

}
