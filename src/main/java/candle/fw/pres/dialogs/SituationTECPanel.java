package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedTable;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.ResourceGroup;
import candle.fw.pres.ThresholdMap;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.resources.KfwBundle;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelHandler;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Threshold;

import com.objectspace.jgl.Array;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JRootPane;

public class SituationTECPanel extends EditAdapter 
{

	public static final String	IBMCopyright = 	FW_Globals.IBMCopyright; //IBMCOPYRIGHT
    private static final Bundle bundle = KfwBundle.getBundle();
    protected static final Boolean TEC_FORWARDING_DEFAULT = Boolean.TRUE;
    /**
     * Evaluated once at class load, so the default state reflects the threshold map as it stood at
     * that time.
     */
    protected static final String TEC_STATE_DEFAULT = ThresholdMap.getDefaultThreshold(Threshold.TEC_EVENTS_SET).id();
	/**
	 * The auto-layout form model.
	 */

	private transient CPanel dataPane = null;
	private transient JPanel basePane = null;
	private transient boolean activated = false;
	private transient PBasedPanelDataPool pool = null;
	private transient CPanelHandler handler = null;

	/**
	 * Constructs the tec panel.
	 */
	public SituationTECPanel()
	{
		final String func = "SituationTECPanel";
		Function f = unit.entry(entryOf.Public,func); //FUNCTIONID

		pool = new PBasedPanelDataPool();
		basePane = new JPanel(new BorderLayout());
		// The form layout is loaded from a serialized panel resource; its handler binds the form
		// fields to the data pool keys used below.
		dataPane = bundle.getPanel("panels/SituationTECPanel.ser", false);
		basePane.add(dataPane, BorderLayout.NORTH);
		handler = dataPane.getClassHandler();

		f.exit();
	}
	
	/**
	* Ensures the panel is initialized.
	*/
	public void activate()
	{
		final String func = "activate";
		Function f = unit.entry(entryOf.Public,func); //FUNCTIONID

		// Guards the server fetch and initial population so they run only once per panel, however
		// many times the panel is activated.
		if (!activated)
		{
			activated = true;
			JRootPane root = dataPane.getRootPane();

			// don't allow interaction while fetching list of tec servers
	        UIFeedbackMgr.setForegroundBusy(root, true, true, true);

	        // fetch list of tec servers and add to pool
	        PBasedTable tecServers = SituationPropertiesDialog.GetTECServersList();

	        // put list of tec servers in pool as initial value
	        if (tecServers != null)
	        {
	            // If no server list is returned, the pool gets no initial list and the field stays
	            // empty.
	            pool.setInitialValue("-17003e", tecServers);
	    	}

	        // allow interaction now that list of tec servers has been fetched
	         UIFeedbackMgr.setForegroundBusy(root, false, true, true);
	         
	         // update the panel based on the current state of the situation property model
	         updateFromEditState();
		}

		f.exit();
	}

	/**
	 * Creates the TEC property resource group.
	 */
	public ResourceGroup createResourceGroup() 
	{
		final String func = "createResourceGroup";
		Function f = unit.entry(entryOf.Public,func); //FUNCTIONID

		final ResourceGroup group = new ResourceGroup("SITTEC");
		putProperty("-1031", group);

		f.exitFunction(group);

		return group;
	}

	/**
	 * Returns the panel component.
	 */
	public Object getComponent()
	{
		final String func = "getComponent";
		Function f = unit.entry(entryOf.Private,func); //FUNCTIONID

		f.exitFunction(basePane);

		return basePane;
	}

	/**
	 * Gets the current state of the input fields and sets the value of the situation property model.
	 */
	public void updateStateFromComponent()
	{
		final String func = "updateStateFromComponent";
		Function f = unit.entry(entryOf.Public,func); //FUNCTIONID

		// ensure the panel is initialized
		if (!activated)
		{
			// Saving before the panel was ever shown still loads the server list and model values
			// first, so the fields read below are not unpopulated.
			activate();
		}

		if (handler != null)
		{
			// Copies the field values into the pool; this must happen before the current values
			// are read from it.
			handler.getData();

			final Array selectedCandidates = (Array)pool.getCurrentValue("-17003b");
			final String selectedThreshold = (String)pool.getCurrentValue("-17003a");
			final Boolean tecEnabled = (Boolean)pool.getCurrentValue("-17003d");
			final Boolean ldaEnabled = (Boolean)pool.getCurrentValue("-17003f");
			
			// get the base model to update
			final PBasedModel model = getEditModel();

			// update the edit model
			if (model != null)
			{
				model.putProperty("-17003b", selectedCandidates);
				
				// set property to string or remove property if no item is selected
				if (selectedThreshold != null)
				{
					model.putProperty("-17003a", selectedThreshold);
				}
				else
				{
					model.removeProperty("-17003a");
				}
				model.putProperty("-17003d", tecEnabled);
				model.putProperty("-17003f", ldaEnabled);
			}
		}

		f.exit();
	}

	/**
	 * Updates the input fields from the value of the situation property model.
	 */
	public void updateFromEditState()
	{
		final String func = "updateFromEditState";
		Function f = unit.entry(entryOf.Public,func); //FUNCTIONID

		final PBasedModel model = getEditModel();

		if (model != null)
		{
			
			// The whole model is exposed to the form under its own key in addition to the
			// individual fields below.
			pool.setInitialValue("-1001", model);
			
			final Boolean tecEnabled = (Boolean)model.getProperty("-17003d");
			// A missing candidate list defaults to an empty Array, so the form never receives null
			// for it.
			final Array candidates = (Array)model.getProperty("-17003b", new Array());
			final String threshold = (String)model.getProperty("-17003a");
			


			pool.setInitialValue("-17003d", tecEnabled);
			pool.setInitialValue("-17003b",candidates);
			// A blank threshold leaves any previous initial value in place rather than clearing
			// it.
			if (threshold != null && threshold.trim().length() > 0)
			{
				pool.setInitialValue("-17003a", threshold);
			}
		
			
			// Current values are reset to the initial ones, discarding any unsaved edits, before
			// the form is refreshed.
			pool.setCurrentValuesFromInitial();
			handler.setData(pool);
		}

		f.exit();
	}

	/** 
	 * Performs any needed actions before closing the dialog.
	 */
	public void cleanup()
	{
		final String func = "cleanup";
		Function f = unit.entry(entryOf.Public,func); //FUNCTIONID

		if (dataPane != null)
		{
			dataPane.cleanup();
			dataPane = null;
		}
		if (basePane != null)
		{
			basePane.removeAll();
			basePane = null;
		}
		// The handler reference is kept after cleanup, but pool is nulled, so calling update
		// methods afterward would fail.
		pool = null;
		super.cleanup();
		f.exit();
	}

	/**
	 * Object representing the function group trace unit.
	 */
	static Unit unit = new Unit("SituationTECPanel", "candle.fw.pres.dialogs","1.5"); //UNITID
}
