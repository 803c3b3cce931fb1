package candle.fw.pres.dialogs.workflow;

import candle.fw.model.PBasedPanelDataPool;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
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

import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * Dialog for changing the policy attached to a process in a process schema.
 */

public class WorkflowEditorChangePolicyDialog extends DialogAdapter implements KfwIds
{
	/**
	 * Names by which various values are indexed in <code>PBasedTable</code>s used by this dialog
	 */

	public final static String POLICYLISTKEY = "PolicyList";
	public final static String POLICYNAMEKEY = "PolicyName";
	public final static String ACTIONTYPEKEY = "Action";

	// Panel

	private static Bundle _bundle = KfwBundle.getBundle();
	/**
	 * The panel is static, so every instance of this dialog shares one panel, one handler and
	 * whatever data was last set on it.
	 */
	private static CPanel _panel = _bundle.getPanel("panels/workflow/WorkflowEditorChangePolicyPanel.ser", false);

	private PBasedPanelDataPool _pool;             // Data pool passed in
	private WorkflowEditorChangePolicyPanelHandler _handler;
	private boolean _okPressed = false;

	// Standard items for tracing

	static Unit unit;

	static
	{
		unit = new Unit("WorkflowEditorChangePolicyDialog", "candle.fw.pres.dialogs.workflow", "1.3");
	}

	public WorkflowEditorChangePolicyDialog(Container parent, JComponent invokingComponent,
											PBasedPanelDataPool pool, boolean detailsLevel) throws Exception
	{
		// The third argument selects the button set; detailsLevel picks 3 rather than 2, and
		// getOKButton assumes the OK button sits at index 1 of that set.
		super(parent, true, detailsLevel ? 3 : 2, true);
		final Function f = unit.entry(entryOf.Public, "WorkflowEditorChangePolicyDialog(Container,String,PBasedTable)");
		// Cache the data model and retrieve the handler object

		if (pool != null)
		{
			_pool = pool;
			// The handler comes from the deserialized panel; without one the dialog cannot be
			// built, so construction fails with InstantiationException.
			if (_panel.getClassHandler() != null)
			{
				_handler = (WorkflowEditorChangePolicyPanelHandler)_panel.getClassHandler();

				// Instantiate dialog-specific panels and controllers

				_handler.completePanelInitialization(this, detailsLevel);

				Dimension screenSize = dialog.getToolkit().getScreenSize();

				// Off-screen while we lay out

				dialog.setLocation(-1000, -1000);

				// Set the title

				setTitle(_bundle.getString("KFWwfdt004"));

				// Make it resizable

				setResizable(true);

				// Create and layout the client pane

				layoutClientPane();

				// Modal dialog

				dialog.setModal(true);

				// Update the client from the model

				UIFeedbackMgr.setForegroundBusy(parent, true, true, false);

				// updateClientFromModel only ever returns true here, so the end() branch below is
				// not taken by this class's own code.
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

				// Runs after pack so the panel sees its final packed layout.
				_panel.afterDataLoaded();

				// Ready - let the user work with it

				Point location = null;
				if (invokingComponent != null)
				{
					Rectangle componentRect = invokingComponent.getBounds();
					int componentWidth = componentRect.width;
					int componentHeight = componentRect.height;

					// Places the dialog directly below the invoking component, e.g. a
					// 20-pixel-high button at screen (100, 50) gives (100, 70).
					location = new Point((invokingComponent.getLocationOnScreen()));
					location.y += componentHeight;
				}
				else
				{
					Dimension requiredSize = getWindow().getSize();

					// Caps the packed size at 80% of the screen, e.g. 1280 wide limits the width
					// to 1024.
					if (requiredSize.width > screenSize.width * .8) requiredSize.width = (int)(screenSize.width * .8);
					if (requiredSize.height > screenSize.height * .8) requiredSize.height = (int)(screenSize.height * .8);

					getWindow().setSize(requiredSize);
					// Centres the capped window on the screen.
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
			// A null pool is rejected before any layout, so no half-built dialog is shown.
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
			// An IllegalStateException from getData means invalid entry and keeps the dialog open;
			// any other exception is only traced and the dialog still closes with okPressed true.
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
		final Function f = unit.entry(entryOf.Public, "updateModelFromClient");

		_panel.getData();
		f.exit();
	}

	/**
	 * Cleanup after the dialogue ends
	 */

	public void cleanup()
	{
		final Function f = unit.entry(entryOf.Public, "cleanup()");
		super.cleanup();

		setVisible(false);
		close();

		// Only the pool is released; the static panel and handler outlive this dialog.
		_pool = null;

		f.exit();
	}

	/**
	 * Did the user press OK
	 */

	public boolean okPressed()
	{
		return _okPressed;
	}

// Accessors

	/**
	 * @return JButton the OK button of this dialog
	 */

	public JButton getOKButton()
	{
		// Index 1 depends on the button set chosen in the constructor.
		return buttonPanel.getButton(1);
	}
}
