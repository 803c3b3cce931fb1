package candle.fw.pres.adapters;

import candle.fw.FW_Globals;

import javax.swing.table.TableCellEditor;

/**
 * A table cell editor that keeps the value being edited and the cell (row, model column) it edits;
 * subclasses give the component and may check the value before editing stops.
 */
public abstract class AbstractCellEditor extends javax.swing.AbstractCellEditor implements TableCellEditor
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	private Object value;
	private int row = -1, col = -1;

	public Object getCellEditorValue()
	{
		return value;
	}

	public void setCellEditorValue(Object value)
	{
		this.value = value;
	}

	public void setRowCol(int row, int col)
	{
		this.row = row;
		this.col = col;
	}

	public int getRow()
	{
		return row;
	}

	public int getCol()
	{
		return col;
	}
}
