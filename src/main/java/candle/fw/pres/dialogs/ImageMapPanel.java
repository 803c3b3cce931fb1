package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * A picture of a view made of its regions, each a button: Header above, Footer below, Legend at
 * the right, ValueAxis at the left, Plot in the middle with CategoryAxis, Category or Value under
 * it. Choosing a region tells the listeners (the action command is the region's name).
 */
public class ImageMapPanel extends JPanel
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	/**
	 * Each region name maps to a BorderLayout position. The first four rows sit around the edges
	 * of this panel and the rest inside the central plot panel. BorderLayout keeps one component
	 * per position, so among CategoryAxis, Category and Value the last one added holds the plot's
	 * south slot.
	 */
	private static final String[][] PLACES = { { "Header", BorderLayout.NORTH }, { "Footer", BorderLayout.SOUTH }, { "Legend", BorderLayout.EAST },
		{ "ValueAxis", BorderLayout.WEST }, { "Plot", BorderLayout.CENTER }, { "CategoryAxis", BorderLayout.SOUTH },
		{ "Category", BorderLayout.SOUTH }, { "Value", BorderLayout.SOUTH } };
	private final ButtonGroup group = new ButtonGroup();

	public ImageMapPanel(String... regions)
	{
		super(new BorderLayout(2, 2));
		JPanel plot = new JPanel(new BorderLayout(2, 2));
		// PLACES drives the outer loop, so buttons are added in this table's order, not in
		// argument order. A name missing from the table gets no button, and a name given twice
		// gets two buttons.
		for (int i = 0; i < PLACES.length; i++)
			for (String region : regions)
				if (region.equals(PLACES[i][0]))
				{
					JToggleButton b = new JToggleButton(region);
					b.setName(region);
					b.setActionCommand(region);
					b.setBorder(BorderFactory.createEtchedBorder());
					// The group makes the buttons mutually exclusive, so at most one region is
					// selected at a time.
					group.add(b);
					(i >= 4 ? plot : this).add(b, PLACES[i][1]);
				}
		add(plot, BorderLayout.CENTER);
		setPreferredSize(new Dimension(180, 150));
	}

	/** Chooses the region (as a click does). */
	public void selectImageRegion(String region)
	{
		// An unknown region matches no button and nothing happens. A match fires the action
		// listeners just as a real click does.
		for (java.util.Enumeration<AbstractButton> e = group.getElements(); e.hasMoreElements();)
		{
			AbstractButton b = e.nextElement();
			if (b.getActionCommand().equals(region))
				b.doClick();
		}
	}

	/**
	 * Listeners go onto the buttons that exist now. Buttons are created only in the constructor,
	 * so this reaches every region.
	 */
	void addActionListener(ActionListener l)
	{
		for (java.util.Enumeration<AbstractButton> e = group.getElements(); e.hasMoreElements();)
			e.nextElement().addActionListener(l);
	}

	void removeActionListener(ActionListener l)
	{
		for (java.util.Enumeration<AbstractButton> e = group.getElements(); e.hasMoreElements();)
			e.nextElement().removeActionListener(l);
	}

	public void cleanup()
	{
		removeAll();
	}
}
