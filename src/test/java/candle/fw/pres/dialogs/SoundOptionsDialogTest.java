package candle.fw.pres.dialogs;

import static candle.fw.pres.dialogs.ClientSession.button;
import static candle.fw.pres.dialogs.ClientSession.closed;
import static candle.fw.pres.dialogs.ClientSession.dialog;
import static candle.fw.pres.dialogs.ClientSession.find;
import static candle.fw.pres.dialogs.ClientSession.frame;
import static candle.fw.pres.dialogs.ClientSession.later;
import static candle.fw.pres.dialogs.ClientSession.menu;
import static candle.fw.pres.dialogs.ClientSession.menuItem;
import static candle.fw.pres.dialogs.ClientSession.named;
import static candle.fw.pres.dialogs.ClientSession.now;
import static candle.fw.pres.dialogs.ClientSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import candle.fw.model.PBased;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.UserManager;
import candle.kjr.util.SoundManager;

import java.awt.Container;
import java.awt.Dialog;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.Test;

public class SoundOptionsDialogTest {
	/**
	 * Affinity sent with the situation name when the global record is requested; the situation's
	 * own record uses the affinity the server stored for it.
	 */
	private static final String NT = "0000000000000000000000000000000200000000000";

	/**
	 * A situation's sound, as its condition editor opens the sound options (its Formula page's
	 * sound Edit...): a name that is no sound file can't be taken; the global options give all
	 * critical situations the chime, which plays and is kept by the server, and the situation then
	 * sounds it; the situation takes a user sound of its own, which its Formula page then shows,
	 * enabled, and which Apply saves: the server keeps it, and the situation shown again has it.
	 */
	@Test
	public void situationSoundWithGlobalOptions() throws Exception {
		SituationEditorTest.logOn();
		Dialog editor = SituationEditorTest.open("Primary:BRAVO:NT");
		SituationEditorTest.select("NT Processes High");
		Container page = SituationEditorTest.tab("Formula");
		// Only a showing Edit... qualifies, which picks the sound button on the visible Formula
		// page.
		later(ClientSession.waitFor(() -> find(page, JButton.class, b -> "Edit...".equals(b.getText()) && b.isShowing()))::doClick);
		Dialog sound = dialog("NT Processes High - Sound");
		JTextField name = named(sound, "Name", JTextField.class);
		now(() -> name.setText("chime"));
		// "chime" has no sound file extension, so OK stays disabled.
		assertFalse(button(sound, "OK").isEnabled());

		later(() -> named(sound, "Global", JButton.class).doClick());
		Dialog global = dialog("Sound - Global Options");
		assertEquals("Critical", named(global, "StateValue", JLabel.class).getText());
		now(() -> named(global, "ALL_SIT_STATE", JRadioButton.class).doClick());
		assertEquals("< none selected >", named(global, "Global_Name", JTextField.class).getText());
		// Play is disabled while no sound is named.
		assertFalse(named(global, "Global_Play", JButton.class).isEnabled());
		now(() -> {
			named(global, "Global_Name", JTextField.class).setText("chime.wav");
			named(global, "Global_Enable", JCheckBox.class).setSelected(true);
			named(global, "Global_Play", JButton.class).doClick();
		});
		// Queued, because OK brings up the confirmation that this thread must then answer.
		later(() -> button(global, "OK").doClick());
		Dialog confirm = dialog("Global Sound Settings Confirmation");
		now(() -> button(confirm, "Yes").doClick());
		closed(global);
		// The global record is kept under "*" for situation and affinity; the situation's own
		// record is looked up under its name below.
		PropertySet kept = SoundRecordHelper.getSoundRecordMatchingCriteria(
			SituationPropertiesDialog.requestSituationSound("NT_Processes_High", NT), "*", "*", "Critical");
		assertEquals("chime.wav", kept.getProperty("-10601"));
		assertEquals(Boolean.TRUE, kept.getProperty("-10602"));
		// The sound dialog's name field has taken the global chime, which makes OK usable.
		assertEquals("chime.wav", name.getText());
		assertTrue(button(sound, "OK").isEnabled());

		now(() -> name.setText("user/alarm.wav"));
		later(() -> button(sound, "OK").doClick());
		closed(sound);
		assertTrue(find(page, JLabel.class, l -> "user/alarm.wav".equals(l.getText())) != null);
		assertTrue(find(page, JCheckBox.class, b -> "Enable".equals(b.getText())).isSelected());

		now(() -> button(editor, "Apply").doClick());
		// Read after Apply, so the affinity is the one the server now holds.
		String affinity = (String) SituationEditorTest.stored("NT_Processes_High").getProperty("-1032");
		kept = SoundRecordHelper.getSoundRecordMatchingCriteria(
			SituationPropertiesDialog.requestSituationSound("NT_Processes_High", affinity), "NT_Processes_High", affinity, "Critical");
		assertEquals("user/alarm.wav", kept.getProperty("-10601"));
		// Selecting another situation and back makes the editor read this one again.
		SituationEditorTest.select("NT Processor Busy");
		SituationEditorTest.select("NT Processes High");
		Container again = SituationEditorTest.tab("Formula");
		assertTrue(find(again, JLabel.class, l -> "user/alarm.wav".equals(l.getText())) != null);
	}

	/**
	 * View > Turn Sound OFF mutes the sounds and then reads Turn Sound ON, the choice kept in the
	 * user's workplace on the server for the next logon; chosen again it turns them on.
	 */
	@Test
	public void turnSoundOffAndOnIsKept() throws Exception {
		SituationEditorTest.logOn();
		Container frame = frame();
		menu(frame, "Turn Sound OFF");
		waitFor(() -> menuItem(frame, "Turn Sound ON"));
		// An empty run on the event thread lets the events queued by the menu finish before the
		// mute state is read.
		now(() -> {});
		assertTrue(SoundManager.isMuted());
		assertEquals(Boolean.TRUE, workplace().getProperty("-19004"));
		menu(frame, "Turn Sound ON");
		waitFor(() -> menuItem(frame, "Turn Sound OFF"));
		now(() -> {});
		assertFalse(SoundManager.isMuted());
		assertEquals(Boolean.FALSE, workplace().getProperty("-19004"));
	}

	/** The user's workplace as the server keeps it. */
	private static PBased workplace() throws Exception {
		// Asked of the server each time, so the value reflects what was saved rather than the
		// client's own state.
		PBasedRequest r = RequestFactory.makeRequest("WORKSPACE", 0, "WORKPLACE", UserManager.getCurrentUser().getUserId());
		r.setUser(UserManager.getCurrentUser());
		r.execute();
		return (PBased) r.getResult();
	}
}
