/*
 * Turns rows of a table model into chart series keyed by a primary-key string, and regroups the
 * chart legend by instance. buildPrimaryKeyList scans the unfiltered model's columns once and
 * records which column indices form the key, with an ORIGINNODE column put first. getPrimaryKey
 * joins caption=value pairs from those columns for one row. formatAndSetRowData uses that string
 * to find or allocate a block of slots in the parallel seriesNames, seriesLabels and yData arrays
 * through pkeyToIndexMap, while removeSeries and ensureSeriesCapacity keep the arrays and map in
 * step. updateStyle shortens labels afterwards, and getLegendItems caches a grouped legend that is
 * dropped whenever series are added.
 */
package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.Attribute;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.StringUtility;

import com.klg.jclass.chart.JCAxis;
import com.klg.jclass.util.legend.JCLegendItem;
import com.objectspace.jgl.Sequence;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
  Provides series naming functions, such as
  generation of pkeys and resolving column
  name to titles (labels).
*/
abstract class JCChartMdlAbstractRow extends JCLabelledChartModel
{
    /**
     * Trace unit shared by every instance; each method opens a Function with unit.entry and closes
     * it with exit or exitFunction, so a new method should keep that pairing.
     */
    static Unit unit = null;

    private static final String IBMCopyright = FW_Globals.IBMCopyright;

    static
    {
        // Runs when the class loads, so unit is set before any constructor or method calls
        // unit.entry on it.
        unit = new Unit("JCChartMdlAbstractRow", "candle.fw.pres.adapters",
            "1.10.1.4");
    }

    /**
     * Leaves inherited state to the superclass's own default; the fields declared here still get
     * their initializers, so the series arrays and map exist.
     */
    protected JCChartMdlAbstractRow() {}

    protected JCChartMdlAbstractRow( PBasedTable model,
            String axesDef1plot,
            int numSeries, int modelColNum,
            int modelRowNum, int numAxes,
            boolean doNotFilter)
    {
        // Passes the single-plot arguments through unchanged; this constructor does not look up
        // the ORIGINNODE column, so originNodeUnfilteredIdx keeps -1 until buildPrimaryKeyList
        // finds one.
        super(model, axesDef1plot, numSeries, modelColNum,
            modelRowNum, numAxes, doNotFilter);
    }

    protected JCChartMdlAbstractRow( PBasedTable model,
            PBasedTable filteredModel,
            String axesDef1plot, int numSeries,
            int modelColNum, String axesDefMultiplot,
            int numPlots, int modelRowNum,
            int modelRowNumPerPlot, int adornLineNum,
            JCAxis axis)
    {
        // Multi-plot arguments go to the superclass first, so the lookup below can read
        // this.unfilteredModel once the superclass constructor has run.
        super(model, filteredModel, axesDef1plot,
            numSeries, modelColNum, axesDefMultiplot,
            numPlots, modelRowNum, modelRowNumPerPlot,
            adornLineNum, axis);

        // findColumnIndex gives -1 when no column name matches ORIGINNODE exactly;
        // formatAndSetRowData then skips node tracking for this model.
        this.originNodeUnfilteredIdx =
            findColumnIndex(this.unfilteredModel,
                ORIGINNODE);
    }

    public String getSeriesLabel(int i) {
        // No bounds check: an index outside 0..length-1 throws ArrayIndexOutOfBoundsException, and
        // a slot not yet filled returns null.
        return(seriesLabels[i]);
    }

    public String getSeriesName(int i) {
        return(seriesNames[i]);
    }

    public String[] getSeriesNames() {
        // Returns the live array, not a copy, so a caller's writes change the names this model
        // uses for pkey lookups and legend pairing.
        return(seriesNames);
    }

    public String[] getSeriesLabels() {
        // Live array as well; updateStyle rewrites entries in place, so callers holding this
        // reference see those edits.
        return(seriesLabels);
    }

    public String[] getPointLabels()
    {
        // Works on a clone so truncation never alters the stored labels; stays null when
        // seriesLabels was cleared by cleanup.
        String[] tmpPointLabels = null;

        if( seriesLabels != null )
        {
            tmpPointLabels = seriesLabels.clone();
        }

        // truncate the labels if requested
        if( (tmpPointLabels != null) &&
            tmpPointLabels.length > 0 &&
            truncatePointLabels )
        {
            // Truncation runs only when truncatePointLabels is set and there is at least one
            // entry; the truncated array replaces the copy, not seriesLabels.
            tmpPointLabels = StringUtility.truncate(
                tmpPointLabels);
        }

        return(tmpPointLabels);
    }

    /**
     * Builds an ordered list of PKEY attributes for use in refreshing
     * a given data model.
     */
    protected void buildPrimaryKeyList()
    {
        // rawpkeys keeps the PRIMARYKEY texts already seen, for duplicate checks, and pkeys keeps
        // the matching column indices; both are local and dropped at the end.
        Vector rawpkeys = null;
        Vector pkeys = null;
        Function function = unit.entry(entryOf.Private,
            "buildPrimaryKeyList()");

        // for reuse:
        if( primaryKeys != null )
        {
            // Clears the old result first, so a model that now has no key columns ends with
            // primaryKeys null instead of stale indices.
            primaryKeys = null;
        }

        if( unfilteredModel != null )
        {
            // A null model or one with zero columns skips all scanning; primaryKeys then stays
            // null and only the trace warning below fires.
            int     numColumns = unfilteredModel.getColumnCount();

            if( numColumns > 0 )
            {
                // need to use a list to order attributes
                //  correctly.
                rawpkeys = new Vector();
                pkeys = new Vector();

                String      tmpPkey = null;
                int         tmpPkeyInt = -1;
                Integer     tmpPkeyInIntegerObj = null,
                            originNodeColumnIndexObject = null;
                String      functionID = null;
                Object      columnObj = null;
                boolean     originNodeExistsInPrimaryKeys = false;
                int         tmpORIGINNODEIndex = -1;
                Enumeration pkeyEnum = null;

                // One pass in column order. Keys are stored in column order, not in PRIMARYKEY
                // number order: the parsed number is only tested to be at least zero.
                for( int index = 0; index < numColumns; index++ )
                {
                    columnObj = unfilteredModel.getColumn( index );

                    if( columnObj instanceof Attribute )
                    {
                        final Attribute attr = (Attribute) columnObj;

                        // The ID property is mapped to a column name and compared
                        // case-insensitively; if several columns match ORIGINNODE, the last one
                        // scanned wins.
                        functionID = (String) attr.getProperty("-1020");
                        // ORIGINNODE processing
                        final String functionColumnName =
                            ChartUtility.getColumnName(functionID);
                        if( functionColumnName != null &&
                            functionColumnName.equalsIgnoreCase(ORIGINNODE) )
                        {
                            // Set before the key test in the same iteration, so the later index ==
                            // tmpORIGINNODEIndex check is true exactly when the ORIGINNODE column
                            // itself carries a PRIMARYKEY.
                            tmpORIGINNODEIndex = index;
                        }

                        // PKEY processing:
                        final PropertySet PKEY_OR_OCCURS_INFO =
                            (PropertySet) attr.getProperty("-16016A");
                        // A column without this PropertySet, or whose set has no PRIMARYKEY entry,
                        // is never a key column.
                        if( PKEY_OR_OCCURS_INFO != null )
                        {
                            tmpPkey = (String) PKEY_OR_OCCURS_INFO.getProperty(
                                "PRIMARYKEY");
                            if( tmpPkey != null )
                            {
                                // a PKEY value must parse as an integer
                                try
                                {
                                    // For example "2" gives 2 and is accepted; "abc" throws and
                                    // goes to -1; "-3" parses but fails the test below, so it is
                                    // also skipped.
                                    tmpPkeyInt = Integer.parseInt(tmpPkey);
                                }
                                catch( NumberFormatException e )
                                {
                                    tmpPkeyInt = -1;
                                    if( function.isTracing(classOf.Error) )
                                    {
                                        function.print(
                                            "EXCEPTION: Cound not format PKEY " +
                                            tmpPkey );
                                        function.print("EXCEPTION: " +
                                            e.toString() );
                                    }
                                }

                                if( tmpPkeyInt > -1 )
                                {
                                    // What gets stored is the column index, not the parsed
                                    // PRIMARYKEY value.
                                    tmpPkeyInIntegerObj =
                                        new Integer(index);

                                    // duplicate PKEY numbers: take the
                                    //  first one.
                                    if( rawpkeys.contains(tmpPkey) )
                                    {
                                        if( function.isTracing(classOf.Detail) )
                                        {
                                            function.print(
                                                "ignoring PRIMARYKEY=" +
                                                    tmpPkey + ", column index=" +
                                                    index + ", Attribute="
                                                    + attr
                                            );
                                        }
                                    }
                                    else
                                    {
                                        rawpkeys.add( tmpPkey );
                                        pkeys.add( tmpPkeyInIntegerObj );
                                        // Marks the node column as already keyed, so the block
                                        // after the loop does not insert it a second time.
                                        if( index == tmpORIGINNODEIndex )
                                        {
                                            originNodeExistsInPrimaryKeys = true;
                                            originNodeUnfilteredIdx =
                                                tmpORIGINNODEIndex;

                                            if( function.isTracing(
                                                classOf.Detail) )
                                            {
                                                function.print(
                                                    "found ORIGINNODE " +
                                                        "PRIMARYKEY=" +
                                                        tmpPkey + ", column " +
                                                        "index=" + index +
                                                        ", Attribute=" + attr);
                                            }
                                        }
                                        else if( function.isTracing(
                                            classOf.Detail) )
                                        {
                                            function.print(
                                                "found PRIMARYKEY=" +
                                                tmpPkey + ", column index=" +
                                                index + ", Attribute="
                                                + attr);
                                        }
                                    }
                                }
                                // Reset so the next column starts without a leftover Integer.
                                tmpPkeyInIntegerObj = null;
                           }
                        }
                    }
                }

                // ORIGINNODE processing:
                //  - if we have an ORIGINNODE attribute that is not
                //    a PKEY, add it here as the first key.
                if( !originNodeExistsInPrimaryKeys &&
                    tmpORIGINNODEIndex >= 0 )
                {
                    // ORIGINNODE exists but is not a key: it is inserted at position 0. For
                    // example, key columns 3 and 5 with ORIGINNODE at column 1 give pkeys [1, 3,
                    // 5].
                    originNodeColumnIndexObject =
                        new Integer(tmpORIGINNODEIndex);
                    // ensure it comes first:
                    pkeys.add( 0, originNodeColumnIndexObject );
                    originNodeExistsInPrimaryKeys = true;

                    // remember it for later too:
                    originNodeUnfilteredIdx = tmpORIGINNODEIndex;

                    if( function.isTracing(classOf.Detail) )
                    {
                        function.print(
                            "adding ORIGINNODE PRIMARYKEY, column index=" +
                                tmpORIGINNODEIndex);
                    }
                }

                // ORIGINNODE processing:
                //  - set flag if model only has ORIGINNODE PKEY:
                if( originNodeExistsInPrimaryKeys &&
                    pkeys.size() == 1 )
                {
                    // True only when the node column is the sole key, e.g. pkeys [1] with column 1
                    // as ORIGINNODE; getPrimaryKey then appends an instance label to keep keys
                    // distinct per row.
                    onlyOriginNode = true;
                }
                else
                {
                    onlyOriginNode = false;
                }

                if( function.isTracing(classOf.Detail) )
                {
                    function.print("onlyOriginNode=" + onlyOriginNode);
                }

                // Copies the Integer Vector into a plain int array for getPrimaryKey; an empty
                // Vector leaves primaryKeys null.
                final int pkeysSize = pkeys.size();
                if( pkeysSize > 0 )
                {
                    Integer pkeyInIntegerObj = null;

                    primaryKeys = new int[pkeysSize];

                    // copy pkeys to primaryKeys,
                    pkeyEnum = pkeys.elements();
                    for( int index = 0; index < pkeysSize; index++ )
                    {
                        pkeyInIntegerObj = (Integer) pkeyEnum.nextElement();
                        tmpPkeyInt = pkeyInIntegerObj.intValue();
                        primaryKeys[index] = tmpPkeyInt;

                        if( function.isTracing(classOf.Detail) )
                        {
                            function.print("primaryKeys[" + index + "]=" +
                                tmpPkeyInt );
                        }
                    }

                    pkeyInIntegerObj = null;
                }

                // Locals released; only primaryKeys, onlyOriginNode and originNodeUnfilteredIdx
                // carry the result forward.
                rawpkeys = pkeys = null;
                pkeyEnum = null;
            }
        }

        // Warn if primaryKeys is null or empty:
        if( (primaryKeys == null) ||
            (primaryKeys != null && primaryKeys.length < 1) )
        {
            final String NO_PKEYS = "WARNING primaryKeys==null";
            // A missing key list is only traced; nothing is thrown, and getPrimaryKey then falls
            // back to instance numbers.
            if( function.isTracing(classOf.Detail) )
            {
                function.print(NO_PKEYS);
            }
        }

        function.exit();
    }


    /**
     * Find the primary key values for the current data row
     * of the specified attribute list.  For each PKEY column
     * of the table, append the primary keys's value to the
     * string buffer maintained by <code>pkey</code>, then
     * return a string representation of this buffer.
     *
     * <p>
     * Requires that <code>buildPrimaryKeyList()</code> has been called
     * at least once in the instance life cyle.
     */
    protected String getPrimaryKey( final int unfilteredRowNum,
        final int filteredModelRowNum )
    {
        Object cell = null;
        Function function = unit.entry(entryOf.Private,
            "getPrimaryKey(int,int)");
        String tmpColumnCaption = null,
            tmpColumnName = null,
            tmpPkeysFmtd = null;

        // reinit
        pkey.delete(0, pkey.length());

        // The shared pkey buffer was emptied above, so nothing from the previous row leaks into
        // this key.
        if( function.isTracing(classOf.Detail) )
        {
            function.print("unfilteredModelIndex=" + unfilteredRowNum);
            function.print("filteredModelIndex=" + filteredModelRowNum);
        }

        // With a negative row index no columns are read; the empty-key fallback further down still
        // runs.
        if( unfilteredRowNum >= 0 && filteredModelRowNum >= 0 )
        {
            if( primaryKeys != null )
            {
                if( function.isTracing(classOf.Detail) )
                {
                    // debug
                    StringBuffer sb = new StringBuffer( "primaryKeys" );
                    for( int i=0; i < primaryKeys.length; i++ )
                    {
                        sb.append("[").append(i).append("]=").
                            append(primaryKeys[i]).append(" ");
                    }
                    function.print( sb.toString() );
                    sb = null;
                }

                // One segment per key column, in primaryKeys order, joined by
                // PRIMARYKEY_SEPARATOR. For example, keys [1, 3], where column 1 is ORIGINNODE
                // with value N1 and column 3 has caption Disk and value C:, give ORIGINNODE_EQ +
                // "N1" + separator + "Disk=C:".
                for( int i = 0; i < primaryKeys.length; i++ )
                {
                    cell = unfilteredModel.getCell(unfilteredRowNum,
                        primaryKeys[i]);

                    // the column gives the column name and caption
                    final Attribute attr = (Attribute) unfilteredModel.getColumn(
                        primaryKeys[i]);

                    // use the column ID
                    final String ID = (String) attr.getProperty("-1020");

                    if( function.isTracing(classOf.Detail) )
                    {
                        function.print("cell=" + cell);
                        function.print("attr=" + attr);
                        function.print("id=" + ID);
                    }

                    // The separator goes only between segments, never before the first one.
                    if( pkey.length() > 0 )
                    {
                        pkey.append(ChartConstants.PRIMARYKEY_SEPARATOR);
                    }

                    // Format:  caption=formatted value
                    tmpColumnName = ChartUtility.getColumnName(ID);

                    // caption falls back to the column name
                    tmpColumnCaption =
                        (String) attr.getProperty("-16009");
                    if( function.isTracing(classOf.Detail) )
                    {
                        function.print("columnName=" + tmpColumnName );
                        function.print("Initial columnCaption=" +
                            tmpColumnCaption );
                    }
                    // A null or empty caption falls back to the column name; control characters
                    // are then stripped from whichever was chosen.
                    if( (tmpColumnCaption == null) ||
                        (tmpColumnCaption.length() < 1) )
                    {
                        tmpColumnCaption = tmpColumnName;
                    }
                    // remove cntrl chars:
                    tmpColumnCaption =
                        ChartUtility.removeControlCharacters(tmpColumnCaption,
                            false);
                    if( function.isTracing(classOf.Detail) )
                    {
                        function.print("Final columnCaption=" +
                            tmpColumnCaption );
                    }

                    // if its ORIGINNODE, show ORIGINNODE= and value:
                    if( tmpColumnName.equalsIgnoreCase(ORIGINNODE) )
                    {
                        // The node segment uses the ORIGINNODE_EQ prefix instead of caption=,
                        // which is the prefix updateStyle later looks for and strips.
                        pkey.append(ORIGINNODE_EQ);
                        tmpPkeysFmtd = attr.format(cell, false);
                        pkey.append(tmpPkeysFmtd);

                        // When the node is the only key and modelRowNum is positive, the key gets
                        // a separator, PLOT_INSTANCE_LABEL and "1" after the node value.
                        if( onlyOriginNode && modelRowNum > 0 )
                        {
                            if( function.isTracing(classOf.Detail) )
                            {
                                function.print("onlyOriginNode && " +
                                    "modelRowNum > 0"  + modelRowNum );
                            }

                            // check OCCURS properties
                            final Object USAGE =
                                attr.getProperty("-16034");

                            if( USAGE != null &&
                                USAGE.toString().toUpperCase().startsWith("S") )
                            {
                                if( function.isTracing(classOf.Detail) )
                                {
                                    function.print("ATTR has *OCCURS: S");
                                }

                                pkey.append(ChartConstants.PRIMARYKEY_SEPARATOR).
                                    append(ChartConstants.PLOT_INSTANCE_LABEL).
                                    append("1");
                            }
                            else
                            {
                                if( function.isTracing(classOf.Detail) )
                                {
                                    function.print("ATTR does not have " +
                                        "*OCCURS: S");
                                }

                                pkey.append(ChartConstants.PRIMARYKEY_SEPARATOR).
                                    append(ChartConstants.PLOT_INSTANCE_LABEL).
                                    append("1");
                            }
                        }
                    }
                    else
                    {
                        // Any other key column adds caption=value, with the value formatted by its
                        // Attribute.
                        pkey.append(tmpColumnCaption).append("=").
                            append(attr.format(cell, false));
                    }
                }
            }
            else
            {
                // No key columns at all: on models with positive modelRowNum the key becomes a
                // 1-based instance number from the filtered row, e.g. filtered row 0 gives
                // PLOT_INSTANCE_LABEL + "1".
                if( function.isTracing(classOf.Detail) )
                {
                    function.print("No PRIMARYKEY info, modelRowNum= " +
                            this.modelRowNum);
                }
                // no pkeys:  append instance #
                if( this.modelRowNum > 0 )
                {
                    pkey.append(ChartConstants.PLOT_INSTANCE_LABEL).
                        append(filteredModelRowNum + 1);
                }
            }
        }

        // empty pkey:  append instance #1,2,3,...
        if( pkey.length() < 1 && modelRowNum > 0 )
        {
            if( function.isTracing(classOf.Detail) )
            {
                function.print(
                    "pkey.length() < 1 && modelRowNum=" +
                        modelRowNum);
            }
            // Covers any path that built nothing, such as negative row indices; when modelRowNum
            // is 0 the returned key stays empty.
            pkey.append(ChartConstants.PLOT_INSTANCE_LABEL).append(filteredModelRowNum + 1);
        }

        // toString takes a snapshot, so the next call's reset of the shared buffer does not change
        // the returned key.
        String rtnString = pkey.toString();

        if( function.isTracing(classOf.Detail) )
        {
            function.print("returning pkey=" + rtnString);
        }

        return( (String) function.exitFunction(rtnString) );
    }

    /**
     * Returns the number of series that were actually generated.
     */
    public int getNumSeries()
    {
        // Counts leading non-null names and stops at the first null, e.g. ["a", "b", null, "d"]
        // gives 2. This relies on slots being packed from 0, which removeSeries keeps by shifting
        // entries down.
        int rtnInt = 0;
        Function function = unit.entry(entryOf.Public,
            "getNumSeries()");

        for( rtnInt = 0;
            rtnInt < seriesNames.length &&
            seriesNames[rtnInt] != null; rtnInt++ )
        {
            // When the last slot is reached with a name in it, the full length is returned, e.g. 3
            // of 3 filled gives 3.
            if( rtnInt == seriesNames.length - 1 )
            {
                rtnInt = seriesNames.length;
                break;
            }
        }

        return( function.exitFunction(rtnInt) );
    }

    /**
     * Tries to extrapolate series name from ATTRIBUTE info;
     * Formats data and sets it accordingly.
     *
     * @param       modelRowNum         index of row from unfilteredModel.
     * @param       filteredModelRow    row from filteredModel.
     */
    protected void formatAndSetRowData( final int modelRowNum,
        final int filteredModelRow, final int currentMultiInstRow )
    {
        // Passes a null key so the four-argument form computes it from the row through
        // getPrimaryKey.
        formatAndSetRowData( modelRowNum, filteredModelRow,
            currentMultiInstRow, null );
    }

    /**
     * Tries to extrapolate series name from ATTRIBUTE info;
     * Formats data and sets it accordingly.
     *
     * @param       modelRowNum         index of row from unfilteredModel.
     * @param       filteredModelRow    row from filteredModel.
     * @param       pkeyStr             primary key, or null to compute it.
     */
    protected void formatAndSetRowData( final int modelRowNum,
        final int filteredModelRow, final int currentMultiInstRow,
        String pkeyStr )
    {
        // attr is reused for each filtered column in the slot loop below.
        Attribute               attr = null;
        Function function = unit.entry(entryOf.Public,
            "formatAndSetRowData(int,int,int,String)");

        // Computing the key needs buildPrimaryKeyList to have run, or every key degrades to an
        // instance number or an empty string.
        if( pkeyStr == null )
        {
            pkeyStr = getPrimaryKey( modelRowNum, filteredModelRow );
        }

        int plotInstanceSeriesIndex = 0;
        boolean seriesCountChanged = false;
        Integer tmpIntObj = null;

        // pkey look-up:
        if( pkeyStr != null )
        {
            // A key seen before maps to its first slot, so refreshing the same instance overwrites
            // its series instead of adding new ones.
            tmpIntObj = (Integer) pkeyToIndexMap.get(pkeyStr);
        }

        if( tmpIntObj == null )
        {
            // A new key starts its block right after the last packed series, e.g. 4 existing
            // series give base slot 4. Once the count reaches PLOT_MAX_NUMSERIES the slot becomes
            // null and this row is not stored.
            int         numSeries = getNumSeries();
            // expand plot serieslist:
            tmpIntObj = numSeries;
            // check:
            if( numSeries >= PLOT_MAX_NUMSERIES )
            {
                // out of slots
                tmpIntObj = null;
                if( function.isTracing(classOf.Detail) )
                {
                    function.print("WARNING: unable to allocate " +
                        "chart series for new instance: " + pkeyStr +
                        ", current #series=" + numSeries +
                        ", PLOT_MAX_NUMSERIES="
                        + PLOT_MAX_NUMSERIES);
                }
            }
            else
            {
                // Every slot filled below will then fire a chart data event and drop the cached
                // legend.
                seriesCountChanged = true; // fire chart data changed event
                // check bounds, expand if needed & possible:
                int projectedSeriesCount = numSeries + attributeList.size();
                // expand arrays if count exceeds current size:
                if( projectedSeriesCount > PLOT_MAX_NUMSERIES )
                {
                    // For example, with the cap at 10, 8 series and 3 attributes, the projection
                    // is 11: arrays grow to 10 and 3 - (10 - 8) = 1 series is lost, because the
                    // slot loop stops at yDataRowNum.
                    if( yDataRowNum < PLOT_MAX_NUMSERIES )
                    {
                        ensureSeriesCapacity(
                            PLOT_MAX_NUMSERIES);
                    }
                    int numberOfSeriesThatCouldNotBeAdded =
                        attributeList.size() - (PLOT_MAX_NUMSERIES -
                            numSeries);
                    if( function.isTracing(classOf.Detail) )
                    {
                        function.print("WARNING: unable to allocate: " +
                            numberOfSeriesThatCouldNotBeAdded +
                            " chart series for new instance: " + pkeyStr + ", " +
                            "current #series=" + numSeries +
                            ", PLOT_MAX_NUMSERIES=" +
                            PLOT_MAX_NUMSERIES);
                    }
                }
                else
                {
                    if( function.isTracing(classOf.Detail) )
                    {
                        function.print("adding new instance, pkey=" + pkeyStr +
                            ",  at index=" + tmpIntObj);
                    }
                    // Within the cap the arrays grow only when needed, e.g. 6 yData rows and a
                    // projection of 8 calls ensureSeriesCapacity(8).
                    if( projectedSeriesCount > yDataRowNum )
                    {
                        ensureSeriesCapacity( projectedSeriesCount );
                    }
                }
            }
        }

        if( tmpIntObj != null )
        {
            String tmpString = null;
            // Base slot for this instance; each qualifying column adds one to it.
            plotInstanceSeriesIndex = tmpIntObj.intValue();

            // add pkey->slot mapping
            pkeyToIndexMap.put( pkeyStr, tmpIntObj );

            int seriesIndex = 0;
            int yDataIndexOffset = 0;
            final String GRAPHKEYSEPARATOR = ChartConstants.ATTR_SEPARATOR;

            // category value of this row, if a category column is used
            String categoryValue = null;
            // A category value is used only when a category column exists and is not also the
            // history column; it then prefixes labels in place of the key.
            if( categoryUnfilteredIndex >= 0 &&
                categoryUnfilteredIndex !=
                    historyUnfilteredIndex )
            {
                categoryValue = ((Attribute) unfilteredModel.getColumn(
                    categoryUnfilteredIndex)).format( unfilteredModel.getCell(
                    modelRowNum, categoryUnfilteredIndex), false );
            }

            // remember away orignode
            if( originNodeUnfilteredIdx >= 0 )
            {
                // Each distinct formatted ORIGINNODE value is kept once in originNodeList, and
                // updateStyle picks how to trim labels by the size of that list.
                tmpString = ((Attribute) unfilteredModel.getColumn(
                    originNodeUnfilteredIdx)).format( unfilteredModel.getCell(
                    modelRowNum, originNodeUnfilteredIdx), false );
                if( originNodeList.contains(tmpString) == false )
                {
                    originNodeList.add( tmpString );
                    if( function.isTracing(classOf.Detail) )
                    {
                        function.print("adding ORIGINNODE:" + tmpString +
                            "  to originNodeList:" + originNodeList );
                    }
                }
            }

            // One buffer reused for each name and label, and cleared before each use.
            StringBuffer sb = new StringBuffer();

            // Walks the filtered columns. History and category columns are skipped and use no
            // slot; every other column takes the next slot, e.g. base 4 with columns [history, a,
            // b] puts a at 4 and b at 5.
            for( int i = 0;
                i < modelColNum && seriesIndex <= yDataRowNum; i++ )
            {
                // reset
                sb.delete(0, sb.length());

                if( i != historyFilteredIndex && i != categoryFilteredIndex )
                {
                    attr = (Attribute) filteredModel.getColumn(i);

                    // only up to y data row count:
                    seriesIndex = plotInstanceSeriesIndex + yDataIndexOffset++;

                    // Slots at or past the yData row count are skipped, which is where series
                    // beyond the cap are dropped.
                    if( seriesIndex < yDataRowNum )
                    {
                        // The name property is read raw; a missing one becomes "" with a trace
                        // warning, so the series name then ends right after its separator.
                        tmpString = (String) attr.getProperty("-1022");

                        if( tmpString == null )
                        {
                            if( function.isTracing(classOf.Detail) )
                            {
                                function.print(
                                    "WARNING: no NAME defined for:" + attr);
                            }
                            tmpString = "";
                        }

                        // remove cntrl chars:
                        String attrName =
                            ChartUtility.removeControlCharacters(tmpString, false);

                        // Same caption property getPrimaryKey reads; when empty, the cleaned name
                        // is used instead.
                        final String attrLabel =
                            (String) attr.getProperty("-16009");

                        // caption falls back to the name
                        String attrCaption;
                        if( attrLabel != null && attrLabel.length() >= 1 )
                        {
                            attrCaption =
                                ChartUtility.removeControlCharacters( attrLabel, false);
                        }
                        else
                        {
                            attrCaption =
                                ChartUtility.removeControlCharacters( attrName, true);
                        }

                        // The name is key + ATTR_SEPARATOR + attribute name, e.g. "Disk=C:" +
                        // separator + "Free"; an empty key leaves just the attribute name.
                        // getLegendItems later splits on the last separator.
                        if( pkeyStr.length() > 0 )
                        {
                            sb.append(pkeyStr).append(GRAPHKEYSEPARATOR);
                        }
                        seriesNames[seriesIndex] = sb.append(attrName).toString();

                        // now build the label:
                        sb.delete(0, sb.length());

                        // Labels prefer the category value over the key as their prefix; without
                        // either, the label is just the caption.
                        if( categoryValue != null && categoryValue.length() > 0 )
                        {
                            sb.append(categoryValue).append(GRAPHKEYSEPARATOR).
                                append(attrCaption);
                        }
                        else
                        {
                            if( pkeyStr.length() > 0 )
                            {
                                sb.append(pkeyStr).
                                    append(GRAPHKEYSEPARATOR);
                            }
                            sb.append(attrCaption);
                        }
                        // add new label at new index
                        seriesLabels[seriesIndex] = sb.toString();

                        // set the data, given a series name is defined:
                        formatAndSetRowData( attr, filteredModelRow, i,
                            seriesIndex, currentMultiInstRow );

                        if( seriesCountChanged )
                        {
                            // Fires only for rows that added a new block, once per slot filled,
                            // and clears the legend cache so getLegendItems rebuilds it.
                            chartDataManager.fireChartDataEvent(
                                2, seriesIndex, currentMultiInstRow );
                            clearLegendItems();
                        }
                    }
                }
            }

            attr = null;
        }

        function.exit();
    }

    /**
     * Ensure at least <code>size</code> capacity for
     * <code>yData</code> array.
     */
    protected void ensureSeriesCapacity( int size )
    {
        Function function = unit.entry(entryOf.Public,
            "ensureSeriesCapacity(int)");

        // Only ever grows: a size at or below the current row count, or at or below zero, is a
        // no-op.
        if( size > yDataRowNum && size > 0 )
        {
            // copy elements from existing arrays to new ones
            double[][] existingYDataElements = yData;
            yData = new double[size][yDataColNum];
            BigDecimal[][] existingYDataBigDecimalElements = null;
            // The BigDecimal mirror is kept only in 64-bit mode when it already exists; otherwise
            // it is set to null, so after growth outside that mode it is gone.
            if( is64bit && yDataBigDecimal != null )
            {
                existingYDataBigDecimalElements = yDataBigDecimal;
                yDataBigDecimal = new BigDecimal[size][yDataColNum];
            }
            else
            {
                yDataBigDecimal = null;
            }

            int rowIndex = 0, colIndex = 0;
            // init all to hole value.
            for( rowIndex = 0; rowIndex < size; rowIndex++ )
            {
                // Every new cell starts as a hole (Double.MAX_VALUE, or HOLE_VALUE_64 for the
                // mirror) before old rows are copied over, so added rows read as empty.
                for( colIndex = 0; colIndex < yDataColNum; colIndex++ )
                {
                    yData[rowIndex][colIndex] = Double.MAX_VALUE;

                    if( yDataBigDecimal != null )
                    {
                        yDataBigDecimal[rowIndex][colIndex] = HOLE_VALUE_64;
                    }
                }
            }

            // copy existing data:
            for( rowIndex = 0; rowIndex < yDataRowNum; rowIndex++ )
            {
                // Copies each old row by its own length. The copy is bounded by the old
                // yDataRowNum, which is why the count is updated only after this loop; growing
                // from 6 to 8 leaves rows 6 and 7 all holes.
                System.arraycopy( existingYDataElements[rowIndex],
                    0,
                    yData[rowIndex], 0,
                    existingYDataElements[rowIndex].length );

                if( existingYDataBigDecimalElements != null )
                {
                    System.arraycopy(
                        existingYDataBigDecimalElements[rowIndex],
                        0,
                        yDataBigDecimal[rowIndex], 0,
                        existingYDataBigDecimalElements[rowIndex].length
                    );
                }
            }

            // keep new count
            yDataRowNum = size;
            // yDataRowNum now equals the new size, which formatAndSetRowData and the slot loop
            // compare against.
            existingYDataElements = null;
            existingYDataBigDecimalElements = null;
        }


        function.exit();
    }

    /**
     * Removes a series from this model.
     */
    protected void removeSeries(final int index)
    {
        Function function = unit.entry( entryOf.Public,
            "removeSeries(int)" );
        // The count is taken before any shifting, so numSeries - 1 is the slot vacated by the
        // shift.
        final int numSeries = getNumSeries();
        int j = 0;

        // Rejects negative indices and an empty model; out-of-range requests are only traced in
        // the else branch.
        if( index >= 0 &&
            index <= PLOT_MAX_NUMSERIES &&
            index <= numSeries && numSeries != 0 )
        {
            // debug
            if( function.isTracing(classOf.Detail)  )
            {
                // Under Detail tracing, every name, label, the map and each yData cell (holes
                // shown as <HOLE>) is printed before and after the removal.
                if( seriesNames != null )
                {
                    for( j=0; j < seriesNames.length; j++ )
                    {
                        function.print("before removal, " +
                            "seriesNames[" + j + "]=" + seriesNames[j] );
                    }
                }
                if( seriesLabels != null )
                {
                    for( j=0; j < seriesLabels.length; j++ )
                    {
                        function.print("before removal, " +
                            "seriesLabels[" + j + "]=" + seriesLabels[j] );
                    }
                }
                if( pkeyToIndexMap != null )
                {
                    function.print("before removal, " +
                        "pkeyToIndexMap=" + pkeyToIndexMap );
                }

                StringBuffer sb = new StringBuffer();
                StringBuffer sb2 = null;
                if( yDataBigDecimal != null )
                {
                    sb2 = new StringBuffer();
                }
                for( int i = 0; i < yDataRowNum; i++ )
                {
                    sb.delete(0, sb.length());

                    if( sb2 != null )
                    {
                        sb2.delete(0, sb2.length());
                    }

                    for( int k = 0; k < yDataColNum; k++ )
                    {
                        sb.append("yData[").append(i).append("][").append(k).
                            append("]=");

                        final double val = yData[i][k];
                        if( val == Double.MAX_VALUE )
                        {
                            sb.append("<HOLE>");
                        }
                        else
                        {
                            sb.append(val);
                        }
                        sb.append("  ");

                        if( sb2 != null )
                        {
                            sb2.append("yDataBigDecimal[").append(i).append("][").
                                append(k).append("]=").
                                append(yDataBigDecimal[i][k]).append("  ");
                        }
                    }
                    function.print(sb.toString());
                    if( sb2 != null )
                    {
                        function.print(sb2.toString());
                    }

                }

                sb = null;
                sb2 = null;
            }


            // Shift over names and labels of existing series:
            for( j = index + 1; j < PLOT_MAX_NUMSERIES; j++ )
            {
                // Moves every later name and label down one slot, e.g. removing slot 1 from [a, b,
                // c, null] gives [a, c, null, null].
                seriesNames[j - 1] = seriesNames[j];
                seriesLabels[j - 1] = seriesLabels[j];
            }
            // clear last element
            seriesNames[numSeries - 1] = null;
            // The former last series slot is cleared so getNumSeries counts one fewer.
            seriesLabels[numSeries - 1] = null;

            // shift data rows up
            for( j = index + 1; j < yData.length; j++ )
            {
                // Copies values row by row into the previous row's array; the row arrays
                // themselves are not swapped.
                System.arraycopy( yData[j],
                    0,
                    yData[j - 1], 0,
                    yData[j].length );

                if( yDataBigDecimal != null )
                {
                    System.arraycopy( yDataBigDecimal[j],
                        0,
                        yDataBigDecimal[j - 1], 0,
                        yDataBigDecimal[j].length );
                }
            }
            // clear data in the vacated row
            for( j = 0; j < yData[numSeries - 1].length; j++ )
            {
                // The vacated data row is reset to holes in both the double and BigDecimal arrays.
                yData[numSeries - 1][j] = Double.MAX_VALUE;

                if( yDataBigDecimal != null )
                {
                    yDataBigDecimal[numSeries - 1][j] = HOLE_VALUE_64;
                }
            }

            // regenerate the pkey map:
            //  - remove the entry whose value equals this index
            //  - decrement the values above this index
            pkeyToIndexMap.values().remove(new Integer(index));
            // The entry whose slot was the removed index is dropped, and slots above it move down
            // by one. For example, {A=0, B=3, C=6} with index 3 becomes {A=0, C=5}. Replacing a
            // value of an existing key during iteration is not a structural change for HashMap, so
            // the iterator stays valid.
            String pkeyLoopVar = null;
            for ( Iterator iter = pkeyToIndexMap.keySet().iterator();
                iter.hasNext(); )
            {
                pkeyLoopVar = (String) iter.next();
                final int pkeyMapValIdx =
                   ((Integer) pkeyToIndexMap.get(pkeyLoopVar)).intValue();
                if( pkeyMapValIdx > index )
                {
                    // put
                    pkeyToIndexMap.put( pkeyLoopVar,
                        new Integer(pkeyMapValIdx - 1) );
                }
            }

            // debug
            if( function.isTracing(classOf.Detail)  )
            {
                if( seriesNames != null )
                {
                    for( j=0; j < seriesNames.length; j++ )
                    {
                        function.print("after removal, " +
                            "seriesNames[" + j + "]=" + seriesNames[j] );
                    }
                }
                if( seriesLabels != null )
                {
                    for( j=0; j < seriesLabels.length; j++ )
                    {
                        function.print("after removal, " +
                            "seriesLabels[" + j + "]=" + seriesLabels[j] );
                    }
                }
                if( pkeyToIndexMap != null )
                {
                    function.print("after removal, " +
                        "pkeyToIndexMap=" + pkeyToIndexMap );
                }

                StringBuffer sb = new StringBuffer();
                StringBuffer sb2 = null;
                if( yDataBigDecimal != null )
                {
                    sb2 = new StringBuffer();
                }
                for( int i = 0; i < yDataRowNum; i++ )
                {
                    sb.delete(0, sb.length());

                    if( sb2 != null )
                    {
                        sb2.delete(0, sb2.length());
                    }

                    for( int k = 0; k < yDataColNum; k++ )
                    {
                        sb.append("yData[").append(i).append("][").append(k).
                            append("]=");

                        final double val = yData[i][k];
                        if( val == Double.MAX_VALUE )
                        {
                            sb.append("<HOLE>");
                        }
                        else
                        {
                            sb.append(val);
                        }
                        sb.append("  ");

                        if( sb2 != null )
                        {
                            sb2.append("yDataBigDecimal[").append(i).append("][").
                                append(k).append("]=").
                                append(yDataBigDecimal[i][k]).append("  ");
                        }
                    }
                    function.print(sb.toString());
                    if( sb2 != null )
                    {
                        function.print(sb2.toString());
                    }

                }

                sb = null;
                sb2 = null;
            }
        }
        else if( function.isTracing(classOf.Detail)  )
        {
            // An index the guard rejects is only traced; the arrays and map stay unchanged.
            function.print("WARNING: unable to remove index=" + index +
                ", PLOT_MAX_NUMSERIES=" + PLOT_MAX_NUMSERIES +
                ", numSeries=" + numSeries );
        }

        function.exit();
    }


    /**
     * Redundant label reduction for node & instance:
     *  - strip the ORIGINNODE prefix, and the instance label when the
     *    series count does not exceed nodes * attributes.
     */
    protected void updateStyle()
    {
        Function function = unit.entry( entryOf.Public,
            "updateStyle()" );

        // The number of distinct ORIGINNODE values recorded by formatAndSetRowData selects the
        // strategy below.
        final int NODES = getOriginNodeList().size();
        final int N_SERIES = getNumSeries();
        // The attribute count is 0 when attributeList is null, which makes N_SERIES <= NODES *
        // ATTRS false whenever any series exists.
        final int ATTRS = this.attributeList != null ?
            this.attributeList.size() : 0;
        String tmpSeriesLabel = null;


        switch( NODES )
        {
            case 0:
                // no ORIGINNODE:  do nothing
                break;

            // One node: the node part carries no information, so labels starting with
            // ORIGINNODE_EQ drop everything up to one character past the first key separator found
            // after the prefix; with no separator the text stays as is.
            case 1:
                for( int i = 0; i < seriesLabels.length; i++ )
                {
                    tmpSeriesLabel = seriesLabels[i];

                    //  - remove Node name and PKEY=ORIGINNODE=
                    if( tmpSeriesLabel != null )
                    {
                        if( tmpSeriesLabel.startsWith(ORIGINNODE_EQ) )
                        {
                            final int ORIGINNODE_SEPARATOR_IDX =
                                tmpSeriesLabel.indexOf(
                                    ChartConstants.PRIMARYKEY_SEPARATOR,
                                    ChartConstants.originnodePrefixLength );
                            // any more?
                            if( ORIGINNODE_SEPARATOR_IDX >= 0 )
                             {
                                tmpSeriesLabel = tmpSeriesLabel.substring( ORIGINNODE_SEPARATOR_IDX + 1 );
                                if( function.isTracing(classOf.Detail)  )
                                {
                                    function.print(
                                        "removing ORIGINNODE from label:" +
                                            seriesLabels[i] +
                                            ",  new label:" + tmpSeriesLabel );
                                }
                            }

                            // remove instance label too
                            if( N_SERIES <= NODES * ATTRS )
                            {
                                // When series do not outnumber nodes times attributes, only the
                                // text after the first ATTR_SEPARATOR is kept, provided
                                // PLOT_INSTANCE_LABEL comes before that separator and text follows
                                // it; e.g. 1 node, 3 attributes and 3 series qualify.
                                final int instanceIdx = tmpSeriesLabel.indexOf(
                                    ChartConstants.PLOT_INSTANCE_LABEL );
                                final int separatorIdx = tmpSeriesLabel.indexOf(
                                    ChartConstants.ATTR_SEPARATOR );
                                if( instanceIdx >= 0 && separatorIdx > instanceIdx &&
                                    separatorIdx + 1 < tmpSeriesLabel.length() )
                                {
                                    final String old = tmpSeriesLabel;
                                    tmpSeriesLabel = tmpSeriesLabel.substring(
                                        separatorIdx + 1,
                                        tmpSeriesLabel.length() );
                                    if( function.isTracing(classOf.Detail)  )
                                    {
                                        function.print(
                                            "removing INSTANCE from label:" +
                                                old + ",  new label:" + tmpSeriesLabel );
                                    }
                                }
                            }

                            if( function.isTracing(classOf.Detail)  )
                            {
                                function.print(
                                    "replacing label:" + seriesLabels[i] +
                                        " with new label:" + tmpSeriesLabel );
                            }

                            // In this case only labels that began with ORIGINNODE_EQ are
                            // rewritten; others are left untouched.
                            seriesLabels[i] = tmpSeriesLabel;
                        }
                    }
                }

                break;

            // Several nodes: the node value is kept and only the prefix length is cut, so labels
            // stay distinct across nodes.
            default:    // 2, 3, ..
                for( int i = 0; i < seriesLabels.length; i++ )
                {
                    tmpSeriesLabel = seriesLabels[i];

                    if( tmpSeriesLabel != null )
                    {
                        if( tmpSeriesLabel.startsWith(ORIGINNODE_EQ) )
                        {

                            tmpSeriesLabel = tmpSeriesLabel.substring(
                                ChartConstants.originnodePrefixLength );
                            if( function.isTracing(classOf.Detail)  )
                            {
                                function.print(
                                    "removing ORIGINNODE from label:" +
                                        seriesLabels[i] +
                                        ",  new label:" + tmpSeriesLabel );
                            }

                            seriesLabels[i] = tmpSeriesLabel;
                        }

                        // remove instance label too
                        if( N_SERIES <= NODES * ATTRS )
                        {
                            // Here the instance test applies to every non-null label; the text
                            // from the instance label up to the attribute separator is cut out, so
                            // node + key separator + instance label + "1" + attribute separator +
                            // name becomes node + key separator + attribute separator + name. An
                            // instance label at index 0 is left in place.
                            final int instanceIdx = tmpSeriesLabel.indexOf(
                                ChartConstants.PLOT_INSTANCE_LABEL );
                            final int separatorIdx = tmpSeriesLabel.indexOf(
                                ChartConstants.ATTR_SEPARATOR );
                            if( instanceIdx > 0 && separatorIdx > instanceIdx )
                            {
                                tmpSeriesLabel = tmpSeriesLabel.substring( 0, instanceIdx )
                                    + tmpSeriesLabel.substring(
                                        separatorIdx, tmpSeriesLabel.length() );

                                if( function.isTracing(classOf.Detail)  )
                                {
                                    function.print(
                                        "removing INSTANCE from label:" +
                                            seriesLabels[i] +
                                            ",  new label:" + tmpSeriesLabel );
                                }

                                seriesLabels[i] = tmpSeriesLabel;
                            }
                        }
                    }
                }
        }


        function.exit();
    }

    /**
     * All clones should be called through this method.
     *
     * @return              A deep clone of the chart model.
     */
    protected JCChartMdlAbstractRow cloneDeep(
        JCChartMdlAbstractRow clone )
    {
        Function function = unit.entry( entryOf.Public,
            "cloneDeep(JCChartMdlAbstractRow)");

        // Copies the string references into the clone's own arrays, which must be at least as long
        // as this model's arrays.
        for( int i = 0; i < seriesNames.length; i++ )
        {
            clone.seriesNames[i] = seriesNames[i];
        }
        for( int i = 0; i < seriesLabels.length; i++ )
        {
            clone.seriesLabels[i] = seriesLabels[i];
        }

        // The clone gets its own int array; when this model has no keys, the clone keeps whatever
        // primaryKeys it already had.
        if( this.primaryKeys != null )
        {
            // copy array:
            clone.primaryKeys =
                new int[primaryKeys.length];

            for( int i = 0; i < primaryKeys.length; i++ )
            {
                clone.primaryKeys[i] = primaryKeys[i];
            }
        }

        if( pkeyToIndexMap != null )
        {
            try
            {
                // HashMap.clone copies the mappings, not the key and value objects; those are
                // Strings and Integers, so sharing them has no effect. On failure the clone keeps
                // its own map.
                clone.pkeyToIndexMap =
                    (HashMap) pkeyToIndexMap.clone();
            }
            catch( Exception e )
            {
                // not much we can do here...
                if( function.isTracing(classOf.Error) )
                {
                    function.print("EXCEPTION: " + e.toString() );
                }
            }
        }

        // invalidate legend components
        clone.legendList = null;

        // Superclass state is copied last, after this class's fields.
        super.cloneDeep(clone);

        return((JCChartMdlAbstractRow) function.exitFunction(clone));
    }
    /**
     * cleanup attempt.<BR>
     */
    public void cleanup()
    {
        Function function = unit.entry( entryOf.Public,
            "cleanup()");

        // Every series field is set to null; afterwards getNumSeries, formatAndSetRowData and
        // removeSeries would throw NullPointerException, so the model is not usable after this.
        if( pkeyToIndexMap != null )
        {
            pkeyToIndexMap.clear();
            pkeyToIndexMap = null;
        }

        if( primaryKeys != null )
        {
            primaryKeys = null;
        }

        if( seriesNames != null )
        {
            seriesNames = null;
        }
        if( seriesLabels != null )
        {
            seriesLabels = null;
        }

        if( legendList != null )
        {
            legendList.clear();
            legendList = null;
        }

        // Superclass cleanup runs after this class has released its own fields.
        super.cleanup();

        function.exit();
    }

    /**
     * Returns the string representation of this chart model.
     *
     * @return              String representation of this chart model.
     */
    public String toString()
    {
        int i = 0;

        Function function = unit.entry(entryOf.Public,
            "toString()" );

        // Starts from the superclass text and adds one line per name, label and key column, then
        // the map and legend cache.
        StringBuffer sb = new StringBuffer( super.toString() );

        if( seriesNames != null )
        {
            for( i = 0; i < seriesNames.length; i++ )
            {
                sb.append("seriesNames[").append(i).append("]=").
                    append(seriesNames[i]).append(StringUtility.NEWLINE);
            }
        }
        if( seriesLabels != null )
        {
            for( i = 0; i < seriesLabels.length; i++ )
            {
                sb.append("seriesLabels[").append(i).append("]=").
                    append(seriesLabels[i]).append(StringUtility.NEWLINE);
            }
        }
        if( primaryKeys != null )
        {
            for( i = 0; i < primaryKeys.length; i++ )
            {
                sb.append("primaryKeys[").append(i).append("]=").
                    append(Integer.toString(primaryKeys[i])).
                    append(StringUtility.NEWLINE);
            }
        }
        if( pkeyToIndexMap != null )
        {
            sb.append("pkeyToIndexMap=").append(pkeyToIndexMap.toString()).
                append(StringUtility.NEWLINE);
        }
        if( legendList != null )
        {
            sb.append("legendList=").append(legendList.toString()).
                append(StringUtility.NEWLINE);
        }

        return( (String)
            function.exitFunction(sb.toString()) );
    }


    /**
     * Dumps this chart model to the trace.
     */
    public void dumpChartModel()
    {
        Function function = unit.entry(entryOf.Public,
            "dumpChartModel()" );

        // The full text is built only under Detail tracing, so the cost is paid only while
        // tracing.
        if( function.isTracing(classOf.Detail)  )
        {
            function.print( this.toString() );
        }

        function.exit();
    }

    /**
     * Returns the index of the column whose ID maps to the given
     * column name, or -1 if none.
     */
    public int findColumnIndex( final PBasedTable tableModel,
        final String columnName )
    {
        Function function = unit.entry( entryOf.Public,
            "findColumnIndex(PBasedTable,String)");
        int rtnInt = -1;

        // A null table, or a null or empty name, returns -1 without scanning.
        if( tableModel != null && columnName != null &&
            columnName.length() > 0 )
        {
            final Sequence al = tableModel.getColumns();
            if( al != null )
            {
                final int alSize = al.size();
                String tmpPropValue = null;

                for( int i = 0; i < alSize; i++ )
                {
                    final Attribute tmpObj = (Attribute) al.at(i);
                    tmpPropValue = (String) tmpObj.getProperty("-1020");
                    // The match is exact and case-sensitive, unlike the case-insensitive test in
                    // buildPrimaryKeyList, and the first matching column wins; each column is cast
                    // to Attribute.
                    if( ChartUtility.getColumnName(tmpPropValue).equals(columnName) )
                    {
                        rtnInt = i;
                        break;
                    }
                }
            }
        }

        return( function.exitFunction(rtnInt) );
    }


    /**
     * Drops the cached legend items.
     */
    public void clearLegendItems()
    {
        // Forces the next getLegendItems call to rebuild from the items it is given.
        legendList = null;
    }

    /**
     * Groups the legend items under instance entries.
     *
     * @param fm            Font metrics used to size the entries.
     * @param items         Current legend items.
     * @return              The regrouped legend items.
     */
    public List<JCLegendItem> getLegendItems(
        final FontMetrics fm, final List<JCLegendItem> items )
    {
        List<JCLegendItem> rtnList = null;
        JCLegendItem item = null;
        String label = null,
            instanceName = null,
            attrName = null;
        Function function = unit.entry(entryOf.Public,
            "getLegendLabels(FontMetrics,List)");

        // only do dis if needed
        if( items != null && fm != null )
        {
            // A cached list is returned whatever items are passed, so it stays current only
            // because formatAndSetRowData and cloneDeep clear it when series change.
            if( legendList != null )
            {
                rtnList = legendList;
            }
            else
            {
                // Strings containing ATTR_SEPARATOR are split at the last one into an instance
                // header and an attribute entry; strings without it are held back for the top;
                // other content is added in place.
                final int size = items.size();
                if( size > 0 )
                {
                    rtnList = new ArrayList<JCLegendItem>();
                    JCMultInstLegend.JCLegendInstanceItem instanceItem = null;
                    // buffers for attrs w/out instance information
                    //  - these go on top (shared legend)
                    final ArrayList tmpList =
                        new ArrayList( size );
                    JCLegendItem tmpLegendItem = null;
                    // loop overitems and find separator(s)
                    for( int i = 0; i < size; i++ )
                    {
                        tmpLegendItem = items.get( i );
                        if( tmpLegendItem.contents instanceof String )
                        {
                            label = (String) tmpLegendItem.contents;
                            // get last attribute separator
                            final int separatorIdx =
                                label.lastIndexOf(
                                    ChartConstants.ATTR_SEPARATOR);
                            if( separatorIdx >= 0 )
                            {
                                // cut off attr
                                instanceName = label.substring( 0, separatorIdx );
                                attrName = null; // invalidate
                                // get corr seriesName entry:
                                if( i - 1 >= 0 &&
                                    i - 1 < seriesNames.length )
                                {
                                    attrName = seriesNames[i - 1];
                                }
                                int indexOfSeriesNameInList = -1; // invalidate

                                // for comparisions,...
                                if( attrName != null )
                                {
                                    // The series name's part before its last separator is the
                                    // instance part; a probe header with that name and contents is
                                    // matched with indexOf, which relies on JCLegendInstanceItem
                                    // equality.
                                    final int instancePortionOfPreviousSeriesNameNameIdx =
                                        attrName.lastIndexOf(
                                            ChartConstants.ATTR_SEPARATOR);
                                    if( instancePortionOfPreviousSeriesNameNameIdx >= 0 )
                                    {
                                        // cut off attr
                                        attrName = attrName.substring( 0,
                                            instancePortionOfPreviousSeriesNameNameIdx );
                                    }
                                    final JCMultInstLegend.JCLegendInstanceItem tmpInstanceItem =
                                       new JCMultInstLegend.JCLegendInstanceItem();

                                    tmpInstanceItem.name = attrName;
                                    tmpInstanceItem.contents = instanceName;

                                    // check if instance was already added:
                                    indexOfSeriesNameInList =
                                       rtnList.indexOf( tmpInstanceItem );
                                } // End if of ( attrName != null )

                                // -1: not in list (always so when
                                //  attrName is null)
                                if( indexOfSeriesNameInList < 0 )
                                {
                                    /////////////
                                    //NEW: Instance label
                                    /////////////
                                    instanceItem = new JCMultInstLegend.JCLegendInstanceItem();

                                    // The new header is underlined, sized with the given
                                    // FontMetrics, marked truncatable and given drawType 5; for
                                    // label "Disk=C:" + separator + "Free", the header shows
                                    // "Disk=C:" and the item "Free".
                                    instanceItem.name = attrName;
                                    instanceItem.contents = new String( instanceName );

                                    // underline:
                                    instanceItem.isUnderlined = true;
                                    instanceItem.textDim = new Dimension();
                                    instanceItem.textDim.width =
                                       fm.stringWidth( instanceName );
                                    // adjust by font size:
                                    instanceItem.textDim.height =
                                       fm.getHeight();
                                    // set truncation:
                                    instanceItem.itemTextTruncated = true;
                                    instanceItem.drawType = 5;
                                    rtnList.add(instanceItem);
                                    if( function.isTracing(classOf.Detail) )
                                    {
                                        function.print(
                                            "adding instance entry:" + instanceItem.toString());
                                    }

                                    // now reset contents and note it
                                    label = label.substring(
                                        separatorIdx + ChartConstants.ATTR_SEPARATOR_LENGTH );
                                    item = tmpLegendItem;
                                    item.contents = label;
                                    // The caller's legend item is changed in place: its contents
                                    // lose the instance part and its width is measured again, so
                                    // textDim must already be set.
                                    item.textDim.width = fm.stringWidth( label );
                                    // set trunaction
                                    item.itemTextTruncated = true;
                                    rtnList.add(item);

                                    if( function.isTracing(classOf.Detail) )
                                    {
                                        function.print(
                                            "adding Attribute entry:" +
                                                item.contents +
                                                ", textDim=" + item.textDim);
                                    }
                                }
                                else
                                {
                                    // reset the text to exclude instance name if we're here:
                                    label =
                                       label.substring(
                                           separatorIdx + ChartConstants.ATTR_SEPARATOR_LENGTH );
                                    item = tmpLegendItem;
                                    item.contents = label;
                                    item.textDim.width =
                                        fm.stringWidth(label);
                                    item.itemTextTruncated = true;

                                    if( function.isTracing(classOf.Detail) )
                                    {
                                        function.print(
                                            "adding Attribute entry:" +
                                                item.contents +
                                                ", textDim=" +
                                                item.textDim + ", at index="
                                                + indexOfSeriesNameInList );
                                    }

                                    // find the last instance entry after the match
                                    int lastIndexOfInstance = -1;
                                    // Finds the last header after the match. For example, [H0, a,
                                    // H1, b] with the match at 0 finds 2, which is past 1, so the
                                    // item goes in at 1. With no later header the item goes to the
                                    // end; with a header right after the match it goes just after
                                    // the match.
                                    final int rtnListSize = rtnList.size();
                                    for( int k = indexOfSeriesNameInList + 1;
                                        k < rtnListSize; k++ )
                                    {
                                        if( rtnList.get(k) instanceof
                                            JCMultInstLegend.JCLegendInstanceItem )
                                        {
                                            lastIndexOfInstance = k;
                                        }
                                    }
                                    if( lastIndexOfInstance > indexOfSeriesNameInList + 1 )
                                    {
                                        // append to end of last attr
                                        rtnList.add( lastIndexOfInstance - 1, item );
                                    }
                                    else if( lastIndexOfInstance == -1 )
                                    {
                                        // no more instance objects:
                                        //  - append instead of inset
                                        rtnList.add(item);
                                    }
                                    else
                                    {
                                        // insert after index of matching inst
                                        rtnList.add(
                                            indexOfSeriesNameInList + 1, item );
                                    }
                                }
                            }
                            else
                            {
                                // no instance information:
                                tmpList.add( tmpLegendItem );
                                if( function.isTracing(classOf.Detail) )
                                {
                                    function.print(
                                        "no instance info found, " +
                                            "legendItem.contents=" + tmpLegendItem.contents );
                                }
                            }
                        }
                        else
                        {
                            // nothing we can do here,
                            //  simply add
                            rtnList.add( tmpLegendItem );
                            if( function.isTracing(classOf.Detail) )
                            {
                                function.print("legendItem.contents=" +
                                    tmpLegendItem.contents );
                            }
                        }
                    }

                    // if we had anything, add it to top:
                    if( tmpList.size() > 0 )
                    {
                        // Items without instance information are put ahead of everything else, in
                        // their original order.
                        rtnList.addAll(0, tmpList);
                    }
                    tmpList.clear();
                }
                else
                {
                    // An empty item list is returned unchanged and is also cached.
                    rtnList = items;
                    if( function.isTracing(classOf.Detail) )
                    {
                        function.print(
                            "no legend info exists, currentListSize="
                                + size );
                    }
                }

                // The cache holds the list that was returned, so later calls return the same
                // object until clearLegendItems runs.
                legendList = rtnList; // cache
            }
        }
        else if( function.isTracing(classOf.Detail) )
        {
            // A null item list or FontMetrics returns null and leaves the cache alone.
            function.print(
                "no legend info exists, currentList="
                    + items + ", fm=" + fm );
        }

        return((List) function.exitFunction(rtnList));
    }

    // Instance Vars

    // for reverse lookup:
    protected String seriesNames[] =
        new String[ChartConstants.PLOT_MAX_NUMSERIES];
    /**
     * Both arrays hold PLOT_MAX_NUMSERIES entries and are parallel by slot: seriesNames holds key
     * + separator + attribute name for lookups and legend pairing, and seriesLabels holds the
     * display text that updateStyle trims.
     */
    protected String seriesLabels[] =
        new String[ChartConstants.PLOT_MAX_NUMSERIES];
    // column indices of the PKEY attributes:
    protected int[] primaryKeys = null;

    // maps pkey -> series index
    protected HashMap pkeyToIndexMap =
        new HashMap(ChartConstants.PLOT_MAX_NUMSERIES);

    // ORIGINNODE special processing:
    // column index of ORIGINNODE in the unfiltered model
    protected int originNodeUnfilteredIdx = -1;
    /**
     * Set by buildPrimaryKeyList when the ORIGINNODE column is the only key; getPrimaryKey then
     * appends an instance label for positive modelRowNum.
     */
    protected boolean onlyOriginNode = false;

    // keep this so we don't have to recreate it:
    protected List<JCLegendItem> legendList = null;
    /**
     * Working buffer for getPrimaryKey, reset at the start of each call and shared by all calls on
     * the instance.
     */
    StringBuffer pkey = new StringBuffer();

}
