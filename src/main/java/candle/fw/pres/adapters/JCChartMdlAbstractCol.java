/*
 * Keeps the point labels of column-style chart models, on top of the labelled chart model.
 * Subclass constructors fill pointLabelVector while they build the data table. getPointLabels
 * hands the labels to the chart as an array, and toString and dumpChartModel add them to the trace
 * output. cleanup releases them, and cloneDeep copies them into a new instance before the base
 * class copies the rest.
 */
package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedTable;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.StringUtility;

import com.klg.jclass.chart.JCAxis;

import java.util.Vector;

abstract class JCChartMdlAbstractCol extends JCLabelledChartModel
{

    // CLASS VARIABLES

                    static              Unit        unit                        = null;     // tracing flag and location
    private static final String IBMCopyright = FW_Globals.IBMCopyright;


	// CLASS VARIABLES
    static
    {
		// Assigned once, when the class loads; cleanup, dumpChartModel and toString open and close
		// their trace Function through this unit.
		unit = new Unit( "JCChartMdlAbstractCol", "candle.fw.pres.adapters", "1.2" );
	}


    // INSTANCE VARIABLES

    protected           Vector<String>      pointLabelVector;           // e.g. maybe labels of agent x axis
	
	
	// CONSTRUCTORS
    protected JCChartMdlAbstractCol()
	{
		super();
	}
	
	/**
	 * Model built from a single column table with a title, sizes, the filtered history and
	 * category indices, and the preview flag; the base class does all the work.
	 */
	protected JCChartMdlAbstractCol(
			PBasedTable 			 thinColModel,
			String 			 		 title,
			int				 		 thickRowNum, 
			int				 		 thickColNum,
			int                      historyFilteredIndex,
			int                      categoryFilteredIndex,
			boolean					 setPreview)
	{
		super( thinColModel, title, thickRowNum, thickColNum, historyFilteredIndex, categoryFilteredIndex, setPreview );
		
	} 
	
	/**
	 * History variant taking both the filtered and unfiltered tables, the step and window seconds
	 * and the x axis; subclass constructors build their data table and labels after this returns.
	 */
	protected JCChartMdlAbstractCol(
			PBasedTable 			 filteredModel,
			PBasedTable 			 unfilteredModel,
			String 			 		 modelTitle,
			int				 		 maxNumAttributes, 
			int				 		 maxNumPoints,
			String					 historyName,
			int                      historyFilteredIndex,
			int                      categoryFilteredIndex,
			int						 stepSeconds,
			int 					 windowSeconds,
			JCAxis                   xAxis)
	{
		super( filteredModel, unfilteredModel , modelTitle, maxNumAttributes, maxNumPoints, historyName, historyFilteredIndex, categoryFilteredIndex, stepSeconds, windowSeconds, xAxis );
		
	} 

//	************************************************************************
//	*
//	*    METHODS
//	*
//  ************************************************************************

	// IMPLEMENTS ChartModel.getPointLabels() METHOD
    @Override public String[] getPointLabels()
    {
        // Stays null when the vector is null or empty, so the method returns null rather than an
        // empty array in those cases.
        String[]            pointLabelArray         = null;
        if (pointLabelVector!=null && pointLabelVector.size()>0)
        {
            pointLabelArray                         = new String[pointLabelVector.size()];
            // Vector.toArray fills the pre-sized array in place, in vector order.
            pointLabelVector.toArray                (pointLabelArray);
        };
		// Truncation happens only when the inherited truncatePointLabels flag is set; the array
		// StringUtility.truncate returns replaces the original.
		if (pointLabelArray!=null && pointLabelArray.length>0 && truncatePointLabels)		   
		{
			pointLabelArray = StringUtility.truncate(pointLabelArray);
		}
        return pointLabelArray;
    }
	
	// IMPLEMENTS ChartModel.cleanup() METHOD
    @Override public void				cleanup							()		
	{
		Function fcn = (Function)null;
		fcn = unit.entry(entryOf.Public,"cleanup()");
		// The vector is emptied and released before the base cleanup runs; from then on
		// getPointLabels returns null and toString lists no labels.
		if (pointLabelVector!=null)
		{
			pointLabelVector.clear();
			pointLabelVector = null;
		}
		super.cleanup();
		fcn.exit();
		
	}

	// IMPLEMENTS ChartModel.dumpChartModel() METHOD
    @Override public void				dumpChartModel					()		
	{
		Function fcn = (Function)null;
		fcn = unit.entry(entryOf.Public,"dumpChartModel()");
		// The full text is built only at Detail trace level, because toString walks every label.
		if (fcn.isTracing(classOf.Detail))
			fcn.print(toString());
		fcn.exit();
	}
	
	// IMPLEMENTS ChartModel.toString() METHOD
    @Override public String         toString                              ()		
	{
		Function fcn = (Function)null;
		fcn = unit.entry(entryOf.Public,"toString()");
		StringBuffer		dataString	= new StringBuffer(super.toString());
		dataString.append(StringUtility.NEWLINE);
		// Each label goes on its own line after the base text, for example
		// "pointLabelVector.elementAt( 0 )=cpu1".
		if (pointLabelVector!=null)
			for (int i = 0; i < (pointLabelVector.size()); i++)		
				dataString.append
					("pointLabelVector.elementAt( " + i + " )=" + pointLabelVector.elementAt(i)+StringUtility.NEWLINE);
		return (String) fcn.exitFunction(dataString.toString());
	}

	protected JCChartMdlAbstractCol cloneDeep(JCChartMdlAbstractCol newObj)
	{	
		// Vector.clone gives the copy its own list that shares the immutable String elements, so
		// later label changes in either model do not affect the other. Labels are copied before
		// super.cloneDeep fills the base state, and the same object is returned.
		if (pointLabelVector!=null)
			newObj.pointLabelVector = (Vector<String>) pointLabelVector.clone();   
		else
			newObj.pointLabelVector = null;
		super.cloneDeep(newObj);
		return newObj;
	}
}
