package candle.fw.pres.adapters;

import candle.fw.FW_Globals;

import javax.swing.table.TableCellEditor;

/**
 * Base of the project's table cell editors: keeps the value being edited and the cell (row and model
 * column) it belongs to; the editing events come from Swing's base.
 */
public abstract class AbstractCellEditor extends javax.swing.AbstractCellEditor implements TableCellEditor
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	private Object value;
	/**
	 * Both stay -1 until setRowCol is called.
	 */
	private int row = -1, col = -1;

	public Object getCellEditorValue()
	{
		return value;
	}

	public void setCellEditorValue(Object value)
	{
		this.value = value;
	}

	/**
	 * The column is in model coordinates, not view coordinates.
	 */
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
