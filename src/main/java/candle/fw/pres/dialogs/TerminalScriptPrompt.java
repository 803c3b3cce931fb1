/*
 * Collects a terminal script's name, a timeout in seconds, a local-script flag and a no-edit flag.
 * OK, or Enter in the name field, runs validateUserInputFields. That method checks the timeout
 * range first, then checks the name against the TerminalScriptMgr, asking whether to overwrite an
 * existing script. Only on success does it copy the values into fields and end the dialog. Callers
 * read the getters afterwards, and a null script name means nothing was accepted. Errors go to the
 * status line, which reportStatus(String) also feeds.
 */
package candle.fw.pres.dialogs;

import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.ResID;
import candle.fw.pres.StatusReporter;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.adapters.TerminalScriptMgr;
import candle.fw.resources.KfwBundle;
import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Colors;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class TerminalScriptPrompt extends DialogAdapter implements ActionListener, StatusReporter {

	/* Define the unit object for this class */
	
	static Unit unit = null;
	
	static {
		// Trace unit shared by all instances; each public method opens a Function from it on entry
		// and closes it with exit.
		unit = new Unit ("TerminalScriptPrompt", "candle.fw.pres.dialogs", "1.5");
	}

	private static final Bundle bundle = KfwBundle.getBundle();

	private static final ResourceBundle msgBundle =
		ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");

	private static final Dimension WINDOW_SIZE = new Dimension(300, 200);
	private static final Font TextFont = new Font("Dialog", Font.PLAIN, 12);
	private static final Font BorderTitleFont = new Font("SansSerif", Font.PLAIN, 12);
	/**
	 * Bounds and default are in milliseconds while the text field shows seconds: 1 s to 900 s (15
	 * minutes), with a default of 60 s.
	 */
	private static final int MINIMUM_TIMEOUT = 1  * 1000;
	private static final int MAXIMUM_TIMEOUT = 15 * 60 * 1000;
	private static final int DEFAULT_TIMEOUT = 60 * 1000;

	private JPanel clientPane;
	private JPanel scriptPane;
	private JLabel lblName;
	private JTextField tfName;
	private JLabel lblTimeout;
	private JTextField tfTimeout;
	private JCheckBox cbLocalScript;
	private JCheckBox cbNoEdit;

	private TerminalScriptMgr adapter;

	private String scriptName;
	private int scriptTimeout;
	private int defaultTimeout;
	private boolean localScript;
	private boolean noEdit;


    /**
     * Constructor for the Terminal Script Prompt.
     * @param frame the Frame ancestor.
     * @param adapter the Terminal Script manager.
     * @param title the title for the dialog.
     */
	public TerminalScriptPrompt(Container frame, TerminalScriptMgr adapter, String title)
	{
		super(frame, true, 3, true);
		Function function = unit.entry(entryOf.Public, "TerminalScriptPrompt");
		this.adapter = adapter; 
		defaultTimeout = DEFAULT_TIMEOUT;
		setTitle(title);
		setResizable(true);
		clientPane = getClientPane();
		
		// Three rows by two columns hold six components in add order: the name label and field,
		// the timeout label and field, then the two check boxes side by side.
		scriptPane = new JPanel(new GridLayout(3, 2, 10, 5));
		scriptPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
			bundle.getString("TRM303"), TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION,
			BorderTitleFont, Colors.borderTextForeground()));


		lblName = new JLabel(bundle.getString("TRM304"));
		scriptPane.add(lblName);
		tfName  = new JTextField(); 
		scriptPane.add(tfName); 
		// Pressing Enter in the name field reaches actionPerformed, which runs the same validation
		// as OK.
		tfName.addActionListener(this);

		lblTimeout = new JLabel(bundle.getString("TRM307"));
		scriptPane.add(lblTimeout);
		// The field is seeded with the default converted to seconds, so it shows 60.
		tfTimeout = new JTextField((new Integer(defaultTimeout/1000)).toString());
		scriptPane.add(tfTimeout);

		cbLocalScript = new JCheckBox(bundle.getString("TRM308"));
		scriptPane.add(cbLocalScript);
		// Local is preselected, which makes validName look the name up with a leading space unless
		// the user clears the box.
		cbLocalScript.setSelected(true);

		// No-edit check box, shown only in Candle mode
		cbNoEdit = new JCheckBox(bundle.getString("TRM309"));
		scriptPane.add(cbNoEdit);
		if(!CNPGlobalAppContext.isCandleModeEnabled())
		{
			cbNoEdit.setVisible(false);
		}	
		
		clientPane.add(scriptPane, BorderLayout.CENTER);
		clientPane.setPreferredSize(new Dimension(250, 115));
		getWindow().pack();
		setStatus(" ");

		// Centres the packed window on the screen; for example, a 300x200 window on a 1920x1080
		// screen gets its origin at (810, 440).
		Dimension d = dialog.getToolkit().getScreenSize();
		dialog.setLocation((d.width-getWindow().getSize().width)/2, 
					 (d.height-getWindow().getSize().height)/2);

		// Puts the caret in the name field once the window first opens.
		dialog.addWindowListener(new WindowAdapter()
			{
				public void windowOpened(WindowEvent evt)
				{
					tfName.requestFocus();
				}
			}
		);

		function.exit();
	}


    /**
     * Render the dialog's clientPane and set the focus. 
     */
    public void renderComponent() 
    { 	
    	Function function = unit.entry(entryOf.Public, "renderComponent");
		tfName.requestFocus();
		super.renderComponent();	
		function.exit();
    }



	public void refresh()
	{
		renderComponent();
	}


    /*
     * Called when the user presses the "OK" button; validates the input.
     * @param e the edit event
     */
    public void editOK(EditEvent e)
    {
		Function function = unit.entry(entryOf.Public, "editOK");
		validateUserInputFields();

		function.exit();
    }



    /*
     * Called when the user has pressed the "Cancel" button.
     * @param e the edit event
     */
    public void editCancel(EditEvent e)
    {
		Function function = unit.entry(entryOf.Public, "editCancel");
		// Clearing the name lets callers see through getScriptName that no script was accepted.
		scriptName = null;	
		end();
		
		function.exit();
    }


    /**
     * Override the superclass to perform additional cleanup tasks.
	 */
	public void cleanup()
	{
		Function function = unit.entry(entryOf.Public, "cleanup");
		setVisible(false);
		// Any exception during teardown is swallowed, so cleanup still reaches function.exit.
		try
		{
			//deactivate action listener for the textfield
			tfName.removeActionListener(this);
			// Once the manager is released, validName must not run again.
			adapter = null;

			// call the super class
			super.cleanup();
			close();
		}
		catch(Exception e)
		{
		}
		
		function.exit();
	}



	public void actionPerformed(ActionEvent evt)
	{
		Function function = unit.entry(entryOf.Public, "actionPerformed");
		// Only the name field registers this listener, so other sources are ignored.
		if (evt.getSource() == tfName)
		{
			// No event is passed because editOK never reads its argument.
			editOK(null);
		}

		function.exit();
	}


	public void validateUserInputFields()
	{
			Function function = unit.entry(entryOf.Public, "validateUserInputFields");
			boolean valid = true;
        	String nme = tfName.getText().trim();

			int timeout = 0;
			try
			{
				// Integer.decode accepts decimal, 0x or # hex and leading-zero octal, so "90"
				// gives 90000 ms and "0x10" gives 16000 ms; the text is not trimmed, so blanks
				// around the digits make it fail.
				timeout = Integer.decode(tfTimeout.getText()).intValue() *  1000;
			}
			catch (NumberFormatException nfe)
			{
				// Empty or unparsable text becomes 0, which the range check below rejects.
				timeout = 0;
			}

			// The name is checked, and any overwrite question asked, only when the timeout is in
			// range; a bad timeout resets the field to the default and refocuses it.
			if (timeout < MINIMUM_TIMEOUT || timeout > MAXIMUM_TIMEOUT)
			{
				valid = false;
				setStatus(msgBundle.getString("MSG_INVALID_TIMEOUT_SECONDS"));
				UIFeedbackMgr.setForegroundBusy((Component)getComponent(), false, false, false);
				tfTimeout.setText((new Integer(defaultTimeout/1000)).toString());
				tfTimeout.requestFocus();
			}
			else if (!validName(nme))
			{
				// A rejected name also clears any previously accepted name and empties the field.
				scriptName = null;
				valid = false;
				setStatus(msgBundle.getString("MSG_INVALID_SCRIPT_NAME")); 
				UIFeedbackMgr.setForegroundBusy((Component)getComponent(), false, false, false);
				tfName.setText("");
				tfName.requestFocus();
			}

			// Results are stored only here, so after a failed attempt the getters keep their
			// earlier values, except the name cleared above.
			if (valid)
			{
				// good data
				scriptName = nme;
				scriptTimeout = timeout;
				localScript = cbLocalScript.isSelected();
				
				// Get the state of the no-edit check box
				noEdit = cbNoEdit.isSelected();
				
				setStatus(" ");

				// Only valid input closes the prompt; invalid input leaves it open for another
				// try.
				end();
			}

		function.exit();
	}


	// Ask user if we wish to overwrite script with same name
	private boolean validName(String s)
	{
		// An empty name is rejected. If the manager already holds a script by that name, the name
		// is kept only when the user answers Yes; closing the question box counts as No.
		boolean retCode = true;

		if (s.equals(""))
		{
			retCode = false;
		}
		else
		{
			if (cbLocalScript.isSelected())
			{
				// local script names are looked up with a leading space
				s = " " + s;
			}
			adapter.getScript(s);
			if (adapter.getScript(s)!=null)
			{
				int swchVar = JOptionPane.showConfirmDialog(dialog, 
					msgBundle.getString("MSG_NAME_EXISTS"),
					bundle.getString("TRM415"),
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE,
					null);

				if (swchVar != JOptionPane.YES_OPTION)
					retCode = false;
			}
		}

		return retCode;
	}


	/**
	 * implementation of interface StatusReporter
	 */
	public void  reportStatus(ResID rid) 
	{
	}

	public void  reportStatus(String msg) 
	{
	    // Only string status reaches the status line; the ResID and percent overloads do nothing.
	    setStatus(msg);
	}

	public void  reportStatus(int percent) 
	{
	}
	
	// getters

	public JPanel getClientPane()      { return super.getClientPane();    }
	public String getScriptName()      { return scriptName; }
	/**
	 * In milliseconds, e.g. 60000 for an entry of 60; read only after the dialog has ended.
	 */
	public int    getTimeout()         { return scriptTimeout; }
	public boolean getLocalScript()    { return localScript; }

	// The value of the no-edit check box.
	public boolean getNoEdit()		   { return noEdit;	}
}
