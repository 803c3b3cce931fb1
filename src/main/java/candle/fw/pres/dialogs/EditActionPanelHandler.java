/*
 * Sets input limits on the action editing panel once it is built: a 128-character name restricted
 * to Latin-1, a 256-character description, and a 512-character action text area that wraps at word
 * boundaries.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.resources.KfwIds;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.swing.FixedLengthTextArea;
import candle.kjr.swing.FixedLengthTextField;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Latin1DocumentFilter;

import javax.swing.text.AbstractDocument;

public class EditActionPanelHandler extends CPanelBaseHandler implements KfwIds {

	private static final String IBMCopyright = FW_Globals.IBMCopyright;
	private static Unit unit = null;
	static {unit = new Unit("EditActionPanelHandler","candle.fw.pres.dialogs","1.4");}

	public EditActionPanelHandler() {
		Function _f = unit.entry(entryOf.Public,"EditActionPanelHandler()");
		_f.exit();
	}

	public void afterPanelBuilt() {
		Function _f = unit.entry(entryOf.Public,"afterPanelBuilt");
		super.afterPanelBuilt();
		FixedLengthTextField tf = (FixedLengthTextField)this.tPanel.getComponent("nameField");
		tf.setMaxLength(128);
		//actionName can't have non-latin1 char
		((AbstractDocument)tf.getDocument()).setDocumentFilter(new Latin1DocumentFilter());
		// The same variable is reused for the description field, which gets a length limit but no
		// character filter.
		tf = (FixedLengthTextField)this.tPanel.getComponent("descField");
		tf.setMaxLength(256);
		FixedLengthTextArea ta = (FixedLengthTextArea)this.tPanel.getComponent("actionField");
		ta.setMaxLength(512);
		ta.setLineWrap(true);
		ta.setWrapStyleWord(true);
		_f.exit();
	}
}
