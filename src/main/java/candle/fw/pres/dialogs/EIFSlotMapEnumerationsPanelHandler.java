/*
 * Edits a slot's value-to-display mapping in a two-column Swing table that is backed by a panel
 * data pool. afterPanelBuilt looks up the table, scroll pane and header label, then installs a
 * fresh model with a custom renderer and editor on each column. setData must come after it,
 * because it writes the header and fills the table from the pool's initial "CurrentMapping",
 * followed by ten blank rows. Edited cells hold JTextField objects rather than strings, so every
 * reader unwraps them. getData writes the non-blank rows back as quote-free pairs, and a verifier
 * on the value column rejects duplicates and, for some type filters, non-numeric text.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.pres.adapters.TableHelper;
import candle.fw.resources.KfwBundle;
import candle.kjr.panel.CPanel;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Colors;
import candle.kjr.util.FixMessageFormat;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

import java.awt.Color;
import java.awt.Component;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.JTextComponent;

public class EIFSlotMapEnumerationsPanelHandler extends EIFSlotEditorBasePanelHandler {
	
	public final static String IBMCopyright = FW_Globals.IBMCopyright;						

	private static Unit unit = null;
	static {unit = new Unit("EIFSlotMapEnumerationsPanelHandler","candle.fw.pres.dialogs","1.5");}
	private static final Bundle bundle = KfwBundle.getBundle();
	
	private final String MAP_VALUE = bundle.getString("EIFSLOT_MAPEDIT_VALUE");
	private final String MAP_DISPLAY = bundle.getString("EIFSLOT_MAPEDIT_DISPLAY");
	private final String[] TABLE_HEADERS = { MAP_VALUE,
			MAP_DISPLAY };

	/**
	 * The renderer paints every cell opaque in this background colour.
	 */
	private Color tableBgnd = Colors.tableBackground();

	/**
	 * These empty rows are appended after the loaded mapping so the user has room to type new
	 * entries; getData drops any of them whose value cell is still blank.
	 */
	private static final int BLANK_ROW_COUNT = 10;

	private CPanel cPanel = null;
	private JScrollPane valueScrollPane = null;
	private JTable valueTable = null;
	private JLabel mapHeader = null;
	
	private DefaultTableModel valueTableModel = null;
	private PBasedPanelDataPool thePool = null;
	private Color colorBG = null;
	private Color colorFG = null;
	
	/**
	 * Slot type code taken from the pool's "TypeFilter" value; it starts at 0, and only 2
	 * (integer) and 16 (real) trigger numeric checks in the verifier.
	 */
	private long	typeFilter = 0;
	private ValueInputVerifier valueInputVerifier = null;
	   
	/**
	 * A throwaway text field supplies the default foreground and background colours, which the
	 * verifier restores when a previously rejected value becomes acceptable.
	 */
	public EIFSlotMapEnumerationsPanelHandler() {
		Function _f = unit.entry(entryOf.Public,"EIFSlotMapEnumerationsPanelHandler");
		JTextField temp = new JTextField(); 
		this.colorFG = temp.getForeground();
		this.colorBG = temp.getBackground();
		this.valueInputVerifier = new ValueInputVerifier();
		_f.exit();
	}

	boolean rowInsertsAreValid(int row) {
		return true;
	}

	void actionTaken(String cmk, int rowIndex) {
	}

	/**
	 * Releases the references to the widgets, pool and verifier before the base class cleanup
	 * runs.
	 */
	public void cleanup() {
		Function _f = unit.entry(entryOf.Public,"cleanup");
		this.colorFG = null;
		this.colorBG = null;
		this.thePool = null;
		this.valueTable = null;
		this.valueTableModel = null;
		this.valueScrollPane = null;
		this.mapHeader = null;
		this.valueInputVerifier = null;
		super.cleanup();
		_f.exit();
	}
	 public void afterPanelBuilt() {
		Function _f = unit.entry(entryOf.Public,"afterPanelBuilt");
		super.afterPanelBuilt();
		// These lookups must run before setData, which writes to the header label and the table
		// model.
		this.cPanel = tPanel();
		this.valueScrollPane = (JScrollPane)this.cPanel.getComponent("MAP_SCROLLPANE");
		this.valueTable = (JTable)this.cPanel.getComponent("MAP_TABLE");
		this.mapHeader = (JLabel)this.cPanel.getComponent("MAP_HEADER");
	
		// A new DefaultTableModel replaces the model the panel built, because prepTable, loadTable
		// and getData rely on its addColumn, addRow, removeRow and getValueAt.
		this.valueTableModel = new DefaultTableModel();
		this.valueTable.setModel(this.valueTableModel);

		setMouseListener(this.valueTable);
		prepTable(this.valueTable, this.valueScrollPane);

		_f.exit();
	}
	private void prepTable(JTable table, JScrollPane scrollPane) {
		Function _f = unit.entry(entryOf.Public,"prepTable(JTable,JScrollPane");

		// Add table column headers
		int length = TABLE_HEADERS.length;
		// The columns must exist before the loop below, which walks the column model they create:
		// column 0 holds the value and column 1 the display text.
		for (int i = 0; i < length; ++i) {
			((DefaultTableModel) table.getModel()).addColumn(TABLE_HEADERS[i]);
		}

		// Configure table and its header for proper sizing
		TableHelper.prepStdTable(table, false);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

		TableHelper.prepStdHeaderRenderer(table);
		// Get the column model
		TableColumnModel columnModel = this.valueTable.getColumnModel();

		// Iterate through all columns
		for (int i = 0; i < columnModel.getColumnCount(); i++)
		{
			// Get the column
			TableColumn column = columnModel.getColumn(i);
			// Each column gets its own editor and renderer instance; the editor stores the
			// JTextField itself as the cell value.
			column.setCellEditor(new MappingCellEditor());
			column.setCellRenderer(new MappingCellRenderer());
		}
		_f.exit();
	}
	public void setData(Object data) {
		Function _f = unit.entry(entryOf.Public,"setData");
		super.setData(data);
		// Any other data type is only passed to the base class and leaves the table untouched.
		if (data instanceof PBasedPanelDataPool) {
			this.thePool= (PBasedPanelDataPool)data;
			String template = this.bundle.getString("EIFSLOT_MAPEDIT_HEADER");
			String slotName = (String)this.thePool.getInitialValue("SlotName");
			String headerText = FixMessageFormat.format(template,new String[]{slotName});
			this.mapHeader.setText(headerText);
			// A missing "TypeFilter" leaves typeFilter unchanged, so the verifier skips the
			// numeric checks on a first load.
			Number number = (Number)this.thePool.getInitialValue("TypeFilter");
			if(number != null)
				this.typeFilter = number.longValue();
			loadTable();
		}
		_f.exit();
	}
    /**
     * Commits any open edit first so the value being typed is included; a rejected value leaves
     * the edit open and the model keeps the last committed text.
     */
    public void getData() {
		Function _f = unit.entry(entryOf.Public,"getData");

        if (this.valueTable.isEditing()) this.valueTable.getCellEditor().stopCellEditing();
        if (this.thePool != null) {
			Array valueArray = new Array();
			int rowCount = this.valueTable.getRowCount();
			for (int i = 0; i < rowCount; i++) {
				Object value = this.valueTableModel.getValueAt(i,0);
				// Edited cells hold the editor's JTextField, while untouched cells hold the loaded
				// object or the blank string, so both forms are read as text.
				String key = (value instanceof JTextField)? ((JTextField)value).getText() : value.toString();
				// The blank check uses the raw text. For example, a value of "  " with display
				// "Low" is skipped, while a value of "1'" with display "\"Low\"" is stored as the
				// pair ("1", "Low").
				if (key.trim().length() > 0) {
					Object display = this.valueTableModel.getValueAt(i,1);
					String label = (display instanceof JTextField)? ((JTextField)display).getText() : display.toString();
					valueArray.add(new Pair(cleanUpText(key),cleanUpText(label)));
				}
			}
            // This uses the same key that loadTable reads, but stores it as the pool's current
            // value rather than its initial one.
            this.thePool.setCurrentValue("CurrentMapping",valueArray);
        }
		_f.exit();
	}
	/**
	 * Removes every single and double quote. The regex match is only a shortcut that returns the
	 * source unchanged when it contains no quotes, and null or empty input comes back as given.
	 * For example, "a'b\"c" becomes "abc".
	 */
	private String cleanUpText (String source) {
		String target = source;
		if (source != null) {
			if (source.length() > 0) {
				Pattern pattern = Pattern.compile("[^'\"]+");
				Matcher result = pattern.matcher(source);
				if (!result.matches()) {
					int length = source.length();
					StringBuffer work = new StringBuffer();
					for (int i = 0; i < length; i++) {
						char ch = source.charAt(i);
						if (ch != '\'' && ch != '\"')
							work.append(ch);
					}
					target = work.toString();
				}
			}
		}
		return target;
	}
	private void loadTable() {
		Function _f = unit.entry(entryOf.Public,"loadSlots");
		// Clearing all rows first lets a second setData replace the table contents instead of
		// appending to them.
		while(this.valueTableModel.getRowCount()>0) {
			this.valueTableModel.removeRow(0);
		}

		Array a = (Array)this.thePool.getInitialValue("CurrentMapping");
		Enumeration	_e = a.elements();
		while (_e.hasMoreElements()) {
			// Each stored pair becomes one row, with its first object as the value and its second
			// as the display text, kept as the original objects.
			Pair pair = (Pair)_e.nextElement();
			Vector rowVector = new Vector();
			rowVector.add(pair.first);
			rowVector.add(pair.second);
			this.valueTableModel.addRow(rowVector);
		}
		generateEmptyRows(BLANK_ROW_COUNT);
	    TableHelper.resizeTableColumns(this.valueTable, 0);
		_f.exit();
	}
	/**
	 * This appends rows rather than replacing them; each row comes from getBlankRow, so both cells
	 * start as empty strings that getData treats as blank.
	 */
	void generateEmptyRows(int rows) {
		Function _f = unit.entry(entryOf.Public,"generateEmptyRows(DefaultTableModel,int");
		for (int i = 1; i <= rows; ++i)
			this.valueTableModel.addRow(getBlankRow(this.valueTable));
		_f.exit();
	}
	   
	public Vector getBlankRow(JTable table) {
 		Vector row = new Vector();
		row.add("");
		row.add("");
		return row;
	}
	private class MappingCellRenderer extends DefaultTableCellRenderer {
		public Component getTableCellRendererComponent(JTable table, 
			Object value, boolean isSelected, boolean hasFocus, 
			int row, int column) 
    	{
			Component comp = null;
			// A JTextField left in the model by the editor is shown as a label of its text, and
			// other values go through the default renderer; either way the component is made
			// opaque with the table background.
			if (value != null) {
				if (value instanceof JTextField) {
					comp = new JLabel(((JTextField)value).getText());
				}
				else {
    				comp = super.getTableCellRendererComponent(table, value, 
	    						isSelected, hasFocus, row, column);
				}
				if (comp instanceof JComponent) {
					((JComponent)comp).setBackground(tableBgnd);
					((JComponent)comp).setOpaque(true);
				}
			}
			return comp;
    	}
	}
	private class MappingCellEditor implements TableCellEditor {
    	
		/**
		 * The JTable registers its listeners here, and stopCellEditing notifies them.
		 */
		private Vector _cellEditListeners = new Vector();

		Component comp;  //the current cell editor Component being used

		public MappingCellEditor() {
			//does nothing
		}

        // implements javax.swing.table.TableCellEditor
        public Component getTableCellEditorComponent(JTable table,   
                                                     Object value,  
                                                     boolean isSelected,  
                                                     int row,  
                                                     int column)  
        {  
            if (value!=null) {  
                // copy the text of a field already stored in the cell,
                // otherwise wrap the cell value in a new one
				if (value instanceof JTextField) {
					// The stored field is copied so the model keeps its text until the edit is
					// committed. A null value leaves the previous component in place.
					this.comp = new JTextField(((JTextField)value).getText());
				}
				else {
		            this.comp = new JTextField(value.toString());
				}
				// Only the value column gets the verifier, so the duplicate and numeric checks
				// never apply to display text.
				if (column == 0) {
					((JTextField)this.comp).setInputVerifier(EIFSlotMapEnumerationsPanelHandler.this.valueInputVerifier);
				}
            }
            
            return this.comp;  
        } 

		/**
		 * This returns the whole text field, not its text, which is why the model, renderer,
		 * getData and verifier all handle JTextField cell values.
		 */
		public Object getCellEditorValue() {
    	    return this.comp;
		}

   		// implements javax.swing.table.TableCellEditor
		public boolean isCellEditable(EventObject anEvent) {
			// Every event is allowed to start an edit.
			return true;
		}

 		// implements javax.swing.table.TableCellEditor
		public boolean stopCellEditing() {
			boolean ok = true;
			Object value = this.getCellEditorValue();
			if (value instanceof JTextField) {
				JTextField comp = (JTextField)value;
				// shouldYieldFocus calls verify, which also recolours the field and beeps on
				// rejection; a false result returns without notifying the listeners, so the edit
				// stays open.
				InputVerifier verifier = comp.getInputVerifier();
 				if (verifier != null)
					ok = verifier.shouldYieldFocus(comp);
			}
			if (ok) {
				int sz = _cellEditListeners.size();
				if (sz > 0) {
					CellEditorListener previous = null, current = null;
					// announce success
					for (int i=0; i<sz; ) {
						current = (CellEditorListener)_cellEditListeners.elementAt(i);
						if (current != previous) {
							previous = current;
							current.editingStopped(new ChangeEvent(this));
							sz = _cellEditListeners.size();
						}
						else {
							i++;
						}
					}
				}
			}
			return ok;
		}
    
		// implements javax.swing.table.TableCellEditor
		public boolean shouldSelectCell(EventObject anEvent) { return true; }

		// implements javax.swing.table.TableCellEditor
		public void addCellEditorListener(CellEditorListener listener) {
			_cellEditListeners.addElement(listener);
		}

		// implements javax.swing.table.TableCellEditor
		public void removeCellEditorListener(CellEditorListener listener) {
			_cellEditListeners.removeElement(listener);
		}

		// implements javax.swing.table.TableCellEditor
		public void cancelCellEditing() {
		}
	}
	/**
	 * Swing runs this on focus transfer from the value field, and stopCellEditing runs it before
	 * committing.
	 */
	class ValueInputVerifier extends InputVerifier {

		public boolean verify(JComponent input) {
			boolean accept = true;
			// Quotes are stripped before comparing, so the check sees the text that getData would
			// store.
			String text = cleanUpText(((JTextField)input).getText());
			if (text != null) {
				if (text.length() > 0) {
					int rc = valueTableModel.getRowCount();
					// The row being edited is skipped, so a value never clashes with its own
					// earlier content.
					int index = valueTable.getEditingRow();
					for (int row = 0; row < rc; row++) {
						if (row != index) {
							Object value = valueTableModel.getValueAt(row,0);
							if (value instanceof JTextComponent)
								value = ((JTextComponent)value).getText();
							// Other rows are compared by their text after unwrapping any text
							// field; for example, typing "5" in row 3 while row 0 holds "5" is
							// rejected.
							if (value != null && text.equals(value.toString())) {
								accept = false;
								break;
							}
							if (accept) {
								// For an integer slot "4.5" fails parseInt and is rejected, while
								// a real slot accepts it through parseFloat; the default case
								// accepts any text.
								switch ((int)typeFilter) {
									case 2: // integer slot
										try {
											Integer.valueOf(Integer.parseInt(text));
										}
										catch(Exception e) {
											accept = false;
										}
										break;
									case 16: // real slot
										try {
											Float.valueOf(Float.parseFloat(text));
										}
										catch(Exception e) {
											accept = false;
										}
										break;
									default:
										break;
								}
							}
						}
					}
				}
			}
			// Acceptance restores the default colours captured in the constructor, while rejection
			// marks the field white on red and beeps.
			if (accept) {
				input.setForeground(EIFSlotMapEnumerationsPanelHandler.this.colorFG);
				input.setBackground(EIFSlotMapEnumerationsPanelHandler.this.colorBG);
			}
			else {
				input.setForeground(Color.WHITE);
				input.setBackground(Color.RED);
				input.getToolkit().beep();
			}
			return accept;
		}
	}
}
