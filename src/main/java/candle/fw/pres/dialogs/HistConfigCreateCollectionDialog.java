package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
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

import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Modal dialog that asks for a name, description, application and attribute group for a history
 * collection, used either to create a new collection or to copy one; results are read back from
 * the pool after the dialog ends.
 */
public class HistConfigCreateCollectionDialog extends DialogAdapter implements KfwIds
{

	public static final String	IBMCopyright = FW_Globals.IBMCopyright;

	private Bundle			bundle		= null;
	private JPanel			basePane	= null;
	private CPanel			panel		= null;
	private boolean			okPressed;
	private PBasedPanelDataPool	pool = null;
	private Container		frame;

	static Unit		unit	= null;
	static
	{
		unit = new Unit("HistConfigCreateCollectionDialog", "candle.fw.pres.dialogs", "1.2");
	}

	/**
	 * @param parent
	 * @param pool
	 */
	public HistConfigCreateCollectionDialog(Container parent, PBasedPanelDataPool pool)
	{
	    super(parent, true, 11, false);
		final Function function = unit.entry(entryOf.Public, "HistConfigCreateCollectionDialog(Container,String,PBasedTable)");
		bundle = KfwBundle.getBundle();

		panel = bundle.getPanel("panels/HistConfigCreateCollectionPanel.ser", false);
		this.pool = pool;
		okPressed = false;

		// The panel handler reads this button from the pool under OKBTN and keeps it disabled
		// until a name, application and group are all chosen, so this must be set before
		// updateClientFromModel runs.
		pool.setInitialValue("OKBTN", getButtonPanel().getButton(1));

		// set the title for the dialog

		Dimension dim = dialog.getToolkit().getScreenSize();

		// A missing CREATENEW value falls back to the copy title here, but the panel handler
		// unboxes the same value with no null check, so callers must always set it.
		boolean createNew = false;
		Boolean isNew = (Boolean) pool.getInitialValue("CREATENEW");
		if (isNew != null)
			createNew = isNew.booleanValue();
		setTitle(createNew ? bundle.getString("HC2_DLG_CRT_TTL") : bundle.getString("HC2_DLG_CPY_TTL"));
		setResizable(false);
		layoutClientPane();
		updateClientFromModel();
		getWindow().pack();
		// Centres the dialog on the screen; this must follow pack, since the window size is zero
		// until then.
		setSuitableLocation(new Point((dim.width - getWindow().getSize().width) / 2,
				(dim.height - getWindow().getSize().height) / 2), null);
		function.exit();

	}

	private void layoutClientPane()
	{
		final Function function = unit.entry(entryOf.Public, "layoutClientPane");

		if (panel != null)
			getClientPane().add(panel, BorderLayout.CENTER);

		function.exit();
	}

	/**
	 * Called by the button press processor for an OK event. The ok was pressed.
	 * 
	 * @param event the event
	 */
	public void editOK(EditEvent event)
	{
		final Function function = unit.entry(entryOf.Public, "editOK(EditEvent)");

		// A duplicate name leaves the dialog open with okPressed still false, so the user can
		// correct the name.
		if (!HistConfigHelper.isDuplicateLongName(((JTextField) panel.getComponent("NAME")).getText(), true,
				getClientPane()))
		{
			okPressed = true;
			// The pool is written before end so that callers which check okPressed after the
			// dialog closes see the edited values.
			updateModelFromClient();
			end();
		}

		function.exit();
	}

	/**
	 * Called by the button press processor for a Cancel event. The cancel was pressed.
	 * 
	 * @param event the event
	 */
	public void editCancel(EditEvent event)
	{
		final Function function = unit.entry(entryOf.Public, "editCancel(EditEvent)");
		okPressed = false;
		end();
		function.exit();

	}

	/**
	 * Called by the button press processor for a Help event.
	 * 
	 * @param event the event
	 */
	public void editHelp(EditEvent event)
	{
		final Function function = unit.entry(entryOf.Public, "editHelp(EditEvent)");

		HelpManager.loadTopic("kfw.dialog.histconfig_collectioncreate", null);

		function.exit();

	}

	// public methods

	public boolean okPressed()
	{
		return unit.entry(entryOf.Public, "okPressed").exitFunction(okPressed);
	}

	public void updateClientFromModel()
	{
		final Function function = unit.entry(entryOf.Public, "updateClientFromModel");
		panel.setData(pool);
		function.exit();

	}

	public void updateModelFromClient()
	{
		final Function function = unit.entry(entryOf.Public, "updateModelFromClient");
		panel.getData();
		function.exit();

	}

	/**
	 * cleanup frees up any resources that this class is holding on to and is no longer required. After this function
	 * is called, the object should be on its way to the Garbage Collector.
	 * 
	 * @.method cleanup(), The method cleanup is used to de-construct this object. The resources used by this object
	 *          should be freed up here so that it may be gc'd.
	 */

	public void cleanup()
	{
		final Function function = unit.entry(entryOf.Public, "cleanup()");
		super.cleanup();
		if (panel != null)
		{
			panel.cleanup();
			panel = null;
		}
		if (basePane != null)
		{
			basePane.removeAll();
			basePane = null;
		}
		close();

		pool = null;

		bundle = null;

		frame = null;

		function.exit();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see candle.fw.pres.DialogAdapter#getInitialFocusComponent()
	 */
	protected Component getInitialFocusComponent()
	{
		// Assumes the serialized panel was built with HistConfigCreateCollectionPanelHandler as
		// its handler; any other handler causes a ClassCastException here.
		return ((HistConfigCreateCollectionPanelHandler)panel.getClassHandler()).getInitialFocusComponent();
	}

}
