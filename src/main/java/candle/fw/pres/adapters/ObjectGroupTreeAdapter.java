package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.ObjectGroup;
import candle.fw.model.PBasedModel;
import candle.fw.model.PropertySet;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionDispatcher;
import candle.fw.pres.Adapter;
import candle.fw.pres.AdapterInputEvent;
import candle.fw.pres.MenuDefinition;
import candle.fw.pres.ObjectTypeMgr;
import candle.fw.pres.dialogs.ObjectGroupDialog;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

import java.awt.Image;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

//**************************************************************************
//	Background:
//	-----------
//	Basic tree adapter for object groups.

/**
 * Class ObjectGroupTreeAdapter - This is the basic tree adapter for 
 * use when displaying an object group. 
 */
public class ObjectGroupTreeAdapter extends AssignmentTreeAdapter
{
	public static final String copyright = 
		FW_Globals.IBMCopyright;
	static Unit unit = null;
	static
	{
		unit = new Unit("ObjectGroupTreeAdapter", "candle.fw.pres.adapters", "1.7");
	}
	private ToolBarAdapter tba = null;
	private ActionDispatcher tbaDispatcher = new ActionDispatcher();

	/**
	 * Constructor.
	 */
	public ObjectGroupTreeAdapter(AssignmentTreeAdapterRenderer atar,
								Adapter rootNode)
	{
		super(atar, rootNode);
		tbaDispatcher.addListener(this);
	}

	/*
	 *  Enables the tool bar actions that apply to the current selections.
	 */
	public void enableToolBarActionsRequested(MouseEvent mEvent)
	{
		Function fn = unit.entry(entryOf.Public, "enableToolBarActionsRequested(MouseEvent)");
		int index = 0;
		PBasedModel[] selections = getSelections(mEvent);
		Array popupActions = ObjectTypeMgr.getObjectActions(getActionContext(), selections);
		// Precondition: buildToolBar must have run first, since tba starts as null and is only
		// assigned there.
		for (Enumeration e = tba.getActions(); e.hasMoreElements();)
		{
			boolean enableTestResult = false;
			ActionAdapter ca = (ActionAdapter)e.nextElement();
			String actionName = (String)((PropertySet)((Pair)ca.getObject()).first).
					getProperty("-1020");
			// With no popup actions at all, every tool bar action is disabled.
			if (popupActions != null)
			{
				for (int i = 0; i < popupActions.size(); i++)
				{
					PropertySet actionPS = (PropertySet)popupActions.at(i);
					if (((String)(((PropertySet)popupActions.at(i)).
						getProperty("-1020"))).equals(actionName))
					{
						enableTestResult = true;
						popupActions.remove(i);
						break;
					}
				}
				ca.setEnabled(enableTestResult);
			}
			else
			{
				ca.setEnabled(false);
			}
		}
		fn.exit();
	}

	/*
	 * Builds and returns the full tool bar for this provider.
	 *
	 * Note: class cast exception is possible if a tool bar adapter 
	 * does not contain a JToolBar.
	 */
	public ToolBarAdapter buildToolBar()
	{
		Function fn = unit.entry(entryOf.Public, "buildToolBar()");
		tba = new ToolBarAdapter();
		// Make the toolbar have a border around all.
		((JToolBar)tba.getComponent()).setBorderPainted(true);

		// Build the command list and assign a number to each.
		ObjectGroup[] newCtx = new ObjectGroup[1];
		// Actions are looked up against a single empty ObjectGroup, so the tool bar holds every
		// action offered for the group type rather than for a particular selection.
		newCtx[0] = new ObjectGroup();
		Array actions = ObjectTypeMgr.getObjectActions(getActionContext(),
														newCtx);
		// Tool bar action numbers start at 3000 and rise by one per added action, so three actions
		// get 3000, 3001 and 3002; a skipped action does not use up a number.
		int actionNum = 3000;
		ActionAdapter ca = null;
		for (Enumeration e = actions.elements(); e.hasMoreElements();)
		{
			PropertySet ps = (PropertySet)e.nextElement();
			Object actionNameObject = ObjectTypeMgr.getProperty(ps, "-1022",
											newCtx);
			Object actionIconObject = ObjectTypeMgr.getProperty(ps, "-3000",
											newCtx);
			try
			{
				ca = new ActionAdapter(tbaDispatcher,
						actionNum,
						(String)actionNameObject,
						new ImageIcon((Image)actionIconObject));
			}
			catch (Exception excp)
			{
				excp.printStackTrace();
				if (fn.isTracing(classOf.Error))
				{
					fn.print("icon could not be found; action will not be added");
					fn.print(excp.toString());
				}
				ca = null;
			}
			if (ca != null)
			{
				tba.addAction(ca);
				// The Pair's first element is read back in enableToolBarActionsRequested as the
				// action's PropertySet.
				ca.setObject(new Pair(ps, null));
				// Add this action to the tool bar dispatcher as well.
				tbaDispatcher.addAction(ca);
				actionNum++;
			}
		}
		// Add a 'glue' strut to the end of the toolbar.
		((JToolBar)tba.getComponent()).add(Box.createHorizontalGlue());

		// Set this to a border of 2 top, 3 left, 3 bottom, 4 right.
		((JToolBar)tba.getComponent()).setBorder(
							BorderFactory.createEmptyBorder(2, 3, 3, 4));
		return (ToolBarAdapter)fn.exitFunction(tba);
	}

	/**
	 * Subclasses do not need to worry about actually building the popup
	 * menu itself. Instead, they simply have to populate the supplied
	 * menu definition.
	 */
	protected void buildPopup(MenuDefinition md, ActionDispatcher ad,
									AdapterInputEvent aiEvent)
	{
		ObjectTypeMgr.addObjectActions(getActionContext(), md,
					ad, getSelections(aiEvent.getEvent()), false);
	}

	/**
	 *	Gets the context of the selections of a particular user action.
	 *	For a tree adapter, the selected nodes are returned. If the
	 *	cursored node is not among the selections and the event is not
	 *	a left mouse button event, only the cursored node is returned.
	 *	@param event The input event generating this request
	 */
	public PBasedModel[] getSelections(InputEvent event)
	{
		Function fn = unit.entry(entryOf.Public, "getSelections(InputEvent)");
		boolean leftButton = false;
		if (event != null)
		{
			// This cast assumes any non-null event is a MouseEvent; a key event here would throw
			// ClassCastException.
			leftButton = javax.swing.SwingUtilities.isLeftMouseButton(
							(MouseEvent)event);
		}
		// Get the currently selected object(s). If there is no cursored
		// object, this guarantees that the user is working "at the tree level".
		// We also need to check that the cursor object is selected (can
		// happen on a mouse click up when there are multiple selections).
		PBasedModel[] retVal = null;
		PBasedModel po = (PBasedModel)getCursoredObject();
		boolean selectionsIncludeCursoredNode = false;
		TreePath[] selPaths = ((JTree)getComponent()).getSelectionPaths();
		if (selPaths != null)
		{
			retVal = new PBasedModel[selPaths.length];
			for (int i = 0; i < selPaths.length; i++)
			{
				PBasedModel curSel =(PBasedModel)(selPaths[i].
										getLastPathComponent());
				retVal[i] = curSel;
				if (curSel == po)
				{
					selectionsIncludeCursoredNode = true;
				}
			}
		}
		// A right or middle click on an unselected node acts on that node alone, replacing the
		// selection list; a left click keeps the tree selection as is.
		if (!leftButton && !selectionsIncludeCursoredNode && po != null)
		{
			// Single select of the cursored node.
			retVal = new PBasedModel[1];
			retVal[0] = po;
		}
		// Returns null when nothing is selected and there is no cursored node.
		return (PBasedModel[])fn.exitFunction(retVal);
	}

	/*
	 * Removes the component listener(s) from this component.
	 */
	public void deregisterComponentListeners()
	{
		Function fn = unit.entry(entryOf.Public,
								"deregisterComponentListeners()");

		// The tree-will-expand listener and the superclass listeners are removed only when a
		// component exists.
		if (getComponent() != null)
		{
			((JTree)getComponent()).removeTreeWillExpandListener(this);
			super.deregisterComponentListeners();
		}
		fn.exit();
	}

	/*
	 * Called when the tree is being enabled or disabled (i.e., grayed out).
	 */
	public void setEnabled(boolean state)
	{
		Function fn = unit.entry(entryOf.Public,
							"setEnabled(boolean)");
		if (fn.isTracing(classOf.Detail))
		{
			fn.print("Object Group navigator tree is being " +
					((state) ? "enabled" : "disabled"));
		}
		// Precondition: tba must have been built, otherwise this throws NullPointerException.
		JToolBar tb = (JToolBar)tba.getComponent();
		if (state)
		{
			// Re-enables only those actions that were enabled at the moment of disabling, then
			// clears the saved list so a second enable has nothing to restore.
			Array savedList = (Array)tb.getClientProperty("ENABLED_ACTIONS");
			if (savedList != null)
			{
				for (int i = 0; i < savedList.size(); i++)
				{
					ActionAdapter action = (ActionAdapter)savedList.at(i);
					action.setEnabled(true);
				}
			}
			tb.putClientProperty("ENABLED_ACTIONS", null);
		}
		else
		{
			// Remembers which actions were enabled so that re-enabling restores this exact set
			// instead of enabling everything.
			Array savedList = new Array();
			for (Enumeration e = tba.getActions(); e.hasMoreElements();)
			{
				ActionAdapter ca = (ActionAdapter)e.nextElement();
				if (ca.isEnabled())
				{
					savedList.add(ca);
					ca.setEnabled(false);
				}
			}
			// Save the list for later.
			tb.putClientProperty("ENABLED_ACTIONS", savedList);
		}
		super.setEnabled(state);
		fn.exit();
	}

	/*
	 * Gets the action context of this adapter.
	 */
	public Hashtable getActionContext()
	{
		Function fn = unit.entry(entryOf.Public, "getActionContext()");
		Hashtable table = super.getActionContext();
		// Adds the dialog under OBJECT_GROUP_DIALOG so object actions can reach it through the
		// context.
		table.put(ObjectGroupDialog.OBJECT_GROUP_DIALOG, dialog);
		return (Hashtable)fn.exitFunction(table);
	}

	/**
	 * Cleanup the object.
	 */
	public void cleanup()
	{
		Function fn = unit.entry(entryOf.Public, "cleanup()");
		if (tbaDispatcher != null)
		{
			tbaDispatcher.cleanup();
		}
		if (tba != null)
		{
			tba.cleanup();
		}
		// Fields are nulled after cleanup so any later use fails fast instead of touching disposed
		// adapters.
		tbaDispatcher = null;
		tba = null;
		super.cleanup();
		fn.exit();
	}
}
