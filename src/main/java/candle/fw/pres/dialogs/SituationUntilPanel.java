package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.InvalidObjException;
import candle.fw.model.OperationObserver;
import candle.fw.model.PBased;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.SituationHelper;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.ResourceGroup;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.fw.util.SituationFormula;
import candle.kjr.JR_Utility;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelHandler;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;
import candle.kjr.util.Colors;
import candle.kjr.util.FixMessageFormat;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.OrderedSet;
import com.objectspace.jgl.predicates.LessCollator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/*******************************************************************************
 * Editor panel for a situation's until settings, used in the
 * SituationPropertiesDialog.
 ******************************************************************************/
public class SituationUntilPanel extends EditAdapter
                                 implements KfwIds, 
                                            PBasedModel.Listener,
                                            SituationDataChangeListener {
                                            	
public static final String IBMCopyright = FW_Globals.IBMCopyright;

static Unit unit = null;

static {
	unit = new Unit("SituationUntilPanel", "candle.fw.pres.dialogs", "1.24");
}


private static final Bundle bundle = KfwBundle.getBundle();
private static final ResourceBundle msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");
private static String[] dlgParms = { bundle.getString("MNSO_SSITTEXT") };
private static String plsWaitText = FixMessageFormat.format(msgBundle.getString("MANAGED_NODES_WAIT"),dlgParms);


private transient boolean activated = false;
private transient boolean listenersSet = false;
private transient Array displayNames = null;
private transient boolean populatingSitNames = false;
private transient String sit;
private transient String ttl;
private transient JPanel basePane;
private transient CPanel dataPane;
private transient PBasedPanelDataPool pool;

/***************************************************************************
 * Constructor
 **************************************************************************/
public SituationUntilPanel() {
	final Function function = unit.entry(entryOf.Public, "SituationUntilPanel()");
	pool = new PBasedPanelDataPool();
	layoutEditor();
	function.exit();
}

/***************************************************************************
 * Activates the panel: updates the status line, disables editing when it is
 * not allowed and registers the listeners.
 ***************************************************************************/
public void activate() {
	final Function function = unit.entry(entryOf.Public, "activate()");
	final PBasedModel editModel = getEditModel();
	// While names are still loading, activation is not completed; only the wait text and busy
	// cursor are shown and a later call must finish it.
	if (populatingSitNames) {
		editModel.putProperty("-17051",plsWaitText);
		SwingUtilities.invokeLater(new Runnable() {public void run() {
			UIFeedbackMgr.setForegroundBusy(basePane,true,true,false);
		}});
		function.exit();
		return;
	}
	// Registers this panel as the source of the until property so handlePropertyChange can ignore
	// changes it made itself.
	editModel.putProperty("-17050",this);
	editModel.putProperty("-17051","");
	// The remaining setup runs only on the first activation.
	if (!activated) {
		activated = true;
		super.activate();
		if (editModel != null) {
			final Boolean enabledFlag = (Boolean) editModel.getProperty("-1036");
			final Boolean modifyFlag  = (Boolean) editModel.getProperty("SituationPropertiesDialog.situationModifyAllowed");
			// Both flags are unboxed without a null check, so the model must hold both properties
			// once activated.
			if ((!enabledFlag.booleanValue()) || 
			    (!modifyFlag.booleanValue())) {
				JR_Utility.setEnabled(basePane,false);
			}
		}
		// The pool is pushed into the panel only after super.activate().
		if (dataPane != null) {
			dataPane.setData(pool);
		}
		addSyncListeners();
	}
	function.exit();
}

/***************************************************************************
 * createResourceGroup - Creates the resource group for this editor and
 * stores it as a property.
 * @return A ResourceGroup for this Editor.
 ***************************************************************************/
public ResourceGroup createResourceGroup() {
	final Function function = unit.entry(entryOf.Public, "createResourceGroup()");
	final ResourceGroup resources = new ResourceGroup("SITUNTIL");
	putProperty("-1031",resources);
	return (ResourceGroup) function.exitFunction(resources);
}

/***************************************************************************
 * situationDisplayNameArray - If the array of candidate situation display
 * names is populated, then return the array pointer.  If it hasn't been
 * populated (or is being populated), return null.
 * @return The array of candidate display names.
 ***************************************************************************/
public Array situationDisplayNameArray() {
	if (!populatingSitNames) {
		return displayNames;
	}
	else {
		return null;
	}
}


/***************************************************************************
 * getSituationNames - Extract all the Situations that could be candidates,
 * and collect their display names.
 * @param observer The OperationObserver to notify when we're finished with
 *                 this method.
 ***************************************************************************/
protected void getSituationNames(OperationObserver observer) {
	final Function function = unit.entry(entryOf.Public, "getSituationNames(OpertationObserver)");
	if (populatingSitNames) {
		function.exit();
		return;
	}
	// When displayNames is already filled the observer is notified at once and the flag is left
	// clear; otherwise the flag is set before loading starts.
	final OperationObserver fObserver = observer;
	if (displayNames != null) {
		observer.operationCompleted(null);
		function.exit();
		return;
	}
	populatingSitNames = true;
	displayNames = new Array();
	final PBasedModel editModel = getEditModel();
	Boolean correlatedFlag = (Boolean) editModel.getProperty("-17029");
	final boolean iAmCorrelated = (correlatedFlag != null) ? correlatedFlag.booleanValue() : false;
	// The wait text goes into the status property before the busy cursor is shown; activate()
	// shows the same text while names are still being loaded.
	editModel.putProperty("-17051",plsWaitText);
	if (editModel == null) {
	    function.exit();
		return;
	}
	UIFeedbackMgr.setForegroundBusy(basePane,true,true,false);
	Affinity filterAffinity = (Affinity)editModel.getProperty("-17053");
	if (filterAffinity != null) {
		filterAffinity.clearAllVersions();
	}
	try {
		Object modelAffObj = editModel.getProperty("-1032");
		Affinity affinity = null;
		if (modelAffObj instanceof String) {
			affinity = new Affinity((String)modelAffObj);
		}
		else if (modelAffObj instanceof Array) {
			affinity = new Affinity((Array)modelAffObj);
		}

		// The filter starts from the model's own affinity when none is stored, otherwise the
		// model's systems are merged into the stored filter affinity.
		if (filterAffinity == null) {
		    filterAffinity = affinity;
	    }
	    else {
			filterAffinity.or(affinity.systems());
		}
		
	    // When no features are selected in the filter, every feature is enabled so the feature
	    // check below does not reject every candidate.
	    if (filterAffinity.allClear(2)) {
			filterAffinity.setAllFeatures();
	    }
	    // A final copy is needed so the background thread can read the filter affinity.
	    final Affinity fDistAff = filterAffinity;		

	    if (function.isTracing(classOf.Detail)) {
	    	function.print("Afinity used for filtering Situations: " + filterAffinity);
	    }
		
		/***************************************************************************
         * Run as a separate thread so we can continue to process events.
		 ***************************************************************************/
		new Thread() {public void run() {
			final Function function = unit.entry(entryOf.Public, "getSituationNamesThread");
			final Array arrayOfSituations = SituationHelper.GetSituationNames(modelAffObj,false);
			// Names are kept in a case-insensitive, collator-ordered set, which also drops
			// duplicate display names.
			final OrderedSet orderedSet = new OrderedSet(new LessCollator(FW_Utility.makeIgnoreCaseCollator()));
			String sitName;
			String sitDisplayName;
			String sitMSL;
			PBased pb;
			Enumeration e;
			boolean sitIsCorrelated;
			if (arrayOfSituations != null) {
				for (e=arrayOfSituations.elements(); e.hasMoreElements();) {
					pb = (PBased)e.nextElement();
					sitName = (String)pb.getProperty("-1020");
					sitDisplayName = (String) pb.getProperty("-1022");
					sitMSL = (String) pb.getProperty("-17007a");
					// A situation counts as correlated only when "*HNODE" appears after the first
					// character of its formula text.
					sitIsCorrelated = sitMSL.indexOf("*HNODE") > 0;					
					if (function.isTracing(classOf.Detail)) {
						function.print("...Check sit: " + sitDisplayName + ", isCorrelated: " + sitIsCorrelated);
					}
					// Skip correlated situations unless I'm correlated
					if (!iAmCorrelated) {
						if (sitIsCorrelated) {
							continue;
						}
					}
					boolean selfRef = sitDisplayName.equals((String)editModel.getProperty("-1022"));
					if (function.isTracing(classOf.Detail)) {
						function.print("......self reference: " + selfRef);
					}
					if (selfRef) {    // Don't want ourselves
						continue;
					}
					// make sure this situation does not embed us
					boolean embedsMe = false;
					SituationFormula f = (SituationFormula) editModel.getProperty("-17007b");
					if (f != null) {
						// for now we'll not try to protect from a 2nd level embed.
				        embedsMe = f.getEmbeddedSitNames().contains(sitName) && !sitName.equals(f.untilSIT());
					}
						
					if (function.isTracing(classOf.Detail)) {
						function.print("......Level 1 embed: " + embedsMe);
					}
					if (embedsMe) {
						continue;
					}
					Affinity sitAffinity = SituationHelper.CalculateSituationAffinity(pb);
					final Affinity sitSystems = sitAffinity.systems();
					if (function.isTracing(classOf.Detail)) {
						function.print("......sitAffinity: " + sitAffinity);
					}
					// A candidate must pass both the systems test (slot 0) and the features test
					// (slot 2) against the filter affinity.
					if (sitAffinity.allSet(0) || sitSystems.properSetOf(fDistAff,0)) {
						if (function.isTracing(classOf.Detail)) {
							function.print("......passes system filter");
						}
						if (sitAffinity.allSet(2) || sitAffinity.properSetOf(fDistAff,2)) {
							if (function.isTracing(classOf.Detail)) {
								function.print("......passes features filter, added to set.");
							}
							orderedSet.add(sitDisplayName);
						}
					}
				}
			}
			
			// Lastly, remove myself, for good measure.
			final String myDisplayName = (String) editModel.getProperty("-1022");
			if (myDisplayName != null) {
				orderedSet.remove(myDisplayName);
			}
			
			// add everything to the "displayNames" Array
			for (e = orderedSet.begin(); e.hasMoreElements(); ) {
				displayNames.pushBack((String) e.nextElement());
			}
			// The flag is cleared on the worker thread before the event-thread callback runs, so
			// situationDisplayNameArray may return the array before the busy state is cleared.
			populatingSitNames = false;
			SwingUtilities.invokeLater(new Runnable() {public void run () {
				UIFeedbackMgr.setForegroundBusy(basePane,false,true,false);
				editModel.putProperty("-17051"," ");
				fObserver.operationCompleted(null);
				}});
		}}.start();
	}
	catch (Exception e) {
		if (function.isTracing(classOf.Error)) {
			function.print("Exception populating Until Panel on Activate: " + e);
		}
		// On failure an empty name list is kept so later calls return at once instead of retrying.
		populatingSitNames = false;
		displayNames = new Array();
		observer.operationFailed(null);
	}
	function.exit();
}


/***************************************************************************
 * Handles a data change reported by the panel's handler by updating the
 * model from the GUI.
 * @param event The event.
***************************************************************************/
public void situationDataChanged(SituationDataChangedEvent event) {
	updateStateFromComponent();
}


/***************************************************************************
 * Removes the listeners and releases the panel's components.
 ***************************************************************************/
public void cleanup() {
	final Function function = unit.entry(entryOf.Public, "cleanup()");
	removeSyncListeners();
	setClientAdapter(null);
	// The pool is released first; updateFromEditState recreates it if the panel is reused.
	pool = null;
	if (basePane != null) {
		basePane.removeAll();
		basePane = null;
	}
	if (dataPane != null) {
		dataPane.cleanup();
		dataPane.removeAll();
		dataPane = null;
	}
	// The superclass cleanup runs last, after the panel's own listeners and components are
	// released.
	super.cleanup();
	function.exit();
}



/***************************************************************************
 * Called by the constructor to add the components.
 ***************************************************************************/
private void layoutEditor() {
	final Function function = unit.entry(entryOf.Private, "layoutEditor()");
	final Bundle bundle = KfwBundle.getBundle();
	final Font font = new Font("Dialog",Font.PLAIN,12);
	basePane = new JPanel(new BorderLayout());
	basePane.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
	// The panel layout is loaded from a serialized panel resource rather than built in code.
	dataPane = bundle.getPanel("panels/situationuntilpanel.ser",false);
	final Border b = BorderFactory.createEtchedBorder();
	dataPane.setBorder(BorderFactory.createTitledBorder(
							 b,bundle.getString("KFWc0081"),
							 TitledBorder.LEFT,
							 TitledBorder.DEFAULT_POSITION,
							 font,Colors.borderTextForeground()));
	// A zero minimum size lets the surrounding layout shrink the data panel freely.
	dataPane.setMinimumSize(new Dimension(0,0));
	basePane.add(dataPane,BorderLayout.NORTH);
	function.exit();
}

/***************************************************************************
 * Removes synchronization listeners
 ***************************************************************************/
protected void removeSyncListeners() {
	final Function function = unit.entry(entryOf.Private, "removeSyncListeners()");
	// Guarded by listenersSet so removal runs once and pairs with addSyncListeners.
	if (listenersSet) {
		if (dataPane != null) {
			final CPanelHandler classHandler = dataPane.getClassHandler();
			if (classHandler instanceof SituationDataChangeNotifier) {
				((SituationDataChangeNotifier)classHandler).removeSituationDataChangeListener(this);
			}
		}
		final PBasedModel editModel = getEditModel();
		if (editModel != null) {
			editModel.removePBasedListener(this);
		}
		listenersSet = false;
	}
	function.exit();
}


/***************************************************************************
 * Adds synchronization listeners
 ***************************************************************************/
protected void addSyncListeners() {
	final Function function = unit.entry(entryOf.Private, "addSyncListeners()");
	// dataPane is used without a null check here, so this must not run after cleanup().
	if (!listenersSet) {
		/***************************************************************************
		 * Listen for data changes reported by the panel's handler.
		 ***************************************************************************/
		final CPanelHandler classHandler = dataPane.getClassHandler();
		if (classHandler instanceof SituationDataChangeNotifier) {
			((SituationDataChangeNotifier)classHandler).addSituationDataChangeListener(this);
		}
		/***************************************************************************
		 * Now add Listener to the editModel
		 ***************************************************************************/
		final PBasedModel editModel = getEditModel();
		if (editModel != null) {
			editModel.addPBasedListener(this);
		}
		listenersSet = true;
	}
	function.exit();
}


/***************************************************************************
 * Gets the component for "this" object
 * @return the base panel
***************************************************************************/
public Object getComponent() {
	return basePane;
}


/***************************************************************************
 * Update state - from GUI to internal data - called on focus change and cell edits
 ***************************************************************************/
public void updateStateFromComponent() {
	final Function function = unit.entry(entryOf.Public, "updateStateFromComponent()");
	// Before activation the pool is first reloaded from the model, so the GUI values read below
	// start from the model's state.
	if (!activated) {
		updateFromEditState();
	}
	final PBasedModel editModel = getEditModel();
	if (editModel != null) {
		if (pool != null) {
			dataPane.getData();			
			final String sitName = (String) pool.getCurrentValue("SIT_UNTIL_SELECTED_SIT");
			// A blank or whitespace-only selection removes the until situation from the model
			// instead of storing an empty name.
			if ((sitName != null) && (sitName.trim().length() > 0)) {
				// when long names are enabled, store the real situation name
				String tempSitName = sitName;
				if (SituationHelper.isSituationLongNameEnabled) {
					final String trueSitName = SituationHelper.getSituationName(tempSitName);
					if (trueSitName != null) {
						tempSitName = trueSitName;
					}
				}
				editModel.putProperty("-17020",tempSitName);
			}
			else {
				editModel.removeProperty("-17020");
			}
			// The checkbox and duration values are unboxed without null checks, so the pool must
			// hold both once the time box is checked.
			if (((Boolean)pool.getCurrentValue("SIT_UNTIL_TIME_CHECKBOX")).booleanValue()) {
				int spinTime = ((Integer)pool.getCurrentValue("SIT_UNTIL_EXPIRE_DURATION")).intValue();
				final StringBuffer spinTimeBuffer = new StringBuffer();
				// Splits a duration in seconds into days, hours, minutes and seconds, e.g. 93784
				// gives 1 day, 2 hours, 3 minutes and 4 seconds, stored as "1:02:03:04".
				Integer day = new Integer(spinTime / (24*60*60));
				spinTime = spinTime % (24*60*60);
				Integer hours = new Integer(spinTime / 3600);
				spinTime = spinTime % 3600;
				Integer minutes = new Integer( spinTime / 60);
				Integer seconds = new Integer(spinTime % 60);
                String dayText = day.toString();
				String hourText = hours.toString();
				String minText = minutes.toString();
				String secText = seconds.toString();
				// Hours, minutes and seconds are padded to two digits; days are not padded.
				if (hourText.length() == 1) {
					hourText = "0" + hourText;
				}
				if (minText.length() == 1) {
					minText = "0" + minText;
				}
				if (secText.length() == 1) {
					secText = "0" + secText;
				}
				spinTimeBuffer.append(dayText).append(":");
				spinTimeBuffer.append(hourText).append(":");
				spinTimeBuffer.append(minText).append(":");
				spinTimeBuffer.append(secText);
				editModel.putProperty("-17021",spinTimeBuffer.toString());
			}
			else {
				editModel.removeProperty("-17021");
			}
		}
	}
	/***************************************************************************
	 * Once activated, flag the model as changed when the situation or the
	 * time differs from the last known values.
	 ***************************************************************************/
	if ((editModel != null) && (activated)) {
		final String sitName = (String) editModel.getProperty("-17020","");
		final String ttlValue = (String) editModel.getProperty("-17021","");
		boolean sitChanged = false;	
		// With no previous value, only a non-empty new value counts as a change. After a change
		// the new values become the baseline, so the changed flag is set at most once per
		// difference.
		if (sit != null) {
			sitChanged = !sit.equals(sitName);
		}
		else if (sitName.length() > 0){
			sitChanged = true;
		}
		boolean ttlChanged = false;
		if (ttl != null) {
			ttlChanged = !ttl.equals(ttlValue);
		}
		else if (ttlValue.length() > 0) {
			ttlChanged = true;
		}
		if (sitChanged || ttlChanged) {
			editModel.putProperty("-17037",Boolean.TRUE);
			sit = sitName;
			ttl = ttlValue;
		}
	}
	function.exit();
}


/***************************************************************************
 * method that is called by the parent dialog to see if this panel is ready
 * to apply changes to the model.
 *
 * @exception InvalidObjException
 ***************************************************************************/
public void validate() throws InvalidObjException {
	final Function function = unit.entry(entryOf.Public, "validate()");
	/***************************************************************************
	 * nothing to validate
	 ***************************************************************************/
	function.exit();
}


/***************************************************************************
 * called after state changes in the model.
 ***************************************************************************/
public void updateFromEditState() {
	final Function function = unit.entry(entryOf.Public, "updateFromEditState()");
	if (pool == null) {
		 pool = new PBasedPanelDataPool();
	}
	// Marks this panel as the initial source so that GUI-driven updates can be told apart from
	// outside changes.
	pool.setInitialValue("-17050",this);
	// initialize the UntilPanel
	final PBasedModel editModel = getEditModel();
	if (editModel != null) {
		sit = (String) editModel.getProperty("-17020");
		ttl = (String) editModel.getProperty("-17021");
		if ((sit == null) || (sit.length() == 0)) {
			pool.setInitialValue("SIT_UNTIL_SIT_CHECKBOX",Boolean.FALSE);
		}
		else {
			pool.setInitialValue("SIT_UNTIL_SIT_CHECKBOX",Boolean.TRUE);
			pool.setInitialValue("SIT_UNTIL_SELECTED_SIT",sit);
		}
		if ((ttl == null) || (ttl.length() == 0)) {
			pool.setInitialValue("SIT_UNTIL_TIME_CHECKBOX",new Boolean(false));
		}
		else {
			pool.setInitialValue("SIT_UNTIL_TIME_CHECKBOX",Boolean.TRUE);
			Integer timeInterval = null;
			// Accepts "h:m:s" or "d:h:m:s"; with three tokens the day count stays 0. With fewer
			// than three tokens no duration is set, and a non-numeric token throws
			// NumberFormatException.
			StringTokenizer strTok = new StringTokenizer(ttl,":");
			int N = strTok.countTokens();
			if (N >= 3) {
				Integer hour, minute, seconds, dayInt;
				dayInt = new Integer(0);
				if (N == 4)
					dayInt = Integer.valueOf(strTok.nextToken());
				hour = Integer.valueOf(strTok.nextToken());
				minute = Integer.valueOf(strTok.nextToken());
				seconds = Integer.valueOf(strTok.nextToken());
				// Inverse of the formatting in updateStateFromComponent, e.g. "1:02:03:04" gives 4
				// + 3*60 + 2*3600 + 1*86400 = 93784 seconds.
				int totalSec = seconds.intValue() + minute.intValue() * 60 + hour.intValue() * 3600 + dayInt.intValue() * 3600 * 24;
				timeInterval = new Integer(totalSec);
			}
			if (timeInterval != null) {
				pool.setInitialValue("SIT_UNTIL_EXPIRE_DURATION",timeInterval);
			}
		}
	}
	// Current values are reset to the initial ones, discarding any unsaved GUI edits in the pool.
	pool.setCurrentValuesFromInitial();
	function.exit();
}

/***************************************************************************
 * propertyAdded is the method by which the model notifies its listeners of
 * the addition of a property.
 *
 * @param evnt The event.
 ***************************************************************************/
public void propertyAdded(PBasedEvent evnt) {
	handlePropertyChange(evnt);
}

/***************************************************************************
 * propertyChanged is the method by which the model notifies its listeners of
 * an existing property change.
 *
 * @param evnt The event.
 ***************************************************************************/
public void propertyChanged(PBasedEvent evnt) {
	handlePropertyChange(evnt);
}


/***************************************************************************
 * propertyRemoved is the method by which the model notifies its listeners of
 * the removal of a property.
 *
 * @param evnt The event.
 ***************************************************************************/
public void propertyRemoved(PBasedEvent evnt) {
	// Intentionally do nothing...
}


/***************************************************************************
 * handlePropertyChange
 * 1. calculate the features associated with this GUI
 * 2. add or remove an additional Affinity to the edit model if needed
 *
 * @param evnt The event.
 ***************************************************************************/
private void handlePropertyChange(PBasedEvent evnt) {
	final Function function = unit.entry(entryOf.Public, "handlePropertyChange(PBasedEvent)");
	final String domainID = (String)evnt.getProperty("-15030");
	final PBasedModel editModel = getEditModel();
	// Only changes to the until property trigger a recalculation; domainID must not be null.
	if (domainID.equals("-17050")) {
		final Object source = editModel.getProperty("-17050");
        if (source != this) {  // ignore changes made by this panel
	        calculateFeatures();
	        // The cached names are dropped only when no load is running, so the next
	        // getSituationNames call rebuilds them with the new filter.
	        if (!populatingSitNames) {
	        	if (displayNames != null) {
	        		displayNames.clear();
	        		displayNames = null;
	        	}
	        }

        }
	}
	function.exit();
}

/***************************************************************************
 * calculateFeatures 
 * 
 * Based on the contents of my GUI, make sure there is an additional Affinity
 * on the model that represents me.
 * 
 ***************************************************************************/
private void calculateFeatures() {
	final Function function = unit.entry(entryOf.Public, "calculateFeatures()");
	final PBasedModel editModel = getEditModel();
	Affinity affinity = null;
	if (editModel != null) {
		// make sure GUI is synchronized with the model
		updateStateFromComponent();
		final String sitName = (String) editModel.getProperty("-17020");
		if ((sitName != null) && (sitName.length() > 0)) {
			// The definition lookup is synchronous on the calling thread, so the busy cursor is
			// shown around it.
			UIFeedbackMgr.setForegroundBusy(basePane,true,true,false);
			final PBasedModel sitDef = SituationHelper.GetSituationDefinition(sitName);
			UIFeedbackMgr.setForegroundBusy(basePane,false,true,false);
			if (sitDef != null) {
				affinity = SituationHelper.CalculateSituationAffinity(sitDef);
			}
			// ensure we don't carry around system(s) they should use else where
			if (affinity != null) {
				// Only the features of the until situation are kept; its systems are cleared so
				// they do not widen the model's system affinity.
				affinity.clearAllSystems();
			}
		}
		// The additional affinity is removed when no situation is chosen or its definition could
		// not be found.
		if (affinity != null) {
			editModel.putProperty("-17056",affinity);
		}
		else {
			editModel.removeProperty("-17056");
		}
	}
	function.exit();
}

} // end SituationUntilPanel
