package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.pres.EditEvent;
import candle.fw.pres.EditListener;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The row of buttons at the foot of a dialog. The standard buttons are asked for by code -- 1 OK,
 * 2 Cancel, 4 Apply, 8 Help, 128 Close, 256 Group -- either as the bits of a style or, in the order
 * shown, in an Array given to setButtonPanel, which may also hold buttons of the dialog's own. A
 * standard button calls the matching edit method of the listeners; any other button, editAction
 * with the button as the event's context.
 */
public class EditButtonPanel implements ActionListener
{
	static Unit unit = new Unit("EditButtonPanel", "candle.fw.pres.dialogs", "1.0");
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	// the standard buttons in their order for a style, with the keys of their texts
	private static final int[] CODES = { 1, 128, 2, 4, 256, 8 };
	/**
	 * TEXTS[i] is the text key for CODES[i], so the two arrays must keep the same length and
	 * order.
	 */
	private static final String[] TEXTS = { "OK_TEXT", "KFWq0001_TEXT", "CANCEL_TEXT", "APPLY_TEXT", "GROUP_OBJECTS_TEXT", "HELP_TEXT" };

	private JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	private Hashtable buttons = new Hashtable();		// code -> JButton
	private Vector listeners = new Vector();

	/**
	 * Bits of style outside the six codes are ignored, and buttons appear in CODES order: style
	 * 131 (1|2|128) gives OK, Close, Cancel.
	 */
	public EditButtonPanel(int style)
	{
		Function f = unit.entry(entryOf.Public, "EditButtonPanel(int)");
		Array items = new Array();
		for (int i = 0; i < CODES.length; i++)
			if ((style & CODES[i]) != 0)
				items.add(Integer.valueOf(CODES[i]));
		setButtonPanel(items);
		f.exit();
	}

	/** Shows the buttons items names, in its order: Integer codes of standard buttons and JButtons. */
	public void setButtonPanel(Array items)
	{
		Function f = unit.entry(entryOf.Public, "setButtonPanel(Array)");
		// Detaching the old buttons first keeps a JButton handed in again from being registered
		// twice.
		removeButtons();
		Bundle bundle = KfwBundle.getBundle();
		for (Enumeration e = items.elements(); e.hasMoreElements();)
		{
			Object item = e.nextElement();
			JButton button = null;
			// Items must be JButtons or Integers. An Integer matching no code adds nothing, and a
			// dialog's own JButton is not put in buttons, so getButton never returns it.
			if (item instanceof JButton)
				button = (JButton)item;
			else
				for (int i = 0; i < CODES.length; i++)
					if (CODES[i] == ((Integer)item).intValue())
						buttons.put(item, button = new JButton(bundle.getString(TEXTS[i])));
			if (button != null)
			{
				button.addActionListener(this);
				panel.add(button);
			}
		}
		panel.revalidate();
		f.exit();
	}

	private void removeButtons()
	{
		// The cast holds because setButtonPanel adds only JButtons to the panel.
		for (int i = 0; i < panel.getComponentCount(); i++)
			((JButton)panel.getComponent(i)).removeActionListener(this);
		panel.removeAll();
		buttons.clear();
	}

	/** The standard button of code, or null when it is not shown. */
	public JButton getButton(int code)
	{
		return (JButton)buttons.get(Integer.valueOf(code));
	}

	public void setEnabled(int code, boolean enabled)
	{
		JButton button = getButton(code);
		if (button != null)
			button.setEnabled(enabled);
	}

	/** Enables or disables every button. */
	public void setEnabled(boolean enabled)
	{
		for (int i = 0; i < panel.getComponentCount(); i++)
			panel.getComponent(i).setEnabled(enabled);
	}

	public JPanel getComponent()
	{
		return panel;
	}

	public JPanel getLayoutComponent()
	{
		return panel;
	}

	public void addEditListener(EditListener listener)
	{
		// A listener added twice is still notified once per click.
		if (!listeners.contains(listener))
			listeners.addElement(listener);
	}

	public void removeEditListener(EditListener listener)
	{
		listeners.removeElement(listener);
	}

	public void actionPerformed(ActionEvent ae)
	{
		Function f = unit.entry(entryOf.Public, "actionPerformed(ActionEvent)");
		Object button = ae.getSource();
		// Code stays 0 for a button of the dialog's own, which sends it to editAction.
		int code = 0;
		for (Enumeration e = buttons.keys(); e.hasMoreElements();)
		{
			Object key = e.nextElement();
			if (buttons.get(key) == button)
				code = ((Integer)key).intValue();
		}
		EditEvent event = new EditEvent(this, button);
		// Listeners are notified from a copy, so one may add or remove listeners during the call.
		for (Enumeration e = ((Vector)listeners.clone()).elements(); e.hasMoreElements();)
		{
			EditListener l = (EditListener)e.nextElement();
			switch (code)
			{
			case 1:   l.editOK(event); break;
			case 2:   l.editCancel(event); break;
			case 4:   l.editApply(event); break;
			case 8:   l.editHelp(event); break;
			case 128: l.editClose(event); break;
			case 256: l.editGroup(event); break;
			default:  l.editAction(event);
			}
		}
		f.exit();
	}

	/**
	 * Afterwards the panel shows no buttons and notifies no one, and setButtonPanel can fill it
	 * again.
	 */
	public void cleanup()
	{
		removeButtons();
		listeners.removeAllElements();
	}
}
