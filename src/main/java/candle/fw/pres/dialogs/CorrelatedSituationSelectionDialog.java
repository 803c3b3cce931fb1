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

import com.objectspace.jgl.Array;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Point;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Modal dialog that lets the user pick one situation and some of its managed systems to correlate
 * with the current situation. The choices come back from getSelectedSituations once OK has been
 * pressed.
 */
public class CorrelatedSituationSelectionDialog
extends DialogAdapter
implements KfwIds
{
	static Unit unit = null;

	static {
	    unit = new Unit("CorrelatedSituiationSelectioDialog", "candle.fw.pres.dialogs", "1.5");
	}

	/**
	 * Use this factory rather than a constructor, so that a Dialog parent gets the Dialog
	 * constructor and any other container gets the Container one.
	 */
	public static CorrelatedSituationSelectionDialog make(Container parent, String currSitName) {
	    Function f = null;
	    f = unit.entry(entryOf.Public, "make(Container,String)");

	    CorrelatedSituationSelectionDialog dialog = null;
	    // When making this dialog use this make method.
	    // We want to call the proper constructor so we look at the parent.
	    if  (parent instanceof java.awt.Dialog) {
		dialog = new CorrelatedSituationSelectionDialog((java.awt.Dialog)parent, currSitName);
	    }
	    else {
		dialog = new CorrelatedSituationSelectionDialog(parent, currSitName);
	    }
	    // The trace exit hands back the dialog it is given, so the cast always succeeds.
	    return (CorrelatedSituationSelectionDialog) f.exitFunction((Object)dialog);
	}


	private Bundle bundle = null;
	private JPanel basePane = null;

	// panel controlling the possible correlations situation list and the current correlation list.
	private CPanel panel = null;

	private PBased result = null;

	private JButton okButton = null;
	private Vector correlatedSitNames = null;
	private PBasedPanelDataPool thePool = null;

	private Container frame = null;

	public final static String OK_BUTTON = "OK_BUTTON";

	/**
	 * Both constructors pass modal as true to the adapter and then run init, which needs the
	 * button panel that the adapter has already built.
	 */
	public CorrelatedSituationSelectionDialog (java.awt.Dialog parent, String currSitName) {
		/*
		 * modal = true
		 */
		super(parent, true, 11, false);
		init(currSitName);
	}

	public CorrelatedSituationSelectionDialog(Container parent, String currSitName) {
		/*
		 * modal = true
		 */
		super(parent, true, 11, false);

		init(currSitName);
	}

	private void init(String currSitName) {
		Function f = null;
		f = unit.entry(entryOf.Private, "init(String)");

		bundle = KfwBundle.getBundle();
		//init is called after the base object is created that is after EditDialog object is created.  
		//In particular, the OK, Cancel and Help buttons.
		okButton = getButtonPanel().getButton(1);
		//  we save the okButton with the thePool object passed to the panel handler so the panel can enable/disable the
		//  OK button based on the selections.
		thePool = new PBasedPanelDataPool();
		// This key must stay the same as CorrelatedSituationSelectionPanelHandler.CURRENT_SITNAME,
		// because the handler leaves that situation out of the list.
		thePool.setInitialValue("CURRENT_SIT_NAME", currSitName);

		thePool.setInitialValue(OK_BUTTON, okButton);

		setResizable(true);
		// default limit on the number of selectable managed systems.
		setNumberSelectable(50);

		dialog.setTitle(bundle.getString("KFWcor01"));
		layoutClientPane();

		f.exit();
	}

    /* Sets the panel data, packs the window and centers it on the screen. */
    public void prepComponent() 
    {
    	Dimension sd = dialog.getToolkit().getScreenSize();

    	// place the window in the center of the screen
    	// Make a size variable, this way it is the resulting size
    	//  that may be different than the original.
    	panel.setData((Object)thePool);

    	getWindow().pack();

    	// Centering example: on a 1024x768 screen a 400x300 window goes to (312, 234).
    	Point p = new Point(
    	          ((sd.width - getWindow().getSize().width) / 2),
    	          ((sd.height - getWindow().getSize().height) / 2)
    	        );
    	getWindow().setLocation(p);
    }

	private void layoutClientPane() {
		Function f = null;
		f = unit.entry(entryOf.Public, "layoutClientPane");
		panel = (CPanel)bundle.getPanel("panels/CorrelatedSituationSelectionPanel.ser",
		false
		);

		if (panel != null) {
		  getClientPane().add(panel, BorderLayout.CENTER);
		}
		f.exit();
	}

	public void editOK(EditEvent event) {
		Function f = null;
		f = unit.entry(entryOf.Public, "editOK(EditEvent)");

		// The handler writes its result into the pool under SELECTED_SITS, so this call has to
		// come before the read that follows.
		panel.getData();
		/*
		 *  The panel handler places its result in the data pool
		 *  under the name "SELECTED_SITS".
		 */

		correlatedSitNames = (Vector)thePool.getCurrentValue("SELECTED_SITS");

		end();
	}

	public void editCancel(EditEvent event) {
		Function f = null;
		f = unit.entry(entryOf.Public, "editCancel(EditEvent)");
		// Cancel out of the dialog;
		end();
		f.exit();
	}

	public void editHelp(EditEvent event) {
		Function f = null;
		f = unit.entry(entryOf.Public, "editHelp(EditEvent)");

		HelpManager.loadTopic("kfw.dialog.correlatedsituationselection", null);
		f.exit();
	}


	/**
	 * The release work runs only while a component still exists, so a second cleanup call only
	 * reaches super.cleanup.
	 */
	public void cleanup() {
		/*
		 * If we have not finalized yet
		 */
		if (getComponent() == null) {
		}
		else {
			// Be sure we are not visible
			setVisible(false);

			// Release References
			bundle = null;
			basePane = null;

			panel = null;
			result = null;
			okButton = null;
			thePool = null;
			frame = null;

			close();  // In the DialogAdapter
		}

		super.cleanup();
	}

	/**
	 * correlatedSitNames is kept through cleanup so that the result can still be read after the
	 * dialog closes; it is only let go here, and left whole for a caller that still holds it.
	 */
	public void finalize() throws Throwable {
		if (correlatedSitNames != null) {
		  correlatedSitNames = null;
		}
		super.finalize();
	}

	/**
	 * Call this before prepComponent; the handler reads preselects only in setData. The array
	 * holds SituationAttribute objects.
	 */
	public void setPreselects(Array preselects) {
		thePool.setInitialValue(CorrelatedSituationSelectionPanelHandler.PRESELECTS, preselects);
	}

	/**
	 * A negative num turns the limit off, because the handler trims the selection only when the
	 * limit is zero or more.
	 */
	public void setNumberSelectable(int num) {
		thePool.setInitialValue(CorrelatedSituationSelectionPanelHandler.NUM_SELECTS,
		new Integer(num));
	}

	/**
	 * Stays null if the dialog was cancelled or OK never ran; otherwise it holds one
	 * SituationAttribute for each selected managed system.
	 */
	public Vector getSelectedSituations() {
		// will be a vector of SituationAttrribute objects.

		return correlatedSitNames;
	}

	/**
	 * This affects only calls made before the dialog is shown.
	 */
	public void setModal(boolean modal) {
		dialog.setModal(modal);
	}
}
