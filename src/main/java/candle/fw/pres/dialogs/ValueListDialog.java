/*
 * Builds a modal dialog that shows a comma separated string as rows of a one-column table, which
 * the user can edit and reorder. On OK it rebuilds the string with each nonblank value wrapped in
 * single quotes. The constructor splits the text into rows, wires the table, the arrow buttons and
 * OK/Cancel to two shared listeners, and places the dialog below the given component. The
 * selection listener records the row that the arrow buttons move and uses validData to enable or
 * disable OK. The renderer uses the same check to paint values that are too long. Callers read
 * okPressed and getText after the dialog closes.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.Attribute;
import candle.fw.pres.ResString;
import candle.kjr.swing.DownArrowButton;
import candle.kjr.swing.UpArrowButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Lets the user edit a comma separated list of values.
 * 
 */

public class ValueListDialog extends JDialog
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	private static final int NUM_LIST_ITEMS = 20;

	/**
	 * The comp argument must be non-null and showing on screen, because its screen location is
	 * read to place the dialog. A null attr keeps the default maxDataLen of 128.
	 */
	ValueListDialog(Frame frame, String text, JComponent comp, Attribute attr)
	{

		super(frame, true);
		Point p;
		JPanel secondPanel;

		setTitle(ResString.getString("VALUE_LST_TITLE"));
		setResizable(false);

		// Build up the main bits
		JPanel mainPanel = new JPanel(new BorderLayout());
		JPanel namePanel = new JPanel(new BorderLayout());

		tableModel = new DefaultTableModel(NUM_LIST_ITEMS, 1);
		TableColumnModel cm = new DefaultTableColumnModel();

		if (attr != null)
		{
			// The length limit comes from the attribute's property and replaces the default, so
			// validData and the renderer judge every row against it.
			maxDataLen = ((Number) attr.getProperty("-16006")).intValue();
		}

		// Define our table column headers, and some properties
		int width;
		TableColumn tc;

		JTextField tempText = new JTextField();
		FontMetrics fm = tempText.getFontMetrics(tempText.getFont());
		// The column is sized for 40 wide characters plus a margin. For example, if 'W' is 10
		// pixels wide, the column is 30 + 400 = 430 pixels.
		width = 30 + 40 * fm.charWidth('W');

		tc = new TableColumn();
		tc.setWidth(width);
		tc.setResizable(false);
		tc.setHeaderValue(ResString.getString("VALUE_LST_HDR"));
		cm.addColumn(tc);

		// Populate the table.
		int i = 0;
		if (text != null && text.length() > 0)
		{

			// StringTokenizer skips empty tokens, so "a,,b" fills only two rows and blank entries
			// are lost. Tokens are stored untrimmed.
			StringTokenizer st = new StringTokenizer(text, ",");

			while (st.hasMoreTokens())
			{
				String tkn = st.nextToken();
				// Text with more than 20 values grows the model one row at a time, so no value is
				// dropped. After the loop, i holds the number of values loaded.
				if (i >= tableModel.getRowCount())
				{
					tableModel.setRowCount(i + 1);
				}
				tableModel.setValueAt(tkn, i++, 0);
			}
		}

		// Every cell is editable, including the empty rows below the loaded values, so the user
		// can add new entries there.
		table = new JTable(tableModel)
		{
			public boolean isCellEditable(int row, int col)
			{ return true; }
		};

		table.setColumnModel(cm);
		table.setRowSelectionAllowed(true);
		table.setCellSelectionEnabled(true);
		table.setColumnSelectionAllowed(false);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		// listen for clicking a row.
		ListSelectionModel lsm = table.getSelectionModel();
		selectionListener = new SelectionListener();
		lsm.addListSelectionListener(selectionListener);

		// Define the cell editor to edit the user text
		DefaultCellEditor dce = new DefaultCellEditor(new JTextField());
		dce.setClickCountToStart(1);
		table.setDefaultEditor(String.class, dce);

		// Define the cell renderer to highlight bad data
		ItemCellRenderer icr = new ItemCellRenderer();
		cm.getColumn(0).setCellRenderer(icr);

		// Add the table to the main frame.
		namePanel.add(table);

		myActionListener = new MyActionListener();

		// build up the action buttons
		JPanel btn1Panel = new JPanel();
		btn1Panel.setLayout(new BoxLayout(btn1Panel, BoxLayout.X_AXIS));
		JPanel btnPanel = new JPanel();
		moveDown = new DownArrowButton();
		moveDown.addActionListener(myActionListener);
		moveDown.setEnabled(false);

		moveUp = new UpArrowButton();
		moveUp.addActionListener(myActionListener);
		moveUp.setEnabled(false);

		btn1Panel.add(Box.createHorizontalGlue());
		btn1Panel.add(moveUp);
		btn1Panel.add(Box.createHorizontalStrut(5));
		btn1Panel.add(moveDown);
		btn1Panel.add(Box.createHorizontalStrut(5));

		btnPanel.setLayout(new BoxLayout(btnPanel, BoxLayout.X_AXIS));
		ok = new JButton(ResString.getString("OK"));
		ok.addActionListener(myActionListener);
		cancel = new JButton(ResString.getString("CANCEL"));
		cancel.addActionListener(myActionListener);

		btnPanel.add(Box.createHorizontalGlue());
		btnPanel.add(ok);
		btnPanel.add(Box.createHorizontalStrut(5));
		btnPanel.add(cancel);
		btnPanel.add(Box.createHorizontalGlue());

		secondPanel = new JPanel();
		secondPanel.setLayout(new BoxLayout(secondPanel, BoxLayout.Y_AXIS));
		secondPanel.add(Box.createVerticalStrut(5));
		secondPanel.add(btn1Panel);
		secondPanel.add(Box.createVerticalStrut(10));
		secondPanel.add(btnPanel);
		secondPanel.add(Box.createVerticalGlue());

		mainPanel.add(namePanel, BorderLayout.CENTER);
		mainPanel.add(secondPanel, BorderLayout.SOUTH);
		getContentPane().add(mainPanel, BorderLayout.CENTER);

		// layout the dialog. Fudge factor wider
		Dimension dim;
		pack();
		dim = getPreferredSize();
		// The compound assignment truncates the widened value. A preferred width of 400 becomes
		// 520.
		dim.width *= 1.3;
		setSize(dim);

		// Try to locate it under the text field.
		int comp_height = comp.getBounds().height;
		p = new Point(comp.getLocationOnScreen());
		// The dialog's top edge is moved to the bottom edge of comp, then getSuitableLocation
		// adjusts the point for the dialog size.
		p.y += comp_height;
		setLocation(FW_Utility.getSuitableLocation(p, getSize(), null));

		// This selects the first empty row after the loaded values, for example row 2 for "a,b".
		// If all 20 initial rows are filled, row 0 is selected instead. The selection fires the
		// SelectionListener, which sets the initial state of the arrow buttons and OK.
		if (i < NUM_LIST_ITEMS)
		{
			table.setRowSelectionInterval(i, i);
		}
		else
		{
			table.setRowSelectionInterval(0, 0);
		}

	}

	/**
	 * Show or hide the dialog box - typically to show it when everything's wired up.
	 * 
	 * @param bVisible
	 *            true to show; false to hide.
	 */
	public void showDialog(boolean bVisible)
	{
		setVisible(bVisible);
	}

	public void setModal(boolean b)
	{
		super.setModal(b);
	}

	private void _okPressed()
	{
		_ok = true;

		// Any edit still in progress is ended first so that its text reaches the model before the
		// rows are read. Any exception from this is ignored.
		try {
			table.getDefaultEditor(JTextField.class).stopCellEditing();
		} catch (Exception e){}

		// Rows are trimmed, blank or null rows are skipped, and each kept value gets a quote added
		// at either end where one is missing. Kept values are joined with commas. For example,
		// rows " abc", "'x'" and "" give 'abc','x'.
		_list = new StringBuffer();
		int rows = tableModel.getRowCount();
		for (int i = 0; i < rows; i++)
		{
			String s = (String) tableModel.getValueAt(i, 0);
			if (s != null)
			{
				s = s.trim();
				if (s.length() > 0)
				{
					StringBuffer txt = new StringBuffer(s);
					if (txt.charAt(0) != '\'')
					{
						txt.insert(0, '\'');
					}

					if (txt.charAt(txt.length() - 1) != '\'')
					{
						txt.append("'");
					}

					if (_list.length() > 0)
					{
						_list.append(",");
					}

					_list.append(txt.toString());
				}
			}
		}

		dispose();
	}

	/**
	 * After cancel, _list is never built, so getText has nothing to return.
	 */
	private void _cancelPressed()
	{
		_ok = false;
		dispose();
	}

	private void moveSelection(int direction)
	{
		// direction is -1 for up and +1 for down. The target row is derived from the row last
		// recorded by the SelectionListener.
		int toRow = selectedRow + direction;

		try {
			table.getDefaultEditor(JTextField.class).stopCellEditing();
		} catch (Exception e){}

		// Only a row that holds a value is moved. Moving the selection with it fires the listener
		// again, which updates the arrow buttons for the new position.
		if (table.getValueAt(selectedRow, 0) != null)
		{
			tableModel.moveRow(selectedRow, selectedRow, toRow);
			table.setRowSelectionInterval(toRow, toRow);
		}
	}

	/**
	 * Validate the data
	 * 
	 * @param data
	 *            to be validated.
	 * 
	 * @return boolean <code>true</code> if the data is null or a string that is not too long,
	 *         <code>false</code> otherwise.
	 */
	public boolean validData(Object data)
	{
		boolean b = true;

		if (data == null)
		{
			b = true;
		}
		else
		{
			b = false;
			String name;

			if (data instanceof String)
			{
				int len = 1;
				name = (String) data;
				len = name.length();
				// Surrounding quotes are not counted toward the limit, but only when the string is
				// longer than 2 characters. So "'abc'" counts as 3, while "''" counts as 2.
				if (len > 2)
				{
					if (name.startsWith("'")) len--;
					if (name.endsWith("'")) len--;
				}
				b =  (len <= maxDataLen);
			}
		}
		return b;
	}

	public void finalize() 
	{
		ok.removeActionListener(myActionListener);
		cancel.removeActionListener(myActionListener);
		moveUp.removeActionListener(myActionListener);
		moveDown.removeActionListener(myActionListener);

		myActionListener = null;
		selectionListener = null;

		moveUp = null;
		moveDown = null;
		ok = null;
		cancel = null;

		lsm.removeListSelectionListener(selectionListener);
		selectionListener = null;
		lsm = null;
	}

	// Code to handle the button pushes

	class MyActionListener implements ActionListener
	{
		/**
		 * Each of the four buttons shares this single listener, which dispatches on the event
		 * source.
		 */
		public void actionPerformed(ActionEvent ae)
		{
			if (ae.getSource() == ok)
			{
				_okPressed();
			}
			else if (ae.getSource() == cancel)
			{
				_cancelPressed();
			}
			else if (ae.getSource() == moveUp)
			{
				moveSelection(-1);
			}
			else if (ae.getSource() == moveDown)
			{
				moveSelection(1);
			}
		}
	}

	/**
	 * Was OK pressed.
	 */

	public boolean okPressed()
	{
		return _ok;
	}

	/**
	 * The text entered by the user.
	 */

	public String getText()
	{
		// _list is created only in _okPressed, so this is meaningful only after OK was pressed.
		return _list.toString();
	}

	// Code to disable the OK button if the user enters bad data

	private class SelectionListener implements ListSelectionListener
	{
		public void valueChanged(ListSelectionEvent e)
		{

			// Events fired while a selection is still changing are ignored. Only the final
			// selection is acted on.
			if (e.getValueIsAdjusting())
			{
				return;
			}

			selectedRow = table.getSelectedRow();
			moveUp.setEnabled(selectedRow > 0);
			// Up is enabled for any row after the first. Down is enabled only for rows 0 to 18, so
			// row 19 and any added rows beyond it cannot move down.
			moveDown.setEnabled(selectedRow >= 0 && selectedRow < 19);

			int rows = tableModel.getRowCount();
			// OK is set from each row in turn, and the loop stops at the first invalid row. So OK
			// ends up enabled only if every row passes validData.
			for (int i = 0; i < rows; i++)
			{
				Object val = tableModel.getValueAt(i, 0);
				boolean b = validData(val);
				ok.setEnabled(b);
				if (!b) break;
			}
		}
	}

	/**
	 * Define the cell renderer to font colours for this cell.
	 */

	private class ItemCellRenderer extends DefaultTableCellRenderer implements
			TableCellRenderer
	{

		public Component getTableCellRendererComponent(JTable table, Object value,
													   boolean isSelected, boolean hasFocus, int row, int column)
		{

			Component c = super.getTableCellRendererComponent(table, value,
					isSelected, hasFocus, row, column);

			// Set the colours
			if (c instanceof JLabel)
			{
				JLabel lbl = (JLabel) c;
				// The label is made opaque so that the red or selection background is actually
				// painted.
				lbl.setOpaque(true);

				// An invalid value is shown white on red even when selected, so it stays visible.
				// Valid cells follow the table's normal and selection colours.
				if (!validData(value))
				{
					lbl.setForeground(Color.WHITE);
					lbl.setBackground(Color.RED);
				}
				else
				{
					if (isSelected)
					{
						lbl.setForeground(table.getSelectionForeground());
						lbl.setBackground(table.getSelectionBackground());
					}
					else
					{
						lbl.setForeground(table.getForeground());
						lbl.setBackground(table.getBackground());
					}
				}
			}
			return c;
		}
	}

	private boolean _ok;
	/**
	 * selectedRow stays -1 until the first selection event records a row.
	 */
	private int selectedRow = -1;

	private StringBuffer _list;
	private JTable table;
	private JButton ok, cancel;
    private DownArrowButton moveDown;
	private UpArrowButton moveUp;	
	private SelectionListener selectionListener = null;
    private ListSelectionModel lsm;	

	private int maxDataLen = 128;	
	private DefaultTableModel tableModel;
	private MyActionListener myActionListener;
}
