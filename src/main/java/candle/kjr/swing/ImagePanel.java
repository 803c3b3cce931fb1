package candle.kjr.swing;

import candle.kjr.JR_Globals;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * A panel painted with an image, sized to it, on which components are placed at fixed points.
 */
public class ImagePanel extends JPanel
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	private Image image;

	public ImagePanel(Image image)
	{
		// There is no layout manager, so children keep the bounds that addComponentAt gives them.
		super(null);
		// ImageIcon waits for the image to load, so its width and height are known on the next
		// line.
		this.image = new ImageIcon(image).getImage();
		setPreferredSize(new Dimension(this.image.getWidth(null), this.image.getHeight(null)));
	}

	/** Places c at x, y in its preferred size. */
	public void addComponentAt(Component c, int x, int y)
	{
		Dimension d = c.getPreferredSize();
		c.setBounds(x, y, d.width, d.height);
		add(c);
	}

	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		g.drawImage(image, 0, 0, this);
	}
}
