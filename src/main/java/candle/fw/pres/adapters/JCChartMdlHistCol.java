/*
 * Builds a time-based history chart: each attribute is a series, each distinct timestamp a point,
 * and x values come from the axis's date scale. A first pass reads each row's timestamp from the
 * unfiltered table, can shift it by daysAgo days, and keeps one copied row per date in a trimmed
 * table, filling hole values from duplicate-date rows when row 0 holds a hole. The axis range,
 * data table and x values are then sized. A second pass places each trimmed cell at its date's
 * index in the sorted history vector.
 */
package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.Attribute;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedTable;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.klg.jclass.chart.JCAxis;
import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

public class JCChartMdlHistCol extends JCChartMdlAbstractCol
{

    // CLASS VARIABLES

                    static              Unit        unit                        = null;     // tracing flag and location
    private static final String IBMCopyright = FW_Globals.IBMCopyright;


	// CLASS VARIABLES
    static
	{
		unit = new Unit( "JCChartMdlHistCol", "candle.fw.pres.adapters", "1.8");
	}


	// CONSTRUCTORS
    protected JCChartMdlHistCol()
	{
		super();
	}
	
	/**
	 * Thin-column variant; the base classes do all the work and no history processing happens.
	 */
	protected JCChartMdlHistCol(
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
	
	public JCChartMdlHistCol(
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
		// Uses no step, no window and daysAgo -1, so timestamps are neither shifted nor recorded
		// as originals.
		this(filteredModel, unfilteredModel, title, thickRowNum, thickColNum, historyName, historyFilteredIndex, categoryFilteredIndex, 0, 0, -1, xAxis );
	}
	
	protected JCChartMdlHistCol(
			PBasedTable 			 filteredModel,
			PBasedTable              unfilteredModel, 
			String 			 		 title,
			int				 		 thickRowNum, 
			int				 		 thickColNum,
			String					 historyName,
			int                      historyFilteredIndex,
			int                      categoryFilteredIndex,
			int stepSeconds, int windowSeconds,
			JCAxis                   xAxis)
	{
		// daysAgo -1 again turns the date shift off; only the step and window are passed through.
		this(filteredModel, unfilteredModel, title, thickRowNum, thickColNum, historyName,
				historyFilteredIndex, categoryFilteredIndex,
				stepSeconds, windowSeconds, -1, xAxis );
	}

		/**
		 * construct a history chart model.
		 * param filteredTable: filtered data model
		 * param unfilteredTable: unfiltered data model
		 * param title: model title
		 * param thickRowNum: rows
		 * param thickColNum: columns
		 * param historyName: historicalTimestamp
		 * param historyIndex: historyFilteredIndex
		 * param categoryIndex: categoryFilteredIndex
		 * param stepSeconds: time between measurements
		 * param windowSeconds: length of (sliding) overlay time window
		 * param daysAgo: daysAgo >= 0 ==> timestamps are shifted forward by daysAgo days;
		 *        daysAgo > 0 ==> the original timestamps are kept as the history vector
		 * param xAxis
		 */
	protected JCChartMdlHistCol(
			PBasedTable 			 filteredTable,
			PBasedTable              unfilteredTable, 
			String 			 		 title,
			int				 		 thickRowNum, 
			int				 		 thickColNum,
			String					 historyName,
			int                      historyIndex,
			int                      categoryIndex,
			int stepSeconds, int windowSeconds, int daysAgo,
			JCAxis                   xAxis)
	{
		super(filteredTable, unfilteredTable, title, thickRowNum, thickColNum, historyName,
				historyIndex, categoryIndex,
				stepSeconds, windowSeconds, xAxis );
		Function    fcn = (Function)null;
		fcn = unit.entry(entryOf.Public,"JCChartMdlHistCol(PBasedTable,PBasedTable,String,int,int,String,int,int,int,int,int,JCAxis)");

		// From here on the inherited fields filteredModel, unfilteredModel, modelRowNum,
		// modelColNum, histVector and the unfiltered indices are used; a null filteredModel leaves
		// the chart empty.
		if (filteredModel!=null) {
			
			// prepare for dual use, for diffHistory charts:
			Vector<Date> daysAgoTimestamps = null;
			// Exists only for a positive daysAgo, to collect the unshifted date of each kept
			// timestamp.
			if (daysAgo > 0)
				daysAgoTimestamps = new Vector<Date>();
			Date originalDate = null;

			// rows with duplicate timestamps are merged: hole values are replaced by values of the same timestamp
			HashMap<Date,PBasedArray> mergeMap = null;
			int unfilteredRowCount = 0;
			int unfilteredColCount = 0;
			if (unfilteredModel!=null)
			{
				unfilteredRowCount = unfilteredModel.getRowCount();
				unfilteredColCount = unfilteredModel.getColumnCount();
			}
			// Only row 0 of the unfiltered table is checked: merging is turned on if any of its
			// cells converts to a number that ChartUtility.isHoleAlias accepts. Cells whose
			// conversion throws count as no value. Without such a cell, rows with a repeated date
			// are dropped instead of merged.
			if (unfilteredRowCount>0 && unfilteredColCount>0)
		    	for (int s = 0; s < unfilteredColCount; s++) 
		    	{
		    		Double value = null;
		    		Object attrObj = unfilteredModel.getColumn(s);
					Object c       = unfilteredModel.getCell(0, s);
		    		if (attrObj instanceof Attribute && c!=null)
		    		{
		    			try {
		    				value = Double.valueOf(((Attribute)attrObj).formatNumber(c, false, false, false));
		    			} catch (Exception e) {
		    				value = null;
		    			}
		    			if (value!=null && ChartUtility.isHoleAlias(value)) // for efficiency
		    			{
		    				mergeMap = new HashMap<Date,PBasedArray>(); // initialize only when needed
		    				if (fcn.isTracing(classOf.Detail)) fcn.print("initializing mergeMap from value:" + unfilteredModel.getCell(0, s));
		    				break;
		    			}
		    		}
		    	}

			Attribute column 	= null;
			int      propertyNum= 0;
			Object   thisTimeStamp    	= null;
			Date     fullDate   = null;
			
			// rebuild data model lists in histogram order (in correlation with timestamp):
			
			Sequence filteredColList     = filteredModel.getColumns();
			// The trimmed table starts with the first modelColNum filtered columns and the
			// filtered table's properties but no rows; a row is added only for a date not seen
			// before.
			Sequence trimmedColList     = new Array(modelColNum);
			for(int i=0; i < modelColNum; i++)
			{
				trimmedColList.put(i, filteredColList.at(i));
			}
			PBasedTable trimmedModel = new PBasedTable(trimmedColList);
			trimmedModel.setProperties(filteredModel.getProperties()); 
			
			for(int j=0; j<modelRowNum; j++) {
				Sequence thisRow = filteredModel.getRow(j);
				int unfRowNum = -1;
				// Only PBasedArray rows are processed; any other row adds no date and no data.
				if (thisRow instanceof PBasedArray)
				{
				unfRowNum = getUnfilteredModelIndex((PBased)thisRow); 

				if (unfRowNum>=0 && historyUnfilteredIndex>=0)
				{
					thisTimeStamp = unfilteredModel.getCell(unfRowNum, historyUnfilteredIndex);
				}
				if (thisTimeStamp != null) {
					try {
						// for speed, see whether time stamp maybe in CT format:
						Calendar cal = FW_Utility.calendarFromCTTimeStamp((String) thisTimeStamp,false);
						if (cal==null)    // must be Candle Standard Format
						{
							String tss = ((Attribute)unfilteredModel.getColumn(historyUnfilteredIndex)).format(thisTimeStamp, false);
							fullDate = FW_Utility.toDate(tss);
							if (daysAgo >= 0)
							{
								originalDate = fullDate;
								// The shift uses long arithmetic at 86,400,000 ms per day: daysAgo
								// 2 adds 172,800,000 ms. originalDate keeps the unshifted value.
								Date changeDate = new Date(fullDate.getTime() + (daysAgo * 86400L * 1000)); 
								if (fcn.isTracing(classOf.Detail)) fcn.print("changing Date from:"+originalDate+" to:"+changeDate);
								fullDate = changeDate;
							}
						}
						else
						{
							if (daysAgo >= 0)
							{
								originalDate = ((Calendar)cal.clone()).getTime();
								// Calendar.add moves the date by whole calendar days; the clone
								// taken before it keeps the unshifted time for originalDate.
								cal.add(Calendar.DATE, daysAgo);
								if (fcn.isTracing(classOf.Detail)) fcn.print("changing Calendar from:"+originalDate+" to:"+cal.getTime());
							}
							fullDate = cal.getTime();
						}
					}
					catch (ParseException pe)
					{
						if (fcn.isTracing(classOf.Error))
						{
							fcn.print("EXCEPTION: Cound not determine timestamp " + thisTimeStamp + " in filtered model");
							fcn.print("EXCEPTION: " + pe.toString());
						}
						fullDate = null;
						originalDate = null;
					}
				}
				if (fullDate != null)
				{
					// Vector.contains compares with Date.equals, so only dates with the same
					// millisecond value count as duplicates.
					if (!histVector.contains(fullDate))
					{
						histVector.addElement(fullDate);
						if (daysAgoTimestamps != null && originalDate != null)
						{
							daysAgoTimestamps.addElement(originalDate);
							if (fcn.isTracing(classOf.Detail))
								fcn.print("adding daysAgoTimestamps: " + originalDate);
						}

						PBasedArray tempRow = new PBasedArray();
						// The copy takes over the source row's properties; the second pass calls
						// getUnfilteredModelIndex on these copies.
						tempRow.copy((PBasedArray)thisRow, false);	// copy -- to make the trimmed model independent of the original filtered model
						tempRow.setProperties(((PBased)thisRow).getProperties());
						trimmedModel.addRow(tempRow);
						if (mergeMap != null) // remember the row kept for this timestamp
							mergeMap.put(fullDate, tempRow);
						if (fcn.isTracing(classOf.Detail))
							fcn.print("adding timestamp: "+fullDate);
					}
					else
					{
						if (mergeMap == null)
						{
							if (fcn.isTracing(classOf.Detail))
								fcn.print("ignoring timestamp: "+fullDate);
						}
						else // merge this row into the row kept for the same timestamp
						{

							PBasedArray prevRow = mergeMap.get(fullDate);
							PBasedArray arrayRow = (PBasedArray)thisRow;
							// Values are compared by position up to the kept row's size, each
							// converted with the filtered table's attribute at that position.
							int numAttrWithVal = (prevRow!=null) ? prevRow.size () : 0;
							Attribute attr;
							Object attrObj;
							Double prevVal, arowVal;
							// hole values of the kept row are replaced by non-hole values of this row:
							for (int attrIx=0; attrIx<numAttrWithVal ; attrIx++)  
							{
								attr = null;		
								attrObj =  filteredModel.getColumn(attrIx);
								if (attrObj instanceof Attribute) attr = (Attribute)attrObj;
								Object pao = prevRow.at(attrIx);
								Object ao  = arrayRow.at(attrIx);
								if (attr!=null)
								{
									try {
										prevVal = Double.valueOf(attr.formatNumber(pao, false, false, false));
										arowVal = Double.valueOf(attr.formatNumber(ao, false, false, false));
									} catch (Exception e) {
										prevVal = null;
										arowVal = null;
									}
									// Only a hole is replaced, and only by a non-hole value: if
									// the kept row has a hole in column 2 and the duplicate row
									// has 57 there, the kept row gets 57; a real value already
									// kept is never overwritten.
									if (prevVal != null && ChartUtility.isHoleAlias(prevVal) &&
										arowVal  != null && !ChartUtility.isHoleAlias(arowVal)) 
									{
										prevRow.put(attrIx, ao);
										if (fcn.isTracing(classOf.Detail)) fcn.print("setting value for column:"+attrIx+" from:"+pao+" to "+ao+"  for timestamp:"+fullDate);
									}
								}
							}
						}
					}
				}
				else
				{
					if (fcn.isTracing(classOf.Detail))
						fcn.print("ignoring null timestamp: "+fullDate);
				}
				}
			}

			int numSeries = attributeList.size();
			// Series beyond PLOT_MAX_NUMSERIES are not given data table rows.
			if  (numSeries > PLOT_MAX_NUMSERIES)
			{
				numSeries = PLOT_MAX_NUMSERIES;
				if (fcn.isTracing(classOf.Detail))
				    fcn.print("limiting numSeries: "+numSeries+" to max of "+PLOT_MAX_NUMSERIES);
			}
			yDataRowNum = numSeries;
			xAxis.setAnnotationMethod(2);
			xAxis.setPlacement(5);
			xAxis.setOrigin(0.0);
			if (histVector.isEmpty())
			{
				// With no usable dates, the data table still gets one point column.
				yDataColNum = 1;
			}
			else
			{
				// After sorting, index order is time order; the second pass relies on this when it
				// places each value at histVector.indexOf(date).
				Collections.sort(histVector); 
				yDataColNum = histVector.size();
				// The time base and sliding window are set only when dates are not shifted
				// forward, that is for daysAgo of 0 or less.
				if ( daysAgo <= 0 ) 
				{
					Date minimum = (Date)histVector.firstElement(); 
					xAxis.setTimeBase(minimum);
					Date maximum = (Date)null;
					if (windowSeconds > 0)  {
						// The window end is counted from the current time, not from the last
						// timestamp.
						maximum = new Date(System.currentTimeMillis()+(windowSeconds*1000));
						
						if (stepSeconds > 0)
						{
							// Extra points are reserved for the window: 10 dates, a 3600 s window
							// and a 300 s step give 10 + 12 = 22 points; integer division drops
							// any remainder, so a 1000 s window with a 300 s step adds 3.
							yDataColNum += (windowSeconds / stepSeconds);
							if (fcn.isTracing(classOf.Detail)) fcn.print("setting yDataColNum="+yDataColNum);
						}
						double min = xAxis.dateToValue(minimum);
						double max = xAxis.dateToValue(maximum);
						// An explicit maximum is used only when it lies after the first date;
						// otherwise the axis picks its own.
						if (max > min)
						{
							xAxis.setMax(max);
						}
						else
						{
							xAxis.setMaxIsDefault(true);
						}
					} else {	
						maximum = (Date)histVector.lastElement(); 
						xAxis.setMaxIsDefault(true);
					}
					xAxis.setMinIsDefault(true);
				}
			}
							
			// The x array and the data table width both equal yDataColNum, window points included;
			// the table is created only when there is at least one series.
			initXData(xDataNum = yDataColNum);
			clearDataTable();
			if (yDataRowNum>0)createDataTable(yDataRowNum, yDataColNum); 

			// The last data point is the index of the latest date, or 0 when there are none;
			// window points are not counted.
			lastDataPoint = (histVector.isEmpty()) ? 0 : histVector.size()-1;

			if (pointLabelVector == null)
				 pointLabelVector = new Vector<String>(yDataColNum); 
			else
			{
				pointLabelVector.clear();
				pointLabelVector.ensureCapacity(yDataColNum);
			}
			// Only the first histVector.size() x slots are given date values here; this loop does
			// not write the window slots.
			for (int i=0; i < histVector.size(); i++) {
				xData[i] = xAxis.dateToValue(histVector.elementAt(i));
			}

			if (trimmedModel!=null)
			{
				// From here on the chart uses the trimmed table, with duplicate-date rows removed
				// and merged values in place; the row and column counts are recomputed to match
				// it.
				filteredModel = trimmedModel;
				modelRowNum = trimmedModel.getRowCount();
				modelColNum = trimmedModel.getColumnCount();
	
				Attribute category = (Attribute) null;
				if (categoryUnfilteredIndex >= 0)
				{
					category = (Attribute) unfilteredModel.getColumn(categoryUnfilteredIndex);
				}
				// to prevent showing category labels for time axes (where timestamp is dual nature)
				if (category != null && (category.isTimeColumn() || category.isHistoricalTimestamp())) 
				{
					category = (Attribute)null;
				}
				Attribute historyColumn 	= (Attribute) null;
				if (historyUnfilteredIndex >= 0)
				{
					historyColumn = (Attribute) unfilteredModel.getColumn(historyUnfilteredIndex);
				}
				int dataRow = -1;
				Object categoryValue = (Object)null;
				String categoryString = (String) null;
				thisTimeStamp    	= (Object)null;
	
				fullDate = null;
	
				// dataRow counts only graphed columns, so it is the series index.
				for (int colCnt = 0, j = 0; colCnt < modelColNum; colCnt++)
				{
					if (colCnt != historyFilteredIndex && colCnt != categoryFilteredIndex)
					{
						dataRow++;
						column = (Attribute) (filteredModel.getColumn(colCnt));
						for(j=0; j<modelRowNum; j++) {
							
							Sequence thisRow = filteredModel.getRow(j);
							int unfRowNum = -1;
							if (thisRow instanceof PBased) unfRowNum = getUnfilteredModelIndex((PBased)thisRow); 
	
							categoryValue = (Object)null;
							categoryString = (String) null;
							// A label is added for every graphed column, and only when a category
							// string exists, so the vector can hold one entry per column and row
							// rather than one per point.
							if (unfRowNum>=0 && categoryUnfilteredIndex>=0)
							{
								categoryValue = unfilteredModel.getCell(unfRowNum, categoryUnfilteredIndex);
								// if model value is null then category[String] will be null
								if (categoryValue != null && category != null)
								{
									categoryString = (category.format(categoryValue, false));
								}
								if (categoryString != null)
								{
									pointLabelVector.addElement(categoryString);
								}
							}
							
							thisTimeStamp = (Object)null;
							if (unfRowNum>=0 && historyUnfilteredIndex>=0) 
							{
								thisTimeStamp = unfilteredModel.getCell(unfRowNum, historyUnfilteredIndex);
							}
							// without a timestamp the previous row's date is used
							if (thisTimeStamp != null && historyColumn != null)	
							{
								try 
								{
									// for speed, see whether time stamp maybe in CT format:
									Calendar cal = FW_Utility.calendarFromCTTimeStamp((String) thisTimeStamp,false);
									if (cal==null)    // must be Candle Standard Format
									{
										fullDate = FW_Utility.toDate(historyColumn.format(thisTimeStamp, false));
										// The same shift as in the first pass, so these dates
										// match the shifted entries still held in histVector.
										if (daysAgo >= 0)
										{
											Date changeDate = new Date(fullDate.getTime() + (daysAgo * 86400L * 1000)); 
											if (fcn.isTracing(classOf.Detail)) fcn.print("changing Date from:"+fullDate+" to:"+changeDate);
											fullDate = changeDate;
										}
									}
									else
									{
										if (daysAgo >= 0)
										{
											Calendar oldCal = (Calendar)cal.clone();
											cal.add(Calendar.DATE, daysAgo);
											if (fcn.isTracing(classOf.Detail)) fcn.print("changing Calendar from:"+oldCal.getTime()+" to:"+cal.getTime());
										}
										fullDate = cal.getTime();
									}
								}
								catch (ParseException pe)
								{
									if (fcn.isTracing(classOf.Error))
									{
										fcn.print("EXCEPTION: Cound not determine timestamp " + thisTimeStamp + " in filtered model");
										fcn.print("EXCEPTION: " + pe.toString());
									}
								 fullDate = null;
								}
							}
							int histIx = -1;
							// Each trimmed row's date matches one entry of the sorted histVector,
							// and histIx is its slot in time order: dates 10:05, 10:00, 10:10 in
							// table order go to slots 1, 0, 2.
							if (fullDate != null && histVector.contains(fullDate))
							{
								histIx = histVector.indexOf(fullDate);
								formatAndSetRowData(column, j,colCnt , dataRow, histIx);  // transpose CPU chart rows/cols to columns/rows
							}
							else
							{
								if (fcn.isTracing(classOf.Detail))
									fcn.print("ignoring timestamp: "+fullDate);
							}
						}
					}
				}
			}
	
			// An empty label list becomes null, so getPointLabels reports no labels.
			if (pointLabelVector.size() < 1)
			{
				pointLabelVector = (Vector<String>)null;
			}	
			
			// With a positive daysAgo the history reports the original, unshifted dates, in the
			// same sorted order used for the axis.
			if ( daysAgo > 0 ) 
			{
				histVector.clear();
				Collections.sort(daysAgoTimestamps);
				// xData was already computed from the shifted dates; only histVector is replaced,
				// and it now refers to the daysAgoTimestamps vector itself.
				histVector = daysAgoTimestamps;
			}

			// The merge map is needed only while the constructor runs and is released here.
			if (mergeMap != null) {
				mergeMap.clear();
				mergeMap = (HashMap<Date,PBasedArray>)null;
			}
		}
		fcn.exit();
	} // chart

//	************************************************************************
//	*
//	*    METHODS
//	*
//  ************************************************************************

	/**
	 * Creates a copy of a JCChartMdlHistCol instance
	 * @param preview is to avoid duplication of resources for Preview charts
	 * @return the copy
	 */
    @Override public Object                 copy                          (boolean preview) 
    {
		Function fcn = (Function)null;
		fcn = unit.entry(entryOf.Public,"copy(boolean)");
		
		// The no-argument constructor builds no data; cloneDeep then copies the labels and the
		// base state into the new instance.
		JCChartMdlHistCol newObj = new JCChartMdlHistCol();
		super.cloneDeep(newObj);
		return (JCChartMdlHistCol)fcn.exitFunction(newObj);
    }

}
