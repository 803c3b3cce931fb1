/*
 * Decides whether an acknowledge, close or quick-close action is offered for a target, and carries
 * that action out. isEnabled reads a delta status and event type from the target, whichever row or
 * model kind it is, and falls back to the PBased under "-1029" or to locating the event in a graph
 * context. execute turns each target into an event model with ISITSTSH.* properties. It then
 * either runs doQuickClose on a background thread against a deep copy, or opens an AckDialog.
 * Last, it schedules a workspace refresh five seconds later. doQuickClose fills in defaults, sets
 * the delta status to "N", records the owner and notes, and sends an EVENTRESULTI request.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.MappedEvent;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertyElement;
import candle.fw.model.RequestFactory;
import candle.fw.model.UserManager;
import candle.fw.pres.ActionHandlerAdapter;
import candle.fw.pres.Adapter;
import candle.fw.pres.Context;
import candle.fw.pres.EventFlyoverRow;
import candle.fw.pres.SGraphContext;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.adapters.cev.CommonEventUtil;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.Container;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * EvtResetActionHandler.java
 * <p>
 * Performs the quick close (reset) action on the target objects; other actions
 * open an acknowledge dialog for each target.
 * 
 */
public class EvtResetActionHandler extends ActionHandlerAdapter implements KfwIds {
    public static final String IBMCopyright = FW_Globals.IBMCopyright;
    /**
     * Trace unit shared by every method here; each method opens a Function on it at entry and
     * closes it on every return path.
     */
    static Unit unit = null;
    
    static {
        unit = new candle.kjr.trace.Unit("EvtResetActionHandler","candle.fw.pres.dialogs","1.29");
    }
    
    /**
     * Resource bundle read by doQuickClose for the KFWea0005 and KFWea0006 messages appended to
     * the event notes.
     */
    private static final Bundle bundle = KfwBundle.getBundle();
    
    /**
     * returns true if the acknowledge operation is supported on the target object
     * <p> 
     * @param row, target, args (ACKNOWLEDGE, CLOSE, QUICKCLOSE)
     * @return boolean 
     */
    public boolean isEnabled( Hashtable row, Object target, Object[] args ) {
        final Function f = unit.entry( entryOf.Public, "isEnabled(Hashtable,Object,Object[])" );
        // Starts enabled, so an action stays enabled unless one of the checks below turns it off;
        // for example, delta status "P" with action "ACKNOWLEDGE" matches no inner case and
        // returns true.
        boolean enabled = true;
        PBased parentModel = null;
        // The first argument names the action ("ACKNOWLEDGE", "CLOSE" or "QUICKCLOSE"); it is
        // compared with equals below, so a null here would fail for the "P" and "X" statuses.
        String action = (String)args[0];
        String deltaStat = null;
        Number type = null;
        
        //First try to get the deltastat for this target, if not available then
        // look at the parent of the target for deltastat.
        
        // If the target is a flyover row (event history), then get its properties
        // and enable/disable action accordingly
        
        if (target instanceof EventFlyoverRow) {
            // Flyover rows hold the delta status under "-16506", the same key execute writes into
            // the context row when it locates a graph event.
            deltaStat = (String) ((EventFlyoverRow)target).getProperty("-16506");
            type = (Number) ((EventFlyoverRow)target).getProperty("ISITSTSH.TYPE");
        }
        
        
        // If the target is CommonEventRow, continue to get the delta stat from the target row
        // and enable/disable action accordingly
        
        else if ( CommonEventUtil.isCommonEventRow(target) ) {
        	// The common-event test comes before the generic PBasedTable.Row test so that such
        	// rows are read through STATUS and EVENTTYPE rather than the KFWTSIT.EA_* columns.
        	PBasedTable.Row targetRow = (PBasedTable.Row)target;
        	if (f.isTracing(classOf.Detail)) f.print("PBasedTable.Row from CEV");
            deltaStat = (String) targetRow.getProperty( "STATUS" );
            type      = (Number) targetRow.getProperty( "EVENTTYPE" );
            if (f.isTracing(classOf.Detail)) f.print("instanceof PBasedTable.Row: deltaStat="+deltaStat+", eventType="+type);
		}        
        
        // If the target is a PBasedTable.Row, then get its properties
        // and enable/disable action accordingly
        
        else if (target instanceof PBasedTable.Row) {
            deltaStat = (String) ((PBasedTable.Row)target).getProperty("KFWTSIT.EA_DELTASTAT");
            type      = (Number) ((PBasedTable.Row)target).getProperty("KFWTSIT.EA_TYPE");
        } 
        
        
        // If we didn't get deltaStat from target, then look at element parent instead
        
        if (deltaStat == null && target instanceof PBasedModel) {
            // Only a PBasedModel target reaches here, and only when none of the branches above
            // produced a status; a value under "-1029" that is not a PBased leaves parentModel
            // null and deltaStat null.
            Object o = ((PBasedModel)target).getProperty("-1029");
            if(o instanceof PBased) {
                parentModel = (PBased)o;
            }
            if(parentModel != null) {
                deltaStat = (String) parentModel.getProperty("ISITSTSH.DELTASTAT");
                type    = (Number) parentModel.getProperty("ISITSTSH.TYPE");
            }
        }

        // Check to see if we should disable for any of the conditions.
        
        if ( deltaStat != null ) {
            // Worked cases: "N" or "D" gives false for any action; "P" or "X" gives true for
            // QUICKCLOSE and false for CLOSE; any other status with type 2 gives false; with type
            // 1 it is false only when the parent has EVENTCONSOLE_EXPANDPARENT set.
            if ( deltaStat.equals("N") || deltaStat.equals("D") ) enabled = false;
            else if ( deltaStat.equals("P") || deltaStat.equals("X") ) {
                if ( action.equals("QUICKCLOSE") ) enabled = true;
                else if ( action.equals("CLOSE") ) enabled = false;
            }
            else if ( type != null && type.intValue() != 1 ) enabled = false;
            else if ((parentModel != null) && (parentModel.getProperty("EVENTCONSOLE_EXPANDPARENT") != null)) 
                enabled=false;
        } else {
            // Without a status, only targets whose "-1021" property is "EVENT" are checked
            // further; the adapter under "-4301" must have an SGraphContext, or the action stays
            // enabled.
            if (((PBased)target).getProperty("-1021").equals("EVENT")){
                Adapter pAdapter = (Adapter)row.get("-4301");
                if ( pAdapter!=null ) {
                    Context ctx = pAdapter.getContext();
                    PBased eventNode = (PBased)target;
                    if ( ctx instanceof SGraphContext ) {
                        SGraphContext sgc = (SGraphContext)ctx;
                        PBased sgNode = (PBased)((PBasedTree)sgc.getModel()).getParentNode(target);
                        String origin = (String)eventNode.getProperty("ISITSTSH.ORIGINNODE");
                        String sitName = (String)eventNode.getProperty("ISITSTSH.SITNAME");
                        String atomize = (String)eventNode.getProperty("ISITSTSH.ATOMIZE");
                        Number eventType = (Number)eventNode.getProperty("ISITSTSH.TYPE");
                        MappedEvent m = sgc.locateEventInNode(sgNode, sitName, origin, atomize);
                        // Disabled when the graph node no longer holds a matching event, or when
                        // the event's type is present and is not 1.
                        if ( m==null || (eventType!=null && eventType.intValue()!=1) ) enabled = false;
                    }
                }
            }
        }
        return f.exitFunction(enabled);
    }
    
    
    /**
     * execute a close operation on the target object
     * <p>
     * @param row, target, args (ACKNOWLEDGE, CLOSE, QUICKCLOSE)
     */
    public void execute(Hashtable row, Object target, Object[] args) {
        final Function f = unit.entry( entryOf.Public, "execute(Hastable,Object,Object[]" );

        // Wraps the single target in a one-element array and starts at index 0, so both entry
        // points share the batch logic below.
        execute( row, new Object[] { target }, args, 0 );

        f.exit();
    }
    
    
    /**
     * execute a close operation on the target object
     * <p>
     * @param row, target, args (ACKNOWLEDGE, CLOSE, QUICKCLOSE)
     */
    public void execute(Hashtable row, Object[] targets, Object[] args, int from) {
        final Function f = unit.entry( entryOf.Public, "execute(Hastable,Object[],Object[],int)" );
        
        
        // Check user has permission to mutate
        
        boolean mutableAction = UserManager.getCurrentUser().isPermitted("KFW/EVENT/*/MODIFY");
                
        // set action as the type of operation to perform (CLOSE, QUICKCLOSE)
        
        String action = (String)args[0];
        // A null action becomes an empty string so the later equals test cannot fail; an empty
        // action matches nothing special and therefore opens an AckDialog.
        if ( action == null ) action = "";
        
        
        // If we do not have any targets to process, just exit
        
        if ( targets==null || targets.length==0 ) {
            if ( f.isTracing(classOf.Detail)) f.print("Targets object is null or empty");
            f.exit();
            return;
        }
        
        
        // Loop through and process the targets
        
        if ( f.isTracing(classOf.Detail)) f.print("Target object count: " + targets.length);
        // Declared outside the loop, so the event built for one target remains set for the next; a
        // later PBasedTable.Row target reuses this object and overwrites its properties.
        PBasedModel closeEvent = null;
        
        // Alias of the context row for the anonymous thread classes below, which read it after
        // this method may have returned.
        Hashtable currCtx = row;    // Required for thread processing
        // Becomes true once any target has written event data into the row; after that, later
        // targets copy row values only if they themselves located an event.
        boolean rowFilled = false;
        for ( int i=0; i<targets.length; i++ ) {
            PBased target = (PBased)targets[i];
            if ( f.isTracing(classOf.Detail)) f.print("Target object is of type: " + target.getClass().getName());
            if ( f.isTracing(classOf.Detail)) f.print("Target: " + target.toString() );            
            if ( target instanceof PBasedModel ) {
                PBasedModel model = (PBasedModel)target;
                closeEvent = model;
                boolean located = false;
                // For graph event nodes, finds the matching event under the parent node and copies
                // its identity into the context row, where the block after this one and any later
                // target can read it.
                if (target.getProperty("-1021").equals("EVENT")){
                    Adapter pAdapter = (Adapter)row.get("-4301");
                    if ( pAdapter!=null ) {
                        Context ctx = pAdapter.getContext();
                        PBased eventNode = target;
                        if ( ctx instanceof SGraphContext ) {
                            SGraphContext sgc = (SGraphContext)ctx;
                            PBased sgNode = (PBased)((PBasedTree)sgc.getModel()).getParentNode(target);
                            String node = (String)eventNode.getProperty("ISITSTSH.NODE");
                            String origin = (String)eventNode.getProperty("ISITSTSH.ORIGINNODE");
                            String sitName = (String)eventNode.getProperty("ISITSTSH.SITNAME");
                            String atomize = (String)eventNode.getProperty("ISITSTSH.ATOMIZE");
                            Object eventType = eventNode.getProperty("ISITSTSH.TYPE");
                            MappedEvent m = sgc.locateEventInNode(sgNode, sitName, origin, atomize);
                            if ( m!=null ) {
                                // The trimmed text of the matched event is stored under "-16503"
                                // and later becomes ISITSTSH.ATOMIZE on the model.
                                String eventText = (m.text).trim();
                                located = rowFilled = true;
                                row.put("-13029", sgNode);
                                row.put("-1020", sitName);
                                row.put("-16502", origin);
                                row.put("-16503", eventText);
                                row.put("-16506", eventNode.getProperty("ISITSTSH.DELTASTAT"));
                                row.put("ISITSTSH.ORIGINNODE", origin);
                                row.put("ISITSTSH.TYPE", eventType);
                                row.put("ISITSTSH.NODE", node);
                            }
                        }
                    }
                }
                // This runs when "-13029" is set in the row by this target, or by the caller when
                // no target has filled the row, and copies the row values into the model.
                if ( row.get("-13029") != null && (located || !rowFilled) ) {
                    String sitName = (String)row.get("-1020");
                    String origin = (String)row.get("-16502");
                    String eventText = (String)row.get("-16503");
                    String node = (String)row.get("ISITSTSH.NODE");
                    Object eventType = row.get("ISITSTSH.TYPE");
                    model.putProperty( "ISITSTSH.SITNAME", sitName );
                    model.putProperty( "ISITSTSH.NODE", node );
                    model.putProperty( "ISITSTSH.ORIGINNODE", origin );
                    model.putProperty( "ISITSTSH.ATOMIZE", eventText );
                    model.putProperty( "ISITSTSH.TYPE", eventType );
                }
            } else if ( target instanceof EventFlyoverRow ) {
                EventFlyoverRow m = (EventFlyoverRow)target;
                // Only a PBasedModel under "-13029" is updated and chosen as the event; otherwise
                // closeEvent keeps whatever an earlier target set.
                Object o = m.getProperty("-13029");
                if ( o instanceof PBasedModel ) {
                    PBasedModel model = (PBasedModel)o;
                    closeEvent = model;
                    String sitName = (String)m.getProperty("-1020");
                    String origin = (String)m.getProperty("-16502");
                    String eventText = (String)m.getProperty("-16503");
                    String node = (String)m.getProperty("ISITSTSH.NODE");
                    Object eventType = m.getProperty("ISITSTSH.TYPE");
                    Object gblTS = m.getProperty("ISITSTSH.GBLTMSTMP");
                    Object lclTS = m.getProperty("ISITSTSH.LCLTMSTMP");
                    String deltaStat = (String)m.getProperty("-16506");
                    model.putProperty( "ISITSTSH.SITNAME", sitName );
                    model.putProperty( "ISITSTSH.NODE", node );
                    model.putProperty( "ISITSTSH.ORIGINNODE", origin );
                    model.putProperty( "ISITSTSH.ATOMIZE", eventText );
                    model.putProperty( "ISITSTSH.TYPE", eventType );
                    model.putProperty( "ISITSTSH.GBLTMSTMP", gblTS );
                    model.putProperty( "ISITSTSH.LCLTMSTMP", lclTS );
                    model.putProperty( "ISITSTSH.DELTASTAT", deltaStat );
                }
            } else if ( target instanceof PBasedTable.Row ) {
                // Missing columns default to empty strings through the two-argument getProperty,
                // so each ISITSTSH key is written even when the row lacks that column.
                if(closeEvent == null) closeEvent = new PBasedModel();
                PBasedTable.Row trow = (PBasedTable.Row)target;                
                if ( CommonEventUtil.isCommonEventRow(target)) {
                
                	String name 	  = (String)   trow.getProperty("NAME", "");
                    String displayItem= (String)   trow.getProperty("DISPLAYITEM", "");
                    String status     = (String)   trow.getProperty("STATUS", "");
                    String itmNode    = (String)   trow.getProperty("COMMONEVENT_ITMNODE", "");
                    String source     = (String)   trow.getProperty("SOURCE", "");
                    // A missing EVENTTYPE defaults to 0, as the event's type does elsewhere.
                    Number eventType  = (Number)   trow.getProperty("EVENTTYPE", new Integer(0));
                    String createdTs  = (String)   trow.getProperty("TIMECREATED", "");
                    String modifiedTs = (String)   trow.getProperty("TIMEMODIFIED", "");
                    
                    closeEvent.putProperty("ISITSTSH.SITNAME", name);
                    closeEvent.putProperty("ISITSTSH.NODE", itmNode);
                    closeEvent.putProperty("ISITSTSH.ORIGINNODE", source );
                    closeEvent.putProperty("ISITSTSH.ATOMIZE", displayItem);
                    closeEvent.putProperty("ISITSTSH.DELTASTAT", status);
                    closeEvent.putProperty("ISITSTSH.TYPE", eventType);
                    closeEvent.putProperty("ISITSTSH.GBLTMSTMP", createdTs);
                    closeEvent.putProperty("ISITSTSH.LCLTMSTMP", modifiedTs);
                    
                    if ( f.isTracing(classOf.Detail)) {
                        f.print("PBasedTable.row CEV ITM event: "+
                         " eventID="+name+","+
                         " eventText="+displayItem+","+
                         " eventDelta="+status+","+
                         " eventNode="+itmNode+","+
                         " eventOriginNode="+source+","+
                         " eventGBLTMstring="+createdTs+","+
                         " eventLCLTMstring="+modifiedTs);
                    }
                } else {
                    // Non-common rows read the KFWTSIT.EA_* columns; here a missing type defaults
                    // to an empty string rather than a number.
                    Object sitName = trow.getProperty("KFWTSIT.EA_SITNAME", "");
                    Object node = trow.getProperty("KFWTSIT.EA_NODE", "");
                    Object origin = trow.getProperty("KFWTSIT.EA_ORIGINNODE", "");
                    Object eventText = trow.getProperty("KFWTSIT.EA_ATOMIZE", "");
                    Object deltaStat = trow.getProperty("KFWTSIT.EA_DELTASTAT", "");
                    Object eventType = trow.getProperty("KFWTSIT.EA_TYPE", "");
                    Object gblTS = trow.getProperty("KFWTSIT.EA_GBLTMSTMP", "");
                    Object lclTS = trow.getProperty("KFWTSIT.EA_LCLTMSTMP", "");
                    closeEvent.putProperty("ISITSTSH.SITNAME", sitName);
                    closeEvent.putProperty("ISITSTSH.NODE", node);
                    closeEvent.putProperty("ISITSTSH.ORIGINNODE", origin);
                    closeEvent.putProperty("ISITSTSH.ATOMIZE", eventText);
                    closeEvent.putProperty("ISITSTSH.DELTASTAT", deltaStat);
                    closeEvent.putProperty("ISITSTSH.TYPE", eventType);
                    closeEvent.putProperty("ISITSTSH.GBLTMSTMP", gblTS);
                    closeEvent.putProperty("ISITSTSH.LCLTMSTMP", lclTS);
                }
            }
            // Each target with an event triggers its own reset thread or its own dialog, so N
            // targets can start N threads or open N dialogs.
            if ( closeEvent!=null ) {
                if ( action.equals("QUICKCLOSE")) {
                    try {
                        
                        // The thread works on a deep copy, so later loop iterations that overwrite
                        // closeEvent's properties do not change the event this thread sends.
                        final PBasedModel currModel = (PBasedModel)cloneDeep(closeEvent); 
                        final java.awt.Container rootCont = (java.awt.Container)row.get("-18007");
                        
                        // Final copies are needed because the anonymous Thread below can only
                        // capture final or effectively final locals.
                        final String currAction = new String(action);
                        
                        Thread resetThread = new Thread() {
                            public void run() {
                                try {
                                    
                                    // Set the GUI to busy
                                    SwingUtilities.invokeLater( new Runnable() {
                                        public void run() { 
                                            UIFeedbackMgr.setForegroundBusy( rootCont, true, true, false ); 
                                        }
                                    });
                                    
                                    // Runs on the background thread; doQuickClose catches its own
                                    // exceptions, so the busy state is still cleared afterwards in
                                    // the normal case.
                                    doQuickClose(currCtx, currAction, currModel); 
                                    
                                    // Set the GUI to not busy
                                    
                                    SwingUtilities.invokeAndWait( new Runnable() { 
                                        public void run() { 
                                            UIFeedbackMgr.setForegroundBusy( rootCont, false, true, false ); 
                                        }
                                    });
                                } catch (Exception ex) {}
                            }
                        };
                        resetThread.start();
                        
                    } catch (Exception e) {
                      System.out.println("Exception Performing QuickClose (reset) on events:" + e );
                    }
                    
                } else {
                    // Non-quick actions show an AckDialog for this event; mutableAction, from the
                    // MODIFY permission check, is passed in with it.
                    java.awt.Container cont = (java.awt.Container)row.get("-18007");
                    AckDialog ak=new AckDialog( cont , mutableAction, closeEvent, action);                
                    ak.setVisible(true);
                }
                
            }
        }
        
        // launch a thread to refresh the workspace after 5 seconds
        
        Thread deferredRefresher = new Thread() {
            public void run(){
                final Adapter pAdapter = (Adapter)currCtx.get("-4301");
                if ( pAdapter != null ) {
                    try {
                        Thread.currentThread().sleep(5000);
                    } catch (Exception e) { }
                    // The refresh is posted to the event dispatch thread after the five-second
                    // sleep; refreshModels(0) runs only if the adapter still has a workspace.
                    SwingUtilities.invokeLater( new Runnable() {
                        public void run() { 
                            if (pAdapter.getWorkspace() != null) // none once the workspace changed
                                pAdapter.getWorkspace().refreshModels(0); 
                        }
                    });
                }
            }
        };
        deferredRefresher.start();
        
        f.exit();
        return;
    }
    

    /**
     * Processes an Event Reset via QuickClose command
     * Parameters for the Event Reset are contained within the closeEvent object.
     * 
     * @param row Current Hashtable row context
     * @param action QuickClose command ** CLOSE, QUICKCLOSE, ACKNOWLEDGE
     * @param closeEvent Event to be reset
     *
     */    
	private void doQuickClose(Hashtable row, String action, PBasedModel closeEvent) {
	    final Function f = unit.entry( entryOf.Public, "doQuickClose(Hastable,String,PBasedModel)" );
	    
	    PBasedRequest rtc = null;
	    
        try {
            String reqObjId = (String)(closeEvent).getProperty("-2003", "");         
            if ( f.isTracing(classOf.Detail) ) f.print("RequestObjectID: " + reqObjId);
            // Builds the EVENTRESULTI request keyed by the event's "-2003" value (empty if
            // absent); the event model is attached and sent at the end of the try block.
            rtc = RequestFactory.makeRequest("EVENTRESULTI", 1, "", reqObjId);
            
            // Parameters received from Event's own notion of state

	           String gblTS = (String)(closeEvent).getProperty("ISITSTSH.GBLTMSTMP", "0000000000000000");
	           String lclTS = (String)(closeEvent).getProperty("ISITSTSH.LCLTMSTMP", "0000000000000000");
	           // Each put writes the current value, or an empty-string default, back under the
	           // same key, so the request always carries these keys.
	           closeEvent.putProperty("ISITSTSH.SITNAME", closeEvent.getProperty("ISITSTSH.SITNAME", ""));
	           closeEvent.putProperty("ISITSTSH.GBLTMSTMP", gblTS);
	           closeEvent.putProperty("ISITSTSH.LCLTMSTMP", lclTS);
	           closeEvent.putProperty("ISITSTSH.ORIGINNODE", closeEvent.getProperty("ISITSTSH.ORIGINNODE", ""));
	           closeEvent.putProperty("ISITSTSH.ATOMIZE", closeEvent.getProperty("ISITSTSH.ATOMIZE", ""));
	           closeEvent.putProperty("ISITSTSH.NODE", closeEvent.getProperty("ISITSTSH.NODE", ""));
	           // The delta status is always set to "N", which isEnabled treats as disabled for
	           // every action on this event.
	           closeEvent.putProperty("ISITSTSH.DELTASTAT", "N");
	           closeEvent.putProperty("ISITSTSH.TYPE", closeEvent.getProperty("ISITSTSH.TYPE", new Integer(0)));
	           closeEvent.putProperty("-16561", gblTS);
	           closeEvent.putProperty("-16563", lclTS);

            // Set the owner to the current user if no owner is set, and add the
            // matching acknowledge operation message
          
            String ackBy = (String)(closeEvent).getProperty("-16554", "");
            StringBuffer newEvent = new StringBuffer(AckEventNotesUtility.getNoteHeader());
            
            // With an owner already under "-16554", the KFWea0005 text is appended; otherwise the
            // current user becomes the owner and KFWea0006 is appended.
            if (ackBy != null && !ackBy.equals("")) {
                newEvent.append(bundle.getString("KFWea0005"));
            } else {
                closeEvent.putProperty("-16554", UserManager.getCurrentUser().getUserId());
                newEvent.append(bundle.getString("KFWea0006"));}
               
            // Existing notes under "-16550" pass through removeEndTag before the new entry is
            // appended; blank notes are replaced by the new entry, and the result is passed
            // through prepareText.
            StringBuffer notes = new StringBuffer((String)(closeEvent).getProperty("-16550", ""));
            notes = AckEventNotesUtility.removeEndTag(notes);
          
            
            if (notes!=null && !notes.toString().trim().equals("")) {
                notes = notes.append(newEvent);
            } else {
                notes = newEvent;
            }

            notes = AckEventNotesUtility.prepareText(notes);
            closeEvent.putProperty("-16550", notes.toString());
            
            // Make request    
            
            rtc.setObject(closeEvent);rtc.execute();
            
        } catch (Exception e) { 
            // Failures are only traced; the request is not retried and the caller's thread goes on
            // to clear the busy state.
            if ( f.isTracing(classOf.Error) ) {
                f.print("Exception from CloseEvent request on an Event: " + e);
                f.print("request: " + rtc.toString());
            }
        }
        
        // The detail trace prints the values after the updates above, including any that were set
        // before an exception.
        if ( f.isTracing(classOf.Detail) ) {
            f.print("CloseEvent data sent: ");
            f.print("--> RequestObjectID ... " + (String)closeEvent.getProperty("-2003"));
            f.print("--> Owner ............. " + (String)closeEvent.getProperty("-16554"));
            f.print("--> DeltaStat ......... " + (String)closeEvent.getProperty("ISITSTSH.DELTASTAT"));
            f.print("--> SitName ........... " + (String)closeEvent.getProperty("ISITSTSH.SITNAME"));
            f.print("--> Atomize ........... " + (String)closeEvent.getProperty("ISITSTSH.ATOMIZE"));
            f.print("--> Origin Node ....... " + (String)closeEvent.getProperty("ISITSTSH.ORIGINNODE"));
            f.print("--> Node .............. " + (String)closeEvent.getProperty("ISITSTSH.NODE"));
            f.print("--> Type .............. " + (Number)closeEvent.getProperty("ISITSTSH.TYPE"));
        }
        f.exit();
	}

	
    /**
     * Clone a PBasedModel that includes uncloneable properties
     * @param model The <code>PBasedModel</code> object to be cloned
     *
     * @return An object that is a clone of the original object, or null if cloning failed.
     */
    private Object cloneDeep( PBasedModel model ) {
        final Function f = unit.entry( entryOf.Private, "cloneDeep( PBasedModel )" );
        
        Object copy = null;
        PropertyElement el = null;
        // Holds the removed property elements so that the finally block can put them back on the
        // original model.
        Vector cache = new Vector();
    
        // Temporarily remove the properties flagged with attribute 0 so they are not cloned
        Enumeration it = model.propertyElements();
        if ( it != null ) {
            while ( it.hasMoreElements() ) {
                el = (PropertyElement)it.nextElement();
                // Properties marked with attribute 0 are removed before cloning, so the copy lacks
                // them while the original still has them afterwards.
                if ( el.hasAttribute(0) ) {
                    model.removeProperty( el.getName() );
                    cache.add( el );
                }
            }
        }
        
        try {
            // On an exception the copy stays null and null is returned; the caller then passes
            // that null to doQuickClose.
            copy = model.cloneDeep();
        } catch ( Exception cnse ) {
            if ( f.isTracing(classOf.Error) ) {
                f.print("EXCEPTION: cloneDeep() failed. ");
                f.print("EXCEPTION: " + cnse.toString());
            }
        } finally {
            // Restoring in finally puts the removed elements back on the original whether cloning
            // succeeded or threw.
            it = cache.elements();
            while ( it.hasMoreElements() ) {
                model.putPropertyElement( (PropertyElement)it.nextElement() );
            }
        }
        
        return f.exitFunction(copy);
    }

}
