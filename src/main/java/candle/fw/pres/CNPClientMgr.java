package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.help.ICEBrowserLoader;
import candle.fw.model.ModelEvent;
import candle.fw.model.ModelSelectListener;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectFactory;
import candle.fw.model.PBased;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PropertySet;
import candle.fw.model.EventModelMgr;
import candle.fw.model.QueryModelMgr;
import candle.fw.model.RequestFactory;
import candle.fw.model.SystemStateMgr;
import candle.fw.model.UserManager;
import candle.fw.pres.adapters.RequestHelper;
import candle.fw.pres.adapters.WorkspaceFrame;
import candle.fw.pres.dialogs.HistConfigDialog;
import candle.fw.pres.dialogs.LogonDialog;
import candle.fw.pres.dialogs.ManagedSystemListDialog;
import candle.fw.pres.dialogs.ObjectGroupDialog;
import candle.fw.pres.dialogs.QuerySelectionDialog;
import candle.fw.pres.dialogs.SituationPropertiesDialog;
import candle.fw.pres.dialogs.UserAdministrationDialog;
import candle.fw.pres.dialogs.WorkspacePropertiesDialog;
import candle.fw.pres.dialogs.workflow.WorkflowEditorDialog;
import candle.fw.util.AppContextBindable;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPAppContextMgr;
import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.help.HelpManager;
import candle.kjr.trace.Client;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Sequence;
import com.objectspace.jgl.UnaryPredicate;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Window;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

/**
 * The desktop client: main makes the application context and the data bus, shows the logon
 * dialog and, once the user is logged on, opens the main window. It knows each window by its
 * application context: the window's frame, navigator and workspace.
 */
public class CNPClientMgr implements ModelSelectListener {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("CNPClientMgr", "candle.fw.pres", "1.1");

	/**
	 * Both tables are keyed by the window's CNPAppContext and hold one entry per open window:
	 * frames the WindowAdapter, navigators the Navigator.
	 */
	private static final Hashtable frames = new Hashtable();
	private static final Hashtable navigators = new Hashtable();
	private static ThreadGroup threadGroup;
	private static LogonDialog logonDialog;
	/**
	 * This is never the first window, since openWindow sets it only when windowCounter > 1. It is
	 * cleared when that window detaches.
	 */
	private static CNPAppContext lastOpened;
	private static boolean initialized;
	private static boolean terminated;
	/**
	 * The count only grows, so a closed window's number is never handed out again.
	 */
	private static int windowCounter;

	/** Seconds between two heartbeats. */
	static final int HEARTBEAT_SECONDS = 3;

	/** The applet a desktop window's application context is bound to. */
	private static class WindowApplet extends Applet implements AppContextBindable {
		public boolean bindAppContext(CNPAppContext context) {
			return true;
		}

		public boolean detachAppContext(CNPAppContext context) {
			return true;
		}

		public boolean updateAppContext(CNPAppContext context) {
			return true;
		}
	}

	public static void main(String[] args) {
		Function f = unit.entry(entryOf.Public, "main(String[])");
		CNPAppContextMgr.make(null, false, args);
		Client.initialize(null);
		HelpManager.initialize(new ICEBrowserLoader());
		// Kept for getAppletThreadGroup, which other threads may call.
		threadGroup = Thread.currentThread().getThreadGroup();
		// This stays set until modelSelected has opened the first window.
		SystemStateMgr.setStartupInProgress(true);
		try {
			QueryModelMgr.make();
			EventModelMgr.make();
			new FrameMgr();
		} catch (InstantiationException e) {
			f.print("EXCEPTION: the client cannot start: " + e);
			terminate(null);
		}
		initialized = true;
		UserAdministrationDialog.addTool();
		ObjectGroupDialog.addTool();
		WorkspacePropertiesDialog.addTool();
		ManagedSystemListDialog.addTool();
		HistConfigDialog.addTool();
		SituationPropertiesDialog.addTool();
		QuerySelectionDialog.addTool();
		RequestHelper.addTool();
		logonDialog = new LogonDialog(null, CNPGlobalAppContext.getProperty("USER"), CNPGlobalAppContext.getProperty("-12100"),
			CNPGlobalAppContext.getProperty("cnp.authorization.newUserPattern"), new Workplace());
		logonDialog.addModelSelectListener(new CNPClientMgr());
		logonDialog.run();
		f.exit();
	}

	/** The user is logged on: the logon dialog goes and the main window shows the first navigator view. */
	public void modelSelected(ModelEvent event) {
		// Inside the Runnable, "this" is the Runnable, so the listener is captured here.
		final ModelSelectListener self = this;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				logonDialog.removeModelSelectListener(self);
				logonDialog.end();
				logonDialog = null;
				// the workflow editor's tool reads the permissions of the user logged on
				WorkflowEditorDialog.addTool();
				Navigator nav = openWindow(false);
				Sequence views = Navigator.views();
				// This is cleared only once the first window exists, and just before heartbeats
				// begin.
				SystemStateMgr.setStartupInProgress(false);
				startHeartbeat();
				// With no views the navigator keeps the view it opened with.
				if (!views.isEmpty())
					nav.switchNavigator((String) ((PropertySet) views.at(0)).getProperty("-1020"), true);
			}
		});
	}

	public void modelOpened(ModelEvent event) {
	}

	/** Opens a window of its own and answers its navigator; with reuse the last window opened is shown instead. */
	static Navigator openWindow(boolean reuse) {
		Function f = unit.entry(entryOf.Public, "openWindow(boolean)");
		// Reuse needs a window that is still open. Because the first window is never lastOpened,
		// reuse with only that window opens a second one.
		if (reuse && lastOpened != null && navigators.get(lastOpened) != null) {
			((WindowAdapter) frames.get(lastOpened)).toFront();
			return (Navigator) f.exitFunction(navigators.get(lastOpened));
		}
		CNPAppContext context;
		try {
			// The count is incremented before use, so the first window gets 1 and the third gets
			// 3. It stays advanced even when binding fails.
			context = CNPAppContextMgr.bindCNPAppContext(new WindowApplet(), ++windowCounter);
		} catch (InstantiationException e) {
			if (f.isTracing(classOf.Error))
				f.print("EXCEPTION: no application context for a window: " + e);
			return (Navigator) f.exitFunction(null);
		}
		Workspace ws = new Workspace(context);
		Navigator nav = new Navigator(context, ws);
		navigators.put(context, nav);
		// The first navigator made becomes the workplace's.
		if (Workplace.getWorkplace().getNavigator() == null)
			Workplace.getWorkplace().setNavigator(nav);
		WorkspaceFrame frame = WorkspaceFrame.make(ws);
		frames.put(context, frame);
		if (windowCounter > 1)
			lastOpened = context;
		// The workspace gets its frame before the frame is rendered.
		ws.setParentContainer(frame);
		frame.setImage(ResImage.getImage("CNP_ICON"));
		frame.updateComponentFromState();
		frame.render();
		return (Navigator) f.exitFunction(nav);
	}

	//=========================== windows ====================================

	/** The application context of the adapter, or of the window that holds the component. */
	public static CNPAppContext findAppContext(Object obj) {
		if (obj instanceof Adapter)
			return ((Adapter) obj).getAppContext();
		Component root = obj instanceof Component ? SwingUtilities.getRoot((Component) obj) : null;
		// This walks up the owner chain, so a dialog owned by a window finds that window's
		// context.
		for (Window w = root instanceof Window ? (Window) root : null; w != null; w = w.getOwner())
			for (Enumeration e = frames.keys(); e.hasMoreElements();) {
				CNPAppContext context = (CNPAppContext) e.nextElement();
				if (((WindowAdapter) frames.get(context)).getComponent() == w)
					return context;
			}
		// Windows that are not ours fall back to the context manager; a non-component gives null.
		return root instanceof java.awt.Container ? CNPAppContextMgr.findAppContext((java.awt.Container) root) : null;
	}

	public static WindowAdapter getFrameAdapter(CNPAppContext context) {
		return context == null ? null : (WindowAdapter) frames.get(context);
	}

	public static Navigator getNavigator(CNPAppContext context) {
		return context == null ? null : (Navigator) navigators.get(context);
	}

	public static Navigator getNavigator(String windowName) {
		return getNavigator(CNPAppContextMgr.findAppContext(windowName));
	}

	public static Workspace getWorkspace(CNPAppContext context) {
		Navigator nav = getNavigator(context);
		return nav == null ? null : nav.getCurrentWorkspace();
	}

	/** A window closes: the last one ends the client, any other is forgotten and may close. */
	public static boolean detachCNPWindow(CNPAppContext context) {
		// terminate exits the JVM, so when the last window closes the removals below are never
		// reached.
		if (frames.size() <= 1)
			terminate(context);
		frames.remove(context);
		navigators.remove(context);
		if (lastOpened == context)
			lastOpened = null;
		return true;
	}

	//=========================== workspace switches =========================

	/**
	 * Marks the window as switching workspaces (busy) or done; a switch is not begun while the
	 * server is unavailable.
	 */
	public static boolean setWorkspaceSwitchInProgress(CNPAppContext context, boolean inProgress) {
		// Only starting a switch needs the server; ending one is always allowed. With a null
		// context nothing changes and false is returned.
		if (context == null || (inProgress && !SystemStateMgr.isServerAvailable()))
			return false;
		context.setContextSwitchInProgress(inProgress);
		// The global flag follows whether any window is still switching.
		SystemStateMgr.setWorkspaceSwitchInProgress(isWorkspaceSwitchInProgress());
		UIFeedbackMgr.setCNPWindowBusy("WorkspaceSwitch", context, inProgress);
		return true;
	}

	public static boolean isWorkspaceSwitchInProgress(CNPAppContext context) {
		return context != null && context.isContextSwitchInProgress();
	}

	/** Whether any window is switching workspaces. */
	public static boolean isWorkspaceSwitchInProgress() {
		for (Enumeration e = frames.keys(); e.hasMoreElements();)
			if (isWorkspaceSwitchInProgress((CNPAppContext) e.nextElement()))
				return true;
		return false;
	}

	/** Ends whatever switch the window was left in. */
	public static void recoverWorkspaceSwitch(CNPAppContext context) {
		// This repeats until the context reports no switch. For a null context it does not run.
		while (isWorkspaceSwitchInProgress(context))
			context.setContextSwitchInProgress(false);
		SystemStateMgr.setWorkspaceSwitchInProgress(isWorkspaceSwitchInProgress());
		if (context != null)
			UIFeedbackMgr.setCNPWindowBusy("RecoverWorkspaceSwitch", context, false);
	}

	//=========================== start and end ==============================

	public static boolean isInitialized() {
		return initialized;
	}

	public static boolean isTerminated() {
		return terminated;
	}

	/** Closes the windows, lets go of the data bus and ends the client. */
	public static void terminate(CNPAppContext context) {
		Function f = unit.entry(entryOf.Public, "terminate(CNPAppContext)");
		// These are set before the windows are disposed, so code run while disposing sees the
		// shutdown.
		terminated = true;
		SystemStateMgr.setShutdownInProgress(true);
		// Iterating a copy keeps the enumeration valid if disposing a window removes it from
		// frames.
		for (Enumeration e = ((Hashtable) frames.clone()).elements(); e.hasMoreElements();)
			((WindowAdapter) e.nextElement()).dispose();
		QueryModelMgr.shutDownQueryModelMgr();
		EventModelMgr.shutDownEventModelMgr();
		f.exit();
		// This never returns.
		System.exit(0);
	}

	/** Warns when the server answers with another version than the client's. */
	public static void checkServerClientCompatibility(CNPAppContext context) {
		// With no answer there is no warning.
		Object version = Workplace.request("VERSION", 0, "", null);
		if (version != null && !FW_Globals.CLIENT_VERSION.equals(version)) {
			Function f = unit.entry(entryOf.Public, "checkServerClientCompatibility(CNPAppContext)");
			f.print("Warning: The TEP Server is at " + version + ", the client at " + FW_Globals.CLIENT_VERSION + ".");
			f.print("Warning: You may be running incompatible server/client versions.");
		}
	}

	/** Registers the adapter types the server describes (WORKSPACE requests of object type "ADAPTERTYPE"). */
	public static void initializePackages() {
		Function f = unit.entry(entryOf.Public, "initializePackages()");
		Object types = Workplace.request("ADAPTERTYPE", 0, "", null);
		// An answer that is not a Sequence registers nothing.
		for (Enumeration e = types instanceof Sequence ? ((Sequence) types).elements() : null; e != null && e.hasMoreElements();) {
			try {
				AdapterTypeTable.addAdapterType((AdapterType) ObjectFactory.make((MutablePBased) e.nextElement()));
			} catch (Exception ex) {
				if (f.isTracing(classOf.Error))
					f.print("EXCEPTION: adapter type not made: " + ex);
			}
		}
		f.exit();
	}

	//=========================== heartbeat ==================================

	/**
	 * The windows and the alert tell each change of the server state; every HEARTBEAT_SECONDS the
	 * server is asked for its clock (HEARTBEATSECONDS, in seconds since 1970), which the hub time and
	 * the hub delta follow. A heartbeat that fails changes the server state (QueryModelMgr).
	 */
	static void startHeartbeat() {
		Function f = unit.entry(entryOf.Public, "startHeartbeat()");
		SystemStateMgr.addStateListener(new PBasedModel.Listener() {
			public void propertyChanged(PBasedEvent e) {
				// Read now rather than inside the Runnable, so the alert shows the state that
				// raised the event.
				final int state = SystemStateMgr.getServerState();
				final PBased properties = SystemStateMgr.getServerStateProperties();
				// not shown in the state's lock: the alert waits for its OK
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						UIFeedbackMgr.presentSystemAlert(state, properties);
					}
				});
			}

			public void propertyAdded(PBasedEvent e) {
				// An added state property is handled like a changed one.
				propertyChanged(e);
			}

			public void propertyRemoved(PBasedEvent e) {
			}
		}, new UnaryPredicate() {
			// Only events whose "-15030" is "-902" reach the listener.
			public boolean execute(Object event) {
				return "-902".equals(((PBasedEvent) event).getProperty("-15030"));
			}
		});
		// A daemon timer, so it does not keep the JVM alive. The first beat runs at once, then
		// each one starts 3000 ms after the previous start was due, so a slow request delays beats
		// rather than overlapping them.
		new Timer("Heartbeat", true).schedule(new TimerTask() {
			public void run() {
				try {
					PBasedRequest beat = RequestFactory.makeRequest("WORKSPACE", 0, "SERVER", "HEARTBEATSECONDS");
					beat.execute();
					// The result must be a Number; anything else throws and that beat is dropped.
					long hub = ((Number) beat.getResult()).longValue();
					// Seconds to milliseconds: 1700000000 s becomes 1700000000000 ms.
					CNPGlobalAppContext.setFullHubTime(hub * 1000);
					// The delta is server minus local, in seconds. With hub 1000 and a local time
					// of 998500 ms, 1000 - 998 = 2, so the server is ahead.
					CNPGlobalAppContext.setHUBDelta((int) (hub - System.currentTimeMillis() / 1000));
				} catch (Exception e) {
					// the server state tells it
				}
			}
		}, 0, HEARTBEAT_SECONDS * 1000L);
		f.exit();
	}

	//=========================== resources ==================================

	public static URL getResourceBaseURL() throws MalformedURLException {
		return CNPGlobalAppContext.getResourceBaseURL();
	}

	public static URL getResourceBaseURL(boolean findClasses) throws MalformedURLException {
		return CNPGlobalAppContext.getResourceBaseURL(findClasses);
	}

	public static ThreadGroup getAppletThreadGroup() {
		// Before main has run, the caller's own group is given.
		return threadGroup != null ? threadGroup : Thread.currentThread().getThreadGroup();
	}

	/** The domain of the user's single sign-on tokens ("LtpaDomain" of "-12111"); empty when none. */
	public static String getLTPACookieDomain() {
		Object sso = UserManager.getCurrentUser() == null ? null : UserManager.getCurrentUser().getProperty("-12111");
		Object domain = sso instanceof PropertySet ? ((PropertySet) sso).getProperty("LtpaDomain") : null;
		// An empty result leaves the cookie's domain empty.
		return domain == null ? "" : domain.toString();
	}

	/** Sets the cookie in the browser window of the application context. */
	public static void setBrowserFileBasedCookie(CNPAppContext context, String name, String value) {
		if (context != null && context.getWindow() != null)
			context.getWindow().call("eval", new Object[] { "document.cookie='" + name + "=" + value + "; path=/; domain="
				+ getLTPACookieDomain() + "'" });
	}
}
