/*
 * Shows a numeric attribute as one or more linear, thermometer-style JClass gauges and keeps their
 * scale, needles, ticks, tick labels and footer in step with a property-based state model. A
 * refresh runs through updateComponentFromModel: the superclass update, then
 * updateTickMarkInfoFromModel rebuilding tick marks from the filtered model, then
 * updateComponentFromState, which applies every per-gauge setter to each JCLinearGaugeComponent in
 * the inherited gauges Vector. Single property changes arrive through LinearGaugePropertyListener,
 * which maps a changed property id to the matching no-argument setter; each no-argument setter
 * fans out over all gauges. Every method re-reads the shared state field from getState() before
 * using it. registerAdapterType builds a static type description with default state values and
 * adds it to AdapterTypeTable.
 */
package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.Attribute;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectFactory;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedModel;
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
import com.klg.jclass.gauge.JCIndicatorStyle;
import com.klg.jclass.gauge.JCLinearGauge;
import com.klg.jclass.gauge.JCLinearNeedle;
import com.klg.jclass.gauge.JCLinearRange;
import com.klg.jclass.gauge.JCLinearScale;
import com.klg.jclass.gauge.JCLinearTick;
import com.klg.jclass.gauge.JCScale;
import com.klg.jclass.gauge.JCTick;

import java.awt.Color;
import java.awt.Font;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.Border;

/**
 * This class provides a graphical view of an attribute
 * value.  The representation is of a linear meter similar to
 * a hot tub or pool thermometer.  This class uses JClass
 * components to display the data.  This file displays data
 * gathered from a particular field.
 */
public class ThermometerAdapter
   extends GaugeAdapter
{
   private static final String IBMCopyright =
      FW_Globals.IBMCopyright;


   /**
    * Trace unit shared by all instances; each method opens a Function through unit.entry and has
    * to close it with exit or exitFunction on every return path so the trace stays balanced.
    */
   static Unit unit = null;
   static
   {
      // Built once at class load, so the unit exists before any constructor, instance method or
      // registerAdapterType can call unit.entry.
      unit = new Unit("ThermometerAdapter","candle.fw.pres.adapters","1.8");
   }


   /* Constructor */
   public ThermometerAdapter()
   {
      Function fun;
      PropertySet attrState = null;
      // Paired with the fun.exit() below; the constructor has no early return, so the pairing
      // cannot be skipped.
      fun = unit.entry(entryOf.Public, "ThermometerAdapter()" );

      // The value 8 matches what registerAdapterType stores under -4201 in the default attribute
      // state.
      chartType = 8;

      fun.exit();
   }


   /**
    * Instantiate the gauge component.
    */
   protected GaugeComponent createGaugeComponent (Attribute attr)
   {
      // The nested component's constructor builds the gauge, scale, needle and tick from attr's
      // min, max and precision, or from this adapter's state when attr is null; being an inner
      // class, it reads this adapter's state field.
      return new JCLinearGaugeComponent(attr);
   }


   /**
    * Updates the GaugeTickMark model object stored in
    * the state with data from the data model.  The data model has
    * source data, which is used to build the GaugeTickValues
    * list.
    */
   public void updateTickMarkInfoFromModel()
   {
      // Works in two modes. With no -4411 list in the state, it builds one major GaugeTickMark
      // from the filtered model and stores it under -4411 and -4413. With a list present, it
      // refreshes the values in each stored mark, replaces the matching tick on every gauge scale,
      // and writes the list back. Both modes set -4410 to the major tick mark name.
      Function fun;
      PropertySet attrState = null;
      fun = unit.entry(entryOf.Public, "updateTickMarkInfoFromModel");

      Object      obj = null;
      String      name = null;

      Vector      tickMarkList = null;

      // filteredMdl and state are inherited fields refreshed here; if either is null the method
      // does nothing beyond its trace entry and exit.
      filteredMdl = getFilteredModel();
      state = (PBasedModel) getState();
      if (state != null && filteredMdl != null)
         {
            // Whether -4411 is present decides between first-time creation and refreshing existing
            // marks.
            obj = state.getProperty("-4411");
            if (obj == null)
               {
                  // createTickMarkValuesFromModel may return null here; name then stays null and
                  // the new mark is built with a null values list.
                  tickMarkList =  createTickMarkValuesFromModel(
                     filteredMdl);
                  if (tickMarkList != null) {
                     if (tickMarkList.size() > 0) {
                        // The name of the first values entry becomes the new mark's selected
                        // attribute; an empty or null list leaves it null.
                        Object tmpobj = tickMarkList.elementAt(0);
                        if (tmpobj != null) {
                           name = ((GaugeTickMarkValues)tmpobj).getName();
                        }
                     }
                  }

                  // Built with the major tick mark name, the type key "KFWz001402" (also the
                  // fallback for -4414 in setGaugeTickTypeFromState), default tick and label
                  // colors and font, labels shown, and the values from the model.
                  GaugeTickMark tm = new GaugeTickMark(ChartConstants.GAUGE_MAJOR_TICK_MARK_STR,
                                                       "KFWz001402",
                                                       ChartConstants.DEF_GAUGE_TICK_COLOR_STR,
                                                       true,  //showLabel,
                                                       ChartConstants.DEF_GAUGE_TICK_LABEL_COLOR_STR,
                                                       ChartConstants.DEF_GAUGE_TICK_LABEL_FONT,
                                                       tickMarkList, name, false);
                  // The same Vector object goes under both -4411 and -4413, so until the refresh
                  // path stores a new -4413 list, a change seen through one key is seen through
                  // the other.
                  Vector markList = new Vector();
                  markList.addElement((Object) tm);

                  // put new tickMark objects
                  // into the state
                  state.putProperty("-4410", ChartConstants.GAUGE_MAJOR_TICK_MARK_STR);
                  // -4410 names the selected mark; setGaugeTickVisibleFromState matches marks
                  // against it by name.
                  state.putProperty("-4411", markList);
                  state.putProperty("-4413", markList);
               }
            else if (obj != null)
               { // use tick mark values in state

                  // num counts the marks already stored; the loop below visits each one and the
                  // same index picks the matching tick on each gauge scale.
                  int     num = ((Vector)obj).size();
                  boolean hasValues = false;
                  String  startValueStr = null;
                  String  stopValueStr = null;
                  String  incrValueStr = null;
                  String  precValueStr = null;
                  Double  startValue = null;
                  Double  stopValue = null;
                  Double  incrValue = null;
                  Integer precValue = null;

                  int selIndex = 0;

                  // The values are rebuilt from the current filtered model on every refresh, so
                  // stored marks take on the model's latest start, stop, increment and precision.
                  tickMarkList = createTickMarkValuesFromModel(filteredMdl);

                  if (tickMarkList.size() > 0) {
                     Object tmpobj = tickMarkList.elementAt(0);
                     if (tmpobj != null) {
                        name = ((GaugeTickMarkValues)tmpobj).getName();
                     }
                  }

                  // A fresh mark list is made for -4413 on each refresh, so from here on -4413 no
                  // longer shares its Vector with -4411.
                  Vector markList = new Vector();

                  markList.addElement((Object) new GaugeTickMark(ChartConstants.GAUGE_MAJOR_TICK_MARK_STR,
                                                       "KFWz001402",
                                                       ChartConstants.DEF_GAUGE_TICK_COLOR_STR,
                                                       true,  //showLabel,
                                                       ChartConstants.DEF_GAUGE_TICK_LABEL_COLOR_STR,
                                                       ChartConstants.DEF_GAUGE_TICK_LABEL_FONT,
                                                       tickMarkList, name, false));

                  // DST tick mark
                  state.putProperty("-4413", markList);


                  // Mark i in the stored list is paired with tick i on each gauge's scale; this
                  // index pairing is what the later color, font, orientation and visibility
                  // setters depend on.
                  for (int i = 0; i < num; i++)
                     {
                        GaugeTickMark gaugeTm = (GaugeTickMark)((Vector)obj).elementAt(i);
                        if (gaugeTm != null)
                           {
                              Vector tickValues = gaugeTm.getTickMarkValues();
                              // Each mark gets its own clone, so clearing one mark's values on a
                              // later refresh does not empty tickMarkList or another mark's list;
                              // Vector.clone is shallow, so the value entries themselves are
                              // shared.
                              if (tickValues == null || tickValues.size() == 0)
                                 { // tick Values are empty
                                    gaugeTm.setTickMarkValues((Vector) tickMarkList.clone());
                                    gaugeTm.setSelectedAttribute(name);
                                 }
                              else if (tickValues != null)
                                 { // tick values exist; remove old Values and put in new
                                    // The old values are cleared and replaced by a copy of the new
                                    // list. The selected attribute comes from the first entry of
                                    // the new list.
                                    tickValues.removeAllElements();
                                    gaugeTm.setTickMarkValues((Vector) tickMarkList.clone());
                                    Object  tObj = null;
                                    int  curSize = 0;

                                    String selectedAttr = null;
                                    if (selectedAttr == null)
                                       {
                                          tObj =  tickMarkList.elementAt(selIndex);
                                          if (tObj != null)
                                             selectedAttr = ((GaugeTickMarkValues)tObj).getName();
                                       }
                                    gaugeTm.setSelectedAttribute(selectedAttr);
                                 }
                           }
                        // store the gaugeTickMark back into the list
                        ((Vector)obj).setElementAt(gaugeTm, i);

                        // With a null gauges Vector, gaugeSize stays 0 and no scale is touched,
                        // though the marks in the state are still updated.
                        int gaugeSize = 0;
                        if (gauges != null)
                           gaugeSize = gauges.size();
                        JCLinearGaugeComponent gaugeComp;
                        JCLinearGauge          gauge;
                        // build a JCTick object for each gauge
                        for (int ix = 0; ix < gaugeSize; ix++)
                           {
                              gaugeComp = (JCLinearGaugeComponent)gauges.elementAt(ix);
                              if (gaugeComp != null)
                                 {
                                    // baseGauge is a JCLinearGaugeWrapper created by the component
                                    // constructor, which is why the cast to JCLinearGauge holds.
                                    gauge = (JCLinearGauge) gaugeComp.baseGauge;

                                    JCLinearScale scale = (JCLinearScale)gauge.getScale();
                                    // The scale's existing tick at index i supplies the color,
                                    // style, font and font color carried over to its replacement.
                                    JCLinearTick  scaleTick = (JCLinearTick)scale.getTicks().elementAt(i);
                                    GaugeTickMarkValues tmv = null;
                                    // The values entry is chosen by the gauge index ix, so gauge 0
                                    // takes the first entry, gauge 1 the second, and so on.
                                    if (tickMarkList.size() > 0)
                                       tmv = (GaugeTickMarkValues)tickMarkList.elementAt(ix);

                                    if (tmv != null)
                                       {
                                          // The replacement takes start, stop, increment and
                                          // precision from the values entry, has length 5, lies
                                          // between 0.75 and 0.85 with bound 1.0, and keeps the
                                          // old tick's appearance.
                                          JCLinearTick tk = new JCLinearTick (scale,
                                                                              false,  // not on top
                                                                              tmv.getStartValue(),
                                                                              tmv.getStopValue(),
                                                                              tmv.getIncrementValue(),
                                                                              false,  // not draw major
                                                                              tmv.getPrecisionValue(),
                                                                              5,        // tick length
                                                                              true,   // minorTickdraw
                                                                              true,  // labels will be drawn
                                                                              0.75,   // start
                                                                              0.85,   // stop
                                                                              1.0,    // bound
                                                                              scaleTick.getTickColor(),
                                                                              scaleTick.getTickStyle(),
                                                                              scaleTick.getFont(),
                                                                              scaleTick.getFontColor()
                                                                              );
                                          // Overrides the font copied from the old tick with the
                                          // default tick label font.
                                          tk.setFont(ChartConstants.DEF_GAUGE_TICK_LABEL_FONT);

                                          // build a generator for the labels
                                          JCGaugeLabelGenerator generator = new JCGaugeLabelGenerator();
                                          // set the label format of the labels
                                          generator.setLabelColor(Colors.parseColor(
                                                                     gaugeTm.getLabelColor()));
                                          // Label color is parsed from the mark's color string and
                                          // label font comes from the mark, while precision comes
                                          // from the values entry so labels show the model's
                                          // number of decimals.
                                          generator.setLabelFont(gaugeTm.getLabelFont());
                                          generator.setPrecision(tmv.getPrecisionValue());
                                          // set the label generator for the tick object
                                          tk.setLabelGenerator(generator);

                                          // Removing the old tick and adding the new one at index
                                          // i keeps the tick order, and with it the mark-to-tick
                                          // pairing; setScale then re-applies the scale to the
                                          // gauge.
                                          scale.removeTick(scaleTick);
                                          scale.addTick(tk, i);
                                          gauge.setScale(scale);

                                          // Trace output describing the gauge's ticks after the
                                          // replacement.
                                          printSitrakaTickMarkInfo(gauge);


                                       } // end if
                                 } // end if (gaugeComp != null)
                           } // end for ix
                     } // end for i
                  // put new tickMark objects
                  // into the state
                    state.putProperty("-4410", ChartConstants.GAUGE_MAJOR_TICK_MARK_STR);
                    // The same Vector read at the start is stored again, now holding the updated
                    // marks, so listeners on -4411 see a put even though the object is unchanged.
                    state.putProperty("-4411", obj);

               } // end else
         } // end if (state != null)
      // One exit serves both modes and the null-state case, because the method has no earlier
      // return.
      fun.exit();
   } // end updateTickMarkInfoFromModel


   /**
    * Change the current tick mark model object stored in the state.
    */
   public void updateComponentFromModel( PBasedModel model )
   {
      Function fun;
      PropertySet attrState = null;
      fun = unit.entry(entryOf.Public, "updateComponentFromModel()" );

      // The model is stored before the superclass call so that the superclass and
      // updateTickMarkInfoFromModel both work from the new model.
      filteredMdl = model;
      super.updateComponentFromModel(filteredMdl);
      // Tick marks are rebuilt before the state is applied because the state setters pair ticks
      // with marks by index and count, and must see the rebuilt ticks.
      updateTickMarkInfoFromModel();
      updateComponentFromState();

      fun.exit();
   }


   /**
    * Updates the thermometer gauge from the data within a new or
    * inactive model.  All components require this functionality.
    */
   public void updateComponentFromState()
   {
      Function fun;
      PropertySet attrState = null;
      fun = unit.entry(entryOf.Public, "updateComponentFromState()" );

      // The superclass applies its own properties first. The calls below then go over every gauge
      // in turn; setGaugeTickMarksFromState is not among them, so ticks keep the layout built by
      // updateTickMarkInfoFromModel or the component constructor.
      super.updateComponentFromState();

      // A null gauges Vector leaves only the superclass update in effect.
      if (gauges != null)
         {
            int gaugeSize = gauges.size();
            JCLinearGaugeComponent gaugeComp;
            JCLinearGauge          gauge;

            for (int i = 0; i < gaugeSize; i++)
               {
                  gaugeComp = (JCLinearGaugeComponent)gauges.elementAt(i);
                  if (gaugeComp != null)
                     {
                        gauge = (JCLinearGauge) gaugeComp.baseGauge;

                        setGaugeScaleOrientationFromState(gauge);
                        setGaugeScaleColorFromState(gauge);
                        setGaugeNeedleStyleFromState(gauge);
                        setGaugeNeedleColorFromState(gauge);
                        setGaugeNeedleLengthFromState(gauge);
                        setGaugeNeedleWidthFromState(gauge);
                        setGaugeTickTypeFromState(gauge);
                        setGaugeTickColorFromState(gauge);
                        setGaugeTickVisibleFromState(gauge);
                        setGaugeTickLabelOrientationFromState(gauge);
                        setGaugeTickLabelColorFromState(gauge);
                        setGaugeTickLabelFontFromState(gauge);
                        setGaugeFooterFontFromState(gauge);
                        setGaugeFooterVisibleFromState(gauge);
                     }
               }
         }

      fun.exit();
   }


   /**
    * Overrides the superclass method.  Registers the
    * gauge property listener with the state.
    */
   public void registerComponentListeners()
   {
      Function fun;
      PropertySet attrState = null;
      fun = unit.entry(entryOf.Public, "registerComponentListeners()" );

      // Register listener with this PBasedModel
      state = (PBasedModel)getState();
      if (state != null)
         {
            linearGaugeListener = new LinearGaugePropertyListener();
            ((PBasedModel)state ).addPBasedListener( linearGaugeListener );
         }

      // This adapter's listener is added before the superclass registers its own listeners.
      super.registerComponentListeners();

      fun.exit();
   }


   /**
    * Overrides the superclass method.  See
    * superclass for comments.
    */
   public void deregisterComponentListeners()
   {
      Function fun;
      PropertySet attrState = null;
      fun = unit.entry(entryOf.Public, "deregisterComponentListeners()" );

      // The state is re-read so removal targets the model currently held; a listener that was
      // never created is skipped.
      state = (PBasedModel)getState();
      if (state != null && linearGaugeListener != null)
         {
            ( (PBasedModel)state).removePBasedListener(
               linearGaugeListener );
         }

      // The superclass deregisters its own listeners after this adapter's listener is removed.
      super.deregisterComponentListeners();

      fun.exit();
   }


   /**
    * Gets the current needle style, draws it to screen
    * or off-screen buffer.
    */
   public boolean setGaugeNeedleStyleFromState()
   {
      // Returns true when at least one non-null gauge component exists; the per-gauge result is
      // discarded, so a false from a single gauge does not change the return value.
      boolean ok = false;

      if (gauges != null)
         {
            int ct = gauges.size();
            JCLinearGaugeComponent gaugeComp;
            for (int i = 0; i < ct; i++)
               {
                  gaugeComp = (JCLinearGaugeComponent)gauges.elementAt(i);
                  if (gaugeComp != null)
                     {
                        setGaugeNeedleStyleFromState((JCLinearGauge) gaugeComp.baseGauge);
                        ok = true;
                     }
               }
         }

      return ok;
   }


   /**
    * Gets the current needle style, draws it to screen
    * or off-screen buffer.
    */
   public boolean setGaugeNeedleStyleFromState(JCLinearGauge gauge)
   {
      Function fun;
      boolean ok = true;
      PropertySet attrState = null;
      fun = unit.entry(entryOf.Public, "setGaugeNeedleStyleFromState(JCLinearGauge)" );

      // The state is re-read on each call; a null gauge returns false at once, and a null state
      // makes the method return false.
      state = (PBasedModel)getState();
      if (gauge == null)
         return fun.exitFunction(false);
      else if (state != null)
         {

            // "KFWz001200" is passed as the fallback, the same key registerAdapterType stores
            // under -4406 in the default state.
            String needleStyle = (String) state.getProperty("-4406", "KFWz001200");
                               // Tracing only; the bundle lookup is skipped when bundle or the
                               // style key is null.
                               if (fun.isTracing(classOf.Detail))
                                  {
                                     fun.print("needle style: " + needleStyle);
                                     if (bundle != null && needleStyle != null)
                                        fun.print("needle style string: " +
                                                  bundle.getString(needleStyle));
                                  }
                               String translatedNeedleStyle = null;

                               if (needleStyle != null)
                                  {
                                     // mapStringToNeedleStyle turns the style key into a
                                     // JCIndicatorStyle; a null result leaves the needles
                                     // unchanged while ok stays true.
                                     JCIndicatorStyle style = mapStringToNeedleStyle( needleStyle );

                                     if (style != null) {
                                        Vector needles = gauge.getNeedles();
                                        if( needles != null ){

                                           int ct = needles.size();
                                           Object o = null;
                                           for( int i = 0; i < ct; i++ ) {
                                             o= needles.elementAt(i);
                                             // Only JCLinearNeedle instances are restyled; any
                                             // other object in the needle list is left alone.
                                             if( o instanceof JCLinearNeedle )
                                                 ((JCLinearNeedle)o).setNeedleStyle( style );
                                          }

                                        } // end if
                                     } // end if
                                  } // end if
                               else // need to handle failure
                                  ok = false;
         } // end else
      else
         ok = false;

      // ok is false only for a null state or a null style key; no-needle and unknown-style cases
      // still return true.
      return fun.exitFunction(ok);
   } // setGaugeNeedleStyleFromState(JCLinearGauge)


   /**
    * Gets the current needle color, draws it to screen
    * or off-screen buffer.
    */
   public boolean setGaugeNeedleColorFromState()
   {
      // Fans out to each non-null gauge component; returns true if at least one existed, whatever
      // each per-gauge call returned.
      boolean ok = false;

      if (gauges != null)
         {
            int ct = gauges.size();
            JCLinearGaugeComponent gaugeComp;
            for (int i = 0; i < ct; i++)
               {
                  gaugeComp = (JCLinearGaugeComponent)gauges.elementAt(i);
                  if (gaugeComp != null)
                     {
                        setGaugeNeedleColorFromState((JCLinearGauge) gaugeComp.baseGauge);
                        ok = true;
                     }
               }
         }

      return ok;
   }


   /**
    * Gets the current needle color, draws it to screen
    * or off-screen buffer.
    */
   public boolean setGaugeNeedleColorFromState(JCLinearGauge gauge)
   {
      Function fun;
      boolean ok = true;
      PropertySet attrState = null;
      fun = unit.entry(entryOf.Public, "setGaugeNeedleColorFromState(JCLinearGauge)" );

      // Null gauge returns false immediately; a null state leads to false at the end.
      state = (PBasedModel)getState();
      if (gauge == null)
         return fun.exitFunction(false);
      else if (state != null)
         {
                               // Only the presence of -4459 matters here, not its value: present
                               // (even Boolean.FALSE) selects DEF_GAUGE_NEEDLE_COLOR_STR as
                               // fallback, absent selects DEF_621_GAUGE_NEEDLE_COLOR_STR.
                               Boolean useDefaultColorBoolean = (Boolean) state.getProperty("-4459");
                               String defColor = null;
                               if (useDefaultColorBoolean != null)
                                  defColor = DEF_GAUGE_NEEDLE_COLOR_STR;
                               else
                                  defColor = DEF_621_GAUGE_NEEDLE_COLOR_STR;
                               // -4409, when present, overrides the fallback; registerAdapterType
                               // sets it to DEF_GAUGE_NEEDLE_COLOR_STR by default.
                               String color = (String) state.getProperty("-4409", defColor);
                               if (fun.isTracing(classOf.Detail))
                                  fun.print("needle useDefault:" + useDefaultColorBoolean + ", color: " + color);
                               Color needleColor = null;
                               if (color != null)
                                  {
                                     Vector needles = gauge.getNeedles();
                                     if (needles != null)
                                        {
                                           int ct = needles.size();
                                           // Parsed once and shared by all needles; every element
                                           // is cast to JCLinearNeedle, unlike the style setter
                                           // which checks the type first.
                                           needleColor = Colors.parseColor(color);
                                           for (int i = 0; i < ct; i++)
                                              {
                                                 ((JCLinearNeedle)needles.elementAt(i)).setForeground(needleColor);
                                              }
                                        } // end if
                                  } // end if
                               else // need to handle failure
                                  ok = false;
         } // end else
      else
         ok = false;

      // Returns false only when the state or color string is null; a gauge without needles still
      // returns true.
      return fun.exitFunction(ok);
   } // setGaugeNeedleColorFromState(JCLinearGauge)


   /**
    * Gets the current needle length from state, and
    * applies it to the current needle.  Redraws
    * the gauge.
    */
   public boolean setGaugeNeedleLengthFromState()
   {
      // Fans out to each non-null gauge component; true means at least one was found, not that
      // every length was applied.
      boolean ok = false;

      if (gauges != null)
         {
            int ct = gauges.size();
            JCLinearGaugeComponent gaugeComp;
            for (int i = 0; i < ct; i++)
               {
                  gaugeComp = (JCLinearGaugeComponent)gauges.elementAt(i);
                  if (gaugeComp != null)
                     {
                        setGaugeNeedleLengthFromState((JCLinearGauge) gaugeComp.baseGauge);
                        ok = true;
                     }
               }
         }

      return ok;
   }


   /**
    * Gets the current needle length from state, and
    * applies it to the current needle.  Redraws
    * the gauge.
    */
   public boolean setGaugeNeedleLengthFromState(JCLinearGauge gauge)
   {
      Function fun;
      boolean ok = true;
      PropertySet attrState = null;
      fun = unit.entry(entryOf.Public, "setGaugeNeedleLengthFromState(JCLinearGauge)" );

      // Null gauge returns false at once; a null state gives false at the end.
      state = (PBasedModel)getState();
      if (gauge == null)
         return fun.exitFunction(false);
      else if (state != null)
         {
                             // A missing -4407 falls back to 0.65, the same value
                             // registerAdapterType stores as default. Example: with no -4407 the
                             // needles are still set to 0.65, but the method returns false.
                             Double val = (Double) state.getProperty("-4407");
                             double lengthLabel = 0.65;
                             if (val != null)
                                {
                                   lengthLabel = val.doubleValue();
                                   if (fun.isTracing(classOf.Detail))
                                      fun.print("needle length: " + lengthLabel);
                                }
                             else // need to handle failure
                                {
                                   if (fun.isTracing(classOf.Detail))
                                      fun.print("use default needle length: " + lengthLabel);
                                   ok = false;
                                }

                             // A null needle list also yields false, since no length could be
                             // applied.
                             Vector needles = gauge.getNeedles();
                             if (needles != null)
                                {
                                   int ct = needles.size();
                                   for (int i = 0; i < ct; i++)
                                      {
                                         ((JCLinearNeedle)needles.elementAt(i)).setLength(lengthLabel);
                                      }
                                }
                             else
                                {
                                   if (fun.isTracing(classOf.Detail))
                                      fun.print("No needle in the gauge.");
                                   ok = false;
                                }
         } // end else
      else
         ok = false;

      // ok reports whether a stored length was found and applied to a needle list.
      return fun.exitFunction(ok);
   } // setGaugeNeedleLengthFromState(JCLinearGauge)


   /**
    * Gets the current needle width from state, and
    * applies it to the current needle.  Redraws
    * the gauge.
    */
   public boolean setGaugeNeedleWidthFromState()
   {
      // Fans out to each non-null gauge component; returns true if any existed, ignoring each
      // per-gauge result.
      boolean ok = false;

      if (gauges != null)
         {
            int ct = gauges.size();
            JCLinearGaugeComponent gaugeComp;
            for (int i = 0; i < ct; i++)
               {
                  gaugeComp = (JCLinearGaugeComponent)gauges.elementAt(i);
                  if (gaugeComp != null)
                     {
                        setGaugeNeedleWidthFromState((JCLinearGauge) gaugeComp.baseGauge);
                        ok = true;
                     }
               }
         }

      return ok;
   }

   /**
    * Gets the current needle width from state, and
    * applies it to the current needle.  Redraws
    * the gauge.
    */
   public boolean setGaugeNeedleWidthFromState(JCLinearGauge gauge)
   {
      Function fun;
      boolean ok = true;
      PropertySet attrState = null;
      fun = unit.entry(entryOf.Public, "setGaugeNeedleWidthFromState(JCLinearGauge)" );

      // Null gauge returns false immediately; a null state gives false at the end.
      state = (PBasedModel)getState();
      if (gauge == null)
         return fun.exitFunction(false);
      else if (state != null)
         {
                             // A missing -4408 falls back to 12, matching the default in
                             // registerAdapterType; the fallback width is still applied, yet the
                             // method returns false.
                             Integer val = (Integer) state.getProperty("-4408");
                             int width = 12;
                             if (val != null)
                                {
                                   width = val.intValue();
                                   if (fun.isTracing(classOf.Detail))
                                      fun.print("needle width: " + width);
                                }
                             else // need to handle failure
                                {
                                   width = 12;
                                   if (fun.isTracing(classOf.Detail))
                                      fun.print("use default needle width: " + width);
                                   ok = false;
                                }

                             // A null needle list sets ok to false; an empty list applies nothing
                             // but keeps ok unchanged.
                             Vector needles = gauge.getNeedles();
                             if (needles != null)
                                {
                                   int ct = needles.size();
                                   for (int i = 0; i < ct; i++)
                                      {
                                         ((JCLinearNeedle)needles.elementAt(i)).setNeedleWidth(width);
                                      }
                                }
                             else
                                {
                                   if (fun.isTracing(classOf.Detail))
                                      fun.print("No needle in the gauge.");
                                   ok = false;
                                }
         } // end else
      else
         ok = false;

      // ok is true only when a stored width was found and the gauge had a needle list.
      return fun.exitFunction(ok);
   } // setGaugeNeedleWidthFromState(JCLinearGauge)


   /**
    * Gets the orientation for the scale and
    * displays it in the chart.
    */
   public boolean setGaugeScaleOrientationFromState()
   {
      // Fans out to each non-null gauge component; returns true if any existed, discarding
      // per-gauge results.
      boolean ok = false;

      if (gauges != null)
         {
            int ct = gauges.size();
            JCLinearGaugeComponent gaugeComp;
            for (int i = 0; i < ct; i++)
               {
                  gaugeComp = (JCLinearGaugeComponent)gauges.elementAt(i);
                  if (gaugeComp != null)
                     {
                        setGaugeScaleOrientationFromState((JCLinearGauge) gaugeComp.baseGauge);
                        ok = true;
                     }
               }
         }

      return ok;
   }


   /**
    * Gets the orientation for the scale and
    * displays it in the chart.
    */
   public boolean setGaugeScaleOrientationFromState(JCLinearGauge gauge)
   {
      Function fun;
      boolean ok = true;
      PropertySet attrState = null;
      fun = unit.entry(entryOf.Public, "setGaugeScaleOrientationFromState(JCLinearGauge)" );

      // Null gauge returns false at once; a null state gives false at the end.
      state = (PBasedModel)getState();
      if (gauge == null)
         return fun.exitFunction(false);
      else if (state != null)
         {
                    // "KFWz001309" is the fallback, the same key registerAdapterType stores under
                    // -4402 as its default.
                    String scaleOrientString = (String) state.getProperty("-4402", "KFWz001309");
                               if (fun.isTracing(classOf.Detail))
                                  {
                                     fun.print("scale orientation: " + scaleOrientString);
                                     if (bundle != null && scaleOrientString != null)
                                        fun.print("scale orientation string: " +
                                                  bundle.getString(scaleOrientString));
                                  }
                               JCLinearScale.Orientation scaleOrientation = null;
                               if (scaleOrientString != null)
                                  {
                                     // Only two keys map to an orientation: "KFWz001309" to
                                     // HORIZONTAL and "KFWz001310" to VERTICAL; any other key
                                     // leaves the scale unchanged and the method still returns
                                     // true.
                                     if (scaleOrientString.equals("KFWz001309"))
                                        scaleOrientation = JCLinearScale.Orientation.HORIZONTAL;
                                     else if (scaleOrientString.equals("KFWz001310"))
                                        scaleOrientation = JCLinearScale.Orientation.VERTICAL;

                                     if (scaleOrientation != null)
                                        {
                                           // The scale is changed in place; no setScale call
                                           // follows, unlike the color and tick setters.
                                           JCLinearScale scale = (JCLinearScale)gauge.getScale();
                                           scale.setOrientation(scaleOrientation);

                                           // reapply the label generators so the tick labels are redrawn
                                           Vector ticks = scale.getTicks();
                                           if (ticks != null)
                                          for( int ix = 0; ix < ticks.size(); ix++ ){
                                                // Each tick gets back its own label generator and is
                                                // redrawn, so its labels are laid out again for the
                                                // new orientation.
                                                JCLinearTick t = (JCLinearTick)ticks.elementAt( ix );
                                                            JCGaugeLabelGenerator labelGenerator = (JCGaugeLabelGenerator) t.getLabelGenerator();
                                                            t.setLabelGenerator(labelGenerator);
                                                            t.redraw();
                                         } // end for ix
                                        } // end if
                                  } // end if
                               else // need to handle failure
                                  ok = false;
         }  // end else
      else
         ok = false;

      // false only for a null state or a null orientation key.
      return fun.exitFunction(ok);
   } // setGaugeScaleOrientationFromState(JCLinearGauge)


   /**
    * Gets the scale color from the state and
    * displays it on the chart.
    */
   public boolean setGaugeScaleColorFromState()
   {
      // Fans out to each non-null gauge component; returns true if any existed, ignoring whether
      // each scale color was applied.
      boolean ok = false;

      if (gauges != null)
         {
            int ct = gauges.size();
            JCLinearGaugeComponent gaugeComp;
            for (int i = 0; i < ct; i++)
               {
                  gaugeComp = (JCLinearGaugeComponent)gauges.elementAt(i);
                  if (gaugeComp != null)
                     {
                        setGaugeScaleColorFromState((JCLinearGauge) gaugeComp.baseGauge);
                        ok = true;
                     }
               }
         }

      return ok;
   }

    /**
     * Instantiate a gauge's JCAbstractRange object from the sub range
     * properties.
     *
     * @param currProps properties describing the sub range
     * @param parentComp the gauge component the range belongs to
     * @return the newly-built JCAbstractRange object, or null if it
     * could not be built
     * @see GaugeAdapter#createSubRange
     * @see JCAbstractRange
     */
   public JCAbstractRange createSubRange (MutablePBased currProps, GaugeComponent parentComp)
   {
      // Builds a JCLinearRange from five properties of currProps: color -4453, from and to
      // percentages -4457 and -4458, and from and to values -4455 and -4456 held as strings. Any
      // failure, such as a missing property, a non-numeric value string or a wrong property type,
      // is caught and the method returns null.
      JCAbstractRange range = null;
      Function fun = unit.entry( entryOf.Public, "createSubRange (MutablePBased, GaugeComponent) " );

      try
      {
        String      gaugeSubRangeColor = (String)currProps.getProperty("-4453");
        Integer     subRangeFromPercent = (Integer)currProps.getProperty("-4457");
        Integer     subRangeToPercent = (Integer)currProps.getProperty("-4458");
        String      subRangeFromValueStr = (String)currProps.getProperty("-4455");
        String      subRangeToValueStr = (String)currProps.getProperty("-4456");

        // new Double(String) throws NullPointerException for a null string and
        // NumberFormatException for text that is not a number; both land in the catch below.
        Double      subRangeFromValue = new Double(subRangeFromValueStr);
        Double      subRangeToValue = new Double(subRangeToValueStr);

        // Percentages are divided by 100 into fractions, e.g. from 20 and to 80 become 0.2 and
        // 0.8, while the parsed values, e.g. "50.0", mark the range in scale units.
        range = new JCLinearRange(Colors.parseColor(gaugeSubRangeColor),
                                  parentComp.getLinearScale(),
                                  subRangeFromPercent.doubleValue()/100,
                                  subRangeToPercent.doubleValue()/100,
                                  subRangeFromValue,
                                  subRangeToValue);
       }
       catch ( Exception ex )
       {
          // Printed without the isTracing check the other methods use before fun.print.
          fun.print("Could not create sub range for " + "gauge component " +
                    parentComp);
       }

       // Returns the built range, or null when construction failed.
       return ((JCAbstractRange)fun.exitFunction(range));
    }


   /**
    * Gets the scale color from the state and
    * displays it on the chart.
    */
   public boolean setGaugeScaleColorFromState(JCLinearGauge gauge)
   {
      Function fun;
      PropertySet attrState = null;
      fun = unit.entry(entryOf.Public, "setGaugeScaleColorFromState(JCLinearGauge)" );

      boolean ok = true;

      // Null gauge returns false at once; a null state gives false at the end.
      state = (PBasedModel)getState();
      if (gauge == null)
         return fun.exitFunction(false);
      else if (state != null)
         {
            // As with the needle color, presence of -4459 picks DEF_GAUGE_SCALE_COLOR_STR as
            // fallback and absence picks DEF_621_GAUGE_SCALE_COLOR_STR.
            Boolean useDefaultColorBoolean = (Boolean) state.getProperty("-4459");
                               String defColor = null;
                               if (useDefaultColorBoolean != null)
                                  defColor = DEF_GAUGE_SCALE_COLOR_STR;
                               else
                                  defColor = DEF_621_GAUGE_SCALE_COLOR_STR;
                               // -4401 overrides the fallback; registerAdapterType stores
                               // DEF_GAUGE_SCALE_COLOR_STR there by default.
                               String scaleColorStr = (String) state.getProperty("-4401",
defColor);
                               if (fun.isTracing(classOf.Detail))
                                  fun.print("scale useDefault:" + useDefaultColorBoolean + ", color: " + scaleColorStr);
                               // From here a missing -4459 counts as FALSE, so the color branch
                               // below is taken.
                               if (useDefaultColorBoolean == null)
                                  useDefaultColorBoolean = Boolean.FALSE;

                               JCScale scale = gauge.getScale();
                               // A scale that is not a JCLinearScale is left untouched and the
                               // method returns true.
                               if (scale instanceof JCLinearScale)
                                   {
                                       JCLinearScale linearScale = (JCLinearScale)scale;
                                      // Opaque is the inverse of the flag. Example: the registered
                                      // default TRUE makes the scale transparent and only
                                      // repaints, ignoring the color string; FALSE or absent makes
                                      // it opaque and paints it with the parsed color.
                                      linearScale.setOpaque(!useDefaultColorBoolean.booleanValue());
                                       if (useDefaultColorBoolean.booleanValue() == true)
                                        {
                                            repaintComponent();
                                        }
                                   else
                                       { if (scaleColorStr != null)
                                        {
                                             // The color applies only on the opaque path; setScale
                                             // then re-applies the changed scale to the gauge.
                                             linearScale.setForeground(Colors.parseColor(scaleColorStr));
                                                  gauge.setScale(linearScale);
                                        }
                                   else // need to handle failure
                                   {
                                      ok = false;
                                   }
                                   } // end else

                                  }
         } // end else
      else
         ok = false;

      // false only when the state is null or, on the opaque path, the color string is null.
      return fun.exitFunction(ok);
   }


   /**
    * Gets tick info from the state and sets the
    * tick marks on the scale.
    */
   public boolean setGaugeTickMarksFromState()
   {
      // Fans out to each non-null gauge component; returns true if any existed, ignoring per-gauge
      // results.
      boolean ok = false;

      if (gauges != null)
         {
            int ct = gauges.size();
            JCLinearGaugeComponent gaugeComp;
            for (int i = 0; i < ct; i++)
               {
                  gaugeComp = (JCLinearGaugeComponent)gauges.elementAt(i);
                  if (gaugeComp != null)
                     {
                        setGaugeTickMarksFromState((JCLinearGauge) gaugeComp.baseGauge);
                        ok = true;
                     }
               }
         }

      return ok;
   }


   /**
    * Gets tick info from the state and sets the
    * tick marks on the scale.
    */
   public boolean setGaugeTickMarksFromState(JCLinearGauge gauge)
   {
      Function fun;
      PropertySet attrState = null;
      fun = unit.entry(entryOf.Public, "setGaugeTickMarksFromState(JCLinearGauge)" );

      boolean ok = true;

      // Null gauge returns false at once; a null state gives false at the end.
      state = (PBasedModel)getState();
      if (gauge == null)
         return fun.exitFunction(false);
      else if (state != null)
         {
                             // A null -4411 list leaves the scale as it is and the method returns
                             // true.
                             Vector tickMarkList = (Vector) state.getProperty("-4411");
                               if (tickMarkList != null)
                                 {
                            JCLinearScale scale = (JCLinearScale)gauge.getScale();
                            // ticks.size() is read without a null check, unlike the later tick
                            // setters.
                            Vector ticks = scale.getTicks();
                            int countTK = 0;
                            int ix = 0;
                            int ni = ticks.size();
                            // The live list shrinks with each removeTick, so it is walked from
                            // its end.
                            for (ix = ni - 1; ix >= 0; ix--)
                               {
                                  JCTick old = (JCTick)ticks.elementAt(ix);
                                  scale.removeTick(old);
                               }
           // For each mark, ticks are added only for value entries whose name equals the gauge
           // header text. Example: a gauge whose header reads "Load" gets a tick only from an
           // entry named "Load", so each gauge shows the values belonging to its own attribute.
           for (ix = 0, countTK = tickMarkList.size(); ix < countTK; ix++)
                                {
                                   // get tick Mark
                                   GaugeTickMark currTickMark =
(GaugeTickMark)tickMarkList.elementAt(ix);
                                   Vector thisTick = currTickMark.getTickMarkValues();
                                   // A gauge with no header, or a mark with no values, contributes
                                   // no tick for that mark.
                                   JLabel header = (JLabel) gauge.getHeader();
                                   if (thisTick != null && header != null)
                                      {
                                         int numTicks = thisTick.size();
                                         String headerText = header.getText();
                                         for (int jy = 0; jy < numTicks; jy++)
                                            {
                                               GaugeTickMarkValues tickValues = (GaugeTickMarkValues)thisTick.elementAt(jy);
                                               if (headerText.equals(tickValues.getName()))
                                                  {
                                                     // Unlike the refresh path, ticks built here have
                                                     // length 14, draw majors, take label visibility from
                                                     // the mark, and take color, type and label color
                                                     // from the mark's strings, with the default label
                                                     // font.
                                                     JCLinearTick newtk = new JCLinearTick( scale,
                                     false, tickValues.getStartValue(), tickValues.getStopValue(),
                                     tickValues.getIncrementValue(), true, tickValues.getPrecisionValue(),
                                     14.0, currTickMark.getShowLabel(), true, 0.75, 0.85, 1.0,
                                                                                                                                  Colors.parseColor(currTickMark.getColor()),
mapStringToTickType (currTickMark.getType()),
                                                                                                                                  ChartConstants.DEF_GAUGE_TICK_LABEL_FONT,
                                                                                                                                  Colors.parseColor(currTickMark.getLabelColor()));
                                                     // Appended at the end, so tick order follows mark
                                                     // order and, within a mark, the order of matching
                                                     // entries.
                                                     scale.addTick(newtk);
                                                  }
                                            }
                                      }
                                }
                                   // set the tick
                                   gauge.setScale(scale);
                                 }
         } // end else
      else
         {
              ok = false;
       }

      // Returns false only for a null state; an empty mark list still clears every tick and
      // returns true.
      return fun.exitFunction(ok);
   } // end setGaugeTickMarksFromState(JCLinearGauge)


   /**
    * Get tick type from the state.
    */
   public boolean setGaugeTickTypeFromState()
   {
      // Fans out to each non-null gauge component; returns true if any existed, ignoring each
      // per-gauge result.
      boolean ok = false;

      if (gauges != null)
         {
            int ct = gauges.size();
            JCLinearGaugeComponent gaugeComp;
            for (int i = 0; i < ct; i++)
               {
                  gaugeComp = (JCLinearGaugeComponent)gauges.elementAt(i);
                  if (gaugeComp != null)
                     {
                        setGaugeTickTypeFromState((JCLinearGauge) gaugeComp.baseGauge);
                        ok = true;
                     }
               }
         }

      return ok;
   }


   /**
    * Get tick type from the state.
    */
   public boolean setGaugeTickTypeFromState(JCLinearGauge gauge)
   {
      Function fun;
      PropertySet attrState = null;
      fun = unit.entry(entryOf.Public, "setGaugeTickTypeFromState(JCLinearGauge)" );

      boolean ok = true;

      // Null gauge returns false immediately; a null state gives false at the end.
      state = (PBasedModel)getState();
      if (gauge == null)
         return fun.exitFunction(false);
      else if (state != null)
         {
                              // "KFWz001402" is the fallback, the same type key used for the major
                              // tick mark and stored under -4414 by registerAdapterType.
                              String tickTypeString = (String) state.getProperty("-4414",
"KFWz001402");
                               if (fun.isTracing(classOf.Detail))
                                  fun.print("tick type: " + tickTypeString);
                               if (tickTypeString != null)
                                  {
                                         JCLinearScale scale = (JCLinearScale)gauge.getScale();
                                         JCLinearTick  tick = null;
                                         // Ticks here come from the gauge rather than from its
                                         // scale, and every tick gets the same style whatever mark
                                         // it belongs to.
                                         Vector ticks = gauge.getTicks();
                                       int numberOfTicks = ticks.size();
                                      for (int ix = 0; ix < numberOfTicks; ix++)
                                         {
                                                                tick = (JCLinearTick) ticks.elementAt (ix);
                                            // The key is mapped again for each tick; the result
                                            // does not change between ticks.
                                            tick.setTickStyle(mapStringToTickType( tickTypeString ));
                                      }
                              } // end if tickTypeString != null
                 else // need to handle failure
                                  ok = false;
         } // end else
      else
         ok = false;

      // false only for a null state or a null type key.
      return fun.exitFunction(ok);
   } // end setGaugeTickTypeFromState(JCLinearGauge)


   /**
    * Gets tick color from state and applies it.
    */
   public boolean setGaugeTickColorFromState()
   {
      // Fans out to each non-null gauge component; returns true if any existed, ignoring per-gauge
      // results.
      boolean ok = false;

      if (gauges != null)
         {
            int ct = gauges.size();
            JCLinearGaugeComponent gaugeComp;
            for (int i = 0; i < ct; i++)
               {
                  gaugeComp = (JCLinearGaugeComponent)gauges.elementAt(i);
                  if (gaugeComp != null)
                     {
                        setGaugeTickColorFromState((JCLinearGauge) gaugeComp.baseGauge);
                        ok = true;
                     }
               }
         }

      return ok;
   }


   /**
    * Gets tick color from state and applies it.
    */
   public boolean setGaugeTickColorFromState(JCLinearGauge gauge)
   {
      Function fun;
      PropertySet attrState = null;
      fun = unit.entry(entryOf.Public, "setGaugeTickColorFromState(JCLinearGauge)" );

      boolean ok = true;

      // Null gauge returns false at once; a null state gives false at the end.
      state = (PBasedModel)getState();
      if (gauge == null)
         return fun.exitFunction(false);
      else if (state != null)
         {
                                 // Colors come from each GaugeTickMark in the -4411 list through
                                 // getColor(), so the listener's call for -4415 takes effect
                                 // through the marks' stored colors.
                                 Vector tickMarkList = (Vector) state.getProperty("-4411");
                                 if (tickMarkList != null)
                                    {
                                       int ix = 0;
                                       int ni = tickMarkList.size();

                                                                                  Vector ticks =  ((JCLinearScale)gauge.getScale()).getTicks();

                                       if (ticks != null)
                                          {
                                                 int tnum = ticks.size();
                                                 // Colors are applied only when tick and mark counts
                                                 // match, so tick ix pairs with mark ix; on a
                                                 // mismatch nothing changes and the method still
                                                 // returns true.
                                                 if (tnum == ni)
                                                    {
                                          for (ix = 0; ix < ni; ix++)
                                       {
                                                JCLinearTick tick = (JCLinearTick)ticks.elementAt(ix);
                                                              GaugeTickMark currTickMark =  (GaugeTickMark)tickMarkList.elementAt(ix);
                                                      String color = currTickMark.getColor();
                                                      if (fun.isTracing(classOf.Detail))
                                                         fun.print("tick color[" + ix + "]: " + color);


                                                 // Each mark's color string is parsed separately, so
                                                 // marks can carry different tick colors.
                                                 tick.setTickColor(Colors.parseColor(color));
                                                 color = null;
                                           }
                                                    }
                                       }
                           } // end if tickMarkList != null
          } // end else
      else
         ok = false;

      // Returns false only for a null state; a missing list or a count mismatch still returns
      // true.
      return fun.exitFunction(ok);
   } // end setGaugeTickColorFromState(JCLinearGauge)


   /**
    * Sets label orientation on all marks.
    */
   public boolean setGaugeTickLabelOrientationFromState()
   {
      // Fans out to each non-null gauge component; returns true if any existed, ignoring per-gauge
      // results.
      boolean ok = false;

      if (gauges != null)
         {
            int ct = gauges.size();
            JCLinearGaugeComponent gaugeComp;
            for (int i = 0; i < ct; i++)
               {
                  gaugeComp = (JCLinearGaugeComponent)gauges.elementAt(i);
                  if (gaugeComp != null)
                     {
                        setGaugeTickLabelOrientationFromState((JCLinearGauge) gaugeComp.baseGauge);
                        ok = true;
                     }
               }
         }

      return ok;
   }


   /**
    * Sets label orientation on all marks.
    */
   public boolean setGaugeTickLabelOrientationFromState(JCLinearGauge gauge)
   {
      Function fun;
      PropertySet attrState = null;
      fun = unit.entry(entryOf.Public, "setGaugeTickLabelOrientationFromState(JCLinearGauge)" );

      boolean ok = true;

      // Null gauge returns false immediately; a null state gives false at the end.
      state = (PBasedModel)getState();
      if (gauge == null)
         return fun.exitFunction(false);
      else if (state != null)
         {
                               Vector tickMarkList = (Vector) state.getProperty("-4411");
                               String selectedMark = (String) state.getProperty("-4410");
                                                             // "KFWz001414" is the fallback, the same key
                                                             // registerAdapterType stores under -4417.
                                                             String orientationString = (String) state.getProperty("-4417", "KFWz001414");
                               if (fun.isTracing(classOf.Detail))
                                  fun.print("tick label orientation: " + orientationString);
                               if (orientationString != null)
                                  {
                                     JCLinearScale scale = (JCLinearScale)gauge.getScale();
                                     JCLinearTick  tick = null;
                                     Vector ticks = scale.getTicks();
                                     int numberOfTicks = 0;
                                     int numberOfMarks = 0;
                                     if (tickMarkList != null)
                                        numberOfMarks = tickMarkList.size();
                                     if (ticks != null)
                                        numberOfTicks = ticks.size();
                                     // Null lists count as zero, so with both null the loop body
                                     // is skipped; with different counts nothing changes and ok
                                     // stays true.
                                     if (numberOfMarks == numberOfTicks)
                                        {
                                           for (int ix = 0; ix < numberOfMarks; ix++)
                                            {
                                                          tick = (JCLinearTick)ticks.elementAt(ix);
                                             if (tick != null)
                                                {
                                                 JCGaugeLabelGenerator generator = (JCGaugeLabelGenerator) tick.getLabelGenerator();
                                                 if (generator != null)
                                                    {
                                                       // The generator receives the bundle text for the
                                                       // key, not the key itself, and the tick is redrawn
                                                       // so the new orientation shows.
                                                       generator.setLabelOrientation(bundle.getString( orientationString ));
                                                       tick.setLabelGenerator(generator);
                                                       tick.redraw();
                                                    }
                                                } // end if tick != null
                                     } // end for ix
                        } // end if numberOfTicks == numberOfMarks
      }
                               else // need to handle failure
                                  ok = false;
         } // end else
      else
         ok = false;

      // false only for a null state or a null orientation key.
      return fun.exitFunction(ok);
   } // setGaugeTickLabelOrientationFromState(JCLinearGauge)


   /**
    * Gets label color from state and applies it.
    */
   public boolean setGaugeTickLabelColorFromState()
   {
      // Fans out to each non-null gauge component; returns true if any existed, ignoring per-gauge
      // results.
      boolean ok = false;

      if (gauges != null)
         {
            int ct = gauges.size();
            JCLinearGaugeComponent gaugeComp;
            for (int i = 0; i < ct; i++)
               {
                  gaugeComp = (JCLinearGaugeComponent)gauges.elementAt(i);
                  if (gaugeComp != null)
                     {
                        setGaugeTickLabelColorFromState((JCLinearGauge) gaugeComp.baseGauge);
                        ok = true;
                     }
               }
         }

      return ok;
   }


   /**
    * Gets label color from state and applies it.
    */
   public boolean setGaugeTickLabelColorFromState(JCLinearGauge gauge)
   {
      Function fun;
      PropertySet attrState = null;
      fun = unit.entry(entryOf.Public, "setGaugeTickLabelColorFromState(JCLinearGauge)" );

      boolean ok = true;

      // Null gauge returns false at once; a null state gives false at the end.
      state = (PBasedModel)getState();
      if (gauge == null)
         return fun.exitFunction(false);
      else if (state != null)
         {
                          Vector tickMarkList = (Vector) state.getProperty("-4411");
                          String selectedMark = (String) state.getProperty("-4410");
                                               // Presence of -4459 picks
                                               // DEF_GAUGE_TICK_LABEL_COLOR_STR as fallback,
                                               // absence picks DEF_621_GAUGE_TICK_LABEL_COLOR_STR.
                                               Boolean useDefaultColorBoolean = (Boolean) state.getProperty("-4459");
                          String defColor = null;
                          if (useDefaultColorBoolean != null)
                             defColor = ChartConstants.DEF_GAUGE_TICK_LABEL_COLOR_STR;
                          else
                             defColor = ChartConstants.DEF_621_GAUGE_TICK_LABEL_COLOR_STR;
                          // -4418 overrides the fallback; this value reaches a tick only when its
                          // mark has no label color of its own.
                          String color = (String) state.getProperty("-4418",
						   defColor);
                          if (color != null)
                             {
                                JCLinearScale scale = (JCLinearScale)gauge.getScale();
                                JCLinearTick  tick  = null;
                                Vector ticks = scale.getTicks();
                                int numberOfTicks = 0;
                                int numberOfMarks = 0;
                                if (tickMarkList != null)
                                   numberOfMarks = tickMarkList.size();
                                if (ticks != null)
                                   numberOfTicks = ticks.size();
                                // Label colors change only when mark and tick counts match,
                                // keeping mark ix paired with tick ix.
                                if (numberOfMarks == numberOfTicks)
                                   {
                                      for (int ix = 0; ix < numberOfMarks; ix++)
                                       {
                                         GaugeTickMark currentMark = (GaugeTickMark)tickMarkList.elementAt(ix);
                                         if (currentMark != null)
                                            {
                                                                      // A mark's own label color wins; the state color is
                                                                      // used only when the mark's is null. Example: a mark
                                                                      // holding its own color keeps it even after -4418
                                                                      // changes.
                                                                      String currentColor = currentMark.getLabelColor();
                                             if (currentColor == null)
                                                {
                                                   currentColor = color;
                                                   if (fun.isTracing(classOf.Detail))
                                                      {
                                                         fun.print("Tick mark does not have label color info; " +
                                                                   "use state tick label color: " + color);
                                                      }
                                                }
                                             else if (fun.isTracing(classOf.Detail))
                                                fun.print("tick label useDefault:" + useDefaultColorBoolean + ", color: " + currentColor);
                                               tick = (JCLinearTick)ticks.elementAt(ix);
                                            if (tick != null)
                                               {
                                                    JCGaugeLabelGenerator generator = (JCGaugeLabelGenerator) tick.getLabelGenerator();
                                                if (generator != null)
                                                   {
                                                       // The generator is recolored, set back on the tick
                                                       // and the tick redrawn so the change becomes
                                                       // visible.
                                                       generator.setLabelColor(Colors.parseColor(currentColor));
                                                     tick.setLabelGenerator(generator);
                                                     tick.redraw();
                                                }
                                               } // end if tick != null
                           }
                     } // end for ix
        } // end if numberOfTicks == numberOfMarks
                 } // end if color != null
                          else // need to handle failure
                             ok = false;
         } // end else
      else
         ok = false;

      // false only for a null state or a null state color; count mismatches still return true.
      return fun.exitFunction(ok);
   } // setGaugeTickLabelColorFromState(JCLinearGauge)


   /**
    * Gets the font for the tick labels.
    */
   public boolean setGaugeTickLabelFontFromState()
   {
      // Fans out to each non-null gauge component; returns true if any existed, ignoring per-gauge
      // results.
      boolean ok = false;

      if (gauges != null)
         {
            int ct = gauges.size();
            JCLinearGaugeComponent gaugeComp;
            for (int i = 0; i < ct; i++)
               {
                  gaugeComp = (JCLinearGaugeComponent)gauges.elementAt(i);
                  if (gaugeComp != null)
                     {
                        setGaugeTickLabelFontFromState((JCLinearGauge) gaugeComp.baseGauge);
                        ok = true;
                     }
               }
         }

      return ok;
   }


   /**
    * Gets the font for the tick labels and applies
    * it to the ticks of the scale.
    */
   public boolean setGaugeTickLabelFontFromState(JCLinearGauge gauge)
   {
      Function fun;
      PropertySet attrState = null;
      fun = unit.entry(entryOf.Public, "setGaugeTickLabelFontFromState(JCLinearGauge)" );

      boolean ok = true;

      // Null gauge returns false at once; a null state gives false at the end.
      state = (PBasedModel)getState();
      if (gauge == null)
         return fun.exitFunction(false);
      else if (state != null)
         {
                          Vector tickMarkList = (Vector) state.getProperty("-4411");
                          Vector ticks = ((JCLinearScale)gauge.getScale()).getTicks();
                            int numberOfTicks = 0;
                          int numberOfMarks = 0;
                          // Both the mark list and the tick list are needed; a missing one gives
                          // false, unlike the label color setter which treats it as zero.
                          if (tickMarkList != null && ticks != null)
                         {
                                numberOfMarks = tickMarkList.size();
                            numberOfTicks = ticks.size();
                                if (fun.isTracing(classOf.Detail))
                                   {
                               fun.print("number of ticks in gauge: " + numberOfTicks);
                               fun.print("number of ticks in state: " + numberOfMarks);
                               }

                               JCLinearTick tick = null;
                                   // A count mismatch returns false here, whereas the color and
                                   // orientation setters return true in that case.
                                   if (numberOfMarks == numberOfTicks)
                                  {
                                 for (int ix = 0; ix < numberOfMarks; ix++)
                                    {
                                   GaugeTickMark currentMark = (GaugeTickMark)tickMarkList.elementAt(ix);
                                          if (currentMark != null)
                                         {
                                        // The font comes from each mark's getLabelFont(), not from
                                        // -4419 directly.
                                        Font font = currentMark.getLabelFont();
                                                         tick = (JCLinearTick)ticks.elementAt(ix);
                                          if (tick != null)
                                      {
                                                            tick.setFont(font);
                                      }
                                    if (fun.isTracing(classOf.Detail))
                                               fun.print("tick label font: " + font);
                                         } // end if
                                  } // end for
                            } // end if
                       else
                      {
                         ok = false;
                      }
               } // end if tickMarkList != null
                 else
            {
                 ok = false;
            } // end else

         } // end else
      else
         ok = false;

      // true only when both lists exist and their counts match.
      return fun.exitFunction(ok);
   } // setGaugeTickLabelFontFromState(JCLinearGauge)


   /**
    * Gets the visible field for all tick marks.
    */
   public boolean setGaugeTickVisibleFromState()
   {
      // Fans out to each non-null gauge component; returns true if any existed, ignoring per-gauge
      // results.
      boolean ok = false;

      if (gauges != null)
         {
            int ct = gauges.size();
            JCLinearGaugeComponent gaugeComp;
            for (int i = 0; i < ct; i++)
               {
                  gaugeComp = (JCLinearGaugeComponent)gauges.elementAt(i);
                  if (gaugeComp != null)
                     {
                        setGaugeTickVisibleFromState((JCLinearGauge) gaugeComp.baseGauge);
                        ok = true;
                     }
               }
         }

      return ok;
   }


   /**
    * Gets the visible field for all tick marks.  This
    * functions when the mark is changed.
    */
   public boolean setGaugeTickVisibleFromState(JCLinearGauge gauge)
   {
      Function fun;
      PropertySet attrState = null;
      fun = unit.entry(entryOf.Public, "setGaugeTickVisibleFromState(JCLinearGauge)" );

      boolean ok = true;

      // Null gauge returns false at once; a null state gives false at the end.
      state = (PBasedModel)getState();
      if (gauge == null)
         return fun.exitFunction(false);
      else if (state != null)
         {

                             Vector tickMarkList = (Vector) state.getProperty("-4411");
                             // -4410 names the mark whose label visibility is changed; only that
                             // mark and its paired tick are affected.
                             String selectedMark = (String) state.getProperty("-4410");
                                      // A missing -4416 leaves every tick as it is while the
                                      // method still returns true.
                                      Boolean show = (Boolean) state.getProperty("-4416");
                             boolean drawLabels = true;

                             if (show != null)
                              {
                                  JCLinearScale scale = (JCLinearScale)gauge.getScale();
                                  JCLinearTick tick = null;
                                  Vector ticks = scale.getTicks();
                                  drawLabels = show.booleanValue();

                             int numberOfTicks = 0;
                             int numberOfMarks = 0;
                            if (tickMarkList != null)
                            numberOfMarks = tickMarkList.size();
                              if (ticks != null)
                               numberOfTicks = ticks.size();

                         // The counts must match so that the mark found by name at index ix pairs
                         // with tick ix.
                         if (numberOfMarks == numberOfTicks)
                            {
                         for (int ix = 0; ix < numberOfMarks; ix++)
                            {
                           GaugeTickMark currentMark = (GaugeTickMark)tickMarkList.elementAt(ix);
                                    // The mark object in the -4411 list is changed in place, so
                                    // the state's list reflects the new visibility without another
                                    // put.
                                    if (selectedMark.equals(currentMark.getName()))
                           { // mark we're looking for
                         currentMark.setShowLabel(drawLabels);
                         tick = (JCLinearTick)ticks.elementAt(ix);
                         if (tick != null)
                               tick.setDrawLabels(drawLabels);
                                  // Only the first mark whose name matches is updated.
                                  break;
                           }
                  } // end for int ix
             } // end if numberOfMarks == numberOfTicks
      } // end if show != null

                // When -4416 is missing, drawLabels keeps its initial true, so the trace shows
                // true even though no tick changed.
                if (fun.isTracing(classOf.Detail))
                   fun.print("show label: " + drawLabels);

         } // end else
      else
         ok = false;

      // Returns false only for a null state.
      return fun.exitFunction(ok);
   } // setGaugeTickVisibleFromState(JCLinearGauge)


    /**
    * Sets the gauge's footer visibility.
    */
   public boolean setGaugeFooterVisibleFromState()
   {
      // Fans out to each non-null gauge component; returns true if any existed, ignoring per-gauge
      // results.
      boolean ok = false;

      if (gauges != null)
         {
            int ct = gauges.size();
            JCLinearGaugeComponent gaugeComp;
            for (int i = 0; i < ct; i++)
               {
                  gaugeComp = (JCLinearGaugeComponent)gauges.elementAt(i);
                  if (gaugeComp != null)
                     {
                        setGaugeFooterVisibleFromState((JCLinearGauge) gaugeComp.baseGauge);
                        ok = true;
                     }
               }
       }

      return ok;
   }

    /**
    * Sets the gauge's footer visibility.
    */
   public boolean setGaugeFooterVisibleFromState(JCLinearGauge gauge)
   {
      Function fun;
      PropertySet attrState = null;
      fun = unit.entry(entryOf.Public, "setGaugeFooterVisibleFromState(JCLinearGauge)" );

      boolean ok = true;

      // Null gauge returns false at once; a null state gives false at the end.
      state = (PBasedModel)getState();
      if (gauge == null)
         return fun.exitFunction(false);
      else if (state != null)
         {
                         // Visibility is read from -4209, which registerAdapterType sets to true
                         // and the listener routes here; a missing value leaves the footer
                         // visible.
                         Boolean headerVisible = (Boolean) state.getProperty("-4209");

                         boolean footerVis = true;
                         if (headerVisible != null)
                          footerVis = headerVisible.booleanValue();
                         if (fun.isTracing(classOf.Detail))
                           fun.print("show footer: " + footerVis);

                         // The gauge's footer is cast to JLabel; a null footer changes nothing and
                         // the method still returns true.
                         JLabel currentHeader = (JLabel)gauge.getFooter();
                         if (currentHeader != null)
                         {
                             currentHeader.setVisible(footerVis);
                         }
         }
           else
         ok = false;

      // Returns false only for a null state.
      return fun.exitFunction(ok);
   }

    /**
    * Set footer's font in the gauge component.
    */
   public boolean setGaugeFooterFontFromState()
   {
      // Fans out to each non-null gauge component; returns true if any existed, ignoring per-gauge
      // results.
      boolean ok = false;

      if (gauges != null)
         {
            int ct = gauges.size();
            JCLinearGaugeComponent gaugeComp;
            for (int i = 0; i < ct; i++)
               {
                  gaugeComp = (JCLinearGaugeComponent)gauges.elementAt(i);
                  if (gaugeComp != null)
                     {
                        setGaugeFooterFontFromState((JCLinearGauge) gaugeComp.baseGauge);
                        ok = true;
                     }
               }
         }

      return ok;
   }

    /**
    * Set footer's font in the gauge component.
    */
   public boolean setGaugeFooterFontFromState(JCLinearGauge gauge)
   {
      Function fun;
      PropertySet attrState = null;
      fun = unit.entry(entryOf.Public, "setGaugeFooterFontFromState(JCLinearGauge)" );

      boolean ok = true;

      // Null gauge returns false at once; a null state gives false at the end.
      state = (PBasedModel)getState();
      if (gauge == null)
         return fun.exitFunction(false);
      else if (state != null)
         {
                         // Without a footer label the state is not read and the method returns
                         // true.
                         JLabel currentFooter = (JLabel)gauge.getFooter();
                         if (currentFooter != null)
                        {
               // Name, style and size come from -4211, -4213 and -4212, the three ids the listener
               // routes to this method.
               String fontName = (String) state.getProperty("-4211");
                       Integer fontStyle = (Integer) state.getProperty("-4213");
                       Integer fontSize = (Integer) state.getProperty("-4212");

                       if (fun.isTracing(classOf.Detail))
                       fun.print("Footer font info from state -- fontName: " + fontName +
                          ", style: " + fontStyle + ", size: " + fontSize);

                         // Each missing part takes its own fallback: "Dialog", bold and 12.
                         // Example: only size 14 stored gives Font("Dialog", BOLD, 14);
                         // registerAdapterType's defaults give Serif, bold, 12.
                         if (fontName == null)
                       fontName = "Dialog";
                         int style = Font.BOLD;
                         if (fontStyle != null)
                        style = fontStyle.intValue();
                         int size = 12;
                         if (fontSize != null)
                       size = fontSize.intValue();
                       if (fun.isTracing(classOf.Detail))
                       fun.print("Final footer font info -- fontName: " + fontName +
                          ", fontStyle: " + style + ", fontSize: " + size);

                        // A negative style or size leaves the current footer font in place;
                        // fontName cannot be null at this point.
                        if (fontName != null && style >= 0 && size >= 0)
                        {
                           currentFooter.setFont(new Font(fontName, style, size));
                        }
               }
         }
           else
         ok = false;

      // Returns false only for a null state.
      return fun.exitFunction(ok);
   }


   /**
    * This method is part of the interface that adapters
    * must support.  See method in superclass for comments.
    */
   public void cleanup()
   {
      // This adapter's listener is removed before the superclass cleans up.
      deregisterComponentListeners();
      super.cleanup();
   }



   /**
    * Nested class that holds more detailed information
    * about the gauge pages.
    */
   public class JCLinearGaugeComponent extends JCGaugeComponent {



      /* Constructor */
      public JCLinearGaugeComponent (Attribute attr)
      {
         // Builds the gauge for one attribute: a wrapper gauge with a highlight area, a scale from
         // min to max, one needle and labelled ticks, reusing any scale, needles or ticks the new
         // gauge already has and restyling them with defaults.
         Function fun;
         PropertySet attrState = null;
         fun = unit.entry(entryOf.Public, "JCLinearGaugeComponent(Attribute)" );

         // Instantiate the gauge object
         baseGauge = new JCLinearGaugeWrapper(true);

         // Apply fields to the chart
         ThermometerAdapter.this.state = (PBasedModel)ThermometerAdapter.this.getState();

                             // The attribute's properties take precedence; the state is consulted
                             // only when attr is null, so an attribute lacking them still uses the
                             // defaults below.
                             Double chartMin  = null;
                            Double chartMax  = null;
                            Number chartPrec = null;
                            if (attr != null)
                               {
                              chartMin  = (Double) attr.getProperty("-16013");
                                  chartMax  = (Double) attr.getProperty("-16014");
                                  chartPrec = (Number) attr.getProperty("-16016");
                               }
                               else if (ThermometerAdapter.this.state != null)
                               {
                            chartMin  = (Double) ThermometerAdapter.this.state.getProperty("-16013");
                                  chartMax  = (Double) ThermometerAdapter.this.state.getProperty("-16014");
                                  chartPrec = (Number) ThermometerAdapter.this.state.getProperty("-16016");
                               }

                               // Fallbacks when a value is missing: minimum 0, maximum 32767, tick
                               // interval 10 and precision 0.
                               double chartMinLabel = 0;
                            double chartMaxLabel = 32767;
                            double chartIntervalLabel = 10;
                            int chartPrecLabel = 0;

                               if (chartMin != null)
                                  chartMinLabel = chartMin.doubleValue();
                               if (chartMax != null)
                                  chartMaxLabel = chartMax.doubleValue();
                               if (chartPrec != null)
                                  chartPrecLabel = chartPrec.intValue();


                               if (fun.isTracing(classOf.Detail))
                            {
                                  fun.print("min: " + chartMinLabel);
                                  fun.print("max: " + chartMaxLabel);
                                  fun.print("prec: " + chartPrecLabel);
                               }
                               // The interval is computed by GaugeAdapter.calcIncrement only when
                               // max exceeds min. Example: min 0 and max 0 keep the interval 10
                               // and trace a warning instead.
                               if (chartMaxLabel > chartMinLabel)
                            {
                              chartIntervalLabel = GaugeAdapter.calcIncrement(chartMinLabel, chartMaxLabel);
                            }
                            else
                            {
                               if (fun.isTracing(classOf.Detail))
                                  fun.print("WARNING: Max (" + chartMaxLabel +
                                            ") is not greater than min (" + chartMinLabel + ").");
                            }
                        if (fun.isTracing(classOf.Detail))
                        {
                        fun.print("min: " + chartMinLabel + ", max: " + chartMaxLabel);
                        }

                            // A gray line border 15 pixels wide is put around the scale, whether
                            // it was newly made or already present.
                            Border rangeBorder = BorderFactory.createLineBorder(Color.gray, 15);

                        // A missing scale is created forward and horizontal from min to max in the
                        // default color; an existing scale only gets the default foreground, and
                        // its range is left as it was.
                        JCScale scale = ((JCLinearGauge)baseGauge).getScale();
                        if (scale == null)
                        {
                           scale = new JCLinearScale( (JCLinearGauge) baseGauge, JCAbstractScale.Direction.FORWARD,
                           chartMinLabel,
                           chartMaxLabel,
                           JCLinearScale.Orientation.HORIZONTAL,
                           ChartConstants.DEF_GAUGE_SCALE_COLOR);
                        ((JCLinearScale)scale).setOrientation(JCLinearScale.Orientation.HORIZONTAL);
                        }
                        else
                        {
                           ((JCLinearScale)scale).setForeground(ChartConstants.DEF_GAUGE_SCALE_COLOR);
                        }

                              ((JCLinearScale)scale).setBorder(rangeBorder);
                        ((JCLinearGauge)baseGauge).setScale((JCLinearScale)scale);

                        // Add a needle, or set the color of the existing needles
                              Vector needles = baseGauge.getNeedles();
                            // With no needles, one non-interactive needle in the default color and
                            // style is added at index 0; existing needles are only recolored.
                            if (needles == null || needles.size() == 0)
                           {
                            JCLinearNeedle needle  = new JCLinearNeedle(ChartConstants.DEF_GAUGE_NEEDLE_COLOR,
                            10D,
                            (JCLinearScale) scale,
                            JCAbstractNeedle.InteractionType.NONE,
                            true,
                            0D, 1D,
                            ChartConstants.DEF_GAUGE_NEEDLE_STYLE,
                            10D);
                              ((JCLinearGauge)baseGauge).addNeedle(needle, 0);
                          }
                          else
                         {
                          int count = needles.size();
                          for (int i = 0; i < count; i++)
                             {
                            ((JCLinearNeedle)needles.elementAt(i)).setForeground(ChartConstants.DEF_GAUGE_NEEDLE_COLOR);
                             }
                         }
                              // Existing ticks are restyled with the default type, color and label
                              // look and a generator using the chart precision; with none, a
                              // single tick spanning min to max at the computed interval is added.
                              Vector ticks = ((JCLinearGauge)baseGauge).getTicks();
                              if (ticks != null && ticks.size() > 0)
                              {
                            for (int ix = 0; ix < ticks.size(); ix++)
                            {
                            JCLinearTick t = (JCLinearTick)ticks.elementAt(ix);
                          // build a generator for the labels
                           JCGaugeLabelGenerator generator = new JCGaugeLabelGenerator();
                           // set the label format of the labels
                           generator.setLabelColor(ChartConstants.DEF_GAUGE_TICK_LABEL_COLOR);
                           generator.setLabelFont(ChartConstants.DEF_GAUGE_TICK_LABEL_FONT);
                           generator.setPrecision(chartPrecLabel);
                           // set the label generator for the tick object
                           t.setLabelGenerator(generator);
                             t.setTickStyle(ChartConstants.DEF_GAUGE_TICK_TYPE);
                           t.setDrawLabels(true);
                         t.setTickColor(ChartConstants.DEF_GAUGE_TICK_COLOR);
                        }
                        } // end if
                     else
                    {
                               // The tick has length 14, lies between 0.75 and 0.85 with bound
                               // 1.0, and uses the default color, type, label font and label
                               // color.
                               JCLinearTick tick = new JCLinearTick ((JCLinearScale)scale,
                                                                 false,  // not on top
                                                                 chartMinLabel,
                                                                 chartMaxLabel,
                                                                 chartIntervalLabel,
                                                                 false,  // not draw major
                                                                 chartPrecLabel,
                                                                 14,     // tick length
                                                                 true,   // minorTickdraw
                                                                 true,   // draw labels
                                                                 0.75,   // start
                                                                 0.85,   // stop
                                                                 1.0,    // bound
                                                                 ChartConstants.DEF_GAUGE_TICK_COLOR, //tickColor
                                                                 ChartConstants.DEF_GAUGE_TICK_TYPE, // tick type
                                                                 ChartConstants.DEF_GAUGE_TICK_LABEL_FONT, // labelFont
                                                                 ChartConstants.DEF_GAUGE_TICK_LABEL_COLOR // labelColor
                                                               );

                           // build a generator for the labels
                           JCGaugeLabelGenerator generator = new JCGaugeLabelGenerator();
                           // set the label format of the labels
                           generator.setLabelColor(ChartConstants.DEF_GAUGE_TICK_LABEL_COLOR);
                           generator.setLabelFont(ChartConstants.DEF_GAUGE_TICK_LABEL_FONT);
                           // Precision drives the label generator, so labels show chartPrecLabel
                           // decimals, e.g. 2 gives labels like 12.50.
                           generator.setPrecision(chartPrecLabel);
                           // set the label generator for the tick object
                           tick.setLabelGenerator(generator);
                             ((JCLinearGauge)baseGauge).addTick(tick);
                          }

                         // Closes the trace entry opened at the start; the constructor has no
                         // early return.
                         fun.exit();
      } // end JCLinearGaugeComponent(Attribute)


/**
 * Only the scale component's background changes; needles and ticks keep their look, and a null
 * scale leaves the gauge as it is.
 */
public void setInvalidGaugeBackground(boolean b)
   {
      JComponent gaugePart = (JComponent)baseGauge.getScale();
      if (gaugePart != null )
         {
           // When b is true (an invalid value) the bad-status colour is used, else the normal
           // scale colour. A scale that is not a JComponent would fail at the cast.
           if (b)
            gaugePart.setBackground(ChartConstants.DEF_GAUGE_BAD_STATUS_COLOR);
           else
            gaugePart.setBackground(ChartConstants.DEF_GAUGE_SCALE_COLOR);
         }
   }

   } // end ThermometerAdapter.JCLinearGaugeComponent





   /**
    * Child of gauge, so that JCHighlight Area can be
    * used to display other information in the window.
    *
    */
   public class JCLinearGaugeWrapper
      extends JCLinearGauge
   {

      /**
       * Constructor
       */
      public JCLinearGaugeWrapper( boolean paintInOffScreenBuffer )
      {
         // The flag passes straight to JCLinearGauge; JCLinearGaugeComponent passes true.
         super( paintInOffScreenBuffer );
         // The gauge area is replaced by a GaugeHighlightArea bound to this gauge right after
         // construction, before the component constructor adds a scale, needle or ticks.
         super.setGaugeArea(new GaugeHighlightArea(this));
      }
   }




   /**
    * Internal class to handle changes in the state.  This
    * is where properties are modified.
    */
   public class LinearGaugePropertyListener
      extends GaugePropertyListener
   {

      /**
       * This listener is invoked when any property of the model
       * is added, removed, set, or unset
       */
      public void propertyChanged( PBasedEvent event )
      {
         Function fun;
         PropertySet attrState = null;
         // Dispatches one changed property to the no-argument setter for it, so every gauge is
         // updated; ids not handled here go to the superclass listener.
         fun = unit.entry(entryOf.Public, "propertyChanged(PBasedEvent)" );

         Object prop = null;
         String newValue = null;
         if (event != null)
            {
               // The changed property's name is read from the event's -15030 element.
               String propertyName = (String) event.getPropertyElement("-15030").getValue();
               if (fun.isTracing(classOf.Detail))
                  fun.print("property name: " + propertyName);
               // A null name ends handling without reaching the superclass.
               if (propertyName == null)
                  {
                     fun.exit();
                     return;
                  }

               // Each recognised id triggers only its own setter, so a single property change does
               // not re-run the whole updateComponentFromState pass.
               if (propertyName.equals("-4402")) // set scale orientation
                  {
                     setGaugeScaleOrientationFromState();
                  }
               else if (propertyName.equals("-4401")) // set gauge scale Color
                  {
                     setGaugeScaleColorFromState();
                  }
               else if (propertyName.equals("-4406")) // Change Needle Style
                  {
                     setGaugeNeedleStyleFromState();
                  }
               else if (propertyName.equals("-4409")) // Needle Color
                  {
                     setGaugeNeedleColorFromState();
                  }
               else if (propertyName.equals("-4407")) // Needle Length
                  {
                     setGaugeNeedleLengthFromState();
                  }
               else if (propertyName.equals("-4408")) // Needle Width
                  {
                     setGaugeNeedleWidthFromState();
                  }
               else if (propertyName.equals("-4414")) // Tick Type
                  {
                     setGaugeTickTypeFromState();
                  }
               else if (propertyName.equals("-4415")) // Tick Color
                  {
                     setGaugeTickColorFromState();
                  }
               else if (propertyName.equals("-4416")) // Tick Labels Visible
                  {
                     setGaugeTickVisibleFromState();
                  }
               else if (propertyName.equals("-4417")) // Tick Label Orientation
                  {
                     setGaugeTickLabelOrientationFromState();
                  }
               else if (propertyName.equals("-4418")) // Tick Label Color
                  {
                     setGaugeTickLabelColorFromState();
                  }
               else if (propertyName.equals("-4419")) // Tick Label Font
                  {
                     setGaugeTickLabelFontFromState();
                  }
                   else if (propertyName.equals("-4209")) // header visibility
                  {
                     setGaugeFooterVisibleFromState();
                  }
                   else if (propertyName.equals("-4211") || // font name
                            propertyName.equals("-4213") || // font style
                            propertyName.equals("-4212"))   // font size
                  {
                     setGaugeFooterFontFromState();
                  }
               else
                  {
                     // Unmatched ids, including those the superclass applies in its own
                     // updateComponentFromState, are left to the superclass listener.
                     super.propertyChanged( event );
                  }
 } // end if (event != null)
            // A single exit serves both the null-event and the handled cases.
            fun.exit();
      } // end propertyChanged


   } // end ThermometerAdapter.LinearGaugePropertyListener





   /**
    * Null until registerComponentListeners runs with a non-null state;
    * deregisterComponentListeners skips removal while it is null.
    */
   private LinearGaugePropertyListener linearGaugeListener;




   //#####################################################################
   //                   Adapter Type Registration

   /**
    * Generate the "static" description PBasedModel for
    * this adapter type, then register it with the global AdapterTypeTable.
    */
   public static void registerAdapterType()
   {
      Function fun;
      PropertySet attrState = null;
      // Builds the type description typeMdl, nests an attribute model with its default state, then
      // turns typeMdl into an AdapterType through ObjectFactory and adds it to AdapterTypeTable.
      fun = unit.entry(entryOf.Public, "registerAdapterType()" );

      // Start a PBasedModel for the type
      PBasedModel typeMdl = new PBasedModel("THERMOMETER",
                                            "candle.fw.pres.AdapterType",
                                            "THERMOMETER");

      // Set properties into the PBasedModel

      // this type implemented by class...
      typeMdl.putProperty("-4000",
                          "candle.fw.pres.adapters.ThermometerAdapter");

      // The same "kfw.ThermometerAdapter" value is also stored under -1021A in the attribute model
      // below.
      typeMdl.putProperty("-1021A", "kfw.ThermometerAdapter");
      // it is always a table type
      typeMdl.putProperty("-1010","PBasedTable");

      // is a concrete adapter with all info specified
      typeMdl.putProperty("-4011",true);

      // display name for this type of adapter
      PropertySet adapterMetaShape = new PropertySet();
      // The display-name set is stored in typeMdl under -1031.
      adapterMetaShape.putProperty("-1020",
                                   "THERMOMETER");
      adapterMetaShape.putProperty("-1028", "FW");
      typeMdl.putProperty("-1031", adapterMetaShape);

      // panels for wizard property sheet
      typeMdl.putProperty("-4010",
                          new String[] {"candle.fw.pres.dialogs.QueryPanel",
                                        "candle.fw.pres.dialogs.FilterPanel",
                                        "candle.fw.pres.dialogs.StylePanel"});

   // map the gauge selections to property panels
   PropertySet panelRoleList = new PropertySet();
   // Maps four gauge selection roles to panel names; Header and Value both map to ChartTitlePanel.
   panelRoleList.putProperty("Header",
                             "ChartTitlePanel");
   panelRoleList.putProperty("Legend",
                             "ChartLegendLabelPanel");

   panelRoleList.putProperty("Plot",
                             "LinearGaugeScalePanel");
   panelRoleList.putProperty("Value",
                             "ChartTitlePanel");
   typeMdl.putProperty("-4245", panelRoleList);

   typeMdl.putProperty("-4244", "ThermometerImageMapPanel");
   // "Header" is one of the role names in the panel map above.
   typeMdl.putProperty("-4246", "Header");

   // The attribute model is keyed by this class's name and holds the default state under -1029.
   PBasedModel attrModel = new PBasedModel("candle.fw.pres.adapters.ThermometerAdapter");
   attrModel.putProperty("-1022", NamedAttributeHelper.resolveText("kfw:THERMOMETER_TEXT"));
   attrModel.putProperty("-1021A", "kfw.ThermometerAdapter");


   String dataLabel = new String ("");

   PBasedModel attributeState = new PBasedModel();
   // -4201 gets 8, the same value the constructor assigns to chartType.
   attributeState.putProperty("-4201", 8);

   attributeState.putProperty("-4203a", false);
   attributeState.putProperty("-4204", false);

   attributeState.putProperty("-4206", "Serif");
   attributeState.putProperty("-4208", Font.BOLD);
   attributeState.putProperty("-4207", 16);

   // Read by setGaugeFooterVisibleFromState, so the footer starts visible.
   attributeState.putProperty("-4209", true);    // display header
   attributeState.putProperty("-4210", dataLabel);
   // -4211, -4213 and -4212 are what setGaugeFooterFontFromState reads, so the default footer font
   // is Serif, bold, 12 rather than its Dialog fallback.
   attributeState.putProperty("-4211", "Serif");
   attributeState.putProperty("-4213", Font.BOLD);
   attributeState.putProperty("-4212", 12);

   // Scale
   attributeState.putProperty("-4402", "KFWz001309");   // "Horizontal"
   attributeState.putProperty("-4401", ChartConstants.DEF_GAUGE_SCALE_COLOR_STR);
   // TRUE here makes setGaugeScaleColorFromState leave the scale transparent and makes the color
   // setters choose the non-621 defaults.
   attributeState.putProperty("-4459", Boolean.TRUE);

   // Needle
   attributeState.putProperty("-4406", "KFWz001200");
   // The needle length 0.65 and width 12 below match the setters' own fallbacks.
   attributeState.putProperty("-4407", 0.65);
   attributeState.putProperty("-4408", 12);
   attributeState.putProperty("-4409", ChartConstants.DEF_GAUGE_NEEDLE_COLOR_STR);

   // Tick
   attributeState.putProperty("-4414", "KFWz001402");
   // Stored as a default, although setGaugeTickColorFromState takes its colors from the tick
   // marks.
   attributeState.putProperty("-4415", ChartConstants.DEF_GAUGE_TICK_COLOR_STR);
   // Default for the label visibility that setGaugeTickVisibleFromState applies to the selected
   // mark.
   attributeState.putProperty("-4416", true);
   attributeState.putProperty("-4417", "KFWz001414");
   attributeState.putProperty("-4418", ChartConstants.DEF_GAUGE_TICK_LABEL_COLOR_STR);
   // Unlike the other tick entries, -4419 holds a font constant rather than a string.
   attributeState.putProperty("-4419", ChartConstants.DEF_GAUGE_TICK_LABEL_FONT);

   // Set initial properties for the statistics field list
   PropertySet initialCandleStatFieldList = new PropertySet();
   // The field list set is stored under -4050 and filled afterwards through the same reference.
   attributeState.putProperty("-4050", initialCandleStatFieldList);
   initialCandleStatFieldList.putProperty("-4057", new String[] {""});
   // Limits the field list to the type name java.lang.Number, matching the numeric scale the gauge
   // draws.
   initialCandleStatFieldList.putProperty("-17500",
                                          new String[] {"java.lang.Number"});

   attributeState.putProperty("-4063", true);

   // The default state nests inside attrModel under -1029, and attrModel inside typeMdl under
   // -4060.
   attrModel.putProperty("-1029", attributeState);

   typeMdl.putProperty("-4060", attrModel);


    // Register this type with the global AdapterTypeTable
       try
       {
      // create a real Object from the description PBasedModel
      AdapterType thisType =
         (AdapterType) ObjectFactory.make( typeMdl );

      // register it with the global AdapterTypeTable
      AdapterTypeTable.addAdapterType( thisType );
       }
       catch (Exception ex)
       {
            // A failure is only traced at Error level and not rethrown, so the adapter type is
            // left out of the table without the caller knowing.
            if (fun.isTracing(classOf.Error))
             {
                        fun.print("EXCEPTION: ThermometerAdapter could not be registered");
                fun.print(ex, false);
             }
       }

      // Runs after both the success and the caught-failure paths, keeping the trace balanced.
      fun.exit();
   }

}
