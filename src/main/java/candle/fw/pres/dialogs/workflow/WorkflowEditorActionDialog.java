/*
 * Shows a modal dialog for editing one workflow action, using a panel loaded from a serialized
 * resource whose class handler must be a WorkflowEditorActionPanelHandler. The constructor checks
 * the pool and handler, sets the buttons, loads the pool into the panel while the parent shows
 * busy, and places the dialog. OK and Cancel events from the handler reach actionPerformed, which
 * calls editOK or editCancel. editOK copies the panel data back and sets the flag that callers
 * read through okPressed. cleanup hides and closes the dialog and releases the pool and handler.
 */
package candle.fw.pres.dialogs.workflow;

import candle.fw.model.PBasedPanelDataPool;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.dialogs.EditButtonPanel;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

/**
 * Dialog for editing a workflow action.
 */
public class WorkflowEditorActionDialog extends    DialogAdapter
                                       implements KfwIds,
                                                  ActionListener
{
    public final static String COMMANDKEY                  = "Command";
    public final static String AUTOSOPTKEY                 = "AutosOpt";
    public final static String DESTINATIONKEY              = "Destination";
    public final static String DESTINATIONLISTKEY          = "DestinationList";
    public final static String ATTRIBUTEGROUPSKEY          = "AttrGroups";
    public final static String CONTONFAILUREKEY            = "ContOnFailure";
    public final static String CONTONFAILURE_NOTSUPPORTED  = "OFF";
    public final static String CONTONFAILURE_YES           = "Y";
    public final static String CONTONFAILURE_NO            = "N";
    public final static String ITERATIONACTIVITYKEY        = "IterationActivity";

    public final static String ACTIVITYLISTKEY             = "ActivityList";
    public final static String EXECUTEATKEY                = "ExecuteAt";

    /**
     * Minimum size enforced by repack; for example a packed size of 400 by 350 becomes 450 by 350.
     */
    public final static int
        DLG_MIN_WIDTH =  450,
        DLG_MIN_HEIGHT = 300;

    private static Bundle _bundle = KfwBundle.getBundle();

    /**
     * Loaded during field initialization, before the constructor body, so the class-handler lookup
     * in the constructor can use it.
     */
    private CPanel _panel  = _bundle.getPanel("panels/workflow/WorkflowEditorActionPanel.ser", false);


    /** The Pool being edited.
     */
    private PBasedPanelDataPool _pool;

    /** The Panel Handler.
     */
    private WorkflowEditorActionPanelHandler _handler;


    /**
     * Flag indicator describing whether or not the 'OK'
     * button was pressed.
     */
    private boolean _okPressed = false;

    /**
     * Trace unit created in the static initializer below and used by each traced method.
     */
    static Unit unit = null;

    static
    {
        unit = new Unit( "WorkflowEditorActionDialog", "candle.fw.pres.dialogs.workflow", "1.5" );
    }


    /**
    *    Construct the composite Adapter.
    * @pool - PBasedDataPool containing the data to be used to fill
    * the editable field.
    */
    public WorkflowEditorActionDialog(Container parent, JComponent componentParent, PBasedPanelDataPool pool, boolean forNew)
    throws Exception
    {
        // The superclass is created in modal mode before any checks, so a null pool or missing
        // handler fails after the base dialog exists.
        super( parent, true /* modal mode */ , 0, false );

        Function function = null;
        function = unit.entry( entryOf.Public, "WorkflowEditorActionDialog(Container,String,PBasedTable)" );

        // A null pool or a panel without a class handler raises InstantiationException.
        if( pool != null )
        {
            _pool = pool;

            if( _panel.getClassHandler() != null )
            {
                // The handler must be a WorkflowEditorActionPanelHandler, or this cast throws
                // ClassCastException.
                _handler = (WorkflowEditorActionPanelHandler)_panel.getClassHandler();

                // ********************************************************************************
                //
                // Customize the button panel.
                //
                EditButtonPanel bp = getButtonPanel();
                // Buttons with ids 1, 2 and 8 are passed to setButtonPanel as the dialog's button
                // set.
                Array buttons = new Array();

                buttons.add( new Integer( 1 ) );
                buttons.add( new Integer( 2 ) );
                buttons.add( new Integer( 8 ) );

                bp.setButtonPanel( buttons );

                // the PanelHandler needs to be completed with the dialog
                _handler.completePanelInitialization( this, forNew );

                // ********************************************************************************

                Dimension d = dialog.getToolkit().getScreenSize();
                // The screen size is kept for centering, and the dialog sits at -1000,-1000 while
                // it is built, until setSuitableLocation places it.
                dialog.setLocation( -1000, -1000 );

                setTitle( _bundle.getString("KFWwfsc009") );

                setResizable( true );
                layoutClientPane();
                dialog.setModal( true );


                // The parent is busy while the pool loads and is cleared in finally, so an
                // exception from loading still clears it before leaving the constructor.
                UIFeedbackMgr.setForegroundBusy( parent, true, true, false );

                boolean initOK;
                try {
                  initOK = updateClientFromModel();
                }
                finally {
                  UIFeedbackMgr.setForegroundBusy( parent, false, true, false );
                }

                if( !initOK ) end();

                // Called only after setData, so the panel has its data when notified.
                _panel.afterDataLoaded();

                Point locationPoint;
                // Example: a component at screen (100, 200) with height 30 puts the dialog at
                // (100, 230), directly below it.
                if ( componentParent != null )
                {   Rectangle parentRect = componentParent.getBounds();
                    int parentWidth      = parentRect.width;
                    int parentHeight     = parentRect.height;

                    // Place the dialog just below the component.
                    locationPoint = new Point( componentParent.getLocationOnScreen() );
                    locationPoint.y += parentHeight;

                }
                else
                {   Dimension dialogSize = getWindow().getSize();
                    final double hor = 0.8;
                    final double ver = 0.8;
                    if (dialogSize.width > d.width * hor)
                        dialogSize.width = (int)(d.width * hor);
                    if (dialogSize.height > d.height * ver)
                        dialogSize.height = (int)(d.height * ver);

                    getWindow().setSize(dialogSize);

                    locationPoint = new Point((d.width - dialogSize.width) / 2, (d.height - dialogSize.height) / 2);
                }
                setSuitableLocation(locationPoint, null );

                function.exit();
            }
            else
            {
                throw new InstantiationException( "Class handler not found" );
            }
        }
        else
        {
            throw new InstantiationException( "Null pool passed to dialogue constructor" );
        }
    }

    @Override
    protected Component getInitialFocusComponent()
    {
        // Focus goes to whatever component the handler chooses.
        return _handler.getInitialFocusComponent();
    }

    /**
     * Create the content pane for the editor.
     */
    private void layoutClientPane()
    {
        Function function = null;
        function = unit.entry( entryOf.Public, "layoutClientPane" );

        // The panel is added only when the resource loaded.
        if( _panel != null )
        {
            getClientPane().add( _panel, "Center" );
        }

        function.exit();
    }

    /**
     * Launch help for the Workflow Editor Action dialog.
     *
     * @param obj Event with which this help call is associated; not used here.
     */
    @Override
    public void editHelp( EditEvent obj )
    {
        // member function variables
        Function function = null;

        function = unit.entry( entryOf.Public, "editHelp(EditEvent)" );

        // launch the help topic for the workflow editor
        HelpManager.loadTopic("kfw.dialog.workfloweditoraction", null);

        function.exit();
    }

    /**
     * Update the contents of the client to reflect the model contents.
     */
    public boolean  updateClientFromModel() throws Exception
    {
        Function function = unit.entry( entryOf.Public, "updateClientFromModel" );


        // Pushes the pool into the panel; the method returns true unless setData throws.
        _panel.setData( _pool );

        return function.exitFunction( true );
    }

    /**
     * Update the model and store its contents
     */
    public void updateModelFromClient()
    {
        Function function = unit.entry( entryOf.Public, "updateModelFromClient" );

        // The returned value is not kept; an IllegalStateException from here makes editOK beep and
        // keep the dialog open.
        _panel.getData();

        function.exit();
    }

    /**
     * Clean up before dialog closes.
     */
    @Override
    public void cleanup()
    {
        Function function = unit.entry( entryOf.Public, "cleanup()" );

        // Order: base cleanup, hide, close, then release the pool and handler; the handler is
        // cleaned before its reference is dropped.
        super.cleanup();
        setVisible(false);

        close();

        // Cleanup the variables
        _pool     = null;
        _handler.cleanup();
        _handler  = null;

        function.exit();
    }

    /**
     *  Perform additional actions when dialog closes.
     */
    public void exit()
    {
    }

    /**
     * Return whether or not the 'OK' button was pressed.
     */
    public boolean okPressed()
    {
        return(_okPressed);
    }

    public void repack()
    {
        getWindow().pack();

        Dimension cs  = getWindow().getSize();
        // Each dimension is raised to its minimum independently and a larger packed size is kept.
        int       dlgWidth  = (cs.width  < DLG_MIN_WIDTH ?  DLG_MIN_WIDTH : cs.width);
        int       dlgHeight = (cs.height < DLG_MIN_HEIGHT ? DLG_MIN_HEIGHT : cs.height);

        cs = new Dimension( dlgWidth, dlgHeight );

        getWindow().setSize( cs );

        // Revalidates and repaints after the resize so the layout matches the new size.
        dialog.invalidate();
        dialog.validate();
        dialog.repaint();
    }

    /**
     * .-------------------------------
     * | ActionListener - OK detection
     * '-------------------------------
     */
    public void actionPerformed( ActionEvent e )
    {
        // Commands are compared by reference, so only the handler's own constant string instances
        // match and other commands are ignored.
        if( e.getActionCommand() == WorkflowEditorActionPanelHandler.OKPRESSED )
        {
            editOK();
        }
        else if( e.getActionCommand() == WorkflowEditorActionPanelHandler.CANCELPRESSED )
        {
            editCancel();
        }
    }

    /**
     * Allow the edits to be committed locally and then synchronized
     * through the server.
     */
    public void editOK()
    {
        // member function variables
        Function function = null;

        function = unit.entry( entryOf.Public, "editOK()" );

        // An IllegalStateException beeps and returns without end(), leaving the dialog open and
        // _okPressed unchanged; other exceptions are only traced, and the dialog then still ends.
        try
        {
            updateModelFromClient();
            _okPressed = true;
        }
        catch ( IllegalStateException ise )
        {
            Toolkit.getDefaultToolkit().beep();
            function.exit();
            return;
        }
        catch( Exception ex )
        {
            if( function.isTracing( classOf.Error ) )
            {   function.print( "Exception updating data pool: " + ex );
            }
        }

        end();

        function.exit();
    }

    /**
     * Discards any work that was done.
     */
    public void editCancel()
    {
        // member function variables
        Function function = null;

        function = unit.entry( entryOf.Public, "editCancel()" );

        // Ends the dialog without copying panel data back, leaving _okPressed unchanged.
        end();

        function.exit();
    }
}
