package candle.fw.pres.dialogs;
import candle.fw.FW_Utility;
import candle.fw.model.Analytics;
import candle.fw.model.PBasedModel;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.ResImage;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.adapters.AttributeSelectionListener;
import candle.fw.pres.adapters.ExpressionEditorDualTableAdapter;
import candle.fw.pres.adapters.JCCalendarPopupAdapter;
import candle.fw.pres.adapters.JCChartAdapter;
import candle.fw.pres.adapters.PredicateCellComposite;
import candle.fw.pres.adapters.PredicateCellRenderer;
import candle.fw.resources.KfwBundle;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.panel.CPanelComponentProducer;
import candle.kjr.panel.CPanelDialog;
import candle.kjr.panel.CPanelTreeNode;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.ui.TivoliSplitPane;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;
import candle.kjr.util.FixMessageFormat;
import com.klg.jclass.util.calendar.JCDateChooser;
import com.objectspace.jgl.Pair;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;

/**
 * Handles the establish-baseline panel. Its fields keep the timespan and functions last used, and
 * the controls are compared against them to decide whether the baseline needs recalculating.
 */
public class EstablishBaselinePanelHandler extends CPanelBaseHandler 
    									  implements ActionListener, KeyListener, PopupMenuListener, DocumentListener,
    												 TableModelListener, ListSelectionListener, ItemListener,
    												 ChangeListener, CellEditorListener,
    												 AttributeSelectionListener,
    												 PBasedModel.Listener,
    												 PredicateCellComposite.ComponentChangeListener,
    												 ExpressionEditorDualTableAdapter.ScheduleListener,
    												 JCChartAdapter.ZoomListener,
    												 JCChartAdapter.CreateScheduleListener
{

	/**
	 * Built from the pattern of FW_Utility.dFormatDOWYear. It is shared by every DateButton.
	 */
	private static final SimpleDateFormat thisDayButtonFormat = new SimpleDateFormat(FW_Utility.dFormatDOWYear.toPattern());
	
	private JCChartAdapter chartAdapter = null;
	
	// these members select the information to use when establishing the baseline....
	private int		selectedTimeSpan		= 0;
	private String  deltaTimeStr            = defaultDeltaTimeStr;
	private int     deltaTimeUnits			= 0;
	private	int     selectedTimeColumnIdx	= 0;

	private Date    startDate            	= null;
	private Date    endDate              	= null;
	
	
	/**
	 * These saved values are compared with the calendar-days tab controls in hasTimespanChanged.
	 */
	private	boolean lastNDaysSelected		= false;
	private int     lastNDays				= 1;
	private	boolean calendarDaysSelected	= true;
	private boolean thisDaySelected			= false;
	private Date    selectedDate			= null;
	private int     startHour				= 0;
	/**
	 * Starts at -1, which equals the index a combo box reports when nothing is selected.
	 */
	private int     endHour					= -1;
	
	private ArrayList<Pair> selectedFunctions;
	
	private EstablishBaselineAttributeTable attributeTable = null;
	private EstablishBaselineFunctionTable  functionTable  = null;
	
	private JTabbedPane timespanTabbedPane = null;
	
	private JCCalendarPopupAdapter startTimeCalendar = null;
	private JCCalendarPopupAdapter endTimeCalendar   = null;
	
	private JComboBox lastComboBox = null;
	private JTextField lastTextField = null;
	private JComboBox timespanLastAttributeComboBox   = null;
	private JComboBox timespanCustomAttributeComboBox = null;
	
	private	JCheckBox  lastNCheckbox        = null;
	private JComboBox  lastNComboBox        = null;
	private JRadioButton caldaysRadioButton = null;
	private JCheckBox   thisDayCheckbox     = null;
	private DateButton  thisDayButton       = null;
	private JComboBox   startTimeComboBox   = null;
	private JComboBox   endTimeComboBox     = null;

	
	private JToggleButton zoomInButton   = null;
	private JToggleButton calendarButton = null;
	private static final ImageIcon zoomInIcon   = new ImageIcon(ResImage.getImage("GRAPH_ZOOMSELECT"));
	private static final ImageIcon zoomOutIcon  = new ImageIcon(ResImage.getImage("GRAPH_UNZOOM"));
	private static final ImageIcon calendarIcon = new ImageIcon(ResImage.getImage("CALENDAR_INLINE_SET"));
	
	private CreateScheduleAction   createScheduleAction = new CreateScheduleAction();
	private ZoomInAction           zoomInAction         = new ZoomInAction();

	private EstablishBaselineDialog dialog = null;
	
	
	private static Unit unit = new Unit("EstablishBaselinePanelHandler", "candle.fw.pres.dialogs", "1.59");
	private static Bundle bundle = KfwBundle.getBundle();
	
	private boolean hasTimespanChanged()
	{
		Function f = unit.entry(entryOf.Private, "hasTimespanChanged()");
		
		// The timespan counts as changed as soon as a different tab is showing. Only when the same
		// tab is still selected are that tab's controls compared against the saved values.
		boolean result = (selectedTimeSpan != timespanTabbedPane.getSelectedIndex());
		
		if (!result)
		{
			switch (selectedTimeSpan)
			{
				case 0:
					String str = lastTextField.getText();		// the text field for delta time
					// An empty delta field, or a combo box with no selection (index -1), does not
					// count as a change. Clearing a control alone never enables recalculation.
					result = (str != null && str.length() > 0 && !str.equals(deltaTimeStr));
					if (!result)
						result = (lastComboBox.getSelectedIndex() != -1 && lastComboBox.getSelectedIndex() != deltaTimeUnits);
					if (!result)
						result = (timespanLastAttributeComboBox.getSelectedIndex() != -1 && 
								  timespanLastAttributeComboBox.getSelectedIndex() != selectedTimeColumnIdx); 
					break;
					
				case 2:
					result = (startTimeComboBox.getSelectedIndex() != startHour ||
							  endTimeComboBox.getSelectedIndex()   != endHour);
					
					if (!result)
						result = ((calendarDaysSelected && !caldaysRadioButton.isSelected()) ||
								  (!calendarDaysSelected &&  caldaysRadioButton.isSelected()));
					
					if (!result)
						result = (lastNDays != ((Integer)lastNComboBox.getSelectedItem()).intValue());
					
					if (!result)
					{
						Calendar	buttonCalendar = null;
						Calendar	newCalendar    = null;
					
						buttonCalendar = Calendar.getInstance();
						newCalendar    = Calendar.getInstance();
						
						// Only the day of year and the year are compared, so the time of day is
						// ignored. For example, 09:00 and 17:00 on the same date count as
						// unchanged.
						buttonCalendar.setTime(selectedDate);
						newCalendar.setTime(thisDayButton.getDate());
						result = (buttonCalendar.get(Calendar.DAY_OF_YEAR) != newCalendar.get(Calendar.DAY_OF_YEAR) ||
								  buttonCalendar.get(Calendar.YEAR)        != newCalendar.get(Calendar.YEAR));
					
						buttonCalendar = null;
						newCalendar    = null;
					}
					
					if (!result)
						result = (lastNDaysSelected != lastNCheckbox.isSelected());
					
					if (!result)
						result = (thisDaySelected != thisDayCheckbox.isSelected());

					break;
					
				case 1:
					Date sDate = (Date)startTimeCalendar.getValue();
					// A null start or end value from the calendar counts as unchanged rather than
					// as a difference from the saved date.
					result = (sDate != null && !sDate.equals(startDate));
					if (!result)
					{
						Date eDate = (Date)endTimeCalendar.getValue();
						result = (eDate != null && !eDate.equals(endDate));
					}
					if (!result)
						result = (timespanCustomAttributeComboBox.getSelectedIndex() != -1 && 
								  timespanCustomAttributeComboBox.getSelectedIndex() != selectedTimeColumnIdx);
					break;
					
				default:
					break;
			}
		}
		
		return (f.exitFunction(result));
	}
	
	private boolean hasFunctionChanged()
	{
		Function f = unit.entry(entryOf.Private, "hasFunctionChanged()");
		
		boolean result = false;
		
		Analytics.Function[] fns = EstablishBaselineFunctionTable.getFunctions();
		int size = fns.length;
		
		if (selectedFunctions == null)
		{
			selectedFunctions = new ArrayList<Pair>(size);
		}
		
		// The scan stops at the first function found changed, so later rows are not examined.
		for (int i=0; i<size && !result; i++)
		{
			Analytics.Function fn = fns[i];
			String name = fn.getName();
			Pair savedPair = null;
			
			Iterator it = selectedFunctions.iterator();
			while (it.hasNext())
			{
				Pair p = (Pair)it.next();
				if (name.equals(p.first))
				{
					savedPair = p;
					break;
				}
			}
			
			// see if the function is selected (user has checked the box)
			boolean isSelected = false;
			// The checkbox state is read through the cell renderer. If that renderer is not a
			// DefaultCellEditor wrapping a JCheckBox, the row is treated as unselected.
			TableCellRenderer r = functionTable.getCellRenderer(i,0);
			if ((r instanceof DefaultCellEditor) && 
				(((DefaultCellEditor)r).getComponent() instanceof JCheckBox))
			{
				isSelected = ((JCheckBox)((DefaultCellEditor)r).getComponent()).isSelected();
			}
			
			if (isSelected)
			{
				if (savedPair == null)
				{
					result = true;						// selected but not saved -- has changed, need to recalculate baseline
				}
				else
				{
					String savedThreshold = (String)savedPair.second;
					String threshold = null;
					Object tval = functionTable.getValueAt(i,2); 
					// An Integer threshold is turned into a String so it compares equal to the
					// saved String. For example, Integer 80 matches "80".
					if (tval instanceof Integer)
					{
						threshold = ((Integer)tval).toString();	
					}
					else if (tval instanceof String)
					{
						threshold = (String)tval;
					}
					
					// A change is reported when exactly one of the two thresholds is null, or when
					// both are set and differ. Two null thresholds count as unchanged.
					result = (savedThreshold == null ? threshold != null : 
							  (threshold     == null ? true :
							   		(!savedThreshold.equals(threshold))));
				}
			}
			else if (savedPair != null)
			{
				result = true;						// was selected but user un-selected, need to recalculate baseline
			}
		}

		return (f.exitFunction(result));
	}
	
	private boolean areCellsInError()
	{
		Function f = unit.entry(entryOf.Private, "areCellsInError()");
		
		boolean result = false;
		
		// loop thru all rows, go get the renderer
		if (attributeTable != null)
		{
			int numRows = attributeTable.getRowCount();
			// Rows are checked in the predicate column only. The loop ends at the first row whose
			// renderer reports cells in error.
			int col = getPredicateIndex();

			for (int i=0; i<numRows && !result; i++)
			{
				TableCellRenderer r = attributeTable.getCellRenderer(i, col);
				if (r instanceof PredicateCellRenderer)
				{
					PredicateCellRenderer pr = (PredicateCellRenderer)r;
					result = pr.areCellsInError();
				}
			}
		}
		
		return (f.exitFunction(result));
	}
	
	private void defaultFunctionPanel()
	{
		Function f = unit.entry(entryOf.Private, "defaultFunctionPanel()");
		
		// Clearing the saved list makes hasFunctionChanged treat every checked function as newly
		// selected.
		if (selectedFunctions == null)
		{
			selectedFunctions = new ArrayList<Pair>(EstablishBaselineFunctionTable.getFunctions().length);
		}
		else
		{
			selectedFunctions.clear();
		}
		
		// Both listeners are detached while the table is reset, so the reset does not call back
		// into this handler. They are attached again afterwards in the reverse order.
		functionTable.getSelectionModel().removeListSelectionListener(this);
		functionTable.getModel().removeTableModelListener(this);
		functionTable.defaultValues();
		functionTable.getModel().addTableModelListener(this);
		functionTable.getSelectionModel().addListSelectionListener(this);
		
		f.exit();
	}
	
	// button showing a date, formatted with thisDayButtonFormat
	class DateButton extends JButton
	{
		public DateButton(Date date)
		{
			// The constructor rejects a null date, while setDate ignores null and keeps the
			// previous date. getDate returns null only after cleanup.
			if (date == null)
			{
				throw new NullPointerException("date can't be null ");
			}
			this.date = date;
			setText(thisDayButtonFormat.format(this.date));
		}
		
		public void setDate(Date date)
		{
			if (date != null)
			{
				this.date = date;
				setText(thisDayButtonFormat.format(this.date));
			}
		}
		
		public void cleanup()
		{
			date = null;
		}
		
		public Date getDate()
		{
			return date;
		}
		
		private Date date = null;
	}
	
	class DateButtonProducer extends CPanelComponentProducer
	{
		public DateButtonProducer()
		{
			name = "DateButton";
		}
		
		public JComponent build(CPanelTreeNode node, CPanelDialog dialog, boolean flag, CPanel panel)
		{
			// Each built button starts out showing the current date and time.
			return new DateButton(new Date());
		}
	}
	
	class CreateScheduleAction extends AbstractAction
	{
		public CreateScheduleAction()
		{
			super(null, calendarIcon);
		}
		
		public void actionPerformed(ActionEvent event)
		{
			JCChartAdapter.JCChartWrapper wrapper = (chartAdapter != null ? chartAdapter.getChart() : null);
			if (calendarButton != null && wrapper != null)
			{
				// The calendar toggle and zoom are kept mutually exclusive. Turning the calendar
				// on switches the chart from interaction 2 to 5, disables zoom, and clears the
				// markers, thresholds and function selections.
				if (calendarButton.isSelected())
				{
					wrapper.enableInteraction(5, true);
					wrapper.enableInteraction(2, false);
					zoomInAction.setEnabled(false);
					removeChartMarkers();
					removeChartThresholds();
					defaultFunctionPanel();
				}
				else
				{
					wrapper.enableInteraction(5, false);
					wrapper.enableInteraction(2, true);
					zoomInAction.setEnabled(true);
				}
			}
		}
	}
	
	class ZoomInAction extends AbstractAction
	{
		public ZoomInAction()
		{
			super(null, zoomInIcon);
		}
		
		public void actionPerformed(ActionEvent event)
		{
			JCChartAdapter.JCChartWrapper wrapper = (chartAdapter != null ? chartAdapter.getChart() : null);
			if (zoomInButton != null && wrapper != null)
			{
				boolean selected = zoomInButton.isSelected();
				// Zoom selection and interaction 2 are never enabled together. Schedule creation
				// stays disabled while zoom is on.
				wrapper.enableInteraction(1, selected);
				wrapper.enableInteraction(2, !selected);
				createScheduleAction.setEnabled(!selected);
			}
		}
	}
	
	class ZoomOutAction extends AbstractAction
	{
		public ZoomOutAction()
		{
			super(null, zoomOutIcon);
		}
		
		public void actionPerformed(ActionEvent event)
		{
			JCChartAdapter.JCChartWrapper wrapper = (chartAdapter != null ? chartAdapter.getChart() : null);
			if (wrapper != null)
			{
				// The chart is zoomed out first, and only then is zoomOutPerformed called.
				wrapper.zoomOut();
				zoomOutPerformed();
			}
		}
	}
	
	class TivoliSplitPaneProducer extends CPanelComponentProducer
	{
		public TivoliSplitPaneProducer()
		{
			name = "TivoliSplitPane";
		}
		
		public JComponent build(CPanelTreeNode node, CPanelDialog dialog, boolean flag, CPanel panel)
		{
			return new TivoliSplitPane();
		}
	}
	
	class DateChooserDialog extends DialogAdapter
	{
		DateChooserDialog(JCDateChooser dateChooser, Point point)
		{
			super(WindowAdapter.getFrame(tPanel), bundle.getString("KFWc2230"), true, 3, false);
			this.dateChooser = dateChooser;
			setResizable(true);
			if (dateChooser != null)
			{
				JPanel clientPane = getClientPane();
				if (clientPane != null)
				{
					clientPane.add(dateChooser, "Center");
				}
				getWindow().pack();
				if (point != null)
				{
					dialog.setLocation(point);
				}
				else
				{
					// center on the screen
					Dimension screenSize = dialog.getToolkit().getScreenSize();
					// Centers the window on the screen. For example, a 1920-wide screen with a
					// 400-wide window gives x = 760.
					dialog.setLocation((screenSize.width - getWindow().getSize().width) / 2,
									   (screenSize.height - getWindow().getSize().height) / 2);
				}
			}
		}
		
		@Override
		public void editOK(EditEvent event)
		{
			Function f = unit.entry(entryOf.Public, "editOK(EditEvent)");
			
			Date time = dateChooser.getValue().getTime();
			// The button date must be set before hasTimespanChanged runs, because that method
			// reads thisDayButton.getDate().
			thisDayButton.setDate(time);
			thisDayCheckbox.setToolTipText(FixMessageFormat.format(bundle.getString("KFWc2237"),
										   new String[] { FW_Utility.dFormatShort_HHmm.format(time) }));
			setRecalculateButtonEnabled(hasTimespanChanged());
			// The dialog is ended and closed before the outer dialog is revalidated and repainted,
			// so the new button text is laid out.
			end();
			close();
			if (dialog != null)
			{
				dialog.invalidate();
				dialog.validate();
				dialog.repaint();
			}
			
			f.exit();
		}
		
		@Override
		public void editCancel(EditEvent event)
		{
			Function f = unit.entry(entryOf.Public, "editCancel(EditEvent)");
			
			end();
			close();
			
			f.exit();
		}
		
		JCDateChooser dateChooser = null;
	}
}
