package candle.fw.pres.dialogs.workflow;

import candle.fw.FW_Globals;

import javax.swing.table.TableCellEditor;

/**
 * A column of the policy details table: its heading (its text form, the table's column name), the
 * class of its values and its cell editor (null: not editable).
 */
class ColumnDescription
{
	private static final String copyright = FW_Globals.IBMCopyright;

	/**
	 * All three are fixed at construction and there are no setters, so a changed column needs a
	 * new instance.
	 */
	private final String _name;
	private final Class _colClass;
	private final TableCellEditor _editor;

	public ColumnDescription(String name, Class colClass, TableCellEditor editor)
	{
		_name = name;
		_colClass = colClass;
		_editor = editor;
	}

	public Class getColClass()
	{
		return _colClass;
	}

	public TableCellEditor getCellEditor()
	{
		return _editor;
	}

	public String toString()
	{
		return _name;
	}
}
