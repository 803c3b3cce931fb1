package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.functions.AbstractFunctor;
import candle.fw.functions.FunctorMgr;
import candle.fw.model.Attribute;
import candle.fw.model.ExpressionGraphNode;
import candle.fw.model.ExpressionHelper;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.model.SituationAttribute;
import candle.fw.pres.Adapter;
import candle.fw.pres.Context;
import candle.fw.pres.ContextGroup;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.ResString;
import candle.fw.pres.Validator;
import candle.fw.pres.dialogs.ExpressionDisplayDialog;
import candle.fw.resources.KfwBundle;
import candle.fw.util.CNPAppContext;
import candle.fw.util.ExpressionDefinition;
import candle.fw.util.ExpressionList;
import candle.fw.util.ExpressionPredicate;
import candle.fw.util.Functor;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Colors;
import candle.kjr.util.Threshold;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;
import com.objectspace.jgl.adapters.ObjectArray;
import com.objectspace.jgl.algorithms.Sorting;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * This class implements the basic functionality for Adapters which edit tabular
 * data.
 */
public abstract class BasicEditTableAdapter
   extends TableAdapter
   implements Validator, CellEditorListener
   {
   public static final String IBMCopyright = FW_Globals.IBMCopyright;
   /**
    * <b>Class Constant -</b> EXPRESSION_COMPLETE
    * <br>This constant indicates that an ExpressionPredicate is completely
    * filled
    */
   public static final int EXPRESSION_COMPLETE = 0;
   /**
    * <b>Class Constant -</b> EXPRESSION_EMPTY
    * <br>This constant indicates that an ExpressionPredicate has not been 
    * completely filled
    */
   public static final int EXPRESSION_EMPTY = 1;
   /**
    * <b>Class Constant -</b> NEW_COLUMN
    * <br>This constant defines the name of the property which identifies
    * newly added PBased columns.
    */
   public static final String NEW_COLUMN = "newColumn";
   /**
    * Returns the static instance of the PBasedTable which maintains valid
    * Attribute column data
    */
   public static PBasedTable getValidAttributes()
      {
      return validAttributes;
      }
   /**
    * The static instance of the PBasedTable which maintains valid Attribute
    * column data
    */
   protected static PBasedTable validAttributes =
       new PBasedTable();
   /**
    * Constant used to identify a dummy node within the expression tree
    */
   private static final String DUMMY_NODE = "*DUMMY*";
   // ************************************************************* 
   // Trace tracer initialization 
   // ************************************************************* 

    static Unit unit;
    
    static
    {
       unit = new Unit("BasicEditTableAdapter",
                       "candle.fw.pres.adapters",
                       "1.32");
    }
    // ************************************************************* 

   /**
    * Utility class which implements the Predicate interface to support the
    * Sorting.sort call to sort the data
    */
   class PredicateArrayLess implements BinaryPredicate
      {
      /**
       * Carries out the sort of the objects in the argument array.
       * 
       * @param obj1    An Array containing ExpressionPredicate objects
       * @param obj2    An Array containing ExpressionPredicate objects
       * 
       * @return true   if obj1 is less than obj2; false otherwise
       */
      public boolean execute(Object obj1, Object obj2)
         {
         // Each row is flattened into one string. Empty predicates and blank cells become five
         // spaces, so a blank cell still holds its place. For example, rows ["A","","B"] and
         // ["A","B"] give "A     B" and "AB"; since a space sorts before 'B', the first row is
         // less.
         StringBuffer sb1 = new StringBuffer();
         StringBuffer sb2 = new StringBuffer();
         String oneSpace = "     ";
         Enumeration enumer = ((Array)obj1).elements();
         while (enumer.hasMoreElements())
            {
            Object obj = enumer.nextElement();
            if (obj instanceof ExpressionPredicate)
               {
               ExpressionPredicate predicate = (ExpressionPredicate) obj;
               if (predicate.isEmpty() )
                  {
                  sb1.append(oneSpace);
                  }
               else
                  {
                  sb1.append(predicate.toString().trim() );
                  }
               }
            else
               {
               String str = obj.toString().trim();
               if (str.length() > 0)
                  {
                  sb1.append(str);
                  }
               else
                  {
                  sb1.append(oneSpace);
                  }
               }
            }
         enumer = ((Array)obj2).elements();
         while (enumer.hasMoreElements())
            {
            Object obj = enumer.nextElement();
            if (obj instanceof ExpressionPredicate)
               {
               ExpressionPredicate predicate = (ExpressionPredicate) obj;
               if (predicate.isEmpty() )
                  {
                  sb2.append(oneSpace);
                  }
               else
                  {
                  sb2.append(predicate.toString().trim() );
                  }
               }
            else
               {
               String str = obj.toString().trim();
               if (str.length() > 0)
                  {
                  sb2.append(str);
                  }
               else
                  {
                  sb2.append(oneSpace);
                  }
               }
            }
         // This is a plain String.compareTo, so case and locale collation are not applied. Only a
         // strict "less" is returned, which is what Sorting.sort expects.
         return (sb1.toString().compareTo(sb2.toString()) < 0);
         }
      }
   /**
    * Default constructor; makes the table editable and switches off
    * splitting, sorting and column locking.
    */
   public BasicEditTableAdapter()
      {
      Function       tracer = unit.entry(entryOf.Public,
                                         "BasicEditTableAdapter()");
      this.isFilter = false;
      this.isThreshold = false;
      this.isSituation = false;
      this.isQuery = false;
      this.thresholdPredicate = null;
      this.setEditable(true);
      this.setSplittable(false);
      this.setSortable(false);
      this.setColumnLockingSupported(false);
      // The constructor clears the shared static attribute table, so creating a new adapter
      // empties it for all instances.
      validAttributes.setColumns(null);
      tracer.exit();
      }

   /**
    * This method is called to determine if this Object
    * has editable properties to display in the properties portion of the UI.
    * It is extended to respond "no."
    *
    * @return   false to indicate we do NOT have properties to display or
    *           edit
    */
   public boolean hasProperties()
      {
      return false;
      }

   /**
    * This method is an extension of the base class method which declares
    * which functions are or are not supported by this class.  It is extended
    * to return false to indicate that Print (i.e., Print Cell) is NOT
    * supported.
    *
    * @return   false to indicate Print is NOT supported for this type of class
    */
   public boolean isPrintable()
      {
      return false;
      }

   /**
    * This method is an extension of the base class method which declares
    * which functions are or are not supported by this class.  It is extended
    * to return false to indicate that CSS is NOT supported.
    *
    * @return   false to indicate CSS is NOT supported for this type of class
    */
   public boolean cssSupported()
      {
      return false;
      }

   /**
    * This method determines if the argument column number has an extended
    * edit feature.
    *
    * @param   table    The JTable object to check
    * @param   row      The row number in the table
    * @param   column   The column number in the table
    *
    * @return false  since no column supports the feature
    */
   public boolean supportsExtendedEdit(JTable table,
                                       int row,
                                       int column)
      {
      return false;
      }

   /**
    * Sets whether the table is used in filter-style processing.
    *
    * @param filter  Indicator as to whether this table is to be used as a
    *                filter
    */
   protected final void setIsFilter(boolean filter)
      {
      isFilter = filter;
      }

   /**
    * Sets whether the table is used in threshold-style processing; a
    * ThresholdPredicate is kept only while it is.
    *
    * @param threshold  Indicator whether this table is to be used for
    *                   thresholds
    */
   protected final void setIsThreshold(boolean threshold)
      {
      // A ThresholdPredicate exists only while threshold mode is on. It is created once and
      // dropped when the mode is turned off.
      isThreshold = threshold;
      if (isThreshold)
         {
         if (thresholdPredicate == null)
            {
            thresholdPredicate = new ThresholdPredicate();
            }
         }
      else
         {
         thresholdPredicate = null;
         }
      }

   /**
    * Allows the user to indicate that they are editing the situation
    * condition
    *
    * @param situation  Indicator as to whether this table is editing the
    *                   situation condition
    */
   protected final void setIsSituation(boolean situation)
      {
      isSituation = situation;
      }

   /**
    * Allows the user to indicate that they are working in the query
    * builder
    *
    * @param query Indicator as to whether this table is editing the
    *               Historical Data Query
    */
   protected final void setIsQuery(boolean query)
      {
      isQuery = query;
      }

   /**
    * Returns a flag indicating whether this policy table is being used
    * in filter processing; filter processing shows row 0 as a set of
    * FilterState settings.
    *
    * @return   true if filter processing; false otherwise
    */
   public boolean isFilter()
      {
      return isFilter;
      }

   /**
    * Returns a flag indicating whether this policy table is being used
    * in threshold processing.
    *
    * @return   true if threshold processing; false otherwise
    */
   public boolean isThreshold()
      {
      return isThreshold;
      }

   /**
    * Returns a flag indicating whether this policy table is being used to
    * edit the Situation Condition.
    *
    * @return   true if editing the Situation Condition, false otherwise
    */
   public boolean isSituation()
      {
      return isSituation;
      }
      
   /**
    * Returns a flag indicating whether this table is being used to edit
    * the Historical Data Query.
    * 
    * @return   True if editing a Historical Data Query, false otherwise
    */
   public boolean isQuery()
      {
      return isQuery;
      }

   /**
    * Sets the columm from the display model to utlize to set a background
    * color row in threshold mode.  This flag is only applicable when the
    * adapter is operating in threshold mode.
    *
    * @param column The column index to use
    */
   protected final void setThresholdColumn(int column)
   	{
   	this.thresholdColumn = column;
   	}

   /**
    * Returns the column used to drive threshold data display
    * color/severity
    *
    * @return the column to use for the threshold processing
    */
   public int getThresholdColumn()
   	{
   	return thresholdColumn;
   	}

   /**
    * This method is an extension to the base extension in TableAdapter.
    * It simply returns the minimum width of a PredicateCellComposite.
    * 
    * @return the minimum acceptable size for cells in this table
    */
   public int getMinimumCellWidth()
      {
      // The width is measured from a fresh PredicateCellComposite on each call.
      PredicateCellComposite composite = new PredicateCellComposite();
      return composite.getMinimumSize().width;
      }

   /**
    * Utility function to add the number of rows specified in the <code>nRows
    * </code> argument to the argument <code>PBasedTable</code>; each new
    * row is filled with empty strings.
    *
    * @param table   The PBasedTable to work with
    * @param nRows   The number of rows to add
    */
   void addRows(PBasedTable table,
                int nRows)
      {
      int nCols = table.getColumnCount();
      for (int i = 0; i < nRows; i++)
         {
         PBasedArray data = new PBasedArray();
         for (int j = 0; j < nCols; j++)
            {
            // New rows are filled with "" rather than null, so the toString checks elsewhere work
            // on them.
            data.add((Object)new String(""));
            }
         table.add(data);
         }
      }

   /**
    * Utility function to add a visability filter row to the table model.
    *
    * @param table      The model to be loaded
    * @param modList    The object holding the panel state and the visible
    *                   columns
    */
   public void addVisabilityRow(PBasedTable table,
                                MutablePBased modList)
      {

      // ************************************************************* 

      Function tracer = unit.entry(entryOf.Public,
                            "addVisabilityRow");

      // ************************************************************* 
      String columnTypes[] = null;
      ObjectArray properties = null;

      //
      // Get the properties object from within the modList.
      //
      MutablePBased pbProps = (MutablePBased)modList.getProperty("-4050");
      
      if (pbProps != null)
         {
         String[] columnIDs = (String[])pbProps.getProperty("-4057");

         if (columnIDs != null)
            {
            properties = new ObjectArray(columnIDs);
            }
         columnTypes = (String[])pbProps.getProperty("-17500");
         }
      Array visableColumns = (Array)modList.getProperty("-16003");
      Array states = new Array();
      FilterState filterState;
      Enumeration rowData;
      boolean rightType;
      int index = -1;
      int nCols = table.getColumnCount();
      for (int i = 0; i < nCols; i++)
         {
         boolean boolVal = false;
         rightType = true;
         PBased col = (PBased)table.getColumn(i);
         String id = (String)col.getProperty("-1020");
         // Saved column ids ("-4057") take precedence over the visible-column list ("-16003").
         // With neither available, every column starts out checked.
         if (properties != null)
            {
            rowData = properties.elements();
            //
            // A column is checked only when it is listed in the
            // saved column ids.
            //
            while (!boolVal && rowData.hasMoreElements())
               {
               if ( ((String)rowData.nextElement()).equals(
                    id) )
                  {
                  if (tracer.isTracing(classOf.Detail) )
                     {
                     tracer.print("Added to visibility array column = " +
                                  id);
                     }
                  boolVal = true;
                  }
               // rightType is computed only inside the loop. With an empty id list it stays true,
               // and the last evaluation wins because it does not depend on the element.
               rightType = ((Attribute)col).isSupportedType(
                  columnTypes);
               }
            }
         else if (visableColumns != null) 
   	       {
   	       rowData = visableColumns.elements();
   	       String curCol = null;
   	       while (!boolVal && rowData.hasMoreElements()) 
   	          {
   	          curCol = (String)rowData.nextElement();
   	          // Visible-column entries may be written as "name(id)". Only the text between the
   	          // first '(' and the first ')' is compared. For example, "Disk(D1)" matches the id
   	          // "D1". An entry with '(' but no ')' throws.
   	          if (curCol.indexOf("(") > -1)
   	          	{
   	          	curCol = curCol.substring(curCol.indexOf("(") + 1, curCol.indexOf(")") );
   	          	}
   	          if (curCol.equals(id) )
   	             {
   	             boolVal = true;
   	             }
   	          else
   	             {
   	             boolVal = false;
   	             }
   	          }
   	       }
         else
            {
            boolVal = true;
            }
         
         // A column of an unsupported type is never shown as checked, whatever the saved state.
         filterState = new FilterState(boolVal & rightType,
                                       rightType);
         states.add(filterState);
         }
      // The visibility row is pushed to the front, so it becomes row 0. The rest of the class
      // relies on that position in filter mode.
      table.pushFront(states);

      // ************************************************************* 
      tracer.exit();
      // ************************************************************* 

      }

   /**
    * Sets whether attributes are currently being added; while they are,
    * newly prepared filter columns are shown as selected.
    *
    * @param value   true while attributes are being added
    */
   public void addAttInProgress(boolean value)
      {

      // ************************************************************* 

      Function tracer = unit.entry(entryOf.Public,
                            "addAttInProgress");

      // ************************************************************* 

      isAddAttInProgress = value;

      // ************************************************************* 

      tracer.exit();

      // ************************************************************* 

      }

   /**
    * Determine whether the argument table can stop editing and be committed
    * back to the model.
    *
    * @param table      The table (editor) to check
    *
    * @return true   if no row holds cells marked for deletion
    */
   boolean readyToCommit(JTable table)
      {
      // ************************************************************* 
      Function tracer = unit.entry(entryOf.Public,
                                   "readyToCommit(JTable)");
      // ************************************************************* 
      boolean returnVal = true;
      if (table.getModel() instanceof TableModelAdapter)
         {
         TableModelAdapter model = (TableModelAdapter)table.getModel();
         Array markedCell = null;
         int delColIdx = 0;
         int nRows = model.getRowCount();
         for (int i = 0; i < nRows; i++)
            {
            Sequence myRow = model.getRow(i);
  
            if (myRow instanceof PBased)
               {
               // Property "-1030" on a row holds marked cells as Pairs whose first element is a
               // column id. Any non-empty list blocks the commit.
               markedCell = (Array)((PBased)myRow).getProperty("-1030");
               if ( (markedCell != null) &&
                    (markedCell.size() > 0) )
                  {
                  returnVal = false;
                  delColIdx = model.getColumnIDIndex(
                      ((Pair)markedCell.front()).first);
                  // The open editor is cancelled only when the marked column still exists. The
                  // commit is refused in either case.
                  if (delColIdx >= 0)
                     {
                     if (table.isEditing())
                        {
                        table.getCellEditor().cancelCellEditing();
                        }
                     break;
                     }
                  }
               }
            }
         }
      
      // ************************************************************* 
      tracer.exitFunction(returnVal);

      // ************************************************************* 
      return returnVal;
      }

   /**
    * This method is part of the Adaptation framework; it supports the act
    * of converting the argument PBased object into the Adapter's GUI
    * representation.
    */
   public void updateComponentFromModel(PBasedModel model)
      {
      // ************************************************************* 
      Function tracer = unit.entry(entryOf.Public,
                                   "updateComponentFromModel(PBasedModel)");
      // ************************************************************* 
      if (model != null)
         {
         boolean isEditable = true;
         PBasedModel masterModel = getModel();
         if (masterModel != null)
            {
            Boolean editableFlag = (Boolean)masterModel.getProperty("-1036");
            if (editableFlag != null)
               {
               isEditable = editableFlag.booleanValue();
               }
            }
         this.setEditable(isEditable);
         PBasedTable pbtable = null;
         try
            {
            pbtable = (PBasedTable)model;
            //
            // Set up the model called for the component(table)
            //
            TableModelAdapter adapter = new TableModelAdapter(pbtable);
            adapter.setEditable(isEditable);
            EditAdapter editAdapter = (EditAdapter)getEditAdapter(getAppContext());
            MutablePBased editState = editAdapter.getEditState();
            Array moveInfo = null;
            if (editState != null)
               {
               PBased panelState = (PBased)editState.getProperty("-4050");
               if (panelState != null)
                  {
                  moveInfo = (Array)panelState.getProperty("-4059B");
                  }
               }
            //
            // Now adjust the column widths.
            //
            Object obj = this.getComponent();
            if (obj instanceof JTable)
               {
               JTable table = (JTable)obj;
               table.setModel(adapter);
               adapter.getRowCount();
               //
               // Get the TableColumnModel; this gives up the columns;
               // anything there should be removed.
               //
               TableColumnModel colModel = table.getColumnModel();
               if (colModel != null)
                  {
                  int idx = 0;
                  // validAttributes is static and shared by every instance. It is rebuilt here
                  // from this table's Attribute columns, so the last table updated wins.
                  validAttributes.setColumns(null);

                  //
                  // Remove all of the columns from the TableColumnModel
                  // before adding the ones from the adapter.
                  //
                  int cntCol = colModel.getColumnCount();
                  if (cntCol > 0)
                     {
                     // Columns are removed from the end so that the remaining indexes stay valid
                     // during removal.
                     for (int i = cntCol - 1; i >= 0; i--)
                        {
                        colModel.removeColumn(colModel.getColumn(i));
                        }
                     }
                  
                  Enumeration cols = adapter.getColumnElements();
                  if (cols != null)
                     {
                     while (cols.hasMoreElements())
                        {
                        PBased col = (PBased)cols.nextElement();
                        TableColumn column = new TableColumn(idx);
                        colModel.addColumn(column);
                        this.prepColumn(table,
                                        idx,
                                        column,
                                        col,
                                        isEditable);
                        if (col instanceof Attribute)
                           {
                           validAttributes.addColumn(col);
                           }
                        idx++;
                        }
                     }

                  // Do the moving
                  if ( (moveInfo != null) &&
                       (moveInfo.size() > 0) )
                     {
                     TableColumnModel colModelNew = table.getColumnModel();
                     int nColVals = moveInfo.size();
                     int baseIndex = 0;
                     // In threshold mode, restored column positions are shifted past the threshold
                     // column, which stays at the front.
                     if (isThreshold)
                        {
                        //pad out for the "current state" column
                        baseIndex = thresholdColumn + 1;
                        }
                     for (int i = 0; i < nColVals; i++)
                        {
                        String colID = (String)moveInfo.at(i);
                        try
                           {
                           // getColumnIndex throws for an unknown id. Ids no longer in the table
                           // are skipped silently.
                           int colIndex = colModelNew.getColumnIndex(colID);
                           if (colIndex >= 0)
                              {
                              columnHasMoved = true;
                              // Saved ids are moved in list order to positions 0, 1, 2 and so on
                              // from the base. This restores the saved order for the listed
                              // columns.
                              colModelNew.moveColumn(colIndex, i + baseIndex);
                              }
                           }
                        catch (Exception e)
                           {
                           // do nothing
                           }
                        }
                     }

                  //
                  // Sort the valid attributes collected above.
                  //
                  sortValidAttributes();
                  // The columns are resized only after all columns have been added and moved, so
                  // the widths match their final positions.
                  this.resizeColumns(table, 0, -1, 0, -1);
                  table.invalidate();
                  table.validate();
                  table.repaint();
                  }
               obj = null;
               }
            else
               {
               if (tracer.isTracing(classOf.Error) )
                  {
                  tracer.print("obj is not an instance of JTable ... " + obj);
                  }
               }
            }
         catch (Exception e)
            {
            if (tracer.isTracing(classOf.Error))
               {
               tracer.print("EXCEPTION: Exception --> Unable to update FilterTable from model - exception: " + e);
               tracer.print("--------- Exception Stack Trace ---------------");
               tracer.print(e, true);
               }
            }
         }

      // ************************************************************* 
      tracer.exit();
      // ************************************************************* 
      }
   /**
    * Utility class implementing the Predicate interface to support Sorting of
    * attributes
    */
   class AttributeLessCollator implements BinaryPredicate
      {
      private Collator collator;
      /**
       * Constructs an AttributeLessCollator object.
       * 
       * @param collator   The Collator object to use for the sort
       */
      public AttributeLessCollator(Collator collator)
         {
         this.collator = collator;
         }
      /**
       * Compares the two Attribute objects and returns an indicator of
       * whether the first is <b>less</b> than the second.
       * 
       * @param obj1  One of the Attribute objects to compare
       * @param obj2  The other Attribute object to use in the comparison
       * 
       * @return   true if obj1 < obj2; false otherwise
       */
      public boolean execute(Object obj1,
                             Object obj2)
         {
         
         // Attributes are sorted by "-16009" followed by "-16000". A null property becomes the
         // text "null" in the key. A primary-strength collator ignores case and accents.
         String str1 = (String)((Attribute)obj1).getProperty("-16009") + 
         (String)((Attribute)obj1).getProperty("-16000");
         String str2 = (String)((Attribute)obj2).getProperty("-16009") +
            (String)((Attribute)obj2).getProperty("-16000");
         return (collator.compare(str1, str2) < 0);
         }
      }
   /**
    * Sorts the valid attributes with a primary strength collator.
    */
   protected void sortValidAttributes()
      {
      // ************************************************************* 

      Function tracer = unit.entry(entryOf.Private,
                            "sortValidAttriubtes");

      // ************************************************************* 
      if ( (validAttributes != null) &&
           (validAttributes.getColumnCount() > 0) )
         {
         Collator collator = Collator.getInstance();
         collator.setStrength(Collator.PRIMARY);
         Array sortArray = new Array();
         Enumeration elems = validAttributes.columnElements();
         while (elems.hasMoreElements() )
            {
            sortArray.pushBack(elems.nextElement());
            }
         Sorting.sort(sortArray,
                      new AttributeLessCollator(collator));

         //
         // Do a straight, sorted add for the Attributes
         //
         Attribute col = null;
         elems = sortArray.elements();
         // The shared table is cleared and refilled in sorted order.
         validAttributes.setColumns(null);
         while (elems.hasMoreElements() )
            {
            col = (Attribute)elems.nextElement();
            validAttributes.addColumn(col);
            col = null;
            }
         elems = null;
         sortArray = null;
         collator = null;
         }
      // ************************************************************* 
      tracer.exit();

      // ************************************************************* 

      }

   /**
    * Utility function to flesh out column settings; it is a convenience
    * routine when not passing in the table cell editor is desired.
    *
    * @param table      The display object holding the argument table
    * @param columnNum  The logical column number corresponding to the column
    * @param column     The TableColumn the setting applies to
    * @param value      The value to set on the column in the internal model
    * @param editable   Is the display table editable?
    */
   private void prepColumn(JTable      table,
                           int         columnNum,
                           TableColumn column,
                           PBased      value,
                           boolean     editable)
      {
      // ************************************************************* 

      Function tracer = unit.entry(entryOf.Private,
                            "prepColumn(JTable,int,TableColumn,"+
                            "PBased,boolean");

      // ************************************************************* 
      this.prepColumn(table, columnNum, column, value, null, null, editable);

      // ************************************************************* 
      tracer.exit();

      // ************************************************************* 

      }

   /**
    * Utility function to flesh out column settings; it is a convenience
    * routine when not passing in the table cell editor is desired.
    *
    * @param table      The display object holding the argument table
    * @param columnNum  The logical column number corresponding to the column
    * @param column     The TableColumn the setting applies to
    * @param value      The value to set on the column in the internal model
    * @param renderer   A customized renderer to use for the column
    * @param editable   Is the display table editable?
    */
   protected void prepColumn(JTable      table,
                             int         columnNum,
                             TableColumn column,
                             PBased      value,
                             PredicateCellRenderer renderer,
                             boolean     editable)
      {
      // ************************************************************* 

      Function tracer = unit.entry(entryOf.Private,
                                  "prepColumn(JTable,int,TableColumn,"+
                                  "PBased,PredicateCellRenderer,boolean");

      // ************************************************************* 
      this.prepColumn(table, columnNum, column, value, null, renderer, editable);

      // ************************************************************* 
      tracer.exit();

      // ************************************************************* 

      }

   /**
    * Utility function to flesh out column settings
    *
    * @param table      The display object holding the argument table
    * @param columnNum  The logical column number corresponding to the column
    * @param column     The TableColumn the setting applies to
    * @param value      The value to set on the column in the internal model
    * @param editorUsed The cell editor to use for the column, or null to
    *                    create a new one
    * @param renderer   A customized renderer to use for the column
    * @param editable   Is the display table editable?
    */
   protected void prepColumn(JTable                table,
                             int                   columnNum,
                             TableColumn           column,
                             PBased                value,
                             PredicateCellEditor   editorUsed,
                             PredicateCellRenderer renderer,
                             boolean               editable)
      {
      // ************************************************************* 

      Function tracer = unit.entry(entryOf.Public,
                                  "prepColumn(JTable,int,TableColumn,"+
                                  "PBased,PredicateCellEditor,"+
                                  "PredicateCellRenderer,boolean");

      // ************************************************************* 
      if (columnChange == null)
         {
         // One ColumnSizeListener is created lazily and shared by every column. It is bound to the
         // table of the first prepColumn call.
         columnChange = new ColumnSizeListener(table);
         }
      column.addPropertyChangeListener(columnChange);
      PredicateCellEditor tce = null;
      if (renderer == null)
         {
         renderer = new PredicateCellRenderer(table);
         }
      renderer.setIsFilter(isFilter);
      renderer.setIsThreshold(isThreshold);
      column.setCellRenderer(renderer);
      int alignment = adjustColumnHeading(table,
                                          column,
                                          value);
      //
      // Attribute columns get a formatter and, when editable, an editor;
      // other columns are set up by setUpColumn.
      //
      if (value instanceof Attribute)
         {
         Attribute attrib = (Attribute)value;
         renderer.setFormatter(attrib);
         if (editable)
            {
            if (editorUsed != null)
               {
               tce = editorUsed;
               }
            else
               {
               tce = new PredicateCellEditor(this,
                                             table,
                                             attrib,
                                             isSituation,
                                             isQuery);
               }
            // A supplied editor gets the filter flag and alignment like a new one. It is also
            // registered with this listener again on each call.
            tce.setIsFilter(isFilter);
            tce.setHorizontalAlignment(alignment);
            column.setCellEditor(tce);
            tce.addCellEditorListener(this);
            }
         // While attributes are being added in filter mode, the new column is shown as checked.
         // Row 0 must already hold the visibility row.
         if (isFilter && isAddAttInProgress)
            {
            table.setValueAt(new FilterState(true, true), 0, columnNum);
            }
         if ( (supportsColumnFunctions() ||
               isAttributeRangesAware()) )
            {
            adornColumnHeader(table, columnNum);
            }
         renderer.setHorizontalAlignment(alignment);
         }
      else 
         {
         this.setUpColumn(table, column, columnNum);
         }

      // ************************************************************* 
      tracer.exit();

      // ************************************************************* 

      }

   /**
    * Extension to the base class routine designed to handle
    * columns added during runtime processing of a data object.  Simply
    * calls the other prepColumn routine after introspecting the state of the
    * model.
    *
    * @param table      The display object holding the argument table
    * @param columnNum  The logical column number corresponding to the column
    * @param column     The TableColumn the setting applies to
    * @param value      The value to set on the column
    */
   protected void columnAdded(JTable      table,
                              int         columnNum,
                              TableColumn column,
                              PBased      value)
      {
      boolean isEditable = true;
      PBasedModel masterModel = getModel();
      if (masterModel != null)
         {
         Boolean editableFlag = (Boolean)masterModel.getProperty("-1036");
         if (editableFlag != null)
            {
            isEditable = editableFlag.booleanValue();
            }
         }
      this.prepColumn(table, columnNum, column, value, isEditable);
      }

   /**
    * Validates all editors on the table; sub-classes should extend this method
    * to establish the validity of individual editors.
    * 
    * @throws candle.fw.model.InvalidObjException    if validation fails
    */
   public void validate() throws InvalidObjException
      {
      
      // ************************************************************* 

      Function tracer = unit.entry(entryOf.Public,
                                   "validate()");

      // ************************************************************* 
      Object obj = this.getComponent();
      if ( (obj != null) && (obj instanceof JTable) )
         {
         JTable table = (JTable)obj;
         Object value = null;
         int curRow = -1, curCol = -1;
         JTable mainTable = getMainTable();
         JTable lockTable = getLockedTable();
         if ( (mainTable != null && mainTable.isEditing() ) || 
               (lockTable != null && lockTable.isEditing() ) )
            {
            TableCellEditor tce = table.getCellEditor();
            curRow = table.getEditingRow();
            curCol = table.getEditingColumn();
            // The editing row and column are captured before editing is stopped, because stopping
            // clears them.
            this.stopCellEditing();
            if (tce instanceof PredicateCellEditor)
               {
               PredicateCellEditor pce = (PredicateCellEditor)tce;
               try
                  {
                  // The editor's value is written back only if the cell validates. Exceptions from
                  // validation are printed and leave the cell unchanged.
                  if (pce.validateCell() )
                     {
                     value = pce.getCellEditorValue();
                     }
                  }
               catch (Exception e)
                  {
                  e.printStackTrace();
                  }
               }
            else if (tce instanceof ThresholdEditAdapter)
               {
               value = tce.getCellEditorValue();
               }
            if (value != null)
               {
               table.setValueAt(value, curRow, curCol);
               }
            }
         // Even after a successful write-back, the table must have no marked cells to pass
         // validation.
         if (!this.readyToCommit(table))
            {
            throw new InvalidObjException(this);
            }
         }

      // ************************************************************* 
      tracer.exit();

      // ************************************************************* 

      }

   /**
    * This method is an action which is typically connected to a validate
    * call being triggered for the Adapter in some manner.  It simply sets
    * the "proposed" changes on the UI into the editAdapter's EditState
    * object.
    */
   public void updateStateFromComponent()
      {
      // ************************************************************* 
      Function tracer = unit.entry(entryOf.Public,
                                   "updateStateFromComponent()");
      // ************************************************************* 
      EditAdapter editAdapter = (EditAdapter)getEditAdapter(getAppContext());
      if (editAdapter != null)
         {
         PBasedTable model = (PBasedTable)getModel();
         JTable table = null;
         Object obj = this.getComponent();
         if (obj instanceof JTable)
            {
            table = (JTable)obj;
            }
         if ( (model instanceof PBasedTable) &&
              (table != null) )
            {
            TableModelAdapter tableModel = (TableModelAdapter)table.getModel();
            int nCols = table.getColumnCount();
            MutablePBased editState = editAdapter.getEditState();
            Array names = new Array();
            Array namesOrdered = new Array();
            FilterState fState = null;
            PBased   col = null;
            Object objValue = null;
            Object colID = null;
            String[] namesArray = null;
            int q = 0;
            for (int i = 0; i < nCols; i++)
               {
               // Row 0 holds the FilterState cells. Only columns whose state is true are
               // collected, in view order. The column is mapped back to the model index to find
               // its id.
               objValue = table.getValueAt(0, i);
               if (objValue instanceof FilterState)
                  {
                  fState = (FilterState)objValue;
                  col = (PBased)model.getColumn(table.convertColumnIndexToModel(i));
                  colID = col.getProperty("-1020");
                  if (fState != null && fState.booleanValue() )
                     {
                     names.add(colID);
                     namesOrdered.pushBack(colID);
                     q++;
                     }
                  }
               }
            //
            // Put the result into the edit table state
            //
            namesArray = new String[q];
            for (int i = 0; i < q; i++)
               {
               namesArray[i] = (String)names.at(i);
               }
            MutablePBased panelState = (MutablePBased)
               editState.getProperty("-4050");
            boolean addPanelState = true;
            if (panelState == null)
               {
               panelState = new PropertySet();
               editState.putProperty("-4050",
                                     panelState);
               }
            else
               {
               String[] compareArray = (String[])panelState.getProperty("-4057");
               Array compareVec = (Array)panelState.getProperty("-4059B",
                  new Array() );
               // The ordered column ids stored in "-4059B" are compared with the current ordered
               // ids. An equal-length, element-wise match means nothing changed, so the panel
               // state is left alone.
               int n = compareVec.size();
               int m = namesOrdered.size();
               boolean orderChanged = false;
               if ( (n > 0) &&
                    (n == m) )
                  {
                  addPanelState = false;
                  for (int i = 0; i < n; i++)
                     {
                     if (!compareVec.at(i).equals(namesOrdered.at(i) ) )
                        {
                        orderChanged = true;
                        addPanelState = true;
                        break;
                        }
                     }
                  }
                  // This block needs orderChanged true with addPanelState false. The loop above
                  // always sets both together, so this block never runs as written.
                  if (orderChanged && !addPanelState && (compareArray != null))
                     {
                     // start out assuming we need to add a new state
                     addPanelState = true;
                     if (namesArray.length == compareArray.length)
                        {
                        boolean foundIt = false;
                        for (int i = 0; i < namesArray.length; i++)
                           {
                           foundIt = false;
                           for (int j = 0; j < namesArray.length; j++)
                              {
                              if (namesArray[i].equals(compareArray[j]) )
                                 {
                                 foundIt = true;
                                 addPanelState = false;
                                 break;
                                 }
                              }
                           if (!foundIt)
                              {
                              break;
                              }
                           }
                        }
                     }
               }
            // The id list "-4057" and its ordered form "-4059B" are written together, so they
            // always describe the same selection.
            if (addPanelState )
               {
               panelState.putProperty("-4057",
                                      namesArray);
               panelState.putProperty("-4059B",
                                      namesOrdered);
               }
            // Add the expressionDefinition to the editState
            //
            ExpressionDefinition expDef = new ExpressionDefinition(
               "FilterExpression" );
            boolean isValid = false;
            try
               {
               // The harvest starts at row 1 because row 0 holds the FilterState visibility row.
               isValid = this.buildExpressionDefinition(expDef, 1, 0);
               }
            catch (InvalidObjException ioe)
               {
               if (tracer.isTracing(classOf.Error) )
                  {
                  tracer.print("Exception: " + ioe.toString() );
                  }
               }
            // The panel state is fetched again, because it may have been created above. The
            // "-4051" expression is set only for a valid definition and removed otherwise, so no
            // stale expression is left.
            panelState = (MutablePBased)editState.getProperty("-4050");
            if (panelState != null)
               {
               if (!isValid)
                  {
                  panelState.removeProperty("-4051");
                  }
               else
                  {
                  panelState.putProperty("-4051",
                     expDef);
                  }
               }
            else if (isValid)
               {
               panelState = new PropertySet();
               panelState.putProperty("-4051",
                  expDef);
               editState.putProperty("-4050",
                                     panelState);
               }
            //
            // When the panel state holds a "-4059F" property set, move the
            // client adapter into a context of its own and have it pull
            // all of the data.
            //
            if ( (panelState != null) &&
                 ( ((PropertySet)panelState.getProperty("-4059F")) != null) )
               {
               Adapter clientAdapter = editAdapter.getClientAdapter();
               if (clientAdapter != null)
                  {
                  spawnNewContext(clientAdapter);
                  PBasedRequest request = clientAdapter.getContext().getModelRequest();
                  if (request != null)
                     {
                     request.reset();
                     request.setPullSize(Integer.MAX_VALUE - 1);
                     request.setDataBackward(false);
                     request.setDataForward(false);
                     }
                  editState.putProperty("-2508",
                     new Integer(Integer.MAX_VALUE - 1) );
                  }
               }
            }
         }

      // ************************************************************* 
      tracer.exit();
      // ************************************************************* 
      }

   /**
    * Utility method which creates a new Context for the argument Adapter
    * and moves the adapter into the new Context.
    *
    * @param adapter Adapter to move into a new Context
    */
   private void spawnNewContext(Adapter adapter)
      {
      // ************************************************************* 
      Function tracer = unit.entry(entryOf.Public,
                            "spawnNewContext()");
      // ************************************************************* 
      CNPAppContext ctxt = adapter.getAppContext();
      if (ctxt == null)
         {
         if (tracer.isTracing(classOf.Detail) )
            {
            tracer.print("Error:  Input Adapter " + adapter.adapterID + " not bound to CNPAppContext");
            }
         }
      else
         {
         if (tracer.isTracing(classOf.Detail) )
            {
            tracer.print("Adapter " + adapter.adapterID + " bound to CNP Window " + ctxt.getWindowName() );
            }
         }

      Context source = adapter.getContext();
      // The adapter is moved only when its context is shared with other adapters. A sole adapter
      // keeps its context, since moving it would leave the source empty.
      if ( (source != null) &&
           (source.getAdapterListSize() > 1) )
         {
         PBasedRequest sourceRequest = source.getModelRequest();
         if (sourceRequest != null)
            {
            ContextGroup group = source.getContextGroup();
            if (group == null)
               {
               // A context without a group cannot host a new sibling context, so this stops with
               // an exception rather than leaving the adapter detached.
               throw new NullPointerException("getContextGroup() "+
                                              "returned null");
               }
            // The adapter is removed from the source before the new context is built around it.
            // The new context reuses the source's model request and its overriding properties.
            source.removeAdapter(adapter);
            if ( (ctxt != null) &&
                 (ctxt != null) )
               {
               ctxt.bindObject(adapter);
               }
            Context dest = new Context(group,
                                       adapter,
                                       sourceRequest);
            dest.setOverridingProperties(source.getOverridingProperties());
            ctxt = dest.getAppContext();
            if (ctxt == null)
               {
               if (tracer.isTracing(classOf.Detail) )
                  {
                  tracer.print("Context " + dest.instanceID + " not bound to CNPAppContext");
                  }
               }
            else
               {
               if (tracer.isTracing(classOf.Detail) )
                  {
                  tracer.print("Context " + dest.instanceID + " bound to " + ctxt.getWindowName() );
                  }
               }
            adapter.setContext(dest);
            }
         }
      }

   /**
    * This method implements the CellEditorListener interface routine
    * to support action when changes to the value stored in a cell
    * editor occurs.
    * 
    * @param evt The event which triggered the call
    */
   public void editingStopped(ChangeEvent evt)
      {
      //
      // Resize the edited column once the edit has been applied
      //
      final JTable table = (JTable)this.getComponent();
      // The column is read now, while the JTable still reports an editing column. The resize is
      // deferred so it runs after Swing has applied the edited value.
      final int col = table.getEditingColumn();
      SwingUtilities.invokeLater(new Runnable()
         {
         public void run()
            {
            try
               {
               resizeColumns(table, 0, -1, col, col);
               table.invalidate();
               table.validate();
               table.repaint();
               }
            catch (Exception e)
               {
               }
            }
         }
      );
      }

   /**
    * This method implements the CellEditorListener interface routine
    * to support action when editing is canceled; it does nothing.
    * 
    * @param evt The event which triggered the call
    */
   public void editingCanceled(ChangeEvent evt)
      {
      }

   /**
    * Hook to set up a column whose value is not an Attribute
    *
    * @param table      The table to operate on
    * @param colnm      The TableColumn to set up
    * @param colIndex   The index of the column to process
    */
   protected void setUpColumn(JTable table, TableColumn colnm, int colIndex)
   	{
   	//
   	// Do nothing; overridden by some of the sub-classes
   	//
    }

   /**
    * Checks the "current" table to see if any cell other than the argument
    * row and column contains a function which requires the entire column
    * to be operated on.
    *
    * @param row The row to "consider" as the source for the function
    * @param col The column to "consider" as the source for the function
    *
    * @return true   if there columns across the table are "involved" in one
    *                of <code>Function</code>s <code>containsColumn</code>
    *                actions
    */
   public boolean hasColumnFunctions(int row, int col)
      {
      //
      // No function names are excluded here.
      //
      return hasColumnFunctions(null, row, col);
      }
   /**
    * Checks the "current" table to see if any cell other than the argument
    * row and column contains a function which requires the entire column
    * to be operated on.
    *
    * @param excludedColumns the names of functions to ignore, or null
    * @param row    The row to "consider" as the source for the function
    * @param col    The column to "consider" as the source for the function
    *
    * @return true   if there columns across the table are "involved" in one
    *                of <code>Function</code>s <code>containsColumn</code>
    *                actions
    */
   public boolean hasColumnFunctions(Array excludedColumns, int row, int col)
      {
      
      // ************************************************************* 
      Function tracer = unit.entry(entryOf.Public,
                                   "hasColumnFunctions()");
      // ************************************************************* 
      boolean columnFuncRes = false;
      JTable table = (JTable)this.getComponent();
      TableModelAdapter tableModel = (TableModelAdapter)table.getModel();
      PBasedTable pbModel = tableModel.getTable();

      int nrows = pbModel.getRowCount();
      int ncols = pbModel.getColumnCount();
      Object obj = null;
      String str;
      for (int j = 0; j < nrows; j++)
         {
         for (int i = 0; i < ncols; i++)
            {
            // Only the argument cell is skipped. Every other non-blank predicate in the model, in
            // every row, is checked.
            if ( (i != col) || (j != row) )
               {
			   obj = pbModel.getCell(j, i);
			   if (obj instanceof ExpressionPredicate)
		         {
		         ExpressionPredicate qp = (ExpressionPredicate)obj;
		         str = qp.rawValue();
		         
		         if ( (str != null) && (str.trim().length() > 0) )
		            {
		            if (containsColumnFunction(qp, excludedColumns))
		               {
		               columnFuncRes = true;
		               
		               // ************************************************************* 
		               tracer.exitFunction(columnFuncRes);
		               // ************************************************************* 
		               
		               return columnFuncRes;
		               }
		            }
		         }
            	}
            }
         }

      // ************************************************************* 
      tracer.exitFunction(columnFuncRes);
      // ************************************************************* 
      return columnFuncRes;
      }

   /**
    * Counts the rows of the table model which hold at least one non-blank
    * cell.
    *
    * @return the number of such rows
    */
   public int numberNonTrivialRows()
      {
      // ************************************************************* 
      Function tracer = unit.entry(entryOf.Public,
                                   "numberNonTrivialRows()");
      // ************************************************************* 
      int numNonTrivial = 0;
      JTable table = (JTable)this.getComponent();
      TableModelAdapter tableModel = (TableModelAdapter)table.getModel();
      PBasedTable pbModel = tableModel.getTable();

      int nrows = pbModel.getRowCount();
      int ncols = pbModel.getColumnCount();
      Object obj = null;
      boolean lineHasNonTrivial;
      for (int j = 0; j < nrows; j++)
         {
         lineHasNonTrivial = false;
         // A row counts once, at its first non-blank cell. A cell is blank when it is null or its
         // text trims to empty.
         for (int i = 0; i < ncols; i++)
            {
            obj = pbModel.getCell(j, i);
            if ( (obj != null) &&
                 (obj.toString().trim().length() > 0) )
               {
               lineHasNonTrivial = true;
               }
            if (lineHasNonTrivial)
               {
               numNonTrivial++;
               break;
               }
            }
         }
      // ************************************************************* 
      tracer.exitFunction(numNonTrivial);
      // ************************************************************* 
      return numNonTrivial;
      }

   /**
    * Internal method which tests the argument predicate to determine if there
    * is at least one of <code>Function</code>s <code>containsColumn()</code>
    * actions in the set.
    *
    * @param map The Predicate to test
    * @param excludePredicates The names of functions to ignore, or null
    *
    * @return true if there is at least one of <code>Function</code>s
    *              <code>containsColumn</code> actions in the set
    * @return false otherwise
    */
   private boolean containsColumnFunction(ExpressionPredicate map,
                                          Array excludePredicates)
      {
      
      // ************************************************************* 
      Function tracer = unit.entry(entryOf.Public,
                                   "containsColumnFunction(ExpressionPredicate)");
      // ************************************************************* 
      String funcStr = map.function();
      
      FunctorMgr funcMgr = FunctorMgr.getManager();
      
      Functor func = funcMgr.getFunctor(funcStr);
      
      boolean returnVal = false;
      boolean excluded = false;
      if (func != null)
      	{
         if (excludePredicates != null)
            {
            //
            // Don't test the argument predicates array
            //
            String name = func.getName();
            Enumeration preds = excludePredicates.elements();
            while (!excluded && preds.hasMoreElements() )
               {
               if (name.equals( (String)preds.nextElement() ) )
                  {
                  excluded = true;
                  }
               }
            }
      	// An excluded function is not tested itself, but its sub-predicates still are.
      	if (!excluded)
            {
            returnVal = func.isColumnFunction();
         	}
      	}

      // If this predicate's own function does not count, its sub-predicates are searched depth
      // first. The search stops at the first match.
      if (!returnVal && map.isComplex())
         {
         //
         // Test the sub-predicates until one of them matches.
         //
         Enumeration e = map.complexPredList().elements();
         boolean notDone = true;
         while ( (e.hasMoreElements()) && (notDone) )
            {
            ExpressionPredicate qp = (ExpressionPredicate)e.nextElement();
            notDone = !(returnVal = containsColumnFunction(qp, excludePredicates));
            }
         }

      // ************************************************************* 
      tracer.exitFunction(returnVal);
      // ************************************************************* 
      return returnVal;
      }

   /**
    * Checks the contents of the table to determine whether there is a single
    * table (by its internal designation) within the column heading(s)
    *
    * @return true   if all of the attributes reference the same table
    * @return false if the set of headings refer to different tables
    */
   public boolean hasSingleTable()
      {
      // ************************************************************* 
      Function tracer = unit.entry(entryOf.Public,
                                   "hasSingleTable()");
      // ************************************************************* 
      boolean matchesOne = true;
      String nextMatch = null;
      JTable table = (JTable)this.getComponent();
      TableModelAdapter tableModel = (TableModelAdapter)table.getModel();
      PBasedTable pbModel = tableModel.getTable();
      
      PBased curCol = null;

      int ncols = pbModel.getColumnCount();
      for (int i = 0; i < ncols; i++)
         {
         curCol = (PBased)pbModel.getColumn(i);
         //
         // SituationAttribute objects are not compared.
         //
         if ( (curCol instanceof Attribute) &&
              !(curCol instanceof SituationAttribute) )
            {
            String propVal = (String)((Attribute)curCol).getProperty(
               "-16002", "");
            // The first qualifying attribute sets the reference table ("-16002", default ""). With
            // no qualifying attribute the result is true.
            if (nextMatch == null)
               {
               nextMatch = propVal;
               }
            else if (!propVal.equals(nextMatch) )
               {
               matchesOne = false;
               break;
               }
            }
         }

      // ************************************************************* 
      tracer.exitFunction(matchesOne);
      // ************************************************************* 
      return matchesOne;
      }

   /**
    * Tests the first row, apart from the argument cell, to determine if it
    * contains a line one restricted function.
    *
    * @param row The row containing the function
    * @param col The column within the row which is to be tested
    *
    * @return true if there is at least one of <code>Function</code>s
    *              <code>isLineOneRestricted</code> actions in the set
    * @return false otherwise
    */
   public boolean hasLineOneRestrictedFunction(int row, int col)
      {
      
      // ************************************************************* 
      Function tracer = unit.entry(entryOf.Public,
                                   "hasLineOneRestrictedFunction()");
      // ************************************************************* 
      boolean returnVal = false;
      JTable table = (JTable)this.getComponent();
      TableModelAdapter tableModel = (TableModelAdapter)table.getModel();
      PBasedTable pbModel = tableModel.getTable();
      int ncols = pbModel.getColumnCount();
      String str = null, funcStr = null;
      ExpressionPredicate qp = null;
      Object obj = null;
      AbstractFunctor func = null;
      FunctorMgr fMan = FunctorMgr.getManager();
      //
      // Walk only the first row.
      //
      for (int j = 0; j < ncols; j++)
         {
         // Only row 0 is examined. The argument cell is skipped only when the argument row is 0.
         if ( (row != 0) || (j != col) )
            {
			   obj = pbModel.getCell(0, j);
			   if (obj instanceof ExpressionPredicate)
		         {
		         qp = (ExpressionPredicate)obj;
		         str = qp.rawValue();
		         if ( (str != null) && (str.trim().length() > 0) )
		            {
		            funcStr = qp.function();
		            // The functor is cast to AbstractFunctor, so every registered functor found
		            // here must extend it.
		            func = (AbstractFunctor)fMan.getFunctor(funcStr);
		            if ( (func != null) && (func.isLineOneRestricted()) )
		               {
		               returnVal = true;
		               break;
		            	}
		            }
		         }
            }
         }

      // ************************************************************* 
      tracer.exitFunction(returnVal);
      // ************************************************************* 
      return returnVal;
      }

   /**
    * Checks the contents of the table to determine whether a predicate uses
    * a function which is restricted to a single table
    *
    * @return true   if such a function is found; false otherwise
    */
   public boolean hasSingleTableRestrictedFunction()
      {
      // ************************************************************* 
      Function tracer = unit.entry(entryOf.Public,
                                   "hasSingleTableRestrictedFunction()");
      // ************************************************************* 
      boolean matchesOne = false;
      JTable table = (JTable)this.getComponent();
      TableModelAdapter tableModel = (TableModelAdapter)table.getModel();
      PBasedTable pbModel = tableModel.getTable();

      int ncols = pbModel.getColumnCount();
      int nrows = pbModel.getRowCount();
      Object obj = null;
      String str;
      int i, j;
      ExpressionPredicate qp = null;
      AbstractFunctor func = null;
      FunctorMgr fMan = FunctorMgr.getManager();
      String funcStr = null;
      for (i = 0; i < ncols; i++)
         {
         for (j = 0; j < nrows; j++)
            {
			   obj = pbModel.getCell(j, i);
			   if (obj instanceof ExpressionPredicate)
		         {
		         qp = (ExpressionPredicate)obj;
		         str = qp.rawValue();
		         if ( (str != null) &&
		              (str.trim().length() > 0) )
		            {
		            funcStr = qp.function();
		            func = (AbstractFunctor)fMan.getFunctor(funcStr);
		            if ( (func != null) &&
		                 (func.isSingleTableRestricted()) )
		               {
		               matchesOne = true;
		               break;
		            	}
		            }
		         }
            }
         if (matchesOne)
            {
            break;
            }
         }

      // ************************************************************* 
      tracer.exitFunction(matchesOne);
      // ************************************************************* 
      return matchesOne;
      }

   /**
    * Checks the "current" table to see if any predicate uses the argument
    * function.
    *
    * @param funcName  The function searched for in the table
    *
    * @return true   if the function is used in the table
    */
   public boolean hasFunction(String funcName)
      {
      
      // ************************************************************* 
      Function tracer = unit.entry(entryOf.Public,
                                   "hasFunction(String)");
      // ************************************************************* 
      boolean returnVal = false;
      JTable table = (JTable)this.getComponent();
      TableModelAdapter tableModel = (TableModelAdapter)table.getModel();
      PBasedTable pbModel = tableModel.getTable();

      int nrows = pbModel.getRowCount();
      int ncols = pbModel.getColumnCount();
      Object obj = null;
      String str;
      for (int j = 0; j < nrows; j++)
         {
         for (int i = 0; i < ncols; i++)
            {
            obj = pbModel.getCell(j, i);
            if (obj instanceof ExpressionPredicate)
               {
               ExpressionPredicate qp = (ExpressionPredicate)obj;
               str = qp.rawValue();
               if ( (str != null) && (str.trim().length() > 0) )
                  {
                  if (containsFunction(qp, funcName))
                     {
                     returnVal = true;
                     
                     // ************************************************************* 
                     tracer.exitFunction(returnVal);
                     // ************************************************************* 
                     
                     return returnVal;
                     }
                  }
               }
            }
         }

      // ************************************************************* 
      tracer.exitFunction(returnVal);
      // ************************************************************* 
      return returnVal;
      }

   /**
    * Internal method which walks the argument Predicate tree looking for
    * the argument function; if found, the routine returns true.
    *
    * @param map      The Predicate to work on
    * @param funcName The function searched for
    *
    * @return true if the function is used in the predicate
    * @return false otherwise
    */
   private boolean containsFunction(ExpressionPredicate map,
                                    String funcName)
      {
      
      // ************************************************************* 
      Function tracer = unit.entry(entryOf.Public,
                                   "containsFunction(ExpressionPredicate,String)");
      // ************************************************************* 
      String funcStr = map.function();
      boolean returnVal = false;
      if (funcStr != null)
         {
         returnVal = funcStr.equals(funcName);
      	}

      if (!returnVal && map.isComplex())
         {
         //
         // Test the sub-predicates until one of them matches.
         //
         Enumeration e = map.complexPredList().elements();
         boolean notDone = true;
         while ( (e.hasMoreElements()) && (notDone) )
            {
            ExpressionPredicate qp = (ExpressionPredicate)e.nextElement();
            notDone = !(returnVal = containsFunction(qp, funcName));
            }
         }

      // ************************************************************* 
      tracer.exitFunction(returnVal);
      // ************************************************************* 
      return returnVal;
      }

   /**
    * Routine which interrogates each cell in the argument table to
    * "harvest" a LogicArray representation for the Table.
    *
    * @param startRow      The row (0-relative) that the area to process
    *                      starts at.
    * @param startCol      The column (0-relative) that the area to process
    *                      starts at.
    *
    * @return   A new set of LogicArrays containing ExpressionGraphNodes
    *           which present the table data in XNF form.
    *
    * @throws InvalidObjException If the component is not a JTable
    */
   public Array convertTableToLogicArray(int startRow,
                                         int startCol)
      throws InvalidObjException
      {
      return convertTableToLogicArray(startRow, startCol, -1, -1);
      }

   /**
    * Routine which interrogates each cell in the argument table to
    * "harvest" a LogicArray representation for the Table.
    *
    * @param startRow      The row (0-relative) that the area to process
    *                      starts at.
    * @param startCol      The column (0-relative) that the area to process
    *                      starts at.
    * @param nRows         The number of rows to process.
    * @param nCols         The number of columns to process.
    *
    * @return   A new set of LogicArrays containing ExpressionGraphNodes
    *           which present the table data in XNF form.
    *
    * @throws InvalidObjException If the component is not a JTable
    */
   public Array convertTableToLogicArray(int startRow,
                                         int startCol,
                                         int nRows,
                                         int nCols)
      throws InvalidObjException
      {
     return convertTableToLogicArray(startRow, startCol, nRows, nCols, true);
     }
   /**
    * Harvests the LogicArray representation, reading the cells from the
    * table model when <code>generateColumns</code> is true and from the
    * JTable otherwise.
    */
   public Array convertTableToLogicArray(int startRow,
                                         int startCol,
                                         int nRows,
                                         int nCols,
                                         boolean generateColumns)
    throws InvalidObjException
   	{

      // ************************************************************* 
      Function tracer = unit.entry(entryOf.Public,
                                   "convertTableToLogicArray(int,int,int,int, boolean)");

      // ************************************************************* 
      Array expressionSet = new Array();
      // Stopping the editor first ensures that a pending edit is in the model before cells are
      // read.
      this.stopCellEditing();
      ExpressionPredicate predicate = null;

      Object obj = this.getComponent();
      if (obj instanceof JTable)
         {
         JTable table = (JTable)obj;

         //
         // Bring in the Model behind the JTable.
         //
         TableModelAdapter tableModel = (TableModelAdapter)table.getModel();
         PBasedTable pbModel = tableModel.getTable();

         Object objValue;
         //
         // Get the data for the "harvest"
         //
         if (nRows == -1)
            {
            // With generateColumns the bounds come from the PBasedTable, otherwise from the
            // JTable's view. The two can differ when the view hides or reorders columns.
            nRows = (generateColumns ? pbModel.getRowCount() : table.getRowCount()) - startRow;
            }
         if (nCols == -1)
            {
            nCols = (generateColumns ? pbModel.getColumnCount() :
                     table.getColumnCount()) - startCol;
            }
         int endRow = startRow + nRows;
         int endCol = startCol + nCols;
         boolean noData = true;
         Array tempLogicArray = null;
         Array logicArray = new Array();
         for (int j = startRow; j < endRow; j++)
            {
            boolean rowIsEmpty = true;
            tempLogicArray = new Array();
            for (int i = startCol; i < endCol; i++)
               {
               objValue = (generateColumns ? pbModel.getCell(j, i) :
                           table.getValueAt(j, i));
               tempLogicArray.pushBack(objValue);
               
             // objValue.toString() is called on every cell. A null cell from the model or the
             // JTable throws NullPointerException here rather than counting as empty.
             if (objValue.toString().length() > 0)
          		{
                  rowIsEmpty = false;
          		}
               }
              //
              // A row without any data is not harvested at all
              //
              if (!rowIsEmpty)
                 {
                 noData = false;
                 // Each harvested row is reordered so that "#table.xxx" cells naming the same
                 // table sit together before sorting. The row's own length is passed as the cell
                 // count.
                 logicArray.pushBack(sortArrayByTableName(
                    tempLogicArray, tempLogicArray.size()));
                 }
            }
         //
         // Only generate an expression if data exists!!
         //
         if (!noData)
            {
            // Rows are sorted by their concatenated text so that rows with equal leading cells
            // become neighbours. The node reuse below depends on that.
            Sorting.sort(logicArray,
                         new PredicateArrayLess());
            
            int nExpressions = logicArray.size();
            int nLogicalCols = 0;
            Array lastRow = null, currRow = null;
            for (int i = 0; i < nExpressions; i++)
               {
               currRow = (Array)logicArray.at(i);
               Array expressions = new Array();
               nLogicalCols = currRow.size();
               ExpressionGraphNode node = null;
               for (int j = 0; j < nLogicalCols; j++)
                  {
                  obj = currRow.at(j);
                  if (obj instanceof ExpressionPredicate)
                     {
                     predicate = (ExpressionPredicate)obj;
                     if (!predicate.isEmpty() )
                        {
                        node = new ExpressionGraphNode(
                           1,
                           predicate);
                        //
                        // Re-use the node from the previous row when it
                        // holds the same predicate.
                        //
                        if ( (lastRow != null) &&
                             (lastRow.size() > j) )
                           {
                           ExpressionGraphNode lastNode =
                              (ExpressionGraphNode)lastRow.at(j);
                           // Reuse needs the previous row's node at the same position to wrap an
                           // equal predicate. The rows were sorted just before this, so equal
                           // leading predicates end up in adjacent rows.
                           if ( ((ExpressionPredicate)lastNode.target()).equals(
                                 predicate) )
                              {
                              //
                              // Only re-use it when no row has an empty
                              // cell after this column.
                              //
                              boolean notEmpty = false;
                              for (int k = 0; k < nExpressions; k++)
                                 {
                                 Array rowTest = (Array)logicArray.at(k);
                                 for (int l = j + 1; l < nLogicalCols; l++)
                                    {
                                    if (rowTest.at(l).toString().trim().length() == 0)
                                       {
                                       notEmpty = true;
                                       break;
                                       }
                                    }
                                 if (notEmpty)
                                    {
                                    break;
                                    }
                                 }
                              if (!notEmpty)
                                 {
                                 node = lastNode;
                                 }
                              }
                           else
                              {
                              // On a mismatch the previous row is forgotten. No later column of
                              // the current row can then reuse a node, which keeps a shared prefix
                              // contiguous from column 0.
                              lastRow = null;
                              }
                           }
                        expressions.add(node);
                        if (tracer.isTracing(classOf.Detail) )
                           {
                           tracer.print("Expression from row: " +
                                        i +
                                        ", column: " +
                                        j +
                                        " added to LogicArray: " +
                                        node);
                           }
                        }
                     }
                  }
               //
               // Remember this row for the next pass
               //
               expressionSet.add(expressions);
               lastRow = expressions;
               }
            }

         // ************************************************************* 
         return (Array)tracer.exitFunction(expressionSet);
         // ************************************************************* 
         }
      throw new InvalidObjException(this);
      }

   /**
    * Returns a copy of the argument row in which the cells of the form
    * #table.xxx are placed directly behind the first cell naming the same
    * table.
    * 
    * @param inverted   The row to reorder
    * @param numCols    The number of cells to process
    * @return the reordered row
    */
   private Array sortArrayByTableName(Array inverted, int numCols)
      {
      Function tracer = unit.entry(entryOf.Private, "sortArrayByTableName(Array, int)");
      
      Array sorted = new Array();
      List added = new ArrayList();
      	
   	 int cIndex = 0, iIndex = 0;
   	 String tableName = null;
   	 try
   	    {
		if (tracer.isTracing(classOf.Detail))
			{
			tracer.print("incoming row = " + inverted);
			}
   	    for (cIndex = 0; cIndex < numCols; cIndex++)
   	       {
   	       // Cells already pulled forward behind an earlier cell of the same table are skipped
   	       // here. This way each input cell appears exactly once in the output.
   	       if (added.isEmpty() || !added.contains(cIndex))
   	          {
	   	       Object iObj = inverted.at(cIndex);
	   	       sorted.pushBack(iObj);
	   	       // A cell counts as table-qualified only if it starts with '#', is longer than two
	   	       // characters and has a '.' after position 1. For example, "#T.a" yields the table
	   	       // name "T".
	   	       if (iObj.toString().length() > 2 && 
	   	           iObj.toString().charAt(0) == '#' &&
	   	           iObj.toString().indexOf('.') > 1) 
	   	          {
	   	          tableName = iObj.toString().substring(1, iObj.toString().indexOf('.') );
	   	          // Every later cell of the same table is moved directly behind the first one,
	   	          // keeping their relative order. For example, [#A.x, #B.y, #A.z] becomes [#A.x,
	   	          // #A.z, #B.y].
	   	          for (iIndex = cIndex + 1; iIndex < numCols; iIndex++) 
	   	             {
	   	             if (!added.contains(iIndex)) 
	   	                {
	   	                Object jObj = inverted.at(iIndex);
	   	                if (jObj.toString().length() > 2 &&
	   	                    jObj.toString().charAt(0) == '#' &&
	   	                    jObj.toString().indexOf('.') > 1 &&
	   	                    tableName.equals(jObj.toString().substring(1, jObj.toString().indexOf('.') ) ) )
	   	                   {
	   	                   sorted.pushBack(jObj);
	   	                   // added.add boxes the int index to an Integer. contains(cIndex) boxes
	   	                   // the same way, so the lookups do match.
	   	                   added.add(iIndex);
	   	                   }
	   	                }
	   	             }
	   	          }
   	          }
   	       }
		if (tracer.isTracing(classOf.Detail))
			{
			tracer.print("outgoing row = " + sorted);
			}
   	    }
      catch (Exception e)
         {
         if (tracer.isTracing(classOf.Error) )
            {
            tracer.print("Exception when trying to sort columns in the predicate row");
            tracer.print(e, true);
            // The fallback to the unsorted row happens only when error tracing is on. Otherwise
            // the partly built row is returned.
            sorted = inverted;
            }
         }
   
      return (Array)tracer.exitFunction(sorted);
      }

   /**
    * Routine which walks the table to generate a new
    * expressionDefinition representation of the propertyExpressions
    * in the table.
    *
    * @param newDefinition The definition to "fill in" from the table data(typically
    *                      empty the first time in).
    * @param startRow      The row (0-relative) that the area to process
    *                      starts at.
    * @param startCol      The column (0-relative) that the area to process
    *                      starts at.
    *
    * @return   true if at least one expression list was added; false
    *           if there was no data.
    *
    * @throws InvalidObjException If the component is not a JTable
    */
   public boolean buildExpressionDefinition(
                  ExpressionDefinition newDefinition,
                                        int startRow,
                                        int startCol)
      throws InvalidObjException
   	{
     return buildExpressionDefinition(newDefinition, startRow, startCol, true);
     }
   public boolean buildExpressionDefinition(
                  ExpressionDefinition newDefinition,
                                        int startRow,
                                        int startCol,
                                        boolean useModel)
      throws InvalidObjException
   	{

      // ************************************************************* 
      Function tracer = unit.entry(entryOf.Public,
                                   "buildExpressionDefinition(ExpressionDefinition, int, int)");

      // ************************************************************* 
      int rowCount;
      int colCount;
      this.stopCellEditing();
      ExpressionPredicate predicate = null;

      boolean noData = true;
      Object obj = this.getComponent();
      if (obj instanceof JTable)
         {
         JTable table = (JTable)obj;
         int j, i;
         Object objValue;
         // The useModel flag is not used in this method. Cells always come from the JTable view.
         rowCount = table.getRowCount();
         colCount = table.getColumnCount();
         ExpressionList newList = null;
         boolean haveExpression;
         for (j = startRow; j < rowCount; j++)
            {
            haveExpression = false;
            newList = createExpressionList(j);
            //Check the list for quick setting
            newList.setQuick(getRowHeaderProperty(j, "-20000"));
            for (i = startCol; i < colCount; i++)
               {
               objValue = table.getValueAt(j, i);
               
               if (objValue instanceof ExpressionPredicate)
                  {
                  predicate = (ExpressionPredicate)objValue;
                  if (!predicate.isEmpty() )
                     {
                     //Check the predicate for quick setting
                     if (predicate.isQuick()) newList.setQuick(true);
                     //Add the predicate
                     predicate.setFinalConnector("AND");
                     newList.addPredicate(predicate);
                     if (tracer.isTracing(classOf.Detail) )
                        {
                        tracer.print("Expression added to expressionList: " +
                                     predicate);
                        }
                     if (!haveExpression)
                         {
                         haveExpression = true;
                         }
                     }
                  }
               }
            if (haveExpression)
               {
               newDefinition.addExpression(newList, "OR");
               if (tracer.isTracing(classOf.Detail) )
                  {
                  tracer.print("ExpressionList added to expressionDefinition: " +
                              newList);
                  }
               noData = false;
               }
            }
         }
      else
         {
         throw new InvalidObjException(this);
         }

      // ************************************************************* 
      return (tracer.exitFunction(!noData));
      // ************************************************************* 
      }

   /**
    * This hook lets subclasses supply a per-row ExpressionList; rowNum is the table row being
    * harvested.
    */
   protected ExpressionList createExpressionList(int rowNum) {
      return new ExpressionList();
   }

   /**
    * Builds the string form of the expression held by the table; an empty
    * string is returned when there is no expression.
    */
   public String buildExpressionString(boolean useModel, int startRow, int startCol)
      {
      // ************************************************************* 
      Function tracer = unit.entry(entryOf.Public,
                                   "buildExpressionString(int, int)");
      // ************************************************************* 
      String returnVal = new String("");
      ExpressionDefinition expressionDef = new ExpressionDefinition("stringer");
      try
         {
         if (buildExpressionDefinition(expressionDef, startRow, startCol, useModel))
            {
            // Exceptions from the build are swallowed, so any failure yields an empty string.
            returnVal = expressionDef.expressionString(true, !useModel, false, false, false);
            }
         }
      catch (Exception e)
         {
         }
      
      // ************************************************************* 
      tracer.exitFunction(returnVal);
      // ************************************************************* 
      return returnVal;
      }

   /**
    * Routine which walks the table to generate a new
    * Tree representation of the propertyExpressions
    * in the table.
    *
    * @param tree          The tree to will have the expressions laid in or null
    *                      to have a new tree created.
    * @param useModel      True informs Tree creater to use model for data
    * @param startRow      The row (0-relative) that the area to process
    *                      starts at.
    * @param startCol      The column (0-relative) that the area to process
    *                      starts at.
    * @return              The tree holding the expressions
    */
   public PBasedTree buildExpressionTree(PBasedTree tree, boolean useModel,
                                         int startRow, int startCol)
      {
      return buildExpressionTree(tree, useModel, startRow, startCol, -1, -1);
      }

   public PBasedTree buildExpressionTree(PBasedTree tree, boolean useModel,
                                          int startRow, int startCol, int nRows, int nCols)
   {
      // ************************************************************* 
      Function tracer = unit.entry(entryOf.Public,
                                   "buildExpressionTree(PBasedTree,boolean,int,int,int,int)");
      // ************************************************************* 
      intID = 0;
      PBasedTree newTree;
      if (tree != null)
         {
         newTree = tree;
         // A supplied tree is emptied and refilled in place, so callers holding it see the new
         // content.
         newTree.removeAllNodes();
         }
      else newTree = new PBasedTree();

      this.stopCellEditing();
      boolean noData = true;
      Object obj = this.getComponent();
      if (obj instanceof JTable)
         {
         JTable table = (JTable)obj;
         int j, i;
         if (nRows == -1)
            {
            nRows = table.getRowCount() - startRow;
            }
         if (nCols == -1)
            {
            nCols = table.getColumnCount() - startCol;
            }
         boolean haveExpression;
         PBasedTable pbModel = (PBasedTable)getModel();
         int rowEnd = startRow + nRows, colEnd = startCol + nCols;
         MutablePBased rootNode = getRootNode();
         MutablePBased sortNode = null, groupNode = null, persistNode = null, atomizeNode = null;
         MutablePBased untilNode = null, actionNode = null;
         newTree.addNode(rootNode);
         if (isQuery()) 
            {
            PBasedModel theQuery = (PBasedModel)pbModel.getProperty("-1001");
            if (theQuery != null) 
               {
               String sortBy = ExpressionDisplayDialog.getSortByText(theQuery, useModel);
               String groupBy = ExpressionDisplayDialog.getGroupByText(theQuery, useModel);
               if (sortBy != null) 
                  {
                  String sortByText = sortBy.trim();
                  if (sortByText.length() >= 1) 
                     {
                     sortNode = getSortByRootNode();
                     newTree.addNode(sortNode);
                     MutablePBased dlgNode = new PBasedModel(String.valueOf(intID++), "Node", sortByText);
                     dlgNode.putProperty("-3002", Color.white.getRGB() );
                     newTree.addNode(dlgNode);
                     newTree.addEdge(sortNode, dlgNode, createLink() );
                     }
                  }
               if (groupBy != null) 
                  {
                  String groupByText = groupBy.trim();
                  if (groupByText.length() >= 1) 
                     {
                     groupNode = getGroupByRootNode();
                     newTree.addNode(groupNode);
                     MutablePBased dlgNode = new PBasedModel(String.valueOf(intID++), "Node", groupByText);
                     dlgNode.putProperty("-3002", Color.white.getRGB() );
                     newTree.addNode(dlgNode);
                     newTree.addEdge(groupNode, dlgNode, createLink() );
                     }
                  }
               }
            }
         if (isSituation()) 
            {
            PBasedModel sitTree = (PBasedModel)pbModel.getProperty("-1001");
            if (sitTree != null) 
               {
               Number persistCount = (Number)sitTree.getProperty("-17026");
               String atomize = (String)sitTree.getProperty("-17027");
               String tableName = (String)sitTree.getProperty("-17028");
               String action = (String)sitTree.getProperty("-17009");
               StringBuffer buffer = new StringBuffer();
               // persistCount is unboxed without a null check, so sitTree must always carry
               // "-17026" here. A persist node is added only for counts above 1.
               if (persistCount.intValue() > 1) 
                  {
                  persistNode = getPersistRootNode();
                  newTree.addNode(persistNode);
                  MutablePBased dlgNode = new PBasedModel(String.valueOf(intID++), "Node", persistCount.toString() );
                  dlgNode.putProperty("-3002", Color.white.getRGB() );
                  newTree.addNode(dlgNode);
                  newTree.addEdge(persistNode, dlgNode, createLink() );
                  }
               if (atomize != null && atomize.trim().length() > 0) 
                  {
                  // new StringBuffer(null) throws, so tableName ("-17028") must be present
                  // whenever atomize is non-blank.
                  StringBuffer buf = new StringBuffer(tableName);
                  buf.append(".").append(atomize);
                  atomizeNode = getAtomizeRootNode();
                  newTree.addNode(atomizeNode);
                  MutablePBased dlgNode = new PBasedModel(String.valueOf(intID++), "Node", buf.toString() );
                  dlgNode.putProperty("-3002", Color.white.getRGB() );
                  newTree.addNode(dlgNode);
                  newTree.addEdge(atomizeNode, dlgNode, createLink() );
                  }
               if (action != null) 
                  {
                  String actionText = action.trim();
                  if (actionText.length() >= 1) 
                     {      
                     actionNode = getActionRootNode();
                     newTree.addNode(actionNode);
                     MutablePBased dlgNode = new PBasedModel(String.valueOf(intID++), "Node", actionText);
                     dlgNode.putProperty("-3002", Color.white.getRGB() );
                     newTree.addNode(dlgNode);
                     newTree.addEdge(actionNode, dlgNode, createLink() );
                     }
                  }
               String situationInterval = (String)sitTree.getProperty("-17020");
               String situationIntervalOffset = (String)sitTree.getProperty("-17021");
               // Both until entries reuse the one buffer, which is cleared with setLength(0)
               // before each entry is built.
               if ( (situationInterval != null) ||
                    (situationIntervalOffset != null) )
                  {
                  boolean addedUntilNode = false;
                  if (situationInterval != null)
                     {
                     String interval = situationInterval.trim();
                     if (interval.length() >= 1)
                        {      
                        untilNode = getUntilRootNode();
                        newTree.addNode(untilNode);
                        addedUntilNode = true;
                        buffer.setLength(0);
                        buffer.append( bundle.getString("KFWc0087") ).
                           append("(").append(interval).append(")");
                        MutablePBased dlgNode = new PBasedModel(String.valueOf(intID++), "Node",
                           buffer.toString() );
                        dlgNode.putProperty("-3002", Color.white.getRGB() );
                        newTree.addNode(dlgNode);
                        newTree.addEdge(untilNode, dlgNode, createLink() );
                        }
                     }
                  if (situationIntervalOffset != null)
                     {
                     String offset = situationIntervalOffset.trim();
                     if (offset.length() >= 1)
                        {      
                        buffer.setLength(0);
                        buffer.append( bundle.getString("KFWc0088") ).
                           append("(").append(offset).append(")");
                        MutablePBased dlgNode = new PBasedModel(String.valueOf(intID++), "Node",
                           buffer.toString() );
                        dlgNode.putProperty("-3002", Color.white.getRGB() );
                        newTree.addNode(dlgNode);
                        // The until node is created lazily. Whichever of interval or offset
                        // appears first creates it, and both then share that one node.
                        if (!addedUntilNode)
                           {
                           untilNode = getUntilRootNode();
                           newTree.addNode(untilNode);
                           addedUntilNode = true;
                           }
                        newTree.addEdge(untilNode, dlgNode, createLink() );
                        }
                     }
                  }
               }
            }
         MutablePBased parentNode = rootNode;
         String maybeor = "OR";
         
         Object objValue;
         MutablePBased endNode2AllData = null;
         for (j = startRow; j < rowEnd; j++)
            {
            haveExpression = false;
            MutablePBased endNode;
            // In situation and filter mode, every row shares one end node, created on the first
            // row. The persist, until, action, atomize, group-by and sort-by nodes hang off that
            // end node, so they are attached only once.
            if (isSituation() || isFilter()) 
               {
               if (endNode2AllData == null)
                  {
                  endNode2AllData = endNode = getEndNode(j);
                  newTree.addNode(endNode);
                  newTree.addEdge(rootNode, endNode, createLink() );
                  if (persistNode != null)
                     {
                     newTree.addEdge(endNode, persistNode, createLink() );
                     }
                  if (untilNode != null)
                     {
                     newTree.addEdge(endNode, untilNode, createLink() );
                     }
                  if (actionNode != null)
                     {
                     newTree.addEdge(endNode, actionNode, createLink() );
                     }
                  if (atomizeNode != null)
                     {
                     newTree.addEdge(endNode, atomizeNode, createLink() );
                     }
                  if (groupNode != null)
                     {
                     newTree.addEdge(endNode, groupNode, createLink() );
                     }
                  if (sortNode != null)
                     {
                     newTree.addEdge(endNode, sortNode, createLink() );
                     }
                  }
               else 
                  {
                  endNode = endNode2AllData;
                  }
               }
            else 
               {
               // In other modes each row gets its own end node, linked directly from the root.
               endNode = getEndNode(j);
               newTree.addNode(endNode);
               newTree.addEdge(rootNode, endNode, createLink() );
               }
            for (i = startCol; i < colEnd; i++)
               {
               Object prop = null;
               objValue = table.getValueAt(j, i);
               if (objValue instanceof ExpressionPredicate)
                  {
                  ExpressionPredicate predicate = (ExpressionPredicate)objValue;
                  if (!predicate.isEmpty() )
                     {
                     predicate.setFinalConnector("AND");
                     // formBranch returns the node that later predicates of this row chain from.
                     // The row's predicates therefore form a path from the root, through each
                     // predicate node, to the row's end node.
                     parentNode = formBranch(newTree, parentNode, endNode, predicate, useModel);
                     // The return value of finalConnector() is discarded here.
                     predicate.finalConnector();
                     if (!haveExpression)
                        {
                        haveExpression = true;
                        }
                     noData = false;
                     }
                  }
               }
            if (!haveExpression)
               {
               // This looks up the end node's parent. A row with no predicates still has the root
               // as parent, and the "ROOT" property set by getRootNode identifies that case.
               MutablePBased parentNode2BeDeleted = (MutablePBased)newTree.getParentNode(endNode);
               Boolean isLinkedDirectlyToRoot = null;
               isLinkedDirectlyToRoot = (Boolean)parentNode2BeDeleted.getProperty("ROOT");
               // A row without predicates loses its end node only outside situation and filter
               // mode. In those modes the end node is shared with other rows, so it must stay.
               if (!isSituation() && !isFilter() && isLinkedDirectlyToRoot != null && isLinkedDirectlyToRoot) 
                  {
                  newTree.removeNode(endNode);
                  }
               }
            // parentNode is reset so the next row's branch starts again from the root.
            parentNode = rootNode;
            maybeor = "OR";
            }
         // If no row had any predicate, the whole tree, including the root and the header nodes,
         // is cleared.
         if (noData) 
            {
            // Remove everything
            newTree.removeAllNodes();
            }
         else 
            {
            // pass through and remove the dummy nodes
            Enumeration theNodes = newTree.nodes();
            while (theNodes != null && theNodes.hasMoreElements()) 
               {
               MutablePBased theNode = (MutablePBased)theNodes.nextElement();
               // Every node reached here must carry a "-1022" String property. A node without one
               // throws NullPointerException at the equals call below.
               String nodeStr = (String)theNode.getProperty("-1022");
               // Dummy nodes were inserted by formBranch to group sub-predicates. Here each parent
               // of a dummy node is linked to each of its children before the dummy is removed, so
               // paths through it are kept.
               if (nodeStr.equals(DUMMY_NODE) ) 
                  {
                  Enumeration parents = newTree.parentNodes(theNode);
                  while (parents != null && parents.hasMoreElements() )
                     {
                     MutablePBased curParent = (MutablePBased)parents.nextElement();
                     Enumeration children = newTree.childNodes(theNode);
                     while (children != null && children.hasMoreElements() )
                        {
                        newTree.addEdge(curParent, (MutablePBased)children.nextElement(), createLink() );
                        }
                     }
                  newTree.removeNode(theNode);
                  }
               }
            }
         obj = null;

         // ************************************************************* 
         return (PBasedTree)tracer.exitFunction(newTree);
         // ************************************************************* 
      }

      return newTree;
   }


   /**
    * Adds a node for the argument predicate between the parent node and the
    * end node; the sub-predicates of a complex predicate are hung below a
    * dummy node.
    *
    * @param tree       The tree to work on
    * @param parentNode The node the new branch starts at
    * @param endNode    The node the new branch ends at
    * @param predicate  The predicate to work on
    * @param useModel   True to use the model values for the node text
    *
    * @return    The new end point, or null if no node was added
    */
   private MutablePBased formBranch(PBasedTree tree,
                                    MutablePBased parentNode,
                                    MutablePBased endNode,
                                    ExpressionPredicate predicate,
                                    boolean useModel)
   	{

      // ************************************************************* 
      Function tracer = unit.entry(entryOf.Public,
                            "formBranch(ExpressionPredicate, boolean)");

      // ************************************************************* 
   	MutablePBased newNode = null;
   	String fmtString = null;
   	MutablePBased dlgNode = null;
      String connector = "AND";
      StringBuffer buf = new StringBuffer();
      if (!predicate.isEmpty() )
         {
	      String tableAttribSpec = predicate.tableName();
	      String value = null, displayValue = null;
	      
	      if (useModel) 
	         {
	         // Use the predicate to generate the expression to display within the tree node
	         displayValue = tableAttribSpec;
	         if (predicate.convertedValue().length() > 0) 
	            {
	            // Enumeration.. use the converted value to display
	            fmtString = predicate.convertedValue();
	            }
	         else 
	            {
	            // Use the raw value of the predicate
	            fmtString = predicate.rawValue();
	            }
	         value = predicate.valueTranslate(fmtString);
	         }
	      else 
	         {
	         // Use the predicates captionName
	         displayValue = predicate.captionName();
             value = predicate.rawValue();
	         }
	      // value is trimmed here, so it must be non-null. Both rawValue and the translated value
	      // are assumed to be non-null.
	      value = ExpressionHelper.tryToConvertValueToEnumeration(tableAttribSpec, value.trim() );
         
         // The function name wraps the attribute text except for "VALUE". For example, with
         // function F it gives "F(attr) op value", and with VALUE it gives "attr op value".
         if (!predicate.function().equals("VALUE") ) {
            buf.append(predicate.function()).append("(");
         }
         buf.append(displayValue);
         if (!predicate.function().equals("VALUE") ) {
            buf.append(")");
         }
         buf.append(" ").append(predicate.visualOperator()).append(" ").append(value);

         String treeValue = buf.toString().trim();
         // When the text is empty after trimming, no node is added and null is returned. The
         // caller then continues from a null parent.
         if (treeValue.length() > 0) 
            {
            newNode = new PBasedModel(String.valueOf(intID++), "Node",
               treeValue);
            newNode.putProperty("-3002", Color.white.getRGB());
            // The parent's direct edge to the end node is dropped before the new node is spliced
            // in between. Without this, the chain would keep a short-cut edge.
            tree.removeAllEdges(parentNode, endNode);
            tree.addNode(newNode);
            tree.addEdge(parentNode, newNode, createLink() );
            tree.addEdge(newNode, endNode, createLink() );
            // A predicate with more than one part is rewired as newNode → dummy → endNode. Its
            // sub-predicates are then branched into the dummy, and the dummy is returned as the
            // point to continue from.
            if (predicate.predicateCount() > 1) 
               {
               // We've got complex groupings in tree to handle.. iterate through to wrap sub-expressions
               // withing the branch..
               Enumeration expressions = predicate.complexPredList().elements();
               String currentConnector = predicate.connector();    //get the 1st connector
               
               tree.removeAllEdges(newNode, endNode);              //remove the edges of the predicate tree
   
               dlgNode = getDummyNode();
               tree.addNode(dlgNode);
               tree.addEdge(newNode, dlgNode, createLink() );   //allow for sub-expressions, add the dummy node
               tree.addEdge(dlgNode, endNode, createLink() ); //change the link; used later to cull dummy node references
               
               MutablePBased theParentNode = null;
               while (expressions.hasMoreElements() )  {
                  ExpressionPredicate subPredicate = (ExpressionPredicate)expressions.nextElement();
                  // A sub-predicate joined by "AND" chains below the previous sub-node. Any other
                  // connector starts again from the original parent, giving a parallel branch.
                  theParentNode = (currentConnector.equals("AND") ? newNode : parentNode); 
                  newNode = formBranch(tree, theParentNode, dlgNode, subPredicate, useModel);
                  currentConnector = subPredicate.connector();    //fetch the connector for the next node
               }
               newNode = dlgNode;
            }
         }
      }
      
      // ************************************************************* 
      tracer.exitFunction(newNode);

      // ************************************************************* 

      return newNode;
      }

   private MutablePBased createLink() 
     {
      // ************************************************************* 
      Function tracer = unit.entry(entryOf.Public,
                                   "createLink");
      // ************************************************************* 

     return (MutablePBased)tracer.exitFunction(
        new PBasedModel(String.valueOf(intID++), "Link", "Link") );
     }

   private MutablePBased getEndNode(int rowNumber) 
     {
      
      // ************************************************************* 
      Function tracer = unit.entry(entryOf.Public,
                                   "getEndNode(int)");
      // ************************************************************* 
      MutablePBased endNode = getBranchTerminator(rowNumber);
      if (endNode != null)
         {
         endNode.putProperty("-1020", String.valueOf(intID++) );
         endNode.putProperty("-1021", "Node");
         endNode.putProperty("-1021A", "Node");
         }
      // ************************************************************* 
      tracer.exitFunction(endNode);
      // ************************************************************* 
      return endNode;
     }

   private MutablePBased getRootNode() 
     {
      
      // ************************************************************* 
      Function tracer = unit.entry(entryOf.Public,
                                   "getRootNode");
      // ************************************************************* 
      MutablePBased rootNode = getRootLeaf();
      rootNode.putProperty("-1020", String.valueOf(intID++) );
      rootNode.putProperty("ROOT", true);
      // ************************************************************* 
      tracer.exitFunction(rootNode);
      // ************************************************************* 
      return rootNode;
     }

   private MutablePBased getUntilRootNode() 
     {
      
      // ************************************************************* 
      Function tracer = unit.entry(entryOf.Public,
                                   "getUntilRootNode");
      // ************************************************************* 
      PropertySet untilNode = new PropertySet();
      untilNode.putProperty("-1022", "UNTIL");
      untilNode.putProperty("-3002", Color.green.getRGB() );
      untilNode.putProperty("-1020", String.valueOf(intID++) );
      // ************************************************************* 
      tracer.exitFunction(untilNode);
      // ************************************************************* 
      return untilNode;
     }

   private MutablePBased getActionRootNode() 
     {
      
      // ************************************************************* 
      Function tracer = unit.entry(entryOf.Public,
                                   "getActionRootNode");
      // ************************************************************* 
      PropertySet actionNode = new PropertySet();
      actionNode.putProperty("-1022", "ACTION");
      actionNode.putProperty("-3002", Color.green.getRGB() );
      actionNode.putProperty("-1020", String.valueOf(intID++) );
      // ************************************************************* 
      tracer.exitFunction(actionNode);
      // ************************************************************* 
      return actionNode;
     }

   private MutablePBased getPersistRootNode() 
     {
      
      // ************************************************************* 
      Function tracer = unit.entry(entryOf.Public,
                                   "getPersistRootNode");
      // ************************************************************* 
      PropertySet persistNode = new PropertySet();
      persistNode.putProperty("-1022", ResString.getString("PERSIST_COUNT"));
      persistNode.putProperty("-3002", Color.green.getRGB() );
      persistNode.putProperty("-1020", String.valueOf(intID++) );
      // ************************************************************* 
      tracer.exitFunction(persistNode);
      // ************************************************************* 
      return persistNode;
     }

   private MutablePBased getAtomizeRootNode() 
     {
      
      // ************************************************************* 
      Function tracer = unit.entry(entryOf.Public,
                                   "getActionRootNode");
      // ************************************************************* 
      PropertySet atomizeNode = new PropertySet();
      atomizeNode.putProperty("-1022", bundle.getString("KFWc0201"));
      atomizeNode.putProperty("-3002", Color.green.getRGB() );
      atomizeNode.putProperty("-1020", String.valueOf(intID++) );
      // ************************************************************* 
      tracer.exitFunction(atomizeNode);
      // ************************************************************* 
      return atomizeNode;
     }

   private MutablePBased getSortByRootNode() 
     {
      
      // ************************************************************* 
      Function tracer = unit.entry(entryOf.Public,
                                   "getSortByRootNode()");
      // ************************************************************* 
      PropertySet sortNode = new PropertySet();
      sortNode.putProperty("-1022", bundle.getString("KFWc0088a"));
      sortNode.putProperty("-3002", Color.green.getRGB() );
      sortNode.putProperty("-1020", String.valueOf(intID++) );
      // ************************************************************* 
      tracer.exitFunction(sortNode);
      // ************************************************************* 
      return sortNode;
     }

   private MutablePBased getGroupByRootNode() 
     {
      
      // ************************************************************* 
      Function tracer = unit.entry(entryOf.Public,
                                   "getGroupByRootNode()");
      // ************************************************************* 
      PropertySet groupNode = new PropertySet();
      groupNode.putProperty("-1022", bundle.getString("KFWc0088b"));
      groupNode.putProperty("-3002", Color.green.getRGB() );
      groupNode.putProperty("-1020", String.valueOf(intID++) );
      // ************************************************************* 
      tracer.exitFunction(groupNode);
      // ************************************************************* 
      return groupNode;
     }

   private MutablePBased getDummyNode()
     {
      
      // ************************************************************* 
      Function tracer = unit.entry(entryOf.Public,
                                   "getDummyNode()");
      // ************************************************************* 
      return (MutablePBased)tracer.exitFunction(
       new PBasedModel(String.valueOf(intID++), "Node", DUMMY_NODE) );
     }
     
   /**
    * Creates the node which terminates a branch of the expression tree.
    *
    * @param row        The row the branch belongs to
    *
    * @return    The terminating node
    */
   public MutablePBased getBranchTerminator(int row)
      {
      // ************************************************************* 
      Function tracer = unit.entry(entryOf.Public,
                                   "getLeafTerminator(int)");
      // ************************************************************* 
      PropertySet queryRowLeaf = new PropertySet();
      queryRowLeaf.putProperty("-1022", "TRUE");
      queryRowLeaf.putProperty("-3002", Color.green.getRGB() );

      // ************************************************************* 
      tracer.exitFunction(queryRowLeaf);
      // ************************************************************* 
      return queryRowLeaf;
      }

   /**
    * Creates the root node of the expression tree.
    *
    * @return    The root node
    */
   public MutablePBased getRootLeaf()
      {
      // ************************************************************* 
      Function tracer = unit.entry(entryOf.Public,
                                   "getRootLeaf");
      // ************************************************************* 
      PropertySet rootLeaf = new PropertySet();
      rootLeaf.putProperty("-1022", ResString.getString("IF"));
      rootLeaf.putProperty("-3002", Color.green.getRGB() );
      // ************************************************************* 
      tracer.exitFunction(rootLeaf);
      // ************************************************************* 
      return rootLeaf;
      }

   /**
    * Utility routine to inform the base class that, on the first drop of
    * an Attribute object on the table, the entire contents of the Panel
    * should not be filled in.
    *
    * @return   whether contents of an empty matrix should be filled the 
    *           first time something is dragged in.
    */
   public boolean getAttributesOnFirstDrop()
      {
      return false;
      }

   /**
    * This method looks at the model data for the table and interrogates 
    * empty columns to ensure there has been something entered into the 
    * table.
    * 
    * @param parent the parent component to this table
    * @throws InvalidObjException if a column which is not new is empty
    */
   public void validateEmptyColumns(Component parent) throws InvalidObjException {
      // ************************************************************* 
      Function tracer = unit.entry(entryOf.Public,
                                   "validateEmptyColumns(Component)");
      // ************************************************************* 
   
      Boolean useNewCols = (Boolean)this.getProperty("-17046", Boolean.FALSE);
      if ( useNewCols.booleanValue() ) {
         Array emptyCols = new Array();
         PBasedTable tModel = (PBasedTable)this.getModel();
         int colCount = tModel.getColumnCount();
         int rowCount = tModel.getRowCount();
         if ( colCount > 0 && rowCount > 0 ) {
            boolean isEmpty;
            PBased attr;
            Boolean stateFlag;
            String toColName;
            for ( int i = 0; i < colCount; i++ ) {
               isEmpty = true;
               attr = (PBased)tModel.getColumn(i);
               stateFlag = (Boolean)attr.getProperty(
                  BasicEditTableAdapter.NEW_COLUMN, Boolean.FALSE);
               // Columns flagged NEW_COLUMN are exempt. Every other column must have at least one
               // non-blank cell, and a null cell throws here.
               if ( !stateFlag.booleanValue() ) {
                  for ( int j = 0; j < rowCount; j++ ) {
                     toColName = tModel.getCell(j, i).toString().trim();
                     if ( toColName.length() != 0 ) {
                        isEmpty = false;
                        break;
                     }
                  }
                  if ( isEmpty ) {
                     emptyCols.add(new Integer(i) );
                  }
               }
            }
            if ( emptyCols.size() > 0 ) {
               showMessageDialog(
                  parent,
                  JOptionPane.ERROR_MESSAGE,
                  "SITUATION_CONDITION_INVALID_COLUMN_EMPTY_TITLE",
                  "SITUATION_CONDITION_INVALID_COLUMN_EMPTY",
                  emptyCols);
               // The dialog is modal, so the exception is raised only after the user has seen the
               // list of empty columns.
               throw new InvalidObjException(this);
            }         
         }
      }

      // ************************************************************* 
      tracer.exit();
      // ************************************************************* 
   }

   /**
    * Generic method to show an option dialog where an alert is posted to
    * notify the user of some invalid state is in place
    * 
    * @param parent      The parent component of the dialog
    * @param messageType The JOptionPane message type
    * @param titleKey    The bundle key of the title
    * @param msgKey      The message bundle key of the message
    * @param idxs        The indexes of the columns to list
    */
   public void showMessageDialog(
      Component parent, 
      int messageType, 
      String titleKey, 
      String msgKey,
      Array idxs) {
      // ************************************************************* 
      Function tracer = unit.entry(entryOf.Public,
                                   "showMessageDialog(Component,int,String,String,Array" +
                                   "");
      // ************************************************************* 
   
      PBasedTable tModel = (PBasedTable)this.getModel();   
      DefaultListModel listModel = new DefaultListModel();

      PBased attr = null;
      String value = null;
      for ( int i = 0, size = idxs.size(); i < size; i++ ) {
         attr = (PBased)tModel.getColumn( ((Integer)idxs.at(i) ).intValue() );
         // A column is listed by "-16009", falling back to "-1022" when that is empty.
         value = (String)attr.getProperty("-16009", "");
         if ( value.length() == 0 ) {
            value = (String)attr.getProperty("-1022");
         }
         listModel.addElement(value);
      }
   
      String title = bundle.getString(titleKey);
      String message = msgBundle.getString(msgKey);   
      Color defaultColor = Colors.dialogBackground();
      JTextArea text = new JTextArea(message);
      JList list = new JList(listModel);
      list.setBackground(defaultColor);
      text.setFont(list.getFont() );
      text.setColumns(60);
      text.setLineWrap(true);
      text.setWrapStyleWord(true);
      text.setBackground(defaultColor);
      text.setEditable(false);
   
      Object theDialogContent[] = {text, list};
      JOptionPane optionPane = new JOptionPane(theDialogContent, messageType);
      JDialog   theDialog = optionPane.createDialog(parent, title);
      try {
         // This assumes the option pane's second child is the button panel and its first component
         // is the OK button. If the layout differs, the cast fails and only the margin tweak is
         // skipped.
         JButton theOKButton = (JButton)((JPanel)optionPane.getComponent(1) ).getComponent(0);
         Insets theMargin = theOKButton.getMargin();
         theMargin.bottom++;
         theOKButton.setMargin(theMargin);
         theDialog.pack();
         }
      catch (Exception e) {
         if (tracer.isTracing(classOf.Detail) ) {
            tracer.print( e.toString() );
            tracer.print(e, true);
            }
         }
         
      theDialog.setVisible(true);

      // ************************************************************* 
      tracer.exit();
      // ************************************************************* 

   }

   /**
    * Returns <code>true</code> if the action is allowed.  When the
    * "-17046" property is set, only new columns allow actions, and
    * without a column only the actions 101 and 102 are allowed;
    * otherwise every action is allowed.
    * 
    * @param action    The PopupMenu action to be invoked
    * @param value     The column the action is invoked on, or null
    * 
    *  @return  true  if the action is allowable; false if not supported
    */
   public boolean supportsTableAction(int action, PBased value) {
      boolean returnVal = false;
      Boolean useNewCols = (Boolean)this.getProperty("-17046", Boolean.FALSE);
      if ( useNewCols.booleanValue() ) {
         if ( value != null ) {
            Boolean stateFlag = (Boolean)value.getProperty(
               BasicEditTableAdapter.NEW_COLUMN, Boolean.FALSE);
            if ( stateFlag.booleanValue() ) {
               returnVal = true;
            }
         } else {
            // With "-17046" set, a call without a column permits only actions 101 and 102, and a
            // call with a column permits any action on a new column.
            if ( (action == 101) ||
                 (action == 102) ) {
               returnVal = true;
            }
         }
      } else {
         returnVal = true;
      }

      return returnVal;
   }

   /**
    * This method cleans up all references held by this Adapter in order
    * to allow it to be fully GCed and heap resources (like UI objects)
    * recovered by the JVM.
    */
   public void cleanup() {

        // ************************************************************* 
        Function tracer = unit.entry(entryOf.Public,
                                     "cleanup()");
        // ************************************************************* 
        super.cleanup();
        //
        // Clear the shared valid attributes table
        //
      validAttributes.setColumns(null);
        thresholdPredicate = null;

        // ************************************************************* 
        tracer.exit();
        // ************************************************************* 
   }
    
   /**
    * Internal class implementing the Predicate interface to support
    * Threshold comparisons for sorting operations
    */
   private class ThresholdPredicate implements BinaryPredicate
      {
      /** 
       * This routine is the compare method of the interface implementation;
       * it evaluates the two tresholds to determine the larger, return true
       * if the first value is the larger, false otherwise
       *
       * @param obj1  The first object (Threshold) to be evaluated
       * @param obj2  The second Object (Threshold) to be evaluated
       * 
       * @return   true if obj1 is larger; false otherwise
       */
      public boolean execute(Object obj1,
                             Object obj2)
         {   
         // Null thresholds compare as not greater. Since the casts cannot yield null after this
         // check, the defaults below are never used.
         if ( (obj1 == null) || (obj2 == null) )
            {
            return false;
            }
            
         Threshold t1 = (Threshold)obj1;
         if (t1 == null)
            {
            t1 = new Threshold("", Color.white, -1);
            }
         Threshold t2 = (Threshold)obj2;
         if (t2 == null)
            {
            t2 = new Threshold("", Color.white, -1);
            }
   
         // Threshold order is by severity level. A higher level is "greater", which sorts
         // thresholds in descending severity.
         return ( (t1.severityLevel().intValue() >
                   t2.severityLevel().intValue()) );
         }
      }

    private boolean isHistorical = false;
    public boolean isHistorical()
    	{
    	return isHistorical;
    	}
    public void setHistorical(boolean historical)
        {
        isHistorical = historical;
        }

   /** 
    * This identifies whether the display is being used to show
    * filter values
    * 
    */
   private boolean isFilter;
   /** 
    * This identifies whether the display is being used to show
    * Threshold values - this determines in part how cells are to be displayed
    * 
    */
   private boolean isThreshold;
   /** 
    * This identifies whether the situation condition is being edited
    * 
    */
   private boolean isSituation;
   /** 
    * This identifies whether attributes are being added; new filter
    * columns are then shown as selected
    * 
    */
   private boolean isAddAttInProgress;
   /**
    * Indicates whether the Query model editor is being used to build or
    * maintain a Historical Data Query
    */
   private boolean isQuery;
   /**
    * Indicates that a column has been moved
    * 
    */
   private boolean columnHasMoved = false;
   /**
    * A strictly incremented integer used for the identifiers of the
    * nodes and links of the expression tree
    */
   private int intID;
   /**
    * Column used to drive threshold processing
    */
   private int thresholdColumn = 0;
   /**
    * Instance of threshold predicate to support compares
    */
   private ThresholdPredicate thresholdPredicate;
   /**
    * The bundle being used by this object for localization
    */
   private Bundle bundle = KfwBundle.getBundle();
   /**
    * The message resource bundle for the project
    */
   private static final ResourceBundle msgBundle = ResourceBundle.getBundle(
      "candle.fw.resources.KfwMessageBundle");

   }
