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
 * Dialog for replacing a situation or process list in a situation schema.
 */

public class WorkflowEditorChangeSituationDialog extends DialogAdapter implements KfwIds
{
	/**
	 * Names by which various values are indexed in <code>PBasedTable</code>s used by this dialog
	 */

	public final static String SITUATIONLISTKEY = "SituationList";
	public final static String SITUATIONNAMEKEY = "SituationName";
	public final static String ACTIONTYPEKEY = "Action";

	// Panel

	private static Bundle _bundle = KfwBundle.getBundle();
	/**
	 * Static, so all instances of this dialog share one panel and handler.
	 */
	private static CPanel _panel = _bundle.getPanel("panels/workflow/WorkflowEditorChangeSituationPanel.ser", false);

	private PBasedPanelDataPool _pool;                     // Data pool passed in
	private WorkflowEditorChangeSituationPanelHandler _handler;
	private boolean _okPressed = false;

	// Standard items for tracing

	static Unit unit;

	static
	{
		unit = new Unit("WorkflowEditorChangeSituationDialog", "candle.fw.pres.dialogs.workflow", "1.3");
	}

	public WorkflowEditorChangeSituationDialog(Container parent, JComponent invokingComponent, PBasedPanelDataPool pool, boolean full) throws Exception
	{
		// full picks button set 3 rather than 2; getOKButton relies on OK being at index 1.
		super(parent, true, full ? 3 : 2, true);
		final Function f = unit.entry(entryOf.Public, "WorkflowEditorChangeSituationDialog(Container,String,PBasedTable)");
		// Cache the data model and retrieve the handler object

		if (pool != null)
		{
			_pool = pool;
			// Without a class handler on the deserialized panel the dialog cannot be built.
			if (_panel.getClassHandler() != null)
			{
				_handler = (WorkflowEditorChangeSituationPanelHandler)_panel.getClassHandler();

				// Instantiate dialog-specific panels and controllers

				_handler.completePanelInitialization(this, full);

				Dimension screenSize = dialog.getToolkit().getScreenSize();

				// Off-screen while we lay out

				dialog.setLocation(-1000, -1000);

				// Set the title

				setTitle(_bundle.getString("KFWwfdt005"));

				// Make it resizable

				setResizable(true);

				// Create and layout the client pane

				layoutClientPane();

				// Modal dialog

				dialog.setModal(true);

				// Update the client from the model

				UIFeedbackMgr.setForegroundBusy(parent, true, true, false);

				// Always true from this class's own updateClientFromModel, so the end() below is
				// not reached by it.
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

					// Below the invoking component: bottom edge = screen y plus its height.
					location = new Point((invokingComponent.getLocationOnScreen()));

					location.y += componentHeight;
				}
				else
				{
					Dimension requiredSize = getWindow().getSize();

					// Limits the window to 80% of the screen in each direction, e.g. 900 high on a
					// 1024 screen becomes 819.
					if (requiredSize.width > screenSize.width * .8) requiredSize.width = (int)(screenSize.width * .8);
					if (requiredSize.height > screenSize.height * .8) requiredSize.height = (int)(screenSize.height * .8);

					getWindow().setSize(requiredSize);
					// Centres the clamped window on screen.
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
			// IllegalStateException keeps the dialog open; other exceptions are traced and the
			// dialog closes with okPressed still set to true.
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

		// Releases only the pool; the shared static panel keeps its handler.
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
		return buttonPanel.getButton(1);
	}
}
