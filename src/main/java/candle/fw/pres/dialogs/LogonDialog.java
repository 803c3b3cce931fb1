package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.help.ICEBrowserLoader;
import candle.fw.model.Authorizer;
import candle.fw.model.ModelEvent;
import candle.fw.model.PBased;
import candle.fw.model.PBasedException;
import candle.fw.model.PBasedModel;
import candle.fw.model.UserManager;
import candle.fw.pres.CNPClientMgr;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.ResID;
import candle.fw.pres.ResImage;
import candle.fw.pres.ResString;
import candle.fw.pres.StatusReporter;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwImageBundle;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.FailedOperationException;
import candle.fw.util.SecurityKey;
import candle.fw.util.SecurityKeyMgr;
import candle.kjr.help.HelpManager;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.FixedLengthTextField;
import candle.kjr.swing.ImagePanel;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.FixMessageFormat;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.security.cert.CertificateParsingException;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

/**
 * The <b>LogonDialog</b> class inputs Candle Management Server's user ID
 * and password and then authorizes the logon.
 */
@SuppressWarnings("all")

public class LogonDialog extends DialogAdapter implements ActionListener, StatusReporter
{
	// 255 (max) plus 1 for null.
	private static int MAX_USERID_LENGTH = 256;

	private static final int LIC_FAILED =  new Integer( "-12105" ).intValue() ;

	/* Is a resId */
	private static final int RESID_SOURCE = 0;
	/* Is a msg ID */
	private static final int MSG_SOURCE = 1;
	/* Is prepackaged text */
	private static final int TEXT_SOURCE = 2;

	// Background logon image
	private static final ImageIcon logonBgImage = new ImageIcon( ResImage.getImage( "LOGON_BKG_IMAGE" ));

	// Text font
	private static final Font textFont = new java.awt.Font( "Dialog", Font.PLAIN, 12 );

	// IBM Copyright - read by application display dialogs.
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	// Unit tracing variables
	static Unit unit = null;

	private static Bundle bundle ;
	private static ResourceBundle msgBundle ;

    // BorderTitleFont
    private static Font BorderTitleFont;



	static
	{
		// create new trace class instance reference
		unit = new Unit("LogonDialog",
		 "candle.fw.pres.dialogs",
		 "1.17.2.23");

		String maxLen = CNPGlobalAppContext.getProperty( "cnp.userid.maxlength" );
		if ( maxLen != null )
		{
			try
			{
				// Only a positive integer replaces the default of 256; an unparsable or
				// non-positive value leaves it unchanged.
				int value = new Integer( maxLen ).intValue() ;
				if ( value > 0 )
					MAX_USERID_LENGTH = value;
			}
			catch ( NumberFormatException nfe ) {}
		}

		// Initialize security algorithm in background.
		new Thread()
		{
			public void run()
			{
				SecurityKey.pre_init();
			}
		}.start();

		bundle = KfwBundle.getBundle() ;
		msgBundle = ResourceBundle.getBundle( "candle.fw.resources.KfwMessageBundle" );

	BorderTitleFont = new java.awt.Font( "SansSerif", Font.PLAIN, 12 );

	}

	private JLabel lblImage;

	// Account ID (user ID) label.
	private JLabel lblLoginID;

	// Password label.
	private JLabel lblPassword;

	// Account ID (user ID) entry field.
	private FixedLengthTextField tfLoginID;

	// Password entry field.
	private JPasswordField tfPassword;

	// Checkbox for generating a new user ID.
	private JCheckBox cbNewUId;



	// Component authorizing logon.
	private Authorizer authorizer;

	// Flag indicating data to authorize has been entered.
	private boolean authorized = false;

	// Flag indicating LTPA cookie properties.
	private boolean ltpaCookieFound = false;

	// String pattern from which to derive a unique user ID.
	private String patternUId;

	// userid passed in to constructor
	private String passedInUserid = null;

    private LogonFrame owner = null;

	// Constructor accepting UserId and password variables.

	/**
	 * Dialog to prompt the operator for the userid and password
	 * and authorizes that against an active Candle Host Server.
	 *
	 * This method does perform the following tasks be a service to
	 * the caller:
	 * <ul>
	 *   <li>If "LtpaToken" cookie present, will enable the OK button to bypass the
	 *   Logon dialog entirely.</li>
	 *   <li>Creates internationalized dialog for display.</li>
	 * </ul>
	 *
     * @param parent Parent container for the dialog.  Can be null for Swing.
     * The dialog is centered on the screen.
     * @param userId User ID, if known, to be displayed.
     * @param password Password, if known, to be displayed.
     * @param patternUId String pattern from which to derive a unique user ID.
     * @param authorizer Delegate for authorization.
	 *
     * @see LogonDialog#end
	 */
	public LogonDialog( Container parent,
		  String userId,
		  String password,
		  String patternUId,
		  Authorizer authorizer )
	{
        // The dialog is modal; the other constructor arguments are passed to DialogAdapter as
        // given.
        super( parent, true, 11, true );
        Function function =  unit.entry( entryOf.Public, "LogonDialog(Container,String,String,String,Authorizer)" );

		this.passedInUserid = userId;
		this.authorizer = authorizer;
		this.patternUId = patternUId;

		// Check for LTPA cookies via properties.
		String ltpaToken = CNPGlobalAppContext.getProperty( "LtpaToken" );
		String ltpaToken2 = CNPGlobalAppContext.getProperty( "LtpaToken2" );
		// Either token alone is enough. When found, renderComponent submits at once and the
		// blank-userid check is skipped.
		if ( ltpaToken != null || ltpaToken2 != null )
			ltpaCookieFound = true;

		try
		{
			// Center the dialog on the screen.
			// Swing does not give the parent Container.  Using Toolkit to get the screen size.
            Dimension screenSize = dialog.getToolkit().getScreenSize();

			// Wait to make dialog visible until it's ready.
			setVisible( false );

			// Get and set the variable parts of the title.
			setTitle( ResString.getString("LOGON") );

			// Disallow resizing of the dialog box.
			setResizable( false );

			// Layout the components of the dialog panel (GUI)
			layoutClientPane();

			getButtonPanel().getLayoutComponent().setBackground(Color.WHITE);

			statusBar().setBorder(null);
			getClientPane().setBorder(null);

			// Init fields from passed in values.
			if ( userId != null )
				tfLoginID.setText( userId );

			tfLoginID.getAccessibleContext().setAccessibleName( ResString.getString( "LOGON" ) );
			tfLoginID.getAccessibleContext().setAccessibleDescription( ResString.getString( "LOGON" ) );
			if ( password != null )
				tfPassword.setText( password );

			tfPassword.getAccessibleContext().setAccessibleName( ResString.getString( "LOGON" ));
			tfPassword.getAccessibleContext().setAccessibleDescription( ResString.getString( "LOGON" ));


			// Prompt for the user ID.
			reportStatus( RESID_SOURCE, "PROMPT_USERID" );

            // Centers on the screen after layout and the first status message, because both change
            // the packed size.
            dialog.setLocation(
              (screenSize.width  - getWindow().getSize().width ) / 2,
              (screenSize.height - getWindow().getSize().height) / 2 );

            // The undecorated frame is created only for the desktop client on Windows. cleanup
            // disposes it.
            if ( CNPGlobalAppContext.isDesktopClient() &&
                 System.getProperty("os.name","").indexOf("Windows") != -1 )
              owner = new LogonFrame();
		}
		catch ( Exception e )
		{
			if ( function.isTracing ( classOf.Error ) )
				function.print ( "EXCEPTION: " + "--> " + "Error constructing LogonDialog: e: " + e.toString() );
		}
		function.exit();
	}

    /**
     * registerComponentListeners - Register a window listener that ends the
     * dialog when it is closing and terminates the client when it is closed
     * without a successful authorization.
     */
    public void registerComponentListeners()
    {
        Function function = unit.entry( entryOf.Public, "registerComponentListeners()");

        getWindow().addWindowListener(new WindowAdapter()
		{
			public void windowClosing( WindowEvent evt )
			{   // override WindowAdapter method
				end();
			}

			public void windowClosed( WindowEvent evt )
			{
				// Removes itself so that a second close event cannot terminate the client again.
				evt.getWindow().removeWindowListener( this ); // just the listener

				if ( !authorized )
					CNPClientMgr.terminate( appContext );
			}
		});

        function.exit();
    }




	protected Component getInitialFocusComponent()
	{
		// Set focus on Userid field
		return tfLoginID;
	}

	public void renderComponent()
	{
		Function function =  unit.entry( entryOf.Public, "renderComponent()" );

		// Request focus for the account ID (user ID) field.
		tfLoginID.requestFocus();

		// force OK if a userid was passed in or the LtpaToken properties exist,
		// otherwise present the login dialog as usual
		if ( passedInUserid == null && ! ltpaCookieFound )
			super.renderComponent();
		else
			editOK( null );

		function.exit();
	}

	/** Method to handle events resulting from text processing (i.e. newline).
	 * @param ae ActionEvent object.
	 */
	public void actionPerformed( ActionEvent ae )
	{
		Function function =  unit.entry ( entryOf.Public, "actionPerformed(ActionEvent)" );

		Object source = ae.getSource();
		if ( source == tfLoginID || source == tfPassword )
		{
			// Process the OK make button
			editOK ( null );
		}
		function.exit();
	}

	/**
	 * Starts the authorization of the entered credentials in the background.
	 */
	public void editOK( EditEvent evt )
	{
		Function function = unit.entry ( entryOf.Public, "editOK(EditEvent)" );

		// disable the interface and display busy cursor
		UIFeedbackMgr.setForegroundBusy( (Component)getComponent(), true, false, false );
		// Input is disabled on the calling thread; processOK enables it again when it finishes.
		enableInput(false);

		// Establish the initial status message.
		reportStatus( MSG_SOURCE, "AUTHORIZING_USER" );

		// Execute in the background to allow call to return
		new Thread()
		{
			public void run()
			{
				processOK();
			}
		}.start();
		function.exit();
	}


    /**
     * displays the help panel.
     */
    public void displayHelpPanel()
    {
        Function function = unit.entry ( entryOf.Private, "displayHelpPanel ()" );

		String msg = "<BODY BGCOLOR='#FFFFEB'>" + bundle.getString( "KFWz0201" ); // change background color
		ICEBrowserDialog pb = new ICEBrowserDialog( bundle.getString( "KFWz0200" ), msg,true);
		pb.activate();

        function.exit();

    }


    public void editHelp(EditEvent evt)
    {
        Function function = unit.entry ( entryOf.Public, "editHelp(EditEvent)" );

        displayHelpPanel();

        function.exit();
    }

	/**
	*Cancel the logon dialog and terminate the application.
	*/
	public void editCancel(EditEvent evt)
	{
		Function function = unit.entry ( entryOf.Public, "editCancel(EditEvent)" );

		end();

		function.exit();
	}

	/**
	*This method processes the results of the logon request, and sets the
    *appropriate responders for exceptions.  It is assumed to run within a separate
    *thread so that the logon dialog can continue to be a modal dialog, and the
    *connect animation can occur.
	*/
	public void processOK()
	{
		Function function = unit.entry ( entryOf.Public, "processOK()" );

		PBased props = null;
		PBasedModel model = null;

		try
		{
			// Get the data input by the operator.
			model = getModelFromComponent();

			// check if the userid is null or has blanks in it
			String replacement = "";
			String userid = (String) model.getProperty( "-1020" );
			// Blanks and an empty ID are rejected only when no LTPA token was found; with a token,
			// an empty or blank ID goes on to the security key unchanged. A null ID would throw
			// here, since this check reads its length.
			if ( ! ltpaCookieFound && ( -1 != userid.indexOf( ' ' ) || 0 == userid.length() ) )
			{
				if ( function.isTracing( classOf.Error ) )
					function.print ( "Userid invalid, contains blanks or is null: (" + userid + ")" );

				UIFeedbackMgr.setForegroundBusy((Component)getComponent(), false, false, false ); // turn off busy cursor & set contents to active
				reportStatus( RESID_SOURCE, "PROMPT_USERID" );

				// replace possible blanks
				int nLen = userid.length();
				char	c;
				// Strips spaces so the field is shown again without them, e.g. "ad min" becomes
				// "admin". The operator must still press OK, because this branch never calls the
				// authorizer.
				for ( int i = 0; i < nLen; i ++ )
				{
					c = userid.charAt(i);
					if ( ' ' != c )
						replacement += c;
				}
				tfLoginID.setText( replacement );
				resetLogonDialog();
			}
			else
			{
				// Get the password from the model; it is replaced in the model below
				// by the form returned from the security key.
				String password = (String)model.getProperty( "-12100" );

				// Initialize the security key context for login userid/password encryption.
				// Must be done before setting any userid/password properties in the model.
				try
				{
					// Resolve text while the security key context is initialized.
					boolean saveTranslation = Bundle.getResolveText();
					// Text resolution is switched on only around SecurityKey.init() and then set
					// back to its saved value. An exception from init() skips the restore, so the
					// flag stays on after a failed init.
					Bundle.setResolveText( true );
					// This must run before the userid or password properties are replaced in the
					// model, because the SecurityKey built below depends on the initialized
					// context.
					SecurityKey.init();
					Bundle.setResolveText( saveTranslation );
				}
				catch ( CertificateParsingException cpe )
				{
					if ( function.isTracing( classOf.Error ) )
					{	function.print( cpe, true );
						function.print( "CertificateParsingExcpetion caught -- TEP cannot communicate with TEPS." );
					}
					// Each init failure becomes a FailedOperationException whose message is a
					// message-bundle key. The FailedOperationException handler below passes that
					// key to reportStatus as MSG_SOURCE.
					throw new FailedOperationException( "LOGON_TEPS_NOTFOUND" );
				}
				catch ( UnknownHostException he )
				{
					if ( function.isTracing( classOf.Error ) )
					{	function.print( he, true );
						function.print( "UnknownHostException caught -- TEP cannot find the TEPS." );
					}
					throw new FailedOperationException( "LOGON_TEPS_NOTLOCATED" );
				}
				catch ( IOException ioe )
				{
					if ( function.isTracing( classOf.Error ) )
					{	function.print( ioe, true );
						function.print( "IOException caught -- TEP cannot communicate the TEPS." );
					}
					throw new FailedOperationException( "LOGON_TEPS_NOTLOCATED" );
				}
				catch ( Exception ex )
				{
					if ( function.isTracing( classOf.Error ) )
					{	function.print( ex, true );
						function.print( "Failed to initialize the login userid/password encryption context." );
					}
					throw new FailedOperationException( "LOGON_TEPS_EXCEPTION" );
				}
				// Both the userid and the password are put back into the model in the form
				// returned by the key. The password is replaced only when it is not empty, so an
				// empty password stays in the model as entered.
				SecurityKey key = new SecurityKey( "logon", null, "CNPC" );
				key.setUserId( userid );
				// Stuff the userid key back into the model.  Since it's encoded, we don't care
				// whether or not we got it from the ltpa cookie or entered by the operator.
				model.putProperty( "-1020", key.getUserId() );
				if ( password.length() > 0 )
				{
					key.setPassword( password );
					// Store the password in the form returned by the security key.
					model.putProperty( "-12100", key.getPassword( 1 ) );
				}

				// Authorize and keep the returned model.
				setModel( (PBasedModel)authorizer.authorize( model, (Component)getComponent() ) );

				// Signal that the operator has entered a valid userid/password pair
				authorized = true;

				// Check server/client versions are using same build level.
				String skipBuildCheck =	CNPGlobalAppContext.getProperty( "cnp.compatibility.check" );
				// The compatibility check is skipped only when the property is present and not
				// exactly "true". A missing property, or the value "true", runs the check.
				if ( skipBuildCheck != null && ! skipBuildCheck.equals( "true" ) )
				{
					function.print( "Warning: The TEP Server to Client compatibility check was skipped." );
					function.print( "Warning: You may be running incompatible server/client versions." );
				}
				else
					CNPClientMgr.checkServerClientCompatibility( appContext );

				// We always need to stuff the current userid in case it has changed.
				CNPGlobalAppContext.putProperty( "USER", UserManager.getCurrentUser().getUserId() );

				// Register the logon security key.
				SecurityKeyMgr.addLogonSecurityKey( userid, password );

				// success - now disable button
				getButtonPanel().getButton( 2 ).setEnabled( false );

				// Init required packages
				CNPClientMgr.initializePackages();

				// Fire model selection event to any registered listeners.
				if ( modelSelectDispatcher != null )
				{
					ModelEvent modelEvt = new ModelEvent( this, getModel() );
					modelSelectDispatcher.modelSelected( modelEvt );
				}
			}
		}
		catch ( PBasedException pe )
		{
			if ( function.isTracing( classOf.Error ) )
			{
				function.print ( "EXCEPTION: " + "General processing Error in LogonDialog" );
				function.print ( "EXCEPTION: " + pe.toString() );
			}

			// Get the code to see what the problem is.
			int code = pe.getCode().intValue();
			String msg = "";
			String errorDesc = "";
			String statusMsg = "";
			String msgId = "";
			int returnedState = -1;
			int msgLevel = MSG_SOURCE;
			boolean showInSystemAlertDetailsPanel = false;

			// A licensing failure gets its own options dialog. The first option opens the
			// licensing help topic; either choice then ends the dialog and returns at once, before
			// the final enableInput.
			if ( code == LIC_FAILED )
			{
				msg = msgBundle.getString( "LICENSE_EXPIRED_TEXT" );
				msgId = "LICENSE_EXPIRED_STATUS_TEXT";
				errorDesc = bundle.getString( "KFWz0002a" ); // need internalized strings from KFW for Logon Dialog, not use msgBundles
			}
			else
			{
				props = pe.getProperties();
				errorDesc = bundle.getString( "KFWp0004" );
				StringBuffer sb = null;
				// When the server sent no detail properties, a fixed short text is used. Otherwise
				// the message is built from the properties' message key plus "_SHORT" and the
				// component state.
				if ( props.getProperty("-2101") == null )  // see if we have any properties from the CMS
				{
					sb = new StringBuffer( msgBundle.getString( "ERROR_ID_LOST_CMS_SHORT" ) );
					msgId = "ERROR_ID_LOST_CMS_SHORT"; // the status bar tells the same
				}
				else  // extract the important properties from the detail properties
				{
					sb = new StringBuffer( (String) props.getProperty( "-2105" ) + "_SHORT" );
					sb.append( "\nAdditional Information." );
					// Assumes this property holds an Integer whenever the one checked above is
					// present. Values 0 to 5 map to names; any other value keeps "State not
					// known".
					returnedState =  ((Integer) props.getProperty( "-2101a" )).intValue();
					String stateStr = "State not known";
					switch ( returnedState )
					{
						case 0 : stateStr = "OK";
								 break;
						case 1 : stateStr = "Starting";
								 break;
						case 2 : stateStr = "Stopping";
								 break;
						case 3 : stateStr = "Degraded";
								 break;
						case 4 : stateStr = "Failed";
								 break;
						case 5 : stateStr = "Stopped";
								 break;
					}
					sb.append( "\n   Reporting component: " ).append( props.getProperty( "-2104" ) );
					sb.append( "\n   Component state: " ).append( props.getProperty( "-2102" ) ).append( " (" ).append( stateStr ).append( ")" );
				}
				msg = sb.toString();
				showInSystemAlertDetailsPanel = true;
				// Compared with -2 only as read from the properties; returnedState stays -1 on the
				// branch where no server properties were found.
				if ( returnedState == -2 )
					msgId = "ERROR_ID_STARTUP"; // send to status bar a different message
				else
				{
					if ( props.getProperty( "-2105" ) != null && ! ((String) props.getProperty( "-2105" )).equals( "" ) )
						msgId = (String) props.getProperty( "-2105" ) + "_SHORT"; // send to status bar the same message as will appear in message dlg
				}
			}

			if ( function.isTracing( classOf.Error ) )
				function.print( msg );

			// When details exist, the alert panel shows them and the status bar gets msgId, which
			// is still "" if the message key was empty.
			resetLogonDialog();
			if ( showInSystemAlertDetailsPanel )
				UIFeedbackMgr.presentSystemAlert( 1, props );

			else
			{
                if ( code == LIC_FAILED )
				{

                            	String button1String = bundle.getString( "KFWab0001li" );
                            	String button2String = bundle.getString( "KFWab0003li" );

                            	int retVal = -1;
                            	Object[] options = { button1String, button2String };
                            	retVal = JOptionPane.showOptionDialog( null, msg,
                            	bundle.getString( "KFWz0003a" ), JOptionPane.OK_CANCEL_OPTION,
                            	JOptionPane.WARNING_MESSAGE, null, options, options[ 0 ] );
                            	if ( retVal == 0 )
                            	{
                            		HelpManager.initialize( new ICEBrowserLoader() );
                            		HelpManager.loadTopic( "kfw.dialog.licensing", null );
                            	}

					 end();
					 return;
			    }
				// For all other errors the exception description is shown as raw text, so the
				// status source switches to TEXT_SOURCE.
				JOptionPane.showMessageDialog((Component)getComponent(), msg, errorDesc, JOptionPane.ERROR_MESSAGE);
				msgId = pe.getDescription();
				msgLevel = TEXT_SOURCE;
			}
			reportStatus( msgLevel, msgId );
		}
		catch (SecurityException se)
		{
			if ( function.isTracing(classOf.Error) )
			{
				function.print("EXCEPTION: " + "Userid authorization has failed: " + se.toString());
			}
			resetLogonDialog();
			reportStatus(MSG_SOURCE, se.getMessage());
		}
		catch (ConnectException ce)
		{
			if ( function.isTracing(classOf.Error) )
			{
				function.print("EXCEPTION: " + "Unable to connect to CandleNet Portal server: " + ce.toString());
			}
			resetLogonDialog();
			// Report login failed message
			reportStatus(MSG_SOURCE, "APPSERVER_FAILED_CONNECT_TEXT");
		}
		catch ( FailedOperationException foe )
		{
			if ( function.isTracing(classOf.Error) )
			{
				function.print("EXCEPTION: " + "Unable to Authorize User: " + foe.toString());
			}
			resetLogonDialog();
			String emsg = foe.getMessage();
			if ( emsg != null )
				reportStatus(MSG_SOURCE, emsg );
			else
				reportStatus(MSG_SOURCE, "AUTH101" );

		}

		// Reached after every handled outcome except the licensing branch, which returns early.
		enableInput(true);
		function.exit();
	}

	/**
	 * Reset logon GUI
	 */
	private void resetLogonDialog()
	{
		// the reset must run on the event dispatch thread
		if (!SwingUtilities.isEventDispatchThread())
		{
			// processOK runs on a background thread, so the reset is queued to the event dispatch
			// thread; called on the dispatch thread it runs at once.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					_resetLogonDialog();
				}
			});
		}
		else
		{
			_resetLogonDialog();
		}
	}

	private void _resetLogonDialog()
	{
		// force mouse to active (not busy)
		UIFeedbackMgr.setForegroundBusy((Component)getComponent(), false, false, false );
		// Authorization of login failed, reset for next iteration
		authorized = false;
		try
		{
			// Exceptions from showing or focusing are swallowed, so a reset on an already disposed
			// dialog does nothing.
			setVisible(true);
			enableInput(true);
			tfLoginID.requestFocus();
			toFront();
		}
		catch ( Exception e )
		{}
	}

	/**
	 *
	 * Method used to extract model data specific to the authorize user object from
	 * the LogonDialog.java component and places it into an authorize model.
	 *
	 */
	protected PBasedModel getModelFromComponent()
	{
		Function function = null;

		// Static method to trace the function
		function = unit.entry ( entryOf.Public, "getModelfromComponent()" );

		// Create a new model.
		PBasedModel model = new PBasedModel(tfLoginID.getText(), "USER");
		// The chars are copied into a String, so the password stays in memory as an immutable
		// String.
		if ( tfPassword.getPassword() != null )
			model.putProperty( "-12100", new String( tfPassword.getPassword() ) );
		// The pattern is sent only when one was given and the checkbox is selected.
		if ( patternUId != null && cbNewUId != null && cbNewUId.isSelected() )
			model.putProperty( "-12103", patternUId );

		return (PBasedModel)function.exitFunction ( model );
	}

    /**
     * cleanup() for the logon dialog...
     */
    public void cleanup()
    {
	    Function function = unit.entry ( entryOf.Public, "cleanup()" );

        // Guards against a second cleanup; the fields are nulled below, so cleanup must not be
        // followed by calls that use them.
        if (getComponent() != null)
        {
			setVisible(false);
			if (owner != null)
				owner.dispose();
	        lblImage = null;
	        lblLoginID = null;
	        lblPassword = null;

	        tfLoginID.removeActionListener(this);
	        tfLoginID = null;
	        tfPassword.removeActionListener(this);
	        tfPassword = null;

	        if (patternUId != null)
		        cbNewUId=null;

			close();

	        super.cleanup();
		}

		function.exit();
    }

	// Report the indicated status message.
	public void reportStatus( ResID rid )
	{
		reportStatus( RESID_SOURCE, rid.getResId() );
	}

	// Report the indicated status message.
	public void reportStatus( String text )
	{
		reportStatus( TEXT_SOURCE, text );
	}

	// Report the indicated status message.
	public void reportStatus( int msgSource, String msg )
	{
		Function function = unit.entry ( entryOf.Public, "reportStatus()" );

		int stringId = -1;
		String statusText = null;
		String msgId = null;
		try
		{
			// Get and display the indicated message.
			switch ( msgSource )
			{
			case RESID_SOURCE:
				statusText = ResString.getString( msg );
				break;

			case MSG_SOURCE:
				// A MSG_SOURCE key is shown through setStatusFromMsgID, not as plain text. A
				// missing key falls into the catch and shows a "message doesn't exist" text built
				// around the key.
				statusText = msgBundle.getString( msg );
				msgId = msg;
				break;

			case TEXT_SOURCE:
				statusText = msg;
				break;

			default:
				statusText = msg;

			}
		} catch ( Exception mre ) // otherwise probably an improper message key
		{
			String[] args = { msg };
			statusText = FixMessageFormat.format( msgBundle.getString( "LOGONMSG_DOESNT_EXIST" ), args);
		}

		if (msgId != null)
			setStatusFromMsgID( msgId );
		else
	        setStatus( statusText );

		// Repacks because the status text length can change the dialog size.
		dialog.pack();
		if ( function.isTracing(classOf.Detail) )
			function.print("Logon status set: " + statusText);

		function.exit();
	}

	// reportStatus() is required by StatusReporter;  
	// however, it's not well defined, thus not implementing it correctly
	public void reportStatus(int severity)
	{
		
	}	
	
	
	/**
	 * Layout the GUI [for the Logon Dialog]
	 */
	private void layoutClientPane()
	{
		Function function = unit.entry ( entryOf.Private, "layoutClientPane()" );

		// Create working panels
		JPanel clientPane = getClientPane();
		JPanel formPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		ImagePanel bgPanel = new ImagePanel( logonBgImage.getImage() );

		JLabel lblImage2 = new JLabel( new ImageIcon( KfwImageBundle.getBundle().getImage( "TEP_IMAGE" ) ) );

		// Create certain labels.
		JLabel lblSystem = new JLabel(ResString.getString("SYSTEM"), javax.swing.SwingConstants.TRAILING);
		JLabel lblCOA = new JLabel(CNPGlobalAppContext.getProperty( ResString.getString("COMM_ORB_ADDR") ) );
		JLabel lblUserID = new JLabel(ResString.getString("USERID"), javax.swing.SwingConstants.TRAILING);
		JLabel lblPass = new JLabel(ResString.getString("PASSWORD"), javax.swing.SwingConstants.TRAILING);

		// Create the userID and password entry fields.
		tfLoginID = new FixedLengthTextField( MAX_USERID_LENGTH, 12 );
		tfPassword = new JPasswordField(12);

		// Create the icon label
		lblImage = new JLabel( new ImageIcon( KfwImageBundle.getBundle().getImage( "LOGON" ) ) );

		if (function.isTracing(classOf.Detail))
			function.print("coa --> " + lblCOA.getText());

		// Add accessibility short descriptions
		lblCOA.getAccessibleContext().setAccessibleDescription(lblCOA.getText());
		lblSystem.getAccessibleContext().setAccessibleDescription(lblSystem.getText());
		lblUserID.getAccessibleContext().setAccessibleDescription(lblUserID.getText());
		lblPass.getAccessibleContext().setAccessibleDescription(lblPass.getText());

		// Accessibility descriptions for the entry fields
		tfLoginID.getAccessibleContext().setAccessibleDescription( "LOGON" );
		tfPassword.getAccessibleContext().setAccessibleDescription( "PASSWORD" );

		lblImage.getAccessibleContext().setAccessibleDescription( "_ICON" );
		lblImage.getAccessibleContext().setAccessibleName( ResString.getString("CREDENTIALS") );

		// Add labels and associated data fields.
		lblSystem.setFont( textFont );
		lblSystem.setLabelFor( lblCOA );
		lblCOA.setFont( textFont );
		lblUserID.setFont( textFont );
		lblUserID.setLabelFor( tfLoginID );
		lblPass.setFont( textFont );
		lblPass.setLabelFor( tfPassword );

		// Layout components in clientPane
		gbc.insets = new Insets( 5, 5, 5, 5);
		add( formPanel, lblSystem, gbc, 0, 0);
		add( formPanel, lblCOA, gbc, 1, 0);
		add( formPanel, lblUserID, gbc, 0, 1);
		add( formPanel, tfLoginID, gbc, 1, 1);
		add( formPanel, lblPass, gbc, 0, 2);
		add( formPanel, tfPassword, gbc, 1, 2);

		// Layout data input fields
		tfLoginID.setPreferredSize( tfPassword.getPreferredSize() );		// Add the components to place on image where they should go

		// Positions are absolute pixel offsets on the background image, so they must match that
		// image.
		bgPanel.addComponentAt( lblImage2, 214, 100 );

		bgPanel.addComponentAt( lblImage, 100, 140 );

		// Add login labels and fields to client pane.
		bgPanel.addComponentAt( formPanel, 240, 160 );

		// Add image panel
		clientPane.add ( bgPanel, java.awt.BorderLayout.CENTER );

		getWindow().pack();

		// Register listeners
		tfLoginID.addActionListener(this);
		tfPassword.addActionListener(this);

		toFront();
		function.exit();
	}

	// Utility method to add components to the clientPane panel.
	private void add( JPanel panel,
	  JComponent comp,
	  GridBagConstraints gbc,
	  int x,
	  int y)
	{
		gbc.gridx = x;
		gbc.gridy = y;
		// Column 0 holds right-aligned labels and column 1 holds left-aligned fields.
		gbc.anchor = x == 0 ? GridBagConstraints.EAST : GridBagConstraints.WEST;
		gbc.fill = x == 0 ? GridBagConstraints.BOTH : GridBagConstraints.VERTICAL;
		panel.add(comp, gbc);
	}

	/**
	 * Used to enable/disable the input fields of the logoDialog while communicatin
	 * with the Candle Management Server.
	 */
	private void enableInput(boolean enable)
	{
		Function function = unit.entry ( entryOf.Private, "enableInput(boolean)" );

		try
		{
			if(getComponent() != null)
			{
				// Enable or disable the OK button.
                getButtonPanel().getButton( 1 ).setEnabled( enable );

				// userid field
				tfLoginID.setEnabled( enable );
				tfPassword.setEnabled( enable );
			}
		}catch(Exception e){}

		function.exit();
	}

    /**
     * This is a frame used only to make the JOptionPanes get a given icon.
     */
    class LogonFrame extends JFrame
    {
        LogonFrame()
    {
        setTitle( dialog.getTitle() );
            setUndecorated( true );
		setIconImage( ResImage.getImage( "CNP_ICON" ) );
            setVisible( true );
        }

        protected void processWindowEvent( WindowEvent e )
        {
            // Whenever this frame is activated, the logon dialog is raised above it. The frame
            // exists only to carry the icon for the option panes.
            if ( dialog != null )
              if ( e.getID() == WindowEvent.WINDOW_ACTIVATED )
                dialog.toFront();
        }
    }


}
