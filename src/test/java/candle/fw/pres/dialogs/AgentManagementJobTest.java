/*
 * Drives the logged-on client through the agent items of the navigator's context menus and checks
 * each result both in the Swing tree and through direct managed-system requests. The class-wide
 * setup logs on once and keeps the main frame and the fully expanded navigator tree in static
 * fields that every test and helper shares. Tests run in name order because they build on each
 * other: job1 asserts transaction IDs 1 to 4, so no other operation may be queued before it, and
 * it leaves db01:UD started for job2 and logs01:UL started for job3 and job4.
 */
package candle.fw.pres.dialogs;

import static candle.fw.pres.dialogs.ClientRun.answer;
import static candle.fw.pres.dialogs.ClientRun.click;
import static candle.fw.pres.dialogs.ClientRun.find;
import static candle.fw.pres.dialogs.ClientRun.named;
import static candle.fw.pres.dialogs.ClientRun.onEdt;
import static candle.fw.pres.dialogs.ClientRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;

import com.ibm.tivoli.monitoring.deployment.config.AgentConfig;
import com.ibm.tivoli.monitoring.deployment.config.InstanceConfig;
import com.objectspace.jgl.Array;

import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Agent management from the agents of the navigator (below their hosts' OS agents): start, stop and restart, each recorded by the
 * stand-in, whose availability events grey a stopped agent's item (and offer it no restart) until it is started, and an agent's configuration read, changed and written back, with the tree of sections
 * (two instances) and with tabs (a Windows service account).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AgentManagementJobTest {
	private static JFrame main;
	private static JTree navigator;

	@BeforeClass
	public static void start() throws Exception {
		// The returned frame is the root searched for the navigator here and, in job4, for the
		// status table.
		main = ClientRun.start("sysadmin", "Adm1n-pw");
		// waitFor keeps retrying; each try expands every row, re-reading the row count as it
		// grows, and passes only once logs02:UL has a row.
		navigator = waitFor(() -> find(main.getRootPane(), JTree.class, t -> {
			for (int r = 0; r < t.getRowCount(); r++)
				t.expandRow(r);
			return row(t, "logs02:UL") >= 0;
		}));
	}

	@Test
	public void job1StartStopRestart() throws Exception {
		// A running agent offers Stop but not Start; when the item is absent, menu returns null
		// and closes the popup.
		assertNull(menu("logs01:UL", "Start"));
		click(menu("logs01:UL", "Stop"));
		assertEquals("The stop operation was successfully queued.  The transaction ID is 1.", answer("OK"));
		waitFor(() -> "false".equals(state("10.0.0.1", "logs01:UL")));
		waitFor(() -> !shown("logs01:UL"));
		assertNull(menu("logs01:UL", "Restart"));
		click(menu("logs01:UL", "Start"));
		assertEquals("The start operation was successfully queued.  The transaction ID is 2.", answer("OK"));
		waitFor(() -> shown("logs01:UL"));
		click(menu("logs01:UL", "Restart"));
		assertEquals("The restart operation was successfully queued.  The transaction ID is 3.", answer("OK"));
		// db01:UD starts out greyed, so it is offered Start.
		assertFalse(onEdt(() -> shown("db01:UD")));
		click(menu("db01:UD", "Start"));
		assertEquals("The start operation was successfully queued.  The transaction ID is 4.", answer("OK"));
		// The state is read right after the message is dismissed, with no waiting.
		assertEquals("true", state("10.0.0.2", "db01:UD"));
		waitFor(() -> shown("db01:UD"));
		click(menu("logs02:UL", "Start"));
		// Starting logs02:UL is refused with this message, and its state stays "false".
		assertEquals("The management agent is not available.", answer("OK"));
		assertEquals("false", state("10.0.0.3", "logs02:UL"));
	}

	@Test
	public void job2ConfigureSectionsAndInstances() throws Exception {
		click(menu("db01:UD", "Configure..."));
		Dialog config = ClientRun.dialog("Managed System Configuration - db01:UD");
		// The dialog's fields may appear after the dialog itself, so the first lookup waits.
		JTextField user = waitFor(() -> (JTextField) named(config, "KUD_DB_USER"));
		assertEquals("db2inst1", user.getText());
		JTree sections = find(config, JTree.class, t -> true);
		assertEquals(3, (int) onEdt(sections::getRowCount));
		// The required user is cleared while another section is selected, so refusing OK must also
		// move the selection back to the first section.
		type(config, "KUD_DB_USER", "");
		onEdt(() -> {
			sections.setSelectionRow(1);
			return null;
		});
		click(named(config, "OK_BUTTON"));
		assertEquals("Database user is required.", answer("OK"));
		assertEquals(0, sections.getMinSelectionRow());
		type(config, "KUD_DB_USER", "db2admin");
		type(config, "KUD_DB_PORT", "50010");
		type(config, "KUD_INTERVAL", "600");
		// The field named UsernameTextField is saved under _UNIX_STARTUP_, as the last check of
		// the first instance shows.
		type(config, "UsernameTextField", "db2admin");
		click(named(config, "OK_BUTTON"));
		assertTrue(answer("OK").startsWith("The configuration operation for db01:UD has been successfully queued."));
		disposed(config);
		// Reloads the saved configuration: untouched entries such as the password keep their
		// values, and the second instance is left unchanged.
		AgentConfig saved = AgentManagementHelper.loadManagedSystemConfig("db01:UD");
		InstanceConfig first = (InstanceConfig) saved.getInstances().get(0), second = (InstanceConfig) saved.getInstances().get(1);
		assertEquals("db2inst1", first.getName());
		assertEquals("{KUD_DB_USER=db2admin, KUD_DB_PASSWORD=db2-pw, KUD_DB_PORT=50010}", first.getSection("CONNECTION").getEntries().toString());
		assertEquals("600", first.getSection("COLLECTION").getEntries().get("KUD_INTERVAL"));
		assertEquals("{Username=db2admin, GroupName=db2iadm1}", first.getSection("_UNIX_STARTUP_").getEntries().toString());
		assertEquals("{KUD_DB_USER=db2inst2, KUD_DB_PORT=50001}", second.getSection("CONNECTION").getEntries().toString());
	}

	/** Tabs and a Windows service: an account needs its password confirmed; a path keeps its backslashes. */
	@Test
	public void job3ConfigureWindowsServiceAccount() throws Exception {
		click(menu("logs01:UL", "Configure..."));
		Dialog config = ClientRun.dialog("Managed System Configuration - logs01:UL");
		// In the Java literal "C:\\logs" each doubled backslash is one character, so the field
		// reads C:\logs.
		assertEquals("C:\\logs", waitFor(() -> ((JTextField) named(config, "KUL_LOG_DIR")).getText()));
		assertNull(named(config, "KUL_SYSLOG_FILE"));
		type(config, "KUL_LOG_DIR", "D:\\logs\\app");
		onEdt(() -> {
			((JRadioButton) named(config, "ThisAccountRadioButton")).setSelected(true);
			// The text fields sharing AccountLabel's parent are taken in container order as
			// account, password and confirmation; the two passwords differ so that OK is refused.
			JTextField[] f = ClientRun.all(config).stream().filter(c -> c instanceof JTextField && c.getParent() == named(config, "AccountLabel").getParent())
				.toArray(JTextField[]::new);
			f[0].setText("svc_logs");
			f[1].setText("Pw-1");
			f[2].setText("Pw-2");
			return null;
		});
		click(named(config, "OK_BUTTON"));
		assertEquals("The password and its confirmation do not match.", answer("OK"));
		// The confirmation is corrected and OK clicked in the same event-thread task; the success
		// message that follows is dismissed without checking its text.
		onEdt(() -> {
			((JTextField) ClientRun.all(config).stream().filter(c -> c instanceof JTextField && c.getParent() == named(config, "AccountLabel").getParent())
				.toArray()[2]).setText("Pw-1");
			((JButton) named(config, "OK_BUTTON")).doClick();
			return null;
		});
		answer("OK");
		disposed(config);
		AgentConfig saved = AgentManagementHelper.loadManagedSystemConfig("logs01:UL");
		InstanceConfig only = (InstanceConfig) saved.getInstances().get(0);
		assertEquals("D:\\logs\\app", only.getSection("LOGS").getEntries().get("KUL_LOG_DIR"));
		// Only the account name and password are saved for the service.
		assertEquals("{Username=svc_logs, Password=Pw-1}", only.getSection("_WIN32_STARTUP_").getEntries().toString());
	}

	/** The queued operation's View Status Workspace shows the deployment status: the commands carried out, the last one this. */
	@Test
	public void job4ViewStatusWorkspace() throws Exception {
		click(menu("logs01:UL", "Restart"));
		String queued = answer("View Status Workspace");
		// Waits until the main frame's title names the deployment status workspace and a table in
		// it has rows.
		JTable status = waitFor(() -> main.getTitle().startsWith("Deployment Status - Enterprise - ") ? find(main.getRootPane(), JTable.class, t -> t.getRowCount() > 0) : null);
		// The newest command is in the last row; there column 5 holds the transaction ID, and
		// columns 3 and 4 the command and the agent.
		int last = status.getRowCount() - 1;
		assertEquals("The restart operation was successfully queued.  The transaction ID is " + status.getValueAt(last, 5) + ".", queued);
		assertEquals("RESTART logs01:UL", status.getValueAt(last, 3) + " " + status.getValueAt(last, 4));
	}

	/** Actions for agents with the management feature only, not for a host's management agent; start for one not running. */
	@Test
	public void rulesOfTheActions() {
		// The handler is built and queried directly, with no window involved.
		AgentManagementActionHandler h = new AgentManagementActionHandler();
		PBasedModel agent = new PBasedModel("x:UL", "AGENT", "x:UL");
		agent.putProperty("-1032", "000000000000000000000000000000080000000W000");
		agent.putProperty("-1034", Boolean.FALSE);
		Hashtable context = new Hashtable();
		assertTrue(h.isEnabled(context, agent, new Object[] { "AGENT_START_ACTION" }));
		assertFalse(h.isEnabled(context, agent, new Object[] { "AGENT_STOP_ACTION" }));
		agent.putProperty("-1073", "true");
		// Setting "-1073" to "true" withdraws Start from the same agent.
		assertFalse(h.isEnabled(context, agent, new Object[] { "AGENT_START_ACTION" }));
		agent.removeProperty("-1073");
		agent.putProperty("-1032", "0000000000000000000000000000000800000000000");
		// With "-1073" removed but a different "-1032" value, Start is still refused.
		assertFalse(h.isEnabled(context, agent, new Object[] { "AGENT_START_ACTION" }));
	}

	/** Waits until the dialog is gone and its cleanup done (the cleanup of an adapter drops the actions of the popup shown). */
	private static void disposed(Dialog dialog) throws Exception {
		// waitFor treats null as not done, so the dialog is returned only once it is no longer
		// displayable.
		waitFor(() -> dialog.isDisplayable() ? null : dialog);
		// An empty event-thread task lets every event queued before it run first.
		onEdt(() -> null);
	}

	/** The item of the agent's context menu, or null when the menu has none of the text. */
	private static JMenuItem menu(String agent, String item) throws Exception {
		onEdt(() -> {
			// The click lands 5 pixels inside the row's top-left corner.
			Rectangle r = navigator.getRowBounds(row(navigator, agent));
			// Both press and release are sent as popup triggers, since platforms differ on which
			// of them opens a popup.
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
				navigator.dispatchEvent(new MouseEvent(navigator, id, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK,
					r.x + 5, r.y + 5, 1, true, MouseEvent.BUTTON3));
			return null;
		});
		// "Properties..." appearing is taken as the sign that the popup is showing.
		waitFor(() -> ClientRun.anywhere(JMenuItem.class, m -> "Properties...".equals(m.getText())));
		JMenuItem found = onEdt(() -> ClientRun.anywhere(JMenuItem.class, m -> item.equals(m.getText())));
		// Closes the popup so it cannot hide the menu opened next.
		if (found == null)
			onEdt(() -> {
				javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath();
				return null;
			});
		return found;
	}

	/**
	 * Returns the index of the first row whose node has "-1020" equal to id, or -1 when none
	 * matches.
	 */
	private static int row(JTree tree, String id) {
		for (int row = 0; row < tree.getRowCount(); row++)
			if (id.equals(((PBased) tree.getPathForRow(row).getLastPathComponent()).getProperty("-1020")))
				return row;
		return -1;
	}

	/** Whether the agent's item shows available (not greyed: its "-1034", as the navigator's renderer draws it). */
	private static boolean shown(String agent) {
		// The renderer is asked for an unselected, collapsed, focusless leaf, so only the node
		// itself decides whether the component is enabled.
		int r = row(navigator, agent);
		return navigator.getCellRenderer().getTreeCellRendererComponent(navigator, navigator.getPathForRow(r).getLastPathComponent(), false,
			false, true, r, false).isEnabled();
	}

	private static void type(Dialog dialog, String name, String text) throws Exception {
		onEdt(() -> {
			((JTextField) named(dialog, name)).setText(text);
			return null;
		});
	}

	/** Whether the stand-in has the agent at the address running ("-1034"). */
	private static String state(String address, String agent) throws Exception {
		// The request is restricted to the host at the address, using the pattern in "-1032".
		PropertySet c = new PropertySet();
		c.putProperty("-1070", address);
		c.putProperty("-1032", "################################00000000000");
		PBasedRequest r = RequestFactory.makeRequest("MANAGEDSYSTEMS", 0, "-16611", "", c);
		r.execute();
		Array nodes = (Array) ((PBased) r.getResult()).getProperty("-1043");
		// Returns null when the host's node list has no agent with that "-1020".
		for (int i = 0; i < nodes.size(); i++)
			if (agent.equals(((PBased) nodes.at(i)).getProperty("-1020")))
				return (String) ((PBased) nodes.at(i)).getProperty("-1034");
		return null;
	}
}
