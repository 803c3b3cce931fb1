/*
 * Handles drag and drop for the navigator view editor's tree. GetSourceObjects turns the tree
 * selection into the TreePaths to drag, dropping any row whose ancestor is also selected, so a
 * branch is carried once. drop attaches each dragged path under the node at the drop point through
 * the editor set by setEditorObject. Transfers without data go to the superclass. Each method
 * wraps its work in a trace entry from unit, and the exit call passes through any return value.
 */
package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.dialogs.NavigatorViewEditorPanelHandler;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.OrderedSet;
import com.objectspace.jgl.adapters.IntArray;
import com.objectspace.jgl.predicates.GreaterNumber;

import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * Drag and drop helper for the navigator view editor tree.
 */

public class NavigatorViewEditorDnDHelper extends TreeAdapterDnDHelper
{
	private static final String copyright = FW_Globals.IBMCopyright;
	static Unit unit = null;
	private NavigatorViewEditorPanelHandler editor;
	
	static {
		//tracing and logging
		unit = new Unit("NavigatorViewEditorDnDHelper","candle.fw.pres.adapters","1.3");
	}

	public NavigatorViewEditorDnDHelper()
	{
	   Function f0=null;

	   f0=unit.entry(entryOf.Public,"NavigatorViewEditorDnDHelper()");
       f0.exit();
	}

	/**
	 * Clears the target tree's selection before the superclass handles the exit.
	 */
	public void dragExit(DropTargetEvent event)
	{
	   Function f0=null;

	   f0=unit.entry(entryOf.Restricted,"dragExit(DropTargetEvent)");

	   ((JTree) event.getDropTargetContext().getComponent()).clearSelection();

       super.dragExit(event);
       f0.exit();
	}

	/**
	 * Delegates to the static form, using this helper's adapter.
	 */
	protected Object[] getSourceObjects()
	{
	   Function	f0=null;
	   Object[] o=null;

	   f0=unit.entry(entryOf.Private,"getSourceObjects()");
	   return(o=(Object[]) f0.exitFunction(GetSourceObjects((TreeAdapter) adapter)));
	}

	/**
	 * Returns null when nothing is selected. One selected row gives a single path. Otherwise the
	 * filtered set of rows is converted back to paths.
	 */
	public static Object[] GetSourceObjects(TreeAdapter adapter)
	{
	   Function f0=null;
       Object[] o = null;

       f0 = unit.entry(entryOf.Private,"GetSourceObjects(TreeAdapter)");

       JTree tree = (JTree) adapter.getComponent();
       if (tree.getSelectionCount() > 0) {
          int rows[] = tree.getSelectionRows();
          IntArray selRows = new IntArray(rows);
          /*
           * Loop thru the selected rows and check whether any
           * ancestor row of a row is also selected. If so, remove
           * the row from the set.
           */
          OrderedSet list = null;

          if (selRows.size() > 1)
          {
	          // Holds the selected rows as Integers, ordered by GreaterNumber. The ancestor check
	          // below looks rows up in it and removes them.
	          list = new OrderedSet(new GreaterNumber());
	          for (int i=0;i < selRows.size(); i++)
	             list.add(selRows.at(i));
	     
	          Object key = null;
	          Object value = null;
	          // For example, if rows 2, 3 and 5 are selected and row 3 is a child of row 2, the
	          // walk from row 3 finds row 2 in the set and removes 3. The result holds paths for
	          // rows 2 and 5.
	          for (int i=0;i < selRows.size(); i++) {
	             int row = selRows.intAt(i);
	             if (row > -1) {
	            	 TreePath treePath = tree.getPathForRow(row);
	            	 int pathLen = treePath.getPathCount();
	             
	            	 // Climbs one parent at a time until the root. The first selected ancestor
	            	 // found removes the row, and further climbing is unnecessary.
	            	 while (pathLen > 1) {
	            		TreePath pathTmp = treePath.getParentPath();
	            		if (pathTmp != null) {
	            		   Object pRow = list.get(new Integer(tree.getRowForPath(pathTmp)));
	            		   if (pRow != null) {
	            			   list.remove(selRows.at(i));
	            			   break;
	            		   }
	            		}
	            		treePath = pathTmp;
	            		pathLen--;
	            	 }
	              } else {
	            	 // A row of -1 has no path, so it is removed without any walk.
	            	 list.remove(selRows.at(i));
	            	 continue;
	              }
	          }
          }

          // The single-row case skips the set, so list is only built and used when more than one
          // row is selected.
          if (selRows.size() == 1) {
             o = new Object[1];
             o[0] = tree.getPathForRow((Integer) selRows.at(0));
          } else {
             o = new Object[list.size()];
             int i = 0;
             Enumeration e = list.elements();
	         while(e.hasMoreElements()) {
	            int e1 = ((Integer) e.nextElement()).intValue();
	            // Skips a -1 row, so that slot of the array stays null.
	            if (e1 > -1) {
	               o[i++] = tree.getPathForRow(e1);
	            }
	         }
          }
      }

      return (Object[]) f0.exitFunction(o);
	}

   	/**
   	 * Transferred data is an array of TreePaths. Each path is handed to the editor with both the
   	 * target and source adapters.
   	 */
   	public void drop(DropTargetDropEvent event)
   	{
   	   Function f0 = null;

	   f0 = unit.entry(entryOf.Restricted,"drop(DropTargetDropEvent)");

	   // The superclass handles the event when there is
	   // nothing being exchanged. When data is being exchanged this method
	   // is used. The data exchanged are TreePath array

	   Object[] inSrcData = (Object[]) transferable.getData();
	   Object inObject = null;

	   if (inSrcData != null && inSrcData.length > 0)
	   {
		 // Fixed to ACTION_LINK, so each dragged path goes to editor.attachBranch, and that action
		 // is reported to acceptDrop.
		 int dropAction = DnDConstants.ACTION_LINK;
	     TreeAdapter sourceAdapter = (TreeAdapter) transferable.getDataSource();

	     JTree tree = (JTree) adapter.getComponent();
	     Point screenPoint = event.getLocation();
	     // The target parent is the tree node under the drop location. With no node there, nothing
	     // is attached, but the tree is still repainted and the drop is accepted.
	     TreePath parentPath = tree.getPathForLocation(screenPoint.x, screenPoint.y);

		 // Perform action if parentPath is found
		 if (parentPath != null)
		 {
		    for (int i = 0; i < inSrcData.length; i++)
		    {
			   inObject = inSrcData[i];

			   switch (dropAction)
			   {
			      case DnDConstants.ACTION_COPY:
			      {
				     // Without an editor set through setEditorObject, the drop is accepted but
				     // changes nothing.
				     if (editor != null)
				     {
				        editor.copyBranch(parentPath, (TreePath) inObject, (TreeAdapter) adapter, sourceAdapter);
				     }
				     break;
			      }
			      case DnDConstants.ACTION_MOVE:
			      {
				     if (editor != null)
				     {
					    editor.moveBranch(parentPath, (TreePath) inObject, (TreeAdapter) adapter, sourceAdapter);
				     }
				     break;
			      }
			      case DnDConstants.ACTION_LINK:
			      {
				     if (editor != null)
				     {
				        editor.attachBranch(parentPath, (TreePath) inObject, (TreeAdapter) adapter, sourceAdapter);
				     }
				     break;
			      }
			   }
			}
		 }
		 ((PresentationAdapter) adapter).repaintComponent();
		 event.acceptDrop(dropAction);
		 event.dropComplete(true);
	   }
	   else {
	      // Transfers carrying no data are left to TreeAdapterDnDHelper.
	      super.drop(event);
	   }
	   f0.exit();
   	}

   	/**
   	 * Must be called before drops can change the tree.
   	 */
   	public void setEditorObject(NavigatorViewEditorPanelHandler oeditor)
    {
       editor = oeditor;
    }

}
