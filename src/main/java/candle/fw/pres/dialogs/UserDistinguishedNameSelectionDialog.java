/*
 * Modal dialog that loads a serialized panel for picking a user distinguished name, hands that
 * panel's class handler the dialog, the search criteria, the user id and the shared data pool, and
 * closes on OK or Cancel. The constructor builds the status line from the criteria and throws
 * FailedOperationException when the panel cannot be loaded. The selected name and the search
 * results are held here only through their setters and getters.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.PBasedPanelDataPool;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.resources.KfwBundle;
import candle.fw.util.FailedOperationException;
import candle.kjr.panel.CPanel;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.FixMessageFormat;

import com.objectspace.jgl.Array;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;

/**
 * Dialog that lets the user select a user distinguished name among the
 * results of a search with the given search criteria. <BR>
 */
public class UserDistinguishedNameSelectionDialog extends DialogAdapter {
    private static Unit unit = new Unit(
            "UserDistinguishedNameSelectionDialog",
            "candle.fw.pres.dialogs", "1.4");
    private Bundle bundle = KfwBundle.getBundle();
    private UserDistinguishedNameSelectionPanelHandler handler = null;
	private PBasedPanelDataPool panelDataPool;
	private CPanel panel;

    private String searchCriteria;
    /**
     * Stays null until setSelectedDName is called, so getSelectedDName returns null when no name
     * was set.
     */
    private String selectedDName = null;
    private Array searchResults;

    /**
     * Constructor
     *
     * @param parent        Container that this dialog is attached to
     *
     */
    public UserDistinguishedNameSelectionDialog(Container parent,
                                String name,
								PBasedPanelDataPool panelDataPool,
								String searchCriteria,
                                String userId) {


        super(parent, true, 3, true);
        Function fcn = null;
        fcn = unit.entry(entryOf.Public,
               "UserDistinguishedNameSelectionDialog(Container,String,PBasedPanelDataPool, String, String)");

		this.panelDataPool = panelDataPool;
        this.searchCriteria = searchCriteria;

        setTitle(name);
        String statusTemplate = bundle.getString("KFWc1028d");
        String searchStr = searchCriteria;
        // Blank or all-whitespace criteria are shown as "*" in the status text; for example "  "
        // gives the template filled with "*". The stored searchCriteria keeps the original value.
        if (searchStr.trim().length() == 0)
            searchStr = "*";
        String status = FixMessageFormat.format(statusTemplate, new String[]{searchStr});
        this.setStatus(status);
		setResizable(true);								// allow resize

		setSize(new Dimension(400,300));

		// A null panel sends control to the else branch, which throws instead of showing an empty
		// dialog.
		panel=bundle.getPanel("panels/UserDistinguishedNames.ser", false);
		if (panel != null)
		{
			getClientPane().add(panel, BorderLayout.CENTER);
			// center on screen
			Dimension d = dialog.getToolkit().getScreenSize();
			// Centering uses the current window size, so it must come after setSize above.
			dialog.setLocation ( (d.width - getWindow().getSize().width) / 2,
							   (d.height - getWindow().getSize().height) / 2 );
			// Register Listeners
			handler = (UserDistinguishedNameSelectionPanelHandler) panel.getClassHandler();
			registerComponentListeners();
			// Without a handler the dialog still opens, but nothing is set up or loaded into the
			// panel.
			if (handler != null)
			{

                handler.setDialog(this);
                handler.setSearchCriteria(this.searchCriteria); // do this first
                handler.setUserId(userId);
				// setData comes last, so the handler already has the dialog, criteria and user id
				// when it receives the data pool.
				handler.setData(this.panelDataPool);
			}


        }
        else
        {
            if(fcn.isTracing(classOf.Error))
                fcn.print("Error: Construction of UserDistinguishedNameSelectionPanelHandler has failed");
            throw new FailedOperationException();
        }
        fcn.exit();
    }

    protected void setSelectedDName(String s) {
        selectedDName = s;
    }

    protected String getSelectedDName() {
        return selectedDName;
    }

    public Array getSearchResults() {
        return searchResults;
    }

    public void setSearchResults(Array results) {
        this.searchResults = results;
    }

    public void editOK(EditEvent ev)
    {
        Function fcn = null;
        fcn = unit.entry(entryOf.Public, "editOK(EditEvent)");
		// Only OK commits the panel values into the data pool; editCancel closes without calling
		// getData.
		panel.getData();  // commit changes

        end();
        close();

        fcn.exit();

    }


    public void editCancel(EditEvent ev)
    {
        Function fcn = null;
        fcn = unit.entry(entryOf.Public, "editCancel(EditEvent)");

        end();
        close();

        fcn.exit();
    }

    public void cleanup() {
        super.cleanup();
        // clean up panel and panel handler
        if (panel != null)
        {
            panel.cleanup();
        }
        // Once panel is null, a further cleanup call skips panel.cleanup.
        panel = null;
        panelDataPool =  null;
        handler  =  null;
    }

}
