package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.model.Authorizer;
import candle.fw.model.OperationObserver;
import candle.fw.model.PBased;
import candle.fw.model.PBasedException;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.model.QueryModelMgr;
import candle.fw.model.RequestException;
import candle.fw.model.RequestFactory;
import candle.fw.model.RequestNotSupportedException;
import candle.fw.model.SerializablePBased;
import candle.fw.model.User;
import candle.fw.model.UserManager;
import candle.fw.pres.adapters.WorkspaceFrame;
import candle.fw.pres.dialogs.ServerStatusDialog;
import candle.fw.util.AffinityHelper;
import candle.fw.util.FailedOperationException;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.Component;
import java.net.ConnectException;
import java.util.Enumeration;

/**
 * The user's workplace: logs the user on, keeps the user's preferences ("-19000".. "-19099") on the
 * server under the user's id (WORKSPACE requests of object type "WORKPLACE") and knows the
 * navigator of the main window.
 */
public class Workplace extends PBasedModel implements Authorizer {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("Workplace", "candle.fw.pres", "1.1");

	/**
	 * Set by the constructor: the last Workplace made is the one getWorkplace returns.
	 */
	private static Workplace workplace;

	private transient Navigator navigator;

	Workplace() {
		workplace = this;
	}

	public static Workplace getWorkplace() {
		return workplace;
	}

	public Navigator getNavigator() {
		return navigator;
	}

	void setNavigator(Navigator nav) {
		navigator = nav;
	}

	public Object authorize(Object contextObj)
		throws SecurityException, FailedOperationException, ConnectException, PBasedException {
		return authorize(contextObj, null, true);
	}

	public Object authorize(Object contextObj, Component parentFrame)
		throws SecurityException, FailedOperationException, ConnectException, PBasedException {
		return authorize(contextObj, parentFrame, true);
	}

	/**
	 * Asks the server for the user of the context's id ("-1020") with its password ("-12100"); the
	 * user the server answers becomes the current user and the workplace takes the user's
	 * preferences. A user the server refuses ends in a SecurityException naming the message; a
	 * server that cannot be reached, in a PBasedException with the server's properties.
	 */
	public Object authorize(Object contextObj, Component parentFrame, boolean synchEdits)
		throws SecurityException, FailedOperationException, ConnectException, PBasedException {
		Function f = unit.entry(entryOf.Public, "authorize(Object,Component,boolean)");
		// A context that is not PBased has no user id or password to read, so it is refused before
		// anything is sent.
		if (!(contextObj instanceof PBased))
			throw new IllegalArgumentException();
		PBased model = (PBased) contextObj;
		String userId = (String) model.getProperty("-1020");
		PBasedRequest request = null;
		Object result = null;
		try {
			QueryModelMgr.make();
			PropertySet parms = new PropertySet();
			// The password goes only when the context has one; otherwise the USER request carries
			// no "-12100" at all.
			if (model.getProperty("-12100") != null)
				parms.putProperty("-12100", model.getProperty("-12100"));
			request = RequestFactory.makeRequest("USER", 0, "USER", userId, parms);
			// No user is current before logon, so the request names a user made from the id being
			// logged on.
			request.setUser(new User(userId));
			request.execute();
			result = request.getResult();
		} catch (InstantiationException e) {
			throw new ConnectException(e.getMessage());
		} catch (RequestNotSupportedException e) {
			throw new ConnectException(e.getMessage());
		} catch (RequestException e) {
			// Errors -107 and -108 carry the server's properties on to the caller in a
			// PBasedException; every other request error is a refused logon.
			if (e.getErrorCode() == -107 || e.getErrorCode() == -108) {
				// "-2105" is made "" when missing; setServerStatus reads "" as naming no message.
				if (e.getProperty("-2105") == null)
					e.getProperties().putProperty("-2105", "");
				throw new PBasedException(e.getErrorCode(), e.getMessage(), e.getProperties());
			}
			if (f.isTracing(classOf.Error))
				f.print("Logon of " + userId + " refused: " + e.getMessage());
			// The refusal's message is only traced; the caller gets just "AUTH101".
			throw new SecurityException("AUTH101");
		} finally {
			// Cleanup runs on success and failure alike; the result was read before it.
			if (request != null)
				request.cleanup();
		}
		// A result that is not a User, null included, is refused like a server refusal.
		if (!(result instanceof User))
			throw new SecurityException("AUTH101");
		User user = (User) result;
		// The admin mode mark is put on the user before it becomes current, so whatever reads the
		// current user sees it.
		if (user.isPermitted("KFW/WORKSPACE/*/ADMINMODE"))
			user.putProperty("-12104", true);
		// This must come before the WORKPLACE request below, which is sent for
		// UserManager.getCurrentUser().
		UserManager.setCurrentUser(user);
		AffinityHelper.loadAffinityData();
		Object prefs = request("WORKPLACE", 0, user.getUserId(), null);
		// When the preferences request fails it returns null; the workplace then keeps the
		// properties it had.
		if (prefs instanceof PBased)
			setProperties(((PBased) prefs).getProperties());
		return f.exitFunction(user);
	}

	/** Saves (operation 1) the preferences of the current user; the observer, if any, hears how it ends. */
	public void saveWorkplace(int operation, OperationObserver observer) {
		Function f = unit.entry(entryOf.Public, "saveWorkplace(int,OperationObserver)");
		try {
			// Before logon there is no current user; the exception that follows is caught below
			// and only traced.
			PBasedRequest r = RequestFactory.makeRequest("WORKSPACE", operation, "WORKPLACE", UserManager.getCurrentUser().getUserId());
			r.setObject(new Serialized(getProperties()));
			r.setUser(UserManager.getCurrentUser());
			// Mode 0 without an observer, 1 with one; saveWorkspaceGallery uses 0 when it waits.
			r.execute(observer, observer == null ? 0 : 1);
		} catch (Exception e) {
			if (f.isTracing(classOf.Error))
				f.print("EXCEPTION: workplace not saved: " + e);
		}
		f.exit();
	}

	/** A definition sent whole: serialized, so that its lists keep their properties. */
	static class Serialized extends PropertySet implements SerializablePBased {
		Serialized(Object definition) {
			putProperty("-2051", definition);
		}
	}

	/** The result of a WORKSPACE request of the object type and id, sending the object if any; null when it failed. */
	static Object request(String objectType, int operation, Object id, PBased object) {
		Function f = unit.entry(entryOf.Public, "request(String,int,Object,PBased)");
		Object result = null;
		try {
			// Every exception ends in a null result, so callers test the result with instanceof
			// rather than catching.
			PBasedRequest r = RequestFactory.makeRequest("WORKSPACE", operation, objectType, id);
			if (object != null)
				r.setObject(new Serialized(object));
			r.setUser(UserManager.getCurrentUser());
			r.execute();
			result = r.getResult();
		} catch (Exception e) {
			if (f.isTracing(classOf.Error))
				f.print("EXCEPTION: WORKSPACE " + objectType + " " + id + ": " + e);
		}
		return f.exitFunction(result);
	}

	/**
	 * Every workspace window shows the server state, and the server status dialog tells it; the
	 * server's properties go with it when they name a message ("-2105"; "" names none).
	 */
	public void setServerStatus(int state, PBased properties) {
		Function f = unit.entry(entryOf.Public, "setServerStatus(int,PBased)");
		// The enumeration may be null when no window is open.
		Enumeration frames = WorkspaceFrame.getWorkspaceFrames();
		while (frames != null && frames.hasMoreElements())
			((WorkspaceFrame) frames.nextElement()).setServerStatusArea(state);
		// The properties go to the dialog only when "-2105" is present and not "": a missing key
		// also reads as "".
		ServerStatusDialog.setServerStatus(state, properties != null && !"".equals(properties.getProperty("-2105", "")) ? properties : null);
		f.exit();
	}

	/**
	 * Shows the workspace of the given id for the navigator item of the given id, type and parent,
	 * in the given navigator view.
	 */
	public void openHomeWorkspace(Navigator nav, String topologyId, String objectType, String id, String parentId,
		String workspaceId) {
		Function f = unit.entry(entryOf.Public, "openHomeWorkspace(Navigator,String,String,String,String,String)");
		Context view = nav.getCurrentContext();
		// The item is looked for in the topology's navigator view; when that view cannot be
		// switched to, view is null and nothing is found.
		if (view == null || !topologyId.equals(view.getProperty("-1020")))
			view = nav.switchNavigator(topologyId, false);
		PBasedModel node = null;
		if (view != null && view.getModel() instanceof PBasedTree) {
			PropertySet key = new PropertySet();
			key.putProperty("-1020", id);
			// The first item matching the type and parent wins; the loop stops once node is set.
			for (Enumeration e = ((PBasedTree) view.getModel()).find(key); node == null && e != null && e.hasMoreElements();) {
				PBasedModel n = (PBasedModel) e.nextElement();
				// The parent "null" matches any parent: homeRecord writes String.valueOf of a
				// missing parent, which is "null".
				if (objectType.equals(n.getProperty("-1021A")) && ("null".equals(parentId) || parentId.equals(n.getProperty("-2400"))))
					node = n;
			}
		}
		if (node != null) {
			nav.selectWorkspace(topologyId, node, WorkspaceLinkHelper.getWorkspaceDefToSwitchTo(nav, node, null, workspaceId));
		} else if (f.isTracing(classOf.Error))
			f.print("Navigator item " + id + " of " + topologyId + " not found");
		f.exit();
	}
}
