package candle.fw.pres.dialogs;

import static candle.fw.pres.dialogs.ClientSession.button;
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

import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.RequestFactory;
import candle.fw.model.SituationHelper;
import candle.fw.pres.Workspace;

import com.objectspace.jgl.Array;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The situation editor as a user works it: from a managed system's context menu, through its tools and panels. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SituationEditorTest {
	private static Workspace workspace;
	private static Dialog editor;

	@BeforeClass
	public static void logOn() throws Exception {
		workspace = ClientSession.logOn();
	}

	/** Right-clicks the navigator's item of the system and chooses Situations...; gives the editor. */
	static Dialog open(String system) throws Exception {
		JTree nav = find((Container) workspace.getNavigator().getLayoutAdapter().getComponent(), JTree.class);
		now(() -> {
			for (int row = 0; row < nav.getRowCount(); row++)
				if (system.equals(((PBased) nav.getPathForRow(row).getLastPathComponent()).getProperty("-1020"))) {
					Rectangle r = nav.getRowBounds(row);
					for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED }) {
						MouseEvent e = new MouseEvent(nav, id, 0, InputEvent.BUTTON3_DOWN_MASK, r.x + 5, r.y + 5, 1, true, MouseEvent.BUTTON3);
						for (MouseListener l : nav.getMouseListeners())
							if (id == MouseEvent.MOUSE_PRESSED)
								l.mousePressed(e);
							else
								l.mouseReleased(e);
					}
				}
		});
		JMenuItem item = waitFor(() -> ClientSession.showing(JMenuItem.class, "Situations..."));
		later(item::doClick);
		return editor = dialog("Situations for - " + system);
	}

	/** The row of the editor's tree that shows the name. */
	static int row(JTree tree, String name) {
		for (int row = 0; row < tree.getRowCount(); row++)
			if (name.equals(((PBased) tree.getPathForRow(row).getLastPathComponent()).getProperty("-1022")))
				return row;
		return -1;
	}

	/** Selects the situation of the display name in the editor's tree. */
	static void select(String name) throws Exception {
		JTree tree = find(editor, JTree.class);
		now(() -> tree.setSelectionRow(row(tree, name)));
		waitFor(() -> tree.getSelectionPath() != null && name.equals(((PBased) tree.getSelectionPath().getLastPathComponent()).getProperty("-1022"))
			? find(editor, JTabbedPane.class) : null);
	}

	static Container tab(String title) throws Exception {
		JTabbedPane tabs = find(editor, JTabbedPane.class);
		now(() -> tabs.setSelectedIndex(tabs.indexOfTab(title)));
		return (Container) tabs.getSelectedComponent();
	}

	static PBased stored(String id) {
		SituationHelper.RemoveFromCache(id);
		return SituationHelper.GetSituationDefinition(id);
	}

	/** The message shown (a JOptionPane of the title), closed by its first button; gives its text. */
	static String message(String title) throws Exception {
		return message(title, null);
	}

	/** The message shown, closed by the button of the text (null: the first); gives its text. */
	static String message(String title, String answer) throws Exception {
		JOptionPane pane = waitFor(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle()) && find((Container) w, JOptionPane.class) != null)
					return find((Container) w, JOptionPane.class);
			return null;
		});
		now(() -> (answer == null ? find(pane, javax.swing.JButton.class) : button(pane, answer)).doClick());
		return String.valueOf(pane.getMessage());
	}

	/** The create situation dialog, when it shows. */
	static Dialog creating() throws Exception {
		return waitFor(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w instanceof Dialog && w.isShowing() && named((Container) w, "SIT_NAME", JTextField.class) != null)
					return (Dialog) w;
			return null;
		});
	}

	@Test
	public void job1EditorListsTheSystemsSituations() throws Exception {
		open("Primary:BRAVO:NT");
		JTree tree = find(editor, JTree.class);
		assertEquals("Windows OS", ((PBased) tree.getPathForRow(1).getLastPathComponent()).getProperty("-1022"));
		assertEquals("NT Processes High", ((PBased) tree.getPathForRow(2).getLastPathComponent()).getProperty("-1022"));
		assertEquals("NT Processor Busy", ((PBased) tree.getPathForRow(3).getLastPathComponent()).getProperty("-1022"));
		assertEquals(4, tree.getRowCount());
	}

	/** A new situation is named: a name taken is refused, the new one shows; Apply with no condition is refused. */
	@Test
	public void job2CreateSituation() throws Exception {
		later(() -> button(editor, "Create New...").doClick());
		Dialog create = creating();
		now(() -> named(create, "SIT_NAME", JTextField.class).setText("NT Processes High"));
		later(() -> button(create, "OK").doClick());
		assertEquals("The name exists already.", message("Create Situation"));
		Dialog again = creating();
		now(() -> {
			named(again, "SIT_NAME", JTextField.class).setText("BRAVO busy");
			named(again, "SIT_DESCRIPTION", JTextField.class).setText("Processor and processes high");
		});
		later(() -> button(again, "OK").doClick());
		select("BRAVO busy");
		later(() -> button(editor, "Apply").doClick());
		assertEquals("The formula has no condition.", message("Situation Editor"));
	}

	/** The situation is distributed to a second system: the system moves to the assigned list and is saved. */
	@Test
	public void job3Distribute() throws Exception {
		JTree tree = find(editor, JTree.class);
		later(() -> tree.setSelectionRow(row(tree, "NT Processes High")));
		assertEquals("The formula has changed.", message("Situation Editor", "No"));
		select("NT Processes High");
		Container panel = tab("Distribution");
		JList available = named(panel, "availMSlist", JList.class), assigned = named(panel, "assignedList", JList.class);
		waitFor(() -> available.getModel().getSize() == 2 ? available : null);
		javax.swing.AbstractButton add = ClientSession.selectUntilEnabled(available, named(panel, "ADD_BUTTON", javax.swing.JButton.class), 0);
		now(() -> add.doClick());
		waitFor(() -> onEdt(() -> assigned.getModel().getSize() == 1 && available.isSelectionEmpty() ? assigned : null));
		now(() -> button(editor, "Apply").doClick());
		assertEquals("Array[Primary:ALPHA:NT]", String.valueOf(stored("NT_Processes_High").getProperty("-17005")));
	}

	/** Expert advice, EIF forwarding to a second receiver and an until interval are saved with the situation. */
	@Test
	public void job4AdviceEifUntil() throws Exception {
		JTextArea advice = find(tab("Expert Advice"), JTextArea.class);
		now(() -> advice.setText("Stop the runaway service."));
		Container eif = tab("EIF");
		now(() -> named(eif, "TEC_FORWARDING", JCheckBox.class).doClick());
		JList available = named(eif, "AVAILABLE_LIST", JList.class);
		now(() -> available.setSelectedIndex(0));
		now(() -> named(eif, "ADD_BUTTON", javax.swing.JButton.class).doClick());
		Container until = tab("Until");
		now(() -> {
			named(until, "TIME_CHECKBOX", JCheckBox.class).doClick();
			named(until, "EXPIRE_DURATION", candle.kjr.swing.DurationSpinner.class).setDuration(1800);
		});
		now(() -> button(editor, "Apply").doClick());
		PBased sit = stored("NT_Processes_High");
		assertEquals("Stop the runaway service.", sit.getProperty("-17004"));
		assertEquals("Array[Primary:ALPHA:NT]", String.valueOf(sit.getProperty("-17005")));
		assertEquals(Boolean.TRUE, sit.getProperty("-17003d"));
		assertEquals("Array[0, 1]", String.valueOf(sit.getProperty("-17003b")));
		assertEquals("*IF *VALUE #'NT_System.Processes' *GT 200 *UNTIL ( *TTL 0:00:30:00 )", sit.getProperty("-17007a"));
	}

	/** A situation saved not to start runs when started on the system and no longer when stopped: its event opens and closes. */
	@Test
	public void job5StartAndStop() throws Exception {
		select("NT Processor Busy");
		assertFalse(isOpen("NT_Processor_Busy"));
		now(() -> button(editor, "Start Situation").doClick());
		assertTrue(isOpen("NT_Processor_Busy"));
		now(() -> button(editor, "Stop Situation").doClick());
		assertFalse(isOpen("NT_Processor_Busy"));
	}

	/** An override of the condition's value on a system: a value that is no number is refused, a number is kept. */
	@Test
	public void job6Override() throws Exception {
		select("NT Processes High");
		Dialog override = override("NT Processes High");
		JTable values = find(override, JTable.class);
		assertEquals("NT_System.Processes", values.getValueAt(0, 0));
		now(() -> values.setValueAt("many", 0, 3));
		later(() -> button(override, "OK").doClick());
		assertEquals("NT_System.Processes: many", message("Override Formula..."));
		now(() -> values.setValueAt("150", 0, 3));
		now(() -> button(override, "OK").doClick());
		PBased kept = (PBased) ((Array) candle.fw.model.SituationOverrideHelper.restoreSituationOverride("NT_Processes_High", "Primary:ALPHA:NT")
			.getProperty("-17047")).at(0);
		assertEquals("150", kept.getProperty("VALUE"));
	}

	/** Edited later from a chart's monitored baseline: the editor opens on the situation alone, with what was saved. */
	@Test
	public void job7EditLater() throws Exception {
		now(() -> button(editor, "Cancel").doClick());
		assertEquals(0, SituationPropertiesDialog.instanceCount());
		candle.fw.pres.adapters.JCChartAdapter.MonitoredBaseline baseline = new candle.fw.pres.adapters.JCChartAdapter.MonitoredBaseline(
			"NT_Processes_High", "NT Processes High", "Primary:ALPHA:NT", ClientSession.frame());
		EditSituationActionHandler handler = new EditSituationActionHandler();
		Hashtable context = new Hashtable();
		context.put("WORKSPACE", workspace);
		assertFalse(handler.isEnabled(context, "NT_Processes_High", null));
		assertTrue(handler.isEnabled(context, baseline, null));
		later(() -> handler.execute(context, baseline, null));
		editor = dialog("Situation Editor");
		waitFor(() -> find(editor, JTabbedPane.class));
		assertEquals("Stop the runaway service.", find(tab("Expert Advice"), JTextArea.class).getText());
		assertEquals(1, SituationPropertiesDialog.instanceCount());
	}

	/** The override edited from a chart's monitored baseline: the system's override kept in job6 shows. */
	@Test
	public void job8OverrideFromBaseline() throws Exception {
		candle.fw.pres.adapters.JCChartAdapter.MonitoredBaseline baseline = new candle.fw.pres.adapters.JCChartAdapter.MonitoredBaseline(
			"NT_Processes_High", "NT Processes High", "Primary:ALPHA:NT", ClientSession.frame());
		EditOverrideActionHandler handler = new EditOverrideActionHandler();
		assertFalse(handler.isEnabled(new Hashtable(), "NT_Processes_High", null));
		assertTrue(handler.isEnabled(new Hashtable(), baseline, null));
		later(() -> handler.execute(new Hashtable(), baseline, null));
		JTable values = waitFor(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w.isShowing() && w instanceof Dialog && "Override Formula... NT Processes High".equals(((Dialog) w).getTitle()) && find(w, JTable.class) != null)
					return find(w, JTable.class);
			return null;
		});
		waitFor(() -> values.getRowCount() > 0 && "150".equals(values.getValueAt(0, 3)) ? values : null);
		Dialog override = (Dialog) javax.swing.SwingUtilities.getWindowAncestor(values);
		now(() -> button(override, "Cancel").doClick());
	}

	/** The EIF slot customization of a situation opens from its EIF page (the slot editor panel), its slot tables filled, and closes. */
	@Test
	public void job4cEifSlots() throws Exception {
		select("NT Processes High");
		Container eif = tab("EIF");
		later(() -> named(eif, "SLOT_EDITOR", javax.swing.JButton.class).doClick());
		Dialog slots = dialog("EIF Slot Customization - NT Processes High");
		waitFor(() -> find(slots, JTable.class, t -> t.getRowCount() > 0)); // the event class's slots
		now(() -> button(slots, "Cancel").doClick());
		ClientSession.closed(slots);
	}

	/** A condition added in the editor (saved in the #TABLE.Column form) is evaluated: the new situation opens where it holds. */
	@Test
	public void job9aNewConditionOpens() throws Exception {
		now(() -> button(editor, "Cancel").doClick());
		open("Primary:BRAVO:NT");
		later(() -> button(editor, "Create New...").doClick());
		Dialog create = creating();
		now(() -> named(create, "SIT_NAME", JTextField.class).setText("Vevt Busy Two"));
		later(() -> button(create, "OK").doClick());
		select("Vevt Busy Two");
		Container page = tab("Formula");
		later(button(page, "Add conditions...")::doClick);
		Dialog pick = dialog("Attribute Selection");
		JList attributes = waitFor(() -> find(pick, JList.class, l -> l.getModel().getSize() == 4));
		now(() -> {
			attributes.setSelectedValue(candle.fw.model.Attribute.getAttribute("NT_System.Processes"), false);
			button(pick, "OK").doClick();
		});
		ClientSession.closed(pick);
		FunctionDialogsTest.activate(editor);
		JTable grid = find(page, JTable.class);
		Container cell = FunctionDialogsTest.click(grid, 0, 0);
		now(() -> ((javax.swing.text.JTextComponent) cell.getComponent(2)).setText("112")); // BRAVO's processes
		FunctionDialogsTest.leave(grid, 0, 0, button(editor, "Add conditions..."));
		now(() -> button(editor, "Apply").doClick());
		assertEquals("*IF *VALUE #NTSYSTEM.Processes *EQ 112", stored("Vevt_Busy_Two").getProperty("-17007a"));
		assertTrue(isOpen("Vevt_Busy_Two"));
	}

	/** An override of the new condition (a number attribute in the #TABLE.Column form) refuses a value that is no number. */
	@Test
	public void job9bNewConditionOverrideRefusesText() throws Exception {
		Dialog override = override("Vevt Busy Two");
		JTable values = find(override, JTable.class);
		now(() -> values.setValueAt("lots", 0, 3));
		later(() -> button(override, "OK").doClick());
		assertEquals("NTSYSTEM.Processes: lots", message("Override Formula..."));
		now(() -> button(override, "Cancel").doClick());
	}

	/** An override value typed in its cell, the cell still being edited, is kept by OK. */
	@Test
	public void job9bbOverrideTypedInTheCellIsKept() throws Exception {
		Dialog override = override("Vevt Busy Two");
		JTable values = find(override, JTable.class);
		String system = (String) onEdt(() -> find(override, JList.class).getSelectedValue());
		now(() -> {
			values.editCellAt(0, 3);
			((JTextField) values.getEditorComponent()).setText("100");
			button(override, "OK").doClick();
		});
		PBased kept = (PBased) ((Array) candle.fw.model.SituationOverrideHelper.restoreSituationOverride("Vevt_Busy_Two", system)
			.getProperty("-17047")).at(0);
		assertEquals("100", kept.getProperty("VALUE"));
	}

	/** A pure situation (sampling interval 0) saved unchanged stays as it was: pure, of its state. */
	@Test
	public void job9cPureSituationStaysPure() throws Exception {
		now(() -> button(editor, "Cancel").doClick());
		open("bravo:LZ");
		select("Linux Disk Alert");
		PBased before = stored("Linux_Disk_Alert");
		now(() -> button(editor, "Apply").doClick());
		PBased after = stored("Linux_Disk_Alert");
		assertEquals(Integer.valueOf(0), after.getProperty("-17001"));
		assertEquals(before.getProperty("-17003"), after.getProperty("-17003"));
		now(() -> button(editor, "Cancel").doClick());
	}

	/** A situation made from a table view: the attribute selection offers the table's attributes (none preselected); Cancel closes it. */
	@Test
	public void job9dCreateSituationFromATableView() throws Exception {
		JTree nav = find((Container) workspace.getNavigator().getLayoutAdapter().getComponent(), JTree.class);
		now(() -> nav.setSelectionRow(0));
		waitFor(() -> candle.fw.pres.CNPClientMgr.isWorkspaceSwitchInProgress() ? null : workspace);
		ClientSession.showWorkspace(workspace, "NT Processor History Table");
		JTable table = waitFor(() -> onEdt(() -> {
			JTable t = "NT Processor History Table".equals(workspace.getName()) && workspace.getComponent() != null ? find((Container) workspace.getComponent(), JTable.class) : null;
			return t != null && t.getRowCount() > 0 ? t : null;
		}));
		Hashtable context = new Hashtable();
		context.put("-4301", workspace.getAdapter(table));
		context.put("WORKSPACE", workspace);
		later(() -> new CreateSituationActionHandler().execute(context, table, null));
		Dialog pick = dialog("Attribute Selection");
		JList attributes = waitFor(() -> find(pick, JList.class, l -> l.getModel().getSize() > 1));
		assertTrue(attributes.isSelectionEmpty());
		now(() -> button(pick, "Cancel").doClick());
		ClientSession.closed(pick);
	}

	/** A global sound whose save fails on the connection (the server gone) is shown as failed, and the sound options keep it. */
	@Test
	public void job9eGlobalSoundSaveFailureIsShown() throws Exception {
		open("Primary:ALPHA:NT");
		select("NT Processes High");
		Container page = tab("Formula");
		later(waitFor(() -> find(page, javax.swing.JButton.class, b -> "Edit...".equals(b.getText()) && b.isShowing()))::doClick);
		Dialog sound = dialog("NT Processes High - Sound");
		later(() -> named(sound, "Global", javax.swing.JButton.class).doClick());
		Dialog global = dialog("Sound - Global Options");
		now(() -> {
			named(global, "ALL_SIT_STATE", javax.swing.JRadioButton.class).doClick();
			named(global, "Global_Name", JTextField.class).setText("chime.wav");
		});
		String port = System.getProperty("cnp.databus.port");
		try (java.net.ServerSocket gone = new java.net.ServerSocket(0)) {
			System.setProperty("cnp.databus.port", String.valueOf(gone.getLocalPort()));
		}
		later(() -> button(global, "OK").doClick());
		Dialog confirm = dialog("Global Sound Settings Confirmation");
		now(() -> button(confirm, "Yes").doClick());
		assertTrue(message("Global Options").startsWith("Portal server "));
		Dialog alert = dialog("Tivoli Enterprise Portal Server Status Alert");
		now(() -> button(alert, "OK").doClick());
		System.setProperty("cnp.databus.port", port);
		ClientSession.closed(global);
		assertEquals("chime.wav", named(sound, "Name", JTextField.class).getText());
	}

	/** Override Formula... for the situation's first assigned system on its Distribution page, once the lists are filled (one system left); the dialog. */
	static Dialog override(String situation) throws Exception {
		Container panel = tab("Distribution");
		JList assigned = named(panel, "assignedList", JList.class), available = named(panel, "availMSlist", JList.class);
		waitFor(() -> available.getModel().getSize() == 1 ? available : null);
		javax.swing.AbstractButton edit = ClientSession.selectUntilEnabled(assigned, button(panel, "Override Formula..."), 0);
		later(() -> edit.doClick());
		return dialog("Override Formula... " + situation);
	}

	/** Whether the situation is open (true) on a system: a row of the situation status. */
	static boolean isOpen(String situation) throws Exception {
		PBasedRequest r = RequestFactory.makeRequest("REPORT", 0, "REPORT", "ISITSTSH");
		r.execute();
		PBasedTable t = (PBasedTable) r.getResult();
		for (int i = 0; i < t.getRowCount(); i++)
			if (situation.equals(t.getCell(i, 1)))
				return true;
		return false;
	}
}
