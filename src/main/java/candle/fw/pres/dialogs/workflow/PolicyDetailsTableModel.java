package candle.fw.pres.dialogs.workflow;

import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import javax.swing.table.DefaultTableModel;

/**
 * 
 * This is the table model used for the "Workflow Manager" view.  This table
 * displays Policy names and their associated information.
 * 
 */
class PolicyDetailsTableModel
		extends DefaultTableModel
		implements KfwIds
{
	
	//
	// Static trace object:
	//
	private static Unit    unit = null;
	
	//
	// Resource bundle for accessing strings:
	//
	private static Bundle  _bundle = null;

	//
	// Array of ColumnDescriptions, shared by all instances.
	// 			
	private static ColumnDescription[] _PolicyDetailsColumns = null;

	//
	// Handler for this model:
	//
	private static WorkflowEditorPanelHandler _handler = null;

	//
	// indexes into _PolicyDetailsColumns array:
	//
	private static int _pcyNameIndex = -1;
	/**
	 * All indexes are static and shared by every instance. Each call to the column constructor
	 * overwrites them. They stay -1 until a model is built.
	 */
	private static int _corrIndex    = -1;
	private static int _undoIndex    = -1;
	private static int _editIndex    = -1;
	private static int _distIndex    = -1;
	private static int _descIndex    = -1;
	private static int _dateIndex    = -1;
	private static int _autoIndex    = -1;
	private static int _saveIndex    = -1;
	private static int _limitIndex   = -1;
	private static int _restartIndex = -1;
	private static int _versionIndex = -1;

	static
	{
		unit = new Unit( "PolicyDetailsTableModel",
						 "candle.fw.pres.dialogs.workflow",
						 "kcj/" + //$NON-NLS-1$
						 "candle/fw/pres/dialogs/workflow/WorkflowEditorPanelHandler.java, teps, tms622mdx, initial.level 1.35 5/26/09 13:36:00 " ); //$NON-NLS-1$
	}
	
	/**
	 * @see javax.swing.table.DefaultTableModel#getValueAt(int, int)
	 */
	public Object getValueAt( int row, int column )
	{
        // String cells are resolved through NamedAttributeHelper. A null or empty result falls
        // back to the raw value. Non-String cells pass through unchanged, which keeps the
        // wfmBitSet and VersionHandler casts below working.
        Function unitFunction = unit.entry( entryOf.Public, "getValueAt()" ); //$NON-NLS-1$
		Object value = super.getValueAt( row, column );
		if ((value instanceof String))
        {
        	String strValue = NamedAttributeHelper.resolveText((String) value);
        	if ( strValue != null && strValue.length() > 0 )
        	{
        		// Each return path calls exitFunction once, matching the single entry.
        		unitFunction.exitFunction(strValue);
        		return strValue;
        	}
        }
        
		unitFunction.exitFunction(value);
        return (value);
	}

	/**
	 * Constructor.
	 */
	public PolicyDetailsTableModel( WorkflowEditorPanelHandler handler,
									ColumnDescription[] columns )
	{
		//
		// Call super:
		//
		super( columns, 0 );
		
		//
		// Get the resource bundle:
		//
		_bundle = KfwBundle.getBundle();

		//
		// Initialize column descriptions:
		//
		_PolicyDetailsColumns = columns;
		
		//
		// Handler:
		//
		_handler = handler;

		//
		// Determine indexes into column descriptors array so you can quickly
		// look up information about each column in the table
		//

		_pcyNameIndex = findColumn( _bundle.getString("KFWwf010") );	 //$NON-NLS-1$ // policyName
		// findColumn compares against the header names, which DefaultTableModel takes from each
		// ColumnDescription's toString. Those must equal these bundle strings, or the index
		// becomes -1.
		_corrIndex    = findColumn( _bundle.getString("KFWwf014") );	 //$NON-NLS-1$ // correlationProperty
		_undoIndex    = findColumn( _bundle.getString("KFWwf020") );	 //$NON-NLS-1$ // undoColumn
		_editIndex    = findColumn( _bundle.getString("KFWwf021") );	 //$NON-NLS-1$ // editColumn
		_distIndex    = findColumn( _bundle.getString("KFWwf011") );	 //$NON-NLS-1$ // distribution
		_descIndex    = findColumn( _bundle.getString("KFWwf017") );	 //$NON-NLS-1$ // description
		_versionIndex = findColumn( _bundle.getString("KFWwf022") );	 //$NON-NLS-1$ // version
		_dateIndex    = findColumn( _bundle.getString("KFWwf019") );	 //$NON-NLS-1$ // changeDate
		_autoIndex    = findColumn( _bundle.getString("KFWwf012") );	 //$NON-NLS-1$ // auto
		_saveIndex    = findColumn( _bundle.getString("KFWwf013") );	 //$NON-NLS-1$ // save
		_limitIndex   = findColumn( _bundle.getString("KFWwf015") );	 //$NON-NLS-1$ // limit
		// Each lookup is independent, so the order of these assignments does not matter.
		_restartIndex = findColumn( _bundle.getString("KFWwf016") );	// restart
		
	} // << end of public PolicyDetailsTableModel( ColumnDescription[] columns )
	
	/**
	 * Constructor with no args; uses the column descriptions set by the
	 * last constructed model.
	 */
	public PolicyDetailsTableModel()
	{
		//
		// Call super:
		//
		super( _PolicyDetailsColumns, 0 );
	} // << end of public PolicyDetailsTableModel()
	
	/**
	 * Returns the class of the column
	 * 
	 * @param     columnIndex  The column number
	 * @return    The type of the column
	 */
	public Class getColumnClass( int columnIndex )
	{
		// Uses the static columns from the last constructed model, not necessarily the ones this
		// instance was built with.
		return (_PolicyDetailsColumns[ columnIndex ].getColClass());

	} // << end of getColumnClass

	/**
	 * Columns without a cell editor are never editable. Columns with an editor are editable,
	 * except name, correlation and undo, which follow per-row rules. Every row must hold a
	 * wfmBitSet in the undo column and a VersionHandler in the version column, or the casts fail.
	 */
	public boolean isCellEditable( int rowIndex, int columnIndex )
	{
        //
        // Initialize return value as false:
        //
        boolean editable = false;
        
		//
		// Only test columns with table cell editors:
		//
		if ( _PolicyDetailsColumns[ columnIndex ].getCellEditor() != null )
		{
			//
			// Check for any policy specific rules:
			//
	        if ( columnIndex == _pcyNameIndex ||
	        	 columnIndex == _corrIndex    ||
	        	 columnIndex == _undoIndex )
	        {
	            //
	            // Get the wfmBitSet for this policy:
	            //
	            wfmBitSet bitSet = (wfmBitSet) getValueAt( rowIndex,  _undoIndex );
	            // Undo is editable only when the bit set reports a length above zero.
	            if ( columnIndex == _undoIndex )
	            {
	            	if ( bitSet.length() > 0 )
	            		editable = true;
	            }
	            else if ( columnIndex == _pcyNameIndex )
			    {
			    	//
			    	// Name is only editable if this is a new policy:
			    	//
			    	if ( bitSet.isNewPolicy() )
			    		editable = true;
			    }
			    else if ( columnIndex == _corrIndex )
			    {
			    	//
			    	// correlation key is editable only if the version allows it:
			    	//
	                if ( ((VersionHandler) getValueAt( rowIndex, _versionIndex)).canEdit() )
	                    editable = true;
			    }
	        }
	        else
	            editable = true;
		}

		return editable;
	} // << end of public boolean isCellEditable( int rowIndex, int column )

	/**
	 * Returns index of Name column in PolicyDetails table
	 * 
	 * @return    index of the name column
	 */
	public int getNameIndex()
	{
		// These getters return the static index set by the last column constructor. The value is
		// -1 if no model was built or a header was not found.
		return _pcyNameIndex;
	}
	
	/**
	 * Returns index of Correlation column in PolicyDetails table
	 * 
	 * @return    index of the correlation column
	 */
	public int getCorrIndex()
	{
		return _corrIndex;
	}

	/**
	 * Returns index of Undo column in PolicyDetails table
	 * 
	 * @return    index of the undo column
	 */
	public int getUndoIndex()
	{
		return _undoIndex;
	}
	
	/**
	 * Returns index of Edit column in PolicyDetails table
	 * 
	 * @return    index of the edit column
	 */
	public int getEditIndex()
	{
		return _editIndex;
	}

	/**
	 * Returns index of Distritubtion column in PolicyDetails table
	 * 
	 * @return    The index of the distribution column
	 */
	public int getDistIndex()
	{
		return _distIndex;
	}

	/**
	 * Returns index of Description column in PolicyDetails table
	 * 
	 * @return    index of the description column
	 */
	public int getDescIndex()
	{
		return _descIndex;
	}

	/**
	 * Returns index of version column in PolicyDetails table
	 * 
	 * @return    index of the version column
	 */
	public int getVersionIndex()
	{
		return _versionIndex;
	}
	
	/**
	 * Returns index of Date column in PolicyDetails table
	 * 
	 * @return    index of the Date column
	 */
	public int getDateIndex()
	{
		return _dateIndex;
	}

	/**
	 * Returns index of Automatically column in PolicyDetails table
	 * 
	 * @return    index of the Automatic column
	 */
	public int getAutoIndex()
	{
		return _autoIndex;
	}
	/**
	 * Returns index of Save column in PolicyDetails table
	 * 
	 * @return    index of the Save column
	 */
	public int getSaveIndex()
	{
		return _saveIndex;
	}
	

	/**
	 * Returns index of the limit column in PolicyDetails table
	 * 
	 * @return    index of the limit column
	 */
	public int getLimitIndex()
	{
		return _limitIndex;
	}

	/**
	 * Returns index of the restart column in PolicyDetails table
	 * 
	 * @return    index of the restart column
	 */
	public int getRestartIndex()
	{
		return _restartIndex;
	}
	
	/**
	 * Return true if this policy is a NewPolicy
	 * 
	 * @param     rowIndex The row number
	 * @return    true if the policy is a new policy
	 */
	public boolean isNewPolicy( int rowIndex )
	{
		// Relies on the undo column holding a wfmBitSet for the given row.
		return ((wfmBitSet) getValueAt( 
									rowIndex, _undoIndex)).isNewPolicy();
	} // << end of public boolean isNewPolicy( int rowIndex )

} // PolicyDetailsTableModel
