package candle.fw.pres.dialogs;

import candle.fw.model.PBased;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class QueryConstraintsDialog
   extends DialogAdapter
                                 implements KfwIds
{
	static Unit unit = null;
	static {
		unit = new Unit( "QueryConstraintsDialog",
						   "candle.fw.pres.dialogs",
							"1.3" );
	}

   /**
    Builds the modal query constraints dialog and positions it
	below the given component, or centered on the screen.
    */
	public QueryConstraintsDialog(
		Container parentContainer,
		JComponent aCursoredComponent,
		String title,
		PBasedPanelDataPool thePool)
	{

		// The dialog is modal; it is also made modal again explicitly below.
		super(parentContainer,
			  true,
			  11,
			  false);
		Function func = unit.entry(entryOf.Public,
									"QueryConstraintsDialog(Container,String,PBasedTable)");

		this.bundle = KfwBundle.getBundle();
		String panelName = "panels/QueryConstraintsPanel.ser";
		this.panel = this.bundle.getPanel(panelName, false);

		this.pool = thePool;
		okPressed = false;

		// Set location and size
		Toolkit tk = this.dialog.getToolkit();
		Dimension screenSize = tk.getScreenSize();

		setTitle(title);
	    this.setResizable( false );
		// The panel must already be loaded here; if it failed to load, the client pane stays
		// empty.
		layoutClientPane();

		// Prevent User from accessing anything else while this dialog
        // is displayed ...
		this.dialog.setModal( true );

		//      Apply the pool to the panel's component values
		if(!updateClientFromModel())
		{
			// *** Give up, and position app in center of screen. ***
			this.dialog.setLocation((screenSize.width - this.getWindow().getSize().width)/2,
								   (screenSize.height - this.getWindow().getSize().height)/2);
		}

		// -----------------------------
		// Set Client Size and Location
		// -----------------------------
		getWindow().setSize(new Dimension(400, 200));
		Point whereWeShouldHappen;
		if(aCursoredComponent != null)
		{
			 // The dialog opens just below the cursored component: a component at screen point
			 // 100, 300 and 20 pixels high puts the dialog at 100, 320.
			 int componentHeight = aCursoredComponent.getBounds().height;
			 // getLocationOnScreen requires the component to be showing on screen.
			 whereWeShouldHappen = new Point(aCursoredComponent.getLocationOnScreen());
			 whereWeShouldHappen.y += componentHeight;
		}
		else
		{
			whereWeShouldHappen = new Point(
					(screenSize.width - this.getWindow().getSize().width)/2,
					(screenSize.height - this.getWindow().getSize().height)/2);

		}
		this.setSuitableLocation(whereWeShouldHappen, null);

		func.exit();
	}

	/**
	 * The focus is set as a side effect and null is returned, so the base class picks no component
	 * itself.
	 */
	protected Component getInitialFocusComponent()
	{
		// Overridden so the focus goes to the name field.
		this.setInitialFocus(QueryConstraintsPanelHandler.NAME_FIELD);
		return null;
	}

	private void setInitialFocus(int field) // 0=name,1=value
	{
		// This requires the panel to be loaded; the handler itself may be null.
		QueryConstraintsPanelHandler handler = (QueryConstraintsPanelHandler) this.panel.getClassHandler();
		if(handler!= null)
		{
			handler.setFocus(field);
		}
	}

   /**
       Add panel to frame constructed in default way by parent class.
    */
	private void layoutClientPane()
	{
			//      Set up trace controls
		Function func = unit.entry(
									  entryOf.Public,
									  "layoutClientPane");

		Container clientPane = null;
		if(this.panel != null)
		{
			clientPane = getClientPane();

			clientPane.add(panel, BorderLayout.CENTER);
		}

		func.exit();
	}

   /**
	Overridden method to process the OK button
	and update the model with the captured values.
    */
	public void editOK(EditEvent evt)
	{
		Function func = unit.entry(entryOf.Public,
									"editOK(EditEvent)");


		okPressed = true;
		// okPressed is set before the model update, so callers see true even if the update does
		// nothing.
		updateModelFromClient();

		// Unlike the other dialogs, OK and Cancel only call end(); close() runs later, in cleanup.
		end();

		func.exit();
	}

   /**
    Overridden method to process the Cancel button.
    */
	public void editCancel(EditEvent evt)
	{
		Function func = unit.entry(entryOf.Public,
									"editCancel(EditEvent)");

		end();

		func.exit();
	}
   /**
       Invoke help for this dialog.
    */
	public void editHelp(EditEvent evt)
	{
		Function func = unit.entry(entryOf.Public,
									"editHelp(EditEvent)");

		HelpManager .loadTopic(
			"kfw.dialog.advancedquery", null);

		func.exit();
	}

	public boolean okPressed()
	{
		return unit.entry(entryOf.Public,
						"okPressed").exitFunction(this.okPressed);
	}

	   /**
	    Update the client's field values from the data model.
	    */
	public boolean updateClientFromModel()
	{
			//      Set up trace controls
		Function func = unit.entry(entryOf.Public,"updateClientFromModel");

		this.panel.setData(this.pool);

		return func.exitFunction( true );
	}

	   /**
	    Update the data model from the client's current field values.
	    */
	public void updateModelFromClient()
	{
			//      Set up trace controls
		Function func = unit.entry(
									  entryOf.Public,
									  "updateModelFromClient");
		this.panel.getData();

		func.exit();
	}

	   /**
		Get rid of the sub-panel's content and clear the
	    references.
	    */
	public void cleanup()
	{
		Function func = unit.entry(entryOf.Public,
									"cleanup()");
		super.cleanup();

		if(this.panel != null)
		{
			this.panel.cleanup();
			this.panel = null;
		}
		//  "Clean up" some member objects
		if(this.basePane != null)
		{
			this.basePane.removeAll();
			this.basePane = null;
		}

		// close() runs here rather than in the button handlers.
		this.close();
		this.result = null;
		this.pool = null;
		this.bundle = null;
		this.frame = null;

		func.exit();
	}

   /**
       Attributes.
    */
	private Bundle bundle = null;
	private JPanel basePane = null;
	private CPanel panel = null;
	private PBased result = null;
	private boolean okPressed;
	private PBasedPanelDataPool pool = null;
	private Container frame;
}
