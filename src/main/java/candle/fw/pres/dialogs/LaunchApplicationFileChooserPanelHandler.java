/*
 * Embeds a file chooser, without its own buttons, in the panel's Root component, so the dialog's
 * buttons drive it. setData copies the initial BROWSE_FILENAME into the current one and preselects
 * that path. getData replaces the current value only when a file or directory is selected.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.panel.PanelDataPool;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JPanel;

/**
 * Chooses a file or directory for a launch definition, starting at BROWSE_FILENAME; the one chosen
 * becomes the current BROWSE_FILENAME, which stays as it was when nothing is chosen.
 */
public class LaunchApplicationFileChooserPanelHandler extends CPanelBaseHandler {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("LaunchApplicationFileChooserPanelHandler", "candle.fw.pres.dialogs", "1.0");

	private JFileChooser chooser = new JFileChooser();
	private PanelDataPool pool;

	public void afterPanelBuilt() {
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		// With its control buttons hidden, the chooser's selection is read only in getData.
		chooser.setControlButtonsAreShown(false);
		((JPanel) tPanel.getComponent("Root")).add(chooser, BorderLayout.CENTER);
	}

	public void setDialog(LaunchApplicationFileChooserDialog dialog) {
	}

	public void setData(Object data) {
		Function f = unit.entry(entryOf.Public, "setData(Object)");
		pool = (PanelDataPool) data;
		Object name = pool.getInitialValue("BROWSE_FILENAME");
		// Copying initial to current first means that when nothing is chosen, the current value
		// stays the starting name.
		pool.setCurrentValue("BROWSE_FILENAME", name);
		// A null or empty name leaves the chooser at its default directory.
		if (name != null && name.toString().length() > 0)
			chooser.setSelectedFile(new File(name.toString()));
		f.exit();
	}

	public void getData() {
		File chosen = chooser.getSelectedFile();
		if (chosen != null)
			pool.setCurrentValue("BROWSE_FILENAME", chosen.getPath());
	}
}
