/*
 * Lists the application's attribute groups in a read-only table and edits the history settings of
 * the selected groups. setData fills the table from the pool and resets "Config" to empty sets.
 * Selecting a row copies that group's settings into the controls and records them as the initial
 * "Config". getData then stores the controls' values as the current "Config". The 7 rows of SUM_,
 * PRUNE_, KEEP_ and UNIT_ controls are indexed like LEVELS, and the 3 items of each combo box are
 * in UNITS order.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PropertySet;
import candle.fw.resources.KfwBundle;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.util.Hashtable;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * Handler for the application card of the history configuration: a table of the application's
 * attribute groups ("ConfigTables_Table") with their collection, summarization and pruning, and
 * controls that show and set these for the groups selected. getData puts "Config" in the pool:
 * application "-16805", groups "-16803", summarization "-16821" ("-16822" on or "-16823" off, yearly
 * to hourly) and pruning "-16824" (a triple a level, yearly to hourly and the detailed data:
 * "-16837" on or "-16838" off, the number kept, its unit "-16836" days, "-16835" months or
 * "-16834" years); empty with no group selected. Selecting groups makes their settings the
 * initial "Config".
 */
public class HistConfigAppConfigPanelHandler extends CPanelBaseHandler implements ListSelectionListener
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("HistConfigAppConfigPanelHandler", "candle.fw.pres.dialogs", "1.0");

	private static final Bundle bundle = KfwBundle.getBundle();
	/**
	 * UNITS and UNIT_TEXTS are parallel: index u of one is the code, and index u of the other its
	 * label. LEVELS runs from yearly (0) to detailed data (6), and index i is also the suffix of
	 * the controls for that level.
	 */
	private static final String[] UNITS = { "-16836", "-16835", "-16834" }, UNIT_TEXTS = { "KFWj133", "KFWj0152", "KFWj0150" },
		LEVELS = { "HC2_YRLYTXT", "HC2_QTRLYTXT", "HC2_MNTHLYTXT", "HC2_WEEKLYTXT", "HC2_DAILYTXT", "HC2_HOURLYTXT", "HC2_RAWTXT" };

	private JTable table;
	private PBasedPanelDataPool pool;
	/**
	 * Row r of the table shows tables.at(r); the selection handlers rely on this to map rows back
	 * to groups.
	 */
	private Sequence tables = new Array();

	public void afterPanelBuilt()
	{
		super.afterPanelBuilt();
		table = (JTable)tPanel().getComponent("APP_TABLE");
		// Each UNIT_ combo gets the labels in UNITS order, so a combo index is also an index into
		// UNITS, as unit() and config() assume.
		for (int i = 0; i < 7; i++)
			for (int u = 0; u < UNITS.length; u++)
				((JComboBox)tPanel().getComponent("UNIT_" + i)).addItem(bundle.getString(UNIT_TEXTS[u]));
		table.getSelectionModel().addListSelectionListener(this);
	}

	public void setData(Object data)
	{
		Function f = unit.entry(entryOf.Public, "setData(Object)");
		if (data instanceof PBasedPanelDataPool)
		{
			pool = (PBasedPanelDataPool)data;
			super.setData(data);
			// A pool with no groups gives an empty table rather than failing.
			tables = (Sequence)pool.getInitialValue("ConfigTables_Table");
			if (tables == null)
				tables = new Array();
			String[] columns = { bundle.getString("KFWhc008"), bundle.getString("KFWhc0080"), bundle.getString("HC2_SMRZTXT"), bundle.getString("HC2_PRUNETXT") };
			DefaultTableModel model = new DefaultTableModel(columns, 0)
			{
				public boolean isCellEditable(int row, int column)
				{
					return false;
				}
			};
			// A group whose "-16808" value is in RUNNING_LIST gets the "KFWhc0030" text in the
			// second column; with no list, that column stays empty.
			List running = (List)pool.getProperty("RUNNING_LIST");
			for (int r = 0; r < tables.size(); r++)
			{
				PBased t = (PBased)tables.at(r);
				Array sums = (Array)t.getProperty("-16821", new Array()), prunes = (Array)t.getProperty("-16824", new Array());
				StringBuffer summarized = new StringBuffer(), pruned = new StringBuffer();
				for (int i = 0; i < 7; i++)
				{
					// Summarization is on when element i is "-16822"; a shorter array reads as
					// off, because at() returns null.
					if ("-16822".equals(at(sums, i)))
						summarized.append(summarized.length() > 0 ? ", " : "").append(bundle.getString(LEVELS[i]));
					// Each level uses three elements starting at 3*i. For example, with prunes =
					// ["-16838", "", "-16836", "-16837", "12", "-16835"], level 1 is on and shows
					// as "<quarterly text> 12 <months text>", while level 0 is skipped.
					if ("-16837".equals(at(prunes, 3 * i)))
						pruned.append(pruned.length() > 0 ? ", " : "").append(bundle.getString(LEVELS[i])).append(' ')
							.append(at(prunes, 3 * i + 1)).append(' ').append(bundle.getString(UNIT_TEXTS[unit(at(prunes, 3 * i + 2))]));
				}
				Object[] row = { HistConfigHelper.getDisplayName(t, (String)pool.getProperty("-1077"), (Hashtable)pool.getProperty("APP_TO_PROD")),
					running != null && running.contains(t.getProperty("-16808")) ? bundle.getString("KFWhc0030") : "", summarized.toString(), pruned.toString() };
				model.addRow(row);
			}
			table.setModel(model);
			// With no row selected, the initial and current "Config" are both empty PropertySets.
			pool.setInitialValue("Config", new PropertySet());
			pool.setCurrentValue("Config", new PropertySet());
		}
		f.exit();
	}

	public void getData()
	{
		super.getData();
		pool.setCurrentValue("Config", config());
	}

	/** Shows the settings of the first group selected and makes them the initial "Config". */
	public void valueChanged(ListSelectionEvent e)
	{
		// getSelectedRow gives the lowest selected index, so with several rows selected the
		// controls show the first group's settings.
		int row = table.getSelectedRow();
		// Skips intermediate adjusting events and a cleared selection, which would otherwise index
		// tables with -1.
		if (e.getValueIsAdjusting() || row < 0)
			return;
		PBased t = (PBased)tables.at(row);
		Array sums = (Array)t.getProperty("-16821", new Array()), prunes = (Array)t.getProperty("-16824", new Array());
		for (int i = 0; i < 7; i++)
		{
			// There are only six SUM_ boxes (yearly to hourly); detailed data (level 6) has
			// pruning controls only.
			if (i < 6)
				check("SUM_" + i).setSelected("-16822".equals(at(sums, i)));
			check("PRUNE_" + i).setSelected("-16837".equals(at(prunes, 3 * i)));
			((JTextField)tPanel().getComponent("KEEP_" + i)).setText(String.valueOf(at(prunes, 3 * i + 1)).replace("null", ""));
			((JComboBox)tPanel().getComponent("UNIT_" + i)).setSelectedIndex(unit(at(prunes, 3 * i + 2)));
		}
		// The initial "Config" matches the controls as just loaded, for the groups now selected.
		pool.setInitialValue("Config", config());
	}

	/** The settings of the controls for the groups selected; empty with none selected. */
	private PropertySet config()
	{
		PropertySet config = new PropertySet();
		int[] rows = table.getSelectedRows();
		// Nothing selected gives an empty set, so no application, groups or settings are written.
		if (rows.length == 0)
			return config;
		Array groups = new Array(), sums = new Array(), prunes = new Array();
		// Group ids come from "-16816" of each selected row's group, and all of them receive the
		// same settings.
		for (int i = 0; i < rows.length; i++)
			groups.add(((PBased)tables.at(rows[i])).getProperty("-16816"));
		// Builds 6 summarization flags and 21 pruning values (7 triples of flag, trimmed count
		// text and unit code), the same layout setData and valueChanged read.
		for (int i = 0; i < 7; i++)
		{
			if (i < 6)
				sums.add(check("SUM_" + i).isSelected() ? "-16822" : "-16823");
			prunes.add(check("PRUNE_" + i).isSelected() ? "-16837" : "-16838");
			prunes.add(((JTextField)tPanel().getComponent("KEEP_" + i)).getText().trim());
			prunes.add(UNITS[((JComboBox)tPanel().getComponent("UNIT_" + i)).getSelectedIndex()]);
		}
		config.putProperty("-16805", pool.getProperty("-1077"));
		config.putProperty("-16803", groups);
		config.putProperty("-16821", sums);
		config.putProperty("-16824", prunes);
		return config;
	}

	private JCheckBox check(String name)
	{
		return (JCheckBox)tPanel().getComponent(name);
	}

	/**
	 * An index past the end gives null, so short or empty arrays read as settings that are off or
	 * blank.
	 */
	private static Object at(Array a, int i)
	{
		return i < a.size() ? a.at(i) : null;
	}

	/**
	 * Maps a unit code to its combo index; null or an unknown code gives 0, the days entry.
	 */
	private static int unit(Object code)
	{
		for (int u = 0; u < UNITS.length; u++)
			if (UNITS[u].equals(code))
				return u;
		return 0;
	}
}
