/*
 * Drives the History Collection Configuration dialog through Swing as a user would, and checks
 * both what the dialog shows and what HISTORY requests return afterwards. The class setup opens
 * the dialog once from the main frame's menu and keeps it and its tree in static fields that every
 * job reuses. Because the jobs run in name order, each starts from the state the earlier ones
 * left: job3 filters and job4 distributes the collection that job2 creates. Clicks that open
 * another dialog go through later, so the test thread can then wait for that dialog by title.
 * Values that fill in asynchronously are polled with waitFor, using suppliers that give null until
 * the expected state appears.
 */
package candle.fw.pres.dialogs;

import static candle.fw.pres.dialogs.ClientSession.all;
import static candle.fw.pres.dialogs.ClientSession.button;
import static candle.fw.pres.dialogs.ClientSession.closed;
import static candle.fw.pres.dialogs.ClientSession.dialog;
import static candle.fw.pres.dialogs.ClientSession.find;
import static candle.fw.pres.dialogs.ClientSession.later;
import static candle.fw.pres.dialogs.ClientSession.named;
import static candle.fw.pres.dialogs.ClientSession.now;
import static candle.fw.pres.dialogs.ClientSession.onEdt;
import static candle.fw.pres.dialogs.ClientSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import candle.fw.model.ObjectGroupManager;
import candle.fw.model.PBased;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;

import com.objectspace.jgl.Array;

import java.awt.Component;
import java.awt.Dialog;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * History collection configuration as a user runs it: logged on to the stand-in, Edit > History
 * Configuration..., an application's collections, a new collection with its settings, filter and
 * distribution, the summarization of an application's attribute group; each kept by the stand-in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HistConfigJobTest {
	/**
	 * The configuration dialog opened in open(). Every helper looks its controls up here by
	 * component name, so it must stay open across all the jobs.
	 */
	private static Dialog dialog;
	/**
	 * The tree of applications and their collections, read by rows() and selected by select().
	 */
	private static JTree tree;

	/**
	 * Runs once before the jobs, so the dialog and tree exist before any job's first helper call.
	 */
	@BeforeClass
	public static void open() throws Exception {
		JFrame main = (JFrame) ClientSession.frame();
		later(() -> {
			// Searches the second menu of the bar (index 1) for the item with exactly this text.
			// If none matches, nothing is clicked and the dialog wait below does not finish.
			for (Component c : main.getJMenuBar().getMenu(1).getMenuComponents())
				if (c instanceof JMenuItem && "History Configuration...".equals(((JMenuItem) c).getText()))
					((JMenuItem) c).doClick();
		});
		dialog = dialog("History Collection Configuration");
		tree = find(dialog, JTree.class);
	}

	/** The applications, a seeded collection's settings and where it is started. */
	@Test
	public void job1OpenHistoryConfiguration() throws Exception {
		assertEquals("Monitored Applications|Linux OS|Windows OS", rows());
		select("Linux OS");
		// Row 0 is the root and row 1 is Linux OS, so expanding row 1 makes its collections rows
		// that select can find.
		now(() -> tree.expandRow(1));
		select("Linux disk usage");
		// The detail fields fill after the selection changes, so the name is polled until it is
		// non-empty.
		assertEquals("Linux disk usage", waitFor(() -> text("NAME_FIELD").length() > 0 ? text("NAME_FIELD") : null));
		assertEquals("Linux_Disk|15 minutes|TEMA|1 hour", text("ATT_GRP_FIELD") + "|" + combo("COL_INTERVAL_COMBO") + "|" + combo("COL_LOCATION_COMBO")
			+ "|" + combo("WH_INTERVAL_COMBO"));
		tab(1);
		// The second tab's lists fill later, so the wait holds until MS_LIST has entries. items
		// wraps each list in brackets, giving one bracketed group per list.
		assertEquals("[bravo:LZ] [charlie:LZ]", waitFor(() -> list("MS_LIST").getModel().getSize() > 0 ? items("ASSIGNED_LIST") + " " + items("MS_LIST") : null));
	}

	/** A new collection of NT_System, 5 minutes at the monitoring server; a name in use is refused. */
	@Test
	public void job2CreateCollection() throws Exception {
		select("Windows OS");
		// tool finds the toolbar button by its tooltip text.
		later(() -> tool("Create new collection setting").doClick());
		Dialog create = dialog("Create New Collection Settings");
		now(() -> {
			named(create, "NAME", JTextField.class).setText("Linux disk usage");
			named(create, "DESCRIPTION", JTextField.class).setText("Processor use");
			named(create, "GROUP_COMBO", JComboBox.class).setSelectedIndex(1);
		});
		// The first name is one job1 already saw in use, so OK brings up the error dialog instead
		// of closing the create dialog.
		later(() -> button(create, "OK").doClick());
		Dialog refused = dialog("Save Collection Error");
		assertEquals("A collection named Linux disk usage already exists.", message(refused));
		now(() -> {
			// After the error is dismissed, the name is replaced with an unused one and OK is
			// pressed again. The create dialog then closes and the new collection fills
			// NAME_FIELD.
			refused.dispose();
			named(create, "NAME", JTextField.class).setText("NT system 5 min");
		});
		later(() -> button(create, "OK").doClick());
		closed(create);
		assertEquals("NT system 5 min", waitFor(() -> text("NAME_FIELD").length() > 0 ? text("NAME_FIELD") : null));
		now(() -> {
			// The combo choices are checked only through the values the HISTORY request returns at
			// the next assertion.
			named(dialog, "COL_INTERVAL_COMBO", JComboBox.class).setSelectedIndex(1);
			named(dialog, "COL_LOCATION_COMBO", JComboBox.class).setSelectedIndex(1);
			named(dialog, "WH_INTERVAL_COMBO", JComboBox.class).setSelectedIndex(0);
		});
		// apply saves the change and then polls until a kept collection's -1022 property equals
		// the new name.
		PBased kept = apply(c -> c.getProperty("-1022").equals("NT system 5 min"));
		assertEquals("Processor use NT_System 5 CMS 3", kept.getProperty("-1023") + " " + kept.getProperty("-16816") + " "
			+ kept.getProperty("-16810") + " " + kept.getProperty("-16809") + " " + kept.getProperty("-16811"));
	}

	/** The new collection's filter: one on another attribute group is refused, two predicates kept. */
	@Test
	public void job3Filter() throws Exception {
		tab(2);
		// The formula names Linux_Disk while the collection's group is NT_System, so Apply is
		// refused.
		now(() -> named(dialog, "FORMULA", JTextArea.class).setText("*IF *VALUE Linux_Disk.Mount_Point *EQ '/home'"));
		later(() -> button(dialog, "Apply").doClick());
		Dialog refused = dialog("");
		assertEquals("Please correct the errors in the formula and try again.", message(refused));
		now(() -> refused.dispose());
		// The refusal's reason is shown in the main dialog's CAPACITY label, not in the popup.
		assertEquals("Invalid attribute group LNXDISK detected. NTSYSTEM was expected.", named(dialog, "CAPACITY", JLabel.class).getText());
		String formula = "*IF *VALUE NT_System.Processor_Utilization *GT 80 *AND *VALUE NT_System.System_Name *EQ 'Primary:ALPHA:NT'";
		now(() -> named(dialog, "FORMULA", JTextArea.class).setText(formula));
		// Waits until the kept collection's -17007a property is non-empty. The stored form is the
		// parenthesized, AND-joined translation asserted next.
		PBased kept = apply(c -> c.getProperty("-17007a").toString().length() > 0);
		assertEquals("(((Processor_Utilization>80 AND System_Name='Primary:ALPHA:NT')))", kept.getProperty("-17007a"));
		assertEquals(formula, waitFor(() -> text("FORMULA").equals(formula) ? formula : null));
	}

	/** The collection started on both NT systems, then stopped on one; nothing to add without a choice. */
	@Test
	public void job4DistributeStartAndStop() throws Exception {
		tab(1);
		// Waits until both systems are offered. With nothing selected, ADD_BUTTON stays disabled.
		waitFor(() -> list("MS_LIST").getModel().getSize() == 2 ? this : null);
		assertFalse(named(dialog, "ADD_BUTTON", AbstractButton.class).isEnabled());
		now(() -> {
			list("MS_LIST").setSelectionInterval(0, 1);
			named(dialog, "ADD_BUTTON", AbstractButton.class).doClick();
		});
		// the move ends on the event thread, clearing the selection
		waitFor(() -> onEdt(() -> list("ASSIGNED_LIST").getModel().getSize() == 2 && list("MS_LIST").isSelectionEmpty() ? this : null));
		// Saves the assignment and takes the collection's -1020 property as the id that started()
		// looks up.
		String id = apply(c -> c.getProperty("-1022").equals("NT system 5 min")).getProperty("-1020").toString();
		// Two names in started() mean a space between them, so the poll waits for a space at an
		// index above 0.
		assertEquals("Primary:ALPHA:NT Primary:BRAVO:NT", waitFor(() -> started(id).indexOf(' ') > 0 ? started(id) : null));
		assertEquals(Boolean.TRUE, ((PBased) tree.getSelectionPath().getLastPathComponent()).getProperty("IS_RUNNING"));
		now(() -> {
			list("ASSIGNED_LIST").setSelectedIndex(1);
			named(dialog, "REMOVE_BUTTON", AbstractButton.class).doClick();
		});
		waitFor(() -> onEdt(() -> list("ASSIGNED_LIST").getModel().getSize() == 1 && list("ASSIGNED_LIST").isSelectionEmpty() ? this : null));
		// Any collection matches, so this call only saves; the real wait is on started() below.
		apply(c -> true);
		// With one system left, the string holds no space.
		assertEquals("Primary:ALPHA:NT", waitFor(() -> started(id).indexOf(' ') < 0 ? started(id) : null));
	}

	/** Daily and hourly summarization of NT_System, its pruning; pruning with no period is refused. */
	@Test
	public void job5Summarization() throws Exception {
		select("Windows OS");
		// The attribute-group table fills after the application is selected, so it is polled until
		// it has a row.
		JTable groups = waitFor(() -> find(dialog, JTable.class).getRowCount() > 0 ? find(dialog, JTable.class) : null);
		now(() -> {
			groups.setRowSelectionInterval(0, 0);
			// Pruning is switched on with no keep period, which triggers the "interval is blank"
			// refusal.
			check("PRUNE_0").setSelected(true);
		});
		later(() -> button(dialog, "Apply").doClick());
		Dialog refused = dialog("Save Collection Error");
		assertEquals("The interval is blank.", message(refused));
		now(() -> refused.dispose());
		// Waiting for the error dialog to close keeps the next clicks from landing while it is
		// still up.
		closed(refused);
		now(() -> {
			groups.setRowSelectionInterval(0, 0);
			check("SUM_4").setSelected(true);
			check("SUM_5").setSelected(true);
			check("PRUNE_5").setSelected(true);
			named(dialog, "KEEP_5", JTextField.class).setText("3");
			// The effect of these choices is checked only through the stored arrays and the
			// table's summary cells below.
			named(dialog, "UNIT_5", JComboBox.class).setSelectedIndex(1);
			check("PRUNE_6").setSelected(true);
			named(dialog, "KEEP_6", JTextField.class).setText("7");
		});
		later(() -> button(dialog, "Apply").doClick());
		PBased table = waitFor(() -> {
			// Takes the first element of the -16803 array from the -16807 request, and polls until
			// its -16821 array is non-empty.
			PBased t = (PBased) ((Array) ((PBased) history("-16807")).getProperty("-16803")).at(0);
			return ((Array) t.getProperty("-16821")).size() > 0 ? t : null;
		});
		assertEquals("Array[-16823, -16823, -16823, -16823, -16822, -16822]", table.getProperty("-16821").toString());
		// repeat(5) yields 5 triples, which with the 6 trailing entries makes an array of 21
		// entries.
		assertEquals("Array[" + "-16838, , -16836, ".repeat(5) + "-16837, 3, -16835, -16837, 7, -16836]", table.getProperty("-16824").toString());
		// The summary cells refresh after the save, so the poll waits for column 2 to hold text.
		assertEquals("NT_System On Daily, Hourly Hourly 3 Months, Detailed data 7 Days", waitFor(() -> groups.getValueAt(0, 2).toString().length() > 0
			? groups.getValueAt(0, 0) + " " + groups.getValueAt(0, 1) + " " + groups.getValueAt(0, 2) + " " + groups.getValueAt(0, 3) : null));
	}

	/** The message a JOptionPane shows. */
	private static String message(Dialog d) {
		// Returns the first JLabel with non-null text in the order all(d) yields, or null if there
		// is none.
		for (Component c : all(d))
			if (c instanceof JLabel && ((JLabel) c).getText() != null)
				return ((JLabel) c).getText();
		return null;
	}

	/** Applies, then answers the Windows OS collection the stand-in keeps that meets the test. */
	private static PBased apply(java.util.function.Predicate<PBased> test) throws Exception {
		later(() -> button(dialog, "Apply").doClick());
		now(() -> {});
		return waitFor(() -> {
			// Each poll issues a fresh HISTORY request and scans its -16848 array. The first
			// collection that passes the test wins, and no match means another poll.
			for (Enumeration e = ((Array) ((PBased) history("-16847")).getProperty("-16848")).elements(); e.hasMoreElements();) {
				PBased c = (PBased) e.nextElement();
				if (test.test(c))
					return c;
			}
			return null;
		});
	}

	private static Object history(String what) throws Exception {
		// Both callers restrict the request to the Windows OS application through the -16805
		// property.
		PropertySet c = new PropertySet();
		c.putProperty("-16805", "Windows OS");
		PBasedRequest r = RequestFactory.makeRequest("HISTORY", 0, what, "", c);
		r.execute();
		return r.getResult();
	}

	/** The systems the stand-in has the collection started on. */
	private static String started(String id) {
		StringBuffer names = new StringBuffer();
		// Joins the -1020 property of each distribution under HISTORICAL_CONFIG with single
		// spaces, giving an empty string when there are none.
		for (Enumeration e = ObjectGroupManager.getDistributionsForObject(id, "HISTORICAL_CONFIG", null, false).elements(); e.hasMoreElements();)
			names.append(names.length() > 0 ? " " : "").append(((PBased) e.nextElement()).getProperty("-1020"));
		return names.toString();
	}

	private static String rows() {
		StringBuffer names = new StringBuffer();
		for (int i = 0; i < tree.getRowCount(); i++)
			names.append(i > 0 ? "|" : "").append(((PBased) tree.getPathForRow(i).getLastPathComponent()).getProperty("-1022"));
		return names.toString();
	}

	private static void select(String name) throws Exception {
		now(() -> {
			// If no row matches, the selection is left unchanged. If names repeat, the last
			// matching row ends up selected.
			for (int i = 0; i < tree.getRowCount(); i++)
				if (name.equals(((PBased) tree.getPathForRow(i).getLastPathComponent()).getProperty("-1022")))
					tree.setSelectionRow(i);
		});
	}

	private static AbstractButton tool(String tip) {
		// Returns null when no button in the dialog has this tooltip.
		for (Component c : all(dialog))
			if (c instanceof AbstractButton && tip.equals(((AbstractButton) c).getToolTipText()))
				return (AbstractButton) c;
		return null;
	}

	private static void tab(int index) throws Exception {
		now(() -> find(dialog, JTabbedPane.class).setSelectedIndex(index));
	}

	private static String text(String name) {
		// The cast to JTextComponent lets one helper read both the JTextField fields and the
		// FORMULA JTextArea.
		return ((javax.swing.text.JTextComponent) named(dialog, name, Component.class)).getText();
	}

	private static Object combo(String name) {
		return named(dialog, name, JComboBox.class).getSelectedItem();
	}

	private static JList list(String name) {
		return named(dialog, name, JList.class);
	}

	private static JCheckBox check(String name) {
		return named(dialog, name, JCheckBox.class);
	}

	private static String items(String name) {
		StringBuffer names = new StringBuffer("[");
		// The model is read again on each pass; a list with one element gives "[bravo:LZ]" and an
		// empty one gives "[]".
		for (int i = 0; i < list(name).getModel().getSize(); i++)
			names.append(i > 0 ? ", " : "").append(list(name).getModel().getElementAt(i));
		return names.append("]").toString();
	}
}
