package candle.fw.pres.dialogs.workflow;

import candle.fw.FW_Globals;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a text cell of the policy details table in a text field; with the focus the field is the
 * cell's editor, whose text getText gives.
 */
class StringCellRenderer extends JTextField implements TableCellRenderer
{
	private static final String copyright = FW_Globals.IBMCopyright;

	/**
	 * One field is returned for every cell, so text, background and border must all be set on each
	 * call or the previous cell's look would carry over.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
	{
		setText(value == null ? "" : value.toString());
		// A selected cell that has the focus keeps the table background.
		setBackground(isSelected && !hasFocus ? table.getSelectionBackground() : table.getBackground());
		setBorder(hasFocus ? UIManager.getBorder("Table.focusCellHighlightBorder") : BorderFactory.createEmptyBorder(1, 1, 1, 1));
		return this;
	}
}
