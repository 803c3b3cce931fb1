package candle.fw.pres;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JToolTip;

/**
 * A renderer that gives the tool tip (flyover) of the component it renders for: its text and
 * place for a mouse event, and the tip component itself.
 */
public interface ToolTipRenderer {
	/**
	 * The mouse event lets the text and position depend on where the pointer is.
	 */
	String getToolTipText(JComponent component, MouseEvent event);

	Point getToolTipPosition(JComponent component, MouseEvent event);

	JToolTip makeToolTip(JComponent component);
}
