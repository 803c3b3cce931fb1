package candle.fw.pres.dialogs;

import static candle.fw.pres.dialogs.ClientSession.button;
import static candle.fw.pres.dialogs.ClientSession.closed;
import static candle.fw.pres.dialogs.ClientSession.dialog;
import static candle.fw.pres.dialogs.ClientSession.later;
import static candle.fw.pres.dialogs.ClientSession.named;
import static candle.fw.pres.dialogs.ClientSession.now;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PropertySet;

import com.objectspace.jgl.Sequence;

import java.awt.Container;
import java.awt.Dialog;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.Test;

public class SoundOptionsDialogTest {
	private static final String NT = "0000000000000000000000000000000200000000000";

	/**
	 * A situation's sound, as its condition editor opens the sound options: a name that is no
	 * sound file can't be taken; the global options give all critical situations the chime, which
	 * plays and is kept by the server, and the situation then sounds it; the situation takes a user
	 * sound of its own.
	 */
	@Test
	public void situationSoundWithGlobalOptions() throws Exception {
		Container frame = ClientSession.frame();
		PBasedPanelDataPool pool = new PBasedPanelDataPool();
		pool.setInitialValue("-1022", "NT_Busy");
		pool.setInitialValue("-1032", NT);
		pool.setInitialValue("-17003", "Critical");
		pool.setInitialValue("-10600", SituationPropertiesDialog.requestSituationSound("NT_Busy", NT));
		pool.setInitialValue("Name", "chime.wav");
		pool.setInitialValue("Enable", Boolean.TRUE);
		pool.setInitialValue("Protect", Boolean.FALSE);
		later(() -> new SoundOptionsDialog(frame, pool).run());
		Dialog sound = dialog("NT_Busy - Sound");
		JTextField name = named(sound, "Name", JTextField.class);
		now(() -> name.setText("chime"));
		assertFalse(button(sound, "OK").isEnabled());

		later(() -> named(sound, "Global", JButton.class).doClick());
		Dialog global = dialog("Sound - Global Options");
		assertEquals("Critical", named(global, "StateValue", JLabel.class).getText());
		now(() -> named(global, "ALL_SIT_STATE", JRadioButton.class).doClick());
		assertEquals("< none selected >", named(global, "Global_Name", JTextField.class).getText());
		assertFalse(named(global, "Global_Play", JButton.class).isEnabled());
		now(() -> {
			named(global, "Global_Name", JTextField.class).setText("chime.wav");
			named(global, "Global_Enable", JCheckBox.class).setSelected(true);
			named(global, "Global_Play", JButton.class).doClick();
		});
		later(() -> button(global, "OK").doClick());
		Dialog confirm = dialog("Global Sound Settings Confirmation");
		now(() -> button(confirm, "Yes").doClick());
		closed(global);
		PropertySet kept = SoundRecordHelper.getSoundRecordMatchingCriteria(
			(Sequence) SituationPropertiesDialog.requestSituationSound("NT_Busy", NT), "*", "*", "Critical");
		assertEquals("chime.wav", kept.getProperty("-10601"));
		assertEquals(Boolean.TRUE, kept.getProperty("-10602"));
		assertEquals("chime.wav", name.getText());
		assertTrue(button(sound, "OK").isEnabled());

		now(() -> name.setText("user/alarm.wav"));
		later(() -> button(sound, "OK").doClick());
		closed(sound);
		assertEquals("user/alarm.wav", pool.getCurrentValue("Name"));
		assertEquals(Boolean.TRUE, pool.getCurrentValue("Enable"));
	}
}
