/*
 * Edits the advanced options of one entry in a chart state's list: the entry whose "-4643" equals
 * the selected item. The panel's components decide which list and which fields are used. A DATE
 * field means the marker list and its date; otherwise it is the threshold end value and the
 * end-line flag. updateComponentFromState copies the entry into the fields.
 * updateStateFromComponent writes the changed entry into a new Vector and puts that list back into
 * the state. setState and setSelectedItem must be called first, or index() finds no entry.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PropertySet;
import candle.fw.resources.KfwBundle;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.klg.jclass.chart.JCAxis;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Handler of the advanced options of a chart threshold (the panel with END_VALUE: an end line at
 * "-4646", drawn when "-4648") or chart marker (the panel with DATE: the date "-4645" its line is
 * at on a time axis); the item is the entry named in the state's list ("-4640" or "-4641").
 * An end value that is no number, or a date not in the form shown, is refused and kept out.
 */
public class ChartAdvancedOptionsPanelHandler extends CPanelBaseHandler
{
	static Unit unit = new Unit("ChartAdvancedOptionsPanelHandler", "candle.fw.pres.dialogs", "1.0");
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	/**
	 * The same pattern both formats and parses, so a date that is shown and then saved unchanged
	 * parses back.
	 */
	static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private MutablePBased state;
	private String item;
	private JCAxis axis;
	private JTextField endValue, date;
	private JCheckBox useEndLine;

	public void afterPanelBuilt()
	{
		super.afterPanelBuilt();
		CPanel p = tPanel();
		endValue = (JTextField) p.getComponent("END_VALUE");
		useEndLine = (JCheckBox) p.getComponent("USE_END_LINE");
		date = (JTextField) p.getComponent("DATE");
	}

	public void setState(MutablePBased state)
	{
		this.state = state;
	}

	public void setSelectedItem(String item)
	{
		this.item = item;
		((JLabel) tPanel().getComponent("ITEM")).setText(item);
	}

	/** The category axis whose dates the marker's values are. */
	public void setSelectedAxis(JCAxis axis)
	{
		this.axis = axis;
	}

	private String key()
	{
		// The DATE field is looked up in afterPanelBuilt; it is null on a threshold panel, which
		// then uses "-4640".
		return date != null ? "-4641" : "-4640";
	}

	private int index()
	{
		Object items = state != null ? state.getProperty(key()) : null;
		// Without a state, or when the list is not a Vector, the loop does not run and -1 is
		// returned; a null item never matches.
		for (int i = 0; items instanceof Vector && i < ((Vector) items).size(); i++)
			if (item != null && item.equals(((PBased) ((Vector) items).get(i)).getProperty("-4643")))
				return i;
		return -1;
	}

	public void updateComponentFromState()
	{
		int i = index();
		// When no entry matches, a blank PropertySet is used, so the fields are shown empty.
		PBased entry = i >= 0 ? (PBased) ((Vector) state.getProperty(key())).get(i) : new PropertySet();
		if (endValue != null)
		{
			Object end = entry.getProperty("-4646");
			endValue.setText(end == null ? "" : end.toString());
			useEndLine.setSelected(Boolean.TRUE.equals(entry.getProperty("-4648")));
		}
		else
		{
			Object d = entry.getProperty("-4645");
			Object v = entry.getProperty("-4642");
			// A marker that has no Date but has a numeric value "-4642" is shown at the date the
			// axis maps that value to; without an axis, the field stays empty.
			if (!(d instanceof Date) && v instanceof Number && axis != null)
				d = axis.valueToDate(((Number) v).doubleValue());
			date.setText(d instanceof Date ? new SimpleDateFormat(DATE_FORMAT).format((Date) d) : "");
		}
	}

	public void updateStateFromComponent()
	{
		Function f = unit.entry(entryOf.Public, "updateStateFromComponent()");
		int i = index();
		// When no entry matches, nothing is written.
		if (i < 0)
		{
			f.exit();
			return;
		}
		// A new Vector is built so that the list put back is a different object from the one read
		// from the state.
		Vector items = new Vector((Vector) state.getProperty(key()));
		PropertySet entry = ChartThresholdPanel.copy((PBased) items.get(i));
		try
		{
			if (endValue != null)
			{
				// An empty field removes the end value; other text must parse as a double, for
				// example "12.5" gives 12.5, or the catch below runs.
				if (endValue.getText().trim().length() > 0)
					entry.putProperty("-4646", Double.valueOf(endValue.getText().trim()));
				else
					entry.removeProperty("-4646");
				entry.putProperty("-4648", Boolean.valueOf(useEndLine.isSelected()));
			}
			else if (date.getText().trim().length() > 0)
				entry.putProperty("-4645", new SimpleDateFormat(DATE_FORMAT).parse(date.getText().trim()));
			else
				entry.removeProperty("-4645");
		}
		catch (NumberFormatException | ParseException e)
		{
			// The message ends with the rejected text. Returning before items.set leaves the state
			// unchanged.
			JOptionPane.showMessageDialog(tPanel(), KfwBundle.getBundle().getString(endValue != null ? "KFWcp0351" : "KFWcp0355") + ": "
				+ (endValue != null ? endValue : date).getText(), item, JOptionPane.ERROR_MESSAGE);
			f.exit();
			return;
		}
		items.set(i, entry);
		state.putProperty(key(), items);
		f.exit();
	}
}
