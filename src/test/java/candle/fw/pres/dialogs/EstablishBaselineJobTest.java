package candle.fw.pres.dialogs;

import static org.junit.Assert.assertEquals;

import candle.fw.pres.CNPClientMgr;
import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.WorkspaceFrame;
import candle.fw.resources.KfwBundle;

import com.klg.jclass.chart.JCChart;
import com.objectspace.jgl.Pair;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Establishing a baseline over a system's processor history: from the Enterprise's NT Processor History
 * chart, the view's menu on a point: Establish Baseline... (on ALPHA's rows; its group captioned by the table's name), its two
 * attributes picked, each conditioned on the point's row, the unplotted one too; the functions over the last 4 hours, and an
 * empty span refused.
 */
public class EstablishBaselineJobTest {

	@Test
	public void functionsOverTheLastHours() throws Exception {
		ClientRun.start("sysadmin", "Adm1n-pw");
		// Waits until the client's first workspace is the Enterprise's; before that the frame or
		// its workspace may not exist yet.
		Workspace ws = ClientRun.waitFor(() -> {
			Workspace w = CNPClientMgr.getWorkspace(WorkspaceFrame.getFirstWorkspaceFrame().getAppContext());
			return w != null && "Enterprise Status".equals(w.getName()) ? w : null;
		});
		JTree navigator = ClientRun.find((Container) ws.getNavigator().getLayoutAdapter().getComponent(), JTree.class, t -> true);
		SwingUtilities.invokeAndWait(() -> navigator.setSelectionRow(0));
		// Selecting the navigator's root starts a workspace switch; the views are only reliable
		// once it has finished.
		ClientRun.waitFor(() -> CNPClientMgr.isWorkspaceSwitchInProgress() ? null : ws);
		ClientSession.showWorkspace(ws, "NT Processor History");
		JCChart chart = ClientSession.chart(ws, "NT Processor History");
		// the view's menu on a point of the history (ALPHA's second, 09:15) offers the baseline action of its row
		SwingUtilities.invokeLater(() -> ClientSession.rightClick(chart, ClientSession.point(chart, 0, 1)));
		// The right click is queued, not waited on, and the menu item is polled for until it
		// shows.
		JMenuItem establish = ClientRun.waitFor(() -> ClientRun.anywhere(JMenuItem.class, i -> i.isShowing() && "Establish Baseline...".equals(i.getText())));
		ClientRun.click(establish);
		JList attributes = ClientRun.waitFor(() -> {
			// The attribute list is told apart by its two entries, the row's two attributes; the
			// window is found the same way.
			Window w = ClientRun.window(x -> ClientRun.find(x, JList.class, l -> l.getModel().getSize() == 2) != null);
			return w == null ? null : ClientRun.find(w, JList.class, l -> l.getModel().getSize() == 2);
		});
		// the group without a text of its own shows the table's name, not the resource id
		assertEquals("NT_System_History", ClientRun.onEdt(() -> ((Pair) ClientRun.find(SwingUtilities.getWindowAncestor(attributes), JList.class,
			l -> l != attributes).getModel().getElementAt(0)).second));
		// Both attributes are picked, the one the chart does not plot as well.
		ClientRun.onEdt(() -> {
			attributes.setSelectionInterval(0, 1);
			return null;
		});
		ClientRun.click(ClientRun.button(SwingUtilities.getWindowAncestor(attributes), "OK"));
		Dialog window = (Dialog) ClientRun.waitFor(() -> ClientRun.window(w -> ClientRun.find(w, EstablishBaselineFunctionTable.class, t -> true) != null));
		EstablishBaselineFunctionTable functions = ClientRun.find(window, EstablishBaselineFunctionTable.class, t -> true);
		EstablishBaselineAttributeTable conditions = ClientRun.find(window, EstablishBaselineAttributeTable.class, t -> true);
		// Conditions fill in after the dialog opens, so the first one is polled for; each compares
		// with the point's own row value.
		assertEquals("NTSYSHIST.Processor_Utilization > 18", ClientRun.waitFor(() -> conditions.getRowCount() > 0 ? String.valueOf(conditions.getValueAt(0, 1)) : null));
		assertEquals("NTSYSHIST.Processes > 83", ClientRun.onEdt(() -> String.valueOf(conditions.getValueAt(1, 1)))); // the row's, though not plotted
		JTextField last = ClientRun.named(window, "LAST_AGGREGATE_TEXTFIELD");
		// Checks every function and limits the span to the last 4 hours, with the first condition
		// selected.
		ClientRun.onEdt(() -> {
			conditions.setRowSelectionInterval(0, 0);
			for (int i = 0; i < functions.getRowCount(); i++)
				functions.setValueAt(Boolean.TRUE, i, 0);
			last.setText("4");
			return null;
		});
		AbstractButton recalculate = ClientRun.button(window, KfwBundle.getBundle().getString("KFWc2004"));
		ClientRun.click(recalculate);
		// A value column reads "" until the recalculation answers; 18.25 comes from the first
		// function over the 4 hours.
		assertEquals("18.25", ClientRun.waitFor(() -> functions.getValueAt(0, 3).equals("") ? null : functions.getValueAt(0, 3)));
		assertEquals("12 25 18 18", ClientRun.onEdt(() -> functions.getValueAt(1, 3) + " " + functions.getValueAt(2, 3) + " "
			+ functions.getValueAt(3, 3) + " " + functions.getValueAt(4, 3)));
		// A span of 0 is refused. The button is enabled again so that the second click reaches
		// that check.
		ClientRun.onEdt(() -> {
			last.setText("0");
			recalculate.setEnabled(true);
			return null;
		});
		ClientRun.click(recalculate);
		assertEquals("The time span interval is not valid.", ClientRun.answer("OK"));
		// The refused span leaves the earlier results in place.
		assertEquals("18.25", ClientRun.onEdt(() -> functions.getValueAt(0, 3)));
		ClientRun.click(ClientRun.button(window, "Cancel"));
	}
}
