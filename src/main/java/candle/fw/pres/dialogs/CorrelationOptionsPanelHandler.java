package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.panel.PanelDataPool;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Sequence;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * The Correlation page of the advanced query options: sort and group columns (chosen by attribute
 * name from the query's table) and the FIRST/LAST row count ("-17032", e.g. "FIRST(3)").
 */
public class CorrelationOptionsPanelHandler extends CPanelBaseHandler {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;
	static Unit unit = new Unit("CorrelationOptionsPanelHandler", "candle.fw.pres.dialogs", "1.0");

	/** Attribute name to column of the table last loaded. */
	private static Hashtable columns = new Hashtable();
	private JComboBox sortBy, groupBy, firstLast;
	private JTextField count;
	private PanelDataPool pool;

	public void afterPanelBuilt() {
		sortBy = (JComboBox) tPanel().getComponent("SortByComboBox");
		groupBy = (JComboBox) tPanel().getComponent("GroupByComboBox");
		firstLast = (JComboBox) tPanel().getComponent("FirstLastComboBox");
		count = (JTextField) tPanel().getComponent("CountField");
	}

	/** Fills the column lists from the attributes of the pool's table ("-16002") and selects the query's clauses. */
	public void setData(Object data) {
		Function f = unit.entry(entryOf.Public, "setData(Object)");
		super.setData(data);
		pool = (PanelDataPool) data;
		columns.clear();
		// The blank first entry lets the user choose no sort column or no group column.
		sortBy.addItem("");
		groupBy.addItem("");
		try {
			PBasedRequest r = RequestFactory.makeRequest("ATTRIBUTE_TYPE", 0, "-16002", pool.getCurrentValue("-16002"));
			r.execute();
			// The "-21500" property of the result holds the attributes. On failure the error is
			// only traced, and the lists keep the blank entry plus whatever was added before the
			// failure.
			for (Enumeration e = ((Sequence) ((PBased) r.getResult()).getProperty("-21500")).elements(); e.hasMoreElements();) {
				PBased a = (PBased) e.nextElement();
				columns.put(a.getProperty("-1022"), a.getProperty("-16003"));
				sortBy.addItem(a.getProperty("-1022"));
				groupBy.addItem(a.getProperty("-1022"));
			}
		} catch (Exception e) {
			if (f.isTracing(classOf.Error))
				f.print("EXCEPTION: " + e);
		}
		Sequence sort = (Sequence) pool.getCurrentValue("-2550"), group = (Sequence) pool.getCurrentValue("-2552");
		if (sort != null && sort.size() > 0) {
			PropertySet s = (PropertySet) sort.at(0);
			// The stored column is mapped back to its attribute name. A column that is not in the
			// table yields null.
			sortBy.setSelectedItem(name((String) s.getProperty("-16003")));
			((JRadioButton) tPanel().getComponent(s.getProperty("-2551").equals("NO") ? "SortDescendingRadioButton" : "SortAscendingRadioButton")).setSelected(true);
		}
		if (group != null && group.size() > 0)
			groupBy.setSelectedItem(name((String) group.at(0)));
		String function = (String) pool.getInitialValue("-17032");
		// Example: "FIRST(3)" selects FIRST and puts 3 in the count field. A '(' at index 0 or no
		// '(' at all leaves both fields untouched.
		if (function != null && function.indexOf('(') > 0) {
			firstLast.setSelectedItem(function.substring(0, function.indexOf('(')));
			count.setText(function.substring(function.indexOf('(') + 1, function.lastIndexOf(')')));
		}
		boolean enable = Boolean.TRUE.equals(pool.getCurrentValue("ENABLE_FIRST_LAST_FUNCTION"));
		firstLast.setEnabled(enable);
		count.setEnabled(enable);
		f.exit();
	}

	/** Stores the bound fields, and "-17032" as FUNCTION(count), or null where no function or count is given. */
	public void getData() {
		super.getData();
		String function = (String) firstLast.getSelectedItem(), n = count.getText().trim();
		// Example: LAST with " 10 " gives "LAST(10)". The count is trimmed but not checked for
		// being a number.
		pool.setCurrentValue("-17032", function == null || function.length() == 0 || n.length() == 0 ? null : function + "(" + n + ")");
	}

	/**
	 * This is a reverse lookup by value. If two names share a column, the one returned depends on
	 * the Hashtable's enumeration order.
	 */
	private static Object name(String column) {
		for (Enumeration e = columns.keys(); e.hasMoreElements();) {
			Object name = e.nextElement();
			if (columns.get(name).equals(column))
				return name;
		}
		return null;
	}

	/** The column of the attribute name chosen to sort by, or null. */
	public static String getSortingColumn(String name) {
		return name != null ? (String) columns.get(name) : null;
	}

	/** The column of the attribute name chosen to group by, or null. */
	public static String getGroupingColumn(String name) {
		// Grouping uses the same name-to-column table as sorting.
		return getSortingColumn(name);
	}
}
