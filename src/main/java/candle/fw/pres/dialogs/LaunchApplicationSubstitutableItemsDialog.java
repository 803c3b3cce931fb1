package candle.fw.pres.dialogs;

import candle.fw.model.PBasedPanelDataPool;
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
import java.awt.Toolkit;

///////////////////////////////////////////////////////////////////////
/**This class is used as a shell for the panel class that actually
 * provides the UI for this component. It provides the dialog style
 * buttons and handles display of the dialog */
public class LaunchApplicationSubstitutableItemsDialog extends DialogAdapter
{
	private static Unit unit = null;
	
	static
    { 
		// One trace unit is shared by all instances of this dialog.
		unit = new Unit("LaunchApplicationSubstitutableItemsDialog","candle.fw.pres.dialogs","1.5");
    }
    
    private Bundle bundle = KfwBundle.getBundle();	
    private LaunchApplicationSubstitutableItemsPanelHandler handler = null;
    private PBasedPanelDataPool panelDataPool ;
    private CPanel panel ;
    

	/**
	 * This is the constructor of the applications substitutable
	 * items dialog class. It is used as a shell for the panel
	 * class that actually provides the UI for this component.
	 * It provides the dialog style buttons and handles display
	 * of the dialog
     *
     * @param parent
     *              This is the parent container of the dialog.
     *
     * @param title
     *              This is the title of the dialog.
     *
     * @param dataPool
     *      		PBasedPanelDataPool used for data interchange with panel
     *
     */
    public LaunchApplicationSubstitutableItemsDialog(Container parent, String title, PBasedPanelDataPool dataPool)
    {
        // Modal dialog with no extra event types, built the same way as the file chooser dialog.
        super(parent, true, 0, false);     
            
        Function function = unit.entry(entryOf.Public,"LaunchApplicationSubstitutableItemsDialog(Container,String,PBasedPanelDataPool)");
        
        this.panelDataPool = dataPool;

    	EditButtonPanel buttonPanel = getButtonPanel();
		Array array = new Array();
		array.add(new Integer(1)); 
		array.add(new Integer(2)); 
		array.add(new Integer(8));
		buttonPanel.setButtonPanel(array);

        
		setTitle(title);
		setResizable(true);
		
		// A fixed 400x600 size is set instead of packing, so the centering below uses this size
		// whenever the panel does not change it.
		this.setSize(new Dimension(400, 600));
        
		// find the panel from resources, and get it into the dialog
		panel = bundle.getPanel("panels/LaunchApplicationSubstitutableItemsPanel.ser",false);
		if (panel != null)
		{
	        this.getClientPane().add(panel, BorderLayout.CENTER);
			// center on screen
			Toolkit toolkit = dialog.getToolkit();
			Dimension dim = toolkit.getScreenSize();
			dialog.setLocation((dim.width - getWindow().getSize().width)/2, 
						(dim.height - getWindow().getSize().height)/2);  
	        
	        // The handler may be null; it is given the dialog and data pool only when present.
	        handler = (LaunchApplicationSubstitutableItemsPanelHandler)panel.getClassHandler();
		
			registerComponentListeners();

			if (handler != null)
			{
				handler.setDialog(this);
				handler.setData(this.panelDataPool);
			}
			
			function.exit();
			return;
		}
        else // no panel found, construction fails
        {
			if (function.isTracing(classOf.Error))
				function.print("Error: Construction of LaunchApplicationSubstitutableItemsDialog has failed");
			// Construction fails outright when the serialized panel cannot be loaded, so a dialog
			// instance always has a panel.
			throw new FailedOperationException();
        }
    }
    
    ///////////////////////////////////////////////////////////////////////////
    /** This method is invoked when the OK button is clicked. It stores the
     * data and then closes the dialog */
    public void editOK(EditEvent e)
    {
        // Unlike the file chooser dialog, OK reads data through the panel itself rather than
        // through its handler.
        Function function = unit.entry(entryOf.Public,"editOK(EditEvent)");
        
        // get data from panel to panel data pool
		panel.getData();

		// Close this dialog
		end();
	    close();

        function.exit();
    }

    ///////////////////////////////////////////////////////////////////////////
    /** This method is invoked when the CANCEL button is clicked. It closes
     * and deregisters the dialog */
    public void editCancel(EditEvent e)
    {
        Function function = unit.entry(entryOf.Public,"editCancel(EditEvent)");

		end();
	    close();

        function.exit();
    }

    ///////////////////////////////////////////////////////////////////////////
    /** This method is invoked when the HELP button is clicked, and is used
     * to display help for the component */
    public void editHelp(EditEvent e)
    {
        Function function = unit.entry(entryOf.Public,"editHelp(EditEvent)");

        HelpManager.loadTopic("kfw.dialog.launchattribute",null);

        function.exit();
    }
    
    ////////////////////////////////////////////////////////////////////////////////
	public void cleanup()
	{
		// The superclass cleanup runs first, then the panel is cleaned and all references are
		// released.
		super.cleanup();
		
		if (panel != null)
			panel.cleanup();

		panel = null;
		panelDataPool = null;
		handler = null;
	}


}
