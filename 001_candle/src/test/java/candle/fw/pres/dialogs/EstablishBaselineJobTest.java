package candle.fw.pres.dialogs;

import static org.junit.Assert.assertEquals;

import candle.fw.model.Analytics;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;

import com.objectspace.jgl.Array;

import java.awt.Dialog;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Establishing a baseline over a system's processor history: the dialog on the history rows as the
 * baseline action opens it, the functions over the last 4 hours, and an empty span refused.
 */
public class EstablishBaselineJobTest {

	@Test
	public void functionsOverTheLastHours() throws Exception {
		JFrame frame = ClientRun.start("sysadmin", "Adm1n-pw");
		PBasedTable history = (PBasedTable) Analytics.executeRequest("Primary:ALPHA:NT",
			new Array(new Object[] { "NTSYSHIST.Processor_Utilization", "NTSYSHIST.Processes" }), null, null, null, null);
		Vector attributes = new Vector();
		for (int i = 0; i < history.getColumnCount(); i++)
			attributes.add(history.getColumn(i));
		PropertySet context = new PropertySet();
		context.putProperty("ATTRIBUTE_TYPE", attributes);
		context.putProperty("-1032", "%IBM.STATIC021");
		context.putProperty("NODE", "Primary:ALPHA:NT");
		context.putProperty("-1000", history);
		EstablishBaselineDialog dialog = ClientRun.onEdt(() -> EstablishBaselineDialog.make(frame, context, history.getRow(0)));
		SwingUtilities.invokeLater(dialog::run);
		Dialog window = (Dialog) ClientRun.waitFor(() -> ClientRun.window(w -> ClientRun.find(w, EstablishBaselineFunctionTable.class, t -> true) != null));
		EstablishBaselineFunctionTable functions = ClientRun.find(window, EstablishBaselineFunctionTable.class, t -> true);
		JTextField last = ClientRun.named(window, "LAST_AGGREGATE_TEXTFIELD");
		ClientRun.onEdt(() -> {
			ClientRun.find(window, EstablishBaselineAttributeTable.class, t -> true).setRowSelectionInterval(0, 0);
			for (int i = 0; i < functions.getRowCount(); i++)
				functions.setValueAt(Boolean.TRUE, i, 0);
			last.setText("4");
			return null;
		});
		ClientRun.click(dialog.recalculateButton);
		assertEquals("18.25", ClientRun.waitFor(() -> functions.getValueAt(0, 3).equals("") ? null : functions.getValueAt(0, 3)));
		assertEquals("12 25 18 18", ClientRun.onEdt(() -> functions.getValueAt(1, 3) + " " + functions.getValueAt(2, 3) + " "
			+ functions.getValueAt(3, 3) + " " + functions.getValueAt(4, 3)));
		ClientRun.onEdt(() -> {
			last.setText("0");
			dialog.recalculateButton.setEnabled(true);
			return null;
		});
		ClientRun.click(dialog.recalculateButton);
		assertEquals("The time span interval is not valid.", ClientRun.answer("OK"));
		assertEquals("18.25", ClientRun.onEdt(() -> functions.getValueAt(0, 3)));
		ClientRun.click(ClientRun.button(window, "Cancel"));
	}
}
