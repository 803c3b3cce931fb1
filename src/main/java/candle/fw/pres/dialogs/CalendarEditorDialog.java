package candle.fw.pres.dialogs;

import candle.fw.model.CalendarDefinition;
import candle.fw.model.InlineCalendarDefinition;
import candle.fw.model.PBasedModel;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.resources.KfwBundle;
import candle.fw.util.FailedOperationException;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Dialog that will serve User Calendar Maintainance needs for both the Hourly schedules
 * and the GSO schedules. It uses a single panel; depending on what calendar is being
 * changed, the panel is sized to suit an Hourly schedule or a GSO schedule.
 * 
 * This dialog object will get the input from the data pool and uses that for
 * displaying default values
 * 
 * When the user okays the screens, It will pass the update to the Action Helper class
 */

public class CalendarEditorDialog extends DialogAdapter {

	// Static instance attributes
	
	private static Unit unit = new Unit("CalendarSelectionDialog","candle.fw.pres.dialogs","1.11");
	private static final ResourceBundle msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");

	// Instance attributes

	private Bundle bundle 						   = KfwBundle.getBundle();
	private CalendarEditorPanelHandler handler     = null;
	private CPanel panel						   = null;
	private PBasedModel dataPool				   = null;
	
	/**
	 * Constructor for CalendarEditorDialog
	 * 
	 * @param parent The parent component
	 * @param dataPool The data object used to launch that will fill in the information
	 */
	public CalendarEditorDialog(Container parent, PBasedModel dataPool ){
		// Modal dialog. The arguments 0 and false are passed as they stand.
		super( parent, true, 0, false );
		
		Function function=unit.entry(entryOf.Public,"CalendarEditorDialog(Container,PBasedModel)");
		
		EditButtonPanel buttonPanel = getButtonPanel();
		Array buttons = new Array();
		// Button codes 1, 2 and 8 choose which edit buttons appear; they must match
		// EditButtonPanel's own codes.
		buttons.add(new Integer(1));
		buttons.add(new Integer(2));
		buttons.add( new Integer(8) );
		buttonPanel.setButtonPanel( buttons );
		
		// Set the Title properly
		int action = ((Integer)dataPool.getProperty(CalendarActionHelper.CALENDAR_ACTION_KEY)).intValue();
		String title = ""; // $NON-NLS-1$
		switch(action){
			case 1801:
				title = bundle.getString("KFWz003030ac");
				break;
			case 1802:
				title = bundle.getString("KFWz003030ad");
				break;
			default:
				title = bundle.getString("KFWz003030ae");
				break;
		}
		
		setTitle( title );
		setResizable(true);
		
		
		// Create the selection panel
		panel = bundle.getPanel("panels/CalendarEditorPanel.ser",false);
		
		if(panel != null){
			this.getClientPane().add(panel, BorderLayout.CENTER);
			String calendarType = (String) dataPool.getProperty(CalendarActionHelper.CALENDAR_TYPE_KEY,""); // $NON-NLS-1$
			// Any type other than exactly "hourly" gets the taller GSO layout.
			if( calendarType.equals( "hourly" ) )
				panel.setPreferredSize(new Dimension(514, 408));
			else
				panel.setPreferredSize(new Dimension(514, 612));
			
			getWindow().pack();
			
			// Center the dialog on the screen
		    Dimension screenSize  = dialog.getToolkit( ).getScreenSize( );
		    // Centered on the screen, e.g. a 514-wide window on a 1280 screen goes to x 383.
		    dialog.setLocation((screenSize.width - getWindow().getSize().width)/2, (screenSize.height - getWindow().getSize().height)/2);	
			
			// Set the Data, based on what the object passing has
			handler = (CalendarEditorPanelHandler)panel.getClassHandler();
			this.dataPool = dataPool; 
			if(handler != null){
				handler.setData( dataPool);
			}
		}
		else{	
			if( function.isTracing(classOf.Error))
				function.print("Error: Construction of CalendarEditorDialog has failed");
			
			// A missing serialized panel makes construction fail, so callers must handle
			// FailedOperationException.
			throw new FailedOperationException();
		}
		
		function.exit();
	}
	
	public void editOK(EditEvent ee){
		Function function=unit.entry(entryOf.Public,"editOK(EditEvent)");
		
		// A new or renamed calendar must have a name that is not used yet
		handler.getData();
		
		boolean successfulSave = false;
		
		String error = null;

		CalendarDefinition oldCalendar = null;
		CalendarDefinition newCalendar = null;
		
		String json = (String) dataPool.getProperty(CalendarActionHelper.CALENDAR_JSONSTR_KEY,""); // $NON-NLS-1$

		int intAction = ((Integer)dataPool.getProperty(CalendarActionHelper.CALENDAR_ACTION_KEY)).intValue();
		
		if( json.length() == 0){
			if( function.isTracing(classOf.Error))
				function.print("Invalid schedule - JSON string empty"); // $NON-NLS-1$
			error = msgBundle.getString("CALENDAR_SAVE_INVALID_VALUES_MSG"); // $NON-NLS-1$
		}
		else{
			try{
				// When editing, map the JSON onto the calendar being edited
				if( intAction == 1803){
					oldCalendar = (CalendarDefinition) dataPool.getProperty(CalendarActionHelper.CALENDAR_ENTRY_KEY);
				}
				
				newCalendar = CalendarEditorMapper.JsonToCalendar(json,oldCalendar);
				
				if(	intAction != 1803 || ( intAction == 1803
								&& !oldCalendar.getName().equals( newCalendar.getName() )) ){
					
					String newName = newCalendar.getName();
					
					// Check for uniqueness...
					Vector v = (Vector) dataPool.getProperty(CalendarActionHelper.CALENDAR_NAMES_KEY);
					// Names are compared with equals against the whole list, so a rename onto any
					// existing name, the calendar's own old name included when that is listed, is
					// refused.
					int size = v.size();
					for(int i1 = 0; i1 < size; i1++){
						if( v.elementAt(i1).equals(newName)){
							if( newCalendar instanceof InlineCalendarDefinition )
								error = msgBundle.getString("CALENDAR_SAVE_HOURLY_EXISTS_ALREADY_MSG");
							else
								error = msgBundle.getString("CALENDAR_SAVE_NAME_EXISTS_ALREADY_MSG");
							break;
						}
					}
				}	
			}
			catch(IllegalArgumentException e){
				// IllegalArgumentException messages from the mapper are shown to the user as they
				// are.
				error = e.getMessage();
			}
			catch(Exception e){
				if( function.isTracing(classOf.Error)){
					function.print("Exception occurred while mapping to calendar object");
					function.print(e,true);
				}
				error = msgBundle.getString("CALENDAR_SAVE_FAILED_MSG");
			}
		}
		
		if( error == null){
			dataPool.putProperty(CalendarActionHelper.CALENDAR_ENTRY_KEY,newCalendar);
			// successfulSave becomes true even if update returns an error. That error is still
			// shown, and then the dialog closes.
			error = CalendarActionHelper.update(oldCalendar,newCalendar,dataPool,intAction);
			successfulSave = true;
		}

		if( error != null){
			JOptionPane.showMessageDialog(panel,error, bundle.getString("KFWz003030af"), JOptionPane.ERROR_MESSAGE); // $NON-NLS-1$
		}
		
		if(successfulSave){
			// Clean up the parts
			end();

			// Have swing to remove the Dialog now too
			close();
		}
		
		function.exit();
	}
	
	public void editCancel(EditEvent ee){
		Function function=unit.entry(entryOf.Public,"editCancel(EditEvent)");

		// Remove this entry from the data pool
		dataPool.removeProperty(CalendarActionHelper.CALENDAR_ENTRY_KEY);
		
		// Clean up the parts
		end();

		// Have swing to remove the Dialog now too
		close();
		
		function.exit();
	}
	
	public void editHelp(EditEvent ee){
		Function function=unit.entry(entryOf.Public,"editHelp(EditEvent)");
	    HelpManager.loadTopic("kfw.dialog.situationoverridescheduleeditor",(String)null);
	    function.exit();
	}
	/**
	 * Cleanup the dialog
	 */
	public void cleanup(){
		// Parent cleanup runs first; the handler and panel are released after and nulled even if
		// they were already null.
		super.cleanup();
		if(handler != null)
			handler.cleanup();
		handler = null;
		if(panel != null)
			panel.cleanup();
		panel = null;
	}
}
