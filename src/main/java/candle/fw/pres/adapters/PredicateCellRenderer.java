/*
 * Chooses what each cell shows. A FilterState becomes the one shared check box. Any other value
 * becomes this label, whose text is a predicate's form, a severity cell's content, or the value
 * formatted by the column's attribute. The label's colours then come from a Threshold value, from
 * a LinearCell, or from the worst threshold mark of the row. Cells flagged through setCellInError,
 * kept as "row,col" keys, end up red whatever was painted before.
 */
package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.Attribute;
import candle.fw.model.PBased;
import candle.fw.pres.SeverityCell;
import candle.fw.pres.LinearCell;
import candle.fw.pres.ThresholdMap;
import candle.fw.util.ExpressionPredicate;
import candle.kjr.util.Colors;
import candle.kjr.util.Threshold;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

import java.awt.Color;
import java.awt.Component;
import java.util.HashSet;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Draws the cells of a table adapter's column: values formatted by the column's attribute,
 * predicates as their text, visibility marks (FilterStates) as check boxes, thresholds and
 * severities in their colours. With thresholds on, a cell that a threshold marks (its row's
 * "-1030" names its column) takes the colour, and icon, of the most severe one. Cells an editor
 * found in error are drawn red.
 */
public class PredicateCellRenderer extends DefaultTableCellRenderer {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	private final JTable table;
	/**
	 * Keys are "row,col" strings; a cell matches whether its view or its model column index was
	 * used.
	 */
	private final Set errors = new HashSet();
	/**
	 * One check box serves every FilterState cell, so its state is set again on each call.
	 */
	private final JCheckBox check = new JCheckBox();
	private Attribute formatter;
	private boolean isFilter, isThreshold;

	public PredicateCellRenderer(JTable table) {
		this.table = table;
		check.setHorizontalAlignment(CENTER);
	}

	public void setFormatter(Attribute attribute) {
		formatter = attribute;
	}

	public void setIsFilter(boolean filter) {
		isFilter = filter;
	}

	public void setIsThreshold(boolean threshold) {
		isThreshold = threshold;
	}

	/**
	 * Adding a key twice has no further effect. The repaint makes the red show or go at once.
	 */
	public void setCellInError(boolean inError, int row, int col) {
		if (inError)
			errors.add(row + "," + col);
		else
			errors.remove(row + "," + col);
		table.repaint();
	}

	public boolean areCellsInError() {
		return !errors.isEmpty();
	}

	public Component getTableCellRendererComponent(JTable t, Object value, boolean selected, boolean focus, int row, int col) {
		if (value instanceof FilterState) {
			check.setSelected(((FilterState) value).isSelected());
			check.setEnabled(((FilterState) value).isEnabled());
			check.setBackground(isFilter ? Colors.dialogBackground() : Colors.tableBackground());
			return check;
		}
		Object shown = value;
		if (value instanceof ExpressionPredicate)
			shown = ((ExpressionPredicate) value).formPredicate(false, true, true, true);
		else if (value instanceof SeverityCell && ((SeverityCell) value).getSeverityCell() != null)
			shown = ((SeverityCell) value).getSeverityCell();
		else if (formatter != null && value != null && !(value instanceof Threshold) && !"".equals(value)) {
			String text = formatter.format(value, false);
			shown = text != null ? text : value;
		}
		// the colours a cell set before are not the next one's
		setBackground(null);
		setForeground(null);
		super.getTableCellRendererComponent(t, shown, selected, focus, row, col);
		// The label is reused for every cell, so the icon is cleared after the superclass call,
		// before any threshold paints one.
		setIcon(null);
		// Marks name model columns, so the view index is converted; it differs once columns are
		// moved.
		int modelCol = t.convertColumnIndexToModel(col);
		if (value instanceof Threshold)
			paint((Threshold) value, true);
		else if (shown instanceof LinearCell) {
			LinearCell cell = (LinearCell) shown;
			setBackground(cell.getCellBackground());
			setForeground(cell.getCellForeground());
			setFont(cell.getCellFont());
		} else if (isThreshold && !selected)
			paint(marked(t.getModel(), row, modelCol));
		if (errors.contains(row + "," + col) || errors.contains(row + "," + modelCol)) {
			setBackground(Color.red);
			setForeground(Color.white);
		}
		return this;
	}

	/** The most severe threshold marking the cell (its row's "-1030" naming the column), or null. */
	private static Pair marked(TableModel model, int row, int col) {
		// No marks unless the model is a TableModelAdapter and the row is still in range.
		if (!(model instanceof TableModelAdapter) || row >= model.getRowCount())
			return null;
		TableModelAdapter tma = (TableModelAdapter) model;
		Object r = tma.getRow(row), column = tma.getColumn(col);
		Array marks = r instanceof PBased ? (Array) ((PBased) r).getProperty("-1030") : null;
		// A PBased column is identified by its "-1020" property; any other column is compared as
		// the object itself.
		Object id = column instanceof PBased ? ((PBased) column).getProperty("-1020") : column;
		Pair worst = null;
		for (int i = 0; marks != null && i < marks.size(); i++) {
			Pair mark = (Pair) marks.at(i);
			// Strict greater-than keeps the first of equal severities: with severities 2, 5, 5 for
			// this column, the first mark of severity 5 wins.
			if (mark.first.equals(id) && (worst == null || severity(mark) > severity(worst)))
				worst = mark;
		}
		return worst;
	}

	private static int severity(Pair mark) {
		// A mark pairs a column id with a pair whose first element is the numeric severity.
		return ((Number) ((Pair) mark.second).first).intValue();
	}

	private void paint(Pair mark) {
		// A severity with no threshold in ThresholdMap leaves the cell unpainted.
		Threshold t = mark == null ? null : ThresholdMap.getThreshold(new Integer(severity(mark)));
		if (t != null)
			paint(t, Boolean.TRUE.equals(((Pair) ((Pair) mark.second).second).second));
	}

	private void paint(Threshold t, boolean icon) {
		setBackground(t.backgroundColor());
		// Without a threshold foreground, the normal table text colour is used.
		setForeground(t.foregroundColor() != null ? t.foregroundColor() : Colors.tableText());
		setIcon(icon && t.image() != null ? new ImageIcon(t.image()) : null);
		// An empty cell shows the threshold's name so the mark is still readable.
		if (getText().length() == 0)
			setText(t.name());
	}
}
