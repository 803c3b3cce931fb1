package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.Attribute;
import candle.fw.model.ObjectFactory;
import candle.fw.model.PBased;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.pres.AdapterType;
import candle.fw.pres.AdapterTypeTable;
import candle.fw.resources.KfwBundle;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.klg.jclass.chart.ChartDataView;
import com.klg.jclass.chart.ChartDataViewSeries;
import com.klg.jclass.chart.EventTrigger;
import com.klg.jclass.chart.JCAxis;
import com.klg.jclass.chart.JCChartLabel;
import com.klg.jclass.chart.JCChartLabelManager;
import com.klg.jclass.chart.JCChartTypeFormat;
import com.klg.jclass.chart.JCDataIndex;
import com.klg.jclass.chart.JCDefaultChartLabelManager;
import com.klg.jclass.chart.JCPieChartFormat;
import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.awt.Point;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Pie chart adapter. It maps pie specific state properties onto the chart's pie format: the chart
 * type, the 3D effect, the exploded slices, the explode offset and the per-point chart labels.
 */
public class JCPieChartAdapter extends JCChartAdapter {

  static Unit unit = null;
  static
  {
    unit = new Unit("JCPieChartAdapter", "candle.fw.pres.adapters", "1.22");
  }
   
  private static final String IBMCopyright = FW_Globals.IBMCopyright;
  /**
   * Starts at 1 and is incremented once by each constructor that reaches the count step, so it
   * runs one ahead of the number of adapters built.
   */
  static int objCount = 1;
  private static final Integer hundredObj = new Integer(100);
  private static final Integer zeroObj = new Integer(0);

  /**
   * A chart label attached to a single data point of a pie slice.
   */
  public class PieChartLabel extends JCChartLabel {

    /**
     * The data index is only set when both the view and the series are given. Otherwise the label
     * is created without being tied to a data point.
     */
    public PieChartLabel(ChartDataView dataview, ChartDataViewSeries series,
                         int seriesIndex, int pointIndex) {
      if (dataview != null && series != null) {
        setDataIndex(new JCDataIndex(dataview, series, seriesIndex, pointIndex));
      }
      setAttachMethod(3);
      setAnchor(10);
    }

  } // PieChartLabel

  /**
   * A ChartPropertyListener subclass that updates the PieChart
   * in response to changes of the pie specific properties.
   *
   * @see candle.fw.pres.adapters.JCChartAdapter.ChartPropertyListener
   */
  public class PieChartPropertyListener extends ChartPropertyListener
  {
    public void propertyChanged(PBasedEvent event) 
    {
      if (event != null) {
        // The command property names which pie property changed. Commands not handled here go to
        // the parent listener, and a null command is ignored.
        String command = (String) event.getPropertyElement( "-15030").getValue();
        if (command != null) {
          if (command.equals( "-4201")) {
            setChartTypeFromState();
          } else if (command.equals( "-4202")) {
            set3DEffectFromState();
          } else if (command.equals( "-4670")) {
            setExplodeListFromState();
          } else if (command.equals( "-4669")) {
            setExplodeOffsetFromState();
          } else if (command.equals( "-4658")) {
            setChartLabelFromState();
          } else {
            super.propertyChanged( event);
          }
        }
      }
    }
    /**
     * Additions and removals are handled the same way as changes, so the chart is re-read from
     * state in every case.
     */
    public void propertyAdded( PBasedEvent event) { propertyChanged( event);}
    public void propertyRemoved( PBasedEvent event) { propertyChanged( event);}

  } //PieChartPropertyListener

  /**
   * A chart label manager that can remove the PieChartLabels
   * it holds.
   */
  class PieChartLabelManager extends JCDefaultChartLabelManager {

    /**
     * Remove all PieChartLabels from the ChartLabelManager and
     * reset the ChartLabels to remove all listeners.
     */
    public void removeAllPieChartLabels()
    {
      // remove all PieChartLabels
      List labels = getChartLabels();
      // With no label list there is nothing to remove and the manager is left as it is.
      if (labels != null) {
        int numLabels = labels.size();
        // The loop walks backwards so that removing an entry does not shift the indices of entries
        // still to be visited.
        for (int i=numLabels-1; i>=0; i--) {
          if (labels.get(i) instanceof PieChartLabel) {
            labels.remove( i);
          }
        }
        // The list is only written back when at least one PieChartLabel was removed. Labels of
        // other types stay in place.
        if (labels.size() != numLabels) {
          setChartLabels( labels);
        }
      }
    }

  } // PieChartLabelManager

  /* Listens for property changes */
  private ChartPropertyListener listener = null;

  /**
   * Constructor
   * @throws Exception 
   */
  public JCPieChartAdapter()
    throws Exception
  {
    // Any failure during setup is rethrown as InstantiationException, carrying only the text of
    // the original exception.
    Function fn = unit.entry(entryOf.Public, "JCPieChartAdapter()" );
    try {
      // Init the pie chart to use...
      setChartType(3);
      // The pie starts flat. The 3D settings are applied later by set3DEffectFromState.
      effect = false;

      // Up count
      objCount++;

      // Shaded legend renderer and populator
      ShadedFillLegendManager manager = new ShadedFillLegendManager( chart);
      // One manager instance serves as both renderer and populator, so the legend's drawing and
      // content come from the same object.
      chart.getLegend().setLegendRenderer( manager);
      chart.getLegend().setLegendPopulator( manager);

      // Label manager for the pie chart labels
      chart.setChartLabelManager( new PieChartLabelManager());

      // Mouse triggers and interaction
      chart.setTrigger( 0, new EventTrigger( 8, 0));
      chart.setTrigger( 1, new EventTrigger( 1, 5));
      chart.enableInteraction( 1, false);
    } catch ( Exception e ) {
      if ( fn.isTracing(classOf.Error)) 
        fn.print("EXCEPTION: JCPieChartAdapter construction failed: " + e.toString());
      throw new InstantiationException(e.toString());
    }
    fn.exit();
  }

  /** 
   * Set up
   */
  public void setUp() 
  {
    Function fn = unit.entry(entryOf.Public, "setUp()" );
    PBased state = getState();
    // The request helper is created only on the first setUp. Later calls keep the width it was
    // built with and only update its scroll pane.
    if (requestHelper == null) {
      // When the state holds no value for this property, -1 is passed as the maximum width.
      int maxWidth = ((Integer) state.getProperty( "-3005", new Integer( -1))).intValue();
      requestHelper = new RequestHelper( this, maxWidth);
    }
    requestHelper.setScrollPane( scrollPane);
    // The view is set up before the state-driven setters run, because they read data view 0.
    setUpView(0);
    setInfoFromState();
    setHeaderFromState();
    setFooterFromState();
    setLegendFromState();
    fn.exit();
  }


  public void setChartLabelFromState() {
    Function fn = unit.entry(entryOf.Public, "setChartLabelFromState()" );
    PBased state = getState();

    JCChartLabelManager manager = (chart != null ? chart.getChartLabelManager() : null);
    // Without at least one data view, numSeries stays 0 and the method changes nothing.
    ChartDataView dataView = (chart != null && chart.getNumData() > 0 ? chart.getDataView(0) : null);
    int numSeries = (dataView != null ? dataView.getNumSeries() : 0);

    if (state != null && manager != null && numSeries > 0) {
      // retrieve PieChartLabelCriteria from the PBasedModel
      Object obj = state.getProperty( "-4670");
      Vector critList = (obj instanceof Vector ? (Vector) obj : null);

      // retrieve selected criteria index from the PBasedModel
      obj = state.getProperty( "-4658");
      // A missing or non-numeric selection becomes -1, which fails the range check below, so no
      // label is changed.
      int selCritIndex = (obj instanceof Number ? ((Number)obj).intValue() : -1);

      if (critList != null && 0 <= selCritIndex && selCritIndex < critList.size()) {
        PBased critModel = (PBased) critList.elementAt(selCritIndex);

        // retrieve name of the pie slice to apply label style to from the PBasedModel
        String name = (String) critModel.getProperty( "-4627");
        if (name != null) {

          // check whether we're adding or removing a series label
          // from the style criteria in the PBasedModel
          boolean found = false;
          // When the criteria entry holds no value, DEFAULT_SHOW_CHART_LABEL decides whether
          // labels are shown.
          boolean addOrRemove = ((Boolean) critModel.getProperty( "-4657", DEFAULT_SHOW_CHART_LABEL)).booleanValue();
          List chartLabels = (manager != null ? manager.getChartLabels() : null);
          if (chartLabels != null) {
            Iterator iter = chartLabels.iterator();
            JCChartLabel chartLabel;
            while (iter.hasNext())
            {
              chartLabel = (JCChartLabel) iter.next();
              // write the properties into the chartlabel
              JComponent chartLabelComponent = chartLabel.getComponent();
              // Existing labels are matched to the slice by the name of their JLabel component. A
              // match gets the current style, and when labels are turned off it is also removed
              // from the manager.
              if (chartLabelComponent instanceof JLabel && name.equals(((JLabel) chartLabelComponent).getName())) {
                found = true;
                setChartLabelFromState(chartLabel, critModel);
                if (addOrRemove == false) {
                  manager.removeChartLabel(chartLabel);
                }
              }
            }
          }

          // New labels are only created when labels are wanted and no label of the slice was found.
          if (addOrRemove && !found) {
            obj = state.getProperty( "-4220", true);
            Vector serList = (obj instanceof Vector ? (Vector) obj : null);
            int numLabels = (serList != null ? serList.size() : 0);
            int index = -1;
            for (int i = 0; i < numLabels; i++) {
              String legendName = ((ChartSeries) serList.elementAt(i)).getName();
              if (name.equals(legendName))
              {
                index = i;
                break;
              }
            }
            // The legend index doubles as the series index, so it must also be below the view's
            // series count.
            if (index >= 0 && index < numSeries)
            { 
              // Data sources other than JCIChartDataModel are treated as having a single point per
              // series.
              int numPoints = (dataView.getDataSource() instanceof JCIChartDataModel ? ((JCIChartDataModel)dataView.getDataSource()).getNumDataPoints() : 1); 

              // loop to walk down the points of current series
              // and add an annotation for every point since we're doing PieChart
              for (int i = 0; i < numPoints; i++) {
                PieChartLabel chartLabel = new PieChartLabel(dataView, dataView.getSeries(index), index, i);
                // set chart label properties on chart label
                setChartLabelFromState(chartLabel, critModel);
                // add the label to the chart.
                manager.addChartLabel(chartLabel);
              }
            } // index is valid
          } // addOrRemove == true
        } // name != null
      } // critList != null, selCritIndex not -1
    }
    fn.exit();
  } // setChartLabelFromState()


  /**
   * Update the exploded slice list from the State PBasedModel.
   * These are the slices that the user wants to explode.<br>
   * 
   * Every pie slice entry of the state is matched by name against
   * the legend labels. For a match at legend index n, a Point (p, n)
   * is added for every data point p of the data view, and a pie chart
   * label is added when requested. Pie slice entries without a matching
   * legend label are removed from the state.
   */
  public void setExplodeListFromState() {
    // Only runs when data view 0 uses a pie format. For any other chart type the state is left
    // untouched.
    Function fn = unit.entry(entryOf.Public, "setExplodeListFromState()" );
    PBased state = getState();
    if (state != null && chart != null && chart.getNumData() > 0 && chart.getDataView(0).getChartFormat() instanceof JCPieChartFormat)
    {
      ChartDataView dataView = chart.getDataView(0);
      JCPieChartFormat pieFmt = (JCPieChartFormat) dataView.getChartFormat();

      // retrieve pie labels from the PBasedModel
      Object obj = state.getProperty( "-4670");
      Vector sliceList = (obj instanceof Vector ? (Vector) obj : null);
      int numSlices = (sliceList != null ? sliceList.size() : 0);

      // retrieve legend labels from the PBasedModel
      obj = state.getProperty( "-4220", true);
      Vector labelList = (obj instanceof Vector ? (Vector) obj : null);
      int numLegendLabels = (labelList != null ? labelList.size() : 0);

      JCChartLabelManager manager = chart.getChartLabelManager();
      if (numSlices > 0 && numLegendLabels > 0) {

        int numDataItemsPerSlice = (dataView.getDataSource() instanceof JCIChartDataModel ? ((JCIChartDataModel)dataView.getDataSource()).getNumDataPoints() : 1); 
        // The capacity is the upper bound on exploded points. For example, 3 points per slice with
        // 4 slice entries and 2 legend labels gives 3 * min(4, 2) = 6.
        Vector exloList = new Vector( numDataItemsPerSlice*Math.min(numSlices,numLegendLabels));

        // remove all PieChartLabels from ChartLabelsManager
        if (manager instanceof PieChartLabelManager)
        {
          ((PieChartLabelManager)manager).removeAllPieChartLabels();
        }

        // loop through the pie slice entries to determine the
        // exploding slices, dropping entries that no longer
        // match any legend label.
        for (int lIndx = numSlices-1; lIndx>=0;lIndx--) {

          // Reset for every entry. It stays -1 when no legend label has the slice's name.
          int seriesIndx = -1;
          // The loop runs from the last entry down because unmatched or unnamed entries are
          // removed from sliceList in place, and that must not shift entries not yet visited.
          PBased sliceModel = (PBased) sliceList.elementAt(lIndx);
          String sliceLabelName = (String) sliceModel.getProperty( "-4627");

          if (sliceLabelName != null) {
            // try to locate a matching legend label
            for (int i = 0; i < numLegendLabels; i++) {
              String labelName = ((ChartSeries) labelList.elementAt(i)).getName();
              if (sliceLabelName.equals(labelName))
              {
                seriesIndx = i;
                break;
              }
            } // found a matching legend label

            // The corresponding Legend Label for this exploding slice
            // was found.
            if (seriesIndx >= 0) {
              // The label flag falls back to DEFAULT_SHOW_CHART_LABEL when the slice entry has no
              // value for it.
              boolean addLabel = ((Boolean) sliceModel.getProperty( "-4657", DEFAULT_SHOW_CHART_LABEL)).booleanValue();
              for (int ptIndx = 0; ptIndx < numDataItemsPerSlice; ptIndx++) {
                // Each exploded data item is a Point whose x coordinate
                // is the point index and whose y coordinate is the
                // series index of the pie slice.
                Point point = new Point(ptIndx, seriesIndx);
                // For example, with 2 points per slice and the slice matched at legend index 1,
                // the points (0,1) and (1,1) are added.
                exloList.add(point);
                // Also add a label to the chart, if the user wants to.
                if (addLabel && manager != null) {
                  // Labels were all cleared before this loop, so each exploded point gets exactly
                  // one new label here.
                  PieChartLabel label = new PieChartLabel(dataView, dataView.getSeries(seriesIndx), seriesIndx, ptIndx);
                  setChartLabelFromState(label, sliceModel);
                  manager.addChartLabel(label);
                }
              } // walk down the points for the current series
            } // true if a matching legend label was found
            else
            {
              if (fn.isTracing(classOf.Detail)) {
                fn.print("removing pie slice name:" + sliceLabelName + " at index:" + lIndx + ", legend labels:" + labelList);
              }
              // The entry is removed from the state's own Vector, so the pruning persists in the
              // model.
              sliceList.remove( lIndx);
            }
          } // True if the slice entry has a name
          else
          {
            if (fn.isTracing(classOf.Detail)) {
              fn.print("removing pie slice name:" + sliceLabelName + " at index:" + lIndx);
            }
            sliceList.remove( lIndx);
          }
        }

        if (exloList.size() > 0) {
          // retrieve explodeOffset from the PBasedModel
          obj = state.getProperty( "-4669");
          // A missing or non-numeric offset defaults to 10, the same value the template state
          // registers.
          int explodeOffset = (obj instanceof Number ? ((Number)obj).intValue() : 10);

          // The offset is only written when it differs from the format's current value.
          if (explodeOffset != pieFmt.getExplodeOffset())
          {
            pieFmt.setExplodeOffset( explodeOffset);
          }
          // Setting the list replaces the previous exploded slices completely; nothing from
          // earlier calls is kept.
          pieFmt.setExplodeList((Point[]) exloList.toArray(new Point[exloList.size()]));
        } else {
          // nothing to explode
          pieFmt.setExplodeList(null);
          // remove all PieChartLabels from ChartLabelsManager
          if (manager instanceof PieChartLabelManager)
          {
            ((PieChartLabelManager)manager).removeAllPieChartLabels();
          }
        }
      } // numSlices > 0
      else  {
        // nothing to explode
        pieFmt.setExplodeList(null);
        // remove all PieChartLabels from ChartLabelsManager
        if (manager instanceof PieChartLabelManager)
        {
          ((PieChartLabelManager)manager).removeAllPieChartLabels();
        }
      } // else
    } // else chart not null
    fn.exit();
  } // setExplodeListFromState()

  
  public void setExplodeOffsetFromState() {
    Function fn = unit.entry(entryOf.Public, "setExplodeOffsetFromState()" );
    PBased state = getState();
    if (state != null && chart != null && chart.getNumData() > 0 && chart.getDataView(0).getChartFormat() instanceof JCPieChartFormat)
    {
      JCPieChartFormat pieFmt = (JCPieChartFormat) chart.getDataView(0).getChartFormat();

      // retrieve explodeOffset from the PBasedModel
      Object obj = state.getProperty( "-4669");
      // Same default and comparison as in setExplodeListFromState, so both paths leave the same
      // offset.
      int explodeOffset = (obj instanceof Number ? ((Number)obj).intValue() : 10);

      if (explodeOffset != pieFmt.getExplodeOffset())
      {
        pieFmt.setExplodeOffset( explodeOffset);
      }
    }
    fn.exit();
  }

  
  /**
   * Override the parent to set the type and the 3D effect.
   */
  public void setInfoFromState()
  {
    Function fn = unit.entry(entryOf.Public, "setInfoFromState()" );
    setChartTypeFromState();
    // The pie defaults for the 3D effect are 40, 15 and 30. set3DEffectFromState() passes the same
    // values.
    set3DEffectFromState(40, 15, 30);
    fn.exit();
  }

  /**
   * Sets the 3D effect from the state using the pie chart defaults.
   */
  public void set3DEffectFromState() {
    Function fn = unit.entry(entryOf.Public, "set3DEffectFromState()" );
    set3DEffectFromState(40, 15, 30);
    fn.exit();
  }

  public void setThresholdValue(double minVal)
  {
    Function fn = unit.entry(entryOf.Public, "setThresholdValue()" );
    // Assumes data view 0 exists. The threshold is only applied when format 11 is a pie format.
    JCChartTypeFormat fmt = chart.getDataView(0).getChartFormat(11);
    if (fmt instanceof JCPieChartFormat)
    {
      JCPieChartFormat pieFmt = (JCPieChartFormat)fmt;
      pieFmt.setThresholdValue(minVal);
      // The threshold value is set before the method that uses it.
      pieFmt.setThresholdMethod(1);
    }
    fn.exit();
  }

  public void suppressOtherSlice()
  {
    Function fn = unit.entry(entryOf.Public, "suppressOtherSlice()" );
    JCChartTypeFormat fmt = chart.getDataView(0).getChartFormat(11);
    if (fmt instanceof JCPieChartFormat)
    {
      JCPieChartFormat pieFmt = (JCPieChartFormat)fmt;
      // A threshold of 0.0 with the same method as setThresholdValue.
      pieFmt.setThresholdValue(0.0);
      pieFmt.setThresholdMethod(1);
    }
    fn.exit();
  }

  /** 
   * Register listeners of changes that we should must know about
   */
  public void registerComponentListeners() 
  {
    Function fn = unit.entry(entryOf.Public, "registerComponentListeners()" );
    PBasedModel state = (PBasedModel)getState();
    if ( state != null ) {
      // The listener is kept in a field so that deregisterComponentListeners can remove the same
      // instance.
      state.addPBasedListener( listener = new PieChartPropertyListener());
    }
    super.registerComponentListeners();
    fn.exit();
  }

  /**
   * Stop listening for changes
   */
  public void deregisterComponentListeners() 
  {
    PBasedModel state = (PBasedModel)getState();
    // If registration never ran, the field is null and only the parent listeners are deregistered.
    if ( state != null && listener != null) {
      state.removePBasedListener( listener);
    }
    super.deregisterComponentListeners();
  }

  /** 
   * Update from the current state model
   */
  public void updateComponentFromState() 
  {
    Function fn = unit.entry(entryOf.Public, "updateComponentFromState()" );
    // Updating from state rebuilds the whole view through setUp.
    setUp();
    fn.exit();
  }

  /**
   * @see AdapterType#updateComponentFromModel 
   */
  public void updateComponentFromModel(PBasedModel model) 
  {
    Function fn = unit.entry(entryOf.Public, "updateComponentFromModel(PBasedModel)" );
    // Tell the request helper if appropriate
    if ( model == null && requestHelper != null ) {
      // The request helper is only notified of a null model. Tables are passed to it inside
      // updateComponentAndModel.
      requestHelper.updateComponentFromModel( null );
    }

    // Handle interactivity using preview
    chart.enableInteraction( 0, !isPreview());

    // Fetch if preview or no filtered model
    JCChartLabelManager manager = chart.getChartLabelManager();
    // Any model that is not a table gets a one-column, one-row preview table holding the value
    // 100, so the pie shows a single full slice.
    if ((model == null) || ! (model instanceof PBasedTable)) {
      PBasedModel attrModel = new PBasedModel();
      PBasedTable table = new PBasedTable();
      Bundle bundle = KfwBundle.getBundle();
      if ( bundle != null ) {
        // Add text for preview
        attrModel.putProperty( "-16005", 2L);
        attrModel.putProperty( "-1022", bundle.getString( "KFWz001" ));
        attrModel.putProperty( "-16009", bundle.getString( "KFWz001" ));
        attrModel.putProperty( "-16002",  "dummyTable" );
        attrModel.putProperty( "-16003",  "dummyCol" );
        if ( attrModel != null ) {
          try {
            Attribute attr = new Attribute( attrModel );
            table.addColumn(attr);

            // Row values
            Sequence values = new Array();
            values.add( hundredObj );
            table.addRow( values );
          } catch ( Exception e ) {
            if ( fn.isTracing(classOf.Error))
              fn.print("EXCEPTION: Failed to create a new attribute; "+ e.toString() );
          }
        }

        // the preview table also serves as the unfiltered model
        unfilteredModel = table;
        isPreview = isPreview();
        JCLabelledChartModel jclabelledchartmodel = 
          new JCLabelledChartModel( table, unfilteredModel, null, -1, -1, 
                                    null, -1, -1, isPreview);
        chart.getDataView(0).setDataSource(jclabelledchartmodel); 

        setSeriesNames( jclabelledchartmodel);
        // With no legend state yet, the state is created from the chart's legend. Otherwise the
        // state is updated when the labels changed, and the labels are reapplied when they did
        // not.
        Vector labelList = (Vector) getState().getProperty( "-4220");
        if ( labelList == null ) {
          createStateFromLegendLabel();
          setLegendLabelFromState();
        }
        else
        {
          // implication(isLegendLabelChanged) = updateStateFromLegend
          if ( isLegendLabelChanged(table)) {
            updateStateFromLegendLabel();
          }
          else
          {
            setLegendLabelFromState();
          }
        }

        // Preview OR no rows
        if ((table.getRowCount() == 0) || isPreview ) {
          // remove all chart labels
          if ( manager != null)
          {
            manager.removeAllChartLabels();
          }
        }
      } // Bundle != null
    } // No filtered model
    else {
      // The filtered model is the table that updateComponentAndModel returns. Exploded slices and
      // tick fonts are only applied when the incoming table has rows.
      filteredModel = (PBasedTable) updateComponentAndModel(model);
      if (((PBasedTable) model).getRowCount() > 0) {
        setXAxisTickFontFromState();
        setExplodeListFromState();
      } else if (manager != null) {
        manager.removeAllChartLabels();
      }
    }
    PBased state = getState();
    if (legendSplitPanel != null && state != null)
    {
      boolean dividerCollapsed = false;
      // The legend is only collapsed here, never expanded. A missing or non-Boolean value leaves
      // the divider as it is.
      Object obj = state.getProperty( "-4668");
      if (obj instanceof Boolean)
      {
        dividerCollapsed = ((Boolean)obj).booleanValue();
        if ( fn.isTracing(classOf.Detail))
          fn.print("dividerCollapsed from state="+dividerCollapsed);
      }

      if (dividerCollapsed == true)
      {
        legendSplitPanel.collapseLegend();
      }
    }
    fn.exit();
  }

  /**
   * Rebuild the chart data source from the given table and
   * return the table that is displayed.
   */
  public PBasedModel updateComponentAndModel(PBasedModel model) 
  {
    Function fn = unit.entry(entryOf.Public, "updateComponentAndModel" );
    // Models that are not tables are returned unchanged without touching the chart.
    if (model != null && model instanceof PBasedTable) {
      if ( toolBar == null && requestHelper != null ) {
        toolBar = requestHelper.buildToolBar();
      }

      PBasedTable table = (PBasedTable)model;
      PBasedTable unfilteredTab = (PBasedTable) getModel();
      try {
        PBasedModel properties = (PBasedModel)getState();
        
        // An absent category set, or one whose first entry is blank, empties the table's rows and
        // columns. In the second case the set is normalised to a single empty string.
        PropertySet pset = (PropertySet) properties.getProperty( "-4050");
        boolean newCats = false;
        // determine if the table must be emptied because no category is selected
        if (pset == null) {
          newCats = true;
        }
        else {
          String[] tmpCats = (String [])  pset.getProperty( "-4057");
          if (tmpCats == null || tmpCats.length == 0 || tmpCats[0].trim().length() == 0)
          {
            newCats = true;
            pset.putProperty("-4057", new String[] { ""});
          }
        }
        
        if (newCats) {
          table.clear();
          table.getColumns().clear();
        }

        // get first x-axis for one paged chart
        JCAxis axis = chart.getChartArea().getXAxis(0);
        setCategoryFromState();
        categoryUnfilteredIndex = findCategoryColumnIndex( unfilteredTab);
        categoryFilteredIndex   = findCategoryColumnIndex( table);
  
        if ( fn.isTracing (classOf.Detail))
          fn.print("category index for unfiltered model: " + categoryUnfilteredIndex);
  
        if ( fn.isTracing (classOf.Detail))
          fn.print("category index for filtered model: " + categoryFilteredIndex);
  
        if (categoryColumnId != null) {
          // support NO Category selection
          if (categoryColumnId.length() == 0)
          {
            categoryColumnId = null;
            axis.setAnnotationMethod(0);
          }
          else
          {
            axis.setAnnotationMethod(3);
          }
        } else {
          axis.setAnnotationMethod(0);
        }
  
          ChartDataView dataView = chart.getDataView(0);
          // The data source is detached when the legend labels changed, before the new model is
          // installed below.
          if (isLegendLabelChanged(table)) 
            dataView.setDataSource(null);
        
        // The hole value is set to Double.MAX_VALUE.
        dataView.setHoleValue( Double.MAX_VALUE);
        isHistorical = isHistorical();
        if (isHistorical) {
          historyUnfilteredIndex = findHistoryColumnIndex (unfilteredTab);
          historyFilteredIndex = findHistoryColumnIndex (table);
        }
  
        // In the case of the pie chart, check the model first,
        // if all rows are 0.0 or there are no rows,
        // we will create a dummy value.
        table = examineAndUpdateModel(table, categoryColumnId, categoryFilteredIndex, historyFilteredIndex);

        isPreview = isPreview();
        JCLabelledChartModel jclabelledchartmodel = 
          new JCLabelledChartModel( table, unfilteredTab, categoryColumnId, 
                                    categoryUnfilteredIndex, categoryFilteredIndex, 
                                    historyColumnId, historyUnfilteredIndex, 
                                    historyFilteredIndex, isPreview);
        chart.getDataView(0).setDataSource(jclabelledchartmodel);
        setSeriesNames( jclabelledchartmodel);
        if ((Vector) getState().getProperty( "-4220") == null) {
          createStateFromLegendLabel();
          setLegendLabelFromState();
        }
        else
        {
          // implication(isLegendLabelChanged) = updateStateFromLegend
          if ( isLegendLabelChanged(table)) {
            updateStateFromLegendLabel();
          }
          else
          {
            setLegendLabelFromState();
          }
        }
  
        JCChartLabelManager manager = chart.getChartLabelManager();
        // Labels are cleared for empty tables and in preview. Historical time labels are only
        // built otherwise.
        if ((table.getRowCount() == 0) || isPreview ) {
          // remove all chart labels
          if ( manager != null)
          {
            manager.removeAllChartLabels();
          }
        }
        else if (isHistorical) {
          jclabelledchartmodel.buildHistoricalTimeLabels(table, unfilteredTab, historyUnfilteredIndex);
        }
  
        if (requestHelper != null)
          requestHelper.updateComponentFromModel( table );
  
      } 
      catch (Exception e) {
        if ( fn.isTracing(classOf.Error))
        {
          fn.print("EXCEPTION: Unable to update Chart from model: " +  e.toString());
          fn.print("EXCEPTION: filteredModel: " + table.toString());
        }
      }
      return (PBasedModel)fn.exitFunction(table);
  
    } // Table not null and instance of PBasedTable
    else {
      return (PBasedModel)fn.exitFunction(model);
    }
  }

  /**
   * When every row of the table sums to 0.0, add a dummy weight
   * column holding the value 100 so that the pie chart has
   * something to show.
   */
  public PBasedTable examineAndUpdateModel(PBasedTable tableModel, String cat, int unfilteredCat, int historyColumn)
  {
    Function fn = unit.entry(entryOf.Public, "examineAndUpdateModel" );
    if ( tableModel == null ) {
      fn.exit();
      return null;
    }
  
    int numRows = tableModel.getRowCount();
    int numColumns = tableModel.getColumnCount();
    // Counts the columns that are neither the category nor the history column. The history column
    // is only subtracted when it differs from the category one.
    int numWeightColumns = (unfilteredCat >= 0 ? numColumns-1 : numColumns);
      numWeightColumns = ( (historyColumn >= 0) && (historyColumn != unfilteredCat) ? numWeightColumns-1 : numWeightColumns);
  
    Vector rowNums = null; // for rows where there is a 0.0 row sum
  
    if (numRows <= 0) {
        if ( fn.isTracing (classOf.Detail))
          fn.print("WARNING: model's row Count is less than or equal to 0.");
        if ( rowNums == null) 
          rowNums = new Vector();
        // No rows is recorded as a single zero-sum entry at index 0.
        rowNums.addElement( zeroObj);
    }
    else {
      for (int i = 0; i < numRows; i++) {
        double rowTotal = 0.0d;
        for (int k = 0; k < numColumns; k++) {
          // Only value columns count toward a row's total. Non-numeric cells are traced and
          // skipped.
          if ( k != unfilteredCat && k != historyColumn )
          {
            Object obj = tableModel.getCell(i,k);
            if (obj instanceof Number) 
              rowTotal += ((Number) obj).doubleValue();
            else
              if ( fn.isTracing(classOf.Error) )
                fn.print("WARNING: Object is not a Number." );
          }
        }
        if (rowTotal == 0.0d)
        {
          if ( fn.isTracing (classOf.Detail))
            fn.print("WARNING: Sum of row " + i + " is 0.0");
          if (rowNums == null) 
            rowNums = new Vector();
          rowNums.addElement( new Integer(i));
        }
      }
    }
    
    int numZeroRows;
    // The dummy column is only added when every row sums to 0.0. A single non-zero row leaves the
    // table unchanged.
    if (rowNums != null && (numZeroRows = rowNums.size()) > 0 && 
      numRows == rowNums.size() && tableModel instanceof PBasedTable)
    {
      // add a dummy weight column,
      // placed at the category column when there is one
      PBasedModel attrModel = new PBasedModel();
      PBasedTable table = tableModel;
      int catIndx = -1;
      Bundle bundle = KfwBundle.getBundle();
      if ( bundle != null ) {
        // Add text for preview
        attrModel.putProperty( "-16005", 2L);
        attrModel.putProperty( "-1022", bundle.getString( "KFWz001" ));
        attrModel.putProperty( "-16009", bundle.getString( "KFWz001" ));
        attrModel.putProperty( "-16002",  "dummyTable" );
        attrModel.putProperty( "-16003",  "dummyCol" );
        if ( attrModel != null ) {
          try {
            Attribute attr = new Attribute( attrModel );
            // if there is no category column,
            // append a new Column to the end of ids.
            if(unfilteredCat == -1) {
              table.addColumn(attr);
              catIndx = table.getColumnCount() - 1;
            } else {
              // Inserting at the category position pushes the category column one place right, so
              // the category index is incremented to keep pointing at it.
              table.insertColumn(unfilteredCat, attr);
              catIndx = categoryFilteredIndex;
              categoryFilteredIndex++;
            }

            int currentZeroRowIndx = -1;
            int zeroRowIndx = -1;
            boolean lastRowHada100 = true;
            // figure out if there were no rows
            if (numRows <= 0) 
            {
              // no rows, so add a row of zeros with 100 in the last column
              int maxNumColumns = table.getColumnCount();
              // Fills every column but the last with zero and puts 100 in the last. For example, 3
              // columns give the row 0, 0, 100.
              int numColumnsToInsert = maxNumColumns - 1;
              Sequence row = new Array();
              for (int i=0; i < numColumnsToInsert; i++)
              {
                row.add(zeroObj);
              }
              row.add(hundredObj);
              table.addRow(row);
            }
            else
            {
              for (int i=0; i < numRows; i++)
              {
                // The next zero-row index is taken only after the previous one was matched. Since
                // every row is a zero row here, each row receives 100; for example, 3 rows give
                // 100, 100, 100 in the dummy column.
                if ((lastRowHada100) && (++currentZeroRowIndx < numZeroRows))
                {
                  Object obj = rowNums.elementAt( currentZeroRowIndx);
                  if (obj instanceof Number)
                  {
                    zeroRowIndx = ((Number) obj).intValue();
                  }
                }
                if ( zeroRowIndx == i)
                {
                  table.setCell(i, catIndx, hundredObj);
                  lastRowHada100 = true;
                }
                else
                {
                  table.setCell(i, catIndx, zeroObj);
                  lastRowHada100 = false;
                }
              }
            }
          } catch ( Exception e ) {
            if ( fn.isTracing(classOf.Error))
              fn.print("EXCEPTION: Unable to create a dummy attribute: "+ e.toString() );
          }
        }
      }
    } // All rows sum to 0.0
    // The table passed in is returned, modified in place when the dummy column was added.
    return (PBasedTable)fn.exitFunction(tableModel);
  } // examineAndUpdateModel()

  /**
   * Apply the font type, style and size to
   * the PieChart point labels.
   */
  public void setXAxisTickFontFromState() 
  {
    Function fn = unit.entry(entryOf.Public, "setXAxisTickFontFromState()" );
    // Missing or invalid values fall back to Dialog, style 0 and size 10.
    PBasedModel state = (PBasedModel)getState();
    String fontSpec = "Dialog";
    Object obj = state.getProperty("-4229");
    if (obj instanceof String && ((String)obj).length() > 0) {
      fontSpec =  (String)obj; 
    }
    obj = state.getProperty("-4231");
    int fontStyle = 0;
    if (obj instanceof Number) {
      fontStyle = ( (Number) obj).intValue();
    }
    obj = state.getProperty("-4230");
    int fontSize = 10;
    if (obj instanceof Number) {
      fontSize =  ( (Number) obj).intValue();
    }
    // The style value indexes fontStyleMap directly, so it must be within the map's bounds.
    String newFontStyleType = fontStyleMap[fontStyle];
    ChartDataView currentView = chart.getDataView(0);

    // Apply the font to the point labels to the data points.
    if (fontSpec != null && fontStyle >= 0 && fontSize > 0)
    {
      List labels = currentView.getPointLabels();
      if ( labels != null)
      {
        String finalLabel = null;
        int numLabels = currentView.getNumPointLabels();
        String preColon = new String("<html><p style=\"font-family:'");
        String postColon = new String("';font-size:");
        String cResponse = new String("pt\">");
        String postLabel = new String("</style></html>");
        // Bold is detected from the first letter of the style name, and italic by looking for the
        // italic style name anywhere in it, so a combined style gets both tags.
        String newFontStyle = newFontStyleType.substring(0, 1);
        String boldTagStart = new String();
        String boldTagEnd = new String();
        String italicTagStart = new String();
        String italicTagEnd = new String();

        String ITALIC = new String( fontStyleMap[2]);

        if ( newFontStyle != null && newFontStyle.length() >= 1)
        {
          // may be both BOLD and ITALIC
          if ( newFontStyle.toLowerCase().charAt(0) == 'b')
          {
            boldTagStart = new String("<b>");
            boldTagEnd = new String("</b>");
          }
          if ( newFontStyleType.indexOf(ITALIC) != -1)
          {
            italicTagStart = new String("<i>");
            italicTagEnd = new String("</i>");
          }
        }

        for (int i = 0; i < numLabels; i++)
        {
          // labels already have htmltags, so update their font size and style
          String curLabel = (String) labels.get(i);
          // Old markup is stripped first so that repeated calls do not nest the tags.
          curLabel = removeHTMLTags(curLabel);
          // For example, Dialog, size 10 and bold turn the label x into <html><p
          // style="font-family:'Dialog';font-size:10pt"><b>x</b></style></html>.
          finalLabel = new String( preColon +
                                  fontSpec + postColon + 
                                  fontSize + cResponse +
                                  boldTagStart +
                                  italicTagStart +
                                  curLabel +
                                  italicTagEnd +
                                  boldTagEnd +
                                  postLabel);
          currentView.setPointLabel(i, finalLabel);
          curLabel = null;
          finalLabel = null;
        }

        labels = null;
        preColon = null;
        postColon = null;
        cResponse = null;
        postLabel = null;
        newFontStyle = null;
        boldTagStart = null;
        boldTagEnd = null;
        italicTagStart = null;
        italicTagEnd = null;
        ITALIC = null;
      }
    }
    newFontStyleType = null;
    fn.exit();
  }


  /**
   * Remove any HTML tags from the given String.
   *
   * @param curLabel String to be converted, for example
   * <code>&lt;font size="2"&gt;testing&lt;/font&gt;</code>
   * becomes <code>testing</code>.
   */
  public String removeHTMLTags(String curLabel)
  {
    Function fn = unit.entry(entryOf.Public, "removeHTMLTags()" );
    StringBuffer tmpLabel = new StringBuffer (curLabel);
    String finalLabel = null;

    int startIndx = -1;
    int endIndx = -1;
    int maxLength = -1;

    if (tmpLabel != null) {
      finalLabel = tmpLabel.toString();
      if ( fn.isTracing (classOf.Detail))
        fn.print("initial string: " + finalLabel);
      // Each pass deletes the text from the first '<' to the first '>'. For example, <b>x</b>
      // becomes x.
      startIndx = finalLabel.indexOf('<');

      while (startIndx >= 0) {
        endIndx = finalLabel.indexOf('>');
        if ( fn.isTracing (classOf.Detail)) {
          fn.print("begin index: " + startIndx);
          fn.print("end index: " + endIndx);
        }
  
        boolean removed = false;
        if (endIndx >= 0) {
          maxLength = finalLabel.length();
          // When the first '>' comes before the first '<', or there is no '>', nothing is deleted
          // and the loop stops, leaving the rest of the text as it is.
          if (startIndx < endIndx && endIndx < maxLength) {
            if ( fn.isTracing (classOf.Detail))
              fn.print("before deleting the tag: " + tmpLabel);
            tmpLabel = tmpLabel.delete(startIndx, endIndx+1);
            removed = true;
            if ( fn.isTracing (classOf.Detail))
              fn.print("after deleting the tag: " + tmpLabel);
            
            if (tmpLabel != null) {
              finalLabel = tmpLabel.toString();
              maxLength = -1;
            }
          }
        }
        // no complete tag left to delete
        if (!removed)
          break;
  
        startIndx = finalLabel.indexOf('<');
        endIndx = -1;
        maxLength = -1;
      }
      if (tmpLabel != null) {
        finalLabel = tmpLabel.toString();
      }
    }

    return (String)fn.exitFunction(finalLabel);
  }



  /**
   * Private Field to cache the font styles available for use
   * within the Plot == false states.
   */
  private String[] fontStyleMap = FW_Utility.getFontStyleMap();

  /**
   * Called to cleanup references
   */
  public void cleanup()
  {
    Function fn = unit.entry(entryOf.Public, "cleanup()" );
    // The parent is cleaned up first, then this class's own references are dropped.
    super.cleanup();
  
    listener = null;
    fontStyleMap = null;
    fn.exit();
  }

  /**
   * Return the name of CSS selector to be used by the header (title) panel
   */
  public String getCSSHeaderSelector()
  {
    return "piechart.header";
  }

  /**
   * Return the name of CSS selector to be used by the footer (notes) panel
   */
  public String getCSSFooterSelector()
  {
    return "piechart.footer";
  }

  /**
   * Return the name of CSS selector to be used by the legend panel
   */
  public String getCSSLegendSelector()
  {
    return "piechart.legend";
  }

  /**
   * Indicate if we support CSS or not
   */
  public boolean cssSupported()
  {
    return true;
  }

  /** 
   * Register this adapter type.  A template state object with the
   * default pie chart properties is built and added to the
   * AdapterTypeTable.
   */
  public static void registerAdapterType()
  {
    // Builds the template state for the PIE type: the adapter class, the dialogs, the style
    // panels, and the default instance contents.
    Function fn = unit.entry(entryOf.Public, "registerAdapterType()" );
    // First construct the dummy state object
    PBasedModel state = new PBasedModel( "PIE",
                                         "candle.fw.pres.AdapterType",
                                         "PIE");
    state.putProperty( "-4000", "candle.fw.pres.adapters.JCPieChartAdapter");
    state.putProperty( "-1021A", "kfw.JCPieChartAdapter");
    state.putProperty( "-1010", "PBasedTable");
    state.putProperty( "-4011", true);

    PropertySet pset = new PropertySet();
    pset.putProperty( "-1020", "PIE");
    pset.putProperty( "-1028", "FW");
    state.putProperty( "-1031", pset);

    String dialogList[] = new String[] { "candle.fw.pres.dialogs.QueryPanel",
                                         "candle.fw.pres.dialogs.FilterPanel",
                                         "candle.fw.pres.dialogs.StylePanel",
                                       };
    state.putProperty( "-4010", dialogList);

    pset = new PropertySet();
    pset.putProperty( "Plot",        "ChartInfoPanel");
    pset.putProperty( "Header",      "ChartTitlePanel");
    pset.putProperty( "Footer",      "ChartTitlePanel");
    pset.putProperty( "Category",    "ChartCategoryPanel");
    pset.putProperty( "Legend",      "ChartLegendPanel");
    state.putProperty( "-4245", pset);

    // specific panel for Image map preview in the Style Panel
    state.putProperty( "-4244", "PieChartImageMapPanel");
    state.putProperty( "-4246", "Header");

    // Next, construct a placeholder instance
    PBasedModel subState = new PBasedModel( "candle.fw.pres.adapters.JCPieChartAdapter");
    subState.putProperty( "-1022", NamedAttributeHelper.resolveText( "kfw:PIE_TEXT" ) );
    subState.putProperty( "-1021A", "kfw.JCPieChartAdapter");

    // Then the state for the instance
    PBasedModel contents = new PBasedModel();

    // Next add the standard properties
    contents.putProperty( "-4201", 3);
    contents.putProperty( "-4202", true);
    contents.putProperty( "-4203a", false);
    contents.putProperty( "-4204", false);

    // Add the header properties
    contents.putProperty( "-4206", "Serif");
    contents.putProperty( "-4208", 1);
    contents.putProperty( "-4207", 16);
    contents.putProperty( "-4209", false);

    // Add the footer properties
    contents.putProperty( "-4211", "Serif");
    contents.putProperty( "-4213", 1);
    contents.putProperty( "-4212", 14);
    contents.putProperty( "-4214", true);
    contents.putProperty( "-4215", true);

    // Add the legend properties
    contents.putProperty( "-4217", "Dialog");
    contents.putProperty( "-4219", 0);
    contents.putProperty( "-4218", 10);
    contents.putProperty( "-4216", 0);

    contents.putProperty( "-4623", false);
    contents.putProperty( "-4621", false);
    contents.putProperty( "-4622", 0);

    // slice name font properties
    contents.putProperty( "-4229", "Dialog");
    contents.putProperty( "-4230", 10);
    contents.putProperty( "-4231", 0);
    contents.putProperty( "-4232", 1);
    contents.putProperty( "-4063", true);
    pset = new PropertySet();
    pset.putProperty( "-4057", new String[] {""});
    pset.putProperty( "-17500", new String[] { "java.lang.Number"});
    contents.putProperty( "-4050", pset);
    // Matches the default explode offset of 10 used when the state has none.
    contents.putProperty( "-4669", 10);
    contents.putProperty( "-4683", false);

    // finish up
    subState.putProperty( "-1029", contents);
    state.putProperty( "-4060", subState);

    // add the state to the Adapter type table for lookup
    try {
      // A registration failure is traced and swallowed, so the PIE type is simply not available.
      AdapterTypeTable.addAdapterType( (AdapterType)ObjectFactory.make( state));
    }
    catch(Exception e) {
      if (fn.isTracing(classOf.Error)) {
        fn.print("EXCEPTION: JCPieChartAdapter could not be registered");
        fn.print(e, false);
      }
    }
    fn.exit();
  }

} //END JCPieChartAdapter
