/*
 * Lists and edits the symbols of the model's symbol-assignment PropertySet in a two-column table
 * of symbol and expression, leaving out the names in OWN. prepareFromModel rebuilds the symbols
 * list from the set's property names and refreshes the table. Each of the four buttons changes the
 * set directly in actionPerformed; the table is then refreshed, the affected row reselected, and
 * enableButtons recomputes which buttons apply. Because edits go straight into the model's set,
 * updateModel has nothing to write.
 */
package candle.fw.pres.wizards;

import candle.fw.FW_Globals;
import candle.fw.model.Link;
import candle.fw.model.PropertySet;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.util.FixMessageFormat;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * The link's parameters: symbols of the link whose expressions, evaluated where the link is
 * followed, give the target workspace its values. The link's own symbols (enabled, context, new
 * window) are not shown.
 */
public class LinkWizardParametersPage extends WizardPage implements ActionListener {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	/**
	 * The page never lists these names and never lets the user add them. prepareFromModel skips
	 * them, and Add returns without change when the typed name is one of them.
	 */
	private static final List OWN = java.util.Arrays.asList(new String[] { "-1021", "-1021A", Link.ENABLED_SYMBOL,
		Link.CONTEXT_SYMBOL, Link.OPENTARGET_SYMBOL });

	private final Bundle bundle = KfwBundle.getBundle();
	/**
	 * Row i of the table is symbols.get(i). The expression column is not copied here; it is read
	 * from the PropertySet on each getValueAt.
	 */
	private final List symbols = new ArrayList();
	private final JButton[] buttons = new JButton[4];
	private final AbstractTableModel tableModel = new AbstractTableModel() {
		public String getColumnName(int col) {
			return bundle.getString(col == 0 ? "KFWlw_0047" : "KFWlw_0048");
		}

		public int getColumnCount() {
			return 2;
		}

		public int getRowCount() {
			return symbols.size();
		}

		public Object getValueAt(int row, int col) {
			// A symbol with no value shows "" in column 1, which enableButtons treats as having no
			// expression to remove.
			return col == 0 ? symbols.get(row) : assigns().getProperty((String) symbols.get(row), "");
		}
	};
	private final JTable table = new JTable(tableModel);

	public LinkWizardParametersPage(Wizard wizard) {
		super(wizard);
		setLayout(new BorderLayout(0, 4));
		add(new JLabel(bundle.getString("KFWlw_0042")), BorderLayout.NORTH);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				enableButtons();
			}
		});
		add(new JScrollPane(table), BorderLayout.CENTER);
		JPanel south = new JPanel(new BorderLayout()), row = new JPanel(new GridLayout(1, 4, 4, 0));
		for (int i = 0; i < buttons.length; i++) {
			// The label keys are built by appending i + 3 to "KFWlw_004": i from 0 to 3 gives
			// KFWlw_0043 to KFWlw_0046, in the order given in actionPerformed's comment.
			buttons[i] = new JButton(bundle.getString("KFWlw_004" + (i + 3)));
			buttons[i].addActionListener(this);
			row.add(buttons[i]);
		}
		south.add(row, BorderLayout.EAST);
		add(south, BorderLayout.SOUTH);
	}

	private PropertySet assigns() {
		return ((LinkWizardModel) getWizard().getModel()).getSymbolAssigns();
	}

	public String getTitle(Object model) {
		return bundle.getString("KFWlw_0041");
	}

	public void prepareFromModel() {
		symbols.clear();
		for (Enumeration e = assigns().propertyNames(); e.hasMoreElements();) {
			Object name = e.nextElement();
			if (!OWN.contains(name))
				symbols.add(name);
		}
		// JTable clears its selection on a full data change, so enableButtons sees row -1 here and
		// only Add stays enabled.
		tableModel.fireTableDataChanged();
		enableButtons();
	}

	/** The expressions are kept in the link's symbols as they are edited. */
	public void updateModel() {
	}

	private void enableButtons() {
		int row = table.getSelectedRow();
		// Add (button 0) is never touched here and stays enabled. Remove Symbol and Modify
		// Expression need a selected row; Remove Expression also needs a non-empty expression.
		buttons[1].setEnabled(row >= 0);
		buttons[2].setEnabled(row >= 0);
		buttons[3].setEnabled(row >= 0 && tableModel.getValueAt(row, 1).toString().length() > 0);
	}

	/** Add Symbol, Remove Symbol, Modify Expression, Remove Expression. */
	public void actionPerformed(ActionEvent e) {
		int row = table.getSelectedRow();
		// symbol is null with no selection. The other three buttons are disabled without a row, so
		// only Add runs with it null, and Add replaces it.
		String symbol = row >= 0 ? (String) symbols.get(row) : null;
		if (e.getSource() == buttons[0]) {
			symbol = JOptionPane.showInputDialog(this, bundle.getString("KFWlw_0050"), bundle.getString("KFWlw_0049"),
				JOptionPane.PLAIN_MESSAGE);
			// Cancel (null), blank input, or a reserved name ends without any change.
			if (symbol == null || symbol.trim().length() == 0 || OWN.contains(symbol.trim()))
				return;
			symbol = symbol.trim();
			// An existing name is not added twice. Putting back its own value (or "" when it has
			// none) keeps its current expression.
			if (!symbols.contains(symbol))
				symbols.add(symbol);
			assigns().putProperty(symbol, assigns().getProperty(symbol, ""));
			// Points row at the added or existing symbol so it is selected again after the
			// refresh.
			row = symbols.indexOf(symbol);
		} else if (e.getSource() == buttons[1]) {
			assigns().removeProperty(symbol);
			symbols.remove(row);
			// Set to -1 so no row is reselected once the symbol is gone.
			row = -1;
		} else if (e.getSource() == buttons[2]) {
			LinkWizardModel model = (LinkWizardModel) getWizard().getModel();
			model.tmpSymbolAssigns = model.getSymbolAssigns();
			ExpressionEditor editor = new ExpressionEditor(getWizard(), model, (String) assigns().getProperty(symbol, ""));
			// The title joins the editor's own title and the symbol name through one message.
			editor.setTitle(FixMessageFormat.format(bundle.getString("KFWex_0001a"), new String[] { editor.getTitle(), symbol }));
			editor.setVisible(true);
			editor.dispose();
			// A null expression from the editor leaves the symbol's value as it was.
			if (editor.getExpression() != null)
				assigns().putProperty(symbol, editor.getExpression());
		} else
			assigns().putProperty(symbol, "");
		// The full refresh drops the selection, which is why the row is selected again below when
		// row is 0 or more.
		tableModel.fireTableDataChanged();
		if (row >= 0)
			table.getSelectionModel().setSelectionInterval(row, row);
		enableButtons();
	}
}
