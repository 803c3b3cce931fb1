/*
 * Shows Threshold items in a combo box through a custom list renderer that reads the imageOnly
 * flag at each paint, so setRenderImageOnly affects cells rendered afterwards. Items that are not
 * thresholds keep the default renderer's text and no icon.
 */
package candle.kjr.swing;

import candle.kjr.JR_Globals;
import candle.kjr.util.Threshold;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * A combo box of thresholds, each shown as a colour box and its name, or as its image alone
 * (setRenderImageOnly).
 */
public class ColorComboBox extends JComboBox
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	private boolean imageOnly;

	public ColorComboBox()
	{
		setRenderer(new DefaultListCellRenderer()
		{
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focus)
			{
				// The superclass call sets colours, font and the value's text first; for
				// thresholds the text and icon are then overridden.
				super.getListCellRendererComponent(list, value, index, selected, focus);
				if (value instanceof Threshold)
				{
					final Threshold t = (Threshold)value;
					if (imageOnly)
					{
						setText("");
						// A threshold without an image gives a cell with neither text nor icon.
						setIcon(t.image() == null ? null : new ImageIcon(t.image()));
					}
					else
					{
						setText(t.getNameForColorCombo());
						// The swatch is filled 11 pixels wide, but drawRect outlines x to x+11, 12
						// pixels, so the icon reports 12 to cover the outline.
						setIcon(new Icon()
						{
							public void paintIcon(Component c, Graphics g, int x, int y)
							{
								g.setColor(t.getColorForColorCombo());
								g.fillRect(x, y, 11, 11);
								g.setColor(Color.black);
								g.drawRect(x, y, 11, 11);
							}

							public int getIconWidth()
							{
								return 12;
							}

							public int getIconHeight()
							{
								return 12;
							}
						});
					}
				}
				return this;
			}
		});
	}

	public void setRenderImageOnly(boolean imageOnly)
	{
		this.imageOnly = imageOnly;
	}

	/** The name of the threshold selected, or null. */
	public String getSelectedItemName()
	{
		Object o = getSelectedItem();
		// Items that are not thresholds give their toString.
		return o instanceof Threshold ? ((Threshold)o).name() : o == null ? null : o.toString();
	}
}
