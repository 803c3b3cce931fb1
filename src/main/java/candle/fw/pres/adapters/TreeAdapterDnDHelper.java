package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.pres.Adapter;
import candle.fw.pres.AdapterDnDHelper;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.awt.Point;
import java.awt.dnd.DropTargetDragEvent;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * Drag and drop of a tree adapter's nodes: a drag carries the selected paths; while a drag is
 * over the tree the row under the pointer is selected, showing where a drop would go.
 */
public class TreeAdapterDnDHelper extends AdapterDnDHelper
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("TreeAdapterDnDHelper", "candle.fw.pres.adapters", "1.0");

	public TreeAdapterDnDHelper()
	{
	}

	protected void init(Adapter adapter, boolean draggable, int dragActions, boolean droppable, int dropActions)
	{
		super.init(adapter, draggable, dragActions, droppable, dropActions);
	}

	protected Object[] getSourceObjects()
	{
		TreePath[] paths = ((JTree)adapter.getComponent()).getSelectionPaths();
		return paths == null || paths.length == 0 ? null : paths;
	}

	public void dragOver(DropTargetDragEvent event)
	{
		Function f = unit.entry(entryOf.Restricted, "dragOver(DropTargetDragEvent)");
		if (acceptOrRejectDragOperation(event))
		{
			JTree tree = (JTree)adapter.getComponent();
			Point p = event.getLocation();
			TreePath path = tree.getPathForLocation(p.x, p.y);
			if (path != null && !path.equals(tree.getSelectionPath()))
				tree.setSelectionPath(path);
		}
		f.exit();
	}
}
