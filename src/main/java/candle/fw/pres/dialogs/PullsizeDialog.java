package candle.fw.pres.dialogs;

import candle.fw.model.PBasedPanelDataPool;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.UIFeedbackMgr;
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
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;

/** Dialog that hosts the pull size panel.
@version 1.3
*/ 
public class PullsizeDialog extends DialogAdapter 
{
	// ##################### COMMON DATA MEMBERS ##########################
	   private static Unit unit = null;
	   static 
		{
		  String name    = "PullsizeDialog";
		  String pkg     = "candle.fw.pres.dialogs";
		  String version = "1.3";	

		  unit = new Unit( name, pkg, version );
		}


	// instance data members/referenced classes
	private Bundle bundle = KfwBundle.getBundle();
	private PullsizePanelHandler handler = null; 
	private CPanel panel;
	private PBasedPanelDataPool panelDataPool;
	private String helpId;

	public PullsizeDialog(Dialog rootDialog, 
						  String title, 
						  PBasedPanelDataPool dataPool, 
						  String helpId)
	{
		super(rootDialog, true, 0, false);
		this.panelDataPool = dataPool;

		// Set up trace controls
		Function func = unit.entry(entryOf.Public, "PullsizeDialog(Container)");

		// Configure button panel: OK, Cancel, Help
		EditButtonPanel dialogButtonPanel = getButtonPanel();
		Array buttons = new Array();
		// The button ids 1, 2 and 8 stand for OK, Cancel and Help, going by the comment above.
		buttons.add(new Integer(1));
		buttons.add(new Integer(2));
		buttons.add(new Integer(8));
		dialogButtonPanel.setButtonPanel(buttons);

		// Configure dialog properties
		setTitle(title);
		setResizable(true);

		// Load panel
		String panelName = "panels/PullsizePanel.ser";
		panel = this.bundle.getPanel(panelName, false);
		if(panel != null)
		{
			Container clientPane = getClientPane();
			clientPane.add(panel, BorderLayout.CENTER);

			// The window is packed before centering so that its size reflects the loaded panel.
			getWindow().pack();

			Toolkit tk = dialog.getToolkit();
			Dimension screenSize = tk.getScreenSize();

			dialog.setLocation((screenSize.width - getWindow().getSize().width)/2,
							   (screenSize.height - getWindow().getSize().height)/2);
	
			// Allow content handler access to data
			handler = (PullsizePanelHandler)panel.getClassHandler();
			registerComponentListeners();
			if(handler != null)
				handler.setData(panelDataPool);

			this.helpId = helpId;

			// The exit trace is written only on success; the failure path throws without it.
			func.exit(); 
		}
		else
		{
			if(func.isTracing(classOf.Error))
			{
				func.print("Error: Construction of PullsizeDialog has failed");
			}

			// We couldn't load the panel content. Issue trace
			// message and end processing.
			throw new FailedOperationException();
		}
	}

	/** Method that handles OK button. Calls handler.getData().
	 *@param event The EditEvent associated with the OK button.
	 */
	public void editOK(EditEvent event)
	{
		Function func = unit.entry(entryOf.Public, "editOK(EditEvent)");

		// This uses handler without a null check, although the constructor allows a null handler.
		if(handler.isValid())
		{
			// The busy state wraps only the data transfer, and the dialog closes only when the
			// panel is valid.
			UIFeedbackMgr.setForegroundBusy( ( Component ) this.getComponent(), true ) ;
			handler.getData();
			UIFeedbackMgr.setForegroundBusy( ( Component ) this.getComponent(), false ) ;
			editCancel(event);
		}
		func.exit();
	}

	/** Method that handles cancel button.
	 *@param event The EditEvent associated with the cancel button.
	 */
	public void editCancel(EditEvent event)
	{
		Function func = unit.entry(entryOf.Public, "editCancel(EditEvent)");

		end();
		close();

		func.exit();
	}

	/** Method that handles the help button.
	 *@param event The EditEvent associated with the help button.
	 */
	public void editHelp(EditEvent event)
	{
		Function func = unit.entry(entryOf.Public, "editHelp(EditEvent)");

		// A null helpId makes Help do nothing.
		if(helpId != null)
			HelpManager.loadTopic(helpId, null);
		func.exit();
	}

/** Clean up any resources held by this object that are no longer needed.
 */
	public void cleanup()
	{
		super.cleanup();

		// Reclaim member objects if they are CleanupInterface implementer's
		if(panel != null)
			panel.cleanup();

		// Set instance data references to null
		panel = null;
		panelDataPool = null;
		handler= null;
	}
}
