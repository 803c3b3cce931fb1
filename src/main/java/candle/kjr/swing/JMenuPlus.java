package candle.kjr.swing;

import candle.kjr.JR_Globals;

import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JMenu;

/**
 * A JMenu whose popup is moved back onto the screen when it would open past the screen's right or
 * bottom edge.
 */
public class JMenuPlus extends JMenu
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	public JMenuPlus(String text)
	{
		super(text);
	}

	protected Point getPopupMenuOrigin()
	{
		Point p = super.getPopupMenuOrigin();
		GraphicsConfiguration gc = getGraphicsConfiguration();
		// A menu that is not showing has no screen location, so the default origin is kept.
		if (gc == null || !isShowing())
			return p;
		Rectangle screen = gc.getBounds();
		Point at = getLocationOnScreen();
		Dimension size = getPopupMenu().getPreferredSize();
		// Shifts the popup left by its overhang past the screen's right edge. For example, a
		// 200-wide popup at screen x 900 on a 1024-wide screen moves 76 pixels left. The next line
		// does the same for the bottom edge.
		p.x -= Math.max(0, at.x + p.x + size.width - screen.x - screen.width);
		p.y -= Math.max(0, at.y + p.y + size.height - screen.y - screen.height);
		return p;
	}
}
