package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectFactory;
import candle.fw.model.Operation;
import candle.fw.model.OperationObserver;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PropertyContextPool;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.SystemStateMgr;
import candle.fw.model.User;
import candle.fw.model.UserManager;
import candle.fw.util.AppContextBindable;
import candle.fw.util.CNPAppContext;
import candle.fw.util.FailedOperationException;
import candle.fw.util.Timed;
import candle.fw.util.Timer;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;
import candle.kjr.util.AffinityException;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;
import com.objectspace.jgl.predicates.IdenticalTo;

import java.util.Enumeration;

import javax.swing.SwingUtilities;

/**
 * 
 * Container for a set of Context objects.  Encapsulates context information provided from the model as well as timer-oriented management information.
 */

/**
 * OBJECT SHARING RULES
 * 
 * Instances must be used for one, and only one Workspace instance; 
 * otherwise unpredictable results will corrupt the operation of this workspace.
 */
public final class ContextGroup
	implements	AdapterLifecycleNotifier	,
				OperationObserver			,
				QueryListProvider			,
				AppContextBindable 
{

	public final static String copyright = FW_Globals.IBMCopyright; 

	
/**
 * Creates a ContextGroup bound to the given CNPAppContext and no Workspace.
 */
public ContextGroup(CNPAppContext context)  {
	this (context, (Workspace) null);
}
/**
 * Creates a ContextGroup bound to the given CNPAppContext and Workspace.
 * <DD>Pre  input -  Pointer to valid CNPAppContext
 * <DD>Pre valid - Valid
 * <DD>Post valid - Valid
 * <DD>Pre mutable - Creator thread
 * <DD>Post mutable - Mutable
 * <DD>Remark: Construction. may or may not be initialized
 */
public ContextGroup(CNPAppContext context, Workspace whichWS) {
	super();
	Function	function		= unit.entry(entryOf.Public, 
									 	"ContextGroup(CNPAppContext,Workspace)");
	// Ids come from an unsynchronized static counter and are used only to label trace output.
	this.instanceID = ++instanceCounter;
	this.workspace = whichWS;
	if ( function.isTracing(classOf.Detail) ) {
		function.print("Constructing ContextGroup "+this.instanceID);
	}
	if (context == null) {
		if ( function.isTracing(classOf.Error) ) {
			function.print("ContextGroup "+this.instanceID+" CNPAppContext is null");
		}
	} else { 
		// Binding is expected to call bindAppContext, which is how appContext gets set. A null
		// context leaves the group unbound.
		context.bindObject(this);
	}		
	this.adapterDispatcher = new AdapterDispatcher();
	this.contextAdapterListener =
	  	new AdapterLifecycleListener() {
			public void adapterCreated(AdapterEvent event) {
				// Locks the group's monitor so that forwarding an event cannot overlap with
				// cleanup clearing the dispatcher.
				synchronized (ContextGroup.this) {
					if ( ContextGroup.this.adapterDispatcher != null ) {
						ContextGroup.this.adapterDispatcher.adapterCreated(event);
					}
				}
			}
			public void adapterDestroyed(AdapterEvent event) {
				synchronized (ContextGroup.this) {  
					if ( ContextGroup.this.adapterDispatcher != null ) {
						ContextGroup.this.adapterDispatcher.adapterDestroyed(event);
					}
				}
			}
		};	
	function.exit();
}
/**
 * Creates a ContextGroup without a CNPAppContext.
 * <DD>Pre  input - none
 * <DD>Pre valid - Valid
 * <DD>Post valid - Valid
 * <DD>Pre mutable - Creator thread
 * <DD>Post mutable - Mutable
 * <DD>Remark: Construction. may or may not be initialized
 */
public ContextGroup() {
	this(null);
	Function function	= unit.entry(entryOf.Public, 
									 	"ContextGroup()");
	function.exit();
}
/**
 * Adds a Context to the group.
 * <DD>Pre  input - Pointer to valid context, can have null members
 * <DD>Pre valid - Valid
 * <DD>Post valid - Valid
 * <DD>Pre mutable - Mutable
 * <DD>Post mutable - Mutable
 * <DD>Remark: Context added to group
 */
public void addContext(Context context) {
	Function function	= unit.entry(entryOf.Public, "addContext(Context)" );
	if (context == null) {
		throw new IllegalArgumentException();
	}
	if ( function.isTracing(classOf.Detail) ) {
		function.print("Adding Context "+context.instanceID+" to ContextGroup "+this.instanceID);
	}
	if (this.contextList == null) {
		this.contextList = new PBasedList();
	}
	// The group's listener is registered on every added context. Adding the same context twice
	// registers it twice and lists it twice.
	context.addAdapterLifecycleListener(this.contextAdapterListener);
	this.contextList.add(context);
	function.exit();
}
/**
 * Removes the supplied Context from the group.
 * <DD>Pre  input - Pointer to Context (can't be null)
 * <DD>Pre valid - Valid
 * <DD>Post valid - Valid
 * <DD>Pre mutable - Mutable
 * <DD>Post mutable - Mutable
 */
public void removeContext(Context context) {
	Function function	= unit.entry(entryOf.Public, "removeContext(Context)" );
	if (context == null) {
		throw new IllegalArgumentException();
	}
	if ( function.isTracing(classOf.Detail) ) {
		function.print("Removing Context "+
										context.instanceID+
										" from ContextGroup "+
										this.instanceID);
	}
	context.removeAdapterLifecycleListener(this.contextAdapterListener);
	if (this.contextList != null && this.contextList.size()>0) {
			int idx=0;
			boolean found=false;
			while (idx < this.contextList.size() && found == false) {
				// Matches by identity and removes only the first occurrence.
				if (context == this.contextList.at(idx)) {
					found = true;
				} else {
					idx++;
				}
			}
			if (found) {
				this.contextList.remove(idx, idx, context);
			}
	}
	function.exit();
	}
/**
 * Creates the Contexts described by the elements of the supplied sequence.
 * The list is optimized first unless it is already marked as optimized.
 * <p>
 * <DD>Pre  input - Pointer to sequence of valid Context description objects.  Can't be null.
 * <DD>Pre valid - Valid
 * <DD>Post valid - Valid
 * <DD>Pre mutable - Mutable
 * <DD>Post mutable - Mutable
 * <DD>Remark: The (possibly optimized) description list is returned to the caller.
 * @return com.objectspace.jgl.Sequence
 * @param cList com.objectspace.jgl.Sequence
 */
public Sequence createContexts(Sequence cList) {
	Function function	= unit.entry(entryOf.Public, "createContexts(Sequence)");
	Context context			= null;
	PBasedList contextList	= (PBasedList)cList;
	Enumeration eList		= null;
	MutablePBased contextDescription		= null;
	boolean	optimized		= false;
	boolean optContexts		= false; 
	if (contextList == null) {
		throw new IllegalArgumentException();
	}
	if ( function.isTracing(classOf.Detail) ) {
		function.print("Request to create context group for: "+contextList.size()+" contexts");
	}
	/* skip optimization if previously done */
	if ( contextList instanceof PBasedList ) {
		PBasedList pbl = contextList;
		// Restores the collapse pairs that were saved with the list. A list without the property
		// resets them to null before any new optimization.
		this.collapsedContexts = (Array)pbl.getProperty("-4069");
		Boolean optimizedBool = (Boolean)pbl.getProperty("-4068");
		if ( function.isTracing(classOf.Detail) ) {
			function.print("Context list CONTEXT_OPTIMIZED property: "+optimizedBool);
		}
		if ( optimizedBool != null ) {
			optimized = optimizedBool.booleanValue();
		}
		if ( !optimized ) {
			contextList = optimizeContexts(contextList);
			// The optimized flag is always present here, since optimizeContexts sets it on
			// whichever list it returns.
			optContexts = ((Boolean)contextList.getProperty("-4068")).booleanValue();
		}
		if ( function.isTracing(classOf.Detail) ) {
			function.print("Workspace context list optimized:   "+optContexts);
		}
	}
	eList = contextList.elements();
	if ( function.isTracing(classOf.Detail) ) {
		function.print("Creating context group for: "+contextList.size()+" contexts");
	}
	if (eList != null) {
		String contextType 	= null;
		while (eList.hasMoreElements()) {
			// Each description is handled on its own. A failure is traced and the loop moves on,
			// so one bad description does not stop the others.
			contextDescription = (MutablePBased)eList.nextElement();
			try {
				contextType = null;
				contextType = (String)contextDescription.getProperty("-1021");
				if (contextType != null ) {
					// The factory result is printed under detail tracing before the null check
					// below. A null result with tracing on throws, and the catch clause turns that
					// into a traced exception.
					context = (Context)ObjectFactory.make(contextType);
					if ( function.isTracing(classOf.Detail) ) {
						function.print("Creating Context object:  "+context.toString());
						function.print("Context Definition: "+contextDescription.toString());
					}
					if ( context == null ) {
						if ( function.isTracing(classOf.Error) ) {
							function.print("Null Context result from make of ContextType "+contextType);
						}
						continue;
					}
					// The group must be set before initialize, so that initialization can reach
					// this group.
					context.setContextGroup(this);
					context.initialize(contextDescription);
				}
			} catch ( Exception e ) {
				if ( function.isTracing(classOf.Error) ) {
					function.print("EXCEPTION: Creating Context object: "+e.toString());
					function.print("EXCEPTION: Context Definition: "+contextDescription.toString());
				}
			}
			context = null;
			contextDescription = null;
		}
	}
	// Returns the list that was actually used. This may be a new optimized list rather than the
	// argument.
	return (Sequence)function.exitFunction(contextList);
}
/**
 * Prunes the set of contexts in the supplied PBasedList
 * for contexts that have identical sources and parameters.
 * If same-source contexts are found, all but one is eliminated from the list, 
 * the others' target contexts are appended to the one surviving context.
 */
 
private static String LOGICALLY_DELETED = "*DELETED*";
	
/**
 * Works on the list in place: every definition gets a LOGICALLY_DELETED flag and duplicate ids are
 * renamed in the caller's list. A new list is built only when something was collapsed; otherwise
 * the same list is returned with the optimized flag set to FALSE.
 */
protected PBasedList optimizeContexts(PBasedList contextList) {
	Function function	= unit.entry(entryOf.Public, "optimizeContexts()");
	boolean	collapsed		= false;
	PBasedList oList = contextList;
	// The flag starts FALSE and is set TRUE only after a collapse, so a list with nothing to
	// collapse is optimized again on the next call to createContexts.
	oList.putProperty("-4068", Boolean.FALSE);
	int contextCount = contextList.size();
	if ( function.isTracing(classOf.Detail) ) {
		function.print("Context count on entry to optimizeContexts = "+contextCount);
	}
	// With zero or one context nothing can be renamed or collapsed. The definitions then never get
	// the LOGICALLY_DELETED flag.
	if ( contextCount > 1 ) {
	/*
	 * Some contexts may be the same, only differing in their names
	 * Check for same-id contexts and rename as necessary
	 */
		for (int currentContextIdx=0; currentContextIdx<contextCount; currentContextIdx++) {
			MutablePBased contextDefinition 	= null;
			String currentContextID				= null;
			contextDefinition = (MutablePBased)contextList.at(currentContextIdx);
	/*
	 * LOGICALLY_DELETED marks contexts that have been collapsed into another one
	 */
			contextDefinition.putProperty(LOGICALLY_DELETED, Boolean.FALSE);
			currentContextID = (String)contextDefinition.getProperty("-1020", "-");
			for ( int i = 0; i < currentContextIdx; i++ ) {
				String checkID = (String)((MutablePBased)contextList.at(i)).getProperty("-1020", "-");
				if ( currentContextID.equals(checkID) ) {
					// The suffix is the index of the later duplicate. For example, with three
					// definitions whose ids are all "A", index 1 becomes "A@1" and index 2 becomes
					// "A@2", which keeps later lookups by id unique.
					String newID = currentContextID+"@"+currentContextIdx;
					contextDefinition.putProperty("-1020", newID);
					if ( function.isTracing(classOf.Detail) ) {
						function.print("WARNING:  "+this.workspace.getName()+"["+this.workspace.getId()+"] - Duplicate context: "+currentContextID+" renamed to: "+newID);
					}
				}
			}
		}
/*
 * Collapse later contexts whose model requests match the one of an earlier context
 */	 
		for (int currentContextIdx=0; currentContextIdx<(contextCount-1); currentContextIdx++) {
			if ( function.isTracing(classOf.Detail) ) {
				function.print("Current request index = "+currentContextIdx);
			}
			
			MutablePBased contextDefinition 	= null;
			String currentContextID				= null;
			String currentContextType			= null;
			PBased cRequestDefinition			= null;
			
			contextDefinition 		= (MutablePBased)contextList.at(currentContextIdx);
			// A definition marked inactive is never a survivor. It can still be collapsed as a
			// target, because the inner loop does not check this flag.
			Boolean contextActive 		= (Boolean)contextDefinition.getProperty("-8001", Boolean.TRUE); 
			if ( !contextActive.booleanValue()) {
				continue;
			}
			currentContextID 		= (String)contextDefinition.getProperty("-1020", "-");
			currentContextType 		= (String)contextDefinition.getProperty("-1021", "-");
			// This flag is always present here, since the renaming pass above set it on every
			// definition. The cast result would be null if that pass were skipped.
			Boolean isLogicallyDeletedBool = (Boolean)contextDefinition.getProperty(LOGICALLY_DELETED);
			if ( isLogicallyDeletedBool.booleanValue() ) {
				if ( function.isTracing(classOf.Detail) ) {
					function.print("Current request definition has no model request associated, being skipped");
				}
				continue;
			}
				
			Object cRequest = contextDefinition.getProperty("-2000");
			if ( cRequest instanceof PBased) {
				cRequestDefinition = (PBased)cRequest;
				Object cReqObjectID = cRequestDefinition.getProperty("-2003");
				Object cReqObjectType = cRequestDefinition.getProperty("-2002");
				Object cRequestType 	= cRequestDefinition.getProperty("-1021");
				Object cRequestOperation 	= cRequestDefinition.getProperty("-2030");
				Object cRequestCTXPullSize	= cRequestDefinition.getProperty("-2508");
					// A missing pull size is treated as -1 on both sides. Two requests that both
					// lack it therefore compare equal.
					if ( cRequestCTXPullSize == null ) {
						cRequestCTXPullSize = new Integer(-1);
					}
				
				if ( function.isTracing(classOf.Detail) ) {
					function.print ("------------------ Current Request --------------------------");
					function.print ("CONTEXT_ID.........: "+currentContextID);
					function.print ("CONTEXT_TYPE.......: "+currentContextType);
					function.print ("REQUEST_OBJECT_ID..: "+cReqObjectID);
					function.print ("REQUEST_OBJECT_TYPE: "+cReqObjectType);
					function.print ("TYPE...............: "+cRequestType);
					function.print ("OPERATION..........: "+cRequestOperation);
					function.print ("CTX PULL SIZE......: "+cRequestCTXPullSize);
					function.print ("---------------- End Current Request ------------------------");
				}
/*
 * If there are any requests later in the array with the same characteristics, collapse them
 * and mark them as deleted
 */				
				for (int targetContextIdx=(currentContextIdx+1); targetContextIdx<contextCount; targetContextIdx++) {
					if ( function.isTracing(classOf.Detail) ) {
						function.print("Target request index = "+targetContextIdx);
					}
					MutablePBased targetContextDefinition 		= null;
					String targetContextID						= null;
					String targetContextType					= null;
					PBased tRequestDefinition					= null;
					
					targetContextDefinition = (MutablePBased)contextList.at(targetContextIdx);
					targetContextID = (String)targetContextDefinition.getProperty("-1020", "-");
					targetContextType = (String)targetContextDefinition.getProperty("-1021", "-");
					Boolean tRequestDeleted = (Boolean)targetContextDefinition.getProperty(LOGICALLY_DELETED);
					if ( tRequestDeleted.booleanValue() ) {
						continue;
					}
					
					Object tRequest = targetContextDefinition.getProperty("-2000");
	/*
	 * Check characteristics of the request for this context with the previous one
	 */					
	 				if ( tRequest instanceof PBased ) {
						tRequestDefinition = (PBased)tRequest;
						Object tRequestObjectID 				= tRequestDefinition.getProperty("-2003");
						Object tRequestObjectType 				= tRequestDefinition.getProperty("-2002");
						Object tRequestType 					= tRequestDefinition.getProperty("-1021");
						Object tRequestOperation 				= tRequestDefinition.getProperty("-2030");
						Object tRequestCTXPullSize				= tRequestDefinition.getProperty("-2508");
						if ( tRequestCTXPullSize == null ) {
							tRequestCTXPullSize = new Integer(-1);
						}

						if ( function.isTracing(classOf.Detail) ) {
							function.print ("------------------ Target Request --------------------------");
							function.print ("CONTEXT_ID.........: "+targetContextID);
							function.print ("CONTEXT_TYPE.......: "+targetContextType);
							function.print ("REQUEST_OBJECT_ID..: "+tRequestObjectID);
							function.print ("REQUEST_OBJECT_TYPE: "+tRequestObjectType);
							function.print ("TYPE...............: "+tRequestType);
							function.print ("OPERATION..........: "+tRequestOperation);
							function.print ("CTX PULL SIZE......: "+tRequestCTXPullSize);
							function.print ("---------------- End Current Request ------------------------");
						} 

						// The object id and object type of the current request must be present.
						// The request type and operation are compared with equals on the current
						// side, so they must also be non-null when the earlier checks match.
						if (		cReqObjectID != null && cReqObjectType != null
								&&	currentContextType.equals(targetContextType) 
								&&	cReqObjectID.equals(tRequestObjectID) 
								&&	cReqObjectType.equals(tRequestObjectType)
								&& 	cRequestType.equals(tRequestType)
								&& 	cRequestOperation.equals(tRequestOperation)
								&&  cRequestCTXPullSize.equals(tRequestCTXPullSize ) ) {
	/*
	 * Contexts and all request characteristics match.
	 * compare the request's constraint set
	 */
							if ( function.isTracing(classOf.Detail) ) {
								function.print("We have seemingly duplicated requests, checking constraints");
							}
							PropertySet cRequestConstraint = (PropertySet)cRequestDefinition.getProperty("-2006");
							PropertySet tRequestConstraint = (PropertySet)tRequestDefinition.getProperty("-2006");
	
							if ( function.isTracing(classOf.Detail) ) {
								if ( cRequestConstraint != null ) {
									function.print("...Current request has CONSTRAINTS");
								} else {
									function.print("...Current request has no CONSTRAINTS");
								}
								if ( tRequestConstraint != null ) {
									function.print("...Target request has CONSTRAINTS");
								} else {
									function.print("...Target request has no CONSTRAINTS");
								}
							}
							
							boolean constraintsMatch = true;
	// compare constraints, but check for null constraints sets on a per request basis
							if ( cRequestConstraint != null && tRequestConstraint != null) {
								PropertyElement cRequestConstraintFormula = cRequestConstraint.getPropertyElement("-17007");	
								PropertyElement tRequestConstraintFormula = tRequestConstraint.getPropertyElement("-17007");
								if ( function.isTracing(classOf.Detail) ) {	
									if ( cRequestConstraintFormula != null ) {
										function.print("...Current constraint has a FORMULA");
									} else {
										function.print("...Current constraint does not have a FORMULA");
									}
									if ( tRequestConstraintFormula != null ) {
										function.print("...Target constraint has a FORMULA");
									} else {
										function.print("...Target constraint doen not have a FORMULA");
									}
								}
								
	// compare formulas, but check for null formula sets
								if ( cRequestConstraintFormula != null && tRequestConstraintFormula != null ) {
									PBasedArray cFormula = (PBasedArray)cRequestConstraintFormula.getValue();
									PBasedArray tFormula = (PBasedArray)tRequestConstraintFormula.getValue();
									if ( function.isTracing(classOf.Detail) ) {	
										function.print("......cFormula size: "+cFormula.size()+", tFormula size: "+tFormula.size());
									}
	// formula sets must be the same size											
									if ( cFormula.size() == tFormula.size() ) {		
	// compare formula associations (elements)				
										int formulaCount = cFormula.size();
										for ( int formulaIndex = 0; formulaIndex < formulaCount; formulaIndex++ ) {
											PropertySet cComplex = (PropertySet) cFormula.at(formulaIndex);  
											PropertySet tComplex = (PropertySet) tFormula.at(formulaIndex);
											Enumeration pList = cComplex.propertyElements();
											while ( pList.hasMoreElements() ) {
												PropertyElement pe = (PropertyElement) pList.nextElement();
												PropertyElement tVal = tComplex.getPropertyElement(pe.getName());
												if ( tVal == null || !tVal.getValue().equals(pe.getValue()) ) {
													constraintsMatch = false;
													if ( function.isTracing(classOf.Detail) ) {
														function.print("......Formula part varies, no optimzation "
															+"c="+pe +"("+pe.getValue()+")");
														function.print("......                                    "
															+"t="+tVal +"("+(tVal == null ? null : tVal.getValue())+")");
															
													}
													break;
												}
											}
											if ( !constraintsMatch ) {
												break;  
											}
										}
									} else {
	// formula sets vary
									  	if ( function.isTracing(classOf.Detail) ) {
									  		function.print("...Formula size varies, no optimization");
									  	}
										constraintsMatch = false;
									}
								} else if ( cRequestConstraintFormula != null || tRequestConstraintFormula != null ) {
	// only one request has a formula
									if ( function.isTracing(classOf.Detail) ) {
										function.print("...constraints mismatch, no optimization to be performed");
									}
									constraintsMatch = false;
								}
								if ( constraintsMatch ) {
	// current and target request constraints have matching formulas, compare their node lists 
									PropertyElement cRequestNodesConstraint = cRequestConstraint.getPropertyElement("-1043");	
									PropertyElement tRequestNodesConstraint = tRequestConstraint.getPropertyElement("-1043");
									if ( function.isTracing(classOf.Detail) ) {	
										if ( cRequestNodesConstraint != null ) {
											function.print("...Current constraint has NODES");
										} else {
											function.print("...Current constraint does not have NODES");
										}
										if ( tRequestNodesConstraint != null ) {
											function.print("...Target constraint has NODES");
										} else {
											function.print("...Target constraint does not have NODES");
										}
									}
	// Check for null sets of nodes
									if ( cRequestNodesConstraint != null && tRequestNodesConstraint != null) {
										String[] cNodes = (String[])cRequestNodesConstraint.getValue();
										String[] tNodes = (String[])tRequestNodesConstraint.getValue();
										// Node lists of different lengths never match. The loop
										// below only compares the shared prefix for tracing and an
										// early exit.
										if ( cNodes.length != tNodes.length) {
											constraintsMatch = false;
										}
										for ( int i = 0; i < cNodes.length && i < tNodes.length; i++ ) {
											if ( !cNodes[i].equals(tNodes[i])) {
												constraintsMatch = false;
												if ( function.isTracing(classOf.Detail) ) {
													function.print("......Nodes list varies, no optimzation "
														+"cNode="+cNodes[i]);
													function.print("......                                  "
														+"tNode="+tNodes[i]);
												}
												break;
											}
										}
									} else if ( cRequestNodesConstraint != null || tRequestNodesConstraint != null ) {
										if ( function.isTracing(classOf.Detail) ) {
											function.print("...constraints mismatch, no optimization to be performed");
										}
										constraintsMatch = false;
									}
								}	
							} else if ( cRequestConstraint != null || tRequestConstraint != null ) {
								if ( function.isTracing(classOf.Detail) ) {
									function.print("Constraint pair mismatch, no optimization");
								}
								constraintsMatch = false;
							}
	    
							// On a match the target's target contexts are appended to the
							// survivor's list, so the survivor serves both. The -1026 lists on
							// both definitions are assumed to be present.
							if ( constraintsMatch ) {
	// constraints match, move the target's target contexts to the current context 
								PBasedList currentTargets = (PBasedList) contextDefinition.getProperty("-1026");
								PBasedList cEnumeration = (PBasedList) targetContextDefinition.getProperty("-1026");
								Enumeration targetList = cEnumeration.elements();
								while ( targetList.hasMoreElements() ) {
									currentTargets.add(targetList.nextElement());
								}
								// The first collapse of each run clears any pairs left from an
								// earlier run. Later collapses in the same run add to the list.
								if ( collapsedContexts == null ) {
									collapsedContexts = new Array();
								} else if ( collapsed == false ) {
									collapsedContexts.clear();
								}
								collapsed = true;
								// mark the target context as a candidate for elimination
								targetContextDefinition.putProperty(LOGICALLY_DELETED, Boolean.TRUE);
								// add this context to the list to support renaming of context targets
								collapsedContexts.add(new Pair(targetContextID, currentContextID) );
							} // endif constraintsMatch
						} else {
							if ( function.isTracing(classOf.Detail) ) {
								function.print("Request is different, onto next request");
							}
						}
					} else {
						if ( function.isTracing(classOf.Detail) ) {
							function.print("Target request definition has no model request associated, being skipped");
						}
					}
				} // end for(inner)
			}
		} // end for(outer)
		/* 
		 * create a PBasedList with non-deleted contexts
		 */
		if ( collapsed ) {
			oList = new PBasedList();
			// Walks backwards, so the new list holds the surviving definitions in reverse of their
			// original order.
			for (int currentContextIdx=(contextCount-1); currentContextIdx>=0; currentContextIdx-- ) {
			MutablePBased contextDefinition 	= null;
			contextDefinition 		= (MutablePBased)contextList.at(currentContextIdx);
			Boolean deletedBool = (Boolean)contextDefinition.getProperty(LOGICALLY_DELETED);
			if ( !deletedBool.booleanValue() ) {
				oList.add(contextDefinition);
				}
			}
			// The optimized flag and the collapse pairs travel with the list. createContexts can
			// then skip a second optimization and restore collapsedContexts.
			oList.putProperty("-4068", Boolean.valueOf(true));
			oList.putProperty("-4069", this.collapsedContexts);
		}
	}
	contextCount = oList.size();
	if ( function.isTracing(classOf.Detail) ) {
		if ( this.collapsedContexts != null ) {
			function.print("------------------- CollapsedContext list ------------------------");
			Enumeration eList = this.collapsedContexts.elements();
			while ( eList.hasMoreElements() ) {
				Pair p = (Pair)eList.nextElement();
				function.print("Context: "+p.first+", has been collapsed into Context: "+p.second);
			}
			function.print("---------------- End Of CollapsedContext list ---------------------");
		}
		function.print("Context count on exit from optimizeContexts = "+contextCount);
	}
	return (PBasedList)function.exitFunction(oList);
}
/**
 * Extracts content from the group to be restored later.
 * The returned Sequence contains a description of every context that has adapters.
 * <p>
 * <DD>Pre  input - none
 * <DD>Pre valid - Valid
 * <DD>Post valid - Valid
 * <DD>Pre mutable - Mutable
 * <DD>Post mutable - Mutable
 * <DD>Remark: Model request information is returned for each context
 * @return com.objectspace.jgl.Sequence - Element of Sequence is a PBased
 */
public Sequence saveContexts()  {
	Function function			= unit.entry(entryOf.Public, "saveContexts()");
	PBasedList contexts = null; 
	if (this.contextList != null && this.contextList.size() > 0 ) {
		contexts = new PBasedList();
		Context context = null;
		Enumeration eList = this.contextList.elements();
		while ( eList.hasMoreElements()) {
			context = (Context)eList.nextElement();
			if ( context.getAdapterListSize() > 0 ) {
				contexts.add(context.saveContext());
				}
			context = null;
		}
	}
	// Only contexts with adapters are saved, and the saved list is optimized before it is
	// returned. Null means there were no contexts at all, while an empty list means none had
	// adapters.
	return (Sequence)function.exitFunction(contexts == null ? null : optimizeContexts(contexts));
}
/**
 * Executes the model requests of every Context.
 * <p>
 * <DD>Pre  input - Pointer to PropertyContextPool with parameters used by model requests as they execute
 * <DD>Pre valid - Valid
 * <DD>Post valid - Valid
 * <DD>Pre mutable - Mutable
 * <DD>Post mutable - Mutable
 */
public void restoreModels(PropertyContextPool parm, int pullCount)  {
	Function function	= unit.entry(entryOf.Public, 
							"restoreModels(PropertyContextPool,int)");
	restoreModels(null, parm, pullCount);
	function.exit();
}
/**
 * Executes the model requests of every Context.
 * <DD>Pre  input - Pointer to PBased describing request to be restored
 * <DD>Pre valid - Valid
 * <DD>Post valid - Valid
 * <DD>Pre mutable - Mutable
 * <DD>Post mutable - Mutable
 */
public void restoreModels(PBased requestDefinition, PropertyContextPool parm, int pullCount)  {
	Function function	= unit.entry(entryOf.Public, 
							"restoreModels(PBased,PropertyContextPool,int)");
	Context context = null; 
	Enumeration eList = contexts();
	if (eList != null) {
		while ( eList.hasMoreElements() == true ) {
			context = (Context)eList.nextElement();
			restoreModel(context, requestDefinition, parm, pullCount);
			context = null;
		}
	}
	function.exit();
}
/**
 * Executes the model requests of the given Context.
 * <p>
 * <DD>Pre  input - Pointer to valid context
 * <DD>Pre valid - Valid
 * <DD>Post valid - Valid
 * <DD>Pre mutable - Mutable
 * <DD>Post mutable - Mutable
 */
public void restoreModel(Context context, PropertyContextPool parm, int pullCount)  {
	Function function	= unit.entry(entryOf.Public, 
								"restoreModel(Context,PropertyContextPool,int)");
	restoreModel(context, null, parm, pullCount);
	function.exit();
}
/**
 * Executes the model requests of the given Context.
 * <p>
 * <DD>Pre  input - Pointer to valid context
 * <DD>Pre valid - Valid
 * <DD>Post valid - Valid
 * <DD>Pre mutable - Mutable
 * <DD>Post mutable - Mutable
 * <DD>Remark: A refresh-only Context is refreshed; otherwise its model request is (re)executed
 */
public void restoreModel(Context context, PBased requestDefinition, PropertyContextPool parm, int pullCount)  {
	Function function = unit.entry(entryOf.Public, 
							"restoreModel(Context,PBased,PropertyContextPool,int)");
	boolean refreshOnly = ((Boolean)context.getProperty("-4070", Boolean.FALSE)).booleanValue();	
	boolean enable = ((Boolean)context.getProperty("-4071", Boolean.TRUE)).booleanValue();	
	// The outstanding count goes up only when a request is actually started. The completion
	// callbacks bring it back down.
	if (context.canModelBeRestored()) {
		if ( enable ) {
			if (refreshOnly) {
				incrementRequestCount();
				context.refreshModel(pullCount);
			}
			else if (context.getModelRequest() == null) {
				if ( requestDefinition != null ) {
					incrementRequestCount();
					context.restoreModel(requestDefinition, parm, pullCount);
				}
			} else {
				// The existing request is reset before it runs again.
				context.getModelRequest().reset();
				incrementRequestCount();
				context.restoreModel(parm, pullCount);
			}
		}
	}
	function.exit();
}
/**
 * This method and the realized* methods are responsible for 
 * initializing and querying workspace switch voting.
 * <p>
 * <DD>Pre  input - none
 * <DD>Pre valid - Valid
 * <DD>Post valid - Valid
 * <DD>Pre mutable - Mutable
 * <DD>Post mutable - Mutable
 * <DD>Remark: If no requests are expected, latch is set in complete state
 */
public void initializeWorkspaceSwitchVoting(PBased requestDefinition) {
	Function function			= unit.entry(entryOf.Public, "initializeWorkspaceSwitchVoting()");
	Context context = null; 
	boolean isWorkspaceSwitchInProgress = false;
	boolean isVotingRequired = false;
/*
 * must set the latch before dispatching any requests or
 * the realized callback may occur before initialization is complete!
 */
	setExpectedRequestsComplete(false);
	initRequestCounts(requestDefinition);
	// The name reads backwards: this is true when no requests are expected. In that case the latch
	// is released at once below, because no completion will ever arrive to release it.
	isVotingRequired = (this.expectedRequestCount == 0);
	isWorkspaceSwitchInProgress = CNPClientMgr.isWorkspaceSwitchInProgress(this.appContext);
	if ( isWorkspaceSwitchInProgress) {
		initializeExpectedVoteCountForRealization();
		Enumeration eList = contexts();
		if (eList != null) {
			while ( eList.hasMoreElements() == true ) {
				context = (Context)eList.nextElement();
				context.initializeExpectedVoteCountForRealization();
				context = null;
			}
		}
	}
	if ( isVotingRequired ) {
		notifyExpectedRequestsComplete();
	}
	function.exit();
}
public boolean isExpectedRequestsComplete() {
	Function function	= unit.entry(entryOf.Public, "isExpectedRequestsComplete()");
	if ( function.isTracing(classOf.Detail) ) {
		if ( this.expectedRequestsComplete ) {
			function.print("Context Group "+this.instanceID+" Expected requests are complete");
		} else {
			function.print("Context Group "+this.instanceID+" Expected requests not complete");
		}
	}
	return function.exitFunction(this.expectedRequestsComplete);
}
private void setExpectedRequestsComplete(boolean b) {
	Function function	= unit.entry(entryOf.Public, "setExpectedRequestsComplete()");
	if ( function.isTracing(classOf.Detail) ) {
		if ( b ) {
			function.print("Context Group "+this.instanceID+" setting ExpectedRequests complete");
		} else {
			function.print("Context Group "+this.instanceID+" setting ExpectedRequests not complete");
		}
	}
	this.expectedRequestsComplete = b;
	function.exit();
}
/**
 * Wakes one thread waiting on this group's monitor, after the latch has been set.
 */
private synchronized void notifyExpectedRequestsComplete() {
	Function function			= unit.entry(entryOf.Public, "notifyExpectedRequestsComplete()");
	setExpectedRequestsComplete(true);
	notify();
	function.exit();
}
public void refreshAndActivateAdapters() {
	Function function			= unit.entry(entryOf.Public, "refreshAndActivateAdapters()");
	Context context = null; 
	Enumeration eList = contexts();
	if (eList != null) {
		while ( eList.hasMoreElements() == true ) {
			context = (Context)eList.nextElement();
			if ( context != null ) {
				Object lock = context.getContextLock();
				if ( lock == null ) {
					refreshAndActivateAdaptersCommon(context);
				} else {
					if ( function.isTracing(classOf.Detail) ) {
						function.print("Acquiring Context lock for "+context.getClass().getName()+"  "+context.instanceID);
					}
					synchronized(lock) {
						refreshAndActivateAdaptersCommon(context);
					}
					if ( function.isTracing(classOf.Detail) ) {
						function.print("Released Context lock for "+context.getClass().getName()+"  "+context.instanceID);
					}
				}					
			}
			context = null;
		}
	}
	function.exit();
}
public void refreshAndActivateAdaptersCommon(Context context) {
	Function function			= unit.entry(entryOf.Public, "refreshAndActivateAdaptersCommon()");
	Adapter adapter = null; 
	Enumeration eList2 = null;
	if ( context != null ) {
		if ( function.isTracing(classOf.Detail) ) {
			function.print("Context "+context.instanceID+" RefreshAndActivate Adapters");
		}
		eList2 = context.getAdapters();
		if (eList2 != null) {
			while ( eList2.hasMoreElements() == true ) {
				adapter = (Adapter)eList2.nextElement();
				if ( adapter != null ) {
					adapter.votedRefreshAndActivate();

				}
				adapter = null;
			}
		}						
	}
	function.exit();
}
public void deactivateAdapters() {
	Function function			= unit.entry(entryOf.Public, "deactivateAdapters()");
	Context context = null; 
	Enumeration eList = contexts();
	if (eList != null) {
		while ( eList.hasMoreElements() == true ) {
			context = (Context)eList.nextElement();
			if ( context != null ) {
				Object lock = context.getContextLock();
				if ( lock == null ) {
					deactivateAdaptersCommon(context);
				} else {
					if ( function.isTracing(classOf.Detail) ) {
						function.print("Acquiring Context lock for "+context.getClass().getName()+"  "+context.instanceID);
					}
					synchronized(lock) {
						deactivateAdaptersCommon(context);
					}
					if ( function.isTracing(classOf.Detail) ) {
						function.print("Released Context lock for "+context.getClass().getName()+"  "+context.instanceID);
					}
				}
			}
			context = null;
		}
	}
	function.exit();
}
public void deactivateAdaptersCommon(Context context) {
	Function function			= unit.entry(entryOf.Public, "deactivateAdaptersCommon()");
	Adapter adapter = null; 
	Enumeration eList2 = null;
	if ( context != null ) {
		if ( function.isTracing(classOf.Detail) ) {
			function.print("Context "+context.instanceID+" Deactivate Adapters");
		}
		eList2 = context.getAdapters();
		if (eList2 != null) {
			while ( eList2.hasMoreElements() == true ) {
				adapter = (Adapter)eList2.nextElement();
				if ( adapter != null ) {
					adapter.deactivate(); 					
				}
				adapter = null;
			}
		}
	}
	function.exit();
}
public void addAdapterLifecycleListener(AdapterLifecycleListener aListener)  {
	Function function			= unit.entry(entryOf.Public, 
								"addAdapterLifecycleListener(AdapterLifecycleListener)" );
	this.adapterDispatcher.addListener(aListener);
	function.exit();
}
public void removeAdapterLifecycleListener(AdapterLifecycleListener aListener)  {
	Function function			= unit.entry(entryOf.Public,
								"removeAdapterLifecycleListener(AdapterLifecycleListener)" );
	this.adapterDispatcher.removeListener(aListener);
	function.exit();
}
public void setRequiredVoteCountForRefresh(boolean required) {
	Function function			= unit.entry(entryOf.Public, "setRequiredVoteCountForRefresh()");
	Context context = null; 
	Enumeration eList = contexts();
	if (eList != null) {
		while ( eList.hasMoreElements() == true ) {
			context = (Context)eList.nextElement();
			if ( context != null ) {
					Enumeration eList2 = context.getAdapters();
					if (eList2 != null) {
						while ( eList2.hasMoreElements() == true ) {
							Adapter adapter = (Adapter)eList2.nextElement();
							if ( adapter != null ) {
								adapter.setRequiredVoteCountForRefresh(required);
						}
						adapter = null;
					}
				}
			}
			context = null;
		}
	}
	function.exit();
}
private boolean refreshAllowed = true;

/**
 * Counts only contexts that can be restored and are enabled, the same test restoreModel applies
 * before it executes. Also resets the completed count. A null context list counts as no contexts.
 */
private synchronized void initRequestCounts(PBased requestDefinition) {
	Function function	= unit.entry(entryOf.Public, "initRequestCounts");
	int totalRequests = 0;
	Context context = null;
	int contextCount = this.contextList == null ? 0 : this.contextList.size();
	if ( function.isTracing(classOf.Detail) ) {
		function.print("ContextGroup "+this.instanceID+" Context count: "+contextCount);
	}
	Enumeration eList = contexts();
	if (eList != null) {
		while ( eList.hasMoreElements() == true ) {
			context = (Context)eList.nextElement();
			if ( context == null ) {
				if ( function.isTracing(classOf.Error) ) {
					function.print("ContextGroup "+this.instanceID+" contains null Context entry");
				}
				continue;
			}
			Boolean enable = (Boolean)context.getProperty("-4071", Boolean.TRUE);
			if ( context.canModelBeRestored() && enable.booleanValue() ) {
				totalRequests += context.getCountableRequestsCount(requestDefinition);
			}
			context = null;
		}
	}
	this.expectedRequestCount = totalRequests;
	this.completedRequestCount = 0;
	if ( function.isTracing(classOf.Detail) ) {
		function.print("ContextGroup "+this.instanceID+" Expected number of Context requests: "+this.expectedRequestCount);
	}
	function.exit();
}
private synchronized void incrementCompletedRequestCountAndNotify() {
	Function function	= unit.entry(entryOf.Public, "incrementCompletedRequestCountAndNotify" );
	
	// An expected count of zero means no tracked batch is running, so the completion is ignored.
	// Both counters are reset to zero once a batch finishes.
	if ( this.expectedRequestCount == 0 ) {
		if ( function.isTracing(classOf.Detail) ) {
			function.print("ContextGroup "+this.instanceID+" request count not in process. Ignoring");
		}
	} else {
		this.completedRequestCount++;
		// More completions than expected are only traced. The counters are not reset here, so the
		// latch stays unreleased.
		if ( this.completedRequestCount > this.expectedRequestCount ) {
			if ( function.isTracing(classOf.Error) ) {
				function.print("Error: ContextGroup "+this.instanceID+" inconsistent request counts."+
				" Expected: "+this.expectedRequestCount+
				" Completed: "+this.completedRequestCount);
			}
		} else if ( this.completedRequestCount == this.expectedRequestCount ) {
			if ( function.isTracing(classOf.Detail) ) {
				function.print("ContextGroup "+this.instanceID+" all expected requests completed: "+this.completedRequestCount+" Notifying waiting threads");
			} 
			this.completedRequestCount = 0;
			this.expectedRequestCount = 0;
			notifyExpectedRequestsComplete();
		} else {
			if ( function.isTracing(classOf.Detail) ) {
				function.print("ContextGroup "+this.instanceID+" expected requests completed: "+this.completedRequestCount+" of "+this.expectedRequestCount);
			} 
		}
	}
	
	function.exit();
}
/***
 * OperationObserver methods; each finished operation decrements the outstanding request count.
 */
 public void operationCompleted(Operation op) {
	Function function	= unit.entry(entryOf.Public, "operationCompleted" );
	decrementRequestCount();
	function.exit();
 }
 public void operationCanceled(Operation op) {
	 Function function	= unit.entry(entryOf.Public, "operationCanceled" );
	 decrementRequestCount();
	 function.exit(); 
	 }
 public void operationFailed(Operation op) {
	 Function function	= unit.entry(entryOf.Public, "operationFailed" );
	 decrementRequestCount();
	 function.exit();
 }
 /**
  * Status updates do not change any counts.
  */
 public void operationStatus(Operation op) { Function function	= unit.entry(entryOf.Public, "operationFailed" ); function.exit(); }
public synchronized int incrementRequestCount() {
	this.outstandingRequestCount++;
	enableStopRequest();
	return this.outstandingRequestCount;
}
/**
 * Offers the Stop of the workspace while requests of its current group are out, on the event thread.
 */
private void enableStopRequest() {
	final Workspace ws = this.workspace;
	Runnable enable = new Runnable() {
		public void run() {
			ContextGroup group = ws.getContextGroup();
			ActionAdapter stop = ws.getActionDispatcher().getAction(WorkspaceActions.Action.STOP_REQUEST);
			if ( stop != null ) {
				stop.setEnabled(group != null && group.outstandingRequestCount > 0);
			}
		}
	};
	if ( ws != null && SwingUtilities.isEventDispatchThread() ) {
		enable.run();
	} else if ( ws != null ) {
		SwingUtilities.invokeLater(enable);
	}
}
private synchronized int decrementRequestCount() {
	Function function	= unit.entry(entryOf.Public, "decrementRequestCount");
	// Completed, canceled and failed operations all count as finished.
	this.outstandingRequestCount--;
	incrementCompletedRequestCountAndNotify();
	// The count is clamped at zero and Stop is no longer offered. Outside a workspace switch, every
	// restorable context is then marked not busy.
	if ( this.outstandingRequestCount <= 0 ) {
		this.outstandingRequestCount = 0;
		enableStopRequest();
		boolean isWorkspaceSwitchInProgress = CNPClientMgr.isWorkspaceSwitchInProgress(this.appContext);
		if ( !isWorkspaceSwitchInProgress) {
			Context context = null;
			Enumeration eList = contexts();
			if (eList != null) {
				while ( eList.hasMoreElements() == true ) {
					context = (Context)eList.nextElement();
					// Entries are not null-checked here, unlike in initRequestCounts.
					if ( context.canModelBeRestored() ) {
						context.setUIBusy(false, false);
						}
					}
				context = null;
			}
		}
	}
	return function.exitFunction(this.outstandingRequestCount);
}
/**
 * Records a realization vote from a Context of this group.
 * A null Context counts as an approved vote. Once all expected votes
 * are received, the current Workspace is notified.
 * @see ContextGroup#notifyContextGroupRealized()
 */
public synchronized void voteContextGroupRealized(Context votingContext) {
	Function function			= unit.entry(entryOf.Public, "voteContextGroupRealized()");
	boolean allVotesReceived = false;
	if ( function.isTracing(classOf.Detail) ) {
		function.print("ContextGroup "+this.instanceID+" voting activated ");
		function.print("Votes at entry: "+this.realizedCurrentVotes+"  Expected votes: "+this.realizedExpectedVotes);
	}
	if ( function.isTracing(classOf.Detail) ) {
		if ( votingContext == null ) {
			function.print("Input Context is null");
		} else {
			function.print("Input Context is "+votingContext.getClass().getName()+" "+votingContext.instanceID);
		}
	}
	if ( !SwingUtilities.isEventDispatchThread() && function.isTracing(classOf.Detail) ) {
		function.print("Warning. Current thread not EventDispatch thread: "+Thread.currentThread().getName());
	}
	boolean isWorkspaceSwitchInProgress = CNPClientMgr.isWorkspaceSwitchInProgress(this.appContext);
	if ( !isWorkspaceSwitchInProgress) {
		if ( function.isTracing(classOf.Detail) ) {
			function.print("WorkspaceSwitch NotInProgress. Ignoring vote");
		}
	} else if ( this.realizedExpectedVotes == 0 ) {
		if ( function.isTracing(classOf.Detail) ) {
			function.print("No votes expected. Ignoring vote");
		}
	} else {
		boolean approveVote = false;
		if ( function.isTracing(classOf.Detail) ) {
			function.print("WorkspaceSwitch InProgress and votes expected");
		}
		// A null voter always counts as an approved vote and is not recorded in the list. It can
		// therefore vote any number of times.
		if ( votingContext == null ) {
			approveVote = true;
		} else if ( this.contextList != null && !this.contextList.contains(votingContext, new IdenticalTo()) ) {
			if ( function.isTracing(classOf.Detail) ) {
				function.print("ContextGroup "+votingContext.instanceID+" not found in ContextList. Ignoring vote");
			}
		} else if ( this.votedRealizedContextList == null ) {
			if ( function.isTracing(classOf.Detail) ) {
				function.print("Error: votedRealizedContextList not initialized for ContextGroup "+this.instanceID);
			}
		} else if ( this.votedRealizedContextList.contains(votingContext, new IdenticalTo()) ) {
			if ( function.isTracing(classOf.Detail) ) {
				function.print(votingContext.getClass().getName()+" "+votingContext.instanceID+" has already voted. Ignoring vote");
			}
		} else {
			approveVote = true;
		}
		if ( approveVote ) {
			if ( function.isTracing(classOf.Detail) ) {
				function.print("Vote approved");
			}
			this.realizedCurrentVotes++;
			if ( votingContext != null ) {
				this.votedRealizedContextList.add(votingContext);
			}
			if ( this.realizedCurrentVotes == this.realizedExpectedVotes ) {
				if ( function.isTracing(classOf.Detail) ) {
					function.print("All expected votes received: "+this.realizedExpectedVotes);
				}
				// reset expected vote count 
				setExpectedVotesForRealization(0);
				notifyContextGroupRealized();
				allVotesReceived = true;
			}
		}
	} 
	if ( function.isTracing(classOf.Detail) && !allVotesReceived ) {
		function.print("Votes at exit:  "+this.realizedCurrentVotes+
		" Expected votes: "+this.realizedExpectedVotes);
	}
	function.exit();
}
/**
 * This method initializes the number votes expected from my Context objects in order for me 
 * to notify my Workspace that I have a complete ContextGroup.
 */
public synchronized void setExpectedVotesForRealization(int votes) {
	Function function			= unit.entry(entryOf.Public, "setExpectedVotesForRealization()");
	if ( function.isTracing(classOf.Detail) ) {
		function.print("Setting realizedExpectedVotes to "+votes);
	}
	if ( !SwingUtilities.isEventDispatchThread() && function.isTracing(classOf.Detail) ) {
		function.print("Warning: Current thread not EventDispatch thread: "+Thread.currentThread().getName());
	}
/*
			 * initialize/initial vote count to 0
			 */
	this.realizedExpectedVotes = votes;
	this.realizedCurrentVotes = 0;
/*
			 * initialize/clear 
			 */
	this.votedRealizedContextList = new PBasedList();
	function.exit();
}
public void initializeExpectedVoteCountForRealization()  {
	Function function			= unit.entry(entryOf.Public, "initializeExpectedVoteCountForRealization()");
	if (this.contextList == null ) {
		if ( function.isTracing(classOf.Detail) ) {
			function.print("ContextGroup "+this.instanceID+" ContextList is null");
		}
	} else {
		int contextCount = this.contextList.size();
		if ( function.isTracing(classOf.Detail) ) {
			function.print(this.getClass().getName()+" "+this.instanceID+" expected ContextActivated votes: "+contextCount);
		} 
		// Every context is expected to vote, including those that cannot be restored or are
		// disabled.
		setExpectedVotesForRealization(contextCount);
	}
	function.exit();
}
/**
 * This method notifies the current Workspace of my Navigator that I am realized.
 */
private synchronized void notifyContextGroupRealized()  {
	Function function			= unit.entry(entryOf.Public, "notifyContextGroupRealized()" );
	Navigator nav = getNavigator();
	if ( nav != null ) {
		Workspace ws = nav.getCurrentWorkspace();
		if ( ws != null ) {
			ws.voteWorkspaceSwitchCompleted(this);
		}
	}
	function.exit();
}
/**
 * Cleans up the context objects owned by this ContextGroup.
 * Stops the refresh timer, removes all adapter lifecycle listeners,
 * cleans up each Context and sets fields to null.
 * This ContextGroup object is not valid for use after the cleanup process is complete.
 */
public void cleanup()  {
	Function function			= unit.entry(entryOf.Public, "cleanup()");
	if ( function.isTracing(classOf.Detail) ) {
		function.print("Cleaning up ContextGroup "+this.instanceID);
	}
	stopAutoRefresh();
	/* 
	 * Set latch so that any thread waiting on the object's 
	 * realization will not wait forever
	 */
	synchronized (this) {
		this.expectedRequestsComplete = true;
		this.expectedRequestCount = 0;
		if ( this.adapterDispatcher != null ) {
			this.adapterDispatcher.removeAllListeners();
			this.adapterDispatcher = null;
		}
	}
	Enumeration eList 	= contexts();
	if ( eList != null ) {
		Enumeration cList = null;
		// Contexts are copied first, because Context.cleanup may remove itself from contextList
		// while the group is iterating.
		Array cArr = new Array();
		while (eList.hasMoreElements()) {
			cArr.add(eList.nextElement());
		}
		cList = cArr.elements();
		while ( cList.hasMoreElements() ) {
			((Context)cList.nextElement()).cleanup();
		}				
	}
	if ( this.contextList != null ) {
			this.contextList.clear();
			this.contextList = null;
	}					
	this.workspace = null;
	// The voted list is kept while a vote is still expected. A late vote then does not hit a null
	// list in the middle of a round.
	if (this.realizedExpectedVotes != 0) {
		if ( function.isTracing(classOf.Error) ) {
			function.print("Error: ContextGroup  "+this.instanceID+" cleanup occurring while voting");
		}
	} else {
		if ( this.votedRealizedContextList != null ) {
			this.votedRealizedContextList.clear();
			this.votedRealizedContextList = null;
		}
	}
	if ( this.appContext != null ) {
		this.appContext.detachObject(this);
	}
	function.exit();
}
/**
 * Iterates collection and executes the reset method for each Context object.
 */
public void resetAllRequests()  {
	Function function	= unit.entry(entryOf.Public, "resetAllRequests()");
	Enumeration eList = contexts();
	if (eList != null) {
		while ( eList.hasMoreElements() == true ) {
			((Context)eList.nextElement()).reset();
		}
	}
	function.exit();
	}
/**
 * Iterates collection and executes cancelRequest method for each Context object
 * that has a model request, then resets the vote count.
 */
public void cancelAllRequests()  {
	Function function	= unit.entry(entryOf.Public, "cancelAllRequests()");
	Context context = null; 
	Enumeration eList = contexts();
	if (eList != null) {
		while ( eList.hasMoreElements() == true ) {
			context = (Context)eList.nextElement();
			// Only contexts that have a model request are cancelled. The realization vote count is
			// then cleared.
			if ( context.getModelRequest() != null ) {
				context.cancelRequest();
			}
			context = null;
		}
	}
	resetVoteCount();
	function.exit();
	}
/**
 * Returns all adapters of all Contexts in this group.
 */
public Enumeration findAllAdapters() {
 	Function function	= unit.entry(entryOf.Public, "findAllAdapters()" );
	return (Enumeration)function.exitFunction(findAdapters(null));
}
/**
 * Returns the adapters matching the view type within this entire ContextGroup;
 * a null view type matches all adapters.
 */
public Enumeration findAdapters(String viewType) {
	Function function	= unit.entry(entryOf.Public, "findAdapters(String)");
	Adapter adapter		= null;
	Enumeration adapters= null;
	Array adapterList	= null;
	adapterList				= new Array();
	if (this.contextList != null) {
		Context context= null;
		Enumeration eContexts = this.contextList.elements();
		if (eContexts != null) {
			while (eContexts.hasMoreElements()) {
				context = (Context)eContexts.nextElement();
				if (viewType == null) {
					adapters= context.getAdapters();
				} else {
					adapters= context.findAdapters(viewType);
				}
				if (adapters != null) {
					while (adapters.hasMoreElements()) {
						adapter = (Adapter)adapters.nextElement();
						adapterList.add(adapter);
						adapter = null;
					}
				}
				context	 = null;
			}
		}
	}
	return (Enumeration)function.exitFunction(adapterList.elements());
}
/**
 * Returns an Enumeration over the Contexts that make up this context group, or null if there are none
 */
public Enumeration contexts() {
	if (contextList != null) {
		return contextList.elements();
	} else {
		return null;
	}
}
/**
 * Gets the collapsedContexts attribute of the ContextGroup object
 *
 * @return    The collapsedContexts value
 */
public final Array collapsedContexts() {
	return this.collapsedContexts;
}
/**
 * Returns the Context at the given index position.
 */
public Context getContext(int index) {
	// Any index outside 0 to size-1, or a group without contexts, throws
	// IndexOutOfBoundsException.
	if ( index >= 0 && this.contextList != null && this.contextList.size() > index ) {
		return (Context)this.contextList.at(index);
	} else {
	throw new IndexOutOfBoundsException("Context object not available at requested index position");
	}
}
/**
 * Returns the Context with the given id, following collapsed contexts to the surviving one.
 */
public Context getContext(String id) {
	Function function	= unit.entry(entryOf.Public, "getContext(String)" );
	Context the_context = null;
	// If the id is in the collapsed contexts list, get the surviving context
	if ( this.collapsedContexts != null ) {
		Enumeration e = this.collapsedContexts.elements();
		while ( e.hasMoreElements() ) {
			Pair names = (Pair)e.nextElement();
			if ( id.equals(names.first) ) {
				id = (String)names.second;
				break;	
			}
		}
	}
	Enumeration eList = contexts();
	// Throws if the group has no contexts, because contexts() returns null then. Also assumes
	// every context has an id.
	while (eList.hasMoreElements()) {
		Context temp = null;
		temp = (Context)eList.nextElement();
		if ((temp.getProperty("-1020")).equals(id)) {
			the_context = temp;
			break;
		}
	}
	return (Context)function.exitFunction(the_context);
}
/**
 * Returns a list of query PBases given the name of the application to which they are associated
 */
public Array getQueryDescriptions(String application){
	Function function		= unit.entry(entryOf.Public, "getQueryDescriptions (String)");
	Array result			= null;
	// Delegates with an empty affinity string, so every query description request carries an
	// affinity constraint even when the caller gives none.
	result	= (Array)function.exitFunction(getQueryDescriptions(application, ""));	
	return result;	
}
/**
 * Retrieves the query descriptions for the given applications and affinity from the server.
 */
private static Array getQueryDescriptions(String apps, String aff ) {
	Function function		= unit.entry(entryOf.Private, "getQueryDescriptions(String, String)");
	Array result			= null;
	PBasedRequest query		= null;
	try {
		query  = RequestFactory.makeRequest("REPORT", 0, "-1023", "");
		query.putConstraint("-1032",  apps);
		query.putConstraint("-16002", aff);
		if ( function.isTracing(classOf.Detail) ) {
			function.print("Retrieving query descriptions for: "+apps+" affinity "+aff);
		}
		query.execute();
		result = (Array)query.getResult();
		if ( function.isTracing(classOf.Detail) ) {
			function.print("Queries retrieved from the server: "+result);
		}
		query.cleanup();
	} catch (Exception e) {
		if ( function.isTracing(classOf.Error) ) {
			function.print("EXCEPTION: Failed to retrieve query descriptions for ("+apps+","+aff+")");
			function.print("EXCEPTION: "+e.toString());
		}
		// Any failure, including one from cleanup, is reported to the caller as
		// FailedOperationException; the cause is only traced.
		throw new FailedOperationException();
	}
	return (Array)function.exitFunction(result);	
}
/**
 * Builds the Affinity of the applications whose queries apply to the given Workspace.
 */ 
public static Affinity getQueryAppList(Workspace ws, boolean override) {
	Function function		= unit.entry(entryOf.Public, "getQueryAppList( Workspace, boolean)");
	Affinity affinity		= null;	
	Object 	apps			= null;
	User 	user			= null;
	PropertyContextPool parms = null;
	if ( ws != null ) {
		parms = ws.getModelContext();
	}
	if ( parms != null ) {
		user 		= UserManager.getCurrentUser();
		apps = null;
		boolean deEnableFilter = user.isPermitted("KFW/FEATURE/DE/ENABLE");

		if (!deEnableFilter) {
			apps = ws.getProperty("-4012");
			if (apps != null) {
				// The workspace's own application filter is used only when more than one adapter
				// is eligible for affinity filtering.
				if (getAffinityFilterEligibleAdapterCount(ws) <= 1) {
					apps = null;
				}
			}
		}
		if (apps== null) {
			if (deEnableFilter) {
				apps = user.getAllowedApplications();
			} else {
				apps = parms.getProperty("-1032",	user.getAllowedApplications());
			}
		}
		// Override always takes the user's application property, replacing anything chosen above.
		if ( override ) {
			apps = user.getProperty("-1032");
		}
		try {
			if ( apps instanceof String ) {
				affinity = new Affinity((String)apps);
			} else {
				affinity = new Affinity((Array)apps);				
			}
		} catch (AffinityException ae) {
			if ( function.isTracing(classOf.Error) ) {
				function.print("Affinity Exception caught trying to create an Affinity Object from: "+apps);
			}
		}
	} 
	return (Affinity)function.exitFunction(affinity);
}
/**
 * Counts the adapters of the Workspace whose AdapterType is marked as affinity filter eligible.
 */
public static int getAffinityFilterEligibleAdapterCount(Workspace workspace) {
	Function function		= unit.entry(entryOf.Public, "getAffinityFilterEligibleAdapterCount()");
	int result		= 0;
	if ( workspace != null ) {
		ContextGroup cgroup = workspace.getContextGroup();
		Adapter adapter			= null;
		AdapterType type		= null;
		Boolean filterEligibleVal= null;
		Enumeration eList		= null;
		if ( cgroup != null ) {
			eList = cgroup.findAllAdapters();
			if (eList != null) {
				while (eList.hasMoreElements()) {
				adapter = (Adapter)eList.nextElement();
				type			= adapter.getAdapterType();
				if ( type != null ) {	
					filterEligibleVal= (Boolean)type.getProperty("-4011");
					if ( filterEligibleVal != null && filterEligibleVal.booleanValue() ) {
						result++;
					}
				} else {
					if ( function.isTracing(classOf.Detail) ) {
						function.print("ERROR: Failed to retrieve AdapterType for ("+adapter+")");
					}
				}
			}
		}
	}
	}
	
	return function.exitFunction(result);
}
private transient PBasedList contextList;
/**
 * Pairs of (collapsed context id, surviving context id), published to support getContext()
 */
private transient Array collapsedContexts = null;
/**
 * Helper objects
 */
private transient AdapterDispatcher adapterDispatcher;
private transient AdapterLifecycleListener contextAdapterListener;
private transient long requestTimer;


/**
 * Checks for auto refresh specified on any of its Contexts
 */
public boolean isAutoRefreshSpecified() {
	Function function			= unit.entry(entryOf.Public, "isAutoRefreshSpecified()");
	boolean result = false;
	Enumeration eList = contexts();
	if (eList != null) {
		while ( eList.hasMoreElements() == true ) {
			if ( ((Context)eList.nextElement()).getModelRequestInterval() > 0L ) {
				result = true;
				break;
			}
		}
	}		
	return function.exitFunction(result);
}
/**
 * Starts or resumes the request timer with the given interval
 */
public void startAutoRefresh(long secs, Timed context)  {
	Function function		= unit.entry(entryOf.Public, "startAutoRefresh(long,Timed)");
	if ( secs > 0 ) {
		// A non-zero handle means a timer already exists. It is given the new interval and resumed
		// rather than created again.
		if ( this.requestTimer > 0L ) {
			Timer.setTimerInterval(this.requestTimer, secs);
			Timer.resumeTimer(this.requestTimer);
		} else {
			this.requestTimer = Timer.makeTimer(context, secs, this);
			Timer.startTimer(this.requestTimer);
		}
	} else {
		// Zero and negative intervals are rejected.
		throw new IllegalArgumentException("Request interval is invalid; must be a non-zero, positive value");		
	}
	function.exit();
}
/**
 * Destroys the request timer.
 */
public void stopAutoRefresh() {
	Function function		= unit.entry(entryOf.Public, "stopAutoRefresh()");
	if ( this.requestTimer > 0L ) {
		Timer.destroyTimer(this.requestTimer);
		this.requestTimer = 0L;
	}
	function.exit();
}
/**
 * Suspends the request timer if it is active.
 */
public void pauseAutoRefresh() {
	Function function		= unit.entry(entryOf.Public, "pauseAutoRefresh()");
	if ( this.requestTimer > 0L ) {
		if ( Timer.isTimerActive(this.requestTimer) ) {
			Timer.suspendTimer(this.requestTimer);
		}
	}
	function.exit();
}
/**
 * Resumes the request timer.
 */
public void resumeAutoRefresh() {
	Function function		= unit.entry(entryOf.Public, "resumeAutoRefresh()");
	if ( this.requestTimer > 0L ) {
		Timer.resumeTimer(this.requestTimer);
	}
	function.exit();
}
private transient int outstandingRequestCount;
public transient int instanceID;
private transient CNPAppContext appContext;


public boolean isRefreshAllowed()
{
	// Historical navigation mode allows refresh even while refresh is paused.
	return this.refreshAllowed || SystemStateMgr.inHistoricalNavigationMode();
}
public void pauseAllRefresh()
{
	this.refreshAllowed = false;
	pauseAutoRefresh();
}
public void resumeAllRefresh()
{
	this.refreshAllowed = true;
	resumeAutoRefresh();
}
public Navigator getNavigator()
{
	Function function		= unit.entry(entryOf.Public, "getNavigator");
	Navigator nav = null;
	if ( this.appContext != null ) {
		nav = CNPClientMgr.getNavigator(this.appContext);
	}
	if ( nav == null ) {
		if ( function.isTracing(classOf.Error) ) {
			function.print("Navigator not found via CNPAppContext for ContextGroup "+this.instanceID);
		}
		// Falls back to the global workplace navigator when no app context is bound or the app
		// context has none.
		nav = Workplace.getWorkplace().getNavigator();
	}
	if ( nav == null ) {
		if ( function.isTracing(classOf.Error) ) {
			function.print("Navigator not found for ContextGroup "+this.instanceID);
		}
	}
	return (Navigator)function.exitFunction(nav);
}
/**
 * Binds this ContextGroup to the given CNPAppContext.
 */
public boolean bindAppContext(CNPAppContext cnpAppContext) {
	Function function			= unit.entry(entryOf.Public, "bindAppContext()");
	this.appContext = cnpAppContext;
	// Assumes a non-null context; a null argument throws here after the field has already been
	// cleared.
	String windowName = this.appContext.getWindowName();
	if ( function.isTracing(classOf.Detail) ) {
		function.print("ContextGroup "+this.instanceID+" bound to CNP Applet: "+this.appContext.getAppletID()+" CNP Window Name: "+windowName);
	}
	return function.exitFunction(true);
}
/**
 * Detaches this ContextGroup from the given CNPAppContext if it is the bound one.
 */
public boolean detachAppContext(CNPAppContext cNPAppContext) {
	Function function			= unit.entry(entryOf.Public, "detachAppContext()");
	boolean isDetached = true;
	// Only the bound context is detached, compared by identity. Any other context leaves the
	// binding in place and returns false.
	if ( cNPAppContext == this.appContext ) {
		this.appContext = null;
		if ( function.isTracing(classOf.Detail) ) {
			function.print("ContextGroup "+this.instanceID+" detached from CNP Applet: "+cNPAppContext.getAppletID());
		}
	} else {
	isDetached = false;
		if ( function.isTracing(classOf.Error) ) {
			function.print("Request to detach CNPAppContext not matching ContextGroup "+this.instanceID+" CNPAppContext");
		}
	}
	return function.exitFunction(isDetached);
}
/**
 * Nothing to update; always succeeds.
 */
public boolean updateAppContext(CNPAppContext cNPAppContext) {
	Function function			= unit.entry(entryOf.Public, "updateAppContext()");
	if ( function.isTracing(classOf.Detail) ) {
		function.print("ContextGroup "+this.instanceID+" requires no action");
	}
	return function.exitFunction(true);
}
/**
 * Returns the bound CNPAppContext, or null if none is bound.
 */ 
public CNPAppContext getAppContext() {
	Function function			= unit.entry(entryOf.Public, "getAppContext()");
	if ( function.isTracing(classOf.Detail) ) {
		if ( this.appContext == null  ) {
			function.print("CNPAppContext for ContextGroup "+this.instanceID+" is null");
		} else {
			function.print("Returning ContextGroup "+this.instanceID+" CNPAppContext for CNP Applet: "+this.appContext.getAppletID());
		}
	}
	return (CNPAppContext)function.exitFunction(this.appContext);
}
public Workspace getWorkspace()
{
	Function function			= unit.entry(entryOf.Public, "getWorkspace()");
	if ( function.isTracing(classOf.Detail) ) {
		if ( this.workspace == null  ) {
			function.print("Workspace for ContextGroup "+this.instanceID+" is null");
		} else {
			function.print("Returning ContextGroup "+this.instanceID+" Workspace : "+this.workspace.workspaceID);
		}
	}
	return (Workspace)function.exitFunction(this.workspace);
}
/**
 * Clears the expected realization votes.
 */
 private void resetVoteCount()
 {
 	setExpectedVotesForRealization(0);
 	// This check never passes, because the call just above sets the expected votes to zero.
 	if ( this.realizedExpectedVotes > 0 ) {
 		notifyContextGroupRealized();
 	}
 }
private transient int expectedRequestCount = 0;

private transient int completedRequestCount = 0;
private transient boolean expectedRequestsComplete = true;
private static int instanceCounter = 0;
private transient int realizedCurrentVotes = 0;
private transient int realizedExpectedVotes = 0;
private transient PBasedList votedRealizedContextList = null;
private transient Workspace workspace=null;
	static Unit unit			= new Unit ("ContextGroup", "candle.fw.pres", "1.15");
};
