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

/**
 * Contains the data chart model for COLUMN and REALTIME charts
 */
public class JCChartMdlRealtimeCol extends JCChartMdlHistCol implements
        JCIRealtimeChartMdl
{
    private static final String IBMCopyright = FW_Globals.IBMCopyright;

	

	static Unit unit = null;
	static
		{ unit = new Unit( "JCChartMdlRealtimeCol", "candle.fw.pres.adapters", "1.4" );
		}

	
	
	

    /**
     * Constructor used only internally to create a copy of this model.
     */
    protected JCChartMdlRealtimeCol()
    {
        super();
    }

    /**
     * Constructor used by the history realtime subclasses.
     */
    protected JCChartMdlRealtimeCol( PBasedTable filteredModel,
	    PBasedTable unfilteredModel, String categoryName, int categoryFilteredIndex,
	    int categoryUnfilteredIndex, String historyName, int historyFilteredIndex,
	    int historyUnfilteredIndex, int xStart, int xRange, JCAxis valueAxis )
    {
	super( filteredModel, unfilteredModel, categoryName, categoryFilteredIndex,
	    categoryUnfilteredIndex, historyName, historyFilteredIndex,
	    historyUnfilteredIndex, xStart, xRange, valueAxis );
    }

    /**
     * Creates the model and fills the data table from the filtered model.
     */
    public JCChartMdlRealtimeCol( PBasedTable model, String categoryName, int filteredIndex,
	    int unfilteredIndex, int xStart, int xRange, boolean flag )
    {
	super( model, categoryName, filteredIndex, unfilteredIndex, xStart, xRange, flag );
	Function function = unit.entry( entryOf.Public, "JCChartMdlRealtimeCol(PBasedTable,double,double,int,int,String,int,int)" );
	// Only the first column of the table is filled here; lastDataPoint 0 marks that single column
	// as used.
	if( filteredModel != null && filteredModel.getRowCount() > 0 )
		{ int chartedColNum = this.modelColNum;
		if( categoryFilteredIndex >= 0 )
			{ // The category attribute is not charted
			chartedColNum--;
			}
		initDataTable( chartedColNum, xDataNum );
		int j = 0;
		// All columns except the category column are read
		for( int i = 0; i < this.modelColNum; ++i )
			{ if( i == categoryFilteredIndex )
				{ // The category attribute is not charted
				continue;
				}
			Attribute attribute = (Attribute)filteredModel.getColumn( i );
			// Only row 0 of the filtered model is charted, into the first point
			formatAndSetRowData( attribute, 0, i, j++, 0 );
			}
		lastDataPoint = 0;
		}
	else if( function.isTracing( classOf.Detail ) )
		{ function.print( "WARNING: null or empty filteredModel: " + filteredModel );
		}
	function.exit();
    }

	/**
     * This method implements JCIRealtimeChartMdl
     */
    public boolean appendDataItems( PBasedTable filteredModel,
	    PBasedTable unfilteredModel, double time, boolean shiftDataItems )
    {
        Function function = unit.entry( entryOf.Public, "appendDataItems(PBasedTable,PBasedTable,double,boolean)" );
	long methodStartTime = System.currentTimeMillis();
	boolean changedStructure = false;
	boolean timeTableChangedStructure = false;
	if( filteredModel != null && filteredModel.getRowCount() > 0 )
		{ this.filteredModel = filteredModel;
		this.unfilteredModel = unfilteredModel;
		if( shiftDataItems )
			{ changedStructure = true;
			}
		else if( (lastDataPoint + 1) >= xDataNum )
			{ increaseTimeCapacity();
			timeTableChangedStructure = true;
			}
		// Shifting drops the oldest column and leaves the last one as a hole, so the new point
		// goes into the freed last slot.
		if( shiftDataItems )
			{ // Shift the data items to the left of the arrays and move all other arrays
			// accordingly to make room for the new point at the end
			int len = xData.length;
			if( len > 1 )
				{
				System.arraycopy( xData, 1, xData, 0, len - 1 );
				}
			if( len > 0 )
				{ xData[ len - 1 ] = Double.MAX_VALUE;
				}
			// Stops at the first empty row
			for( int row = 0; row < yData.length && yData[ row ].length > 0; ++row )
				{ int colLen = yData[ row ].length;
				if( colLen > 1 )
					{ System.arraycopy( yData[ row ], 1, yData[ row ], 0, colLen - 1 );
					}
				yData[ row ][ colLen - 1 ] = Double.MAX_VALUE;
				if( yDataBigDecimal != null )
					{ colLen = yDataBigDecimal[ row ].length;
					if( colLen > 1 )
						{
						System.arraycopy( yDataBigDecimal[ row ], 1, yDataBigDecimal[ row ], 0, colLen - 1 );
						}
					if( colLen > 0 )
						{
						yDataBigDecimal[ row ][ colLen - 1 ] = HOLE_VALUE_64;
						}
					}
				}
			// One label is removed once per shift, and not for each shifted row.
			if( pointLabelVector != null && pointLabelVector.size() > 0 )
				{ pointLabelVector.remove( 0 );
				}
			if( histVector != null )
				{ if( histVector.size() > lastDataPoint )
					{ histVector.remove( 0 );
					}
				}
			--lastDataPoint;
			}
		int tmp = 0;
		// With lastDataPoint at -1 (empty) the new point goes to slot 0; with any value below -1
		// tmp stays 0.
		if( lastDataPoint >= -1 )
			{ tmp = lastDataPoint + 1;
			}
		xData[ tmp ] = time;
		int i;
		int j = 0;
		for( i = 0; i < modelColNum; ++i )
			{ if( i == historyFilteredIndex || i == categoryFilteredIndex )
				{ // The history and category attributes are not charted
				continue;
				}
			Attribute attribute = (Attribute)this.filteredModel.getColumn( i );
			// Only row 0 of the filtered model is charted; each realtime append adds one point.
			formatAndSetRowData( attribute, 0, i, j++, tmp );
			}
		lastDataPoint = tmp;
		if( pointLabelVector != null )
			{ Sequence rec = this.filteredModel.getRow( 0 );
			int index = -1;
			if( rec instanceof PBased )
				{ index = getUnfilteredModelIndex( (PBased)rec );
				}
			String categoryValue = null;
			// The label comes from the unfiltered row that matches filtered row 0; if there is no
			// match or no category, no label is added.
			if( index >= 0 && categoryUnfilteredIndex >= 0 )
				{
				Attribute categoryAttribute = (Attribute)this.unfilteredModel
					.getColumn( categoryUnfilteredIndex );
				Object categoryValueObj = this.unfilteredModel.getCell( index,
					categoryUnfilteredIndex );
				if( categoryValueObj != null && categoryAttribute != null )
					{ categoryValue = categoryAttribute
						.format( categoryValueObj, false );
					}
				}
			if( categoryValue != null )
				{ pointLabelVector.add( categoryValue );
				}
			}
		}
	else
		{ if( function.isTracing( classOf.Detail ) )
			{ function.print( "WARNING: null or empty filteredModel: " + filteredModel );
			}
		}
	changedStructure = changedStructure || timeTableChangedStructure;
	if( changedStructure )
		{ chartDataManager.fireChartDataEvent( 12, -1, -1 );
		}
	else
		{ chartDataManager.fireChartDataEvent( 11, -1,
			lastDataPoint );
		}
	if( function.isTracing( classOf.Detail ) )
		{ function.print( "method execution time=" + (System.currentTimeMillis() - methodStartTime) );
		}
	return function.exitFunction( changedStructure );
    }

			/**
			 *Copy the contents of the model
			 */
			@Override
			public Object copy( boolean isPreview ) { 
				Function function = unit.entry( entryOf.Public, "copy(boolean)" );
		    	JCChartMdlRealtimeCol mdl = new JCChartMdlRealtimeCol();
		    	mdl.setIsPreview(isPreview);
		    	super.cloneDeep( mdl );
		    	return function.exitFunction( mdl );
			   }

			}
