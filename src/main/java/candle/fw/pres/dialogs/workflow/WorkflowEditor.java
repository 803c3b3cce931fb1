/*
 * Starts the workflow editor either as a stand-alone program through main or as an applet through
 * init, and both routes run initApp. initApp sets the startup flag, prepares the trace client and
 * tooltips, shows a splash screen and opens a logon dialog. It passes itself to that dialog and
 * registers as its model-select listener. authorize runs a "USER" request and accepts only users
 * permitted to modify policies, then records the current user. modelSelected closes the logon
 * dialog, opens a WorkflowEditorDialog and then terminates. The mode, splash and logon dialog are
 * static state shared by these steps, and makeRequest is a static helper for other server
 * requests.
 */
package candle.fw.pres.dialogs.workflow;

import candle.fw.FW_Globals;
import candle.fw.model.Authorizer;
import candle.fw.model.ModelEvent;
import candle.fw.model.ModelSelectListener;
import candle.fw.model.OperationException;
import candle.fw.model.PBased;
import candle.fw.model.PBasedException;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PropertySet;
import candle.fw.model.QueryModelMgr;
import candle.fw.model.RequestException;
import candle.fw.model.RequestFactory;
import candle.fw.model.RequestNotSupportedException;
import candle.fw.model.SystemStateMgr;
import candle.fw.model.User;
import candle.fw.model.UserManager;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionAdapterEvent;
import candle.fw.pres.ActionAdapterListener;
import candle.fw.pres.ActionDispatcher;
import candle.fw.pres.ActionListDefinition;
import candle.fw.pres.CNPClientMgr;
import candle.fw.pres.FrameMgr;
import candle.fw.pres.ResImage;
import candle.fw.pres.ResourceGroup;
import candle.fw.pres.Splash;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.adapters.FrameAdapter;
import candle.fw.pres.adapters.ToolBarAdapter;
import candle.fw.pres.dialogs.LogonDialog;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.fw.util.CNPAppContextMgr;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.FailedOperationException;
import candle.kjr.JR_AppContext;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Client;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.ConnectException;
import java.net.URL;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

/**
 * Serves as both the applet and the application entry point, and acts as the Authorizer and
 * model-select listener for the logon dialog it creates.
 */
public class WorkflowEditor
    extends JApplet
    implements ModelSelectListener, Authorizer, KfwIds, ActionAdapterListener
{
    /**
     * Trace unit built in the static initializer below; each traced method opens a Function from
     * it and closes it with exit or exitFunction on its normal return paths.
     */
    static Unit unit = null;
    private final static String IBMCopyright = FW_Globals.IBMCopyright;

    private Container _contentPane;
    private Container _rootAncestor;

    private JFrame _frame;
    private FrameAdapter _frameAdapter;

    private JTable _policyDetails;

    private static final int _CNPMode        = 1;
    private static final int _standAloneMode = 2;
    private static final int _appletMode     = 3;
    /**
     * Static and CNP mode by default; main overwrites it with stand-alone mode and init with
     * applet mode before initApp runs, and isApplet reads it.
     */
    private static       int _appMode        = _CNPMode;

    /**
     * Duration handed to the Splash constructor by initApp through showSplash.
     */
    private final static int SPLASH_DURATION    = 15;

    /**
     * Static splash references, cleared both by SplashListener when the splash reports an action
     * and by cleanup.
     */
    private static Container      _splashFrame;
    private static Splash         _splash;
    /**
     * Set by logon, and released by modelSelected or by cleanup, whichever runs first.
     */
    private static LogonDialog    _logonDialog;

    private final static Bundle _bundle = KfwBundle.getBundle();

    /**
     * Appended to the applet code base to build the page shown when a browser client terminates.
     */
    private final static String _terminationPage = "exit.html";

    static
    {
        unit = new Unit( "WorkflowEditor", "candle.fw.pres.dialogs.workflow", "1.8" );
    }

    public boolean isApplet()
    {
        // True only after init() has run, because main sets stand-alone mode and the default is
        // CNP mode.
        return (_appMode == _appletMode);
    }

    // Stand-alone startup
    public static void main( String args[] )
        throws  InstantiationException
    {
        WorkflowEditor app       = null;
        Function       function  = unit.entry( entryOf.Public, "main()" );

        // Stand-alone startup
        _appMode = _standAloneMode;
        // The application context is made before initApp, whose environment setup and logon read
        // the global context (browser check, "USER" and other properties).
        CNPAppContextMgr.make( null, false, args );

        // Start up the application.
        app = new WorkflowEditor();
        // main returns once initApp has finished; the rest of the work continues through logon
        // dialog callbacks.
        app.initApp();

        function.exit();
    }

    // Applet startup
    @Override
    public void init()
    {
        _appMode = _appletMode;
        // _rootAncestor is set only on this path, so getDocumentBase uses the applet's real
        // document base only when started as an applet.
        _rootAncestor = this;

        initApp();
    }

    private void initApp()
    {
        Function function = null;

        // When the client manager is already initialized, the reentry is only recorded in the
        // trace, and the steps below still run.
        if ( CNPClientMgr.isInitialized() )
        {   function = unit.entry( entryOf.Public, "init:reentry" );
            function.exit();
        }

        // The flag stays set through logon and is cleared only in modelSelected's finally block.
        SystemStateMgr.setStartupInProgress(true);

        // The environment is prepared before the trace entry below because initializeEnvironment
        // initializes the trace Client.
        initializeEnvironment();
        initializeUI();

        function = unit.entry( entryOf.Public, "init:first" );

        showSplash(SPLASH_DURATION);
        // The splash is created before the busy state is set, because it is the component marked
        // busy.
        UIFeedbackMgr.setForegroundBusy(_splash, true);

        // Logon failures are only traced, so initApp and therefore main and init still return
        // normally.
        try
        {
            logon();
        }
        catch ( Exception e )
        {
            if ( function.isTracing( classOf.Error ) )
            {   function.print( "EXCEPTION: Logon failed: " + e.toString() );
            }
        }
        finally
        {
            // Busy state is set through UIFeedbackMgr on the splash but cleared through
            // SystemStateMgr, on success and on failure alike.
            SystemStateMgr.setForegroundBusy( false );
        }

        function.exit();
    }

    public void logon()
    {
        Function function = null;

        function = unit.entry( entryOf.Public, "logon()" );

        // Parent is the root of this component; the defaults come from the "USER", "-12100" and
        // "cnp.authorization.newUserPattern" context properties, and this editor is passed as the
        // Authorizer.
        _logonDialog = new LogonDialog( (Container)SwingUtilities.getRoot(this),
                                        CNPGlobalAppContext.getProperty("USER"),
                                        CNPGlobalAppContext.getProperty("-12100"),
                                        CNPGlobalAppContext.getProperty("cnp.authorization.newUserPattern"),
                                        this );
        _logonDialog.addModelSelectListener( this );
        // When the user selects a model, modelSelected ends the dialog and continues startup.
        _logonDialog.run();

        function.exit();
    }

    // Implementation of the Authorizer interface.
    public Object authorize( Object contextObj)
        throws  SecurityException, FailedOperationException,
                ConnectException, PBasedException
    {
        // Delegates with a null parent component.
        return authorize(contextObj, (Component) null);
    }

    // Implementation of the Authorizer interface.
    public Object authorize( Object contextObj, Component parentFrame )
        throws  SecurityException, FailedOperationException,
                ConnectException, PBasedException
    {
        // Passes null instead of the given parent, and always requests synchronized edits.
        return authorize(contextObj, (Component) null, true);
    }

    // Implementation of the Authorizer interface.
    public Object authorize( Object contextObj, Component parentFrame, boolean synchEdits )
        throws  SecurityException, FailedOperationException,
                ConnectException, PBasedException
    {
        // Holds the request result; it is returned only once it is a User allowed to modify
        // policies.
        Object result = null;

        Function function = unit.entry( entryOf.Public, "authorize(Object,Component)" );

        // A null or non-PBased context is rejected with IllegalArgumentException before any
        // request is made.
        if ( contextObj != null )
        {
            if ( contextObj instanceof PBased )
            {
              PBased model = (PBased)contextObj;
              PBasedRequest request = null;

              User user = null;

              // Perform an authorization request.
              try
              {
                  QueryModelMgr.make();

                  String reqType  = "USER";
                  int    reqAction = 0;
                  String userObj  = "USER";
                  // The user id comes from property "-1020"; a non-String value raises
                  // ClassCastException, which the general catch turns into
                  // FailedOperationException.
                  String userId   = (String)model.getProperty("-1020");

                  PropertySet req4USERParm = null;

                  // The parameter set is built lazily: it stays null when neither "-12100" nor
                  // "-12103" is present, and it holds only the entries actually found.
                  Object logonId = model.getProperty("-12100");
                  if ( logonId != null )
                  {   req4USERParm = new PropertySet();
                      req4USERParm.putProperty("-12100",logonId);
                  }
                  Object logonPass = model.getProperty("-12103");
                  if ( logonPass != null )
                  {   if ( req4USERParm == null ) req4USERParm = new PropertySet(1);
                      req4USERParm.putProperty("-12103",logonPass);
                  }

                  request = RequestFactory.makeRequest(reqType,reqAction,userObj,userId,req4USERParm);

                  // The request carries a User built from the id and the "-12103" value, attached
                  // before execute.
                  user = new User(userId,(String) model.getProperty("-12103"));
                  request.setUser(user);
                  request.execute();
              }
              catch ( InstantiationException e )
              {   // The Authorization object could not be created - possibly due to
                  // connectivity problems that would prohibit further connectivity.

                  if ( request != null ) request.cleanup();

                  // Failing to create the request is reported as a connection failure, after the
                  // request is cleaned up.
                  throw new java.net.ConnectException();
              }
              catch ( RequestException e )
              {   // The request failed, but the user is still accepted if a User result was returned.
                  // A RequestException is tolerated when the request still yields a User, and
                  // control then falls through to the permission checks below.
                  Object requestResult = request.getResult();

                  if ( requestResult == null || !(requestResult instanceof User) )
                  {
                      if ( request != null ) request.cleanup();

                      throw new SecurityException("AUTH101");
                  }

                  if ( function.isTracing( classOf.Error ) )
                  {   function.print( "EXCEPTION: Unexpected Request Exception: " + e.toString() );
                      function.print( "EXCEPTION: User has been authorized" );
                  }
              }
              catch( Exception e )
              {   if ( function.isTracing( classOf.Error ) )
                  {   function.print( "EXCEPTION: Unable to authorize user: " + e.toString() );
                  }

                  if ( request != null ) request.cleanup();

                  // Any other failure cleans up the request and is reported as
                  // FailedOperationException.
                  throw new FailedOperationException();
              }

              // Interpret the result of a successful authorization.
              result = request.getResult();


              // Is the user logged-on?
              if ( result != null && result instanceof User )
              {
                      // Permission is checked before setCurrentUser, so a rejected user never
                      // becomes the current user.
                      User authorizedUser = (User)result;

                      if ( !authorizedUser.isPermitted("KFW/POLICY/*/MODIFY") )
                      {
                          request.cleanup();

                          throw new SecurityException("AUTH101");
                      }
                      // Admin-mode users get property "-12104" set to true before they are stored
                      // as current.
                      if ( authorizedUser.isPermitted("KFW/WORKSPACE/*/ADMINMODE") )
                          authorizedUser.putProperty("-12104",true);
                      UserManager.setCurrentUser(authorizedUser);
              }
              else // It was unable to log the user on.
              {
                  // A null or non-User result means logon failed; the request is cleaned up and
                  // "AUTH101" is raised.
                  if ( request != null ) request.cleanup();

                  throw new SecurityException("AUTH101");
              }

            }
            else throw new IllegalArgumentException();

        }
        else throw new IllegalArgumentException();

        // exitFunction receives the authorized User and its return value becomes the method's
        // result.
        return function.exitFunction( result );
    }

    // Implementation of the ModelSelectListener interface.
    public void modelOpened( ModelEvent modelEvent )
    {
        // Nothing to do when a model is opened
    }


    // Implementation of the ModelSelectListener interface.
    public void modelSelected( ModelEvent modelEvent )
    {
        Function function = null;

        function = unit.entry( entryOf.Public, "modelSelected(ModelEvent)" );

        // The listener is removed and the logon dialog ended first, so further selections cannot
        // re-enter this method.
        _logonDialog.removeModelSelectListener( this );
        _logonDialog.end();
        _logonDialog = null;

        try
        {
            ( new WorkflowEditorDialog( null,
                                      null,
                                      null ) ).setVisible(true);
        }
        catch ( Exception e )
        {
            JOptionPane.showMessageDialog( null,
                                           e.toString(),
                                           _bundle.getString("WORKFLOW_INIT_FAILURE"),
                                           JOptionPane.ERROR_MESSAGE );
        }
        finally
        {
            // Runs whether or not the editor opened; for non-browser clients terminate calls
            // System.exit, so the FrameMgr step below is reached only in browser mode.
            SystemStateMgr.setStartupInProgress(false);

            terminate();
        }

        try
        {
            // Failure to create the FrameMgr is traced and ends the method early.
            new FrameMgr();
        }
        catch ( InstantiationException e )
        {
            function.print( "Exception caught while trying to instantiate the FrameMgr: " + e.toString() );
            function.exit();
            return;
        }

        function.exit();
    }

    public void terminate()
    {
        Function function = null;

        function = unit.entry( entryOf.Public, "terminate()" );

        // The shutdown flag is raised before any cleanup or exit.
        SystemStateMgr.setShutdownInProgress(true);

        // Browser clients release held resources and navigate to the exit page; other clients end
        // the JVM, so the trace exit below runs only for browser clients.
        if ( CNPGlobalAppContext.isBrowserClient() )
        {
            // Browser-based termination...
            cleanup();


            try
            {
                // Built by plain string concatenation of the code base and the exit page name; any
                // failure is only traced.
                URL exitURL = new URL( getCodeBase() + _terminationPage );
                getAppletContext().showDocument( exitURL );
            }
            catch ( Exception e )
            {
                if ( function.isTracing( classOf.Error ) )
                {   function.print( "EXCEPTION: Failed to successfully show applet terminate page: " + e.toString() );
                }
            }
        }
        else {
            // Java-based termination...
            System.exit(0);
        }

        function.exit();
    }

    public void cleanup()
    {
        Function function = null;

        function = unit.entry( entryOf.Public, "cleanup()" );


        // Releases the logon dialog if modelSelected has not already done so, then drops the
        // splash references.
        if ( _logonDialog != null )
        {
            _logonDialog.cleanup();
            _logonDialog = null;
        }
        _splash = null;
        _splashFrame = null;

        function.exit();
    }


    private void initializeEnvironment()
    {
        // In a browser the applet is registered with JR_AppContext, the root pane gets the client
        // property, and the trace Client is bound to the applet; otherwise the Client is
        // initialized without one.
        if (CNPGlobalAppContext.isBrowserClient() )
        {
            JR_AppContext.setApplet(this);
            getRootPane().putClientProperty("defeatSystemEventQueueCheck",  Boolean.TRUE);
            Client.initialize(this);
        }
        else Client.initialize( null );
    }

    private void initializeUI()
    {
        ToolTipManager ttm = ToolTipManager.sharedInstance();
        // Tooltips appear after 500 ms, reappear after 500 ms, and are never dismissed
        // automatically because the dismiss delay is Integer.MAX_VALUE ms.
        ttm.setInitialDelay(500);
        ttm.setReshowDelay(500);
        ttm.setDismissDelay(Integer.MAX_VALUE);
    }

    /**
     * Builds a toolbar of four actions and installs it on _frameAdapter, which must be set before
     * this is called.
     */
    private void _initializeToolBar()
    {
        Function function = unit.entry( entryOf.Public, "_initializeToolBar()" );

        System.out.println( "Start of toolbar init" );

        ActionDispatcher dispatcher = new ActionDispatcher();

        // Registering this editor routes toolbar actions to actionPerformed(ActionAdapterEvent).
        dispatcher.addListener( this );

        ActionAdapter ac = null;

        ac = new ActionAdapter( dispatcher, 315, new ResourceGroup("REFRESH") );
        ac.setEnabled(true);
        dispatcher.addAction(ac);

        ac = new ActionAdapter( dispatcher, 999, new ResourceGroup("START") );
        ac.setEnabled(true);
        dispatcher.addAction(ac);

        ac = new ActionAdapter( dispatcher, 998, new ResourceGroup("STOP") );
        ac.setEnabled(true);
        dispatcher.addAction(ac);

        ac = new ActionAdapter( dispatcher, 997, new ResourceGroup("New") );
        ac.setEnabled(true);
        dispatcher.addAction(ac);


        // The list refers to the registered actions by the same ids, giving the layout 315,
        // separator, 999 and 998, separator, 997.
        ActionListDefinition list = new ActionListDefinition();

        list.addAction( 315 );
        list.addSeparator();

        list.addAction( 999 );
        list.addAction( 998 );
        list.addSeparator();

        list.addAction( 997 );


        _frameAdapter.setToolBar( ToolBarAdapter.make( dispatcher, list ), true );


        System.out.println( "End of toolbar init" );

        function.exit();
    }


//****************************************      ACTIONS   ***************************************


    /** Action invoked */
    public void  actionPerformed( ActionAdapterEvent event )
    {
        Function function = unit.entry( entryOf.Public, "actionPerformed(ActionAdapterEvent)" );

        // The frame is marked busy around the handling and cleared afterwards; action 315 does
        // nothing, and any other id is printed.
        UIFeedbackMgr.setForegroundBusy( (Component)_frameAdapter.getComponent(), true, false, false );

        switch ( event.getAction() )
        {

            case 315:
                break;

            default:
                System.out.println( "Action performed : " + event.getAction() );
                break;
        }

        UIFeedbackMgr.setForegroundBusy( (Component)_frameAdapter.getComponent(), false, false, false );
        function.exit();
    }

//******************************************************************************************



    /**
     * .-------------------------------------------------------.
     * | Make remote requests to the server and process errors |
     * '-------------------------------------------------------'
     */
    public static Object makeRequest(String requestName, int operation, String objectType,  PropertySet properties)
    throws RequestNotSupportedException, OperationException
    {
        Object  result      = null;
        Function function   = unit.entry( entryOf.Public, "makeRequest()" );

        PBasedRequest request = null;

        // Without properties the shorter factory overload is used; both overloads pass an empty
        // object id.
        if( properties == null ) {
            request = RequestFactory.makeRequest(requestName, operation, objectType, "");
        }
        else {
            request = RequestFactory.makeRequest(requestName, operation, objectType, "", properties);
        }
        request.execute();
        result = request.getResult();

        // Only operation 0 demands a result, and a null one becomes a NullPointerException naming
        // the request, operation and object type; other operations may return null.
        if( operation == 0 && result == null ) {
            throw new NullPointerException("WorkflowEditor.makeRequest: NULL result returned for "
                                          + requestName + " request; operation => " + operation
                                          + "; object type => " + objectType );
        }

        return function.exitFunction(result);
    }

    @Override
    public URL getDocumentBase()
    {
        URL url = null;
        try
        {
            if( _rootAncestor instanceof JApplet )
            {
                url = super.getDocumentBase();
            }
            else
            {
                url = new URL("file://.");
            }
        }
        catch (Exception ex)
        {
        }
        return (url);
    }

    public void showSplash(int duration)
    {
        // An invisible JFrame serves as the splash owner; the listener clears the static splash
        // references when the splash reports its action.
        _splashFrame = new JFrame();
        _splashFrame.setVisible(false);

        _splash = new Splash(_splashFrame,
                             ResImage.getImage("SPLASH"),
                             duration,
                             new SplashListener() );
        _splash.toFront();
    }

    private class SplashListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // Dismissal always runs on the event dispatch thread, queued there when the callback
            // arrives on another thread.
            if(! SwingUtilities.isEventDispatchThread())
            {
                SwingUtilities.invokeLater(new Runnable()
                        {
                            public void run()
                            {
                                dismissSplash();
                            }
                        });
            }
            else
                dismissSplash();
        }

        public void dismissSplash()
        {
            _splash = null;
            _splashFrame = null;
        }
    }

    private void _launchWFM(String wfmName)
    {
        System.out.println( "Launching wfm for " + wfmName );
    }

    private void _initWFMFrame( )
    {
        _frame = new JFrame();

    }
}
