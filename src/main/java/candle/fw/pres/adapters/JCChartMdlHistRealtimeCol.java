/*
 * Decides, for each realtime sample of a history column chart, whether the oldest point must be
 * shifted out or the arrays grown, then hands the write to the inherited four-argument
 * appendDataItems. Its own state is the timespan in seconds, which it compares with the date of
 * the first charted point read back from the value axis. Each sample's date is recorded in
 * histVector after the write, and copy builds an empty instance, carries the timespan over, then
 * lets cloneDeep fill the rest.
 */
package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedTable;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.klg.jclass.chart.JCAxis;

import java.util.Date;

public class JCChartMdlHistRealtimeCol extends JCChartMdlRealtimeCol implements JCIHistRealtimeChartMdl {
	
	private static final String IBMCopyright = FW_Globals.IBMCopyright;
	

	static Unit unit = null;
	static
		{
		unit = new Unit( "JCChartMdlHistRealtimeCol", "candle.fw.pres.adapters", "1.5" );
		}
	

	/**
     * Timespan of the realtime chart, in seconds.
    */
    private int timespan;
    
    
    
    /**
     * Constructor used only internally to create a copy of this model.
     */
    protected JCChartMdlHistRealtimeCol()
    {
        super();
    }
    
    
    /**
     * Constructor for the model
     */
    public JCChartMdlHistRealtimeCol( PBasedTable filteredModel,
	    PBasedTable unfilteredModel, String categoryName, int categoryFilteredIndex,
	    int categoryUnfilteredIndex, String historyName, int historyFilteredIndex,
	    int historyUnfilteredIndex, int xStart, int xRange, int timespan, JCAxis valueAxis )
    {
        super( filteredModel, unfilteredModel, categoryName, categoryFilteredIndex,
            categoryUnfilteredIndex, historyName, historyFilteredIndex,
            historyUnfilteredIndex, xStart, xRange, valueAxis );
		Function function = unit.entry( entryOf.Public, "JCChartMdlHistRealtimeCol(PBasedTable, PBasedTable, String, int, int, String, int, int, boolean, int,int,int)" );
		this.timespan = timespan;
		function.exit();
    }

    

    /**
     * This method implements JCIHistRealtimeChartMdl
     */
    public boolean appendDataItems( PBasedTable filteredModel,
	    PBasedTable unfilteredModel, int categoryUnfilteredIndex,
	    int categoryFilteredIndex, int historyUnfilteredIndex,
	    int historyFilteredIndex, long time, JCAxis valueAxis )
    {
	Function function = unit.entry( entryOf.Public, "appendDataItems(PBasedTable,PBasedTable,int,int,long,JCAxis)" );
	long methodStartTime = System.currentTimeMillis();
	boolean shiftingRequired = false;
	boolean maxNumberOfDataPointsReached = false;
	boolean timeTableChangedStructure = false;

	// With a null table the tables and indexes from the previous call stay in place, and the
	// stored modelRowNum still decides whether a point is appended.
	if( filteredModel != null )
		{
		this.filteredModel = filteredModel;
		modelRowNum = this.filteredModel.getRowCount();
		modelColNum = this.filteredModel.getColumnCount();
		this.unfilteredModel = unfilteredModel;
		this.categoryUnfilteredIndex = categoryUnfilteredIndex;
		this.categoryFilteredIndex = categoryFilteredIndex;
		this.historyUnfilteredIndex = historyUnfilteredIndex;
		this.historyFilteredIndex = historyFilteredIndex;
		}
	if( modelRowNum > 0 )
		{
		Date currTime = new Date( time );
		double timeDouble = valueAxis.dateToValue( currTime );
		
		// Oldest date still inside the window: time 100000 ms with a 60 s timespan gives 40000 ms.
		Date minimumDate = new Date( time - (timespan * 1000) );
		Date firstPointDate = valueAxis.valueToDate( getStartTime() );
		// An axis maximum below the sample's axis value means the sample lies past the right end
		// of the chart.
		if( valueAxis.getMax() < timeDouble )
			{
			// We are appending to the end of the chart
			if( firstPointDate.after( minimumDate ) )
				{
				// We have enough room to append, check for max number of data
				// points reached
				shiftingRequired = false;
				// No free slot is left once the slot after lastDataPoint reaches the end of the
				// time arrays.
				if( lastDataPoint + 1 >= xDataNum )
					{
					maxNumberOfDataPointsReached = true;
					}
				else
					{
					timeTableChangedStructure = true;
					}
				}
			else
				{
				// We need to make room by deleting some older elements
				shiftingRequired = true;
				}
			}
		else
			{
			// We are either inserting an intermediate point or overwriting the
			// last point
			if( firstPointDate.after( minimumDate ) )
				{
				if( lastDataPoint + 1 >= xDataNum )
					{
					maxNumberOfDataPointsReached = true;
					}
				}
			else
				{
				// Delete some older data points
				shiftingRequired = true;
				}
			}

		// At this point the only flag needed other than shiftingRequired is
		// maxNumberOfDataPointsReached
		if( maxNumberOfDataPointsReached )
			{
			int newSize = -1;
			if( refreshRate > 0
				&& timespan >= 0
				&& timespan > refreshRate )
				{
				Date maximumDate = new Date( firstPointDate.getTime() + ( timespan * 1000 ) );
				// Adds one slot per refresh period left before the window ends: xDataNum 10, first
				// point at 0 ms, 60 s timespan, time 30000 ms and a 5 s refresh rate give 10 +
				// 30000 / 5000 = 16.
				newSize = xDataNum + (int)( ( maximumDate.getTime() - time ) / ( refreshRate * 1000 ) );
				}
			// Without an estimate (newSize stays -1) or with one no larger than now, the generic
			// growth step is used.
			if( newSize <= xDataNum )
				{
				increaseTimeCapacity();
				}
			else
				{
				ensureTimeCapacity( newSize );
				}
			// The arrays were just grown, so nothing has to be shifted out for this sample.
			shiftingRequired = false;
			}

		// The delegate shifts, writes row 0 and fires the chart data event; its result, true when
		// a shift or growth happened, replaces the flag.
		shiftingRequired = appendDataItems( filteredModel, unfilteredModel, timeDouble,
			shiftingRequired );

		if( histVector != null )
			{
			// Added after the delegate runs, because its shift drops histVector's first date only
			// while the vector is longer than lastDataPoint.
			histVector.add( currTime );
			}
		}
	else if( function.isTracing( classOf.Detail ) )
		{ function.print( "WARNING: empty filteredModel: " + filteredModel );
		}

		if( function.isTracing( classOf.Detail ) )
			{ function.print( "method execution time=" + (System.currentTimeMillis() - methodStartTime) );
			}

		return function.exitFunction( shiftingRequired || timeTableChangedStructure
			|| maxNumberOfDataPointsReached );
	}
    
	@Override
	public Object copy( boolean isPreview ) { 
		Function function = unit.entry(entryOf.Public, "copy(boolean)");
    	JCChartMdlHistRealtimeCol mdl = new JCChartMdlHistRealtimeCol();
	    mdl.setIsPreview(isPreview);
	    // Set before cloneDeep, which fills the fields inherited from the superclasses.
	    mdl.timespan = this.timespan;
    	super.cloneDeep( mdl );
    	return function.exitFunction( mdl );
    	}
	}
