package candle.fw.pres.adapters;

import candle.fw.functions.AbstractFunctor;
import candle.fw.functions.FunctorMgr;
import candle.fw.model.Attribute;
import candle.fw.model.ExpressionHelper;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.pres.ActionDispatcher;
import candle.fw.pres.AdapterInputEvent;
import candle.fw.pres.MenuDefinition;
import candle.fw.pres.ResImage;
import candle.fw.resources.KfwBundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.SList;
import com.objectspace.jgl.Sequence;
import com.objectspace.jgl.Set;

import java.awt.Color;
import java.awt.Image;
import java.util.Enumeration;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * A variant of PredicateTableAdapter that is based on the query model.
 */
public class QueryTableAdapter extends PredicateTableAdapter
{
    static Unit unit = null;
    private PBasedModel queryModel = null;
    private Array columnsArray = null;

    /**
     * Constructor
     */
    public QueryTableAdapter()
    {
        Function trace = unit.entry(entryOf.Public, "QueryTableAdapter()");
        // These flags mark this table as a filter for a query rather than a situation.
        setIsFilter(true);
        setIsSituation(false);
        setIsQuery(true);
        trace.exit();
    }

    /**
     * Factory method for a new QueryTableAdapter
     */
    public static TableAdapter make()
    {
        Function trace = unit.entry(entryOf.Public, "make()");
        TableAdapter adapter = new QueryTableAdapter();
        return (TableAdapter)trace.exitFunction(adapter);
    }

    /**
     * Set table model for table object created in createTable(). Invokes super class
     * and fills the table with the query's columns.
     * @param descr The descriptor (primary) model
     * @param allowNewRow Whether new rows may be edited
     */
    public void setModel(PBasedModel descr, boolean allowNewRow)
    {
        Function trace = unit.entry(entryOf.Public, "setModel(PBasedModel)");
        // Kept for later use by getHeaderGlyph and the column-function methods, which read "-1039"
        // from it.
        queryModel = descr;

        // create queryFormula for subsequent update and save
        MutablePBased mptQueryParms = (MutablePBased)descr.getProperty("-1039");
        // Without "-1039" the formula step is skipped, and fillTable will then fail on the cast;
        // that failure is caught and traced in the try around its call.
        if( mptQueryParms != null )
        {
            try
            {
                Sequence sqInput = (Sequence)mptQueryParms.getProperty("-17007");
                // Formula errors are only traced, so the table is still built with whatever
                // formula was already present.
                descr.putProperty("-17013", ExpressionHelper.decomposeFormula(sqInput, false));
            } catch (Exception e)
            {
                if(trace.isTracing(classOf.Error))
                {
                    trace.print("EXCEPTION: Unable to normalize query formula: "+e.toString());
                    trace.print("EXCEPTION: Query table population incomplete.");
                }
            }
        }
        // The "-1036" property and the popup flag always track allowNewRow together.
        if (allowNewRow)
        {
            queryModel.putProperty("-1036", true);
            setPopupEnabled(true);
        }
        else
        {
            queryModel.putProperty("-1036", false);
            setPopupEnabled(false);
        }
        // Must run before fillTable, because fillTable uses getModel(), which relies on the model
        // this call sets.
        super.setModel(descr);

        // get columns from template and add them as table attribute entries
        try
        {
            fillTable(descr, (PBasedTable)getModel());
        } catch(Exception e)
        {
            if(trace.isTracing(classOf.Error))
            {
                trace.print("EXCEPTION: Unable to fill the table: "+e.toString());
            }
        }

        // Headers are adorned after columns are added so that the new columns get adorned too.
        doColumnHeaderAdornment();
        
        // add the visability row
        addVisabilityRow((PBasedTable)getModel(),mptQueryParms);
        
        TableModel tm = ((JTable)getComponent()).getModel();
        // After the visibility row is added, every row is marked visible, but only when the
        // component's model is a TableModelAdapter.
        if( tm instanceof TableModelAdapter )
        {
            ((TableModelAdapter)tm).setAllAreVisible(true);
        }

        trace.exit();
    }

    /**
     * Return the template row object for this table.
     */
    @Override
    public MutablePBased getBranchTerminator(int treeCol)
    {
        Function trace = unit.entry(entryOf.Public, "getBranchTerminator(int)");
        PropertySet oLeaf = new PropertySet();
        oLeaf.putProperty("-1022", KfwBundle.getBundle().getString("KFWO0002"));
        oLeaf.putProperty("-3002",Color.green.getRGB());
        return (MutablePBased)trace.exitFunction(oLeaf);
    }

    /**
     * @return An attribute real-object representing the row at the top of
     * a table containing a static filter string.
     */
    @Override
    public MutablePBased getRootLeaf()
    {
        Function trace = unit.entry(entryOf.Public, "getRootLeaf()");
        PropertySet oRootLeaf = new PropertySet();
        oRootLeaf.putProperty("-1022", KfwBundle.getBundle().getString("KFWO0001"));
        oRootLeaf.putProperty("-3002",Color.green.getRGB());
        return (MutablePBased)trace.exitFunction(oRootLeaf);
    }

    
    private static final String INTEGER_TYPE = "java.lang.Number";
  
    @Override
    public boolean supportsExtendedEdit(JTable table, int _row, int col)
    {
        // Row 0 holds the fixed top row from getRootLeaf, so it is excluded from extended editing
        // and, below, from clearing.
        if(_row == 0)
        {
            return false;
        }
        return true;
    }


    /**
     * Adds popup menu
     */
    @Override
    public void buildPopup(MenuDefinition menu, ActionDispatcher actionDispatcher,
    AdapterInputEvent ev)
    {
        Function trace = unit.entry(entryOf.Public, "buildPopup");
        super.buildPopup( menu, actionDispatcher, ev );
        trace.exit();
    }

    /**
     * Turns on name mapping.
     */
    @Override
    public boolean isConvertToServerNames()
    {
        return true;
    }


    @Override
    public boolean isConvertToEnumeration()
    {
        return false;
    }

    @Override
    protected boolean isCellClearable(int row)
    {
        if(row == 0)
        {
            return false;
        }
        return true;
    }
    
    
    /*
     * Insert columns into table using table definition
     */
    private void fillTable(PBasedModel model, PBasedTable table)
    {
        Function trace = unit.entry(entryOf.Private, "fillTable(PBasedModel,PBasedTable)");
        Sequence sqAttributes = (Sequence)((MutablePBased)model.getProperty("-1039")).getProperty("-16003");

        // generate a set of the columns to be added once
        if(sqAttributes != null)
        {
            // generate attribute set for column creation
            Array atAttributes = Attribute.getAttributesInGroup((String)model.getProperty("-1028"),
            (String)model.getProperty("-1032"),(String)model.getProperty("-16002"),true);
            if(atAttributes!=null && atAttributes.size()>0)
            {
                Set atset = Attribute.createAttributeSet(atAttributes);
                // snap columns in table so they can be checked
                SList columnIds = new SList();
                Enumeration cols = table.getColumns().elements();
                while(cols.hasMoreElements())
                {
                    columnIds.add(((PBased)cols.nextElement()).getProperty("-1020"));
                }
                Attribute atCriteria = null;
                MutablePBased mptCriteria = null;
                try
                {
                    // A deep clone of the first attribute is reused as the lookup key for every
                    // column, overwriting its properties on each pass; an empty set was already
                    // ruled out above.
                    mptCriteria = (MutablePBased)((PropertySet)((Attribute)atAttributes.front()).getProperties()).cloneDeep();
                    atCriteria = new Attribute(mptCriteria);
                } catch(Exception e)
                {
                    if(trace.isTracing(classOf.Error))
                    {
                        trace.print("EXCEPTION: Unable to create attribute search argument: "+e.toString());
                        trace.print("EXCEPTION: Query table population incomplete.");
                    }
                    trace.exit();
                    return;
                }
                // New columns are appended after the existing ones, and the index advances only
                // when an attribute is actually added.
                int colidx = table.getColumnCount();
                // add each column
                Enumeration ennAttributes = sqAttributes.elements();
                while(ennAttributes.hasMoreElements())
                {
                    String colID = (String)ennAttributes.nextElement();

                    // extract the column identity
                    colID = extractColumnId(colID);
                    // only add columns not already in the table
                    if(columnIds.indexOf(colID)==-1)
                    {
                        mptCriteria.putProperty("-1020",colID);
                        // set the criteria args
                        int periodIdx = colID.indexOf(".");
                        // A qualified id such as "G.c" gives group "G" and name "c"; an
                        // unqualified id takes its group from the model's "-16002".
                        if(periodIdx>=0)
                        {
                            mptCriteria.putProperty("-16002",colID.substring(0,periodIdx));
                            mptCriteria.putProperty("-16003",colID.substring(periodIdx+1));
                        }
                        else
                        {
                            mptCriteria.putProperty("-16002",model.getProperty("-16002"));
                            mptCriteria.putProperty("-16003",colID);
                        }
                        // look up the attribute in the attribute set
                        Attribute atTemp = (Attribute)atset.get(atCriteria);
                        // When the attribute is not in the group set, it is fetched by id; if that
                        // also fails, the column is skipped instead of aborting the fill.
                        if(atTemp == null)
                        {
                            try
                            {
                                // go get it cause one wasn't found
                                atTemp = Attribute.getAttribute(colID);
                            } catch(Exception ex)
                            {
                                if(trace.isTracing(classOf.Error))
                                {
                                    trace.print("EXCEPTION: Unable to fetch attribute for column id: "+colID);
                                    trace.print("EXCEPTION: "+ex.toString());
                                }
                            }
                        }
                        if(atTemp!=null)
                        {
                            addAttributeColumn(atTemp,colidx,false);
                            colidx++;
                            columnIds.add(colID);
                        }
                    }
                }
                // then the table's other attributes, for the query to take again
                Enumeration ennOthers = atAttributes.elements();
                while(ennOthers.hasMoreElements())
                {
                    Attribute atOther = (Attribute)ennOthers.nextElement();
                    if(columnIds.indexOf(atOther.getProperty("-1020"))==-1)
                    {
                        addAttributeColumn(atOther,colidx,false);
                        colidx++;
                    }
                }
            }
        }
        trace.exit();
    }
    
    /**
    * This method strips out function information from the
    * argument string and returns the column identity.
    * 
    * @param colID Column id and functions.
    *
    * @return <code>String</code> without the functions.
    */
    private String extractColumnId(String colID)
    {
        Function trace = unit.entry(entryOf.Private, "extractColumnId(String)");
        String normtID = colID;
        // extract the column identity
        int periodIdx = colID.indexOf(".");
        // Only ids with a group before the first period are normalized; for example "AVG(G.c)"
        // becomes "G.c", and "G.c, 2)" becomes "G.c".
        if(periodIdx>0)
        {
            String groupName = colID.substring(0,periodIdx);
            String colName = colID.substring(periodIdx+1);
            int opIdx=0;
            // handle truncation case
            if((opIdx=groupName.indexOf("("))>=0)
            {
                // The group is cut from the original string after the "(", which drops a function
                // prefix such as "AVG(".
                groupName = colID.substring(opIdx+1,periodIdx).trim();
            }
            // handle functions
            if((opIdx=colName.indexOf(","))>=0)
            {
                colName = colName.substring(0,opIdx).trim();
            }
            else if((opIdx=colName.indexOf(")"))>=0)
            {
                colName = colName.substring(0,opIdx).trim();
            }
            normtID = groupName+"."+colName;
        }
        return (String)trace.exitFunction(normtID);
    }
    
    
    /**
    * Get the icon associated with the specified attribute.
    * Returns the formula icon unless a function is applied
    * to the column, in which case the function's icon is used.
    * 
    */
    @Override
    public Image getHeaderGlyph( String colName )
    {
      Function trace = unit.entry(entryOf.Private, "getHeaderGlyph(String)");
      Image glyph = ResImage.getImage("FORMULAICON");
      MutablePBased mptRoot = (MutablePBased)queryModel.getProperty("-1039");
      Array columnsArray = null;
      // Prefers the edited copy made by updateColumnWithFunction over the model's original column
      // list.
      if(this.columnsArray == null)
      {
          columnsArray = (Array)mptRoot.getProperty("-16003");
      }
      else
      {
          columnsArray = this.columnsArray;
      }
      
      Enumeration columns = columnsArray.elements();
      if(columns != null)
      {
        while(columns.hasMoreElements())
        {
          String columnStr = (String)columns.nextElement();
          // need to search on the column name between the ()'s
          if(columnStr.indexOf(colName)>-1)
          {
              if(columnStr.indexOf("(")>-1 && columnStr.indexOf(")")>-1)
              {
                  //grab all characters between the ( and the )
                  String tmp = columnStr.substring(columnStr.indexOf("(")+1,columnStr.indexOf(")"));
                  if(colName.equals(tmp))
                  {
                    columnStr = columnStr.substring(0,columnStr.indexOf("("));
                    FunctorMgr fmgr = FunctorMgr.getManager();
                    Array functors = fmgr.getFunctorsByType(QueryTableAdapter.INTEGER_TYPE);
                    int size = functors.size();
                    AbstractFunctor functor = null;
                    // No break follows a match, so when functor names repeat, the last matching
                    // functor's icon is used.
                    for(int loop=0;loop<size;loop++)
                    {
                      functor = (AbstractFunctor)functors.at(loop);
                      if(functor.getName().equals(columnStr))
                      {
                        glyph = functor.getSmallIcon().getImage();
                      }
                    }
                  }
              }
          }
        }
      }
      return (Image)trace.exitFunction(glyph);
    }
    
    
    /**
    * Update the columns in the table with the new function.
    * Only one function is kept per column.
    * 
    * @param function - The function to add to a column.
    * @param colID - The column ID where the function is to be applied.
    */
    @Override
    public void updateColumnWithFunction(AbstractFunctor function,
    String colID)
    {
      Function trace = unit.entry(entryOf.Public,
        "updateColumnWithFunction(AbstractFunctor, String)");
      if(columnsArray == null)
      {
          MutablePBased mptRoot = (MutablePBased)queryModel.getProperty("-1039");
          Array array = new Array();
          if( mptRoot != null )
          {
              array = (Array)mptRoot.getProperty("-16003");
          }

          // A clone is edited so that changes to functions do not alter the "-16003" array stored
          // in the query model.
          columnsArray = (Array) array.clone();
      }
      boolean appendCol = true;
      Enumeration columns = columnsArray.elements();
      if(columns != null)
      {
        while(columns.hasMoreElements())
        {
          String originalCol = (String)columns.nextElement();
          // need to search on the column name between the ()'s
          if(originalCol.indexOf(colID)<=-1)
          {
            continue;
          }
          String tmp = originalCol;
          if(originalCol.indexOf("(")>-1 && originalCol.indexOf(")")>-1)
          {
              //grab all characters between the ( and the )
              tmp = originalCol.substring(originalCol.indexOf("(")+1,originalCol.indexOf(")"));
          }
          if(tmp.equals(colID))
          {
            // nuke the old add in the new one
            columnsArray.remove(originalCol);
            String newCol = null;
            if(function != null)
            {
                newCol = function.getName()+"("+colID+")";
            }
            else
            {
                newCol = colID;
            }
            columnsArray.add(newCol);
            appendCol = false;
            break;
          }
        }
        // A column that does not appear yet is appended, with its function wrapped around it so
        // that later updates can find it by the name inside the parentheses.
        if(appendCol)
        {
            // append the function to the column name.  This is needed to remove
            //the column at a later date.
            String newCol = colID;

            if (function != null)
            {
                newCol = function.getName() + "(" + colID + ")";
            }

            columnsArray.add(newCol);
        }
      }
      // Only reachable when the enumeration is null; otherwise the append above has already made
      // the list non-empty.
      if ( columnsArray.isEmpty() )
      {
        String newCol = colID;
        if(function != null)
        {
          newCol = function.getName() + "(" + colID + ")";
        }
        columnsArray.add(newCol);
      }
      trace.exit();
    }
    
    
    /**
    * Get the column that the originating call back should 
    * be able to fall back on.  Needed in case the column
    * selected is the icon column.
    * 
    * @param colID The originating column.
    * 
    * @return String - The column ID unmodified OR 
    *                  Updated with any function attached to it
    *                  if it exists.
    */
    public String updateVisRowWithFunctions(String colID) 
    {
        Function trace = unit.entry(entryOf.Public, "updateVisRowWithFunctions(String)");
        if(columnsArray == null)
        {
            MutablePBased mptRoot = (MutablePBased)queryModel.getProperty("-1039");
            columnsArray = (Array) ((Array)mptRoot.getProperty("-16003")).clone();
        }
    
        Enumeration columns = columnsArray.elements();
        if(columns != null)
        {
            while(columns.hasMoreElements())
            {
                String originalCol = (String)columns.nextElement();
                // need to search on the column name between the ()'s
                if(originalCol.indexOf(colID)<=-1)
                {
                    continue;
                }
                String tmp = originalCol;
                // Unlike updateColumnWithFunction, this checks only for "(", so a string with "("
                // but no ")" makes substring throw.
                if(originalCol.indexOf("(")>-1)
                {
                    //grab all characters between the ( and the )
                    tmp = originalCol.substring(originalCol.indexOf("(")+1,originalCol.indexOf(")"));
                }
                if(tmp.equals(colID))
                {
                    // Returns early without trace.exit(), leaving the trace entry open.
                    return originalCol;
                }
            }
        }
        // Falls back to the unchanged id when no column holds colID inside parentheses or as the
        // whole string.
        return (String) trace.exitFunction(colID);
    }

   
    /**
    * Convenience method for casting the TableModel to a PBasedTable.
    * 
    * @return <code>PBasedTable</code>
    */
    @Override
    public PBasedTable getTable()
    {
        return (PBasedTable)getModel();
    }
    
    /**
    * Indicate whether or not this adapter supports column functions
    * 
    */
    @Override
    public boolean supportsColumnFunctions()
    {
        return true;
    }



      /**
       * Releases only this class's references, and does not call the superclass cleanup.
       */
      @Override
      public void cleanup()
      {
        Function trace = unit.entry(entryOf.Public, "cleanup()");
        //release the object pointers
        queryModel = null;
        columnsArray = null;
        trace.exit();
      }

    static
    {
        unit = new Unit("QueryTableAdapter", "candle.fw.pres.adapters", "1.5");
    }
}
