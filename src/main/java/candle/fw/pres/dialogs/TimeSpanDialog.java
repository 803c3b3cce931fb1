/*
 * A dialog around a CPanel deserialized from the bundle for choosing a time span, bound to a
 * PBasedPanelDataPool. The constructor loads the panel and picks a title by historical navigation
 * mode. It then fills the panel from the pool under busy feedback and finally places the window
 * below an anchor component or centres it. editOK asks TimeSpanPanelHandler.validatePanel for a
 * code; codes 1 to 3 show an error box and keep the dialog open. Otherwise editOK copies the panel
 * back into the pool and ends. okPressed tells callers afterwards whether the dialog was closed
 * through a successful OK.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.WindowAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelHandler;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class TimeSpanDialog extends DialogAdapter implements  KfwIds {

	private static final String IBMCopyright = FW_Globals.IBMCopyright;

	/* Define the unit object for this class */
	
	static Unit unit = null;
	
	static {
		unit = new Unit ("TimeSpanDialog", "candle.fw.pres.dialogs", "1.13");
	}



    public TimeSpanDialog(Container frame, JComponent anchor, PBasedPanelDataPool pool)
    {
        super(frame, true, 11, false);
        Function function = unit.entry(entryOf.Public, "TimeSpanDialog(Container,String,PBasedTable)");
        
        bundle = KfwBundle.getBundle();
    	msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");
    	// The panel comes from a serialized bundle resource; layoutClientPane skips adding it when
    	// this yields null.
    	panel = bundle.getPanel("panels/timespanpanel.ser", false);
        this.pool = pool;
        Boolean hnmode = (Boolean)pool.getInitialValue("HISTORICAL_NAVIGATION_MODE");
        // A missing pool value means normal mode.
        historicalNavigationMode = (hnmode != null ? hnmode.booleanValue() : false);
		okPressed = false;

		// Set the Frame's location
		Dimension d = dialog.getToolkit().getScreenSize();
		// The window is parked off screen until the final location is set at the end of the
		// constructor; d is kept for the centring fallback.
		dialog.setLocation(-1000, -1000);

		// Set Title
		String propertyKey = "KFW0120";

		if (historicalNavigationMode == true) {
			// Historical navigation mode uses the title key KFW0120a instead of KFW0120.
			propertyKey += "a";
		}

		setTitle(bundle.getString(propertyKey));
		setResizable(true);

		dialog.setSize(600, 660);

		layoutClientPane();
		dialog.setModal(true);

		// Busy feedback on the owner frame is cleared in the finally block even if filling the
		// panel throws.
		UIFeedbackMgr.setForegroundBusy(frame, true, true, false);

		// set data on panel
		boolean proceed;
		try {
			proceed = updateClientFromModel();
		}
		finally {
			UIFeedbackMgr.setForegroundBusy(frame, false, true, false);
		}

		// shut this window if not proceeding
		if (!proceed) {
			end();
		}

		// Reset the location
		
        Point loc;
        if (anchor != null) {
            Rectangle r = anchor.getBounds();
            int width = r.width;
            int height = r.height;
            // Places the dialog just below the anchor's left edge: an anchor at screen (100, 200)
            // that is 24 high gives (100, 224).
            Point rpt = new Point(anchor.getLocationOnScreen());
            loc = rpt;
            loc.y += height;
        } else {
            // Without an anchor the window is centred using its current size.
            loc = new Point(
                (d.width-this.getWindow().getSize().width)/2, 
                (d.height-this.getWindow().getSize().height)/2);
        }
        this.setSuitableLocation(loc, null);

		function.exit();
	}


	/**
	 * Adds the time span panel to the client pane.
	 */
	private void layoutClientPane()
	{
		Function function = unit.entry(entryOf.Public, "layoutClientPane");

		if (panel != null)
			getClientPane().add(panel, BorderLayout.CENTER);
		function.exit();
	}


    /*
     * Validate the time span fields
     */
    public void editOK(EditEvent e)
    {
        Function function = unit.entry(entryOf.Public, "editOK(EditEvent)");
		
		// Set before validation and reset on every path that keeps the dialog open, so it stays
		// true only when the dialog ends through OK.
		okPressed = true;

        boolean valid = true;
        CPanelHandler hdl = panel.getClassHandler();
        // With no handler, nothing is validated or copied back and the dialog simply ends.
        if (hdl != null) {
		
			// Codes 1, 2 and 3 each show their own message and keep the dialog open; 1 and 3 share
			// a title. Any other code counts as valid.
			int validation = ((TimeSpanPanelHandler) hdl).validatePanel();
			
            if (validation == 1) {
				valid = false;
				JOptionPane.showMessageDialog(
					WindowAdapter.getFrame(panel),
					msgBundle.getString("TIME_SPAN_INVALID_INTERVAL_MSG"),
					bundle.getString("KFWz0032548"),
					JOptionPane.ERROR_MESSAGE);
			} 
			else if (validation == 2) {
				valid = false;
				JOptionPane.showMessageDialog(
					WindowAdapter.getFrame(panel),
					msgBundle.getString("TIME_SPAN_INVALID_START_DATE_MSG"),
					bundle.getString("KFWz0032549"),
					JOptionPane.ERROR_MESSAGE);
			} 
			else if (validation == 3) {
				valid = false;
				JOptionPane.showMessageDialog(
					WindowAdapter.getFrame(panel),
					msgBundle.getString("TIME_SPAN_REAL_AND_LAST_INVALID_INTERVAL_MSG"),
					bundle.getString("KFWz0032548"),
					JOptionPane.ERROR_MESSAGE);
			} 
			else {
			
				try {
					updateModelFromClient();
				} 
				catch (IllegalStateException ise) {
					// An IllegalStateException while copying back beeps and returns at once,
					// leaving the dialog open; other exceptions are only traced and the dialog
					// still ends.
					okPressed = false;
					Toolkit.getDefaultToolkit().beep();
					function.exit();
					return;
				} 
				catch (Exception ex) {
					// Any other exception is only traced
					if (function.isTracing(classOf.Error))
						function.print("Exception updating data pool: " + ex);
				}
			}
		}
		
		if (valid) {

			end();

		} else {

			okPressed = false;

		}

        function.exit();
    }


    /*
     * The user has decided to cancel edits. Shut this dialog
     * down.
     */
    public void editCancel(EditEvent evt)
    {
        Function function = unit.entry(entryOf.Public, "editCancel(EditEvent)");
		end();
		function.exit();
    }

    public void editHelp(EditEvent event) {
        Function function = unit.entry(entryOf.Public, "editHelp(EditEvent)");
		HelpManager.loadTopic("kfw.dialog.seltimespan", null);
		function.exit();
    }
    
	public boolean okPressed() {
		 Function function = unit.entry(entryOf.Public, "okPressed");
		 // exitFunction closes the trace entry and returns the value it was given.
		 return function.exitFunction(this.okPressed);
	}

    public boolean updateClientFromModel()
    {
        Function function = unit.entry(entryOf.Public, "updateClientFromModel");
		boolean rc = true;
        // Fills the panel from the pool; the method always reports true.
        panel.setData(pool);
		return function.exitFunction(rc);
    }


    public void updateModelFromClient()
    {
        Function function = unit.entry(entryOf.Public, "updateModelFromClient");
		// editOK treats an IllegalStateException from this call as a rejected entry.
		panel.getData();
		function.exit();
    }


    /**
     * Override the superclass to perform additional cleanup
     * tasks.
     */
    public void cleanup()
    {
        Function function = unit.entry(entryOf.Public, "cleanup()");
        // The superclass is cleaned up first, then the panel and held references are released, so
        // the dialog must not be used after this.
        super.cleanup();
        if (panel != null) {
            panel.cleanup();
			panel = null;
        }
        if (basePane != null) {
            basePane.removeAll();
            basePane = null;
        }
        setVisible(false);
        close();
        pool = null;
        result = null;
        bundle = null;
        frame = null;
        function.exit();
    }


    private Bundle bundle = null;
	private ResourceBundle msgBundle = null;
    private JPanel basePane = null;
    private CPanel panel = null;
    private PBased result = null;
    private PBasedPanelDataPool pool = null;
    private Container frame;
	private boolean historicalNavigationMode = false;

	/**
	 * Written only by editOK; read through okPressed().
	 */
	private boolean okPressed;
}
