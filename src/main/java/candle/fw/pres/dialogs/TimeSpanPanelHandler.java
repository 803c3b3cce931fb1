/*
 * Lets a user pick the time span of a data request: the current time, the last N units of a chosen
 * length, the current time plus the last N hours, or a custom range between two calendar popups,
 * with detailed or summarized data. beforePanelBuilt registers the producer that builds those
 * popups. afterPanelBuilt then looks the controls up by name, fills the unit, shift and vacation
 * combos and attaches listeners, so both must run before setData. setData keeps the
 * PBasedPanelDataPool in thePool, turns its initial values into selections and sets the flags that
 * later limit the choices. handleRBselection runs after each radio or checkbox action and at the
 * end of setData, and sets which controls are enabled from the chosen mode, those flags and the
 * historical navigation state. validatePanel checks the interval or the date order, and getData
 * writes the choice back to thePool as current values, so it needs setData to have run first.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.SystemStateMgr;
import candle.fw.pres.adapters.JCCalendarPopupAdapter;
import candle.fw.pres.adapters.RequestHelper;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.fw.resources.KfwTimeFormatsBundle;
import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.panel.CPanelComponentProducer;
import candle.kjr.panel.CPanelDialog;
import candle.kjr.panel.CPanelTreeNode;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class TimeSpanPanelHandler extends CPanelBaseHandler implements KfwIds {
   private static final String IBMCopyright = FW_Globals.IBMCopyright;
   /**
    * Trace unit shared by every instance; each traced method opens a Function with unit.entry and
    * calls f.exit before each of its returns.
    */
   private static Unit unit = null;
   static {
      TimeSpanPanelHandler.unit = new Unit("TimeSpanPanelHandler", "candle.fw.pres.dialogs", "1.37");
   }

   /**
    * Message bundle
    */
   private static final ResourceBundle msgBundle = ResourceBundle.getBundle
         ("candle.fw.resources.KfwMessageBundle");
   /**
    * Supplies the clock format that the constructor copies into clockFormat for the calendar
    * popups.
    */
   private static final Bundle timeBundle = KfwTimeFormatsBundle.getBundle();

   /**
    * Instance bundle for the unit, shift and vacation labels and the default column caption;
    * cleanup sets it to null.
    */
   private Bundle bundle;

   // time in seconds
   public static final int ONE_HOUR = 3600;
   /**
    * Span lengths in seconds (ONE_HOUR is 3600) used to turn a count of units into a delta: a
    * month here is 28 days (2419200 / 86400), a quarter 84 days and a year 364 days, so
    * THIRTY_TWO_YEARS is exactly 32 * ONE_YEAR = 1006387200.
    */
   public static final int ONE_DAY = 86400;
   public static final int ONE_WEEK = 604800;
   public static final int ONE_MONTH = 2419200;
   public static final int ONE_QUARTER = 7257600;
   public static final int ONE_YEAR = 31449600;
   /**
    * THIRTY_TWO_YEARS is the largest last-N span validatePanel accepts, in seconds.
    */
   public static final int THIRTY_TWO_YEARS = 1006387200;

   //max seconds for Current and Last
   public static final int MAX_REAL_AND_LAST_TIMESPAN = 172800;

   /**
    * Seconds per unit, indexed by the selected position in lastUnit or customUnit, whose models
    * share unitList, so label i must name the span lastUnits[i] holds. Example: 3 with index 1
    * selected gives 3 * 86400 = 259200 seconds. Index 0, one hour, is also the fixed unit of the
    * current-and-last interval, whose cap MAX_REAL_AND_LAST_TIMESPAN, 172800 seconds, is 48 hours.
    */
   private static final int[] lastUnits = { ONE_HOUR, ONE_DAY, ONE_WEEK,
         ONE_MONTH, ONE_QUARTER, ONE_YEAR };

   /**
    * Shift codes stored as TIME_SPAN_SHIFT. shiftValues is ordered like shiftList, so combo index
    * 0 writes "-1", 1 writes PEAK "2" and 2 writes OFF_PEAK "1"; setData maps the codes back to
    * the same indexes. iALL_SHIFTS is the -1 that JComboBox.getSelectedIndex returns with no
    * selection, which getData replaces by ALL_SHIFTS.
    */
   private static final int iALL_SHIFTS = -1;
   private static final String ALL_SHIFT = "-1";
   private static final String OFF_PEAK = "1";
   private static final String PEAK = "2";
   private static final String[] shiftValues = { ALL_SHIFT, PEAK, OFF_PEAK };

   /**
    * Vacation codes stored as TIME_SPAN_VACATION, ordered like vacationList: index 0 writes "-1",
    * 1 writes WORK_DAYS "0", 2 writes VACATION_DAYS "1". iALL_VACATION is the no-selection index
    * that getData turns into ALL_VACATION.
    */
   private static final int iALL_VACATION = -1;
   private static final String ALL_DAYS = "-1";
   private static final String WORK_DAYS = "0";
   private static final String VACATION_DAYS = "1";
   private static final String[] vacationValues = { ALL_DAYS, WORK_DAYS,
         VACATION_DAYS };

   /**
    * Combo index used in place of a missing selection; it picks the first entry of shiftValues and
    * vacationValues.
    */
   private static final int ALL_SHIFTS = 0;
   private static final int ALL_VACATION = 0;

   /**
    * Positions of the aggregate units in unitList and lastUnits; getData stores this index as
    * TIME_SPAN_AGGREGATE.
    */
   public static final int HOURLY = 0;
   public static final int DAILY = 1;
   public static final int WEEKLY = 2;
   public static final int MONTHLY = 3;
   public static final int QUARTERLY = 4;
   public static final int YEARLY = 5;

   /**
    * Values written as TIME_SPAN_DATA_SOURCE; setData reads 0 or an absent value as detailed and
    * any other value as summarized.
    */
   public static final int DETAILED = 0;
   public static final int SUMMARIZED = 1;

   /**
    * Status codes returned by validatePanel, which yields OK when the selected mode's input passes
    * or current time is chosen.
    */
   public static final int OK = 0;
   public static final int INTERVAL_ERROR = 1;
   public static final int START_DATE_ERROR = 2;
   public static final int REAL_AND_LAST_INTERVAL_ERROR = 3; 

   /**
    * Combo labels built in the constructor from the bundle; each array is given to both the last
    * and the custom combo, so their indexes line up.
    */
   private String[] unitList;

   private String[] shiftList;
   private String[] vacationList;

   /**
    * Built panel returned by tPanel(); every control below is found in it by component name.
    */
   private CPanel cPanel = null;

   private JPanel timeSpanBasePane;

   /**
    * Controls of the last-N span; the count in lastInterval is multiplied by the lastUnits entry
    * for lastUnit's selected index.
    */
   private JRadioButton currentTime;
   private JRadioButton lastTime;
   private JTextField lastInterval;
   private JComboBox lastUnit;
   private JRadioButton lastDetailed;
   private JRadioButton lastSummarized;
   private JComboBox lastShift;
   private JComboBox lastVacation;
   private JComboBox lastAttributes;
   /**
    * Current-and-last controls; the interval counts hours, multiplied by ONE_HOUR.
    */
   private JRadioButton currentAndLastTime;
   private JTextField currentAndLastInterval;
   private JLabel currentAndLastHourLbl;

   /**
    * Custom span controls; the range itself comes from startTime and endTime.
    */
   private JRadioButton customTime;
   private JComboBox customUnit;
   private JRadioButton customDetailed;
   private JRadioButton customSummarized;
   private JComboBox customTimeSpan;
   private JComboBox customAttributes;
   private JComboBox customShift;
   private JComboBox customVacation;

   /**
    * historicalNavigationMode mirrors historicalNavigationCB once handleRBselection has run;
    * launchOutOfContext is the pool's HISTORICAL_NAVIGATION_MODE value as read by setData and
    * limits the choices to past detailed data.
    */
   private boolean historicalNavigationMode = false;
   private boolean launchOutOfContext = false;

   // Common controls
   private JCheckBox allViews;
   /**
    * startTime and endTime are JCCalendar popups created through CalendarProducer; allViews is
    * stored by getData only while enabled.
    */
   private JCheckBox historicalNavigationCB;
   private JCheckBox useHUBtimeCB;
   private JCCalendar startTime;
   private JCCalendar endTime;
   /**
    * One listener shared by the mode and data-source radio buttons and the navigation checkbox;
    * handleRBselection tells them apart by event source.
    */
   private ActionListener rbActionListener;
   /**
    * Localized caption shown in place of the "*DEFAULT" column name; getData turns it back into
    * "*DEFAULT" before storing.
    */
   private String dfltCaption;
   /**
    * Pool given to setData; handleRBselection and getData read it without checking it for null.
    */
   private PBasedPanelDataPool thePool;

   /**
    * Registered under the name "Calendar" in beforePanelBuilt so the panel definition can create
    * JCCalendar popups for the start and end controls.
    */
   private class CalendarProducer extends CPanelComponentProducer {
      public CalendarProducer() {
         name = "Calendar";
      }

      public JComponent build(CPanelTreeNode tn, CPanelDialog dlg,
                              boolean exportFlag, CPanel panel) {
         return new JCCalendar();
      }
   }

   /**
    * Static and rewritten by each constructor, so it holds the format read last; JCCalendar reads
    * it when built, which happens after the handler exists.
    */
   private static String clockFormat = null;
   /**
    * Last full text seen in the start and end calendar editors; focus loss writes it back, which
    * undoes any deletion.
    */
   private String startCalendarText = "";
   private ComboBoxEditor startComboEditor = null;
   private JTextField startComboTextField = null;
   private String endCalendarText = "";
   private ComboBoxEditor endComboEditor = null;
   private JTextField endComboTextField = null;
   private CalendarKeyListener calendarKeyListener = 
      new CalendarKeyListener();  // Listener for start and end time combos

   /**
    * Consumes every key event on the calendar editors except a press whose character is ESC, so
    * the date text cannot be typed or edited and only changes through the popup.
    */
   private class CalendarKeyListener implements KeyListener {
      public void keyPressed(KeyEvent e) {
         // Check for ESC key press for field edit cancellation
         final char keyChar = e.getKeyChar();

         // All other characters are not processed.
         if (keyChar != KeyEvent.VK_ESCAPE)
            e.consume();
      }

      public void keyReleased(KeyEvent e) {
         e.consume();
      }

      public void keyTyped(KeyEvent e) {
         // Never allow typed keys through.
         e.consume();
      } // end keyTyped
   } // end CalendarKeyListener


   /**
    * Calendar popup set up with the shared clockFormat and a white background.
    */
   private class JCCalendar extends JCCalendarPopupAdapter {
      public JCCalendar() {
         super();
         setFormat(clockFormat);
         setBackground(Color.white);
      }

   }

   /**
    * noSummarization is set when the pool has no TIME_SPAN_SHIFT value and keeps the summarized
    * choices, shift and vacation combos off; rangeOnly, from TIME_SPAN_RANGE_ONLY, keeps All views
    * and the column combos off.
    */
   private boolean noSummarization = false;
   private boolean rangeOnly = false;
   /**
    * restoreOriginal is set when historical navigation is switched on, so switching it off again
    * reloads the pool's initial values; summarizeOK, from HISTORY_OPTIONS, must be true for any
    * summarized button to stay enabled.
    */
   private boolean restoreOriginal = false;
   private boolean summarizeOK = false ;

   private TimeSpanKeyListener timeSpanKeyListener = null;

   /**
    * Filters typed characters in both interval fields: digits pass until the field holds five
    * characters, so the largest count is 99999; other characters pass only when they count as
    * editing keys, and a rejected key beeps and is consumed.
    */
   private class TimeSpanKeyListener extends KeyAdapter {
      @Override
      public void keyTyped(KeyEvent e) {
         char character = e.getKeyChar();
         int key = e.getKeyCode();
         JTextField compJTF = (JTextField) e.getComponent();
         boolean tstKey = false;

         // tstKey marks keys that may pass although they are not digits: the listed editing keys
         // and any character of type CONTROL, such as backspace.
         switch (key) {
            case KeyEvent.VK_BACK_SPACE:
            case KeyEvent.VK_CLEAR:
            case KeyEvent.VK_HOME:
            case KeyEvent.VK_LEFT:
            case KeyEvent.VK_RIGHT:
            case KeyEvent.VK_DELETE:
            case KeyEvent.VK_INSERT:
               tstKey = true;
               break;

            default:
               if (Character.getType(character) == Character.CONTROL) {
                  tstKey = true;
               }
               break;
         }
         switch (character) {
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
               // Five characters is the limit: with "12345" present, typing 6 beeps and leaves the
               // text unchanged.
               if (compJTF.getText().length() == 5) {
                  JTextField text = (JTextField) e.getSource();
                  text.getToolkit().beep();
                  e.consume();
               }
               break;

            default:
               if (!tstKey) {
                  JTextField text = (JTextField) e.getSource();
                  text.getToolkit().beep();
                  e.consume();
               }
               break;
         }

      }
   }

   /**
    * Loads the bundles and sets the static clockFormat before any calendar is built. The order of
    * unitList must follow lastUnits, since the selected index is used directly as a lastUnits
    * index.
    */
   public TimeSpanPanelHandler() {
      super();
      bundle = KfwBundle.getBundle();
      clockFormat = (String) timeBundle.getString("KFW0091");
      unitList = new String[] { bundle.getString("KFWj135"),
            bundle.getString("KFWj133"), bundle.getString("KFWj0153"),
            bundle.getString("KFWj0152"), bundle.getString("KFWj0151"),
            bundle.getString("KFWj0150") };

      shiftList = new String[] { bundle.getString("KFWj0156"),
            bundle.getString("KFWj0154"), bundle.getString("KFWj0155") };

      vacationList = new String[] { bundle.getString("KFWj0159"),
            bundle.getString("KFWj0158"), bundle.getString("KFWj0157") };
   }

   @Override
   public void beforePanelBuilt(CPanelDialog dlg) {
      super.beforePanelBuilt(dlg);
      // Adding the producer before the build lets the panel create the "Calendar" components that
      // afterPanelBuilt then casts to JCCalendar.
      dlg.add(new CalendarProducer(), "Calendar");
   }

   @Override
   public void afterPanelBuilt() {
      super.afterPanelBuilt();
      // Each lookup casts by component name, so the panel definition must supply a component of
      // the cast type under every name used below, or a ClassCastException follows.
      cPanel = (CPanel)tPanel();
      // ============================================================================
      // get all the controls
      // ============================================================================
      timeSpanBasePane = (JPanel) cPanel.getComponent("TIME_SPAN_BASE_PANE");
      currentTime = (JRadioButton) cPanel.getComponent("TIME_SPAN_CURRENT");
      lastTime = (JRadioButton) cPanel.getComponent("TIME_SPAN_LAST");
      lastInterval = (JTextField) cPanel.getComponent("LAST_TEXTFIELD");
      lastUnit = (JComboBox) cPanel.getComponent("AGGREGATE_LAST");
      lastDetailed = (JRadioButton) cPanel.getComponent("LAST_DETAILED");
      lastSummarized = (JRadioButton) cPanel.getComponent("LAST_SUMMARIZED");
      lastAttributes = (JComboBox) cPanel
            .getComponent("TIMESPAN_LAST_COLUMN_NAME");
      lastShift = (JComboBox) cPanel.getComponent("TIMESPAN_LAST_SHIFT");
      lastVacation = (JComboBox) cPanel.getComponent("TIMESPAN_LAST_VACATION");
      useHUBtimeCB = (JCheckBox) cPanel.getComponent("TIMESPAN_USE_HUBTIME");
      historicalNavigationCB = (JCheckBox) cPanel
            .getComponent("TIMESPAN_HIST_NAV");

      currentAndLastTime = (JRadioButton) cPanel.getComponent("TIME_SPAN_CURRENT_AND_LAST");
      currentAndLastInterval = (JTextField) cPanel.getComponent("CURRENT_AND_LAST_TEXTFIELD");
      currentAndLastHourLbl = (JLabel) cPanel.getComponent("CURRENT_AND_LAST_HOURS_LABEL");

      customTime = (JRadioButton) cPanel.getComponent("TIME_SPAN_CUSTOM");
      customUnit = (JComboBox) cPanel.getComponent("AGGREGATE_CUSTOM");
      customDetailed = (JRadioButton) cPanel.getComponent("CUSTOM_DETAILED");
      customSummarized = (JRadioButton) cPanel.getComponent("CUSTOM_SUMMARIZED");
      customAttributes = (JComboBox) cPanel
            .getComponent("TIME_SPAN_CUSTOM_COLUMN_NAME");
      customShift = (JComboBox) cPanel.getComponent("TIMESPAN_CUSTOM_SHIFT");
      customVacation = (JComboBox) cPanel
            .getComponent("TIMESPAN_CUSTOM_VACATION");

      allViews = (JCheckBox) cPanel.getComponent("TIME_SPAN_ALL_VIEWS");
      startTime = (JCCalendar) cPanel.getComponent("TIME_SPAN_START_TIME");
      endTime = (JCCalendar) cPanel.getComponent("TIME_SPAN_END_TIME");
      // The popup's editor text field gets the listeners that hold its text to the popup's choice.
      startComboEditor = startTime.getEditor();
      startComboTextField = (JTextField) startComboEditor.getEditorComponent();

      // insertUpdate records the full text after each insertion. removeUpdate moves focus to the
      // base pane; the editor then loses focus and focusLost writes back the recorded text,
      // undoing the removal. That setText itself fires a removal and an insertion, and the
      // insertion records the same text again.
      startComboTextField.getDocument().addDocumentListener(
         new DocumentListener() {
            public void changedUpdate (DocumentEvent e) {}
            public void insertUpdate (DocumentEvent e)
            {
               // If reading the text fails the record becomes empty, and the next focus loss
               // clears the editor.
               Document document = e.getDocument();
               try {
                  startCalendarText = document.getText(0, document.getLength());
               } catch (Exception ex) {
                  startCalendarText = "";
               }

            }
            public void removeUpdate (DocumentEvent e)
            {
               // Moving focus away is what makes focusLost restore the recorded text.
               if (timeSpanBasePane != null ) {
                  timeSpanBasePane.requestFocus();
                  
               }
            }
         });
      
      // Restores the last recorded text whenever the start editor loses focus.
      startComboTextField.addFocusListener(
         new FocusListener () { 
            public void focusGained (FocusEvent e) {} 
         
            public void focusLost (FocusEvent e)
            {
               if (startComboTextField != null ) {
                  startComboTextField.setText(startCalendarText);
               }
            }
         });

      startComboTextField.addKeyListener(calendarKeyListener);
         
      startComboTextField.setEnabled(true);

      // The end editor gets the same listeners as the start editor, with its own recorded text.
      endComboEditor = endTime.getEditor();
      endComboTextField = (JTextField) endComboEditor.getEditorComponent();
      endComboTextField.getDocument().addDocumentListener(
         new DocumentListener() {
            public void changedUpdate (DocumentEvent e) {}
            public void insertUpdate (DocumentEvent e) 
            {
               Document document = e.getDocument();
               try {
                  endCalendarText = document.getText(0, document.getLength());
               } catch (Exception ex) {
                  endCalendarText = "";
               }
            }
         
            public void removeUpdate (DocumentEvent e) 
            {
               if (timeSpanBasePane != null ) {
                  timeSpanBasePane.requestFocus();
               }
            }
         });

         endComboTextField.addFocusListener(
            new FocusListener () { 

               public void focusGained (FocusEvent e) {} 
               
               public void focusLost (FocusEvent e)
               {
                  if (endComboTextField != null ) {
                     endComboTextField.setText(endCalendarText);
                  }
               }
            });

         endComboTextField.addKeyListener(calendarKeyListener);          
         endComboTextField.setEnabled(true);
         // The digit filter goes on both interval fields, here and after the combos are filled;
         // one instance serves both because it reads the field from each event.
         timeSpanKeyListener = new TimeSpanKeyListener();
         lastInterval.addKeyListener(timeSpanKeyListener);

      // Both unit combos share unitList, so one selected index means the same unit in each and in
      // lastUnits.
      lastUnit.setModel(new DefaultComboBoxModel(unitList));
      customUnit.setModel(new DefaultComboBoxModel(unitList));

      lastShift.setModel(new DefaultComboBoxModel(shiftList));
      lastVacation.setModel(new DefaultComboBoxModel(vacationList));
      customShift.setModel(new DefaultComboBoxModel(shiftList));
      customVacation.setModel(new DefaultComboBoxModel(vacationList));

      currentAndLastInterval.addKeyListener(timeSpanKeyListener);
      // ============================================================================
      // set up default conditions. Work is done in handleRBselection
      // ============================================================================
      currentTime.setSelected(true);

      // ============================================================================
      // Set up Radio Button Action Listener
      // ============================================================================

      rbActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               handleRBselection(e);
            }
         };

      // currentTime was selected above before this listener existed, and setSelected fires no
      // action event anyway, so enablement waits for setData's call to handleRBselection(null).
      currentTime.addActionListener(rbActionListener);
      lastTime.addActionListener(rbActionListener);
      customTime.addActionListener(rbActionListener);
      lastDetailed.addActionListener(rbActionListener);
      lastSummarized.addActionListener(rbActionListener);
      customDetailed.addActionListener(rbActionListener);
      customSummarized.addActionListener(rbActionListener);
      currentAndLastTime.addActionListener(rbActionListener);
      historicalNavigationCB.addActionListener(rbActionListener);

   }

   /**
    * Recomputes which controls are enabled and selected from the radio buttons, the flags set by
    * setData and the navigation checkbox. A null event means a call from setData; then a checked
    * navigation box counts as a checkbox action. The steps run in order and later ones override
    * earlier ones: navigation rules, an early return that reloads the pool, per-mode enablement,
    * then the navigation and summarizeOK limits.
    */
   private void handleRBselection(ActionEvent e) {
      Function f = unit.entry(candle.kjr.trace.entryOf.Public,
                               "handleRBselection()");

      Object source = null;
      boolean historicalNavigationSelected = false;
      boolean historicalNavigationCBtriggered = false;
      boolean HistoryTimeSpanManipulated = false;

      // The first flag is true only for a click on currentTime, the second for a click on the
      // navigation checkbox, the third for a click on the last or custom radio.
      if (e != null) {
         source = e.getSource();
         historicalNavigationSelected = (source == currentTime);
         historicalNavigationCBtriggered = (source == historicalNavigationCB);
         HistoryTimeSpanManipulated = (source == lastTime || source == customTime);
      } else {
         if (historicalNavigationCB.isSelected()) {
            historicalNavigationCBtriggered = true;
         }
      }

      // =========================================================================
      // Current time is always selectable; the hub time option is only
      // available for the last time span.
      // =========================================================================
      currentTime.setEnabled(true);

      // The hub time option only applies to the last span; leaving that span clears it, so getData
      // stores "0".
      boolean ismsgGivenTimeSelected = lastTime.isSelected();
      useHUBtimeCB.setEnabled(ismsgGivenTimeSelected);
      if (!ismsgGivenTimeSelected) {
         useHUBtimeCB.setSelected(false);
      }

      // =========================================================================
      // Choosing current time turns historical navigation off.
      // =========================================================================
      if (historicalNavigationSelected && currentTime.isSelected()) {
         historicalNavigationCB.setSelected(false);
      }

      // =========================================================================
      // When launched out of context, picking the last or custom time span
      // turns historical navigation on.
      // =========================================================================
      if (launchOutOfContext && HistoryTimeSpanManipulated) {
         historicalNavigationCB.setSelected(true);
      }

      // =========================================================================
      // When launched out of context, the historical navigation box decides
      // between the last and the current time span.
      // =========================================================================
      historicalNavigationMode = historicalNavigationCB.isSelected();
      // historicalNavigationMode now mirrors the checkbox. Out of context, toggling the box moves
      // the selection to last when checked and to current when unchecked; setSelected fires no
      // action event, so this does not re-enter the method.
      if (historicalNavigationCBtriggered && launchOutOfContext) {
         if (historicalNavigationMode) {
            lastTime.setSelected(true);
         } else {
            currentTime.setSelected(true);
         }
      }

      // =========================================================================
      // Historical navigation is not available with current and last.
      // =========================================================================
      if (currentAndLastTime.isSelected()){
          historicalNavigationCB.setEnabled(false);
      }
      else {
          historicalNavigationCB.setEnabled(true);
      }
      // Taken when, in context, the user unchecks the navigation box after checking it:
      // setData(thePool) reloads the initial values, and since restoreOriginal is still true there
      // it forces navigation off and skips the system state. Its closing handleRBselection(null)
      // sees the box unchecked, so it does not come back here. The return keeps this pass from
      // overriding what setData set.
      if (!launchOutOfContext
              && historicalNavigationCBtriggered
              && !historicalNavigationMode
              && restoreOriginal) {
      // Restore original Display options
          setData(thePool);
          restoreOriginal = false;
          f.exit();
          return;
      }
      else {
          // Checking the box arms the reload for a later uncheck.
          if (historicalNavigationCBtriggered && historicalNavigationMode) {
            restoreOriginal = true;
         }
      }

      // =======================================================================
      // Enable the controls according to the selected time span
      // =======================================================================
      Boolean har =
          (Boolean)thePool.getInitialValue("TIME_SPAN_HISTORICAL_AGGREGATE_ONLY");
      // Any non-null TIME_SPAN_HISTORICAL_AGGREGATE_ONLY value, even FALSE, selects this branch
      // while summarization is allowed: last and custom are forced to summarized with detailed and
      // the column combos off, and current-and-last gets only its own controls. With current
      // selected none of the three branches runs and the controls keep their state.
      if (har != null && !noSummarization) {
          if (lastTime.isSelected()) {
         lastInterval.setEnabled(true);
         lastUnit.setEnabled(true);

         lastSummarized.setEnabled(true);
         lastDetailed.setEnabled(false);
         lastAttributes.setEnabled(false);
         lastSummarized.setSelected(true);
         lastShift.setEnabled(true);
         lastVacation.setEnabled(true);

         customDetailed.setEnabled(false);
         customSummarized.setEnabled(false);
         customAttributes.setEnabled(false);
         customUnit.setEnabled(false);
         customShift.setEnabled(false);
         customVacation.setEnabled(false);

         startTime.setEnabled(false);
         endTime.setEnabled(false);

         currentAndLastInterval.setEnabled(false);
         currentAndLastHourLbl.setEnabled(false);

         allViews.setEnabled(true);
            }
          else if (customTime.isSelected()){
         customSummarized.setEnabled(true);
         customDetailed.setEnabled(false);
         customAttributes.setEnabled(false);
         customUnit.setEnabled(false);

         startTime.setEnabled(true);
         endTime.setEnabled(true);
         customSummarized.setSelected(true);
         customShift.setEnabled(true);
         customVacation.setEnabled(true);

         lastInterval.setEnabled(false);
         lastUnit.setEnabled(false);
         lastSummarized.setEnabled(false);
         lastDetailed.setEnabled(false);
         lastAttributes.setEnabled(false);
         lastShift.setEnabled(false);
         lastVacation.setEnabled(false);

         currentAndLastInterval.setEnabled(false);
         currentAndLastHourLbl.setEnabled(false);
         allViews.setEnabled(true);
            }
          else if (currentAndLastTime.isSelected()){

                  customDetailed.setEnabled(false);
                  customSummarized.setEnabled(false);
                  customAttributes.setEnabled(false);
                  customUnit.setEnabled(false);
                  customShift.setEnabled(false);
                  customVacation.setEnabled(false);

                  startTime.setEnabled(false);
                  endTime.setEnabled(false);

                  lastInterval.setEnabled(false);
                  lastUnit.setEnabled(false);
                  lastSummarized.setEnabled(false);
                  lastShift.setEnabled(false);
                  lastVacation.setEnabled(false);

                  lastDetailed.setEnabled(true);
                  lastAttributes.setEnabled(true);

                  currentAndLastInterval.setEnabled(true);
                  currentAndLastHourLbl.setEnabled(true);
                  allViews.setSelected(false);
                  allViews.setEnabled(false);
            }    
      }
      else {
         // General case: each control is enabled only while its own mode is selected; shift,
         // vacation and the custom unit also need summarized, and the column combos need detailed.
         lastInterval.setEnabled(lastTime.isSelected());
         lastUnit.setEnabled(lastTime.isSelected());

         lastDetailed.setEnabled((lastTime.isSelected()) ||
                 currentAndLastTime.isSelected());
         lastSummarized.setEnabled(lastTime.isSelected() && !noSummarization);
          lastShift.setEnabled(lastTime.isSelected() && lastSummarized.isSelected() && !noSummarization);
          lastVacation.setEnabled(lastTime.isSelected() && lastSummarized.isSelected() && !noSummarization);
          lastAttributes.setEnabled((lastTime.isSelected()
                                      || currentAndLastTime.isSelected()) && lastDetailed.isSelected());

         customDetailed.setEnabled(customTime.isSelected());
         customSummarized.setEnabled(customTime.isSelected() && !noSummarization);
          customUnit.setEnabled(customTime.isSelected() && customSummarized.isSelected());
          customAttributes.setEnabled(customTime.isSelected() && customDetailed.isSelected());
         customShift.setEnabled(customTime.isSelected() && customSummarized.isSelected() && !noSummarization);
          customVacation.setEnabled(customTime.isSelected() && customSummarized.isSelected() && !noSummarization);

         startTime.setEnabled(customTime.isSelected());
         endTime.setEnabled(customTime.isSelected());

         currentAndLastHourLbl.setEnabled(currentAndLastTime.isSelected());
         currentAndLastInterval.setEnabled(currentAndLastTime.isSelected());
         
         // rangeOnly keeps All views off; otherwise it is cleared and disabled only for
         // current-and-last.
         if (rangeOnly) {
             allViews.setSelected(false);
             allViews.setEnabled(false);
         }
         else {
             if ( currentAndLastTime.isSelected() ){
                 allViews.setSelected(false);
             }
             allViews.setEnabled(!currentAndLastTime.isSelected());
         }

          // For the last span the navigation box is allowed only with detailed data, and detailed
          // becomes the default when neither data source is chosen.
          if (lastTime.isSelected()) {
              if (lastSummarized.isSelected()) {
                  historicalNavigationCB.setEnabled(false);
              } else {
                  historicalNavigationCB.setEnabled(true);
              }

         if (!lastDetailed.isSelected() && !lastSummarized.isSelected()) {
             lastDetailed.setSelected(true);
          }
         // The disabled calendars show the span the last-N choice covers: start is now minus count
         // * unit seconds, end is now. Example: 2 with the week unit (index 2) gives 1209600
         // seconds, fourteen days back. An unparsable or empty count leaves lastInt at 0, so start
         // and end both show now.
         int lastInt = 0;
          try {
              lastInt = Integer.parseInt(lastInterval.getText());
          } catch (NumberFormatException e2) {
              if (f.isTracing(classOf.Detail)) {
                  f.print("NumberFormatException thrown " +
                          "decoding lastInterval = " + lastInterval.getText());
              }
          } // end catch NumberFormatException 

          int lastunit = 0;
          lastunit = lastUnit.getSelectedIndex();
          int absIndex = lastInt * lastUnits[lastunit];

         // Set start date/time
           Calendar begC = Calendar.getInstance();
           Calendar endC = Calendar.getInstance();
           begC.add(Calendar.SECOND, -absIndex);
           startTime.setValue(begC.getTime());
           endTime.setValue(endC.getTime());

         // The column combo follows detailed only when it has entries; rangeOnly keeps it off.
         if (lastAttributes.getItemCount() > 0) {
             lastAttributes.setEnabled(lastDetailed.isSelected());
          }
         if (rangeOnly) {
             lastAttributes.setEnabled(false);
         }
            }
          else if ( currentAndLastTime.isSelected() ) {
              // Current-and-last always reads detailed data.
              lastDetailed.setSelected(true);
             if (lastAttributes.getItemCount() > 0) {
                 lastAttributes.setEnabled(lastDetailed.isSelected());
              }
             if (rangeOnly) {
                 lastAttributes.setEnabled(false);
             }
            }
          else if (customTime.isSelected()) {
              // Same rules for the custom range: navigation only with detailed, detailed as the
              // default, and the column combo only with entries and without rangeOnly.
              if (customSummarized.isSelected() ) {
                  historicalNavigationCB.setEnabled(false);
              }
              else {
                  historicalNavigationCB.setEnabled(true);
              }

         if (!customDetailed.isSelected() && !customSummarized.isSelected()) {
                customDetailed.setSelected(true);
                customAttributes.setEnabled(true);
           }

         if (customAttributes.getItemCount() > 0) {
             customAttributes.setEnabled(customDetailed.isSelected());
          }
         if (rangeOnly) {
             customAttributes.setEnabled(false);
         }
            }
      }

        // In historical navigation mode or when launched out of context,
        // only detailed data for a past time span can be chosen.
      if (historicalNavigationMode || launchOutOfContext) {
           // These limits run after every branch above, the aggregate-only branch included, so
           // summarized selections made there are replaced by detailed.
           currentTime.setEnabled(false);
           lastDetailed.setSelected(true);
           customDetailed.setSelected(true);
           lastSummarized.setEnabled(false);
           customSummarized.setEnabled(false);
         currentAndLastTime.setEnabled(false);
         allViews.setEnabled(false);                           
        }

     
        // summarizeOK stays false until a HISTORY_OPTIONS value of TRUE is read, and while false
        // no summarized button stays enabled, whatever the steps above chose.
        if (!summarizeOK) {
           lastSummarized.setEnabled(false);
             customSummarized.setEnabled(false);
        }
        
        f.exit();
   }

   /**
    * Loads the pool's initial values into the controls along one of three paths: in-context
    * historical navigation shown as a custom range, out-of-context navigation that just selects
    * the last span, or the normal load, which splits on TIME_SPAN_HISTORICAL_AGGREGATE_ONLY. Any
    * other argument type leaves the controls as they are. Every path ends in
    * handleRBselection(null).
    */
   @Override
    @SuppressWarnings("unchecked")
   public void setData(Object aPool) {
      int shiftIndex = 0;
      int vacationIndex = 0;
      String value = null;
      Function f = unit.entry(candle.kjr.trace.entryOf.Public, "setData()");

      if (aPool instanceof PBasedPanelDataPool) {
         thePool = (PBasedPanelDataPool)aPool;
         super.setData(aPool);

         // Get Mode
         Boolean boolvalue = (Boolean) thePool.getInitialValue("HISTORY_OPTIONS");
         if (boolvalue != null) {
             summarizeOK = boolvalue.booleanValue();
         }
         
         // launchOutOfContext is exactly the pool flag; historicalNavigationMode starts from it
         // and may be replaced below.
         boolvalue = (Boolean)thePool.getInitialValue("HISTORICAL_NAVIGATION_MODE");
         historicalNavigationMode = (boolvalue != null) ? boolvalue.booleanValue() : false;
         launchOutOfContext = historicalNavigationMode;

         // Set when handleRBselection reloads after the box was unchecked, so navigation must come
         // out off.
         if (restoreOriginal) {
            // We are previously in history mode.
            historicalNavigationMode = false;
         }

         // In context and not reloading, the global navigation state decides.
         if ( !launchOutOfContext && !restoreOriginal) {
            historicalNavigationMode = SystemStateMgr.inHistoricalNavigationMode();
         }
         
         historicalNavigationCB.setSelected(historicalNavigationMode);
         // In-context navigation: the constraint values at positions 1 and 2 become the custom
         // start and end, and restoreOriginal is set so that unchecking the box reloads the pool.
         if (historicalNavigationMode && !launchOutOfContext) {
            // Show the navigation time frame as a custom time span
            String[] nav = RequestHelper.getConstraintValue(SystemStateMgr
                  .getHistoricalNavigationConstraint());
            customTime.setSelected(true);
            String startDate = nav[1];
            String endDate = nav[2];

            //get rid of a leading tick if there is one
            if (startDate.charAt(0) == '\'') { 
               // When the first character is a quote, both the first and the last characters are
               // dropped, so "'x'" becomes "x"; the pool timestamps below are handled the same
               // way, and getData writes them wrapped in quotes.
               startDate = startDate.substring(1, startDate.length()-1);
            }
            if (endDate.charAt(0) == '\'') {
               endDate = endDate.substring(1, endDate.length()-1);
            }
            Calendar begC = FW_Utility.calendarFromCTTimeStamp(startDate,
                  false);
            Calendar endC = FW_Utility.calendarFromCTTimeStamp(endDate,
                  false);
            startTime.setValue(begC.getTime());
            endTime.setValue(endC.getTime());
          
         // The localized default caption is added as a column choice for the custom span.
         dfltCaption =  bundle.getString ("KFW0129");
         TimeSpanTimeColumn tstc1 = 
            new TimeSpanTimeColumn(dfltCaption, dfltCaption);
         customAttributes.addItem(tstc1);
         restoreOriginal = true;
         }
         else {
            // The hub time box is checked only for "1"; an absent value counts as "0".
            String msgGivenTime = (String) thePool.getInitialValue("TIME_SPAN_HUB_TIME");
            if (msgGivenTime == null) {
               msgGivenTime = "0";
            }
            // Reached only when launched out of context, since the in-context case took the branch
            // above: select the last span and let handleRBselection apply the navigation limits,
            // skipping the rest of the load.
            if ( historicalNavigationMode ) {
               lastTime.setSelected(true);
               handleRBselection(null);
               f.exit();
               return;
            }
            useHUBtimeCB.setSelected( (msgGivenTime.equals("1")) );
                    
            // rangeOnly changes only when the pool holds a value; otherwise the earlier value
            // stays.
            Boolean rangeonlyvalue = 
               (Boolean) thePool.getInitialValue("TIME_SPAN_RANGE_ONLY");
            if (rangeonlyvalue != null) {
                rangeOnly = rangeonlyvalue.booleanValue();
            }
            
            // Check all views and set to false and disable if absent
             Boolean aViews = (Boolean) thePool.getInitialValue("TIME_SPAN_ALL_VIEWS");
            // getData stores All views only while its box is enabled, so an absent value here
            // keeps it out of the stored values.
            if (aViews == null) {
                allViews.setSelected(false);
                allViews.setEnabled(false);
            }
            else {
                allViews.setSelected(aViews.booleanValue());
            }
            
            // Set Current Time if present
            Boolean ct = (Boolean) thePool.getInitialValue("TIME_SPAN_CURRENT");
            // An absent value disables the current radio; a present one only records whether it
            // should be selected, which is done further down.
            boolean current = false;
            if (ct == null) {
               currentTime.setSelected(false);
               currentTime.setEnabled(false);
            } else {
               current = ct.booleanValue();
               currentTime.setEnabled(true);
            }

            // Same for current-and-last, whose interval and label are also disabled when the value
            // is absent.
            Boolean ca = (Boolean) thePool.getInitialValue("TIME_SPAN_CURRENT_AND_LAST");
            boolean currentAndHLast = false;
            if (ca == null) {
               currentAndLastTime.setSelected(false);
               currentAndLastTime.setEnabled(false);
               currentAndLastInterval.setEnabled(false);
               currentAndLastHourLbl.setEnabled(false);
            } else {
               currentAndHLast = ca.booleanValue();
               currentAndLastTime.setEnabled(true);
            }

                     
            // No shift value disables summarized for both spans and sets noSummarization;
            // otherwise PEAK gives index 1, OFF_PEAK index 2, and anything else, ALL_SHIFT
            // included, index 0.
            value = (String) thePool.getInitialValue("TIME_SPAN_SHIFT");
            if (value == null) {
                lastSummarized.setSelected(false);
                lastSummarized.setEnabled(false);
                customSummarized.setSelected(false);
                customSummarized.setEnabled(false);
                noSummarization = true;
            }
            else if (value.equals(PEAK)) {
               shiftIndex = 1;
            } else if (value.equals(OFF_PEAK)) {
               shiftIndex = 2;
            }

            // WORK_DAYS gives index 1 and VACATION_DAYS index 2; an absent or other value keeps
            // index 0.
            value = (String) thePool.getInitialValue("TIME_SPAN_VACATION");
            if (value != null) {
               if (value.equals(WORK_DAYS))
                   vacationIndex = 1;
               else if (value.equals(VACATION_DAYS)) {
                   vacationIndex = 2;
               }
            }
            
            // Aggregate-only load: the same selection order as the normal load below, but the last
            // and custom spans are always shown as summarized with their column combos off.
            Boolean har =
              (Boolean)thePool.getInitialValue("TIME_SPAN_HISTORICAL_AGGREGATE_ONLY");
              if (har != null ) {
            if (f.isTracing(classOf.Detail)) {
               f.print("Setting controls for TIME_SPAN_HISTORICAL_AGGREGATE_ONLY.");
            } 

                int delta = 0;
                int agg = 0;
                Calendar begC = Calendar.getInstance();
                Calendar endC = Calendar.getInstance();

                Integer delval = (Integer) thePool.getInitialValue("TIME_SPAN_DELTA_TIME");
                if (delval != null) {
                        delta =  delval.intValue();
                }
                
                if (f.isTracing(classOf.Detail)) {
                   f.print("TIME_SPAN_DELTA_TIME = " + delta);
                }

                // The aggregate is the unit index for both unit combos and the lastUnits divisor
                // below.
                delval = (Integer) thePool.getInitialValue("TIME_SPAN_AGGREGATE");
              agg =  delval.intValue();

                if (f.isTracing(classOf.Detail)) {
                    f.print("TIME_SPAN_AGGREGATE = " + agg);
              }

               lastUnit.setSelectedIndex(agg);
            customUnit.setSelectedIndex(agg);

            // Selection order: current, then current-and-last, then a positive delta for last,
            // then delta 0 for custom; a negative delta selects none, and both calendars show now.
            // The delta is shown as whole units, so 172800 seconds with index 1 reads "2", and
            // 5400 seconds in hours reads "1".
            if (current) {
                        currentTime.setSelected(true);
                  } 
            else if (currentAndHLast) {
               currentAndLastTime.setSelected(true);
               if (delta > 0 ) { 
                  Integer showDelta = new Integer(delta/lastUnits[0]);
                  currentAndLastInterval.setText(showDelta.toString());
               }          
                  }
            else {
               if (delta > 0) {
                   lastTime.setSelected(true);
                   Integer showDelta = new Integer(delta/lastUnits[agg]);
                   lastInterval.setText(showDelta.toString());
                   lastShift.setSelectedIndex(shiftIndex);
                     lastVacation.setSelectedIndex(vacationIndex);
                     // Start is set delta seconds before now, matching the last span.
                     begC.add(Calendar.SECOND, -(delta));
                     lastSummarized.setSelected(true);
                        lastAttributes.setEnabled(false);
                  } else if (delta == 0) {
                     if (f.isTracing(classOf.Detail)) {
                        f.print("LPV: delta !> 0.");
                  }
                        customTime.setSelected(true);

                        String dateT1 = 
                            (String) thePool.getInitialValue("TIME_SPAN_START_TIME");
                        String dateT2 = 
                            (String) thePool.getInitialValue("TIME_SPAN_END_TIME");
                  if (f.isTracing(classOf.Detail)) {
                      f.print("TIME_SPAN_START_TIME = <" + dateT1 + ">");
                        f.print("TIME_SPAN_END_TIME = <" + dateT2 + ">");
                  }
                     // Null or empty timestamps fall back to now, here and in the branch below.
                     if (dateT1 != null && !dateT1.equals("")) {
                              //get rid of a tick if there is one
                              if (dateT1.charAt(0) == '\'') { 
                                 dateT1 = dateT1.substring(1, dateT1.length()-1);
                              }
                              begC = FW_Utility.calendarFromCTTimeStamp(dateT1, false);
                     } else {
                            begC = Calendar.getInstance();
                     }
                     if (dateT2 != null && !dateT2.equals("")) {
                              //get rid of a tick if there is one
                              if (dateT2.charAt(0) == '\'') { 
                                 dateT2 = dateT2.substring(1, dateT2.length()-1);
                              }
                              endC = FW_Utility.calendarFromCTTimeStamp(dateT2, false);
                     } else {
                            endC = Calendar.getInstance();
                     } 
                     customSummarized.setSelected(true);
                       customAttributes.setEnabled(false);
                  }
               }
               // The calendars and the custom shift and vacation are set whichever mode was
               // chosen.
               startTime.setValue(begC.getTime());
               endTime.setValue(endC.getTime());
            customShift.setSelectedIndex(shiftIndex);
              customVacation.setSelectedIndex(vacationIndex);

            } // end if har != null
              else {
                // Column load: the pool's column objects go into both combos in array order, with
                // "*DEFAULT" display names replaced by the localized caption. This renames the
                // objects held in the pool itself, which getData reverses by index.
                dfltCaption =  bundle.getString ("KFW0129");
                 
                 Array columns = 
                     (Array)thePool.getInitialValue("TIME_SPAN_COLUMNS");
                 lastAttributes.removeAllItems();
                 customAttributes.removeAllItems();
               if (columns != null) {

                    for (Enumeration e1 = columns.elements();
                         e1.hasMoreElements(); ) {

                  TimeSpanTimeColumn tstc = 
                     (TimeSpanTimeColumn) e1.nextElement();
                  if( tstc.displayName().equals("*DEFAULT")) {
                     tstc.setDisplayName( dfltCaption);
                  }
               lastAttributes.addItem(tstc);
               customAttributes.addItem(tstc);
            }
                  // The stored column name selects the matching entry in both combos; when several
                  // match, the loop leaves the last one selected.
                  String colValue =
                     (String)thePool.getInitialValue("TIME_SPAN_COLUMN_NAME");
                  if (colValue != null) {
                     DefaultComboBoxModel lasc =
                         (DefaultComboBoxModel)lastAttributes.getModel();
                     int maxItems = lasc.getSize();
                     for (int k = 0; k < maxItems ; k++) {
                             if (colValue.equals(((TimeSpanTimeColumn)lasc.getElementAt(k)).displayName())) {
                           lastAttributes.setSelectedIndex(k);
                         customAttributes.setSelectedIndex(k);
                  }
            }
                     //end colValue != null
                    }   
                 // This reflects the radio state before the mode is chosen below;
                 // handleRBselection recomputes it at the end.
                 lastAttributes.setEnabled((lastTime.isSelected() ||
                       currentAndLastTime.isSelected()) && lastDetailed.isSelected());
                 customAttributes.setEnabled(customTime.isSelected() && customDetailed.isSelected());
               } // end columns != null
               else {
                 lastAttributes.setEnabled(false);
                 customAttributes.setEnabled(false);
               }
               
               int delta = 0;
               int agg = 0;
               int data = 0;
               Calendar begC = Calendar.getInstance();
               Calendar endC = Calendar.getInstance();

               Integer delval = (Integer) thePool
                     .getInitialValue("TIME_SPAN_DELTA_TIME");
               if (delval != null) {
                  delta = delval.intValue();
               }
               if (f.isTracing(classOf.Detail)) {
                  f.print("TIME_SPAN_DELTA_TIME = " + delta);
               }

               // A missing aggregate means index 0, the first unit.
               delval = (Integer) thePool.getInitialValue("TIME_SPAN_AGGREGATE");
               if (delval != null) {
                  agg = delval.intValue();
               }

               if (f.isTracing(classOf.Detail)) {
                  f.print("TIME_SPAN_AGGREGATE = " + agg);
               }

               lastUnit.setSelectedIndex(agg);
               customUnit.setSelectedIndex(agg);

               // Same selection order as above; a positive delta divided by the unit seconds gives
               // the count shown.
               if (current) {
                  currentTime.setSelected(true);
               }
               else if (currentAndHLast) {
                  currentAndLastTime.setSelected(true);
                  if (delta > 0 ) { 
                     Integer showDelta = new Integer(delta/lastUnits[agg]);
                     currentAndLastInterval.setText(showDelta.toString());
                  }          
                     }
               else if (delta > 0) {
                     lastTime.setSelected(true);
                     Integer showDelta = new Integer(delta/lastUnits[agg]);
                     lastInterval.setText(showDelta.toString());
                     
                  lastShift.setSelectedIndex(shiftIndex);
                    lastVacation.setSelectedIndex(vacationIndex);
                    // Start is delta seconds before now.
                    begC.add(Calendar.SECOND, -(delta));
                  
                  // TIME_SPAN_DATA_SOURCE of 0 or absent selects detailed; any other value selects
                  // summarized.
                  delval = (Integer) thePool.getInitialValue("TIME_SPAN_DATA_SOURCE");
                    if (delval == null) {
                       data = 0 ;
                    }
                    else {
                      data =  delval.intValue();
                    }
                    if (data == 0) {
                       lastDetailed.setSelected(true);
                    } else {
                       lastSummarized.setSelected(true);
                    }

                  if (f.isTracing(classOf.Detail)) {
                     f.print("TIME_SPAN_DATA_SOURCE = " + data);
                  }
               } 
               else if(delta == 0){
                  customTime.setSelected(true);

                  String dateT1 = (String) thePool.getInitialValue("TIME_SPAN_START_TIME");
                  String dateT2 = (String) thePool.getInitialValue("TIME_SPAN_END_TIME");
                  if (f.isTracing(classOf.Detail)) {
                     f.print("TIME_SPAN_START_TIME = " + dateT1);
                     f.print("TIME_SPAN_END_TIME = " + dateT2);
                  }
                  if (dateT1 != null && !dateT1.equals("")) {
                              //get rid of a leading tick if there is one
                              if (dateT1.charAt(0) == '\'') { 
                                 dateT1 = dateT1.substring(1, dateT1.length()-1);
                              }
                              begC = FW_Utility.calendarFromCTTimeStamp(dateT1, false);
                  } else {
                     begC = Calendar.getInstance();
                  }
                  if (dateT2 != null && !dateT2.equals("")) {
                              //get rid of a tick if there is one
                              if (dateT2.charAt(0) == '\'') { 
                                 dateT2 = dateT2.substring(1, dateT2.length()-1);
                              }
                              endC = FW_Utility.calendarFromCTTimeStamp(dateT2, false);
                  } else {
                     endC = Calendar.getInstance();
                  }
                  // Shift and vacation are applied only to the combos of the span being loaded.
                  customShift.setSelectedIndex(shiftIndex);
                  customVacation.setSelectedIndex(vacationIndex);

                  delval = 
                     (Integer) thePool.getInitialValue("TIME_SPAN_DATA_SOURCE");
                    if (delval == null) {
                       data = 0 ;
                    }
                    else {
                      data = delval.intValue();
                    }
                    if (data == 0) {
                       customDetailed.setSelected(true);
                 } else {
                      customSummarized.setSelected(true);
                    }
                    if (f.isTracing(classOf.Detail)) {
                        f.print("TIME_SPAN_DATA_SOURCE = " + data);
                    }
               }

               startTime.setValue(begC.getTime());
               endTime.setValue(endC.getTime());

              } // end else har ==null
           } // end else historicalNavigationMode && !launchOutOfContext
      } // end if aPool instanceof PBasedPanelDataPool
      
      // Runs for every argument, so enablement always follows the loaded selections.
      handleRBselection(null);

      f.exit();
   }

   /**
    * Store the selected values in the data pool
    */
    @Override
    @SuppressWarnings("unchecked")
   public void getData() {
       // Stores the navigation and hub flags in every mode, All views only while its box is
       // enabled and the column name only for a non-current span; the other keys depend on the
       // mode, and current time stores neutral values. Parsing the interval fields assumes
       // validatePanel passed.
       Function f = unit.entry(entryOf.Public, "getData()");
       super.getData();
       
      TimeSpanTimeColumn col;
      String columnName = null;
      int aggIdx = 0;
      // The hub flag is stored as "1" or "0", the form setData reads back.
      thePool.setCurrentValue("TIME_SPAN_HIST_NAV", historicalNavigationCB.isSelected() ?
          Boolean.TRUE : Boolean.FALSE);
      thePool.setCurrentValue("TIME_SPAN_HUB_TIME", useHUBtimeCB.isSelected() ? 
            "1" : "0");
      if (allViews.isEnabled()) {
          thePool.setCurrentValue("TIME_SPAN_ALL_VIEWS", 
             allViews.isSelected() ? Boolean.TRUE : Boolean.FALSE);
      }
      // Get column name value(Caption value)
      if (!currentTime.isSelected()) {
         // Last and current-and-last share the last column combo; custom uses its own.
         if (lastTime.isSelected() || currentAndLastTime.isSelected()) {
            col = (TimeSpanTimeColumn) lastAttributes.getSelectedItem();
         } else {// customTime.isSelected()
            col = (TimeSpanTimeColumn) customAttributes.getSelectedItem();
         }
         if (col != null) {
                 columnName = col.displayName() ;
            // The localized default caption is stored as "*DEFAULT", and the pool column at the
            // same index is renamed back, which relies on both combos holding the columns in the
            // order of the pool array, as setData added them.
            if (columnName.equals(dfltCaption)) {
               int index = 0;
            if (lastTime.isSelected() || currentAndLastTime.isSelected()) {
                    index = lastAttributes.getSelectedIndex();
            }
            else {
                    index = customAttributes.getSelectedIndex();
            }
                columnName = new String("*DEFAULT");
                ((TimeSpanTimeColumn)((Array)thePool.getInitialValue("TIME_SPAN_COLUMNS")).at(index)).setDisplayName(columnName);
             }
                 // In historical navigation mode the default column is always stored.
                 if (historicalNavigationMode) {
                     columnName ="*DEFAULT";
                 }

            thePool.setCurrentValue("TIME_SPAN_COLUMN_NAME", columnName);
         }
      }

      if (lastTime.isSelected()) {
         // The key listener only lets digits into this field, but an empty field makes parseInt
         // throw. validatePanel reports INTERVAL_ERROR for an empty field, which suggests
         // validation is expected to run before this method.
         int lastInt = Integer.parseInt(lastInterval.getText());
         int lastunit = lastUnit.getSelectedIndex();
         int absIndex = lastInt * lastUnits[lastunit];
         
         // Navigation mode stores the last span as explicit quoted timestamps ending now, moved by
         // the hub delta when chosen, with delta 0; otherwise it stores empty timestamps and the
         // delta in seconds.
         if (historicalNavigationMode) {
             Calendar cpTime = Calendar.getInstance();
             /*
              * Offset requested time by HUB delta in seconds if user selected it.
              */
             if (useHUBtimeCB.isSelected()) {
                 try {
                    cpTime.add(Calendar.SECOND, CNPGlobalAppContext.getHUBDelta());
                 }
                 catch(Exception e) {
                     // There was a problem calculating the HUB offset so just use System time.
                 }
             }  
             // stopDate is taken before cpTime is moved back, so it keeps the end of the span.
             Date stopDate = cpTime.getTime();
            /*
             * The Java time is in milliseconds. The above absIndex is in seconds. Convert absIndex
             * to milliseconds before the roll, using BigIntegers.
             */
             cpTime.setTimeInMillis(
                 new BigInteger(Long.toString(cpTime.getTimeInMillis())) // System time in millis.
                 .subtract( 
                  (new BigInteger(Long.toString(absIndex))   // Convert seconds to milliseconds.
                     .multiply(new BigInteger(Long.toString(1000)))))
                  .longValue());

            // cpTime was moved back by absIndex * 1000 milliseconds; for 2 days that is 172800 *
            // 1000 = 172800000 ms. The quotes added below match what setData strips.
            Date beginDate = cpTime.getTime();
            String endDateDB2TimeStamp = FW_Utility.ctTimeStampFromDate(stopDate);
            String beginDateDB2TimeStamp = FW_Utility.ctTimeStampFromDate(beginDate);
            
            thePool.setCurrentValue("TIME_SPAN_START_TIME", "'" + beginDateDB2TimeStamp + "'");
            thePool.setCurrentValue("TIME_SPAN_END_TIME", "'" + endDateDB2TimeStamp + "'");
            thePool.setCurrentValue("TIME_SPAN_DELTA_TIME", new Integer(0));
         }
         else {
            thePool.setCurrentValue("TIME_SPAN_START_TIME", new String(""));
            thePool.setCurrentValue("TIME_SPAN_END_TIME", new String(""));
            thePool.setCurrentValue("TIME_SPAN_DELTA_TIME", new Integer(absIndex));
         }
         
         // The unit index is stored so setData can turn the delta back into a count.
         thePool.setCurrentValue("TIME_SPAN_AGGREGATE", new Integer(lastunit));
         thePool.setCurrentValue("TIME_SPAN_CURRENT_AND_LAST_MODE", new Boolean(false));
   

         if (lastDetailed.isSelected()) {
            thePool.setCurrentValue("TIME_SPAN_DATA_SOURCE", new Integer(DETAILED));
         } else {
            thePool.setCurrentValue("TIME_SPAN_DATA_SOURCE", new Integer(SUMMARIZED));
            // A missing selection (-1) falls back to index 0, the all-shifts code; otherwise index
            // 1 stores "2" and index 2 stores "1". Vacation follows the same rule.
            int shiftInt = lastShift.getSelectedIndex();
            if (shiftInt == iALL_SHIFTS) {
               shiftInt = ALL_SHIFTS;
            }
            thePool.setCurrentValue("TIME_SPAN_SHIFT", shiftValues[shiftInt]);
            int vacationInt = lastVacation.getSelectedIndex();
            if (vacationInt == iALL_VACATION) {
               vacationInt = ALL_VACATION;
            }
            thePool.setCurrentValue("TIME_SPAN_VACATION", vacationValues[vacationInt]);
         }
      }
      else if (currentAndLastTime.isSelected()) {
        // Current-and-last counts hours: "3" stores 3 * 3600 = 10800 seconds, with aggregate 0,
        // detailed data and the mode flag set.
        int lastInt = 0;
        lastInt = Integer.parseInt(currentAndLastInterval.getText());
        int absIndex = lastInt * lastUnits[0];
        thePool.setCurrentValue("TIME_SPAN_START_TIME", new String(""));
        thePool.setCurrentValue("TIME_SPAN_END_TIME", new String(""));
        
        thePool.setCurrentValue("TIME_SPAN_DELTA_TIME", new Integer(absIndex));
        thePool.setCurrentValue("TIME_SPAN_AGGREGATE", new Integer(aggIdx));
        thePool.setCurrentValue("TIME_SPAN_DATA_SOURCE", new Integer(DETAILED));
        thePool.setCurrentValue("TIME_SPAN_CURRENT_AND_LAST_MODE", new Boolean(true));
      }
      else if (customTime.isSelected()) {
         // Set aggregate index
         int aggregate = aggIdx;
         // The aggregate stays 0 unless summarized is chosen, when it becomes the custom unit
         // index.
         if (customSummarized.isSelected()) {
            aggregate = customUnit.getSelectedIndex();
         }

         // Set start date/time
         Date beginDate = startTime.getValue();

         // Set stop date/time
         Date stopDate = endTime.getValue();

         // Calendar values are stored as quoted timestamps with delta 0.
         String beginDateDB2TimeStamp = FW_Utility.ctTimeStampFromDate(beginDate);
         String endDateDB2TimeStamp = FW_Utility.ctTimeStampFromDate(stopDate);
         thePool.setCurrentValue("TIME_SPAN_START_TIME", "'" + beginDateDB2TimeStamp
               + "'");
         thePool.setCurrentValue("TIME_SPAN_END_TIME", "'" + endDateDB2TimeStamp
              + "'");

        thePool.setCurrentValue("TIME_SPAN_DELTA_TIME", new Integer(0));
         thePool.setCurrentValue("TIME_SPAN_AGGREGATE", new Integer(aggregate));
         thePool.setCurrentValue("TIME_SPAN_CURRENT_AND_LAST_MODE", new Boolean(false));
         
         if (customDetailed.isSelected()) {
             thePool.setCurrentValue("TIME_SPAN_DATA_SOURCE", new Integer(DETAILED));
         } else {
            thePool.setCurrentValue("TIME_SPAN_DATA_SOURCE", new Integer(SUMMARIZED));
            int shiftInt = customShift.getSelectedIndex();
            if (shiftInt == iALL_SHIFTS) {
               shiftInt = ALL_SHIFTS;
            }
            thePool.setCurrentValue("TIME_SPAN_SHIFT", shiftValues[shiftInt]);
            int vacationInt = customVacation.getSelectedIndex();
            if (vacationInt == iALL_VACATION) {
               vacationInt = ALL_VACATION;
            }
            thePool.setCurrentValue("TIME_SPAN_VACATION", vacationValues[vacationInt]);
         }
      } else {
         // Set functional default values
         thePool.setCurrentValue("TIME_SPAN_START_TIME", new String(""));
         // Current time stores neutral values so no earlier span remains in the pool.
         thePool.setCurrentValue("TIME_SPAN_END_TIME", new String(""));
         thePool.setCurrentValue("TIME_SPAN_DELTA_TIME", new Integer(0));
         thePool.setCurrentValue("TIME_SPAN_AGGREGATE", new Integer(0));
         thePool.setCurrentValue("TIME_SPAN_DATA_SOURCE", new Integer(0));
         thePool.setCurrentValue("TIME_SPAN_SHIFT", new String(""));
         thePool.setCurrentValue("TIME_SPAN_VACATION", new String(""));
         thePool.setCurrentValue("TIME_SPAN_CURRENT_AND_LAST_MODE", new Boolean(false));
          
      }

      // Detail tracing prints the stored values.
      if (f.isTracing(classOf.Detail)) {
         String data =
            (String) thePool.getCurrentValue("TIME_SPAN_START_TIME");
         f.print("TIME_SPAN_START_TIME = " + data);
         data = (String) thePool.getCurrentValue("TIME_SPAN_END_TIME");
         f.print("TIME_SPAN_END_TIME = " + data);

         Integer delta = (Integer) thePool.getCurrentValue("TIME_SPAN_DELTA_TIME");
         f.print("TIME_SPAN_DELTA_TIME = " + delta.intValue());

         delta = (Integer) thePool.getCurrentValue("TIME_SPAN_DATA_SOURCE");
         f.print("TIME_SPAN_DATA_SOURCE = " + delta.intValue());

         delta = (Integer) thePool.getCurrentValue("TIME_SPAN_AGGREGATE");
         f.print("TIME_SPAN_AGGREGATE = " + delta.intValue());

         Boolean current = (Boolean) thePool.getCurrentValue("TIME_SPAN_CURRENT");
         f.print("TIME_SPAN_CURRENT = " + current);
         Boolean allViews = (Boolean) thePool.getCurrentValue("TIME_SPAN_ALL_VIEWS");
         f.print("TIME_SPAN_ALL_VIEWS = " + allViews);

         String name = (String) thePool.getCurrentValue("TIME_SPAN_COLUMN_NAME");
         f.print("TIME_SPAN_COLUMN_NAME = " + name);

         Array a = (Array) thePool.getCurrentValue("TIME_SPAN_COLUMNS");
         f.print("CURRENT TIME_SPAN_COLUMNS = " + a.toString());

         a = (Array) thePool.getInitialValue("TIME_SPAN_COLUMNS");
         f.print("INITIAL TIME_SPAN_COLUMNS = " + a.toString());

         name = (String) thePool.getInitialValue("TIME_SPAN_SHIFT");
         f.print("INITIAL TIME_SPAN_SHIFT = " + name);
         name = (String) thePool.getInitialValue("TIME_SPAN_VACATION");
         f.print("INITIAL TIME_SPAN_VACATION = " + name);

         Boolean CLM = (Boolean) thePool.getCurrentValue("TIME_SPAN_CURRENT_AND_LAST_MODE");
         f.print("TIME_SPAN_CURRENT_AND_LAST_MODE = " + CLM);

         Boolean CL = (Boolean) thePool.getCurrentValue("TIME_SPAN_CURRENT_AND_LAST");
         f.print("TIME_SPAN_CURRENT_AND_LAST = " + CL);
         
         thePool.setCurrentValue("TIME_SPAN_HIST_NAV", historicalNavigationCB.isSelected() 
               ? Boolean.TRUE : Boolean.FALSE);
         thePool.setCurrentValue("TIME_SPAN_HUB_TIME", useHUBtimeCB.isSelected() 
               ? Boolean.TRUE : Boolean.FALSE);
         f.print("TIME_SPAN_HIST_NAV = " + thePool.getCurrentValue("TIME_SPAN_HIST_NAV"));
         f.print("TIME_SPAN_HUB_TIME = " + thePool.getCurrentValue("TIME_SPAN_HUB_TIME"));
      }
     f.exit();
   }

    /**
     * Checks only the selected mode and returns its error code, or OK when that mode passes or
     * current time is chosen.
     */
    protected int validatePanel() {
        int status = OK;
        
        Function f = unit.entry(entryOf.Public, "validatePanel()");
        if (lastTime.isSelected()) {
            if (lastInterval.getText().trim().length() == 0 ) {
               status = INTERVAL_ERROR;
            } else {
                  int lastInt = new Integer(lastInterval.getText()).intValue();
                  int lastunit = lastUnit.getSelectedIndex();
                  // The product is formed as a long, so it cannot wrap; it must lie from 1 to
                  // THIRTY_TWO_YEARS. Example: 5 with the year unit gives 157248000, accepted; 0
                  // gives 0, rejected.
                  long absIndex = (long) lastInt * lastUnits[lastunit];
                  if (absIndex > THIRTY_TWO_YEARS || absIndex < 1 ) {
                     status = INTERVAL_ERROR;
                  }
            }
        } else if (customTime.isSelected()) {
           //validate begin date not after the end date
           Date beginDate = startTime.getValue();
           Date stopDate = endTime.getValue();
           String beginDateDB2TimeStamp = 
           FW_Utility.ctTimeStampFromDate(beginDate);
           String endDateDB2TimeStamp = 
            FW_Utility.ctTimeStampFromDate(stopDate);
           // Timestamp strings are compared as text, which relies on ctTimeStampFromDate giving
           // text whose order follows time order; equal start and end pass.
           if( endDateDB2TimeStamp.compareTo(beginDateDB2TimeStamp) < 0 ){
             status = START_DATE_ERROR;
           }        
        } else if (currentAndLastTime.isSelected()) {
            if (currentAndLastInterval.getText().trim().length() == 0 ) {
                status = REAL_AND_LAST_INTERVAL_ERROR;
             } else {
                   int lastInt = new Integer(currentAndLastInterval.getText()).intValue();
                   // The hours must come to 1..172800 seconds: 48 gives 172800 and passes, 49
                   // gives 176400 and fails.
                   long absIndex = (long) lastInt * lastUnits[0];
                   if (absIndex > MAX_REAL_AND_LAST_TIMESPAN || absIndex < 1 ) {
                             status = REAL_AND_LAST_INTERVAL_ERROR;
                   }
             }
        }
       f.exit();
        return status;
    }

   /**
    * Detaches listeners, empties the base pane, cleans up the CPanel and nulls the control
    * references and thePool; the other methods read these fields without null checks, so they must
    * not be called after this.
    */
   @Override
    @SuppressWarnings("unchecked")
   public void cleanup() {
      Function f = unit.entry(candle.kjr.trace.entryOf.Public, "cleanup()");
      super.cleanup();

      if (rbActionListener != null) {
         currentTime.removeActionListener(rbActionListener);
         lastDetailed.removeActionListener(rbActionListener);
         lastSummarized.removeActionListener(rbActionListener);
         customDetailed.removeActionListener(rbActionListener);
         customSummarized.removeActionListener(rbActionListener);
         currentAndLastTime.removeActionListener(rbActionListener);
      }

      lastInterval.removeKeyListener(timeSpanKeyListener);

      if (timeSpanBasePane != null) {
         timeSpanBasePane.removeAll();
         timeSpanBasePane = null;
      }
      
      if (cPanel != null) {
         cPanel.cleanup();
         cPanel = null;
      }

      endTime = null;
      startTime = null;
      rbActionListener = null;
      bundle = null;

      currentTime = null;
      allViews = null;
      lastAttributes = null;
      customAttributes = null;
      thePool = null;

      lastTime = null;
      lastInterval = null;
      lastUnit = null;
      customTime = null;
      customUnit = null;
      customDetailed = null;
      customSummarized = null;
      customTimeSpan = null;
      historicalNavigationCB = null;
      currentAndLastTime = null;
      currentAndLastHourLbl = null;
      currentAndLastInterval = null;

      startComboEditor = null ;
      // Key listeners are removed from the editor fields before their references are dropped.
      startComboTextField.removeKeyListener(calendarKeyListener);
      startComboTextField = null;
      endComboEditor = null ;
      endComboTextField.removeKeyListener(calendarKeyListener);
      endComboTextField = null;
      calendarKeyListener = null ;
      
      f.exit();
   }


}
