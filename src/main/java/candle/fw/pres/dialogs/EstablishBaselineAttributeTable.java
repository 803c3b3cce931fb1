/*
 * Builds the Swing table for establishing a baseline, with one row for each Attribute and columns
 * for an optional key-condition check box, display name, predicate, value modifier and options
 * button. createTableModel fills a PBasedTable row by row and seeds each predicate either from a
 * PBased source's property values or from the first conjunction of a SituationFormula. In step
 * with that, it builds editorRendererList, a Vector per row of renderer/editor Pairs, using the
 * same column indexes. It then installs a TableModelAdapter, registers the inherited handler as
 * model, selection, item and action listener, and calls prepTable to size the columns from their
 * content.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.Attribute;
import candle.fw.model.ExpressionGraphNode;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedTable;
import candle.fw.pres.adapters.BasicEditTableAdapter;
import candle.fw.pres.adapters.PredicateCellComposite;
import candle.fw.pres.adapters.PredicateCellEditor;
import candle.fw.pres.adapters.PredicateCellRenderer;
import candle.fw.pres.adapters.TableHelper;
import candle.fw.pres.adapters.TableModelAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.util.ExpressionPredicate;
import candle.fw.util.SituationFormula;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;

import java.awt.Component;
import java.awt.FontMetrics;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class EstablishBaselineAttributeTable extends EstablishBaselineTable {
	// Bundle
	private static Bundle bundle = KfwBundle.getBundle();

	// Trace
	private static Unit unit = new Unit("EstablishBaselineAttributeTable", "candle.fw.pres.dialogs", "1.11");

	public static final String copyright = FW_Globals.IBMCopyright;

	// attributes
	private Vector attributes = null;
	/**
	 * Set to the size of attributes, or 0 when that is null; it bounds the row loop and sizes
	 * editorRendererList.
	 */
	private int numAttributes = 0;

	// column structure
	private int keyConditionIndex = 0;
	/**
	 * These positions, with keyConditionIndex, assume the key-condition column is present;
	 * createTableModel decrements all five when it is omitted, leaving keyConditionIndex at -1,
	 * which prepTable checks before using it.
	 */
	private int attributeNameIndex = 1;
	private int predicateIndex = 2;
	private int valueModifierIndex = 3;
	private int optionsButtonIndex = 4;
	/**
	 * createTableModel replaces this with a copy that is one shorter when there is no key column,
	 * so after the model is built its length equals the column count.
	 */
	private String[] columnNames = new String[] { "", bundle.getString("KFWf003"),
			bundle.getString("KFWc2043"),
			bundle.getString("KFWc2022"),
			"" };
	// button is never labeled

	// value modifiers
	static String[] valueModifiers = new String[] {
		bundle.getString("KFWj149"),
		bundle.getString("KFWc2055"),
		bundle.getString("KFWc2056")};

	/*
	 * EstablishBaselineAttributeTable constructor.
	 */
	public EstablishBaselineAttributeTable(EstablishBaselinePanelHandler newHandler) 
	{
		super(newHandler);

		unit.entry(entryOf.Public, "EstablishBaselineAttributeTable(EstablishBaselinePanelHandler)").exit();
	}

	/*
	 * Create, set the TableModel of this JTable.
	 *
	 */
	protected void createTableModel(Vector attributes, Object source, boolean bKeyCondition) {
		Function f = unit.entry(entryOf.Private, "createTableModel(Vector,Object,boolean)");

		// getAttribute and prepTable use this list to map a row back to its Attribute.
		// Non-Attribute elements add no row, so row i matches element i only when every element is
		// an Attribute.
		this.attributes = attributes;
		if (attributes != null)
			numAttributes = attributes.size();
		else
			numAttributes = 0;

		PBasedTable pbatable = new PBasedTable();

		// remove the first column if this should not have the key condition column
		boolean wasFirstKey=false;
		// Drops the leading empty name by copying from index 1; five names become four, with the
		// attribute name now at index 0.
		if (!bKeyCondition) {
			String[] newColumnNames = new String[columnNames.length-1];
			System.arraycopy(columnNames, 1, newColumnNames, 0, columnNames.length-1);
			columnNames = newColumnNames;

			// decrement indexes of columns after the removed
			keyConditionIndex--;
			attributeNameIndex--;
			predicateIndex--;
			valueModifierIndex--;
			optionsButtonIndex--;
		}

		// If the helper returns null, setColumns is skipped and the PBasedTable keeps whatever
		// columns it has by default.
		Sequence cmodel = EstablishBaselineHelper.createTableColumnModel(
			"EstablishBaselineAttributeTable", columnNames);
		if ( cmodel != null )
			pbatable.setColumns(cmodel);

		// Rows and editorRendererList are built only when there is at least one attribute;
		// otherwise only a trace message is written.
		if( numAttributes > 0 ) {
			// using a Vector list of Vectors
			editorRendererList = new Vector(numAttributes);
			for (int i=0; i < numAttributes; i++) {
				Object o = attributes.get(i);
				if( o instanceof Attribute ) {
					Attribute attr = (Attribute) o;
					// This id is the key used both to look up the source's property and to match
					// predicate attributes below.
					String id = (String) attr.getProperty("-1020");
					String name = EstablishBaselineHelper.getDisplayName(attributes, id);
					// bNumeric chooses the default operator (GT or EQ) and the default value text
					// ("0" or ""), and decides whether the value-modifier and options cells get
					// editors.
					boolean bNumeric = attr.isSupportedType(EstablishBaselineHelper.NUMERIC_TYPES);

					Object value = null;
					String function = "VALUE";
					String operator = (bNumeric ) ? "GT" : "EQ";

					if( source instanceof PBased ) {
						Object objval = ((PBased)source).getProperty(id);

						// A missing property gives null. For a numeric attribute only a Number is
						// kept, so a String such as "12" becomes null; for other attributes any
						// non-null object is kept.
						value = ( objval != null )
							? (( bNumeric )
							   ? (( objval instanceof Number )
								  ? objval : null)
							   : objval)
							: null;
						if( value != null ) {
							if( f.isTracing(classOf.Detail) )
								f.print("using default value:" + value + " for attribute " + id);

							// Scaling is applied only to Number values and only when the attribute
							// carries property "-16016".
							if( value instanceof Number && attr.containsProperty("-16016") ) {
								value = attr.applyScale((Number)value,false);
								if( f.isTracing(classOf.Detail) )
									f.print("using scaled value:" + value);
							}
						}
					} else if ( source instanceof SituationFormula ) {
						// Only element 0 of the logic array is examined, and only if it is itself
						// an Array; every other conjunction is ignored.
						Array sitLogicArray = ((SituationFormula) source).formLogicArray();
						if(sitLogicArray != null && sitLogicArray.size() > 0) {
							// process the first conjunction ONLY
							Array ora = (sitLogicArray.at(0) instanceof Array)
								? (Array) sitLogicArray.at(0) : null;
							int oracount = (ora != null) ? ora.size() : 0;
							for(int j=0; j < oracount; j++) {
								ExpressionGraphNode egn = (ExpressionGraphNode) ora.at(j);
								if(egn.isPredicateNode() && egn.target() instanceof ExpressionPredicate) {
									ExpressionPredicate pred = (ExpressionPredicate) egn.target();
									// Normalizes the attribute text before comparing it: "#'ABC'"
									// loses the '#' to become "'ABC'", then loses the quotes to
									// become "ABC".
									String predattr = pred.attribute();
									//- attribute could be a function, strip'#'
									if(predattr.startsWith("#"))
										predattr = predattr.substring(1,predattr.length());
									//- attribute could be quoted
									if(predattr.startsWith("'") && predattr.endsWith("'"))
										predattr = predattr.substring(1,predattr.length()-1);
									//- match attributes
									if(predattr.equals(id)) {
										// default VALUE for NUMERIC ... just plug in the other values
										function = (bNumeric) ? "VALUE" : pred.function();
										operator = pred.visualOperator();
										value = pred.value();
										if( f.isTracing(classOf.Detail) )
											f.print("using default situation values:" + function + " " + operator + " " + value
												+ " for attribute " + id);
										// The first predicate that matches wins; later predicates
										// on the same attribute in the conjunction are not read.
										break;
									}
								}
							}
						}
					}

					// Cells are added in column order, so they must line up with columnNames. When
					// bKeyCondition is false no key cell is added, matching the shortened header.
					PBasedArray pbarow = new PBasedArray();
					// Attributes that cannot be atomized get "" in the key column, and their
					// editor slot below is null, so that cell cannot be edited.
					if ( bKeyCondition ) {
						if( attr.hasAtomize() ) {
							if( value != null ) {
								// Only the first of a run of consecutive atomizable attributes
								// that have a default value starts checked. For example, rows A,
								// B, C with values give true, false, false; a row with no value
								// resets the run, so the next valued row is checked again. An
								// atomizable row with no value starts unchecked.
								pbarow.add(!wasFirstKey);
								wasFirstKey = true;
							} else {
								pbarow.add(false);
								wasFirstKey = false;
							}
						} else
							pbarow.add("");
					}
					pbarow.add(name);
					// When nothing was found the predicate text defaults to "0" for numeric
					// attributes and "" for others; the last argument is always null here.
					pbarow.add(new ExpressionPredicate(function, id, operator,
													   (value != null) ? value.toString() : (bNumeric ? "0" : ""),
													   null));
					// The value-modifier and options cells hold "" as data; their appearance comes
					// only from the renderers stored in editorRendererList.
					pbarow.add("");
					pbarow.add("");
					pbatable.addRow(pbarow);

					// edit/render, pair
					Vector valueVector = new Vector(columnNames.length);

					// key condition
					if ( bKeyCondition ) {
						if( attr.hasAtomize() ) {
							// A single object acts as both renderer (first) and editor (second) of
							// the key cell, so the check box shown is the one that is edited.
							KeyConditionEditorRenderer ecr = new KeyConditionEditorRenderer(attr);
							Pair pair = new Pair();
							pair.first = ecr;
							pair.second = ecr;

							valueVector.add(pair);
						} else {
							valueVector.add(null);
						}
					}

					// attribute name
					valueVector.add(null);

					// predicate
					PredicateCellRenderer pcrc = new PredicateCellRenderer(this);
					pcrc.setFormatter(attr);
					// Each row gets its own renderer and editor, each formatted for that row's
					// attribute; the editor is given no ancestor adapter.
					PredicateCellEditor ec = new BaselinePredicateCellEditor(null, this, attr, true, false, true);
					ec.setAllowDBCS(true);

					Pair pair = new Pair();
					pair.first = pcrc;
					pair.second = ec;
					valueVector.add(pair);

					// value modifier
					if ( bNumeric ) {
						ValueModifierEditorRenderer vmcr = new ValueModifierEditorRenderer(attr);
						// The combo box starts disabled, as does the options button below.
						vmcr.getComponent().setEnabled(false);

						Pair pair2 = new Pair();
						pair2.first = vmcr;
						pair2.second = vmcr;

						valueVector.add(pair2);
					} else {
						valueVector.add(null);
					}

					// options ...
					if ( bNumeric ) {
						ChartOptionsButtonEditorRenderer btn = new ChartOptionsButtonEditorRenderer();
						btn.setEnabled(false);
						btn.addActionListener(handler);
						// Action events from the button carry the attribute's display name, so the
						// handler can tell which row was pressed.
						btn.setActionCommand(name);

						Pair pair2 = new Pair();
						pair2.first = btn;
						pair2.second = btn;

						valueVector.add(pair2);
					} else {
						valueVector.add(null);
					}

					// add the array for the row
					editorRendererList.add(valueVector);
				}
			}
			// end for
		} else {
			if( f.isTracing(classOf.Detail) )
				f.print("Error: Construction of EstablishBaselineAttributeTable has failed, attributes:" + attributes);
		}

		// The handler receives model change events, and the model is editable; cells are still
		// filtered by isCellEditable.
		TableModelAdapter tma = new TableModelAdapter(pbatable);
		tma.setEditable(true);
		tma.addTableModelListener(handler);
		this.setModel(tma);

		// standard table settings...
		TableHelper.prepStdTable(this, false);
		TableHelper.prepStdHeaderRenderer(this);

		// selection policy, the listener
		ListSelectionModel lsm = getSelectionModel();
		// Single selection means the handler sees at most one selected row at a time.
		lsm.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		lsm.addListSelectionListener(handler);

		// specific table settings
		prepTable();

		f.exit();
	}

	/*
	 * Prepares the table for use
	 */
	protected void prepTable() {
		Function f = unit.entry(entryOf.Private, "prepTable()");

		TableColumnModel tcm = this.getColumnModel();

		// limit the key condition column to the width of its check box
		if(keyConditionIndex >= 0) {
			// Caps the key column at the preferred width of the first atomizable row's check box;
			// if there is no such row, the width stays unlimited.
			TableColumn col = tcm.getColumn(keyConditionIndex);
			int numRows = editorRendererList.size();
			for(int i=0; i < numRows; i++) {
				Vector rowVector = (Vector) editorRendererList.elementAt(i);
				Pair cedPair = (Pair) rowVector.elementAt(keyConditionIndex);
				if ( cedPair != null ) {
					DefaultCellEditor cEditor = (DefaultCellEditor) cedPair.first;
					Component cb = cEditor.getComponent();
					col.setMaxWidth(cb.getPreferredSize().width);
					break;
				}
			}
		}

		FontMetrics tableFM = this.getFontMetrics(this.getFont());
		int maxAttrNameWidth = 0;
		int maxValueModifierWidth = 0;
		int maxPredicateWidth = 0;
		// The row count comes from attributes rather than from the model, which is why the rows
		// must match that list one for one.
		int numRows = (attributes != null) ? attributes.size() : 0;
		for (int i=0; i<numRows; i++) {
			// for attribute name
			int width = tableFM.stringWidth((String) getValueAt(
				i, attributeNameIndex));
			maxAttrNameWidth = (width > maxAttrNameWidth) ? width : maxAttrNameWidth;

			// for value modifier
			width = tableFM.stringWidth((String) getValueAt(
				i, valueModifierIndex));
			maxValueModifierWidth = (width > maxValueModifierWidth) ? width : maxValueModifierWidth;

			// for predicate
			Object object = getValueAt(i, predicateIndex);
			ExpressionPredicate predicate = (object instanceof ExpressionPredicate)
				? (ExpressionPredicate) object : null;
			if( predicate != null ) {
				// Measures the operator and value text joined together, for example "GT" plus
				// "100" is measured as "GT100".
				width = tableFM.stringWidth(
					new StringBuffer(predicate.oper())
						.append(predicate.value()).toString());
				maxPredicateWidth = (width > maxPredicateWidth)
					? width : maxPredicateWidth;
			}
		}

		// attribute name column...
		TableColumn attrCol = tcm.getColumn(attributeNameIndex);
		// A preferred width is set only when the measured text is wider than zero; the name and
		// predicate columns get 4 pixels of padding and the value-modifier column gets none.
		if ( maxAttrNameWidth > 0 )
			attrCol.setPreferredWidth(maxAttrNameWidth+4);

		// predicate column...
		TableColumn predcol = tcm.getColumn(predicateIndex);
		// add some padding...
		if ( maxPredicateWidth > 0 )
			predcol.setPreferredWidth(maxPredicateWidth+4);

		// value modifier column
		TableColumn vmcol = tcm.getColumn(valueModifierIndex);
		if ( maxValueModifierWidth > 0 )
			vmcol.setPreferredWidth(maxValueModifierWidth);

		// Options button column
		TableColumn options = tcm.getColumn(optionsButtonIndex);
		// The options width is taken from row 0 only; if that row is not numeric its pair is null
		// and the column is left unlimited.
		Vector rowVector = (Vector) editorRendererList.firstElement();
		Pair btnPair = (Pair) rowVector.elementAt(optionsButtonIndex);
		JButton btn = ( btnPair != null ) ? (JButton) btnPair.first : null;
		if ( btn != null )
			options.setMaxWidth(btn.getPreferredSize().width+4);

		// visible rows
		setVisibleRowCount((numRows > 0) ? numRows : defaultVisibleRowCount);
		// Resizing spreads width changes over all columns, starting from the preferred widths set
		// above.
		setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

		f.exit();
	}

	/*
	 * Let's not allow the name of the attribute to be changed.
	 */
	public boolean isCellEditable(int row, int column)
	{
		// The name column is never editable. The predicate column is editable only for numeric or
		// atomizable attributes. Any column needs a non-null editor pair; for example, a
		// non-numeric row's value-modifier cell is not editable.
		boolean editable = (column != attributeNameIndex);
		if ( editable ) {
			if ( column == predicateIndex ) {
				Attribute attr = getAttribute(row);
				editable = (attr.isSupportedType(EstablishBaselineHelper.NUMERIC_TYPES)
							|| attr.hasAtomize());
			}
			if ( editable )
				editable = (getEditorRendererPair(row, column) != null);
		}
		return(editable);
	}

	/*
	 * getAttributeName -- Returns the name of the attribute from
	 * the row passed into this method, read from the attribute
	 * name column.
	 */
	public String getAttributeName(int row)
	{
		Function f = unit.entry(entryOf.Public, "getAttributeName( int )");
		// The name comes from the model cell, which holds the display name built in
		// createTableModel, not from the Attribute.
		Object object = getValueAt(row, attributeNameIndex);
		return( (String) f.exitFunction(object != null ? object.toString() : null) );
	}

	/*
	 * getAttribute(int)
	 * Returns the attribute object of the attribute from
	 * the row passed into this method.
	 */
	public Attribute getAttribute(int row)
	{
		Function f = unit.entry(entryOf.Public, "getAttribute( int )");
		Attribute result = null;
		// Rows outside the list bounds give null instead of throwing.
		if( 0 <= row && row < attributes.size() )
			result = (Attribute) attributes.elementAt(row);
		return( (Attribute) f.exitFunction(result) );
	}

	/**
	 * These getters return the indexes as shifted by createTableModel; a key-condition index of -1
	 * means that column is absent.
	 */
	public int getKeyConditionIndex() {
		return(keyConditionIndex);
	}

	public int getAttributeNameIndex() {
		return(attributeNameIndex);
	}

	public int getPredicateIndex() {
		return(predicateIndex);
	}

	public int getValueModifierIndex() {
		return(valueModifierIndex);
	}

	public int getOptionsButtonIndex() {
		return(optionsButtonIndex);
	}

	// clean up
	public void cleanup()
	{
		Function f = unit.entry(entryOf.Public, "cleanup()");

		// Cleanup is left entirely to the superclass; only the trace entry and exit happen here.
		super.cleanup();

		f.exit();
	}

	////////////////////////////////////////////////////////////////////////////////////
	/////////////////////////// BaselinePredicateCellEditor /////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////

	class BaselinePredicateCellEditor extends candle.fw.pres.adapters.PredicateCellEditor
	{
		// constructor
		public BaselinePredicateCellEditor(
			BasicEditTableAdapter ancestor, JTable table, Attribute attr,
			boolean bVALUE, boolean bCOUNT, boolean bNVL)
		{ super(ancestor,table,attr,bVALUE,bCOUNT,bNVL); }

		// PredicateCellEditor.getTableCellEditorComponent(
		// JTable, Object, boolean, int, int)
		public Component getTableCellEditorComponent(
			JTable table, Object value, boolean bSelected, int row, int column)
		{
			// call superclass...
			Component comp = super.getTableCellEditorComponent(table, value,
				bSelected, row, column);

			// add component change listener...
			if ( comp instanceof PredicateCellComposite )
				((PredicateCellComposite)comp).addComponentChangeListener(
					EstablishBaselineAttributeTable.this.handler);

			// make sure we're big enough
			TableColumn col = table.getColumnModel().getColumn(column);
			// Widens the column to at least 230 pixels while editing and never narrows it: 180
			// becomes 230, while 300 stays 300.
			col.setPreferredWidth(Math.max(col.getPreferredWidth(), 230));

			return(comp);
		}
	}
	// end class BaselinePredicateCellEditor

	////////////////////////////////////////////////////////////////////////////////////
	////////////////////////// KeyConditionEditorRenderer ///////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////

	class KeyConditionEditorRenderer extends AbstractAnalyticFunctionTable.CheckBoxEditorRenderer
	{
		// KeyConditionEditorRenderer(Attribute)
		public KeyConditionEditorRenderer(Attribute attr) {
			super();
			if ( attr != null )
			{
				// The check box's action command is the attribute's display name, and it is
				// enabled only for atomizable attributes.
				JCheckBox cb = (JCheckBox)((DefaultCellEditor)this).getComponent();
				cb.setActionCommand(EstablishBaselineHelper.getDisplayName(attr));
				setEnabled((boolean)attr.hasAtomize());
			}
		}

	}
	// end class KeyConditionEditorRenderer

	////////////////////////////////////////////////////////////////////////////////////
	///////////////////////// ValueModifierEditorRenderer /////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////

	class ValueModifierEditorRenderer extends DefaultCellEditor implements TableCellRenderer
	{
		// ValueModifierEditorRenderer constructor
		public ValueModifierEditorRenderer(Attribute attr) {
			// Each row gets its own combo box over the shared valueModifiers labels; selection
			// changes reach the handler as item events, tagged with the display name.
			super(new JComboBox(valueModifiers));
			((JComboBox)super.getComponent()).addItemListener(handler);
			if ( attr != null ) {
				((JComboBox)super.getComponent()).setActionCommand(
					EstablishBaselineHelper.getDisplayName(attr));
			}
		}

		// TableCellRenderer...
		public Component getTableCellRendererComponent(
			JTable table, Object value, boolean bIsSelected,
			boolean hasFocus, int row, int column)
		{
			JComboBox cbx = (JComboBox) ((DefaultCellEditor) this).getComponent();
			// The renderer always shows the first modifier whatever the cell value is, and only
			// copies the table's normal or selection colors.
			cbx.setSelectedIndex(0);
			cbx.setForeground((bIsSelected)?table.getSelectionForeground():table.getForeground());
			cbx.setBackground((bIsSelected)?table.getSelectionBackground():table.getBackground());
			return(cbx);
		}
	}
	// end class ValueModifierEditorRenderer

}
