package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedModel;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.ResID;
import candle.fw.pres.StatusReporter;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.resources.KfwBundle;
import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Colors;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Modal dialog that collects host, port and terminal type for a terminal emulator session, or
 * records that these values come from the query instead. Cancel stores a marker text as the host
 * and no query choice, without validating, and callers tell OK and Cancel apart by the host value,
 * since getReturnCode() is set true on either path.
 */
public class TerminalEmulatorDialog extends DialogAdapter implements ActionListener, StatusReporter
{
  static Unit unit = null;
  static 
  {
    unit = new Unit
    (
      "TerminalEmulatorDialog",
      "candle.fw.pres.dialogs",
      "1.12"
    );
  }

	// Copyright Notice.
  private final static String IBMCopyright = FW_Globals.IBMCopyright;

	
  static final Bundle bundle = KfwBundle.getBundle();
  static final ResourceBundle msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");

  static final Font  BorderTitleFont = new Font("Dialog", Font.PLAIN, 12);


  private JPanel	 	 clientPane		= null; // the client pane.
  private JPanel       configPanel = null;

	private JLabel       lblHost         = null;
	private JTextField   tfHost          = null;

	private JLabel       lblPort         = null;
	private JTextField   tfPort          = null;

  private JLabel       lblTerminalType = null;
  private JComboBox    lstTerminalType = null;

  private JRadioButton rbFetchValuesFromQuery  = null;
  private JRadioButton rbFetchValuesFromDialog = null;


  /**
   * TerminalEmulatorDialog constructor.
   *
   * @param  owner AWT component.
   */
  public TerminalEmulatorDialog(Container owner)
  {
    super(owner, true, 3, true);
		final Function func = unit.entry(entryOf.Public, "TerminalEmulatorDialog");
		
		try
		{
			final Dimension screenSize = 
				dialog.getToolkit().getScreenSize();
			
			// Set the dialog title.
			setTitle(bundle.getString("TRM000"));
			
			// Client pane panel with still a bit of padding.
			clientPane = getClientPane();
			final JPanel     query = new JPanel(new BorderLayout());
			// Zero rows means one column with as many rows as radio buttons are added.
			final JPanel     rb    = new JPanel(new GridLayout(0, 1));
			final ButtonGroup bg   = new ButtonGroup();
			final JPanel      p1   = new JPanel(new BorderLayout());
			
			rb.add(p1);
			rbFetchValuesFromQuery = new JRadioButton(bundle.getString("TRM033"), false);
			p1.add(rbFetchValuesFromQuery, "West");
			bg.add(rbFetchValuesFromQuery);
			
			final JPanel p2 = new JPanel(new BorderLayout());
			rb.add(p2);
			rbFetchValuesFromDialog = new JRadioButton(bundle.getString("TRM034"), false);
			p2.add(rbFetchValuesFromDialog, "West");
			bg.add(rbFetchValuesFromDialog);
			rbFetchValuesFromDialog.setSelected(true);

			// This is shared by both radio buttons. Query mode disables the manual fields and
			// records the choice for isFetchValuesFromQuery().
			final ActionListener alRadioButtonChanged = new ActionListener()
			{
				public void actionPerformed(final ActionEvent e)
				{
					boolean fetchFromQuery = rbFetchValuesFromQuery.isSelected();

					tfHost.setEnabled(!fetchFromQuery);
					tfPort.setEnabled(!fetchFromQuery);
					lstTerminalType.setEnabled(!fetchFromQuery);
					setFetchValuesFromQuery(fetchFromQuery);
				}
			};

			rbFetchValuesFromQuery.addActionListener(alRadioButtonChanged);
			rbFetchValuesFromDialog.addActionListener(alRadioButtonChanged);

			// Config panel with still a bit of padding.
			configPanel = new JPanel(new GridLayout(3, 2, 5, 1));
			
			// Titled border for the settings panel.
			query.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
																											 bundle.getString("TRM001"),
																											 TitledBorder.LEFT,
																											 TitledBorder.DEFAULT_POSITION,
																											 BorderTitleFont,
																											 Colors.borderTextForeground()));

			// Config Host.
			lblHost = new JLabel(bundle.getString("TRM002"));
			configPanel.add(lblHost);

			// Field initializers have already run by this point, so the field starts with _host
			// ("") and _port (23) unless a property below overrides it.
			tfHost = new JTextField(_host);
			configPanel.add(tfHost);

			{
				// Handle /d:cnp.terminal.host=some.host
				final String kTERMINAL_HOST = bundle.getString("-5216");
				// A host property, when present, replaces the field text without any check. Spaces
				// or an empty value are caught only later, on OK.
				final String keyValHost = CNPGlobalAppContext.getProperty(kTERMINAL_HOST);
			      if (keyValHost != null)
			      {
			      	if (func.isTracing(classOf.Detail))
			      	  func.print("(A) detected (/d:cnp.terminal.host=" + keyValHost + ")");
			        tfHost.setText(keyValHost);  
			      }
			}

			// Config Port.
			lblPort = new JLabel(bundle.getString("TRM003"));
			configPanel.add(lblPort);

			tfPort = new JTextField(_port.toString());
			configPanel.add(tfPort);
			
			{
				// Handle /d:cnp.terminal.port=9999
				final String kTERMINAL_PORT = bundle.getString("-5217");
				final String keyValPort = CNPGlobalAppContext.getProperty(kTERMINAL_PORT);
			      if (keyValPort != null)
			      {
			      	try
			      	{
			      		if (func.isTracing(classOf.Detail))
			      		  func.print("(B) detected (/d:cnp.terminal.port=" + keyValPort + ")");
			          // This is only a parse check, so any int is accepted with no range limit. A
			          // non-numeric value leaves the field at the default port, 23.
			          new Integer(keyValPort); // throws if not a number
			      	  tfPort.setText(keyValPort);  
			      	} 
			      	catch (Exception e)
			      	{
			      		if (func.isTracing(classOf.Detail))
			      		  func.print("(C) ignoring invalid (/d:cnp.terminal.port=" + keyValPort + ")");
			      	}
			      }
			}
			
			// Config Terminal Type.
			lblTerminalType = new JLabel(bundle.getString("TRM004"));
			configPanel.add(lblTerminalType);

			lstTerminalType = new JComboBox();
			configPanel.add(lstTerminalType);
			
			// The order here must match the indexes used by the property mapping below. Index 0
			// (VT100) is the default and the fallback for unmatched values.
			lstTerminalType.addItem("IBM VT100 (24x80)");
			lstTerminalType.addItem("IBM 3270 (24x80)");
			lstTerminalType.addItem("IBM 3270 (32x80)");
			lstTerminalType.addItem("IBM 3270 (43x80)");
			lstTerminalType.addItem("IBM 3270 (27x132)");
			lstTerminalType.addItem("IBM 5250 (24x80)");
			lstTerminalType.addItem("IBM 5250 (27x132)");
			lstTerminalType.setSelectedIndex(0);

			{
				// Handle /d:cnp.terminal.type=IBM 3270 (xxxx)
				final String kTERMINAL_TYPE = bundle.getString("-5218");
				final String keyValTerminalType = CNPGlobalAppContext.getProperty(kTERMINAL_TYPE);
			      if (keyValTerminalType != null)
			      {
			        if (func.isTracing(classOf.Detail))
			          func.print("(D) detected (/d:cnp.terminal.type=" + keyValTerminalType + ")");
			          
			        // This is a substring match, so a value that merely contains one of these
			        // labels selects it. A VT100 value matches no branch and keeps index 0.
			        if (keyValTerminalType.indexOf("IBM 3270 (24x80)") >= 0)
			          lstTerminalType.setSelectedIndex(1); 
			        else if (keyValTerminalType.indexOf("IBM 3270 (32x80)") >= 0)
				        lstTerminalType.setSelectedIndex(2);  
			        else if (keyValTerminalType.indexOf("IBM 3270 (43x80)") >= 0)
				        lstTerminalType.setSelectedIndex(3);  
			        else if (keyValTerminalType.indexOf("IBM 3270 (27x132)") >= 0)
				        lstTerminalType.setSelectedIndex(4);  
			        else if (keyValTerminalType.indexOf("IBM 5250 (24x80)") >= 0)
				        lstTerminalType.setSelectedIndex(5);  
			        else if (keyValTerminalType.indexOf("IBM 5250 (27x132)") >= 0)
				        lstTerminalType.setSelectedIndex(6);
				    else
				    {
				      // No match. Keep the first entry selected.
				      if (func.isTracing(classOf.Detail))
				        func.print("(E) ignoring invalid (/d:cnp.terminal.type=" + keyValTerminalType + ")");
				    }
			      }
			}
			
			// The width is the minimum plus 10 pixels of padding, and the height stays the
			// preferred height. For example, a minimum of 300 gives 310.
			configPanel.setPreferredSize(new Dimension(configPanel.getMinimumSize().width  + 10, configPanel.getPreferredSize().height));
			query.add(configPanel, BorderLayout.CENTER);
			query.add(rb, BorderLayout.NORTH);
			clientPane.add(query, BorderLayout.CENTER);
			clientPane.setPreferredSize(new Dimension(clientPane.getMinimumSize().width + 10, clientPane.getPreferredSize().height));
			getWindow().pack();
	
			setStatus(" ");
	
			// event hooks.
			tfHost.addActionListener(this);
			tfPort.addActionListener(this);
			
			// Closing from the title bar takes the same path as Cancel. The cancel marker text
			// is stored as the host without validating the fields.
			addWindowListener(new WindowAdapter()
			{
				public void windowClosing(WindowEvent e)
				{
					// Closing the window acts like Cancel.
					editCancel(null);
				}

				public void windowClosed(WindowEvent e)
				{
					final Window w = e.getWindow();
					// The listener is removed once the window is closed, so the window no longer
					// keeps a reference to this dialog.
					w.removeWindowListener(this);
				}
			});
			
			// center the dialog on the screen
			dialog.setLocation((screenSize.width - getWindow().getSize().width) / 2, 
			 								 (screenSize.height - getWindow().getSize().height) / 2);
		}
		catch (Exception ex)
		{
			if (func.isTracing(classOf.Error))
	  	  func.print("EXCEPTION: TerminalEmulatorDialog (ex:" + ex.toString() + ")");
	  }

		func.exit();
  }

	/**
	  * What to do when the user presses the OK button
	  *
		* @param  e The event.
		*/
	public void editOK(final EditEvent e)
	{
		final Function func = unit.entry(entryOf.Public, "editOK");

		// Start executing the selection process.
		enableOrDisableInput(false);
		validateUserInputFields();
		_returnCode = true;
    func.exit();
	}
	
	/**
	 * Cancel stores the marker text as the host and no query choice, without validating the fields.
	 * Only this marker distinguishes the stored result.
	 */
	public void editCancel(final EditEvent e)
	{
		final Function func = unit.entry(entryOf.Public, "editCancel");

		// The cancel marker text is stored as the host, the query choice is dropped, then the
		// dialog is closed.
		enableOrDisableInput(false);
		setHost(bundle.getString("TRM027"));
		setFetchValuesFromQuery(false);
		_returnCode = true;
		end();
		
    func.exit();
	}

	/**
	  * Get the model for this Dialog.
	  *
		* @return Always null.
		*/
	protected PBasedModel getModelFromComponent()
	{
		final Function func = unit.entry(entryOf.Public, "getModelFromComponent");
	  // This dialog keeps its values in its own fields, not in a model, so no model is returned.
	  return (PBasedModel)func.exitFunction(null); // dummy value.
	}
	
  /**
   * Report status.
   *
   */
  public void reportStatus(ResID reportNbr)
  {
  }

  /**
   * Report status.
   *
   */
  public void reportStatus(String rpt)
  {
  	// Update the status line.
  	setStatus(rpt);
  }

  /**
   * Report status.
   *
   */
  public void reportStatus(int cncStatusNumber)
  {
  }

 	public JPanel getClientPane()
 	{
 		return super.getClientPane();
 	}
 	
	/**
	 * Called by editOK method, when Ok button was pressed in Dialog.
	 * Validates user input for missing or invalid data; on success stores
	 * the values and ends the dialog, otherwise re-enables the input.
	 */
  private void validateUserInputFields()
  {
    final Function func = unit.entry(entryOf.Public, "validateUserInputFields");

    String host = "";
    Integer port = new Integer(23);
    String terminalType = "";

    int errorCount = 0;

    // In query mode no field is read, so the stored values become host "", port 23 and an empty
    // terminal type.
    if (rbFetchValuesFromQuery.isSelected() == true)
    {
      // No user values to query....
      // Skip user value checking.
    }
    else
    {
      // User-specified host, port, and type (rb is selected)
      try
      {
        if (func.isTracing(classOf.Detail))
          func.print("User Input Values (Host:"      + tfHost.getText()            + ")" + 
                           "(Port:"      + tfPort.getText()            + ")" +
                           "(Terminal Type:"      + lstTerminalType.getSelectedItem()    + ")");

        //
        // Query user-defined host name.
        //
        host = tfHost.getText();

        // The host is rejected if it is empty or contains a space character (0x20). Other
        // whitespace, such as tabs, passes this check.
        if ((host.indexOf(0x20) != -1) || (host.length() == 0))
        {
          setStatus(msgBundle.getString("MSG_HOST_REQUIRED"));
          tfHost.requestFocus();
          errorCount++;
        }
        
        // Later checks run only while no error has been found, so the status line shows one
        // message at a time and focus goes to the first bad field.
        if (errorCount == 0)
        {
          //
          // Query user-defined port number.
          //
          try
          {
            port = Integer.valueOf(tfPort.getText());
          }
          catch (Exception e)
          {
            setStatus(msgBundle.getString("MSG_PORT_NUMERIC"));
            tfPort.requestFocus();
            errorCount++;
          }
        }

        if (errorCount == 0)
        {
          //
          // Query user-defined terminal type.
          //
          terminalType = (String)lstTerminalType.getSelectedItem();
        }
      }
      catch (Exception e)
      {
        if (func.isTracing(classOf.Error))
          func.print("EXCEPTION: validateUserInputFields() (ex:" + e.toString() + ")");

        errorCount++;
      }
    }
    
    // Values are stored and the dialog ended only when every check passed. Otherwise input is
    // re-enabled so the user can correct it.
    if (errorCount == 0)
    {
      setHost(host);
      setPort(port);
      setTerminalType(terminalType);
      end();
    }
    else
    {
      enableOrDisableInput(true);
    }
    
    func.exit();
  }


  /**
   * Does nothing until the dialog has a component. When disabling, it also shows the busy feedback
   * and blocks the buttons, so the input cannot change while values are stored.
   */
  private void enableOrDisableInput(boolean enable)
  {
    final Function func = unit.entry(entryOf.Private, "enableOrDisableInput");

    if (getComponent() != null)
    {
      UIFeedbackMgr.setForegroundBusy((Component)getComponent(), ! enable, false, false);

      // While busy, unable to change this dialog.
      getButtonPanel().setEnabled(enable);
      tfHost.setEnabled(enable);
      tfPort.setEnabled(enable);
      rbFetchValuesFromQuery.setEnabled(enable);
      rbFetchValuesFromDialog.setEnabled(enable);
    }

    func.exit();    
  }


  // ActionListener
  public void actionPerformed(ActionEvent evt)
  {
    final Function func = unit.entry(entryOf.Public, "actionPerformed");

    // Only Enter in the host field confirms the dialog. Enter in the port field is ignored.
    if (evt.getSource() == tfHost)
    {
      // Enter in the host field confirms the dialog.
      editOK(null);
    }

    func.exit();
  }


  protected Component getInitialFocusComponent()
  {
    return tfHost;
  }


  public void cleanup()
  {
    final Function func = unit.entry(entryOf.Public, "cleanup");

    // The listeners are detached and the fields released only when a component exists. The parent
    // cleanup runs after close().
    if (getComponent() != null)
    {
      tfHost.removeActionListener(this);
      tfHost = null;

      tfPort.removeActionListener(this);
      tfPort = null;

      rbFetchValuesFromQuery  = null;
      rbFetchValuesFromDialog = null;

      close();

      super.cleanup();
    }
    
    func.exit();
  }


  public void setHost(String host)
  {
    _host = host;
  }

  public void setPort(Integer port)
  {
    _port = port;
  }

  public void setTerminalType(String terminalType)
  {
    _terminalType = terminalType;
  }

  private void setFetchValuesFromQuery(boolean fetchFromQuery)
  {
    _fetchValuesFromQuery = fetchFromQuery;
  }

  public String getHost()
  {
    return _host;
  }

  public Integer getPort()
  {
    return _port;
  }

  public String getTerminalType()
  {
    return _terminalType;
  }

  public boolean getReturnCode()
  {
    return _returnCode;
  }

  public boolean isFetchValuesFromQuery()
  {
    return _fetchValuesFromQuery;
  }


  //
  // Data members
  //
  private String  _host                 = "";
  /**
   * This is the default port used when the dialog opens and when query mode is chosen.
   */
  private Integer _port                 = new Integer(23);
  private String  _terminalType         = "IBM 3270 (24x80)";
  private boolean _fetchValuesFromQuery = false;
  private boolean _returnCode           = false;
}
