/*
 * Wraps an AWT container, either a top-level Window or an Applet, for the presentation layer,
 * giving subclasses a content pane with an optional status bar on its south edge and a separate
 * client pane. initialize attaches window listeners: one lays out the adapter on open, one routes
 * closing through the workspace and app-context detach, and one runs cleanup once the window is
 * closed. The status bar shows plain text, bundle messages with an HTML flyover, or a progress
 * panel that takes the text label's slot until removed. Window position and size move between the
 * adapter's state and the component through DeviceMap world/device conversion. The nested
 * GlassPane draws a snapshot of a dragged component over the window.
 */
package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;
import candle.fw.pres.adapters.FrameAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwImageBundle;
import candle.fw.util.AppContextBindable;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPAppContextMgr;
import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.MultiLineToolTipJLabel;
import candle.kjr.swing.StatusBar;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.FixMessageFormat;
import candle.kjr.util.StringUtility;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Subclasses supply title, icon and resizability. setWindow must run before initialize, because
 * listener registration only happens when the container is already a Window at that moment.
 */
public abstract class WindowAdapter extends PresentationAdapter implements AppContextBindable
{   
    static Unit unit = new Unit ("WindowAdapter","candle.fw.pres","1.18.1.6");
    /**
     * Separate trace unit so entries from the anonymous window listener are traced under their own
     * name.
     */
    static Unit listenerUnit = new Unit ("WindowAdapter.java.awt.event.WindowAdapter","candle.fw.pres","1.18.1.6");

    private static ResourceBundle msgBundle = ResourceBundle.getBundle( "candle.fw.resources.KfwMessageBundle" );
    private static Bundle bundle = KfwBundle.getBundle();
    /**
     * Read once at class load; setStatus compares incoming text against it.
     */
    private static final String READY_TEXT = bundle.getString("Ready_TEXT");
    private static final int MAX_FLYOVER = 100;

    /**
     * Window-only operations (dispose, toFront, toBack, listener registration) test instanceof
     * first, so an Applet container silently skips them.
     */
    protected Container window;		// either a Frame or an Applet
    protected JPanel clientPane;
    protected JPanel contentPane;
	
    private StatusBar status;
	
    /**
     * Handle returned by StatusBar.addComponent for the text label; setProgressBar uses it to take
     * the label out before inserting the progress panel.
     */
    private Object statusHandle;
    private MultiLineToolTipJLabel statusText;

    /**
     * Status bar preferred size captured when the progress panel is first built, and reapplied
     * after every swap between label and panel.
     */
    private Dimension statusPrefSize = null;
    /**
     * Values of zero or less, including the initial -1, disable truncation of status text.
     */
    private int maxStatusLength = -1;

    private JProgressBar progressBar = null;
    private MultiLineToolTipJLabel progressText = null;
    private JPanel progressPanel = null;
    /**
     * Stays null until the first setProgressBar call; once set, later calls reuse the existing
     * panel, bar and label instead of building new ones.
     */
    private Object progressPanelHandle = null;
    private static URL progressURL = KfwImageBundle.class.getResource( "images/progress.gif" );
	
    /**
     * Kept in a field only so cleanup can remove this listener again.
     */
    private java.awt.event.WindowAdapter initialFocusListener = null;

    /**
     * Set by cleanup so the windowClosed listener does not run cleanup a second time.
     */
    private transient boolean cleanupPerformed;
	
    public WindowAdapter()
    {
	Function f = unit.entry(entryOf.Public,"WindowAdapter()");        
        f.exit();
    }

    public WindowAdapter(boolean addStatusBar)
    {
	Function f = unit.entry(entryOf.Public,"WindowAdapter(boolean)");        
	// The status bar is only created here; it is attached to a pane later, when setContentPane
	// calls showStatusBar.
	if (addStatusBar) createStatusBar();
    	f.exit();
    }

    /**
     * Registers the life-cycle listeners, then, for Window containers, a second listener that
     * hands initial focus to the subclass's chosen component when the window first opens.
     */
    protected void initialize() {
       registerComponentListeners();	
       
       if (window instanceof Window) {
          initialFocusListener = new java.awt.event.WindowAdapter() {
              public void windowOpened(WindowEvent e) { 
                  // Give initial control focus to component if component is defined.
                  Component comp = getInitialFocusComponent();
                  // The default getInitialFocusComponent returns null, so nothing is focused
                  // unless a subclass overrides it.
                  if (comp != null) comp.requestFocus();
              }
          };
          ((Window)window).addWindowListener(initialFocusListener);
       }
    }

    protected void setWindow(Container window)
    {
	Function f = unit.entry(entryOf.Public,"setWindow()");        
	// The branches below only build trace text for the four null/non-null combinations of old and
	// new container.
	if (f.isTracing(classOf.Detail)) {
	  if (this.window == null) { // no current window
	    if (window == null) // new window null too
	        f.print("WindowAdapter "+adapterID+": Current window component: null " 
		 +" New window component: null");  // both null
            else	// new window not null
 	        f.print("WindowAdapter "+adapterID+": Current window component: null " 
		 +" New window component: "+window.getClass().getName());  
            }
	  else	    // a current window exists
	    if (window == null) // new window is null
	        f.print("WindowAdapter "+adapterID+": Current window component: " 
		 +this.window.getClass().getName()+"  New window component: null"); 
            else	
	        f.print("WindowAdapter "+adapterID+": Current window component: " 
		 +this.window.getClass().getName()+"  New window component: " 
		 +window.getClass().getName()); 
	  }
        // Replaces the reference only; the previous container is neither disposed nor stripped of
        // the listeners attached to it.
        this.window=window;		// either a Frame or an Applet
	f.exit();
    }

    /**
     * Returns null when the container is unset or is an Applet rather than a Window.
     */
    protected Window getWindow()
    {
	Function f = unit.entry(entryOf.Public,"getWindow()");        
	Window w = null;
	if (window instanceof java.awt.Window) {
	    if (f.isTracing(classOf.Detail)) 
	    	f.print("Returning  "+window.getClass().getName()+" for WindowAdapter window"); 
	    w = (java.awt.Window)window;
	} else
	    if (f.isTracing(classOf.Detail)) f.print("Returning null for WindowAdapter window"); 
	return (Window) f.exitFunction(w);        
    }

    protected void setContentPane(JPanel contentPane)
    {
	Function f = unit.entry(entryOf.Public,"setContentPane()");          
	this.contentPane=contentPane;
	Workplace workplace = Workplace.getWorkplace();
	boolean showStatusBar = true;
	// Status bar visibility comes from workplace property "-19001", with Boolean.TRUE passed as
	// the fallback; with no workplace the bar is shown.
	if (workplace != null) showStatusBar = 
            ((Boolean) workplace.getProperty("-19001", Boolean.TRUE)).booleanValue();
	showStatusBar(showStatusBar);
	f.exit();
    }

    protected JPanel getContentPane()
    {
	Function f = unit.entry(entryOf.Public,"getContentPane()");          
        return (JPanel) f.exitFunction(contentPane);
    }

    /**
     * Adds the bar to BorderLayout.SOUTH or removes it, but only when both bar and pane exist; the
     * pane is revalidated and repainted whenever it exists so the change shows at once.
     */
    protected void showStatusBar(boolean show)
    {
	Function f = unit.entry(entryOf.Public,"showStatusBar()");          
	if ((status != null) && (contentPane != null)){
	if (show) {
	    contentPane.add(status,BorderLayout.SOUTH);
	}
	else {
	    contentPane.remove(status);
	}
	}
	if (contentPane != null) {
	contentPane.invalidate();
	contentPane.validate();
	contentPane.repaint();
	}
	f.exit();
    }

    protected void setClientPane(JPanel clientPane)
    {
	this.clientPane=clientPane;
    }

    public JPanel getClientPane()
    {
	return clientPane;
    }

    /**
     * Hook for subclasses; null means no component receives focus on open.
     */
    protected Component getInitialFocusComponent() {
          return null;
    }

    abstract public void setTitle(String title);

    abstract public void setImage(java.awt.Image image);

    abstract public void setResizable(boolean resizable);

    /**
     * Only a real Window is disposed and forgotten; an Applet container keeps its reference.
     * Disposing a displayed Window makes AWT deliver windowClosed, which triggers cleanup.
     */
    public void dispose()
    {
	Function f = unit.entry(entryOf.Public,"dispose()");        
	if (window == null) {
	   if (f.isTracing(classOf.Detail)) f.print("Window component of WindowAdapter "+adapterID+" is null"); 
           }
	else {
	   if (f.isTracing(classOf.Detail)) f.print("Window component of WindowAdapter "+adapterID+" is "+window.getClass().getName()); 
	   if (window instanceof java.awt.Window) {
	       ((Window)window).dispose();
	       window = null;
	   }
	}
        f.exit();
    }

    /**
     * Reports false when no container is set.
     */
    public boolean isVisible() 
    {
        if (window != null) {
            return (window.isVisible()); 
	   }
        return false; 

       }
    public void setVisible(boolean visible) 
    {
        if (window != null) {
	    window.setVisible(visible); 
        }
       }

    public void toFront() {
       if (window instanceof Window) ((Window)window).toFront();	
       }

    public void toBack() {
       if (window instanceof Window) ((Window)window).toBack();	
       }

    public void renderComponent() {
	  Function f = unit.entry(entryOf.Public,"renderComponent()");        
          // Validating before showing lets the layout be computed for the first display; the
          // container must already be set.
          window.validate();
          window.setVisible(true);
	  f.exit();
	  
    }
	
    /**
     * Returns the raw container; the nested tracing, active only in browser clients with an Applet
     * container, reports whether an app context is registered for that applet.
     */
    public Object getComponent()
    {
	Function f = unit.entry(entryOf.Public,"getComponent()");        
	if (f.isTracing(classOf.Detail)) {
	   if (window == null) {
	      f.print("WindowAdapter "+adapterID+" component is null"); 
              }
	   else {
	      f.print("WindowAdapter "+adapterID+" component is "+window.getClass().getName()); 

	      if (CNPGlobalAppContext.isBrowserClient() && (window instanceof Applet)) {
		 CNPAppContext appContext = null;
	     	 appContext = CNPAppContextMgr.findAppContext( (Applet)window );
		 if (appContext == null) {
	            f.print("CNPAppContext for CNP Applet "+((CMWApplet)window).getAppletID()+" not found"); 
		  } else
	            f.print("CNPAppContext for CNP Applet "+appContext.getAppletID()+" found. "+
			" CNP AppletID: "+((CMWApplet)window).getAppletID()); 
	       }
           }
	}
        return f.exitFunction(window);
    }

    /**
     * Callers add their children to the client pane; the tracing records whether it is the content
     * pane itself or a child of it.
     */
    public Object getContainerComponent()
    {
	Function f = unit.entry(entryOf.Public,"getContainerComponent()");        
	if (f.isTracing(classOf.Detail)) {
	   if (clientPane == contentPane)
	      f.print("ClientPane and ContentPane are the same"); 
	   else
	      f.print("ClientPane and ContentPane are different"); 
	   if (clientPane.getParent() == contentPane)
	      f.print("ClientPane is child of ContentPane"); 
	   else
	      f.print("ClientPane is not child of ContentPane"); 
        }
        return f.exitFunction(clientPane);
    }

  /**
	  Release the status bar, panes and listeners owned by this adapter.
  */
    public void cleanup()
    {
       Function f = unit.entry(entryOf.Public,"cleanup()");
       // Inherited cleanup runs first, then the status bar releases its parts and every
       // progress-bar reference is dropped, so a later setProgressBar would rebuild from scratch.
       super.cleanup();
       
       if (status != null) {
       	   status.cleanup();
	   statusHandle = null;
	   statusText = null;
	   statusPrefSize = null;
	   progressBar = null;
	   progressText  = null;
	   progressPanel = null;
	   progressPanelHandle = null;
	   contentPane.remove(status);
       }

       // Removing all children of both panes detaches any components subclasses placed there.
       if (clientPane != null) clientPane.removeAll();
       if (contentPane != null) contentPane.removeAll();
       
       // The life-cycle listener from registerComponentListeners removes itself in windowClosed;
       // only the focus listener needs removing here.
       if (window instanceof Window && initialFocusListener != null) {
          ((Window)window).removeWindowListener(initialFocusListener);
          initialFocusListener = null;
       }
       clientPane = null;
       contentPane = null;
       status = null;
       // Marks cleanup done so the windowClosed listener skips it.
       cleanupPerformed = true;
       f.exit();
    }
		
    /**
     * Only disposes; cleanup follows through the windowClosed event for Window containers.
     */
    public void close() {
        Function f = unit.entry(entryOf.Public,"close()");
        dispose();
	f.exit();
    }

  /**
	Sets the component location and size from the adapter's state.
  */
  public void updateComponentFromState()
  {
    Function f = unit.entry(entryOf.Public, "updateComponentFromState()");     
    MutablePBased prefs = getState();
    if (prefs != null) {
         Point p = (Point) prefs.getProperty("-3004");
	   Dimension d = (Dimension)prefs.getProperty("-3005");
	   if ((p == null) || (d == null))
 	      placeWindow();
	   else {
	      window.setLocation(DeviceMap.worldToDevice(p));
              window.setSize(DeviceMap.worldToDevice(d)); 
           }
		
      }
    else 
	placeWindow();
    f.exit();
  }

  /**
	Updates the adapter's state from present component location and size. 
  */
  public void updateStateFromComponent()
  {
    Function f = unit.entry(entryOf.Public, "updateStateFromComponent()");      
    MutablePBased prefs = getState();
    Point p = DeviceMap.deviceToWorld(window.getLocation());
    Dimension d = DeviceMap.deviceToWorld(window.getSize());
	prefs.putProperty("-3004", p);
    prefs.putProperty("-3005", d);
	f.exit();
  }

  /**
   * Attaches nothing when the container is an Applet or unset.
   */
  public void registerComponentListeners()
  {
	  Function f = unit.entry(entryOf.Public, "registerComponentListeners()");      
	  if (window instanceof java.awt.Window) {
	    ((java.awt.Window)window).addWindowListener(new java.awt.event.WindowAdapter() {
		public void windowOpened(java.awt.event.WindowEvent e) {
                                Function f = WindowAdapter.listenerUnit.entry(entryOf.Public,"windowOpened()");        
                                if (f.isTracing(classOf.Detail)) f.print("WindowOpened event received for WindowAdapter "+adapterID);
			        // Calls the inherited layout with true each time the window opens.
			        layout(true);
  	                        f.exit();
			 }

		public void windowClosing(java.awt.event.WindowEvent e) {
               Function f = WindowAdapter.listenerUnit.entry(entryOf.Public,"windowClosing()");        
                   if (f.isTracing(classOf.Detail)) {
                         f.print("WindowClosing event received for WindowAdapter "+adapterID);
                         f.print("WindowClosing event received for: "+e.getSource().getClass().getName());
                     }
               // Stays true unless the desktop detach below returns false, and gates both close
               // and end.
               boolean doCloseAll = true;
               // This conditional test prevents applets from continuing thru block of code
               // that will call end() at bottom of block.
               if (e.getSource() instanceof javax.swing.JFrame) {
                  Workspace workspace = getWorkspace();  
                   if(workspace != null)  {
                       // 2: close already processed by the workspace
                       if( workspace.handleSwitchWorkspace() != 2) {
                   	 	   // detach the window before closing
	                   	   if ( CNPGlobalAppContext.isDesktopClient() && (e.getSource() instanceof javax.swing.JFrame) ) {
	                   	   	   // check for parented window
	                   	   	   if ( ((Component)e.getSource()).getParent() == null ) {
		                      		   // Only top-level frames (no parent) in the desktop client
		                      		   // are detached; the detach result decides whether this
		                      		   // adapter closes and ends.
		                      		   doCloseAll = CNPClientMgr.detachCNPWindow(appContext);
	                   	   	   }
	                   	   }
	 	                  // close disposes the window; end is the inherited shutdown step and runs
	 	                  // only after close.
	 	                  if (doCloseAll) { close(); end(); }
					   }
                    }
               }
               f.exit();
            }
		public void windowClosed(java.awt.event.WindowEvent e) {
			    Function f = WindowAdapter.listenerUnit.entry(entryOf.Public,"windowClosed()");
                   if (f.isTracing(classOf.Detail)) f.print("WindowClosed event received for WindowAdapter "+adapterID);
                   // The listener removes itself so no further events reach an adapter that is
                   // being cleaned up.
                   e.getWindow().removeWindowListener(this);
		    if( !cleanupPerformed )cleanup();
                   f.exit();
                 }
	      });
         }
	f.exit();
  }
  /**
   * Returns the container itself if it is a Frame, otherwise its nearest Frame ancestor found
   * through SwingUtilities. It returns null for null input, when no ancestor exists, or when the
   * lookup throws.
   */
  public static java.awt.Frame getFrame(Container container)
   {
    Function f = unit.entry(entryOf.Public, "getFrame()");      
    Container cont = container; 
    if (cont == null) {
       if (f.isTracing(classOf.Detail)) f.print("Input container is null. Returning null");  
       }
    else {
       if (cont instanceof java.awt.Frame) {
          if (f.isTracing(classOf.Detail)) f.print("Input container is Frame. Returning input container");  
          }
       else {
	  try {
	      // Loads the same class that Frame.class would give.
	      Class cls = Class.forName("java.awt.Frame");
              cont = SwingUtilities.getAncestorOfClass(cls,container);
             if (f.isTracing(classOf.Detail)) {
                if (cont == null) f.print("Input container has no ancestor Frame. Returning null");  
                else f.print("Input container has ancestor Frame: "+cont.getClass().getName());  
                }
           }
	catch (Exception e) {
            if (f.isTracing(classOf.Error)) f.print("Exception in SwingUtilities.getAncestorOfClass");  
            cont = null;
           }
       }
      }
    return (java.awt.Frame)f.exitFunction((java.awt.Frame)cont);  
   }

  /**
   * Defaults of 25,25 and 950x950 are world units, converted to device pixels by DeviceMap.
   */
  protected void placeWindow()
  {
      window.setLocation(DeviceMap.worldToDevice(new Point(25,25)));
      window.setSize(DeviceMap.worldToDevice(new Dimension(950,950)));
  }


  protected void createStatusBar()
  {
    Function f = unit.entry(entryOf.Public,"createStatusBar()");      
    status = new StatusBar() ;
    status.setName("WindowAdapter.status");
    // Empty border with 4 pixels above and 2 below the bar's contents.
    status.setBorder(BorderFactory.createEmptyBorder( 4, 0, 2, 0 ) );
    statusText = new MultiLineToolTipJLabel( "" );
    // The label starts empty; the handle is kept so the label can later be swapped for the
    // progress panel.
    statusHandle = status.addComponent( statusText, 0 );
    f.exit();
  }

  public boolean hasStatusBar()
  {
      return (status != null);
  }

  public StatusBar statusBar()
  {
      return status;
  }

  /**
   * Zero or a negative value turns truncation off again.
   */
  public void setStatusTextMax(int n) {
      maxStatusLength = n;
  }

  /**
      Set the text of the status.
      @param aStatusText - new status text value.
      <br> If aStatusText is =equals READY_TEXT then set the label to non
	   breakable space. This gives the label a mimimum size in the event
	   the layout manager had to truncate it.
   */
  public void setStatus(String aStatusText) {
      // Does nothing when no status bar exists; the accessible name and description track the
      // status text so assistive tools read the current status.
      if (status != null)	{
	  if (aStatusText.equals(READY_TEXT)){
	      // Reset status text to non breakable space.
	      statusText.setText(" ");
	      statusText.getAccessibleContext().setAccessibleName(" ");
	      statusText.getAccessibleContext().setAccessibleDescription(" ");
          } else {
	    // When truncating, the label shows StringUtility.truncate's result and the full text moves
	    // to the tooltip; without truncation the tooltip is cleared.
	    if (maxStatusLength > 0) {
		statusText.setText(StringUtility.truncate(aStatusText, maxStatusLength));
		statusText.setToolTipText(aStatusText);
	    } else {
		statusText.setText(aStatusText);
		statusText.setToolTipText(null);
	    }
		statusText.getAccessibleContext().setAccessibleName(aStatusText);
		statusText.getAccessibleContext().setAccessibleDescription(aStatusText);
          }
       }
    }

    /**
     * Sets the label's tooltip directly, whether or not a status bar was created.
     */
    public void setStatusFlyover(String flyover)
    {
	statusText.setToolTipText(flyover);
    }

    public static final String IBMCopyright=FW_Globals.IBMCopyright;
    /**
     * Looks up the message for anID, formatting substitutions into it when given, and shows it. It
     * then builds an HTML tooltip from the message plus optional "<ID>_EXP" and "<ID>_OPR"
     * entries, each headed by a bundle label. For ID "X" the extra keys are "X_EXP" and "X_OPR".
     * An unknown ID returns without changing text or tooltip; a null ID clears the tooltip and
     * leaves the text.
     */
    public void setStatusFromMsgID(String anID, Object[] substitutions){

        String msg = null;
        String flyover = null;

        if (anID != null){

            String flyoverExp = null;
            String flyoverOpr = null;

            try{
                msg = (substitutions == null)? msgBundle.getString(anID) : FixMessageFormat.format( msgBundle.getString(anID), substitutions );
            }
            catch (Exception e){
                return;
            }

            // The truncating branch sets the label directly, bypassing setStatus; either way the
            // tooltip is overwritten by the HTML flyover at the end.
            if (maxStatusLength > 0)
                statusText.setText(StringUtility.truncate(msg, maxStatusLength));
            else
                setStatus(msg);

            StringBuffer expl = new StringBuffer(anID).append("_EXP");
            StringBuffer oper = new StringBuffer(anID).append("_OPR");

            // A missing explanation or operator entry leaves its variable null, and its paragraph
            // is left out of the flyover.
            try{
                flyoverExp = msgBundle.getString( expl.toString() );
            }
            catch (Exception e){}

            try{
                flyoverOpr = msgBundle.getString( oper.toString() );
            }
            catch (Exception e){}

            StringBuffer desc = new StringBuffer("<html><body>");
	        desc.append("<FONT FACE=\"SansSerif\" SIZE=\"-1\">");

            desc.append("<p>").append("<b>").append(bundle.getString("KFWp0050"));
            desc.append("</b>").append(" ").append(msg).append(" ").append("</p>");

            if (flyoverExp != null){
                desc.append("<p>").append("<b>").append(bundle.getString("KFWp0051"));
                desc.append("</b>").append(" ").append(flyoverExp).append("</p>");
            }

            if (flyoverOpr != null){
                desc.append("<p>").append("<b>").append(bundle.getString("KFWp0052"));
                desc.append("</b>").append(flyoverOpr).append("  ").append("</p>");
            }
	    desc.append("</font></body></html>");
        	flyover = desc.toString();
        }

        // Replaces whatever tooltip setStatus set just above.
        setStatusFlyover(flyover);
    }

    public void setStatusFromMsgID(String anID){
        setStatusFromMsgID(anID, null);
    }

    public void setStatusFont(Font statusFont)
    {
        // Guarded by status because the label only exists once the status bar is created.
        if(status != null)
          statusText.setFont(statusFont);
    }

    public void setStatusColor(Color statusColor)
    {
        // A null colour is ignored and the current foreground kept.
        if(statusColor != null)
          statusText.setForeground(statusColor);
    }

    public Color getStatusColor() {
      return statusText.getForeground();
    }

    /**
     * The first call builds a panel holding an icon label and a horizontal bar; later calls only
     * update text, maximum and value. Each call then swaps the text label out of the status bar
     * and the panel in.
     */
    public void setProgressBar(int value, int max, String txt) {
       if (status != null) {
           if (progressPanelHandle == null) {
               progressPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
	       progressText = new MultiLineToolTipJLabel(txt);
	       progressBar = new JProgressBar(JProgressBar.HORIZONTAL, max);
	       progressBar.setValue(value);
	       progressBar.setStringPainted(true);
               // The bar takes the label's height and 1.25 times its own width; the compound
               // assignment truncates, so a preferred width of 150 becomes 187.
               Dimension dimVal = progressBar.getPreferredSize();
               dimVal.height = progressText.getPreferredSize().height;
               dimVal.width *= 1.25;
               progressBar.setPreferredSize(dimVal);
               progressText.setIcon(new ImageIcon (progressURL));
               progressPanel.setOpaque(false);
	       progressPanel.add(progressText);
	       progressPanel.add(progressBar);
	       // Captured only on first build and before the panel is inserted, so the status bar
	       // keeps the size it had in text mode.
	       statusPrefSize = status.getPreferredSize();
           } else {
             progressText.setText(txt);
             progressBar.setMaximum(max);
             progressBar.setValue(value);
           }

	   progressText.setToolTipText(txt);
	   status.removeComponent(statusHandle);
	   // The stored handle also marks the panel as built for later calls.
	   progressPanelHandle = status.addComponent(progressPanel, 0, 0, true);
	   status.setPreferredSize(statusPrefSize);
       }
    }

    /**
     * Updates the value only; nothing happens before the first full setProgressBar call.
     */
    public void setProgressBar(int value) {
       if (progressBar != null) progressBar.setValue(value);
    }

    /**
     * Swaps the text label back and resets the value to 0. The panel and its handle are kept, so
     * the next setProgressBar reuses them.
     */
    public void removeProgressBar() {
       if (progressPanel != null) {
	   status.removeComponent(progressPanel, 0);
           status.addComponent(statusText, 0, 0, true);
           status.setPreferredSize(statusPrefSize);
	   progressBar.setValue(0);
       }
    }

/****** CNP-related code. **************************************/

   /**
      * Bind present CNPAppContext to adapter.
      **/
    public boolean bindAppContext(CNPAppContext appContext) {
         // In a browser client a FrameAdapter takes the bound context's applet as its window. The
         // method returns true whatever the inherited bind returns.
         Function f = unit.entry(entryOf.Public, "bindAppContext()");
         super.bindAppContext(appContext);
         if (CNPGlobalAppContext.isBrowserClient() && (this instanceof FrameAdapter))
            setWindow( this.appContext.getApplet() );
            if (f.isTracing(classOf.Detail)) f.print("WindowAdapter "+adapterID+
                         " bound to CNP Applet: "+this.appContext.getAppletID());
            return f.exitFunction(true);
	}

   /**
      * Detach present CNPAppContext from adapter.
      **/
   public boolean detachAppContext(CNPAppContext appContext) {
        Function f = unit.entry(entryOf.Public, "detachAppContext()");
     // Applet ID read before the inherited detach so the trace can name it; the result is whatever
     // the inherited detach returns.
     int id = this.appContext.getAppletID();
        boolean status = super.detachAppContext(appContext);
        if (f.isTracing(classOf.Detail)) {
        if (status)
           f.print("WindowAdapter "+adapterID+" detached from CNP Applet: "+id);
        else
           f.print("WindowAdapter "+adapterID+" not detached from CNP Applet: "+id);
   }
   return f.exitFunction(status);
   }

   /**
      * Update present CNP Applet window reference.
      **/
    public boolean updateAppContext(CNPAppContext appContext) {
             // Same rebinding as bindAppContext, using the supplied context's applet; returns true
             // in all cases.
             Function f = unit.entry(entryOf.Public, "updateAppContext()");
        super.updateAppContext(appContext);
         if (CNPGlobalAppContext.isBrowserClient() && (this instanceof FrameAdapter))
        setWindow( appContext.getApplet() );
      if (status != null) {
         if (f.isTracing(classOf.Detail)) f.print("WindowAdapter "+adapterID+
                " updated window to CNP Applet "+appContext.getAppletID());
         }
      return f.exitFunction(true);
   }

   /**
    * Returns the context held by the inherited field, tracing which applet it belongs to.
    */
   public CNPAppContext getAppContext() {
          Function f = unit.entry(entryOf.Public, "getAppContext()");
          if (f.isTracing(classOf.Detail)) { 
             if (appContext == null)
                 f.print("WindowAdapter "+adapterID+" has null CNPAppContext");
             else
                 f.print("Returning WindowAdapter "+adapterID+" CNPAppContext for CNP Applet: "+appContext.getAppletID());
             }
            return (CNPAppContext) f.exitFunction(appContext);
   }

/****** End CNP-related code. *******************************************************/

	// darkens the snapshot of a dragged component
	private static RescaleOp op = new RescaleOp(.75f, 0f, null);

	/**
	 * Overlay that shows a dragged component. Call setComponent first, then setPoint with screen
	 * coordinates while dragging, and setPoint(null) to hide the overlay and clear the snapshot;
	 * setDragActive also needs a component set.
	 */
	public class GlassPane extends JPanel {
		
		DragComp dragComp = null;
		Point point = null;
		
		public GlassPane() {
			super(new FlowLayout(FlowLayout.CENTER, 0, 0));
			setOpaque(false);
		}
		
		public void setComponent(Component component) {
			dragComp = new DragComp(component);
			add(dragComp);
			}
		
		public void setPoint(Point point) {
			this.point = point;
			if (point != null) {
				// The conversion changes the passed Point in place, so the caller's object and the
				// point field both end up in pane coordinates. Shifting left by half the width
				// centres the snapshot on the cursor: width 80 at x 300 gives 260.
				SwingUtilities.convertPointFromScreen(point, this);
				point.x = point.x - dragComp.getWidth()/2;
				dragComp.setLocation(point);
                setVisible(true);
			} else {
				setVisible(false);
				removeAll();
			}
		}
		
		public void setDragActive(boolean active) {
			dragComp.setDragActive(active);
		}		

  /**
   * Static snapshot of a component, painted instead of the live component while dragging.
   */
  private class DragComp extends Canvas {
	BufferedImage image = null;
	BufferedImage dragImage = null;
	boolean dragActive = false;
	
	public DragComp(Component comp) {
	    super();	
	    // The component needs a nonzero width and height, since BufferedImage rejects zero
	    // dimensions.
	    image = new BufferedImage(comp.getWidth(), comp.getHeight(), BufferedImage.TYPE_INT_RGB);
	    Graphics g2d = image.createGraphics();
	    comp.paintAll(g2d);
	    // Passing null as destination makes the filter create a new darkened copy, keeping the
	    // original snapshot for the active state.
	    dragImage = op.filter(image, null);
	    g2d.dispose();
	    setBounds(comp.getBounds());
	    GlassPane.this.setDoubleBuffered(true);
	}
	
	public void paint(Graphics g) {
	    // Draws the undimmed snapshot while the drag is active and the darkened one otherwise,
	    // with a one-pixel black outline.
	    g.drawImage(dragActive? image : dragImage, 0, 0, null);
	    g.setColor(Color.BLACK);
	    g.drawRect(0, 0, getWidth()-1, getHeight()-1);
	}
		
	// repaint without clearing the background first
	public void update(Graphics g) {
	    // Canvas's default update clears to the background colour first, which would flash between
	    // frames.
	    paint(g);
	}
	
	void setDragActive(boolean active) {
	    dragActive = active;
	    // Requests a repaint with no delay so the dim or bright state switches at once.
	    repaint(0);
	}
  }
	} // end GlassPane

}	    /* end of WindowAdapter */
