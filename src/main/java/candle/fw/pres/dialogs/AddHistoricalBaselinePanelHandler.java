/*
 * Drives the panel where a user picks historical baselines for a line chart: yesterday, the same
 * day last week, one chosen past day, or the last N weekdays or calendar days, plus the time
 * column used with them. The dialog calls beforePanelBuilt to register the date button producer,
 * then afterPanelBuilt to look up the named components and set defaults, then setData to load the
 * adapter's saved settings and attach listeners. getData writes the choices back and cleanup
 * detaches everything. The saved form is a Sequence of Longs under property "-4677", where a value
 * of zero or more means selected; getSelectedBaselines builds it and setData reads it back with
 * the same positions. itemStateChanged keeps dependent controls enabled only while their checkbox
 * is ticked, and actionPerformed opens a date chooser for the chosen day.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedTable;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.adapters.ChartUtility;
import candle.fw.pres.adapters.JCLineChartAdapter;
import candle.fw.resources.KfwBundle;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.panel.CPanelComponentProducer;
import candle.kjr.panel.CPanelDialog;
import candle.kjr.panel.CPanelTreeNode;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;
import candle.kjr.util.FixMessageFormat;

import com.klg.jclass.util.calendar.JCDateChooser;
import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class AddHistoricalBaselinePanelHandler
  extends CPanelBaseHandler
  implements ActionListener, ItemListener
{

  /**
   * This method is invoked before it builds the panel to give the handler
   * a chance to add its producers. This handler adds its DateButtonProducer.
   */
  public void beforePanelBuilt(CPanelDialog dialog)
  {
    super.beforePanelBuilt(dialog);
    // The producer is registered under the same name it sets on itself, and this has to happen
    // before the panel is built so the panel can create the show_this_day_button component.
    dialog.add(new DateButtonProducer(), "DateButton");
  }
  
  /**
   * This method is invoked after it built the panel to give the handler a 
   * chance to initialize some more. The panel has been set up in terms of size
   * and preferred size in terms of the producers used (including its 
   * DateButtonProducer). This handler gets the references to the components 
   * used on the AddHistorical panel and initialize them.
   */
  public void afterPanelBuilt()
  {
    Function func = unit.entry(entryOf.Public, "afterPanelBuilt()");
    super.afterPanelBuilt();
    
    tPanel = tPanel();

    // Each cast assumes the panel definition placed a component of that type under that name.
    yestCheckbox = (JCheckBox)tPanel.getComponent("yesterday_checkbox");
    lastWeekCheckbox = (JCheckBox)tPanel.getComponent("last_week_checkbox");
    thisDayCheckbox = (JCheckBox)tPanel.getComponent("show_this_day_checkbox");
    thisDayButton = (DateButton) tPanel.getComponent("show_this_day_button");
    
    lastNCheckbox = (JCheckBox)tPanel.getComponent("show_last_N_weekdays_checkbox");
    lastNComboBox = (JComboBox)tPanel.getComponent("show_last_N_weekdays_combobox");
    
    timeColumnComboBox = (JComboBox)tPanel.getComponent("time_column_combobox");
    timeColumnLabel = (JLabel)tPanel.getComponent("time_column_label");
    
    weekdayLabel = (JLabel)tPanel.getComponent("weekdays_label");
    weekdaysRadioButton = (JRadioButton)tPanel.getComponent("weekdays_button");
    caldaysRadioButton = (JRadioButton)tPanel.getComponent("calendardays_button");
    
    // init today button label w/the day of week's name for yesterday
    Calendar cal = Calendar.getInstance();
    // Yesterday is the latest day offered: the yesterday and this-day tooltips show its formatted
    // name, and the date button is moved to it from the current date that DateButtonProducer gave
    // it.
    cal.add(Calendar.DAY_OF_YEAR, -1);
    Date nd = cal.getTime();
    String dName = thisDayButtonFormat.format(nd);
    yestCheckbox.setToolTipText(FixMessageFormat.format(bundle.getString("KFWc2235"), new String[] {dName}));
    thisDayCheckbox.setToolTipText(FixMessageFormat.format(bundle.getString("KFWc2237"), new String[] {dName}));
    thisDayButton.setDate(nd);
    thisDayButton.setEnabled(false);    // not usable until "show this day" chkbox chked
    
    // init last week checkbox given last week ... 
    cal.add(Calendar.DAY_OF_YEAR, -6);
    // cal already points at yesterday, so the further -6 days lands on today's weekday one week
    // back; on a Thursday, yesterday is Wednesday and this shows the previous Thursday.
    lastWeekCheckbox.setToolTipText(FixMessageFormat.format(bundle.getString("KFWc2236"), new String[] {thisDayButtonFormat.format (cal.getTime())}));
    
    // weekdays ... radio button list
    weekdayLabel.setToolTipText(null);
    // Weekdays is the default mode, so updateLastNComboBoxModel below loads the 1 to 5 weekday
    // list; both radio buttons stay disabled until setData or the last-N checkbox enables them.
    weekdaysRadioButton.setSelected(true);
    weekdaysRadioButton.setEnabled (false); // not usable until "show previous days" chkbox chked
    caldaysRadioButton.setEnabled (false);
    
    // last N weekdays ... chkbox
    lastNComboBox.setEnabled (false);
    updateLastNComboBoxModel ();
    // increase the pref size of the comboboxes a little (in width only) to prevent them from
    // being cramped in line with their labels.
    Dimension cbSize = lastNComboBox.getPreferredSize();
    cbSize.width += 4;
    lastNComboBox.setPreferredSize(cbSize);
    
    // ... combo box to choose time axis
    timeColumnComboBox.setEnabled (false);
    // The time column controls start disabled and are enabled by setData or itemStateChanged once
    // any baseline checkbox is ticked.
    timeColumnLabel.setEnabled (false);
    timeColumnComboBox.setToolTipText(null);
    timeColumnLabel.setToolTipText(null);
    
    func.exit();
  }
  
  /**
   * Accepts either the panel's data pool, which goes to the base handler, or the chart adapter,
   * whose state is decoded into the controls; listeners are registered at the end in both cases,
   * so the setSelected calls made here do not reach itemStateChanged.
   */
  public void setData (Object data) 
  {
    Function func = unit.entry(entryOf.Public, "setData(Object)");
    if (data instanceof PBasedPanelDataPool)
      super.setData((PBasedPanelDataPool)data);
      
    if (data instanceof JCLineChartAdapter)
    {
      adapter = (JCLineChartAdapter)data;
      
      // && binds tighter than ||, so the argument is true for an adapter that is historical but
      // not historical-and-realtime; setVisible then hides the time column controls, the reverse
      // of the argument's sense.
      setVisible (adapter == null || !adapter.isHistoricalAndRealtime () && adapter.isHistorical());
      
      PBased state = adapter.getState ();
      // get the historical baseline data settings from the state
      Sequence lbl = (Sequence)state.getProperty("-4677");
      // Decoding needs at least four entries (yesterday, last week, this day and the first last-N
      // slot); a missing or shorter sequence leaves the defaults from afterPanelBuilt.
      int s = (lbl!=null? lbl.size () : 0);
      if (s > 3)
      {
        long storVal;
        // lbl(0) - yesterday/today
        storVal = ((Long)lbl.at(0)).longValue ();
        // A value of zero or more marks a baseline as selected; -1 is what getSelectedBaselines
        // stores for a cleared one.
        yestCheckbox.setSelected (storVal >= 0);
        
        // lbl(1) - last week
        storVal = ((Long)lbl.at(1)).longValue ();
        lastWeekCheckbox.setSelected (storVal >= 0);
        
        // lbl(2) - historical date
        storVal = ((Long)lbl.at(2)).longValue ();
        thisDayCheckbox.setSelected (storVal >= 0);
        if (storVal >= 0)
        {
          // Position 2 holds the chosen day as epoch milliseconds, so a stored value becomes the
          // button's date and the button is usable at once.
          Date d = new Date (storVal);
          thisDayButton.setDate (d);
          thisDayButton.setEnabled (true);
          thisDayCheckbox.setToolTipText (FixMessageFormat.format(bundle.getString("KFWc2237"), 
            new String[] {thisDayButtonFormat.format(d)}));
        }
        
        // lbl(3) historical weekdays
        int historicalWeekdays = 0;
        // Positions 3 to 7 are the weekday slots and N is the count of non-negative ones; the i <
        // s guard stops early on shorter sequences. For example [0, -1, -1, 0, 0, 0] gives s = 6
        // and N = 3 weekdays.
        for (int i=3; i<=7; i++)
        {
          if (i<s)
          {
            storVal = ((Long)lbl.at(i)).longValue ();
            if (storVal >= 0)
              historicalWeekdays++;
          }
        }
        // lbl(8) historical calendar days
        int historicalCalendarDays = 0;
        // Positions 8 to 14 are the calendar-day slots; a sequence with -1 at 3 to 7 and 0 at 8 to
        // 10 gives 0 weekdays and 3 calendar days.
        for (int i = 8; i <= 14; i++)
        {
          if (i < s)
          {
            storVal = ((Long)lbl.at(i)).longValue ();
            if (storVal >= 0)
              historicalCalendarDays++;
          }
        }
        
        // The last-N checkbox is ticked when either count is positive; if both are, weekday mode
        // wins below.
        lastNCheckbox.setSelected(historicalWeekdays > 0 || historicalCalendarDays > 0);  
        
        if (historicalWeekdays > 0 || historicalCalendarDays > 0)
        {
          weekdaysRadioButton.setEnabled (true);
          caldaysRadioButton.setEnabled (true);
        }

        // if there were any set historical weekdays or calendar days
        // update the combo-box selection (upping the >0 value by 1 for index).
        if (historicalWeekdays > 0)
        {
          // updateLastNComboBoxModel must run after the radio selection, since it picks the list
          // from the radio state, and before setSelectedIndex, since a new model resets the
          // selection; N = 3 selects index 2, the entry 3.
          weekdaysRadioButton.setSelected (true);
          updateLastNComboBoxModel();
          lastNComboBox.setSelectedIndex(historicalWeekdays - 1);
          lastNComboBox.setEnabled (true);
        }
        else if (historicalCalendarDays > 0)
        {
          caldaysRadioButton.setSelected(true);
          updateLastNComboBoxModel();
          lastNComboBox.setSelectedIndex(historicalCalendarDays - 1);
          lastNComboBox.setEnabled (true);          
        }
      }
      // time column combo box
      String timeColName = (String)state.getProperty("-4680");
      // Every time-span time column of the chart's table is offered; the one whose attributeName
      // matches the saved "-4680" value becomes the selection, otherwise the combo box keeps its
      // default.
      Sequence timeColumns = ChartUtility.getTimeSpanTimeColumns((PBasedTable)adapter.getModel());
      int tivCols = (timeColumns != null ? timeColumns.size () : 0);
      int selCol = -1;
      for (int col=0; col<tivCols; col++)
      {
        TimeSpanTimeColumn tiv = (TimeSpanTimeColumn)timeColumns.at(col);
        timeColumnComboBox.addItem (tiv);
        if (timeColName != null && timeColName.equals(tiv.attributeName()))
          selCol = col;
      }
      if (selCol >= 0)
        timeColumnComboBox.setSelectedIndex (selCol);
      
      // enable/disable the time column combobox if any of the other valid historical baselines are chked
      boolean enableTC = (yestCheckbox.isSelected () || lastWeekCheckbox.isSelected () || 
        thisDayCheckbox.isSelected () || lastNCheckbox.isSelected ());
      // Same rule as in itemStateChanged: the time column choice only applies while some baseline
      // is ticked.
      timeColumnComboBox.setEnabled (enableTC);
      timeColumnLabel.setEnabled (enableTC);
    }
    // Runs for either kind of data, after all the programmatic state changes above.
    registerComponentListeners ();

    func.exit();
  }
  
  /**
   * Writes the panel's choices into the adapter's state; nothing is written without an adapter, a
   * state and a chart.
   */
  public void getData ()
  {
    Function func = unit.entry (entryOf.Public, "getData()");
    super.getData ();
    // modify the state
    MutablePBased state = ((adapter != null)? adapter.getState () : null);
    if (state != null && adapter.getChart () != null)
    {
      Sequence historyBaselines = getSelectedBaselines ();
      boolean containsHistBaselines = state.containsProperty("-4677");
      if (historyBaselines != null)
      {
        // When the state had no saved historical baselines yet, property "-4216" is set to 6 if it
        // holds an Integer of any other value; it is left alone if absent or not an Integer.
        if (!containsHistBaselines)
        {
          Object scope = state.getProperty("-4216");
          if (scope instanceof Integer && ((Integer)scope).intValue() != 6)
            state.putProperty("-4216", 6);
        }
        
        // The time column is saved only while its combo box is shown, which setVisible decides
        // from the adapter's mode, and only when the selection is a TimeSpanTimeColumn.
        if (timeColumnComboBox != null && timeColumnComboBox.isVisible() && timeColumnComboBox.getSelectedItem() instanceof TimeSpanTimeColumn)
          state.putProperty("-4680", ((TimeSpanTimeColumn)timeColumnComboBox.getSelectedItem()).attributeName ());
        
        if (historyBaselines != null)
          state.putProperty("-4677", historyBaselines);
      }
    }
    func.exit ();
  }
  
  /**
   * Listeners are removed before the fields are cleared because deregisterComponentListeners skips
   * null fields; clearing first would leave this handler attached to the components.
   */
  public void cleanup()
  {
    Function func = unit.entry(entryOf.Public, "cleanup()");
    deregisterComponentListeners ();
    super.cleanup();
    tPanel = null;
    yestCheckbox = null;
    lastWeekCheckbox = null;
    thisDayCheckbox = null;
    if (thisDayButton != null)
      thisDayButton.cleanup ();
    thisDayButton = null;
    thisDayButtonFormat = null;
    lastNCheckbox = null;
    lastNComboBox = null;
    lastNWeekdaysList = null;
    lastNCalDaysList = null;
    weekdaysRadioButton = null;
    caldaysRadioButton = null;
    timeColumnComboBox = null;
    timeColumnLabel = null;
    adapter = null;
    
    func.exit();
  }
  
   
  public void actionPerformed (ActionEvent e)
  {
    Function func = unit.entry(entryOf.Private, "actionPerformed(ActionEvent)");
    // Only the date button is handled; action events from the last-N combo box, which
    // registerComponentListeners also subscribes to, pass through with no effect.
    if (e.getSource() == thisDayButton)
    {
      JCDateChooser datePicker = new JCDateChooser ();
      Calendar maxDate = Calendar.getInstance();
      maxDate.add(Calendar.DAY_OF_YEAR, -1);
      // The chooser caps the selection at yesterday and opens on the button's current date.
      datePicker.setMaximumDate(maxDate);
      Calendar initDate = Calendar.getInstance();
      initDate.setTime(thisDayButton.getDate());
      datePicker.setValue(initDate); 

      Point buttonLoc = null;
      try
      {
        // getLocationOnScreen throws when the button is not showing on screen; the resulting null
        // location makes DateChooserDialog center itself instead.
        buttonLoc = thisDayButton.getLocationOnScreen ();
      }
      catch (Exception ex)
      {
        buttonLoc = null;
      }
      if (buttonLoc != null)
      {
        // adjust the Y location so as to show the date picker immediately below the button
        buttonLoc.y += thisDayButton.getSize ().height;
      }
      DateChooserDialog dcd = new DateChooserDialog (datePicker, buttonLoc);
      dcd.setSuitableLocation (buttonLoc, null);
      // The picked date reaches the button only through DateChooserDialog.editOK.
      dcd.run ();
    }
    func.exit ();
  }

  /**
   * Handles the four baseline checkboxes and the two radio buttons; events from any other source
   * change nothing.
   */
  public void itemStateChanged(ItemEvent e)
  {
    Function func = unit.entry(entryOf.Private, "itemStateChanged(ItemEvent)");
    Object src = e.getSource ();
    if (src == yestCheckbox || src == lastWeekCheckbox ||
        src == thisDayCheckbox || src == lastNCheckbox)
    {
      // enable/disable combobox and label only ... disabling checkbox on panel 
      // will disable containing comp (buton or combobox) of each chkbox anyway
      
      // disable/enable time column choice combobox etc ...
      boolean enableTC = (yestCheckbox.isSelected () || lastWeekCheckbox.isSelected () || 
        thisDayCheckbox.isSelected () || lastNCheckbox.isSelected ());
      // The time column controls are toggled only while both are visible, so hidden controls keep
      // the enabled state they had.
      if (timeColumnComboBox.isVisible() && timeColumnLabel.isVisible ())
      {
        timeColumnComboBox.setEnabled (enableTC);
        timeColumnLabel.setEnabled (enableTC);
      }
      if (src == thisDayCheckbox)
        thisDayButton.setEnabled (thisDayCheckbox.isSelected ());
      else if (src == lastNCheckbox)
      {
        lastNComboBox.setEnabled (lastNCheckbox.isSelected ());
        weekdaysRadioButton.setEnabled (lastNCheckbox.isSelected());
        caldaysRadioButton.setEnabled(lastNCheckbox.isSelected());
      }
    }
    if (src == weekdaysRadioButton || src == caldaysRadioButton)
    {
        // Switching between weekdays and calendar days swaps the list, which resets the selection
        // to the first entry, 1.
        updateLastNComboBoxModel();
    }

    func.exit ();
  }
  
  /**
   * Loads the combo box with 1 to 5 in weekday mode or 1 to 7 in calendar-day mode, with a row
   * count equal to the list length so the drop-down shows it without scrolling, and sets the
   * matching checkbox tooltip.
   */
  private void updateLastNComboBoxModel()
  {
    Function func = unit.entry (entryOf.Private, "updateLastNComboBoxModel()");
    // the comboboxes ... using DefaultComboBoxModel
    if (weekdaysRadioButton.isSelected())
    {
        lastNComboBox.setModel(new DefaultComboBoxModel(lastNWeekdaysList));
        lastNComboBox.setMaximumRowCount(5);
        lastNCheckbox.setToolTipText(bundle.getString("KFWc2238"));
    }
    else
    {
        lastNComboBox.setModel(new DefaultComboBoxModel(lastNCalDaysList));
        lastNComboBox.setMaximumRowCount(7);
        lastNCheckbox.setToolTipText(bundle.getString("KFWc2238a"));
    }
    func.exit();
  }
  
  /**
   * A listener is added only when its component was found in afterPanelBuilt; this handler is the
   * item listener for checkboxes and radio buttons and the action listener for the date button and
   * combo box.
   */
  private void registerComponentListeners ()
  {
    Function func = unit.entry(entryOf.Private, "registerComponentListeners()");
    if (yestCheckbox != null)
      yestCheckbox.addItemListener (this);
    if (lastWeekCheckbox != null)
      lastWeekCheckbox.addItemListener (this);
    if (thisDayCheckbox != null)
      thisDayCheckbox.addItemListener (this);
    if (thisDayButton != null) 
      thisDayButton.addActionListener (this);
    if (lastNCheckbox != null)
      lastNCheckbox.addItemListener (this);
    if (lastNComboBox != null)
      lastNComboBox.addActionListener (this);
    if (weekdaysRadioButton != null)
      weekdaysRadioButton.addItemListener (this);
    if (caldaysRadioButton != null)
        caldaysRadioButton.addItemListener(this);
    func.exit ();
  }
  
  /**
   * Mirrors registerComponentListeners component by component.
   */
  private void deregisterComponentListeners ()
  {
    Function func = unit.entry(entryOf.Private, "deregisterComponentListeners()");
    if (yestCheckbox != null)
      yestCheckbox.removeItemListener (this);
    if (lastWeekCheckbox != null)
      lastWeekCheckbox.removeItemListener (this);
    if (thisDayCheckbox != null)
      thisDayCheckbox.removeItemListener (this);
    if (thisDayButton != null) 
      thisDayButton.removeActionListener (this);
    if (lastNCheckbox != null)
      lastNCheckbox.removeItemListener (this);
    if (lastNComboBox != null)
      lastNComboBox.removeActionListener (this);
    if (weekdaysRadioButton != null)
      weekdaysRadioButton.removeItemListener (this);
    if (caldaysRadioButton != null)
      caldaysRadioButton.removeItemListener(this);
    
    func.exit ();
  }
  
  /**
   * Passing true hides the time column label and combo box, and false shows them.
   */
  private void setVisible (boolean vis)
  {
    Function func = unit.entry(entryOf.Private, "setVisible(boolean)");
    timeColumnLabel.setVisible (!vis);
    timeColumnComboBox.setVisible (!vis);
    func.exit ();
  }
  
  // returns a Sequence of Longs representing what the user has selected
  // from the panel controls.
  private Sequence getSelectedBaselines ()
  {
    // Positions 0 and 1 hold 0 or -1, position 2 holds the chosen day in epoch milliseconds or -1,
    // and the last-N part follows, matching the layout setData decodes.
    Function func = unit.entry(entryOf.Private, "getSelectedBaselines");
    // create the Sequence
    Sequence selectStateBl = new Array ();
    selectStateBl.add(yestCheckbox.isSelected() ? new Long(0) : new Long(-1)); // yesterday
    selectStateBl.add(lastWeekCheckbox.isSelected() ? new Long(0) : new Long(-1)); // last week
    selectStateBl.add(thisDayCheckbox.isSelected() ? new Long(thisDayButton.getDate().getTime()) : new Long(-1)); // date of this day
    // pos 3 - "last N weekdays" special case
    if (lastNCheckbox.isSelected ())
    {
        // The combo index is zero-based, so index 2 means N = 3.
        int numOfDays = lastNComboBox.getSelectedIndex() + 1;
        // Weekday mode puts N zeros at position 3 onward; calendar mode first fills positions 3 to
        // 7 with five -1 values, the weekday list length, so its N zeros start at 8. Calendar mode
        // with N = 3 yields 11 entries: three leading values, five -1, then 0, 0, 0.
        if (weekdaysRadioButton.isSelected())
        {
            // mark as many weekdays as selected
            for (int lastNpos = 0; lastNpos < numOfDays; lastNpos++)
                selectStateBl.add(new Long(0));
        }
        else
        {
            // set lastN weekdays to not chked
            for (int lastNpos = 0; lastNpos < lastNWeekdaysList.length; lastNpos++)
                selectStateBl.add(new Long(-1));
            
            // mark True lastN as many calendar days from the selection
            for (int lastNpos = 0; lastNpos < numOfDays; lastNpos++)
                selectStateBl.add(new Long(0));
        }
    }
    else // not selected
    {
          // a single unchecked entry at pos 3
          selectStateBl.add(new Long(-1));
    }
    // When the last-N checkbox is clear, the single -1 at position 3 keeps the sequence at four
    // entries, the minimum setData decodes.
    return (Sequence) func.exitFunction (selectStateBl);
  }
    
 
  /**
   * Dialog holding the date chooser; OK copies the picked day into the date button and the
   * this-day tooltip, while Cancel closes it and leaves the date as it was.
   */
  class DateChooserDialog
    extends DialogAdapter 
  {
    DateChooserDialog (JCDateChooser picker, Point loc)
    {
      super (WindowAdapter.getFrame (tPanel),
        bundle.getString("KFWc2230"), true, 3, false);
      datePicker = picker;
      setResizable (true);
      if (datePicker != null)
      {
        JPanel jp = getClientPane ();
        if (jp != null)
          jp.add (datePicker, "Center");
          
        // Packing first gives the window its real size, which the centering below uses: a 300 by
        // 200 window on a 1280 by 1024 screen lands at (490, 412).
        getWindow ().pack ();
        if (loc != null)
          dialog.setLocation (loc);
        else
        {
          // set the location of the dialog at the center of the screen
          java.awt.Toolkit tk = dialog.getToolkit ();
          Dimension dSize = tk.getScreenSize ();
          dialog.setLocation ((dSize.width - getWindow ().getSize ().width)/2, 
            (dSize.height - getWindow ().getSize ().height)/2);
        }
      }
    }
    public void editOK (EditEvent e)
    {
      Function func = unit.entry(entryOf.Public, "editOK(EditEvent)");
      // getValue returns a Calendar whose time becomes the button's date and the date shown in the
      // tooltip.
      Date d = datePicker.getValue().getTime();
      thisDayButton.setDate(d);
      thisDayCheckbox.setToolTipText(FixMessageFormat.format(bundle.getString("KFWc2237"), 
        new String[] {thisDayButtonFormat.format(d)}));
      end ();
      close ();
      func.exit();
    }
    public void editCancel (EditEvent e)
    {
      Function func = unit.entry(entryOf.Public, "editCancel(EditEvent)");
      end ();
      close ();
      func.exit();
    }
    JCDateChooser datePicker = null;
  }
  
  /**
   * Button that keeps a Date and shows it formatted by thisDayButtonFormat; the constructor
   * rejects null and setDate ignores it, so only a real date replaces the text.
   */
  class DateButton extends JButton
  {
    public DateButton (Date d)
    {
      super ();
      if (d  == null)
        throw new NullPointerException ("date can't be null ");
      date = d;
      setText (thisDayButtonFormat.format (date));
    }
    public void setDate (Date d)
    {
      if (d != null)
      {
        date = d;
        setText (thisDayButtonFormat.format (date));
      }
    }
    public void cleanup ()
    {
      date = null;
    }
    public Date getDate ()
    {
      return date;
    }
    private Date date = null;
  }
  
  class DateButtonProducer extends CPanelComponentProducer
  {
    public DateButtonProducer ()
    {
      this.name = "DateButton";
    }

    /**
     * Each build starts the button on the current date; afterPanelBuilt then moves it to
     * yesterday.
     */
    public JComponent build(CPanelTreeNode node, CPanelDialog dlg, boolean b, CPanel panel)
    {
      return new DateButton(new Date());
    }

  }

  private static final Bundle bundle = KfwBundle.getBundle();
  public static final String IBMCopyright = FW_Globals.IBMCopyright;
  // trace related methods and variables
  private static Unit unit = new Unit("AddHistoricalBaselinePanelHandler", "candle.fw.pres.dialogs", "1.5");
  private CPanel tPanel = null;
  private JLabel weekdayLabel = null;
  private JCheckBox yestCheckbox = null;
  private JCheckBox lastWeekCheckbox = null;
  private JCheckBox thisDayCheckbox = null;
  private DateButton thisDayButton = null;
  /**
   * A separate SimpleDateFormat built from the pattern of FW_Utility.dFormatDOWYear, used for the
   * button text and every tooltip date.
   */
  private SimpleDateFormat thisDayButtonFormat = new SimpleDateFormat(FW_Utility.dFormatDOWYear.toPattern());
  private JCheckBox lastNCheckbox = null;
  private JComboBox lastNComboBox = null;
  private JRadioButton weekdaysRadioButton = null;
  private JRadioButton caldaysRadioButton = null;
  /**
   * The list lengths fix the saved layout: five weekday slots at positions 3 to 7 and seven
   * calendar-day slots at 8 to 14.
   */
  private Integer[] lastNWeekdaysList = {1, 2, 3, 4, 5};
  private Integer[] lastNCalDaysList = {1, 2, 3, 4, 5, 6, 7};
  private JComboBox timeColumnComboBox = null;
  private JLabel timeColumnLabel = null;
  /**
   * Set by setData; getData writes the choices into its state.
   */
  private JCLineChartAdapter adapter = null;
}
