package candle.fw.pres.dialogs;

import static candle.fw.pres.dialogs.ClientSession.all;
import static candle.fw.pres.dialogs.ClientSession.closed;
import static candle.fw.pres.dialogs.ClientSession.dialog;
import static candle.fw.pres.dialogs.ClientSession.find;
import static candle.fw.pres.dialogs.ClientSession.later;
import static candle.fw.pres.dialogs.ClientSession.now;
import static candle.fw.pres.dialogs.ClientSession.waitFor;
import static org.junit.Assert.assertEquals;

import candle.fw.model.PBased;
import candle.fw.pres.Workspace;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTree;

import org.junit.Test;

/** A managed system's situations as a user manages them: from its context menu in the navigator, started and stopped. */
public class ManagedNodeStatusJobTest {
	@Test
	public void managesTheSituationsOfAManagedSystem() throws Exception {
		Workspace workspace = ClientSession.logOn();
		JTree nav = find((Container) workspace.getNavigator().getLayoutAdapter().getComponent(), JTree.class);
		now(() -> {
			for (int row = 0; row < nav.getRowCount(); row++)
				nav.expandRow(row);
			for (int row = 0; row < nav.getRowCount(); row++)
				if ("logs01:UL".equals(((PBased) nav.getPathForRow(row).getLastPathComponent()).getProperty("-1020"))) {
					Rectangle r = nav.getRowBounds(row);
					for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED }) {
						MouseEvent e = new MouseEvent(nav, id, 0, InputEvent.BUTTON3_DOWN_MASK, r.x + 5, r.y + 5, 1, true, MouseEvent.BUTTON3);
						for (MouseListener l : nav.getMouseListeners())
							if (id == MouseEvent.MOUSE_PRESSED)
								l.mousePressed(e);
							else
								l.mouseReleased(e);
					}
				}
		});
		later(showing(JMenuItem.class, "Manage Situations")::doClick);
		Dialog d = dialog("Manage Situation at Managed System: logs01:UL");
		JTable table = waitFor(() -> {
			for (Component c : all(d))
				if (c instanceof JTable && ((JTable) c).getRowCount() > 0 && "Name".equals(((JTable) c).getColumnName(0)))
					return (JTable) c;
			return null;
		});
		assertEquals(4, table.getRowCount());
		int row = 1;
		assertEquals("Linux Disk Full", table.getValueAt(row, 0));
		assertEquals("Started", state(table, row));
		select(table, row);
		AbstractButton stop = tool(d, "Stop Situation"), refresh = tool(d, "Refresh view");
		// answering No to the warning that the request goes through another node cancels the stop
		later(stop::doClick);
		later(showing(AbstractButton.class, "No")::doClick);
		closed(dialog("Stopping Situations"));
		later(refresh::doClick);
		Thread.sleep(1000);
		assertEquals("Started", waitFor(() -> refresh.isEnabled() ? state(table, row) : null));
		select(table, row);
		later(tool(d, "Stop Situation")::doClick);
		later(showing(AbstractButton.class, "Yes")::doClick);
		waitFor(() -> stop.isEnabled() ? stop : null);
		later(refresh::doClick);
		waitFor(() -> "Stopped".equals(state(table, row)) ? row : null);
		assertEquals("Started", state(table, 0));
	}

	/** Clicks the row, as a user selects it. */
	static void select(JTable table, int row) throws Exception {
		now(() -> {
			Rectangle r = table.getCellRect(row, 0, true);
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED }) {
				MouseEvent e = new MouseEvent(table, id, 0, InputEvent.BUTTON1_DOWN_MASK, r.x + 5, r.y + 5, 1, false, MouseEvent.BUTTON1);
				for (MouseListener l : table.getMouseListeners())
					if (id == MouseEvent.MOUSE_PRESSED)
						l.mousePressed(e);
					else
						l.mouseReleased(e);
			}
		});
	}

	static String state(JTable table, int row) {
		return ((JLabel) table.getValueAt(row, 1)).getText();
	}

	static AbstractButton tool(Container d, String tip) throws Exception {
		return waitFor(() -> {
			for (Component c : all(d))
				if (c instanceof AbstractButton && tip.equals(((AbstractButton) c).getToolTipText()) && c.isEnabled())
					return (AbstractButton) c;
			return null;
		});
	}

	static <T extends Component> T showing(Class<T> type, String text) throws Exception {
		return waitFor(() -> {
			for (Window w : Window.getWindows())
				for (Component c : all(w))
					if (type.isInstance(c) && c.isShowing() && text.equals(c instanceof AbstractButton ? ((AbstractButton) c).getText() : null))
						return type.cast(c);
			return null;
		});
	}
}
