package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.fw.model.PropertySet;
import candle.fw.model.UserManager;
import candle.fw.pres.ActionHandlerAdapter;
import candle.fw.pres.ContextGroup;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.EventConsoleAdapter;
import candle.fw.pres.adapters.NavigatorGraphAdapter;
import candle.fw.pres.wizards.LinkWizard;
import candle.fw.pres.wizards.LinkWizardModel;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.awt.Component;
import java.awt.Container;
import java.util.Hashtable;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class LinkWizardActionHandler extends ActionHandlerAdapter
{
public static final String copyright = FW_Globals.IBMCopyright;

static Unit unit = null;
private static Bundle _bundle;
static {
    unit = new Unit("LinkWizardActionHandler", "candle.fw.pres.dialogs","1.12.1.1");
    _bundle = KfwBundle.getBundle();
}


public boolean isEnabled(Hashtable context, Object[] items, Object[] userInfo, int eventType)
{ 
   boolean stat = false; 
   // Enabled only for a single selected item; an empty or multi-item selection disables the
   // action.
   if (items.length == 1)
	   stat = isEnabled(context, items[0], userInfo);
   return stat;
}
    
public boolean isEnabled(Hashtable context, Object item, Object[] userInfo)
{
    boolean stat = false;
    PresentationAdapter adapter = (PresentationAdapter)context.get("-4301");
    if (adapter != null)
    {
       // In a navigator, the action is offered only for the object currently selected there. A
       // null item or an adapter that is not a navigator passes this check. Without an adapter
       // under "-4301" the action stays disabled.
       if (adapter.isNavigator()  && (item != null) && !item.equals(adapter.getSelectedObject()))
           stat = false;
       else  
           stat = true;
    }
    
    if (stat == true)
    {
      // Either admin or author workspace permission is enough; a user with neither cannot open the
      // wizard.
      boolean adminPriv = UserManager.getCurrentUser().isPermitted("KFW/WORKSPACE/*/ADMINMODE");
      boolean authorPriv = UserManager.getCurrentUser().isPermitted("KFW/WORKSPACE/*/AUTHORMODE");
      if (!adminPriv && !authorPriv)
         stat = false;        
    }
    return stat;
}
    
public void execute(Hashtable context, Object item, Object[] userInfo)
{
    // Assumes the context carries an adapter under "-4301", since adapter.getWorkspace() is called
    // with no null check. The region under "-4302" may be null, in which case no anchor is
    // updated.
    final PresentationAdapter adapter = (PresentationAdapter)context.get("-4301");
    final Workspace ws = adapter.getWorkspace();
    final String region = (String)context.get("-4302"); 
    final Component parentComponent = ((Component)ws.getParentContainer().getComponent());
    final ContextGroup ctxGroup = ws.getContextGroup();
    
    /*
     * Turn on the waiting cursor
     */
    UIFeedbackMgr.setForegroundBusy(parentComponent, true, false, false);

    /*
     * Pause the links
     */
    if (ctxGroup != null)
        ctxGroup.pauseAutoRefresh();
    
    /*
     * Pause auto refresh
     */
    ws.enableRefreshOptions(false);
    
    /*
     * Bring up the dialog box.
     */
    Container container = ((Container)ws.getParentContainer().getComponent());
    // The second argument makes the dialog modal, so setVisible blocks here until the user closes
    // it.
    final LinkWizard linkWizard = new LinkWizard(container, true, ws);
    linkWizard.setVisible(true);
    
    /*
     * If the window was committed, then launch a thread to perform the actions entered
     * in the dialog box and check the status.
     */
    if (linkWizard.wasCommitted() == true)
    {
        // Runs only after the modal wizard closes with a commit. The cursor, refresh options and
        // link pause set before the dialog stay in force until the invokeLater block at the end of
        // this task undoes them, so every path through run() must reach that block.
        Runnable commitTask = new Runnable()
        {
            public void run()
            {
                String msg = null;
                try
                {
                    // A LinkWizardException is turned into a message and processing continues. Any
                    // other exception ends the thread before the invokeLater block, leaving the
                    // cursor busy and refresh paused.
                    linkWizard.doCommitProcessing();
                }    
                catch (LinkWizard.LinkWizardException e)
                {
                    msg = e.getMessage();
                }
                
                /*
                 * Reload the links
                 */
                ws.reloadLinks();
                
                /*
                 * Regardless of the status returned from doCommitProcessing, create or remove
                 * the anchor as needed.
                 */
                updateLinkAnchors((LinkWizardModel)linkWizard.getModel(), adapter, region);
                
                /*
                 * SwingUtilities.invokeLater() is designed to perform operations that must be
                 * done in the event thread (such as updating the UIFeedbackMgr counters and
                 * status lines).  Work to be done outside of the event thread should be done
                 * within this thread.
                 */
                final String msg1 = msg;
                // The message is copied into the final msg1 because the inner class can only
                // capture final locals; msg itself is assigned in the catch.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        if (msg1 != null)
                        {
                             /*
                              * Display the error message
                              */
                             String title = _bundle.getString("KFWa0001");
                             JOptionPane.showMessageDialog(parentComponent, msg1, title, JOptionPane.ERROR_MESSAGE);
                        }
                    
                        /*
                         * Turn off the waiting cursor
                         */
                        UIFeedbackMgr.setForegroundBusy(parentComponent, false, false, false);
                
                        /*
                         * Resume auto refresh
                         */
                        ws.enableRefreshOptions(true);
            
                        /*
                         * Resume the links
                         */
                        if (ws.isAutoRefreshActive())
                            if (ctxGroup != null)
                                ctxGroup.resumeAutoRefresh();
                    }
                });
            }
        };
        
        /*
         * Note: We perform the commitTask outside of the event thread.
         */
        new Thread(commitTask).start();
    }
    else
    {
        /*
         * Turn off the waiting cursor
         */
        UIFeedbackMgr.setForegroundBusy(parentComponent, false, false, false);
    
        /*
         * Resume auto refresh
         */
        ws.enableRefreshOptions(true);
    
        /*
         * Resume the links
         */
        if (ws.isAutoRefreshActive())
            if (ctxGroup != null)
                ctxGroup.resumeAutoRefresh();
    }
}
/**
 *  Create a link anchor for the specified region. It will create the link anchor using
 * the presentationAdapter as the anchor for the linkAnchor
 *
 * @param   adapter     the presentation adapter for the linkAnchor
 * @param   region         the name of the link region
 *
 **/
private void createLinkAnchor(PresentationAdapter adapter, String region)
{
   Function function = unit.entry(entryOf.Private,"createLinkAnchor(PresentationAdapter, String)");

   // A null region leaves the adapter unchanged; only the trace entry and exit are recorded.
   if (region != null)  
   {
      PropertySet props = new PropertySet();
      // The new anchor copies property "-2079" from the first available link into "-10108". If no
      // link is available, the anchor is created without it.
      PBased sourceAnchor = adapter.getFirstAvailableLink(false);
      if (sourceAnchor  !=  null)
      {
          props.putProperty("-10108", sourceAnchor.getProperty("-2079"));
      }     
      props.putProperty("-3010", true);
      props.putProperty("-3011", true);
      adapter.putLinkAnchor(region, props, false);
   }

   function.exit();
}    

/**
 *  Removes the link anchor for the specified region from the presentationAdapter 
 *
 * @param   adapter    the presentationAdapter 
 * @param   region        the name of the link region
 *
 **/
private void removeLinkAnchor(PresentationAdapter adapter, String region)
{
   Function function = unit.entry(entryOf.Private,"removeLinkAnchor(PresentationAdapter, String)");

   if (region != null)
      adapter.removeLinkAnchor(region);

   function.exit();
}
    
    
/**
    Create or remove the link anchor depending on whether the user added / removed links in the workspace 
*/
    private void updateLinkAnchors(LinkWizardModel model, PresentationAdapter adapter, String region)
    {
	  // A null adapter or region skips all anchor work. The workspace links have still been
	  // reloaded by the caller.
	  if (adapter != null && region != null)
      {
	     PropertySet linkAnchor = ((PropertySet)adapter.getLinkAnchor(region));
	     // Task 0 only adds an anchor when the adapter now has a link available and has none yet.
	     // Task 2 only removes one when an anchor exists and the link count has dropped to zero.
	     // Any other task value changes nothing.
	     if (model.getTask() == 0)
	     { 
	        if (adapter.isAnyLinkAvailable(false) == true)
	        {      
	          adapter.getWorkspace().clearCurrentSelection(adapter);	        
		      if (linkAnchor == null)
		      {		
		          createLinkAnchor(adapter, region);

                  // After the anchor changes, the adapter's component is refreshed from its model.
                  // Navigator graph and event console adapters use their own update calls, and
                  // every other adapter is restored through the workspace context group.
                  if (adapter instanceof NavigatorGraphAdapter)
                     ((NavigatorGraphAdapter)adapter).updateComponentFromInternalModel(adapter.getModel());
                  else if (adapter instanceof EventConsoleAdapter)
                     ((EventConsoleAdapter)adapter).updateComponentFromModel(adapter.getModel());
                  else
	                 adapter.getWorkspace().getContextGroup().restoreModel(adapter.getContext(), adapter.getWorkspace().getModelContext(), 0);
	          }
	        }
	     }
	     else if (model.getTask() == 2)
	     {
		      // Unlike task 0, the selection is cleared on every remove task, even when no anchor
		      // is removed.
		      adapter.getWorkspace().clearCurrentSelection(adapter);
		      if (linkAnchor != null)
		      {
			    if (adapter.getLinkCount() == 0)
                {
	            removeLinkAnchor(adapter, region);
                    if (adapter instanceof NavigatorGraphAdapter)
                        ((NavigatorGraphAdapter)adapter).updateComponentFromInternalModel(adapter.getModel());
                    else if (adapter instanceof EventConsoleAdapter)
                        ((EventConsoleAdapter)adapter).updateComponentFromModel(adapter.getModel());
                    else
	                    adapter.getWorkspace().getContextGroup().restoreModel(adapter.getContext(), adapter.getWorkspace().getModelContext(), 0);
                }
		      }
	     }
      }
    }
}
