/*
 * Shows a list of Pairs in a table whose model reads and writes the Pairs themselves, so edits
 * land in the caller's objects at once. The constructor snapshots each pair's second value into
 * old before any edit; OK keeps the edits and Cancel writes the snapshot back, both after ending
 * any cell edit still open. NamedValuePanel lets callers reach the value column, for example to
 * set its editor or renderer.
 */
package candle.kjr.swing;

import candle.kjr.JR_Globals;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

/**
 * Edits the values of named values (Pairs of name and value) in a two-column table. The values are
 * changed in the pairs as they are edited; Cancel puts the old ones back.
 */
public class NamedValueEditorDialog extends JDialog implements ActionListener
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	/** The panel holding the table. */
	public class NamedValuePanel extends JPanel
	{
		NamedValuePanel()
		{
			super(new BorderLayout());
		}

		public TableColumn getValueColumn()
		{
			return table.getColumnModel().getColumn(1);
		}
	}

	/**
	 * The caller's Array, held by reference; the row count is read from it on each call.
	 */
	private Array values;
	/**
	 * old[i] is the value pair i had when the dialog was built; Cancel restores by index, so the
	 * Array must keep its size and order while the dialog is open.
	 */
	private Object[] old;
	private JTable table;
	private NamedValuePanel panel = new NamedValuePanel();
	private JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
	private JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));

	public NamedValueEditorDialog(Frame owner, boolean modal, String title, final String nameHeading,
		final String valueHeading, Array namedValues, boolean showCancel)
	{
		super(owner, title, modal);
		values = namedValues;
		old = new Object[values.size()];
		for (int i = 0; i < old.length; i++)
			old[i] = ((Pair)values.at(i)).second;
		table = new JTable(new AbstractTableModel()
		{
			public int getRowCount()
			{
				return values.size();
			}

			public int getColumnCount()
			{
				return 2;
			}

			public String getColumnName(int column)
			{
				return column == 0 ? nameHeading : valueHeading;
			}

			public Object getValueAt(int row, int column)
			{
				Pair p = (Pair)values.at(row);
				return column == 0 ? p.first : p.second;
			}

			public boolean isCellEditable(int row, int column)
			{
				// Only the value column can be edited; names stay as they are.
				return column == 1;
			}

			public void setValueAt(Object value, int row, int column)
			{
				((Pair)values.at(row)).second = value;
			}
		});
		panel.add(new JScrollPane(table), BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		// When the cancel button is left out, OK is the only button that reaches actionPerformed,
		// and it keeps the edits.
		if (showCancel)
			buttons.add(cancel);
		ok.addActionListener(this);
		cancel.addActionListener(this);
		getRootPane().setDefaultButton(ok);
		getContentPane().add(panel, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(owner);
	}

	public NamedValuePanel getPanel()
	{
		return panel;
	}

	public void actionPerformed(ActionEvent e)
	{
		// Ends an edit in progress first, so the value being typed is written to its Pair; on
		// Cancel that value is then overwritten by the snapshot along with the rest.
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		if (e.getSource() == cancel)
			for (int i = 0; i < old.length; i++)
				((Pair)values.at(i)).second = old[i];
		dispose();
	}
}
