package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.pres.Adapter;
import candle.fw.pres.ThresholdMap;
import candle.kjr.swing.ColorComboBox;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Threshold;

import java.awt.Component;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

/**
 * Table cell editor that shows a threshold picker, either icon-only or colour-based, chosen per
 * row by a Boolean in the column to the left.
 */
public class ThresholdEditAdapter implements TableCellEditor
{
	  public final static String IBMCopyright = FW_Globals.IBMCopyright;

	  static Unit unit = null;
	  static
	  {
	    unit = new Unit("ThresholdEditAdapter", "candle.fw.pres.adapters",
	        "1.3");
	  }

	  private ColorComboBox _ctrl = null;
	  private ColorComboBox _cbIconBased = null;
	  private ColorComboBox _cbColorBased = null;

	  private Vector _cellEditorListeners = new Vector();

	  
	  public ThresholdEditAdapter( Adapter adapter )
	   {
		   Function function = null;

		    function = unit.entry( entryOf.Public, "ThresholdEditAdapter(Adapter)" );

		    function.exit();

	   }
	  
    
	  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, 
			  int rowIndex, int columnIndex)
	   {
		   Function function = null;
		   boolean isIconBased = false;
		   Object nextColumnValue = null;

		    function = unit.entry( entryOf.Public, "getTableCellRendererComponent(JTable,Object,boolean,int,int)" );

		    // The icon-based flag is read from the column to the LEFT
		    // of the threshold display column
		    if (columnIndex > 0)
		    {
		      // This assumes the table model is a TableModelAdapter; any other model throws
		      // ClassCastException.
		      TableModelAdapter adapter = (TableModelAdapter) table.getModel();
		      nextColumnValue = adapter.getTable().getCell(rowIndex, columnIndex-1);
		      if (nextColumnValue instanceof Boolean)
		      {
		    	  Boolean boolValr = (Boolean) nextColumnValue;
		    	  isIconBased = boolValr.booleanValue();
		      }
		    }
		    
		    // Each combo is built once, lazily, and reused for later edits. _ctrl points to the
		    // one used last, and getCellEditorValue reads it.
		    if (isIconBased)
		    {
		      if (_cbIconBased== null)
		      {
		        _cbIconBased = new ColorComboBox();
		        _cbIconBased.setRenderImageOnly(true);
		        BitSet rules = new BitSet();
		        rules.set(2);
		        // The icon-based list also includes the user-defined thresholds; the colour-based
		        // list does not.
		        rules.or(Threshold.USER_DEFINED_SET);
		        addItems(_cbIconBased,rules);       
		        _cbIconBased.setSelectedIndex(0);
		      }
		      _ctrl = _cbIconBased;
		    }
		    else
		    {
		      if (_cbColorBased == null)
		      {
		        _cbColorBased = new ColorComboBox();
		        _cbColorBased.setRenderImageOnly(false);
		        BitSet rules = new BitSet();
		        rules.set(2);
		        addItems(_cbColorBased,rules);       
		        _cbColorBased.setSelectedIndex(0);
		      }
		      _ctrl = _cbColorBased;
		    }
		    
		    // A non-Threshold value leaves the first item selected and no tooltip.
		    _ctrl.setSelectedIndex(0);
		    _ctrl.setToolTipText(null);
		    if (value != null && value instanceof Threshold)
		      {
		        Threshold threshold = (Threshold)value;
		        _ctrl.setSelectedItem(threshold);
		        if (threshold.toString().length() > 0)
		          _ctrl.setToolTipText(threshold.toString());
		        else
		          _ctrl.setToolTipText(null);
		      }

		   return(Component)function.exitFunction( _ctrl );

		   
	   }
    
	  
    public Object getCellEditorValue()
     {
       Function function = null;

		 function =
	      unit.entry( entryOf.Public, "getCellEditorValue()" );

		// This must follow getTableCellEditorComponent, because _ctrl is null until then.
		return function.exitFunction(ThresholdMap.getThreshold(_ctrl.getSelectedItemName()));

     }
     
	  public boolean isCellEditable( EventObject obj )
	   {
	      return true;
	   } // public boolean isCellEditable( EventObject obj )

	   
	   public boolean validateCell()
	   {
	      return true;
	   } // public boolean validateCell()
	   
	   public boolean stopCellEditing()
	   {
	      Function function = null;
	      boolean isValid = true;

	      function = unit.entry( entryOf.Public, "stopCellEditing()" );

	      try
	      {
	         // A failing validation still counts as valid, so editing always stops.
	         isValid = validateCell();
	      }
	      catch( Exception ex )
	      {
	         isValid = true;
	      }
	      
	      int i, n;
	      Object listener = null;
	      n = _cellEditorListeners.size();
	      if ( n > 0 )
	      {

	         // i advances only when the element at i equals the listener just fired, so each index
	         // is fired once. n is re-read after each call in case listeners remove themselves,
	         // which the cancel loop below also does.
	         for (i = 0; i < n;)
	         {
	            // A listener is only fired when it differs from the one
	            // fired last, so the same listener is not fired twice in a row

	            if ( listener == _cellEditorListeners.elementAt( i ) )
	            {
	               i++;
	            }
	            else
	            {
	               listener = _cellEditorListeners.elementAt( i );
	               ((CellEditorListener) listener).editingStopped( new ChangeEvent(this) );
	               n = _cellEditorListeners.size();
	            }
	         }
	      }

	      return function.exitFunction( isValid );
	   } // public boolean stopCellEditing()
	   
	   
	   
	   
	   public boolean shouldSelectCell( EventObject obj )
	   {
	      return true;
	   } // public boolean shouldSelectCell( EventObject obj )
	  
    
	   public void cancelCellEditing()
	   {
	      Function function = null;

	      function = unit.entry( entryOf.Public, "cancelCellEditing()" );

	      int i, n;
	      Object listener = null;
	      n = _cellEditorListeners.size();
	      if ( n > 0 )
	      {

	         for (i = 0; i < n;)
	         {
	            // A listener is only fired when it differs from the one
	            // fired last, so the same listener is not fired twice in a row

	            if ( listener == _cellEditorListeners.elementAt( i ) )
	            {
	               i++;
	            }
	            else
	            {
	               listener = _cellEditorListeners.elementAt( i );
	               ((CellEditorListener) listener).editingCanceled( new ChangeEvent(this) );
	               n = _cellEditorListeners.size();
	            }
	         }
	      }
	      function.exit();
	   }
	   
	   
	   public void addCellEditorListener( CellEditorListener l )
	   {
	      _cellEditorListeners.addElement( l );
	      return;
	   } // public void addCellEditorListener( CellEditorListener l )

	   
	   public void removeCellEditorListener( CellEditorListener l )
	   {
	      _cellEditorListeners.removeElement( l );
	   } // public void removeCellEditorListener( CellEditorListener l )
	   
	   
    private void addItems(ColorComboBox combo, BitSet userMask)
    {
      Enumeration enu = ThresholdMap.thresholdElements(userMask);
      while(enu.hasMoreElements())
      {
        Threshold t = (Threshold)enu.nextElement();
        // Thresholds with a severity level of 0 or below are never offered.
        if (t.severityLevel().intValue() > 0)
          combo.addItem(t);
      }
    }

}
