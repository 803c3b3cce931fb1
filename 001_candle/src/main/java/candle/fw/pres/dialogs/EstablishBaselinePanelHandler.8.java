package candle.fw.pres.dialogs;
import candle.fw.model.Analytics;
import candle.fw.model.Attribute;
import candle.fw.model.ExpressionGraphNode;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.pres.adapters.AttributeSelectionListener;
import candle.fw.pres.adapters.ExpressionEditorDualTableAdapter;
import candle.fw.pres.adapters.JCChartAdapter;
import candle.fw.pres.adapters.PredicateCellComposite;
import candle.fw.util.ExpressionPredicate;
import candle.fw.util.SituationFormula;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.util.HashMap;
import java.util.Vector;
import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Event handler for the establish-baseline panel. It turns table, chart and formula state into
 * condition and function property sets.
 */
public class EstablishBaselinePanelHandler extends CPanelBaseHandler 
  implements ActionListener, KeyListener, PopupMenuListener, 
			 DocumentListener, TableModelListener, 
			 ListSelectionListener, ItemListener, ChangeListener, 
			 CellEditorListener, AttributeSelectionListener, 
			 PBasedModel.Listener, PredicateCellComposite.ComponentChangeListener,
			 ExpressionEditorDualTableAdapter.ScheduleListener, JCChartAdapter.ZoomListener,
			 JCChartAdapter.CreateScheduleListener
{											    
  private static Unit unit = 
    new Unit("EstablishBaselinePanelHandler", "candle.fw.pres.dialogs", "1.59");
  private Vector<Attribute> attributes = null;
  /**
   * Bounds the loop over attributes in getDefaultConditions, so it must not exceed
   * attributes.size().
   */
  private int    numAttributes = 0;
  private Object source = null;
  private boolean isManagedSystemList = false;
  private PBasedTable              model = null;
  /**
   * Maps an attribute display name to a Pair of (operator, value) for each key condition made by
   * getDefaultConditions.
   */
  private HashMap <String, Pair>    selectedKeyConditions = new HashMap <String, Pair> (5);
  private PBasedPanelDataPool      dataPool = null;  
  private EstablishBaselineAttributeTable 	attributeTable = null;
  private ExpressionEditorDualTableAdapter 	overrides      = null;
  /**
   * -1 means no override row is selected. setConditions then skips the override table.
   */
  private int 						selectedOverrideIndex  = -1;
  private EstablishBaselineFunctionTable	functionTable = null;
  
  // Copies the values of the first model row into the matching condition predicates
  private void setConditions()
  {
    Function traceMe = unit.entry(entryOf.Private,"setConditions()");
    if(model != null && model.getRowCount() > 0 && model.getColumnCount() > 0)
    {
      int numCols = (model.getColumns() != null) ? model.getColumns().size() : 0;
      if(attributeTable != null)
      {
        int keyConditionIndex = (attributeTable != null) ? getKeyConditionIndex() : -1;
        if(keyConditionIndex >= 0)
        {
          int numRows = attributeTable.getRowCount();
          int predicateIndex = getPredicateIndex();
          for(int rIndex = 0; rIndex < numRows; rIndex++)
          {
            Object value = attributeTable.getValueAt(rIndex,keyConditionIndex);
            Object predicate = attributeTable.getValueAt(rIndex,predicateIndex);
            // Only rows whose key-condition cell is Boolean false receive the model value. Checked
            // rows keep their predicate.
            if(value instanceof Boolean && !((Boolean)value).booleanValue()
               && predicate instanceof ExpressionPredicate)
            {    
              int colIndex = -1;
              for(int cIndex = 0; cIndex < numCols && colIndex < 0; cIndex++)
                if(model.getColumn(cIndex) instanceof Attribute
                   && ((Attribute) model.getColumn(cIndex)).equals(getAttribute(rIndex)))
                  colIndex = cIndex;
              // Only the first model row is used. A null cell leaves the predicate unchanged.
              if(colIndex >= 0 && model.getCell(0,colIndex) != null)
              {
                // A new predicate is built from the cell's current one and stored back, rather
                // than changing the cell's object in place as the override branch does.
                predicate = new ExpressionPredicate(((ExpressionPredicate)predicate));
                ((ExpressionPredicate)predicate).setValue(model.getCell(0,colIndex).toString());
                attributeTable.setValueAt(predicate,rIndex,predicateIndex);
              }
            }
          }
        }
      }
      else if(overrides != null && selectedOverrideIndex >= 0 && overrides.getConditionTable() != null
              && overrides.getConditionTable().getTableComponent() != null 
              && overrides.getConditionTable().getTableComponent().getColumnModel() != null)
      {
        JTable table = overrides.getConditionTable().getTableComponent();
        TableColumnModel tcm = table.getColumnModel();
        int numTableCols = tcm != null ? tcm.getColumnCount() : 0;
        for(int tIndex = 0; tIndex < numTableCols; tIndex++)
        {
          TableColumn tableColumn = tcm.getColumn(tIndex);
          if(tableColumn.getIdentifier() != null)
          {
            // Strips a leading "#" and then surrounding single quotes, so "#'Name'" becomes
            // "Name". This order matters: the quote test on "#'Name'" fails while the "#" is still
            // there.
            String displayName = tableColumn.getIdentifier().toString();
            if(displayName != null && displayName.startsWith("#"))
              displayName = displayName.substring(1,displayName.length());
            if(displayName != null && displayName.startsWith("'") && displayName.endsWith("'"))
              displayName = displayName.substring(1,displayName.length()-1);
            int cIndex = -1;
            for(int sIndex = 0; sIndex < numCols && cIndex < 0; sIndex++)
              if(model.getColumn(sIndex) instanceof Attribute
                 && ((String) ((Attribute) model.getColumn(sIndex)).getProperty("-1020")).equals(displayName))
                cIndex = sIndex;
            if(cIndex >= 0 && model.getCell(0,cIndex) != null)
            {
              // An existing predicate is updated and stored back. Otherwise a new "==" VALUE
              // predicate on "#name" is created.
              Object predicate = table.getValueAt(selectedOverrideIndex,tIndex);
              if(predicate instanceof ExpressionPredicate)
              {
                ((ExpressionPredicate)predicate).setValue(model.getCell(0,cIndex).toString());
                table.setValueAt(predicate,selectedOverrideIndex,tIndex);
              }
              else
              {
                table.setValueAt(new ExpressionPredicate("VALUE", "#" + displayName, 
                                                         "==", 
                                                         model.getCell(0,cIndex).toString(), "AND"),
                                 selectedOverrideIndex,tIndex);
              }
            }
          }
        }
      }
    }
    traceMe.exit();
  }

  /**
   * Returns one property set per function row whose column 0 is checked, or null when none is
   * checked.
   */
  private Sequence getFunctions()
  {
    Function traceMe = unit.entry(entryOf.Private,"getFunctions()");
    Sequence setValue = null;
    Analytics.Function[] functions = EstablishBaselineFunctionTable.getFunctions();
    // The row count comes from the static function array, so table row i must describe
    // functions[i].
    int numRows = functions.length;
    int selectedCol = functionTable.getEditingColumn();
    int selectedRow = functionTable.getEditingRow();
    for(int rIndex = 0; rIndex < numRows; rIndex++)
    {
      Object value = functionTable.getValueAt(rIndex,0);
      if(value instanceof Boolean && ((Boolean) value).booleanValue())
      {
        PropertySet set = new PropertySet();
        set.putProperty("-17016",functions[rIndex].getServerName());  
        if(functions[rIndex].getArgument() != null)
        {
          Object v = null;
          // A cell still being edited has not been committed to the table model, so the live text
          // is read from the editor's JTextField instead of getValueAt.
          if(selectedRow == rIndex && selectedCol == 2)
          {
            TableCellEditor o = functionTable.getCellEditor(rIndex,2);
            if(o instanceof DefaultCellEditor)
            {
              Component component = ((DefaultCellEditor) o).getComponent();
              if(component instanceof JTextField)
                v = ((JTextField) component).getText();
            }
          }
          else
          {
            v = functionTable.getValueAt(rIndex,2);
          }
          Integer number = null;
          if(v instanceof Number)
            number = Integer.valueOf(((Number)v).intValue());
          else if(v instanceof String)
          {
            // Any parse failure becomes null, which the next check treats the same as zero.
            try { number = Integer.valueOf((String) v); } catch(Exception e) { number = null; }
          }
          // Zero or unparsable input adds neither amount nor operator, and the function is still
          // added without them.
          if(number != null && number.intValue() != 0)
          {
            // The magnitude and the sign are stored separately. For example, -5 stores 5 here and
            // "-" under "-17018", but only when the argument has operators.
            set.putProperty("-17019",Math.abs(number.intValue())); //AmountIndex
            if(functions[rIndex].getArgument().getOperators() != null)
              set.putProperty("-17018",(number.intValue() == 0 ? "" : (number.intValue() > 0 ? "+" : "-"))); //OperatorIndex
          }
        }
        if(traceMe.isTracing(classOf.Detail))
          traceMe.print("adding functions:" + set);
        if(setValue == null)
          setValue = new Array();
        setValue.add(set);
      }
    }
    return (Sequence) traceMe.exitFunction(setValue);
  }

  /**
   * Returns EQ conditions taken from the current source, or null when none apply.
   */
  private Sequence getDefaultConditions()
  {
    Function traceMe = unit.entry(entryOf.Private,"getDefaultConditions()");
    Sequence conditions = null;
    // Cleared on every call, but only the PBased or SituationFormula branch refills it. The
    // adapter path always leaves it empty.
    selectedKeyConditions.clear();
    if(source instanceof ExpressionEditorDualTableAdapter)
    {
      JTable table = ((ExpressionEditorDualTableAdapter)source).getConditionTable().getTableComponent();
      int numCols = table.getColumnCount();
      // Only the first row of the condition table is read. Predicates with a blank name or value
      // are skipped.
      if(table.getRowCount() > 0 && numCols > 0)
      {
        for(int cIndex = 0; cIndex < numCols; cIndex++)
        {
          Object o = table.getValueAt(0,cIndex);
          if(o instanceof ExpressionPredicate)
          {
            ExpressionPredicate predicate = (ExpressionPredicate) o;
            String displayValue = predicate.value();
            String displayName = predicate.attribute();
            if(displayName != null && displayName.trim().length() > 0 
               && displayValue != null && displayValue.trim().length() > 0)
            {
              if(displayValue.startsWith("'") && displayValue.endsWith("'"))
                displayValue = displayValue.substring(1,displayValue.length()-1);
              if(displayName.startsWith("#"))
                displayName = displayName.substring(1,displayName.length());
              if(displayName.startsWith("'") && displayName.endsWith("'"))
                displayName = displayName.substring(1,displayName.length()-1);
              PropertySet set = new PropertySet();
              set.putProperty("-17017",displayName); //AttributeIndex
              set.putProperty("-17018","EQ"); //OperatorIndex;
              set.putProperty("-17016","VALUE"); //FunctionIndex;
              set.putProperty("-17019",displayValue); //ValueIndex;
              if(traceMe.isTracing(classOf.Detail))
                traceMe.print("adding condition:" + set);
              if(conditions == null)
                conditions = new Array();
              conditions.add(set);
            }
          }
        }
      }
      // The "-17007a" initial value is compiled as a formula. Its EQ predicates on atomize
      // attributes add conditions, unless this is a managed system list.
      String machineID = (String) dataPool.getInitialValue("-17007a");
      if(machineID != null && !isManagedSystemList)
      {
        SituationFormula formula = new SituationFormula("",machineID);
        boolean ok = formula.compileFormula();
        if (ok) 
        {
          Array setLogic = formula.formLogicArray();
          if(setLogic != null && setLogic.size() > 0)
          {
            JTable substTable = ((ExpressionEditorDualTableAdapter)source).getSubstitutionTable().getTableComponent();
            int numRows = substTable.getRowCount();
            int numSubstCols = substTable.getColumnCount();
            // Only the first element of the logic array is examined, and only when it is itself an
            // Array.
            Array items = (Array) ((setLogic.at(0) instanceof Array) ? setLogic.at(0) : null);
            int numItems = (items != null) ? items.size() : 0;
            for (int iIndex = 0; iIndex < numItems; iIndex++) 
            {
              ExpressionGraphNode mNode = (ExpressionGraphNode)items.at(iIndex);
              if (mNode.isPredicateNode() && mNode.target() instanceof ExpressionPredicate)
              {
                ExpressionPredicate predicate = (ExpressionPredicate) mNode.target();
                if("EQ".equals(predicate.visualOperator()) && predicate.value() != null)
                {
                  String displayName = predicate.attribute();
                  if(displayName.startsWith("#"))
                    displayName = displayName.substring(1,displayName.length());
                  if(displayName.startsWith("'") && displayName.endsWith("'"))
                    displayName = displayName.substring(1,displayName.length()-1);
                  Attribute atts = Attribute.getAttribute(displayName);
                  if(atts != null && atts.hasAtomize())
                  {
                    String displayValue = null;
                    if(numRows > 0 && numSubstCols > 0)
                    {
                      // A matching row-0 predicate in the substitution table takes precedence over
                      // the formula's own value. The first match wins.
                      for(int cIndex = 0; cIndex < numSubstCols && displayValue == null; cIndex++)
                      {
                        Object o = substTable.getValueAt(0,cIndex);
                        if(o instanceof ExpressionPredicate 
                           && ((ExpressionPredicate) o).attribute() != null
                           && ((ExpressionPredicate) o).value() != null)
                        {
                          ExpressionPredicate substPredicate = (ExpressionPredicate) o;
                          String hasName = substPredicate.attribute();
                          if(hasName.startsWith("#"))
                            hasName = hasName.substring(1,hasName.length());
                          if(hasName.startsWith("'") && hasName.endsWith("'"))
                            hasName = hasName.substring(1,hasName.length()-1);
                          if(hasName.equals(displayName))
                            displayValue = substPredicate.value();
                        }
                      }
                    }
                    if(displayValue == null)
                      displayValue = predicate.value();
                    if(displayValue.startsWith("'") && displayValue.endsWith("'"))
                      displayValue = displayValue.substring(1,displayValue.length()-1);
                    // Values that are blank after unquoting are skipped. The stored value is
                    // trimmed.
                    if(displayValue.trim().length() > 0)
                    {
                      PropertySet set = new PropertySet();
                      set.putProperty("-17017",displayName);//AttributeIndex
                      set.putProperty("-17016","VALUE"); //FunctionIndex;
                      set.putProperty("-17018","EQ"); //OperatorIndex;
                      set.putProperty("-17019",displayValue.trim()); //ValueIndex;
                      if(traceMe.isTracing(classOf.Detail))
                        traceMe.print("adding default condition:" + set);
                      if(conditions == null)
                        conditions = new Array();
                      conditions.add(set);
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    else if(source instanceof PBased || source instanceof SituationFormula)
    {
      for(int aIndex = 0; aIndex < numAttributes; aIndex++)
      {
        Attribute attribute = attributes.get(aIndex);
        if(attribute.hasAtomize())
        {
          String attributeName = (String) attribute.getProperty("-1020");
          boolean isNumber = attribute.isSupportedType(EstablishBaselineHelper.NUMERIC_TYPES);
          String funct  = "VALUE";
          String operat = "EQ";
          String value  = null;
          if(source instanceof PBased)
          { 
            Object displayValue = ((PBased) source).getProperty(attributeName);
            if(displayValue != null)
            {
              // Numeric attributes accept only Number values. A String such as "12" is dropped
              // here, so no condition is made for that attribute.
              if(isNumber)
                displayValue = (displayValue instanceof Number) ? (Number) displayValue : null;
            }
            else
              displayValue = null;
            if(displayValue != null)
              value = displayValue.toString();
          }
          else if(source instanceof SituationFormula)
          {
            Array setLogic = ((SituationFormula) source).formLogicArray();
            if(setLogic != null && setLogic.size() > 0)
            {
              Array items = (Array) ((setLogic.at(0) instanceof Array) ? setLogic.at(0) : null);
              int numItems = (items != null) ? items.size() : 0;
              for (int iIndex = 0; iIndex < numItems; iIndex++) 
              {
                ExpressionGraphNode mNode = (ExpressionGraphNode)items.at(iIndex);
                if (mNode.isPredicateNode() && mNode.target() instanceof ExpressionPredicate)
                {
                  ExpressionPredicate predicate = (ExpressionPredicate) mNode.target();
                  String displayName = predicate.attribute();
                  if(displayName.startsWith("#"))
                    displayName = displayName.substring(1,displayName.length());
                  if(displayName.startsWith("'") && displayName.endsWith("'"))
                    displayName = displayName.substring(1,displayName.length()-1); 
                  if(displayName.equals(attributeName))
                  {
                    funct = predicate.function();
                    value = predicate.value();
                    if(value != null && value.startsWith("'") && value.endsWith("'"))
                      value = value.substring(1,value.length()-1);
                    operat = predicate.visualOperator();
                    // Forces the loop to end at the first predicate for this attribute. Without a
                    // match the value stays null and no condition is added, despite the defaults.
                    iIndex = numItems; //terminate
                  }
                }
              }
            }
          }
          if(value != null)
          {
            PropertySet set = new PropertySet();
            set.putProperty("-17017",attributeName); //AttributeIndex
            set.putProperty("-17016",funct);//FunctionIndex
            set.putProperty("-17018",operat); //OperatorIndex
            set.putProperty("-17019",value); //ValueIndex
            // Keyed by the helper's display name rather than the "-1020" name. The entry holds the
            // same operator and value placed in the condition.
            selectedKeyConditions.put(EstablishBaselineHelper.getDisplayName(attribute), 
                                      new Pair(operat,value));
            if(traceMe.isTracing(classOf.Detail))
              traceMe.print("adding default condition:" + set);
            if(conditions == null)
              conditions = new Array();
            conditions.add(set);
          }
        }
      }
    }
    return (Sequence) traceMe.exitFunction(conditions);
  }
  
}
