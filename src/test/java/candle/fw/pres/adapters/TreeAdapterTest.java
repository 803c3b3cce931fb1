package candle.fw.pres.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import candle.fw.model.ModelEvent;
import candle.fw.model.ModelSelectListener;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTree;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.Test;

public class TreeAdapterTest {

	/**
	 * Choosing a node tells the model select listeners; a selection made quietly, or of a placeholder
	 * node, does not; the item selected either way is drawn filled. Redrawing the same model keeps the
	 * open branches.
	 */
	@Test
	public void selectionReachesListenersAndExpansionSurvivesRedraw() throws Exception {
		SwingUtilities.invokeAndWait(this::selectAndRedraw);	// a tree is used on the event thread
	}

	private void selectAndRedraw() {
		PBasedTree model = new PBasedTree();
		PBasedModel root = new PBasedModel("ROOT", "ENTERPRISE", "Enterprise");
		PBasedModel a = new PBasedModel("A", "NODE", "A"), b = new PBasedModel("B", "NODE", "B");
		// The placeholder sits under b, whose branch is closed.
		PBasedModel dummy = TreeAdapter.createDummyNode();
		model.addNode(root);
		model.addEdge(root, a, null);
		model.addEdge(root, b, null);
		model.addEdge(b, dummy, null);

		TreeAdapter adapter = TreeAdapter.make();
		List<Object> selected = new ArrayList<>();
		adapter.addModelSelectListener(new ModelSelectListener() {
			public void modelSelected(ModelEvent e) { selected.add(e.getModel()); }
			public void modelOpened(ModelEvent e) { }
		});
		adapter.setModel(model);
		JTree tree = (JTree) adapter.getComponent();

		// Selecting through the JTree, as a click does, reports a to the listeners.
		tree.setSelectionPath(new TreePath(new Object[] { root, a }));	// as a click does
		// The false makes this a quiet selection.
		adapter.selectObject(b, false);
		// Rows are root 0, a 1, b 2; the quiet selection moves the fill from a to b.
		assertTrue(filled(tree, 2) && !filled(tree, 1));	// a quiet selection (Backward) fills the item shown
		// Selecting the placeholder reports nothing, even when not quiet.
		adapter.selectObject(dummy, true);
		adapter.selectObject(b, true);
		// Only the click (a) and the reported selection (b) reached the listeners.
		assertEquals(List.of(a, b), selected);
		assertTrue(TreeAdapter.isDummyNode(dummy));

		tree.expandPath(new TreePath(new Object[] { root, b }));
		// The true redraws the same model and keeps the branches that were open.
		adapter.setModel(model, true);
		assertTrue(tree.isExpanded(new TreePath(new Object[] { root, b })));
	}

	/** Whether the row (of the item) is drawn filled, as the active item. */
	private static boolean filled(JTree tree, int row) {
		TreeCellRendererAdapter renderer = (TreeCellRendererAdapter) tree.getCellRenderer();
		// Rendered with selected false, so the fill read back is the adapter's own active item,
		// not the JTree selection.
		renderer.getTreeCellRendererComponent(tree, tree.getPathForRow(row).getLastPathComponent(), false, false, true, row, false);
		return renderer.activeNodeBeingRendered;
	}
}
