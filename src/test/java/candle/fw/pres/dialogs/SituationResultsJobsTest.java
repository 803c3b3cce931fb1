package candle.fw.pres.dialogs;

import static candle.fw.pres.dialogs.ClientSession.button;
import static candle.fw.pres.dialogs.ClientSession.dialog;
import static candle.fw.pres.dialogs.ClientSession.find;
import static candle.fw.pres.dialogs.ClientSession.later;
import static candle.fw.pres.dialogs.ClientSession.named;
import static candle.fw.pres.dialogs.ClientSession.now;
import static candle.fw.pres.dialogs.ClientSession.waitFor;
import static org.junit.Assert.assertEquals;

import candle.fw.model.MappedEvent;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTree;
import candle.fw.pres.CNPClientMgr;
import candle.fw.pres.ResString;
import candle.fw.pres.Workspace;

import java.awt.Container;
import java.awt.Dialog;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The results of a situation's event from the event console's row menu; a situation's advanced options from its formula; its EIF slot map saved. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SituationResultsJobsTest {

	/** Opens the advanced options from the situation's formula page in the editor of the system's situations. */
	static Dialog advanced(String system, String situation) throws Exception {
		SituationEditorTest.logOn();
		Dialog editor = SituationEditorTest.open(system);
		SituationEditorTest.select(situation);
		Container formula = SituationEditorTest.tab("Formula");
		// The click is queued rather than waited on, so this thread can go on to find the dialog
		// it opens.
		later(waitFor(() -> button(formula, ResString.getString("ADVANCED")))::doClick);
		Dialog options = dialog("Advanced Situation Options");
		waitFor(() -> find(options, JTabbedPane.class));
		// Gives the editor, not the options dialog; callers look the options up again by their
		// title.
		return editor;
	}

	/** The persistence and display item are kept with the situation; a group of single rows offers no display item. */
	@Test
	public void job2AdvancedOptions() throws Exception {
		Dialog nt = advanced("Primary:BRAVO:NT", "NT Processes High");
		Dialog options = dialog("Advanced Situation Options");
		JTabbedPane tabs = find(options, JTabbedPane.class);
		now(() -> tabs.setSelectedIndex(1));
		// NT_System is single-row, so the second page shows this note instead of a display item to
		// choose.
		assertEquals("The attribute group NT_System is not multiple-row.", find(options, JTextArea.class).getText());
		now(() -> button(options, "Cancel").doClick());
		// The options must be gone before the editor is cancelled, or the next lookup by title
		// could find this dialog.
		ClientSession.closed(options);
		now(() -> button(nt, "Cancel").doClick());
		Dialog editor = advanced("bravo:LZ", "Linux Disk Full");
		Dialog linux = dialog("Advanced Situation Options");
		now(() -> {
			named(linux, "PERSIST", JTextField.class).setText("3");
			named(linux, "ITEM_LIST", JComboBox.class).setSelectedItem("Mount_Point");
			button(linux, "OK").doClick();
		});
		now(() -> button(editor, "Apply").doClick());
		candle.fw.model.PBased saved = SituationEditorTest.stored("Linux_Disk_Full");
		// Compared as text, so it holds whether the server keeps the persistence as a number or a
		// string.
		assertEquals("3", String.valueOf(saved.getProperty("-17026")));
		assertEquals("Mount_Point", saved.getProperty("-17027"));
		assertEquals("Linux_Disk", saved.getProperty("-17028"));
		SituationEditorTest.select("Linux Disk Alert"); // reopened: the editor reads the situation again
		SituationEditorTest.select("Linux Disk Full");
		later(button(SituationEditorTest.tab("Formula"), ResString.getString("ADVANCED"))::doClick);
		Dialog again = dialog("Advanced Situation Options");
		// Waited for, since the dialog can show before its fields are filled from the stored
		// situation.
		assertEquals("3", waitFor(() -> named(again, "PERSIST", JTextField.class)).getText());
		assertEquals("Mount_Point", named(again, "ITEM_LIST", JComboBox.class).getSelectedItem());
		// The Linux editor is left open on purpose; job3, run after this by name order, works in
		// it.
		now(() -> button(again, "Cancel").doClick());
	}

	/** Situation Event Results... on an event's row shows the situation's results workspace for the event's system: its view that system only. */
	@Test
	public void job1ResultsOfAnEvent() throws Exception {
		EventConsoleJobsTest.start();
		Workspace ws = ClientSession.logOn();
		EventConsoleJobsTest.start("Linux_Disk_Alert", "bravo:LZ");
		waitFor(() -> EventConsoleJobsTest.row("Linux_Disk_Alert"));
		later(waitFor(() -> EventConsoleJobsTest.menu("Linux_Disk_Alert", "Situation Event Results..."))::doClick);
		// Gives null until the workspace switch has renamed the workspace, so waitFor keeps
		// polling.
		waitFor(() -> "Situation Event Results".equals(ws.getName()) ? ws : null);
		PBasedModel shown = ws.getNavigator().getSelectedModel();
		assertEquals("Linux_Disk_Alert", shown.getProperty("ISITSTSH.SITNAME"));
		assertEquals("bravo:LZ", shown.getProperty("ISITSTSH.ORIGINNODE"));
		MappedEvent event = (MappedEvent) shown.getProperty("EVENT"); // as the navigator's state events recorded it
		// Joined into one string so a mismatch reports both the situation and the system.
		assertEquals("Linux_Disk_Alert|bravo:LZ", event.id + "|" + event.sourceId);
		// The view's model is read only once no switch is in progress; earlier it could still
		// belong to the previous workspace.
		PBasedTree view = waitFor(() -> CNPClientMgr.isWorkspaceSwitchInProgress() ? null : (PBasedTree) ws.getContextGroup().getContext("VIEW_CONTEXT").getModel());
		assertEquals("bravo:LZ", ((PBased) view.getRootNode()).getProperty("-1020"));
	}

	/** The event slot map of a situation (in the editor job2 left open) is saved: the event class typed and all attributes mapped. */
	@Test
	public void job3EifSlotMapSaved() throws Exception {
		// Needs the editor job2 left open; run alone, this test has no editor to select in.
		SituationEditorTest.select("Linux Disk Full");
		Container eif = SituationEditorTest.tab("EIF");
		// doClick toggles the box, so this expects forwarding to be off beforehand.
		now(() -> named(eif, "TEC_FORWARDING", JCheckBox.class).doClick()); // forwarded to the EIF receiver
		later(() -> named(eif, "SLOT_EDITOR", javax.swing.JButton.class).doClick());
		Dialog slots = dialog("EIF Slot Customization - Linux Disk Full");
		JTextField type = waitFor(() -> named(slots, "EVENT_CLASS_NAME_BOX", JTextField.class));
		now(() -> {
			type.setText("Processes_Event");
			named(slots, "MAP_ALL", JCheckBox.class).setSelected(true);
			button(slots, "OK").doClick();
		});
		// OK ran inside now, so the slot map has been saved when it is read here.
		EIFSlotDataHelper.EventSlotDataMap saved = EIFSlotDataHelper.getSlotOveridesForSituation("Linux_Disk_Full");
		assertEquals("Processes_Event", saved.className);
		assertEquals(Boolean.TRUE, saved.mapAll);
	}
}
