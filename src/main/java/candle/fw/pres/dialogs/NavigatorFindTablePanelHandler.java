package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTree;
import candle.fw.pres.Navigator;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

/**
 * Handler of the find dialog's panel for a navigator: finds the items of the navigator view whose
 * name (or the property chosen under "For:") holds the text ('*' matches any text, case is
 * ignored), lists them with their path and view, and switches to the workspace of the item chosen.
 */
public class NavigatorFindTablePanelHandler extends CPanelBaseHandler {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("NavigatorFindTablePanelHandler", "candle.fw.pres.dialogs", "1.0");

	/**
	 * FOR_TEXT and FOR_KEY are parallel: the combo entry at index i searches the property
	 * FOR_KEY[i], so both arrays must keep the same length and order.
	 */
	private static final String[] FOR_TEXT = { "KFWz003077w", "KFWz003077o", "KFWz003077p", "KFWz003077q", "KFWz003077s", "KFWz003077t" };
	private static final String[] FOR_KEY = { "-1022", "ip_address", "hostname", "smfid", "product_code", "managed_system_name" };

	private final Bundle bundle = KfwBundle.getBundle();
	/**
	 * Holds the matched nodes in the same order as the table rows, so a selected row index is also
	 * an index into this array.
	 */
	private final Array found = new Array();
	private FindDialog dialog;
	private JTextField text;
	private JComboBox forKey;
	private JTable results;
	private JCheckBox newWindow, closeAfter;

	public void afterPanelBuilt() {
		text = (JTextField) tPanel.getComponent("FIND_TEXT");
		forKey = (JComboBox) tPanel.getComponent("FIND_FOR");
		results = (JTable) tPanel.getComponent("RESULTS_TABLE");
		newWindow = (JCheckBox) tPanel.getComponent("NEW_WINDOW");
		closeAfter = (JCheckBox) tPanel.getComponent("CLOSE_AFTER");
		for (int i = 0; i < FOR_TEXT.length; i++)
			forKey.addItem(bundle.getString(FOR_TEXT[i]));
		results.setModel(new DefaultTableModel(new Object[] { bundle.getString("KFWz003077w"), bundle.getString("KFWz003077x"),
			bundle.getString("KFWz003077y") }, 0) {
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		});
		// dialog is used here, so setData must have run before a row can be selected.
		results.getSelectionModel().addListSelectionListener(e -> dialog.getSwitchToButton().setEnabled(results.getSelectedRow() >= 0));
		results.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && results.getSelectedRow() >= 0)
					doSwitchTo();
			}
		});
		text.addActionListener(e -> doFind(false));
		((javax.swing.JButton) tPanel.getComponent("FIND_BUTTON")).addActionListener(e -> doFind(false));
	}

	/** The data is the find dialog: its Switch To button serves this panel. */
	public void setData(Object data) {
		dialog = (FindDialog) data;
		dialog.getSwitchToButton().setVisible(true);
	}

	/** Lists the items of the navigator view that match; the list's title tells how many, or that none do. */
	public void doFind(boolean next) {
		Function f = unit.entry(entryOf.Public, "doFind(boolean)");
		TreeAdapter tree = (TreeAdapter) dialog.getAdapter();
		// The text is trimmed, lowercased and wrapped in '*', so " Disk " becomes "*disk*" and
		// matches anywhere in the value.
		String pattern = "*" + text.getText().trim().toLowerCase() + "*";
		// No selection gives index -1, which falls back to the first key.
		String key = FOR_KEY[Math.max(0, forKey.getSelectedIndex())];
		((DefaultTableModel) results.getModel()).setRowCount(0);
		// The table and found are cleared together to keep rows and nodes aligned.
		found.clear();
		if (tree.getModel() instanceof PBasedTree)
			find((PBasedTree) tree.getModel(), ((PBasedTree) tree.getModel()).getRootNode(), "", pattern, key, tree.getProperty("-1022"));
		JComponent list = tPanel.getComponent("RESULTS");
		((TitledBorder) list.getBorder()).setTitle(bundle.getString("KFWz003077v") + ": "
			+ (found.isEmpty() ? bundle.getString("KFWc1028e") : String.valueOf(found.size())));
		list.repaint();
		// Selecting the first row also enables the Switch To button through the selection
		// listener.
		if (!found.isEmpty())
			results.setRowSelectionInterval(0, 0);
		f.exit();
	}

	/** Lists the matching items of the branch at node, in the order the navigator shows them. */
	private void find(PBasedTree model, Object node, String path, String pattern, String key, Object view) {
		// A dummy node, or one that is not a PBasedModel, ends the search of its whole branch.
		if (!(node instanceof PBasedModel) || TreeAdapter.isDummyNode(node))
			return;
		String name = NamedAttributeHelper.getNAME((PBased) node);
		// Parent and child names are joined with " > ", giving for example "A > B > C".
		path = path.length() > 0 ? path + " > " + name : name;
		// A node without the property is not listed, but its children are still searched.
		Object value = ((PBased) node).getProperty(key);
		if (value != null && FW_Utility.matchWildCard(value.toString().toLowerCase(), pattern).booleanValue()) {
			found.add(node);
			((DefaultTableModel) results.getModel()).addRow(new Object[] { name, path, view });
		}
		for (Enumeration e = model.childNodes(node); e != null && e.hasMoreElements();)
			find(model, e.nextElement(), path, pattern, key, view);
	}

	/**
	 * Shows the workspace of the item chosen in the list, in a window of its own when asked; in a
	 * tree that is no navigator view (a dialog's), the item is selected there.
	 */
	public void doSwitchTo() {
		Function f = unit.entry(entryOf.Public, "doSwitchTo()");
		int row = results.getSelectedRow();
		if (row >= 0) {
			TreeAdapter tree = (TreeAdapter) dialog.getAdapter();
			Navigator nav = tree.getNavigator();
			String viewId = (String) tree.getProperty("-1020");
			PBasedModel node = (PBasedModel) found.at(row);
			// Only a tree with no "-1020" view id takes this branch.
			if (viewId == null)
				tree.selectObject(node, true);
			else if (newWindow.isSelected())
				nav.openWorkspaceInNewWindow(null, node, viewId, null, false);
			else
				nav.selectWorkspace(viewId, node, null);
			if (closeAfter.isSelected())
				dialog.editClose(null);
		}
		f.exit();
	}

	public void cleanup() {
		found.clear();
		dialog = null;
		super.cleanup();
	}
}
