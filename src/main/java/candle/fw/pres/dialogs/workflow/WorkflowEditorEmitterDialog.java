package candle.fw.pres.dialogs.workflow;

import candle.fw.model.PBasedPanelDataPool;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.JComponent;

/**
 * Dialog for selecting and configuring an emitter for an event notifier.
 */

public class WorkflowEditorEmitterDialog extends DialogAdapter implements KfwIds
{
	/**
	 * Names by which various values are indexed in <code>PBasedTable</code>s used by this dialog
	 */

	public final static String EMITTERTYPEKEY = "Type";
	public final static String EMITTERRULESKEY = "Rules";
	public final static String EMITTERPARMSKEY = "Parms";
	public final static String EMITTEROPMODEKEY = "OpMode";
	public final static String EMITTERATTRIBUTESKEY = "Attributes";
	public final static String EMITTERATTRIBUTEGROUPSKEY = "AttrGroups";
	public final static String EMITTERNEEDSATTRLISTKEY = "NeedsAttrList";

	// Panel

	private static Bundle _bundle = KfwBundle.getBundle();
	/**
	 * Unlike the sibling dialogs this panel is per instance, which is why cleanup can release and
	 * null the handler.
	 */
	private CPanel _panel = _bundle.getPanel("panels/workflow/WorkflowEditorEmitterPanel.ser", false);

	private PBasedPanelDataPool _pool;                     // Data pool passed in
	private WorkflowEditorEmitterPanelHandler _handler;
	private boolean _okPressed = false;

	// Standard items for tracing

	static Unit unit;

	static
	{
		unit = new Unit("WorkflowEditorEmitterDialog", "candle.fw.pres.dialogs.workflow", "1.3");
	}

	public WorkflowEditorEmitterDialog(Container parent, JComponent invokingComponent,
									   PBasedPanelDataPool pool, boolean full) throws Exception
	{
		// Button sets 11 and 10 include help, which editHelp serves.
		super(parent, true, full ? 11 : 10, true);
		final Function f = unit.entry(entryOf.Public, "WorkflowEditorEmitterDialog(Container,String,PBasedTable)");
		// Cache the data model and retrieve the handler object

		if (pool != null)
		{
			_pool = pool;
			// The handler is taken from the freshly deserialized panel; none means construction
			// fails.
			if (_panel.getClassHandler() != null)
			{
				_handler = (WorkflowEditorEmitterPanelHandler)_panel.getClassHandler();

				// Instantiate dialog-specific panels and controllers

				_handler.completePanelInitialization(this, full);

				Dimension screenSize = dialog.getToolkit().getScreenSize();

				// Off-screen while we lay out

				dialog.setLocation(-1000, -1000);

				// Set the title

				setTitle(_bundle.getString("KFWwfdt00b"));

				// Make it resizable

				setResizable(true);

				// Create and layout the client pane

				layoutClientPane();

				// Modal dialog

				dialog.setModal(true);

				// Update the client from the model

				UIFeedbackMgr.setForegroundBusy(parent, true, true, false);

				// updateClientFromModel always returns true here, so end() below is not called by
				// it.
				boolean dataLoaded;
				try {
					dataLoaded = updateClientFromModel();
				}
				finally {
					UIFeedbackMgr.setForegroundBusy(parent, false, true, false);
				}
				if (!dataLoaded)
				{
					// There was a problem loading the data - close the dialog.

					end();
				}

				// Okay, pack the underlying window

				getWindow().pack();

				_panel.afterDataLoaded();

				// Ready - let the user work with it

				Point location = null;
				if (invokingComponent != null)
				{
					Rectangle componentRect = invokingComponent.getBounds();
					int componentWidth = componentRect.width;
					int componentHeight = componentRect.height;

					location = new Point((invokingComponent.getLocationOnScreen()));
					location.y += componentHeight;
				}
				else
				{
					Dimension requiredSize = getWindow().getSize();

					// Enforces a 600 x 500 minimum before the 80% cap, so on a small screen the
					// cap wins, e.g. 640 x 480 gives 512 x 384.
					requiredSize.width = Math.max(requiredSize.width, 600);
					requiredSize.height = Math.max(requiredSize.height, 500);

					if (requiredSize.width > screenSize.width * .8) requiredSize.width = (int)(screenSize.width * .8);
					if (requiredSize.height > screenSize.height * .8) requiredSize.height = (int)(screenSize.height * .8);

					getWindow().setSize(requiredSize);
					// Centres the sized window, e.g. 600 wide on 1280 gives x = 340.
					location = new Point((screenSize.width - requiredSize.width) / 2, (screenSize.height - requiredSize.height) / 2);
				}

				setSuitableLocation(location, null);
				f.exit();
			}
			else
			{
				throw new InstantiationException("Class handler not found");
			}
		}
		else
		{
			throw new InstantiationException("Null pool passed to dialogue constructor");
		}
	}

	protected Component getInitialFocusComponent()
	{
		return _handler.getInitialFocusComponent();
	}

	/**
	 * Layout the panel in the client pane
	 */

	private void layoutClientPane()
	{
		final Function f = unit.entry(entryOf.Public, "layoutClientPane");

		if (_panel != null)
		{
			getClientPane().add(_panel, BorderLayout.CENTER);
		}

		f.exit();
	}

	/**
	 * Respond to the user pressing the help button
	 *
	 * @param e EditEvent
	 */

	public void editHelp(EditEvent e)
	{
		final Function f = unit.entry(entryOf.Public, "editHelp(EditEvent)");

		HelpManager.loadTopic("kfw.dialog.workfloweditoremitter", null);
		f.exit();
	}

	/**
	 * Respond to the user pressing the OK button
	 *
	 * @param e EditEvent
	 */

	public void editOK(EditEvent e)
	{
		final Function f = unit.entry(entryOf.Public, "editOK(EditEvent)");
		// Attempt to update the data pool from the client.
		// Invalid data entry keeps the dialogue open.

		try
		{
			// IllegalStateException keeps the dialog open; other exceptions are only traced and
			// the dialog still closes.
			updateModelFromClient();
			_okPressed = true;
		}
		catch(IllegalStateException ex)
		{
			// Data entry is incorrect - beep and stay in the dialogue.

			Toolkit.getDefaultToolkit().beep();
			f.exit();

			return;
		}
		catch(Exception ex)
		{
			if (f.isTracing(classOf.Error))
			{
				f.print("Exception updating data pool: " + ex);
			}
		}

		// End the dialogue

		end();
		f.exit();
	}

	/**
	 * Respond to the user pressing the cancel button
	 *
	 * @param e EditEvent
	 */

	public void editCancel(EditEvent e)
	{
		final Function f = unit.entry(entryOf.Public, "editCancel(EditEvent)");
		end();
		f.exit();
	}

	/**
	 * Update the client from the data-pool.
	 *
	 * @return boolean true once the client has been updated
	 */

	public boolean updateClientFromModel() throws Exception
	{
		final Function f = unit.entry(entryOf.Public, "updateClientFromModel");

		_panel.setData(_pool);
		return f.exitFunction(true);
	}

	/**
	 * Update the model on the basis of user editing
	 */

	public void updateModelFromClient()
	{
		final Function function = unit.entry(entryOf.Public, "updateModelFromClient");

		_panel.getData();
		function.exit();
	}

	/**
	 * Cleanup after the dialogue ends
	 */

	public void cleanup()
	{
		final Function function = unit.entry(entryOf.Public, "cleanup()");
		super.cleanup();

		setVisible(false);
		close();

		_pool = null;
		// Must follow super.cleanup and close; _handler is null afterwards, so cleanup cannot run
		// twice.
		_handler.cleanup();
		_handler = null;

		function.exit();
	}

	/**
	 * Did the user press OK
	 */

	public boolean okPressed()
	{
		return _okPressed;
	}

	/**
	 * Lets the panel grow the window to its new preferred size after contents change.
	 */
	public void repack()
	{
		getWindow().pack();
	}
}
