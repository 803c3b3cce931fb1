package candle.fw.util;

import static candle.kjr.trace.entryOf.Public;

import candle.fw.FW_Globals;
import candle.fw.model.PropertySet;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;

import java.applet.Applet;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.Timer;

import netscape.javascript.JSObject;

/**
 * CNPAppContext
 *   CNPAppContext is the context class harboring
 *   application information associated with a CNP instance.
 */
public class CNPAppContext 
{
	public final static String copyright      = FW_Globals.IBMCopyright;
	static Unit unit = null;

	static {	
		unit = new Unit("CNPAppContext", "candle.fw.util", "1.21");
	}
	
	/**
	 * make
	 *   Factory method for creating a CNPAppContext instance.
	 */
	public static CNPAppContext make(Applet appInstance, int appletID, JSObject  jsWindow) throws InstantiationException
	{
		// Get handle to the trace Function via unit
		Function traceFn = null;
		traceFn = unit.entry(Public, "make()");	
			
		CNPAppContext appContext = null;	

		// A null applet is rejected before construction, because the constructor casts and binds
		// it.
		if (appInstance == null) 
		{
			throw(new NullPointerException());	
		}
		
		try 
		{
			appContext = new CNPAppContext(appInstance, appletID, jsWindow);
		}
		
		catch (InstantiationException ex) 
		{
			if (traceFn.isTracing(classOf.Error)) 
				traceFn.print("EXCEPTION making CNPAppContext: " + ex.toString());
				
			throw(ex);
		}
		
		// exitFunction passes the created context through as the return value.
		return (CNPAppContext)traceFn.exitFunction(appContext);
	}
	
	/**
	 * CNPAppContext
	 *   Constructor.
	 */
	private CNPAppContext(Applet appInstance, int appletID, JSObject  jsWindow) throws InstantiationException
	{
		// Get handle to the trace Function via unit
		Function traceFn = null;
		traceFn = unit.entry(Public, "CNPAppContext()");		
							
		// Assume this CNPAppContext instance to be unsafe until explicitly set otherwise
		setSafeAppContext(false);
		// Create the CNPAppContext's environment properties and other containers
		environment = new Properties();
		boundObjects = new Vector(100, 10);
		
		// Set the CNPAppContext's initial data
		this.appInstance = appInstance;
		this.appletID = appletID;
		appSearchableURL = null;
		bRebindInProgress = false;
		bWindowTerminated = false;
		bRenderReady = false;
		bConfirmTerminate = true;
		windowName = null;

		this.jsWindow = jsWindow;
				
		prevAppInstance = null;
		prevAppletID = 0;
		// The window name must be generated before setCNPWindowName below, which writes it into
		// the JavaScript window.
		windowName = CNPAppContextMgr.makeCNPWindowName();
		windowOpenerName = null;
		
		parentAppContext = null;

		timerAbandoned = null;
		listenerAbandoned = null;

		lastRenderedURL = null;

		// Initialize ContentPane switch counter
		paneSwitchCount = 0;
				
		boolean bOK = true;
		// In the browser, the URL properties and the opener name depend on jsWindow being assigned
		// first. Outside the browser they stay null.
		if (CNPGlobalAppContext.isBrowserClient()) 
		{  
			// Get the applet's searchable URL, if possible
			appSearchableURL = updateURLContext();
	
			// Set the unique CNP Window Name in the CNP Applet's JavaScript Window object
			bOK = CNPAppContextMgr.setCNPWindowName(this.jsWindow, windowName);
			// A failure here becomes an InstantiationException, which make() traces and rethrows
			// to the caller.
			if (!bOK) {
				if (traceFn.isTracing(classOf.Detail)) 
					traceFn.print("Error: JavaScript environment inconsistent. CNP Window Name not set for CNP Applet: " + this.appletID);
				
				// Halt construction
				throw new InstantiationException("SetWindowName failure");
			}

			// findAppContextOpener receives this partially built context. It is called after
			// windowName and jsWindow are set, but before the applet is bound.
			setWindowOpenerName();
		}

		// Bind the input Applet instance to this CNPAppContext
		bindObject((AppContextBindable)appInstance);

		// Set this CNPAppContext to be safe
		setSafeAppContext(true);
		
		// At the outset, each CNPAppContext instance is bound to a newly created window.
		setNewWindowInProgress(true);
		
		if (traceFn.isTracing(classOf.Detail)) 
			traceFn.print("Created CNPAppContext for CNP Applet: " + this.appletID);
					
		traceFn.exit();
	}

	/**
	 * cleanup
	 * 	Convenience method, allowing the current CNPAppContext reference to be cleared here before
	 * finalization.
	 */
	public void cleanup() 
	{
		// Get handle to the trace Function via unit
		Function traceFn = null;
		traceFn = unit.entry(Public, "cleanup()");	
		
		// After cleanup the context is unsafe and boundObjects is null. Methods that dereference
		// boundObjects or environment directly, such as detachObjects, updateObjects and
		// putProperty, throw NullPointerException if called afterwards.
		bSafeAppContext = false;
		appInstance = null;
		jsWindow = null;
		environment = null;
		boundObjects = null;

		appSearchableURL = null;
		prevAppInstance = null;
		parentAppContext = null;
		timerAbandoned = null;
		listenerAbandoned = null;

		traceFn.exit();
	}

	/**
	 * finalize
	 *   Finalize this  object here.
	 */
	protected void finalize()
		throws Throwable
	{	
		Function traceFn = null;
		traceFn = unit.entry(Public, "finalize()");
		if (traceFn.isTracing(classOf.Detail))
			traceFn.print("Finalized CNPAppContext for CNP Applet: " + appletID);
			
		super.finalize();		
		traceFn.exit();
	}

	/**
	 * incrementPaneSwitchCount
	 *   Increments the CNPAppContext ContentPane switch count.
	 */
	public int incrementPaneSwitchCount() 
	{
		// Get handle to the trace Function via unit
		Function traceFn = null;
		traceFn = unit.entry(Public, "incrementPaneSwitchCount()");	
		// The new count is returned.
		paneSwitchCount++;	
		
		if (traceFn.isTracing(classOf.Detail))
			traceFn.print("New ContentPane switch count: " + paneSwitchCount);
		
		return(int) traceFn.exitFunction(paneSwitchCount);
	}
	
	/**
	 * getContextSwitchCount
	 *   Returns contextSwitchCount; also increments the ContentPane switch count.
	 */
	public int getContextSwitchCount() 
	{
		// Get handle to the trace Function via unit
		Function traceFn = null;
		traceFn = unit.entry(Public, "getContextSwitchCount()");	
		paneSwitchCount++;	
		
		if (traceFn.isTracing(classOf.Detail))
			traceFn.print("Current context switch count: " + contextSwitchCount);
		
		return(int) traceFn.exitFunction(contextSwitchCount);
	}
	
	
	/**
	 * getApplet
	 *   Method to return Applet.
	 */
	public Applet getApplet() 
	{
		// Get handle to the trace Function via unit
		Function traceFn = null;
		traceFn = unit.entry(Public, "getApplet()");	
		if (traceFn.isTracing(classOf.Detail)) 
		{
			if (appInstance != null) 
				traceFn.print("Applet is non-null");
			else 
				traceFn.print("Applet is null");
		}
		
		return(Applet) traceFn.exitFunction(appInstance);
	}

	/**
	 * getWindow
	 *   Method to return JSObject (JavaScript Window object).
	 */
	public JSObject getWindow() 
	{
		// Get handle to the trace Function via unit
		Function traceFn = null;
		traceFn = unit.entry(Public, "getWindow()");	
		if (traceFn.isTracing(classOf.Detail)) 
		{
			if (jsWindow != null) 
				traceFn.print("JSWindow is non-null");
			else 
				traceFn.print("JSWindow is null");
		}
		
		return(JSObject) traceFn.exitFunction(jsWindow);
	}

	/**
	 * freeWindow
	 *   Called to decouple CNPAppContext from current instance of JSWindow.
	 */
	public void freeWindow() 
	{
		// Get handle to the trace Function via unit
		Function traceFn = null;
		traceFn = unit.entry(Public, "freeWindow()");	
		if (traceFn.isTracing(classOf.Detail)) 
		{
			if (jsWindow != null) 
				traceFn.print("JSWindow is non-null");
			else 
				traceFn.print("JSWindow is null");
		}
				
		jsWindow = null;
		traceFn.exit();
		
		return;
	}

	/**
	 * setWindowTerminated
	 *   Called to indicate that CNPApplet/CNPWindow has been terminated.
	 */
	public void setWindowTerminated()
	{
		// Get handle to the trace Function via unit
		Function traceFn = null;
		traceFn = unit.entry(Public, "setWindowTerminated()");
			
		bWindowTerminated = true;
		traceFn.exit();
		
		return;
	}
	
	/**
	 * isWindowTerminated
	 *   Returns true if CNP window associated with CNPAppContext is terminated;
	 *   otherwise returns false.
	 */
	public boolean isWindowTerminated() 
	{
		// Get handle to the trace Function via unit
		Function traceFn = null;
		traceFn = unit.entry(Public, "isWindowTerminated()");	
		if (traceFn.isTracing(classOf.Detail)) 
		{
			if (bWindowTerminated) 
				traceFn.print("CNP Window for CNP Applet " + appletID + " in terminated state");
			else 
				traceFn.print("CNP Window for CNP Applet " + appletID + " not in terminated state");
		}
		
		return(boolean) traceFn.exitFunction(bWindowTerminated);
	}
	
	/**
	 * setRenderReady
	 *   Sets boolean flag ready for rendering. 
	 */
	public void setRenderReady(boolean bReady) 
	{
		// Get handle to the trace Function via unit
		Function traceFn = null;
		traceFn = unit.entry(Public, "setRenderReady()");
			
		bRenderReady = bReady;
		traceFn.exit();
		
		return;
	}
	
	/**
	 * isRenderReady
	 *   Returns true if CNP window associated with CNPAppContext is ready for rendering;
	 *   otherwise returns false.
	 */
	public boolean isRenderReady() 
	{
		// Get handle to the trace Function via unit
		Function traceFn = null;
		traceFn = unit.entry(Public, "isRenderReady()");	
		if (traceFn.isTracing(classOf.Detail)) 
		{
			if (bRenderReady) 
				traceFn.print("CNP Window for CNP Applet " + appletID + " ready for rendering");
			else 
				traceFn.print("CNP Window for CNP Applet " + appletID + " not ready for rendering");
		}
		
		return(boolean) traceFn.exitFunction(bRenderReady);
	}
	
	/*---------------------------------------------------------------------------------------------------*/
	/*                                    Context Switch Methods                                         */
	/*---------------------------------------------------------------------------------------------------*/	
	/**
	 * setContextSwitchInProgress
	 *   Sets context switch in-progress state in this CNPAppContext instance.
	 */	
	synchronized public void setContextSwitchInProgress(boolean bInProgress) {

		// Get handle to the trace Function via unit
		Function traceFn = null;
		traceFn = unit.entry(Public, "setContextSwitchInProgress()");

		if (bInProgress) {
			// contextSwitchSum counts nested start requests. The timer starts only on the
			// transition from 0 to 1, so a second start while one is already running does not
			// reset the start time.
			if (contextSwitchSum == 0) {
				contextSwitchSum++;
				// The epoch milliseconds are cast to int, which keeps only the low 32 bits.
				// Subtracting two such values still gives the correct elapsed time for intervals
				// under about 24 days, because the wraparound cancels out.
				contextSwitchStart = (int)Calendar.getInstance().getTime().getTime();	
				if (traceFn.isTracing(classOf.Detail))
					traceFn.print("WorkspaceSwitch Started. Checksum:  " +  contextSwitchSum);
			}
			else {
				contextSwitchSum++;
				if (traceFn.isTracing(classOf.Detail))	
					traceFn.print("WorkspaceSwitch Started. Inconsistent Checksum: " +  contextSwitchSum);
			}	
			contextSwitchCount++;
			int contextSwitchNextCount = contextSwitchCount + 1;

			if (CNPGlobalAppContext.systemOutEnabled())
				System.out.println("WorkspaceSwitch " + contextSwitchCount + "->" + contextSwitchNextCount + " Started.");
		}
		else {
			// Only a balanced end, with the sum at 1 or more, reports the elapsed time.
			// contextSwitchStart is zeroed afterwards, so a nested end reports the time only once.
			if (contextSwitchSum >= 1) {
				contextSwitchSum--;
				
				if (contextSwitchStart != 0) {
					int contextSwitchNextCount = contextSwitchCount + 1;
					contextSwitchEnd = (int)Calendar.getInstance().getTime().getTime();
					int contextSwitchTotal = contextSwitchEnd - contextSwitchStart;
					if (traceFn.isTracing(classOf.Detail))	
						traceFn.print("WorkspaceSwitch " + contextSwitchCount + "->" + contextSwitchNextCount + " Ended. Time: " +  contextSwitchTotal + " ms");
			
					if (CNPGlobalAppContext.systemOutEnabled())
						System.out.println("WorkspaceSwitch " + contextSwitchCount + "->" + contextSwitchNextCount + " Ended. Time: " +  contextSwitchTotal + " ms");
					
					contextSwitchStart = 0;
					contextSwitchEnd = 0;
				}

				if (traceFn.isTracing(classOf.Detail))	
					traceFn.print("WorkspaceSwitch Ended. Checksum: " +  contextSwitchSum);
			}
			else {
				// An end without a matching start would drive the sum negative. It is clamped back
				// to 0 so the next start begins timing again.
				contextSwitchSum--;
				if (traceFn.isTracing(classOf.Detail))	
					traceFn.print("WorkspaceSwitch Ended. Inconsistent checksum: " +  contextSwitchSum);
				
				if (contextSwitchSum < 0)
					contextSwitchSum = 0;
				
				if (CNPGlobalAppContext.systemOutEnabled())
					System.out.println("WorkspaceSwitch Ended. Inconsistent checksum: " +  contextSwitchSum);
			}
		}
		
		traceFn.exit();
	}
	
	/**
	 * isContextSwitchInProgress
	 *   Returns context switching in-progress state of this CNPAppContext instance.
	 */
	synchronized public boolean isContextSwitchInProgress() 
	{
		Function traceFn = null;
		traceFn = unit.entry(Public, "isContextSwitchInProgress()");
		boolean bInProgress = false;
		
		// Only a sum of exactly 1 counts as in progress. Nested starts that leave the sum at 2 or
		// more are reported as not in progress, and so is the state after an unmatched end.
		switch(contextSwitchSum)
		{
			case 0:
				if (traceFn.isTracing(classOf.Detail))	
					traceFn.print("CNP Window for CNP Applet " + appletID + " ContextSwitch is not in progress");
				
				bInProgress = false;
				break;
				
			case 1:
				if (traceFn.isTracing(classOf.Detail))	
					traceFn.print("CNP Window for CNP Applet " + appletID + " ContextSwitch is in progress");
			
				bInProgress = true;
				break;

			default:
				if (traceFn.isTracing(classOf.Detail))	
					traceFn.print("CNP Window for CNP Applet " + appletID + " ContextSwitch is inconsistent state: " + contextSwitchSum);
				
				bInProgress = false;
				break;
		}
		
		return(boolean) traceFn.exitFunction(bInProgress);
	}
	
	/**
	 * getSearchableURL
	 *   Method to return searchable portion of the enclosing applet's URL.
	 */
	public String getSearchableURL() 
	{
		// Get handle to the trace Function via unit
		Function traceFn = null;
		traceFn = unit.entry(Public, "getSearchableURL()");	
		if (traceFn.isTracing(classOf.Detail)) 
			traceFn.print("SearchableURL for CNP Applet " + appletID + ": " + appSearchableURL);

		return(String) traceFn.exitFunction(appSearchableURL);
	}
	
	/**
	 * getParentSearchableURL
	 *  This method is called to obtain the parentSearchableURL associated with 
	 *  current JSWindow, if possible. If it cannot be determined its
	 *  value resolves to null.
	 */
	public String getParentSearchableURL() 
	{
		// Get handle to the trace Function via unit
		Function traceFn = null;
		traceFn = unit.entry(Public, "getParentSearchableURL()");	

		// The parent URL is fetched from JavaScript at most once. After a non-null result it is
		// cached for the life of the context, even across rebinding.
		if (appParentSearchableURL == null) 
		{
			// jsWindow may be filled in lazily from the applet here. This is a side effect that
			// later calls to getWindow will see.
			if (jsWindow == null) 
				jsWindow = CNPAppContextMgr.getJavaScriptWindow(appInstance);
				
			if (jsWindow != null) 
			{
				appParentSearchableURL = (String) jsWindow.call("getParentSearchableURL", null);		
			}	
		}

		if (traceFn.isTracing(classOf.Detail)) 
			traceFn.print("Parent SearchableURL for CNP Applet " + appletID + ": " + appParentSearchableURL);

		return(String) traceFn.exitFunction(appParentSearchableURL);
	}
	
	/**
	 * getPrevSearchableURL
	 *   Method to return searchable portion of the previous applet's URL.
	 */
	public String getPrevSearchableURL() 
	{
		// Get handle to the trace Function via unit
		Function traceFn = null;
		traceFn = unit.entry(Public, "getPrevSearchableURL()");	
		if (traceFn.isTracing(classOf.Detail)) 
			traceFn.print("getPrevSearchableURL for previous CNP Applet " + prevAppletID + ": " + prevAppSearchableURL);

		return(String) traceFn.exitFunction(prevAppSearchableURL);
	}

	/*---------------------------------------------------------------------------------------------------*/
	/**
	 * getLastRenderedURL
	 *   Method to return the last URL rendered in this CNPAppContext 
	 */
	public String getLastRenderedURL() 
	{
		// Get handle to the trace Function via unit
		Function traceFn = null;
		traceFn = unit.entry(Public, "getLastRenderedURL()");	
		if (traceFn.isTracing(classOf.Detail)) 
			traceFn.print("LastRenderedURL for this CNPAppContext is " + lastRenderedURL);

		return(String) traceFn.exitFunction(lastRenderedURL);
	}
	
	/**
	 * setLastRenderedURL
	 *   Method to set the last URL rendered in this CNPAppContext 
	 */
	public void setLastRenderedURL(String lastRenderedURL) 
	{
		// Get handle to the trace Function via unit
		Function traceFn = null;
		traceFn = unit.entry(Public, "setLastRenderedURL()");
			
		this.lastRenderedURL = lastRenderedURL;
		if (traceFn.isTracing(classOf.Detail)) 
			traceFn.print("LastRenderedURL for this CNPAppContext set to " + this.lastRenderedURL);
		
		traceFn.exit();
	}

	/*---------------------------------------------------------------------------------------------------*/
	/**
	 * getAppletID
	 *   Method to return the ID of the Applet enclosed by this CNPAppContext
	 */
	public int getAppletID() 
	{
		return appletID;
	}

	/**
	 * getPrevApplet
	 *   Allows reference to previous
	 *	 Applet reference to determine if ref actually changed in CNPAppContext.
	 */
	public Applet getPrevApplet() 
	{
		return prevAppInstance;
	}
	
	/**
	 * getPrevAppletID
	 *   Method to return the ID of the previous Applet enclosed by this CNPAppContext
	 */
	public int getPrevAppletID() 
	{
		return prevAppletID;
	}

	/**
	 * isRebindInProgress
	 *   Returns true if CNPAppContext is in the state of being rebound
	 *   to JSWindow associated with another window.  
	 */
	public boolean isRebindInProgress() 
	{
		Function traceFn = null;
		traceFn = unit.entry(Public, "isRebindInProgress()");
		if (traceFn.isTracing(classOf.Detail)) 
		{
			if (bRebindInProgress) 
				traceFn.print("Rebind in progress for CNP Applet " + appletID);
			else 
				traceFn.print("Rebind not in progress for CNP Applet " + appletID);
		}
		
		return(boolean) traceFn.exitFunction(bRebindInProgress);
	}

	/**
	 * setRebindInProgress
	 *   Set the RebindInProgress state for the CNPAppContext.
	 */
	public void setRebindInProgress(boolean bNewState) 
	{
		// Get handle to the trace Function via unit
		Function traceFn = null;
		traceFn = unit.entry(Public, "setRebindInProgress()");	
			
		bRebindInProgress = bNewState;
		if (traceFn.isTracing(classOf.Detail)) 
		{
			if (bRebindInProgress) 
				traceFn.print("Setting rebind in progress for CNP Applet " + appletID);
			else 
				traceFn.print("Setting rebind not in progress for CNP Applet " + appletID);
		}
		
		traceFn.exit();
	}

	/**
	 * isConfirmTerminate
	 *   Returns true if confirmation for terminating CNP window should be done.
	 */
	public boolean isConfirmTerminate() 
	{
		// Get handle to the trace Function via unit
		Function traceFn = null;
		traceFn = unit.entry(Public, "isConfirmTerminate()");	
		if (traceFn.isTracing(classOf.Detail)) 
		{
			if (bConfirmTerminate) 
				traceFn.print("Confirmation dialog required for CNP Applet " + appletID);
			else 
				traceFn.print("Confirmation dialog not required for CNP Applet " + appletID);
		}
		
		return(boolean) traceFn.exitFunction(bConfirmTerminate);
	}

	/**
	 * setConfirmTerminate
	 *   Set the ConfirmTerminate state for the CNPAppContext.
	 */
	public void setConfirmTerminate(boolean bNewState) 
	{
		// Get handle to the trace Function via unit
		Function traceFn = null;
		traceFn = unit.entry(Public, "setConfirmTerminate()");
			
		bConfirmTerminate = bNewState;
		if (traceFn.isTracing(classOf.Detail)) 
		{
			if (bConfirmTerminate) 
				traceFn.print("Termination to be confirmed for CNP Applet " + appletID);
			else 
				traceFn.print("Termination not to be confirmed for CNP Applet " + appletID);
		}
		
		traceFn.exit();
	}

	/**
	 * isNewWindowInProgress
	 *   Returns true if CNPAppContext is currently bound to JSWindow associated with a
	 *   newly opened window.
	 */
	public boolean isNewWindowInProgress() 
	{
		// Get handle to the trace Function via unit
		Function traceFn = null;
		traceFn = unit.entry(Public, "isNewWindowInProgress()");	
		if (traceFn.isTracing(classOf.Detail)) 
		{
			if (bNewWindowInProgress) 
				traceFn.print("New window in progress for CNP Applet " + appletID);
			else 
				traceFn.print("New window not in progress for CNP Applet " + appletID);
		}
		
		return(boolean) traceFn.exitFunction(bNewWindowInProgress);
	}

	/**
	 * setNewWindowInProgress
	 *   Set the NewWindowInProgress state for the CNPAppContext.
	 */
	public void setNewWindowInProgress(boolean bNewState) 
	{
		// Get handle to the trace Function via unit
		Function traceFn = null;
		traceFn = unit.entry(Public, "setNewWindowInProgress()");
			
		bNewWindowInProgress = bNewState;
		if (traceFn.isTracing(classOf.Detail)) 
		{
			if (bNewWindowInProgress)
				traceFn.print("Setting new window in progress for CNP Applet " + appletID);
			else 
				traceFn.print("Setting new window not in progress for CNP Applet " + appletID);
		}
		
		traceFn.exit();
	}

	/**
	 * getParentAppContext
	 *   Returns the parent AppContext.
	 */
	public CNPAppContext getParentAppContext()
	{
		return parentAppContext;
	}
	
	/**
	 * setParentAppContext
	 *   Registers the parent CNPAppContext.
	 */
	public void setParentAppContext(CNPAppContext appContext) 
	{
		parentAppContext = appContext;	
	}
	
	/**
	 * isWindowFirstApplet
	 * 
	 * Returns true if Applet is the first Applet in its window.
	 */
	public boolean isWindowFirstApplet() 
	{
		// Get handle to the trace Function via unit
		Function traceFn = null;
		traceFn = unit.entry(Public, "isWindowFirstApplet()");
		
		boolean bFirstApplet = true;

		// An applet is first in its window only until a rebind or detach records a previous
		// applet.
		if (prevAppInstance != null) 
			bFirstApplet = false;
		
		if (traceFn.isTracing(classOf.Detail)) 
		{
			if (bFirstApplet) 
				traceFn.print("CNP Applet " + appletID + " is first in window " + windowName);
			else 
				traceFn.print("CNP Applet " + appletID + " is not first in window " + windowName);
		}
		
		return(boolean) traceFn.exitFunction(bFirstApplet);
	}
		
	/**
	 * getWindowName
	 */
	public String getWindowName() 
	{
		// Get handle to the trace Function via unit
		Function traceFn = null;
		traceFn = unit.entry(Public, "getWindowName()");
		if (traceFn.isTracing(classOf.Detail)) 
		{
			if (windowName != null) 
				traceFn.print("CNPAppContext window name returned: " + windowName);
			else 
				traceFn.print("CNPAppContext window name returned is null");
		}
		return(String) traceFn.exitFunction(windowName);
	}
	
	/**
	 * getWindowOpenerName
	 */
	public String getWindowOpenerName() 
	{
		// Get handle to the trace Function via unit
		Function traceFn = null;
		traceFn = unit.entry(Public, "getWindowOpenerName()");
		if (traceFn.isTracing(classOf.Detail)) 
		{
			if (windowOpenerName != null) 
				traceFn.print("CNPAppContext for CNP Applet " + appletID + " opener window name: " + windowOpenerName);
			else 
				traceFn.print("CNPAppContext for CNP Applet " + appletID + "  opener window name is null");
		}	
		
		return(String) traceFn.exitFunction(windowOpenerName);
	}

	/**
	 * setWindowOpenerName
	 *   Set the Opener WindowName for this CNPAppContext.
	 */
	private String setWindowOpenerName() 
	{
		// Get handle to the trace Function via unit
		Function traceFn = null;
		traceFn = unit.entry(Public, "setWindowOpenerName()");	
		
		windowOpenerName = null;
		CNPAppContext openerContext = null;
		openerContext = CNPAppContextMgr.findAppContextOpener(this);
		if (openerContext == null) 
		{
			if (traceFn.isTracing(classOf.Detail)) 
				traceFn.print("Opener CNPAppContext not found for CNP Applet: " + appletID);
		}
		else 
		{
			// Get the name of the window which opened this CNP Applet
			windowOpenerName = openerContext.getWindowName();
			if (traceFn.isTracing(classOf.Detail)) 
			{
				traceFn.print("Opener CNP Applet: " + openerContext.getAppletID() + " New CNP Applet: " + appletID );
				traceFn.print("Opener CNP Window: " + windowOpenerName + " New CNP Window: " + windowName);
			}
		}
		
		return(String) traceFn.exitFunction(windowOpenerName);
	}
	
	/*---------------------------------------------------------------------------------------------------*/
	/* 				 						External (Public) Binding Methods                              */
	/*---------------------------------------------------------------------------------------------------*/
	/**
	 * getBoundObjects
	 */
	public Enumeration getBoundObjects() 
	{
		// Get handle to the trace Function via unit
		Function traceFn = null;
		traceFn = unit.entry(Public, "getBoundObjects()");
		Enumeration elems = null;
		if (boundObjects != null) 
		{
			elems = boundObjects.elements();
		}

		return (Enumeration) traceFn.exitFunction(elems);
	}

	/**
	 * setSafeAppContext
	 */
	public void setSafeAppContext(boolean b) 
	{
		// Get handle to the trace Function via unit
		Function traceFn = null;
		traceFn = unit.entry(Public, "setSafeAppContext()");
				
		bSafeAppContext = b;
		if (traceFn.isTracing(classOf.Detail)) 
		{
			// The state is traced only for positive applet IDs. Applets detached to ID 0 change
			// state silently.
			if (appletID > 0) 
			{
				if (bSafeAppContext) 
					traceFn.print("CNPAppContext for CNP Applet " + appletID + " set safe");	
				else 
					traceFn.print("CNPAppContext for CNP Applet " + appletID + " set unsafe");
			}
		}
		
		traceFn.exit();
	}

	/**
	 * isSafeAppContext
	 */
	public boolean isSafeAppContext() 
	{
		// Get handle to the trace Function via unit
		Function traceFn = null;
		traceFn = unit.entry(Public, "isSafeAppContext()");
		
		return traceFn.exitFunction(bSafeAppContext);
	}

	/**
	 * bindCNPApplet 
	 * 	 This method binds a CNPAppContext instance to the Applet enclosed within a CNP context.
	 */
	public boolean bindCNPApplet(Applet appInstance, int appletID, JSObject  jsWindow) 
	{
		// Get handle to the trace Function via unit
		Function traceFn = null;
		traceFn = unit.entry(Public, "bindCNPApplet()");
		
		boolean bOK = true;
		// Rebinding the same applet instance, compared by identity, only re-marks the context
		// safe. The previous-applet fields and the URL context are left unchanged.
		if (this.appInstance == appInstance) 
		{
			setSafeAppContext(bOK);
			if (traceFn.isTracing(classOf.Detail))
				traceFn.print("CNP Applet " + this.appletID + " already bound to this CNPAppContext");
		}
		else 
		{	
			// Set the rebind in progress flag
			setRebindInProgress(true);
			
			// Update the CNPAppContext instance's data for rebinding to a new Applet and possibly a new window
			prevAppInstance = this.appInstance;
			prevAppletID = this.appletID;
			
			this.appInstance = appInstance;
			this.appletID = appletID;
			appSearchableURL = null;
			
			// Reset this flag as this CNPAppContext instance will now be reused in the same window
			// and therefore not associated with a newly opened window.
			bNewWindowInProgress = false;;
			
			// Reset flag to indicate CNP window has not been terminated
			bWindowTerminated = false;

			// Update the URL context for the Applet
			if (CNPGlobalAppContext.isBrowserClient()) 
			{
				// The new JavaScript window has to be in place before updateURLContext, which
				// calls into it.
				this.jsWindow = jsWindow;
				appSearchableURL = updateURLContext();
			}
			else {
				this.jsWindow = null;
			}
	
			// Bind the input Applet instance to this CNPAppContext
			bindObject((AppContextBindable)appInstance);
			
			// Reset this CNPAppContext's safe state
			setSafeAppContext(bOK);
		}
		
		return(boolean) traceFn.exitFunction(bOK);
	}

	/**
	 * detachCNPApplet
	 * This method detaches a CNP Applet from its enclosing CNPAppContext instance.
	 */
	public boolean detachCNPApplet() 
	{
		// Get handle to the trace Function via unit
		Function traceFn = null;
		traceFn = unit.entry(Public, "detachCNPApplet()");

		// Make CNPAppContext unsafe
		setSafeAppContext(false);
		boolean bOK = true;
		
		// Check if Applet is already detached
		if (appInstance == null) 
		{
			bOK = false;	
			if (traceFn.isTracing(classOf.Detail))
				traceFn.print("CNP Applet " + appletID + " already detached from this CNPAppContext");
		}
		else 
		{	
			if (traceFn.isTracing(classOf.Detail))
				traceFn.print("Detaching CNP Applet " + appletID);
			
	        // Save previous Applet environment
			prevAppletID = appletID;
			prevAppInstance = appInstance;
			// These previous values are read later by getPrevSearchableURL and getPrevAppletID.
			prevAppSearchableURL = appSearchableURL;
	
			// Detach the unbound Applet instance from this CNPAppContext
			detachObject((AppContextBindable)appInstance);

			// Clear pointers and data associated with this AppContext instance
			appletID = 0;
			appInstance = null;
			appSearchableURL = null;
			jsWindow = null;
		}
		
		return(boolean) traceFn.exitFunction(bOK);
	}
	
	/**
	 * refresh
	 */
	public void refresh() 
	{
		// Get handle to the trace Function via unit
		Function traceFn = null;
		traceFn = unit.entry(Public, "refresh()");

		// It's a refresh so there no new window here
		setNewWindowInProgress(false);
		
		// Update the Applet's URL context 
		appSearchableURL = updateURLContext();

		// Make the Applet's AppContext "safe" again
		setSafeAppContext(true);
		
		// Reset this instance as the current CNPAppContext in CNPAppContextMgr
		CNPAppContextMgr.setKjrAppContext(this);
		
		traceFn.exit();
	}

	/*---------------------------------------------------------------------------------------------------*/
	/**
	 * startAbandonedTimer
	 */
	public void startAbandonedTimer(int millis, ActionListener listenerAbandonedJava)
	{
		Function traceFn = null;
		traceFn = unit.entry(Public, "startAbandonedTimer(int,ActionListener)");

		// This overload does not start a Swing Timer on either branch; it only traces.
		if (CNPGlobalAppContext.isDesktopClient()) {
			if (traceFn.isTracing(classOf.Detail))	
				traceFn.print("Post-destroy aging not done for CNP Desktop Client");
		} else {
			if (traceFn.isTracing(classOf.Detail))	
				traceFn.print("Error: Swing Timer not supported");	
		}
		
		traceFn.exit();
	}

	/**
	 * stopAbandonedTimer
	 */
	public void stopAbandonedTimer()
	{
		// Get handle to the trace Function via unit
		Function traceFn = null;
		traceFn = unit.entry(Public, "stopAbandonedTimer()");

		if (CNPGlobalAppContext.isDesktopClient()) {
			if (traceFn.isTracing(classOf.Detail))	
				traceFn.print("Post-destroy aging not done for CNP Desktop Client");
		} else {
			if (traceFn.isTracing(classOf.Detail)) 
				traceFn.print("Error: Swing Timer not supported");
		}
		
		traceFn.exit();
	}

	/**
	 * startAbandonedTimer
	 *   Initiates post-destroy aging of previous Applet; the delay is given in seconds.
	 */
	public void startAbandonedTimer(int seconds, TimerTask timerTaskAbandonedJava)
	{
		// Get handle to the trace Function via unit
		Function traceFn = null;
		traceFn = unit.entry(Public, "startAbandonedTimer(TimerTask)");

		if (CNPGlobalAppContext.isDesktopClient()) 
		{
			if (traceFn.isTracing(classOf.Detail))	
				traceFn.print("Post-destroy aging not done for CNP Desktop Client");
		}
		else {
			if (traceFn.isTracing(classOf.Detail))	
				traceFn.print("CNP Applet " + appletID + " post-destroy aging before detach: " + seconds + " seconds");

			// Variation: Use java.util.Timer instead of Swing Timer.
			if (timerAbandonedJava == null)
			{
				if (timerTaskAbandonedJava == null)
				{
					if (traceFn.isTracing(classOf.Error)) 
						traceFn.print("Eror: Input TimerTask is null. Timer not started");
				}
				else {
					// Assign the object's abandoned timerTask state here
					this.timerTaskAbandonedJava = timerTaskAbandonedJava;
		
					// Assign the java TimerTask object to a new java.util.Timer instance
					timerAbandonedJava = new java.util.Timer(true);
		
					// Start the timer and wait for it to expire
					timerAbandonedJava.schedule(this.timerTaskAbandonedJava, seconds * 1000);
				}
			}
		}
		
		traceFn.exit();
	}

	/**
	 * cancelAbandonedTimer
	 */
	public void cancelAbandonedTimer()
	{
		// Get handle to the trace Function via unit
		Function traceFn = null;
		traceFn = unit.entry(Public, "cancelAbandonedTimer()");

		if (CNPGlobalAppContext.isDesktopClient()) 
		{
			if (traceFn.isTracing(classOf.Detail))	
				traceFn.print("Post-destroy aging not done for CNP Desktop Client");
		} 
		else {
			if (traceFn.isTracing(classOf.Detail))	
				traceFn.print("CNP Applet " + prevAppletID + " timer cancelled");

			// If timer was started but not completed, cancel it so it won't keep running:
	        // Variation: Use java.util.Timer instead of Swing Timer.
			if (timerAbandonedJava != null)
			{
				// Cancel the timer
				timerAbandonedJava.cancel();
	
				// Clear the timerAbandonedJava reference
				timerTaskAbandonedJava = null;
				timerAbandonedJava = null;
			}
		}
		
		traceFn.exit();
	}

	/**
	 * bindObject 
	 *  Binds a CNPAppContext to an AppContextBindable for an object associated with a CNP Applet.
	 */
	synchronized public boolean bindObject(AppContextBindable newObject) 
	{
		// Get handle to the trace Function via unit
		Function traceFn = null;
		traceFn = unit.entry(Public, "bindObject()");
		boolean bOK = true;
		
		// Check for null input object
		if (newObject == null) 
		{
			if (traceFn.isTracing(classOf.Error))
				traceFn.print("Input AppContextBindable object is null");

			return(boolean)traceFn.exitFunction(bOK = false);
		}
		
		// Check if object is already bound to CNPAppContext; if not bind it
		if (isBoundObject(newObject)) 
		{
			if (traceFn.isTracing(classOf.Detail))
			{
				traceFn.print("CNP Applet " + appletID + " already bound to this object: ");
				traceFn.print(newObject.getClass().getName());
			}
		}
		else {
			// The object is added to boundObjects only after it accepts the binding. A refusal
			// leaves the vector unchanged and returns false.
			bOK = newObject.bindAppContext(this);
			if (bOK) 
			{
				boundObjects.addElement(newObject);
				if (traceFn.isTracing(classOf.Detail)) 
					traceFn.print("CNP Applet " + appletID + " now bound to this object");
			}
			else if (traceFn.isTracing(classOf.Error))
				traceFn.print("CNP Applet " + appletID + " bind failure");		
		}

		if (traceFn.isTracing(classOf.Detail) && boundObjects != null) 
			traceFn.print("CNP Applet " + appletID + " new binding count: " + boundObjects.size());

		return (boolean) traceFn.exitFunction(bOK);
	}

	/**
	 * detachObject 
	 * 	Detaches a AppContextBindable from a CNPAppContext.
	 */
	synchronized public boolean detachObject(AppContextBindable oldObject) 
	{
		// Get handle to the trace Function via unit
		Function traceFn = null;
		traceFn = unit.entry(Public, "detachObject()");

		boolean bOK = true;
		if (oldObject == null)
		{
			if (traceFn.isTracing(classOf.Error))
				traceFn.print("Input AppContextBindable object is null");
			
			return(boolean) traceFn.exitFunction(bOK = false);
		}

		int index = indexOfBoundObject(oldObject);
		if (index == -1) 
		{
			if (traceFn.isTracing(classOf.Detail)) 
				traceFn.print("Applet " + appletID + " already detached from or not bound to this object");
		}
		else {
			// If the object refuses to detach, it stays in boundObjects and false is returned.
			bOK = oldObject.detachAppContext(this);
			if (bOK) 
				boundObjects.remove(index);

			if (traceFn.isTracing(classOf.Detail)) 
				traceFn.print("Applet " + appletID + " now detached from this object");		
		}
		
		if (traceFn.isTracing(classOf.Detail) && boundObjects != null) 
			traceFn.print("CNP Applet " + appletID + " new binding count: " + boundObjects.size());

		return(boolean) traceFn.exitFunction(bOK);
	}
	
	/**
	 * detachObjects 
	 *  Detach ALL bound objects from this CNP Applet.
	 */
	synchronized public void detachObjects() 
	{
		Function traceFn  = unit.entry(Public, "detachObjects");
		// Detach each AppContextBindable object bound to a CNP Applet from that Applet
		if (!boundObjects.isEmpty()) 
		{
			// Detach the Applet instance as well
			detachCNPApplet();
			
			int count = 0;
			Enumeration bindings = boundObjects.elements();
			// Every bound object receives detachAppContext, and the return values are ignored.
			while (bindings.hasMoreElements()) 
			{
				count++;
				AppContextBindable obj = (AppContextBindable) bindings.nextElement();
				obj.detachAppContext(this);
			}
			
			if (traceFn.isTracing(classOf.Detail)) 
				traceFn.print("Detached " + count + " objects");		
		}

		// Reset the the Applet's bound objects Vector
		boundObjects.removeAllElements();
		traceFn.exit();
	}
	
	/**
	 * updateObjects 
	 *  Update all bound objects from this CNP Applet.
	 */
	public void updateObjects() 
	{
		Function traceFn  = unit.entry(Public, "updateObjects");

		// Update each AppContextBindable object bound to a CNP Applet from that Applet
		if (!boundObjects.isEmpty()) 
		{
			Enumeration bindings = boundObjects.elements();
			while (bindings.hasMoreElements()) 
			{
				AppContextBindable obj = (AppContextBindable) bindings.nextElement();
				obj.updateAppContext(this);
			}
		}

		traceFn.exit();
	}

	/**
	 * isBoundObject
	 */
	public boolean isBoundObject(AppContextBindable newObject) 
	{
		Function traceFn = null;
		traceFn = unit.entry(Public, "isBoundObject");
		boolean bBound = false;
		int searchIndex = 0;
		
		if (boundObjects == null) 
		{
			if (traceFn.isTracing(classOf.Detail)) 
				traceFn.print("Null BoundObjects vector in this CNPAppContext");
		}
		else if (!boundObjects.isEmpty()) 
		{	
			Enumeration bindings = boundObjects.elements();
			while (bindings.hasMoreElements()) 
			{
				AppContextBindable obj = (AppContextBindable) bindings.nextElement();
				searchIndex++;
				// The comparison is by reference, not equals(). searchIndex is the 1-based
				// position of the match, used only in the trace.
				if (obj == newObject) 
				{
					bBound = true;
					break;
				}
			}
		}
		
		if (traceFn.isTracing(classOf.Detail)) 
		{
			if (bBound)
				traceFn.print("Input " + newObject.getClass().getName() + " is bound to CNP Applet " + appletID +   " Object Counter: " + searchIndex);
			else 
				traceFn.print("Input " + newObject.getClass().getName() + " is not bound to CNP Applet " + appletID);
		}
		
		return(boolean) traceFn.exitFunction(bBound);
	}
	
	/**
	 * indexOfBoundObject
	 *  Returns the index of input object if it is already bound to this CNP Applet; else returns -1.
	 */
	public int indexOfBoundObject(AppContextBindable newObject) 
	{
		Function traceFn = null;
		traceFn = unit.entry(Public, "indexOfBoundObject");
		int boundIndex = -1;
		int searchIndex = 0;
		
		if (boundObjects == null) 
		{
			if (traceFn.isTracing(classOf.Detail)) 
				traceFn.print("Null BoundObjects vector in this CNPAppContext");
		}
		else if (!boundObjects.isEmpty()) 
		{	
			Enumeration bindings = boundObjects.elements();
			while (bindings.hasMoreElements()) 
			{
				AppContextBindable obj = (AppContextBindable) bindings.nextElement();
				// The index is 0-based and matches the Vector position used by detachObject's
				// remove(index). It is -1 when there is no match.
				if (obj == newObject) 
				{
					boundIndex = searchIndex;
					break;
				}
				searchIndex++;
			}
		}
		
		if (traceFn.isTracing(classOf.Detail)) 
		{
			if (boundIndex >= 0) 
				traceFn.print("Input " + newObject.getClass().getName() + " is bound to CNP Applet " + appletID +   " at Index: " + boundIndex);
			else 
				traceFn.print("Input " + newObject.getClass().getName() + " is not bound to CNP Applet " + appletID);
		}
		
		return(int) traceFn.exitFunction(boundIndex);
	}

	/*---------------------------------------------------------------------------------------------------*/
	/* 						                   Internal Support Methods                                   */
	/*---------------------------------------------------------------------------------------------------*/
	/**
	 * updateURLContext
	 *   Invokes the JavaScript function "getSearchableURL"
	 *   on the browser to retrieve and tokenize the searchableURL to populate the CNPAppContext's
	 *   environment attribute and then returns that value for use by caller if needed.
	 * 
	 * Note: This handling is for browser-resident CNP Applets only.
	 *   
	 *   JavaScript method reference:
	 *   getSearchableURL
	 *     Returns the searchable portion of the enclosing applet's URL.
	 *	 
	 *   E.g.,  
	 *   http://203.0.113.10:8160/servlet/omw_servlet?kfwpplt=...
	 *   &VIEWCTX=...
	 *   
	 */
	public String updateURLContext() 
	{
		// Get handle to the trace Function via unit
		Function traceFn = null;
		traceFn = unit.entry(Public, "updateURLContext()");

		if (traceFn.isTracing(classOf.Detail)) 
			traceFn.print("Updating URL context for applet " + appletID);
						
		// Remove old properties, if any
		removeProperty("-5001");
		removeProperty("-1021A");
		removeProperty("-1020");
		removeProperty("-2400");
		removeProperty("-10105");
		removeProperty("-10114");
		
		try
		{
			// WorkspaceLinkHelper is loaded by name, and its key names are read from static
			// fields. If the class or a field is missing, the rest of the removals are skipped and
			// parsing continues.
			Class WorkspaceLinkHelperClass = Class.forName("candle.fw.pres.WorkspaceLinkHelper");
			if(WorkspaceLinkHelperClass != null)
			{	
				removeProperty((String)WorkspaceLinkHelperClass.getField("NAVIGATOR_ID").get(null));
				removeProperty((String)WorkspaceLinkHelperClass.getField("MANAGED_SYSTEM_NAME").get(null));
				removeProperty((String)WorkspaceLinkHelperClass.getField("HOSTNAME").get(null));
				removeProperty((String)WorkspaceLinkHelperClass.getField("IP_ADDRESS").get(null));
				removeProperty((String)WorkspaceLinkHelperClass.getField("PRODUCT_CODE").get(null));
				removeProperty((String)WorkspaceLinkHelperClass.getField("AFFINITY").get(null));
				removeProperty((String)WorkspaceLinkHelperClass.getField("SMFID").get(null));
				removeProperty((String)WorkspaceLinkHelperClass.getField("WORKSPACE_ID").get(null));
				removeProperty((String)WorkspaceLinkHelperClass.getField("WORKSPACE_TYPE").get(null));
				removeProperty((String)WorkspaceLinkHelperClass.getField("WORKSPACE_GROUP_ID").get(null));
				removeProperty((String)WorkspaceLinkHelperClass.getField("OBJECT_ID").get(null));	
			}
		}
		catch (Exception ee) {	
			if (traceFn.isTracing(classOf.Detail)) traceFn.print("Cannot get class: " + "candle.fw.pres.WorkspaceLinkHelper!");
		}	
		
		// Invoke the JavaScript function "getSearchableURL"
		String SearchableURL = null;
		try {
			if (traceFn.isTracing(classOf.Detail))
				traceFn.print("Calling JavaScript function <getSearchableURL>");
			
			// Make sure our JSWindow reference is not null
			if (CNPGlobalAppContext.isBrowserClient() && this.jsWindow == null) 
			{
				if (traceFn.isTracing(classOf.Detail))
					traceFn.print("jsWindow is null; attempting to get JS window...");
			
				this.jsWindow = CNPAppContextMgr.getJavaScriptWindow(appInstance);
			}
			
			if (jsWindow != null) 
			{
				SearchableURL = (String)jsWindow.call("getSearchableURL", null);
			}

			// Service any IE "null" string equivalent:
			if (SearchableURL == null)
				SearchableURL = "";
		}
		catch (Exception call) {
			if (traceFn.isTracing(classOf.Error)) 
			{
				traceFn.print("EXCEPTION: Failed to successfully invoke JavaScript function <getSearchableURL>");
				traceFn.print("EXCEPTION: Unable to update URL context");	
				traceFn.print("EXCEPTION: " + call.toString());	
			}
		}	

		if (SearchableURL != null && SearchableURL.length() > 0)
		{
			// Try to tokenize the searchable URL and put the property values to the 
			// Applet context's properties for later use by the CNPFramework, KJR, or Viewer handlers
			try 
			{
				// Get the query string given by everything after the question mark char:
				String queryString = SearchableURL.substring(SearchableURL.indexOf("?")+1);

				if (queryString != null && queryString.trim().length() > 0)
				{
					// From this sub-string, get tokens separated by '&' and put 
					// this data as properties to the CNPAppContext's Properties object
					StringTokenizer tkn = new StringTokenizer(queryString, "&");
					String checkToken = null;
					int pos = -1;
					while(tkn.hasMoreTokens())
					{
						checkToken = tkn.nextToken();
						if (traceFn.isTracing(classOf.Detail))
							traceFn.print("checkToken="+checkToken);

						pos = checkToken.indexOf("=");
						if (pos > -1)
						{
							// Service case where this property is the CNPFramework's network address 
							// and its value is an IPv6 address:
							String prop = checkToken.substring(0, pos);
							String propValue = checkToken.substring(pos + 1);
							if (prop.equals("IP_ADDRESS"))
								propValue = handleIPAddressValue(propValue);
							
							// A key repeated later in the query overwrites the earlier value.
							putProperty(checkToken.substring(0, pos), propValue);
							if (traceFn.isTracing(classOf.Detail)) 
							{
								traceFn.print("Property="+checkToken.substring(0, pos));
								traceFn.print("Value="+checkToken.substring(pos + 1));
							}
						} 
						else {
							// No equals sign found
							if (traceFn.isTracing(classOf.Error)) 
								traceFn.print("Equals sign not found in Token: " + checkToken);
						}
					}
				}
			}
			catch (Exception tknExc)
			{
				// A parsing failure keeps the properties already stored, and the method still
				// returns the searchable URL.
				traceFn.print("CNPAppContext Exception During URL tokenizing:" + tknExc);
			}
		}
		else if (SearchableURL != null && SearchableURL.length() == 0)
		{
			// CNP Applet's JavaScript Window is defined, but the HTML page 
			// does not return a valid SearchableURL 
			// for input applet page, so leave the searchableURL empty:	
			SearchableURL = "";
		}
		else {
			SearchableURL = null;
		}
			
		// Trace the URL to debug. 
		if (traceFn.isTracing(classOf.Detail))
		{
			if (SearchableURL == null) 
				traceFn.print("searchableURL is null");
			else if (SearchableURL.equals("")) 
				traceFn.print("searchableURL is empty");
			else 
				traceFn.print("searchableURL: " + SearchableURL);
		}
		
		return(String) traceFn.exitFunction(SearchableURL);
	}

	/**
	 * updateAppContext
	 *   This method updates the CNPAppContext environment properties from input command-line 
	 *   argument values for an application context. Each argument of the form -name=value
	 *   is stored as a property.
	 */
	public void updateAppContext(String[] args)
	{
		// Get handle to the trace Function via unit
		Function traceFn = null;
		traceFn = unit.entry(Public, "updateAppContext(String [])");

		// Remove old properties, if any
		removeProperty("-5001");
		removeProperty("-1021A");
		removeProperty("-1020");
		removeProperty("-2400");
		removeProperty("-10105");
		
		try
		{
			Class WorkspaceLinkHelperClass = Class.forName("candle.fw.pres.WorkspaceLinkHelper");
			if(WorkspaceLinkHelperClass != null)
			{	
				removeProperty((String)WorkspaceLinkHelperClass.getField("NAVIGATOR_ID").get(null));
				removeProperty((String)WorkspaceLinkHelperClass.getField("MANAGED_SYSTEM_NAME").get(null));
				removeProperty((String)WorkspaceLinkHelperClass.getField("HOSTNAME").get(null));
				removeProperty((String)WorkspaceLinkHelperClass.getField("IP_ADDRESS").get(null));
				removeProperty((String)WorkspaceLinkHelperClass.getField("PRODUCT_CODE").get(null));
				removeProperty((String)WorkspaceLinkHelperClass.getField("AFFINITY").get(null));
				removeProperty((String)WorkspaceLinkHelperClass.getField("SMFID").get(null));
				removeProperty((String)WorkspaceLinkHelperClass.getField("WORKSPACE_ID").get(null));
				removeProperty((String)WorkspaceLinkHelperClass.getField("WORKSPACE_TYPE").get(null));
				removeProperty((String)WorkspaceLinkHelperClass.getField("WORKSPACE_GROUP_ID").get(null));
				removeProperty((String)WorkspaceLinkHelperClass.getField("OBJECT_ID").get(null));
			}
		}
		catch (Exception ee) {	
			if (traceFn.isTracing(classOf.Detail)) traceFn.print("Cannot get class: " + "candle.fw.pres.WorkspaceLinkHelper!");
		}

		// Try to tokenize the args and put the property values to the 
		// Applet context's properties for later use by the CNPFramework, KJR, or Viewer handlers
		try 
		{
			// If the caller did not pass any command-line args, don't do anything here
			if (args != null && args.length > 0)
			{
				// Use a StringBuffer to hold the recombined args,
				// Concatenate all elements of the command-line args and delimit them with &
				StringBuffer tokenString = new StringBuffer("");
				// Each argument is followed by '&', so {"-A=1","-B=2"} becomes "-A=1&-B=2&". The
				// trailing empty token is skipped when the string is tokenized.
				for(int i = 0; i < args.length; i++)
				{
					tokenString.append(args[i]);
					tokenString.append("&");		
				}
			
				// From this concatenated arg list, get tokens separated by '&' and put 
				// this data as properties to the CNPAppContext's Properties object
				if (tokenString != null && tokenString.toString().trim().length() > 0)
				{
					StringTokenizer tkn = new StringTokenizer(tokenString.toString(), "&");
					String checkToken = null;
					int pos = -1;
					int hyphenPos = -1;
					while(tkn.hasMoreTokens())
					{
						checkToken = tkn.nextToken();
						if (traceFn.isTracing(classOf.Detail)) 
							traceFn.print("checkToken="+checkToken);

						// The key runs from just after the first '-' up to the first '='.
						// "-HOSTNAME=h1" is stored as HOSTNAME -> "h1". Tokens without both a '-'
						// and a '=' are only traced.
						hyphenPos = checkToken.indexOf("-");
						pos = checkToken.indexOf("=");
						if (hyphenPos > -1 && pos > -1)
						{
							// Service case where this property is the CNPFramework's network address 
							// and its value is an IPv6 address:
							String prop = checkToken.substring(hyphenPos + 1, pos);
							String propValue = checkToken.substring(pos + 1);
							if (prop.equals("IP_ADDRESS")) propValue = handleIPAddressValue(propValue);
							
							putProperty(checkToken.substring(hyphenPos + 1, pos), propValue);
							if (traceFn.isTracing(classOf.Detail)) 
							{
								traceFn.print("Property="+checkToken.substring(hyphenPos + 1, pos));
								traceFn.print("Value="+checkToken.substring(pos + 1));
							 }
						} 
						else {
							// No equals sign found
							if (traceFn.isTracing(classOf.Error)) 
								traceFn.print("Equals sign not found in Token: " + checkToken);
						}
					}
				}
			}
		}
		catch (Exception tknExc)
		{
			traceFn.print("CNPAppContext Exception During parsing program command-line arguments:" + tknExc);
		}
		
		traceFn.exit();
	}

	
	/**
	 * handleIPAddressValue
	 *   Returns the compressed, uppercase form of an IPv6 address; other values are returned unchanged.
	 */
	private String handleIPAddressValue(String propValue) 
	{
		Function traceFn = null;
		traceFn = unit.entry(Public, "handleIPAddressValue()");
		
		// Only values containing a colon are treated as IPv6; IPv4 addresses and host names come
		// back unchanged. For example, "2001:0db8:0000:0000:0000:0000:0000:0001" becomes
		// "2001:DB8::1".
		if (propValue.indexOf(":") != -1) {
			// See if we have a compressed form to shorten
			String tokens[] = propValue.split(":");
			String shortName = new String();

			for (int i = 0; i < tokens.length; i++) 
			{
				String token = tokens[i];
				if (token.length() > 1) {
					// Trim zeroes down to 1
					int j;
					// Strips leading zeros but always keeps the last character, so "0000" becomes
					// "0" and "0db8" becomes "db8". Single-character tokens are never touched.
					for (j = 0; (j < (token.length() - 1)) && (token.charAt(j) == '0'); j++);
					token = token.substring(j);
				}
				// Append the name token to the shortname
				shortName += token;
				// Preserve a ":" for all tokens except last one 
				if (i < (tokens.length - 1)) shortName += ":"; 
			}
			
			// Now optimize out repeating ":0" subsets: But just do one !
			if (shortName.indexOf("::") < 0)
			{
				tokens = shortName.split(":");
				int rangeStart = -1;
				int rangeEnd = -1;
				// Finds the first run of two or more "0" tokens. A lone "0" resets the search, so
				// "1:0:2" stays as it is. Only that first qualifying run is replaced, even if a
				// longer run follows later.
				for (int i = 0; i < tokens.length; i++)
				{
					if (rangeStart < 0)
					{
						// Look for start of range zero's
						if (tokens[i].equals("0")) 
						{
							rangeStart = i;
							rangeEnd = i;
						}
					}
					else {
						// We have started a search for a range of zeroes
						if (tokens[i].equals("0"))
						{
							rangeEnd = i;
						}
						else {
							// Already got a range so bail out at first difference
							if (rangeEnd > rangeStart) break;
							
							// Just reset for the next possibility of a range
							rangeStart = -1;
							rangeEnd = -1;
						}
					}
				}
				// rangeEnd greater than rangeStart means at least two consecutive zero groups. In
				// the example, tokens 2 to 6 are replaced, giving "2001:db8" + "::" + "1".
				if (rangeEnd > rangeStart)
				{
					// We got a range of zeroes to replace with just ::
					String newName = "";				
					// With rangeStart 0 this loop adds nothing, so a leading run gives "::1"-style
					// output. A trailing run likewise gives output ending in "::".
					for (int i = 0; i < rangeStart; i++) 
					{
						newName += tokens[i];
						// Preserve a ":" for all tokens except last one 
						if (i < (rangeStart - 1)) newName += ":"; 
					}
					newName += "::";
					for (int i = (rangeEnd + 1); i < tokens.length; i++) 
					{
						newName += tokens[i];
						// Preserve a ":" for all tokens except last one 
						if (i < (tokens.length - 1)) newName += ":"; 
					}					
					shortName = newName;
				}
			}
			
			// Use uppercase to match OMEGAMON
			propValue = shortName.toUpperCase();
		}
		return(String) traceFn.exitFunction(propValue);
	}

    /**
	 * getProperties
	 */
	public Properties getProperties() 
	{
		return environment;
	}

    /**
	 * putProperty
	 */
	public void putProperty(String key, String value)
    {
		// Get handle to the trace Function via unit
		Function traceFn = null;
		traceFn = unit.entry(Public, "putProperty");	
					
		environment.put(key, value);
        if (traceFn.isTracing(classOf.Detail)) 
		{
			traceFn.print("Applet instance property assigned. Name: " + key + "  Value: " + value);
		}
		
		traceFn.exit();
    }

    /**
	 * getProperty
	 */
	public String getProperty(String key)
    {
		// Get handle to the trace Function via unit
		Function traceFn = null;
		traceFn = unit.entry(Public, "getProperty");			
		// Local properties take precedence. The global context is consulted only when the key is
		// absent locally.
		String value = environment.getProperty(key);	
		if (value != null) 
		{
			if (traceFn.isTracing(classOf.Detail)) 
				traceFn.print("Property found in local environment. Name: " + key + "  Value: " + value);
		}
		else {
			value = CNPGlobalAppContext.getProperty(key);
			if (value != null) 
			{
				if (traceFn.isTracing(classOf.Detail)) 
					traceFn.print("Property found in global environment. Name: " + key + "  Value: " + value);
			}
			else {
				if (traceFn.isTracing(classOf.Detail)) 
					traceFn.print("Property not found in local or global environment. Name: " + key);
			}
		}
			
		return(String) traceFn.exitFunction(value);
	}
	
    /**
	 * removeProperty 
	 */
	public void removeProperty(String key)
    {
		// Get handle to the trace Function via unit
		Function traceFn = null;
		traceFn = unit.entry(Public, "removeProperty");	
					
		environment.remove(key);
        if (traceFn.isTracing(classOf.Detail)) 
			traceFn.print("Applet instance property removed. Name: " + key);
		
		traceFn.exit();
    }
	
    public PropertySet getCache() 
	{
		// The cache is created on first use. This is not synchronized, so two threads arriving at
		// once could each create one.
		if (appCache == null) 
		{
			appCache = new PropertySet();
		}
		
		return appCache;
	}

	/**
	 * setOpenInNewTab sets the flag for new browser tab support
	 */
	public void setOpenInNewTab(boolean b) 
	{
		// Get handle to the trace Function via unit
		Function traceFn = null;
		traceFn = unit.entry(Public, "setOpenInNewTab(boolean)");
		
		bOpenInNewTab = b;
		
		traceFn.exit();
	}

	/**
	 * openInNewTab returns the flag for new browser tab support
	 */ 
	public boolean openInNewTab() 
	{
		// Get handle to the trace Function via unit
		Function traceFn = null;
		traceFn = unit.entry(Public, "openInNewTab()");
		
		if (traceFn.isTracing(classOf.Detail))
			traceFn.print("bOpenInNewTab flag set to: " + bOpenInNewTab);
		
		return(boolean) traceFn.exitFunction(bOpenInNewTab);
	}

	/**
	 * setReuseTab sets the reuse tab flag for new browser tab support
	 */ 
	public void setReuseTab(boolean b) 
	{
		// Get handle to the trace Function via unit
		Function traceFn = null;
		traceFn = unit.entry(Public, "setReuseTab(boolean)");
		
		bReuseTab = b;
	
		traceFn.exit();
	}

	/**
	 * reuseTab returns the reuse tab flag for new browser tab support
	 */ 
	public boolean reuseTab() 
	{
		// Get handle to the trace Function via unit
		Function traceFn = null;
		traceFn = unit.entry(Public, "reuseTab()");
		
		if (traceFn.isTracing(classOf.Detail))
			traceFn.print("bReuseTab flag set to: " + bReuseTab);
		
		return(boolean) traceFn.exitFunction(bReuseTab);
	}

	
    /*---------------------------------------------------------------------------------------------------*/
    /* 						                   Instance Attributes      	                                 */
    /*---------------------------------------------------------------------------------------------------*/	
	private boolean bOpenInNewTab = false;
	private boolean bReuseTab = true;	
	
	private Applet appInstance;
	private int appletID;
	private String appSearchableURL;
	private String appParentSearchableURL;
	private JSObject jsWindow;
	private boolean bSafeAppContext;
	private boolean bRebindInProgress;
	private boolean bNewWindowInProgress;
	private boolean bWindowTerminated;
	private boolean bRenderReady;
	private boolean bConfirmTerminate;
	private String windowName;
	private String windowOpenerName;
	private Applet prevAppInstance;
	private int prevAppletID;
	private String prevAppSearchableURL;
	private String lastRenderedURL;
	private Vector boundObjects;
	private Properties environment;
	private CNPAppContext parentAppContext;
	private Timer timerAbandoned;
	private ActionListener listenerAbandoned;
	private java.util.Timer timerAbandonedJava;
	private TimerTask timerTaskAbandonedJava;
	private int paneSwitchCount;
	/**
	 * Nesting counter for setContextSwitchInProgress. 0 means idle and 1 means one switch is in
	 * progress.
	 */
	private int contextSwitchSum = 0;
	/**
	 * Truncated epoch milliseconds; 0 means no timing is pending.
	 */
	private int contextSwitchStart = 0;
	private int contextSwitchEnd = 0;
	private int contextSwitchCount = 0;
	private PropertySet appCache;	
}
