package candle.fw.pres.dialogs;
import candle.fw.model.Attribute;
import candle.fw.model.InlineCalendarDefinition;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.pres.adapters.AttributeSelectionEvent;
import candle.fw.pres.adapters.AttributeSelectionListener;
import candle.fw.pres.adapters.ExpressionEditorDualTableAdapter;
import candle.fw.pres.adapters.JCChartAdapter;
import candle.fw.pres.adapters.PredicateCellComposite;
import candle.fw.util.ExpressionPredicate;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;
import com.klg.jclass.util.calendar.JCDateChooser;
import com.objectspace.jgl.Pair;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Calendar;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableModelListener;

/**
  * The handler for establishing a baseline,
  * used by the panel displayed in an EstablishBaselineDialog.
  */

public class EstablishBaselinePanelHandler extends CPanelBaseHandler
    implements ActionListener, 
               KeyListener, 
               PopupMenuListener, 
               DocumentListener, 
               TableModelListener,
               ListSelectionListener, 
               ItemListener, 
               ChangeListener, 
               CellEditorListener,
               AttributeSelectionListener, 
               PBasedModel.Listener, 
               PredicateCellComposite.ComponentChangeListener,
               ExpressionEditorDualTableAdapter.ScheduleListener,
               JCChartAdapter.ZoomListener,
               JCChartAdapter.CreateScheduleListener
{

  //==== CONSTANTS ====//

  private static Unit unit =
    new Unit( "EstablishBaselinePanelHandler", "candle.fw.pres.dialogs", "1.59" );

  //==== ATTRIBUTES ====//

  private JCChartAdapter chartAdapter = null;

  private Vector<Attribute> attributes = null;
  private PBasedTable model = null;

  private EstablishBaselineAttributeTable attributeTable = null;

  private Attribute selectedAttribute = null;
  /**
   * -1 means no attribute is selected. It holds a position in the attribute list, and also a
   * column of the substitution table once an override cell is chosen.
   */
  int selectedAttributeIndex = -1;

  private ExpressionEditorDualTableAdapter overrides = null;
  /**
   * Row in the override tables that the threshold is read from; -1 until a row is chosen.
   */
  private int selectedOverrideIndex = -1;

  private EstablishBaselineFunctionTable functionTable = null;

  private JComboBox lastComboBox = null;
  private JComboBox timespanLastAttributeComboBox = null;
  private JComboBox timespanCustomAttributeComboBox = null;
  private JComboBox lastNComboBox = null;
  private DateButton thisDayButton = null;

  private JToggleButton barchartButton = null;
  private JToggleButton plotchartButton = null;
  private JToggleButton areachartButton = null;

  private JToggleButton zoomInButton = null;
  private JToggleButton zoomOutButton = null;

  private JToggleButton calendarButton = null;

  private CreateScheduleAction createScheduleAction = new CreateScheduleAction();
  private ZoomOutAction zoomOutAction = new ZoomOutAction();

  private EstablishBaselineDialog dialog = null;


  //==== OPERATIONS ====//


  public void popupMenuCanceled( PopupMenuEvent event )
  {
  }
  
  
  public void popupMenuWillBecomeVisible( PopupMenuEvent event )
  {
  }
  
  
  public void popupMenuWillBecomeInvisible( PopupMenuEvent event )
  {
    // The combo selection is final only once its popup closes, so the timespan is compared here
    // rather than while the list is open.
    setRecalculateButtonEnabled( hasTimespanChanged() );
  }


  public void zoomInPerformed()
  {
    zoomOutAction.setEnabled( true );
  }


  /**
   * Zooming out fully switches interaction 1 off again. Interaction 2 comes back only for a
   * numeric attribute, and scheduling is re-armed with the calendar button shown released.
   */
  public void zoomOutPerformed()
  {
    JCChartAdapter.JCChartWrapper wrapper = ( chartAdapter != null ) ? chartAdapter.getChart() : null;

    if ( wrapper != null )
    {
      if ( zoomOutButton != null )
        zoomOutButton.setSelected( false );

      int axisZoomCount = wrapper.getZoomCount();

      if ( zoomOutAction != null )
        zoomOutAction.setEnabled( axisZoomCount > 0 );

      if ( zoomInButton != null )
        zoomInButton.setSelected( axisZoomCount != 0 );

      if ( axisZoomCount == 0 )
      {
        // disable zooming, scrolling only for numeric attributes
        wrapper.enableInteraction( 1, false );

        if ( selectedAttributeIndex >= 0 )
          wrapper.enableInteraction( 2,
            getAttribute( selectedAttributeIndex ).isSupportedType( EstablishBaselineHelper.NUMERIC_TYPES ) );

        if ( calendarButton != null )
        {
          createScheduleAction.setEnabled( true );
          calendarButton.setSelected( false );
        }
      }

      // chartAdapter is non-null here because the wrapper came from it.
      chartAdapter.clearScheduleCache();
      showChartThreshold();
    }
  }


  public void scheduleSelectionChanged()
  {
    if ( chartAdapter != null )
    {
      chartAdapter.clearScheduleCache();
      showChartThreshold();
    }
  }


  /**
   * Equal start and end times add an override group with no time range. Otherwise both times
   * become zero-padded "HH:MM" strings, and they set both the new group and the calendar
   * definition that decides overnight.
   */
  public void scheduleCreated( Calendar scheduleStartTime, Calendar scheduleEndTime )
  {
    if ( scheduleStartTime != null && scheduleEndTime != null &&
         overrides != null &&
         overrides.getConditionTable() != null &&
         overrides.getConditionTable().getTableComponent() != null &&
         overrides.getConditionTable().getTableComponent().getModel()
           instanceof ExpressionEditorDualTableAdapter.ExpressionEditorTableModel )
    {
      int startHour = scheduleStartTime.get( Calendar.HOUR_OF_DAY );
      int startMinute = scheduleStartTime.get( Calendar.MINUTE );
      int endHour = scheduleEndTime.get( Calendar.HOUR_OF_DAY );
      int endMinute = scheduleEndTime.get( Calendar.MINUTE );

      if ( startHour == endHour && startMinute == endMinute )
      {
        ( (ExpressionEditorDualTableAdapter.ExpressionEditorTableModel)
          overrides.getConditionTable().getTableComponent().getModel() ).addGroup();

        dialog.setStatusFromMsgID( "MANAGED_SYSTEM_OVERRIDE_CREATED_MSG"  );
      }
      else
      {
        // Pads the hour and minute to two digits, e.g. 7 and 5 give "07:05", 17 and 30 give
        // "17:30".
        StringBuffer startTime = (
          ( startHour < 10 ) ? new StringBuffer( "0" ) : new StringBuffer() ).append( startHour ).append(
          ( startMinute < 10 ) ? ":0" : ":" ).append( startMinute );
        StringBuffer endTime = (
          ( endHour < 10 ) ? new StringBuffer( "0" ) : new StringBuffer() ).append( endHour ).append(
          ( endMinute < 10 ) ? ":0" : ":" ).append( endMinute );

        ( (ExpressionEditorDualTableAdapter.ExpressionEditorTableModel)
          overrides.getConditionTable().getTableComponent().getModel() ).addGroup(
            new Pair( startTime.toString(), endTime.toString() ) );

        InlineCalendarDefinition scheduleDefinition = new InlineCalendarDefinition(
          startTime.toString(), endTime.toString() );

        // status message shows the times without leading zero on the hour
        startTime.delete( 0, startTime.length() );
        endTime.delete( 0, endTime.length() );

        startTime.append( startHour ).append( ( startMinute < 10 ) ? ":0" : ":" ).append( startMinute );
        endTime.append( endHour ).append( ( endMinute < 10 ) ? ":0" : ":" ).append( endMinute );

        // Overnight messages take the end time first and the start time second, so the argument
        // order flips with isOvernight().
        dialog.setStatusFromMsgID( scheduleDefinition.isOvernight() ?
          "OVERNIGHT_OVERRIDE_CREATED_MSG" : "DAILY_OVERRIDE_CREATED_MSG",
          scheduleDefinition.isOvernight() ?
            new String[] { endTime.toString(), startTime.toString() } :
            new String[] { startTime.toString(), endTime.toString() } );

        endTime = startTime = null;
      }
    }
  }


  /**
   * While Ctrl is held, only interaction 1 is on and the zoom-in button shows pressed. While Shift
   * is held, only interaction 5 is on and the calendar button shows pressed. keyReleased undoes
   * each mode.
   */
  public void keyPressed( KeyEvent event )
  {
    JCChartAdapter.JCChartWrapper wrapper = ( chartAdapter != null ) ? chartAdapter.getChart() : null;

    if ( event != null && wrapper != null )
    {
      if ( event.getKeyCode() == KeyEvent.VK_CONTROL )
      {
        wrapper.enableInteraction( 2, false );
        wrapper.enableInteraction( 5, false );
        wrapper.enableInteraction( 1, true );

        if ( zoomInButton != null )
          zoomInButton.setSelected( true );
      }
      else if ( event.getKeyCode() == KeyEvent.VK_SHIFT )
      {
        wrapper.enableInteraction( 2, false );
        wrapper.enableInteraction( 5, true );
        wrapper.enableInteraction( 1, false );
  
        if ( calendarButton != null )
          calendarButton.setSelected( true );
      }
    }
  }


  /**
   * Releasing the key restores interaction 2, but only for a numeric attribute, matching the state
   * after a full zoom-out.
   */
  public void keyReleased( KeyEvent event )
  {
    JCChartAdapter.JCChartWrapper wrapper = ( chartAdapter != null ) ? chartAdapter.getChart() : null;

    if ( event != null && wrapper != null )
    {
      if ( event.getKeyCode() == KeyEvent.VK_CONTROL )
      {
        if ( zoomInButton != null )
          zoomInButton.setSelected( false );

        wrapper.enableInteraction( 1, false );

        if ( selectedAttributeIndex >= 0 )
          wrapper.enableInteraction( 2,
            getAttribute( selectedAttributeIndex ).isSupportedType( EstablishBaselineHelper.NUMERIC_TYPES ) );
      }
      else if ( event.getKeyCode() == KeyEvent.VK_SHIFT )
      {
        if ( calendarButton != null )
          calendarButton.setSelected( false );

        wrapper.enableInteraction( 5, false );

        if ( selectedAttributeIndex >= 0 )
          wrapper.enableInteraction( 2,
            getAttribute( selectedAttributeIndex ).isSupportedType( EstablishBaselineHelper.NUMERIC_TYPES ) );
      }
    }
  }


  public void keyTyped( KeyEvent event )
  {
  }


  /**
   * Every action first blanks the status line, so a message from an earlier action never outlives
   * the next one.
   */
  public void actionPerformed( ActionEvent event )
  {
    String actionCommand = null;

    if ( dialog != null )
      dialog.setStatus( " " );

    Object source = event.getSource();

    JButton createSituation = ( dialog != null ) ? dialog.createSituationButton : null;
    JButton editSituation = ( dialog != null ) ? dialog.editSituationButton : null;
    JButton recalculate = ( dialog != null ) ? dialog.recalculateButton : null;
    JButton drawChart = ( dialog != null ) ? dialog.drawButton : null;
    
    if ( source == createSituation )
    {
      createSituation();
    }
    else if ( source == editSituation )
    {
      editSituation();
    }
    else if ( source == recalculate )
    {
      recalculate();
    }
    else if ( dialog != null && source == dialog.resetButton )
    {
      resetDialog();
    }
    // draw button
    else if ( source == drawChart )
    {
      actionCommand = event.getActionCommand();
      
      if ( actionCommand != null )
      {
        // The command has the form "<percent>.VALUE_PERCENT_CHANGE", e.g.
        // "25.VALUE_PERCENT_CHANGE" gives "25". A value the helper cannot parse leaves threshold
        // and chart untouched.
        if ( actionCommand.endsWith( ".VALUE_PERCENT_CHANGE" ) )
        {
          String percentString = actionCommand.substring( 0, actionCommand.lastIndexOf( '.' ) );
          Number percentValue = EstablishBaselineHelper.valueOf( percentString );

          if ( percentValue != null )
          {
            setThresholdValue( percentString );
            setChartThresholdValue( percentValue, null );
            updateChartStyle();
          }
        }
      }
    }
    else if ( source == lastComboBox ||
              source == lastNComboBox ||
              source == timespanLastAttributeComboBox ||
              source == timespanCustomAttributeComboBox )
    {
      setRecalculateButtonEnabled( hasTimespanChanged() );
    }
    else if ( source == barchartButton ||
              source == plotchartButton ||
              source == areachartButton )
    {
      setChartType( (JToggleButton) source );
    } // options button action
    else if ( source instanceof EstablishBaselineTable.ChartOptionsButtonEditorRenderer )
    {
      Point location = null;
      
      // Function names go to the function table, whose options button sits in column 4. Anything
      // else opens options for the selected attribute row.
      if ( EstablishBaselineFunctionTable.isFunctionName( event.getActionCommand() ) )
      {
        try
        {
          // getLocationOnScreen throws when the table is not showing. The options dialog then
          // opens with a null location.
          location = functionTable.getLocationOnScreen();
        }
        catch ( Exception e )
        {
          location = null;
        }
        
        // map location to the options cell
        if ( location != null )
        {
          Rectangle cellRect = functionTable.getCellRect(
            EstablishBaselineFunctionTable.indexOf( event.getActionCommand() ),
            4,
            true );
          
          // Screen position of the options cell is the table's screen origin plus the cell's
          // offset in the table.
          location.x += cellRect.x;
          location.y += cellRect.y;
        }
        
        showFunctionOptionsDialog( event.getActionCommand(), location );
      }
      else if ( attributeTable != null )
      {
        try
        {
          location = attributeTable.getLocationOnScreen();
        }
        catch ( Exception e )
        {
          location = null;
        }
  
        // map location to the options cell
        if ( location != null )
        {
          Rectangle cellRect = attributeTable.getCellRect(
            attributeTable.getSelectedRow(),
            getOptionsButtonIndex(),
            true );
  
          location.x += cellRect.x;
          location.y += cellRect.y;
        }
  
        showAttributeOptionsDialog( event.getActionCommand(), location );
      }
    }
    // choose the day, at most yesterday
    else if ( source == thisDayButton )
    {
      JCDateChooser datePicker = new JCDateChooser();

      Calendar calendar = Calendar.getInstance();
      // Today and later days cannot be chosen; the latest allowed date is yesterday.
      calendar.add( Calendar.DAY_OF_YEAR, -1 );
      datePicker.setMaximumDate( calendar );
  
      calendar = Calendar.getInstance();
      calendar.setTime( thisDayButton.getDate() );
      datePicker.setValue( calendar );

      Point location = null;
      
      try
      {
        location = thisDayButton.getLocationOnScreen();
      }
      catch ( Exception e )
      {
        location = null;
      }

      // Places the chooser just below the date button.
      if ( location != null )
        location.y += thisDayButton.getSize().height;

      // This local dialog hides the field, so the enclosing dialog is reached through this.dialog
      // below.
      DateChooserDialog dialog = new DateChooserDialog( datePicker, location );

      dialog.setSuitableLocation( location, null );
      dialog.run();
      
      if ( this.dialog != null )
      {
        Window window = this.dialog.getWindow();
        
        if ( window != null )
          window.pack();
      }
    }
    // a button or a checkbox
    else if ( ( actionCommand = event.getActionCommand() ) != null )
    {
      // Function names are tested before the chart-option suffixes, so a function command never
      // reaches those branches.
      if ( EstablishBaselineFunctionTable.isFunctionName( actionCommand ) )
      {
        if ( source instanceof JCheckBox )
        {
          boolean isEnabled = ( (JCheckBox) source ).isSelected();
  
          setFunctionEnabled( actionCommand, isEnabled );
          setRecalculateButtonEnabled( hasFunctionChanged() );
        }
        else if ( source instanceof JTextField )
        {
          int row = EstablishBaselineFunctionTable.indexOf( actionCommand );

          // Column 2 of the function table takes the typed text for that function's row.
          functionTable.setValueAt(
            ( (JTextField) source ).getText(),
            row,
            2 );
        }
      } // chart options
      else if ( actionCommand.endsWith( ".VISIBLE_IN_LEGEND_ACTION" ) )
      {
        // Chart-option commands have the form "<name>.<ACTION>", and the suffix is stripped to
        // leave the name. Each branch casts the source, so these commands must come from a
        // JCheckBox or JComboBox as written.
        actionCommand = actionCommand.substring(
          0, actionCommand.lastIndexOf( '.' ) );

        boolean isVisible = ( (JCheckBox) source ).isSelected();

        setVisibleInLegend( actionCommand, isVisible );
      }
      else if ( actionCommand.endsWith( ".SHOW_LABEL_ACTION" ) )
      {
        actionCommand = actionCommand.substring(
          0, actionCommand.lastIndexOf( '.' ) );

        boolean showLabel = ( (JCheckBox) source ).isSelected();

        setShowLabel( actionCommand, showLabel );
      }
      else if ( actionCommand.endsWith( ".FILL_PATTERN_ACTION" ) )
      {
        actionCommand = actionCommand.substring(
          0, actionCommand.lastIndexOf( '.' ) );

        // The selected index itself is the pattern, so the combo entries must keep the order of
        // the pattern values. -1 is passed when nothing is selected.
        int pattern = ( (JComboBox) source ).getSelectedIndex();

        setFillPattern( actionCommand, pattern );
      }
      else if ( actionCommand.endsWith( ".FILL_COLOR_ACTION" ) )
      {
        actionCommand = actionCommand.substring(
          0, actionCommand.lastIndexOf( '.' ) );

        setFillColor(
          actionCommand,
          (String) ( (JComboBox) source ).getSelectedItem() );
      }
      else if ( actionCommand.endsWith( ".LINE_PATTERN_ACTION" ) )
      {
        actionCommand = actionCommand.substring(
          0, actionCommand.lastIndexOf( '.' ) );

        int pattern = ( (JComboBox) source ).getSelectedIndex();

        setLinePattern( actionCommand, pattern );
      }
      else if ( actionCommand.endsWith( ".LINE_WIDTH_ACTION" ) )
      {
        actionCommand = actionCommand.substring(
          0, actionCommand.lastIndexOf( '.' ) );

        // As with patterns, the list position is passed as the width.
        int width = ( (JComboBox) source ).getSelectedIndex();

        setLineWidth( actionCommand, width );
      }
      else if ( actionCommand.endsWith( ".LINE_COLOR_ACTION" ) )
      {
        actionCommand = actionCommand.substring(
          0, actionCommand.lastIndexOf( '.' ) );

        setLineColor(
          actionCommand,
          (String) ( (JComboBox) source ).getSelectedItem() );
      }
      else if ( actionCommand.endsWith( ".COPY_FUNCTION_RESULT_ACTION" ) )
      {
        // Only whole numbers are accepted here; "12.5.COPY_FUNCTION_RESULT_ACTION" yields "12.5",
        // which fails to parse and is ignored.
        String percentString = actionCommand.substring( 0, actionCommand.lastIndexOf( '.' ) );
        Integer percentValue = null;
        
        try
        {
          percentValue = Integer.valueOf( percentString );
        }
        catch ( Exception e )
        {
          percentValue = null;
        }
        
        if ( percentValue != null )
        {
          setThresholdValue( percentString );
          setChartThresholdValue( percentValue.intValue(), null );
        }
      }
    }
  }


  public void changedUpdate( DocumentEvent event ){}


  public void removeUpdate( DocumentEvent event )
  {
  }


  public void insertUpdate( DocumentEvent event )
  {
    // Only insertions re-check the recalculate button; removals and attribute changes leave it as
    // it is.
    setRecalculateButtonEnabled();
  }


  public void valueChanged( ListSelectionEvent event )
  {
    // Intermediate events during a drag are ignored; only the settled selection is handled.
    if ( event != null && !event.getValueIsAdjusting() )
    {
      if ( attributeTable != null &&
           event.getSource() == attributeTable.getSelectionModel() )
      {
        if ( dialog != null )
          dialog.setStatus( " " );

        int[] selectedRows = attributeTable.getSelectedRows();

        // The first selected row drives the selection, or -1 when the selection is empty.
        selectAttribute( selectedRows.length > 0 ? selectedRows[0] : -1 );
      }
      else if ( overrides != null )
      {
          boolean isSubstitutionTable =
            overrides.getSubstitutionTable() != null &&
            overrides.getSubstitutionTable().getTableComponent() != null &&
            overrides.getSubstitutionTable().getTableComponent().getSelectionModel() ==
              event.getSource();

          boolean isConditionTable =
            overrides.getConditionTable() != null &&
            overrides.getConditionTable().getTableComponent() != null &&
            overrides.getConditionTable().getTableComponent().getSelectionModel() ==
              event.getSource();
          
          // null when the event came from neither override table. The row and column then fall
          // back to -1.
          JTable table = ( isSubstitutionTable ?
            overrides.getSubstitutionTable().getTableComponent() :
              ( isConditionTable ?
                overrides.getConditionTable().getTableComponent() : null ) );

          int selectedRow = ( table != null ) ?
            table.getSelectedRow() : -1;
          
          int selectedColumn = ( table != null ) ?
            table.getSelectedColumn() : -1;
          
          // In the substitution table, the selected column is used as the attribute index. This is
          // the same field that indexes the attribute list elsewhere.
          boolean isScheduleChanged = isSubstitutionTable &&
            selectedColumn != selectedAttributeIndex;
          
          ExpressionEditorDualTableAdapter.ExpressionEditorTableModel
            tableModel = ( table != null ) ?
              ( (ExpressionEditorDualTableAdapter.ExpressionEditorTableModel)
                table.getModel() ) : null;
          
          // The override row counts as changed only when the new row's group ID differs from the
          // stored row's. Moving inside the same group keeps selectedOverrideIndex and the
          // recalculate state. getGroupID must not return null for a selected row.
          boolean isSubstitutionCriteriaChanged = tableModel != null &&
            selectedRow >= 0 &&
            selectedOverrideIndex >= 0 &&
            !tableModel.getGroupID( selectedRow ).equals(
              tableModel.getGroupID( selectedOverrideIndex ) );
          
          if ( isSubstitutionCriteriaChanged )
          {
            if ( selectedRow != -1 && selectedRow != selectedOverrideIndex )
              selectedOverrideIndex = selectedRow;

            setRecalculateButtonEnabled( hasKeyConditionChanged() );
          }
          
          if ( isScheduleChanged )
            selectedAttributeIndex = selectedColumn;

          if ( isSubstitutionTable )
          {
            // Reads the cell at the stored override row and attribute column, which the two
            // updates above may just have moved.
            Object valueAt = ( ( selectedOverrideIndex >= 0 &&
              selectedAttributeIndex >= 0 ) ? table.getValueAt(
                selectedOverrideIndex, selectedAttributeIndex ) : null );

            if ( valueAt instanceof ExpressionPredicate )
            {
              ExpressionPredicate predicate = (ExpressionPredicate) valueAt;

              updateThreshold( predicate );
              
              if ( selectedAttribute != null && selectedAttributeIndex >= 0 )
                selectAttribute( selectedAttribute );
              
              Integer percentValue = null;
              
              try
              {
                // The chart threshold is drawn only when the predicate value parses as a whole
                // number. Any other value leaves the chart threshold unchanged.
                percentValue = Integer.valueOf( predicate.value() );
              }
              catch ( Exception e )
              {
                percentValue = null;
              }
              
              if ( percentValue != null )
                setChartThresholdValue( percentValue.intValue(), predicate.visualOperator() );
            }
          }
      }
    }
  }


  /**
   * Every path ends at the single function.exit() at the bottom, which keeps the trace entry and
   * exit paired. An early return would skip it.
   */
  public void attributeSelected( AttributeSelectionEvent event )
  {
    Function function = unit.entry( entryOf.Public,
      "attributeSelected( AttributeSelectionEvent )" );

    if ( dialog != null )
      dialog.setStatus( " " );

    if ( event != null && overrides != null && event.getAttribute() != null )
    {
      JTable substitutionTable = overrides.getSubstitutionTable() != null ?
          overrides.getSubstitutionTable().getTableComponent() : null;
      
      // Falls back to row 0 when the substitution table has no selected row.
      int selectedRow = ( substitutionTable != null &&
        substitutionTable.getSelectedRow() >= 0 ) ?
          substitutionTable.getSelectedRow() : 0;
      
      if ( selectedRow != selectedOverrideIndex )
      {
        selectedOverrideIndex = selectedRow;

        setRecalculateButtonEnabled( hasKeyConditionChanged() );
      }

      int selected = findSubstitutionAttribute( event.getAttribute() );
      
      if ( selected >= 0 )
      {
        // Only numeric attributes are selected and highlighted in the substitution table. A
        // non-numeric attribute, or one that is not found there, resets the dialog.
        boolean isSelected = event.getAttribute().isSupportedType(
          EstablishBaselineHelper.NUMERIC_TYPES );

        selectedAttribute = ( isSelected ? event.getAttribute() : null );
        
        overrides.setHighlightSubstitutionTable( isSelected );
        
        if ( isSelected )
        {
          selectedAttributeIndex = selected;

          if ( substitutionTable != null &&
               selectedRow >= 0 && selectedAttributeIndex >= 0 )
          {
            Object valueAt = substitutionTable.getValueAt(
              selectedRow, selectedAttributeIndex );

            if ( valueAt instanceof ExpressionPredicate )
            {
              ExpressionPredicate predicate = (ExpressionPredicate) valueAt;

              updateThreshold( predicate );
              
              if ( selectedAttribute != null && selectedAttributeIndex >= 0 )
                selectAttribute( selectedAttribute );

              Integer percentValue = null;
              
              try
              {
                percentValue = Integer.valueOf( predicate.value() );
              }
              catch ( Exception e )
              {
                percentValue = null;
              }
              
              if ( percentValue != null )
                setChartThresholdValue( percentValue.intValue(), predicate.visualOperator() );
            }
          }
        }
        else
        {
          resetDialog();
        }
      }
      else
      {
        resetDialog();
      }
    }

    function.exit();
  }
  
  
  /**
   * While overrides exist and an attribute is selected, the index is ignored and the selected
   * attribute's name is returned.
   */
  public String getAttributeName( int attributeIndex )
  {
    Function function = unit.entry( entryOf.Public, "getAttributeName( int )" );

    String name = null;

    Attribute attribute = ( overrides != null && selectedAttribute != null ) ?
      selectedAttribute : getAttribute( attributeIndex );

    if ( attribute != null )
      name = EstablishBaselineHelper.getDisplayName( attribute );
    
    return (String) function.exitFunction( name );
  }


  /**
   * The selected attribute takes precedence over the index while overrides exist. Otherwise the
   * result is null when the list is null or the index is out of range.
   */
  public Attribute getAttribute( int attributeIndex )
  {
    Function function = unit.entry( entryOf.Public, "getAttribute( int )" );

    Attribute attribute = null;

    if ( overrides != null && selectedAttribute != null )
    {
      attribute = selectedAttribute;
    }
    else if ( attributes != null &&
              0 <= attributeIndex && attributeIndex < attributes.size() )
    {
      attribute = (Attribute) attributes.elementAt( attributeIndex );
    }

    return (Attribute) function.exitFunction( attribute );
  }


}
