package candle.kjr.swing;

import candle.kjr.JR_Globals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;

/**
 * A popup menu showing at most a set number of its items at once, the others reached with the
 * scroll bar or the mouse wheel. It closes when it loses the focus.
 */
public class ScrollablePopupMenu extends JPopupMenu implements FocusListener, LayoutManager
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	private JScrollBar bar = new JScrollBar(JScrollBar.VERTICAL);
	private int visible = 8;

	/** parent is the frame the menu opens over; Swing places the popup from its invoker. */
	public ScrollablePopupMenu(Frame parent)
	{
		setLayout(this);
		// The bar is held as a component of the menu, so item counts subtract one for it.
		super.add(bar);
		bar.addAdjustmentListener(new AdjustmentListener()
		{
			public void adjustmentValueChanged(AdjustmentEvent e)
			{
				doLayout();
				repaint();
			}
		});
		addMouseWheelListener(new MouseWheelListener()
		{
			public void mouseWheelMoved(MouseWheelEvent e)
			{
				// One wheel notch scrolls one item; the bar keeps the value within its range.
				bar.setValue(bar.getValue() + e.getWheelRotation());
			}
		});
		addFocusListener(this);
	}

	public void setVisibleElementCount(int count)
	{
		visible = Math.max(count, 1);
	}

	public void removeAll()
	{
		super.removeAll();
		super.add(bar);
	}

	public void show(Component invoker, int x, int y)
	{
		int items = getComponentCount() - 1;
		// Opening resets to the top. The value runs from 0 to items minus visible; for example 20
		// items with 8 visible scroll from 0 to 12.
		bar.setValues(0, Math.min(visible, items), 0, items);
		bar.setVisible(items > visible);
		super.show(invoker, x, y);
	}

	public void focusGained(FocusEvent e)
	{
	}

	public void focusLost(FocusEvent e)
	{
		setVisible(false);
	}

	// The layout: the visible run of items, one row each, with the bar at the right.

	public Dimension preferredLayoutSize(Container parent)
	{
		int w = 0, h = 0;
		for (int i = 0; i < getComponentCount(); i++)
			if (getComponent(i) != bar)
			{
				Dimension d = getComponent(i).getPreferredSize();
				w = Math.max(w, d.width);
				h = Math.max(h, d.height);
			}
		Insets in = getInsets();
		int rows = Math.min(visible, getComponentCount() - 1);
		return new Dimension(w + (bar.isVisible() ? bar.getPreferredSize().width : 0) + in.left + in.right,
			h * rows + in.top + in.bottom);
	}

	public void layoutContainer(Container parent)
	{
		Insets in = getInsets();
		int bw = bar.isVisible() ? bar.getPreferredSize().width : 0;
		int w = getWidth() - in.left - in.right - bw;
		// At least one row, so the division below never divides by zero.
		int rows = Math.max(1, Math.min(visible, getComponentCount() - 1));
		int h = (getHeight() - in.top - in.bottom) / rows;
		bar.setBounds(getWidth() - in.right - bw, in.top, bw, h * rows);
		// Items above the scroll position get negative rows and, with those past the last row,
		// zero height. For example a value of 3 hides the first three items.
		int row = -bar.getValue();
		for (int i = 0; i < getComponentCount(); i++)
			if (getComponent(i) != bar)
			{
				getComponent(i).setBounds(in.left, in.top + row * h, w, row >= 0 && row < rows ? h : 0);
				row++;
			}
	}

	public Dimension minimumLayoutSize(Container parent)
	{
		return preferredLayoutSize(parent);
	}

	public void addLayoutComponent(String name, Component comp)
	{
	}

	public void removeLayoutComponent(Component comp)
	{
	}
}
