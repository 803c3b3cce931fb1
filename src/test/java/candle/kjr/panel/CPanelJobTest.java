/*
 * Drives a real Swing dialog, so it needs a display. It loads TestPanel.ser through a Bundle with
 * a PanelLoader, binds a Pool and shows the panel with OK as the default button. java.awt.Robot
 * then types into five named components. OK calls panel.getData and disposes the dialog, and the
 * assertions read Handler.read, which Handler.getData fills from the pool.
 */
package candle.kjr.panel;

import static org.junit.Assert.assertEquals;

import candle.kjr.resource.Bundle;
import candle.kjr.util.PanelLoader;

import java.awt.BorderLayout;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.util.Hashtable;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** A panel built from its definition opens, takes typed values, and its handler reads them on OK. */
public class CPanelJobTest
{
	/**
	 * Names both the components that type focuses and the pool keys that Handler copies.
	 */
	static final String[] KEYS = { "NAME", "CODE", "ACTIVE", "COLOUR", "SIZE" };

	public static class Handler extends CPanelBaseHandler
	{
		/**
		 * Static so the test thread can see what the handler instance inside the panel read; it is
		 * never cleared between runs.
		 */
		static Hashtable read = new Hashtable();
		PanelDataPool pool;

		public void setData(Object data)
		{
			super.setData(data);
			// Keeps the data as a PanelDataPool, so setData must receive one before getData runs.
			pool = (PanelDataPool)data;
		}

		public void getData()
		{
			super.getData();
			for (int i = 0; i < KEYS.length; i++)
				read.put(KEYS[i], pool.getCurrentValue(KEYS[i]));
		}
	}

	static class Pool implements PanelDataPool
	{
		/**
		 * Keeps initial and current values in two Hashtables; defaults, modification and dirty
		 * state are not tracked.
		 */
		Hashtable initial = new Hashtable(), current = new Hashtable();
		public Object getInitialValue(String key) { return initial.get(key); }
		public void setInitialValue(String key, Object val) { initial.put(key, val); }
		public Object getCurrentValue(String key) { return current.get(key); }
		public void setCurrentValue(String key, Object val) { current.put(key, val); }
		public void setCurrentValuesFromInitial() { current.putAll(initial); }
		public Object getDefaultValue(String key) { return null; }
		public void setDefaultValue(String key, Object val) { }
		public boolean isModified(String key) { return false; }
		public boolean isDirty() { return false; }
	}

	/**
	 * Both fields are set on the event thread inside invokeAndWait and read later from the test
	 * thread and the OK listener.
	 */
	CPanel panel;
	JDialog dialog;

	@Test
	public void panelTakesTypedValuesAndHandlerReadsThemOnOK() throws Exception
	{
		final Bundle bundle = new Bundle("test", "candle.kjr.panel.TestPanels", Locale.ROOT);
		bundle.addResourceLoader(new PanelLoader());
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				panel = bundle.getPanel("panels/TestPanel.ser", false);
				Pool pool = new Pool();
				// NAME starts as "Al"; the keys I, C and E must be appended to it for the handler
				// to read "Alice".
				pool.setInitialValue("NAME", "Al");
				panel.setData(pool);
				JButton ok = new JButton("OK");
				// getData runs before dispose, while the components still hold the typed values.
				ok.addActionListener(e -> { panel.getData(); dialog.dispose(); });
				dialog = new JDialog();
				dialog.getContentPane().add(panel, BorderLayout.CENTER);
				dialog.getContentPane().add(ok, BorderLayout.SOUTH);
				// Lets the Enter that ends the SIZE keys press OK, and OK is the only step that
				// calls getData.
				dialog.getRootPane().setDefaultButton(ok);
				dialog.pack();
				dialog.setVisible(true);
			}
		});
		Robot robot = new Robot();
		// Waits 20 ms after each generated event.
		robot.setAutoDelay(20);
		type(robot, "NAME", KeyEvent.VK_I, KeyEvent.VK_C, KeyEvent.VK_E);
		type(robot, "CODE", KeyEvent.VK_1, KeyEvent.VK_2, KeyEvent.VK_3, KeyEvent.VK_4, KeyEvent.VK_5);
		type(robot, "ACTIVE", KeyEvent.VK_SPACE);
		type(robot, "COLOUR", KeyEvent.VK_G);
		type(robot, "SIZE", KeyEvent.VK_DOWN, KeyEvent.VK_DOWN, KeyEvent.VK_ENTER);
		// Waits until the events, including the OK action, are processed before reading
		// Handler.read.
		robot.waitForIdle();
		assertEquals("Alice", Handler.read.get("NAME"));
		assertEquals("1234", Handler.read.get("CODE"));
		assertEquals(Boolean.TRUE, Handler.read.get("ACTIVE"));
		assertEquals("green", Handler.read.get("COLOUR"));
		assertEquals("medium", Handler.read.get("SIZE"));
	}

	/**
	 * Focus is requested on the event thread, and waitForIdle lets it settle before any key goes
	 * out; each key is pressed and released in turn.
	 */
	private void type(Robot robot, String name, int... keys) throws Exception
	{
		final JComponent c = panel.getComponent(name);
		SwingUtilities.invokeAndWait(() -> c.requestFocus());
		robot.waitForIdle();
		for (int i = 0; i < keys.length; i++)
		{
			robot.keyPress(keys[i]);
			robot.keyRelease(keys[i]);
		}
		robot.waitForIdle();
	}
}
