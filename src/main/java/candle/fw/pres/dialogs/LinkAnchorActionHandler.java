package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertyContextPool;
import candle.fw.model.PropertySet;
import candle.fw.pres.ActionHandlerAdapter;
import candle.fw.pres.Context;
import candle.fw.pres.ContextGroup;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.EventConsoleAdapter;
import candle.fw.pres.adapters.NavigatorGraphAdapter;
import candle.fw.pres.adapters.TableAdapter;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;

import java.awt.Component;
import java.awt.Container;
import java.util.Hashtable;

/**
 * Context menu action that opens the link anchor properties dialog for the current selection.
 */
public class LinkAnchorActionHandler extends ActionHandlerAdapter
{
	public static final String copyright = FW_Globals.IBMCopyright;

	//////////////////////////////////////////////////////////////////////
	/** This method is called when context menu options are to be enabled/disabled.
	 * The action is only enabled for a single selection.
	 * @param context the current context
	 * @param sel the current selection
	 * @param args arguments for enabling the selection
	 * @param actionId the id of the action
	 */
	public boolean isEnabled(Hashtable context, Object[] sel, Object[] args, int actionId)
	{
		boolean rc = false;
		
		// Any multi-selection or empty selection leaves the action disabled.
		if (1 == sel.length)
		{
			Object selection = sel[0];
			rc = isEnabled(context, selection, args);
		}
		
		return rc;
	}
	

	/**
	 * This function is invoked by the actual action when the option to enabled
	 * the action item is evaluated.  It perform a calultion to enable the item
	 * based on the curent selection
	 * @param context the Workspace that the action run in
	 * @param sel the actions current selection
	 * @param args for enabling the selection
	 * @return boolean if the selection item is enabled, otherwise false.
	 */
	public boolean isEnabled(Hashtable context, Object sel, Object[] args)
	{
		boolean rc = false;

		// The adapter is looked up under key "-4301"; when it is absent the action stays disabled.
		PresentationAdapter adapter = (PresentationAdapter)context.get("-4301");
		if (adapter != null)
		{

			// Only certain adapter and selection pairs qualify, e.g. a table adapter with a table
			// row.
			boolean isRightDataType = (adapter instanceof NavigatorGraphAdapter && sel instanceof PBasedModel)
					|| (adapter instanceof TableAdapter && sel instanceof PBasedTable.Row)
					|| (adapter instanceof EventConsoleAdapter && sel instanceof PBasedModel);

			boolean isRightType = false;

			if (sel instanceof PropertySet)
			{
				String type = ((PropertySet)sel).getType();
				// getType() is dereferenced directly, so a PropertySet here must have a non-null
				// type.
				isRightType = type.equals("kfw.LinkAnchor");
			}

			// a link anchor is always enabled, other data only if any link is available
			if (isRightType || (isRightDataType && adapter.isAnyLinkAvailable(false)))
			{
				rc = true;
			}
		}
		
		return rc;
	}
	

	public void execute(Hashtable context, Object sel, Object[] args)
	{		
		// Assumes the context holds a workspace; a missing one fails at the next line.
		Workspace workspace = (Workspace)context.get("WORKSPACE");
		PropertyContextPool pool = workspace.getModelContext();
		PresentationAdapter adapter = (PresentationAdapter)context.get("-4301");
		
		Component component = (Component)workspace.getParentContainer().getComponent();
		
		ContextGroup contextGroup = workspace.getContextGroup();
		// The context is captured before the dialog runs so the model can be restored to it
		// afterwards.
		Context ctx = adapter.getContext();
		
		// The busy cursor and the paused refresh are reversed at the end, so every exit path has
		// to undo them.
		UIFeedbackMgr.setForegroundBusy(component, true, false, false);
		// stop auto refresh while the dialog is open
		if (contextGroup != null)
			contextGroup.pauseAutoRefresh();
	
		workspace.enableRefreshOptions(false);
		
		Container parent = WindowAdapter.getFrame((Container)component);
		LinkAnchorPropertiesDialog dialog = new LinkAnchorPropertiesDialog(parent, 
								   bundle.getString("KFWa0005"), context);

		
		// run() is treated as blocking until the modal dialog closes, so the refresh below sees
		// the edited anchor.
		dialog.run();

		
		// This check comes too late to protect adapter.getContext() above, which already assumes a
		// non-null adapter.
		if (adapter != null)
		{
			if (adapter instanceof NavigatorGraphAdapter)
			{
				NavigatorGraphAdapter navigator = (NavigatorGraphAdapter)adapter;
				PBasedModel model = adapter.getModel();
				navigator.updateComponentFromInternalModel(model);

			}
			else
			{
				workspace.clearCurrentSelection(adapter);
				if (contextGroup != null)
					contextGroup.restoreModel(ctx, pool, 0);
			}
		}

		UIFeedbackMgr.setForegroundBusy(component, false, false, false);
	
		workspace.enableRefreshOptions(true);
		
		// Auto refresh resumes only when the workspace still reports it as active, so a user
		// setting that turned it off is kept.
		if (workspace.isAutoRefreshActive() && contextGroup != null)
			contextGroup.resumeAutoRefresh();
	}
	
	private static Bundle bundle = KfwBundle.getBundle();

}
