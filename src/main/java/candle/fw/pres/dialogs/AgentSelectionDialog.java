/*
 * Shows a modal choice of one entry from the given Array of PropertySets, with each entry's DESC
 * and displayable VERSION in a read-only table row. Button 1 starts disabled, and the selection
 * listener enables it only while a row is selected. editOK maps the selected row back to the
 * Array, stores that entry and closes the dialog. getSelectedProduct then returns that entry, or
 * null after Cancel.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PropertySet;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

/**
 * Asks which of the depot's bundles (PropertySets of PRODUCT, VERSION, DESC...) to deploy for a
 * new managed system: a table of agent and version; OK (or a double click) takes the one selected.
 */
public class AgentSelectionDialog extends DialogAdapter
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("AgentSelectionDialog", "candle.fw.pres.dialogs", "1.0");

	private final Array products;
	private final JTable table;
	private PropertySet selected;

	public AgentSelectionDialog(Container parent, Array products)
	{
		super(parent, true, 0, false);
		Function f = unit.entry(entryOf.Public, "AgentSelectionDialog(Container,Array)");
		Bundle bundle = KfwBundle.getBundle();
		this.products = products;
		Array buttons = new Array();
		// Button 1 is the one that the selection listener below enables and disables.
		buttons.add(Integer.valueOf(1));
		buttons.add(Integer.valueOf(2));
		getButtonPanel().setButtonPanel(buttons);
		setTitle(bundle.getString("KFWam_b001"));
		// Overriding isCellEditable stops the default model's editing, so a double click selects a
		// row instead of opening a cell editor.
		DefaultTableModel model = new DefaultTableModel(new Object[] { bundle.getString("KFWam_b003"), bundle.getString("KFWam_b004") }, 0)
		{
			public boolean isCellEditable(int row, int column)
			{
				return false;
			}
		};
		// Row i shows products.at(i), and editOK relies on this match since the table is never
		// sorted.
		for (int i = 0; i < products.size(); i++)
		{
			PropertySet p = (PropertySet) products.at(i);
			model.addRow(new Object[] { p.getProperty("DESC"), AgentManagementHelper.getDisplayableVersion((String) p.getProperty("VERSION")) });
		}
		table = new JTable(model);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getSelectionModel().addListSelectionListener(e -> getButtonPanel().getButton(1).setEnabled(table.getSelectedRow() >= 0));
		table.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// A double click below the last row can leave no selection, so the check stops
				// editOK from reading row -1.
				if (e.getClickCount() == 2 && table.getSelectedRow() >= 0)
					editOK(null);
			}
		});
		getButtonPanel().getButton(1).setEnabled(false);
		JLabel prompt = new JLabel(bundle.getString("KFWam_b002"));
		prompt.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		getClientPane().add(prompt, BorderLayout.NORTH);
		getClientPane().add(new JScrollPane(table), BorderLayout.CENTER);
		dialog.setSize(450, 300);
		dialog.setLocationRelativeTo(dialog.getParent());
		f.exit();
	}

	/** The bundle chosen, or null when none was. */
	public PropertySet getSelectedProduct()
	{
		return selected;
	}

	public void editOK(EditEvent event)
	{
		// The row index is used directly as the Array index.
		selected = (PropertySet) products.at(table.getSelectedRow());
		close();
	}

	public void editCancel(EditEvent event)
	{
		// selected is left unset, so getSelectedProduct answers null.
		close();
	}
}
