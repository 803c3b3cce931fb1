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
 * provides the UI for this component. It provides the dialog
 * style buttons and handles display of the dialog */
public class LaunchApplicationFileChooserDialog extends DialogAdapter
{
	/**
	 * The trace unit is created once per class and shared by every instance for entry and exit
	 * tracing.
	 */
	private static Unit unit = null;
	
	static
    {
        unit = new Unit("LaunchApplicationFileChooserDialog","candle.fw.pres.dialogs","1.4");
    }
    
    private Bundle bundle = KfwBundle.getBundle();	
    private LaunchApplicationFileChooserPanelHandler handler = null;
    private PBasedPanelDataPool panelDataPool ;
    private CPanel panel ;
    	
    /**
     * FileChooser constructor 
     *
     * @param parent
     *              This is the parent container of the dialog.
     *
     * @param title
     *              This is the title of the dialog.
     *
     * @param dataPool
     *              PBasedPanelDataPool used for data interchange with panel
     *
     */
    public LaunchApplicationFileChooserDialog(Container parent, String title, PBasedPanelDataPool dataPool)
    {
        // Modal dialog with no extra event types; the 0 passed here is what separates it from the
        // link anchor dialog, which passes 11.
        super(parent, true, 0, false);    
           
        Function function = unit.entry(entryOf.Public,"LaunchApplicationFileChooserDialog(Container,String,PBasedPanelDataPool)");
        
        this.panelDataPool = dataPool;
        
    	EditButtonPanel buttonPanel = getButtonPanel();
		// The buttons are chosen by integer ids; the panel handlers and button panel interpret 1,
		// 2 and 8, so keep these in step with EditButtonPanel.
		Array array = new Array();
		array.add(new Integer(1)); 
		array.add(new Integer(2)); 
		array.add(new Integer(8));
		buttonPanel.setButtonPanel(array);

		setTitle(title);
		setResizable(true);
        
		// find the panel from resources, and get it into the dialog
		panel = bundle.getPanel("panels/LaunchApplicationFileChooserPanel.ser",false);
		if (panel != null)
		{
	        this.getClientPane().add(panel, BorderLayout.CENTER);
	        // Packing must happen before centering, because the centering arithmetic reads the
	        // packed window size.
	        getWindow().pack();

			// center on screen
			Toolkit toolkit = dialog.getToolkit();
			Dimension dim = toolkit.getScreenSize();
			// Centers by halving the spare screen space, e.g. a 1024x768 screen and a 400x300
			// window gives a location of (312, 234).
			dialog.setLocation((dim.width - getWindow().getSize().width)/2, (dim.height - getWindow().getSize().height)/2);        
	        
			// The handler comes from the deserialized panel and may be null; every later use of it
			// in this constructor is guarded.
			handler = (LaunchApplicationFileChooserPanelHandler)panel.getClassHandler();
			
			// Listeners are registered only once the panel is in place, so nothing fires against a
			// missing panel.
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
				function.print("Error: Construction of LaunchApplicationFileChooserDialog has failed");
			// Throwing here means a caller never receives a dialog without a panel, which is why
			// later methods use panel without a null check.
			throw new FailedOperationException();
        }
    }
    
    ////////////////////////////////////////////////////////////////////////////
    /** This method is invoked when the OK button is clicked. It stores the
     * data and then closes the dialog */
    public void editOK(EditEvent e)
    {
        // Data is copied through the handler before closing, so the panel's values reach the data
        // pool only on OK, never on Cancel.
        Function function = unit.entry(entryOf.Public,"editOK(EditEvent)");

    	// get data from panel to panel data pool
		handler.getData();
	   
		// Close this dialog
	    editCancel(e);

        function.exit();

    }

    ///////////////////////////////////////////////////////////////////////////
    /** This method is invoked when the CANCEL button is clicked. It closes
     * and deregisters the dialog */
    public void editCancel(EditEvent e)
    {
        Function function = unit.entry(entryOf.Public,"editCancel(EditEvent)");
        
        end();
        // end() comes before close(), and OK reuses this path so both buttons release the dialog
        // the same way.
        close();

        function.exit();
    }

	///////////////////////////////////////////////////////////////////////////
    /** This method is invoked when the HELP button is clicked. */
    public void editHelp(EditEvent e)
    {
        Function function = unit.entry(entryOf.Public,"editHelp(EditEvent)");

        HelpManager.loadTopic("kfw.dialog.launchfile",null);

        function.exit();
    }
    
    ////////////////////////////////////////////////////////////////////////////////
	public void cleanup()
	{
		// The superclass cleans up first, then this class drops its references so the panel, pool
		// and handler can be collected.
		super.cleanup();
		
		if (panel != null)
			panel.cleanup();
	
		panel = null;
		panelDataPool = null;
		handler = null;
	}

}
