/*
 * Builds and edits a filter grid on top of the basic edit table. setEditAdapter takes the columns
 * of the edit adapter's model and reads the filter state stored in the edit state. It adds a
 * visibility row and INITIAL_ROW_COUNT empty rows, then places each predicate of each expression
 * list in the column whose id matches it. Rows that come from quick expression lists are marked
 * with an icon and the row-header property "-20000". buildPopup stores the clicked quick row in
 * quickRow and actionPerformed later reads it, so removing the quick marking needs the popup to
 * have run first.
 */
package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.Attribute;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedTable;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionAdapterEvent;
import candle.fw.pres.ActionDispatcher;
import candle.fw.pres.AdapterInputEvent;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.MenuDefinition;
import candle.fw.pres.ResourceGroup;
import candle.fw.resources.KfwImageBundle;
import candle.fw.util.ExpressionDefinition;
import candle.fw.util.ExpressionList;
import candle.fw.util.ExpressionPredicate;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.ArrayIterator;
import com.objectspace.jgl.adapters.ObjectArray;

import javax.swing.ImageIcon;
import javax.swing.JTable;

public class FilterTableAdapter extends BasicEditTableAdapter  {

    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    /**
     * Factory that returns a new instance through the trace exit call, typed as the TableAdapter
     * interface.
     */
    public static TableAdapter make() { 
        Function function = unit.entry(entryOf.Public, "make()");
        return (TableAdapter)function.exitFunction(new FilterTableAdapter());
    }
    
    /*
     * Constructs a Table based on FilterTableModel
     */
    public FilterTableAdapter() {
	Function function = unit.entry(entryOf.Public, "FilterTableAdapter()");
	
	//set this property to true
	setIsFilter(true);
	
	// When an event of type 0 reports selection 0, row 0 is deselected again, so the first row
	// never stays selected.
	addTableSelectionListener(new TableSelectionListener() {
	    public void rowOrColumnSelected(TableSelectionEvent event) {
		if (event.getType() == 0) {
		    if (event.getSelection() == 0) {
			setRowSelection(0, false);	
		    }
		}
	    }
	});
	function.exit();
    }

    /**
     * Only row 0 is refused; every other row, whatever its index, reports true.
     */
    public boolean supportsExtendedEdit(JTable table, int row, int col) {
	// this method is used to determine if we should add the Extended Edit...to the menu.
	if (row == 0) {
           return false;
        }
	return true;
    }

    /*
     * returns true if the cell is clearable for the specific column.
     */
    protected boolean isCellClearable(int column) {
	// Any column other than 0 counts as clearable.
	if (column == 0)  // first column is not clearable
	    return false;

        return true;
    }

    /*
     * returns true if the Edit State's filter template is 6 or 8
     */
    public boolean isAttributeRangesAware() { 

        MutablePBased editState = null;
        int template = 0;
        boolean b = false;

        // The result depends on the edit state's "-4201" Integer: 6 or 8 gives true, and any other
        // value, or no edit state at all, gives false.
        editState = ((EditAdapter)getEditAdapter(getAppContext())).getEditState();

        if (editState != null) { 
            template = ((Integer)editState.getProperty("-4201")).intValue();
            if (template == 6 || template == 8) {
                b = true;
            }
           
        }
    
        return b;
    
    }
    
    public PBasedTable getTable() {
	return (PBasedTable)getModel();
    }

    public void setEditAdapter(EditAdapter editAdapter) {
        Function function = unit.entry(entryOf.Public, "setEditAdapter(EditAdapter)");

	int i = 0;
	int j = 0;
	PBasedTable attrList = null;
	PBasedTable filterModel = null;
        MutablePBased editState = null;
	MutablePBased filterState = null;
	String predVar = null;
	
	ObjectArray predicatesList = null;
	ArrayIterator iter1 = null;
	ArrayIterator iter = null;
	PBased property = null;

	// A null adapter detaches the current one and returns before any model is built.
	if (editAdapter == null) {
	    removeEditAdapter();
	    function.exit();
	    return;
	}
	
	super.setEditAdapter(editAdapter);

    	ExpressionDefinition exprDef = null;
        String[] predArray = null;
        String[] predvarArray = null;

	// Only a PBasedTable edit model yields a filter model; otherwise attrList stays null and the
	// method only traces an error at the end.
	if (editAdapter.getEditModel() instanceof PBasedTable) {
	    attrList = (PBasedTable)editAdapter.getEditModel();
	}
	
	boolean dnd = true;
	editState = ((EditAdapter)getEditAdapter(getAppContext())).getEditState();

	//get the editState for EDIT_DRAG_AND_DROP_ENABLED
	if (editState != null) {
	    // Property "-4059F" defaults to TRUE, so column reordering is allowed unless the edit
	    // state sets it to false; without an edit state dnd also stays true.
	    dnd = ((Boolean)editState.getProperty("-4059F", Boolean.TRUE)).booleanValue();
	}
	
	setReorderingAllowed(dnd);

	//get the Filter State of the Edit State for all the variables.
	filterState = (editState != null) ? (MutablePBased)editState.getProperty("-4050") : null;
	   
        // The filter state supplies the ExpressionDefinition ("-4051") that drives the row filling
        // below; without a filter state exprDef stays null and only the empty rows are shown.
        if (filterState != null) { 
            exprDef   = (ExpressionDefinition)filterState.getProperty("-4051");
            predArray = (String[])filterState.getProperty("-4057");
            if (predArray != null) {
                predicatesList = new ObjectArray(predArray);
            }
            predvarArray = (String[])filterState.getProperty("-17500");
        }  

	if (attrList != null) {
            // Nothing is built unless the component is a JTable, because the later rendering works
            // on the table.
            if ( !(getComponent() instanceof JTable) ) return;
            int colCount = -1;
	    // The TableModelAdapter is used only to get the column list and count from attrList, and
	    // is cleaned up straight away; the new model gets those columns but no rows. If this step
	    // throws, colCount stays -1, so the column loop below runs zero times and no predicate is
	    // placed.
	    try {
            TableModelAdapter adapter = new TableModelAdapter(attrList);
            colCount = adapter.getColumnCount();

            filterModel = new PBasedTable();
            filterModel.setColumns(adapter.getColumns());

            adapter.cleanup();
            adapter = null;

            setModel(filterModel);
	    } catch (Exception e)	{
                if (function.isTracing(classOf.Error)) {
                    function.print("Exception: " + e.toString());
                }
	    }
		
            // add the visibility row.
            addVisabilityRow(filterModel, editState);
                
            //add the default rows to the FilterTableModel
            addRows(filterModel, INITIAL_ROW_COUNT);
            
            //now render the Table model.
            updateComponentFromModel();

                //set the predicate and predvar project models in the FilterTableModel.
                if (exprDef != null) { 
                    // Each ExpressionList becomes one row, starting at row 1 so that row 0 is left
                    // alone.
                    iter1 = (ArrayIterator)exprDef.elements();
                    i = 1;
                    
                    while (iter1.hasMoreElements()) {
                        j = 0;
                        ExpressionList exList = (ExpressionList)iter1.nextElement();
                        // The icon is applied, and the row marked with "-20000", only when the
                        // list is quick; buildPopup later checks that mark.
                        ImageIcon tmpimage = new ImageIcon(imageBundle.getImage("QUICK_EXPRESSION"));
                        boolean exListIsQuick = exList.isQuick();
                        if (exListIsQuick && tmpimage != null) {
                            setRowHeaderIcon(i, tmpimage);
                            setRowHeaderProperty(i, "-20000", true);
                        }
                        iter = (ArrayIterator)exList.elements();
                        while (iter.hasMoreElements()) {
                            ExpressionPredicate predicate = (ExpressionPredicate)iter.nextElement();
                            // Each predicate takes the quick flag of its list, so that removing
                            // the quick marking can later clear it cell by cell.
                            predicate.setQuick(exListIsQuick);
                            predVar = predicate.id();
                            
                            // A predicate goes into the first column whose "-1020" id or display
                            // name equals the predicate id, and the loop then stops. For a
                            // summarized Attribute the name is originalTableName + "." +
                            // originalColumnName, e.g. table T and column C give "T.C". A
                            // predicate that matches no column is dropped.
                            for (j = 0; j < colCount; ++j) {
                                property = (PBased)filterModel.getColumn(j);
                                String id = (String)property.getProperty("-1020");
                                String namePropertyName = id;
                                if (property instanceof Attribute) {
                                        if (((Attribute)property).isSummarized()) {
                                            StringBuffer summarizedName = new StringBuffer(((Attribute)property).getOriginalTableName());
                                            summarizedName.append(".").append(((Attribute)property).getOriginalColumnName());
                                            namePropertyName = summarizedName.toString();
                                        }
                                    }
                                if (namePropertyName.equals(predVar) || id.equals(predVar)) {
                                    filterModel.setCell(i, j, predicate);
                                        break;
                                }
                            }
                        }
                        // With 3 initial rows, the first list fills row 1 and i becomes 2, so no
                        // row is added. The second list fills row 2 and i becomes 3, which appends
                        // one row, and every later list appends one more. This keeps a row ready
                        // at index i for the next list.
                        i++;
                        if (i >= INITIAL_ROW_COUNT) {
                            addRows(filterModel, 1);
                        }
                    }
                } else { 
                        if (function.isTracing(classOf.Detail)) 
                            function.print("No ExpressionDefinition in the EditAdapter");
                }

                // The model is set again after the cells are filled, and render() redraws the grid
                // with the predicates in place.
                setModel(filterModel);
                render();
	} else {
	    if (function.isTracing(classOf.Error))
		function.print("ERROR: Adapter Model is null ... Can not create the FilterTableModel");
	}
	function.exit();
    }

    /*
     * displays the Table's popup menu with the super's and addes the quick exp specific menu
     */
    public void buildPopup(MenuDefinition menu, ActionDispatcher aDispatcher, AdapterInputEvent event) {
        Function function = unit.entry(entryOf.Public, "buildPopup");
                                                                                                                                            
        // Only a row whose header carries the quick mark "-20000" gets the remove entry. The row
        // is remembered in quickRow because actionPerformed runs later, after the selection may
        // have changed.
        if (getRowHeaderProperty(selectedRow, "-20000")) {
            quickRow = selectedRow;
            
            // The remove-quick action is registered with the dispatcher and the menu before super
            // adds its entries, so it appears first, above a separator.
            ActionAdapter action = new ActionAdapter(aDispatcher,
                					     REMOVE_QUICK, 
                                                             new ResourceGroup("REM_QUICK_FLAG"));
                                                                                                                                            
            menu.addAction(REMOVE_QUICK);
            aDispatcher.addAction(action);
            menu.addSeparator();
        }
                                                                                                                                            
        super.buildPopup(menu, aDispatcher, event);
                                                                                                                                            
        function.exit();
    }
    
    public void actionPerformed(ActionAdapterEvent actionEvent) {
        Function function = unit.entry(entryOf.Public, "actionPerformed");
        
        PBasedTable filterModel = null;
                                                                                                                                            
        // Only REMOVE_QUICK is handled here; every other action id goes to the super class.
        switch (actionEvent.getAction()) {
            case REMOVE_QUICK:
                // quickRow is -1 when no quick row was recorded by buildPopup, in which case
                // nothing is changed.
                if (quickRow != -1) {
                    filterModel = (PBasedTable)getModel();
                    
                    JTable table = null;
                    int colCount = 0;
                    int i = 0;
                            
                    colCount = filterModel.getColumnCount();
                    
                    //get a handle to JTable.
                    Object component = getComponent();

                    if (component instanceof JTable) {
                        table = (JTable)component;
                    }   
                    
                    // remove the icon and remove the quick row property from the rowHeader properties.
                    removeRowHeaderIcon(quickRow);
                    // Removing the header property as well as the icon stops buildPopup from
                    // offering the remove action for this row again.
                    removeRowHeaderProperty(quickRow, "-20000");
                    
                    repaintTable(); // repaint table so the icon is not in there anymore
    
                    // set the quick property of all ExpressionPredicates in this Quick row to false
                    for (i = 1; i < colCount; ++i) {
                        
                        // Column 0 is skipped; every other cell in the row that holds an
                        // ExpressionPredicate has its quick flag cleared.
                        Object value = table.getValueAt(quickRow, i);
                        if (value instanceof ExpressionPredicate) {
                            ((ExpressionPredicate)value).setQuick(false);
                        }
                    }
                    sequenceRowHeader(0);
                }
                // Reset on every REMOVE_QUICK, so running the action again without a new popup
                // does nothing.
                quickRow = -1;
                break;
                                                                                                                                            
             default:
                    super.actionPerformed(actionEvent);
                    
        }
                                                                                                                                            
        function.exit();
    }
	              
    /**
     * Row index recorded by buildPopup for the pending quick removal; -1 means there is none.
     */
    private int quickRow = -1;
    
    /**
     * Action id handled in actionPerformed; the super class never sees any action with this id.
     */
    private static final int REMOVE_QUICK = 200;

    // class constants    
    static final int INITIAL_ROW_COUNT = 3;
    
    /**
     * Supplies the QUICK_EXPRESSION image used for quick rows.
     */
    private Bundle imageBundle = KfwImageBundle.getBundle();
    /**
     * Trace unit shared by every entry call in this class, created once in the static block.
     */
    static Unit unit = null;
    static {
	unit = new Unit("FilterTableAdapter",
			 "candle.fw.pres.adapters",
			 "1.7");
    }
}
