package candle.kjr.swing;

import candle.kjr.JR_Globals;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * A label that shows each line of its text (split at '\n') on a line of its own, and can render
 * table cells such as column headers. getText returns the text as it was set.
 */
public class MultiLabel extends JLabel implements TableCellRenderer
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	private String text;

	public MultiLabel(String text)
	{
		super(text);
	}

	public void setText(String s)
	{
		text = s;
		// Only text holding a newline becomes HTML, each line ended by <br>. '&' is escaped first
		// so the "&lt;" added for '<' is not escaped again.
		super.setText(s == null || s.indexOf('\n') < 0 ? s
			: "<html>" + s.replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br>") + "</html>");
	}

	public String getText()
	{
		return text;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// A null cell value shows as empty text.
		setText(value == null ? "" : value.toString());
		return this;
	}
}
