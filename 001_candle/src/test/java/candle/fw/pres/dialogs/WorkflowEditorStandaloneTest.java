package candle.fw.pres.dialogs;

import static candle.fw.pres.dialogs.ClientRun.button;
import static candle.fw.pres.dialogs.ClientRun.click;
import static candle.fw.pres.dialogs.ClientRun.dialog;
import static candle.fw.pres.dialogs.ClientRun.find;
import static candle.fw.pres.dialogs.ClientRun.named;
import static candle.fw.pres.dialogs.ClientRun.waitFor;
import static candle.fw.pres.dialogs.ClientRun.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import candle.fw.pres.dialogs.workflow.WorkflowEditor;

import java.awt.Dialog;
import java.awt.Window;
import java.security.Permission;

import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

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
		int[] exit = { -1 };
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
			}

			public void checkExit(int status) {
				exit[0] = status;
				throw new SecurityException("exit " + status);
			}
		});
		try {
			new Thread(() -> {
				try {
					WorkflowEditor.main(new String[0]);
				} catch (InstantiationException e) {
					throw new IllegalStateException(e);
				}
			}).start();
			Window logon = waitFor(() -> window(w -> find(w, JPasswordField.class, c -> true) != null));
			for (String[] user : new String[][] { { "oper", "Oper-pw1" }, { "sysadmin", "Adm1n-pw" } }) {
				SwingUtilities.invokeAndWait(() -> {
					find(logon, JTextField.class, c -> !(c instanceof JPasswordField)).setText(user[0]);
					find(logon, JPasswordField.class, c -> true).setText(user[1]);
				});
				click(button(logon, "OK"));
				if (user[0].equals("oper")) {
					Thread.sleep(1500);
					assertTrue(logon.isShowing());
					assertNull(window(w -> w instanceof Dialog && "Workflows".equals(((Dialog) w).getTitle())));
				}
			}
			Dialog editor = dialog("Workflows");
			JTable policies = waitFor(() -> (JTable) named(editor, "POLICIES"));
			waitFor(() -> policies.getRowCount() == 1 ? policies : null);
			assertEquals("Cpu_Watch", policies.getValueAt(0, 0).toString());
			click(button(editor, "Cancel"));
			waitFor(() -> exit[0] < 0 ? null : exit);
		} finally {
			System.setSecurityManager(null);
		}
		assertEquals(0, exit[0]);
	}
}
