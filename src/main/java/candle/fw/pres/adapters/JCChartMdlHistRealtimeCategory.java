package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.Attribute;
import candle.fw.model.PBased;
import candle.fw.model.PBasedTable;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.klg.jclass.chart.JCAxis;
import com.objectspace.jgl.Sequence;

import java.util.Date;

/**
 * Contains the data chart model for CATEGORY, HISTORY and REALTIME charts
 */
public class JCChartMdlHistRealtimeCategory extends JCChartMdlHistCategory implements
JCIHistRealtimeChartMdl
{
    private static final String IBMCopyright = FW_Globals.IBMCopyright;
	
	static Unit unit = null;
	static
		{ unit = new Unit( "JCChartMdlHistRealtimeCategory", "candle.fw.pres.adapters", "1.4" );
		}
	
	
	
	/**
     * Timespan of the realtime chart, in seconds.
     */
    private int timespan;
    
    
    /**
     * Constructor used only internally to create a copy of this model.
     */
    protected JCChartMdlHistRealtimeCategory()
    {
        super();
    }
    
    
    

    /**
     * Creates a new model based on the given filtered and unfiltered tables.
     * @param timespan timespan of the realtime chart in seconds
     */
    public JCChartMdlHistRealtimeCategory( PBasedTable filteredModel,
        PBasedTable unfilteredModel, String categoryName, int categoryFilteredIndex,
        int categoryUnfilteredIndex, String historyName, int historyFilteredIndex,
        int historyUnfilteredIndex, int xStart, int xRange, int timespan, JCAxis valueAxis )
    {
        super( filteredModel, unfilteredModel, categoryName, categoryFilteredIndex,
            categoryUnfilteredIndex, historyName, historyFilteredIndex,
            historyUnfilteredIndex, xStart, xRange, valueAxis );
		Function function = unit.entry( entryOf.Public, "JCChartMdlHistRealtimeCategory(PBasedTable, PBasedTable, String, int, int, String, int, int, boolean, int,int,int)" );
		this.timespan = timespan;
		function.exit();
    }
    

    /**
     * This method implements JCIHistRealtimeChartMdl
     */
    public boolean appendDataItems( PBasedTable filteredModel, PBasedTable unfilteredModel,
	    int categoryUnfilteredIndex, int categoryFilteredIndex,
	    int historyUnfilteredIndex, int historyFilteredIndex, long time,
	    JCAxis valueAxis )
		{
		Function function = unit.entry( entryOf.Public, "appendDataItems(PBasedTable,PBasedTable,int,int,long,JCAxis)" );
		boolean dataTableChangedStructure = false;
        boolean timeTableChangedStructure= false;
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
			{ Date currTime = new Date( time );
			// First we remove from the chart the elements that need to be removed
			// because they are older than the timespan
			Date minimumDate = new Date( time - (timespan * 1000) );
			if( histVector != null )
				{ // Find out how many points to remove
				int numPointsToRemove = 0;
				int histVectorSize = histVector.size();
				int i = 0;
				// histVector is assumed to be in ascending time order, so the scan stops at the
				// first entry newer than the cutoff and only that leading run is removed.
				while( i < histVectorSize && !histVector.elementAt( i ).after( minimumDate ) )
					{ ++numPointsToRemove;
					++i;
					}
				if( numPointsToRemove > 0 )
					{ dataTableChangedStructure = true;
					int j;
					// The loop removes from the highest expired index down to 0, so each removal
					// shifts only the points to its right and the earlier indexes stay valid.
					for( i = numPointsToRemove - 1; i >= 0; --i )
						{ if( function.isTracing( classOf.Detail ) )
							{ function.print( "removing idx=" + i
								+ ", histVector[" + i + "]=" + histVector.elementAt( i ) );
							}
						histVector.remove( i );
						// pointLabelVector is assumed to line up one for one with histVector;
						// removing an index from one but not the other would mislabel the points.
						pointLabelVector.remove( i );
						// Pull the data one slot to the "left"; the last slot becomes a hole.
						// The xData entries are not moved.
						for( j = 0; j < yData.length; ++j )
							{
							// For every series, each value from i onward moves one slot left and
							// the last slot is filled with the hole marker, so the array length
							// never changes.
							for( int jj = i; jj < yData[ j ].length; ++jj )
								{ if( jj == (yData[ j ].length - 1) )
									{ yData[ j ][ jj ] = Double.MAX_VALUE;
									if( yDataBigDecimal != null )
										{ yDataBigDecimal[ j ][ jj ] = HOLE_VALUE_64;
										}
									}
								else
									{ yData[ j ][ jj ] = yData[ j ][ jj + 1 ];
									if( yDataBigDecimal != null )
										{ yDataBigDecimal[ j ][ jj ] = yDataBigDecimal[ j ][ jj + 1 ];
										}
									}
								}
							}
						}
					}
				}
			// The new values are put right after the last entry of the first
			// attribute that is not a hole (Double.MAX_VALUE).
			int yDataStartIndex = 0;
			// The first call sizes both the x and the y tables to the incoming row count, with one
			// y row per attribute in attributeList.
			if( yData == null || yData.length == 0 )
				{ // Initialize the data table
				xDataNum = yDataColNum = modelRowNum;
				yDataRowNum = attributeList.size();
				initXData( xDataNum );
				createDataTable( yDataRowNum, yDataColNum );
				}
			else
				{ // Find the last non-hole
				// Only series 0 is scanned for the last non-hole, so every series is assumed to be
				// filled to the same column.
				for( int col = yDataColNum; col > 0; --col )
					{ if( yData[ 0 ][ col - 1 ] != Double.MAX_VALUE )
						{ yDataStartIndex = col;
						break;
						}
					}
				}
			// Last index!
			int endIndex = yDataStartIndex + modelRowNum;
			// When the new data will not fit in the current x range, the table grows and a
			// structure event is fired.
			if( endIndex > xDataNum )
				{ timeTableChangedStructure = true;
				}
			// Make the arrays bigger if needed. Note that ensureTimeCapacity only makes
			// the array bigger if necessary
			ensureTimeCapacity( endIndex );
			// Every slot from the append start to the end of the table gets its own index as its x
			// value.
			for( int i = yDataStartIndex; i < xDataNum; ++i )
				{ xData[ i ] = i;
				}
			lastDataPoint = endIndex - 1;
			int i;
			int j = -1;
			Attribute categoryAttribute = null;
			if( this.categoryUnfilteredIndex >= 0 )
				{ categoryAttribute
					= (Attribute)this.unfilteredModel.getColumn( this.categoryUnfilteredIndex );
				}
			String categoryValue = null;
			boolean updateCategoryNames = true;
			// j counts only the charted attributes, so it skips the history and category columns
			// and stays aligned with the y rows.
			for( i = 0; i < modelColNum; ++i )
				{ if( i == this.historyFilteredIndex )
					{ // This attribute is not charted because it is the time one
					continue;
					}
				else if( i == this.categoryFilteredIndex )
					{ // This attribute is not charted because it is the category one
					continue;
					}
				++j;
				Attribute attribute = (Attribute)this.filteredModel.getColumn( i );
				for( int k = 0; k < modelRowNum; ++k )
					{ if( updateCategoryNames )
						{ Sequence recSeq = this.filteredModel.getRow( k );
						int index = -1;
						if( recSeq instanceof PBased )
							{ index = getUnfilteredModelIndex( (PBased)recSeq );
							}
						categoryValue = null;
						if( index >= 0
							&& this.categoryUnfilteredIndex >= 0
							&& categoryAttribute != null )
							{ Object categoryValueObj
								= this.unfilteredModel.getCell( index,
								this.categoryUnfilteredIndex );
							if( categoryValueObj != null
								&& categoryAttribute != null )
								{ categoryValue = categoryAttribute.format( categoryValueObj, false );
								}
							}
						pointLabelVector.addElement( categoryValue != null ? categoryValue : "" );
						// All rows of a batch share the same timestamp, taken from the time
						// argument.
						histVector.addElement( currTime );
						}
					formatAndSetRowData( attribute, k, i, j, k + yDataStartIndex );
					}
				updateCategoryNames = false;
				}
			// Fix the value axis range to the data points
			valueAxis.setMin( 0D );
			// With one or no x slots there is no range to fix, so the chart picks its own maximum.
			if( xDataNum <= 1 )
				{ valueAxis.setMaxIsDefault( true );
				}
			else
				{ if( lastDataPoint > 0 )
					{ valueAxis.setMax( (double)lastDataPoint );
					}
				else
					{ valueAxis.setMaxIsDefault( true );
					}
				}
			}
		else
			{ if( function.isTracing( classOf.Detail ) )
				{ function.print( "WARNING: empty filteredModel: " + this.filteredModel );
				}
			}
		if( function.isTracing( classOf.Detail ) )
			{ function.print( "method execution time=" + (System.currentTimeMillis() - time) );
			}
		boolean changedStructure = dataTableChangedStructure || timeTableChangedStructure;
		if( changedStructure )
			{ chartDataManager.fireChartDataEvent( 12, -1, -1 );
			}
		else
			{ chartDataManager.fireChartDataEvent( 11, -1,
				xDataNum - modelRowNum );
			}
		return function.exitFunction( changedStructure );
		}
	

	

	/**
	 *Copy the contents of the model
	 */
	@Override
	public Object copy( boolean isPreview )
	   { Function function = unit.entry( entryOf.Public, "copy(boolean)" );
    	// The timespan is copied here because the deep clone done by the superclass does not carry
    	// it.
    	JCChartMdlHistRealtimeCategory copy = new JCChartMdlHistRealtimeCategory();
		copy.setIsPreview( isPreview );
		copy.timespan = this.timespan;
		super.cloneDeep( copy );
		return function.exitFunction( copy );
	   }
	}
