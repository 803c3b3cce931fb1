/*
 * Drives a set of circular needle gauges, one JCCircularGaugeComponent per entry in the inherited
 * gauges vector, using the property model from getState() and the filtered data model.
 * updateComponentFromModel lets the superclass refresh the data, rebuilds the tick-mark records
 * kept in the state, and then calls updateComponentFromState, which pushes every look setting
 * (scale, needle, ticks, center, footer) onto each gauge. Most settings have a pair of methods: a
 * no-argument method that loops over the gauges, and a per-gauge method that reads the state and
 * changes the JClass objects. A CircularGaugePropertyListener registered on the state sends each
 * single property change to the matching loop method. registerAdapterType publishes the adapter
 * and its default settings to the AdapterTypeTable. The Vector of GaugeTickMark under -4411 is
 * shared state that the tick methods read and rewrite, and several of them pair mark i with tick i
 * on each scale.
 */
package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.Attribute;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectFactory;
import candle.fw.model.PBased;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.pres.AdapterType;
import candle.fw.pres.AdapterTypeTable;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Colors;

import com.klg.jclass.gauge.JCAbstractNeedle;
import com.klg.jclass.gauge.JCAbstractRange;
import com.klg.jclass.gauge.JCAbstractScale;
import com.klg.jclass.gauge.JCCenter;
import com.klg.jclass.gauge.JCCircularGauge;
import com.klg.jclass.gauge.JCCircularNeedle;
import com.klg.jclass.gauge.JCCircularRange;
import com.klg.jclass.gauge.JCCircularScale;
import com.klg.jclass.gauge.JCCircularTick;
import com.klg.jclass.gauge.JCIndicatorStyle;
import com.klg.jclass.gauge.JCScale;
import com.klg.jclass.gauge.JCTick;
import com.klg.jclass.gauge.JCTickStyle;
import com.objectspace.jgl.Sequence;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

/**
 * GaugeAdapter implementation that shows its data as a list of
 * circular (needle) JClass gauges.
 */
public class SpeedometerAdapter extends GaugeAdapter
{
  /**
   * Trace unit shared by every instance and by the inner classes. Every Function in this class is
   * entered through it, so the static block below must set it before any constructor or static
   * method uses it.
   */
  static Unit unit = null;
  private static final String IBMCopyright = FW_Globals.IBMCopyright;
	/** Trace unit of this class. */
	static
	{ 
	  unit = new Unit("SpeedometerAdapter", "candle.fw.pres.adapters", "1.9"); 
	}

  /** Circular gauge component listener for changes in the state. */
  private CircularGaugePropertyListener circularGaugeListener;

/**
 * Constructor. The only work between trace entry and exit is setting chartType, and no gauge,
 * scale or listener is created here.
 */
public SpeedometerAdapter()
{
	Function f = unit.entry(entryOf.Public, "SpeedometerAdapter()");

		// chartType is inherited. The registered modifier model in registerAdapterType stores the
		// same value, 6, under -4201.
		chartType = 6;

	f.exit();
} // end SpeedometerAdapter()


/**
 * Factory override that makes every gauge of this adapter a JCCircularGaugeComponent. That
 * constructor builds the scale, needles, tick and center, and it also writes tick-mark records
 * under -4410 and -4411 in the state.
 */
@Override
protected GaugeComponent createGaugeComponent(Attribute attr)
{
  JCCircularGaugeComponent comp = new JCCircularGaugeComponent(attr);
  return comp;
}


/**
 * Rebuilds the tick-mark records in the state from the filtered model. When records already exist,
 * it also replaces the matching tick on every gauge's scale. Nothing happens unless both the state
 * and the filtered model are non-null. With nothing under -4411, it seeds one major mark.
 * Otherwise it stores a fresh major mark only under -4413, edits the stored marks in place, and
 * writes them back under -4411.
 */
public void updateTickMarkInfoFromModel()
{
	Function f = unit.entry(entryOf.Public, "updateTickMarkInfoFromModel");

  // filteredMdl and state are inherited fields that the other methods also read. Refreshing them
  // here changes what later calls see as well.
  filteredMdl = getFilteredModel();
  state = (PBasedModel)getState();
  if(state != null && filteredMdl != null)
  {
    // A null vector sends control to the seeding branch. Any non-null vector, even an empty one,
    // takes the update branch below.
    Vector majorTickMarkVec = (Vector)state.getProperty("-4411");
    if(majorTickMarkVec == null)
    {
      // createTickMarkValuesFromModel returns GaugeTickMarkValues entries. Only the name of the
      // first entry is used here, and it becomes the selected attribute of the new mark.
      Vector majorTickValVec = createTickMarkValuesFromModel(filteredMdl);

      //need to get the name of the first attribute
      String firstAttrName = null;
      // A null vector, an empty vector or a null first slot all leave firstAttrName null.
      // GaugeTickMark then gets null as its selected attribute.
      if(majorTickValVec != null && majorTickValVec.size() > 0 && majorTickValVec.elementAt(0) != null)
        firstAttrName = ((GaugeTickMarkValues)majorTickValVec.elementAt(0)).getName();
      GaugeTickMark majorTickMark = new GaugeTickMark(ChartConstants.GAUGE_MAJOR_TICK_MARK_STR,
                                                     "KFWz001402",
                                                     ChartConstants.DEF_GAUGE_TICK_COLOR_STR,
                                                     true,
                                                     ChartConstants.DEF_GAUGE_TICK_LABEL_COLOR_STR,
                                                     ChartConstants.DEF_GAUGE_TICK_LABEL_FONT,
                                                     majorTickValVec,
                                                     firstAttrName,
                                                     false);
      // The one-element vector holding the major mark is passed for both -4411 and -4413 below, so
      // both keys start from the same Vector instance.
      Vector newVec = new Vector();
      newVec.addElement(majorTickMark);

      // -4410 receives the same name that was given to the mark as its first constructor argument.
      state.putProperty("-4410", ChartConstants.GAUGE_MAJOR_TICK_MARK_STR);
      state.putProperty("-4411", newVec);
      state.putProperty("-4413", newVec);
    }
    else if(majorTickMarkVec != null)
    {
      // The marks are walked by index, and the same index i picks the tick on each gauge's scale,
      // so mark i and tick i are treated as a pair.
      int totTickMarks = majorTickMarkVec.size();

      // This values vector is read by gauge index further down: entry j feeds gauge j.
      Vector tickVec = createTickMarkValuesFromModel(filteredMdl);
      String firstAttrName = null;
      // firstAttrName stays null when the new values vector is empty or its first slot is null.
      if(tickVec.size() > 0 && tickVec.elementAt(0) != null)
        firstAttrName = ((GaugeTickMarkValues)tickVec.elementAt(0)).getName();

      // This freshly built major mark goes only under -4413. -4411 keeps the existing marks, which
      // the loop below edits and stores again at the end.
      Vector newVec = new Vector();
      newVec.addElement(new GaugeTickMark(ChartConstants.GAUGE_MAJOR_TICK_MARK_STR,
                                          "KFWz001402",
                                          ChartConstants.DEF_GAUGE_TICK_COLOR_STR,
                                          true,
                                          ChartConstants.DEF_GAUGE_TICK_LABEL_COLOR_STR,
                                          ChartConstants.DEF_GAUGE_TICK_LABEL_FONT,
                                          tickVec,
                                          firstAttrName,
                                          false));
      state.putProperty("-4413", newVec);

      // One pass per stored mark. Each pass first updates the mark's values and then rebuilds tick
      // i on every gauge.
      for(int i = 0; i < totTickMarks; i++)
      {
        GaugeTickMark gtm = (GaugeTickMark)majorTickMarkVec.elementAt(i);
        if(gtm != null)
        {
          Vector oldTickVec = gtm.getTickMarkValues();
          // A mark with no values gets its own clone of tickVec. Clone gives it a separate Vector,
          // so adding or removing elements on one side leaves the other alone, while the
          // GaugeTickMarkValues elements themselves are shared.
          if(oldTickVec == null || oldTickVec.size() == 0)
          {
            gtm.setTickMarkValues((Vector)tickVec.clone());
            gtm.setSelectedAttribute(firstAttrName);
          }
          else if(oldTickVec != null)
          {
            String selectedAttrName = null;
            // For a mark that already had values, the vector returned by getTickMarkValues is
            // cleared. Its selected attribute becomes the first name in tickVec, or null when
            // tickVec is empty or its first slot is null.
            oldTickVec.removeAllElements();
            //use the name of the first tick mark
            if(selectedAttrName == null && tickVec.size() > 0)
            {
              GaugeTickMarkValues gtmv = (GaugeTickMarkValues)tickVec.elementAt(0);
              if(gtmv != null)
                selectedAttrName = gtmv.getName(); 
            }
            gtm.setSelectedAttribute(selectedAttrName);
          }
        }
        // The mark is written back at the same index, so the order of -4411 stays unchanged.
        majorTickMarkVec.setElementAt(gtm, i);
        JCCircularGaugeComponent gaugeComp = null;
        int gaugeSize = 0;
        if(gauges != null)
          gaugeSize = gauges.size();
        // Every gauge in the gauges vector has its tick i replaced. A gauge with no values entry
        // at its own index j keeps its old tick.
        for(int j = 0; j < gaugeSize; j++)
        {
          gaugeComp = (JCCircularGaugeComponent)gauges.elementAt(j);
          if(gaugeComp != null)
          {
            JCCircularGauge circGauge = (JCCircularGauge)gaugeComp.baseGauge;
            JCCircularScale circScale = (JCCircularScale)circGauge.getScale();
            Vector tickVecS = circScale.getTicks();
            // Tick i of this gauge supplies the tick color, tick style, font and font color that
            // are copied into its replacement.
            JCCircularTick oldTick = (JCCircularTick)tickVecS.elementAt(i);
            GaugeTickMarkValues gtmValues = null;
            if(tickVec.size() > 0)
            {
              // tickVec can hold fewer entries than there are gauges. elementAt then throws, and
              // the catch leaves gtmValues null, so that gauge is skipped. For example, with three
              // gauges and two entries, gauge 2 keeps its old tick.
              try
              {
                gtmValues = (GaugeTickMarkValues)tickVec.elementAt(j);
              }
              catch(Exception ex) {}//do nothing
            }
            if(gtmValues != null)
            {
              //replace the tick at this position with one built from the new values
              JCCircularTick circTick = new JCCircularTick(circScale, 
                                              false, 
                                              gtmValues.getStartValue(), 
                                              gtmValues.getStopValue(), 
                                              gtmValues.getIncrementValue(), 
                                              false, 
                                              gtmValues.getPrecisionValue(),
                                              5.0,
                                              true,
                                              true,
                                              0.75, 
                                              0.85, 
                                              1.0, 
                                              oldTick.getTickColor(),
                                              oldTick.getTickStyle(), 
                                              oldTick.getFont(), 
                                              oldTick.getFontColor());
              // The tick is given the default label font, overriding the font copied from oldTick.
              // The label color and font actually used come from the mark, through the label
              // generator built next.
              Font fnt = ChartConstants.DEF_GAUGE_TICK_LABEL_FONT;
              circTick.setFont(fnt);
              // The label generator carries the mark's label color and font and the entry's
              // precision. The per-gauge label color and font setters later reach the tick through
              // this generator.
              JCGaugeLabelGenerator gaugeLabelGen = new JCGaugeLabelGenerator();
              gaugeLabelGen.setLabelColor(Colors.parseColor(gtm.getLabelColor()));
              gaugeLabelGen.setLabelFont(gtm.getLabelFont());
              gaugeLabelGen.setPrecision(gtmValues.getPrecisionValue());
              circTick.setLabelGenerator(gaugeLabelGen);
      
              // Removing the old tick and inserting the new one at index i keeps the tick order.
              // The index-paired setters for tick color, label color, font and visibility depend
              // on that order. setScale then hands the edited scale back to the gauge.
              circScale.removeTick(oldTick);
              circScale.addTick(circTick, i);
              circGauge.setScale(circScale);

	      // A trace dump of the gauge's ticks runs after each replacement, once per gauge and per
	      // mark.
	      printSitrakaTickMarkInfo(circGauge);
            }
          }//end if gaugeComp != null
        }//end for gaugeSize
      }
      // -4410 is set to the major mark's name, and the edited marks are stored back under -4411
      // even though they were changed in place.
      state.putProperty("-4410", ChartConstants.GAUGE_MAJOR_TICK_MARK_STR);
      state.putProperty("-4411", majorTickMarkVec);
    }
  }

	f.exit();
} //end updateTickMarkInfoFromModel()


/**
 * Seeds the state with a single major tick mark built from the given model. It follows the same
 * steps as the seeding branch of updateTickMarkInfoFromModel but touches no gauge. Only the state
 * must be non-null. Any vectors already under -4411 and -4413 are replaced.
 */
public void createTickMarkInfoFromModel(PBasedModel filteredMdl)
{
	Function f = unit.entry(entryOf.Public, "createTickMarkInfoFromModel");

  state = (PBasedModel)getState();
  if(state != null)
  {
    // The model comes from the parameter, not from the filteredMdl field, so the caller chooses
    // which data the values are built from.
    Vector majorTickValVec = createTickMarkValuesFromModel(filteredMdl);
    //need to get the name of the first attribute
    String firstAttrName = null;
    if(majorTickValVec != null && majorTickValVec.size() > 0 && majorTickValVec.elementAt(0) != null)
      firstAttrName = ((GaugeTickMarkValues)majorTickValVec.elementAt(0)).getName();
    GaugeTickMark majorTickMark = new GaugeTickMark(ChartConstants.GAUGE_MAJOR_TICK_MARK_STR,
                                                "KFWz001402",
                                                ChartConstants.DEF_GAUGE_TICK_COLOR_STR,
                                                true,
                                                ChartConstants.DEF_GAUGE_TICK_LABEL_COLOR_STR,
                                                ChartConstants.DEF_GAUGE_TICK_LABEL_FONT,
                                                majorTickValVec,
                                                firstAttrName,
                                                false);
    // As in the seeding branch above, one vector instance is passed for both -4411 and -4413.
    Vector newVec = new Vector();
    newVec.addElement(majorTickMark);

    state.putProperty("-4410", ChartConstants.GAUGE_MAJOR_TICK_MARK_STR);
    state.putProperty("-4411", newVec);
    state.putProperty("-4413", newVec);
  }

	f.exit();
} //end createTickMarkInfoFromModel()


/**
 * Updates the gauges from the filtered model, then refreshes
 * the tick mark information and the state driven settings.
 * @param filteredMdl filtered data model
 */
@Override
public void updateComponentFromModel(PBasedModel filteredMdl)
{
	Function f = unit.entry(entryOf.Public, "updateComponentFromModel()");

	// The field is assigned before the superclass call. updateTickMarkInfoFromModel then reassigns
	// it from getFilteredModel().
	this.filteredMdl = filteredMdl;

  // Order matters here. The tick rebuild reads the gauges vector and the state, and
  // updateComponentFromState then reapplies the state's tick type, color, label and visibility
  // settings on top of the rebuilt ticks. The state's values therefore win over those copied from
  // the old ticks.
  super.updateComponentFromModel(filteredMdl);

  //sets all the tick mark colors, values, etc.
  updateTickMarkInfoFromModel();

	updateComponentFromState();

	f.exit();
} // end updateComponentFromModel(PBasedModel filteredMdl)


/**
 * Updates the gauge from the state.
 */
@Override
public void updateComponentFromState()
{
	Function f = unit.entry(entryOf.Public, "updateComponentFromState()");

	// The superclass applies its own settings first. This class then runs fifteen per-gauge
	// setters on every non-null gauge.
	super.updateComponentFromState();

  if(gauges != null)
  {
    JCCircularGauge circularGauge = null;
    JCCircularGaugeComponent gaugeComp = null;
    int size = gauges.size();
  
    for(int i = 0; i < size; i++)
    {
      gaugeComp = (JCCircularGaugeComponent)gauges.elementAt(i);
  
      if(gaugeComp != null)
      {
        circularGauge = (JCCircularGauge)gaugeComp.baseGauge;

        // The tick setters in this list only change ticks already on the scale. The color, label
        // font and label visibility setters change nothing unless the gauge's tick count equals
        // the number of marks under -4411.
        setGaugeScaleTypeFromState(circularGauge);
        setGaugeScaleColorFromState(circularGauge);
        setGaugeNeedleStyleFromState(circularGauge);
        setGaugeNeedleColorFromState(circularGauge);
        setGaugeNeedleLengthFromState(circularGauge);
        setGaugeNeedleWidthFromState(circularGauge);
        setGaugeTickTypeFromState(circularGauge);
        setGaugeTickColorFromState(circularGauge);
        setGaugeTickLabelColorFromState(circularGauge);
        setGaugeTickLabelFontFromState(circularGauge);
        setGaugeTickVisibleFromState(circularGauge);
        setGaugeCenterColorFromState(circularGauge);
        setGaugeCenterVisibleFromState(circularGauge);
        setGaugeFooterFontFromState(circularGauge);
        setGaugeFooterVisibleFromState(circularGauge);
      }
    }
  }

	f.exit();
} // end updateComponentFromState()


/**
 * Starts listening to the adapter state for circular gauge
 * property changes.
 */
@Override
public void registerComponentListeners()
{
	Function f = unit.entry(entryOf.Public, "registerComponentListeners()");  
  
  // The listener is attached to whatever getState() returns now. If the state object is later
  // replaced, it keeps listening to the old one.
  state = (PBasedModel)getState();
  if(state != null)
  {
    // start listening to the state of the adapter
    circularGaugeListener = new CircularGaugePropertyListener();
    // Each call creates a new listener and overwrites the field. Pair every call with
    // deregisterComponentListeners, which can only remove the listener held in the field.
    state.addPBasedListener(circularGaugeListener);  
  }

  // This class's listener is added before the superclass registers its own.
  super.registerComponentListeners();

	f.exit();
} // end registerComponentListeners()


@Override
public void deregisterComponentListeners()
{
	Function f = unit.entry(entryOf.Public, "deregisterComponentListeners()");

  // get the state that the adapter is holding
  state = (PBasedModel)getState();
  // The removal goes to the current state. The field is not cleared here; cleanup clears it.
  if(state != null && circularGaugeListener!= null)
  {
    state.removePBasedListener(circularGaugeListener);
  }
  
  super.deregisterComponentListeners();

	f.exit();
} // end deregisterComponentListeners()


/**
 * Sets the gauge scale color of all gauges based on data in the state.
 */
public boolean setGaugeScaleColorFromState()
{
  // Returns true as soon as one non-null gauge has been visited. The per-gauge result is ignored,
  // so true does not mean every color was applied.
  boolean gaugeColorSet = false;
  if(gauges != null)
  {
    JCCircularGauge circularGauge = null;
    JCCircularGaugeComponent gaugeComp = null;
    int size = gauges.size();

    for(int i = 0; i < size; i++)
    {
      gaugeComp = (JCCircularGaugeComponent)gauges.elementAt(i);

      if(gaugeComp != null)
      {
        circularGauge = (JCCircularGauge)gaugeComp.baseGauge;

        // Each gauge's own JCCircularGauge, taken from baseGauge, is handed to the per-gauge
        // overload.
        setGaugeScaleColorFromState(circularGauge);
        gaugeColorSet = true;
      }
    }
  }

  return gaugeColorSet; 
}

/**
 * Sets the gauge scale color based on data in the state. 
 * If the "use default" flag is set, the scale is made
 * transparent instead.
 */
public boolean setGaugeScaleColorFromState(JCCircularGauge comp)
{
	// Reads the color under -4401 and the flag under -4459. The flag decides both the fallback
	// color and the opacity. An absent flag falls back to DEF_621_GAUGE_SCALE_COLOR_STR and leaves
	// the scale opaque. FALSE falls back to DEF_GAUGE_SCALE_COLOR_STR and applies the color. TRUE
	// makes the scale non-opaque and only repaints, so no color is applied.
	Function f = unit.entry(entryOf.Public, "setGaugeScaleColorFromState(JCCircularGauge)");
	boolean succeeded = true;

  //try to get the state info
  state = (PBasedModel)getState();
  // state is refreshed before comp is checked, so the field changes even when the method returns
  // false.
  if(comp == null)
  {
    return f.exitFunction(false);
  }

  if(state != null)
  {
    // The flag is read as a Boolean. Its presence, not its value, picks which default color is
    // passed to getProperty.
    Boolean useDefault = (Boolean)state.getProperty("-4459");
    String gaugeScaleColorStr = (String)state.getProperty("-4401",
							  useDefault != null ? ChartConstants.DEF_GAUGE_SCALE_COLOR_STR : ChartConstants.DEF_621_GAUGE_SCALE_COLOR_STR);

	if (f.isTracing(classOf.Detail))
	{
	    f.print("scale useDefault:" + useDefault + ", color: " + gaugeScaleColorStr);
	}
	// An absent flag is treated as FALSE only after it has picked the fallback color above.
	if (useDefault == null) useDefault = Boolean.FALSE;
    JCScale jcScale = comp.getScale();
    // A scale that is not a JCCircularScale is left alone, and the method still returns true.
    if(jcScale instanceof JCCircularScale)
    {
      JCCircularScale circularScale = (JCCircularScale)jcScale;
      circularScale.setOpaque(!useDefault.booleanValue());

      if(useDefault.booleanValue() == true)
      {
        repaintComponent();
      } 
      else if(gaugeScaleColorStr != null)
      {
        // The stored string becomes a Color through Colors.parseColor. setScale then hands the
        // same scale back to the gauge with its new foreground.
        Color gaugeScaleColor = Colors.parseColor(gaugeScaleColorStr);
        circularScale.setForeground(gaugeScaleColor);
        comp.setScale(circularScale);
      }
      else
      {
        succeeded = false;
      }
    }
  }
  else
  {
    succeeded = false;
  }

  return f.exitFunction(succeeded);
}


/**
 * Sets the gauge type (type of the scale- partial or full)
 * of all gauges based on data in the state.
 */
public boolean setGaugeScaleTypeFromState()
{
  // Same loop as the scale color: the result is true whenever any non-null gauge exists, whatever
  // each gauge's own result was.
  boolean gaugeTypeSet = false;
  if(gauges != null)
  {
    JCCircularGauge circularGauge = null;
    JCCircularGaugeComponent gaugeComp = null;
    int size = gauges.size();

    for(int i = 0; i < size; i++)
    {
      gaugeComp = (JCCircularGaugeComponent)gauges.elementAt(i);

      if(gaugeComp != null)
      {
        circularGauge = (JCCircularGauge)gaugeComp.baseGauge;

        setGaugeScaleTypeFromState(circularGauge);
        gaugeTypeSet = true;
      }
    }
  }

  return gaugeTypeSet;
}


/**
 * Sets the gauge type (type of the scale- partial or full)
 * based on data in the state.
 */
public boolean setGaugeScaleTypeFromState(JCCircularGauge comp)
{
	// Maps one of nine string keys to a JCCircularGauge.GaugeType. When -4400 is absent, the key
	// KFWz001301 is used, which maps to TOP_HALF_CIRCLE and matches the value registerAdapterType
	// stores. An unrecognized key leaves the gauge type unchanged and still returns true. Only a
	// null key or a null state returns false.
	Function f = unit.entry(entryOf.Public, "setGaugeScaleTypeFromState(JCCircularGauge)");
	boolean succeeded = true;

  //try to get the state info
  state = (PBasedModel)getState();
  if(comp == null)
  {
    return f.exitFunction(false);
  }

  if(state != null)
  {
    String gaugeTypeStr = (String)state.getProperty("-4400", "KFWz001301");

    if (f.isTracing(classOf.Detail))
    {
      f.print("scale type: " + gaugeTypeStr);
	  // bundle looks up the display text for the key. It is used only in the trace output.
	  if (bundle != null && gaugeTypeStr != null)
	    f.print("scale type string: " + bundle.getString(gaugeTypeStr));
    }

    JCCircularGauge.GaugeType gaugeType = null;
    if(gaugeTypeStr != null)
    { 
      if(gaugeTypeStr.equals("KFWz001300"))
        gaugeType = JCCircularGauge.GaugeType.FULL_CIRCLE;
      else if(gaugeTypeStr.equals("KFWz001301"))
        gaugeType = JCCircularGauge.GaugeType.TOP_HALF_CIRCLE;
      else if(gaugeTypeStr.equals("KFWz001302"))
        gaugeType = JCCircularGauge.GaugeType.BOTTOM_HALF_CIRCLE;
      else if(gaugeTypeStr.equals("KFWz001303"))
        gaugeType = JCCircularGauge.GaugeType.LEFT_HALF_CIRCLE;
      else if(gaugeTypeStr.equals("KFWz001304"))
        gaugeType = JCCircularGauge.GaugeType.RIGHT_HALF_CIRCLE;
      else if(gaugeTypeStr.equals("KFWz001305"))
        gaugeType = JCCircularGauge.GaugeType.UPPER_RIGHT_QUARTER_CIRCLE;
      else if(gaugeTypeStr.equals("KFWz001306"))
        gaugeType = JCCircularGauge.GaugeType.LOWER_RIGHT_QUARTER_CIRCLE;
      else if(gaugeTypeStr.equals("KFWz001307"))
        gaugeType = JCCircularGauge.GaugeType.UPPER_LEFT_QUARTER_CIRCLE;
      else if(gaugeTypeStr.equals("KFWz001308"))
        gaugeType = JCCircularGauge.GaugeType.LOWER_LEFT_QUARTER_CIRCLE;
      // setGaugeType runs only when the key matched one of the nine branches.
      if(gaugeType != null)
        comp.setGaugeType(gaugeType);
    }
    else
    {
      succeeded = false;
    }
  }
  else
  {
    succeeded = false;
  }

  return f.exitFunction(succeeded);
}



/**
 * Sets the minimum and maximum values of all gauges based on
 * state information.
 */
public boolean setGaugeScaleMinMaxFromState()
{
  // The result is true when any non-null gauge was visited. Neither updateComponentFromState nor
  // the listener in this class calls this method.
  boolean gaugeMinMaxSet = false;
  if(gauges != null)
  {
    JCCircularGauge circularGauge = null;
    JCCircularGaugeComponent gaugeComp = null;
    int size = gauges.size();

    for(int i = 0; i < size; i++)
    {
      gaugeComp = (JCCircularGaugeComponent)gauges.elementAt(i);

      if(gaugeComp != null)
      {
        circularGauge = (JCCircularGauge)gaugeComp.baseGauge;

        setGaugeScaleMinMaxFromState(circularGauge);
        gaugeMinMaxSet = true;
      }
    }
  }

  return gaugeMinMaxSet;
}


/**
 * Sets the minimum and maximum values of the gauge based on
 * state information.
 */
public boolean setGaugeScaleMinMaxFromState(JCCircularGauge comp)
{
	// Applies getMinFromState and getMaxFromState to the scale. Unlike the other per-gauge
	// setters, succeeded starts false and becomes true only when a JCCircularScale was actually
	// updated, so a null state or a scale of another type returns false.
	Function f = unit.entry(entryOf.Public, "setGaugeScaleMinMaxFromState(JCCircularGauge)");
	boolean succeeded = false;

  //try to get the state info
  state = (PBasedModel)getState();
  if(comp == null)
  {
    return f.exitFunction(succeeded);
  }

  if(state != null)
  {
    double gaugeMinVal = getMinFromState();
    double gaugeMaxVal = getMaxFromState();

    JCScale jcScale = comp.getScale();
    // The instanceof test also rejects null, so the separate null check adds nothing to the
    // outcome.
    if(jcScale != null && jcScale instanceof JCCircularScale)
    {
      ((JCCircularScale)jcScale).setMin(gaugeMinVal);
      ((JCCircularScale)jcScale).setMax(gaugeMaxVal);
      comp.setScale((JCCircularScale)jcScale);
      succeeded = true;
    } 
  } 

  return f.exitFunction(succeeded);
}


/**
 * Sets the needle style (shape) of all gauges from state information.
 */
public boolean setGaugeNeedleStyleFromState()
{
  // Loop form of the needle style setter. It reports true whenever a non-null gauge exists.
  boolean gaugeNeedleStyleSet = false;
  if(gauges != null)
  {
    JCCircularGauge circularGauge = null;
    JCCircularGaugeComponent gaugeComp = null;
    int size = gauges.size();

    for(int i = 0; i < size; i++)
    {
      gaugeComp = (JCCircularGaugeComponent)gauges.elementAt(i);

      if(gaugeComp != null)
      {
        circularGauge = (JCCircularGauge)gaugeComp.baseGauge;

        setGaugeNeedleStyleFromState(circularGauge);
        gaugeNeedleStyleSet = true;
      }
    }
  }

  return gaugeNeedleStyleSet;
}



/**
 * Sets the needle style (shape) from state information.
 */
public boolean setGaugeNeedleStyleFromState(JCCircularGauge comp)
{
	// Converts the key under -4406 (default KFWz001200, also the registered default) to a
	// JCIndicatorStyle through mapStringToNeedleStyle. If that returns null, or the gauge has no
	// needle vector, nothing changes and true is still returned.
	Function f = unit.entry(entryOf.Public, "setGaugeNeedleStyleFromState(JCCircularGauge)");
	boolean succeeded = true;

  //try to get the state info
  state = (PBasedModel)getState();
  if(comp == null)
  {
    return f.exitFunction(false);
  }

  if(state != null)
  {
    String gaugeNeedleStyleStr = (String)state.getProperty("-4406", "KFWz001200");

    if (f.isTracing(classOf.Detail))
    {
      f.print("needle style: " + gaugeNeedleStyleStr);
	  if (bundle != null && gaugeNeedleStyleStr != null)
	    f.print("needle style string: " + bundle.getString(gaugeNeedleStyleStr));
    }

    JCIndicatorStyle gaugeNeedleStyle = null;
    if(gaugeNeedleStyleStr != null)
    { 
      gaugeNeedleStyle = mapStringToNeedleStyle(gaugeNeedleStyleStr);
      if(gaugeNeedleStyle != null)
      { 
        Vector compVec = comp.getNeedles();
        if(compVec != null)
        {
          int vecSize = compVec.size();

          for(int i = 0; i < vecSize; i++)
          {
            Object tmpObj = compVec.elementAt(i);
            // Needles that are not JCCircularNeedle are skipped rather than cast.
            if(tmpObj instanceof JCCircularNeedle)
            {
              ((JCCircularNeedle)tmpObj).setNeedleStyle(gaugeNeedleStyle);
            }
          }
        }
      }
    }
    else
    {
      succeeded = false;
    }
  }
  else
  {
    succeeded = false;
  }

  return f.exitFunction(succeeded);
}


/**
 * Updates the needle color of all gauges to the
 * color set in the state.
 */
public boolean setGaugeNeedleColorFromState()
{
  // Loop form of the needle color setter. It reports true whenever a non-null gauge exists.
  boolean gaugeNeedleColorSet = false;
  if(gauges != null)
  {
    JCCircularGauge circularGauge = null;
    JCCircularGaugeComponent gaugeComp = null;
    int size = gauges.size();

    for(int i = 0; i < size; i++)
    {
      gaugeComp = (JCCircularGaugeComponent)gauges.elementAt(i);

      if(gaugeComp != null)
      {
        circularGauge = (JCCircularGauge)gaugeComp.baseGauge;

        setGaugeNeedleColorFromState(circularGauge);
        gaugeNeedleColorSet = true;
      }
    }
  }

  return gaugeNeedleColorSet;
}


/**
 * Updates the color of the needle of the gauge to the
 * color set in the state.
 */
public boolean setGaugeNeedleColorFromState(JCCircularGauge comp)
{
	// The fallback color follows the same -4459 rule as the scale color: an absent flag gives
	// DEF_621_GAUGE_NEEDLE_COLOR_STR, a present flag gives DEF_GAUGE_NEEDLE_COLOR_STR. Unlike the
	// scale, a TRUE flag does not stop the color from being applied.
	Function f = unit.entry(entryOf.Public, "setGaugeNeedleColorFromState(JCCircularGauge)");
	boolean succeeded = true;

  //try to get the state info
  state = (PBasedModel)getState();
  if(comp == null)
  {
    return f.exitFunction(false);
  }

  if(state != null)
  {
    // Only whether the flag is present is used here. Its Boolean value has no effect on the needle
    // color.
    Boolean useDefault = (Boolean)state.getProperty("-4459");
    String gaugeNeedleColorStr = (String)state.getProperty("-4409",
  						           useDefault != null ? ChartConstants.DEF_GAUGE_NEEDLE_COLOR_STR: ChartConstants.DEF_621_GAUGE_NEEDLE_COLOR_STR);
	if (f.isTracing(classOf.Detail))
	{
	    f.print("needle useDefault:" + useDefault + ", color: " + gaugeNeedleColorStr);
	}

    if(gaugeNeedleColorStr != null)
    { 
      Vector compVec = comp.getNeedles();
      if(compVec != null)
      {
        int vecSize = compVec.size();

        // The string is parsed once, before the loop, and the same Color goes to every needle.
        Color newNeedleColor = Colors.parseColor(gaugeNeedleColorStr);
        for(int i = 0; i < vecSize; i++)
        {
          ((JCCircularNeedle)compVec.elementAt(i)).setForeground(newNeedleColor);
        }
      }
    }
    else
    {
      succeeded = false;
    }
  }
  else
  {
    succeeded = false;
  }

  return f.exitFunction(succeeded);
}


/**
 * Sets the needle length of all gauges to the
 * value set in the state.
 */
public boolean setGaugeNeedleLengthFromState()
{
  // Loop form of the needle length setter. It reports true whenever a non-null gauge exists.
  boolean gaugeNeedleLenSet = false;
  if(gauges != null)
  {
    JCCircularGauge circularGauge = null;
    JCCircularGaugeComponent gaugeComp = null;
    int size = gauges.size();

    for(int i = 0; i < size; i++)
    {
      gaugeComp = (JCCircularGaugeComponent)gauges.elementAt(i);

      if(gaugeComp != null)
      {
        circularGauge = (JCCircularGauge)gaugeComp.baseGauge;

        setGaugeNeedleLengthFromState(circularGauge);
        gaugeNeedleLenSet = true;
      }
    }
  }

  return gaugeNeedleLenSet;
}


/**
 * Sets the length of the needle of the gauge to the
 * value set in the state.
 */
public boolean setGaugeNeedleLengthFromState(JCCircularGauge comp)
{
	// The length comes from -4407 as a Double. A null needle vector returns false. An empty vector
	// returns true with nothing changed.
	Function f = unit.entry(entryOf.Public, "setGaugeNeedleLengthFromState(JCCircularGauge)");
	boolean succeeded = true;

  //try to get the state info
  state = (PBasedModel)getState();
  if(comp == null)
  {
    return f.exitFunction(false);
  }

  if(state != null)
  {
    double gaugeNeedleLenVal = 0;
    // The stored value must be a Double. registerAdapterType stores the double literal 0.65 here.
    Double gaugeNeedleLenObj = (Double)state.getProperty("-4407");
    if(gaugeNeedleLenObj != null)
    {
      gaugeNeedleLenVal = gaugeNeedleLenObj.doubleValue();

      if (f.isTracing(classOf.Detail))
      {
        f.print("needle length: " + gaugeNeedleLenVal);
      }
    }
    else
    {
      // 0.65 is the same length registerAdapterType stores and the component constructor gives
      // existing needles.
      gaugeNeedleLenVal = 0.65;

      if (f.isTracing(classOf.Detail))
      {
        f.print("use default needle length: " + gaugeNeedleLenVal);
      }
    }

    // Every element of the needle vector is cast to JCCircularNeedle and given the length.
    Vector compVec = comp.getNeedles();
    if(compVec != null)
    { 
      int vecSize = compVec.size();

      for(int i = 0; i < vecSize; i++)
      {
        Object tmpObj = compVec.elementAt(i);
        ((JCCircularNeedle)tmpObj).setLength(gaugeNeedleLenVal);
      }
    }
    else
    {
      if (f.isTracing(classOf.Detail))
      {
        f.print("No needle in the gauge.");
      }
      succeeded = false;
    }
  }
  else
  {
    succeeded = false;
  }

  return f.exitFunction(succeeded);
}


/**
 * Sets the needle width of all gauges to the
 * value set in the state.
 */
public boolean setGaugeNeedleWidthFromState()
{
  // Loop form of the needle width setter. It reports true whenever a non-null gauge exists.
  boolean gaugeNeedleWidSet = false;
  if(gauges != null)
  {
    JCCircularGauge circularGauge = null;
    JCCircularGaugeComponent gaugeComp = null;
    int size = gauges.size();

    for(int i = 0; i < size; i++)
    {
      gaugeComp = (JCCircularGaugeComponent)gauges.elementAt(i);

      if(gaugeComp != null)
      {
        circularGauge = (JCCircularGauge)gaugeComp.baseGauge;

        setGaugeNeedleWidthFromState(circularGauge);
        gaugeNeedleWidSet = true;
      }
    }
  }

  return gaugeNeedleWidSet;	
}


/**
 * Sets the width of the needle of the gauge to the
 * value set in the state.
 */
public boolean setGaugeNeedleWidthFromState(JCCircularGauge comp)
{
	// The width comes from -4408 as an Integer. The null and empty needle-vector cases behave as
	// in the length setter: null returns false, empty returns true.
	Function f = unit.entry(entryOf.Public, "setGaugeNeedleWidthFromState(JCCircularGauge)");
	boolean succeeded = true;

  //try to get the state info
  state = (PBasedModel)getState();
  if(comp == null)
  {
    return f.exitFunction(false);
  }

  if(state != null)
  {
    int gaugeNeedleWidVal = 0;
    // The stored value must be an Integer. registerAdapterType stores the int 12, which autoboxes
    // to one.
    Integer gaugeNeedleWidObj = (Integer)state.getProperty("-4408");
    if(gaugeNeedleWidObj != null)
    {
      gaugeNeedleWidVal = gaugeNeedleWidObj.intValue();

      if (f.isTracing(classOf.Detail))
      {
        f.print("needle width: " + gaugeNeedleWidVal);
      }
    }
    else
    {
      // 12 matches the registered default and the 12.0 passed for a new needle in the component
      // constructor.
      gaugeNeedleWidVal = 12;

      if (f.isTracing(classOf.Detail))
      {
        f.print("use default needle width: " + gaugeNeedleWidVal);
      }
    }

    Vector compVec = comp.getNeedles();
    if(compVec != null)
    { 
      int vecSize = compVec.size();

      for(int i = 0; i < vecSize; i++)
      {
        Object tmpObj = compVec.elementAt(i);
        ((JCCircularNeedle)tmpObj).setNeedleWidth(gaugeNeedleWidVal);
      }
    }
    else
    {
      if (f.isTracing(classOf.Detail))
      {
        f.print("No needle in the gauge.");
      }
      succeeded = false;
    }
  }
  else
  {
    succeeded = false;
  }

  return f.exitFunction(succeeded);
}


/**
 * Sets the visibility of the center dot of all gauges based on
 * values in the state. 
 */
public boolean setGaugeCenterVisibleFromState()
{
    // Loop form of the center visibility setter. It reports true whenever a non-null gauge exists.
    boolean gaugeCenterVisSet = false;

    if(gauges != null) {
	JCCircularGauge circularGauge = null;
	JCCircularGaugeComponent gaugeComp = null;
	int size = gauges.size();

	for(int i = 0; i < size; i++) {
	    gaugeComp = (JCCircularGaugeComponent)gauges.elementAt(i);

	    if(gaugeComp != null) {
		circularGauge = (JCCircularGauge)gaugeComp.baseGauge;

		setGaugeCenterVisibleFromState(circularGauge);
		gaugeCenterVisSet = true;
	    }
	}
    }
    
    return gaugeCenterVisSet;
}



/**
 * Sets the visibility of the center dot of the gauge based on
 * values in the state. 
 */
public boolean setGaugeCenterVisibleFromState(JCCircularGauge comp)
{
	// An absent -4403 counts as visible. The result is false only when comp is null or the gauge
	// has no center.
	Function f = unit.entry(entryOf.Public, "setGaugeCenterVisibleFromState(JCCircularGauge)");
  boolean succeeded = true;

  //try to get the state info
  state = (PBasedModel)getState();
  if(comp == null)
  {
    return f.exitFunction(false);
  }

  boolean gaugeCenterVisVal = false;
  // Unlike its neighbours, this method has no branch for a null state; it reads the property
  // directly.
  Boolean gaugeCenterVisObj = (Boolean)state.getProperty("-4403");
  if(gaugeCenterVisObj != null)
  {
    gaugeCenterVisVal = gaugeCenterVisObj.booleanValue();

    if (f.isTracing(classOf.Detail))
    {
      f.print("center visible: " + gaugeCenterVisVal);
    }
  }
  else
  {
    gaugeCenterVisVal = true;

    if (f.isTracing(classOf.Detail))
    {
      f.print("use default center visibility value: " + gaugeCenterVisVal);
    }
  }

  // The radius 0.05 used for a visible center is the same one the component constructor gives a
  // new JCCenter, so showing the center again restores its original size.
  JCCenter gaugeCenter = comp.getCenter();
  if(gaugeCenter != null)
  { 
    //a hidden center is a center with a zero radius
    if(gaugeCenterVisVal == true) {
      gaugeCenter.setRadius(0.05);
    } else {
      gaugeCenter.setRadius(0.0);
    }
    comp.setCenter(gaugeCenter);
  }
  else
  {
    succeeded = false;
  }

  return f.exitFunction(succeeded);
}


/**
 * Sets the color of the center dot of all gauges based on the values
 * in the state.
 */
public boolean setGaugeCenterColorFromState()
{
  // Loop form of the center color setter. It reports true whenever a non-null gauge exists.
  boolean gaugeCenterColorSet = false;
  if(gauges != null)
  {
    JCCircularGauge circularGauge = null;
    JCCircularGaugeComponent gaugeComp = null;
    int size = gauges.size();

    for(int i = 0; i < size; i++)
    {
      gaugeComp = (JCCircularGaugeComponent)gauges.elementAt(i);

      if(gaugeComp != null)
      {
        circularGauge = (JCCircularGauge)gaugeComp.baseGauge;

        setGaugeCenterColorFromState(circularGauge);
        gaugeCenterColorSet = true;
      }
    }
  }

  return gaugeCenterColorSet;
}



/**
 * Sets the color of the center dot on the gauge based on the values
 * in the state. The "use default" flag selects which default color
 * is used when the state has none.
 */
public boolean setGaugeCenterColorFromState(JCCircularGauge comp)
{
	// Same -4459 fallback rule as the needle color. A gauge without a center leaves succeeded
	// true. Only a null color string or a null state gives false.
	Function f = unit.entry(entryOf.Public, "setGaugeCenterColorFromState(JCCircularGauge)");
	boolean succeeded = true;

  //try to get the state info
  state = (PBasedModel)getState();
  if(comp == null)
  {
    return f.exitFunction(false);
  }

  if(state != null)
  { 
    // The flag's presence chooses between DEF_GAUGE_CENTER_COLOR_STR and
    // DEF_621_GAUGE_CENTER_COLOR_STR as the fallback.
    Boolean useDefault = (Boolean)state.getProperty("-4459");
    String gaugeCenterColorStr = (String)state.getProperty("-4405",	
							   useDefault != null ? ChartConstants.DEF_GAUGE_CENTER_COLOR_STR : ChartConstants.DEF_621_GAUGE_CENTER_COLOR_STR);
	if (f.isTracing(classOf.Detail)) f.print("center useDefault:" + useDefault + ", color: " + gaugeCenterColorStr);

    if(gaugeCenterColorStr != null)
    { 
      JCCenter tmpObj = comp.getCenter();
      if(tmpObj != null && tmpObj instanceof JCCenter)
      {
        Color newCenterColor = Colors.parseColor(gaugeCenterColorStr);

        tmpObj.setForeground(newCenterColor);
	comp.setCenter(tmpObj);
      }
    }
    else
    {
      succeeded = false;
    }
  }
  else
  {
    succeeded = false;
  }

  return f.exitFunction(succeeded);
}


/**
 * Rebuilds the tick marks of all gauges from the data
 * in the state.
 */
public boolean setGaugeTickMarksFromState()
{
  // Takes the component rather than its JCCircularGauge, because the per-gauge method needs
  // baseGauge and the header.
  boolean gaugeTicksSet = false;
  if(gauges != null)
  {
    JCCircularGaugeComponent gaugeComp = null;
    int size = gauges.size();

    for(int i = 0; i < size; i++)
    {
      gaugeComp = (JCCircularGaugeComponent)gauges.elementAt(i);

      if(gaugeComp != null)
      {
        setGaugeTickMarksFromState(gaugeComp);
        gaugeTicksSet = true;
      }
    }
  }

  return gaugeTicksSet;
}


/**
 * Rebuilds the tick marks of the gauge from the data
 * in the state. All ticks of the scale are removed and a new
 * tick is created for each tick mark in the state, using the
 * values stored for the attribute shown in the gauge header.
 */
public boolean setGaugeTickMarksFromState(JCCircularGaugeComponent comp)
{
	// When a mark has no values entry matching the header, its tick reuses the start, stop,
	// increment and precision found for the previous mark, or 0 for the first mark. Example: with
	// marks [major with entries A and B, minor with entry A] on a gauge headed B, the major tick
	// takes B's values and the minor tick reuses them. With nothing under -4411, the ticks stay as
	// they are and true is returned.
	Function f = unit.entry(entryOf.Public, "setGaugeTickMarksFromState(JCCircularGauge)");
  boolean succeeded = true;

  //try to get the state info
  state = (PBasedModel)getState();
  if(comp == null)
  {
    return f.exitFunction(false);
  }

  if(state != null)
  { 
    // -4411 holds GaugeTickMark objects in the order their ticks should appear on the scale.
    Vector tmpMarksVec = (Vector)state.getProperty("-4411");
    double tickStartValue = 0;
    double tickStopValue = 0;
    double tickIncrementValue = 0;
    int tickPrecisionValue = 0;
    if(tmpMarksVec != null)
    {
      //get the gauge's scale and thus the tick marks of the gauge.
      JCCircularGauge tmpObj = (JCCircularGauge)comp.baseGauge;
      JCCircularScale circScale = (JCCircularScale)tmpObj.getScale();
      Vector compVec = circScale.getTicks();
      Vector extVec = null;

      // The header text names the attribute shown by this gauge. A null header gives a null name,
      // which matches no entry.
      JLabel gaugeHeaderLab = (JLabel)comp.getHeader();
      String labelName = null;
      int vecSize = compVec.size();

      if(gaugeHeaderLab != null) {
	labelName = gaugeHeaderLab.getText();
      }

      // Walking from the last index down keeps the remaining indices valid, even if removeTick
      // shrinks compVec itself.
      for(int i = vecSize - 1; i >= 0; i--)
      {
        circScale.removeTick((JCTick)compVec.elementAt(i));
      }

      GaugeTickMark gaugeTickMark = null;
      int tmpMarksObjSize = tmpMarksVec.size();
      GaugeTickMarkValues gaugeTickMarkValues = null;

      //create a new tick for each tick mark in the state
      for(int i = 0; i < tmpMarksObjSize; i++)
      {
        gaugeTickMark = (GaugeTickMark)tmpMarksVec.elementAt(i);

        //take the values stored for the attribute shown in this gauge
        extVec = gaugeTickMark.getTickMarkValues();
        if(extVec != null && extVec.size() > 0)
        {
          for(int j = 0; j < extVec.size(); j++)
          {
            gaugeTickMarkValues = (GaugeTickMarkValues)extVec.elementAt(j);
            // Only the first entry whose name equals the header is used; the break stops the
            // search.
            if(gaugeTickMarkValues != null && labelName != null && labelName.equals(gaugeTickMarkValues.getName()))
            {
              tickStartValue = gaugeTickMarkValues.getStartValue();
              tickStopValue = gaugeTickMarkValues.getStopValue();
              tickIncrementValue = gaugeTickMarkValues.getIncrementValue();
              tickPrecisionValue = gaugeTickMarkValues.getPrecisionValue();
              break;
            }
          }//end for j
        }

	  // Unlike the replacement in updateTickMarkInfoFromModel, the sixth argument here is true,
	  // and the label flag comes from getShowLabel. The color and style come from the mark, and
	  // mapStringToTickType converts the stored type key.
	  JCCircularTick newTick = new JCCircularTick(circScale, 
					false,
					tickStartValue,
					tickStopValue,
					tickIncrementValue,
					true,
					tickPrecisionValue,
					5.0,
					gaugeTickMark.getShowLabel(),
					true,
					0.75,
					0.85,
					1.0,
					Colors.parseColor(gaugeTickMark.getColor()),
					mapStringToTickType(gaugeTickMark.getType()),
					                ChartConstants.DEF_GAUGE_TICK_LABEL_FONT,
					              Colors.parseColor(gaugeTickMark.getLabelColor()));

	if (f.isTracing(classOf.Detail)) {
	  f.print("tick type: " + gaugeTickMark.getType());
	  f.print("tick color: " + gaugeTickMark.getColor());
	  f.print("tick label color: " + gaugeTickMark.getLabelColor());
	  f.print("start value: " + tickStartValue);
	  f.print("stop value: " + tickStopValue);
	  f.print("increment value: " + tickIncrementValue);
	  f.print("precision value: " + tickPrecisionValue);
	}

          // As in updateTickMarkInfoFromModel, the tick gets the default font, while the label
          // generator gets the mark's own label color and font.
          Font fnt = ChartConstants.DEF_GAUGE_TICK_LABEL_FONT;
          newTick.setFont(fnt);
          JCGaugeLabelGenerator gaugeLabelGen = new JCGaugeLabelGenerator();
          gaugeLabelGen.setLabelColor(Colors.parseColor(gaugeTickMark.getLabelColor()));
          gaugeLabelGen.setLabelFont(gaugeTickMark.getLabelFont());
          gaugeLabelGen.setPrecision(tickPrecisionValue);
          newTick.setLabelGenerator(gaugeLabelGen);

          // addTick without an index appends. Because the scale was emptied first, ticks end up in
          // the same order as the marks, which the index-paired setters rely on.
          circScale.addTick(newTick);
      }//end for i

      // setScale hands the rebuilt scale back to the gauge.
      tmpObj.setScale(circScale);
    }
  }
  else
  {
    succeeded = false;
  }

  return f.exitFunction(succeeded);
}


/**
 * Sets the tick type (shape/lines of tick marks) of all gauges
 * based on the data in the state. 
 */
public boolean setGaugeTickTypeFromState()
{
  // Loop form of the tick type setter. It reports true whenever a non-null gauge exists.
  boolean gaugeTickTypeSet = false;

  if(gauges != null) {
    JCCircularGauge circularGauge = null;
    JCCircularGaugeComponent gaugeComp = null;
    int size = gauges.size();

    for(int i = 0; i < size; i++) {
      gaugeComp = (JCCircularGaugeComponent)gauges.elementAt(i);
	  
      if(gaugeComp != null) {
	circularGauge = (JCCircularGauge)gaugeComp.baseGauge;
	
	setGaugeTickTypeFromState(circularGauge);
	gaugeTickTypeSet = true;
      }
    }
  }

  return gaugeTickTypeSet;
}


/**
 * Sets the tick type (shape/lines of tick marks) based on the data
 * in the state. 
 */
public boolean setGaugeTickTypeFromState(JCCircularGauge comp)
{
  // Every tick on the gauge gets the single style from -4414. The default key KFWz001402 is the
  // same type key new major marks store. The per-mark types under -4411 are not consulted here.
  Function f = unit.entry(entryOf.Public, "setGaugeTickTypeFromState(JCCircularGauge)");
  boolean succeeded = true;

  //try to get the state info
  state = (PBasedModel)getState();
  if (comp == null) {
    return f.exitFunction(false);
  }

  if(state != null) {
    // The default applies only when the key is absent. A stored null still reaches the false
    // branch.
    String gaugeTickTypeStr = (String)state.getProperty("-4414", "KFWz001402");
    
    if(gaugeTickTypeStr != null) {
      //get the scale and tick objects from the component
      JCCircularScale circScale = (JCCircularScale)comp.getScale();
      // The ticks come from comp.getTicks(), not from the scale fetched on the line above.
      Vector tickVec = comp.getTicks();

      int vecSize = tickVec.size();
	
      for(int i = 0; i < vecSize; i++) {
	((JCCircularTick)tickVec.elementAt(i)).setTickStyle(mapStringToTickType(gaugeTickTypeStr));
	  
	if (f.isTracing(classOf.Detail)) {
	  f.print("tick type: " + gaugeTickTypeStr);
	}
      }
    } else {
      succeeded = false;
    }
  } else {
    succeeded = false;
  }

  return f.exitFunction(succeeded);
}


/**
 * Sets the tick color of all gauges based on the data in the state.
 */
public boolean setGaugeTickColorFromState()
{
  // Loop form of the tick color setter. It reports true whenever a non-null gauge exists.
  boolean gaugeTickColorSet = false;
  if(gauges != null)
  {
    JCCircularGauge circularGauge = null;
    JCCircularGaugeComponent gaugeComp = null;
    int size = gauges.size();

    for(int i = 0; i < size; i++)
    {
      gaugeComp = (JCCircularGaugeComponent)gauges.elementAt(i);

      if(gaugeComp != null)
      {
        circularGauge = (JCCircularGauge)gaugeComp.baseGauge;

        setGaugeTickColorFromState(circularGauge);
        gaugeTickColorSet = true;
      }
    }
  }

  return gaugeTickColorSet;
}


/**
 * Sets the tick color based on the data in the state.
 */
public boolean setGaugeTickColorFromState(JCCircularGauge comp)
{
	// With marks present, colors are applied only when the gauge has exactly as many ticks as
	// there are marks, pairing mark i with tick i. Any mismatch changes nothing and returns false.
	// Example: after addGaugeMinorTickMarkIfNeeded, a gauge has two ticks and the state two marks,
	// so each tick gets its mark's color.
	Function f = unit.entry(entryOf.Public, "setGaugeTickColorFromState(JCCircularGauge)");
	boolean succeeded = true;

  //try to get the state info
  state = (PBasedModel)getState();
  if(comp == null)
  {
    return f.exitFunction(false);
  }

    if(state != null) {

	/** Colors stored with the tick marks in the state take precedence; without
	 * tick marks in the state, the tick color property (or its default) is used. **/

  	Vector tmpMarksVec = (Vector)state.getProperty("-4411");

	//get the gauge's scale and thus the tick marks of the gauge.
	JCCircularScale circScale = (JCCircularScale)comp.getScale();
	// A null tick vector returns false, whether or not marks are stored.
	Vector compVec = circScale.getTicks();

        if(compVec != null) {

	    int compVecSize = compVec.size();
	    if(tmpMarksVec != null) {
		int tmpMarksVecSize = tmpMarksVec.size();
		
                if (f.isTracing(classOf.Detail)) {
		f.print("number of ticks in gauge: " + compVecSize);
		f.print("number of ticks in state: " + tmpMarksVecSize);
		}
		
		// With three marks and two ticks, for example, the counts differ and no tick is recolored.
		if(compVecSize == tmpMarksVecSize) {
		    for(int i = 0; i < compVecSize; i++)
		    {
			String tickColorStr = ((GaugeTickMark)tmpMarksVec.elementAt(i)).getColor();
			Color tickColor = Colors.parseColor(tickColorStr);
			((JCCircularTick)compVec.elementAt(i)).setTickColor(tickColor);
			
			if (f.isTracing(classOf.Detail)) {
			    f.print("tick color: " + tickColorStr);
			}
		    }
		} else {
		    //they are invalid tick marks for this gauge!
		    succeeded = false;
		}

            } else {
		// Without marks, the -4415 color goes to every tick. When that key is absent, a default
		// chosen by the presence of the -4459 flag is used instead.
		Boolean useDefault = (Boolean)state.getProperty("-4459");
    		String gaugeTickColorStr = (String)state.getProperty("-4415", useDefault != null ? ChartConstants.DEF_GAUGE_TICK_COLOR_STR: ChartConstants.DEF_621_GAUGE_TICK_COLOR_STR);
		Color gaugeTickColor = Colors.parseColor(gaugeTickColorStr);
   		if (f.isTracing(classOf.Detail)) f.print("the tick color is: " + gaugeTickColorStr);
		for(int i = 0; i < compVecSize; i++) {
			((JCCircularTick)compVec.elementAt(i)).setTickColor(gaugeTickColor);
		}
	    }
	} else {
  	    succeeded = false;
	}

    } else {
    	succeeded = false;
    }

  return f.exitFunction(succeeded);
}


/**
 * Sets the tick label color of all gauges based on the data in the state.
 */
public boolean setGaugeTickLabelColorFromState()
{
  // Loop form of the tick label color setter. It reports true whenever a non-null gauge exists.
  boolean gaugeLabelColorSet = false;
  if(gauges != null)
  {
    JCCircularGauge circularGauge = null;
    JCCircularGaugeComponent gaugeComp = null;
    int size = gauges.size();

    for(int i = 0; i < size; i++)
    {
      gaugeComp = (JCCircularGaugeComponent)gauges.elementAt(i);

      if(gaugeComp != null)
      {
        circularGauge = (JCCircularGauge)gaugeComp.baseGauge;

        setGaugeTickLabelColorFromState(circularGauge);
        gaugeLabelColorSet = true;
      }
    }
  }
	
  return gaugeLabelColorSet;
}


/**
 * Sets the tick label color based on the data in the state.
 */
public boolean setGaugeTickLabelColorFromState(JCCircularGauge comp)
{
	// When marks exist and the counts match, mark i's label color goes to tick i. When the counts
	// differ, nothing changes but true is still returned, unlike the tick color setter. Without
	// marks, the -4418 color, or the flag-dependent default, goes to every tick.
	Function f = unit.entry(entryOf.Public, "setGaugeTickLabelColorFromState(JCCircularGauge)");
	boolean succeeded = true;

    //try to get the state info
    state = (PBasedModel)getState();

    if(comp == null) {
	return f.exitFunction(false);
    }
	
    if(state != null) {
	
	/** Label colors stored with the tick marks in the state take precedence; without
	 * tick marks in the state, the label color property (or its default) is used. **/
	Vector tmpMarksVec = (Vector)state.getProperty("-4411");
	// The tick vector is read from the gauge's scale, which is cast to JCCircularScale.
	Vector compVec = ((JCCircularScale)comp.getScale()).getTicks();
	if(tmpMarksVec != null && compVec != null) {

	    int tmpMarksVecSize = tmpMarksVec.size();
	    int compVecSize = compVec.size();

	    if (f.isTracing(classOf.Detail)) {
		f.print("number of ticks in gauge: " + compVecSize);
		f.print("number of ticks in state: " + tmpMarksVecSize);
	    }

	    // This pairing requires the same tick order that setGaugeTickMarksFromState and
	    // updateTickMarkInfoFromModel preserve.
	    if(tmpMarksVecSize == compVecSize)
	    {
		for(int i = 0; i < tmpMarksVecSize; i++)
		{
		    GaugeTickMark gtm = (GaugeTickMark)tmpMarksVec.elementAt(i);
		    if(gtm != null)
		    {
			String labelColorStr = gtm.getLabelColor();
			JCCircularTick circTick = (JCCircularTick)compVec.elementAt(i);

			if(circTick != null)
			{
			    // The label color lives on the tick's JCGaugeLabelGenerator. A tick without one
			    // keeps its colors. The generator is set back on the tick and redraw is called so
			    // the change shows.
			    JCGaugeLabelGenerator gaugeLabelGen = (JCGaugeLabelGenerator)circTick.getLabelGenerator();
			    if(gaugeLabelGen != null)
			    {
				gaugeLabelGen.setLabelColor(Colors.parseColor(labelColorStr));
				circTick.setLabelGenerator(gaugeLabelGen);
				circTick.redraw();
			    }
			}
			if (f.isTracing(classOf.Detail)) {
			    f.print("tick label color: " + labelColorStr);
			}
		    }
		}
	    }
	} else {
	    // Fallback path: -4418, or the default picked by whether the -4459 flag is present.
	    Boolean useDefault = (Boolean)state.getProperty("-4459");
    	    String gaugeTickLabelColorStr = (String)state.getProperty("-4418", useDefault != null ? ChartConstants.DEF_GAUGE_TICK_LABEL_COLOR_STR: ChartConstants.DEF_621_GAUGE_TICK_LABEL_COLOR_STR);
	    Color gaugeTickLabelColor = Colors.parseColor(gaugeTickLabelColorStr);
	    int compVecSize = compVec.size();

	    if (f.isTracing(classOf.Detail)) f.print("tick label useDefault:" + useDefault + ", color: " + gaugeTickLabelColorStr);

	    for(int i = 0; i < compVecSize; i++) {
		JCCircularTick circTick = (JCCircularTick)compVec.elementAt(i);
		if(circTick != null) {
		    JCGaugeLabelGenerator gaugeLabelGen = (JCGaugeLabelGenerator)circTick.getLabelGenerator();
		    if(gaugeLabelGen != null) {
			gaugeLabelGen.setLabelColor(gaugeTickLabelColor);
			circTick.setLabelGenerator(gaugeLabelGen);
			circTick.redraw();
		    }
		}
	    }
	}
    } else {
  	succeeded = false;
    }

    return f.exitFunction(succeeded);
}


/**
 * Sets the tick label font of all gauges based on the data in the state.
 */
public boolean setGaugeTickLabelFontFromState()
{
  // Loop form of the tick label font setter. It reports true whenever a non-null gauge exists.
  boolean gaugeFontSet = false;
  if(gauges != null)
  {
    JCCircularGauge circularGauge = null;
    JCCircularGaugeComponent gaugeComp = null;
    int size = gauges.size();

    for(int i = 0; i < size; i++)
    {
      gaugeComp = (JCCircularGaugeComponent)gauges.elementAt(i);

      if(gaugeComp != null)
      {
        circularGauge = (JCCircularGauge)gaugeComp.baseGauge;

        setGaugeTickLabelFontFromState(circularGauge);
        gaugeFontSet = true;
      }
    }
  }
	
  return gaugeFontSet;
}


/**
 * Sets the tick label font based on the data in the state.
 */
public boolean setGaugeTickLabelFontFromState(JCCircularGauge comp)
{
	// Uses the same pairing as the label color setter, but here a count mismatch returns false.
	// Without marks, the font under -4419, or DEF_GAUGE_TICK_LABEL_FONT, goes to every tick's
	// generator. Neither path calls redraw.
	Function f = unit.entry(entryOf.Public, "setGaugeTickLabelFontFromState(JCCircularGauge)");
	boolean succeeded = true;

    //try to get the state info
    state = (PBasedModel)getState();

    if(comp == null)
    {
      return f.exitFunction(false);
    }
	
    if(state != null)
    {
	/** Label fonts stored with the tick marks in the state take precedence; without
	 * tick marks in the state, the label font property (or its default) is used. **/
	Vector tmpMarksVec = (Vector)state.getProperty("-4411");
	// The stored font objects are handed to the generator as they are.
	Vector compVec = ((JCCircularScale)comp.getScale()).getTicks();
	 
	if(tmpMarksVec != null && compVec != null)
	{
	    int tmpMarksVecSize = tmpMarksVec.size();
	    int compVecSize = compVec.size();

	    if (f.isTracing(classOf.Detail))
	    {
		f.print("number of ticks in gauge: " + compVecSize);
		f.print("number of ticks in state: " + tmpMarksVecSize);
	    }

	    // Mark i's label font is used only when the gauge has as many ticks as there are marks.
	    if(tmpMarksVecSize == compVecSize)
	    {
		for(int i = 0; i < tmpMarksVecSize; i++)
		{
		    GaugeTickMark gtm = (GaugeTickMark)tmpMarksVec.elementAt(i);
		    if(gtm != null)
		    {
			Font labelFont = gtm.getLabelFont();
			JCCircularTick circTick = (JCCircularTick)compVec.elementAt(i);

			if(circTick != null)	
			{
			    JCGaugeLabelGenerator gaugeLabelGen = (JCGaugeLabelGenerator)circTick.getLabelGenerator();
			    if(gaugeLabelGen != null)
			    {
                gaugeLabelGen.setLabelFont(labelFont);
				circTick.setLabelGenerator(gaugeLabelGen);
			    }
			}
			
			if (f.isTracing(classOf.Detail))
			{
			    f.print("tick label font: " + labelFont);
			}
		    }
		}
	    }
	    else
	    {
	      succeeded = false;
	    }
	}
	else
	{
	    //must use the default
	    Font labelFont = (Font)state.getProperty("-4419", ChartConstants.DEF_GAUGE_TICK_LABEL_FONT);
	    // Without marks, every tick that has a label generator gets the one font.
	    int compVecSize = compVec.size();

	    if (f.isTracing(classOf.Detail))
	    {
		f.print("the tick label font is: " + labelFont);
	    }

	    for(int i = 0; i < compVecSize; i++)
	    {
		JCCircularTick circTick = (JCCircularTick)compVec.elementAt(i);
		if(circTick != null)
		{
		    JCGaugeLabelGenerator gaugeLabelGen = (JCGaugeLabelGenerator)circTick.getLabelGenerator();
		    if(gaugeLabelGen != null)
		    {
			gaugeLabelGen.setLabelFont(labelFont);
			circTick.setLabelGenerator(gaugeLabelGen);
		    }
		}
	    }
      }
    }
    else
    {
      succeeded = false;
    }

  return f.exitFunction(succeeded);
}


/**
 * Sets the tick label visibility of all gauges based on the data in the state.
 */
public boolean setGaugeTickVisibleFromState()
{
  // Loop form of the tick label visibility setter. It reports true whenever a non-null gauge
  // exists.
  boolean gaugeTickVisSet = false;
  if(gauges != null)
  {
    JCCircularGauge circularGauge = null;
    JCCircularGaugeComponent gaugeComp = null;
    int size = gauges.size();

    for(int i = 0; i < size; i++)
    {
      gaugeComp = (JCCircularGaugeComponent)gauges.elementAt(i);

      if(gaugeComp != null)
      {
        circularGauge = (JCCircularGauge)gaugeComp.baseGauge;

        setGaugeTickVisibleFromState(circularGauge);
        gaugeTickVisSet = true;
      }
    }
  }

  return gaugeTickVisSet;
}


/**
 * Sets the visibility of the tick labels based on the data in the state.
 */
public boolean setGaugeTickVisibleFromState(JCCircularGauge comp)
{
	// Only when the counts match does mark i's getShowLabel switch the labels of tick i. Any
	// mismatch leaves the labels as they are and still returns true.
	Function f = unit.entry(entryOf.Public, "setGaugeTickVisibleFromState(JCCircularGauge)");
	boolean succeeded = true;

    //try to get the state info
    state = (PBasedModel)getState();
    if(comp == null)
    {
      return f.exitFunction(false);
    }
	
    if(state != null)
    {

	Vector tmpMarksVec = (Vector)state.getProperty("-4411");
	Vector compVec = ((JCCircularScale)comp.getScale()).getTicks();

	// A null vector counts as size 0, so with no marks and no ticks the loop simply does not run.
	int tmpMarksVecSize = 0;
	int compVecSize = 0;
	
	if(tmpMarksVec != null) {
	    tmpMarksVecSize = tmpMarksVec.size();
	}

	if(compVec != null) {
	    compVecSize = compVec.size();
	}

	if(tmpMarksVecSize == compVecSize) {
	    for(int i = 0; i < tmpMarksVecSize; i++)
	    {
		// The flag comes from the mark, not from any single state property, so a change reported
		// for -4416 takes effect only through the stored marks.
		boolean tickLabelVis = ((GaugeTickMark)tmpMarksVec.elementAt(i)).getShowLabel();
	    
		JCCircularTick circTick = (JCCircularTick)compVec.elementAt(i);
		if(circTick != null)	
		{
		    circTick.setDrawLabels(tickLabelVis);
		}
		
		if (f.isTracing(classOf.Detail))
		{
		    f.print("show tick label: " + tickLabelVis);
		}
	    }
	}
    }
    else
    {
      succeeded = false;
    }

  return f.exitFunction(succeeded);
}


/**
 * Applies the tick start value from the state to all gauges.
 */
public boolean setGaugeTickStartValueFromState()
{
  // Each per-gauge call returns false, but this loop still reports true whenever a gauge exists.
  // True here means only that there was a gauge to visit.
  boolean gaugeTickStartSet = false;
  if(gauges != null)
  {
    JCCircularGauge circularGauge = null;
    JCCircularGaugeComponent gaugeComp = null;
    int size = gauges.size();

    for(int i = 0; i < size; i++)
    {
      gaugeComp = (JCCircularGaugeComponent)gauges.elementAt(i);

      if(gaugeComp != null)
      {
        circularGauge = (JCCircularGauge)gaugeComp.baseGauge;

        setGaugeTickStartValueFromState(circularGauge);
        gaugeTickStartSet = true;
      }
    }
  }

  return gaugeTickStartSet;
}


/**
 * Does nothing for circular gauges; always returns false.
 */
public boolean setGaugeTickStartValueFromState(JCCircularGauge comp)
{
	// Returns false right after the trace entry. The gauge is not touched.
	return unit.entry(entryOf.Public, "setGaugeTickStartValueFromState(JCCircularGauge)").exitFunction(false);
}




/**
 * Applies the tick stop value from the state to all gauges.
 */
public boolean setGaugeTickStopValueFromState()
{
  // Like the start-value loop, true means only that a non-null gauge existed.
  boolean gaugeTickStopSet = false;
  if(gauges != null)
  {
    JCCircularGauge circularGauge = null;
    JCCircularGaugeComponent gaugeComp = null;
    int size = gauges.size();

    for(int i = 0; i < size; i++)
    {
      gaugeComp = (JCCircularGaugeComponent)gauges.elementAt(i);

      if(gaugeComp != null)
      {
        circularGauge = (JCCircularGauge)gaugeComp.baseGauge;

        setGaugeTickStopValueFromState(circularGauge);
        gaugeTickStopSet = true;
      }
    }
  }

  return gaugeTickStopSet;
}


/**
 * Does nothing for circular gauges; always returns false.
 */
public boolean setGaugeTickStopValueFromState(JCCircularGauge comp)
{
	// Returns false at once and leaves the gauge unchanged.
	return unit.entry(entryOf.Public, "setGaugeTickStopValueFromState(JCCircularGauge)").exitFunction(false);
}




/**
 * Applies the tick increment from the state to all gauges.
 */
public boolean setGaugeTickIncrementValueFromState()
{
  // Like the start-value loop, true means only that a non-null gauge existed.
  boolean gaugeTickIncrementSet = false;
  if(gauges != null)
  {
    JCCircularGauge circularGauge = null;
    JCCircularGaugeComponent gaugeComp = null;
    int size = gauges.size();

    for(int i = 0; i < size; i++)
    {
      gaugeComp = (JCCircularGaugeComponent)gauges.elementAt(i);

      if(gaugeComp != null)
      {
        circularGauge = (JCCircularGauge)gaugeComp.baseGauge;

        setGaugeTickIncrementValueFromState(circularGauge);
        gaugeTickIncrementSet = true;
      }
    }
  }

  return gaugeTickIncrementSet;
}


/**
 * Does nothing for circular gauges; always returns false.
 */
public boolean setGaugeTickIncrementValueFromState(JCCircularGauge comp)
{
	// Returns false at once and leaves the gauge unchanged.
	return unit.entry(entryOf.Public, "setGaugeTickIncrementValueFromState(JCCircularGauge)").exitFunction(false);
}




/**
 * Applies the tick precision from the state to all gauges.
 */
public boolean setGaugeTickPrecisionValueFromState()
{
  // Like the start-value loop, true means only that a non-null gauge existed.
  boolean gaugeTickPrecisionSet = false;
  if(gauges != null)
  {
    JCCircularGauge circularGauge = null;
    JCCircularGaugeComponent gaugeComp = null;
    int size = gauges.size();

    for(int i = 0; i < size; i++)
    {
      gaugeComp = (JCCircularGaugeComponent)gauges.elementAt(i);

      if(gaugeComp != null)
      {
        circularGauge = (JCCircularGauge)gaugeComp.baseGauge;

        setGaugeTickPrecisionValueFromState(circularGauge);
        gaugeTickPrecisionSet = true;
      }
    }
  }

  return gaugeTickPrecisionSet;
}


/**
 * Does nothing for circular gauges; always returns false.
 */
public boolean setGaugeTickPrecisionValueFromState(JCCircularGauge comp)
{
	// Returns false at once and leaves the gauge unchanged.
	return unit.entry(entryOf.Public, "setGaugeTickPrecisionValueFromState(JCCircularGauge)").exitFunction(false);
}




/**
 * Adds a minor tick mark to every gauge that has only its major
 * tick mark. Returns the result for the last gauge.
 */
public boolean addGaugeMinorTickMarkIfNeeded()
{
	// A null gauge vector returns false. A null element is skipped and does not change the result
	// already held.
	Function f = unit.entry(entryOf.Public, "addGaugeMinorTickMarkIfNeeded");

  boolean succeeded = true;

  if(gauges != null)
  {
    int totGauges = gauges.size();
    JCCircularGaugeComponent gaugeComp = null;

    // Each call also writes marks for all gauges into the state. The first gauge that gets a minor
    // tick therefore changes -4411 for every later pass.
    for(int i = 0; i < totGauges; i++)
    {
      gaugeComp = (JCCircularGaugeComponent)gauges.elementAt(i);
      if(gaugeComp != null)
        succeeded = addGaugeMinorTickMarkIfNeeded((JCCircularGauge)gaugeComp.baseGauge);
    }
  }
  else
  {
    succeeded = false;
  }

  return f.exitFunction(succeeded);
}

/**
 * Adds a minor tick mark to the gauge if it has exactly one tick,
 * and records the major and minor tick marks in the state.
 */
public boolean addGaugeMinorTickMarkIfNeeded(JCCircularGauge comp)
{
	// Works only on a gauge that has exactly one tick. A minor tick is added with half the major
	// increment, over the scale's full range. Depending on how many marks are already stored, the
	// major and/or minor mark is then appended to -4411, each with one values entry per gauge, and
	// -4410 is set to the minor mark's name.
	Function f = unit.entry(entryOf.Public, "addGaugeMinorTickMarkIfNeeded(JCCircularGauge)");
	boolean succeeded = true;

    //try to get the state info
  state = (PBasedModel)getState();
  if(comp == null || state == null)
  {
    return f.exitFunction(false);
  }

  // The value under -4425 is unboxed directly, so the state must hold a Boolean there.
  boolean showMinorTick = ((Boolean)state.getProperty("-4425")).booleanValue();
  Vector tickMarksVec = (Vector)state.getProperty("-4411");

  // The tick loop's index picks the mark name: tick 0 is recorded as the major mark and tick 1 as
  // the minor one.
  String gaugeTickStatus[] = 
  {
    ChartConstants.GAUGE_MAJOR_TICK_MARK_STR,
    ChartConstants.GAUGE_MINOR_TICK_MARK_STR
  };

  // A null scale or a null tick vector leaves totTicks at 0, which ends the method with false.
  JCCircularScale circularScale = (JCCircularScale)comp.getScale();
  Vector circularTickVec = null;
  int totTicks = 0;

	if(circularScale != null) {
	    circularTickVec = circularScale.getTicks();
	    if(circularTickVec != null)
	  totTicks = circularTickVec.size();
	}

  // No tick means there is no major increment to halve, so false is returned.
  if (totTicks == 0) {
    if (f.isTracing(classOf.Detail)) {
      f.print("WARNING: There is no tick mark in the gauge.  New tick marks are not created.");
      return f.exitFunction(false);
    }
    return false;
  }
  // A gauge that already has two or more ticks is treated as having its minor tick. Nothing is
  // added and false is returned.
  if (totTicks >= 2) {
    if (f.isTracing(classOf.Detail)) {
      f.print("number of tick marks: " + totTicks);
      f.print("WARNING: There is already two or more than two tick marks in the gauge.  No tick marks will be created.");
      return f.exitFunction(false);
    }
    return false;
  }
  if(totTicks == 1) {
    //the minor tick uses half the increment of the existing (major) tick
    JCCircularTick circularTick = (JCCircularTick)circularTickVec.elementAt(0);
    // The minor tick spans the scale's min to max, not the major tick's own start and stop.
    // Example: a scale from 0 to 100 with a major increment of 10 gives a minor tick every 5 from
    // 0 to 100.
    double startVal = circularScale.getMin();
    double stopVal = circularScale.getMax();
    double interVal = circularTick.getIncrementValue();
    int precision = circularTick.getPrecision();
    double innerExtent = circularTick.getInnerExtent();
    
    // The inner-extent argument is the major tick's times 1.2; a major inner extent of 0.85 gives
    // 1.02. Labels are off for the minor tick, and the color, type and font are the defaults.
    JCCircularTick tmpTick = new JCCircularTick(circularScale, 
                                    false,
                                    startVal,
                                    stopVal,
                                    (interVal / 2.0),
                                    false,
                                    precision,
                                    5.0,
                                    false,
                                    true,
                                    0.75,
                                    innerExtent * 1.2,
                                    1.0,
                                    ChartConstants.DEF_GAUGE_TICK_COLOR,
                                    ChartConstants.DEF_GAUGE_TICK_TYPE,
                                    ChartConstants.DEF_GAUGE_TICK_LABEL_FONT,
                                    ChartConstants.DEF_GAUGE_TICK_LABEL_COLOR);
    Font fnt = ChartConstants.DEF_GAUGE_TICK_LABEL_FONT;
    tmpTick.setFont(fnt);
    // The minor tick's generator uses the default label color and font and the major tick's
    // precision.
    JCGaugeLabelGenerator gaugeLabelGen = new JCGaugeLabelGenerator();
    gaugeLabelGen.setLabelColor(ChartConstants.DEF_GAUGE_TICK_LABEL_COLOR);
    gaugeLabelGen.setLabelFont(ChartConstants.DEF_GAUGE_TICK_LABEL_FONT);
    gaugeLabelGen.setPrecision(precision);
    tmpTick.setLabelGenerator(gaugeLabelGen);

    // The tick is added through the gauge rather than the scale. The count check below reads the
    // vector fetched before this call.
    comp.addTick(tmpTick);
  } //end if totTicks == 1

  Vector tickMarkValuesVec = new Vector();
  int circVecSize = circularTickVec.size();

  // Anything other than two ticks in that vector ends the method with false before the state is
  // touched.
  if(circVecSize != 2)
  {
    if (f.isTracing(classOf.Detail))
    {
      f.print("WARNING: Number of tick mark in the gauge is wrong: " + circVecSize);
      return f.exitFunction(false);
    }
    return false;
  }

  if(circVecSize == 2) {
    int totMark = 0;
    // totMark decides which ticks become marks. With none stored, both ticks are recorded. With
    // one stored, only tick 1 is recorded. With two or more stored, none are recorded, but -4410
    // and -4411 are still written.
    if(tickMarksVec == null) {
      tickMarksVec = new Vector();
    } else {
      totMark = tickMarksVec.size();
    }
    JCCircularTick oldTick = null;
    String indexName = null;
    String csName = null;
    int compVecSize = gauges.size();
  
    for(int i = 0; i < circVecSize; i++) {
      if (totMark == 0) {
	oldTick = (JCCircularTick)circularTickVec.elementAt(i);
      } else if (totMark == 1) {
	//the major tick mark already exists in the state
	if (i == 0) {
	  continue;
	}
	oldTick = (JCCircularTick)circularTickVec.elementAt(i);
      } else {
	//the major and minor tick marks already exist in the state
	break;
      }
      
      // One values entry per non-null gauge, keyed by its header text. The first gauge's header,
      // csName, becomes the mark's selected attribute.
      for(int k = 0; k < compVecSize; k++) {
	JCCircularGaugeComponent gaugeComp = (JCCircularGaugeComponent)gauges.elementAt(k);
	if(gaugeComp != null) {
	  JLabel compLab = (JLabel)((JCCircularGauge)gaugeComp.baseGauge).getHeader();
	
	  if(compLab != null) {
	    indexName = compLab.getText();
	  }
	
	  if(k == 0) {
	    csName = indexName;
	  }
	
	  // The range and increment come from the gauge component's min and max and from
	  // calcIncrement, not from the tick. The precision is always 0.
	  double startValue = gaugeComp.getMinimum(); 
	  double stopValue = gaugeComp.getMaximum();
	  double incrementValue = calcIncrement(startValue, stopValue);
	  tickMarkValuesVec.addElement(new GaugeTickMarkValues(indexName,
						 true,
						 startValue,
						 stopValue,
						 incrementValue,
						 0));
	}
      }//end for(int k = 0; k < compVecSize; k++)

      // The mark's type string and draw flag are taken from the gauge's tick at the same index.
      JCTickStyle gaugeTickStyle = oldTick.getTickStyle();
      boolean drawTicks = oldTick.getDrawTicks();
      
      tickMarksVec.addElement(new GaugeTickMark(gaugeTickStatus[i],
						    mapTickTypeToString(gaugeTickStyle),
						    ChartConstants.DEF_GAUGE_TICK_COLOR_STR,
						    drawTicks,
						    ChartConstants.DEF_GAUGE_TICK_LABEL_COLOR_STR,
						    ChartConstants.DEF_GAUGE_TICK_LABEL_FONT,
						    tickMarkValuesVec,
						    csName,
						    false));
    } //end for(int i = 0; i < circVecSize; i++)
    // -4410 is set to the minor mark's name even when no mark was added in this call.
    state.putProperty("-4410", ChartConstants.GAUGE_MINOR_TICK_MARK_STR);
    state.putProperty("-4411", tickMarksVec);
  } //end if(circVecSize == 2)

  return f.exitFunction(succeeded);
}


/**
 * Sets the footer visibility of all gauges based on the data in the state.
 *
 * @return boolean succeeded
 */
public boolean setGaugeFooterVisibleFromState()
{
  // Loop form of the footer visibility setter. It reports true whenever a non-null gauge exists.
  boolean gaugeFooterVisSet = false;
  if(gauges != null)
  {
    JCCircularGauge circularGauge = null;
    JCCircularGaugeComponent gaugeComp = null;
    int size = gauges.size();

    for(int i = 0; i < size; i++)
    {
      gaugeComp = (JCCircularGaugeComponent)gauges.elementAt(i);

      if(gaugeComp != null)
      {
        circularGauge = (JCCircularGauge)gaugeComp.baseGauge;

        setGaugeFooterVisibleFromState(circularGauge);
        gaugeFooterVisSet = true;
      }
    }
  }

  return gaugeFooterVisSet;
}


/**
 * Sets the visibility of the footer based on the data in the state.
 *
 * @return boolean succeeded
 */
public boolean setGaugeFooterVisibleFromState(JCCircularGauge comp)
{
	// A null footer label still returns true. Only a null comp or a null state gives false.
	Function f = unit.entry(entryOf.Public, "setGaugeFooterVisibleFromState(JCCircularGauge)");
	boolean succeeded = true;

    //try to get the state info
    state = (PBasedModel)getState();
    if(comp == null)
    {
	return f.exitFunction(false);
    }

    if(state != null)
    {
	//get the visibility of the footer
	boolean headVis = true;
	// An absent -4209 leaves the footer visible. registerAdapterType stores true for it.
	Boolean headVisObj = (Boolean)state.getProperty("-4209");
	if(headVisObj != null)
	{
	    headVis = headVisObj.booleanValue();
	}
	// The visibility is applied to the label returned by getFooter().
	JLabel head = (JLabel)comp.getFooter();
	if(head != null)
	{
	  head.setVisible(headVis);
	}
    } //end if state != null
    else
    {
	succeeded = false;
    }

    return f.exitFunction(succeeded);
}


public boolean setGaugeFooterFontFromState()
{
  // Loop form of the footer font setter. It reports true whenever a non-null gauge exists.
  boolean gaugeFooterFontSet = false;
  if(gauges != null)
  {
    JCCircularGauge circularGauge = null;
    JCCircularGaugeComponent gaugeComp = null;
    int size = gauges.size();

    for(int i = 0; i < size; i++)
    {
      gaugeComp = (JCCircularGaugeComponent)gauges.elementAt(i);

      if(gaugeComp != null)
      {
        circularGauge = (JCCircularGauge)gaugeComp.baseGauge;

        setGaugeFooterFontFromState(circularGauge);
        gaugeFooterFontSet = true;
      }
    }
  }

  return gaugeFooterFontSet;
}


public boolean setGaugeFooterFontFromState(JCCircularGauge comp)
{
	// A gauge without a footer label is left alone and still reports true.
	Function f = unit.entry(entryOf.Public, "setGaugeFooterFontFromState(JCCircularGauge)");
	boolean succeeded = true;

    //try to get the state info
    state = (PBasedModel)getState();
    if(comp == null)
    {
	return f.exitFunction(false);
    }

    if(state != null)
    {
	JLabel footer = (JLabel)comp.getFooter();
	if(footer != null)
	{
	    // The name, style and size come from -4211, -4213 and -4212. registerAdapterType stores
	    // Serif, Font.BOLD and 12 under these keys.
	    String fontName = 
	      (String)state.getProperty("-4211");
	    Integer fontStyleObj = (Integer)state.getProperty("-4213");
	    Integer fontSizeObj = (Integer)state.getProperty("-4212");

	    if (f.isTracing(classOf.Detail)) 
	    {
		f.print("Footer font info from state -- fontName: " + fontName + ", style: " + fontStyleObj + ", size: " + fontSizeObj);
	    }

	    // Each absent key falls back on its own: Dialog, Font.BOLD and 12. For example, with only
	    // a size of 14 stored, the footer becomes Dialog bold 14.
	    if(fontName == null) fontName = "Dialog";
	    int fontStyle = Font.BOLD;
	    if(fontStyleObj != null) fontStyle = fontStyleObj.intValue();
	    
	    int fontSize = 12;
	    if(fontSizeObj != null) fontSize = fontSizeObj.intValue();
	    
	    if (f.isTracing(classOf.Detail)) 
	    {
		f.print("Final footer font info -- fontName: " + fontName + ", fontStyle: " + fontStyle + ", fontSize: " + fontSize);
	    }
	    
	    // A negative style or size, such as a stored -1, leaves the old font in place. fontName
	    // cannot be null by this point.
	    if(fontName != null && fontStyle >= 0 && fontSize >= 0)
	      footer.setFont(new Font(fontName, fontStyle, fontSize));
	}   //end if footer != null
    } //end if state != null
    else {succeeded = false;}

    return f.exitFunction(succeeded);
}

/**
 * Cleans up the listeners of this adapter.
 */
@Override
public void cleanup()
{
  // Deregistration comes first, while the field still refers to the listener to remove. Nulling
  // the field beforehand would skip the removal. The superclass cleanup runs last.
  deregisterComponentListeners();
 
  if(circularGaugeListener != null)
  {
    circularGaugeListener = null;
  }

  super.cleanup();
} // end cleanup();


/**
 * Builds an AdapterType description as a PBasedModel of property ids. ObjectFactory.make turns it
 * into an object, which is added to AdapterTypeTable. Any exception from either step is caught and
 * printed only when Error tracing is on, so a failed registration is silent to callers.
 */
public static void registerAdapterType() {

  Function f = unit.entry(entryOf.Public, "registerAdapterType()");

  // The adapter type is named NEEDLE_GAUGE. The -4000 property below names this class, the one
  // that provides the adapter.
  PBasedModel aType = new PBasedModel("NEEDLE_GAUGE", "candle.fw.pres.AdapterType",
                         "NEEDLE_GAUGE");

// create the class name property and set in the envelope
  aType.putProperty("-4000", "candle.fw.pres.adapters.SpeedometerAdapter");

// create the id (title) property and set in the envelope
  aType.putProperty("-1021A", "kfw.SpeedometerAdapter");

// create the attribute types property and set in the envelope
  aType.putProperty("-1010", "PBasedTable");

// create the configurable in the envelope
   aType.putProperty("-4011", true);

// create the appliance properties and set in the envelope
   PropertySet aProps = new PropertySet();
   aProps.putProperty("-1020", "NEEDLE_GAUGE");
   aProps.putProperty("-1028", "FW");
   aType.putProperty("-1031", aProps);

// create the panels property and set in the envelope
   String[] myPanels = {"candle.fw.pres.dialogs.QueryPanel", 
                        "candle.fw.pres.dialogs.FilterPanel", 
                        "candle.fw.pres.dialogs.StylePanel"};
   aType.putProperty("-4010", myPanels);

// construct the object panel id model for the adapter's menu and set in adapter type
   PropertySet objPanels = new PropertySet();
   // Maps four object names to panel ids. Header and Value share ChartTitlePanel.
   objPanels.putProperty("Header", "ChartTitlePanel");
   objPanels.putProperty("Legend", "ChartLegendLabelPanel");
   objPanels.putProperty("Plot", "CircularGaugeScalePanel");
   objPanels.putProperty("Value", "ChartTitlePanel");
   aType.putProperty("-4245", objPanels);
// construct the object panel id for the object panel menu and set in adapter type
   aType.putProperty("-4244", "GaugeChartImageMapPanel");
   aType.putProperty("-4246", "Header");

   // model describing the adapter class
   PBasedModel adptrClassMdl = new PBasedModel("candle.fw.pres.adapters.SpeedometerAdapter");
   // The display text is resolved once, when the type is registered.
   adptrClassMdl.putProperty("-1022", NamedAttributeHelper.resolveText("kfw:NEEDLE_GAUGE_TEXT"));
   adptrClassMdl.putProperty("-1021A", "kfw.SpeedometerAdapter");

   String emptyStr = new String("");

   // Construct the modifiers model and set in the adapter
   PBasedModel adptrModifMdl = new PBasedModel();

// Set the modifiers and set the property in the model
   adptrModifMdl.putProperty("-4201", 6);
   adptrModifMdl.putProperty("-4203a", false);
   adptrModifMdl.putProperty("-4204", false);
   adptrModifMdl.putProperty("-4205", emptyStr);
   adptrModifMdl.putProperty("-4206", "Serif");
   // -4206, -4208, -4207 and -4211, -4213, -4212 hold a font name, style and size in the same
   // pattern. The footer font setter reads the second triple.
   adptrModifMdl.putProperty("-4208", Font.BOLD);
   adptrModifMdl.putProperty("-4207", 16);
   adptrModifMdl.putProperty("-4209", true);
   adptrModifMdl.putProperty("-4210", emptyStr);
   adptrModifMdl.putProperty("-4211", "Serif");
   adptrModifMdl.putProperty("-4213", Font.BOLD);
   adptrModifMdl.putProperty("-4212", 12);
   // Several of these values match the fallbacks used by the setters: -4400 KFWz001301, -4406
   // KFWz001200, -4407 0.65, -4408 12 and -4414 KFWz001402.
   adptrModifMdl.putProperty("-4400", "KFWz001301");
   adptrModifMdl.putProperty("-4401", ChartConstants.DEF_GAUGE_SCALE_COLOR_STR);
   // The flag is stored as TRUE, so with these defaults setGaugeScaleColorFromState makes the
   // scale non-opaque and skips the color. The needle, center and tick fallbacks use the non-621
   // constants.
   adptrModifMdl.putProperty("-4459", Boolean.TRUE);
   adptrModifMdl.putProperty("-4403", true);
   adptrModifMdl.putProperty("-4405", ChartConstants.DEF_GAUGE_CENTER_COLOR_STR);
   adptrModifMdl.putProperty("-4406", "KFWz001200");
   adptrModifMdl.putProperty("-4407", 0.65);
   adptrModifMdl.putProperty("-4408", 12);
   adptrModifMdl.putProperty("-4409", ChartConstants.DEF_GAUGE_NEEDLE_COLOR_STR);
   adptrModifMdl.putProperty("-4410", ChartConstants.DEF_GAUGE_SELECTED_TICK_MARK);
   adptrModifMdl.putProperty("-4414", "KFWz001402");
   adptrModifMdl.putProperty("-4415", ChartConstants.DEF_GAUGE_TICK_COLOR_STR);
   adptrModifMdl.putProperty("-4416", true);
   adptrModifMdl.putProperty("-4418", ChartConstants.DEF_GAUGE_TICK_LABEL_COLOR_STR);
   adptrModifMdl.putProperty("-4419", ChartConstants.DEF_GAUGE_TICK_LABEL_FONT);
   adptrModifMdl.putProperty("-4420", true);
   adptrModifMdl.putProperty("-4421", 0.0);
   adptrModifMdl.putProperty("-4422", 100.0);
   adptrModifMdl.putProperty("-4423", 10.0);
   adptrModifMdl.putProperty("-4424", 0);
   // One-element arrays go under -4057 and -17500, and the PropertySet holding them goes under
   // -4050.
   PropertySet colorRng = new PropertySet();
   String col[] = {""};
   String type[] = {"java.lang.Number"};
   colorRng.putProperty("-4057", col);
   colorRng.putProperty("-17500", type);
   adptrModifMdl.putProperty("-4050", colorRng);
   adptrModifMdl.putProperty("-4063", true);

// Place the adapter modifier model into the class model and that into the envelope
   adptrClassMdl.putProperty("-1029", adptrModifMdl);
   aType.putProperty("-4060", adptrClassMdl);

   try  //make this adapter type object and register it
   {
     // ObjectFactory.make builds the AdapterType from the model. If it throws, addAdapterType is
     // never reached.
     AdapterType ch = (AdapterType)ObjectFactory.make(aType );

     // Add the adapter to the adapter table
     AdapterTypeTable.addAdapterType(ch);
   }
   catch (Exception e)
   {
  		if (f.isTracing(classOf.Error))
		{
		  f.print("EXCEPTION: SpeedometerAdapter could not be registered");
		  f.print( e, false );
		}
   }

  f.exit();
}


  /**
   * Inner gauge class; each instance needs an enclosing SpeedometerAdapter. It replaces the gauge
   * area with a GaugeHighlightArea.
   */
  public class JCCircularGaugeWrapper extends JCCircularGauge 
  {
    public JCCircularGaugeWrapper()
    {
        // The highlight area receives the first needle at index 0 and the scale. This requires the
        // JCCircularGauge constructor to have left at least one needle and a JCCircularScale.
        GaugeHighlightArea gArea = new GaugeHighlightArea(this);
        gArea.add((JCAbstractNeedle)getNeedles().elementAt(0), 0);
        gArea.add((JCCircularScale)getScale());
        super.setGaugeArea(gArea);
    }
	
  }


  /**
   * Gauge component holding one circular gauge.
   */
  public class JCCircularGaugeComponent extends JCGaugeComponent{ 

    /**
     * Builds one gauge: the wrapper gauge, its scale, needles, tick, center and a footer showing
     * zero. The tick step has three cases. With no tick, a tick is created from gauge 0's range
     * and -4410/-4411 are reset to one major mark. With one tick, the tick is restyled and this
     * gauge's values are added to the major mark. With two or more, the constructor returns at
     * once, skipping the center and footer.
     */
    public JCCircularGaugeComponent(Attribute comp)
    {
      Function f = unit.entry(entryOf.Public, "JCCircularGaugeComponent(Attribute)");

         baseGauge = new JCCircularGaugeWrapper();

      // The empty border pads the scale by 8 on each side.
      Insets insetObj = new Insets(8, 8, 8, 8);
      EmptyBorder tmpBord = new EmptyBorder(insetObj);
      
      // The outer adapter's state field is refreshed here, because the tick step below reads and
      // writes it.
      SpeedometerAdapter.this.state = (PBasedModel)SpeedometerAdapter.this.getState();

      if(SpeedometerAdapter.this.state == null)
      {
        f.exit();
      }

      //Add the JCCircularScale component
      Object jcScaleObj = ((JCCircularGauge)baseGauge).getScale();

      // Without a scale, a new clockwise JCCircularScale is built in the default scale color. An
      // existing scale only gets the default color. In both cases the border, the direction and
      // full background painting are then set.
      if(jcScaleObj == null)
      {
	jcScaleObj = new JCCircularScale((JCCircularGauge)baseGauge, 
				     JCAbstractScale.Direction.CLOCKWISE, 
				     0.0,
				     32767.0,
				     0.0,
				     90.0,
				     ChartConstants.DEF_GAUGE_SCALE_COLOR);
      }
      else
      {
	((JCCircularScale)jcScaleObj).setForeground(ChartConstants.DEF_GAUGE_SCALE_COLOR);
      }

      ((JCCircularScale)jcScaleObj).setBorder(tmpBord);
      ((JCCircularScale)jcScaleObj).setDirection(JCAbstractScale.Direction.CLOCKWISE);
      ((JCCircularScale)jcScaleObj).setPaintCompleteBackground(true);

      ((JCCircularGauge)baseGauge).setScale((JCCircularScale)jcScaleObj);

      // With no needle vector, one default needle is added. Otherwise every existing needle gets
      // length 0.65 and the default color.
      Vector compVec = baseGauge.getNeedles();
      if(compVec == null)
      {
	//Add the JCCircularGaugeNeedle component
	JCCircularNeedle gaugeNeedle = new JCCircularNeedle(ChartConstants.DEF_GAUGE_NEEDLE_COLOR, 
							    12.0,
							    (JCCircularScale)jcScaleObj,
							    true,
							    0.0,
							    1.2,
							    ChartConstants.DEF_GAUGE_NEEDLE_STYLE,
							    0.0);

	baseGauge.addNeedle(gaugeNeedle);
      }
      else
      {
	int compVecSize = compVec.size();

	for(int i = 0; i < compVecSize; i++)
	{
	  JCCircularNeedle gaugeNeedle = (JCCircularNeedle)compVec.elementAt(i);
	  gaugeNeedle.setLength(0.65);
	  gaugeNeedle.setForeground(ChartConstants.DEF_GAUGE_NEEDLE_COLOR);
	}
      }

      //Add the JCCircularTick component
      Vector tickVec = ((JCCircularGauge)baseGauge).getTicks();
      
      // A null or empty tick vector goes to the last branch, which builds the first tick.
      if(tickVec != null && tickVec.size() != 0)
      {
	// The stored marks are needed only in the one-tick case, to decide whether to create a major
	// mark or extend the existing one.
	Vector tmpMarksVec = (Vector)SpeedometerAdapter.this.state.getProperty("-4411");
	int tickSize = tickVec.size();
	// Two or more ticks return at once. The gauge then gets no new center and no footer text.
	if(tickSize >= 2) {
	    if (f.isTracing(classOf.Detail))
	    {
		f.print("number of tick marks: " + tickSize);
		f.print("WARNING: There are already two or more than two tick marks in the gauge.  No tick marks will be created.");
		f.exit();
	    }
	    return;
	}
	if(tickSize == 1) {

	    // The single existing tick keeps its range and increment. Only its label generator, style,
	    // label drawing and color are reset to the defaults.
	    JCCircularTick tmpTick = (JCCircularTick)tickVec.elementAt(0);
	    Vector extTickVec = null;
	    GaugeTickMarkValues tmpGaugeTickMarkValues = null;
	    String labelStr = null;
	    int gaugePrecision = 0;
	    int gaugeColIndex = 0;

	    // The filtered model's columns are searched for the one whose -1022 text equals this
	    // gauge's header. gaugeColIndex counts the columns passed. With no match, both the values
	    // entry and labelStr stay null.
	    SpeedometerAdapter.this.filteredMdl = SpeedometerAdapter.this.getFilteredModel();
	    
	    if(SpeedometerAdapter.this.filteredMdl != null && SpeedometerAdapter.this.filteredMdl instanceof PBasedTable)
	    {
		PBasedTable pbt = (PBasedTable)SpeedometerAdapter.this.filteredMdl;
		Sequence colSeq = pbt.getColumns();
		int itemsTot = pbt.getColumnCount();
		
		if(colSeq != null && itemsTot > 0) {
		    Enumeration e = colSeq.elements();
		    JLabel gaugeHeader = (JLabel)getHeader();
		    String headerText = null;
		    if(gaugeHeader != null)
			headerText = gaugeHeader.getText();
		    
		    //find the column shown in this gauge
		    while(e.hasMoreElements())
		    {
			String substat = (String)((PBased)e.nextElement()).getProperty("-1022");
			
			// equals returns false for a null headerText, so a gauge without a header never
			// matches.
			if(substat.equals(headerText))
			{
			    tmpGaugeTickMarkValues = new GaugeTickMarkValues(substat,
									     true,
									     ((JCScale)jcScaleObj).getMin(),
									     ((JCScale)jcScaleObj).getMax(),
									     tmpTick.getIncrementValue(),
									     tmpTick.getPrecision());
			    gaugePrecision = tmpTick.getPrecision();
			    labelStr = substat;
			    break;
			}
			gaugeColIndex++;
		    }//end while(e.hasMoreElements())
		    
		}//end if colSeq != null && itemsTot > 0
		
	    }
	    
	    // The precision given to the generator is the tick's own when a column matched, and 0
	    // otherwise.
	    JCGaugeLabelGenerator gaugeLabelGen = new JCGaugeLabelGenerator();
	    gaugeLabelGen.setLabelColor(ChartConstants.DEF_GAUGE_TICK_LABEL_COLOR);
	    gaugeLabelGen.setLabelFont(ChartConstants.DEF_GAUGE_TICK_LABEL_FONT);
	    gaugeLabelGen.setPrecision(gaugePrecision);
	    tmpTick.setLabelGenerator(gaugeLabelGen);
   	    tmpTick.setTickStyle(ChartConstants.DEF_GAUGE_TICK_TYPE);
	    tmpTick.setDrawLabels(true);
 	    tmpTick.setTickColor(ChartConstants.DEF_GAUGE_TICK_COLOR);

	    // With no marks stored, a new major mark is made holding only this gauge's entry, which is
	    // null when no column matched. With marks and a match, the entry is appended to the first
	    // major mark. With marks but no match, the vector is stored back unchanged.
	    if(tmpMarksVec == null) {

		tmpMarksVec = new Vector();
		Vector newTickVec = new Vector();
		newTickVec.addElement(tmpGaugeTickMarkValues);
		tmpMarksVec.addElement(new GaugeTickMark(ChartConstants.GAUGE_MAJOR_TICK_MARK_STR,
				   "KFWz001402",
				   ChartConstants.DEF_GAUGE_TICK_COLOR_STR,
				   true,
				   ChartConstants.DEF_GAUGE_TICK_LABEL_COLOR_STR,
				   ChartConstants.DEF_GAUGE_TICK_LABEL_FONT,
				   newTickVec,
				   labelStr,
				   false));
		    
	    } else if(labelStr != null) {
		//find the right tick mark - the major in our case
		int markSize = tmpMarksVec.size();
		
		// Marks are checked in order, and only the first whose name equals the major name is
		// extended.
		for(int j = 0; j < markSize; j++) {
		    GaugeTickMark extMark = (GaugeTickMark)tmpMarksVec.elementAt(j);
		    if(extMark != null) {
			extTickVec = extMark.getTickMarkValues();
		    }
		    if(extMark.getName().equals(ChartConstants.GAUGE_MAJOR_TICK_MARK_STR))
		    {
			extTickVec.addElement(tmpGaugeTickMarkValues);
			extMark.setTickMarkValues(extTickVec);
			tmpMarksVec.setElementAt(extMark, j);
			break;
		    }
		}//end for j
		
	    } //end else tmpMarksVec != null

	    // -4410 always ends up naming the major mark after the one-tick case.
	    SpeedometerAdapter.this.state.putProperty("-4410", ChartConstants.GAUGE_MAJOR_TICK_MARK_STR);
	    SpeedometerAdapter.this.state.putProperty("-4411", tmpMarksVec);
	}
      } 
      else 
      {
	// No-tick case. One values entry is built per non-null gauge in the adapter's gauges vector,
	// using that gauge's min, max, calcIncrement and precision 0. Gauge 0 must exist, because its
	// range gives the new tick its start, stop and increment.
	int gaugeVecSize = SpeedometerAdapter.this.gauges.size();
	String firstMinorTickName = null;
	JCCircularGaugeComponent tmpGaugeObj = null;
	Vector majorTickVec = new Vector();
	
	if (f.isTracing(classOf.Detail)) 
	{
	    f.print("number of gauges: " + gaugeVecSize);
	}
	
	//get all the labels and the categories
	for(int j = 0; j < gaugeVecSize; j++)
	{
	  tmpGaugeObj = (JCCircularGaugeComponent)SpeedometerAdapter.this.gauges.elementAt(j);
	  if(tmpGaugeObj != null)
	  {
	    String labelStr = null;
	    JLabel tmpLabel = (JLabel)tmpGaugeObj.getHeader();
	    
	    if(tmpLabel != null)
	    {
	      labelStr = tmpLabel.getText();
	    }
	    
	    // The header text of gauge 0 becomes the major mark's selected attribute.
	    if(j == 0)
	    {
	      firstMinorTickName = labelStr;
	    }
	    
	    double gaugeMin = tmpGaugeObj.getMinimum(); 
	    double gaugeMax = tmpGaugeObj.getMaximum();
	    // calcIncrement is the static helper on GaugeAdapter, also used in
	    // addGaugeMinorTickMarkIfNeeded, so both paths derive increments the same way.
	    double gaugeIncrement = GaugeAdapter.calcIncrement(gaugeMin, gaugeMax);
	    
	    majorTickVec.addElement(new GaugeTickMarkValues(labelStr,
							       true,
							       gaugeMin,
							       gaugeMax,
							       gaugeIncrement,
							       0));
	  }
	}
	
	// A null gauge at index 0 is skipped by the loop above, but is dereferenced here.
	double firstMin = ((JCCircularGaugeComponent)SpeedometerAdapter.this.gauges.elementAt(0)).getMinimum();
	double firstMax = ((JCCircularGaugeComponent)SpeedometerAdapter.this.gauges.elementAt(0)).getMaximum();
	double firstIncrement = GaugeAdapter.calcIncrement(firstMin, firstMax);
	
	// Uses the same fixed extents and default colors, type and font as the tick rebuilt in
	// updateTickMarkInfoFromModel, with precision 0.
	JCCircularTick tmpTick = new JCCircularTick((JCCircularScale)jcScaleObj, 
				     false,
				     firstMin, 
				     firstMax,
				     firstIncrement,
				     false,
				     0,
				     5.0,
				     true,
				     true,
				     0.75,
				     0.85,
				     1.0,
				     ChartConstants.DEF_GAUGE_TICK_COLOR,
				     ChartConstants.DEF_GAUGE_TICK_TYPE,
				     ChartConstants.DEF_GAUGE_TICK_LABEL_FONT,
				     ChartConstants.DEF_GAUGE_TICK_LABEL_COLOR);
	
	Font fnt = ChartConstants.DEF_GAUGE_TICK_LABEL_FONT;
	tmpTick.setFont(fnt);
	// This generator keeps its own defaults: unlike the one-tick path, no label color, font or
	// precision is set on it.
	JCGaugeLabelGenerator gaugeLabelGen = new JCGaugeLabelGenerator();
	tmpTick.setLabelGenerator(gaugeLabelGen);
	baseGauge.addTick(tmpTick);

	SpeedometerAdapter.this.printSitrakaTickMarkInfo((JCCircularGauge)baseGauge);
	
	GaugeTickMark gaugeTickMarkObj = new GaugeTickMark(ChartConstants.GAUGE_MAJOR_TICK_MARK_STR,
							   "KFWz001402",
							   ChartConstants.DEF_GAUGE_TICK_COLOR_STR,
							   true,
							   ChartConstants.DEF_GAUGE_TICK_LABEL_COLOR_STR,
							   ChartConstants.DEF_GAUGE_TICK_LABEL_FONT,
							   majorTickVec,
							   firstMinorTickName,
							   false);
	Vector markVec = new Vector();
	markVec.addElement(gaugeTickMarkObj);
	// -4410 and -4411 are replaced outright, so any marks already in the state are dropped.
	SpeedometerAdapter.this.state.putProperty("-4410", gaugeTickMarkObj.getName());
	SpeedometerAdapter.this.state.putProperty("-4411", markVec);
      } //end else no ticks
      
      //Add the JCCenter component
      JCCenter gaugeCenter = new JCCenter((JCCircularScale)jcScaleObj,
					  ChartConstants.DEF_GAUGE_CENTER_COLOR,
					  0.05);
      ((JCCircularGauge)baseGauge).setCenter(gaugeCenter);
      // A fresh JCCenter of radius 0.05 in the default center color is set on the gauge and also
      // added to its gauge area.
      baseGauge.getGaugeArea().add(gaugeCenter);

      //set the footer label name
      JLabel gaugeFooterLabel = (JLabel)((JCCircularGauge)baseGauge).getFooter();
      // The footer starts as the text for 0.0 with 0 as the second argument, and is made visible.
      // setFooter runs even when the label is null.
      if(gaugeFooterLabel != null)
      {
	gaugeFooterLabel.setText(SpeedometerAdapter.this.numberToNonScientificNotationString(0.0, 0));
	gaugeFooterLabel.setVisible(true);
      }
      ((JCCircularGauge)baseGauge).setFooter(gaugeFooterLabel);

      f.exit();
    }
    
    /**
     * The scale's background becomes the bad-status color when invalid and the default scale color
     * otherwise. The else belongs to the inner if, so a null scale leaves the gauge untouched.
     */
    public void setInvalidGaugeBackground(boolean invalid)
    {
	Function f = unit.entry(entryOf.Public, "setInvalidGaugeBackground");
	
	JCScale jcScale = baseGauge.getScale();
	// The scale is cast to JComponent to reach setBackground.
	if(jcScale != null)
	    if(invalid)
  	        ((JComponent)jcScale).setBackground(ChartConstants.DEF_GAUGE_BAD_STATUS_COLOR); 
	    else
	        ((JComponent)jcScale).setBackground(ChartConstants.DEF_GAUGE_SCALE_COLOR); 
        f.exit();
    }

  } //end of JCCircularGaugeComponent


    /**
     * Builds one colored range from a property set. The color string is under -4453. The Integers
     * under -4457 and -4458 are each divided by 100. The start and end value strings under -4455
     * and -4456 are parsed into Doubles. Example: 25 and 75 become 0.25 and 0.75.
     */
    @Override
    public JCAbstractRange createSubRange(MutablePBased p, GaugeComponent gComp)
      {
        Function f = unit.entry(entryOf.Public, "createSubRange (MutablePBased, GaugeComponent) ");
	
	JCCircularRange rangeSegment = null;
	
	try
        {
	    String clrStr = (String) p.getProperty( "-4453" );
	    Integer startPer = (Integer) p.getProperty( "-4457" );
	    Integer endPer =  (Integer) p.getProperty( "-4458" );	
	    String startVal = (String) p.getProperty( "-4455" );
	    String endVal = (String) p.getProperty( "-4456" );	
	    
	    // A value string that is null or not a number throws here. The catch traces the failure
	    // and the method returns null.
	    Double tempStart = new Double( startVal );
	    Double tempEnd = new Double( endVal );
	    
	    // The range is placed on the component's circular scale, so gComp must supply one.
	    rangeSegment = new JCCircularRange(Colors.parseColor(clrStr), gComp.getCircularScale(), startPer.doubleValue()/100.0, 
					       endPer.doubleValue()/100.0, tempStart, tempEnd);

        } catch (Exception e) {
	    
	    f.print("Could not create sub range for gauge component " + gComp);

        }
	
        return (JCAbstractRange)f.exitFunction(rangeSegment);
      }

  /**
   * Listener on the adapter state. Each id it handles reapplies one setting to every gauge, and
   * all other ids go to GaugePropertyListener.
   */
  public class CircularGaugePropertyListener extends GaugePropertyListener
  {
    public CircularGaugePropertyListener()
    {
      super();
    }

    /**
     * Is called when a property change occurs on one of its observables
     * that its watching. Properties not handled here are passed on to
     * the parent listener.
     * @param pEvent event from model property change
     */
    @Override
    public void propertyChanged(PBasedEvent pEvent)
    {
      // The changed property's id is read from the event's -15030 element as a String and compared
      // against the ids handled here.
      Function f = SpeedometerAdapter.unit.entry(entryOf.Public, "propertyChanged(PBasedEvent)");

     if(pEvent != null)
     {
        String propName = (String)pEvent.getPropertyElement("-15030").getValue();
        
        if (f.isTracing(classOf.Detail)) f.print("property name: " + propName);

        if(propName == null)
        {
          f.exit();
        }
        
        // Each id maps to one no-argument setter, so a change to one setting reapplies only that
        // setting rather than the full updateComponentFromState pass.
        if(propName.equals("-4400"))
        {
          setGaugeScaleTypeFromState();
        }
        else if(propName.equals("-4401"))
        {
          setGaugeScaleColorFromState();
        }
        else if(propName.equals("-4405"))
        {
          setGaugeCenterColorFromState();
        }
        else if(propName.equals("-4403"))
        {
          setGaugeCenterVisibleFromState();
        }
        else if(propName.equals("-4406"))
        {
          setGaugeNeedleStyleFromState();
        }
        else if(propName.equals("-4409"))
        {
          setGaugeNeedleColorFromState();
        }
        else if(propName.equals("-4407"))
        {
          setGaugeNeedleLengthFromState();
        }
        else if(propName.equals("-4408"))
        {
          setGaugeNeedleWidthFromState();
        }
        else if(propName.equals("-4412"))
        {
          // -4412 rebuilds the tick marks from the filtered model instead of reading a single
          // state value.
          updateTickMarkInfoFromModel();
        }
        else if(propName.equals("-4414"))
        {
          setGaugeTickTypeFromState();
        }
        else if(propName.equals("-4415"))
        {
          setGaugeTickColorFromState();
        }
        else if(propName.equals("-4418"))
        {
          setGaugeTickLabelColorFromState();
        }
        else if(propName.equals("-4419"))
        {
          setGaugeTickLabelFontFromState();
        }
        else if(propName.equals("-4416"))
        {
          setGaugeTickVisibleFromState();
        }
        else if(propName.equals("-4421"))
        {
          setGaugeTickStartValueFromState();
        }
        else if(propName.equals("-4422"))
        {
          setGaugeTickStopValueFromState();
        }
        else if(propName.equals("-4423"))
        {
          setGaugeTickIncrementValueFromState();
        }
        else if(propName.equals("-4424"))
        {
          setGaugeTickPrecisionValueFromState();
        }
        else if(propName.equals("-4425"))
        {
          // The per-gauge method unboxes -4425 as a Boolean, so that value must be stored as a
          // Boolean.
          addGaugeMinorTickMarkIfNeeded();
        }
        else if(propName.equals("-4209"))
        {
          setGaugeFooterVisibleFromState();
        }
        else if(propName.equals("-4211") ||
                propName.equals("-4213") ||
                propName.equals("-4212"))
        {
          // The three footer font ids share one handler, because the font is rebuilt from all
          // three values each time.
          setGaugeFooterFontFromState();
        }
        else
        {
          //not one of ours: let the parent listener handle it
          super.propertyChanged(pEvent);
        }
      }
      f.exit();
    }
  }
}
