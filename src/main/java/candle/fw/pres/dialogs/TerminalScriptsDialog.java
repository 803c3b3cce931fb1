/*
 * Hosts a TerminalScriptsPanel built over a TerminalScriptMgr, laying it out, placing the window
 * and pushing the manager's state into the panel at construction. OK and Cancel both just end the
 * dialog. Help loads a topic and then forwards the event to the app context's edit adapter when
 * one exists. Cleanup tears down the panel before the superclass, and getStartupScript maps the
 * TRM217 bundle string to an empty string.
 */
package candle.fw.pres.dialogs;

import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.adapters.TerminalScriptMgr;
import candle.fw.resources.KfwBundle;
import candle.kjr.help.HelpManager;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class TerminalScriptsDialog extends DialogAdapter implements ActionListener
{
    /* Define the unit object for this class */
    
    static Unit unit = null;
    
    static {
        unit = new Unit ("TerminalScriptsDialog", "candle.fw.pres.dialogs", "1.5");
    }

    private static final Bundle bundle = KfwBundle.getBundle();

    private static final Font TextFont = new Font("Dialog", Font.PLAIN, 12);
    /**
     * Used only to compute the window position; the window itself is sized by pack in
     * layoutClientPane.
     */
    private static final Dimension WINDOW_SIZE = new Dimension(250, 400);
    private TerminalScriptMgr _adapter;
    private String scriptName;
    private String startupScript;
    private boolean endDlg;
    private TerminalScriptsPanel scriptsPanel;

    public TerminalScriptsDialog(Container frame, TerminalScriptMgr adapter)
    {
    	super(frame, false, 11, false);
    	Function function = unit.entry(entryOf.Public, "TerminalScriptsDialog");

    	_adapter = adapter; 
    	setResizable(true);

    	layoutClientPane();

    	Dimension d = dialog.getToolkit().getScreenSize();
    	// Places the window a quarter of the spare width from the left and centres it vertically,
    	// using WINDOW_SIZE rather than the packed size; on a 1920x1080 screen x = (1920-250)/4 =
    	// 417 and y = (1080-400)/2 = 340.
    	dialog.setLocation((d.width - WINDOW_SIZE.width)/4, (d.height-WINDOW_SIZE.height)/2);

    	// Must follow layoutClientPane, which creates scriptsPanel.
    	updateComponentFromState();   
    	function.exit();
    }

    protected Component getInitialFocusComponent()
    {
        // Focus is handed to the scripts panel directly instead of returning a component.
        scriptsPanel.requestInitialFocus();
        return null;
    }

    private void layoutClientPane()
    {
    	Function function = unit.entry(entryOf.Public, "layoutClientPane");
        // Lay out the client pane (a panel containing the scripts panel).
        setTitle(bundle.getString("TRM200"));
        JPanel clientPane = getClientPane();
        scriptsPanel = new TerminalScriptsPanel(_adapter);
        clientPane.add(scriptsPanel, BorderLayout.CENTER);
        // Preferred width is cut to the minimum width while the preferred height is kept, so pack
        // makes the dialog as narrow as its contents allow.
        clientPane.setPreferredSize(new Dimension(clientPane.getMinimumSize().width, clientPane.getPreferredSize().height));
        getWindow().pack();
        function.exit();
     }


    /**
    * Render the clientPane.
    */
    public void renderComponent() 
    {
    	Function function = unit.entry(entryOf.Public, "renderComponent");
        super.renderComponent();
        function.exit();
    }

    /*
    * Closes the dialog.
    * @param event the edit ok event.
    */
    public void editOK(EditEvent event)
    {
        Function function = unit.entry(entryOf.Public, "editOK");
        // Nothing is read back from the panel here; closing is all OK does.
        end();
        function.exit();
    }

    /*
    * @param event the edit cancel event.
    */
    public void editCancel(EditEvent event)
    {
        Function function = unit.entry(entryOf.Public, "editCancel");
        end();
        function.exit();
    }


    /**
    * Shows the help topic for this dialog.
    * @param event the edit help event.
    */
    public void editHelp(EditEvent event)
    {
        Function function = unit.entry(entryOf.Public, "editHelp");
        HelpManager.loadTopic("kfw.dialog.terminalmanagescripts", null);
        // After the topic is loaded, the event is also passed to the app context's edit adapter if
        // there is one.
        EditAdapter adapter = (EditAdapter)getEditAdapter(getAppContext());
        if (adapter != null)
        {
            adapter.editHelp(event);
        }
        function.exit();
    }


    /**
    * Override the superclass to perform additional cleanup tasks.
     */
    public void cleanup()
    {
        Function function = unit.entry(entryOf.Public, "cleanup");
        // Teardown runs only while a component exists.
        if (getComponent()!=null)
        {
            setVisible(false);
            // The panel is cleaned up before the manager reference is dropped and the superclass
            // is torn down.
            scriptsPanel.cleanup();
            _adapter = null;
            super.cleanup();
            close();
        }
        function.exit();
    }



    public void actionPerformed(ActionEvent evt)
    {
        Function function = unit.entry(entryOf.Public, "actionPerformed");
        function.exit();
    }

    public void updateComponentFromState()
    {
        Function function = unit.entry(entryOf.Public, "updateComponentFromState");
        // Pushes the manager's state into the panel, then refreshes its display.
        scriptsPanel.updateComponentFromState();
        scriptsPanel.refresh();
        function.exit();
    }


    /* getters */
    public       JPanel  getClientPane()    { return super.getClientPane();        }
    public    Window  getWindow()     { return super.getWindow();         }

    public String getStartupScript()
    {
        // The TRM217 bundle string stands for "no startup script" and is reported as an empty
        // string.
        return _none.equals(startupScript) ? "" : startupScript;
    }

    /**
     * Field initialisers run before the constructor body, so this is set from the static bundle
     * before any method can call getStartupScript.
     */
    String _none = bundle.getString("TRM217");
}
