/*
 * Installs a basic split-pane UI whose divider hooks each one-touch arrow button as it is created,
 * so a click reaches the pane's own ActionListeners as well as moving the divider. The command
 * sent depends on the direction held at the moment of the click, not when the buttons were built.
 */
package candle.kjr.swing.ui;

import candle.kjr.JR_Globals;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JSplitPane;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * A split pane that tells one-touch clicks to its listeners: the arrow toward the collapsing side
 * (setOneTouchDirection, "left" by default; "right" for the other) sends "oneTouchMin", the other
 * arrow "oneTouchRestore".
 */
public class TivoliSplitPane extends JSplitPane
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	private String direction = "left";

	public TivoliSplitPane()
	{
	}

	public TivoliSplitPane(int orientation, boolean continuousLayout)
	{
		super(orientation, continuousLayout);
	}

	public void addOneTouchActionListener(ActionListener l)
	{
		listenerList.add(ActionListener.class, l);
	}

	public void setOneTouchDirection(String direction)
	{
		this.direction = direction;
	}

	public void updateUI()
	{
		// updateUI runs from the superclass constructor and on each look-and-feel change, so the
		// hooked divider is rebuilt each time rather than taking the look-and-feel's own.
		setUI(new BasicSplitPaneUI()
		{
			public BasicSplitPaneDivider createDefaultDivider()
			{
				return new BasicSplitPaneDivider(this)
				{
					protected JButton createLeftOneTouchButton()
					{
						return tell(super.createLeftOneTouchButton(), "left");
					}

					protected JButton createRightOneTouchButton()
					{
						return tell(super.createRightOneTouchButton(), "right");
					}
				};
			}
		});
		revalidate();
	}

	private JButton tell(JButton b, final String side)
	{
		b.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Example: with direction "left", the left arrow sends "oneTouchMin" and the right
				// one "oneTouchRestore"; after setOneTouchDirection("right") the two are swapped.
				ActionEvent ev = new ActionEvent(TivoliSplitPane.this, ActionEvent.ACTION_PERFORMED,
					side.equals(direction) ? "oneTouchMin" : "oneTouchRestore");
				ActionListener[] l = listenerList.getListeners(ActionListener.class);
				for (int i = 0; i < l.length; i++)
					l[i].actionPerformed(ev);
			}
		});
		return b;
	}
}
