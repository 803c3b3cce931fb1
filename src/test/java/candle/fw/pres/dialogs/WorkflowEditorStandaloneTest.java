/*
 * Starts a portal server with start(0), points the client at the port it returns without SSL, and
 * runs the workflow editor's main on a thread of its own while exits are caught. In the same logon
 * window oper is refused and sysadmin let in. The editor then lists one policy, and Cancel must
 * end the program with status 0.
 */
package candle.fw.pres.dialogs;

import static candle.fw.pres.dialogs.ClientRun.button;
import static candle.fw.pres.dialogs.ClientRun.click;
import static candle.fw.pres.dialogs.ClientRun.dialog;
import static candle.fw.pres.dialogs.ClientRun.named;
import static candle.fw.pres.dialogs.ClientRun.waitFor;
import static candle.fw.pres.dialogs.ClientRun.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import candle.fw.pres.dialogs.workflow.WorkflowEditor;

import java.awt.Dialog;
import java.awt.Window;

import javax.swing.JTable;

import org.junit.Test;

import portalserver.PortalServer;

/**
 * The workflow editor as a program of its own: its logon lets in only a user who may modify
 * policies, then its editor lists the stand-in's policies; closing it ends the program.
 */
public class WorkflowEditorStandaloneTest {
	@Test
	public void editorRunsOnItsOwn() throws Exception {
		System.setProperty("cnp.databus.port", String.valueOf(new PortalServer().start(0)));
		System.setProperty("cnp.ssl.active", "N");
		// An array, so the exit catcher can record the status; -1 means no exit yet.
		int[] exit = { -1 };
		ClientSession.catchingExit(exit, () -> {
			// main runs on a thread of its own so the test thread can drive its logon window.
			new Thread(() -> {
				try {
					WorkflowEditor.main(new String[0]);
				} catch (InstantiationException e) {
					throw new IllegalStateException(e);
				}
			}).start();
			Window logon = waitFor(ClientSession::logonWindow);
			// oper goes first, so the logon window is still open for sysadmin.
			for (String[] user : new String[][] { { "oper", "Oper-pw1" }, { "sysadmin", "Adm1n-pw" } }) {
				ClientSession.logOn(logon, user[0], user[1]);
				if (user[0].equals("oper")) {
					waitFor(() -> ClientSession.label(logon, "User authorization has failed."));	// the client's own refusal
					assertTrue(logon.isShowing());
					assertNull(window(ClientSession.titled("Workflows")));
				}
			}
			Dialog editor = dialog("Workflows");
			JTable policies = waitFor(() -> (JTable) named(editor, "POLICIES"));
			waitFor(() -> policies.getRowCount() == 1 ? policies : null);
			assertEquals("Cpu_Watch", policies.getValueAt(0, 0).toString());
			click(button(editor, "Cancel"));
			// Cancel ends the program; the block waits until an exit status has been recorded.
			return waitFor(() -> exit[0] < 0 ? null : exit);
		});
		assertEquals(0, exit[0]);
	}
}
