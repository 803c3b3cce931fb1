/*
 * Runs an event action for one or more selected table rows on a background thread and reports
 * failures in an error dialog. The single-subject execute wraps its subject in a one-element array
 * and passes it to the array form. The array form builds a request from the rows with
 * buildPBasedRequest and marks the root container busy. It then starts a worker thread that
 * executes a clone of the request, clears the busy state and, on failure, posts a message dialog
 * through showErrorMsg. Subclasses supply the dialog title and the server method name through the
 * two abstract methods.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.pres.ActionHandlerAdapter;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.Workspace;
import candle.fw.resources.KfwIds;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.Component;
import java.awt.Container;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public abstract class CommonEventActionHandler extends ActionHandlerAdapter implements KfwIds
{

	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	// unique ID for trace init()
	public static final String CLASSNAME = CommonEventActionHandler.class.getName();
	/**
	 * Trace unit shared by all instances; it is assigned once in the static block, before any
	 * method can call unit.entry.
	 */
	static Unit unit = null;

	private static ResourceBundle msgBundle_;

	static
	{
		unit = new Unit(CommonEventActionHandler.CLASSNAME, "candle.fw.pres.dialogs", "1.3");
		msgBundle_ = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");
	}

	public void execute(Hashtable context, Object subject, Object extra[])
	{
		Function tFunction = null;
		tFunction = unit.entry(entryOf.Public, "execute(Hashtable,Object,Object[])");
		
		Object rows[] = new Object[1];
		rows[0] = subject;
		this.execute(context, rows, extra, 1);
		
		tFunction.exit();
	}

	/**
	 * Requires extra[0] to be the action String and subjects[0] to be a PBasedTable.Row; an empty
	 * subjects array fails with ArrayIndexOutOfBoundsException before any request is built.
	 */
	public void execute(Hashtable context, Object subjects[], Object extra[], int selectionLength)
	{
		Function tFunction = null;
		tFunction = unit.entry(entryOf.Public, "execute(Hashtable,Object[],Object[],int)");
		
		final String action = (String) extra[0];

		if (tFunction.isTracing(classOf.Detail))
		{
			tFunction.print("action=" + action);
		}

		final String actionDisplayName = getActionDisplayName(action, (PBasedTable.Row)subjects[0]);
		// The worker thread and the deferred dialog use this copy, so later additions or removals
		// in the caller's table do not reach them; Hashtable.clone is shallow, so the stored
		// values stay shared.
		final Hashtable currentContext = (Hashtable) context.clone();

		final PBasedRequest request = buildPBasedRequest(subjects);
		// A null request means buildPBasedRequest caught an exception; the error dialog is shown
		// and no busy state has been set yet, so there is nothing to clear.
		if (null == request)
		{
			if (tFunction.isTracing(classOf.Error))
			{
				tFunction.print("problem because rqst="+request);				
			}
			showErrorMsg(msgBundle_.getString("UNEXPECTED_ERROR_EXECUTING_REQUEST"), currentContext, actionDisplayName);
			tFunction.exit();
			return;
		}
		
		// Anonymous inner classes can only read final locals, which is why the trace function,
		// container and request are held in final copies.
		final Function tempFunction = tFunction;
		final Container rootContainer = (Container) context.get("-18007");
		final PBasedRequest rqst = (PBasedRequest)request.clone();
		
		if (tFunction.isTracing(classOf.Detail))
		{
			tFunction.print("request="+rqst);			
		}
		
		// Run the request on a separate thread.
		Thread actionThread = new Thread()
		{
			public void run()
			{
				String msg = null;

				try
				{
					if (tempFunction.isTracing(classOf.Detail))
					{
						tempFunction.print("BEFORE request.execute()");						
					}
					rqst.execute();
					if (tempFunction.isTracing(classOf.Detail))
					{
						tempFunction.print("AFTER request.execute()");						
					}
				}
				catch (Exception t)
				{
					if (tempFunction.isTracing(classOf.Error))
					{
						tempFunction.print("EXCEPTION resulted from PBasedRequest="+rqst.toString());
						tempFunction.print(t, true);
					}
					msg = msgBundle_.getString("UNEXPECTED_ERROR_EXECUTING_REQUEST");
				}
				// Only checked when execute() did not throw. Any result other than "NOERROR" is
				// traced, but a dialog follows only for null or "ERROR"; for example "EVENTERROR"
				// is traced at Detail level and the action ends without a message.
				if (null == msg)
				{
				    Object result = rqst.getResult();
					if (result == null || !"NOERROR".equals(result))
					{
					    classOf errorMsgLevel = classOf.Error;
					    if ("EVENTERROR".equals(result))
					    {
					        errorMsgLevel = classOf.Detail;
					    }
	                    if (tempFunction.isTracing(errorMsgLevel))
	                    {
	                        tempFunction.print("for action="+action+" server returned error="+result);
	                    }
	                    if (null != rqst.getRequestException())
	                    {
	                        if (tempFunction.isTracing(errorMsgLevel))
	                        {
	                            tempFunction.print("Exception sent from server, request.getRequestException="+rqst.getRequestException());
	                        }
	                    }
	                    
						if (result == null || "ERROR".equals(result))
						{
							msg = msgBundle_.getString("UNEXPECTED_ERROR_EXECUTING_REQUEST");
						}
					}
				}

				// Posted on every path through the worker, including after an exception from
				// execute(), so the busy state is always cleared.
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						UIFeedbackMgr.setForegroundBusy(rootContainer, false, true, false);
					}
				});

				if (null != msg)
				{
					showErrorMsg(msg, currentContext, actionDisplayName);
				}
			}
		};

		// Posted before the thread starts, so the event queue runs this busy-on task ahead of the
		// worker's busy-off task even when the request finishes at once.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				UIFeedbackMgr.setForegroundBusy(rootContainer, true, true, false);
			}
		});
		
		actionThread.start();
		tFunction.exit();
	}

	protected abstract String getActionDisplayName(String action, PBasedTable.Row row);
	protected abstract String getActionNameUsedOnServer();

	/**
	 * Adds a "methodname" constraint, an "EVENT_COUNT" constraint holding the row count, and one
	 * PropertySet per row under "EVENT_" plus the row index; for two rows that gives EVENT_0,
	 * EVENT_1 and an EVENT_COUNT of "2". Returns null if any step throws, including a
	 * ClassCastException from a subject that is not a row.
	 */
	protected PBasedRequest buildPBasedRequest(Object[] subjects)
	{
		Function tFunction = null;
		tFunction = unit.entry(entryOf.Public, "buildPBasedRequest(Object[])");
				
		
		// Gives the catch block a non-null request to print when makeRequest itself throws.
		PBasedRequest request = new PBasedRequest();
		try
		{
			request = RequestFactory.makeRequest(
					"CEV",
					3,
					"CEV",
					"");	

			request.putConstraint("methodname", getActionNameUsedOnServer());
			
			request.putConstraint("EVENT_COUNT", "" + subjects.length);
			for (int i = 0; i < subjects.length; i++)
			{
			    PBasedTable.Row row = (PBasedTable.Row) subjects[i];
			    PropertySet set = new PropertySet();
			    
			    String eventID = (String) row.getProperty("CONNECTORKEY");
			    String connectorkey = (String) row.getProperty("CONNECTORID");
			    String repository = (String) row.getProperty("EVENTREPOSITORY");
                if (tFunction.isTracing(classOf.Detail))
                {
                    tFunction.print("eventID="+eventID+" ,connectorkey="+connectorkey+" ,repository="+repository);
                }
			    set.putProperty("EVENT_ID", eventID);
			    set.putProperty("CONNECTOR_ID", connectorkey);
			    set.putProperty("CONNECTOR_TYPE", repository);
			    
			    request.putConstraint("EVENT_" + i, set);
			}
		}
		catch (Exception e)
		{
			if (tFunction.isTracing(classOf.Error))
			{				
				tFunction.print("EXCEPTION resulted from making PBasedRequest="+request.toString());
				tFunction.print(e, true);
			}
			request = null;
		}
		tFunction.exitFunction(request);
		return request;
	}

	/**
	 * Can be called from any thread: the dialog is shown on the event dispatch thread, parented to
	 * the frame of the workspace stored under "WORKSPACE" in the given context, with the action
	 * display name as its title.
	 */
	private void showErrorMsg(final String errorMsg, final Hashtable context, final String actionName)
	{
		Function tFunction = null;
		tFunction = unit.entry(entryOf.Public, "showErrorMsg(String,Hashtable,String");

		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				JOptionPane.showMessageDialog(WindowAdapter.getFrame((Container) (Component) ((Workspace) context.get("WORKSPACE")).getParentContainer().getComponent()), errorMsg, actionName, JOptionPane.ERROR_MESSAGE);
			}
		});
		tFunction.exit();
	}
}
