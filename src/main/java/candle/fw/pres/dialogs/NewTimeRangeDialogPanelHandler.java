package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.DurationSpinner;
import candle.kjr.swing.SpinEvent;
import candle.kjr.swing.SpinListener;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Colors;

import com.objectspace.jgl.Pair;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

/**
 * This handler will show the selected time and the user will be
 * expected to select a delta time.  The new range
 * will be computed from that information.
 *
 * @see candle.kjr.panel.CPanelBaseHandler
 */

public class NewTimeRangeDialogPanelHandler extends CPanelBaseHandler implements KfwIds
{
  /** Used to tag the source code file with its Intellectual Property */
  public static final String IBMCopyright = FW_Globals.IBMCopyright;
  /** Used in traces to identify the source of the message */
  public static final String CLASSNAME = NewTimeRangeDialogPanelHandler.class.getName();
  public static final String SELECTED_TIME = "selected_time";
  public static final String NEW_START_TIME = "new_start";
  public static final String DELTA_TIME = "delta_time";
  public static final String NEW_END_TIME = "new_end";
  public static final String DELTA_TYPE = "delta_type";
  /**
   * Delta direction codes kept in the pool under DELTA_TYPE; compare them with equals, not ==,
   * because values read back from the pool may be different Integer instances.
   */
  public static final Integer DELTA_PLUS = new Integer(0);
  public static final Integer DELTA_MINUS = new Integer(1);
  /** Unit used to control tracing levels */
  static Unit unit = null;

  private CPanel cPanel = null;
  private Bundle bundle;
  private JPanel rootPanel;
  private JRadioButton timePlus = null;
  private JRadioButton timeMinus = null;
  private DurationSpinner timeDelta = null;
  private JTextArea selectedTime = null;
  private JTextArea newRange = null;
  private PBasedPanelDataPool thePool = null;
  /**
   * Default delta in seconds (300 is 5 minutes), used when the pool has no DELTA_TIME.
   */
  private int duration = 300;
  ButtonGroup bgrp = new ButtonGroup();
  ActionListener actionListener = null;
  SpinListener spinListener = null;
  /**
   * Defaults to the current time, so a pool without selected_time still gives the range arithmetic
   * a base.
   */
  Calendar selectedTimeCalendar = Calendar.getInstance();
  String selectedTimeString = null;

  // Static initializations for tracing
  static
  {
    unit = new Unit(CLASSNAME, "candle.fw.pres.dialogs", "1.3");
  }

  // ================================================================
  //                     CONSTRUCTORS
  // ================================================================

  /**
   * NewTimeRangeDialogPanelHandler constructor
   */
  public NewTimeRangeDialogPanelHandler()
  {
    super();

    // Retrieve the property manager for this class
    bundle = KfwBundle.getBundle();
  }

  // ================================================================
  //                     CPanelBaseHandler METHODS
  // ================================================================

  /**
   * View bean method for general initializations after panel has been built.
   *
   * @param none
   *
   * @return none
   */
  public void afterPanelBuilt()
  {
Function f = unit.entry(entryOf.Public,"afterPanelBuilt()");

    super.afterPanelBuilt();

    cPanel = tPanel();

    rootPanel = (JPanel)cPanel.getComponent("Root");

    /***************************************************************************
     *  Initializing elements in the panel.                                    *
     ***************************************************************************/
    selectedTime = (JTextArea)cPanel.getComponent("SELECTED_TIME");
    newRange = (JTextArea)cPanel.getComponent("NEW_RANGE");
    // The cast goes through Object because DurationSpinner is not known statically to be a
    // Component subtype.
    timeDelta = (DurationSpinner)(Object)cPanel.getComponent("TIME_DELTA");
    timePlus = (JRadioButton)cPanel.getComponent("TIME_PLUS");
    timeMinus = (JRadioButton)cPanel.getComponent("TIME_MINUS");
    selectedTime.setBackground(Colors.dialogBackground());
    selectedTime.setFont(timePlus.getFont());
    newRange.setBackground(Colors.dialogBackground());
    newRange.setFont(timePlus.getFont());
    // Grouping the two radio buttons makes them mutually exclusive, so exactly one direction is
    // selected after setData.
    bgrp.add(timePlus);
    bgrp.add(timeMinus);
    spinListener = new NewRangeSpinListener();
    actionListener = new NewRangeActionListener();
    timePlus.addActionListener(actionListener);
    timeMinus.addActionListener(actionListener);
    timeDelta.addSpinListener(spinListener);

f.exit();
  }

  /**
   * Method for setting data into the state variable
   * and flow it properly through the panel.
   *
   * @param dataObj - Object with data to view
   *
   * @return none
   */
  public void setData(Object dataObj)
  {
Function f = unit.entry(entryOf.Public,"setData(Object)");

    // Determine type of data object
    if (dataObj instanceof PBasedPanelDataPool)
    {
      // Save the data object
      thePool = (PBasedPanelDataPool)dataObj;
      // The pool is stored before the superclass handling, so any callbacks it triggers see the
      // new pool.
      super.setData(dataObj);

      /***************************************************************
       *  Pass defaults into the fields the user will see.  If these *
       *  values are not defaulted, the user is simply more likely   *
       *  to leave the controls in an invalid state.                 *
       ***************************************************************/
      Integer deltaType = (Integer)thePool.getInitialValue(DELTA_TYPE);
      // A missing direction defaults to minus, meaning the range ends at the selected time.
      if (deltaType == null)
        deltaType = DELTA_MINUS;
      if (deltaType.equals(DELTA_MINUS))
        timeMinus.setSelected(true);
      else
        timePlus.setSelected(true);

      Integer dur = (Integer)thePool.getInitialValue(DELTA_TIME);
      if (dur != null)
        duration = dur.intValue();
      timeDelta.setDuration(duration);

      selectedTimeString = (String)thePool.getInitialValue(SELECTED_TIME);
      if (selectedTimeString != null)
      {
        selectedTime.setText(FW_Utility.dateStringFromCTTime(selectedTimeString,0));
        // The display text and the calendar come from the same timestamp and must stay in sync;
        // setNewRange uses both.
        selectedTimeCalendar = FW_Utility.calendarFromCTTimeStamp(selectedTimeString,false);
      }

      // Current values are copied from the initial values before setNewRange runs, so the pool
      // starts unmodified.
      thePool.setCurrentValuesFromInitial();

      // Get the new range
      setNewRange();
    }

f.exit();
  }

  /**
   * View bean method to update the data Object with the
   * current values from the bean.
   *
   * @param none
   *
   * @return none
   */
  public void getData()
  {
Function f = unit.entry(entryOf.Public,"getData()");

    super.getData();

    if (thePool != null)
    {
      if (timeMinus.isSelected())
        thePool.setCurrentValue(DELTA_TYPE,DELTA_MINUS);
      else
        thePool.setCurrentValue(DELTA_TYPE,DELTA_PLUS);

      thePool.setCurrentValue(DELTA_TIME,new Integer(timeDelta.getDuration()));

      Pair range = getNewRange();
      thePool.setCurrentValue(NEW_START_TIME,range.first);
      thePool.setCurrentValue(NEW_END_TIME,range.second);
    }

f.exit();
  }

  // ================================================================
  //                     LOCAL METHODS
  // ================================================================
  /**
   * Calculate and set the new range based on the delta
   *
   * @param none
   * @return none
   */
  private void setNewRange()
  {
Function f = unit.entry(entryOf.Public,"setNewRange()");

    String ps = null;
    String endTime = null;
    Calendar c = Calendar.getInstance();
    // A copy is made so that adding the delta never changes selectedTimeCalendar; repeated spins
    // always start from the original time.
    c.setTime(selectedTimeCalendar.getTime());
    if (timeMinus.isSelected())
    {
      // Minus means the range ends at the selected time, for example 12:00 minus 300 s gives 11:55
      // - 12:00.
      endTime = FW_Utility.dateStringFromCTTime(selectedTimeString,0);
      c.add(Calendar.SECOND,-timeDelta.getDuration());
      ps = FW_Utility.dateStringFromCTTime(FW_Utility.ctTimeStampFromCalendar(c),0);
    }
    else // Time is TIME_PLUS
    {
      ps = FW_Utility.dateStringFromCTTime(selectedTimeString,0);
      c.add(Calendar.SECOND,timeDelta.getDuration());
      endTime = FW_Utility.dateStringFromCTTime(FW_Utility.ctTimeStampFromCalendar(c),0);
    }
    // Display form "start - end"; the matching raw timestamps come from getNewRange.
    StringBuffer buf = new StringBuffer(ps);
    String sp = " - ";
    buf.append(sp).append(endTime);

    newRange.setText(buf.toString());

f.exit();
  }

  /**
   * Get the new range based on the selected time and delta
   *
   * @param none
   * @return the new range as a pair
   */
  private Pair getNewRange()
  {
Function f = unit.entry(entryOf.Public,"getNewRange()");

    String start = null;
    String endTime = null;
    Calendar c = Calendar.getInstance();
    c.setTime(selectedTimeCalendar.getTime());
    // This must mirror setNewRange, but returns raw timestamps rather than display strings; a
    // change to one needs the same change in the other.
    if (timeMinus.isSelected())
    {
      endTime = selectedTimeString;
      c.add(Calendar.SECOND,-timeDelta.getDuration());
      start = FW_Utility.ctTimeStampFromCalendar(c);
    }
    else // Time is TIME_PLUS
    {
      start = selectedTimeString;
      c.add(Calendar.SECOND,timeDelta.getDuration());
      endTime = FW_Utility.ctTimeStampFromCalendar(c);
    }
    return (Pair)f.exitFunction(new Pair(start,endTime));
  }

  /**
   * Clicking either radio button recomputes the displayed range.
   */
  private class NewRangeActionListener implements ActionListener
  {
    public void actionPerformed(ActionEvent e)
    {
      setNewRange();
    }
  }

  private class NewRangeSpinListener implements SpinListener
  {
    /**
     * Only a value change affects the range; the other spin events are ignored.
     */
    public void spinnerChanged(SpinEvent e)
    {
      setNewRange();
    }

    public void spinnerUnderFlow(SpinEvent e)
    {
    }

    public void spinnerOverFlow(SpinEvent e)
    {
    }

    public void spinnerStarted(SpinEvent e)
    {
    }

    public void spinnerEnded(SpinEvent e)
    {
    }
  }

  /**
   * Clean up objects owned by this class
   */
  public void cleanup()
  {
Function f = unit.entry(entryOf.Public,"cleanup()");

    if (actionListener != null)
    {
      timePlus.removeActionListener(actionListener);
      timeMinus.removeActionListener(actionListener);
      actionListener = null;
    }
    if (spinListener != null)
    {
      timeDelta.removeSpinListener(spinListener);
      spinListener = null;
    }
    // bgrp is set to null after cleanup, so a second cleanup call skips this block.
    if (bgrp != null)
    {
      bgrp.remove(timePlus);
      bgrp.remove(timeMinus);
      bgrp = null;
    }

    cPanel = null;
    rootPanel = null;
    selectedTime = null;
    newRange = null;
    timeDelta = null;
    timePlus = null;
    timeMinus = null;

    super.cleanup();
f.exit();
  }
}
