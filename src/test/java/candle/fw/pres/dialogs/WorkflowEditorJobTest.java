/*
 * Drives one running client's workflow editor through Swing, as a chain of jobs that JUnit runs in
 * name order because each job starts from what the one before left. The open editor dialog sits in
 * a shared static field, and each time a job closes it, that job reopens it. The `built` field
 * carries job2's graph to the checks that follow. Helpers find components and click SDM objects at
 * their drawn centres. graph() reduces a workflow to sorted strings for comparison, and policy()
 * reads a policy straight back through a request, bypassing the dialog. waitFor is always given a
 * supplier that yields null until its condition holds.
 */
package candle.fw.pres.dialogs;

import static candle.fw.pres.dialogs.ClientRun.answer;
import static candle.fw.pres.dialogs.ClientRun.button;
import static candle.fw.pres.dialogs.ClientRun.click;
import static candle.fw.pres.dialogs.ClientRun.dialog;
import static candle.fw.pres.dialogs.ClientRun.find;
import static candle.fw.pres.dialogs.ClientRun.named;
import static candle.fw.pres.dialogs.ClientRun.onEdt;
import static candle.fw.pres.dialogs.ClientRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.pres.dialogs.workflow.WorkflowPalette;
import candle.kjr.swing.DurationSpinner;

import com.objectspace.jgl.Array;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.sdm.IlvSDMModel;
import ilog.views.sdm.IlvSDMView;
import ilog.views.sdm.gui.IlvSDMGrapherView;
import ilog.views.sdm.model.IlvDefaultSDMNode;
import ilog.views.swing.IlvJScrollManagerView;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The workflow editor in the client, as a user works it: opened from the Edit menu, a new policy
 * built from the palette's activities and links, saved, and seen again when reopened; its
 * distribution changed and the policy started and stopped on the stand-in; a new workflow validated before it is saved.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorkflowEditorJobTest {
	/**
	 * The client's main frame from start(), kept for reaching the Edit menu.
	 */
	private static JFrame main;
	/**
	 * The "Workflows" dialog, replaced each time openEditor runs; jobs that end with the editor
	 * closed reopen it for the next job.
	 */
	private static Dialog editor;
	/**
	 * Sorted graph of the policy job2 built, compared against the workflow after it is reopened.
	 */
	private static List<String> built;

	@BeforeClass
	public static void start() throws Exception {
		// Logs in and keeps the frame; the situation below is stored before any job opens the
		// editor.
		main = ClientRun.start("sysadmin", "Adm1n-pw");
		// a pure event situation (no interval), as the situation editor saves it: not offered for evaluation
		PBasedModel sit = new PBasedModel("NT_Log_Event", "SITUATION", "Log event");
		sit.putProperty("-17007a", "*IF *VALUE NT_System.Processes *GT 0");
		sit.putProperty("-17001", Integer.valueOf(0));
		// Executing the request stores the situation, so the list that evaluateThenWait waits on
		// (exactly three entries) is built with it already present.
		PBasedRequest r = RequestFactory.makeRequest("SITUATION", 1, "", "NT_Log_Event");
		r.setObject(sit);
		r.execute();
	}

	private static void openEditor() throws Exception {
		// The editor comes up as a separate dialog, found by its title once it is showing.
		ClientRun.menu(main, "Workflow Editor...");
		editor = dialog("Workflows");
	}

	private static JTable table() throws Exception {
		// Polls until the dialog holds the component named POLICIES.
		return waitFor(() -> (JTable) named(editor, "POLICIES"));
	}

	private static int row(String name) throws Exception {
		JTable table = table();
		// Gives null until some row's first column reads the name, so waitFor keeps polling while
		// the rows load.
		return waitFor(() -> {
			for (int r = 0; r < table.getRowCount(); r++)
				if (name.equals(table.getValueAt(r, 0).toString()))
					return r;
			return null;
		});
	}

	private static PropertySet policy(String name) throws Exception {
		// Reads the stored policy by name, independent of what the dialog shows.
		PBasedRequest r = RequestFactory.makeRequest("POLICY", 0, "16901", name);
		r.execute();
		return (PropertySet) r.getResult();
	}

	/** Clicks the object where its view shows it. */
	private static void press(IlvSDMView view, Object object) throws Exception {
		// Looks for the graphic the SDM engine maps to the object, and takes its bounding box
		// through the view's transformer, so the box is in the view's own coordinates.
		IlvRect box = onEdt(() -> {
			for (IlvGraphic g : view.getSDMEngine().getGrapher().getObjects())
				if (view.getSDMEngine().getObject(g) == object)
					return g.boundingBox(view.getTransformer());
			return null;
		});
		// Queued with invokeLater so the test thread is not held while the click is handled; a
		// click can open a settings dialog, which the caller then looks up with dialog(). The
		// click has no modifiers, is a single click and lands at the box centre. If no graphic
		// matched, box is null and the queued event is never dispatched.
		SwingUtilities.invokeLater(() -> view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_CLICKED, 0, 0, (int) box.getCenterX(),
			(int) box.getCenterY(), 1, false)));
	}

	/** The first object of the tag, or the object of the id. */
	private static Object object(IlvSDMModel model, String tag) {
		// Tags are compared before ids. "Wait" therefore finds the first object tagged Wait, while
		// "Wait1" finds the second Wait only through its id, since its tag is still Wait.
		for (Object o : Collections.list(model.getObjects()))
			if (((IlvDefaultSDMNode) o).getTag().equals(tag) || tag.equals(model.getID(o)))
				return o;
		return null;
	}

	/** Drops the palette's activity of the tag (on the tab) on the open workflow. */
	private static void drop(int tab, String tag) throws Exception {
		// The palette has three tabs (job1 checks this); drop() uses tabs 0 to 2.
		WorkflowPalette palette = find(editor, WorkflowPalette.class, p -> true);
		IlvSDMView view = onEdt(() -> {
			// Selecting the tab first is what makes getSelectedComponent the scroll view that
			// holds the wanted palette.
			palette.setSelectedIndex(tab);
			return (IlvSDMView) ((IlvJScrollManagerView) palette.getSelectedComponent()).getView();
		});
		// The palette object is looked up in the palette view's own model, not in the workflow's.
		press(view, object(view.getModel(), tag));
	}

	private static IlvSDMView document() throws Exception {
		return waitFor(() -> {
			JTabbedPane tabs = named(editor, "DOCUMENTS");
			// Gives null until a workflow tab is selected, so callers wait for an opened workflow
			// to appear.
			return tabs.getSelectedComponent() == null ? null : (IlvSDMView) ((IlvSDMGrapherView) tabs.getSelectedComponent()).getView();
		});
	}

	/** Links two activities of the open workflow with the palette's connector. */
	private static void link(String from, String to) throws Exception {
		// Arms the connector; the next two clicks on the workflow choose the link's source, then
		// its target.
		drop(0, "connector");
		IlvSDMView doc = document();
		// Both ends are looked up by tag or id in the document model, so a link to a second copy
		// of an activity needs that copy's id, such as Wait1.
		press(doc, object(doc.getModel(), from));
		press(doc, object(doc.getModel(), to));
	}

	/** The workflow's objects as "tag id [name|from->to condition]", sorted. */
	private static List<String> graph(IlvSDMModel model) {
		List<String> g = new ArrayList<>();
		for (Object o : Collections.list(model.getObjects()))
			g.add(((IlvDefaultSDMNode) o).getTag() + " " + model.getID(o) + " " + (model.isLink(o) ? model.getID(model.getFrom(o)) + "->"
				+ model.getID(model.getTo(o)) + " " + model.getObjectProperty(o, "condition") : model.getObjectProperty(o, "name")));
		// Sorting removes any dependence on the model's enumeration order, so two graphs compare
		// equal whenever they hold the same objects.
		Collections.sort(g);
		return g;
	}

	@Test
	public void job1EditorOpensFromTheEditMenu() throws Exception {
		openEditor();
		// Three palette tabs, the ones drop() selects by index.
		assertEquals(3, find(editor, WorkflowPalette.class, p -> true).getTabCount());
		int row = row("Cpu_Watch");
		JTable table = table();
		SwingUtilities.invokeAndWait(() -> {
			table.editCellAt(row, 1);	// a click on the row's description, then on Open
			// Column 11 opens the row's workflow in the DOCUMENTS tabs, which document() then
			// waits for.
			table.editCellAt(row, 11);
		});
		assertEquals("[EvaluateSituation Check Evaluate NT Processor Busy now, Wait Pause Suspend execution for 60 seconds, "
			+ "connector connector Check->Pause Situation is true]", graph(document().getModel()).toString());
		assertEquals("", onEdt(() -> table.getValueAt(row, 12).toString()));	// looked at, not changed: not saved again by OK
	}

	@Test
	public void job2PolicyBuiltSavedAndReopened() throws Exception {
		JTable table = table();
		// The new row opens with its name cell in edit, so the editor component is a text field.
		click(button(editor, "New Policy"));
		JTextField name = waitFor(() -> (JTextField) table.getEditorComponent());
		// invokeLater, not invokeAndWait: stopCellEditing shows the invalid-name message, and
		// answer("OK") has to reach it from this thread.
		SwingUtilities.invokeLater(() -> {
			name.setText("1cpu");
			table.getCellEditor().stopCellEditing();
		});
		assertEquals("The policy name is not valid.", answer("OK"));
		SwingUtilities.invokeAndWait(() -> {
			name.setText("Cpu_Escalation");
			// A valid name ends the edit with true, and the new last row is then opened like
			// job1's row.
			assertTrue(table.getCellEditor().stopCellEditing());
			table.editCellAt(table.getRowCount() - 1, 11);
		});
		// Index 1 is the tab after the Cpu_Watch workflow that job1 opened, so the selection
		// moving there shows the new workflow is open.
		waitFor(() -> ((JTabbedPane) named(editor, "DOCUMENTS")).getSelectedIndex() == 1 ? editor : null);
		click(button(editor, "Validate"));
		assertEquals("The workflow is empty.", answer("OK"));
		// 90 seconds is shown later as "Suspend execution for 1.5 minutes", while job1's 60 shows
		// as "60 seconds".
		evaluateThenWait("NT Processor Busy", 90);
		drop(1, "UserChoice");
		Dialog choice = dialog("User Choice Settings");
		// Pressing OK with the settings still empty brings up the question below, and the choice
		// dialog stays open for the fields to be filled in.
		click(button(choice, "OK"));
		assertEquals("What is the message, work group and escalation group of this User Choice?", answer("OK"));
		SwingUtilities.invokeAndWait(() -> {
			((JTextField) named(choice, "MESSAGE")).setText("Restart the service?");
			((JComboBox) named(choice, "WORKGROUP")).setSelectedItem("Operators");
		});
		// The choice is accepted here with a message and work group only; no escalation group is
		// chosen.
		click(button(choice, "OK"));
		drop(1, "SystemCommand");
		Dialog action = dialog("Action Settings");
		// The activity's label later shows the command cut short, as "Take action: net stop
		// spo...".
		SwingUtilities.invokeAndWait(() -> ((JTextField) named(action, "SC_UMText")).setText("net stop spooler"));
		click(button(action, "OK"));
		drop(2, "Emitter.KNT_MAIL");
		Dialog emitter = dialog("Emitter Settings");
		click(named(emitter, "CHOOSE"));
		Dialog attributes = dialog("Attribute Selection");
		SwingUtilities.invokeAndWait(() -> ((JList) named(attributes, "ATTRIBUTES")).setSelectedValue("NT_System.Processor_Utilization", false));
		click(button(attributes, "OK"));
		// Waits for the chosen attribute to appear in the emitter's field before its OK is
		// pressed.
		waitFor(() -> ((JTextField) named(emitter, "ATTRIBUTES")).getText().equals("NT_System.Processor_Utilization") ? emitter : null);
		click(button(emitter, "OK"));
		IlvSDMModel model = document().getModel();
		// The last drop must show up in the model before linking, or link() could look up an
		// emitter that is not there yet.
		waitFor(() -> object(model, "Emitter.KNT_MAIL"));
		link("EvaluateSituation", "Wait");
		click(button(dialog("Select a link condition"), "OK"));
		link("Wait", "UserChoice");
		link("UserChoice", "SystemCommand");
		click(button(dialog("Select a link condition"), "OK"));
		link("SystemCommand", "Emitter.KNT_MAIL");
		click(button(dialog("Select a link condition"), "OK"));
		// Five activities and four connectors make nine objects; polling until all nine exist
		// covers the link dialogs still finishing.
		built = waitFor(() -> graph(model).size() == 9 ? graph(model) : null);
		assertEquals("[Emitter.KNT_MAIL Emitter.KNT_MAIL KNT_MAIL, EvaluateSituation EvaluateSituation Evaluate NT Processor Busy now, "
			+ "SystemCommand SystemCommand Take action: net stop spo..., UserChoice UserChoice Make a choice, "
			+ "Wait Wait Suspend execution for 1.5 minutes, connector connector EvaluateSituation->Wait Situation is true, "
			+ "connector connector1 Wait->UserChoice Resume, connector connector2 UserChoice->SystemCommand Choice, "
			+ "connector connector3 SystemCommand->Emitter.KNT_MAIL Action succeeded]", built.toString());
		// SaveXML comes before OK; the closed dialog confirms the editor has finished.
		click(button(editor, "SaveXML"));
		click(button(editor, "OK"));
		waitFor(() -> editor.isShowing() ? null : editor);
		PropertySet saved = policy("Cpu_Escalation");
		// Reads one property of the fourth entry in the saved activity array.
		assertEquals("[UserChoice *CHOICE]", "[" + ((PropertySet) ((Array) saved.getProperty("16947")).at(3)).getProperty("16955") + "]");
		openEditor();
		int row = row("Cpu_Escalation");
		JTable again = table();
		// The same open-by-column-11 step as job1, now on the reopened dialog.
		SwingUtilities.invokeAndWait(() -> again.editCellAt(row, 11));
		assertEquals(built, graph(document().getModel()));
	}

	/** Drops an activity evaluating the situation and one waiting for the seconds on the open workflow. */
	private static void evaluateThenWait(String situation, int seconds) throws Exception {
		drop(0, "EvaluateSituation");
		Dialog sits = dialog("Select a Situation");
		JList list = named(sits, "SITUATIONS");
		waitFor(() -> list.getModel().getSize() == 3 ? list : null);
		SwingUtilities.invokeAndWait(() -> list.setSelectedValue(situation, false));
		click(button(sits, "OK"));
		suspend(seconds);
	}

	/** Drops an activity waiting for the seconds on the open workflow. */
	private static void suspend(int seconds) throws Exception {
		drop(0, "Wait");
		Dialog wait = dialog("Suspend Policy Execution");
		SwingUtilities.invokeAndWait(() -> ((DurationSpinner) named(wait, "DELAY")).setDuration(seconds));
		click(button(wait, "OK"));
	}

	/** The saved workflow edited again (a Wait after the System Command), OK: reopened, it and its saved activities are the edited ones. */
	@Test
	public void job2bSavedWorkflowEditedAgain() throws Exception {
		// Continues in the editor that job2 reopened, where Cpu_Escalation's workflow is selected.
		IlvSDMModel model = document().getModel();
		// A second Wait gets the id Wait1, which is how it is found and linked below.
		suspend(95);
		waitFor(() -> object(model, "Wait1"));
		link("SystemCommand", "Wait1");
		click(button(dialog("Select a link condition"), "OK"));
		// Six activities and five connectors make eleven objects.
		List<String> edited = waitFor(() -> graph(model).size() == 11 ? graph(model) : null);
		// Only OK is pressed, with no SaveXML; the reopened graph and the six stored activities
		// show that OK alone stored the edit.
		click(button(editor, "OK"));
		waitFor(() -> editor.isShowing() ? null : editor);
		openEditor();
		int row = row("Cpu_Escalation");
		JTable again = table();
		SwingUtilities.invokeAndWait(() -> again.editCellAt(row, 11));
		assertEquals(edited, graph(document().getModel()));
		// Six entries, one for each activity now on the workflow.
		assertEquals(6, ((Array) policy("Cpu_Escalation").getProperty("16947")).size());
	}

	/**
	 * A User Choice for a work group with no escalation group added and saved, the policy then kept by its activity
	 * definitions alone: reopened, the choice has its empty escalation group, timeout and message again.
	 */
	@Test
	public void job2cChoiceWithoutEscalationReadFromItsDefinition() throws Exception {
		IlvSDMModel model = document().getModel();
		// A second choice, given the id UserChoice1, so object() below finds it by id rather than
		// by its UserChoice tag.
		drop(1, "UserChoice");
		Dialog choice = dialog("User Choice Settings");
		SwingUtilities.invokeAndWait(() -> {
			((JTextField) named(choice, "MESSAGE")).setText("Tell the supervisors?");
			((JComboBox) named(choice, "WORKGROUP")).setSelectedItem("Supervisors");
		});
		click(button(choice, "OK"));
		waitFor(() -> object(model, "UserChoice1"));
		click(button(editor, "OK"));
		waitFor(() -> editor.isShowing() ? null : editor);
		PropertySet kept = policy("Cpu_Escalation");
		// With this property removed and the policy stored again, the reopened workflow has to
		// come from what remains in the policy.
		kept.removeProperty("16948");
		// The request carries a different operation number and code from policy()'s read, and
		// stores the changed set under the same name.
		PBasedRequest r = RequestFactory.makeRequest("POLICY", 1, "16909", "Cpu_Escalation");
		r.setObject(kept);
		r.execute();
		openEditor();
		int row = row("Cpu_Escalation");
		JTable again = table();
		SwingUtilities.invokeAndWait(() -> again.editCellAt(row, 11));
		IlvSDMModel read = document().getModel();
		Object node = waitFor(() -> object(read, "UserChoice1"));
		// An escalation group never chosen comes back empty, and the timeout comes back as 0.
		assertEquals("[Supervisors, , 0, Tell the supervisors?]", onEdt(() -> "[" + read.getObjectProperty(node, "workGroup") + ", "
			+ read.getObjectProperty(node, "escalGroup") + ", " + read.getObjectProperty(node, "timeout") + ", "
			+ read.getObjectProperty(node, "message") + "]"));
	}

	/** Waits until the row has no change left to save. */
	private static void saved(JTable table, int row) throws Exception {
		// Column 12 is empty once the row has nothing left to save, the same column job1 checks.
		waitFor(() -> table.getValueAt(row, 12).toString().isEmpty() ? table : null);
	}

	@Test
	public void job3PolicyDistributed() throws Exception {
		JTable table = table();
		int row = row("Cpu_Escalation");
		// invokeLater, since editing column 3 opens the distribution dialog that is looked up
		// next.
		SwingUtilities.invokeLater(() -> table.editCellAt(row, 3));
		Dialog d = dialog("Change Policy Distribution");
		JList systems = named(d, "MS_LIST");
		// Polls until the system list holds the entry, then gives its index.
		int bravo = waitFor(() -> {
			for (int i = 0; i < systems.getModel().getSize(); i++)
				if (systems.getModel().getElementAt(i).toString().equals("Primary:BRAVO:NT"))
					return i;
			return null;
		});
		// The button that selectUntilEnabled returns is clicked, and this moves the chosen system
		// to the assigned list.
		click(ClientSession.selectUntilEnabled(systems, named(d, "ADD_BUTTON"), bravo));
		// One assigned system with the available list's selection cleared means the add has
		// finished.
		waitFor(() -> ((JList) named(d, "ASSIGNED_LIST")).getModel().getSize() == 1 && systems.isSelectionEmpty() ? d : null);
		click(button(d, "OK"));
		// Column 3 turns TRUE once the policy has a distribution.
		waitFor(() -> Boolean.TRUE.equals(table.getValueAt(row, 3)) ? table : null);
		click(button(editor, "Apply"));
		// Apply stores the change; waiting for column 12 to empty comes before the read-back, so
		// the read sees the stored distribution.
		saved(table, row);
		Array nodes = (Array) policy("Cpu_Escalation").getProperty("ASSIGNED_NODES");
		assertEquals(1, nodes.size());
		assertEquals("Primary:BRAVO:NT", nodes.at(0));
	}

	@Test
	public void job4PolicyStartedAndStopped() throws Exception {
		JTable table = table();
		int row = row("Cpu_Escalation");
		for (String action : new String[] { "Start", "Stop" }) {
			// The row is selected again on each pass, because the start and stop buttons act on
			// the selected row.
			SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(row, row));
			click(button(editor, action + " Policy"));
			click(button(dialog("Start or Stop Policy"), action));
			// The status label naming the action and the policy shows that the action has
			// completed.
			waitFor(() -> ClientRun.anywhere(JLabel.class, l -> (action + " Policy: Cpu_Escalation").equals(l.getText())));
			// The array has one entry after Start and is empty after Stop.
			assertEquals(action.equals("Start") ? 1 : 0, ((Array) policy("Cpu_Escalation").getProperty("16936")).size());
		}
		click(button(editor, "New Policy"));
		// Three rows: Cpu_Watch, Cpu_Escalation and the new row, whose default name is left as it
		// is.
		waitFor(() -> table.getRowCount() == 3 ? table : null);
		SwingUtilities.invokeAndWait(() -> table.getCellEditor().stopCellEditing());
		click(button(editor, "Start Policy"));
		// The new policy has no distribution, so starting it asks for one instead of starting.
		assertEquals("Please redistribute policy new_policy", answer("OK"));
	}

	@Test
	public void job5WorkflowValidatesAsDrawnBeforeItIsSaved() throws Exception {
		JTable table = table();
		click(button(editor, "New Policy"));
		JTextField name = waitFor(() -> (JTextField) table.getEditorComponent());
		SwingUtilities.invokeAndWait(() -> {
			name.setText("Disk_Escalation");
			table.getCellEditor().stopCellEditing();
			table.editCellAt(table.getRowCount() - 1, 11);
		});
		// As in job2, waits for the new workflow's tab to be selected before any activity is
		// dropped.
		waitFor(() -> ((JTabbedPane) named(editor, "DOCUMENTS")).getSelectedIndex() == 1 ? editor : null);
		// 150 seconds for this Wait; only one link follows, so three objects are expected.
		evaluateThenWait("NT Processes High", 150);
		link("EvaluateSituation", "Wait");
		click(button(dialog("Select a link condition"), "OK"));
		IlvSDMModel model = document().getModel();
		waitFor(() -> graph(model).size() == 3 ? model : null);
		click(button(editor, "Validate"));
		// "Validate: Ready" is taken as the result of validating the unsaved workflow.
		waitFor(() -> ClientRun.anywhere(JLabel.class, l -> "Validate: Ready".equals(l.getText())));
	}

	/** Cancel with the new workflow unsaved, the exit confirmation closed by its window's close button: the editor stays open. */
	@Test
	public void job6ConfirmationClosedKeepsUnsavedWork() throws Exception {
		// Disk_Escalation from job5 is still unsaved, so Cancel asks for confirmation.
		click(button(editor, "Cancel"));
		JOptionPane pane = waitFor(() -> ClientRun.anywhere(JOptionPane.class, p -> true));
		assertEquals("Exit the workflow editor?", pane.getMessage());
		// Sending WINDOW_CLOSING to the option pane's window acts like its close button, so
		// neither Yes nor No is chosen.
		ClientSession.later(() -> {
			Window w = SwingUtilities.getWindowAncestor(pane);
			w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
		});
		waitFor(() -> pane.isShowing() ? null : pane);
		// Gives the editor a second in which it could close before the check that it is still
		// showing.
		Thread.sleep(1000);
		assertTrue(onEdt(() -> editor.isShowing()));
	}
}
