/*
 * Shows busy state to the user by swapping mouse cursors over AWT and Swing component trees, and
 * keeps SystemStateMgr's foreground and background busy flags in step with them. The public
 * setters and refreshers check their input and delegate to setBusy. Under a lock on the default
 * cursor, setBusy chooses the cursor and updates the state. setCursor then optionally climbs to
 * the enclosing Window and hands the change to the event dispatch thread. Cursors are applied
 * recursively to a container and all its descendants, and SAVED_CURSORS remembers each component's
 * own cursor so that restoring the normal cursor puts it back. Busy cursors can be replaced at
 * runtime, and server status alerts are forwarded to the Workplace on the dispatch thread.
 */
package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.fw.model.SystemStateMgr;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.SingletonManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Window;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class UIFeedbackMgr 
{
    private static final String IBMCopyright = FW_Globals.IBMCopyright;
    
    /**
     * Selects the branch setBusy takes. Foreground uses SystemStateMgr's foreground flag and
     * FOREGROUND_BUSY_CURSOR; background uses the background flag and BACKGROUND_BUSY_CURSOR.
     */
    private static final int FOREGROUND_BUSY = 0;
    private static final int BACKGROUND_BUSY = 1;
    
    /**
     * Trace unit shared by the traced methods. Each one opens a Function from it on entry and
     * closes it with exit or exitFunction on every return path.
     */
    static       Unit unit = null;
    static       { unit = new Unit("UIFeedbackMgr","candle.fw.pres","1.4"); }    
    
    /**
     * The identity of this object matters: applyCursor compares against it with == to decide
     * between restoring saved cursors and applying a busy cursor.
     */
    final private static Cursor NORMAL_CURSOR;
    /**
     * Replaced at runtime by setForegroundBusyCursor. setBusy reads it once per call, so a
     * replacement affects only later busy calls.
     */
    private static       Cursor FOREGROUND_BUSY_CURSOR  = null;
    private static       Cursor BACKGROUND_BUSY_CURSOR  = null;    

    /**
     * Cursor each component had before a busy cursor was applied. A null value means the
     * component inherited its cursor from its parent.
     */
    private static final Map SAVED_CURSORS = new WeakHashMap();

    static {
           NORMAL_CURSOR  = Cursor.getDefaultCursor();
           // Both busy cursors start as the predefined wait cursor, so foreground and background
           // busy look alike until one of them is replaced.
           FOREGROUND_BUSY_CURSOR = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
           BACKGROUND_BUSY_CURSOR = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
   
           SingletonManager.add(NORMAL_CURSOR);
           SingletonManager.add(FOREGROUND_BUSY_CURSOR);
           SingletonManager.add(BACKGROUND_BUSY_CURSOR);
    }

    /**
     * Marks the window of an application context busy or not busy. In a browser client the target
     * is the context's applet; otherwise it is the window of the frame adapter that CNPClientMgr
     * holds for the context. A null context, or a context with no window, only produces a trace
     * message.
     */
    static void setCNPWindowBusy(String context, CNPAppContext actx, boolean isBusy) {
		final String method = "setCNPWindowBusy";
		WindowAdapter wa = null;
		Object component = null;
		Function function = unit.entry(entryOf.Public,method);
		
		java.lang.String busyStatus=null;
        if (function.isTracing(classOf.Detail)) {
        	if (isBusy) {
        		busyStatus = "CNPWindow SetBusy. " + context;
        	    function.print(busyStatus);
            } else {
            	busyStatus = "CNPWindow SetNotBusy. " + context;
            	function.print(busyStatus);
            }
        }
		
	    if (actx==null) {
	       if (function.isTracing(classOf.Error))
	           function.print("Error: Input CNPAppContext is null. " + context);
	    } else {
	       // The console echo depends only on the global system output switch, not on the trace
	       // level.
	       if (CNPGlobalAppContext.systemOutEnabled()) {
              if (isBusy)
            	  System.out.println("CNPWindow SetBusy. " + context + " " + actx.getAppletID());    
              else
            	  System.out.println("CNPWindow SetNotBusy. " + context + " " + actx.getAppletID());    
	       }
           
           if (CNPGlobalAppContext.isBrowserClient())
              component = actx.getApplet(); 
           else {
              wa = CNPClientMgr.getFrameAdapter(actx);
              if (wa!=null)
                 component = wa.getWindow();
           } 
           
           if (component==null) {
            	if (function.isTracing(classOf.Detail))
        	       function.print("Error: CNPAppContext not bound to CNP Window. " + context);
           } else {
        	   // The target is cast to Container and marked itself rather than its parent window.
        	   // Because honorSystemState is false, SystemStateMgr's flags are not updated, and
        	   // clearing busy also calls resetBusyState.
        	   setForegroundBusy((Container) component, isBusy,false,false);
        	   
               if (function.isTracing(classOf.Detail)) {
           	       if (isBusy)
                       function.print(actx.getWindowName() + " SetBusy. " + context + " CNP Applet: " + actx.getAppletID());
           	       else
                       function.print(actx.getWindowName() + " SetNotBusy. " + context + " CNP Applet: " + actx.getAppletID());
               }
           }
	    }          

	    function.exit();
	}

	/**
	 * Shortest form. It targets the component itself and honors system state, so the foreground
	 * flag in SystemStateMgr is updated and the normal cursor returns only once that flag reads
	 * not busy. A null component is only traced.
	 */
	public static void setForegroundBusy(Component p_component, boolean p_isBusy)
    {
        Function function = unit.entry(entryOf.Public,"setForegroundBusy(Component,boolean)");
        
        if (p_component==null)
        {
           if (function.isTracing(classOf.Error))
              function.print("Input component is null");
        }
        else
        {
            if (function.isTracing(classOf.Detail))
                if (p_isBusy)
                    function.print("SetForegroundBusy1 SetBusy");
                else
                    function.print("SetForegroundBusy1 SetNotBusy");              

           
           if (CNPGlobalAppContext.systemOutEnabled)
           {
           }   
           
           setBusy(p_component,FOREGROUND_BUSY,p_isBusy,false,true);
        }
        
        function.exit();
    }

    /**
     * Same as the two-argument form, but p_useParentWindow true applies the cursor to the nearest
     * enclosing Window and its whole tree instead of to the component.
     */
    public static void setForegroundBusy(Component p_component,boolean p_isBusy,boolean p_useParentWindow)
    {
        Function function = unit.entry(entryOf.Public,"setForegroundBusy(Component,boolean,boolean)");
        
        if (p_component==null)
        {
           if (function.isTracing(classOf.Error))
              function.print("Input component is null");
        }
        else
        {
            if (function.isTracing(classOf.Detail))
                if (p_isBusy)
                    function.print("SetForegroundBusy2 SetBusy");
                else
                    function.print("SetForegroundBusy2 SetNotBusy");              
            
           if (CNPGlobalAppContext.systemOutEnabled)
           {
           }    
            
           setBusy(p_component,FOREGROUND_BUSY,p_isBusy,p_useParentWindow,true);
        }
        
        function.exit();   
    }
    
    /**
     * Full form. With p_honorSystemState false the cursor follows p_isBusy directly: a busy
     * request leaves SystemStateMgr untouched, and a not-busy request calls resetBusyState after
     * applying the normal cursor.
     */
    public static void setForegroundBusy(Component p_component,boolean p_isBusy,boolean p_useParentWindow,boolean p_honorSystemState)
    {
        Function function = unit.entry(entryOf.Public,"setForegroundBusy(Component,boolean,boolean,boolean)");
        
        if (p_component==null)
        {
           if (function.isTracing(classOf.Error))
              function.print("Input component is null");
        }
        else
        {
            if (function.isTracing(classOf.Detail))
                if (p_isBusy)
                    function.print("SetForegroundBusy3 SetBusy");
                else
                    function.print("SetForegroundBusy3 SetNotBusy");              

           if (CNPGlobalAppContext.systemOutEnabled)
           {
           }    

           setBusy(p_component,FOREGROUND_BUSY,p_isBusy,p_useParentWindow,p_honorSystemState);
        }
        
        function.exit();
    }
    
    /**
     * Reapplies the cursor that matches SystemStateMgr's current foreground flag, for example on a
     * window created while an operation was already running. It passes honorSystemState false, so
     * no new busy state is recorded, but the not-busy path still calls resetBusyState.
     */
    public static void  refreshForegroundBusy(Component p_component,boolean p_useParentWindow)
    {
        Function function = unit.entry(entryOf.Public,"refreshForegroundBusy(Component,boolean)");
        
        if (p_component==null)
        {
           if (function.isTracing(classOf.Error))
              function.print("Input component is null");
        }
        else
        {
           if (SystemStateMgr.isForegroundBusy())
           {
              if (function.isTracing(classOf.Detail))
                  function.print("Refresh SetBusy");
              
              if (CNPGlobalAppContext.systemOutEnabled)
              {
              }
              
              setBusy(p_component,FOREGROUND_BUSY,true,p_useParentWindow,false);
           }
           else
           {
              if (function.isTracing(classOf.Detail))
                  function.print("Refresh SetNotBusy");
              
              if (CNPGlobalAppContext.systemOutEnabled)
              {
              }
              
              setBusy(p_component,FOREGROUND_BUSY,false,p_useParentWindow,false);
           }
        }
        
        function.exit();
    }
    
    /**
     * Background counterpart of setForegroundBusy. It targets the component itself, honors system
     * state, and uses the background flag and BACKGROUND_BUSY_CURSOR.
     */
    public static void setBackgroundBusy(Component p_component,boolean p_isBusy)
    {
        Function function = unit.entry(entryOf.Public,"setBackgroundBusy(Component,boolean)");
        
        if (p_component==null)
        {
           if (function.isTracing(classOf.Error))
              function.print("Input component is null");
        }
        else
        {
           setBusy(p_component,BACKGROUND_BUSY,p_isBusy,false,true);
        }
        
        function.exit(); 
    }
    

    /**
     * Adds p_useParentWindow, which moves the cursor change to the enclosing Window when one
     * exists.
     */
    public static void setBackgroundBusy(Component p_component,boolean p_isBusy,boolean p_useParentWindow)
    {
        Function function = unit.entry(entryOf.Public,"setBackgroundBusy(Component,boolean,boolean)");        
        
        if (p_component==null)
        {
           if (function.isTracing(classOf.Error))
              function.print("Input component is null");
        }
        else
        {
           setBusy(p_component,BACKGROUND_BUSY,p_isBusy,p_useParentWindow,true);
        }
        
        function.exit(); 
    }
    

    /**
     * Full background form. See setBusy for how p_honorSystemState changes the handling of
     * SystemStateMgr.
     */
    public static void setBackgroundBusy(Component   p_component,
                                         boolean     p_isBusy, 
                                         boolean     p_useParentWindow, 
                                         boolean     p_honorSystemState)
    {
        Function function = unit.entry(entryOf.Public,"setBackgroundBusy(Component,boolean,boolean,boolean)"); 
        
        if (p_component==null)
        {
           if (function.isTracing(classOf.Error))
              function.print("Input component is null");
        }
        else
        {
           setBusy(p_component,BACKGROUND_BUSY,p_isBusy,p_useParentWindow,p_honorSystemState);
        }
        
        function.exit();
    }
    

    /**
     * Background counterpart of refreshForegroundBusy. The cursor follows
     * SystemStateMgr.isBackgroundBusy() and no new busy state is recorded.
     */
    public static void refreshBackgroundBusy(Component p_component,boolean p_useParentWindow)
    {
    	Function function = unit.entry(entryOf.Public,"refreshBackgroundBusy(Component,boolean)");        	
          	                
        if (p_component==null)
        {
           if (function.isTracing(classOf.Error))
              function.print("Input component is null");
        }
        else
        {            
           if (SystemStateMgr.isBackgroundBusy())
              setBusy(p_component,BACKGROUND_BUSY,true,p_useParentWindow,false);
           else 
              setBusy(p_component,BACKGROUND_BUSY,false,p_useParentWindow,false);
        }
        
        function.exit();
    }   
    
    /**
     * Replaces the cursor used by later foreground busy calls and returns the one it replaced, so
     * a caller can put it back. A null argument resets it to the predefined wait cursor. Example:
     * a first call with a hand cursor returns the wait cursor, and a following call with null
     * returns the hand cursor. Components already showing a busy cursor keep it until the next
     * setBusy. Because applyCursor tests for NORMAL_CURSOR by identity, passing the default cursor
     * here makes later busy calls act as restores.
     */
    public static Cursor setForegroundBusyCursor(Cursor p_newCursor)
    {
    	Cursor previousCursor  = null;
    	
        Function function = unit.entry(entryOf.Public,"setForegroundBusyCursor(Cursor)");
        
        /////////////////////////////////////////////////////////////////
        // Must lock default cursor object when swapping busy cursors //
        Cursor defaultCursor = Cursor.getDefaultCursor();        
        // With no default cursor to lock on, nothing is changed and null is returned.
        if (defaultCursor==null)
        {
           if (function.isTracing(classOf.Error))
              function.print("DefaultCursor is null. Exiting");
              
           return (Cursor) function.exitFunction(previousCursor);
        }
        /////////////////////////////////////////////////////////////////

        synchronized (defaultCursor)
        {
           if (function.isTracing(classOf.Detail))
           {
               function.print("Default cursor is: " + defaultCursor.getClass().getName());
           }


           // Read inside the lock, so the returned cursor is the one this call actually replaced,
           // even when another replacement runs at the same time.
           previousCursor = FOREGROUND_BUSY_CURSOR;

           if (p_newCursor==null)
           {
               FOREGROUND_BUSY_CURSOR = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);

               if (function.isTracing(classOf.Detail))
                  function.print("Input cursor is null. Assigning: " + FOREGROUND_BUSY_CURSOR.toString());

           }
           else
           {
               FOREGROUND_BUSY_CURSOR = p_newCursor;

               if (function.isTracing(classOf.Detail))
                  function.print("Assigning input Cursor as ForegroundBusy Cursor: " + FOREGROUND_BUSY_CURSOR.toString());
           }
        }     
        
        if (function.isTracing(classOf.Detail))
        {
           if (previousCursor==null)
              function.print("Returning null PreviousCursor");
           else
              function.print("Returning PreviousCursor: " + previousCursor.toString());
        }
            
        return (Cursor) function.exitFunction(previousCursor);          
        
    }
    
    /**
     * Background counterpart of setForegroundBusyCursor. It has the same return value, null
     * handling and lock, but no detail tracing.
     */
    public static Cursor setBackgroundBusyCursor(Cursor p_newCursor)
    {
    	Cursor previousCursor  = null;
    	
        Function function = unit.entry(entryOf.Public,"setBackgroundBusyCursor(Cursor)");   	     	    	
        
        /////////////////////////////////////////////////////////////////
        // Must lock default cursor object when swapping busy cursors //
        if (Cursor.getDefaultCursor()==null)
        {
           if (function.isTracing(classOf.Error))
              function.print("Cursor default Cursor is null");
              
           return (Cursor) function.exitFunction(previousCursor);  
        }
        /////////////////////////////////////////////////////////////////

        synchronized (Cursor.getDefaultCursor())
        {
           previousCursor = BACKGROUND_BUSY_CURSOR;

           if (p_newCursor==null)
               BACKGROUND_BUSY_CURSOR = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
           else
               BACKGROUND_BUSY_CURSOR = p_newCursor;
        }
    	    	
        return (Cursor) function.exitFunction(previousCursor);        
    }

    /**
     * Forwards a server status notification to the Workplace's setServerStatus on the event
     * dispatch thread. Returns false only when the notification is dropped up front. True means it
     * was delivered or queued, even if no Workplace exists when the queued task runs.
     */
    public static boolean presentSystemAlert(final int p_state,final PBased p_properties)
    {        
        Function function = unit.entry(entryOf.Public,"presentSystemAlert()");
        
        /////////////////////////////////////////////////////////////////////////////////
        // Ignore the server status notification when the current thread is           //
        // interrupted, the client is terminated or a workspace switch is in progress. //
        /////////////////////////////////////////////////////////////////////////////////
    	if (Thread.currentThread().isInterrupted() || CNPClientMgr.isTerminated()  ||
    		CNPClientMgr.isWorkspaceSwitchInProgress() ) 		        
    	   return (boolean) function.exitFunction(false); 	   	 	                         
        
        // Off the dispatch thread, this method returns before the status is shown. p_state and
        // p_properties are final so that the queued Runnable can capture them.
        if (!SwingUtilities.isEventDispatchThread())
        {        
           SwingUtilities.invokeLater(new Runnable()
        	 {
        		public void run()
        		{
                   Workplace workplace = Workplace.getWorkplace();
                 
                   if (workplace!=null)
                      workplace.setServerStatus(p_state,p_properties);
        		}                
        	 });
        }
        else
        {        
           Workplace workplace = Workplace.getWorkplace();
         
           if (workplace!=null)
              workplace.setServerStatus(p_state,p_properties);        
        }
        
        return (boolean) function.exitFunction(true); 
    }
      
    
    /**
     * Core of every busy setter. It checks the component, then, under the default cursor lock,
     * picks the cursor for p_busyType and decides whether SystemStateMgr takes part. A p_busyType
     * other than the two constants matches neither case, so nothing changes.
     */
    private static void setBusy(final Component p_component,final int p_busyType,final boolean p_setBusy,final boolean p_useParentWindow,final boolean p_honorSystemState)
    {
        Function function = unit.entry(entryOf.Public,"setBusy(Component,int,boolean,boolean,boolean)");
        
        if (p_component==null)
        {
           if (function.isTracing(classOf.Error))
              function.print("Input component is null");
              
           function.exit();  
           return;          
        }
        
        /////////////////////////////////////////////////////////////////
        // Must lock default cursor object when swapping busy cursors //
        Cursor normalCursor         = NORMAL_CURSOR;
        // The cursor fields are read once, before locking, so this call uses the busy cursor in
        // effect at entry even if a replacement happens while it waits for the lock.
        Cursor foregroundBusyCursor = FOREGROUND_BUSY_CURSOR;
        Cursor backgroundBusyCursor = BACKGROUND_BUSY_CURSOR;
        
        Cursor defaultCursor = Cursor.getDefaultCursor();
        
             // Locks the same object as setForegroundBusyCursor and setBackgroundBusyCursor, so
             // the state updates and cursor choices of concurrent callers run one at a time. The
             // cursor change itself may still be queued to the dispatch thread.
             synchronized (defaultCursor)
             {              
                 if (function.isTracing(classOf.Detail))
                 {
                     function.print("Default cursor is: " + defaultCursor.getClass().getName());
                     function.print("UseParentWindow:   " + p_useParentWindow + "  HonorSystemState: " + p_honorSystemState);
                     function.print("SetBusy:           " + p_setBusy + "  BusyType:         " +  p_busyType);
                 }
                 
                 
                 switch (p_busyType)
                 {
                     case FOREGROUND_BUSY:
                			   if (function.isTracing(classOf.Detail))
                	              function.print("SystemStateMgr ForegroundBusy at entry: " + SystemStateMgr.isForegroundBusy());                			  
                			      
                             // When honoring system state, the flag is updated first, and the
                             // cursor then follows the manager's answer rather than p_setBusy
                             // alone.
                             if (p_honorSystemState)
                             {
                                 SystemStateMgr.setForegroundBusy(p_setBusy);
                                  
                                  if (p_setBusy == false)
                                  {
                                     // Clearing does not restore the normal cursor while
                                     // SystemStateMgr still reports foreground busy after the
                                     // update. The busy cursor stays until a later clear finds the
                                     // flag off.
                                     if (SystemStateMgr.isForegroundBusy() == false)
                                     {
                                        if (function.isTracing(classOf.Detail))
                                           function.print("SetBusy: New SystemStateMgr state NotBusy");   
                                       
                                        if (CNPGlobalAppContext.systemOutEnabled)
                                        {
                                        }

                                        setCursor(p_component,normalCursor,p_useParentWindow);
                                     }
                                     else
                                     {
                                        if (function.isTracing(classOf.Detail))
                                           function.print("SetBusy: New SystemStateMgr state still SetBusy");   
                                       
                                        if (CNPGlobalAppContext.systemOutEnabled)
                                        {
                                        }
                                     }
                                  }
                                  else
                                  {
                                     if (function.isTracing(classOf.Detail))
                                        function.print("SetBusy: SystemStateMgr state SetBusy"); 
                                       
                                     if (CNPGlobalAppContext.systemOutEnabled)
                                     {
                                     }
                                     
                                     setCursor(p_component,foregroundBusyCursor,p_useParentWindow);
                                  }
                             }
                             else
                             {
                                 // When ignoring system state, the cursor follows p_setBusy
                                 // directly, and a busy request leaves SystemStateMgr as it is.
                                 if (p_setBusy == true)
                                 {
                                     if (function.isTracing(classOf.Detail))
                                         function.print("SetBusy: SystemStateMgr state ignored"); 

                                     if (CNPGlobalAppContext.systemOutEnabled)
                                     {
                                     }
                                     
                                     setCursor(p_component,foregroundBusyCursor,p_useParentWindow);
                                 }
                                 else
                                 {
                                     if (function.isTracing(classOf.Detail))
                                         function.print("SetNotBusy: SystemStateMgr state ignored"); 

                                     if (CNPGlobalAppContext.systemOutEnabled)
                                     {
                                     }
                                     
                                      setCursor(p_component,normalCursor,p_useParentWindow);
                                      // A direct clear resets SystemStateMgr's busy state as well
                                      // as the cursor.
                                      SystemStateMgr.resetBusyState("-900");
                                 }
                             }

               			   if (function.isTracing(classOf.Detail))
                   	           function.print("SystemStateMgr ForegroundBusy at exit:  " + SystemStateMgr.isForegroundBusy());                			  
                              
                             break;
                              
                     case BACKGROUND_BUSY:
               			   if (function.isTracing(classOf.Detail))
            	              function.print("SystemStateMgr BackgroundBusy at entry: " + SystemStateMgr.isBackgroundBusy());                			  
                			  
                             // Mirrors the foreground branch, using the background flag and the
                             // background busy cursor.
                             if (p_honorSystemState)
                             {
                                 SystemStateMgr.setBackgroundBusy(p_setBusy);
                                  
                                  if (p_setBusy == false)
                                  {
                                     // Same rule as in the foreground branch: the normal cursor
                                     // returns only once SystemStateMgr reports background not
                                     // busy.
                                     if (SystemStateMgr.isBackgroundBusy() == false)
                                     {
                                        if (function.isTracing(classOf.Detail))
                                           function.print("SetBusy: New SystemStateMgr state NotBusy");   
                                       
                                        if (CNPGlobalAppContext.systemOutEnabled)
                                        {
                                        }
                                           
                                        setCursor(p_component,normalCursor,p_useParentWindow);
                                     }
                                     else
                                     {
                                        if (function.isTracing(classOf.Detail))
                                           function.print("SetBusy: New SystemStateMgr state still SetBusy");   
                                       
                                        if (CNPGlobalAppContext.systemOutEnabled)
                                        {
                                        }
                                     }
                                  }
                                  else
                                  {
                                      if (function.isTracing(classOf.Detail))
                                        function.print("SetBusy: SystemStateMgr state SetBusy"); 
                                       
                                     if (CNPGlobalAppContext.systemOutEnabled)
                                     {
                                     }
                                     
                                     setCursor(p_component,backgroundBusyCursor,p_useParentWindow);
                                  }
                             }
                             else
                             {
                                 if (p_setBusy == true)
                                 {
                                     if (function.isTracing(classOf.Detail))
                                         function.print("SetBusy: SystemStateMgr state ignored"); 

                                     if (CNPGlobalAppContext.systemOutEnabled)
                                     {
                                     }
                                     
                                     setCursor(p_component,backgroundBusyCursor,p_useParentWindow);
                                 }
                                 else
                                 {
                                     if (function.isTracing(classOf.Detail))
                                         function.print("SetNotBusy: SystemStateMgr state ignored"); 
                                     
                                     if (CNPGlobalAppContext.systemOutEnabled)
                                     {
                                     }
                                     
                                     setCursor(p_component,normalCursor,p_useParentWindow);
                                     // A direct background clear also resets SystemStateMgr's busy
                                     // state, passing a different code string than the foreground
                                     // path.
                                     SystemStateMgr.resetBusyState("-901");
                                 }
                             }                                       

               			   if (function.isTracing(classOf.Detail))
            	              function.print("SystemStateMgr BackgroundBusy at exit:  " + SystemStateMgr.isBackgroundBusy());                			  
            	              
                             break;                                     
                 }							
            }      
        
        function.exit();
    }
    
    /**
     * Decides where the cursor goes. With p_useParentWindow the parent chain is climbed to the
     * nearest Window; for example, a button inside a panel inside a frame yields the frame, whose
     * whole tree then gets the cursor. If there is no Window ancestor, the input component is
     * used.
     */
    private static void setCursor(final Component p_component,final Cursor p_cursor,final boolean p_useParentWindow)
    {
    	Function function = unit.entry(entryOf.Public,"setCursor(Component,Cursor,boolean)");                     
        
        if (function.isTracing(classOf.Detail))
        {
            function.print("Cursor: " + p_cursor.getClass().getName());
            function.print("UseParentWindow " + p_useParentWindow);
        }

       if (p_component==null)
       {
           if (function.isTracing(classOf.Detail))
               function.print("Input component is null");
       }
       else
       {
          if (function.isTracing(classOf.Detail))
              function.print("Input component: " + p_component.getClass().getName());
       
         if (p_useParentWindow)
         {
             Component component = p_component;
             
         
             // The loop starts at the component itself, so a Window passed in is used as it is.
             while ((component!=null) && 
                     (component instanceof Window==false))
             {
                 component = component.getParent();
             
                 if (function.isTracing(classOf.Detail))
                 {
                    if (component!=null)
                       function.print("Looking for Component Window parent: " + component.getClass().getName());
                 }
             }
             
             if (component==null)
             {
                 if (function.isTracing(classOf.Detail))
                     function.print("Component Window parent not found. Using input component");

                 setCursor(p_component,p_cursor);
             }
             else
              setCursor(component,p_cursor);
         }
         else
         {         
             setCursor(p_component,p_cursor);
         }
       }

       function.exit();
    }
    	
    /**
     * Applies the change at once on the dispatch thread or in a browser client. Otherwise it is
     * queued with invokeLater and happens after this method has returned.
     */
    private static void setCursor(final Component p_component,final Cursor p_cursor)
    {
       if (SwingUtilities.isEventDispatchThread() || CNPGlobalAppContext.isBrowserClient())
          _setCursor(p_component,p_cursor);
       else
          SwingUtilities.invokeLater(new Runnable()
          {
             public void run()
             {
                _setCursor(p_component,p_cursor);
             }
          
          });
    }
      

    /**
     * A Container gets the cursor on itself and on every descendant through setCursorOnChildren.
     * Any other component is set directly, without an entry in SAVED_CURSORS.
     */
    private static void _setCursor(Component p_component,Cursor p_cursor)
    {
        Function function = unit.entry(entryOf.Public,"setCursor(Component,Cursor)");

	    if (p_component==null)
	    {
	       if (function.isTracing(classOf.Error))
	          function.print("Input component is null");
	    }
	    else 
	    if (p_component instanceof Container) 
	    {
	       setCursorOnChildren((Container) p_component,p_cursor); 
	    }
	    else
	    {
	       if (function.isTracing(classOf.Detail))
	          function.print("Setting cursor on " + p_component.getClass().getName());
               
	       p_component.setCursor(p_cursor);
	    }

	    function.exit(); 
     
    }
    
    /**
     * Walks the tree depth first: the container is handled before its children, nested containers
     * recurse, and null entries in the child array are skipped. Children are read at the moment of
     * the call, so components added later keep their own cursor until the next change.
     */
    private static void setCursorOnChildren(Container p_container,Cursor p_cursor)
    { 
       if (p_container==null)
       {
          return;
       } 
       
       applyCursor(p_container,p_cursor); 
        
       Component[] components = p_container.getComponents();
       
       for (int i=0; i<components.length; i++)
       {
           Component component = components[i];
           
           if (component==null)
           {
               // Nothing to do     
           }  
           else
           if (component instanceof Container)
           {
               setCursorOnChildren((Container) component,p_cursor);
           }       
           else   
           {
               applyCursor(component,p_cursor);
           }
       }
    }
    
    /**
     * Applies a busy cursor after remembering the component's own cursor, and restores that
     * cursor when the normal cursor is applied.
     */
    private static void applyCursor(Component p_component,Cursor p_cursor)
    {
        // Because of the identity test, only the NORMAL_CURSOR instance triggers a restore. Any
        // other cursor object is treated as a busy cursor.
        if (p_cursor == NORMAL_CURSOR)
        {
            // A saved null passed to setCursor makes the component inherit its parent's cursor
            // again. A component never marked busy simply gets the normal cursor.
            if (SAVED_CURSORS.containsKey(p_component))
                p_component.setCursor((Cursor) SAVED_CURSORS.remove(p_component));
            else
                p_component.setCursor(p_cursor);
        }
        else
        {
            // Only the first busy call saves, so a second busy cursor, such as background on top
            // of foreground, does not overwrite the original. A component with an explicitly set
            // cursor is saved as that cursor; one that inherits is saved as null through
            // isCursorSet. The map holds its keys weakly, so a discarded component does not stay
            // in it.
            if (!SAVED_CURSORS.containsKey(p_component))
                SAVED_CURSORS.put(p_component,p_component.isCursorSet() ? p_component.getCursor() : null);
            p_component.setCursor(p_cursor);
        }
    }

    private static boolean isMenuComponent(Container p_container)
    {
        boolean isMenu = false;
        
        if (p_container instanceof JMenuBar)
            isMenu = true;
        else
        if (p_container instanceof JMenu)
            isMenu = true;
        else
        if (p_container instanceof JPopupMenu)
            isMenu = true;
        else
        if (p_container instanceof JMenuItem)
            isMenu = true;
        
        return isMenu;
    }   
}
