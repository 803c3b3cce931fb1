package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.UserManager;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.ExpressionEditorDualTableAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.util.FailedOperationException;
import candle.fw.util.SituationFormula;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelHandler;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.FixMessageFormat;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JPanel;

//---------------------------------------------------------------------------

/**
 * Class which implements the Establish Baseline dialog functionality for applying
 * a Model Expression/Model Situation to an existing attribute by permitting the
 * user to establish a baseline on an existing attribute.  This dialog permits
 * the user to modify/maniplulate the baseline and correct the baseline
 * statistics.
 */

public class EstablishBaselineDialog extends DialogAdapter {
    /** 
     * resource bundle associated with this class 
     */
    protected static Bundle bundle = KfwBundle.getBundle();

    /** 
     * unit trace facility identifier 
     */
    protected static Unit unit =
        new Unit( "EstablishBaselineDialog", "candle.fw.pres.dialogs", "1.16" );

    /**
     * The copyright string constant
     */
    public static final String copyright = FW_Globals.IBMCopyright;

    /** 
     * optional panel handler which handles events from the dynamic panel 
     * @see CPanelHandler
     */
    protected EstablishBaselinePanelHandler handler = null;

    /** 
     * pool which contains data pertaining to Establish Baseline dialog input panel
     * @see PBasedPanelDataPool
     */
    protected PBasedPanelDataPool panelDataPool = new PBasedPanelDataPool();

    /** 
     * dynamic panel which is contained within the dialog 
     * @see CPanel
     */
    protected CPanel panel;

    /**
     * the PBased context within which the Establish Baseline is performed
     * @see PBased
     */
    protected PBased context = null;

    /** 
     * the chart attribute associated with the context for this type of operation 
     */
    protected Object source = null;

    /** 
     * the title associated with this operation 
     */
    protected String title = null;

    /** 
     * the value associated with this operation 
     */
    protected String value = null;

    /**
     * if a Model Situation exists for the source of this dialog for this operation
     */
    protected boolean existingSituation = false;

    /**
     * if this dialog is for a Model Expression operation
     */
    protected boolean isModelExpression = false;
    
    //
    // The Establish Baseline dialog action buttons.
    //
    
    /** 
     * recalculate button 
     * @see JButton
     */
    protected JButton recalculateButton =
        new JButton( bundle.getString( "KFWc2004" ) );
    
    /** 
     * apply as model situation button 
     * @see JButton
     */
    protected JButton createSituationButton =
        new JButton( bundle.getString( "KFWc2002" ) );
    
    /** 
     * edit model situation button 
     * @see JButton
     */
    protected JButton editSituationButton =
        new JButton( bundle.getString( "KFWc2069" ) );
    
    /** 
     * set values button 
     * @see JButton
     */
    protected JButton drawButton =
        new JButton( bundle.getString( "KFWc2012" ) );
    
    /** 
     * OK button 
     * @see JButton
     */
    protected JButton okButton =
        new JButton( bundle.getString( "OK_TEXT" ) );
    
    /** 
     * Reset button 
     * @see JButton
     */
    protected JButton resetButton =
        new JButton( bundle.getString( "RESET_TEXT" ) );
    
    //------------------------------------------------------------------------

    /**
     * Construct an EstablishBaselineDialog instance
     * with the specified owner and Model Situation context.
     * @param owner a parent window to be used as the owner window.
     * Should not be null
     * @param context the Model Situation context within which to
     * perform the Establish Baseline operation.  Should not be null
     * @param situation the Situation context within which to
     * perform the Establish Baseline operation
     * @exception NullPointerException If owner or model situation
     * context is null
     */
    public static EstablishBaselineDialog make(
            Container owner,
            PBased context,
            Object situation) {

        Function f = unit.entry( entryOf.Public, "make(Container,PBased,Object)" );

        if ( owner == null )
            throw new java.lang.NullPointerException(
                "owner frame can't be null" );  

        if ( context == null )
            throw new java.lang.NullPointerException(
                "Model Situation context can't be null" );  

        // exitFunction records the trace exit and returns its argument, so the cast gets back the
        // new dialog.
        return (EstablishBaselineDialog) f.exitFunction(
            new EstablishBaselineDialog(
                owner,
                bundle.getString( "KFWc2011" ),
                0,
                context,
                situation ) );
    
    } // make(Container,PBased,Object)

    //------------------------------------------------------------------------

    /**
     * Construct an EstablishBaselineDialog instance
     * with the specified owner and Model Expression context.
     * @param owner a parent window to be used as the owner window.
     * Should not be null
     * @param context the Model Expression context within which to
     * perform the Establish Baseline operation.  Should not be null
     * @param tableAdapter the Model Expression context within which to
     * perform the Establish Baseline operation
     * @exception NullPointerException If owner or model expression
     * context is null
     */
    public static EstablishBaselineDialog make(
            Container owner,
            PBased context,
            ExpressionEditorDualTableAdapter tableAdapter) {

        Function f = unit.entry( entryOf.Public, "make(Container,PBased,Object)" );

        if ( owner == null )
            throw new java.lang.NullPointerException(
                "owner frame can't be null" );  

        if ( context == null )
            throw new java.lang.NullPointerException(
                "Model Expression context can't be null" );  

        // NODELIST takes precedence. NODE is consulted only when no NODELIST property is present.
        String s = (String) context.getProperty( "NODELIST" );

        if ( s == null )
            s = (String) context.getProperty( "NODE" );

        String text = (String) context.getProperty( "SITUATION" );

        // The formatted title is used only when both the situation name and a node value are
        // present. If either is null, the fixed string is used instead.
        text =
            ( ( s != null ) && ( text != null ) ) ?
                FixMessageFormat.format(
                    bundle.getString( "KFWc2427" ),
                        new String[] { text, s } ) :
                bundle.getString( "KFWc2409" );

        // The title comes first here so that this call binds to the adapter constructor rather
        // than the (Container,String,...) one.
        return (EstablishBaselineDialog) f.exitFunction(
            new EstablishBaselineDialog(
                text,
                owner,
                0,
                context,
                tableAdapter ) );
    
    } // make(Container,PBased,ExpressionEditorDualTableAdapter)

    //------------------------------------------------------------------------

    /**
     * Construct an EstablishBaselineDialog instance
     * with the specified owner and title.
     * @param owner a parent window to be used as the owner window.
     * Should not be null
     * @param title the Dialog Box's title
     * @param behavior the dialog type
     * @param context the Model Situation context of the operation
     * @param situation the Situation context of the operation
     */
    protected EstablishBaselineDialog(
            Container owner,
            String title,
            int behavior,
            PBased context,
            Object situation) {

        this( owner, title, behavior, context, situation, null, null, true );

    } // EstablishBaselineDialog(Container,String,int,PBased,Object)

    //------------------------------------------------------------------------
    
    /**
     * Construct an EstablishBaselineDialog instance
     * with the specified owner and title.
     * @param title the Dialog Box's title
     * @param owner a parent window to be used as the owner window.
     * Should not be null
     * @param behavior the dialog type
     * @param context the Model Expression context of the operation
     * @param tableAdapter the Model Expression table adapter
     */
    protected EstablishBaselineDialog(
            String title,
            Container owner,
            int behavior,
            PBased context,
            ExpressionEditorDualTableAdapter tableAdapter) {

        this( owner, title, behavior, context, tableAdapter, null, null, true );

    } // EstablishBaselineDialog(String,Container,int,PBased,ExpressionEditorDualTableAdapter)

    //------------------------------------------------------------------------

    protected EstablishBaselineDialog(
            Container owner,
            String title,
            int behavior,
            Object source,
            Point point,
            boolean positionDialogBox ) {

        this( owner, title, behavior, null, source, null, point, positionDialogBox );

    } // EstablishBaselineDialog((Container,String,int,Object,Point,boolean)

    //------------------------------------------------------------------------

    /**
     * The default EstablishBaselineDialog constructor.
     * @param owner a parent window to be used as the owner window.
     * Should not be null
     * @param title the Dialog Box's title
     * @param behavior the dialog type
     * @param context the context of the operation
     * @param source the source of the operation
     * @param value the value associated with the operation
     * @param point the location at which to display this dialog, or null
     * to center it on the screen
     * @param positionDialogBox whether to show the attribute selection status
     */    
    protected EstablishBaselineDialog(
        Container owner,
        String title,
        int behavior,
        PBased context,
        Object source,
        String value,
        Point point,
        boolean positionDialogBox ) {

        // The second argument requests a modal dialog. The base class is fully built before any of
        // this class's fields are assigned.
        super( owner, true, behavior, positionDialogBox );

        Function f =
            unit.entry( entryOf.Public, "EstablishBaselineDialog(Container,String,int,PBased,Object,String,Point)" );

        this.context = context;

        this.source = source;

        this.value = value;

        this.title = title;

        // Both a SituationFormula and an expression table adapter count as an existing situation.
        // On the Model Expression path this is therefore always true.
        this.existingSituation =
            ( ( source instanceof SituationFormula ) ||
              ( source instanceof ExpressionEditorDualTableAdapter ) );
        
        // This flag drives both the button layout in init() and the help topic chosen in
        // editHelp().
        this.isModelExpression =
            ( source instanceof ExpressionEditorDualTableAdapter );
        
        setResizable( true );
        
        // A null title leaves whatever title the base class set.
        if ( title != null ) setTitle( title );

        // The attribute-selection status message is shown only when positionDialogBox is true. The
        // inner option and percent dialogs pass false.
        if ( positionDialogBox )
            setStatusFromMsgID( "SELECT_ATTRIBUTE_MSG" );
        
        // init() runs inside this constructor, so an overriding init() in a subclass runs before
        // that subclass's own field initializers and constructor body. It can rely only on the
        // fields assigned above (context, source, value, title and the two flags). This is why
        // those fields are assigned first.
        init();
                
        // add the panel to the dialog to create the user interface.
            
        JPanel panelPane = getClientPane();
        
        // The panel is created by init(), so it must be added after init() and before pack().
        // Otherwise pack() would size an empty client pane.
        if ( panelPane != null )
            panelPane.add( panel, BorderLayout.CENTER );
                                    
        // pack the dialog box in case of re-sizing

        getWindow().pack();

        // Position the dialog in the center of the screen

        if ( point != null )
            dialog.setLocation( point );

        else {
            // The dialog is packed before centring so that its size reflects the panel. For
            // example, a screen 1280 wide and a dialog 400 wide give x = (1280 - 400) / 2 = 440.
            Dimension frameSize =
                dialog.getToolkit().getScreenSize();
            // Integer division truncates, so an odd difference loses half a pixel. A dialog wider
            // than the screen gives a negative x.
            int x = ( frameSize.width -
                getWindow().getSize().width ) / 2;
            int y = ( frameSize.height -
                getWindow().getSize().height ) / 2;
            dialog.setLocation( x, y );
        }

        f.exit();

    } // EstablishBaselineDialog(Container,String,int,PBased,Object,String,Point)
    
    //------------------------------------------------------------------------
    
    protected void init() {
        
        Function f = unit.entry( entryOf.Private, "init()" );
    
        // create the array which will hold the button panel buttons.
            
        Array buttons = new Array();
        
        // add each button to the button panel array which is used to organize
        // the button placement on the built-in button panel.
        
        buttons.add( recalculateButton );
        recalculateButton.setMnemonic(
            bundle.getMnemonic( "KFWc2005" ) );
        // The recalculate button starts disabled. Nothing in this class enables it.
        recalculateButton.setEnabled( false );
        recalculateButton.setToolTipText( bundle.getString( "KFWc2412" ) );
        resetButton.setToolTipText( bundle.getString( "KFWc2410" ) );
        resetButton.setMnemonic(
            bundle.getMnemonic( "KFWc2411" ) );

        // The order of entries in this array is the order used to lay out the button panel. Plain
        // integers are mixed in with the JButtons and are passed through to setButtonPanel
        // unchanged.
        if ( this.isModelExpression ) {
            buttons.add( 1 );
            buttons.add( resetButton );
            buttons.add( 2 );
            buttons.add( 8 );
        }

        else {
            // Without the expression flag, the create and edit situation buttons are placed ahead
            // of Reset.
            buttons.add( createSituationButton );
            buttons.add( editSituationButton );
            buttons.add( resetButton );
            buttons.add( 2 );
            buttons.add( 8 );
            createSituationButton.setToolTipText( bundle.getString( "KFWc2413" ) );
            editSituationButton.setToolTipText( bundle.getString( "KFWc2414" ) );
            createSituationButton.setMnemonic(
                bundle.getMnemonic( "KFWc2003" ) );
            editSituationButton.setMnemonic(
                bundle.getMnemonic( "KFWc2070" ) );
        
            // Establish & Edit Model Situation are the 
            //operations which cause a model situation to be created.   A user
            //must be permitted to modify situations in order to
            //perform this operation.
            
            boolean permitted =
                UserManager.getCurrentUser().isPermitted(
                    "KFW/SITUATION/*/MODIFY" );
          
            // Create requires only the modify permission. Edit also requires an existing situation
            // source, so a user without the permission sees neither button.
            createSituationButton.setVisible( permitted );
            editSituationButton.setVisible( permitted && existingSituation );
        }
        
        // Install the button panel.
                                    
        getButtonPanel().setButtonPanel( buttons );
        
        // create the panel
        
        panel = bundle.getPanel(
            "panels/EstablishBaseline.ser", false );
            
        // A missing panel is the only failure path. In that case the error is traced and
        // FailedOperationException escapes the constructor.
        if ( panel != null ) {
            
            // get the panel handler for this panel.
            
            CPanelHandler classHandler = panel.getClassHandler();
            
            // set the panel handler if it exists.
        
            if ( classHandler instanceof EstablishBaselinePanelHandler ) {
                // The handler is set only when the panel's class handler has this exact type.
                // Otherwise handler stays null, no listeners are attached, and the inner option
                // dialogs, which read handler's chart lists, cannot be used.
                this.handler = (EstablishBaselinePanelHandler) classHandler;
            
                // Initialize the panel data pool with values.

                // set the owner dialog of the panel.

                panelDataPool.setInitialValue( "-17022", dialog );

                // The chart context.

                panelDataPool.setInitialValue(
                    "-1000",
                    context.getProperty( "-1000" ) );
            
                // The workspace of the context.

                panelDataPool.setInitialValue(
                    "WORKSPACE",
                    (Workspace) context.getProperty( "WORKSPACE" ) );

                // The context view label.

                panelDataPool.setInitialValue(
                    "-1032",
                    context.getProperty( "-1032" ) );

                // The attribute type.

                panelDataPool.setInitialValue(
                    "ATTRIBUTE_TYPE",
                    context.getProperty( "ATTRIBUTE_TYPE" ) );

                // The supplier of the data being processed, if applicable.

                String node = (String) context.getProperty( "NODE" );

                // Optional properties are copied into the pool only when they are non-null, so
                // absent keys never hold a null initial value.
                if ( node != null )
                    panelDataPool.setInitialValue( "NODE", node );

                // The list of suppliers of the data being processed, if applicable.

                String nodelist = (String) context.getProperty( "NODELIST" );

                if ( nodelist != null )
                    panelDataPool.setInitialValue( "NODELIST", nodelist );

                // The original time-series data.

                Sequence baseline =
                    (Sequence) context.getProperty( "-17007" );

                if ( baseline != null )
                    panelDataPool.setInitialValue( "-17007", baseline );

                // The label of the original time-series data.

                String baselineLabel =
                    (String) context.getProperty( "-17007a" );

                if ( baselineLabel != null ) 
                    panelDataPool.setInitialValue( "-17007a", baselineLabel );

                // The statistical data.

                if (source != null)
                  panelDataPool.setInitialValue( "-13029", source );

                // The data for each interval of the context view sequenced by time.

                Sequence intervalData =
                    (Sequence) context.getProperty( "-17045" );

                if ( intervalData != null )
                    panelDataPool.setInitialValue(
                        "-17045", intervalData );

                // The handler gets its owning dialog before receiving the populated pool. The pool
                // must be filled completely before setData hands it over.
                this.handler.setDialog( this );

                this.handler.setData( panelDataPool );

                // hook up the handler with the action buttons.

                this.recalculateButton.addActionListener( this.handler );
                // The create and edit buttons get the listener even when they were never added to
                // the button panel (the expression layout), which has no effect on display.
                this.createSituationButton.addActionListener( this.handler );
                this.editSituationButton.addActionListener( this.handler );

                // hook up listener with OK and Reset buttons.
                
                this.okButton.addActionListener( this.handler );
                // Reset is wired here, and OK is wired just above. The drawButton is wired only by
                // the percent dialog's init().
                this.resetButton.addActionListener( this.handler );
            }
    
            f.exit();
            
            // This return is taken whenever the panel loaded, including when no
            // EstablishBaselinePanelHandler was found, so the throw below is reached only for a
            // missing panel.
            return;
        }
        
        // The error text is printed only when error tracing is enabled. The exception is thrown
        // regardless.
        if ( f.isTracing( classOf.Error ) )
            f.print(
                "Error: Construction of " +
                "EstablishBaselineDialog has failed" );
            
        throw new FailedOperationException();
    
    } // init()
    
    //------------------------------------------------------------------------
    
    /**
     * @see DialogAdapter#getWindow()
     */
    public Window getWindow() {
    
        // This overrides the base method only to add trace entry and exit around it. The window
        // returned is the base class's.
        return (Window) unit.entry( entryOf.Public, "getWindow()" ).exitFunction(
            super.getWindow() );
    
    } // getWindow()        
    
    //------------------------------------------------------------------------
    
    /**
     * @see DialogAdapter#editOK(EditEvent)
     */
    public void editOK( EditEvent event  ) {

        // This dialog holds no input of its own.  The data is processed by the
        // panel handled by EstablishBaselinePanelHandler, so OK only closes
        // the dialog.

        EditEvent e = null;
        Function f = unit.entry( entryOf.Public, "editOK(EditEvent)" );
        
        // end() runs before close() here and in every other edit handler in this file.
        end();
        close();
        
        f.exit();

    } // editOK(EditEvent)
    
    //------------------------------------------------------------------------
    
    /**
     * @see DialogAdapter#editCancel(EditEvent)
     */
    public void editCancel( EditEvent event ) {

        // This dialog holds no input of its own.  The data is processed by the
        // panel handled by EstablishBaselinePanelHandler, so Cancel only closes
        // the dialog.

        EditEvent e = null;
        Function f = unit.entry( entryOf.Public, "editCancel(EditEvent)" );
        
        end();
        close();
        
        f.exit();

    } // editCancel(EditEvent)
    
    //------------------------------------------------------------------------
    
    /**
     * @see DialogAdapter#editHelp(EditEvent)
     */
    public void editHelp( EditEvent event  ) {

        // The dialog type is taken from isModelExpression, so a Model Expression dialog loads a
        // different help topic than Establish Baseline.
        EditEvent e = null;

        Function f = unit.entry( entryOf.Public, "editHelp(EditEvent)" );
           
        // show the help topic matching the dialog type.

        if ( isModelExpression )
            HelpManager.loadTopic( "kfw.dialog.modelexpression", null );

        else
            HelpManager.loadTopic( "kfw.dialog.establishbaseline", null );

        f.exit();
        
    } // editHelp(EditEvent)

    //------------------------------------------------------------------------

    /**
     * @see DialogAdapter#cleanup()
     */
    public void cleanup() {
    
        Object i = null;
        Function f = unit.entry( entryOf.Public, "cleanup()" );
        
        // The base class cleans up first. Listeners are then detached while the handler reference
        // is still held, and only afterwards is the reference dropped.
        super.cleanup();
        
        // Each button is null-checked because a second call to cleanup() finds them already
        // nulled. handler.cleanup() is reached only when a handler was set.
        if ( this.handler != null ) {
            if ( this.recalculateButton != null )
                this.recalculateButton.removeActionListener( this.handler );
            if ( this.createSituationButton != null )
                this.createSituationButton.removeActionListener( this.handler );
            if ( this.editSituationButton != null )
                this.editSituationButton.removeActionListener( this.handler );
            // The drawButton listener is attached only by the percent dialog's init(). Removing a
            // listener that was never added is harmless in Swing.
            if ( this.drawButton != null )
                this.drawButton.removeActionListener( this.handler );
            if ( this.okButton != null )
                this.okButton.removeActionListener( this.handler );
            if ( this.resetButton != null )
                this.resetButton.removeActionListener( this.handler );
            this.handler.cleanup();
        }
        
        // The references are dropped so that the dialog, handler, pool and panel no longer hold
        // one another after close.
        this.handler = null;
        
        this.recalculateButton = null;
        
        this.createSituationButton = null;
        
        this.editSituationButton = null;
        
        this.drawButton = null;
        
        this.okButton = null;
        
        this.resetButton = null;
        
        this.panelDataPool = null;
        
        this.panel = null;
        
        this.context = null;
        
        this.source = null;
        
        f.exit();
    
    } // cleanup()
    
    //------------------------------------------------------------------------

    class EstablishBaselineAttrOptsDialog extends EstablishBaselineDialog {

        /**
         * Initial visible in legend value
         */
        boolean visibleInLegend = false;

        /**
         * Initial show label value
         */
        boolean showLabel = false;

        /**
         * Initial fill pattern value
         */
        int fillPattern = 1;

        /**
         * Initial fill color value
         */
        String fillColor = EstablishBaselineHelper.DEFAULT_THRESHOLD_COLOR_STR;

        //--------------------------------------------------------------------

        /**
         * Construct EstablishBaselineAttrOptsDialog object
         * @param owner parent component
         * @param title the chart attribute/name
         * @param point the location at which to display this dialog
         */
        protected EstablishBaselineAttrOptsDialog(
                Container owner,
                String title,
                Point point ) {

            // Behaviour 3 is passed through, context is null, and the attribute name becomes
            // source. The overriding init() below never touches context, so the null is not
            // dereferenced during construction.
            super(
                owner,
                FixMessageFormat.format(
                    bundle.getString( "KFWc2042" ),
                        new String[] { title } ),
                3,
                title,
                point,
                false );

            // These fields are read after super() returns because init() already ran inside it. A
            // negative index means no threshold matches this name, and the defaults set above are
            // kept.
            int index = EstablishBaselineHelper.find(
                title, EstablishBaselineDialog.this.handler.chartThresholds );

            if ( index >= 0 ) {
                PBased threshold =
                    (PBased) EstablishBaselineDialog.this.handler.chartThresholds.at(
                        index );

                // get attribute specific visible in legend option

                this.visibleInLegend =
                    ( (Boolean) threshold.getProperty(
                        "-4629",
                        Boolean.valueOf( false ) ) ).booleanValue();

                // get attribute specific fill pattern option

                this.fillPattern =
                    ( (Integer) threshold.getProperty(
                        "-4637",
                        Integer.valueOf( 1 ) ) ).intValue();

                // get attribute specific fill color option

                this.fillColor =
                    ( (String) threshold.getProperty(
                        "-4638",
                        EstablishBaselineHelper.DEFAULT_THRESHOLD_COLOR_STR ) );
            }

            index = EstablishBaselineHelper.find(
                title, EstablishBaselineDialog.this.handler.chartMarkers );

            // Only the show-label option comes from the marker list. The other options come from
            // the threshold list.
            if ( index >= 0 ) {
                PBased marker =
                    (PBased) EstablishBaselineDialog.this.handler.chartMarkers.at(
                        index );

                // get attribute specific show label option

                this.showLabel =
                    ( (Boolean) marker.getProperty(
                        "-4657",
                        Boolean.valueOf( false ) ) ).booleanValue();

            }

        } // EstablishBaselineAttrOptsDialog(Container,String,Point)

        //--------------------------------------------------------------------

        /**
         * @see EstablishBaselineDialog#init()
         */
        protected void init() {

            PBased e = null;
            Function f = unit.entry( entryOf.Public, "init()" );

            // setup the panel to permit attribute options

            panel =
                bundle.getPanel(
                    "panels/EstablishBaselineAttributeOptions.ser", false );

            if ( panel != null ) {

                // get the panel handler for this panel.

                CPanelHandler classHandler =
                    panel.getClassHandler();

                // set the panel handler if it exists.

                if ( classHandler instanceof EstablishBaselineAttrOptsPanelHandler )
                    ( (EstablishBaselineAttrOptsPanelHandler) classHandler ).setActionCommand(
                        (String) source );

                // The panel handler receives the outer dialog's handler rather than a data pool,
                // so option changes are applied through that shared handler.
                classHandler.setData( EstablishBaselineDialog.this.handler );
            }

            f.exit();

        } // init()

        //--------------------------------------------------------------------

        /**
         * @see DialogAdapter#editCancel(EditEvent)
         */
        public void editCancel( EditEvent event ) {
    
            // Reset the components of the attribute options panel to their
            // initial values and notify the handler of each change.
    
            EditEvent e = null;
            Function f = unit.entry( entryOf.Public, "editCancel(EditEvent)" );
    
            if ( panel != null ) {
                CPanelHandler classHandler = panel.getClassHandler();
                
                if ( classHandler instanceof EstablishBaselineAttrOptsPanelHandler ) {
                    EstablishBaselineAttrOptsPanelHandler h =
                        (EstablishBaselineAttrOptsPanelHandler) classHandler;

                    // reset the components on the attribute options panel

                    StringBuffer buf = new StringBuffer();

                    // Only controls whose current state differs from the remembered initial value
                    // are reset and reported. Each report's action command is the attribute name
                    // plus a suffix; for a source of "Busy" it would be
                    // "Busy.VISIBLE_IN_LEGEND_ACTION".
                    if ( this.visibleInLegend != h.visibleInLegendCheckBox.isSelected() ) {
                        h.visibleInLegendCheckBox.setSelected( this.visibleInLegend );
                        // One buffer is reused for every command, so it is cleared before each one
                        // is built.
                        buf.delete( 0, buf.length() );
                        buf.append( source );
                        buf.append( ".VISIBLE_IN_LEGEND_ACTION" );
                        EstablishBaselineDialog.this.handler.actionPerformed(
                            new ActionEvent(
                                h.visibleInLegendCheckBox,
                                ActionEvent.ACTION_PERFORMED,
                                buf.toString() ) );
                    }

                    if ( this.showLabel != h.showLabelCheckBox.isSelected() ) { 
                        h.showLabelCheckBox.setSelected( this.showLabel ); 
                        buf.delete( 0, buf.length() );
                        buf.append( source );
                        buf.append( ".SHOW_LABEL_ACTION" );
                        EstablishBaselineDialog.this.handler.actionPerformed(
                            new ActionEvent(
                                h.showLabelCheckBox,
                                ActionEvent.ACTION_PERFORMED,
                                buf.toString() ) );
                    }

                    // The stored fill pattern is compared with, and restored as, a combo box
                    // index.
                    if ( this.fillPattern != h.patternComboBox.getSelectedIndex() ) {
                        h.patternComboBox.setSelectedIndex( this.fillPattern );
                        buf.delete( 0, buf.length() );
                        buf.append( source );
                        buf.append( ".FILL_PATTERN_ACTION" );
                        EstablishBaselineDialog.this.handler.actionPerformed(
                            new ActionEvent(
                                h.patternComboBox,
                                ActionEvent.ACTION_PERFORMED,
                                buf.toString() ) );
                    }

                    if ( this.fillColor != h.colorComboBox.getSelectedItem() ) {
                        h.colorComboBox.setSelectedItem( this.fillColor );
                        buf.delete( 0, buf.length() );
                        buf.append( source );
                        buf.append( ".FILL_COLOR_ACTION" );
                        EstablishBaselineDialog.this.handler.actionPerformed(
                            new ActionEvent(
                                h.colorComboBox,
                                ActionEvent.ACTION_PERFORMED,
                                buf.toString() ) );
                    }
    
                }
            }
    
            end();
            close();
            
            f.exit();
    
        } // editCancel(EditEvent)
        
        //--------------------------------------------------------------------

    } // class EstablishBaselineAttrOptsDialog

    //------------------------------------------------------------------------

    class EstablishBaselineFuncOptsDialog extends EstablishBaselineDialog {

        /**
         * Initial visible in legend value
         */
        boolean visibleInLegend = false;

        /**
         * Initial show label value
         */
        boolean showLabel = false;

        /**
         * Initial line pattern value
         */
        int linePattern = 0;

        /**
         * Initial line width value
         */
        int lineWidth = EstablishBaselineHelper.DEFAULT_LINE_WIDTH;

        /**
         * Initial line color value
         */
        String lineColor = EstablishBaselineHelper.DEFAULT_THRESHOLD_COLOR_STR;

        //--------------------------------------------------------------------

        /**
         * Construct EstablishBaselineFuncOptsDialog object
         * @param owner parent component
         * @param title the chart attribute/name
         * @param point the location at which to display this dialog
         */
        protected EstablishBaselineFuncOptsDialog(
                Container owner,
                String title,
                Point point ) {

            super(
                owner,
                FixMessageFormat.format(
                    bundle.getString( "KFWc2042" ),
                        new String[] { title } ),
                3,
                title,
                point,
                false );

            // A negative index leaves every option at its field default, the same values a marker
            // without those properties would yield.
            int i = EstablishBaselineHelper.find(
                title, EstablishBaselineDialog.this.handler.chartMarkers );

            if ( i >= 0 ) {
                PBased marker = (PBased) EstablishBaselineDialog.this.handler.chartMarkers.at( i );

                // get function specific visible in legend option

                this.visibleInLegend =
                    ( (Boolean) marker.getProperty(
                        "-4647",
                        Boolean.valueOf( false ) ) ).booleanValue();

                // get chart attribute specific show label option

                this.showLabel =
                    ( (Boolean) marker.getProperty(
                        "-4657",
                        Boolean.valueOf( false ) ) ).booleanValue();

                // get function specific line pattern option

                this.linePattern =
                    ( (Integer) marker.getProperty(
                        "-4653",
                        Integer.valueOf( 0 ) ) ).intValue();

                // get function specific line width option

                this.lineWidth =
                    ( (Integer) marker.getProperty(
                        "-4654",
                        Integer.valueOf( EstablishBaselineHelper.DEFAULT_LINE_WIDTH ) ) ).intValue();

                // get function specific line color option

                this.lineColor =
                    ( (String) marker.getProperty(
                        "-4655",
                        EstablishBaselineHelper.DEFAULT_THRESHOLD_COLOR_STR ) );
            }

        } // EstablishBaselineFuncOptsDialog(Container,String,Point)

        //--------------------------------------------------------------------

        // @see EstablishBaselineDialog#init()
        protected void init() {

            PBased e = null;
            Function f = unit.entry( entryOf.Public, "init()" );

            // setup the panel to permit function options

            panel =
                bundle.getPanel(
                    "panels/EstablishBaselineFunctionOptions.ser", false );

            if ( panel != null ) {

                // get the panel handler for this panel.

                CPanelHandler classHandler = panel.getClassHandler();

                // set the panel handler if it exists.

                if ( classHandler instanceof EstablishBaselineFuncOptsPanelHandler )
                    ( (EstablishBaselineFuncOptsPanelHandler) classHandler ).setActionCommand(
                        (String) source );

                classHandler.setData( EstablishBaselineDialog.this.handler );
            }

            f.exit();

        } // init()

        //--------------------------------------------------------------------

        /**
         * @see DialogAdapter#editCancel(EditEvent)
         */
        public void editCancel( EditEvent event ) {
    
            // Reset the components of the function options panel to their
            // initial values and notify the handler of each change.
    
            EditEvent e = null;
            Function f = unit.entry( entryOf.Public, "editCancel(EditEvent)" );
    
            if ( panel != null ) {
                CPanelHandler classHandler = panel.getClassHandler();

                if ( classHandler instanceof EstablishBaselineFuncOptsPanelHandler ) {
                    EstablishBaselineFuncOptsPanelHandler h =
                        (EstablishBaselineFuncOptsPanelHandler) classHandler;

                    StringBuffer buf = new StringBuffer();

                    // reset the components on the function options panel

                    if ( this.visibleInLegend != h.visibleInLegendCheckBox.isSelected() ) {
                        h.visibleInLegendCheckBox.setSelected( this.visibleInLegend );
                        buf.delete( 0, buf.length() );
                        buf.append( source );
                        buf.append( ".VISIBLE_IN_LEGEND_ACTION" );
                        EstablishBaselineDialog.this.handler.actionPerformed(
                            new ActionEvent(
                                h.visibleInLegendCheckBox,
                                ActionEvent.ACTION_PERFORMED,
                                buf.toString() ) );
                    }

                    if ( this.showLabel != h.showLabelCheckBox.isSelected() ) { 
                        h.showLabelCheckBox.setSelected( this.showLabel ); 
                        buf.delete( 0, buf.length() );
                        buf.append( source );
                        buf.append( ".SHOW_LABEL_ACTION" );
                        EstablishBaselineDialog.this.handler.actionPerformed(
                            new ActionEvent(
                                h.showLabelCheckBox,
                                ActionEvent.ACTION_PERFORMED,
                                buf.toString() ) );
                    }

                    if ( this.linePattern != h.patternComboBox.getSelectedIndex() ) {
                        h.patternComboBox.setSelectedIndex( this.linePattern );
                        buf.delete( 0, buf.length() );
                        buf.append( source );
                        buf.append( ".LINE_PATTERN_ACTION" );
                        EstablishBaselineDialog.this.handler.actionPerformed(
                            new ActionEvent(
                                h.patternComboBox,
                                ActionEvent.ACTION_PERFORMED,
                                buf.toString() ) );
                    }

                    // The line width value is treated as a combo box index both in the comparison
                    // and in the restore.
                    if ( this.lineWidth != h.widthComboBox.getSelectedIndex() ) {
                        h.widthComboBox.setSelectedIndex( this.lineWidth );
                        buf.delete( 0, buf.length() );
                        buf.append( source );
                        buf.append( ".LINE_WIDTH_ACTION" );
                        EstablishBaselineDialog.this.handler.actionPerformed(
                            new ActionEvent(
                                h.widthComboBox,
                                ActionEvent.ACTION_PERFORMED,
                                buf.toString() ) );
                    }

                    if ( this.lineColor != h.colorComboBox.getSelectedItem() ) {
                        h.colorComboBox.setSelectedItem( this.lineColor );
                        buf.delete( 0, buf.length() );
                        buf.append( source );
                        buf.append( ".LINE_COLOR_ACTION" );
                        EstablishBaselineDialog.this.handler.actionPerformed(
                            new ActionEvent(
                                h.colorComboBox,
                                ActionEvent.ACTION_PERFORMED,
                                buf.toString() ) );
                    }
    
                }
            }
    
            end();
            close();
            
            f.exit();
    
        } // editCancel(EditEvent)
        
        //--------------------------------------------------------------------

    } // class EstablishBaselineFuncOptsDialog

    //------------------------------------------------------------------------

    class EstablishBaselinePercentDialog extends EstablishBaselineDialog {

        //--------------------------------------------------------------------

        /**
         * Construct EstablishBaselinePercentDialog object
         * @param owner parent component
         * @param title the percentage dialog title
         * @param source the percentage context
         * @param value the percent value
         * @param point the location at which to display this dialog
         */
        protected EstablishBaselinePercentDialog(
                Container owner,
                String title,
                String source,
                String value,
                Point point ) {

            // The percent dialog uses behaviour 0 and a null context. Its init() reads only value,
            // title and source, which are assigned before init() runs.
            super( owner, title, 0, null, source, value, point, false );

        } // EstablishBaselinePercentDialog(Container,String,String,String,Point)

        //--------------------------------------------------------------------

        /**
         * @see EstablishBaselineDialog#init()
         */
        protected void init() {

            Function f = unit.entry( entryOf.Public, "init()" );
        
            // create the array which will hold the button panel buttons.
            
            Array buttons = new Array();
        
            // add each button to the button panel array which is used to organize
            // the button placement on the built-in button panel.
        
            buttons.add( EstablishBaselineDialog.this.drawButton );

            // The draw button reports to the outer dialog's handler. The outer cleanup() removes
            // this listener.
            EstablishBaselineDialog.this.drawButton.removeActionListener( EstablishBaselineDialog.this.handler );
            EstablishBaselineDialog.this.drawButton.addActionListener( EstablishBaselineDialog.this.handler );

            // Only the draw button and the two integer entries make up this panel, so none of the
            // outer dialog's buttons appear.
            buttons.add( 1 );
            buttons.add( 2 );
        
            // Install the button panel.
                                    
            getButtonPanel().setButtonPanel( buttons );

            // setup the panel for percent adjustment

            panel =
                bundle.getPanel(
                    "panels/EstablishBaselinePercent.ser", false );

            // If the panel fails to load, nothing is put into the pool and no exception is thrown,
            // unlike the outer init().
            if ( panel != null ) {

                // set the initial percent value

                panelDataPool.setInitialValue(
                    "-15040",
                    EstablishBaselineHelper.valueOf( this.value ) );

                // get the percent operation value

                panelDataPool.setInitialValue(
                    "-17018",
                    ( this.title.indexOf( "+" ) >= 0 ) ? "+" : "-" );

                // get the panel handler for this panel.

                CPanelHandler classHandler = panel.getClassHandler();

                // set the panel handler if it exists.

                if ( classHandler instanceof EstablishBaselinePercentPanelHandler ) {
                    ( (EstablishBaselinePercentPanelHandler) classHandler ).setDrawButton(
                        EstablishBaselineDialog.this.drawButton );

                    // get the operation

                    ( (EstablishBaselinePercentPanelHandler) classHandler ).setActionCommand(
                        (String) source );

                    // provide the data pool to the panel handler

                    ( (EstablishBaselinePercentPanelHandler) classHandler ).setData(
                        panelDataPool );
                }
            }

            f.exit();

        } // init()

        //--------------------------------------------------------------------

        /**
         * @see DialogAdapter#editOK(EditEvent)
         */
        public void editOK( EditEvent event ) {

            // Store the result of the percent panel and redraw with it.

            EditEvent e = null;
            Function f = unit.entry( entryOf.Public, "editOK(EditEvent)" );
    
            // The OK path first commits the panel's result and then replays a draw-button action
            // on the outer handler, so the chart is redrawn with the committed value.
            CPanelHandler classHandler = panel.getClassHandler();

            if ( classHandler instanceof EstablishBaselinePercentPanelHandler ) {
                ( (EstablishBaselinePercentPanelHandler) classHandler ).setResult();
               
                EstablishBaselineDialog.this.handler.actionPerformed(
                    new ActionEvent(
                        EstablishBaselineDialog.this.drawButton,
                        ActionEvent.ACTION_PERFORMED,
                        EstablishBaselineDialog.this.drawButton.getActionCommand() ) );
            }
    
            end();
            close();
            
            f.exit();
    
        } // editOK(EditEvent)

        //--------------------------------------------------------------------

        /**
         * @see DialogAdapter#editCancel(EditEvent)
         */
        public void editCancel( EditEvent event ) {

            // Restore the initial percent value by notifying the handler.
    
            EditEvent e = null;
            Function f = unit.entry( entryOf.Public, "editCancel(EditEvent)" );
    
            // Cancel reports the original percent to the outer handler, so the chart returns to
            // its initial state. An initial value of 10 yields the command
            // "10.VALUE_PERCENT_CHANGE".
            Number percent =
                (Number) panelDataPool.getInitialValue(
                    "-15040" );

            // With no initial percent in the pool, Cancel closes the dialog without notifying the
            // handler.
            if ( percent != null ) {
                EstablishBaselineDialog.this.handler.actionPerformed(
                    new ActionEvent(
                        EstablishBaselineDialog.this.drawButton,
                        ActionEvent.ACTION_PERFORMED,
                        new StringBuffer()
                            .append( percent.toString() )
                            .append( ".VALUE_PERCENT_CHANGE" )
                            .toString() ) );
            }
    
            end();
            close();
            
            f.exit();
    
        } // editCancel(EditEvent)
        
        //--------------------------------------------------------------------

    } // class EstablishBaselinePercentDialog

    //------------------------------------------------------------------------

} // class EstablishBaselineDialog

//---------------------------------------------------------------------------
