package candle.fw.pres.dialogs.workflow;

import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.model.SituationHelper;
import candle.fw.resources.KfwBundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;

import java.security.InvalidParameterException;

/**
 * Activity node that evaluates a situation.
 */
class EvaluateSituationActivityNode
		extends SituationActivityNodeBase
{
	//
	// Trace unit object:
	//
	static Unit unit = null;

	
	public static final String copyright = FW_Globals.IBMCopyright;

	//
	// Translation property sets:
	//
	static PropertySet EC2Cond = new PropertySet();
	/**
	 * Reverse map used for stored link conditions. COND_ERROR goes back to "*OTHERS" whatever code
	 * produced it, e.g. "*PROBLEM" -> COND_ERROR -> "*OTHERS".
	 */
	static PropertySet Cond2EC = new PropertySet();

	//
	// Static strings:
	//
	final static String COND_SIT_IS_TRUE =
		WorkflowPolicyModel.bundle.getString("KFWwfl008");     //$NON-NLS-1$
	/**
	 * These condition strings must stay above the static block. Static initialization runs in
	 * textual order, and the block uses them as keys and values.
	 */
	final static String COND_SIT_IS_FALSE =
		WorkflowPolicyModel.bundle.getString("KFWwfl009");    //$NON-NLS-1$
	final static String COND_ERROR =
		WorkflowPolicyModel.bundle.getString("KFWwfl007");          //$NON-NLS-1$
		
	//
	// Static variables:
	//
	static PropertyElement _activityRules = null;

	/**
	 * Static initializer.  This is where the trace unit is created, and where
	 * the translation property sets are filled.
	 */
	static
	{
		//
		// Create the unit object:
		//
		unit = new Unit( "EvaluateSituationActivityNode",
							"candle.fw.pres.dialogs.workflow",
							"1.8" );

		//
		// Initialize the EC <-> Condition property sets:
		// 
		EC2Cond.putProperty( "*TRUE", COND_SIT_IS_TRUE ); //$NON-NLS-1$
		EC2Cond.putProperty( "*FALSE", COND_SIT_IS_FALSE );  //$NON-NLS-1$
		EC2Cond.putProperty( "*ALWAYS", COND_ERROR );		 //$NON-NLS-1$
		EC2Cond.putProperty( "*PROBLEM", COND_ERROR );		 //$NON-NLS-1$
		EC2Cond.putProperty( "*FAILURE", COND_ERROR );		 //$NON-NLS-1$
		EC2Cond.putProperty( "*OTHERS", COND_ERROR );		 //$NON-NLS-1$
		Cond2EC.putProperty( COND_SIT_IS_TRUE, "*TRUE" );  //$NON-NLS-1$
		Cond2EC.putProperty( COND_SIT_IS_FALSE, "*FALSE" );   //$NON-NLS-1$
		Cond2EC.putProperty( COND_ERROR, "*OTHERS" ); // used when unknown //$NON-NLS-1$

	} // << end of static block

	
	/**
	 * Constructor.
	 *
	 * @param      name  The node's name
	 * @param      properties the properties for this node
	 * @param      rules  The PropertyElement containing rules (shared!)
	 */
	public EvaluateSituationActivityNode(
							String name,
							PropertySet properties,
							PropertyElement rules )
	{
		// The base constructor gets no rules. This class keeps the rules itself in _activityRules.
		super(name, properties);

		//
		// Remember rules (also used by getRulesPE):
		//
		if (_activityRules == null)
		{
			// Only the first non-null rules is kept, and all instances share it. Rules passed to
			// later constructors are ignored. A null first argument leaves the field open for the
			// next one.
			_activityRules = rules;
		}

		//
		// Set icons from rules:
		//
		_setIconsFromRules( _activityRules );
	} // << end of public constructor


	/**
	 * Return the situation name used by this Action, if any.
	 * This method overrides the base class, since this class has situation
	 * name on the properties.
	 *
	 * @return The situation name
	 */
	public String getSituationName()
	{
		//
		// Situation name stored directly in properties:
		//
		return (String) getProperty( "SituationName" ); //$NON-NLS-1$
	}

	/**
	 * Set the Situation name, in the properties or through the model's
	 * undoable properties.
	 * 
	 * @param      situationName The new situationName
	 * @param      model The WorkflowPolicyModel, if updating an existing policy
	 */
	private void _setSituationName(String 				situationName, 
									WorkflowPolicyModel model)
	{
		// currentName is the value stored as SituationName. displayName only feeds the node's
		// "name" label.
		String currentName = situationName;
		String displayName = null;
    	
    	displayName = situationName;
    	// With long names disabled, or with a null or empty name, the given name is both stored
    	// and displayed unchanged.
    	if ( SituationHelper.isSituationLongNameEnabled &&
    		 situationName != null &&
    		 situationName.length() > 0 )
    	{
    		// If no instance name is found, the given name is kept as the stored name.
    		String tmp = SituationHelper.getSituationName(situationName); // convert situation name to instance name
    		if ( null != tmp )
    			currentName = tmp;
    		displayName = SituationHelper.getSituationDisplayName(currentName);
    		// Falls back to the definition's "-1022" property. If there is no definition either,
    		// displayName stays null and the unnamed label is used below.
    		if ( null == displayName )
    		{
    			PBased pbr =  SituationHelper.GetSituationDefinition(currentName);
    			if ( null != pbr )
    			{
    				displayName = (String)pbr.getProperty("-1022");
    			}
    		}

    	}
		// If no model yet, we are building a new situation.
		//
		if (model == null)
		{
			//
			// Set Situation name in properties:
			//
			setProperty( "SituationName", //$NON-NLS-1$
						 currentName );
			
	        // A null or empty display name picks the label without a name. This happens, for
	        // example, after resetPrototypeDefaults passes "".
	        String activityName;
	        if ( null == displayName || displayName.length() == 0 )
	        	activityName = KfwBundle.getBundle().getString("KFWwf022ad");
	        else
	        	activityName =
	        		 KfwBundle.getBundle().getString("KFWwf022ac",displayName);
	        setProperty(  "name", activityName); //$NON-NLS-1$
			
		}
		else // updating an existing situation
		{
			//
			// Only update if changed:
			//
			if ( !((String) getProperty("SituationName")). //$NON-NLS-1$
											equals( currentName ) )
			{
				// Reached only when the stored name differs from currentName. The stored name is
				// cast and compared directly, so existing nodes must already hold a non-null
				// SituationName. Going through the model makes the change undoable.
				model.setUndoableObjectProperty( this,
										 "SituationName", //$NON-NLS-1$
										 currentName );
		        String activityName;
				if ( null == displayName || displayName.length() == 0 )
		        	activityName = KfwBundle.getBundle().getString("KFWwf022ad");
		        else
		        	activityName =
		        		 KfwBundle.getBundle().getString("KFWwf022ac",displayName);
		        // The label is changed in the same branch so the rename and the label stay in
		        // step. Both use the same label rules as the new-node path.
		        model.setUndoableObjectProperty( this,
		                "name", //$NON-NLS-1$
		                activityName );
			}
		}
	} // << end of _setSituationName


	/**
	 * 
	 * Prompt for the situation name.  This brings up the situation list.
	 *
	 * This overrides the method in ActivityNodeBase.
	 *
	 * @param      model The WorkflowPolicyModel
	 * @param      modify true if modifing a node or false if creating one
	 *                    (usually false if populating palette do doing DND)
	 * @return     true if user pressed OK, false otherwise
	 */
	public boolean promptForActivityParameters( WorkflowPolicyModel model,
												boolean modify )
		throws Exception
	{
		//
		// Not OK until user presses OK:
		//
		boolean okPressed = false;

		//
		// Get the existing situation name:
		//
		String situationName = getSituationName();

		
		//
		// Create the situation editor dialog:
		//
		PBasedPanelDataPool prefs = new PBasedPanelDataPool();
		// Preselects the current name in the list. It may be null for a fresh node.
		prefs.setInitialValue( "SituationName", situationName );	//$NON-NLS-1$
		prefs.setInitialValue( "FilterPureEventSits", new Boolean( true ) ); 	//$NON-NLS-1$
		
		// model.isEditable() is called even when modify is false, so model must never be null
		// here.
		WorkflowEditorSituationListDialog sitEditor =
			new WorkflowEditorSituationListDialog( null,
												   null,
												   prefs,
												   model.isEditable() );
		//
		// Bring up the editor and get the results:
		//
		sitEditor.setVisible(true);
		// Reading okPressed right after setVisible relies on the dialog blocking until it closes.
		if ( sitEditor.okPressed() )
		{
			//
			// Set situation name (through the model if modifying node):
			//
			_setSituationName( (String) prefs.getCurrentValue("SituationName"), //$NON-NLS-1$
				 			   (modify ? model : null) );

			//
			// End undo adjusting when modifying node:
			//
			if (modify)
			{
				// Only reached when modifying and OK was pressed. Cancel returns false without
				// touching the undo state.
				model.setUndoModelAdjusting( false );
			}

			//
			// OK:
			//
			okPressed = true;
		}

		//
		// Return button used (True or False):
		//
		return okPressed;
	} // << end of promptForActivityParameters( WorkflowPolicyModel )


	/**
	 * Returns the final condition to store as the link property.
	 * This overrides the method in ActivityNodeBase.
	 *
	 * @param      initialCondition  The initial suggested condition
	 * @param      modify true if modifing a node or false if creating one
	 *                    (usually false if populating palette do doing DND)
	 * @return     The final condition user picked, or null if cancelled
	 */
	public String promptForLinkType( String   initialCondition,
									 boolean  modify )
		throws Exception
	{
		// Tells _promptForLinkType whether the condition was supplied by the caller or filled in
		// here.
		boolean   useDefault = false;

		//
		// Default to "true" if no initial condition specified:
		//
		if ( initialCondition == null ||
		     initialCondition.length() < 1 )
		{
			// don't want use "always"
			initialCondition = COND_SIT_IS_TRUE;
			// A null or empty suggestion becomes "true", never the error condition.
			useDefault       = true;
		}

		//
		// Now handoff to _promptForLinkType:
		//
		return _promptForLinkType( initialCondition,
								   Cond2EC,
								   modify,
								   useDefault );
	} // << end of promptForLinkType


	/**
	 * Return the "nice" condition for the given ::Primitive - Evaluate
	 * Situation condition.
	 * This overrides the method in ActivityNodeBase.
	 *
	 * @param   evaluateSituationConditionName  The ::Primitive EC name
	 * @return  The properly formed condition
	 */
	public String translateConditionFromDef(
					String   evaluateSituationConditionName )
	{
		// Several codes share one text: "*ALWAYS", "*PROBLEM", "*FAILURE" and "*OTHERS" all give
		// COND_ERROR. Translating back therefore does not return the original code.
		return (String)  EC2Cond.getProperty( evaluateSituationConditionName );
	}

	
	/**
	 * Return the un-translated condition name for the given nice condition name.
	 * This overrides the method in ActivityNodeBase.
	 *
	 * @param   translatedConditionName  The "nice" translated condition name
	 * @return  The un-translated condition name
	 */
	public String translateConditionToDef(
					String   translatedConditionName )
	{
		// COND_ERROR always maps to "*OTHERS", whichever code it was read from.
		return (String) Cond2EC.getProperty( translatedConditionName );
	}

	
	/**
	 * Reset prototype defaults, must specificically:
	 *
	 * + Reset situation name to empty
	 *
	 * Note: does NOT reset the icons - call _setIconsFromRules to do that
	 */
	public void resetPrototypeDefaults()
	{
		//
		// Reset situation name properites:
		//
		_setSituationName("", null);
	} // << end of resetPrototypeDefaults

	
	/**
	 * Sets class specific properties from given def properties.
	 * This overrides the method in ActivityNodeBase.
	 * <emphasis>For use by read only proc, do not use in modifying contexts</emphasis>
	 * 
	 * @param   defProps The ::Primitive def properties
	 */
	protected void _setPropertiesFromDef(
					PropertySet   defProps )
	{
		//
		// First get the situation name:
		//
		String situationName = (String) defProps.
									getProperty( "16950" ); //$NON-NLS-1$

		//
		// Now set the situation name from the suggested name:
		//
		if ( situationName != null && situationName.length() != 0 )
		{
			// A null model sets the properties directly, with no undo entry.
			_setSituationName( situationName, null );
		}
		else
		{
			// A definition without a non-empty "16950" value is rejected rather than producing an
			// unnamed node.
			throw new InvalidParameterException( "Situation name is missing" ); //$NON-NLS-1$
		}
	}


	/**
	 * Construct the situation specific def PropertySet.
	 * This overrides the method in ActivityNodeBase.
	 *
	 * @return  The Evaluate Situation PropertySet definition
	 */
	public PropertySet getDefFromProperties()
	{
		// Requires _activityRules to be non-null, since its name is written as "16956". The result
		// is returned through exitFunction, which pairs with this entry.
		Function unitFunction = unit.entry( entryOf.Public, "getDefFromProperties()" ); //$NON-NLS-1$
		//
		// First call inherited to get params from base action node:
		//
		PropertySet   ruleDef = super.getDefFromProperties();

		//
		// Now add props specific to the evaluate situation case:
		//
		ruleDef.putProperty( "16950", //$NON-NLS-1$
							 getSituationName() );
		// 
		ruleDef.putProperty( "16956", //$NON-NLS-1$
							 _activityRules.getName() );
		// 
		ruleDef.putProperty( "16957", //$NON-NLS-1$
							 "*NO" ); //$NON-NLS-1$

		return (PropertySet) unitFunction.exitFunction( ruleDef );
	} // << end of public PropertySet getDefFromProperties


	/**
	 * Return the Attribute Groups that will come back for the Evaluation Situation.
	 * For other conditions, null will be returned.
	 * <p>
	 * This overrides the method in ActivityNodeBase.
	 *	
	 * @param	conditionition the state for which to return the attribute group names
	 * @return  groupNames the array of group names for the given state
	 */
	public Array getProvidedAttrGroups( String conditionition )
	{
		// Group names are looked up only for a null or "true" condition. Every other condition
		// returns null.
		Function unitFunction = unit.entry( entryOf.Public, "getProvidedAttrGroups( String )" ); //$NON-NLS-1$

		//
		//	result to return to the caller
		//
		Array   groupNames = null;

		//
		// 	The dependent attribute groups are the groups that the situation is evaluated for.
		//	If the condition was "condition = true" then get the dependent groups.
		//
		if ( conditionition == null || conditionition.equals(COND_SIT_IS_TRUE) )
		{
			try
			{
				// On any exception groupNames stays null. The error is only traced when error
				// tracing is on, so callers must accept null.
				groupNames = SituationHelper.GetSituationGroupNames(
																getSituationName(), 
																false );
			}
			catch ( Exception e )
			{
				//	at this point means that we have some inner error
				//
				if ( unitFunction.isTracing(classOf.Error) )
				{
					unitFunction.print(
						"Error : unable to retrieve group names for <" + //$NON-NLS-1$
						getSituationName() + "> : " //$NON-NLS-1$
						+ e.toString() );
				}
			}	// << end of catch statement
		} // << end of if statement

		return (Array) unitFunction.exitFunction( groupNames );
	} // << end of method
	
	
	/**
	 * Get the rules properties element for this type of node.
	 *
	 * @return      The rules properties element
	 */
	public PropertyElement getRulesPE()
	{
		//
		// Return the rules PE (single instance, shared):
		//
		return _activityRules;
	}
	
} // << end of class EvaluateSituationActivityNode
