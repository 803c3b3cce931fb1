package candle.fw.pres.adapters;

import candle.fw.pres.FrameMgr;
import candle.fw.pres.MenuBarAdapter;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.Workplace;
import candle.fw.pres.Workspace;
import candle.fw.util.AppContextBindable;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Encapsulates information about a CNP Application frame or Browser panel.
 *
 * This adapter enables viewing of a CNP Application frame in the desktop workplace or
 * a Browser panel in a web workplace.
 */
public class FrameAdapter extends WindowAdapter implements AppContextBindable, PropertyChangeListener
{
    /**
     * Gives each frame a sequence number and binds itself to the app context. On a desktop client
     * it builds a JFrame; otherwise it uses the applet's content pane. It then registers with
     * FrameMgr and listens for focus changes.
     */
    public FrameAdapter(CNPAppContext appContext)
    {
        Function function = unit.entry(entryOf.Public, "FrameAdapter(CNPAppContext)");

        // The counter is static and not synchronized, so IDs are unique only when frames are built
        // on one thread. The first frame gets 1.
        frameAdapterID = ++frameAdapterCounter;
        appContext.bindObject(this);
        
        if ( function.isTracing(classOf.Detail) )
        {
            function.print("Constructing Adapter " + adapterID + " (FrameAdapter " + frameAdapterID + ")");
            function.print("Using CMWApplet " + appContext.getAppletID());
        }

        
        JPanel clientPanel = new JPanel(new BorderLayout());
        glassPane = new GlassPane();
        JPanel content = null;
        
        // If displaying in standalone mode, create a JFrame to act as top-level
        if ( CNPGlobalAppContext.isDesktopClient() )
        {
            frame = (JFrame)createComponent();
            // Closing the window does nothing by itself. Closing is left to the application.
            frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);   // CNP will deal with it
            content = (JPanel)frame.getContentPane();
            setWindow(frame);
            frame.setGlassPane(glassPane);
        }
        else
        {
            // Create the content pane for the applet
            content = new InvalidateRootPanel(new BorderLayout());

            JApplet applet = (JApplet) appContext.getApplet();
            // The applet's content pane is replaced by this frame's content pane, including for
            // the first frame created.
            applet.setContentPane( content );
            setWindow(applet);
            applet.setGlassPane(glassPane);
        }
        
        // The client panel fills the centre. The toolbar can later take BorderLayout.NORTH of the
        // same content pane.
        content.add(clientPanel, BorderLayout.CENTER);
        createStatusBar();
        
        setContentPane(content);
        setClientPane(clientPanel);

        FrameMgr.addFrame(this);

        initialize();
        
        // Listen for permanent focus owner changes to update the client focus property of the affected adapters
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("permanentFocusOwner", this);
        
        function.exit();
    }

    /** Sets the validateRoot value (if the ContentPane exists and is an InvalidateRootPanel)
     * The default for InvalidateRootPanel is validateRoot = true
     * @param shouldBeValidateRoot Indicates if this should be a validate root
    */
    public void setValidateRoot(boolean shouldBeValidateRoot) 
    { 
        Function function = unit.entry(entryOf.Public, "setValidateRoot()");
        
        // Does nothing when there is no content pane or when it is not an InvalidateRootPanel.
        // Only that panel type lets validate-root be switched.
        if ( contentPane == null ) 
        {
            if ( function.isTracing(classOf.Detail) )
                function.print("WindowAdapter " + adapterID + " ContentPane not defined. Skipping");
        }
        else if ( ! (contentPane instanceof InvalidateRootPanel) )
        {
            /* Do nothing for a non-InvalidateRootPanel panel */
            if ( function.isTracing(classOf.Detail) )
                function.print("WindowAdapter " + adapterID + " ContentPane wrong type: " + contentPane.getClass().getName());
        }
        else
        {
            if ( function.isTracing(classOf.Detail) )
            	if (shouldBeValidateRoot)
                    function.print("Setting RootContentPane to be ValidateRoot");
            	else
                    function.print("Setting RootContentPane to not be ValidateRoot");
            ((InvalidateRootPanel)contentPane).setValidateRoot(shouldBeValidateRoot);
        }
        
        function.exit(); 
    }

    /** Returns the validateRoot value of the ContentPane
     * The default for InvalidateRootPanel is validateRoot = true
     * @return the Validate Root status
    */
    public boolean isValidateRoot() 
    { 
        Function function = unit.entry(entryOf.Public, "isValidateRoot()");
        
        if ( function.isTracing(classOf.Detail) )
        	if ( contentPane.isValidateRoot() )
                function.print("RootContentPane is ValidateRoot");
                else
                    function.print("RootContentPane is not ValidateRoot");
        
        return function.exitFunction(contentPane.isValidateRoot());  
    }

    /**
     * Called when the permanent focus owner changes. Updates the client-has-focus property
     * of the adapters of the components losing and gaining the focus.
     */
    public void propertyChange(PropertyChangeEvent evt) 
    {
        // The old and new values may be null when focus leaves or enters the application. The
        // workspace lookup must cope with null.
        String prop = evt.getPropertyName(); // we will get permanentFocusOwner for all focus changes
        Component c = (Component)evt.getOldValue();
        Component nc = (Component)evt.getNewValue();

        try
        {
            Workspace workspace = getWorkspace();

            // lookup the adapters for the old and new comp
            PresentationAdapter na = workspace.getAdapter(nc);
            PresentationAdapter oa = workspace.getAdapter(c);
            
            // The "-4301" client-focus flag is written only when focus moves between different
            // adapters. Moves inside one adapter leave it as it is.
            if ( oa != na )
            {   
                if ( oa != null )
                    oa.putProperty("-4301", false);
                if ( na != null )
                    na.putProperty("-4301", true);
            }
        }
        catch ( Exception e )
        {
            // exceptions during focus changes are ignored
        }
    }
    
    /**
     * Assigns a title to the frame.
     * @param title The frame's title
     */
    public void setTitle(String title)
    {
        // frame exists only on desktop clients. In a browser, title, icon and resizable settings
        // are ignored.
        if ( CNPGlobalAppContext.isDesktopClient() )
            frame.setTitle(title);
    }

    /**
     * Assigns an icon to the frame.
     * @param image The frame's icon
     */
    public void setImage(Image image)
    {
        if ( CNPGlobalAppContext.isDesktopClient() ) {
            // Flushes the previous icon image before replacing it, which frees its cached pixel
            // data.
            if ( frame.getIconImage() != null )
                frame.getIconImage().flush();
            frame.setIconImage(image);
        }
    }

    /**
     * Specifies if the frame is resizable.
     * @param resizable True is the frame is resizeable, else false
     */
    public void setResizable(boolean resizable)
    {
        if ( CNPGlobalAppContext.isDesktopClient() )
            frame.setResizable(resizable);
    }

    /**
     * Sets or changes the MenuBar for the frame in the content pane or browser root pane
     *
     * The MenuBar must have already been defined.
     */    
    public void setMenuBar()
    {
        Function function = unit.entry(entryOf.Public, "setMenuBar()");

        if ( menuBarAdapter == null )
        {
            if ( function.isTracing(classOf.Error) )
                function.print("MenuBarAdapter is null for FrameAdapter " + adapterID);
        }
        else        
            setMenuBar(menuBarAdapter, true);
        
        function.exit();
    }
    
    /**
     * @param menuBarAdapter The MenuBar adapter to assign to the window frame or Applet
     * @param bUpdateBrowserRootPane Indicates if this method should set the Provided menu on the Browser root pane or not.
     */
    public void setMenuBar(MenuBarAdapter menuBarAdapter, boolean bUpdateBrowserRootPane)
    {
        Function function = unit.entry(entryOf.Public, "setMenuBar()");
        
        if ( menuBarAdapter == null )
        {
            if ( function.isTracing(classOf.Error) )
                function.print("Input MenuBarAdapter is null. Generating exception");
            // A null adapter throws at once, before the stored menuBarAdapter is changed.
            throw new NullPointerException();
        }

        // Save reference to menuBarAdapter
        this.menuBarAdapter = menuBarAdapter;

        // On the desktop the menu goes on the JFrame. In a browser it goes on the applet's root
        // pane, and only when bUpdateBrowserRootPane is true.
        if ( CNPGlobalAppContext.isDesktopClient() )
            frame.setJMenuBar((JMenuBar) menuBarAdapter.getComponent());
        else
        {
            if (bUpdateBrowserRootPane)
            {
                if (appContext != null)
                {
                    JApplet applet = (JApplet)appContext.getApplet();
                
                    if ( applet == null )
                    {
                        if ( function.isTracing(classOf.Detail) )
                           function.print("CNPAppContext not bound to CNP Applet. MenuBar not set");
                    }
                    else
                    {
                        if ( menuBarAdapter == null )
                        {
                            // Should never get here since we already check menuBarAdapter for null
                            if ( function.isTracing(classOf.Error) )
                                function.print("Menu not defined. MenuBar not set");
                        }
                        else
                        {
                            JMenuBar jmenu = (JMenuBar)menuBarAdapter.getComponent();
                            if ( jmenu == null )
                            {
                                if ( function.isTracing(classOf.Error) )
                                    function.print("Menu Component not defined. MenuBar not set");
                            }
                            else
                                applet.getRootPane().setJMenuBar(jmenu);
                        }
                    }
                }
                else
                {
                    if ( function.isTracing(classOf.Error) )
                        function.print("CNPAppContext is null. Cannot set WindowAdapter menu in Browser root pane");
                }
            }
            else
            {
                if ( function.isTracing(classOf.Detail) )
                    function.print("bUpdateBrowserRootPane false. Menu not displayed");
            }
        }
        
        function.exit();
    }
    
    public final MenuBarAdapter getMenuBar()
    {
        Function function = unit.entry(entryOf.Public, "getMenuBar");
        
        if ( menuBarAdapter == null && function.isTracing(classOf.Error) )
        {
            function.print("MenuBarAdapter is null.");
        }
        
        return (MenuBarAdapter)function.exitFunction(menuBarAdapter);
    }

    /**
     * Sets or changes the ToolBar for the window adapter.
     */    
    public void setToolBar(ToolBarAdapter adapter, boolean showToolBar)
    {
        Function function = unit.entry(entryOf.Public, "setToolBar(ToolBarAdapter)");
        
        if ( adapter == null )
        {
            throw new NullPointerException();
        }
        
        // Save reference to toolbar adapter
        this.toolBarAdapter = adapter;

        // Add toolbar to the content pane if desired
        if ( showToolBar )
        {
            Workplace workplace = Workplace.getWorkplace();
            // A true showToolBar only asks for the toolbar. It is shown only when the workplace
            // "-19000" setting allows it, and that setting defaults to true.
            boolean viewToolbars = ((Boolean)(workplace.getProperty("-19000",  Boolean.TRUE))).booleanValue();
            setToolBar(viewToolbars);
        }
        
        function.exit(); 
    }

    /**
     * Toggle the toolbar per boolean
     * @param showToolBar Indicates if the toolbar should be displayed or not
     */
    private void setToolBar(boolean showToolBar)
    {
        Function function = unit.entry(entryOf.Public, "setToolBar(boolean)");
        
        // Adds the toolbar to NORTH or removes it. The pane is then invalidated, validated and
        // repainted, so the layout changes right away.
        if ( showToolBar )
            contentPane.add((Component)toolBarAdapter.getLayoutComponent(), BorderLayout.NORTH);
        else
            contentPane.remove((Component)toolBarAdapter.getLayoutComponent());

        contentPane.invalidate();
        contentPane.validate();
        contentPane.repaint();
        
        function.exit();
    }
    
    /**
     * Displays or hides the ToolBar for the window adapter. Call is ignored if no toolbar
     * has been set.
     */    
    public void showToolBar(boolean showToolBar)
    {
        Function function = unit.entry(entryOf.Public, "showToolBar()");
        // Without a toolbar adapter, setToolBar(boolean) would throw, so the call is skipped.
        if ( toolBarAdapter != null )
        {
            setToolBar(showToolBar);
        }
        function.exit();
    }

    public final ToolBarAdapter getToolBar()
    {
        return toolBarAdapter;
    }

    public final GlassPane getGlassPane()
    {
        return glassPane;
    }

    /*
     * Cleans up references to other adapters.
     */
    public void cleanup()
    {
        Function function = unit.entry(entryOf.Public, "cleanup()");
        
        // Runs the superclass cleanup first, then leaves FrameMgr and ends the menu and toolbar
        // adapters. After this, frame-based methods throw because frame is null.
        super.cleanup();

        KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener("permanentFocusOwner", this);

        FrameMgr.removeFrame(this);

        if ( menuBarAdapter != null )
        {
            menuBarAdapter.end();
            menuBarAdapter = null;
        }
        
        if ( toolBarAdapter != null )
        {
            toolBarAdapter.end();
            toolBarAdapter = null;
        }

        frame = null;
        
        function.exit();
    }

    public Rectangle getCascadeFramePosition()
    {
        Function function = unit.entry(entryOf.Public, "getCascadeFramePosition()");

        Rectangle rect = null;
        
        // Uses frame, so this works only on desktop clients. The offset is the top inset, and it
        // is 0 in a browser.
        Insets insets = frame.getInsets();
        int top = 0;

        if ( CNPGlobalAppContext.isDesktopClient() ) {
            top = insets.top;
        }

        int left = 0;
        
        Rectangle frameBounds = frame.getBounds();

	    // get the screen resolution.
	    Dimension sSize = frame.getToolkit().getScreenSize();
	    
        // Moves the frame right and down by the top inset. An edge that would go off screen snaps
        // to 0. Example: x=100, inset 25, width 800, screen 1024 gives 125; x=300 gives 0, because
        // 325+800 exceeds 1024.
        left = frameBounds.x + top;    // Offset by the frame's top inset
        if (left + frameBounds.width > sSize.width)
            left = 0;
        
        int offset = top;

        // Despite its name, right holds the y coordinate.
        int right = frameBounds.y + offset;  // Offset by the frame's top inset
        if (right + frameBounds.height > sSize.height)
            right = 0;

        rect = new Rectangle(left, right, frameBounds.width, frameBounds.height);

        return (Rectangle)function.exitFunction(rect);
    }

    /**
     * Places this frame at a cascade offset from the given frame. A null adapter leaves the frame
     * where it is.
     */
    public void setCascadeFramePosition(FrameAdapter adapter)
    {
        Function function = unit.entry(entryOf.Public, "setCascadeFramePosition(FrameAdapter)");

        if ( adapter != null )
        {
            Rectangle rect = adapter.getCascadeFramePosition();
            frame.setBounds(rect.x, rect.y, rect.width, rect.height);
        }
        
        function.exit();
    }
    
    protected java.awt.Component createComponent()
    {
        return new JFrame();
    }

    /**
     * Content pane used in the browser whose validate-root status can be switched. It starts as
     * true, so revalidation stops at this panel.
     */
    class InvalidateRootPanel extends JPanel
    {
        public InvalidateRootPanel(LayoutManager l) { super(l); 
          Function function = unit2.entry(entryOf.Public, "InvalidateRootPanel()");
          function.exit(); }
        public boolean isValidateRoot() 
        { 
            Function function = unit2.entry(entryOf.Public, "isValidateRoot()");
        
            if ( function.isTracing(classOf.Detail) )
            {
                if (this.validateRoot)
                    function.print("RootContentPane is ValidateRoot");
                else
                    function.print("RootContentPane is not ValidateRoot");
            }
            
            return function.exitFunction(validateRoot);  
        }
        /** Sets the validateRoot value
         * @param v Indicates if this should be a validate root
         */
        public void setValidateRoot(boolean v) 
        { 
            Function function = unit2.entry(entryOf.Public, "setValidateRoot()");
        
            if ( function.isTracing(classOf.Detail) )
            {
                if (v)
                    function.print("Setting this ContentPane to be ValidateRoot");
                else
                    function.print("Setting this ContentPane to not be ValidateRoot");
            }
        
            validateRoot = v; 
            
            function.exit(); 
        }
        private boolean validateRoot = true;  
    }

    public boolean isSameContentPane(Container container)
    {
        Function function = unit.entry(entryOf.Public, "isSameContentPane()");
        
    	boolean b = false;
    	
        if ( container == contentPane )
        {
            b = true;            
            if ( function.isTracing(classOf.Detail) )
                function.print("FrameAdapter " + adapterID + " ContentPane same as input ContentPane");
        }
        else
        {
            b = false;
            if ( function.isTracing(classOf.Detail) )
                function.print("FrameAdapter " + adapterID + " ContentPane not same as input ContentPane");
        } 
        return function.exitFunction(b);
    }
    
    public boolean bindAppContext(CNPAppContext appContext)
    {
        Function function = unit.entry(entryOf.Public, "bindAppContext()");
                
        super.bindAppContext(appContext);

        if ( function.isTracing(classOf.Detail) )
            function.print("FrameAdapter " + adapterID + " bound to CNP Applet: " + this.appContext.getAppletID());

        return function.exitFunction(true);
    
    }
    
    /*
     * @param appContext The parent applet for this WindowAdapter
     * @return True is success, else fail
     */
    public boolean detachAppContext(CNPAppContext appContext)
    {
        Function function = unit.entry(entryOf.Public, "detachAppContext()");
        
        boolean b = false;

        // The applet ID is read before detaching. this.appContext must not be null here, or this
        // line throws.
        int appContextID = this.appContext.getAppletID();
        b = super.detachAppContext(appContext);
            
        if ( function.isTracing(classOf.Detail) )
        {
            if ( b )
                function.print("FrameAdapter " + adapterID + " detached from CNP Applet: " + appContextID);
            else
                function.print("FrameAdapter " + adapterID + " not detached from CNP Applet: " + appContextID);
        }

        return function.exitFunction(b);
    }
    
    /*
     *  Called when switching workplaces and rebinding to new underlying CNP Applet
     *  @param appContext Reference to new underlying CNP Applet
     *  @return True if update succeeded
     */
    public boolean updateAppContext(CNPAppContext appContext)
    {
        Function function = unit.entry(entryOf.Public, "updateAppContext()");

        super.updateAppContext(appContext);

        MenuBarAdapter mbAdapter = getMenuBar();

        if (mbAdapter == null)
        {
            if ( function.isTracing(classOf.Detail) )
            {
                function.print("FrameAdapter " + adapterID + " MenuBar is null");
            }
        }
        else
        {
            // Rewrites the menu bar so it appears on the new applet's root pane after the context
            // switch.
            setMenuBar(mbAdapter, true);  // force it to write to the new applet
        }

        if ( function.isTracing(classOf.Detail) )
        {
            function.print("FrameAdapter " + adapterID + " updated to CNP Applet " + appContext.getAppletID());
        }

        return function.exitFunction(true);
    }

    public CNPAppContext getAppContext()
    {
        Function function = unit.entry(entryOf.Public, "getAppContext()");

        if ( function.isTracing(classOf.Detail) )
        {
            if (appContext == null)
                function.print("FrameAdapter " + adapterID + " has null CNPAppContext");
            else
                function.print("Returning FrameAdapter " + adapterID + " CNPAppContext for CNP Applet: " + appContext.getAppletID());
        }
        
        return (CNPAppContext)function.exitFunction(appContext);
    }

    
    public int frameAdapterID;
    private JFrame frame;
    private MenuBarAdapter menuBarAdapter;
    private ToolBarAdapter toolBarAdapter;
    private GlassPane glassPane;
    private static int frameAdapterCounter = 0;
    static Unit unit = null;
    static Unit unit2 = null;

    static
    {
        unit = new Unit("FrameAdapter",
                         "candle.fw.pres.adapters",
                         "1.9.1.1");
        unit2 = new Unit("FrameAdapter.InvalidateRootPanel",
                         "candle.fw.pres.adapters",
                         "1.9.1.1");
    }
}
