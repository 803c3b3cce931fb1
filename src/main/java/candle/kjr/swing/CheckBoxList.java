/*
 * A JList whose elements are JCheckBox objects, each restyled by the renderer and toggled by mouse
 * press or the space key. It tracks one checked index in selected; in single-select mode checking
 * a box unchecks the previously tracked one, and in exclusive mode only a press near the left edge
 * of a cell toggles it. Both modes can only be switched on.
 */
package candle.kjr.swing;

import candle.kjr.JR_Globals;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class CheckBoxList extends JList
{
    // ====================================================================
    // Copyright
    // ====================================================================
    public static final String IBMCopyright = JR_Globals.IBMCopyright;

    
	protected class CheckBoxCellRenderer implements ListCellRenderer 
	{
		// This is the only method defined by ListCellRenderer.
		// We just reconfigure the JCheckBox each time we're called.

		public Component getListCellRendererComponent(
				JList list, 
				Object value,   // value to display
				int index,      // cell index
				boolean isSelected, // is the cell selected
				boolean cellHasFocus)
		{		
			// Every model element must be a JCheckBox; the same object is restyled and returned on
			// each call.
			JCheckBox box =	(JCheckBox) value;
			
			box.setBackground(isSelected ? getSelectionBackground() : getBackground());
			box.setForeground(isSelected ? getSelectionForeground() : getForeground());
			box.setEnabled(isEnabled());
			box.setFont(textFont);
			box.setFocusPainted(false);
			box.setBorderPainted(true);
			box.setBorder(isSelected ? focusBorder : noFocusBorder);

			return box;
		}
	}



	Font textFont = new Font("SansSerif", Font.PLAIN, 12);
	Border noFocusBorder = BorderFactory.createEmptyBorder(1, 1, 1, 4);
	Border focusBorder = UIManager.getBorder("List.focusCellHighlightBorder");
	/**
	 * Width of the clickable check area: a new JCheckBox's preferred width less 8 pixels, measured
	 * from a cell's left edge.
	 */
	int bounds = (new JCheckBox()).getPreferredSize().width - 8;
	boolean exclusive = false;
	boolean singleSelect = false;
	/**
	 * Index of the last box checked, or -1; in multi-select mode it tracks only the most recent
	 * one.
	 */
	int selected = -1;


	public CheckBoxList()
	{
		super();
		setCellRenderer(new CheckBoxCellRenderer());
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		addMouseListener(new MouseAdapter() 
			{
				public void mousePressed(MouseEvent event) 
				{
					int index = locationToIndex(event.getPoint());

					// locationToIndex gives -1 for an empty list, so such presses do nothing.
					if (index != -1 && (!exclusive || event.getX() <= getCellBounds(index, index).x + bounds))
						setSelectedCheckBox(index);
				}
			});
		addKeyListener(new KeyAdapter() 
			{
				public void keyPressed(KeyEvent event) 
				{
					if (event.getKeyCode() == KeyEvent.VK_SPACE) 
						setSelectedCheckBox(getSelectedIndex());
				}
			});
	}


	public void setSelectedCheckBox(int index)
	{
		if (index >= 0)
		{
			JCheckBox checkbox = (JCheckBox)getModel().getElementAt(index);
			boolean newValue = !checkbox.isSelected();

			// Unchecking sets selected to -1 even if other boxes are still checked; checking boxes
			// 1 and 3 and then unchecking 3 leaves selected at -1 though box 1 stays checked.
			if (newValue)
			{
				if (singleSelect && selected != -1)
					((JCheckBox)(getModel().getElementAt(selected))).setSelected(false);

				selected = index;
			}
			else selected = -1;

			checkbox.setSelected(newValue);
			revalidate();
			repaint();
		}
	}


	public void setSelectedIndexAndCheckBox(int index)
	{
		if (index >= 0)
		{
			if (singleSelect && selected != -1)
				((JCheckBox)(getModel().getElementAt(selected))).setSelected(false);

			// Moves the list selection as well as checking the box; an index that is already
			// checked stays checked.
			setSelectedIndex(index);
			((JCheckBox)(getModel().getElementAt(index))).setSelected(true);
			selected = index;
			revalidate();
			repaint();
		}
	}


	public void clearSelectionAndCheckBox()
	{
		super.clearSelection();

		// In multi-select mode every box is unchecked; in single-select mode only the tracked box
		// is, and nothing happens when none is tracked.
		if (selected != -1 || !singleSelect)
		{
			if (singleSelect)
				((JCheckBox)(getModel().getElementAt(selected))).setSelected(false);
			else
			{
				ListModel listModel = getModel();
				JCheckBox checkbox;
				int listSize = listModel.getSize();

				for (int i = 0; i < listSize; i++)
				{
					checkbox = (JCheckBox)listModel.getElementAt(i);
					checkbox.setSelected(false);
				}
			}
		}

		selected = -1;

		revalidate();
		repaint();
	}



	public void setExclusiveCheckBox()
	{
		exclusive = true;
	}


	
	public void setSingleSelectCheckBox()
	{
	    singleSelect = true;
	}
	

	public int getSelectedCheckBoxIndex()
	{
		return selected;
	}

}
