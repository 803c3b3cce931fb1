package candle.fw.pres.dialogs.workflow;

import candle.fw.FW_Utility;
import candle.fw.pres.adapters.AbstractCellEditor;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.JTable;

/**
 * 
 * <H2>Class Description</H2>
 * Cell editor for string cells of the policy details table.  Validates
 * policy names and limits the length of descriptions.
 * 
 */
class StringCellEditor extends AbstractCellEditor
{
	/**
	 * Lowercase only. Names are lowercased before they are checked against these sets.
	 */
	private static final String ALPHA = "abcdefghijklmnopqrstuvwxyz"; //$NON-NLS-1$
	private static final String NUMERIC = "0123456789"; //$NON-NLS-1$
	private static final String SPECIAL = "_"; //$NON-NLS-1$
	private static final String ALPHA_NUMERIC = ALPHA + NUMERIC;
	private static final String ALPHA_NUMERIC_SPECIAL = ALPHA + NUMERIC + SPECIAL; 
	
    private JTable                _detailsTable = null;
    private StringCellRenderer    _renderer = new StringCellRenderer();
	
	/**
	 * 
	 * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(
	 *                                              javax.swing.JTable,
	 *                                              java.lang.Object,
	 *                                              boolean, int, int)
	 */
	public Component getTableCellEditorComponent(
			                             JTable table,
									     Object value,
									     boolean isSelected,
									     int row,
										 int col )
	{
		//
		// Remember this cell editor coordinates:
		//
		setRowCol( row, table.convertColumnIndexToModel( col ) );

		//
		// Remember initial value to validate later:
		//
		setCellEditorValue( value );

		//
		// Remember the current table:
		//
		_detailsTable = table;

		// The renderer doubles as the editor component, drawn with focus set.
		return _renderer.getTableCellRendererComponent(
											table, value, isSelected, true, row, col );
	}

	/**
	 * Validates the edited value before editing is stopped.
	 */
	public boolean stopCellEditing()
	{                
		String    strVal                      = _renderer.getText();
        boolean   isValid                     = false;
        // The table's model must be a PolicyDetailsTableModel.
        PolicyDetailsTableModel sharedModel             = (PolicyDetailsTableModel) _detailsTable.getModel();

        // For any other column isValid stays false, so editing cannot be stopped there.
        if  ( getCol() == sharedModel.getNameIndex() )
        {
            // 
            // Policy name
            // 
            if ( (isValid = _validatePolicyName(strVal) ) )
			{
                // The value is stored with its original case. Only the checks use lowercase.
                setCellEditorValue( new PolicyNameString(strVal ) );			
			}    
        }
        else if ( getCol() == sharedModel.getDescIndex() )
        {
            // 
            // Description limit 64 in UTF-8
            // 
            String   newDesc = FW_Utility.getUTF8MaxString(strVal, 64);
            // Descriptions are never rejected, only cut to 64 bytes of UTF-8.
            isValid = true;
			setCellEditorValue(newDesc);
        }

        // Short-circuit: the base stopCellEditing runs only for valid input.
        return( isValid && super.stopCellEditing() );
	}
	
	/**
	 * See if the entered string is valid
	 * 
	 * @param     strVal The string value
	 * @return    true if the item is valid
	 */
	private boolean _validatePolicyName( String strVal )
	{
		boolean valid = false;
		String lowerVal = null;
		Bundle bundle = KfwBundle.getBundle();
		ResourceBundle resources = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle"); //$NON-NLS-1$
		int len;
		// Valid names have 1 to 31 characters, start with a letter, use letters, digits or "_" in
		// the middle, and end with a letter or digit. For example, "a_1" and "a" pass, while "a_"
		// and "1a" fail.
		if (strVal != null && (len = strVal.length()) > 0 && len < 32)
		{
			lowerVal = strVal.toLowerCase();
			if (ALPHA.indexOf(lowerVal.charAt(0)) >= 0)
		    {
				valid = true;
				// The loop skips the first and last characters, which are checked separately. A
				// one-character name never enters it.
				for (int i=1; i < len - 1; i++)
		    	{
					if (ALPHA_NUMERIC_SPECIAL.indexOf(lowerVal.charAt(i)) < 0)
					{
						valid = false;
						break;
					}
		    	}
				
				if (valid && ALPHA_NUMERIC.indexOf(lowerVal.charAt(len-1)) < 0)
					valid = false;
		    }
		}
		
		// A format failure shows its message and skips the uniqueness check.
		if (!valid)
		{
			// alert the user
			JOptionPane.showMessageDialog(null, 
			resources.getString("WF_MSG_POLICY_NAME_ERROR_TEXT"), bundle.getString("KFWwfmsg028"),  //$NON-NLS-1$ //$NON-NLS-2$
					JOptionPane.ERROR_MESSAGE);
		}
		else
		{
			PolicyDetailsTableModel sharedModel = (PolicyDetailsTableModel) _detailsTable.getModel();
			// Uniqueness is tested with the lowercased name and the edited row.
			valid = WorkflowEditorPanelHandler.nameIsUnique(sharedModel, lowerVal, getRow());
			if (!valid)
			{
				//
				// Policy name is already in use:
				//
				JOptionPane.showMessageDialog(null,
									resources.getString("WF_MSG_POLICY_NAME_DUPL_TEXT"), //$NON-NLS-1$
									bundle.getString("KFWwfmsg02a"),  //$NON-NLS-1$
										JOptionPane.ERROR_MESSAGE);
			}
		}

		return valid;
	} // << end of private boolean _validatePolicyName(String strVal)
} // << end of class StringCellEditor
