/*
 * Builds a Swing table with one row for each of the five functions taken from Analytics, in five
 * columns: a check box, the function name, an editable argument, a result with a copy button, and
 * a chart-options button. Static lists map display names and server names by a shared index, so a
 * position found in one list is also valid in the other list and in the function array.
 * createTableModel fills a PBasedTable row by row. At the same time it fills editorRendererList
 * with one editor/renderer pair per cell, then installs the model and calls prepTable to size the
 * columns. Argument editing depends on the row's check box, and a mouse listener turns clicks at
 * the right edge of a result cell into copy actions sent to the handler.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.Analytics;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedTable;
import candle.fw.pres.ResImage;
import candle.fw.pres.adapters.TableHelper;
import candle.fw.pres.adapters.TableModelAdapter;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;
import candle.kjr.util.FixMessageFormat;

import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class EstablishBaselineFunctionTable
    extends EstablishBaselineTable
{
	/**
	 * Resource bundle used by every static label and tooltip below; it is declared first because
	 * columnNames and the tooltip arrays read it during class initialization.
	 */
	private static Bundle bundle = 
		KfwBundle.getBundle();

	/**
	 * Trace unit; each traced method below opens an entry with it and calls exit on the returned
	 * Function before returning.
	 */
	private static Unit unit = 
		new Unit("EstablishBaselineFunctionTable", 
                 "candle.fw.pres.dialogs", 
                 "1.7");


    /** Copyright string. */
    public static final String copyright = 
        FW_Globals.IBMCopyright;


    /**
     * Header labels, one per column index constant below; the check box and options columns have
     * empty headers.
     */
    public static final String[] columnNames =
    {
        "",
        bundle.getString("KFWf003"),// Function
        bundle.getString("KFWc2074"), // Argument
        bundle.getString("KFWc2046"),
        ""
    };
	/**
	 * Column indexes; they also index each row's Vector in editorRendererList, so the order in
	 * which createTableModel adds cells must match these values.
	 */
	public static final int SELECTED = 0;
	public static final int FUNCTION_NAME = 1;
	public static final int ARGUMENT = 2;
	public static final int RESULT = 3;
	public static final int OPTIONS_BUTTON = 4;

    /** Items correspond to rows (functions). */
    static final String[] functionToolTips = 
    {
    	bundle.getString("KFWc2062"),
		bundle.getString("KFWc2063"),
		bundle.getString("KFWc2064"),
		bundle.getString("KFWc2065"),
		bundle.getString("KFWc2066")
    };

    /** Items correspond to rows (functions). */
    static final String[] argumentToolTips = 
    {
        FixMessageFormat.format(bundle.getString("KFWc2048"),
                new String[]{bundle.getString("KFWc2009")}),
        FixMessageFormat.format(bundle.getString("KFWc2048"),
                new String[]{bundle.getString("KFWc2010")}),
        FixMessageFormat.format(bundle.getString("KFWc2048"),
                new String[]{bundle.getString("KFWc2010")}),
        null,
        null
    };

    /** Items correspond to rows (functions). */
    static final String[] chartOptionToolTips = 
    {
        FixMessageFormat.format(bundle.getString("KFWc2049"),
                new String[]{bundle.getString("KFWc2050")}),
        FixMessageFormat.format(bundle.getString("KFWc2049"),
                new String[]{bundle.getString("KFWc2051")}),
        FixMessageFormat.format(bundle.getString("KFWc2049"),
                new String[]{bundle.getString("KFWc2052")}),
        FixMessageFormat.format(bundle.getString("KFWc2049"),
                new String[]{bundle.getString("KFWc2045")}),
        FixMessageFormat.format(bundle.getString("KFWc2049"),
                new String[]{bundle.getString("KFWc2053")})
    };

	
    /**
     * Cached function array; this initializer runs before the static block below, which first
     * fills the array through getFunctions. Declared after that block, it would be reset to null
     * once the name lists were built.
     */
    private static Analytics.Function[] statisticalFunctions = null;
    
	/**
	 * Builds the array from Analytics indexes 0 to 4 on the first call and returns that same array
	 * afterwards. This keeps rows, name lists and the five-entry tooltip arrays aligned by index.
	 * Callers share the array itself.
	 */
	public static Analytics.Function[] getFunctions()
	{
		if (statisticalFunctions == null)
		{
			statisticalFunctions = new Analytics.Function[]
			{
				Analytics.get(0),
				Analytics.get(1),
				Analytics.get(2),
				Analytics.get(3),
				Analytics.get(4)
			};
		}
		
		return statisticalFunctions;
	}


    /**
     * Parallel lists built once from getFunctions: entry i of each list describes functions[i].
     */
    public final static List<String> FUNCTION_NAMES;
    public final static List<String> FUNCTION_SERVER_NAMES;

    static {

        // Runs once when the class loads; both lists are sized to the function count and filled in
        // array order.
        Analytics.Function[] fuctions = getFunctions();

        FUNCTION_NAMES = new ArrayList<String>(fuctions.length);
        FUNCTION_SERVER_NAMES = new ArrayList<String>(fuctions.length);

        for (int i = 0; i < fuctions.length; i++) {
            FUNCTION_NAMES.add(fuctions[i].getName());
            FUNCTION_SERVER_NAMES.add(fuctions[i].getServerName());
        }
    }
	
	public static List<String> getFunctionNames() {
        return FUNCTION_NAMES;
    }


	/**
	 * Null input gives false instead of a lookup.
	 */
	public static boolean isFunctionName(String name)
	{
		return name != null ? FUNCTION_NAMES.contains(name) : false;
    }

	
	/**
	 * Returns the row index of a display name, or -1 when the name is null or unknown; because
	 * FUNCTION_NAMES follows the order of getFunctions, the result indexes both the function array
	 * and the table rows.
	 */
	public static int indexOf(String name)
	{
		return name != null ? FUNCTION_NAMES.indexOf(name) : -1;
	}

    public static List<String> getFunctionServerNames() {
        return FUNCTION_SERVER_NAMES;
    }

    /**
     * Translates a server name to its display name through the shared index: if the server name is
     * at position 2 of FUNCTION_SERVER_NAMES, the result is FUNCTION_NAMES.get(2). Null or unknown
     * input gives null.
     */
    public static String getFunctionName(String serverName)
    {
        int index = serverName != null ? FUNCTION_SERVER_NAMES.indexOf(serverName) : -1;
        return index >= 0 ? FUNCTION_NAMES.get(index) : null;
    }


    /**
     * Finds the function by display name through indexOf; the bounds check turns -1 into a null
     * result.
     */
    public static Analytics.Function getFunction(String name)
	{
		Analytics.Function function = null;
		
		if (name != null)
		{
			int index = indexOf(name);
			
			Analytics.Function[] functions = getFunctions();
			
			if (0 <= index && index < functions.length)
				function = functions[index];
		}
		
		return function;
	}

	
	/**
	 * Constructor.
	 * @param handler 
	 */
	public EstablishBaselineFunctionTable(EstablishBaselinePanelHandler handler)
	{
		super(handler);
        
    	Function f = unit.entry(entryOf.Public, 
                "EstablishBaselineFunctionTable(EstablishBaselinePanelHandler)");

		// createTableModel registers handler as a listener on each row's components, so it runs
		// only after the base constructor.
		createTableModel();

		f.exit();
    }
	
	
	/**
	 * Builds model rows and the per-cell editor/renderer vectors in one pass, so that row i of
	 * both matches functions[i]. It ends by installing the model, listeners and column sizes.
	 */
	protected void createTableModel()
	{
    	Function f = unit.entry(entryOf.Public, "createTableModel()");

        PBasedTable table = new PBasedTable();

		Analytics.Function[] functions = getFunctions();
		int numRows = functions.length;

		// 1) Add column definitions to table model.
		Sequence cols = EstablishBaselineHelper.createTableColumnModel(
                "EstablishBaselineFunctionTable", columnNames);
		
		// Columns are set only when the helper returns a sequence; otherwise the table model gets
		// no column definitions.
		if (cols != null)
		{
			table.setColumns(cols);
		}

		// 2) Add row data to table model.
		editorRendererList = new Vector<Vector<Pair>>(numRows);
		
		for (int i = 0; i < numRows; i++)
		{
			// a) Add current row to table model.
			PBasedArray array = new PBasedArray();
			Analytics.Function fcn = functions[i];
			String functionName = fcn.getName();
	
			Analytics.Argument argument = fcn.getArgument();
			
			array.add(Boolean.FALSE);
			array.add(functionName);
			// The argument cell starts at the argument's default value as an Integer, and rows
			// without an argument hold an empty string; the result and options cells start empty.
			array.add(argument != null ? 
					  Integer.valueOf(argument.getDefaultValue()) : "");
			array.add("");
			array.add("");
			
			table.addRow(array);

			// b) Set the custom Cell Editor/Renderer for the row.
			Vector<Pair> v = new Vector<Pair>(columnNames.length);
			
			// b.1) Insert in first column a check box.
			FunctionCheckBoxEditorRenderer cbRenderer = 
				new FunctionCheckBoxEditorRenderer(fcn);
			
			// Check boxes start disabled; the action command is the function name, so the handler
			// can tell which row's box fired.
			cbRenderer.getComponent().setEnabled(false);
			((JCheckBox) cbRenderer.getComponent()).addActionListener(handler);
			((JCheckBox) cbRenderer.getComponent()).setActionCommand(functionName);
	
			// The same object fills both slots of each Pair, serving as the cell's editor and its
			// renderer.
			Pair pair = new Pair();
			pair.first = cbRenderer;
			pair.second = cbRenderer;
			v.add(pair);
			
			// b.2) Insert in second column a disabled text field.
			TextFieldEditorRenderer tfRenderer = new TextFieldEditorRenderer(functionName);
			JTextField textField = (JTextField) tfRenderer.getComponent();
			textField.setBorder(BorderFactory.createEmptyBorder());
			textField.setEnabled(false);
			
			pair = new Pair();
			pair.first = tfRenderer;
			pair.second = tfRenderer;
			v.add(pair);

			// b.3) Insert in third column an 'Argument' editor and renderer.
			if (argument != null)
			{
				ArgumentEditorRenderer argRenderer = new ArgumentEditorRenderer(
                        argument);
				argRenderer.setClickCountToStart(1);
				((JTextField) argRenderer.getComponent()).addActionListener(handler);
				
				pair = new Pair();
				pair.first = argRenderer;
				pair.second = argRenderer;
				v.add(pair);
			}
			
			else
			{
				// A null placeholder keeps the Vector index equal to ARGUMENT, so RESULT and
				// OPTIONS_BUTTON still land at indexes 3 and 4; code that reads this slot must
				// check for null.
				v.add(null);
			}
	
			// b.4) Insert in fourth column a 'Result' editor and renderer.
			ResultEditorRenderer rsltRenderer = new ResultEditorRenderer();
			// For this class setEnabled toggles only the copy button.
			rsltRenderer.setEnabled(false);
			rsltRenderer.copyButton.addActionListener(handler);
			
			pair = new Pair();
			pair.first = rsltRenderer;
			pair.second = rsltRenderer;
			v.add(pair);
	
			// b.5) Insert in fifth column a [More Options] editor and renderer.
			ChartOptionsButtonEditorRenderer optsRenderer = 
                new ChartOptionsButtonEditorRenderer();
			optsRenderer.setEnabled(false);
			optsRenderer.addActionListener(handler);
			// The action command is the function name, as on the check box, to identify the row.
			optsRenderer.setActionCommand(functionName);
			
			pair = new Pair();
			pair.first = optsRenderer;
			pair.second = optsRenderer;
			v.add(pair);
	
			editorRendererList.add(v);
		}

		// 3) Assign table model (after filling it with data).
        TableModelAdapter model = new TableModelAdapter(table);
        model.setEditable(true);
        model.addTableModelListener(handler);
 
        // The model is installed only after every row is added and editorRendererList is complete.
        setModel(model);
 
        // 4) Prepare table prior to painting and editing.
        ButtonListener listener = new ButtonListener();
        addMouseListener(listener);
        addMouseMotionListener(listener);
 
        TableHelper.prepStdTable(this, false);
        TableHelper.prepStdHeaderRenderer(this);
 
        getSelectionModel().addListSelectionListener(handler);
 
        // prepTable needs the column model created by setModel and the first row's renderers, so
        // it must run last.
        prepTable();
        f.exit();
	}


	/**
	 * Sizes columns from their content. It caps the check box column at the check box's preferred
	 * width. The function column gets the widest name plus 4 pixels and the argument column the
	 * widest argument text. The options column is capped at the button's preferred width plus 4.
	 * Requires a non-empty editorRendererList.
	 */
	protected void prepTable()
	{
		Function f = unit.entry(entryOf.Public, "prepTable()");

		TableColumnModel columnModel = getColumnModel();

		// a) Set maximum width of 'CHECKBOX' column from its preferred width.
		TableColumn column = columnModel.getColumn(SELECTED);
		CheckBoxEditorRenderer cbRenderer =
		    (CheckBoxEditorRenderer) editorRendererList.elementAt(0)
							.firstElement().first;
		// Row 0's check box stands in for every row, since all rows use the same check box type.
		int columnWidth = cbRenderer.getComponent().getPreferredSize().width;
		column.setMaxWidth(columnWidth);

		// b) Set column widths of 'Function' and 'Argument' columns
		//    relative to their preferred widths.
		column = columnModel.getColumn(FUNCTION_NAME);
		Analytics.Function[] functions = getFunctions();

		// 1) Get first cut for maxArgWidth.
		int maxArgWidth = 0;
		int maxFuncNameWidth = 0;
		FontMetrics metricsGraphics = getFontMetrics(getFont());
		TableColumn argumentColumn = columnModel.getColumn(ARGUMENT);

		for (int i = 0; i < functions.length; i++)
		{
			Analytics.Function function = functions[i];
			
            Analytics.Argument argument = function.getArgument();

            int w = metricsGraphics.stringWidth(function.getName());
            if (w > maxFuncNameWidth)
                maxFuncNameWidth = w;
			
			// b.1) Get maxArgWidth.
            if (argument != null)
            {
                w = metricsGraphics.stringWidth(argument.toString());
                if (w > maxArgWidth)
                    maxArgWidth = w;
            }
		}

       // A width is left at its default when nothing was measured, for example when every argument
       // is null. Names measuring 40, 62 and 55 pixels give the function column a preferred width
       // of 66.
       if (maxFuncNameWidth > 0)
            column.setPreferredWidth(maxFuncNameWidth + 4);

        if (maxArgWidth > 0)
            argumentColumn.setPreferredWidth(maxArgWidth);

        column = columnModel.getColumn(OPTIONS_BUTTON);

        // b.3) Set fifth column to fit the preferred width
        //      of the JButton.
        JButton button = (JButton) editorRendererList.firstElement()
                .elementAt(OPTIONS_BUTTON).first;
        // The cast requires the options editor/renderer to be a JButton; a button with a preferred
        // width of 30 caps the column at 34.
        int buttonWidth = button.getPreferredSize().width + 4;
        column.setMaxWidth(buttonWidth);

        // c) Tailor the table to fill the available space and 
        //    display all rows simultaneously.
        setVisibleRowCount(functions.length);
        // All-columns auto resize spreads extra width over every column, within the maximum widths
        // set above.
        setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        
    	f.exit();
	}


	/**
	 * Resets each row to its starting state: check box cleared, argument back to its default,
	 * result cleared. Rows without an argument get null here, where creation stored an empty
	 * string. The row count comes from editorRendererList, which holds one entry per function.
	 */
	public void defaultValues()
	{
    	Function f = unit.entry(entryOf.Public, "defaultValues()");

		int numRows = editorRendererList.size();
       
		for (int i = 0; i < numRows; i++)
		{
			setValueAt(Boolean.FALSE, i, SELECTED);

			Pair pair = editorRendererList.elementAt(i)
						.elementAt(ARGUMENT);

			// The null check also covers the placeholder stored for rows without an argument.
			if (pair != null && pair.first instanceof ArgumentEditorRenderer)
			{
				Analytics.Argument argument = 
					((ArgumentEditorRenderer) pair.first).getArgument();
                    
				setValueAt(argument.getDefaultValue(), i, ARGUMENT);
			}
			
			else
			{
				setValueAt(null, i, ARGUMENT);
			}
                
			setValueAt("", i, RESULT);
		}
		f.exit();
	}
	

	/**
	 * All cleanup work is done by the base class.
	 */
	public void cleanup()
	{
    	Function f = unit.entry(entryOf.Public, "EstablishBaselineTable()");

		// Hey - Call cleanup() on aggregated children.
		super.cleanup();

		f.exit();
	}


	/**
	 * Function name and result cells are read-only. The argument cell is editable only when the
	 * row's function takes an argument and the row's check box is selected; every other column
	 * returns true.
	 */
	public boolean isCellEditable(int row, int column)
	{
		if (column == FUNCTION_NAME || column == RESULT)
			return false;

		if (column == ARGUMENT)
		{
			// The row indexes getFunctions directly, so it must be below the function count.
			if (getFunctions()[row].getArgument() == null)
				return false;

			// The argument can only be edited while its function is selected.
			TableCellRenderer renderer = getCellRenderer(row, SELECTED);

			// If the renderer is not a check box renderer, control falls through and the cell
			// counts as editable.
			if (renderer instanceof CheckBoxEditorRenderer)
				return ((JCheckBox) ((CheckBoxEditorRenderer) renderer)
						.getComponent()).isSelected();
		}

		return true;
	}


	/**
	 * Adds row-specific tooltips to name, argument and options cells; other columns get no new
	 * tooltip.
	 */
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
	{
		Component component = super.prepareRenderer(renderer, row, column);

		if (component instanceof JComponent)
		{
			String toolTip;

			switch (column)
			{
				case FUNCTION_NAME:
					toolTip = functionToolTips[row];
					break;
				case ARGUMENT:
					toolTip = argumentToolTips[row];
					break;
				case OPTIONS_BUTTON:
					toolTip = chartOptionToolTips[row];
					break;
				default:
					toolTip = null;
					break;
			}

			// A null entry, such as rows 3 and 4 of argumentToolTips, skips the call and leaves
			// whatever tooltip the component already had.
			if (toolTip != null)
				((JComponent) component).setToolTipText(toolTip);
		}

		return component;
	}


	/**
	 * Check box renderer that carries its function's name as its action command; a null function
	 * leaves the command unset.
	 */
	class FunctionCheckBoxEditorRenderer
			extends CheckBoxEditorRenderer
	{
		public FunctionCheckBoxEditorRenderer(Analytics.Function function)
		{
			super();

			if (function != null)
				((JCheckBox) getComponent()).setActionCommand(function.getName());
		}
	}


    
	/**
	 * Result cell: a panel with the result text at the line start and a 16 by 16 copy button at
	 * the line end. Rendering returns the whole panel, while editing returns only the text field.
	 * The CellEditor methods delegate to a CellEditor built on this panel.
	 */
	class ResultEditorRenderer
			extends JPanel
			implements TableCellEditor, TableCellRenderer
	{
		final ImageIcon image = 
			new ImageIcon(ResImage.getImage("KFWc2075"));
		final Dimension dimension = new Dimension(16, 16);
		final String toolTip = bundle.getString("KFWc2076");

		JTextField result = new JTextField();
		JButton copyButton = new JButton(image);
		CellEditor cellEditor;
		
		public ResultEditorRenderer()
		{
			super(new BorderLayout());
			
            cellEditor = new CellEditor(this);
            setBackground(EstablishBaselineFunctionTable.this.getBackground());
            result.setOpaque(false);
            result.setBorder(BorderFactory.createEmptyBorder());
            result.setBackground(EstablishBaselineFunctionTable.this.getBackground());
			copyButton.setPreferredSize(dimension);
			add(result, BorderLayout.BEFORE_LINE_BEGINS);
			add(copyButton, BorderLayout.AFTER_LINE_ENDS);
        }
		
		/**
		 * Overrides the panel's setEnabled to toggle only the copy button; the panel and text
		 * field keep their state.
		 */
		public void setEnabled(boolean enabled)
		{
			copyButton.setEnabled(enabled);
		}
	
		/* (non-Javadoc)
		 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
		 */
		public Component getTableCellRendererComponent(
				JTable table,
				Object value,
				boolean isSelected,
				boolean hasFocus,
				int row,
				int column)
		{
			// The value must be non-null because toString is called on it; the model starts this
			// cell as an empty string and defaultValues resets it to one.
			result.setText(value.toString());
            // Foreground and background follow the table's selection colours when the row is
            // selected, and the table's own colours otherwise.
            setForeground(isSelected ? getSelectionForeground() 
                                     : EstablishBaselineFunctionTable.this.getForeground());
            setBackground(isSelected ? getSelectionBackground() 
                                     : EstablishBaselineFunctionTable.this.getBackground());
           
			return this;
		}

		/* (non-Javadoc)
		 * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(javax.swing.JTable, java.lang.Object, boolean, int, int)
		 */
		public Component getTableCellEditorComponent(
				JTable table,
				Object value,
				boolean isSelected,
				int row,
				int column)
		{
			// Editing shows only the text field, without the copy button.
			result.setText(value.toString());
			
			return result;
		}

		/* (non-Javadoc)
		 * @see javax.swing.CellEditor#addCellEditorListener(javax.swing.event.CellEditorListener)
		 */
		public void addCellEditorListener(CellEditorListener l)
		{
			cellEditor.addCellEditorListener(l);
		}

		/* (non-Javadoc)
		 * @see javax.swing.CellEditor#cancelCellEditing()
		 */
		public void cancelCellEditing()
		{
			cellEditor.cancelCellEditing();
		}

		/* (non-Javadoc)
		 * @see javax.swing.CellEditor#getCellEditorValue()
		 */
		public Object getCellEditorValue()
		{
			return cellEditor.getCellEditorValue();
		}

		/* (non-Javadoc)
		 * @see javax.swing.CellEditor#isCellEditable(java.util.EventObject)
		 */
		public boolean isCellEditable(EventObject e)
		{
			return cellEditor.isCellEditable(e);
		}

		/* (non-Javadoc)
		 * @see javax.swing.CellEditor#removeCellEditorListener(javax.swing.event.CellEditorListener)
		 */
		public void removeCellEditorListener(CellEditorListener l)
		{
			cellEditor.removeCellEditorListener(l);
		}

		/* (non-Javadoc)
		 * @see javax.swing.CellEditor#shouldSelectCell(java.util.EventObject)
		 */
		public boolean shouldSelectCell(EventObject anEvent)
		{
			return cellEditor.shouldSelectCell(anEvent);
		}

		/* (non-Javadoc)
		 * @see javax.swing.CellEditor#stopCellEditing()
		 */
		public boolean stopCellEditing()
		{
			return cellEditor.stopCellEditing();
		}
	}

	
	/**
	 * A button inside a rendered cell is only painted, not a live component, so this listener
	 * finds the copy button by mouse position. Moves update tooltips only; clicks also fire the
	 * copy action.
	 */
	class ButtonListener
            extends MouseAdapter
            implements MouseMotionListener
	{
		public void mouseDragged(MouseEvent e)
        {
        }


		public void mouseMoved(MouseEvent e)
		{
			tellTheButton(e, false);
		}


		public void mouseClicked(MouseEvent e)
		{
			tellTheButton(e, true);
		}

	
		private void tellTheButton(MouseEvent e, boolean performAction)
		{
			TableColumnModel columnModel = getColumnModel();
			int c = columnModel.getColumnIndexAtX(e.getX());
			// The row comes from y divided by the row height, which assumes equal row heights; y =
			// 45 with rows 20 high gives row 2.
			int r = e.getY()/getRowHeight();
			
			if (c == RESULT)
			{
				TableCellRenderer renderer = getCellRenderer(r, c);
				ResultEditorRenderer rndrr = 
					renderer instanceof ResultEditorRenderer ? 
							(ResultEditorRenderer) renderer : null;
					
				if (rndrr != null)
				{
					Rectangle cell = getCellRect(r, c, true);
					final int gapBetweenComponents = 0;
					final int widthOfButton = 16;
	
					// The pointer counts as over the button when it lies in the rightmost 16
					// pixels of the cell, matching the button's 16 by 16 size; for a cell spanning
					// x = 300 to 400 this means x strictly between 384 and 400.
					if ((cell.x + cell.width - widthOfButton 
							< e.getPoint().x) && 
						(e.getPoint().x < cell.x + cell.width))
					{
						// The tooltip names the attribute the handler has selected; with a
						// negative index the previous tooltip is kept.
						if (handler.selectedAttributeIndex >= 0)
						{
							rndrr.setToolTipText(
                                FixMessageFormat.format(bundle.getString("KFWc2076"),
									new String[]
									{
					    	             EstablishBaselineHelper.getDisplayName(
                                            handler.getAttribute(
                                                handler.selectedAttributeIndex))
									}));
						}
	
						String label = rndrr.result.getText();
						
						// Only a click on a non-blank result sends the action; mouse moves and
						// blank results stop here.
						if (performAction && 
							label != null && label.trim().length() > 0)
						{
                			// The command is the result text plus the suffix, so "12.5" gives
                			// "12.5.COPY_FUNCTION_RESULT_ACTION"; the event goes straight to the
                			// handler with the copy button as its source.
                			String action = label + COPY_FUNCTION_RESULT_ACTION;
		
							rndrr.copyButton.setActionCommand(action);

							handler.actionPerformed(new ActionEvent
										(rndrr.copyButton, ActionEvent.ACTION_PERFORMED, action));
						}
					}
					
					else
					{
						// Elsewhere in the result cell, the tooltip names the row's function.
						rndrr.setToolTipText(
								FixMessageFormat.format(bundle.getString("KFWc2077"),
									new String[]
									{
										getFunctions()[r].toString()
									}));
					}
				}
			}
		}
	}


    /**
     * Suffix appended to the result text to form the copy command.
     */
    public final static String COPY_FUNCTION_RESULT_ACTION = 
        ".COPY_FUNCTION_RESULT_ACTION";
}
