/*
 * Builds a category chart from a filtered table: every graphed column becomes one series and every
 * table row one point, with x values equal to row numbers. The constructor leaves the history and
 * category columns out of the series and moves the cells into the data table through
 * formatAndSetRowData, transposed. On the first graphed column alone, it follows each row back to
 * the unfiltered table for a category label and a parsed timestamp. If no row yields a category,
 * the labels are dropped so getPointLabels returns null. copy fills an empty instance through the
 * inherited cloneDeep.
 */
package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.Attribute;
import candle.fw.model.PBased;
import candle.fw.model.PBasedTable;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.klg.jclass.chart.JCAxis;
import com.objectspace.jgl.Sequence;

import java.text.ParseException;
import java.util.Date;
import java.util.Vector;

public class JCChartMdlHistCategory extends JCChartMdlAbstractCol
{

    // CLASS VARIABLES

                    static              Unit        unit                        = null;     // tracing flag and location
    private static final String IBMCopyright = FW_Globals.IBMCopyright;


	// CLASS VARIABLES
    static
    {
		// This class has its own trace unit, so its constructor and copy trace under this class's
		// name rather than the base class's.
		unit = new Unit( "JCChartMdlHistCategory", "candle.fw.pres.adapters", "1.3");
	}


	// CONSTRUCTORS
    protected JCChartMdlHistCategory()
	{
		super();
	}
	
    
	/**
	 * Passes zero for stepSeconds and windowSeconds to the full constructor.
	 */
	public JCChartMdlHistCategory(
			PBasedTable 			 filteredModel,
			PBasedTable              unfilteredModel, 
			String 			 		 title,
			int				 		 thickRowNum, 
			int				 		 thickColNum,
			String					 historyName,
			int                      historyFilteredIndex,
			int                      categoryFilteredIndex,
			JCAxis                   xAxis)
	{
		this(filteredModel, unfilteredModel, title, thickRowNum, thickColNum, historyName, historyFilteredIndex, categoryFilteredIndex, 0, 0, xAxis );
	}
	
	protected JCChartMdlHistCategory(
			PBasedTable 			 filteredTable,
			PBasedTable              unfilteredTable, 
			String 			 		 modelTitle,
			int				 		 maxNumAttributes, 
			int				 		 maxNumPoints,
			String					 historyName,
			int                      historyIndex,
			int                      categoryIndex,
			int						 stepSeconds,
			int						 windowSeconds,
			JCAxis                   xAxis)
	{
		super(filteredTable, unfilteredTable, modelTitle, maxNumAttributes, maxNumPoints, historyName, historyIndex, categoryIndex, stepSeconds, windowSeconds, xAxis );
		Function    fcn = (Function)null;
		fcn = unit.entry(entryOf.Public,"JCChartMdlHistCategory(PBasedTable, PBasedTable, String, int, int, String, int, int, boolean)");

		int     i,j,colCnt;
		// The inherited fields filteredModel, modelRowNum, modelColNum and the filtered and
		// unfiltered history and category indices are read from here on; with a null filteredModel
		// no data table is built.
		if (filteredModel!=null) {
			if (xData!=null) xData = null;
			// X values are plain row positions: 4 rows give xData 0, 1, 2, 3, one point per row.
			xDataNum = modelRowNum;
			xData = new double[xDataNum];
			for(i=0; i < xDataNum; i++) xData[i] = (double)i;
		
			clearDataTable();

			// the history and category columns are not graphed
			if (historyName.length() > 0 && historyFilteredIndex >= 0)
			{
				if (categoryFilteredIndex >= 0 && categoryFilteredIndex != historyFilteredIndex)
				{
					yDataRowNum = modelColNum-2;
				}
				else
				{
					yDataRowNum = modelColNum-1;
				}
			}
			else
			{
				if (categoryFilteredIndex >= 0 && categoryFilteredIndex != historyFilteredIndex)
				{
					yDataRowNum = modelColNum-1; 
				}
				else
				{
					yDataRowNum = modelColNum; 
				}
				
			}
	
			// The data table has one row per graphed column and one column per table row.
			yDataColNum = modelRowNum;
			
			createDataTable(yDataRowNum,yDataColNum);

			// Capacity allows one label per point and attribute; an existing vector is emptied and
			// reused.
			if (pointLabelVector == null)
				pointLabelVector = new Vector<String>(yDataColNum*(attributeList.size())); 
			else
			{
				pointLabelVector.clear();
				pointLabelVector.ensureCapacity(yDataColNum*(attributeList.size()));
			}

			Attribute historyAttribute = (Attribute) null;
			// Both attributes are fetched once here and used to format every row's category and
			// timestamp below.
			if (historyUnfilteredIndex >= 0)
			{
				historyAttribute = (Attribute) unfilteredModel.getColumn(historyUnfilteredIndex);
			}
			Attribute categoryAttribute = (Attribute) null;
			if (categoryUnfilteredIndex >= 0)
			{
				categoryAttribute = (Attribute) unfilteredModel.getColumn(categoryUnfilteredIndex);
			}
			Attribute column 	= (Attribute) null;
			Object thisTime    	= (Object)null;
			int dataRow = -1;
			boolean firstTime = true;
			boolean hasCategory = false;
			// dataRow counts only graphed columns, so it is the series index: with history at 0
			// and category at 1, column 2 becomes series 0.
			for (colCnt = 0, j = 0; colCnt < modelColNum; colCnt++)
			{
				if (colCnt != historyFilteredIndex && colCnt != categoryFilteredIndex)
				{
					dataRow++;
					column = (Attribute) (filteredModel.getColumn(colCnt));
					for(j=0; j<modelRowNum; j++) {
						// labels and timestamps are collected on the first graphed column only
						if (firstTime)
						{
							
							Sequence    row         = (Sequence)null;
							row = (Sequence) filteredModel.getRow(j);
							int unfilteredRow = -1;
							// Rows that are not PBased have no unfiltered index and get an empty
							// label and no timestamp.
							if (row instanceof PBased)
								unfilteredRow  = getUnfilteredModelIndex((PBased)row);
							Object thisCategory    	= (Object)null;
							String categoryString = (String) null;
							// With a category column, each row adds exactly one label, an empty
							// string when the value or its attribute is missing, so label
							// positions match point positions.
							if (categoryUnfilteredIndex >= 0) 
							{
								if (unfilteredRow >= 0)
									thisCategory = unfilteredModel.getCell(unfilteredRow, categoryUnfilteredIndex);
								if (thisCategory != null && categoryAttribute != null)
								{
									categoryString = (categoryAttribute.format(thisCategory, false));
								}
								if (categoryString != null)
								{
									pointLabelVector.addElement(categoryString);
									// hasCategory records that at least one row produced a real
									// label.
									hasCategory = true;
								}
								else
								{
									pointLabelVector.addElement("");
								}
							}
							Object thisTimeStamp    	= (Object)null;
							Date fullString = (Date) null;
							String historyString = (String) null;
							// The timestamp is read from the unfiltered table, formatted by its
							// attribute, then parsed into a Date by FW_Utility.toDate.
							if (unfilteredRow >= 0 && historyUnfilteredIndex >= 0) 
							{
								thisTimeStamp = unfilteredModel.getCell(unfilteredRow, historyUnfilteredIndex);
							}
							if (thisTimeStamp != null && historyAttribute != null)
							{
								historyString  = (historyAttribute.format(thisTimeStamp, false));
								try {
									fullString = FW_Utility.toDate(historyString);
								}
								catch (ParseException pe)
								{
									// A parse failure only traces the problem; the row then adds
									// nothing to histVector.
									if (fcn.isTracing(classOf.Error))
									{
										fcn.print("EXCEPTION: Cound not determine timestamp " + historyString + " in filtered model");
										fcn.print("EXCEPTION: " + pe.toString());
									}
									fullString = null;
								}
							}
							// Only parsed dates are added, so histVector can hold fewer entries
							// than there are rows, and here it is neither sorted nor
							// de-duplicated.
							if (fullString != null) {
								histVector.addElement(fullString);
							}
							else
							{
								if (fcn.isTracing(classOf.Error))
								{
									fcn.print("WARNING: histVector: " + histVector);
									fcn.print("WARNING: object to be added to histVector[" + j + "]: " + historyString);
								}
							}
						}
						// Writes row j of this column into series dataRow at point j, the same
						// index as its x value.
						formatAndSetRowData(column, j,colCnt, dataRow , j);  // transpose CPU chart rows/cols to columns/rows
					}
					// Cleared after the first graphed column, so labels and timestamps are
					// collected once per row, not once per series.
					firstTime = false;
				}
			}
			// A label list with no categories is replaced by null so getPointLabels reports no categories.
			if (pointLabelVector.size() < 1 || !hasCategory)
			{
				pointLabelVector = (Vector<String>)null;
				if (fcn.isTracing(classOf.Detail)) fcn.print("no category info specified, setting pointLabelVector=="+pointLabelVector);
			}
			xAxis.setAnnotationMethod(3);
			xAxis.setPlacement(5);
			xAxis.setOrigin(0.0);
			xAxis.setMinIsDefault(true);
			xAxis.setMaxIsDefault(true);
			// The last point is the last row index: 4 rows give 3.
			lastDataPoint = modelRowNum-1;
		}
		fcn.exit();
	} // JCChartMdlHistCategory

//	************************************************************************
//	*
//	*    METHODS
//	*
//  ************************************************************************

	/**
	 * Creates a copy of a JCChartMdlHistCategory instance
	 * @param preview to avoid duplication of resources for Preview charts
	 * @return the copy
	 */
    @Override public Object                 copy                          (boolean preview) 
    {
		Function fcn = (Function)null;
		fcn = unit.entry(entryOf.Public,"copy(boolean)");
		
		// The no-argument constructor builds no data; the preview flag is set first, then
		// cloneDeep copies the labels and the base state into the instance.
		JCChartMdlHistCategory newObj = new JCChartMdlHistCategory();
		newObj.setIsPreview(preview);
		super.cloneDeep(newObj);
		return (JCChartMdlHistCategory)fcn.exitFunction(newObj);
    }

}
