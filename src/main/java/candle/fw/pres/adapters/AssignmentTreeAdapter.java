/*
 * Adapts a JTree of PBasedModel nodes so that the tree can be switched between enabled and
 * disabled, and so that popup menus act on the right nodes. The enabled state lives in the
 * component's "-1034" client property. setEnabled writes it and isEnabled reads it, the expand and
 * collapse hooks veto changes while it is false, and the paired renderer greys cells from the same
 * property. Disabling also moves the component's mouse and key listeners into the mouseListeners
 * and keyListeners fields, and enabling adds them back. cleanup detaches listeners and drops any
 * saved ones.
 */
package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTree;
import candle.fw.pres.ActionDispatcher;
import candle.fw.pres.Adapter;
import candle.fw.pres.AdapterInputEvent;
import candle.fw.pres.MenuDefinition;
import candle.fw.pres.ObjectTypeMgr;
import candle.kjr.JR_Utility;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

public class AssignmentTreeAdapter extends TreeAdapter
{
	static Unit unit = new Unit("AssignmentTreeAdapter","candle.fw.pres.adapters","1.0");
	public static final String copyright = FW_Globals.IBMCopyright;

	/**
	 * Stored from the constructor; nothing in this class reads it.
	 */
	protected Adapter dialog = null;
	/**
	 * Mouse listeners taken off the component by a disable and held until the next enable adds
	 * them back; null or empty when nothing is held.
	 */
	protected MouseListener mouseListeners[] = null;
	protected KeyListener keyListeners[] = null;
	
	public AssignmentTreeAdapter(AssignmentTreeAdapterRenderer renderer, Adapter dialog)
	{
		super();
		registerComponentListeners();
		this.dialog = dialog;
		setRenderer(renderer);
	}
	
	/**
	 * Supplies the model adapter whose child counts let flagged nodes show as expandable; the tree
	 * is handed to both its constructor and setModel.
	 */
	protected TreeModelAdapter createModelAdapter(PBasedTree adaptee)
	{
		Function f = unit.entry(entryOf.Public,"createModelAdapter(PBasedTree)");
		
		TreeModelAdapter adapter = new AssignmentTreeModelAdapter(adaptee);
		adapter.setModel(adaptee);
		
		return (TreeModelAdapter) f.exitFunction(adapter);
	}

    protected void buildPopup(MenuDefinition menuDef, ActionDispatcher dispatcher, AdapterInputEvent inputEvent)
    {
        boolean selectComponent = false;

        // Selections follow the rules of getSelections, so a right click on an unselected row
        // offers actions for that row alone.
        PBasedModel[] selections = getSelections(inputEvent.getEvent());

        ObjectTypeMgr.addObjectActions(getActionContext(), menuDef, dispatcher, selections, selectComponent);
    }

	/** Returns the models of the selected rows.
	* Unless the left mouse button was pressed, a cursored object that is not part of the selection
	* is returned on its own. A null event counts as not pressed with the left button.
	*/
	public PBasedModel [] getSelections(InputEvent inputEvent)
	{
		Function f = unit.entry(entryOf.Public,"getSelections(InputEvent)");

		 boolean leftButton = false;
		// A non-null event must be a MouseEvent, since it is cast before the button test.
		if (inputEvent != null)
			leftButton = SwingUtilities.isLeftMouseButton((MouseEvent) inputEvent);

		PBasedModel selections [] = null;
			
		PBasedModel cursoredObject = (PBasedModel) getCursoredObject();
		boolean on = false;

		// getSelectionPaths returns null when no row is selected, which leaves selections null.
		TreePath paths[] = (( JTree ) getComponent()).getSelectionPaths();
		if (paths != null)
		{
			selections = new PBasedModel[paths.length];
			for(int index = 0; index < paths.length; index++)
			{
				PBasedModel pb = (PBasedModel) paths[index].getLastPathComponent();
				selections[index] = pb;
				// This is an identity comparison, so the cursored object counts as selected only
				// if it is the same node instance.
				if (pb == cursoredObject)
					on = true;
			}
		}
		// Example: with rows A and B selected, the cursor on C and a right click, on is false and
		// the cursor is set, so [C] is returned. With the cursor on A, or with a left click, [A,
		// B] is returned. With nothing selected and no cursor, the result is null.
		if (leftButton || on || cursoredObject == null)
			return (PBasedModel[]) f.exitFunction(selections);
		else
		{
			selections = new PBasedModel[] {cursoredObject};
			return (PBasedModel[]) f.exitFunction(selections);
		}

	}

	public void deregisterComponentListeners()
	{
		Function f = unit.entry(entryOf.Public,"deregisterComponentListeners()");
		
		// With no component there is nothing to detach, so the superclass deregistration is
		// skipped as well.
		if (getComponent() != null)
		{
			 ((JTree) getComponent()).removeTreeWillExpandListener(this);
 			super.deregisterComponentListeners();
		}
		f.exit();
		return;
	}

	public void treeWillExpand(TreeExpansionEvent event) throws javax.swing.tree.ExpandVetoException
	{
		Function f = unit.entry(entryOf.NoTrace,"treeWillExpand(TreeExpansionEvent)");
		
		// The veto keeps a disabled tree from opening nodes; the superclass hook runs only when
		// the tree is enabled.
		if (!isEnabled())
			throw new ExpandVetoException(event);
		
		super.treeWillExpand(event);
		f.exit();
		return;
	}

	public boolean isEnabled()
	{
		Function f = unit.entry(entryOf.Public,"isEnabled()");
		
		boolean isEnabled = true;
		// Only an absent property means enabled, because setEnabled stores null to enable and
		// Boolean.FALSE to disable.
		Object bt = ((JComponent) getComponent()).getClientProperty("-1034");
		if (bt != null)
			isEnabled = ((Boolean) bt).booleanValue(); // value is either false or null

		return f.<Boolean>exitFunction(isEnabled);
	}
	public void treeWillCollapse(TreeExpansionEvent event) throws javax.swing.tree.ExpandVetoException
	{
		Function f = unit.entry(entryOf.NoTrace,"treeWillCollapse(TreeExpansionEvent)");
		
		if (!isEnabled())
			throw new ExpandVetoException(event);
		super.treeWillCollapse(event);
		f.exit();
		return;
	}
	public void cleanup()
	{
		Function f = unit.entry(entryOf.Public,"cleanup()");

		// Listeners are detached before the saved arrays are dropped and the superclass cleans up;
		// listeners saved by a disable are discarded, not re-added.
		deregisterComponentListeners();
		mouseListeners = null;
		keyListeners = null;
		super.cleanup();
		f.exit();
		return;
	}
    public void setEnabled(boolean isEnabled)
    {
		Function f = unit.entry(entryOf.Public,"setEnabled(boolean)");
		
		if (f.isTracing(classOf.Detail))
			f.print("Assignmenttree is being " + (isEnabled ? "enabled" : "disabled"));
		
		Container component = (Container) getComponent();
			
   		// The property is written before repaintComponent and JR_Utility.setEnabled, so the
   		// renderer, which reads the same property, sees the new state.
   		if (isEnabled)
 			((JComponent) component).putClientProperty("-1034",null);
 		else
 			((JComponent) component).putClientProperty("-1034",Boolean.FALSE);

 		repaintComponent();

		JR_Utility.setEnabled(component,isEnabled);

		// listeners removed on disable are kept and added back on enable
		if (isEnabled)
		{
		   // Each saved array is cleared after its listeners are re-added, so a second enable does
		   // not add the same listeners twice.
		   if (mouseListeners != null && mouseListeners.length > 0)
   			{
	   			for (int i = 0;  i < mouseListeners.length; i++ )
   				{
    				component.addMouseListener(mouseListeners[i]);
    			}
   				mouseListeners = null;
   			}
		   if (keyListeners != null && keyListeners.length > 0)
   			{
	   			for (int i = 0;  i < keyListeners.length; i++ )
   				{
    				component.addKeyListener(keyListeners[i]);
    			}
   				keyListeners = null;
   			}
   			enableMouseMotionListener(true);
		}
   		else
   		{
			MouseListener currentMouse[] = component.getListeners(MouseListener.class);
			// Only a disable with nothing saved stores the current listeners. A repeated disable
			// finds an empty listener list and must not overwrite the listeners saved earlier.
			if (mouseListeners == null || mouseListeners.length == 0)
				mouseListeners = currentMouse;
   			if (currentMouse != null && currentMouse.length > 0)
   			{
	   			for (int i = 0;  i < currentMouse.length; i++ )
   				{
    				component.removeMouseListener(currentMouse[i]);
    			}
   			}
			// Key listeners follow the same save-once-then-remove rule as the mouse listeners
			// above.
			KeyListener currentKey[] = component.getListeners(KeyListener.class);
			if (keyListeners == null || keyListeners.length == 0)
				keyListeners = currentKey;
   			if (currentKey != null && currentKey.length > 0)
   			{
	   			for (int i = 0;  i < currentKey.length; i++ )
   				{
    				component.removeKeyListener(currentKey[i]);
    			}
   			}
   			enableMouseMotionListener(false);
   		}
   		f.exit();
   		return;
    }
}
